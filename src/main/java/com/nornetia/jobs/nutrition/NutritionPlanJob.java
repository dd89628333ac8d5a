/*
 * Runs one change to a nutrition plan on the job queue and reports it on the default EventBus. A
 * static factory picks the action and fills only the fields that action reads, and the job is then
 * handed to the queue. When the queue runs it, onRunTreatment switches on the action, calls the
 * matching method of the nutrition REST API and waits on its listener. A result posts a success or
 * failure event of that action's type, while an error goes to treatFailedException from BaseJob.
 * onCancel posts a failed event of the same type, so a screen listens for one event class per
 * action whatever the path taken.
 */
package com.nornetia.jobs.nutrition;

import com.nornetia.jobs.BaseJob;
import com.nornetia.model.ContentState;
import com.nornetia.model.nutritionplan.AddNutritionPlanRequestParams;
import com.nornetia.model.nutritionplan.NutritionPlan;
import com.nornetia.model.nutritionplan.NutritionPlanPreview;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiNutrition;
import com.nornetia.network.error.GenericException;
import com.birbit.android.jobqueue.Params;

import org.greenrobot.eventbus.EventBus;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;
import static com.nornetia.util.LogUtils.makeLogTag;

/**
 * Background job for the nutrition plans of the user's diary: add, update (state) and delete. Each
 * outcome is posted on the default EventBus.
 */
public class NutritionPlanJob extends BaseJob {

    /**
     * Used as the log tag, as the queue tag given to every instance, and as the start of the
     * cancel message.
     */
    public static final String TAG = makeLogTag(NutritionPlanJob.class);

    private final Action mAction;
    /**
     * Stays -1 for an add, which has no plan id until the server returns one.
     */
    private long mNutritionPlanId = -1;
    private ContentState mState;
    private AddNutritionPlanRequestParams mAddParams;

    private NutritionPlanJob(Action action) {
        // Priority 1000 on the queue; requireNetwork holds the job until the device is online, and
        // the tag lets all nutrition plan jobs be found or cancelled together.
        super(new Params(1000).requireNetwork().addTags(TAG));
        mAction = action;
    }

    /**
     * The new plan's id is only known from the server's reply, so the add event reads it from the
     * returned preview.
     */
    public static NutritionPlanJob addNutritionPlan(AddNutritionPlanRequestParams params) {
        NutritionPlanJob job = new NutritionPlanJob(Action.ADD_NUTRITION_PLAN);
        job.mAddParams = params;
        return job;
    }

    /**
     * Only the plan id and its new state are sent; the server replies with the updated plan.
     */
    public static NutritionPlanJob updateNutritionPlan(long nutritionPlanId, ContentState state) {
        NutritionPlanJob job = new NutritionPlanJob(Action.UPDATE_NUTRITION_PLAN);
        job.mNutritionPlanId = nutritionPlanId;
        job.mState = state;
        return job;
    }

    public static NutritionPlanJob deleteNutritionPlan(long nutritionPlanId) {
        NutritionPlanJob job = new NutritionPlanJob(Action.DELETE_NUTRITION_PLAN);
        job.mNutritionPlanId = nutritionPlanId;
        return job;
    }

    /**
     * Nothing is prepared when the job is queued; all the work happens in onRunTreatment.
     */
    @Override
    public void onAdded() {

    }

    @Override
    protected void onRunTreatment() {
        LOGD(TAG, "onRunTreatment() mAction=" + mAction);
        switch (mAction) {
            case ADD_NUTRITION_PLAN:
                getWebServicesModule().provideRestApiNutrition().addNutritionPlan(new RestApiNutrition.OnAddNutritionPlanListener() {
                    @Override
                    public void onResult(NutritionPlanPreview nutritionPlan) {
                        LOGD(TAG, "Successful to addNutritionPlan()");
                        // Success means the server returned a preview; there is no error code or
                        // message on this path, so -1 and null are passed.
                        EventBus.getDefault().post(new AddNutritionPlanEvent(nutritionPlan != null, nutritionPlan, -1, null));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to addNutritionPlan() " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mAddParams, true);
                break;
            case UPDATE_NUTRITION_PLAN:
                getWebServicesModule().provideRestApiNutrition().updateNutritionPlan(new RestApiNutrition.OnUpdateNutritionPlanListener() {
                    @Override
                    public void onResult(NutritionPlan nutritionPlan) {
                        LOGD(TAG, "Successful to updateNutritionPlan() #" + mNutritionPlanId);
                        // Success depends only on a plan coming back; a null reply posts a failed
                        // event with a null plan.
                        EventBus.getDefault().post(new UpdateNutritionPlanEvent(nutritionPlan != null, nutritionPlan));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to updateNutritionPlan() #" + mNutritionPlanId + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mNutritionPlanId, mState, true);
                break;
            case DELETE_NUTRITION_PLAN:
                getWebServicesModule().provideRestApiNutrition().deleteNutritionPlan(new RestApiNutrition.OnDeleteNutritionPlanListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result) {
                        LOGD(TAG, "Successful to deleteNutritionPlan() #" + mNutritionPlanId);
                        // Any result code other than ERROR counts as success; the reply carries no
                        // plan, so the job's own id tells listeners which plan was removed.
                        EventBus.getDefault().post(new DeleteNutritionPlanEvent(result != RestApiBase.ResultCode.ERROR, mNutritionPlanId));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to deleteNutritionPlan() #" + mNutritionPlanId + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mNutritionPlanId, true);
                break;
        }
    }

    @Override
    protected String getOnCancelMessage() {
        return TAG + " action=" + mAction;
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable, int statusCode, String errorMessage) {
        // Each action posts a failed event of the same class its success would use, carrying
        // whatever the job already knows.
        switch (mAction) {
            case ADD_NUTRITION_PLAN:
                // Only the add event has room for the queue's status code and error message.
                EventBus.getDefault().post(new AddNutritionPlanEvent(false, null, statusCode, errorMessage));
                break;
            case UPDATE_NUTRITION_PLAN: {
                // The failed event still names the plan, so the screens can find it.
                NutritionPlan nutritionPlan = new NutritionPlan();
                nutritionPlan.id = mNutritionPlanId;
                EventBus.getDefault().post(new UpdateNutritionPlanEvent(false, nutritionPlan));
                break;
            }
            case DELETE_NUTRITION_PLAN:
                EventBus.getDefault().post(new DeleteNutritionPlanEvent(false, mNutritionPlanId));
                break;
        }
    }

    protected enum Action {
        ADD_NUTRITION_PLAN,
        UPDATE_NUTRITION_PLAN,
        DELETE_NUTRITION_PLAN
    }

    public class AddNutritionPlanEvent extends EventJob {
        public final NutritionPlanPreview mNutritionPlan;
        public final long mNutritionPlanId;

        AddNutritionPlanEvent(boolean isSuccessful, NutritionPlanPreview nutritionPlan, int errorCode, String errorMessage) {
            super(isSuccessful, errorCode, errorMessage);
            mNutritionPlan = nutritionPlan;
            // Falls back to -1 when no preview is given, as on cancel or on an empty server reply,
            // so a failed add always reports id -1.
            mNutritionPlanId = nutritionPlan != null ? nutritionPlan.id : -1;
        }
    }

    /**
     * Holds the plan returned by the server, or on cancel a bare plan that carries only the id.
     */
    public class UpdateNutritionPlanEvent extends EventJob {
        public final NutritionPlan mNutritionPlan;

        UpdateNutritionPlanEvent(boolean isSuccessful, NutritionPlan nutritionPlan) {
            super(isSuccessful);
            mNutritionPlan = nutritionPlan;
        }
    }

    /**
     * Holds the job's plan id in success and failure alike, since the server does not send it
     * back.
     */
    public class DeleteNutritionPlanEvent extends EventJob {
        public final long mNutritionPlanId;

        DeleteNutritionPlanEvent(boolean isSuccessful, long nutritionPlanId) {
            super(isSuccessful);
            mNutritionPlanId = nutritionPlanId;
        }
    }
}
