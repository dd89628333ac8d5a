package com.nornetia.model.user;

import com.nornetia.model.DataList;

/**
 * Friend implementation of {@code DataList}.
 */
public class FriendsListResult extends DataList<Friend> {
}
