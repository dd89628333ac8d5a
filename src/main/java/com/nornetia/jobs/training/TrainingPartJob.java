/*
 * Queued job that applies one edit to a training's parts, with the edit chosen by its Action:
 * adding, deleting or reordering parts, changing a part's state or rest time, setting its name,
 * description, level, score types, timer or score, filling it from a workout template, building
 * its exercise list, and finding the part in progress. Each private constructor records its
 * inputs, often builds a SetTrainingPartRequestParams, and may already change the shared parts
 * list or the holder's copy of the part. onAdded then applies the change to the in-memory part,
 * posts an EventBus event and usually queues TrainingJob.updateDb(). onRunTreatment sends the REST
 * request for the actions that have one. If a constructor throws, the action becomes NONE and a
 * CrashTrainingEventJob is posted, so neither later step does anything.
 */
package com.nornetia.jobs.training;

import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.jobs.BaseJob;
import com.nornetia.model.ContentState;
import com.nornetia.model.DistanceUnits;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.TimerState;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.model.training.DropSet;
import com.nornetia.model.training.SetTrainingPartRequestParams;
import com.nornetia.model.training.SetType;
import com.nornetia.model.training.Training;
import com.nornetia.model.training.TrainingPart;
import com.nornetia.model.training.TrainingPartBodybuilding;
import com.nornetia.model.training.TrainingPartCoolDown;
import com.nornetia.model.training.TrainingPartCrossTraining;
import com.nornetia.model.training.TrainingPartScore;
import com.nornetia.model.training.TrainingPartScoreType;
import com.nornetia.model.training.TrainingPartStrength;
import com.nornetia.model.training.TrainingPartTimer;
import com.nornetia.model.training.TrainingPartType;
import com.nornetia.model.training.TrainingPartWarmup;
import com.nornetia.model.training.TrainingPartWod;
import com.nornetia.model.training.TrainingPartsList;
import com.nornetia.model.training.TrainingSet;
import com.nornetia.model.training.TrainingSetContent;
import com.nornetia.model.training.TrainingSetContentDurationRepWeightBand;
import com.nornetia.model.training.TrainingSetContentExercise;
import com.nornetia.model.workout.WorkoutTemplate;
import com.nornetia.model.workout.WorkoutTemplateWod;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiTraining;
import com.nornetia.network.error.GenericException;
import com.nornetia.service.training.TrainingTimersService;
import com.nornetia.ui.adapter.ItemTrainingPartAdapter.ExerciseListItem;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import static com.nornetia.util.HelpUtils.toBoolean;
import static com.nornetia.util.HelpUtils.toFloat;
import static com.nornetia.util.HelpUtils.toInt;
import static com.nornetia.util.HelpUtils.toLong;
import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;
import static com.nornetia.util.StringUtils.getValueWithoutSuggestion;

/**
 * Uses mTrainingId, mTrainingPart, mUserTargetId and mIsCanceled from BaseTrainingJob. Only the
 * fields that the chosen factory's constructor fills matter for that job. The others keep their
 * Java defaults (null, 0 or false), and the switches in onAdded and onRunTreatment read only the
 * fields that belong to their action.
 */
public class TrainingPartJob extends BaseTrainingJob {

    private static final String TAG = LogUtils.makeLogTag(TrainingPartJob.class);
    /**
     * Picks the branch taken in onAdded, onRunTreatment and onCancel. It is reset to NONE when a
     * constructor catches an exception, which leaves every later step idle.
     */
    private Action mAction;
    private int mFromPosition, mToPosition;
    private boolean mIsEditMode;
    private String mTrainingPartId;
    private SetTrainingPartRequestParams mSetTrainingPartRequestParams;
    private boolean mIsForceEditMode;
    /**
     * Level index passed to getVariationId when the request is built and to setVariationByLevelId
     * in onAdded.
     */
    private int mPartLevel;
    private WorkoutTemplate mWorkoutTemplate;
    private String mName;
    private String mDescription;
    private String mTips;
    private String mDuration;
    private String mRounds;
    private String mReps;
    private String mDistance;
    private String mIsMeters;
    /**
     * Meters flag for the score distance, kept as a string and passed unchanged to both the part
     * and the request.
     */
    private String mEnergy;
    private String mWeight;
    private String mNotes;
    private String mVideoUrl;
    private String mVariationId;
    private TrainingPartTimer mPartTimer;
    private ArrayList<ExercisePreview> mExercisesList;
    private ContentState mTrainingPartState;
    /**
     * mRestTime comes from updateRestTime. mTrainingPartDuration holds the elapsed seconds, as
     * text, computed when a part is finished or canceled. Both go into the request params, and
     * onAdded also writes the duration onto the part.
     */
    private String mRestTime, mTrainingPartDuration;
    private DateTime mTrainingPartStartedAt;
    /**
     * Is -1 for state updates. For rest-time updates it is the list row passed by the caller and
     * repeated in UpdateTrainingPartRestTimerEventJob.
     */
    private int mItemListPosition;
    private boolean mStartTimerAllowed;
    private int mTrainingPartPosition;
    /**
     * Position value given by the caller. A new part gets this value plus one in its position
     * field, while its index in the list is chosen separately in onAdded.
     */
    private int mLastTrainingPartPosition;
    private Training mTraining;
    private TrainingPartsList mTrainingParts;
    /**
     * Part ids in the order left by the reorder sort. This list is what reorderTrainingParts
     * sends.
     */
    private ArrayList<String> mTrainingPartsId;
    private boolean mIsUndoAction;
    /**
     * Index passed through to ReorderTrainingPartsEventJob unchanged.
     */
    private int mPartToSelectPostion;
    private ArrayList<ExerciseListItem> mItemsList;

    /**
     * The five add factories differ only in their Action, which decides the part class built in
     * onAdded and the part type sent to the server. ADD_PART builds a TrainingPartBodybuilding and
     * sends a null type.
     */
    public static TrainingPartJob addPart(String trainingId, TrainingPartsList trainingParts, int lastTrainingPartPosition, boolean isEditMode, boolean isForceEditMode,
                                          long userTargetId) {
        return new TrainingPartJob(trainingId, trainingParts, lastTrainingPartPosition, isEditMode, isForceEditMode, Action.ADD_PART, userTargetId);
    }

    public static TrainingPartJob addWarmupPart(String trainingId, TrainingPartsList trainingParts, int lastTrainingPartPosition, boolean isEditMode,
                                                boolean isForceEditMode, long userTargetId) {
        return new TrainingPartJob(trainingId, trainingParts, lastTrainingPartPosition, isEditMode, isForceEditMode, Action.ADD_WARMUP_PART, userTargetId);
    }

    public static TrainingPartJob addCooldownPart(String trainingId, TrainingPartsList trainingParts, int lastTrainingPartPosition, boolean isEditMode,
                                                  boolean isForceEditMode, long userTargetId) {
        return new TrainingPartJob(trainingId, trainingParts, lastTrainingPartPosition, isEditMode, isForceEditMode, Action.ADD_COOLDOWN_PART, userTargetId);
    }

    public static TrainingPartJob addWodPart(String trainingId, TrainingPartsList trainingParts, int lastTrainingPartPosition, boolean isEditMode, boolean isForceEditMode,
                                             long userTargetId) {
        return new TrainingPartJob(trainingId, trainingParts, lastTrainingPartPosition, isEditMode, isForceEditMode, Action.ADD_WOD_PART, userTargetId);
    }

    public static TrainingPartJob addStrengthPart(String trainingId, TrainingPartsList trainingParts, int lastTrainingPartPosition, boolean isEditMode, boolean isForceEditMode,
                                                  long userTargetId) {
        return new TrainingPartJob(trainingId, trainingParts, lastTrainingPartPosition, isEditMode, isForceEditMode, Action.ADD_STRENGTH_PART, userTargetId);
    }

    /**
     * The part itself is not built here. The constructor only stores a temporary id from
     * generateUniqueTrainingId, which onAdded stores as tempId and addTrainingPart sends, and a
     * default name made from the current time.
     */
    private TrainingPartJob(String trainingId, TrainingPartsList trainingParts, int lastTrainingPartPosition, boolean isEditMode, boolean isForceEditMode, Action action,
                            long userTargetId) {
        super(trainingId);
        LOGD(TAG, ">> ADD PART: " + action);
        mAction = action;
        mUserTargetId = userTargetId;
        mIsForceEditMode = isForceEditMode;
        mLastTrainingPartPosition = lastTrainingPartPosition;
        mTrainingPartId = generateUniqueTrainingId();
        mTrainingParts = trainingParts;
        mName = getTrainingPartName();
        mIsEditMode = isEditMode;
    }

    /**
     * Formats the current time with the pattern from TimeUnits.getYYMMDDPattern(), then strips
     * every non-digit with the \D regex. A formatted text such as "12-34-56" therefore becomes
     * "123456". New cross-training parts get this as their default name.
     */
    public static String getTrainingPartName() {
        return DateTimeFormat.forPattern(TimeUnits.getYYMMDDPattern()).print(DateTime.now()).replaceAll("\\D", "");
    }

    /**
     * Shares one constructor with updateDescription. Passing null for the exercise list is fine
     * because only UPDATE_DESCRIPTION reads it in onAdded.
     */
    public static TrainingPartJob updateName(String trainingId, TrainingPart trainingPart, String name, boolean isEditMode, boolean isForceEditMode, long userTargetId) {
        LOGD(TAG, ">> UPDATE NAME");
        return new TrainingPartJob(trainingId, trainingPart, name, null, isEditMode, isForceEditMode, Action.UPDATE_NAME, userTargetId);
    }

    /**
     * The description travels in the constructor parameter called name. exercisesList is added to
     * the part in onAdded together with its current equipments.
     */
    public static TrainingPartJob updateDescription(String trainingId, TrainingPart trainingPart, String description, ArrayList<ExercisePreview> exercisesList,
                                                    boolean isEditMode, boolean isForceEditMode, long userTargetId) {
        LOGD(TAG, ">> UPDATE DESCRIPTION");
        return new TrainingPartJob(trainingId, trainingPart, description, exercisesList, isEditMode, isForceEditMode, Action.UPDATE_DESCRIPTION, userTargetId);
    }

    /**
     * Only the field that matches the action goes into the request params. The server therefore
     * gets either a name or a description, and every other field of the new
     * SetTrainingPartRequestParams keeps its default.
     */
    private TrainingPartJob(String trainingId, TrainingPart trainingPart, String name, ArrayList<ExercisePreview> exercisesList, boolean isEditMode, boolean isForceEditMode, Action action,
                            long userTargetId) {
        super(trainingId);
        mAction = action;
        mSetTrainingPartRequestParams = new SetTrainingPartRequestParams();
        mUserTargetId = userTargetId;
        mExercisesList = exercisesList;
        mIsForceEditMode = isForceEditMode;
        if (mAction == Action.UPDATE_NAME) {
            mName = name;
            mSetTrainingPartRequestParams.name = name;
        }
        if (mAction == Action.UPDATE_DESCRIPTION) {
            mDescription = name;
            mSetTrainingPartRequestParams.description = name;
        }
        mTrainingPart = trainingPart;
        mTrainingPartId = mTrainingPart.getId();
        mIsEditMode = isEditMode;
    }

    public static TrainingPartJob updateFromWorkoutTemplate(String trainingId, TrainingPart trainingPart, WorkoutTemplate workoutTemplate, boolean isEditMode, boolean isForceEditMode,
                                                            long userTargetId) {
        return new TrainingPartJob(trainingId, trainingPart, workoutTemplate, isEditMode, isForceEditMode, userTargetId);
    }

    /**
     * Name, description and tips are read from the template, but only the template id, as a
     * decimal string, and the variation are sent. The template's content is copied into the part
     * later, by copyOf in onAdded.
     */
    private TrainingPartJob(String trainingId, TrainingPart trainingPart, WorkoutTemplate workoutTemplate, boolean isEditMode, boolean isForceEditMode, long userTargetId) {
        super(trainingId);
        LOGD(TAG, ">> ADD FROM WORKOUT_BY_MUSCLES TEMPLATE ");
        mAction = Action.ADD_FROM_WORKOUT_TEMPLATE;
        mUserTargetId = userTargetId;
        mIsForceEditMode = isForceEditMode;
        mWorkoutTemplate = workoutTemplate;
        mTrainingPart = trainingPart;
        mTrainingPartId = trainingPart.getId();
        mIsEditMode = isEditMode;
        mName = workoutTemplate.name;
        mDescription = workoutTemplate.getDescription();
        mTips = workoutTemplate.getTips();
        mSetTrainingPartRequestParams = new SetTrainingPartRequestParams();
        mSetTrainingPartRequestParams.workoutTemplateId = Long.toString(workoutTemplate.id);
        if (workoutTemplate instanceof WorkoutTemplateWod) {
            long variationId = ((WorkoutTemplateWod) workoutTemplate).getCurrentVariationId();
            // A current variation id of -1 leaves defaultVariationId unset, so only a real
            // variation of a WOD template is sent.
            if (variationId != -1)
                mSetTrainingPartRequestParams.defaultVariationId = Long.toString(variationId);
        }
    }

    public static TrainingPartJob updateLevel(String trainingId, TrainingPart trainingPart, int partLevel, boolean isEditMode, boolean isForceEditMode, long userTargetId) {
        return new TrainingPartJob(trainingId, trainingPart, partLevel, isEditMode, isForceEditMode, userTargetId);
    }

    /**
     * Resolves the part through the holder before the checks, so the score-filled test and the
     * state test read that copy when one exists.
     */
    private TrainingPartJob(String trainingId, TrainingPart trainingPart, int partLevel, boolean isEditMode, boolean isForceEditMode, long userTargetId) {
        super(trainingId);
        LOGD(TAG, ">> UPDATE LEVEL");
        try {
            mAction = Action.UPDATE_LEVEL;
            mUserTargetId = userTargetId;
            mIsForceEditMode = isForceEditMode;
            mPartLevel = partLevel;
            mTrainingPart = trainingPart;
            mTrainingPartId = mTrainingPart.getId();
            mIsEditMode = isEditMode;
            TrainingPart trainingPartRef = tryToGetTrainingPartFromHolder(mTrainingPart.getId());
            mTrainingPart = trainingPartRef == null ? mTrainingPart : trainingPartRef;
            if (((TrainingPartWod) mTrainingPart).isScoreFill() && (mTrainingPart.state != ContentState.TODO && mTrainingPart.state != ContentState.IN_PROGRESS)) {
                setMuteOnRunProcess(true);
            } else {
                mSetTrainingPartRequestParams = new SetTrainingPartRequestParams();
                mSetTrainingPartRequestParams.defaultVariationId = Long.toString(((TrainingPartWod) trainingPart).getVariationId(partLevel));
            }
        } catch (Exception e) {
            LOGE(TAG, "Training critical error #" + mTrainingId, e);
            mAction = Action.NONE;
            CrashlyticsUtils.log(TAG, e);
            EventBus.getDefault().post(new CrashTrainingEventJob());
        }
    }

    public static TrainingPartJob updateScoreType(String trainingId, TrainingPart trainingPart, int scoreType, boolean isEditMode, boolean isForceEditMode, long userTargetId) {
        return new TrainingPartJob(trainingId, trainingPart, new int[]{scoreType}, isEditMode, isForceEditMode, userTargetId);
    }

    public static TrainingPartJob updateScoreTypes(String trainingId, TrainingPart trainingPart, int[] scoreTypes, boolean isEditMode, boolean isForceEditMode, long userTargetId) {
        return new TrainingPartJob(trainingId, trainingPart, scoreTypes, isEditMode, isForceEditMode, userTargetId);
    }

    /**
     * setScoreTypesValue changes the part here, before the job is added, and its resulting
     * scoreTypes field is what the request sends. onAdded only posts the event and persists. A
     * single type from updateScoreType arrives as a one-element array.
     */
    private TrainingPartJob(String trainingId, TrainingPart trainingPart, int[] scoreTypes, boolean isEditMode, boolean isForceEditMode, long userTargetId) {
        super(trainingId);
        LOGD(TAG, ">> UPDATE SCORE TYPES");
        try {
            mAction = Action.UPDATE_SCORE_TYPES;
            mUserTargetId = userTargetId;
            mIsForceEditMode = isForceEditMode;
            mTrainingPart = trainingPart;
            mTrainingPartId = mTrainingPart.getId();
            mIsEditMode = isEditMode;
            ((TrainingPartWod) mTrainingPart).setScoreTypesValue(scoreTypes);
            mSetTrainingPartRequestParams = new SetTrainingPartRequestParams();
            mSetTrainingPartRequestParams.scoreTypes = ((TrainingPartWod) mTrainingPart).scoreTypes;
        } catch (Exception e) {
            LOGE(TAG, "Training critical error #" + mTrainingId, e);
            mAction = Action.NONE;
            CrashlyticsUtils.log(TAG, e);
            EventBus.getDefault().post(new CrashTrainingEventJob());
        }
    }

    public static TrainingPartJob updateTimer(String trainingId, TrainingPart trainingPart, TrainingPartTimer partTimer, boolean isEditMode, boolean isForceEditMode, long userTargetId) {
        return new TrainingPartJob(trainingId, trainingPart, partTimer, isEditMode, isForceEditMode, userTargetId);
    }

    /**
     * Copies each of the seven timer fields into a new TrainingPartTimer for the request rather
     * than sending partTimer itself. The part's own timer is changed only in onAdded.
     */
    private TrainingPartJob(String trainingId, TrainingPart trainingPart, TrainingPartTimer partTimer, boolean isEditMode, boolean isForceEditMode, long userTargetId) {
        super(trainingId);
        LOGD(TAG, ">> UPDATE TIMER");
        mAction = Action.UPDATE_TIMER;
        mUserTargetId = userTargetId;
        mIsForceEditMode = isForceEditMode;
        mPartTimer = partTimer;
        mTrainingPart = trainingPart;
        mTrainingPartId = mTrainingPart.getId();
        mIsEditMode = isEditMode;
        mSetTrainingPartRequestParams = new SetTrainingPartRequestParams();
        mSetTrainingPartRequestParams.timer = new TrainingPartTimer();
        mSetTrainingPartRequestParams.timer.type = partTimer.type;
        mSetTrainingPartRequestParams.timer.work = partTimer.work;
        mSetTrainingPartRequestParams.timer.rest = partTimer.rest;
        mSetTrainingPartRequestParams.timer.duration = partTimer.duration;
        mSetTrainingPartRequestParams.timer.every = partTimer.every;
        mSetTrainingPartRequestParams.timer.timeCap = partTimer.timeCap;
        mSetTrainingPartRequestParams.timer.rounds = partTimer.rounds;
    }

    /**
     * Rounds-only variant: every other score field is null. In onAdded only the round count is
     * written to the part, and the constructor mutes the run step because the action is
     * UPDATE_SCORE_ROUNDS.
     */
    public static TrainingPartJob updateScore(String trainingId, TrainingPart trainingPart, String variationId, String rounds, boolean isEditMode, boolean isForceEditMode,
                                              long userTargetId) {
        LOGD(TAG, ">> UPDATE SCORE ROUNDS");
        return new TrainingPartJob(trainingId, trainingPart, variationId, null, rounds, null, null, null, null, null, null, null, isEditMode, isForceEditMode, Action.UPDATE_SCORE_ROUNDS,
                userTargetId);
    }

    public static TrainingPartJob updateScore(String trainingId, TrainingPart trainingPart, String variationId, String duration, String rounds, String reps, String distance, String isMeters,
                                              String energy, String weight, String notes, String videoUrl, boolean isEditMode, boolean isForceEditMode, long userTargetId) {
        LOGD(TAG, ">> UPDATE SCORE");
        return new TrainingPartJob(trainingId, trainingPart, variationId, duration, rounds, reps, distance, isMeters, energy, weight, notes, videoUrl, isEditMode, isForceEditMode, Action.UPDATE_SCORE,
                userTargetId);
    }

    /**
     * Distance, energy and weight go through StringUtils.formatStringFloatToServer before they are
     * stored. The same normalized strings therefore reach both the part in onAdded and the
     * request. formattedScore and createdAt are sent as null, and the variation id is also sent as
     * defaultVariationId.
     */
    private TrainingPartJob(String trainingId, TrainingPart trainingPart, String variationId, String duration, String rounds, String reps, String distance, String isMeters,
                            String energy, String weight, String notes, String videoUrl, boolean isEditMode, boolean isForceEditMode, Action action, long userTargetId) {
        super(trainingId);
        try {
            mAction = action;
            mUserTargetId = userTargetId;
            mIsForceEditMode = isForceEditMode;
            mDuration = duration;
            mRounds = rounds;
            mReps = reps;
            mDistance = StringUtils.formatStringFloatToServer(distance);
            mIsMeters = isMeters;
            mEnergy = StringUtils.formatStringFloatToServer(energy);
            mWeight = StringUtils.formatStringFloatToServer(weight);
            mNotes = notes;
            mVideoUrl = videoUrl;
            mTrainingPart = trainingPart;
            mVariationId = variationId;
            mTrainingPartId = mTrainingPart.getId();
            mIsEditMode = isEditMode;
            mSetTrainingPartRequestParams = new SetTrainingPartRequestParams();
            mSetTrainingPartRequestParams.score = new TrainingPartScore();
            mSetTrainingPartRequestParams.score.variationId = mVariationId;
            mSetTrainingPartRequestParams.score.formattedScore = null;
            mSetTrainingPartRequestParams.score.time = mDuration;
            mSetTrainingPartRequestParams.score.rounds = mRounds;
            mSetTrainingPartRequestParams.score.reps = mReps;
            mSetTrainingPartRequestParams.score.distance = mDistance;
            mSetTrainingPartRequestParams.score.energy = mEnergy;
            mSetTrainingPartRequestParams.score.weight = mWeight;
            mSetTrainingPartRequestParams.score.isMeters = mIsMeters;
            mSetTrainingPartRequestParams.score.video = mVideoUrl;
            mSetTrainingPartRequestParams.score.notes = mNotes;
            mSetTrainingPartRequestParams.score.createdAt = null;
            mSetTrainingPartRequestParams.defaultVariationId = variationId;
            // The switch to the holder's copy comes after the params are built, so onAdded writes
            // the score into the holder's part whenever the holder has one.
            TrainingPart trainingPartRef = tryToGetTrainingPartFromHolder(mTrainingPart.getId());
            mTrainingPart = trainingPartRef == null ? mTrainingPart : trainingPartRef;
            // Only the rounds-only variant is muted. A full UPDATE_SCORE sends its request in
            // onRunTreatment.
            setMuteOnRunProcess(mAction == Action.UPDATE_SCORE_ROUNDS);
        } catch (Exception e) {
            LOGE(TAG, "Training critical error #" + mTrainingId, e);
            mAction = Action.NONE;
            CrashlyticsUtils.log(TAG, e);
            EventBus.getDefault().post(new CrashTrainingEventJob());
        }
    }

    public static TrainingPartJob clearScore(String trainingId, TrainingPart trainingPart, boolean isEditMode, boolean isForceEditMode, long userTargetId) {
        return new TrainingPartJob(trainingId, trainingPart, isEditMode, isForceEditMode, userTargetId);
    }

    /**
     * This constructor sets no mTrainingPartId and no request params, and CLEAR_SCORE has no case
     * in onRunTreatment. Clearing is therefore applied in onAdded only.
     */
    private TrainingPartJob(String trainingId, TrainingPart trainingPart, boolean isEditMode, boolean isForceEditMode, long userTargetId) {
        super(trainingId);
        LOGD(TAG, ">> CLEAR SCORE");
        try {
            mAction = Action.CLEAR_SCORE;
            mIsForceEditMode = isForceEditMode;
            mUserTargetId = userTargetId;
            mTrainingPart = trainingPart;
            mIsEditMode = isEditMode;
            TrainingPart trainingPartRef = tryToGetTrainingPartFromHolder(mTrainingPart.getId());
            mTrainingPart = trainingPartRef == null ? mTrainingPart : trainingPartRef;
            setMuteOnRunProcess(true);
        } catch (Exception e) {
            LOGE(TAG, "Training critical error #" + mTrainingId, e);
            mAction = Action.NONE;
            CrashlyticsUtils.log(TAG, e);
            EventBus.getDefault().post(new CrashTrainingEventJob());
        }
    }

    /**
     * Read-only query. Its answer arrives as a GetTrainingPartInProgressEventJob posted from
     * onAdded, and it makes no server call.
     */
    public static TrainingPartJob getPartInProgress(String trainingId, Training training, TrainingPartsList trainingParts, long userTargetId) {
        return new TrainingPartJob(trainingId, training, trainingParts, userTargetId);
    }

    private TrainingPartJob(String trainingId, Training training, TrainingPartsList trainingParts, long userTargetId) {
        super(trainingId);
        LOGD(TAG, ">> GET PART IN PROGRESS");
        mAction = Action.GET_PART_IN_PROGRESS;
        mTraining = training;
        mUserTargetId = userTargetId;
        mTrainingParts = trainingParts;
    }

    public static TrainingPartJob isAnotherPartInProgress(String trainingId, TrainingPartsList trainingParts, TrainingPart trainingPart, boolean isEditMode, long userTargetId) {
        return new TrainingPartJob(trainingId, trainingParts, trainingPart, isEditMode, userTargetId);
    }

    private TrainingPartJob(String trainingId, TrainingPartsList trainingParts, TrainingPart trainingPart, boolean isEditMode, long userTargetId) {
        super(trainingId);
        LOGD(TAG, ">> CHECK ANOTHER PART IN PROGRESS");
        mAction = Action.CHECK_ANOTHER_PART_IN_PROGRESS;
        mIsEditMode = isEditMode;
        mUserTargetId = userTargetId;
        mTrainingParts = trainingParts;
        mTrainingPart = trainingPart;
    }

    /**
     * Passes -1 and a null rest time, so in onAdded only the state branch can run.
     */
    public static TrainingPartJob updatePartState(String trainingId, TrainingPart trainingPart, ContentState partState, boolean isEditMode, boolean isForceEditMode,
                                                  boolean startTimerAllowed, long userTargetId) {
        return new TrainingPartJob(trainingId, trainingPart, partState, -1, null, isEditMode, isForceEditMode, startTimerAllowed, userTargetId);
    }

    /**
     * Passes a null state and always allows timers. mTrainingPartState then stays null, and
     * onAdded takes the rest-time branch for a bodybuilding part with a non-empty rest time.
     */
    public static TrainingPartJob updateRestTime(String trainingId, TrainingPart trainingPart, int position, String restTime, boolean isEditMode, boolean isForceEditMode, long userTargetId) {
        return new TrainingPartJob(trainingId, trainingPart, null, position, restTime, isEditMode, isForceEditMode, true, userTargetId);
    }

    private TrainingPartJob(String trainingId, TrainingPart trainingPart, ContentState partState, int position, String restTime, boolean isEditMode, boolean isForceEditMode,
                            boolean startTimerAllowed, long userTargetId) {
        // The second argument to the base constructor is 120 when the target state is FINISHED and
        // 0 for any other or null state.
        super(trainingId, partState == ContentState.FINISHED ? 120 : 0);
        LOGD(TAG, ">> UPDATE PART");
        try {
            mAction = Action.UPDATE_PART;
            mTrainingPart = trainingPart;
            mUserTargetId = userTargetId;
            // A null part is accepted for the id. A non-null partState still needs a non-null
            // trainingPart, because its state is read below.
            mTrainingPartId = trainingPart != null ? mTrainingPart.getId() : null;
            mIsEditMode = isEditMode;
            mIsForceEditMode = isForceEditMode;
            mRestTime = restTime;
            mItemListPosition = position;
            mStartTimerAllowed = startTimerAllowed;
            mSetTrainingPartRequestParams = new SetTrainingPartRequestParams();
            if (trainingPart != null) {
                TrainingPart trainingPartRef = tryToGetTrainingPartFromHolder(mTrainingPartId);
                // Prefer the holder copy, which gets mutated and later shown; fall back to the
                // given part when the holder has none.
                mTrainingPart = trainingPartRef == null ? mTrainingPart : trainingPartRef;
            }
            if (partState != null) {
                // the state change is checked against the part given by the caller
                if (trainingPart.state != partState) {
                    // Asking for the state the part already has goes to the else branch and sets
                    // mIsCanceled, so onAdded and onRunTreatment both skip and nothing is sent.
                    mTrainingPartState = partState;
                    if (mTrainingPartState == ContentState.FINISHED || mTrainingPartState == ContentState.CANCELED) {
                        // Elapsed time is whole seconds since startedAt, with the millisecond
                        // division truncating. For example, 95,400 ms gives "95". For this reason
                        // startedAt must already be set before a part is finished or canceled.
                        mTrainingPartDuration = Long.toString(Math.round((DateTime.now().getMillis() - mTrainingPart.startedAt.getMillis()) / 1000));
                        if (mTrainingPart instanceof TrainingPartCrossTraining) {
                            // Cross-training parts lose 5 seconds and never go below zero: 95
                            // becomes 90, and 3 becomes 0.
                            mTrainingPartDuration = Long.toString(Math.max(0, toLong(mTrainingPartDuration) - 5));
                            // For a WOD scored by TIME or TIME_DESC, the adjusted duration also
                            // becomes the score time, both on the part now and in the score block
                            // of the request.
                            if (mTrainingPart instanceof TrainingPartWod && (((TrainingPartWod) mTrainingPart).hasScore(TrainingPartScoreType.TIME) ||
                                    ((TrainingPartWod) mTrainingPart).hasScore(TrainingPartScoreType.TIME_DESC))) {
                                ((TrainingPartWod) mTrainingPart).setScoreTime(mTrainingPartDuration);
                                mSetTrainingPartRequestParams.score = new TrainingPartScore();
                                mSetTrainingPartRequestParams.score.time = mTrainingPartDuration;
                            }
                        }
                        // A finished bodybuilding part records the current epoch milliseconds as
                        // restTimerStartedAt. A canceled one does not.
                        if (mTrainingPart instanceof TrainingPartBodybuilding) {
                            if (mTrainingPartState == ContentState.FINISHED) {
                                ((TrainingPartBodybuilding) mTrainingPart).restTimerStartedAt = DateTime.now().getMillis();
                            }
                        }
                    } else if (mTrainingPartState == ContentState.IN_PROGRESS) {
                        // startedAt is set here, in the constructor, so the request and the timer
                        // events started in onAdded use the same instant.
                        mTrainingPart.startedAt = DateTime.now();
                        mTrainingPartStartedAt = mTrainingPart.startedAt;
                    } else if (mTrainingPartState == ContentState.TODO) {
                        mTrainingPart.startedAt = null;
                        if (mTrainingPart instanceof TrainingPartWod) ((TrainingPartWod) mTrainingPart).setScoreNbRounds(null);
                    }
                } else mIsCanceled = true;
            }
            // mName, mDescription and mTips are never assigned by this constructor, so these three
            // are sent as null. State, duration and startedAt stay null unless the matching branch
            // above set them.
            mSetTrainingPartRequestParams.name = mName;
            mSetTrainingPartRequestParams.description = mDescription;
            mSetTrainingPartRequestParams.tips = mTips;
            mSetTrainingPartRequestParams.state = mTrainingPartState;
            mSetTrainingPartRequestParams.duration = mTrainingPartDuration;
            mSetTrainingPartRequestParams.startedAt = mTrainingPartStartedAt;
            mSetTrainingPartRequestParams.partRestTime = mRestTime;
        } catch (Exception e) {
            LOGE(TAG, "Training critical error #" + mTrainingId, e);
            mAction = Action.NONE;
            CrashlyticsUtils.log(TAG, e);
            EventBus.getDefault().post(new CrashTrainingEventJob());
        }
    }

    public static TrainingPartJob deletePart(String trainingId, TrainingPartsList parts, int partPosition, String trainingPartId, long userTargetId) {
        return new TrainingPartJob(trainingId, parts, partPosition, trainingPartId, userTargetId);
    }

    /**
     * Removes the first part with the given id from the shared list at once, holding the list's
     * lock while it scans. The removed part is kept for the timer check in onAdded.
     * trainingPartPosition is only passed on in the delete event.
     */
    private TrainingPartJob(String trainingId, TrainingPartsList trainingParts, int trainingPartPosition, String trainingPartId, long userTargetId) {
        super(trainingId);
        LOGD(TAG, ">> DELETE PART");
        try {
            mAction = Action.DELETE_PART;
            mUserTargetId = userTargetId;
            mTrainingParts = trainingParts;
            mTrainingPartPosition = trainingPartPosition;
            mTrainingPartId = trainingPartId;
            // The lock is the list object itself, so it only orders this removal against other
            // code that also synchronizes on the same list.
            synchronized (trainingParts) {
                int partsCount = mTrainingParts.size();
                for (int i = 0; i < partsCount; i++) {
                    if (mTrainingParts.get(i).getId().equals(trainingPartId)) {
                        mTrainingPart = mTrainingParts.remove(i);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LOGE(TAG, "Training critical error #" + mTrainingId, e);
            mAction = Action.NONE;
            CrashlyticsUtils.log(TAG, e);
            EventBus.getDefault().post(new CrashTrainingEventJob());
        }
    }

    public static TrainingPartJob reorderParts(String trainingId, TrainingPartsList trainingParts, ArrayList<Integer> selectedPositions, int partToSelectPosition, boolean isUndoAction,
                                               long userTargetId) {
        return new TrainingPartJob(trainingId, trainingParts, selectedPositions, partToSelectPosition, isUndoAction, userTargetId);
    }

    /**
     * selectedPositions lists current indexes in their new order. The part at
     * selectedPositions.get(i) gets position i + 1, and the list is then sorted by position. With
     * [2, 0, 1] on three parts, the former third part comes first and the other two follow. The
     * base constructor gets 1000 as its second argument.
     */
    private TrainingPartJob(String trainingId, TrainingPartsList trainingParts, ArrayList<Integer> selectedPositions, int partToSelectPosition, boolean isUndoAction,
                            long userTargetId) {
        super(trainingId, 1000);
        LOGD(TAG, ">> REORDER PARTS");
        try {
            mAction = Action.REORDER_PARTS;
            mTrainingParts = trainingParts;
            mUserTargetId = userTargetId;
            mIsUndoAction = isUndoAction;
            mPartToSelectPostion = partToSelectPosition;
            int selectedPositionsCount = selectedPositions.size();
            // Parts left out of selectedPositions keep their old position value and are sorted
            // among the renumbered ones. An index out of range throws and lands in the catch
            // block.
            for (int i = 0; i < selectedPositionsCount; i++) trainingParts.get(selectedPositions.get(i)).position = i + 1;
            // Sorting changes the caller's list in place. Anything holding the same list sees the
            // new order before the server call.
            Collections.sort(trainingParts, (lhs, rhs) -> lhs.position - rhs.position);
            mTrainingPartsId = new ArrayList<>();
            int partsCount = trainingParts.size();
            for (int i = 0; i < partsCount; i++) mTrainingPartsId.add(mTrainingParts.get(i).getId());
        } catch (Exception e) {
            LOGE(TAG, "Training critical error #" + mTrainingId, e);
            mAction = Action.NONE;
            CrashlyticsUtils.log(TAG, e);
            EventBus.getDefault().post(new CrashTrainingEventJob());
        }
    }

    public static TrainingPartJob createExercisesListFromPart(String trainingId, TrainingPart trainingPart, ArrayList<ExerciseListItem> itemsList, long userTargetId) {
        return new TrainingPartJob(trainingId, trainingPart, itemsList, userTargetId);
    }

    /**
     * Only stores inputs. onAdded fills itemsList from the part with ExerciseListItem.builder and
     * posts the result, and no request is sent.
     */
    private TrainingPartJob(String trainingId, TrainingPart trainingPart, ArrayList<ExerciseListItem> itemsList, long userTargetId) {
        super(trainingId);
        LOGD(TAG, ">> CREATE ITEMS LIST PART");
        mAction = Action.CREATE_ITEMS_LIST_PART;
        mUserTargetId = userTargetId;
        mTrainingPart = trainingPart;
        mItemsList = itemsList;
    }

    @Override
    public void onAdded() {
        // Applies the action to the in-memory data. mIsCanceled, set when an UPDATE_PART would not
        // change the state, skips everything. Any exception is logged and broadcast as a crash
        // event instead of propagating out of the job.
        try {
            if (!mIsCanceled) {
                // Counts exercise contents flagged isRecord while a finished bodybuilding part is
                // totalled. The count is stored as nbRecords.
                int pr = 0;
                //region MAJ TRAINING PART
                switch (mAction) {
                    //region UPDATE PART
                    case UPDATE_PART: {
                        if (mTrainingPartState != null) {
                            //Update part state
                            mTrainingPart.state = mTrainingPartState;
                            if (mTrainingPart.state == ContentState.FINISHED || mTrainingPart.state == ContentState.CANCELED) {
                                // Timers are stopped through TrainingPartSetJob.stopTimers for a
                                // canceled part, or for a finished non-cross-training part whose
                                // rest timer is not IDLE. A finished cross-training part, or one
                                // with an idle rest timer, keeps its timers handled below.
                                if (mTrainingPart.state != ContentState.FINISHED
                                        || (!(mTrainingPart instanceof TrainingPartCrossTraining) && ((TrainingPartBodybuilding) mTrainingPart).restTimerState != TimerState.IDLE)) {
                                    MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartSetJob.stopTimers(mTrainingId));
                                } else {
                                    // When setTimersInProgress returns a part, a set-timer update
                                    // with mRefreshList true is posted. A bodybuilding part with
                                    // rest time left then starts its rest timer, and a
                                    // cross-training part has its go timer stopped.
                                    if (setTimersInProgress(-1L) != null) EventBus.getDefault().post(new UpdateTrainingPartSetTimerEventJob(mTrainingId, mTrainingPart.getId(), true));
                                    if (mTrainingPart instanceof TrainingPartBodybuilding) {
                                        // The rest timer starts only when toInt of
                                        // restTimerRemainingDuration is above 0. The remaining
                                        // value string is passed to the service unchanged.
                                        if (toInt(((TrainingPartBodybuilding) mTrainingPart).restTimerRemainingDuration) > 0) {
                                            ((TrainingPartBodybuilding) mTrainingPart).restTimerState = TimerState.IN_PROGRESS;
                                            EventBus.getDefault().post(new TrainingTimersService.StartRestTimerEvent(null, ((TrainingPartBodybuilding) mTrainingPart).restTimerRemainingDuration, mTrainingId,
                                                    mTrainingPart.getId()));
                                        }
                                    } else stopGoTimer();
                                }
                                //Update duration and records
                                refreshTrainingPartExercisesRecords(mTrainingPart.getId(), MyApplication.getInstance().getDataHolder().getTrainingHolder().getTrainingParts(), mTrainingPart,
                                        mIsEditMode, mIsForceEditMode);
                                // The duration computed in the constructor is copied onto the
                                // part, after the records refresh and before the bodybuilding
                                // totals.
                                mTrainingPart.duration = mTrainingPartDuration;
                                // Totals for a finished bodybuilding part: each content adds
                                // weight times reps, and the product is doubled when the exercise
                                // uses double weight or the content is unilateral. A drop set adds
                                // one product per drop. Example: 20 × 10 with double weight adds
                                // 400, and a drop set of 20 × 8 then 15 × 6 adds 160 + 90 = 250.
                                // The results replace distance, weight and nbRecords as strings,
                                // and energy is cleared.
                                if (mTrainingPart instanceof TrainingPartBodybuilding) {
                                    float volume = 0f;
                                    float distance = 0f;
                                    if (((TrainingPartBodybuilding) mTrainingPart).sets != null) {
                                        for (TrainingSet set : ((TrainingPartBodybuilding) mTrainingPart).sets) {
                                            for (TrainingSetContent setContent : set.sets) {
                                                if (setContent instanceof TrainingSetContentExercise) {
                                                    pr += ((TrainingSetContentExercise) setContent).isRecord ? 1 : 0;
                                                    if (setContent instanceof TrainingSetContentDurationRepWeightBand) {
                                                        ExercisePreview exercisePreview = getLinkedExercise(mTrainingPart, ((TrainingSetContentExercise) setContent).exerciseId);
                                                        // When the linked exercise does not support reps,
                                                        // the reps factor is 1, so only the weight counts.
                                                        // For example, 30 adds 30, or 60 when doubled.
                                                        boolean repsAvailable = exercisePreview.isRepsSupported();
                                                        boolean showDoubleWeight = exercisePreview.isDoubleWeight | toBoolean(((TrainingSetContentExercise) setContent).getUnilateral());
                                                        if (((TrainingSetContentExercise) setContent).setType == SetType.DROP) {
                                                            if (((TrainingSetContentExercise) setContent).dropSets != null) {
                                                                for (DropSet dropSet : ((TrainingSetContentExercise) setContent).dropSets) {
                                                                    volume += (showDoubleWeight ? 2 : 1) *
                                                                            (toFloat(getValueWithoutSuggestion(((TrainingSetContentDurationRepWeightBand) setContent).getWeight(dropSet))) *
                                                                                    (repsAvailable ? toInt(getValueWithoutSuggestion(((TrainingSetContentDurationRepWeightBand) setContent).getNbReps(dropSet))) : 1));
                                                                }
                                                            }
                                                        } else
                                                            volume += (showDoubleWeight ? 2 : 1) *
                                                                    (toFloat(getValueWithoutSuggestion(((TrainingSetContentExercise) setContent).getWeight())) *
                                                                            (repsAvailable ? toInt(getValueWithoutSuggestion(((TrainingSetContentExercise) setContent).getNbReps())) : 1));
                                                    }
                                                    // Distance is summed for every exercise content
                                                    // through DistanceUnits.toBaseUnit with its meters
                                                    // flag, including contents that add no volume.
                                                    // Suggested values are copied into the real values
                                                    // only after these totals are read.
                                                    distance += DistanceUnits.toBaseUnit(getValueWithoutSuggestion(((TrainingSetContentExercise) setContent).getDistance()),
                                                            ((TrainingSetContentExercise) setContent).getDistanceIsMeters());
                                                    ((TrainingSetContentExercise) setContent).copySuggestedValuesIntoValues();
                                                }
                                            }
                                        }
                                    }
                                    ((TrainingPartBodybuilding) mTrainingPart).distance = Float.toString(distance);
                                    ((TrainingPartBodybuilding) mTrainingPart).weight = Float.toString(volume);
                                    ((TrainingPartBodybuilding) mTrainingPart).energy = null;
                                    ((TrainingPartBodybuilding) mTrainingPart).nbRecords = Integer.toString(pr);
                                }
                            } else if (mTrainingPart.state == ContentState.IN_PROGRESS) {
                                // Starting a part refreshes the exercise records from the holder's
                                // parts before any timer starts.
                                refreshTrainingPartExercisesRecords(mTrainingPart.getId(), MyApplication.getInstance().getDataHolder().getTrainingHolder().getTrainingParts(), mTrainingPart, mIsEditMode,
                                        mIsForceEditMode);
                                // Timers start only when the caller allows it and the part is
                                // cross-training. A WOD with a timer gets the service timer of its
                                // type. Any other cross-training part gets a go timer built with
                                // "5", with startedAt from the constructor as its start.
                                if (mStartTimerAllowed && mTrainingPart instanceof TrainingPartCrossTraining) {
                                    if (mTrainingPart instanceof TrainingPartWod && ((TrainingPartWod) mTrainingPart).hasTimer()) {
                                        if (((TrainingPartWod) mTrainingPart).hasTimer()) {
                                            // Each timer type passes its own fields: TABATA passes
                                            // work, rest and rounds, EMOM passes every and rounds,
                                            // FOR_TIME passes timeCap and rounds, and AMRAP passes
                                            // duration. Rounds are converted with toInt, and any
                                            // other type starts nothing. The part id is passed
                                            // twice, once as the timer's id and once as the part
                                            // id.
                                            switch (((TrainingPartWod) mTrainingPart).timer.type) {
                                                //region TABATA
                                                case TABATA:
                                                    EventBus.getDefault().post(new TrainingTimersService.StartTabataTimerEvent(mTrainingPart.getId(), ((TrainingPartWod) mTrainingPart).timer.work,
                                                            ((TrainingPartWod) mTrainingPart).timer.rest, toInt(((TrainingPartWod) mTrainingPart).timer.rounds), mTrainingPart.startedAt.getMillis(), mTrainingId,
                                                            mTrainingPart.getId()));
                                                    break;
                                                //endregion
                                                //region EMOM
                                                case EMOM:
                                                    EventBus.getDefault().post(new TrainingTimersService.StartEmomTimerEvent(mTrainingPart.getId(), ((TrainingPartWod) mTrainingPart).timer.every,
                                                            toInt(((TrainingPartWod) mTrainingPart).timer.rounds), mTrainingPart.startedAt.getMillis(), mTrainingId, mTrainingPart.getId()));
                                                    break;
                                                //endregion
                                                //region FOR TIME
                                                case FOR_TIME:
                                                    EventBus.getDefault().post(new TrainingTimersService.StartForTimeTimerEvent(mTrainingPart.getId(), ((TrainingPartWod) mTrainingPart).timer.timeCap,
                                                            toInt(((TrainingPartWod) mTrainingPart).timer.rounds), mTrainingPart.startedAt.getMillis(), mTrainingId, mTrainingPart.getId()));
                                                    break;
                                                //endregion
                                                //region AMRAP
                                                case AMRAP:
                                                    EventBus.getDefault().post(new TrainingTimersService.StartAmrapTimerEvent(mTrainingPart.getId(), ((TrainingPartWod) mTrainingPart).timer.duration,
                                                            mTrainingPart.startedAt.getMillis(), mTrainingId, mTrainingPart.getId()));
                                                    break;
                                                default:
                                                    break;
                                                //endregion
                                            }
                                        }
                                    } else {
                                        EventBus.getDefault().post(
                                                new TrainingTimersService.StartGoTimerEvent(Integer.toString(5), mTrainingPart.getId(), null,
                                                        mTrainingPart.startedAt.getMillis(), mTrainingId, mTrainingPart.getId()));
                                    }
                                }
                            } else if (mTrainingPart.state == ContentState.TODO) {
                                if (mTrainingPart instanceof TrainingPartCrossTraining) stopGoTimer();
                                if (mTrainingPart instanceof TrainingPartWod) ((TrainingPartWod) mTrainingPart).setScoreNbRounds(null);
                            }
                            // After any state change, the can-be-finished flag is recomputed, with
                            // true passed for WOD parts. The part is then posted, with
                            // startNextPart true only when it just became FINISHED.
                            updateTrainingPartCanBeFinished(mTrainingPart, mTrainingPart instanceof TrainingPartWod);
                            EventBus.getDefault().post(new UpdateTrainingPartEventJob(true, false, mTrainingId, mTrainingPart, (mTrainingPart.state == ContentState.FINISHED)));
                        } else if (!TextUtils.isEmpty(mRestTime) && mTrainingPart instanceof TrainingPartBodybuilding) {
                            ((TrainingPartBodybuilding) mTrainingPart).restTime = mRestTime;
                            ((TrainingPartBodybuilding) mTrainingPart).restTimerRemainingDuration = mRestTime;
                            // Rest-time update: the configured rest time and its remaining
                            // countdown both take the new value. The list row given by the caller
                            // is passed back in the event.
                            EventBus.getDefault().post(new UpdateTrainingPartRestTimerEventJob(mTrainingId, mTrainingPart.getId(), mItemListPosition));
                        }
                        // Queued for every UPDATE_PART, including one where neither branch above
                        // changed the part.
                        MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.updateDb());
                    }
                    break;
                    //endregion
                    //region ADD WARM UP PART - ADD COOL DOWN PART - ADD WOD PART - ADD STRENGTH PART - ADD PART
                    case ADD_WARMUP_PART:
                    case ADD_COOLDOWN_PART:
                    case ADD_WOD_PART:
                    case ADD_STRENGTH_PART:
                    case ADD_PART: {
                        // The part is built here rather than in the constructor. Its class follows
                        // the action, and ADD_PART gives a TrainingPartBodybuilding.
                        mTrainingPart = null;
                        if (mAction == Action.ADD_WARMUP_PART) mTrainingPart = new TrainingPartWarmup();
                        else if (mAction == Action.ADD_COOLDOWN_PART) mTrainingPart = new TrainingPartCoolDown();
                        else if (mAction == Action.ADD_WOD_PART) mTrainingPart = new TrainingPartWod();
                        else if (mAction == Action.ADD_STRENGTH_PART) mTrainingPart = new TrainingPartStrength();
                        else mTrainingPart = new TrainingPartBodybuilding();

                        // tempId holds the generated id, which is also sent to the server, and
                        // isAdd marks the part as new.
                        mTrainingPart.tempId = mTrainingPartId;
                        mTrainingPart.isAdd = true;
                        mTrainingPart.position = mLastTrainingPartPosition + 1;
                        mTrainingPart.state = ContentState.TODO;
                        // In force-edit mode startedAt is set now, because the FINISHED update
                        // queued at the end of this case computes the part's duration from it.
                        mTrainingPart.startedAt = mIsForceEditMode ? DateTime.now() : null;
                        // Cross-training parts take the generated name. Any other part is treated
                        // as bodybuilding, with an IDLE rest timer and a rest time of 120 that is
                        // also its remaining duration.
                        if (mTrainingPart instanceof TrainingPartCrossTraining) ((TrainingPartCrossTraining) mTrainingPart).name = mName;
                        else {
                            ((TrainingPartBodybuilding) mTrainingPart).restTimerState = TimerState.IDLE;
                            ((TrainingPartBodybuilding) mTrainingPart).restTime = Integer.toString(120);
                            ((TrainingPartBodybuilding) mTrainingPart).restTimerRemainingDuration = ((TrainingPartBodybuilding) mTrainingPart).restTime;
                        }

                        // Chooses the list index. A warm-up goes to 0, and a cool-down is
                        // appended. Any other part is appended, or inserted just before a trailing
                        // cool-down: with [Warmup, Wod, CoolDown], a new WOD lands at index 2. A
                        // selection index is reported only when the part lands before existing
                        // parts, and -1 otherwise.
                        int lastTrainingPartPosition = mTrainingParts.size();
                        boolean isSetTrainingPartSelected = false;
                        if (mAction == Action.ADD_WARMUP_PART) {
                            // warm up always goes first
                            lastTrainingPartPosition = 0;
                            if (mTrainingParts.size() > 0) isSetTrainingPartSelected = true;
                        } else if (mAction == Action.ADD_COOLDOWN_PART) lastTrainingPartPosition = mTrainingParts.size();
                        else if (mTrainingParts.size() > 0) {
                            if (mTrainingParts.get(mTrainingParts.size() - 1) instanceof TrainingPartCoolDown) {
                                lastTrainingPartPosition = mTrainingParts.size() - 1;
                                isSetTrainingPartSelected = true;
                            }
                        }
                        // Inserts into the shared list at once, so the part is shown before the
                        // server's reply, which arrives later as a second AddTrainingPartEventJob.
                        mTrainingParts.add(lastTrainingPartPosition, mTrainingPart);
                        EventBus.getDefault().post(
                                new AddTrainingPartEventJob(mTrainingId, mTrainingPart, isSetTrainingPartSelected ? lastTrainingPartPosition : -1, false));
                        MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.updateDb());
                        // A part added in force-edit mode is finished straight away by a second
                        // job that allows timers and reuses this job's edit flags and target user.
                        if (mIsForceEditMode)
                            MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartJob.updatePartState(mTrainingId, mTrainingPart, ContentState.FINISHED, mIsEditMode,
                                    mIsForceEditMode, true, mUserTargetId));
                    }
                    break;
                    //endregion
                    //region UPDATE NAME
                    case UPDATE_NAME:
                        ((TrainingPartCrossTraining) mTrainingPart).name = mName;
                        // The name was set on the part just above, which requires a cross-training
                        // part. The event carries only ids.
                        EventBus.getDefault().post(new UpdateTrainingPartNameEventJob(mTrainingId, mTrainingPart.getId()));
                        MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.updateDb());
                        break;
                    //endregion
                    //region UPDATE LEVEL
                    case UPDATE_LEVEL:
                        ((TrainingPartWod) mTrainingPart).setVariationByLevelId(mPartLevel, !((TrainingPartWod) mTrainingPart).isScoreFill());
                        // setVariationByLevelId, just above, receives true only when no score is
                        // filled yet. The can-be-finished flag is then recomputed with false.
                        updateTrainingPartCanBeFinished(mTrainingPart, false);
                        EventBus.getDefault().post(new UpdateTrainingPartLevelEventJob(mTrainingId, mTrainingPart.getId()));
                        MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.updateDb());
                        break;
                    //endregion
                    //region UPDATE SCORE TYPES
                    case UPDATE_SCORE_TYPES:
                        // The score types were already written to the part in the constructor, so
                        // this branch only notifies and persists.
                        EventBus.getDefault().post(new UpdateTrainingPartScoreTypesEventJob(mTrainingId, mTrainingPart.getId()));
                        MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.updateDb());
                        break;
                    //endregion
                    //region UPDATE TIMER
                    case UPDATE_TIMER:
                        // Creates a timer when the WOD has none, then copies every field from
                        // mPartTimer and clears the part's rounds.
                        if (((TrainingPartWod) mTrainingPart).timer == null) ((TrainingPartWod) mTrainingPart).timer = new TrainingPartTimer();
                        ((TrainingPartWod) mTrainingPart).timer.type = mPartTimer.type;
                        ((TrainingPartWod) mTrainingPart).timer.duration = mPartTimer.duration;
                        ((TrainingPartWod) mTrainingPart).timer.rounds = mPartTimer.rounds;
                        ((TrainingPartWod) mTrainingPart).timer.work = mPartTimer.work;
                        ((TrainingPartWod) mTrainingPart).timer.rest = mPartTimer.rest;
                        ((TrainingPartWod) mTrainingPart).timer.every = mPartTimer.every;
                        ((TrainingPartWod) mTrainingPart).timer.timeCap = mPartTimer.timeCap;
                        ((TrainingPartWod) mTrainingPart).rounds = null;
                        EventBus.getDefault().post(new UpdateTrainingPartTimerEventJob(mTrainingId, mTrainingPart.getId()));
                        MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.updateDb());
                        break;
                    //endregion
                    //region UPDATE SCORE ROUNDS - UPDATE SCORE
                    case UPDATE_SCORE_ROUNDS:
                    case UPDATE_SCORE:
                        // A full score update selects the variation by id, parsed with toInt, and
                        // writes each score field. Both actions then set the rounds, and only
                        // UPDATE_SCORE recomputes the can-be-finished flag.
                        if (mAction == Action.UPDATE_SCORE) {
                            ((TrainingPartWod) mTrainingPart).setVariationByVariationId(toInt(mVariationId), true);
                            ((TrainingPartWod) mTrainingPart).setScoreDistance(mDistance);
                            ((TrainingPartWod) mTrainingPart).setScoreIsMeter(mIsMeters);
                            ((TrainingPartWod) mTrainingPart).setScoreTime(mDuration);
                            ((TrainingPartWod) mTrainingPart).setScoreNbReps(mReps);
                            ((TrainingPartWod) mTrainingPart).setScoreEnergy(mEnergy);
                            ((TrainingPartWod) mTrainingPart).setScoreWeight(mWeight);
                            ((TrainingPartWod) mTrainingPart).setScoreNotes(mNotes);
                            ((TrainingPartWod) mTrainingPart).setScoreVideoUrl(mVideoUrl);
                        }
                        ((TrainingPartWod) mTrainingPart).setScoreNbRounds(mRounds);
                        if (mAction == Action.UPDATE_SCORE) updateTrainingPartCanBeFinished(mTrainingPart, true);
                        EventBus.getDefault().post(new UpdateTrainingPartScoreEventJob(mTrainingId, mTrainingPart));
                        MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.updateDb());
                        break;
                    //endregion
                    //region CLEAR SCORE
                    case CLEAR_SCORE:
                        ((TrainingPartWod) mTrainingPart).clearScore();
                        // After clearScore on the WOD, the can-be-finished flag is recomputed and
                        // the cleared part is posted in the score event.
                        updateTrainingPartCanBeFinished(mTrainingPart, true);
                        EventBus.getDefault().post(new UpdateTrainingPartScoreEventJob(mTrainingId, mTrainingPart));
                        MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.updateDb());
                        break;
                    //endregion
                    //region UPDATE DESCRIPTION
                    case UPDATE_DESCRIPTION:
                        mTrainingPart.setDescription(mDescription);
                        // The exercises from the factory are added together with the part's
                        // current equipments, after the description is set.
                        mTrainingPart.addExercises(mExercisesList, mTrainingPart.getEquipments());
                        // Posted with a null part. onRunTreatment posts the same event again with
                        // the part returned by the server.
                        EventBus.getDefault().post(new UpdateTrainingPartDescriptionEventJob(mTrainingId, mTrainingPart.getId(), null));
                        MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.updateDb());
                        break;
                    //endregion
                    //region UPDATE FROM WORKOUT_BY_MUSCLES TEMPLATE
                    case ADD_FROM_WORKOUT_TEMPLATE:
                        ((TrainingPartCrossTraining) mTrainingPart).copyOf(mWorkoutTemplate);
                        // Posted with a null part after copyOf. The server's version follows from
                        // onRunTreatment.
                        EventBus.getDefault().post(new UpdateTrainingPartFromWorkoutTemplateEventJob(mTrainingId, mTrainingPart.getId(), null));
                        MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.updateDb());
                        break;
                    //endregion
                    //region GET PART IN PROGRESS
                    case GET_PART_IN_PROGRESS:
                        // Reports no part when the list is missing or the training is finished or
                        // canceled. Otherwise it reports the first IN_PROGRESS part with its
                        // index, and the return leaves onAdded at once.
                        if (mTrainingParts == null || mTraining.state == ContentState.FINISHED || mTraining.state == ContentState.CANCELED)
                            EventBus.getDefault().post(new GetTrainingPartInProgressEventJob(false, mTrainingId, -1, null));
                        else {
                            int nbTrainingParts = mTrainingParts.size();
                            for (int i = 0; i < nbTrainingParts; i++) {
                                TrainingPart trainingPart = mTrainingParts.get(i);
                                if (trainingPart.state == ContentState.IN_PROGRESS) {
                                    EventBus.getDefault().post(new GetTrainingPartInProgressEventJob(true, mTrainingId, i, trainingPart));
                                    return;
                                }
                            }
                            EventBus.getDefault().post(new GetTrainingPartInProgressEventJob(false, mTrainingId, -1, null));
                        }
                        break;
                    //endregion
                    //region IS ANOTHER TRAINING PART IN PROGRESS
                    case CHECK_ANOTHER_PART_IN_PROGRESS:
                        // Finds the first IN_PROGRESS part, casts it to TrainingPartBodybuilding
                        // and checks its sets. It reports the part only when its sets are neither
                        // all unfilled nor all finished. A null sets list, or no part in progress,
                        // reports null.
                        TrainingPart part = null;
                        if (mTrainingParts != null) {
                            for (TrainingPart trainingPart : mTrainingParts) {
                                if (trainingPart.state == ContentState.IN_PROGRESS) {
                                    part = trainingPart;
                                    if (((TrainingPartBodybuilding) part).sets != null) {
                                        int nbSetsFinished = 0, nbSetsUnfilled = 0;
                                        for (TrainingSet set : ((TrainingPartBodybuilding) part).sets) {
                                            // A set counted as finished is not checked for being
                                            // unfilled, so each set adds to at most one counter.
                                            if (isTrainingPartSetFinished(part, set, false)) nbSetsFinished++;
                                            else if (isTrainingPartSetUnfill(part, set)) nbSetsUnfilled++;
                                        }
                                        if (nbSetsUnfilled == ((TrainingPartBodybuilding) part).sets.size()) {
                                            LOGD(TAG, "Training part is in progress and all sets are unfill #" + part.getId());
                                            MyApplication.getInstance().getJobManager().addJobInBackground(
                                                    new TrainingPartJob(mTrainingId, part, ContentState.TODO, -1, null, mIsEditMode, mIsForceEditMode, true, mUserTargetId));
                                            MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartSetJob.stopTimers(mTrainingId));
                                            part = null;
                                        } else if (nbSetsFinished == ((TrainingPartBodybuilding) part).sets.size()) {
                                            // All sets finished queues a FINISHED update with
                                            // timers allowed. In both cases the report carries no
                                            // part.
                                            MyApplication.getInstance().getJobManager().addJobInBackground(
                                                    new TrainingPartJob(mTrainingId, part, ContentState.FINISHED, -1, null, mIsEditMode, mIsForceEditMode, true, mUserTargetId));
                                            part = null;
                                        }
                                    } else part = null;
                                    break;
                                }
                            }
                        }
                        EventBus.getDefault().post(new CheckAnotherTrainingPartIsInProgressEventJob(true, mTrainingId, part));
                        break;
                    //endregion
                    //region DELETE PART
                    case DELETE_PART:
                        // The timers are stopped, and the set timer is refreshed without the list,
                        // only when setTimersInProgress returns a job whose part is the removed
                        // one.
                        if (setTimersInProgress(mTrainingPart, -1L, 0).mTrainingPart == mTrainingPart) {
                            EventBus.getDefault().post(new TrainingTimersService.StopCardioTimerEvent(mTrainingId));
                            EventBus.getDefault().post(new TrainingTimersService.StopRestTimerEvent(mTrainingId));
                            EventBus.getDefault().post(new UpdateTrainingPartSetTimerEventJob(mTrainingId, mTrainingPart.getId(), false));
                        }
                        int nbTrainingParts = mTrainingParts.size();
                        // Positions are renumbered from 1 after the removal. Deleting the second
                        // of three parts leaves positions 1 and 2.
                        for (int i = 0; i < nbTrainingParts; i++) mTrainingParts.get(i).position = i + 1;
                        EventBus.getDefault().post(new DeleteTrainingPartEventJob(mTrainingId, mTrainingPartPosition, mTrainingPartId));
                        MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.updateDb());
                        break;
                    //endregion
                    //region REORDER PARTS
                    case REORDER_PARTS:
                        EventBus.getDefault().post(new ReorderTrainingPartsEventJob(mTrainingId, mPartToSelectPostion, mIsUndoAction));
                        MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.updateDb());
                        break;
                    //endregion
                    //region CREATE ITEMS LIST PART
                    case CREATE_ITEMS_LIST_PART:
                        // ExerciseListItem.builder fills mItemsList from the part before the event
                        // is posted. This action is not persisted and has no server call.
                        ExerciseListItem.builder(mTrainingPart, mItemsList);
                        EventBus.getDefault().post(new CreateTrainingPartItemsListEventJob(mTrainingId, mTrainingPart.getId()));
                        break;
                    //endregion
                    default:
                        break;
                }
                //endregion
            }
        } catch (Exception e) {
            LOGE(TAG, "Training critical error #" + mTrainingId, e);
            CrashlyticsUtils.log(TAG, e);
            EventBus.getDefault().post(new CrashTrainingEventJob());
        }
    }

    /**
     * Stops this training's go timer, then posts a set-timer update for the current part with
     * mRefreshList false.
     */
    private void stopGoTimer() {
        EventBus.getDefault().post(new TrainingTimersService.StopGoTimerEvent(mTrainingId));
        EventBus.getDefault().post(new UpdateTrainingPartSetTimerEventJob(mTrainingId, mTrainingPart.getId(), false));
    }

    /**
     * Sends the action's request to the server. All part edits share one setTrainingPart call with
     * the params built in the constructor. Actions without a case here (NONE, CLEAR_SCORE,
     * GET_PART_IN_PROGRESS, CHECK_ANOTHER_PART_IN_PROGRESS, CREATE_ITEMS_LIST_PART) send nothing.
     */
    @Override
    protected void onRunTreatment() {
        if (!mIsCanceled) {
            switch (mAction) {
                //region UPDATE NAME - UPDATE LEVEL - UPDATE SCORE TYPES - UPDATE TIMER - UPDATE SCORE ROUNDS - UPDATE SCORE - ADD FROM WORKOUT_BY_MUSCLES TEMPLATE - UPDATE DESCRIPTION - UPDATE PART
                case UPDATE_NAME:
                case UPDATE_LEVEL:
                case UPDATE_SCORE_TYPES:
                case UPDATE_TIMER:
                case UPDATE_SCORE_ROUNDS:
                case UPDATE_SCORE:
                case ADD_FROM_WORKOUT_TEMPLATE:
                case UPDATE_DESCRIPTION:
                case UPDATE_PART: {
                    getWebServicesModule().provideRestApiTraining().setTrainingPart(new RestApiTraining.OnSetTrainingPartListener() {
                        @Override
                        public void onResult(TrainingPart trainingPart) {
                            LOGD(TAG, "Successful to setTrainingPart() #" + mTrainingId + " #" + mTrainingPartId);
                            // A server reply in CANCELED or FINISHED state is posted with
                            // fromServer true. Description and template edits also post their
                            // event again with the server's part, in place of the null part posted
                            // from onAdded.
                            if (trainingPart.state == ContentState.CANCELED || trainingPart.state == ContentState.FINISHED)
                                EventBus.getDefault().post(new UpdateTrainingPartEventJob(true, true, mTrainingId, trainingPart));
                            if (mAction == Action.UPDATE_DESCRIPTION)
                                EventBus.getDefault().post(new UpdateTrainingPartDescriptionEventJob(mTrainingId, mTrainingPartId, trainingPart));
                            else if (mAction == Action.ADD_FROM_WORKOUT_TEMPLATE)
                                EventBus.getDefault().post(new UpdateTrainingPartFromWorkoutTemplateEventJob(mTrainingId, mTrainingPartId, trainingPart));
                        }

                        @Override
                        public void onFailure(GenericException exception) {
                            LOGE(TAG, "Failed to setTrainingPart() #" + mTrainingId + " #" + mTrainingPartId + " " + exception.toString(), exception);
                            treatFailedException(exception);
                        }
                    }, mTrainingId, mTrainingPartId, mSetTrainingPartRequestParams, getTimeStampRequest(), mUserTargetId);
                }
                break;
                //endregion
                //region ADD WARM UP PART - ADD COOL DOWN PART - ADD WOD PART - ADD STRENGTH PART - ADD PART
                case ADD_WARMUP_PART:
                case ADD_COOLDOWN_PART:
                case ADD_WOD_PART:
                case ADD_STRENGTH_PART:
                case ADD_PART: {
                    // ADD_PART leaves partType null.
                    TrainingPartType partType = null;
                    if (mAction == Action.ADD_WARMUP_PART) partType = TrainingPartType.WARMUP;
                    else if (mAction == Action.ADD_COOLDOWN_PART) partType = TrainingPartType.COOLDOWN;
                    else if (mAction == Action.ADD_WOD_PART) partType = TrainingPartType.WOD;
                    else if (mAction == Action.ADD_STRENGTH_PART) partType = TrainingPartType.STRENGTH;
                    // Sends the temporary id and the generated name. The server's part comes back
                    // as an AddTrainingPartEventJob with fromServer true and no selection index.
                    getWebServicesModule().provideRestApiTraining().addTrainingPart(new RestApiTraining.OnAddTrainingPartListener() {
                        @Override
                        public void onResult(TrainingPart trainingPart) {
                            LOGD(TAG, "Successful to addTrainingPart() #" + mTrainingId);
                            EventBus.getDefault().post(new AddTrainingPartEventJob(mTrainingId, trainingPart, -1, true));
                        }

                        @Override
                        public void onFailure(GenericException exception) {
                            LOGE(TAG, "Failed to addTrainingPart() #" + mTrainingId + " " + exception.toString(), exception);
                            treatFailedException(exception);
                        }
                    }, mTrainingId, mTrainingPartId, partType, mName, getTimeStampRequest(), mUserTargetId);
                }
                break;
                //endregion
                //region REORDER PARTS
                case REORDER_PARTS:
                    // Sends the whole id list built in the constructor, not only the parts that
                    // moved.
                    getWebServicesModule().provideRestApiTraining().reorderTrainingParts(new RestApiTraining.OnReorderTrainingPartsListener() {
                        @Override
                        public void onResult(RestApiBase.ResultCode code) {
                            // An ERROR result code is only logged. Exceptions go to onFailure and
                            // treatFailedException.
                            if (code == RestApiBase.ResultCode.ERROR) LOGE(TAG, "Failed to reorderTrainingParts() #" + mTrainingId);
                            else LOGD(TAG, "Successful to reorderTrainingParts() #" + mTrainingId);
                        }

                        @Override
                        public void onFailure(GenericException exception) {
                            LOGE(TAG, "Failed to reorderTrainingParts() #" + mTrainingId + " " + exception.toString(), exception);
                            treatFailedException(exception);
                        }
                    }, mTrainingId, mTrainingPartsId, mUserTargetId);
                    break;
                //endregion
                //region DELETE PART
                case DELETE_PART:
                    // Deletes by the id given to deletePart. The local removal already happened in
                    // the constructor.
                    getWebServicesModule().provideRestApiTraining().deleteTrainingPart(new RestApiTraining.OnDeleteTrainingPartListener() {
                        @Override
                        public void onResult(RestApiBase.ResultCode code) {
                            if (code == RestApiBase.ResultCode.ERROR)
                                LOGE(TAG, "Failed to deleteTrainingPart() #" + mTrainingId + " #" + mTrainingPartId);
                            else LOGD(TAG, "Successful to deleteTrainingPart() #" + mTrainingId + " #" + mTrainingPartId);
                        }

                        @Override
                        public void onFailure(GenericException exception) {
                            LOGE(TAG, "Failed to deleteTrainingPart() #" + mTrainingId + " #" + mTrainingPartId + " " + exception.toString(), exception);
                            treatFailedException(exception);
                        }
                    }, mTrainingId, mTrainingPartId, mUserTargetId);
                    break;
                //endregion
            }
        }
    }

    @Override
    protected String getOnCancelMessage() {
        return TAG + " action=" + mAction;
    }

    /**
     * Only UPDATE_PART reacts. It posts the local part with sticky false and fromServer true, and
     * every other action does nothing here.
     */
    @Override
    protected void onCancel(int cancelReason, Throwable throwable, int statusCode, String message) {
        switch (mAction) {
            //region UPDATE PART
            case UPDATE_PART:
                EventBus.getDefault().post(new UpdateTrainingPartEventJob(false, true, mTrainingId, mTrainingPart));
                break;
            //endregion
        }
    }

    /**
     * Every factory maps to one value. NONE is set only when a constructor fails.
     */
    protected enum Action {
        NONE,
        ADD_PART,
        ADD_WARMUP_PART,
        ADD_COOLDOWN_PART,
        ADD_WOD_PART,
        ADD_STRENGTH_PART,
        DELETE_PART,
        UPDATE_PART,
        REORDER_PARTS,
        CREATE_ITEMS_LIST_PART,
        GET_PART_IN_PROGRESS,
        CHECK_ANOTHER_PART_IN_PROGRESS,
        UPDATE_NAME,
        UPDATE_LEVEL,
        UPDATE_SCORE_TYPES,
        UPDATE_SCORE,
        UPDATE_SCORE_ROUNDS,
        CLEAR_SCORE,
        UPDATE_TIMER,
        UPDATE_DESCRIPTION,
        ADD_FROM_WORKOUT_TEMPLATE
    }

    /**
     * Posted after ExerciseListItem.builder has filled the caller's list for this part.
     */
    public class CreateTrainingPartItemsListEventJob extends BaseJob.EventJob {

        public final String mTrainingPartId, mTrainingId;

        CreateTrainingPartItemsListEventJob(String trainingId, String trainingPartId) {
            super(true);
            mTrainingPartId = trainingPartId;
            mTrainingId = trainingId;
        }

    }

    /**
     * Carries the undo flag and the index to select given to reorderParts. The new order itself is
     * already in the shared list.
     */
    public class ReorderTrainingPartsEventJob extends BaseJob.EventJob {

        public final boolean mIsUndoAction;
        public final int mPartToSelectPostion;
        public final String mTrainingId;

        ReorderTrainingPartsEventJob(String trainingId, int partToSelectPosition, boolean isUndoAction) {
            super(true);
            mIsUndoAction = isUndoAction;
            mTrainingId = trainingId;
            mPartToSelectPostion = partToSelectPosition;
        }

    }

    /**
     * mTrainingPartPosition is the index passed to deletePart and, unlike the ids, is
     * package-private.
     */
    public class DeleteTrainingPartEventJob extends BaseJob.EventJob {

        public final String mTrainingPartId;
        public final String mTrainingId;
        final int mTrainingPartPosition;

        DeleteTrainingPartEventJob(String trainingId, int trainingPartPosition, String trainingPartId) {
            super(true);
            mTrainingPartPosition = trainingPartPosition;
            mTrainingPartId = trainingPartId;
            mTrainingId = trainingId;
        }

    }

    public class CheckAnotherTrainingPartIsInProgressEventJob extends BaseJob.EventJob {

        public final TrainingPart mTrainingPart;
        public final String mTrainingId;

        CheckAnotherTrainingPartIsInProgressEventJob(boolean sticky, String trainingId, TrainingPart trainingPart) {
            super(sticky);
            mTrainingPart = trainingPart;
            mTrainingId = trainingId;
        }

    }

    /**
     * mTrainingPartIndex is -1 with a null part when nothing is in progress or the training is
     * finished or canceled.
     */
    public class GetTrainingPartInProgressEventJob extends BaseJob.EventJob {

        public final TrainingPart mTrainingPart;
        public final String mTrainingId;
        public final int mTrainingPartIndex;

        GetTrainingPartInProgressEventJob(boolean sticky, String trainingId, int trainingPartIndex, TrainingPart trainingPart) {
            super(sticky);
            mTrainingPart = trainingPart;
            mTrainingId = trainingId;
            mTrainingPartIndex = trainingPartIndex;
        }

    }

    /**
     * mTrainingPart is null when posted from onAdded and holds the server's part when posted from
     * onRunTreatment.
     */
    public class UpdateTrainingPartDescriptionEventJob extends BaseJob.EventJob {

        public final String mTrainingId, mTrainingPartId;
        final TrainingPart mTrainingPart;

        UpdateTrainingPartDescriptionEventJob(String trainingId, String trainingPartId, TrainingPart trainingPart) {
            super(true);
            mTrainingId = trainingId;
            mTrainingPartId = trainingPartId;
            mTrainingPart = trainingPart;
        }

    }

    /**
     * mFromServer is false for the local update in onAdded and true for server replies and for
     * onCancel. mStartNextPart is true only for a local update to FINISHED.
     */
    public class UpdateTrainingPartEventJob extends BaseJob.EventJob {

        public final boolean mFromServer, mStartNextPart;
        public final TrainingPart mTrainingPart;
        public final String mTrainingId;

        /**
         * Sets startNextPart to false.
         */
        UpdateTrainingPartEventJob(boolean sticky, boolean fromServer, String trainingId, TrainingPart trainingPart) {
            this(sticky, fromServer, trainingId, trainingPart, false);
        }

        UpdateTrainingPartEventJob(boolean sticky, boolean fromServer, String trainingId, TrainingPart trainingPart, boolean startNextPart) {
            super(sticky);
            mFromServer = fromServer;
            mTrainingPart = trainingPart;
            mTrainingId = trainingId;
            mStartNextPart = startNextPart;
        }

    }

    /**
     * As with the description event, the part is null from onAdded and the server's part from
     * onRunTreatment.
     */
    public class UpdateTrainingPartFromWorkoutTemplateEventJob extends BaseJob.EventJob {

        public final String mTrainingId, mTrainingPartId;
        public final TrainingPart mTrainingPart;

        UpdateTrainingPartFromWorkoutTemplateEventJob(String trainingId, String trainingPartId, TrainingPart trainingPart) {
            super(true);
            mTrainingId = trainingId;
            mTrainingPartId = trainingPartId;
            mTrainingPart = trainingPart;
        }

    }

    public class UpdateTrainingPartLevelEventJob extends BaseJob.EventJob {

        public final String mTrainingId, mTrainingPartId;

        UpdateTrainingPartLevelEventJob(String trainingId, String trainingPartId) {
            super(true);
            mTrainingId = trainingId;
            mTrainingPartId = trainingPartId;
        }

    }

    public class UpdateTrainingPartNameEventJob extends BaseJob.EventJob {

        public final String mTrainingId, mTrainingPartId;

        UpdateTrainingPartNameEventJob(String trainingId, String trainingPartId) {
            super(true);
            mTrainingId = trainingId;
            mTrainingPartId = trainingPartId;
        }

    }

    /**
     * mItemListPosition is the row given to updateRestTime.
     */
    public class UpdateTrainingPartRestTimerEventJob extends BaseJob.EventJob {

        public final String mTrainingPartId;
        public final String mTrainingId;
        public final int mItemListPosition;

        UpdateTrainingPartRestTimerEventJob(String trainingId, String trainingPartId, int itemListPosition) {
            super(true);
            mTrainingPartId = trainingPartId;
            mTrainingId = trainingId;
            mItemListPosition = itemListPosition;
        }

    }

    /**
     * Carries the whole part, so the score, rounds and can-be-finished state can be read from the
     * event.
     */
    public class UpdateTrainingPartScoreEventJob extends BaseJob.EventJob {

        public final String mTrainingId;
        public final TrainingPart mTrainingPart;

        UpdateTrainingPartScoreEventJob(String trainingId, TrainingPart trainingPart) {
            super(true);
            mTrainingId = trainingId;
            mTrainingPart = trainingPart;
        }

    }

    public class UpdateTrainingPartScoreTypesEventJob extends BaseJob.EventJob {

        public final String mTrainingId, mTrainingPartId;

        UpdateTrainingPartScoreTypesEventJob(String trainingId, String trainingPartId) {
            super(true);
            mTrainingId = trainingId;
            mTrainingPartId = trainingPartId;
        }

    }

    /**
     * mRefreshList is true when a finished part still has a timer in progress, and false when a go
     * timer or a deleted part's timers are stopped.
     */
    public class UpdateTrainingPartSetTimerEventJob extends BaseJob.EventJob {

        public final String mTrainingId, mTrainingPartId;
        public final boolean mRefreshList;

        UpdateTrainingPartSetTimerEventJob(String trainingId, String trainingPartId, boolean refreshList) {
            super(true);
            mTrainingId = trainingId;
            mTrainingPartId = trainingPartId;
            mRefreshList = refreshList;
        }

    }

    public class UpdateTrainingPartTimerEventJob extends BaseJob.EventJob {

        public final String mTrainingId, mTrainingPartId;

        UpdateTrainingPartTimerEventJob(String trainingId, String trainingPartId) {
            super(true);
            mTrainingId = trainingId;
            mTrainingPartId = trainingPartId;
        }

    }

    /**
     * mIndexPartSelection is the insertion index when the part went before existing parts, and -1
     * otherwise. mFromServer is true for the reply from addTrainingPart.
     */
    public class AddTrainingPartEventJob extends BaseJob.EventJob {

        public final TrainingPart mTrainingPart;
        public final String mTrainingId;
        public final int mIndexPartSelection;
        public final boolean mFromServer;

        AddTrainingPartEventJob(String trainingId, TrainingPart trainingPart, int indexPartSelection, boolean fromServer) {
            super(true);
            mTrainingPart = trainingPart;
            mTrainingId = trainingId;
            mIndexPartSelection = indexPartSelection;
            mFromServer = fromServer;
        }

    }

}
