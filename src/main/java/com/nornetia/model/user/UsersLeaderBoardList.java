package com.nornetia.model.user;

import com.nornetia.model.DataRankingList;

/**
 * Leaderboard of a workout, with the logged user's own rows apart until merge() is called.
 */
public class UsersLeaderBoardList extends DataRankingList<UserLeaderBoard> {
}
