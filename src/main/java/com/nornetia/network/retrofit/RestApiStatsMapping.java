/*
 * Declares the Retrofit GET requests for statistics, rankings and body logs. Every method except
 * getDietLogTypes takes its full URL from the caller through @Url, so query parameters and user
 * IDs must already be in that string; getDietLogTypes instead builds its path from userId against
 * the client's base URL.
 */
package com.nornetia.network.retrofit;

import com.nornetia.model.body.BodyDataLogsList;
import com.nornetia.model.statistic.DietLogTypesList;
import com.nornetia.model.statistic.DietLogsList;
import com.nornetia.model.statistic.ExerciseLogsList;
import com.nornetia.model.statistic.ExercisesStatsList;
import com.nornetia.model.statistic.MusclesStatsList;
import com.nornetia.model.statistic.StatsResumeList;
import com.nornetia.model.user.UsersLeaderBoardList;
import com.nornetia.model.user.UsersList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Url;

interface RestApiStatsMapping {

  @GET
  Call<StatsResumeList> getResume(@Url String url);

  @GET
  Call<DietLogsList> getDietLogsList(@Url String url);

  @GET
  Call<BodyDataLogsList> getUserBodyLogs(@Url String url);

  /**
   * Both ranking calls share the UsersList type and differ only in the URL the caller passes.
   */
  @GET
  Call<UsersList> getExerciseRankingList(@Url String url);

  @GET
  Call<UsersList> getPointRankingList(@Url String url);

  @GET("users/{user_id}/stats/nutritions/types")
  Call<DietLogTypesList> getDietLogTypes(@Path("user_id") long userId);

  @GET
  Call<ExercisesStatsList> getExercisesStatsList(@Url String url);

  @GET
  Call<MusclesStatsList> getMusclesStatsList(@Url String url);

  @GET
  Call<ExerciseLogsList> getExerciseLogsList(@Url String url);

  @GET
  Call<UsersLeaderBoardList> getLeaderBoardRankingList(@Url String url);
}
