/*
 * Declares the browse operations as listener-based calls, grouped by subject: generic item lists,
 * workouts and their templates, exercises and favorites, programs, and a product. Each operation
 * takes its callback first and returns Object, and each nested listener pairs onResult with
 * onFailure(GenericException). List endpoints hand back a Pagination together with the typed list,
 * single-item endpoints hand back the item, and plain actions hand back a ResultCode. Several
 * overloads reuse one listener, so a single callback class can serve every variant.
 */
package com.nornetia.network;

import com.nornetia.model.ContentReportReason;
import com.nornetia.model.ContentState;
import com.nornetia.model.Location;
import com.nornetia.model.exercise.Exercise;
import com.nornetia.model.exercise.ExercisesAutoCompleteList;
import com.nornetia.model.exercise.ExercisesList;
import com.nornetia.model.exercise.SetExerciseRequestParams;
import com.nornetia.model.generic.GenericItemsList;
import com.nornetia.model.product.Product;
import com.nornetia.model.program.AddProgramRequestParams;
import com.nornetia.model.program.Program;
import com.nornetia.model.program.ProgramPreview;
import com.nornetia.model.training.TrainingPartType;
import com.nornetia.model.workout.Workout;
import com.nornetia.model.workout.WorkoutPartsList;
import com.nornetia.model.workout.WorkoutTemplate;
import com.nornetia.model.workout.WorkoutTemplatesList;
import com.nornetia.network.error.GenericException;
import java.util.List;

/**
 * Describes the API service endpoints for browsing generic items, exercises, workouts, workout templates, programs and products
 */
public interface RestApiBrowse extends RestApiBase {

    /**
     * The simplest of the three getGenericItemsList overloads. It sends a URL, a location, a
     * filter id, a preview flag and the user id.
     */
    Object getGenericItemsList(OnGetGenericItemsListListener listener, String url, Location location, String filterId, boolean preview, long userId);

    /**
     * Receives the page information together with the list; every getGenericItemsList overload
     * reports through this one interface.
     */
    interface OnGetGenericItemsListListener {
        void onResult(Pagination pagination, GenericItemsList genericItemsList);

        void onFailure(GenericException exception);
    }

    /**
     * Adds a filter type and a date range format string to the arguments of the first overload.
     */
    Object getGenericItemsList(OnGetGenericItemsListListener listener, String url, Location location, String filterId, String filterType, boolean preview, String dataRangeFormat, long userId);

    /**
     * Replaces the location and the preview flag with a list of UrlParameter entries and a
     * fixedParameters string.
     */
    Object getGenericItemsList(OnGetGenericItemsListListener listener, String url, List<UrlParameter> parameters, String fixedParameters, String filterId, long userId);

    /**
     * Unlocks a workout by its id using an auth key; the listener learns only the ResultCode.
     */
    Object unlockWorkout(OnUnlockWorkoutListener listener, long workoutId, String authKey, boolean sync);

    interface OnUnlockWorkoutListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    /**
     * Besides the URL, takes the mine and recent flags, a TrainingPartType, extra URL parameters
     * and a search string; the result arrives with Pagination.
     */
    Object getWorkoutTemplatesList(OnGetWorkoutTemplatesListListener listener, String url, boolean mine, boolean recent, TrainingPartType type, List<UrlParameter> parameters, String search);

    interface OnGetWorkoutTemplatesListListener {
        void onResult(Pagination pagination, WorkoutTemplatesList workoutTemplatesList);

        void onFailure(GenericException exception);
    }

    /**
     * Adding, updating and deleting a workout template each carry a TrainingPartType. Add and
     * update hand back the resulting WorkoutTemplate, while delete hands back only a ResultCode.
     */
    Object addWorkoutTemplate(OnAddWorkoutTemplateListener listener, WorkoutTemplate workout, TrainingPartType type);

    interface OnAddWorkoutTemplateListener {
        void onResult(WorkoutTemplate workoutTemplate);

        void onFailure(GenericException exception);
    }

    Object updateWorkoutTemplate(OnUpdateWorkoutTemplateListener listener, long workoutId, WorkoutTemplate workout, TrainingPartType type);

    interface OnUpdateWorkoutTemplateListener {
        void onResult(WorkoutTemplate workoutTemplate);

        void onFailure(GenericException exception);
    }

    Object deleteWorkoutTemplate(OnDeleteWorkoutTemplateListener listener, long workoutId, TrainingPartType type);

    interface OnDeleteWorkoutTemplateListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    /**
     * The first getExercise overload. The one further down also sends a query string, and both
     * report through OnGetExerciseListener.
     */
    Object getExercise(OnGetExerciseListener listener, long exerciseId, boolean admin, boolean sync);

    interface OnGetExerciseListener {
        void onResult(Exercise exercise);

        void onFailure(GenericException exception);
    }

    /**
     * Create, update and clone each return the resulting Exercise through their own listener,
     * while delete returns a ResultCode. Create and update both take SetExerciseRequestParams.
     */
    Object createExercise(OnCreateExerciseListener listener, SetExerciseRequestParams params, boolean sync);

    interface OnCreateExerciseListener {
        void onResult(Exercise exercise);

        void onFailure(GenericException exception);
    }

    Object deleteExercise(OnDeleteExerciseListener listener, long exerciseId, boolean sync);

    interface OnDeleteExerciseListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    Object updateExercise(OnUpdateExerciseListener listener, long exerciseId, SetExerciseRequestParams params, boolean sync);

    interface OnUpdateExerciseListener {
        void onResult(Exercise exercise);

        void onFailure(GenericException exception);
    }

    Object cloneExercise(OnCloneExerciseListener listener, long exerciseId, boolean sync);

    interface OnCloneExerciseListener {
        void onResult(Exercise exercise);

        void onFailure(GenericException exception);
    }

    /**
     * Sends a keyword along with the URL; the result is an ExercisesAutoCompleteList delivered
     * with Pagination.
     */
    Object getExercisesAutoCompleteList(OnGetExercisessAutoCompleteListListener listener, String url, String keyword);

    interface OnGetExercisessAutoCompleteListListener {
        void onResult(Pagination pagination, ExercisesAutoCompleteList exercisesAutoCompleteList);

        void onFailure(GenericException exception);
    }

    /**
     * getExercisesList and the favorite, mine and recent variants below share this signature and
     * OnGetExercisesListListener, so one callback handles all four.
     */
    Object getExercisesList(OnGetExercisesListListener listener, String url, List<UrlParameter> parameters, String search);

    interface OnGetExercisesListListener {
        void onResult(Pagination pagination, ExercisesList exercisesList);

        void onFailure(GenericException exception);
    }

    Object getFavoriteExercisesList(OnGetExercisesListListener listener, String url, List<UrlParameter> parameters, String search);

    Object getMineExercisesList(OnGetExercisesListListener listener, String url, List<UrlParameter> parameters, String search);

    Object getRecentExercisesList(OnGetExercisesListListener listener, String url, List<UrlParameter> parameters, String search);

    /**
     * Unlike the other list variants, sends an exercise id instead of parameters and search text,
     * yet still delivers Pagination with an ExercisesList.
     */
    Object getAlternativeExercisesList(OnGetExercisesListListener listener, String url, long exerciseId);

    /**
     * Same as the first getExercise, plus a query string.
     */
    Object getExercise(OnGetExerciseListener listener, long exerciseId, String query, boolean admin, boolean sync);

    /**
     * Takes the exercise id and a record type string, and reports only a ResultCode.
     */
    Object resetExerciseRecords(OnResetExerciseRecordsListener listener, long exerciseId, String type);

    interface OnResetExerciseRecordsListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    /**
     * Adding and removing an exercise favorite take only the exercise id, with no user id, unlike
     * the workout and program favorite calls below.
     */
    Object addFavoriteExercise(OnAddFavoriteExerciseListener listener, long exerciseId);

    interface OnAddFavoriteExerciseListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    Object removeFavoriteExercise(OnRemoveFavoriteExerciseListener listener, long exerciseId);

    interface OnRemoveFavoriteExerciseListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    /**
     * Fetches one Workout using an id and a query string; the listener receives the Workout
     * itself.
     */
    Object getWorkout(OnGetWorkoutListener listener, long exerciseId, String query);

    interface OnGetWorkoutListener {
        void onResult(Workout aworkout);

        void onFailure(GenericException exception);
    }

    /**
     * Takes a day, a workout id and a user id, and returns the workout's parts as a
     * WorkoutPartsList without Pagination.
     */
    Object getWorkoutPartsList(OnGetWorkoutPartsListener listener, long day, long workoutId, long userId);

    interface OnGetWorkoutPartsListener {
        void onResult(WorkoutPartsList workoutPartsList);

        void onFailure(GenericException exception);
    }

    /**
     * Sends a name for the workout together with the user id, and gets a Workout back.
     */
    Object setWorkout(OnSetWorkoutListener listener, long workoutId, String name, long userId);

    interface OnSetWorkoutListener {
        void onResult(Workout workout);

        void onFailure(GenericException exception);
    }

    /**
     * Deleting a workout also carries the user id and answers only with a ResultCode.
     */
    Object deleteWorkout(OnDeleteWorkoutListener listener, long workoutId, long userId);

    interface OnDeleteWorkoutListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    /**
     * Adding and removing a workout favorite, like the program favorite calls, also carry the user
     * id.
     */
    Object addFavoriteWorkout(OnAddFavoriteWorkoutListener listener, long workoutId, long userId);

    interface OnAddFavoriteWorkoutListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    Object removeFavoriteWorkout(OnRemoveFavoriteWorkoutListener listener, long workoutId, long userId);

    interface OnRemoveFavoriteWorkoutListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    /**
     * Reports a workout with a ContentReportReason and answers with a ResultCode.
     */
    Object reportWorkout(OnReportWorkoutListener listener, long workoutId, ContentReportReason reason);

    interface OnReportWorkoutListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    /**
     * Adding a program returns a ProgramPreview rather than a full Program.
     */
    Object addProgram(OnAddProgramListener listener, AddProgramRequestParams params, boolean sync, long userId);

    interface OnAddProgramListener {
        void onResult(ProgramPreview programPreview);

        void onFailure(GenericException exception);
    }

    Object deleteProgram(OnDeleteProgramListener listener, long programId, boolean sync, long userId);

    interface OnDeleteProgramListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    /**
     * The two updateProgram overloads share OnUpdateProgramListener. This one sends notes, the
     * other sends a ContentState with a sync flag, and both return the Program.
     */
    Object updateProgram(OnUpdateProgramListener listener, long programId, String notes, long userId);

    interface OnUpdateProgramListener {
        void onResult(Program program);

        void onFailure(GenericException exception);
    }

    Object updateProgram(OnUpdateProgramListener listener, long programId, ContentState state, boolean sync, long userId);

    /**
     * Takes both a program id and a URL, along with the user id.
     */
    Object getProgram(OnGetProgramListener listener, long programId, String url, long userId);

    interface OnGetProgramListener {
        void onResult(Program program);

        void onFailure(GenericException exception);
    }

    Object addFavoriteProgram(OnAddFavoriteProgramListener listener, long programId, long userId);

    interface OnAddFavoriteProgramListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    Object removeFavoriteProgram(OnRemoveFavoriteProgramListener listener, long programId, long userId);

    interface OnRemoveFavoriteProgramListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    /**
     * Fetches a Product using an auth key and the user id.
     */
    Object getProduct(OnGetProductListener listener, String authKey, long userId);

    interface OnGetProductListener {
        void onResult(Product product);

        void onFailure(GenericException exception);
    }
}

