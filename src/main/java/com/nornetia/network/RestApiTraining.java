/*
 * Declares the callback contract for every training endpoint: definitions, trainings, parts,
 * exercises, sets and drop sets. Every call takes a listener first and returns an Object handle
 * for the request; the outcome goes to that listener's onResult or onFailure. The entities form a
 * chain of addresses: a part is named by partId inside trainingId, an exercise by exerciseId
 * inside a part, a set by its position inside a part, and a drop set by dropPosition inside a set.
 * In the Retrofit implementation the handle is the Retrofit Call, and once it is cancelled neither
 * listener method runs.
 */
package com.nornetia.network;

import com.nornetia.model.ContentReportReason;
import com.nornetia.model.ContentState;
import com.nornetia.model.activity.ActivityTypesRootList;
import com.nornetia.model.calendar.CalendarDayTrainingsList;
import com.nornetia.model.exercise.ElasticBand;
import com.nornetia.model.exercise.ElasticBandsList;
import com.nornetia.model.generic.GenericItemsList;
import com.nornetia.model.training.AddElasticBandRequestParams;
import com.nornetia.model.training.AddTrainingRequestParams;
import com.nornetia.model.training.SetElasticBandRequestParams;
import com.nornetia.model.training.SetTrainingPartRequestParams;
import com.nornetia.model.training.SetType;
import com.nornetia.model.training.SetTypesDefList;
import com.nornetia.model.training.Training;
import com.nornetia.model.training.TrainingDifficulty;
import com.nornetia.model.training.TrainingLocation;
import com.nornetia.model.training.TrainingPart;
import com.nornetia.model.training.TrainingPartType;
import com.nornetia.model.training.TrainingPartsList;
import com.nornetia.model.training.TrainingPreview;
import com.nornetia.model.training.WodTimerTypesDefList;
import com.nornetia.network.error.GenericException;

import org.joda.time.DateTime;

import java.util.ArrayList;

/**
 * Describes the API service endpoints of trainings: the trainings themselves, their parts, exercises,
 * sets and drop sets, and the definitions they use (activity types, set types, timer types, elastic
 * bands).
 * <p>
 * Calls that change a training take the time stamp of the request (negative when there is none)
 * and the id of the user the training belongs to when a coach acts for a customer (negative for
 * the logged user).
 */
public interface RestApiTraining extends RestApiBase {

    /*--------------------------------------------------------*/
    /* Definitions                                            */
    /*--------------------------------------------------------*/

    Object getActivityTypes(OnGetActivityTypesListener listener, boolean sync);

    /**
     * Every listener in this interface has this shape. On success, onResult gets the decoded
     * answer. On failure, onFailure gets a GenericException built either from the server's error
     * status or from a thrown failure.
     */
    interface OnGetActivityTypesListener {
        void onResult(ActivityTypesRootList activityTypes);

        void onFailure(GenericException exception);
    }

    /**
     * sync chooses how the Retrofit implementation sends the call. With true it goes through
     * onSyncResponse after being recorded by saveNetworkGetRequest; with false it is enqueued
     * through onAsyncResponse. The same rule holds for every read below that takes a sync flag.
     */
    Object getSetTypes(OnGetSetTypesListener listener, boolean sync);

    interface OnGetSetTypesListener {
        void onResult(SetTypesDefList setTypes);

        void onFailure(GenericException exception);
    }

    /**
     * This read uses the plain client, with no target user, as do the other definition reads.
     */
    Object getWodTimerTypes(OnGetWodTimerTypesListener listener, boolean sync);

    interface OnGetWodTimerTypesListener {
        void onResult(WodTimerTypesDefList wodTimerTypes);

        void onFailure(GenericException exception);
    }

    /**
     * Screens can pass false and get the list asynchronously, while jobs pass true and block.
     */
    Object getElasticBands(OnGetElasticBandsListener listener, boolean sync);

    interface OnGetElasticBandsListener {
        void onResult(ElasticBandsList elasticBands);

        void onFailure(GenericException exception);
    }

    /**
     * Neither a request time stamp nor a target user is taken. The Retrofit implementation always
     * sends this call asynchronously on the plain client.
     */
    Object addElasticBand(OnAddElasticBandListener listener, AddElasticBandRequestParams params);

    interface OnAddElasticBandListener {
        void onResult(ElasticBand elasticBand);

        void onFailure(GenericException exception);
    }

    /**
     * bandId names the existing band that params change. The listener receives the band as the
     * server returns it.
     */
    Object setElasticBand(OnSetElasticBandListener listener, String bandId, SetElasticBandRequestParams params);

    interface OnSetElasticBandListener {
        void onResult(ElasticBand elasticBand);

        void onFailure(GenericException exception);
    }

    /*--------------------------------------------------------*/
    /* Trainings                                              */
    /*--------------------------------------------------------*/

    // Trainings of the logged user on a day
    Object getTrainingsList(OnGetTrainingsListListener listener, String date, long userTargetId);

    /**
     * pagination comes from the answer together with the items. This is the only listener in the
     * interface that receives it.
     */
    interface OnGetTrainingsListListener {
        void onResult(Pagination pagination, GenericItemsList trainings);

        void onFailure(GenericException exception);
    }

    /**
     * userId is part of the request, while userTargetId only selects the client the request is
     * built on. fromDate and toDate are passed on unparsed.
     */
    Object getCalendarTrainingsList(OnGetCalendarTrainingsListListener listener, long userId, String fromDate, String toDate, long userTargetId);

    interface OnGetCalendarTrainingsListListener {
        void onResult(CalendarDayTrainingsList trainings);

        void onFailure(GenericException exception);
    }

    /**
     * Unlike getTrainingPartsList, this read honours the caller's sync flag.
     */
    Object getTraining(OnGetTrainingListener listener, long userId, String trainingId, long userTargetId, boolean sync);

    interface OnGetTrainingListener {
        void onResult(Training training);

        void onFailure(GenericException exception);
    }

    /**
     * There is no sync flag: the Retrofit implementation always blocks, so the call must come from
     * a thread that may wait, such as a job's.
     */
    Object getTrainingPartsList(OnGetTrainingPartsListener listener, long userId, String trainingId, long userTargetId);

    interface OnGetTrainingPartsListener {
        void onResult(TrainingPartsList trainingPartsList);

        void onFailure(GenericException exception);
    }

    // Add a training from a job
    Object addTraining(OnAddTrainingListener listener, AddTrainingRequestParams params, long timestampRequest, long userTargetId);

    // Plan a workout from its screen
    Object addTraining(OnAddTrainingListener listener, long workoutId, AddTrainingRequestParams params, long timestampRequest, long userTargetId);

    /**
     * Both addTraining overloads report through this listener, with a TrainingPreview rather than
     * a full Training.
     */
    interface OnAddTrainingListener {
        void onResult(TrainingPreview training);

        void onFailure(GenericException exception);
    }

    // Parts rest time, with or without the next trainings of the same workout
    Object setTraining(OnSetTrainingListener listener, String trainingId, String partsRestTime, boolean updateNextWorkouts,
                       long timestampRequest, long userTargetId);

    // Name and notes
    Object setTraining(OnSetTrainingListener listener, String trainingId, String name, String notes,
                       long timestampRequest, long userTargetId);

    // State of a training run
    Object setTraining(OnSetTrainingListener listener, String trainingId, ContentState state, String duration,
                       TrainingDifficulty difficulty, TrainingLocation location, String isFavorite, String updateNextWorkouts,
                       DateTime startedAt, String name, String notes, String energy, String date, DateTime dateTime,
                       boolean autoCanceled, String partsRestTime, long timestampRequest, long userTargetId);

    // Activity
    Object setTraining(OnSetTrainingListener listener, String trainingId, ContentState state, String duration, String name,
                       String date, DateTime dateTime, String distance, String isMeters, String energy, String notes,
                       String steps, String activityTypeId, long timestampRequest, long userTargetId);

    /**
     * All four setTraining overloads share this listener and differ only in which request fields
     * they fill. The Training the server returns after the change is passed on.
     */
    interface OnSetTrainingListener {
        void onResult(Training training);

        void onFailure(GenericException exception);
    }

    /**
     * The answer has no body. The Retrofit implementation turns the HTTP status into a ResultCode,
     * so only 200, 201 and 204 read as SUCCESS.
     */
    Object deleteTraining(OnDeleteTrainingListener listener, String trainingId, long userTargetId);

    interface OnDeleteTrainingListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    /**
     * Adding and removing a favorite are separate calls, not a toggle. Both report only a
     * ResultCode derived from the status.
     */
    Object addFavoriteTraining(OnAddFavoriteTrainingListener listener, long userId, String trainingId, long userTargetId);

    interface OnAddFavoriteTrainingListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    /**
     * This call takes the same arguments as addFavoriteTraining and sends them to the removing
     * endpoint.
     */
    Object removeFavoriteTraining(OnRemoveFavoriteTrainingListener listener, long userId, String trainingId, long userTargetId);

    interface OnRemoveFavoriteTrainingListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    /**
     * The Retrofit implementation wraps reason in a ContentReport body. No target user or time
     * stamp is sent.
     */
    Object reportTraining(OnReportTrainingListener listener, String trainingId, ContentReportReason reason);

    interface OnReportTrainingListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    /*--------------------------------------------------------*/
    /* Parts                                                  */
    /*--------------------------------------------------------*/

    Object addTrainingPart(OnAddTrainingPartListener listener, String trainingId, String tempPartId, TrainingPartType type,
                           String name, long timestampRequest, long userTargetId);

    /**
     * The TrainingPart returned is the server's version of the part created under tempPartId.
     */
    interface OnAddTrainingPartListener {
        void onResult(TrainingPart trainingPart);

        void onFailure(GenericException exception);
    }

    /**
     * params is sent exactly as the caller built it.
     */
    Object setTrainingPart(OnSetTrainingPartListener listener, String trainingId, String partId, SetTrainingPartRequestParams params,
                           long timestampRequest, long userTargetId);

    interface OnSetTrainingPartListener {
        void onResult(TrainingPart trainingPart);

        void onFailure(GenericException exception);
    }

    /**
     * partsIds is sent as the request's id list, in the order the caller gives.
     */
    Object reorderTrainingParts(OnReorderTrainingPartsListener listener, String trainingId, ArrayList<String> partsIds, long userTargetId);

    interface OnReorderTrainingPartsListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    /**
     * The part is addressed by trainingId and partId. Only the status comes back.
     */
    Object deleteTrainingPart(OnDeleteTrainingPartListener listener, String trainingId, String partId, long userTargetId);

    interface OnDeleteTrainingPartListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    /*--------------------------------------------------------*/
    /* Exercises                                              */
    /*--------------------------------------------------------*/

    Object addTrainingExercise(OnAddTrainingExerciseListener listener, String trainingId, String partId, long exerciseId,
                               String restTime, String nbSets, long timestampRequest, long userTargetId);

    interface OnAddTrainingExerciseListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    /**
     * The exercise is named by its id inside the part, not by a position.
     */
    Object deleteTrainingExercise(OnDeleteTrainingExerciseListener listener, String trainingId, String partId, long exerciseId,
                                  long userTargetId);

    interface OnDeleteTrainingExerciseListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    /**
     * exercisesIds is sent as the id list, in the order given, for the one part named by partId.
     */
    Object reorderTrainingExercises(OnReorderTrainingExercisesListener listener, String trainingId, String partId,
                                    ArrayList<String> exercisesIds, long userTargetId);

    interface OnReorderTrainingExercisesListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    /**
     * exerciseId is swapped for targetExerciseId inside the same part. Only a ResultCode reports
     * the outcome.
     */
    Object replaceTrainingExercise(OnReplaceTrainingExerciseListener listener, String trainingId, String partId, long exerciseId,
                                   long targetExerciseId, long userTargetId);

    interface OnReplaceTrainingExerciseListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    /*--------------------------------------------------------*/
    /* Sets (positions count from 1)                          */
    /*--------------------------------------------------------*/

    Object addTrainingSet(OnAddTrainingSetListener listener, String trainingId, String partId, long timestampRequest, long userTargetId);

    interface OnAddTrainingSetListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    /**
     * With editMode, the values are sent as the set's suggested values instead of done ones. An
     * exerciseId of 0 or less addresses the set in the part rather than in one exercise.
     */
    Object setTrainingSet(OnSetTrainingSetListener listener, String trainingId, String partId, int setPosition, long exerciseId,
                          String nbReps, String time, String distance, String isMeters, String energy, String weight,
                          String bandId, String restTime, SetType setType, String isUnilateral, String delay, String notes,
                          String applyAll, boolean editMode, long timestampRequest, long userTargetId);

    /**
     * onResult has no argument and the status code is never inspected. Any successful answer
     * counts, unlike the ResultCode listeners.
     */
    interface OnSetTrainingSetListener {
        void onResult();

        void onFailure(GenericException exception);
    }

    /**
     * The set is named only by its position in the part; no exercise id is given.
     */
    Object deleteTrainingSet(OnDeleteTrainingSetListener listener, String trainingId, String partId, int setPosition, long userTargetId);

    interface OnDeleteTrainingSetListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    /**
     * A drop set belongs to the set at setPosition of one exercise, so this call needs exerciseId,
     * unlike deleteTrainingSet.
     */
    Object addTrainingDropSet(OnAddTrainingDropSetListener listener, String trainingId, String partId, int setPosition, long exerciseId,
                              long timestampRequest, long userTargetId);

    interface OnAddTrainingDropSetListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    /**
     * dropPosition selects the drop inside the set at setPosition. editMode splits values into
     * suggested or done ones, as in setTrainingSet, but only reps, time, weight and band can be
     * set here.
     */
    Object setTrainingDropSet(OnSetTrainingDropSetListener listener, String trainingId, String partId, int setPosition, int dropPosition,
                              long exerciseId, String nbReps, String time, String weight, String bandId, String applyAll, boolean editMode,
                              long timestampRequest, long userTargetId);

    interface OnSetTrainingDropSetListener {
        void onResult();

        void onFailure(GenericException exception);
    }

    /**
     * Here exerciseId comes before dropPosition, which is a different parameter order from
     * setTrainingDropSet.
     */
    Object deleteTrainingDropSet(OnDeleteTrainingDropSetListener listener, String trainingId, String partId, int setPosition,
                                 long exerciseId, int dropPosition, long userTargetId);

    interface OnDeleteTrainingDropSetListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }
}
