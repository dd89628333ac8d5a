package com.nornetia.model.user;

import com.nornetia.model.DataList;

/**
 * The customers of a coach: UserPreview implementation of {@code DataList}.
 */
public class CustomersList extends DataList<UserPreview> {
}
