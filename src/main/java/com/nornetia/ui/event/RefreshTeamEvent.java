/*
 * Holds a team preview and a unique id. Both are set once in the constructor and read through
 * public final fields.
 */
package com.nornetia.ui.event;

import com.nornetia.model.team.TeamPreview;

/**
 * A team has changed.
 */
public class RefreshTeamEvent extends BaseEvent {

    public final long mUniqueId;
    public final TeamPreview mTeam;


    public RefreshTeamEvent(long uniqueId, TeamPreview team) {
        mUniqueId = uniqueId;
        mTeam = team;
    }


}
