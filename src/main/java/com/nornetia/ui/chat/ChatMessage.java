package com.nornetia.ui.chat;

import com.nornetia.model.user.UserCompact;
import com.google.gson.annotations.SerializedName;

/**
 * One message of a chat conversation.
 */
public class ChatMessage {

    @SerializedName("id")
    public String id;

    /**
     * This can be null or empty; the conversations list then hides its subtitle.
     */
    @SerializedName("text")
    public String text;

    /**
     * Author of the message.
     */
    @SerializedName("user")
    public UserCompact user;

    /**
     * Server date time of the message.
     */
    @SerializedName("created_at")
    public String createdAt;
}
