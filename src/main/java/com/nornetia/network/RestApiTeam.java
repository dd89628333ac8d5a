/*
 * Declares the team endpoints for teams of a club or a coach. Most calls take a userId, take a
 * teamId where one team is meant, and take an isClub flag for which kind of owner is meant. Paged
 * reads take a paginateUrl and reply with a Pagination. Join and leave reply with a ResultCode.
 */
package com.nornetia.network;

import com.nornetia.model.team.Team;
import com.nornetia.model.team.TeamsList;
import com.nornetia.model.team.TeamsRankingList;
import com.nornetia.model.user.UsersList;
import com.nornetia.network.error.GenericException;
import java.util.List;

/**
 * Describes the API service endpoints of teams of a club or a coach
 */
public interface RestApiTeam extends RestApiBase {

    Object getTeam(OnGetTeamListener listener, long userId, long teamId, boolean isClub);

    interface OnGetTeamListener {
        void onResult(Team team);

        void onFailure(GenericException exception);
    }

    Object getTeamMembers(OnGetTeamMembersListener listener, long userId, long teamId, boolean isClub, String paginateUrl);

    interface OnGetTeamMembersListener {
        void onResult(Pagination pagination, UsersList response);

        void onFailure(GenericException exception);
    }

    /**
     * Join and leave take the same userId, teamId and isClub arguments; each has its own listener
     * type.
     */
    Object joinTeam(OnJoinTeamListener listener, long userId, long teamId, boolean isClub);

    interface OnJoinTeamListener {
        void onResult(ResultCode code);

        void onFailure(GenericException exception);
    }

    Object leaveTeam(OnLeaveTeamListener listener, long userId, long teamId, boolean isClub);

    interface OnLeaveTeamListener {
        void onResult(ResultCode code);

        void onFailure(GenericException exception);
    }

    /**
     * The only call here without a userId or isClub flag; any filters travel as UrlParameter pairs
     * in urlParams.
     */
    Object getTeamsRanking(OnGetTeamsRankingListener listener, String paginateUrl, List<UrlParameter> urlParams);

    interface OnGetTeamsRankingListener {
        void onResult(Pagination pagination, TeamsRankingList teamsRankingList);

        void onFailure(GenericException exception);
    }

    /**
     * Lists the teams for the given userId and isClub, one page per paginateUrl.
     */
    Object getTeams(OnGetTeamsListener listener, long userId, boolean isClub, String paginateUrl);

    interface OnGetTeamsListener {
        void onResult(Pagination pagination, TeamsList teamsList);

        void onFailure(GenericException exception);
    }
}

