package com.nornetia.ui.chat;

import com.nornetia.model.DataList;
import com.nornetia.model.user.UserCompact;

/**
 * The users the logged user can chat with.
 */
public class ChatContactsList extends DataList<UserCompact> {
}
