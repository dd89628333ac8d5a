/*
 * Implements the team requests of RestApiTeam on top of Retrofit, for a club or coach user's
 * teams, one team's members, joining and leaving a team, and the current user's team ranking. Each
 * method stores its listener in a field, builds a URL and creates a call through
 * RestApiTeamMapping. It hands the call and a callback to the inherited onAsyncResponse, then
 * returns the call. The callbacks turn success into listener results and both failure forms into
 * GenericException, unless the returned call has been cancelled.
 */
package com.nornetia.network.retrofit;

import android.text.TextUtils;

import com.nornetia.model.StatusError;
import com.nornetia.model.team.Team;
import com.nornetia.model.team.TeamsList;
import com.nornetia.model.team.TeamsRankingList;
import com.nornetia.model.user.UsersList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiTeam;
import com.nornetia.network.RestCore;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.util.NetworkUtils;

import java.util.List;

import retrofit2.Call;

public class RestApiTeamRetrofit extends RestApiBaseRetrofit implements RestApiTeam {

    /**
     * One slot per request kind, overwritten at the start of each request; the callbacks read the
     * slot when they fire, not the listener argument, so overlapping requests of the same kind all
     * report to the listener stored last.
     */
    private OnGetTeamListener mOnGetTeamListener;
    private OnGetTeamMembersListener mOnGetTeamMembersListener;
    private OnJoinTeamListener mOnJoinTeamListener;
    private OnLeaveTeamListener mOnLeaveTeamListener;
    private OnGetTeamsRankingListener mOnGetTeamsRankingListener;
    private OnGetTeamsListener mOnGetTeamsListener;

    public RestApiTeamRetrofit(RestCore restCore) {
        super(restCore);
    }

    /**
     * Fetches a single team; the result arrives asynchronously on the stored listener, and the
     * returned Call is the only handle for cancelling it.
     */
    @Override
    public Call getTeam(OnGetTeamListener listener, final long userId, final long teamId, final boolean isClub) {
        mOnGetTeamListener = listener;
        // isClub picks the first path segment; for example userId 7, teamId 3 and isClub false
        // pass the segments coachs, 7, teams, 3 to getBaseServerUrl.
        Call<Team> call = mRestCore.getClient().create(RestApiTeamMapping.class).getTeam(NetworkUtils.getBaseServerUrl((isClub) ? "clubs" : "coachs", Long.toString(userId), "teams", Long.toString(teamId)));

        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Team>() {

            @Override
            public void onSuccessful(int code, Pagination pagination, Team data) {

                // Skipping delivery for a cancelled call keeps a caller that abandoned the request
                // from receiving a late result; the same guard appears in every callback below.
                if (call != null && !call.isCanceled())
                    mOnGetTeamListener.onResult(data);
            }

            @Override
            public void onFailure(int code, StatusError error) {

                // This failure form carries an HTTP code and a parsed StatusError, while the
                // Throwable form below wraps only the exception; both reach the listener as
                // GenericException.
                if (call != null && !call.isCanceled())
                    mOnGetTeamListener.onFailure(new GenericException(code, error));
            }

            @Override
            public void onFailure(Throwable t) {

                if (call != null && !call.isCanceled())
                    mOnGetTeamListener.onFailure(new GenericException(t));
            }
        });
        // Returned so the caller can cancel; once cancelled, the guards above keep the listener
        // silent.
        return call;
    }

    @Override
    public Call getTeamMembers(OnGetTeamMembersListener listener, final long userId, final long teamId, final boolean isClub, String paginateUrl) {
        mOnGetTeamMembersListener = listener;
        // TextUtils.isEmpty treats null and "" alike, so the first page builds the members URL. A
        // non-empty paginateUrl is sent verbatim, and userId, teamId and isClub are then ignored.
        Call<UsersList> call = mRestCore.getClient().create(RestApiTeamMapping.class).getTeamMembers(TextUtils.isEmpty(paginateUrl) ? NetworkUtils.getBaseServerUrl((isClub) ? "clubs" : "coachs", Long.toString(userId), "teams", Long.toString(teamId), "members") : paginateUrl);

        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<UsersList>() {

            @Override
            public void onSuccessful(int code, Pagination pagination, UsersList data) {

                // The Pagination is forwarded along with the page so the caller can ask for
                // further pages.
                if (call != null && !call.isCanceled())
                    mOnGetTeamMembersListener.onResult(pagination, data);
            }

            @Override
            public void onFailure(int code, StatusError error) {

                if (call != null && !call.isCanceled())
                    mOnGetTeamMembersListener.onFailure(new GenericException(code, error));
            }

            @Override
            public void onFailure(Throwable t) {

                if (call != null && !call.isCanceled())
                    mOnGetTeamMembersListener.onFailure(new GenericException(t));
            }
        });
        return call;
    }

    @Override
    public Call joinTeam(OnJoinTeamListener listener, final long userId, final long teamId, final boolean isClub) {
        mOnJoinTeamListener = listener;
        // Same URL as getTeam and leaveTeam; only the RestApiTeamMapping method used differs.
        Call<Void> call = mRestCore.getClient().create(RestApiTeamMapping.class).joinTeam(NetworkUtils.getBaseServerUrl((isClub) ? "clubs" : "coachs", Long.toString(userId), "teams", Long.toString(teamId)));

        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {

            @Override
            public void onSuccessful(int code, Pagination pagination, Void data) {

                // Only status 204 counts as joined. Any other code that still reaches
                // onSuccessful, such as 200, is reported as ResultCode.ERROR rather than as a
                // failure.
                if (call != null && !call.isCanceled())
                    mOnJoinTeamListener.onResult((code == 204) ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
            }

            @Override
            public void onFailure(int code, StatusError error) {

                if (call != null && !call.isCanceled())
                    mOnJoinTeamListener.onFailure(new GenericException(code, error));
            }

            @Override
            public void onFailure(Throwable t) {

                if (call != null && !call.isCanceled())
                    mOnJoinTeamListener.onFailure(new GenericException(t));
            }
        });
        return call;
    }

    @Override
    public Call leaveTeam(OnLeaveTeamListener listener, final long userId, final long teamId, final boolean isClub) {
        mOnLeaveTeamListener = listener;
        Call<Void> call = mRestCore.getClient().create(RestApiTeamMapping.class).leaveTeam(NetworkUtils.getBaseServerUrl((isClub) ? "clubs" : "coachs", Long.toString(userId), "teams", Long.toString(teamId)));

        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {

            @Override
            public void onSuccessful(int code, Pagination pagination, Void data) {

                // Same rule as joinTeam: 204 gives SUCCESS and every other successful code gives
                // ERROR.
                if (call != null && !call.isCanceled())
                    mOnLeaveTeamListener.onResult((code == 204) ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
            }

            @Override
            public void onFailure(int code, StatusError error) {

                if (call != null && !call.isCanceled())
                    mOnLeaveTeamListener.onFailure(new GenericException(code, error));
            }

            @Override
            public void onFailure(Throwable t) {

                if (call != null && !call.isCanceled())
                    mOnLeaveTeamListener.onFailure(new GenericException(t));
            }
        });
        return call;
    }

    @Override
    public Call getTeamsRanking(OnGetTeamsRankingListener listener, String paginateUrl, List<UrlParameter> urlParams) {
        mOnGetTeamsRankingListener = listener;
        // Filter parameters from urlParams are added only when building the first-page URL under
        // users/me/points/teams; a paginateUrl is used as given, so urlParams is ignored for later
        // pages.
        Call<TeamsRankingList> call = mRestCore.getClient().create(RestApiTeamMapping.class).getTeamsRanking(TextUtils.isEmpty(paginateUrl) ? NetworkUtils.formatUrlParameters(NetworkUtils.getBaseServerUrl("users", "me", "points", "teams"), urlParams) : paginateUrl);

        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<TeamsRankingList>() {

            @Override
            public void onSuccessful(int code, Pagination pagination, TeamsRankingList data) {

                if (call != null && !call.isCanceled())
                    mOnGetTeamsRankingListener.onResult(pagination, data);
            }

            @Override
            public void onFailure(int code, StatusError error) {

                if (call != null && !call.isCanceled())
                    mOnGetTeamsRankingListener.onFailure(new GenericException(code, error));
            }

            @Override
            public void onFailure(Throwable t) {

                if (call != null && !call.isCanceled())
                    mOnGetTeamsRankingListener.onFailure(new GenericException(t));
            }
        });
        return call;
    }

    @Override
    public Call getTeams(OnGetTeamsListener listener, final long userId, final boolean isClub, String paginateUrl) {
        mOnGetTeamsListener = listener;
        // Lists the teams of a club or coach. As with members, an empty or null paginateUrl builds
        // the first-page URL and anything else replaces it entirely.
        Call<TeamsList> call = mRestCore.getClient().create(RestApiTeamMapping.class).getTeams(TextUtils.isEmpty(paginateUrl) ? NetworkUtils.getBaseServerUrl((isClub) ? "clubs" : "coachs", Long.toString(userId), "teams") : paginateUrl);

        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<TeamsList>() {

            @Override
            public void onSuccessful(int code, Pagination pagination, TeamsList data) {

                if (call != null && !call.isCanceled())
                    mOnGetTeamsListener.onResult(pagination, data);
            }

            @Override
            public void onFailure(int code, StatusError error) {

                if (call != null && !call.isCanceled())
                    mOnGetTeamsListener.onFailure(new GenericException(code, error));
            }

            @Override
            public void onFailure(Throwable t) {

                if (call != null && !call.isCanceled())
                    mOnGetTeamsListener.onFailure(new GenericException(t));
            }
        });
        return call;
    }
}
