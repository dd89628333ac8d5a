package com.nornetia.ui.chat;

import android.text.TextUtils;

import com.nornetia.model.user.UserCompact;
import com.google.gson.annotations.SerializedName;

/**
 * A chat conversation: with one user, or within a group that has a name.
 */
public class ChatConversation {

    @SerializedName("id")
    public String id;

    /**
     * The other user of a conversation between two users, null for a group.
     */
    @SerializedName("user")
    public UserCompact user;

    @SerializedName("is_group")
    public boolean isGroup;

    /**
     * Name of a group.
     */
    @SerializedName("name")
    public String name;

    @SerializedName("last_message")
    public ChatMessage lastMessage;

    /**
     * Messages the logged user has not seen yet.
     */
    @SerializedName("unseen_count")
    public int unseenCount;

    /**
     * The name shown for the conversation.
     */
    public String getTitle() {
        // The group name comes first, then the other user's name, and otherwise an empty string,
        // never null.
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return user != null ? user.getAuthorFullName() : "";
    }
}
