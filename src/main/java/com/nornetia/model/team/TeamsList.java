package com.nornetia.model.team;

import com.nornetia.model.DataList;

/**
 * TeamList implementation of {@code DataList}.
 */
public class TeamsList extends DataList<TeamPreview> {
}
