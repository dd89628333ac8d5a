package com.nornetia.model.user;

import java.util.ArrayList;

/**
 * Friends found on the phone or on a social network.
 */
public class FriendsList extends ArrayList<Friend> {

    /**
     * The friends as user previews, in a new list; total is the number of friends.
     */
    public UsersList toUserPreviewDataList() {
        // One preview per friend, in list order. An empty list gives an empty result.
        ArrayList<UserPreview> users = new ArrayList<>();
        for (Friend friend : this) {
            users.add(friend.toUserPreview());
        }
        return new UsersList(users);
    }
}
