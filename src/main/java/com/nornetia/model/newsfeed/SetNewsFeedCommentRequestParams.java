/*
 * Gson request body holding one comment text under the key content.
 */
package com.nornetia.model.newsfeed;

import com.google.gson.annotations.SerializedName;

public class SetNewsFeedCommentRequestParams {

    @SerializedName ("content")
    public String message;
}
