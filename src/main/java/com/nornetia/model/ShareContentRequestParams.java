package com.nornetia.model;

import com.nornetia.model.user.UserPreview;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Body of the call sharing a content with users: the encrypted link of the content and the users.
 */
public class ShareContentRequestParams {

    @SerializedName("url")
    public String url;

    /**
     * Both fields are sent under these keys; Gson by default leaves out a null field.
     */
    @SerializedName("users")
    public ArrayList<UserPreview> users;
}
