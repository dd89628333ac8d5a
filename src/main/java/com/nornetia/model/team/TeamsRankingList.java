package com.nornetia.model.team;

import com.nornetia.model.DataRankingList;

/**
 * Teams ranked by points, with the logged user's own teams apart.
 */
public class TeamsRankingList extends DataRankingList<TeamPreview> {
}
