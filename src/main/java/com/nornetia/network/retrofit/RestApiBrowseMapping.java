/*
 * Declares the Retrofit endpoints for browsing and editing products, programs, workouts,
 * exercises, workout templates and favourites. Retrofit turns each method into an HTTP request.
 * Annotated paths are resolved against the client's base URL, with each @Path id put into its
 * placeholder. Methods taking @Url instead receive the whole path from the caller, which lets one
 * method serve several addresses or carry its own query string. Each method returns an unexecuted
 * Call that the caller must run once, with execute or enqueue, and a Call<Void> discards any
 * response body.
 */
package com.nornetia.network.retrofit;

import com.nornetia.model.ContentReport;
import com.nornetia.model.exercise.Exercise;
import com.nornetia.model.exercise.ExercisesAutoCompleteList;
import com.nornetia.model.exercise.ExercisesList;
import com.nornetia.model.exercise.SetExerciseRequestParams;
import com.nornetia.model.filter.FiltersList;
import com.nornetia.model.generic.GenericItemsList;
import com.nornetia.model.product.Product;
import com.nornetia.model.program.AddProgramRequestParams;
import com.nornetia.model.program.Program;
import com.nornetia.model.program.ProgramPreview;
import com.nornetia.model.program.SetProgramRequestParams;
import com.nornetia.model.workout.UpdateWorkoutRequestParams;
import com.nornetia.model.workout.Workout;
import com.nornetia.model.workout.WorkoutCode;
import com.nornetia.model.workout.WorkoutPartsList;
import com.nornetia.model.workout.WorkoutTemplateCoolDown;
import com.nornetia.model.workout.WorkoutTemplateRequestParams;
import com.nornetia.model.workout.WorkoutTemplateStrength;
import com.nornetia.model.workout.WorkoutTemplateWarmup;
import com.nornetia.model.workout.WorkoutTemplateWod;
import com.nornetia.model.workout.WorkoutTemplatesList;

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
 * Package-private, so only code in this package can ask Retrofit to generate an implementation of
 * it.
 */
interface RestApiBrowseMapping
{
    /*--------------------------------------------------------*/
    /* Product                                                */
    /*--------------------------------------------------------*/

    @GET
    Call<Product> getProduct(@Url String path);

    /*--------------------------------------------------------*/
    /* Program                                                */
    /*--------------------------------------------------------*/

    @GET
    Call<Program> getProgram(@Url String path);

    /**
     * Creating a program answers with a ProgramPreview, while updating one answers with the full
     * Program.
     */
    @POST("users/me/programs")
    Call<ProgramPreview> addProgram(@Body AddProgramRequestParams request);

    /**
     * The id fills {id}, so 42 gives users/me/programs/42, and the body is serialized by whatever
     * converter the Retrofit instance was built with.
     */
    @PATCH("users/me/programs/{id}")
    Call<Program> updateProgram(@Path("id") long programId, @Body SetProgramRequestParams request);

    @DELETE("users/me/programs/{id}")
    Call<Void> deleteProgram(@Path("id") long programId);

    /*--------------------------------------------------------*/
    /* Workout                                                */
    /*--------------------------------------------------------*/

    @GET
    Call<Workout> getWorkout(@Url String path);

    /**
     * Partial update through PATCH that returns the resulting Workout.
     */
    @PATCH("workouts/{id}")
    Call<Workout> setWorkout(@Path("id") long workoutId, @Body UpdateWorkoutRequestParams request);

    /**
     * A workout's parts come from their own endpoint rather than inside the Workout returned by
     * getWorkout.
     */
    @GET("workouts/{id}/parts")
    Call<WorkoutPartsList> getWorkoutPartsList(@Path("id") long workoutId);

    /**
     * Void result, so success or failure is judged only from the HTTP status.
     */
    @DELETE("workouts/{id}")
    Call<Void> deleteWorkout(@Path("id") long workoutId);

    /**
     * The report object travels as the JSON body; nothing is read back.
     */
    @POST("workouts/{id}/reports")
    Call<Void> reportWorkout(@Path("id") long workoutId, @Body ContentReport report);

    /**
     * The code goes in the PUT body rather than in the URL; the outcome is known only through the
     * status code.
     */
    @PUT("workouts/{id}/unlock")
    Call<Void> unlockWorkout(@Path("id") long workoutId, @Body WorkoutCode workoutCode);

    /*--------------------------------------------------------*/
    /* Blocks                                                 */
    /*--------------------------------------------------------*/

    @GET
    Call<GenericItemsList> getGenericItemsList(@Url String path);

    /*--------------------------------------------------------*/
    /* Filters                                                */
    /*--------------------------------------------------------*/

    @GET("workouts/templates/wods/filters")
    Call<FiltersList> getWodTemplateFilters();

    /*--------------------------------------------------------*/
    /* Exercise                                               */
    /*--------------------------------------------------------*/

    @GET
    Call<ExercisesAutoCompleteList> getExercisesAutoCompleteList(@Url String path);

    /**
     * Same request shape as the autocomplete list; only the caller's path and the response type
     * differ.
     */
    @GET
    Call<ExercisesList> getExercisesList(@Url String path);

    /**
     * Fetches an exercise by id alone, without the type parameter of the overload below.
     */
    @GET("exercises/{id}")
    Call<Exercise> getExercise(@Path("id") long exerciseId);

    /**
     * Adds ?type=<history> to the same path, so id 7 with "history" requests
     * exercises/7?type=history; Retrofit leaves out a null query value, which makes the call equal
     * to the one-argument form.
     */
    @GET("exercises/{id}")
    Call<Exercise> getExercise(@Path("id") long exerciseId, @Query("type") String history);

    /**
     * Admin counterparts of the two getExercise methods, under the admin/ prefix and with the same
     * optional type parameter.
     */
    @GET("admin/exercises/{id}")
    Call<Exercise> getExerciseAdmin(@Path("id") long exerciseId);

    @GET("admin/exercises/{id}")
    Call<Exercise> getExerciseAdmin(@Path("id") long exerciseId, @Query("type") String history);

    /**
     * reps is sent as a query parameter on the DELETE, e.g. exercises/7/records?reps=5; a null
     * reps is dropped from the URL.
     */
    @DELETE("exercises/{id}/records")
    Call<Void> resetExerciseRecords(@Path("id") long exerciseId, @Query("reps") String reps);

    @POST("admin/exercises")
    Call<Exercise> createExercise(@Body SetExerciseRequestParams request);

    /**
     * Cloning is requested with a GET and answers with the resulting Exercise.
     */
    @GET("admin/exercises/{id}/clone")
    Call<Exercise> cloneExercise(@Path("id") long exerciseId);

    /**
     * Shares SetExerciseRequestParams with createExercise; the id in the path selects which
     * exercise is patched.
     */
    @PATCH("admin/exercises/{id}")
    Call<Exercise> updateExercise(@Path("id") long exerciseId, @Body SetExerciseRequestParams request);

    @DELETE("admin/exercises/{id}")
    Call<Void> deleteExercise(@Path("id") long exerciseId);

    /**
     * Favourites use one path for both actions: PUT adds the exercise and DELETE removes it, with
     * no body either way.
     */
    @PUT("exercises/favorites/{id}")
    Call<Void> addFavoriteExercise(@Path("id") long exerciseId);

    @DELETE("exercises/favorites/{id}")
    Call<Void> removeFavoriteExercise(@Path("id") long exerciseId);

    /*--------------------------------------------------------*/
    /* WorkoutTemplate                                        */
    /*--------------------------------------------------------*/

    @GET
    Call<WorkoutTemplatesList<WorkoutTemplateWod>> getWorkoutTemplatesWodList(@Url String path);

    /**
     * Retrofit reads the full generic return type, so each of these four list methods has its
     * items deserialized into its own template class even though the requests look alike.
     */
    @GET
    Call<WorkoutTemplatesList<WorkoutTemplateWarmup>> getWorkoutTemplatesWarmupList(@Url String path);

    @GET
    Call<WorkoutTemplatesList<WorkoutTemplateStrength>> getWorkoutTemplatesStrengthList(@Url String path);

    @GET
    Call<WorkoutTemplatesList<WorkoutTemplateCoolDown>> getWorkoutTemplatesCoolDownList(@Url String path);

    /**
     * The caller supplies the path; the body type is shared, and the declared return type alone
     * decides which template class the response becomes.
     */
    @POST
    Call<WorkoutTemplateWod> addWorkoutTemplateWod(@Url String path, @Body WorkoutTemplateRequestParams request);

    @POST
    Call<WorkoutTemplateWarmup> addWorkoutTemplateWarmup(@Url String path, @Body WorkoutTemplateRequestParams request);

    @POST
    Call<WorkoutTemplateStrength> addWorkoutTemplateStrength(@Url String path, @Body WorkoutTemplateRequestParams request);

    @POST
    Call<WorkoutTemplateCoolDown> addWorkoutTemplateCoolDown(@Url String path, @Body WorkoutTemplateRequestParams request);

    /**
     * Takes only a path, so this single method deletes a template of any of the four kinds.
     */
    @DELETE
    Call<Void> deleteWorkoutTemplate(@Url String path);

    /**
     * PATCH counterparts of the add methods, with the same path-from-caller and return-type rules.
     */
    @PATCH
    Call<WorkoutTemplateWod> updateWorkoutTemplateWod(@Url String path, @Body WorkoutTemplateRequestParams request);

    @PATCH
    Call<WorkoutTemplateWarmup> updateWorkoutTemplateWarmup(@Url String path, @Body WorkoutTemplateRequestParams request);

    @PATCH
    Call<WorkoutTemplateStrength> updateWorkoutTemplateStrength(@Url String path, @Body WorkoutTemplateRequestParams request);

    @PATCH
    Call<WorkoutTemplateCoolDown> updateWorkoutTemplateCoolDown(@Url String path, @Body WorkoutTemplateRequestParams request);

    /*--------------------------------------------------------*/
    /* Favorite Program / Workout                             */
    /*--------------------------------------------------------*/

    @PUT("programs/favorites/{id}")
    Call<Void> addFavoriteProgram(@Path("id") long programId);

    /**
     * Program and workout favourites follow the exercise pattern: PUT on the id adds it and DELETE
     * on the same path removes it.
     */
    @PUT("workouts/favorites/{id}")
    Call<Void> addFavoriteWorkout(@Path("id") long workoutId);

    @DELETE("programs/favorites/{id}")
    Call<Void> removeFavoriteProgram(@Path("id") long programId);

    @DELETE("workouts/favorites/{id}")
    Call<Void> removeFavoriteWorkout(@Path("id") long workoutId);
}
