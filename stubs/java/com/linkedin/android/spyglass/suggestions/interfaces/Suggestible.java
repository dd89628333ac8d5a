// Stand-in for LinkedIn spyglass's Suggestible, written for this project (see
// com.linkedin.android.spyglass.ui.MentionsEditText).
package com.linkedin.android.spyglass.suggestions.interfaces;

import android.os.Parcelable;

/** Something that can be offered in a suggestion list: an id and the text shown for it. */
public interface Suggestible extends Parcelable {
    int getSuggestibleId();

    String getSuggestiblePrimaryText();
}
