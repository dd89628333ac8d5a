/*
 * Gson body for a post request: text under content, variants under content_en and content_fr, and
 * disable_comments sent as a string.
 */
package com.nornetia.model.newsfeed;

import com.google.gson.annotations.SerializedName;

public class SetNewsFeedContentPostRequestParams {

    @SerializedName ("content")
    public String message;

    @SerializedName ("content_en")
    public String messageEn;

    @SerializedName ("content_fr")
    public String messageFr;


    @SerializedName ("disable_comments")
    public String disableComments;
}
