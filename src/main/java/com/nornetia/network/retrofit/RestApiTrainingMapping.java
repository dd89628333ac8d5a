/*
 * Declares the Retrofit endpoints for trainings: training parts, sets, drop sets and exercises
 * inside parts, favourites, elastic bands, and the reference lists of activity, set and timer
 * types. Relative paths resolve against the base URL of the Retrofit client that creates the
 * interface. The users/me paths act on the current user, while {user_id} paths accept any user's
 * id. Methods typed Call<Void> carry no parsed response body, so callers can only check the
 * status.
 */
package com.nornetia.network.retrofit;

import com.nornetia.model.ContentReport;
import com.nornetia.model.activity.ActivityTypesRootList;
import com.nornetia.model.calendar.CalendarDayTrainingsList;
import com.nornetia.model.exercise.ElasticBand;
import com.nornetia.model.exercise.ElasticBandsList;
import com.nornetia.model.generic.GenericItemsList;
import com.nornetia.model.training.AddElasticBandRequestParams;
import com.nornetia.model.training.AddTrainingExerciseRequestParams;
import com.nornetia.model.training.AddTrainingPartRequestParams;
import com.nornetia.model.training.AddTrainingRequestParams;
import com.nornetia.model.training.ReorderTrainingExercisesRequestParams;
import com.nornetia.model.training.ReorderTrainingPartsRequestParams;
import com.nornetia.model.training.SetElasticBandRequestParams;
import com.nornetia.model.training.SetTrainingPartRequestParams;
import com.nornetia.model.training.SetTrainingRequestParams;
import com.nornetia.model.training.SetTrainingSetRequestParams;
import com.nornetia.model.training.SetTypesDefList;
import com.nornetia.model.training.Training;
import com.nornetia.model.training.TrainingPart;
import com.nornetia.model.training.TrainingPartsList;
import com.nornetia.model.training.TrainingPreview;
import com.nornetia.model.training.TrainingsList;
import com.nornetia.model.training.WodTimerTypesDefList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Package-private, so only classes in this package create it through Retrofit.
 */
interface RestApiTrainingMapping {

    /**
     * Training and part ids are Strings and are inserted as path segments, which Retrofit
     * URL-encodes by default; user, exercise and position ids are numeric.
     */
    @DELETE("users/me/trainings/{id}")
    Call<Void> deleteTraining(@Path(value = "id") String trainingId);

    @POST("trainings/{id}/reports")
    Call<Void> reportTraining(@Path(value = "id") String trainingId, @Body ContentReport body);

    @GET("users/{id}/trainings")
    Call<CalendarDayTrainingsList> getCalendarTrainingsList(@Path(value = "id") long userId, @Query(value = "from") String fromDate, @Query(value = "to") String toDate);

    @POST("users/me/trainings")
    Call<TrainingPreview> addTraining(@Body AddTrainingRequestParams body);

    /**
     * The single date parameter goes in the query string; the response is a generic item list
     * rather than TrainingsList.
     */
    @GET("users/me/trainings")
    Call<GenericItemsList> getTrainingsList(@Query(value = "date") String dateFrom);

    /**
     * Reading a training accepts any user id, while editing it below uses users/me, so only the
     * current user's trainings are changed here.
     */
    @GET("users/{user_id}/trainings/{id}")
    Call<Training> getTraining(@Path(value = "user_id") long userId, @Path(value = "id") String trainingId);

    /**
     * PATCH sends only the fields held in SetTrainingRequestParams, and the updated Training comes
     * back in the response.
     */
    @PATCH(value = "users/me/trainings/{id}")
    Call<Training> setTraining(@Path(value = "id") String trainingId, @Body SetTrainingRequestParams body);

    @GET("users/{user_id}/trainings/{id}/parts")
    Call<TrainingPartsList> getTrainingPartsList(@Path(value = "user_id") long userId, @Path(value = "id") String trainingId);

    @POST("users/me/trainings/{id}/parts")
    Call<TrainingPart> addTrainingPart(@Path(value = "id") String trainingId, @Body AddTrainingPartRequestParams body);

    @DELETE("users/me/trainings/{id}/parts/{part_id}")
    Call<Void> deleteTrainingPart(@Path(value = "id") String trainingId, @Path(value = "part_id") String partId);

    @PUT(value = "users/me/trainings/{id}/parts/reorder")
    Call<Void> reorderTrainingParts(@Path(value = "id") String trainingId, @Body ReorderTrainingPartsRequestParams body);

    @PATCH(value = "users/me/trainings/{id}/parts/{part_id}")
    Call<TrainingPart> setTrainingPart(@Path(value = "id") String trainingId, @Path(value = "part_id") String partId, @Body SetTrainingPartRequestParams body);

    /**
     * Adds a set with no request body; the new set's content is set afterwards through
     * setTrainingSet.
     */
    @POST("users/me/trainings/{id}/parts/{part_id}/sets")
    Call<Void> addTrainingSet(@Path(value = "id") String trainingId, @Path(value = "part_id") String partId);

    @PATCH
    Call<Void> setTrainingSet(@Url String url, @Body SetTrainingSetRequestParams body);

    /**
     * Sets and drop sets are addressed by integer position, not by id, so deleting one can change
     * the positions of those after it.
     */
    @DELETE(value = "users/me/trainings/{id}/parts/{part_id}/sets/{set_position}")
    Call<Void> deleteTrainingSet(@Path(value = "id") String trainingId, @Path(value = "part_id") String partId, @Path(value = "set_position") int setPosition);

    /**
     * A drop set hangs under a set position of one exercise within one part, so all four path
     * values must match existing items.
     */
    @POST("users/me/trainings/{id}/parts/{part_id}/exercises/{exercise_id}/sets/{set_position}/drops")
    Call<Void> addTrainingDropSet(@Path(value = "id") String trainingId, @Path(value = "part_id") String partId, @Path(value = "exercise_id") long exerciseId, @Path(value = "set_position") int setPosition);

    @PATCH("users/me/trainings/{id}/parts/{part_id}/exercises/{exercise_id}/sets/{set_position}/drops/{drop_position}")
    Call<Void> setTrainingDropSet(@Path(value = "id") String trainingId, @Path(value = "part_id") String partId, @Path(value = "exercise_id") long exerciseId, @Path(value = "set_position") int setPosition, @Path(value = "drop_position") int dropPosition, @Body SetTrainingSetRequestParams body);

    @DELETE(value = "users/me/trainings/{id}/parts/{part_id}/exercises/{exercise_id}/sets/{set_position}/drops/{drop_position}")
    Call<Void> deleteTrainingDropSet(@Path(value = "id") String trainingId, @Path(value = "part_id") String partId, @Path(value = "exercise_id") long exerciseId, @Path(value = "set_position") int setPosition, @Path(value = "drop_position") int dropPosition);

    @POST(value = "users/me/trainings/{id}/parts/{part_id}/exercises")
    Call<Void> addTrainingExercise(@Path(value = "id") String trainingId, @Path(value = "part_id") String partId, @Body AddTrainingExerciseRequestParams body);

    @DELETE(value = "users/me/trainings/{id}/parts/{part_id}/exercises/{exercise_id}")
    Call<Void> deleteTrainingExercise(@Path(value = "id") String trainingId, @Path(value = "part_id") String partId, @Path(value = "exercise_id") long exerciseId);

    @PUT(value = "users/me/trainings/{id}/parts/{part_id}/exercises/reorder")
    Call<Void> reorderTrainingExercises(@Path(value = "id") String trainingId, @Path(value = "part_id") String partId, @Body ReorderTrainingExercisesRequestParams body);

    /**
     * Swaps exerciseId for targetExerciseId within the same part; both are numeric path segments.
     */
    @PUT(value = "users/me/trainings/{id}/parts/{part_id}/exercises/{exercise_id}/replace/{target_exercise_id}")
    Call<Void> replaceTrainingExercise(@Path(value = "id") String trainingId, @Path(value = "part_id") String partId, @Path(value = "exercise_id") long exerciseId, @Path(value = "target_exercise_id") long targetExerciseId);

    /**
     * Favouriting uses PUT and unfavouriting uses DELETE on the same path, so each can be repeated
     * for the same training.
     */
    @PUT("users/{user_id}/trainings/favorites/{id}")
    Call<Void> addFavoriteTraining(@Path(value = "user_id") long userId, @Path(value = "id") String trainingId);

    @DELETE("users/{user_id}/trainings/favorites/{id}")
    Call<Void> removeFavoriteTraining(@Path(value = "user_id") long userId, @Path(value = "id") String trainingId);

    @GET("activity_types")
    Call<ActivityTypesRootList> getActivityTypes();

    /**
     * Elastic band endpoints sit at the root path, not under a user; add and edit return the saved
     * ElasticBand.
     */
    @GET("bands")
    Call<ElasticBandsList> getElasticBands();

    @POST("bands")
    Call<ElasticBand> addElasticBand(@Body AddElasticBandRequestParams body);

    @PATCH(value = "bands/{id}")
    Call<ElasticBand> setElasticBand(@Path(value = "id") String bandId, @Body SetElasticBandRequestParams body);

    @DELETE(value = "bands/{id}")
    Call<Void> deleteElasticBand(@Path(value = "id") String bandId);


    /**
     * The reference lists here and below take no parameters.
     */
    @GET("set_types")
    Call<SetTypesDefList> getSetTypes();

    @GET
    Call<TrainingsList> getHistoricTrainingsList(@Url String url);

    @GET("timer_types")
    Call<WodTimerTypesDefList> getWodTimerTypes();
}
