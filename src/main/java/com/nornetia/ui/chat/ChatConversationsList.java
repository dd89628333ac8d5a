package com.nornetia.ui.chat;

import com.nornetia.model.DataList;

/**
 * Chat conversations as the server lists them.
 */
public class ChatConversationsList extends DataList<ChatConversation> {
}
