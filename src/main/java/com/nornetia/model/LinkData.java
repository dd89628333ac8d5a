/*
 * Request body for Gson: the one-argument constructor fills only link, the two-argument one fills
 * only code and context, and the remaining fields stay null.
 */
package com.nornetia.model;

import com.google.gson.annotations.SerializedName;

public class LinkData {

    /* Link */
    @SerializedName("link")
    public String link;

    /* Decrypt */
    @SerializedName("code")
    public String code;
    @SerializedName("context")
    public String context;


    public LinkData(String link) {
        this.link = link;
    }

    public LinkData(String code, String context) {
        this.code = code;
        this.context = context;
    }

}
