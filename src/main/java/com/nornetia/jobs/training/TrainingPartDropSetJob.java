/*
 * Adds, updates and deletes the drop sets of one exercise inside a training part, first on the
 * in-memory model and then on the server. Each static factory calls a private constructor that
 * records the action and the target positions. onAdded then changes the TrainingPart's set
 * content, posts an Add, Update or Delete event on the default EventBus and queues
 * TrainingJob.updateDb(). onRunTreatment later sends the matching REST call with one-based
 * positions, unless mMuteWsCalling was set because the set type also changed and a
 * TrainingPartSetJob was queued instead. Exceptions in the constructors or in onAdded post a
 * CrashTrainingEventJob.
 */
package com.nornetia.jobs.training;

import com.nornetia.MyApplication;
import com.nornetia.jobs.BaseJob;
import com.nornetia.model.BaseModel;
import com.nornetia.model.training.DropSet;
import com.nornetia.model.training.ExerciseValue;
import com.nornetia.model.training.SetTrainingExerciseResult;
import com.nornetia.model.training.SetType;
import com.nornetia.model.training.TrainingPart;
import com.nornetia.model.training.TrainingPartBodybuilding;
import com.nornetia.model.training.TrainingSetContentDurationRepWeightBand;
import com.nornetia.model.training.TrainingSetContentExercise;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiTraining;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemTrainingPartDetailsAdapter;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;

public class TrainingPartDropSetJob extends BaseTrainingJob {

    private static final String TAG = LogUtils.makeLogTag(TrainingPartDropSetJob.class);

    /**
     * NONE is set only when an add or delete constructor throws; no switch in this class has a
     * NONE case, so such a job changes nothing and sends nothing.
     */
    protected enum Action {
        NONE, ADD_DROP_SET, DELETE_DROP_SET, UPDATE_DROP_SET
    }

    /**
     * Zero-based index into the exercise's dropSets list; the server receives it plus one.
     */
    private int mTrainingDropSetIndex;

    private boolean mIsUndoAction;

    /**
     * Posted with success true from onAdded and success false from onCancel; mResult is always
     * null as built here, and mApplyAll holds the parsed value of the mApplyAll string.
     */
    public class UpdateTrainingPartDropSetEventJob extends EventJob {
        public final String mTrainingId;
        public final String mTrainingPartId;
        final SetTrainingExerciseResult mResult;
        final int mItemListPosition;
        final int mTrainingSetPosition;
        final int mTrainingDropSetIndex;
        final long mExerciseId;
        final boolean mApplyAll;

        UpdateTrainingPartDropSetEventJob(boolean success, String trainingId, String trainingPartId, SetTrainingExerciseResult result,
                                          long exerciseId, int trainingSetPosition,
                                          int itemListPosition, int trainingDropSetIndex, boolean applyAll) {
            super(success);
            mTrainingId = trainingId;
            mTrainingPartId = trainingPartId;
            mResult = result;
            mItemListPosition = itemListPosition;
            mTrainingSetPosition = trainingSetPosition;
            mTrainingDropSetIndex = trainingDropSetIndex;
            mExerciseId = exerciseId;
            mApplyAll = applyAll;
        }
    }

    /**
     * Always reports success, because delete failures post no event from this class.
     */
    public class DeleteTrainingPartDropSetEventJob extends EventJob {
        public final String mTrainingId;
        public final String mTrainingPartId;
        final int mItemListPosition;

        DeleteTrainingPartDropSetEventJob(String trainingId, String trainingPartId,
                                          int itemListPosition) {
            super(true);
            mTrainingId = trainingId;
            mTrainingPartId = trainingPartId;
            mItemListPosition = itemListPosition;
        }
    }

    /**
     * Success is false when the set content is not a TrainingSetContentDurationRepWeightBand, in
     * which case no drop set was added.
     */
    public class AddTrainingPartDropSetEventJob extends EventJob {
        public final String mTrainingId;
        public final String mTrainingPartId;
        final int mItemListPosition;

        AddTrainingPartDropSetEventJob(boolean success, String trainingId, String trainingPartId,
                                       int itemListPosition) {
            super(success);
            mTrainingId = trainingId;
            mTrainingPartId = trainingPartId;
            mItemListPosition = itemListPosition;
        }
    }

    private Action mAction;

    private long mExerciseId;

    private int mItemListPosition;

    private boolean mIsForceEditMode;

    private boolean mIsEditMode;

    /**
     * Set only by the add and delete constructors and passed to
     * ItemTrainingPartDetailsAdapter.builder after the model changes.
     */
    private ArrayList<BaseModel> mDetailsList;

    /**
     * Zero-based index into the part's sets; the REST calls send it plus one.
     */
    private int mTrainingSetPosition;

    /**
     * The value fields mNbReps, mWeight, mDuration and mBandId stay null when not given; a null
     * field is left unchanged by the update loop but is still sent to the server.
     */
    private String mNbReps;

    private String mWeight;

    private String mDuration;

    private String mBandId;

    /**
     * Parsed with HelpUtils.toBoolean; when true the update is copied to the same drop set of
     * every later set, and the raw string is also sent to the server.
     */
    private String mApplyAll;

    // When set, onRunTreatment skips the web service call
    private boolean mMuteWsCalling;

    public static TrainingPartDropSetJob addDropSet(String trainingId, TrainingPart trainingPart, long exerciseId,
                                                    int trainingSetPosition, int itemListPosition, boolean isEditMode, ArrayList<BaseModel> detailsList,
                                                    boolean isForceEditMode, long userTargetId) {
        return new TrainingPartDropSetJob(trainingId, trainingPart, exerciseId, trainingSetPosition, itemListPosition, isEditMode, detailsList,
                isForceEditMode, userTargetId);
    }

    private TrainingPartDropSetJob(String trainingId, TrainingPart trainingPart, long exerciseId,
                                   int trainingSetPosition, int itemListPosition, boolean isEditMode, ArrayList<BaseModel> detailsList,
                                   boolean isForceEditMode, long userTargetId) {
        super(trainingId);
        LOGD(TAG, ">> ADD DROP SET");
        try {
            mAction = Action.ADD_DROP_SET;
            mUserTargetId = userTargetId;
            mTrainingPart = trainingPart;
            mTrainingSetPosition = trainingSetPosition;
            mExerciseId = exerciseId;
            mItemListPosition = itemListPosition;
            mIsEditMode = isEditMode;
            mIsForceEditMode = isForceEditMode;
            mDetailsList = detailsList;
            // A drop set can only be added to duration/rep/weight/band content. When that content
            // is not yet of type DROP, the type is switched locally and a
            // TrainingPartSetJob.updateSetType job is queued. mMuteWsCalling then stops this job
            // from sending its own addTrainingDropSet request, while onAdded still adds the drop
            // set to the model.
            final TrainingSetContentExercise content = getSetContentExercise(trainingSetPosition, exerciseId);
            if (content instanceof TrainingSetContentDurationRepWeightBand && content.setType != SetType.DROP) {
                content.setType = SetType.DROP;
                mMuteWsCalling = true;
                MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartSetJob.updateSetType(mTrainingId, mTrainingPart,
                        mExerciseId, mTrainingSetPosition, mItemListPosition, SetType.DROP, mIsEditMode,
                        mIsForceEditMode, mUserTargetId));
            }
        } catch (Exception e) {
            // Any exception here disables the job by setting the action to NONE, logs it to
            // Crashlytics and tells subscribers the training has crashed.
            LOGE(TAG, "Training critical error #" + mTrainingId, e);
            mAction = Action.NONE;
            CrashlyticsUtils.log(TAG, e);
            EventBus.getDefault().post(new CrashTrainingEventJob());
        }
    }

    public static TrainingPartDropSetJob updateDropSet(String trainingId, TrainingPart trainingPart, long exerciseId,
                                                       int trainingSetPosition, int itemListPosition,
                                                       int trainingDropSetIndex, String nbReps, String weight,
                                                       String bandId, String duration, String applyAll, boolean isEditMode,
                                                       long userTargetId) {
        return new TrainingPartDropSetJob(trainingId, trainingPart, exerciseId, trainingSetPosition, itemListPosition, trainingDropSetIndex,
                nbReps, weight, bandId, duration, applyAll, isEditMode, userTargetId);
    }

    /**
     * The update path has no try/catch and no details list, because onAdded only changes values in
     * place and posts an update event.
     */
    private TrainingPartDropSetJob(String trainingId, TrainingPart trainingPart, long exerciseId,
                                   int trainingSetPosition, int itemListPosition,
                                   int trainingDropSetIndex, String nbReps, String weight,
                                   String bandId, String duration, String applyAll,
                                   boolean isEditMode, long userTargetId) {
        super(trainingId);
        LOGD(TAG, ">> UPDATE DROP SET");
        mAction = Action.UPDATE_DROP_SET;
        mTrainingPart = trainingPart;
        mUserTargetId = userTargetId;
        mTrainingSetPosition = trainingSetPosition;
        mExerciseId = exerciseId;
        mNbReps = nbReps;
        mWeight = weight;
        mBandId = bandId;
        mDuration = duration;
        mItemListPosition = itemListPosition;
        mTrainingDropSetIndex = trainingDropSetIndex;
        mIsEditMode = isEditMode;
        mApplyAll = applyAll;
    }

    public static TrainingPartDropSetJob deleteDropSet(String trainingId, TrainingPart trainingPart, long exerciseId,
                                                       int trainingSetPosition, int itemListPosition,
                                                       int trainingDropSetIndex, boolean isEditMode, ArrayList<BaseModel> detailsList,
                                                       boolean isForceEditMode, long userTargetId) {
        return new TrainingPartDropSetJob(trainingId, trainingPart, exerciseId, trainingSetPosition, itemListPosition, trainingDropSetIndex,
                isEditMode, detailsList, isForceEditMode, userTargetId);
    }

    private TrainingPartDropSetJob(String trainingId, TrainingPart trainingPart, long exerciseId,
                                   int trainingSetPosition, int itemListPosition,
                                   int trainingDropSetIndex, boolean isEditMode, ArrayList<BaseModel> detailsList,
                                   boolean isForceEditMode, long userTargetId) {
        super(trainingId);
        LOGD(TAG, ">> DELETE DROP SET");
        try {
            mAction = Action.DELETE_DROP_SET;
            mTrainingPart = trainingPart;
            mUserTargetId = userTargetId;
            mTrainingSetPosition = trainingSetPosition;
            mTrainingDropSetIndex = trainingDropSetIndex;
            mExerciseId = exerciseId;
            mItemListPosition = itemListPosition;
            mIsEditMode = isEditMode;
            mIsForceEditMode = isForceEditMode;
            mDetailsList = detailsList;
            final TrainingSetContentExercise content = getSetContentExercise(trainingSetPosition, exerciseId);
            // Removing the only drop set of a DROP set turns the set back to STANDARD through a
            // queued TrainingPartSetJob, and this job's own delete request is muted. Example: with
            // dropSets of size 1 and index 0, the type becomes STANDARD here, and onAdded still
            // removes the element and nulls the list.
            if (content instanceof TrainingSetContentDurationRepWeightBand &&
                    content.dropSets != null && content.dropSets.size() == 1
                    && content.setType == SetType.DROP) {
                content.setType = SetType.STANDARD;
                MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartSetJob.updateSetType(mTrainingId, mTrainingPart,
                        mExerciseId, mTrainingSetPosition, mItemListPosition,
                        SetType.STANDARD, mIsEditMode,
                        mIsForceEditMode, mUserTargetId));
                mMuteWsCalling = true;
            }
        } catch (Exception e) {
            LOGE(TAG, "Training critical error #" + mTrainingId, e);
            mAction = Action.NONE;
            CrashlyticsUtils.log(TAG, e);
            EventBus.getDefault().post(new CrashTrainingEventJob());
        }
    }

    @Override
    public void onAdded() {
        try {
            boolean isSuccess = true;
            switch (mAction) {
                case ADD_DROP_SET:
                    final TrainingSetContentExercise content = getSetContentExercise(mTrainingSetPosition,
                            mExerciseId);
                    if (content instanceof TrainingSetContentDurationRepWeightBand) {
                        // dropSets may be null, because a delete that empties the list sets it to
                        // null.
                        if (((TrainingSetContentDurationRepWeightBand) content).dropSets == null) {
                            ((TrainingSetContentDurationRepWeightBand) content).dropSets = new ArrayList<>();
                        }
                        // A new drop set starts with an empty values object, no suggested values
                        // and isAdd set to true.
                        final DropSet dropSet = new DropSet();
                        dropSet.values = new ExerciseValue();
                        dropSet.suggestedValues = null;
                        dropSet.isAdd = true;

                        ((TrainingSetContentDurationRepWeightBand) content).dropSets.add(dropSet);
                    } else {
                        // The model is left unchanged, but the caption refresh, details rebuild
                        // and DB update still run and the event reports failure.
                        isSuccess = false;
                    }
                    refreshTrainingPartExercisesCaption();
                    // Whether the part can be finished is recomputed only outside edit mode, in
                    // every branch.
                    if (!mIsEditMode) {
                        updateTrainingPartCanBeFinished(mTrainingPart);
                    }
                    ItemTrainingPartDetailsAdapter.builder(mTrainingPart, mDetailsList, mIsForceEditMode);
                    EventBus.getDefault().post(new AddTrainingPartDropSetEventJob(isSuccess, mTrainingId, mTrainingPart.getId(),
                            mItemListPosition));
                    MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.updateDb());
                    break;
                case UPDATE_DROP_SET:
                    // Walks the sets from the chosen position to the end of the part, casting it
                    // to TrainingPartBodybuilding. Example: position 2 in a 5-set part with
                    // apply-all on updates sets 2, 3 and 4 at the same drop-set index; with
                    // apply-all off only set 2 is touched.
                    for (int trainingSetNumber = mTrainingSetPosition; trainingSetNumber < ((TrainingPartBodybuilding) mTrainingPart).sets.size(); trainingSetNumber++) {
                        final TrainingSetContentExercise content2 = getSetContentExercise(trainingSetNumber, mExerciseId);
                        // A set whose content is missing or has too few drop sets is skipped, but
                        // the loop still moves on when apply-all is on.
                        if (content2 != null && content2.dropSets != null &&
                                content2.dropSets.size() > mTrainingDropSetIndex) {
                            if (mNbReps != null) {
                                updateNbReps(content2.dropSets.get(mTrainingDropSetIndex));
                            }
                            if (mWeight != null) {
                                updateWeight(content2.dropSets.get(mTrainingDropSetIndex));
                            }
                            if (mBandId != null) {
                                updateBandId(content2.dropSets.get(mTrainingDropSetIndex));
                            }
                            if (mDuration != null) {
                                updateTime(content2.dropSets.get(mTrainingDropSetIndex));
                            }
                            if (!mIsEditMode) {
                                updateTrainingPartCanBeFinished(mTrainingPart);
                            }
                            // One event and one DB update are queued for each set changed, so
                            // apply-all can post several events, all carrying the starting set
                            // position.
                            EventBus.getDefault().post(new UpdateTrainingPartDropSetEventJob(true, mTrainingId, mTrainingPart.getId(),
                                    null, mExerciseId, mTrainingSetPosition, mItemListPosition,
                                    mTrainingDropSetIndex, HelpUtils.toBoolean(mApplyAll)));
                            MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.updateDb());
                        }
                        // Without apply-all the loop stops after the first set, whether or not
                        // that set was changed.
                        if (!HelpUtils.toBoolean(mApplyAll)) {
                            break;
                        }
                    }
                    break;
                case DELETE_DROP_SET:
                    final TrainingSetContentExercise content3 = getSetContentExercise(mTrainingSetPosition,
                            mExerciseId);
                    // The removal happens only when the index is inside the list; otherwise the
                    // model stays the same, but the details rebuild, the delete event and the DB
                    // update still run.
                    if (content3 instanceof TrainingSetContentDurationRepWeightBand &&
                            ((TrainingSetContentDurationRepWeightBand) content3).dropSets != null &&
                            ((TrainingSetContentDurationRepWeightBand) content3).dropSets.size() > mTrainingDropSetIndex) {
                        ((TrainingSetContentDurationRepWeightBand) content3).dropSets.remove(mTrainingDropSetIndex);
                        // An emptied list is stored as null, which is what the add branch checks
                        // for before creating a new list.
                        if (((TrainingSetContentDurationRepWeightBand) content3).dropSets.size() == 0) {
                            ((TrainingSetContentDurationRepWeightBand) content3).dropSets = null;
                        }
                    }
                    refreshTrainingPartExercisesCaption();
                    if (!mIsEditMode) {
                        updateTrainingPartCanBeFinished(mTrainingPart);
                    }
                    ItemTrainingPartDetailsAdapter.builder(mTrainingPart, mDetailsList, mIsForceEditMode);
                    EventBus.getDefault().post(new DeleteTrainingPartDropSetEventJob(mTrainingId,
                            mTrainingPart.getId(), mItemListPosition));
                    MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.updateDb());
                    break;
            }
        } catch (Exception e) {
            LOGE(TAG, "Training critical error #" + mTrainingId, e);
            CrashlyticsUtils.log(TAG, e);
            EventBus.getDefault().post(new CrashTrainingEventJob());
        }
    }

    /**
     * Outside edit mode the value goes into values, and in edit mode into suggestedValues; the
     * target object is created if it is null. updateWeight, updateBandId and updateTime below do
     * the same for their own field.
     */
    private void updateNbReps(DropSet dropSet) {
        if (!mIsEditMode) {
            if (dropSet.values == null) {
                dropSet.values = new ExerciseValue();
            }
            dropSet.values.nbReps = mNbReps;
        } else {
            if (dropSet.suggestedValues == null) {
                dropSet.suggestedValues = new ExerciseValue();
            }
            dropSet.suggestedValues.nbReps = mNbReps;
        }
    }

    private void updateWeight(DropSet dropSet) {
        if (!mIsEditMode) {
            if (dropSet.values == null) {
                dropSet.values = new ExerciseValue();
            }
            dropSet.values.weight = mWeight;
        } else {
            if (dropSet.suggestedValues == null) {
                dropSet.suggestedValues = new ExerciseValue();
            }
            dropSet.suggestedValues.weight = mWeight;
        }
    }

    private void updateBandId(DropSet dropSet) {
        if (!mIsEditMode) {
            if (dropSet.values == null) {
                dropSet.values = new ExerciseValue();
            }
            dropSet.values.bandId = mBandId;
        } else {
            if (dropSet.suggestedValues == null) {
                dropSet.suggestedValues = new ExerciseValue();
            }
            dropSet.suggestedValues.bandId = mBandId;
        }
    }

    private void updateTime(DropSet dropSet) {
        if (!mIsEditMode) {
            if (dropSet.values == null) {
                dropSet.values = new ExerciseValue();
            }
            dropSet.values.time = mDuration;
        } else {
            if (dropSet.suggestedValues == null) {
                dropSet.suggestedValues = new ExerciseValue();
            }
            dropSet.suggestedValues.time = mDuration;
        }
    }

    @Override
    protected void onRunTreatment() {
        // Muted jobs skip the request because the queued set-type job was sent in their place.
        if (!mMuteWsCalling) {
            switch (mAction) {
                case ADD_DROP_SET:
                    getWebServicesModule().provideRestApiTraining().addTrainingDropSet(new RestApiTraining.OnAddTrainingDropSetListener() {
                        @Override
                        public void onResult(RestApiBase.ResultCode resultCode) {
                            // An ERROR result is only logged; the drop set already added to the
                            // model in onAdded is not removed here.
                            if (resultCode == RestApiBase.ResultCode.ERROR) {
                                LOGE(TAG, "Failed to addTrainingDropSet() #" + mTrainingId + " #" + mTrainingPart.getId());
                            } else {
                                LOGD(TAG, "Successful to addTrainingDropSet() #" + mTrainingId + " #" + mTrainingPart.getId());
                            }
                        }

                        @Override
                        public void onFailure(GenericException exception) {
                            LOGE(TAG, "Failed to addTrainingDropSet() #" + mTrainingId + " " + exception.toString(), exception);
                            treatFailedException(exception);
                        }
                    }, mTrainingId, mTrainingPart.getId(), mTrainingSetPosition + 1, mExerciseId,
                            getTimeStampRequest(), mUserTargetId);
                    break;
                case DELETE_DROP_SET:
                    getWebServicesModule().provideRestApiTraining().deleteTrainingDropSet(new RestApiTraining.OnDeleteTrainingDropSetListener() {
                        @Override
                        public void onResult(RestApiBase.ResultCode resultCode) {
                            if (resultCode == RestApiBase.ResultCode.ERROR) {
                                LOGE(TAG, "Failed to deleteTrainingSet() #" + mTrainingId + " #" + mTrainingPart.getId());
                            } else {
                                LOGD(TAG, "Successful to deleteTrainingSet() #" + mTrainingId + " #" + mTrainingPart.getId());
                            }
                        }

                        @Override
                        public void onFailure(GenericException exception) {
                            LOGE(TAG, "Failed to deleteTrainingSet() #" + mTrainingId + " #" + mTrainingPart.getId() + " " + exception.toString(), exception);
                            treatFailedException(exception);
                        }
                    }, mTrainingId, mTrainingPart.getId(), mTrainingSetPosition + 1, mExerciseId,
                            mTrainingDropSetIndex + 1, mUserTargetId);
                    break;
                case UPDATE_DROP_SET:
                    getWebServicesModule().provideRestApiTraining().setTrainingDropSet(new RestApiTraining.OnSetTrainingDropSetListener() {
                        @Override
                        public void onResult() {
                            LOGD(TAG, "Successful to setTrainingDropSet() #" + mTrainingId + " #" + mTrainingPart.getId());
                        }

                        @Override
                        public void onFailure(GenericException exception) {
                            LOGE(TAG, "Failed to setTrainingDropSet() #" + mTrainingId + " #" + mTrainingPart.getId() + " " + exception.toString(), exception);
                            treatFailedException(exception);
                        }
                    }, mTrainingId, mTrainingPart.getId(), mTrainingSetPosition + 1, mTrainingDropSetIndex + 1,
                            mExerciseId, mNbReps, mDuration, mWeight, mBandId, mApplyAll, mIsEditMode,
                            getTimeStampRequest(), mUserTargetId);
                    break;
            }
        }
    }

    @Override
    protected String getOnCancelMessage() {
        return (TAG + " action=" + mAction);
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable, int errorCode, String errorMessage) {
        // Only a cancelled update posts a failure event; add and delete cancellations post
        // nothing, and their local changes made in onAdded remain.
        switch (mAction) {
            case UPDATE_DROP_SET:
                EventBus.getDefault().post(new UpdateTrainingPartDropSetEventJob(false, mTrainingId, mTrainingPart.getId(),
                        null, mExerciseId, mTrainingSetPosition, mItemListPosition,
                        mTrainingDropSetIndex, HelpUtils.toBoolean(mApplyAll)));
                break;
        }
    }
}
