/*
 * Runs one request per job against the workout endpoints of the browse REST API: marking a workout
 * favorite or not, and adding, updating or deleting a workout template of a training part type. A
 * factory fixes the Action and the fields it needs. onRunTreatment calls the matching
 * RestApiBrowse method, and its listener posts an event on the default EventBus. Add and update
 * share one event type, SaveTemplateEventJob. onCancel posts the same event types with a false
 * flag.
 */
package com.nornetia.jobs.workout;

import com.nornetia.jobs.BaseJob;
import com.nornetia.model.training.TrainingPartType;
import com.nornetia.model.workout.WorkoutPreview;
import com.nornetia.model.workout.WorkoutTemplate;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiBrowse;
import com.nornetia.network.error.GenericException;
import com.birbit.android.jobqueue.Params;

import org.greenrobot.eventbus.EventBus;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;
import static com.nornetia.util.LogUtils.makeLogTag;

/**
 * Background job for workouts: favorites and the workout templates of a training part type. Each
 * outcome is posted on the default EventBus.
 */
public class WorkoutJob extends BaseJob {

    /**
     * Both the log tag and the queue tag put in each job's Params.
     */
    public static final String TAG = makeLogTag(WorkoutJob.class);

    private final Action mAction;
    /**
     * Holds the workout id for favorites and the template id for template actions. saveTemplate
     * copies the template's id even when it is 0 or less.
     */
    private long mWorkoutId = -1;
    /**
     * Only setFavoriteWorkout sets it; template actions keep -1 and never send it.
     */
    private long mUserTargetId = -1;
    /**
     * Set only by saveTemplate; sent as the body of the add or update.
     */
    private WorkoutTemplate mWorkoutTemplate;
    /**
     * Set by both template factories and sent with each template request; null for favorites.
     */
    private TrainingPartType mTrainingPartType;

    private WorkoutJob(Action action) {
        // Priority 1000; the queue holds the job until a network is available, and the tag groups
        // the jobs of this class for lookup or cancel.
        super(new Params(1000).requireNetwork().addTags(TAG));
        mAction = action;
    }

    /**
     * Adds the workout to the favorites when it is now marked favorite, else removes it.
     *
     * @param userTargetId the user whose favorites change, -1 for the logged user
     */
    public static WorkoutJob setFavoriteWorkout(WorkoutPreview workout, long userTargetId) {
        // isFavorite gives the state wanted after the change: true queues an add, false a remove.
        WorkoutJob job = new WorkoutJob(workout.isFavorite ? Action.ADD_FAVORITE : Action.REMOVE_FAVORITE);
        job.mWorkoutId = workout.id;
        job.mUserTargetId = userTargetId;
        return job;
    }

    /**
     * Creates the template when it has no id yet, else updates it.
     */
    public static WorkoutJob saveTemplate(WorkoutTemplate workoutTemplate, TrainingPartType trainingPartType) {
        // An id above 0 marks a template the server already has. Example: id 0 or -1 gives
        // ADD_TEMPLATE; id 42 gives UPDATE_TEMPLATE for template 42.
        WorkoutJob job = new WorkoutJob(workoutTemplate.id > 0 ? Action.UPDATE_TEMPLATE : Action.ADD_TEMPLATE);
        job.mWorkoutTemplate = workoutTemplate;
        job.mWorkoutId = workoutTemplate.id;
        job.mTrainingPartType = trainingPartType;
        return job;
    }

    /**
     * Only the id and the type are kept; no template object is needed to delete.
     */
    public static WorkoutJob deleteTemplate(long workoutTemplateId, TrainingPartType trainingPartType) {
        WorkoutJob job = new WorkoutJob(Action.DELETE_TEMPLATE);
        job.mWorkoutId = workoutTemplateId;
        job.mTrainingPartType = trainingPartType;
        return job;
    }

    /**
     * Nothing happens on enqueue; the network call waits for onRunTreatment.
     */
    @Override
    public void onAdded() {

    }

    @Override
    protected void onRunTreatment() {
        LOGD(TAG, "onRunTreatment() mAction=" + mAction);
        RestApiBrowse api = getWebServicesModule().provideRestApiBrowse();
        switch (mAction) {
            case ADD_FAVORITE:
                api.addFavoriteWorkout(new RestApiBrowse.OnAddFavoriteWorkoutListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result) {
                        LOGD(TAG, "Successful to addFavoriteWorkout() #" + mWorkoutId);
                        // Any result other than ERROR counts as success, a null result included.
                        // The id comes from the job since the result carries none.
                        EventBus.getDefault().post(new AddFavoriteEvent(result != RestApiBase.ResultCode.ERROR, mWorkoutId));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to addFavoriteWorkout() #" + mWorkoutId + " " + exception.toString(), exception);
                        // The reaction is left to treatFailedException; no event is posted from
                        // this branch.
                        treatFailedException(exception);
                    }
                }, mWorkoutId, mUserTargetId);
                break;
            case REMOVE_FAVORITE:
                api.removeFavoriteWorkout(new RestApiBrowse.OnRemoveFavoriteWorkoutListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result) {
                        LOGD(TAG, "Successful to removeFavoriteWorkout() #" + mWorkoutId);
                        EventBus.getDefault().post(new RemoveFavoriteEvent(result != RestApiBase.ResultCode.ERROR, mWorkoutId));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to removeFavoriteWorkout() #" + mWorkoutId + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mWorkoutId, mUserTargetId);
                break;
            case ADD_TEMPLATE:
                api.addWorkoutTemplate(new RestApiBrowse.OnAddWorkoutTemplateListener() {
                    @Override
                    public void onResult(WorkoutTemplate workoutTemplate) {
                        LOGD(TAG, "Successful to addWorkoutTemplate()");
                        // Success hinges on a non-null template, and subscribers get the server's
                        // copy of it.
                        EventBus.getDefault().post(new SaveTemplateEventJob(workoutTemplate != null, workoutTemplate));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to addWorkoutTemplate() " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mWorkoutTemplate, mTrainingPartType);
                break;
            case UPDATE_TEMPLATE:
                api.updateWorkoutTemplate(new RestApiBrowse.OnUpdateWorkoutTemplateListener() {
                    @Override
                    public void onResult(WorkoutTemplate workoutTemplate) {
                        LOGD(TAG, "Successful to updateWorkoutTemplate() #" + mWorkoutId);
                        EventBus.getDefault().post(new SaveTemplateEventJob(workoutTemplate != null, workoutTemplate));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to updateWorkoutTemplate() #" + mWorkoutId + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mWorkoutId, mWorkoutTemplate, mTrainingPartType);
                break;
            case DELETE_TEMPLATE:
                api.deleteWorkoutTemplate(new RestApiBrowse.OnDeleteWorkoutTemplateListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result) {
                        LOGD(TAG, "Successful to deleteWorkoutTemplate() #" + mWorkoutId);
                        // The id is taken from the job, so it names the template asked for even
                        // though the result has none.
                        EventBus.getDefault().post(new DeleteTemplateEventJob(result != RestApiBase.ResultCode.ERROR, mWorkoutId));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to deleteWorkoutTemplate() #" + mWorkoutId + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mWorkoutId, mTrainingPartType);
                break;
        }
    }

    @Override
    protected String getOnCancelMessage() {
        // For example, the tag followed by action=UPDATE_TEMPLATE.
        return TAG + " action=" + mAction;
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable, int statusCode, String errorMessage) {
        // Posts the action's event with a false flag. ADD_TEMPLATE and UPDATE_TEMPLATE share one
        // branch that sends no template, so this event does not say which template was being
        // saved.
        switch (mAction) {
            case ADD_FAVORITE:
                EventBus.getDefault().post(new AddFavoriteEvent(false, mWorkoutId));
                break;
            case REMOVE_FAVORITE:
                EventBus.getDefault().post(new RemoveFavoriteEvent(false, mWorkoutId));
                break;
            case ADD_TEMPLATE:
            case UPDATE_TEMPLATE:
                EventBus.getDefault().post(new SaveTemplateEventJob(false, null));
                break;
            case DELETE_TEMPLATE:
                EventBus.getDefault().post(new DeleteTemplateEventJob(false, mWorkoutId));
                break;
        }
    }

    /**
     * Each value needs a case in both switches; a value without one would neither call the server
     * nor post an event on cancel.
     */
    protected enum Action {
        ADD_FAVORITE,
        REMOVE_FAVORITE,
        ADD_TEMPLATE,
        UPDATE_TEMPLATE,
        DELETE_TEMPLATE
    }

    public class AddFavoriteEvent extends EventJob {
        public final long mWorkoutId;

        AddFavoriteEvent(boolean isSuccessful, long workoutId) {
            super(isSuccessful);
            mWorkoutId = workoutId;
        }
    }

    public class RemoveFavoriteEvent extends EventJob {
        public final long mWorkoutId;

        RemoveFavoriteEvent(boolean isSuccessful, long workoutId) {
            super(isSuccessful);
            mWorkoutId = workoutId;
        }
    }

    /**
     * Shared by add and update; the template is null when the job is cancelled.
     */
    public class SaveTemplateEventJob extends EventJob {
        public final WorkoutTemplate mWorkoutTemplate;

        SaveTemplateEventJob(boolean isSuccessful, WorkoutTemplate workoutTemplate) {
            super(isSuccessful);
            mWorkoutTemplate = workoutTemplate;
        }
    }

    /**
     * Carries the id back both on success and on cancel.
     */
    public class DeleteTemplateEventJob extends EventJob {
        public final long mWorkoutTemplateId;

        DeleteTemplateEventJob(boolean isSuccessful, long workoutTemplateId) {
            super(isSuccessful);
            mWorkoutTemplateId = workoutTemplateId;
        }
    }
}
