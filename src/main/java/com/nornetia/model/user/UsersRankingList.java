package com.nornetia.model.user;

import com.nornetia.model.DataRankingList;

/**
 * Users ranked by points, with the logged user's own rows apart.
 */
public class UsersRankingList extends DataRankingList<UserPreview> {
}
