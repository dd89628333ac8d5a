/*
 * Builds request URLs for statistics, leaderboard, body-log and diet-log endpoints and turns each
 * into a Retrofit call through RestApiStatsMapping, using the client held by mRestCore. Each
 * public method first stores the caller's listener in its own field. It then builds the URL,
 * creates the call and passes it to onAsyncResponse with an anonymous ResponseInterface. That
 * callback reads the stored field and forwards either the decoded model or a GenericException,
 * unless the returned Call has been cancelled. Callers keep the returned Call to cancel it, which
 * silences all three callback paths.
 */
package com.nornetia.network.retrofit;

import android.text.TextUtils;

import com.nornetia.model.StatusError;
import com.nornetia.model.body.BodyDataLogsList;
import com.nornetia.model.statistic.DietLogType;
import com.nornetia.model.statistic.DietLogTypesList;
import com.nornetia.model.statistic.DietLogsList;
import com.nornetia.model.statistic.ExerciseLogsList;
import com.nornetia.model.statistic.ExercisesStatsList;
import com.nornetia.model.statistic.MusclesStatsList;
import com.nornetia.model.statistic.StatResumePeriod;
import com.nornetia.model.statistic.StatsResumeList;
import com.nornetia.model.user.UsersLeaderBoardList;
import com.nornetia.model.user.UsersList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiStats;
import com.nornetia.network.RestCore;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.util.NetworkUtils;

import java.util.List;

import retrofit2.Call;

public class RestApiStatsRetrofit extends RestApiBaseRetrofit implements RestApiStats {

    /**
     * Each listener field holds only the one passed to the latest call of its method, and the
     * callbacks read the field when the response arrives. After two overlapping calls to the same
     * method, the newer listener receives both results.
     */
    private OnGetLeaderBoardRankingListListener mOnGetLeaderBoardRankingListListener;
    private OnGetUserBodyLogsListener mOnGetUserBodyLogsListener;
    private OnGetExercisesStatsListListener mOnGetExercisesStatsListListener;
    private OnGetExerciseLogsListListener mOnGetExerciseLogsListListener;
    private OnGetExerciseRankingListListener mOnGetExerciseRankingListListener;
    private OnGetMusclesStatsListListener mOnGetMusclesStatsListListener;
    private OnGetResumeListener mOnGetResumeListener;
    private OnGetDietLogTypesListener mOnGetDietLogTypesListener;
    private OnGetDietLogsListListener mOnGetDietLogsListListener;

    /**
     * restCore goes to the base class, and every request below gets its client from mRestCore.
     */
    public RestApiStatsRetrofit(RestCore restCore) {
        super(restCore);
    }

    @Override
    public Call getLeaderBoardRankingList(OnGetLeaderBoardRankingListListener listener, String url, boolean isTraining,
                                          String statistic, List<UrlParameter> parameters, boolean filterFriends) {
        // An empty url means a fresh query built from the leaderboards base; a non-empty url is
        // used as the starting point instead.
        mOnGetLeaderBoardRankingListListener = listener;

        if (TextUtils.isEmpty(url)) {
            url = NetworkUtils.getBaseServerUrl("leaderboards");
        }

        // Filters are appended only when isFirstPage accepts the url, so a url it rejects is
        // requested unchanged, without statistic, friend or extra parameters.
        final boolean firstUrl = isFirstPage(url);
        if (firstUrl) {
            // The statistic value is sent under training_part_id when isTraining is true and under
            // workout_part_id otherwise; for example, isTraining true with statistic "3" sends
            // training_part_id with value 3.
            url = NetworkUtils.formatUrlParameters(url, isTraining ? "training_part_id" : "workout_part_id", statistic);
            if (filterFriends) {
                url = NetworkUtils.formatUrlParameters(url, "type", "following");
            }
            // The caller's parameter list is appended after the fixed filters, so it comes last in
            // the query.
            url = NetworkUtils.formatUrlParameters(url, parameters);
        }

        // A fresh mapping proxy is created from the client on each request, so a change of client
        // in mRestCore takes effect on the next call.
        final Call<UsersLeaderBoardList> call = mRestCore.getClient().create(RestApiStatsMapping.class).getLeaderBoardRankingList(url);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<UsersLeaderBoardList>() {

            @Override
            public void onSuccessful(int statusCode, Pagination pagination, UsersLeaderBoardList leaderBoardRankingList) {
                // A call cancelled by the caller still completes inside onAsyncResponse, but this
                // check keeps its result from reaching the listener.
                if (call != null && !call.isCanceled()) {
                    mOnGetLeaderBoardRankingListListener.onGetLeaderBoardRankingListResult(pagination, leaderBoardRankingList);
                }
            }

            // This overload carries a status code with a parsed StatusError; both are wrapped
            // together in one GenericException so listeners handle a single exception type.
            @Override
            public void onFailure(int statusCode, StatusError statusError) {
                if (call != null && !call.isCanceled()) {
                    mOnGetLeaderBoardRankingListListener.onGetLeaderBoardRankingListFailure(new GenericException(statusCode, statusError));
                }
            }

            // This overload receives a Throwable with no status code, and it is wrapped alone in
            // GenericException.
            @Override
            public void onFailure(Throwable t) {
                if (call != null && !call.isCanceled()) {
                    mOnGetLeaderBoardRankingListListener.onGetLeaderBoardRankingListFailure(new GenericException(t));
                }
            }
        });
        return call;
    }

    @Override
    public Call getUserBodyLogs(OnGetUserBodyLogsListener listener, long userId, String type, String from, String to) {
        mOnGetUserBodyLogsListener = listener;

        // The path is users, then the userId, then body and logs, and the type parameter is always
        // added, even when empty.
        String url = NetworkUtils.getBaseServerUrl("users", userId, new String[]{"body", "logs"});
        url = NetworkUtils.formatUrlParameters(url, "type", type);
        // The date range is sent only when both ends are non-empty; if just one of from or to is
        // given, neither is sent.
        if (!TextUtils.isEmpty(from) && !TextUtils.isEmpty(to)) {
            url = NetworkUtils.formatUrlParameters(url, "from", from);
            url = NetworkUtils.formatUrlParameters(url, "to", to);
        }

        final Call<BodyDataLogsList> call = mRestCore.getClient().create(RestApiStatsMapping.class).getUserBodyLogs(url);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<BodyDataLogsList>() {

            @Override
            public void onSuccessful(int statusCode, Pagination pagination, BodyDataLogsList bodyDataLogsList) {
                if (call != null && !call.isCanceled()) {
                    // Pagination from the response is dropped here; the body-log listener gets
                    // only the list.
                    mOnGetUserBodyLogsListener.onResult(bodyDataLogsList);
                }
            }

            @Override
            public void onFailure(int statusCode, StatusError statusError) {
                if (call != null && !call.isCanceled()) {
                    mOnGetUserBodyLogsListener.onFailure(new GenericException(statusCode, statusError));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (call != null && !call.isCanceled()) {
                    mOnGetUserBodyLogsListener.onFailure(new GenericException(t));
                }
            }
        });
        return call;
    }

    @Override
    public Call getExercisesStatsList(OnGetExercisesStatsListListener listener, String url, long userId, boolean versus, String dateRange) {
        mOnGetExercisesStatsListListener = listener;

        // A non-empty url is requested as given, and userId, versus and dateRange are then
        // ignored.
        if (TextUtils.isEmpty(url)) {
            // With versus true, a versus segment follows stats and exercises; with false, null is
            // passed as that last segment.
            url = NetworkUtils.getBaseServerUrl("users", userId, new String[]{"stats", "exercises", versus ? "versus" : null});
            // date_range is added only for the non-versus path and only when dateRange is
            // non-empty.
            if (!versus && !TextUtils.isEmpty(dateRange)) {
                url = NetworkUtils.formatUrlParameters(url, "date_range", dateRange);
            }
        }

        final Call<ExercisesStatsList> call = mRestCore.getClient().create(RestApiStatsMapping.class).getExercisesStatsList(url);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<ExercisesStatsList>() {

            @Override
            public void onSuccessful(int statusCode, Pagination pagination, ExercisesStatsList exercisesStatsList) {
                if (call != null && !call.isCanceled()) {
                    // Unlike the log lookups, this listener also receives pagination so it can ask
                    // for further pages.
                    mOnGetExercisesStatsListListener.onResult(pagination, exercisesStatsList);
                }
            }

            @Override
            public void onFailure(int statusCode, StatusError statusError) {
                if (call != null && !call.isCanceled()) {
                    mOnGetExercisesStatsListListener.onFailure(new GenericException(statusCode, statusError));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (call != null && !call.isCanceled()) {
                    mOnGetExercisesStatsListListener.onFailure(new GenericException(t));
                }
            }
        });
        return call;
    }

    @Override
    public Call getExerciseLogsList(OnGetExerciseLogsListListener listener, long userId, long exerciseId, String from, String to) {
        mOnGetExerciseLogsListListener = listener;

        // The exercise id becomes a path segment; for example, exerciseId 42 gives users, userId,
        // stats, exercises, 42, logs.
        String url = NetworkUtils.getBaseServerUrl("users", userId, new String[]{"stats", "exercises", Long.toString(exerciseId), "logs"});
        // As with body logs, from and to are sent together or not at all.
        if (!TextUtils.isEmpty(from) && !TextUtils.isEmpty(to)) {
            url = NetworkUtils.formatUrlParameters(url, "from", from);
            url = NetworkUtils.formatUrlParameters(url, "to", to);
        }

        final Call<ExerciseLogsList> call = mRestCore.getClient().create(RestApiStatsMapping.class).getExerciseLogsList(url);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<ExerciseLogsList>() {

            @Override
            public void onSuccessful(int statusCode, Pagination pagination, ExerciseLogsList exerciseLogsList) {
                if (call != null && !call.isCanceled()) {
                    mOnGetExerciseLogsListListener.onResult(exerciseLogsList);
                }
            }

            @Override
            public void onFailure(int statusCode, StatusError statusError) {
                if (call != null && !call.isCanceled()) {
                    mOnGetExerciseLogsListListener.onFailure(new GenericException(statusCode, statusError));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (call != null && !call.isCanceled()) {
                    mOnGetExerciseLogsListListener.onFailure(new GenericException(t));
                }
            }
        });
        return call;
    }

    @Override
    public Call getExerciseRankingList(OnGetExerciseRankingListListener listener, String url, long exerciseId, long paginationPage, boolean friendsOnly) {
        // The paginationPage and friendsOnly arguments are not read by this method.
        mOnGetExerciseRankingListListener = listener;

        if (TextUtils.isEmpty(url)) {
            url = NetworkUtils.getBaseServerUrl("exercises");
        }

        // Data is served from a mock endpoint; the built URL is not used.
        final Call<UsersList> call = mRestCore.getClient().create(RestApiStatsMapping.class).getExerciseRankingList("https://api-staging.sample-service.example/mock/users_ranking.json");
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<UsersList>() {

            @Override
            public void onSuccessful(int statusCode, Pagination pagination, UsersList users) {
                if (call != null && !call.isCanceled()) {
                    // Pagination is passed on together with the user list, as in the leaderboard
                    // request.
                    mOnGetExerciseRankingListListener.onResult(pagination, users);
                }
            }

            @Override
            public void onFailure(int statusCode, StatusError statusError) {
                if (call != null && !call.isCanceled()) {
                    mOnGetExerciseRankingListListener.onFailure(new GenericException(statusCode, statusError));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (call != null && !call.isCanceled()) {
                    mOnGetExerciseRankingListListener.onFailure(new GenericException(t));
                }
            }
        });
        return call;
    }

    @Override
    public Call getMusclesStatsList(OnGetMusclesStatsListListener listener, long paginationPage) {
        // The paginationPage argument is not read by this method.
        mOnGetMusclesStatsListListener = listener;

        NetworkUtils.getBaseServerUrl("exercises");

        // Data is served from a mock endpoint, unless the setting points elsewhere.
        final Call<MusclesStatsList> call = mRestCore.getClient().create(RestApiStatsMapping.class).getMusclesStatsList(
                System.getProperty(NetworkUtils.MUSCLES_STATS_URL_PROPERTY, "https://api-staging.sample-service.example/mock/muscles_stats.json"));
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<MusclesStatsList>() {

            @Override
            public void onSuccessful(int statusCode, Pagination pagination, MusclesStatsList musclesStatsList) {
                if (call != null && !call.isCanceled()) {
                    // The muscles listener receives only the decoded list, without pagination.
                    mOnGetMusclesStatsListListener.onResult(musclesStatsList);
                }
            }

            @Override
            public void onFailure(int statusCode, StatusError statusError) {
                if (call != null && !call.isCanceled()) {
                    mOnGetMusclesStatsListListener.onFailure(new GenericException(statusCode, statusError));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (call != null && !call.isCanceled()) {
                    mOnGetMusclesStatsListListener.onFailure(new GenericException(t));
                }
            }
        });
        return call;
    }

    @Override
    public Call getResume(OnGetResumeListener listener, long paginationPage, StatResumePeriod statResumePeriod) {
        // The paginationPage argument is not read; only statResumePeriod picks the request.
        mOnGetResumeListener = listener;

        String url = NetworkUtils.getBaseServerUrl("exercises");

        // Each of MONTH, WEEK, YEAR and ALL replaces the URL with its own fixed address. A null
        // period, or any other value, keeps the exercises base URL built above.
        if (statResumePeriod == StatResumePeriod.MONTH) {
            url = "https://api-staging.sample-service.example/mock/stats_resume_months.json";
        }
        if (statResumePeriod == StatResumePeriod.WEEK) {
            url = "https://api-staging.sample-service.example/mock/stats_resume_weeks.json";
        }
        if (statResumePeriod == StatResumePeriod.YEAR) {
            url = "https://api-staging.sample-service.example/mock/stats_resume_years.json";
        }
        if (statResumePeriod == StatResumePeriod.ALL) {
            url = "https://api-staging.sample-service.example/mock/stats_resume_all.json";
        }

        final Call<StatsResumeList> call = mRestCore.getClient().create(RestApiStatsMapping.class).getResume(url);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<StatsResumeList>() {

            @Override
            public void onSuccessful(int statusCode, Pagination pagination, StatsResumeList statsResumeList) {
                if (call != null && !call.isCanceled()) {
                    // Only the resume list reaches the listener; the status code and pagination
                    // are dropped.
                    mOnGetResumeListener.onResult(statsResumeList);
                }
            }

            @Override
            public void onFailure(int statusCode, StatusError statusError) {
                if (call != null && !call.isCanceled()) {
                    mOnGetResumeListener.onFailure(new GenericException(statusCode, statusError));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (call != null && !call.isCanceled()) {
                    mOnGetResumeListener.onFailure(new GenericException(t));
                }
            }
        });
        return call;
    }

    @Override
    public Call getDietLogTypes(OnGetDietLogTypesListener listener, long paginationPage) {
        mOnGetDietLogTypesListener = listener;

        NetworkUtils.getBaseServerUrl("exercises");

        // Here the page number goes straight to the mapping method rather than a built URL string.
        final Call<DietLogTypesList> call = mRestCore.getClient().create(RestApiStatsMapping.class).getDietLogTypes(paginationPage);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<DietLogTypesList>() {

            @Override
            public void onSuccessful(int statusCode, Pagination pagination, DietLogTypesList dietLogTypesList) {
                if (call != null && !call.isCanceled()) {
                    // Only the decoded types list reaches the listener.
                    mOnGetDietLogTypesListener.onResult(dietLogTypesList);
                }
            }

            @Override
            public void onFailure(int statusCode, StatusError statusError) {
                if (call != null && !call.isCanceled()) {
                    mOnGetDietLogTypesListener.onFailure(new GenericException(statusCode, statusError));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (call != null && !call.isCanceled()) {
                    mOnGetDietLogTypesListener.onFailure(new GenericException(t));
                }
            }
        });
        return call;
    }

    @Override
    public Call getDietLogsList(OnGetDietLogsListListener listener, long userId, DietLogType dietLogType, String from, String to) {
        mOnGetDietLogsListListener = listener;

        // The path is users, then the userId, then stats, nutritions and logs.
        String url = NetworkUtils.getBaseServerUrl("users", userId, new String[]{"stats", "nutritions", "logs"});
        // dietLogType must not be null: its id's default string value becomes the type parameter,
        // and a null type throws before any request is made.
        url = NetworkUtils.formatUrlParameters(url, "type", dietLogType.id.getDefaultStringValue());
        // from and to are sent together or not at all, as in the other log lookups.
        if (!TextUtils.isEmpty(from) && !TextUtils.isEmpty(to)) {
            url = NetworkUtils.formatUrlParameters(url, "from", from);
            url = NetworkUtils.formatUrlParameters(url, "to", to);
        }

        final Call<DietLogsList> call = mRestCore.getClient().create(RestApiStatsMapping.class).getDietLogsList(url);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<DietLogsList>() {

            @Override
            public void onSuccessful(int statusCode, Pagination pagination, DietLogsList dietLogsList) {
                if (call != null && !call.isCanceled()) {
                    // Pagination from the response is dropped; the diet-log listener gets only the
                    // list.
                    mOnGetDietLogsListListener.onResult(dietLogsList);
                }
            }

            @Override
            public void onFailure(int statusCode, StatusError statusError) {
                if (call != null && !call.isCanceled()) {
                    mOnGetDietLogsListListener.onFailure(new GenericException(statusCode, statusError));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (call != null && !call.isCanceled()) {
                    mOnGetDietLogsListListener.onFailure(new GenericException(t));
                }
            }
        });
        return call;
    }
}
