/*
 * A DataList of comments, declared as its own class so that its element type is fixed.
 */
package com.nornetia.model.newsfeed;

import com.nornetia.model.DataList;

public class NewsFeedCommentsList extends DataList<NewsFeedComment> {
}
