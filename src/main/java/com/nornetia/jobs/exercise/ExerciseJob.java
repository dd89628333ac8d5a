/*
 * Runs one exercise request per job against the browse REST API. A static factory picks the Action
 * and fills only the fields that action reads, then onRunTreatment switches on mAction and sends
 * the matching call. Each listener's onResult logs and posts a result event on the default
 * EventBus, while onFailure hands the exception to treatFailedException from BaseJob. onCancel
 * posts the same event type with isSuccessful false, plus the status code and message where the
 * event has fields for them. For create and update, addImages runs before the request so the
 * Base64 photos are already inside mParams when it is sent.
 */
package com.nornetia.jobs.exercise;

import android.text.TextUtils;
import android.util.Base64;

import com.nornetia.jobs.BaseJob;
import com.nornetia.model.PhotoEditor;
import com.nornetia.model.exercise.Exercise;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.model.exercise.SetExerciseRequestParams;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiBrowse;
import com.nornetia.network.error.GenericException;
import com.birbit.android.jobqueue.Params;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;
import static com.nornetia.util.LogUtils.makeLogTag;

/**
 * Background job for exercises: favorites, and the creation, edition, copy and deletion of the
 * user's exercises. Each outcome is posted on the default EventBus.
 */
public class ExerciseJob extends BaseJob {

    /**
     * Used both as the log tag and as the job-queue tag the constructor adds to every ExerciseJob.
     */
    public static final String TAG = makeLogTag(ExerciseJob.class);

    private final Action mAction;
    /**
     * Stays -1 when the action has no exercise id; CREATE_EXERCISE never sets it and never reads
     * it.
     */
    private long mExerciseId = -1;
    /**
     * The favorite state the user wants, copied from the preview; postFavorite passes it on to the
     * exercise lists only after a successful change.
     */
    private boolean mIsFavorite;
    /**
     * Read only by DELETE_EXERCISE, and echoed back unchanged in DeleteExerciseEvent, both on
     * success and on cancel.
     */
    private boolean mIsCustomExercise;
    /**
     * Request body for create and update. addImages writes the encoded photos into this same
     * object, so the caller's instance is changed too.
     */
    private SetExerciseRequestParams mParams;
    /**
     * Either editor may be null; encodePhoto then returns null and the matching field of mParams
     * is left as it was.
     */
    private PhotoEditor mPhotoEditor1;
    private PhotoEditor mPhotoEditor2;

    private ExerciseJob(Action action) {
        // Priority 1000 and requireNetwork(), so the queue holds the job until a network is
        // available. Every factory goes through this constructor and gets the same params.
        super(new Params(1000).requireNetwork().addTags(TAG));
        mAction = action;
    }

    /**
     * Adds the exercise to the favorites when it is now marked favorite, else removes it.
     */
    public static ExerciseJob setFavoriteExercise(ExercisePreview exercise) {
        // The preview already carries the new state: isFavorite true gives ADD_FAVORITE, and false
        // gives REMOVE_FAVORITE.
        ExerciseJob job = new ExerciseJob(exercise.isFavorite ? Action.ADD_FAVORITE : Action.REMOVE_FAVORITE);
        job.mExerciseId = exercise.id;
        job.mIsFavorite = exercise.isFavorite;
        return job;
    }

    /**
     * @param photoEditor1 first image (male image), null if none was picked
     * @param photoEditor2 second image (female image), null if none was picked
     */
    public static ExerciseJob createExercise(SetExerciseRequestParams params, PhotoEditor photoEditor1, PhotoEditor photoEditor2) {
        ExerciseJob job = new ExerciseJob(Action.CREATE_EXERCISE);
        job.mParams = params;
        job.mPhotoEditor1 = photoEditor1;
        job.mPhotoEditor2 = photoEditor2;
        return job;
    }

    public static ExerciseJob updateExercise(long exerciseId, SetExerciseRequestParams params, PhotoEditor photoEditor1, PhotoEditor photoEditor2) {
        ExerciseJob job = new ExerciseJob(Action.UPDATE_EXERCISE);
        job.mExerciseId = exerciseId;
        job.mParams = params;
        job.mPhotoEditor1 = photoEditor1;
        job.mPhotoEditor2 = photoEditor2;
        return job;
    }

    /**
     * Copies the exercise into the user's own exercises.
     */
    public static ExerciseJob cloneExercise(long exerciseId) {
        ExerciseJob job = new ExerciseJob(Action.CLONE_EXERCISE);
        job.mExerciseId = exerciseId;
        return job;
    }

    /**
     * @param isCustomExercise true when the exercise is one the user created, false when only the
     *                         user's customisation of an exercise is deleted
     */
    public static ExerciseJob deleteExercise(long exerciseId, boolean isCustomExercise) {
        ExerciseJob job = new ExerciseJob(Action.DELETE_EXERCISE);
        job.mExerciseId = exerciseId;
        job.mIsCustomExercise = isCustomExercise;
        return job;
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected void onRunTreatment() {
        LOGD(TAG, "onRunTreatment() mAction=" + mAction);
        // Fetched once before the switch; each branch then issues exactly one call on it.
        RestApiBrowse api = getWebServicesModule().provideRestApiBrowse();
        switch (mAction) {
            case ADD_FAVORITE:
                api.addFavoriteExercise(new RestApiBrowse.OnAddFavoriteExerciseListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result) {
                        LOGD(TAG, "Successful to addFavoriteExercise() #" + mExerciseId);
                        // Any result other than ERROR counts as success. postFavorite picks the
                        // add or remove event from mAction, which lets both favorite branches
                        // share it.
                        postFavorite(result != RestApiBase.ResultCode.ERROR);
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to addFavoriteExercise() #" + mExerciseId + " " + exception.toString(), exception);
                        // No event is posted here; what follows a failed request is left to
                        // treatFailedException in BaseJob.
                        treatFailedException(exception);
                    }
                }, mExerciseId);
                break;
            case REMOVE_FAVORITE:
                api.removeFavoriteExercise(new RestApiBrowse.OnRemoveFavoriteExerciseListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result) {
                        LOGD(TAG, "Successful to removeFavoriteExercise() #" + mExerciseId);
                        postFavorite(result != RestApiBase.ResultCode.ERROR);
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to removeFavoriteExercise() #" + mExerciseId + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mExerciseId);
                break;
            case CREATE_EXERCISE:
                // Must come before createExercise, because the photos are read from disk and
                // stored in mParams before the request is built. mParams has to be non-null
                // whenever a photo file can be read.
                addImages();
                api.createExercise(new RestApiBrowse.OnCreateExerciseListener() {
                    @Override
                    public void onResult(Exercise exercise) {
                        LOGD(TAG, "Successful to createExercise()");
                        // Success means the server returned an exercise. -1 and null stand for no
                        // error code and no error message.
                        EventBus.getDefault().post(new CreateExerciseEvent(exercise != null, exercise, -1, null));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to createExercise() " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mParams, true);
                break;
            case UPDATE_EXERCISE:
                addImages();
                api.updateExercise(new RestApiBrowse.OnUpdateExerciseListener() {
                    @Override
                    public void onResult(Exercise exercise) {
                        LOGD(TAG, "Successful to updateExercise() #" + mExerciseId);
                        // This is the nested RefreshExerciseEvent carrying the updated exercise,
                        // not the ui.event class of the same name that postFavorite uses.
                        EventBus.getDefault().post(new RefreshExerciseEvent(exercise != null, exercise, -1, null));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to updateExercise() #" + mExerciseId + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mExerciseId, mParams, true);
                break;
            case CLONE_EXERCISE:
                api.cloneExercise(new RestApiBrowse.OnCloneExerciseListener() {
                    @Override
                    public void onResult(Exercise exercise) {
                        LOGD(TAG, "Successful to cloneExercise() #" + mExerciseId);
                        // The event carries the new copy returned by the server, or null with
                        // isSuccessful false.
                        EventBus.getDefault().post(new CloneExerciseEvent(exercise != null, exercise, -1, null));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to cloneExercise() #" + mExerciseId + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mExerciseId, true);
                break;
            case DELETE_EXERCISE:
                api.deleteExercise(new RestApiBrowse.OnDeleteExerciseListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result) {
                        LOGD(TAG, "Successful to deleteExercise() #" + mExerciseId);
                        // mIsCustomExercise is echoed back, so listeners can tell the removal of a
                        // created exercise from the removal of a customisation.
                        EventBus.getDefault().post(new DeleteExerciseEvent(result != RestApiBase.ResultCode.ERROR, mExerciseId, mIsCustomExercise));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to deleteExercise() #" + mExerciseId + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mExerciseId, true);
                break;
        }
    }

    /**
     * Shared by both favorite callbacks and by onCancel. It always posts AddFavoriteEvent or
     * RemoveFavoriteEvent, but posts the list refresh only on success, so a cancel (false) never
     * refreshes the lists.
     */
    private void postFavorite(boolean isSuccessful) {
        if (mAction == Action.ADD_FAVORITE) {
            EventBus.getDefault().post(new AddFavoriteEvent(isSuccessful, mExerciseId));
        } else {
            EventBus.getDefault().post(new RemoveFavoriteEvent(isSuccessful, mExerciseId));
        }
        // Written fully qualified because this class's own nested RefreshExerciseEvent would
        // otherwise hide the ui.event class.
        if (isSuccessful) {
            // Tells the exercise lists about the new favorite state.
            EventBus.getDefault().post(new com.nornetia.ui.event.RefreshExerciseEvent(-1, mExerciseId, mIsFavorite));
        }
    }

    /**
     * The picked photos are sent inside the request, Base64 encoded: the first one as the male
     * image, the second one as the female image.
     */
    private void addImages() {
        // Each photo is encoded on its own. A null result keeps the current value of the matching
        // mParams field, so a missing second photo leaves the first one in place.
        String image1 = encodePhoto(mPhotoEditor1);
        if (image1 != null) {
            mParams.maleImage = image1;
        }
        String image2 = encodePhoto(mPhotoEditor2);
        if (image2 != null) {
            mParams.femaleImage = image2;
        }
    }

    /**
     * Returns null for a null editor, an empty path, a missing file or a read error, so callers
     * need only a null check. NO_WRAP gives one line with no line breaks, and every 3 bytes become
     * 4 characters: a 30,000-byte file gives a 40,000-character string. The whole file is read
     * into memory at once.
     */
    private static String encodePhoto(PhotoEditor photoEditor) {
        if (photoEditor == null || TextUtils.isEmpty(photoEditor.outputFilePath)) {
            return null;
        }
        File file = new File(photoEditor.outputFilePath);
        if (!file.exists()) {
            return null;
        }
        try {
            return Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP);
        } catch (IOException e) {
            LOGE(TAG, "Failed to read photo " + file, e);
            return null;
        }
    }

    @Override
    protected String getOnCancelMessage() {
        // Joins the log tag with the action name, for example ending in action=DELETE_EXERCISE.
        return TAG + " action=" + mAction;
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable, int statusCode, String errorMessage) {
        // Each action posts its own failed event. Only create, update and clone pass on statusCode
        // and errorMessage, because the favorite and delete events have no fields for them.
        switch (mAction) {
            case ADD_FAVORITE:
            case REMOVE_FAVORITE:
                // postFavorite(false) posts the failed add or remove event and skips the list
                // refresh.
                postFavorite(false);
                break;
            case CREATE_EXERCISE:
                EventBus.getDefault().post(new CreateExerciseEvent(false, null, statusCode, errorMessage));
                break;
            case UPDATE_EXERCISE:
                EventBus.getDefault().post(new RefreshExerciseEvent(false, null, statusCode, errorMessage));
                break;
            case CLONE_EXERCISE:
                EventBus.getDefault().post(new CloneExerciseEvent(false, null, statusCode, errorMessage));
                break;
            case DELETE_EXERCISE:
                // The id and flag are posted even on cancel, so listeners can match the failure to
                // the exercise.
                EventBus.getDefault().post(new DeleteExerciseEvent(false, mExerciseId, mIsCustomExercise));
                break;
        }
    }

    /**
     * One value per factory method. It is fixed at construction and selects the branch in both
     * onRunTreatment and onCancel.
     */
    protected enum Action {
        ADD_FAVORITE,
        REMOVE_FAVORITE,
        CREATE_EXERCISE,
        UPDATE_EXERCISE,
        CLONE_EXERCISE,
        DELETE_EXERCISE
    }

    /**
     * The result events are inner, non-static classes, so each instance holds a reference to the
     * ExerciseJob that posted it.
     */
    public class AddFavoriteEvent extends EventJob {
        public final long mExerciseId;

        AddFavoriteEvent(boolean isSuccessful, long exerciseId) {
            super(isSuccessful);
            mExerciseId = exerciseId;
        }
    }

    public class RemoveFavoriteEvent extends EventJob {
        public final long mExerciseId;

        RemoveFavoriteEvent(boolean isSuccessful, long exerciseId) {
            super(isSuccessful);
            mExerciseId = exerciseId;
        }
    }

    /**
     * mExercise is the created exercise on success, and null after a cancel.
     */
    public class CreateExerciseEvent extends EventJob {
        public final Exercise mExercise;

        CreateExerciseEvent(boolean isSuccessful, Exercise exercise, int errorCode, String errorMessage) {
            super(isSuccessful, errorCode, errorMessage);
            mExercise = exercise;
        }
    }

    /**
     * The exercise was updated.
     */
    public class RefreshExerciseEvent extends EventJob {
        public final Exercise mExercise;

        RefreshExerciseEvent(boolean isSuccessful, Exercise exercise, int errorCode, String errorMessage) {
            super(isSuccessful, errorCode, errorMessage);
            mExercise = exercise;
        }
    }

    public class CloneExerciseEvent extends EventJob {
        public final Exercise mExercise;

        CloneExerciseEvent(boolean isSuccessful, Exercise exercise, int errorCode, String errorMessage) {
            super(isSuccessful, errorCode, errorMessage);
            mExercise = exercise;
        }
    }

    public class DeleteExerciseEvent extends EventJob {
        public final long mExerciseId;
        public final boolean mIsCustomExercise;

        DeleteExerciseEvent(boolean isSuccessful, long exerciseId, boolean isCustomExercise) {
            super(isSuccessful);
            mExerciseId = exerciseId;
            mIsCustomExercise = isCustomExercise;
        }
    }
}
