/*
 * Search-query listener that adds a callback for locating the user's current position.
 */
package com.nornetia.ui.author.user.location;

import com.nornetia.ui.search.OnSearchQueryListener;

public interface OnSearchLocationQueryListener extends OnSearchQueryListener {

    void onLocateMe();
}
