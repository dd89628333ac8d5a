/*
 * A list of user previews built on DataList, created either empty or from a given ArrayList.
 */
package com.nornetia.model.user;

import com.nornetia.model.DataList;

import java.util.ArrayList;

/**
 * UserPreview implementation of {@code DataList}.
 */
public class UsersList extends DataList<UserPreview> {

    public UsersList() {
    }

    public UsersList(ArrayList<UserPreview> items) {
        super(items);
    }
}
