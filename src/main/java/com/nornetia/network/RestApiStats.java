/*
 * Declares the statistics endpoints: leaderboards, exercise and muscle stats, body and diet logs,
 * and summaries. Each method takes its own listener type and returns an Object handle. Log reads
 * are bounded by from and to strings. Paged reads take either a url or a paginationPage number,
 * and every reply that carries a Pagination comes from a method that takes a url.
 */
package com.nornetia.network;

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
import com.nornetia.network.error.GenericException;
import java.util.List;

/**
 * Describes the API service endpoints of statistics
 */
public interface RestApiStats extends RestApiBase {

    /**
     * The isTraining, statistic and filterFriends arguments pick the board; parameters carries
     * extra UrlParameter name-value pairs for the request.
     */
    Object getLeaderBoardRankingList(OnGetLeaderBoardRankingListListener listener, String url, boolean isTraining, String statistic, List<UrlParameter> parameters, boolean filterFriends);

    /**
     * Unlike the other listeners here, this one names its callbacks after the call and declares
     * the failure first. An implementer must supply both onGetLeaderBoardRankingListFailure and
     * onGetLeaderBoardRankingListResult.
     */
    interface OnGetLeaderBoardRankingListListener {
        void onGetLeaderBoardRankingListFailure(GenericException exception);

        void onGetLeaderBoardRankingListResult(Pagination pagination, UsersLeaderBoardList dataUserEntityList);
    }

    Object getUserBodyLogs(OnGetUserBodyLogsListener listener, long userId, String type, String from, String to);

    interface OnGetUserBodyLogsListener {
        void onResult(BodyDataLogsList result);

        void onFailure(GenericException exception);
    }

    /**
     * The date range is one dateRange string, not a from/to pair as in the log reads, and versus
     * is a separate flag.
     */
    Object getExercisesStatsList(OnGetExercisesStatsListListener listener, String url, long userId, boolean versus, String dateRange);

    interface OnGetExercisesStatsListListener {
        void onResult(Pagination paginationInfo, ExercisesStatsList result);

        void onFailure(GenericException exception);
    }

    Object getExerciseLogsList(OnGetExerciseLogsListListener listener, long userId, long exerciseId, String from, String to);

    interface OnGetExerciseLogsListListener {
        void onResult(ExerciseLogsList result);

        void onFailure(GenericException exception);
    }

    /**
     * Takes both a url and a paginationPage number; the reply carries a Pagination alongside the
     * UsersList.
     */
    Object getExerciseRankingList(OnGetExerciseRankingListListener listener, String url, long exerciseId, long paginationPage, boolean friendsOnly);

    interface OnGetExerciseRankingListListener {
        void onResult(Pagination pagination, UsersList usersList);

        void onFailure(GenericException exception);
    }

    /**
     * Paged by a number, but the reply has no Pagination, so the caller must keep track of which
     * page it asked for.
     */
    Object getMusclesStatsList(OnGetMusclesStatsListListener listener, long paginationPage);

    interface OnGetMusclesStatsListListener {
        void onResult(MusclesStatsList response);

        void onFailure(GenericException exception);
    }

    /**
     * Also paged by number with no Pagination in the reply; the StatResumePeriod picks the period
     * the summary covers.
     */
    Object getResume(OnGetResumeListener listener, long paginationPage, StatResumePeriod statResumePeriod);

    interface OnGetResumeListener {
        void onResult(StatsResumeList statsResumeList);

        void onFailure(GenericException exception);
    }

    /**
     * Same page-number scheme with no Pagination in the reply.
     */
    Object getDietLogTypes(OnGetDietLogTypesListener listener, long paginationPage);

    interface OnGetDietLogTypesListener {
        void onResult(DietLogTypesList dietLogTypesList);

        void onFailure(GenericException exception);
    }

    /**
     * Reads diet logs of one userId for one DietLogType, between the from and to strings.
     */
    Object getDietLogsList(OnGetDietLogsListListener listener, long userId, DietLogType dietLogType, String from, String to);

    interface OnGetDietLogsListListener {
        void onResult(DietLogsList dietLogsList);

        void onFailure(GenericException exception);
    }
}

