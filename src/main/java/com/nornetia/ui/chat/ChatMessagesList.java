package com.nornetia.ui.chat;

import com.nornetia.model.DataList;

/**
 * Messages of a chat conversation as the server lists them, the most recent last.
 */
public class ChatMessagesList extends DataList<ChatMessage> {
}
