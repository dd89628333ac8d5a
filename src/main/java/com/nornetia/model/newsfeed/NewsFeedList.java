/*
 * A DataList of NewsFeed items that adds no members of its own.
 */
package com.nornetia.model.newsfeed;

import com.nornetia.model.DataList;

public class NewsFeedList
        extends DataList<NewsFeed> {
}
