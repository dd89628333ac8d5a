/*
 * Runs one request per job against the program endpoints of the browse REST API and reports the
 * result as an event. A static factory picks the Action and fills only the fields that action
 * reads. onRunTreatment switches on that Action and calls the matching RestApiBrowse method with a
 * listener, whose onResult posts an event carrying a success flag. A failed request goes to
 * treatFailedException instead. onCancel posts the same event type with the flag false, so
 * subscribers of an action get one event shape on success or cancel.
 */
package com.nornetia.jobs.program;

import com.nornetia.jobs.BaseJob;
import com.nornetia.model.ContentState;
import com.nornetia.model.program.AddProgramRequestParams;
import com.nornetia.model.program.Program;
import com.nornetia.model.program.ProgramPreview;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiBrowse;
import com.nornetia.network.error.GenericException;
import com.birbit.android.jobqueue.Params;

import org.greenrobot.eventbus.EventBus;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;
import static com.nornetia.util.LogUtils.makeLogTag;

/**
 * Background job for programs: favorites, and the programs planned in a user's diary (add, update
 * of the state, delete). Each outcome is posted on the default EventBus.
 */
public class ProgramJob extends BaseJob {

    /**
     * Serves both as the log tag and as the job-queue tag added in the constructor, so every job
     * of this class shares one tag.
     */
    public static final String TAG = makeLogTag(ProgramJob.class);

    /**
     * Fixed once by a factory; both onRunTreatment and onCancel switch on it.
     */
    private final Action mAction;
    /**
     * Stays -1 for ADD_PROGRAM, whose factory never sets it; that branch neither sends nor logs
     * it.
     */
    private long mProgramId = -1;
    /**
     * Every factory forwards the caller's value, and every request sends it.
     */
    private long mUserTargetId = -1;
    /**
     * Only UPDATE_PROGRAM sets and sends this.
     */
    private ContentState mState;
    /**
     * Only ADD_PROGRAM sets and sends this; null for the other actions.
     */
    private AddProgramRequestParams mAddParams;

    private ProgramJob(Action action) {
        // Priority 1000 in the job queue. requireNetwork makes the queue hold the job until a
        // network is available, and the tag lets the jobs of this class be found or cancelled
        // together.
        super(new Params(1000).requireNetwork().addTags(TAG));
        mAction = action;
    }

    /**
     * Adds the program to the favorites when it is now marked favorite, else removes it.
     *
     * @param userTargetId the user whose favorites change, -1 for the logged user
     */
    public static ProgramJob setFavoriteProgram(ProgramPreview program, long userTargetId) {
        // The preview's isFavorite is read as the state wanted after the change. Example: a
        // preview with isFavorite true and id 12 gives an ADD_FAVORITE job for program 12; false
        // would give REMOVE_FAVORITE.
        ProgramJob job = new ProgramJob(program.isFavorite ? Action.ADD_FAVORITE : Action.REMOVE_FAVORITE);
        job.mProgramId = program.id;
        job.mUserTargetId = userTargetId;
        return job;
    }

    /**
     * Plans a program in the diary of the user.
     */
    public static ProgramJob addProgram(AddProgramRequestParams params, long userTargetId) {
        ProgramJob job = new ProgramJob(Action.ADD_PROGRAM);
        job.mAddParams = params;
        job.mUserTargetId = userTargetId;
        return job;
    }

    /**
     * Sends the new ContentState of the program with this id. The update event carries the program
     * the server returns, not the id.
     */
    public static ProgramJob updateProgram(long programId, ContentState state, long userTargetId) {
        ProgramJob job = new ProgramJob(Action.UPDATE_PROGRAM);
        job.mProgramId = programId;
        job.mState = state;
        job.mUserTargetId = userTargetId;
        return job;
    }

    /**
     * The delete event carries this id back, both on success and on cancel.
     */
    public static ProgramJob deleteProgram(long programId, long userTargetId) {
        ProgramJob job = new ProgramJob(Action.DELETE_PROGRAM);
        job.mProgramId = programId;
        job.mUserTargetId = userTargetId;
        return job;
    }

    /**
     * Nothing is done when the job is queued; every request happens in onRunTreatment.
     */
    @Override
    public void onAdded() {

    }

    @Override
    protected void onRunTreatment() {
        LOGD(TAG, "onRunTreatment() mAction=" + mAction);
        // Fetched anew on each run from the web services module; each branch below uses it for
        // exactly one call.
        RestApiBrowse api = getWebServicesModule().provideRestApiBrowse();
        switch (mAction) {
            case ADD_FAVORITE:
                api.addFavoriteProgram(new RestApiBrowse.OnAddFavoriteProgramListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result) {
                        LOGD(TAG, "Successful to addFavoriteProgram() #" + mProgramId);
                        // Any result other than ERROR counts as success, a null result included.
                        // The id comes from the job because the result holds none.
                        EventBus.getDefault().post(new AddFavoriteEvent(result != RestApiBase.ResultCode.ERROR, mProgramId));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to addFavoriteProgram() #" + mProgramId + " " + exception.toString(), exception);
                        // No event is posted from this branch; what follows a failed request is
                        // left to treatFailedException.
                        treatFailedException(exception);
                    }
                }, mProgramId, mUserTargetId);
                break;
            case REMOVE_FAVORITE:
                api.removeFavoriteProgram(new RestApiBrowse.OnRemoveFavoriteProgramListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result) {
                        LOGD(TAG, "Successful to removeFavoriteProgram() #" + mProgramId);
                        // Same rule as the add: anything but ERROR is a success.
                        EventBus.getDefault().post(new RemoveFavoriteEvent(result != RestApiBase.ResultCode.ERROR, mProgramId));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to removeFavoriteProgram() #" + mProgramId + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mProgramId, mUserTargetId);
                break;
            case ADD_PROGRAM:
                api.addProgram(new RestApiBrowse.OnAddProgramListener() {
                    @Override
                    public void onResult(ProgramPreview program) {
                        LOGD(TAG, "Successful to addProgram()");
                        // Success depends only on a non-null program. The error code -1 and the
                        // null message mean no error; only onCancel fills them.
                        EventBus.getDefault().post(new AddProgramEvent(program != null, program, -1, null));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to addProgram() " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mAddParams, true, mUserTargetId);
                break;
            case UPDATE_PROGRAM:
                api.updateProgram(new RestApiBrowse.OnUpdateProgramListener() {
                    @Override
                    public void onResult(Program program) {
                        LOGD(TAG, "Successful to updateProgram() #" + mProgramId);
                        // A null program marks failure, and the event then carries null, unlike
                        // onCancel, which sends a Program holding only the id.
                        EventBus.getDefault().post(new UpdateProgramEvent(program != null, program));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to updateProgram() #" + mProgramId + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mProgramId, mState, true, mUserTargetId);
                break;
            case DELETE_PROGRAM:
                api.deleteProgram(new RestApiBrowse.OnDeleteProgramListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result) {
                        LOGD(TAG, "Successful to deleteProgram() #" + mProgramId);
                        EventBus.getDefault().post(new DeleteProgramEvent(result != RestApiBase.ResultCode.ERROR, mProgramId));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to deleteProgram() #" + mProgramId + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mProgramId, true, mUserTargetId);
                break;
        }
    }

    @Override
    protected String getOnCancelMessage() {
        // For example, the tag followed by action=DELETE_PROGRAM.
        return TAG + " action=" + mAction;
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable, int statusCode, String errorMessage) {
        // Posts the event type of the action with its flag false, so a subscriber receives the
        // same type it gets on success. Only ADD_PROGRAM forwards the status code and error
        // message.
        switch (mAction) {
            case ADD_FAVORITE:
                EventBus.getDefault().post(new AddFavoriteEvent(false, mProgramId));
                break;
            case REMOVE_FAVORITE:
                EventBus.getDefault().post(new RemoveFavoriteEvent(false, mProgramId));
                break;
            case ADD_PROGRAM:
                EventBus.getDefault().post(new AddProgramEvent(false, null, statusCode, errorMessage));
                break;
            case UPDATE_PROGRAM: {
                // The failed event still names the program, so the screens can find it.
                Program program = new Program();
                program.id = mProgramId;
                EventBus.getDefault().post(new UpdateProgramEvent(false, program));
                break;
            }
            case DELETE_PROGRAM:
                EventBus.getDefault().post(new DeleteProgramEvent(false, mProgramId));
                break;
        }
    }

    /**
     * Each value has its own case in both switches; a value without one would neither call the
     * server nor post anything on cancel.
     */
    protected enum Action {
        ADD_FAVORITE,
        REMOVE_FAVORITE,
        ADD_PROGRAM,
        UPDATE_PROGRAM,
        DELETE_PROGRAM
    }

    /**
     * The event classes are inner, not static, so each instance is tied to the job that built it;
     * subscribers read the public final fields.
     */
    public class AddFavoriteEvent extends EventJob {
        public final long mProgramId;

        AddFavoriteEvent(boolean isSuccessful, long programId) {
            super(isSuccessful);
            mProgramId = programId;
        }
    }

    public class RemoveFavoriteEvent extends EventJob {
        public final long mProgramId;

        RemoveFavoriteEvent(boolean isSuccessful, long programId) {
            super(isSuccessful);
            mProgramId = programId;
        }
    }

    /**
     * The only event here carrying an error code and message; on success they are -1 and null.
     */
    public class AddProgramEvent extends EventJob {
        public final ProgramPreview mProgram;

        AddProgramEvent(boolean isSuccessful, ProgramPreview program, int errorCode, String errorMessage) {
            super(isSuccessful, errorCode, errorMessage);
            mProgram = program;
        }
    }

    /**
     * On success holds the server's program; on cancel, a new Program with only the id set.
     */
    public class UpdateProgramEvent extends EventJob {
        public final Program mProgram;

        UpdateProgramEvent(boolean isSuccessful, Program program) {
            super(isSuccessful);
            mProgram = program;
        }
    }

    public class DeleteProgramEvent extends EventJob {
        public final long mProgramId;

        DeleteProgramEvent(boolean isSuccessful, long programId) {
            super(isSuccessful);
            mProgramId = programId;
        }
    }
}
