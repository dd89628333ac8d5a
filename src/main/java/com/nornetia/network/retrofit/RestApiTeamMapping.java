/*
 * Retrofit interface for team requests in which every method takes a complete request URL through
 * @Url, so callers build paths and query strings. Its GET methods decode team models, while
 * joinTeam and leaveTeam return Call<Void>.
 */
package com.nornetia.network.retrofit;

import com.nornetia.model.team.Team;
import com.nornetia.model.team.TeamsList;
import com.nornetia.model.team.TeamsRankingList;
import com.nornetia.model.user.UsersList;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Url;

interface RestApiTeamMapping {

    @GET
    Call<TeamsList> getTeams(@Url String url);

    @GET
    Call<TeamsRankingList> getTeamsRanking(@Url String url);

    @PUT
    Call<Void> joinTeam(@Url String url);

    @DELETE
    Call<Void> leaveTeam(@Url String url);

    @GET
    Call<Team> getTeam(@Url String url);

    @GET
    Call<UsersList> getTeamMembers(@Url String url);

}
