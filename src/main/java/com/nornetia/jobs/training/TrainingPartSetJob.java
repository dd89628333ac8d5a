/*
 * Applies one set-level change to a training part in memory and, for adding, deleting and updating
 * sets, mirrors it to the server. Each static factory calls a private constructor that records an
 * Action and only the fields that action reads. onAdded then changes the shared model in place,
 * rebuilds the details list through ItemTrainingPartDetailsAdapter, posts EventBus events for the
 * UI and TrainingTimersService, and queues TrainingJob.updateDb() for the add, delete, update and
 * timer actions. onRunTreatment sends the REST call, turning the 0-based set position into a
 * 1-based one. The suggestion actions estimate weights for rep counts by scaling past records
 * through one of two coefficient tables.
 */
package com.nornetia.jobs.training;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;
import static com.nornetia.util.LogUtils.makeLogTag;

import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.BaseJob;
import com.nornetia.model.BaseModel;
import com.nornetia.model.TimerState;
import com.nornetia.model.WeightUnits;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.model.training.DropSet;
import com.nornetia.model.training.ExerciseValue;
import com.nornetia.model.training.SetTrainingExerciseResult;
import com.nornetia.model.training.SetType;
import com.nornetia.model.training.SuggestionValue;
import com.nornetia.model.training.TrainingPart;
import com.nornetia.model.training.TrainingPartBodybuilding;
import com.nornetia.model.training.TrainingPartsList;
import com.nornetia.model.training.TrainingSet;
import com.nornetia.model.training.TrainingSetContentDuration;
import com.nornetia.model.training.TrainingSetContentDurationRepWeightBand;
import com.nornetia.model.training.TrainingSetContentExercise;
import com.nornetia.model.training.TrainingSetContentRest;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiTraining;
import com.nornetia.network.error.GenericException;
import com.nornetia.service.training.TrainingTimersService;
import com.nornetia.ui.adapter.ItemTrainingPartDetailsAdapter;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.StringUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public class TrainingPartSetJob extends BaseTrainingJob {

	private static final String TAG = makeLogTag(TrainingPartSetJob.class);

	/**
	 * Coefficient table indexed directly by rep count; index 0 holds 0 and cannot be a divisor.
	 * computePrediction uses it when the target count is 10 or fewer, taking the ratio of two
	 * entries.
	 */
	private static final float sMethodLander[] = { 0, 1, 1.042f, 1.072f, 1.104f, 1.137f, 1.173f, 1.211f, 1.251f, 1.294f, 1.341f, 1.391f,
		1.444f, 1.502f, 1.565f, 1.633f, 1.708f, 1.789f, 1.879f, 1.978f, 2.089f };

	/**
	 * Second table with the same 21-entry layout, used when the target count is above 10; its
	 * length fixes MAX_NB_REPS_FOR_ESTIMATION.
	 */
	private static final float sMethodKemler[] = { 0, 1, 1.016f, 1.035f, 1.056f, 1.080f, 1.106f, 1.134f, 1.163f, 1.193f, 1.224f, 1.255f,
		1.285f, 1.316f, 1.346f, 1.374f, 1.402f, 1.427f, 1.450f, 1.471f, 1.489f };

	/**
	 * Equals 20, the highest rep count both tables have an entry for; a count above it never gets
	 * an estimated weight.
	 */
	private static final int MAX_NB_REPS_FOR_ESTIMATION = sMethodKemler.length - 1;

	/**
	 * When true, set edits go to suggestedValues instead of values, records are not fetched, and
	 * updateTrainingPartCanBeFinished is skipped.
	 */
	private boolean mIsEditMode;

	/**
	 * Only passed on to ItemTrainingPartDetailsAdapter.builder when the details list is rebuilt.
	 */
	private boolean mIsForceEditMode;

	/**
	 * List handed to ItemTrainingPartDetailsAdapter.builder together with mTrainingPart;
	 * UPDATE_SET skips the rebuild when it is null.
	 */
	private ArrayList<BaseModel> mDetailsList;

	/**
	 * 0-based index into the part's sets; every server call receives it plus one.
	 */
	private int mTrainingSetPosition;

	/**
	 * -1 means no exercise could be resolved; then setTrainingSet is not sent and onCancel posts
	 * nothing.
	 */
	private long mExerciseId;

	private SetType mSetType;

	/**
	 * Like the other String value fields, null means the field was not supplied and UPDATE_SET
	 * leaves it unchanged; any non-null value, even an empty one, is written.
	 */
	private String mNbReps;

	private String mTime;

	private String mDistance;

	/**
	 * Parsed with HelpUtils.toBoolean only when a distance is written; the server call receives
	 * the raw string.
	 */
	private String mIsMeters;

	private String mEnergy;

	private String mWeight;

	private String mBandId;

	/**
	 * When non-empty, UPDATE_SET changes only rest durations and ignores every exercise value
	 * field.
	 */
	private String mRestTimer;

	private String mNotes;

	/**
	 * Parsed with HelpUtils.toBoolean; when false, the UPDATE_SET loops stop after the first set
	 * they reach, otherwise they run to the last set.
	 */
	private String mApplyAll;

	private String mIsUnilateral;

	private String mDelay;

	/**
	 * Set by the constructor and switched on in onAdded, onRunTreatment and onCancel; NONE has no
	 * case in any of them.
	 */
	private Action mAction;

	/**
	 * Only passed on in the events posted for the UI.
	 */
	private int mItemListPosition;

	/**
	 * Passed to the builder overload that takes a read-only flag, only in CREATE_ITEMS_LIST_SET.
	 */
	private boolean mIsReadOnly;

	/**
	 * Every part of the training, searched by the suggestion action for past records of the
	 * exercise.
	 */
	private TrainingPartsList mTrainingParts;

	/**
	 * List produced by an earlier suggestion; SELECT_SUGGESTION_WEIGHT rewrites its isSelected
	 * flags in place and posts the same list back.
	 */
	private ArrayList<SuggestionValue> mSuggestionValues;

	/**
	 * Exercise content whose timer is started; its startedAt and timerState are written directly
	 * on this object.
	 */
	private TrainingSetContentExercise mCardioTimer;

	private int mTrainingDropSetIndex;

	/**
	 * Delay given both to setTimersInProgress and to the timer service by the replay and forward
	 * actions.
	 */
	private int mTimerDelay;

	/**
	 * Parsed with HelpUtils.toLong for replay and forward; the stop action only echoes it in its
	 * event.
	 */
	private String mCurrentTimerId;

	/**
	 * Rest content whose startedAt and timerState this job writes directly.
	 */
	private TrainingSetContentRest mRestTimerContent;

	/**
	 * Forwarded to both stop events sent to TrainingTimersService.
	 */
	private boolean mStopTimerIsAutomatic;

	private String mNbSets;

	private String mCardioTimers;

	private String mRestTimers;

	private boolean mIsUndoAction;

	/**
	 * Stores only what ADD_SET reads; the new set itself is built in onAdded from the part's last
	 * set.
	 */
	private TrainingPartSetJob(String trainingId, TrainingPart trainingPart, boolean isEditMode, boolean isForceEditMode,
		ArrayList<BaseModel> detailsList, long userTargetId) {
		super(trainingId);
		LOGD(TAG, ">> ADD SET");
		this.mAction = Action.ADD_SET;
		this.mUserTargetId = userTargetId;
		this.mIsEditMode = isEditMode;
		this.mIsForceEditMode = isForceEditMode;
		this.mTrainingPart = trainingPart;
		this.mDetailsList = detailsList;
	}

	public static TrainingPartSetJob addSet(String trainingId, TrainingPart trainingPart, boolean isEditMode, boolean isForceEditMode,
		ArrayList<BaseModel> detailsList, long userTargetId) {
		return new TrainingPartSetJob(trainingId, trainingPart, isEditMode, isForceEditMode, detailsList, userTargetId);
	}

	/**
	 * onAdded has no case for UPDATE_SET_TYPE, so this job changes nothing locally; onRunTreatment
	 * sends the set type with every value field null.
	 */
	private TrainingPartSetJob(String trainingId, TrainingPart trainingPart, long exerciseId, int trainingSetPosition, int itemListPosition, SetType setType, boolean isEditMode,
		boolean isForceEditMode, long userTargetId) {
		super(trainingId);
		LOGD(TAG, ">> UPDATE SET TYPE");
		this.mAction = Action.UPDATE_SET_TYPE;
		this.mUserTargetId = userTargetId;
		this.mTrainingPart = trainingPart;
		this.mTrainingSetPosition = trainingSetPosition;
		this.mExerciseId = exerciseId;
		this.mSetType = setType;
		this.mItemListPosition = itemListPosition;
		this.mIsEditMode = isEditMode;
		this.mIsForceEditMode = isForceEditMode;
	}

	public static TrainingPartSetJob updateSetType(String trainingId, TrainingPart trainingPart, long exerciseId, int setPosition,
		int itemListPosition, SetType setType, boolean isEditMode, boolean isForceEditMode, long userTargetId) {
		return new TrainingPartSetJob(trainingId, trainingPart, exerciseId, setPosition, itemListPosition, setType, isEditMode,
			isForceEditMode, userTargetId);
	}

	/**
	 * Delegates to the full UPDATE_SET constructor with every value field and mRestTimer null, so
	 * onAdded takes the exercise branch and changes only set type, unilateral flag and delay.
	 */
	private TrainingPartSetJob(String trainingId, TrainingPart trainingPart, long exerciseId, int trainingSetPosition, int itemListPosition, SetType setType,
		String isUnilateral, String delay, String applyAll, boolean isEditMode, boolean unusedFlag, boolean isForceEditMode, ArrayList<BaseModel> detailsList,
		long userTargetId) {
		this(trainingId, trainingPart, exerciseId, trainingSetPosition, itemListPosition, null, null, null, null, null, null,
			null, null, setType, isUnilateral, delay, null, applyAll, isEditMode, unusedFlag, isForceEditMode, detailsList, userTargetId);
	}

	public static TrainingPartSetJob updateSet(String trainingId, TrainingPart trainingPart, long exerciseId, int setPosition,
		int itemListPosition, SetType setType, String isUnilateral, String delay, String applyAll, boolean isEditMode, boolean isForceEditMode,
		ArrayList<BaseModel> detailsList, long userTargetId) {
		return new TrainingPartSetJob(trainingId, trainingPart, exerciseId, setPosition, itemListPosition, setType,
			isUnilateral, delay, applyAll, isEditMode, true, isForceEditMode, detailsList, userTargetId);
	}

	/**
	 * Passes exerciseId -1 and only rest timers and applyAll, so UPDATE_SET takes the rest branch
	 * whenever restTimers is non-empty.
	 */
	private TrainingPartSetJob(String trainingId, TrainingPart trainingPart, int trainingSetPosition, int itemListPosition, String restTimers,
		String applyAll, boolean isEditMode, boolean unusedFlag, boolean isForceEditMode, long userTargetId) {
		this(trainingId, trainingPart, -1, trainingSetPosition, itemListPosition, null, null, null, null, null, null, null, restTimers, null,
			null, null, null, applyAll, isEditMode, unusedFlag, isForceEditMode, null, userTargetId);
		// The exercise id is read from the set's content because onRunTreatment skips the server
		// request while it stays -1; a null content leaves it at -1.
		try {
			TrainingSetContentExercise setContent = getSetContentExercise(trainingSetPosition);
			if (setContent != null) {
				this.mExerciseId = setContent.exerciseId;
			}
		} catch (Exception ex) {
			LOGE(TAG, "Training critical error #" + mTrainingId, ex);
			mAction = Action.NONE;
			CrashlyticsUtils.log(TAG, ex);
			EventBus.getDefault().post(new CrashTrainingEventJob());
		}
	}

	public static TrainingPartSetJob updateSet(String trainingId, TrainingPart trainingPart, long exerciseId, int setPosition,
		int itemListPosition, String nbReps, String time, String distance, String isMeters, String energy, String weight,
		String bandId, String restTimers, SetType setType, String isUnilateral, String delay, String notes, String applyAll,
		boolean isEditMode, boolean isForceEditMode, ArrayList<BaseModel> detailsList, long userTargetId) {
		return new TrainingPartSetJob(trainingId, trainingPart, exerciseId, setPosition, itemListPosition, nbReps, time,
			distance, isMeters, energy, weight, bandId, restTimers, setType, isUnilateral, delay, notes, applyAll, isEditMode, true,
			isForceEditMode, detailsList, userTargetId);
	}

	/**
	 * Shared by every UPDATE_SET path; each String is stored exactly as given, null included.
	 */
	public TrainingPartSetJob(String trainingId, TrainingPart trainingPart, long exerciseId, int trainingSetPosition, int itemListPosition,
		String nbReps, String time, String distance, String isMeters, String energy, String weight, String bandId, String restTimer,
		SetType setType, String isUnilateral, String delay, String notes, String applyAll, boolean isEditMode, boolean unusedFlag,
		boolean isForceEditMode, ArrayList<BaseModel> detailsList, long userTargetId) {
		super(trainingId);
		LOGD(TAG, ">> UPDATE SET");
		this.mAction = Action.UPDATE_SET;
		this.mUserTargetId = userTargetId;
		this.mTrainingPart = trainingPart;
		this.mTrainingSetPosition = trainingSetPosition;
		this.mExerciseId = exerciseId;
		this.mNbReps = nbReps;
		this.mTime = time;
		this.mDistance = distance;
		this.mIsMeters = isMeters;
		this.mEnergy = energy;
		this.mWeight = weight;
		this.mBandId = bandId;
		this.mRestTimer = restTimer;
		this.mSetType = setType;
		this.mItemListPosition = itemListPosition;
		this.mIsEditMode = isEditMode;
		this.mIsForceEditMode = isForceEditMode;
		this.mNotes = notes;
		this.mApplyAll = applyAll;
		this.mIsUnilateral = isUnilateral;
		this.mDelay = delay;
		this.mDetailsList = detailsList;
	}

	public static TrainingPartSetJob updateSet(String trainingId, TrainingPart trainingPart, int trainingSetPosition, int itemListPosition, String restTimers,
		String applyAll, boolean isEditMode, boolean isForceEditMode, long userTargetId) {
		return new TrainingPartSetJob(trainingId, trainingPart, trainingSetPosition, itemListPosition, restTimers, applyAll, isEditMode, true, isForceEditMode, userTargetId);
	}

	public static TrainingPartSetJob skipRestTimer(String trainingId, TrainingPart trainingPart, TrainingSetContentRest restTimer, int itemListPosition) {
		return new TrainingPartSetJob(Action.SKIP_REST_TIMER, trainingId, trainingPart, restTimer, itemListPosition);
	}

	public static TrainingPartSetJob startRestTimer(String trainingId, TrainingPart trainingPart, TrainingSetContentRest restTimer, int itemListPosition) {
		return new TrainingPartSetJob(Action.START_REST_TIMER, trainingId, trainingPart, restTimer, itemListPosition);
	}

	/**
	 * The rest content must be non-null: its startedAt is stamped when the job is created, not
	 * when onAdded runs, and the same object is changed again in onAdded.
	 */
	private TrainingPartSetJob(Action action, String trainingId, TrainingPart trainingPart, TrainingSetContentRest restTimer, int itemListPosition) {
		super(trainingId);
		LOGD(TAG, action == Action.SKIP_REST_TIMER ? ">> SKIP REST TIMER" : ">> START REST TIMER");
		this.mAction = action;
		this.mTrainingPart = trainingPart;
		this.mRestTimerContent = restTimer;
		this.mItemListPosition = itemListPosition;
		restTimer.startedAt = DateTime.now().getMillis();
	}

	/**
	 * Both overloads reach one constructor through the common supertype
	 * TrainingSetContentExercise.
	 */
	public static TrainingPartSetJob startCardioTimer(String trainingId, TrainingPart trainingPart, int trainingDropSetIndex, TrainingSetContentDuration cardioTimer) {
		return new TrainingPartSetJob(trainingId, trainingPart, trainingDropSetIndex, cardioTimer);
	}

	public static TrainingPartSetJob startCardioTimer(String trainingId, TrainingPart trainingPart, int trainingDropSetIndex, TrainingSetContentDurationRepWeightBand cardioTimer) {
		return new TrainingPartSetJob(trainingId, trainingPart, trainingDropSetIndex, cardioTimer);
	}

	/**
	 * As with the rest timer, startedAt is stamped on the caller's object at creation, so
	 * cardioTimer must be non-null.
	 */
	private TrainingPartSetJob(String trainingId, TrainingPart trainingPart, int trainingDropSetIndex, TrainingSetContentExercise cardioTimer) {
		super(trainingId);
		LOGD(TAG, ">> START CARDIO TIMER");
		this.mAction = Action.START_CARDIO_TIMER;
		this.mTrainingPart = trainingPart;
		this.mTrainingDropSetIndex = trainingDropSetIndex;
		this.mCardioTimer = cardioTimer;
		cardioTimer.startedAt = DateTime.now().getMillis();
	}

	/**
	 * Stops with a null timer id and isAutomatic false.
	 */
	public static TrainingPartSetJob stopTimers(String trainingId) {
		return new TrainingPartSetJob(trainingId, null, false);
	}

	public static TrainingPartSetJob stopTimers(String trainingId, String timerId, boolean isAutomatic) {
		return new TrainingPartSetJob(trainingId, timerId, isAutomatic);
	}

	private TrainingPartSetJob(String trainingId, String timerId, boolean isAutomatic) {
		super(trainingId);
		LOGD(TAG, ">> STOP CARDIO / REST TIMER");
		this.mStopTimerIsAutomatic = isAutomatic;
		this.mCurrentTimerId = timerId;
		this.mAction = Action.STOP_CARDIO_REST_TIMER;
	}

	/**
	 * Replay and forward differ only in the Action recorded; onAdded handles both the same way
	 * with the given delay.
	 */
	public static TrainingPartSetJob replayTimer(String trainingId, String timerId, int timerDelay) {
		return new TrainingPartSetJob(Action.REPLAY_TIMER, trainingId, timerId, timerDelay);
	}

	public static TrainingPartSetJob forwardTimer(String trainingId, String timerId, int timerDelay) {
		return new TrainingPartSetJob(Action.FORWARD_TIMER, trainingId, timerId, timerDelay);
	}

	private TrainingPartSetJob(Action action, String trainingId, String timerId, int timerDelay) {
		super(trainingId);
		LOGD(TAG, ">> FORWARD / REPLAY TIMER");
		this.mTimerDelay = timerDelay;
		this.mCurrentTimerId = timerId;
		this.mAction = action;
	}

	/**
	 * Stores the 0-based index of the set to remove; the server later receives it plus one.
	 */
	private TrainingPartSetJob(String trainingId, TrainingPart trainingPart, int trainingSetPosition, boolean isEditMode, boolean isForceEditMode,
		ArrayList<BaseModel> detailsList) {
		super(trainingId);
		LOGD(TAG, ">> DELETE SET");
		this.mAction = Action.DELETE_SET;
		this.mTrainingPart = trainingPart;
		this.mTrainingSetPosition = trainingSetPosition;
		this.mIsEditMode = isEditMode;
		this.mIsForceEditMode = isForceEditMode;
		this.mDetailsList = detailsList;
	}

	public static TrainingPartSetJob deleteSet(String trainingId, TrainingPart trainingPart, int trainingSetPosition, boolean isEditMode,
		boolean isForceEditMode, ArrayList<BaseModel> detailsList) {
		return new TrainingPartSetJob(trainingId, trainingPart, trainingSetPosition, isEditMode, isForceEditMode, detailsList);
	}

	/**
	 * trainingPart may be null; onAdded then reports no refresh and an empty part id.
	 */
	private TrainingPartSetJob(String trainingId, TrainingPart trainingPart, ArrayList<BaseModel> detailsList, boolean isReadOnly, boolean isForceEditMode) {
		super(trainingId);
		LOGD(TAG, ">> CREATE ITEMS LIST SET");
		this.mAction = Action.CREATE_ITEMS_LIST_SET;
		this.mTrainingPart = trainingPart;
		this.mDetailsList = detailsList;
		this.mIsReadOnly = isReadOnly;
		this.mIsForceEditMode = isForceEditMode;
	}

	public static TrainingPartSetJob createDetailsListFromPart(String trainingId, TrainingPart trainingPart, ArrayList<BaseModel> detailsList,
		boolean isReadOnly, boolean isForceEditMode) {
		return new TrainingPartSetJob(trainingId, trainingPart, detailsList, isReadOnly, isForceEditMode);
	}

	/**
	 * mNbReps is the count to select or estimate; mTrainingParts is searched for past records.
	 */
	private TrainingPartSetJob(String trainingId, TrainingPartsList trainingParts, TrainingPart trainingPart, int trainingSetPosition, long exerciseId, String nbReps) {
		super(trainingId);
		LOGD(TAG, ">> SUGGESTION WEIGHT");
		this.mAction = Action.SUGGESTION_WEIGHT;
		this.mTrainingParts = trainingParts;
		this.mTrainingPart = trainingPart;
		this.mTrainingSetPosition = trainingSetPosition;
		this.mExerciseId = exerciseId;
		this.mNbReps = nbReps;
	}

	public static TrainingPartSetJob suggestWeight(String trainingId, TrainingPartsList trainingParts, TrainingPart trainingPart, int setPosition,
		long exerciseId, String nbReps) {
		return new TrainingPartSetJob(trainingId, trainingParts, trainingPart, setPosition, exerciseId, nbReps);
	}

	/**
	 * mWeight is matched against the weights already in suggestionValues; nothing new is computed.
	 */
	private TrainingPartSetJob(String trainingId, TrainingPartsList trainingParts, TrainingPart trainingPart, ArrayList<SuggestionValue> suggestionValues, String weight) {
		super(trainingId);
		LOGD(TAG, ">> SELECT SUGGESTION WEIGHT");
		this.mAction = Action.SELECT_SUGGESTION_WEIGHT;
		this.mTrainingParts = trainingParts;
		this.mTrainingPart = trainingPart;
		this.mSuggestionValues = suggestionValues;
		this.mWeight = weight;
	}

	public static TrainingPartSetJob selectSuggestionWeight(String trainingId, TrainingPartsList trainingParts, TrainingPart trainingPart, ArrayList<SuggestionValue> suggestionValues, String weight) {
		return new TrainingPartSetJob(trainingId, trainingParts, trainingPart, suggestionValues, weight);
	}

	/**
	 * Every branch runs inside one try, so any exception, including a ClassCastException when a
	 * set action gets a part that is not a TrainingPartBodybuilding, ends the branch early and
	 * posts CrashTrainingEventJob instead of its normal events.
	 */
	@Override
	public void onAdded() {
		try {
			// Only ADD_SET and CREATE_ITEMS_LIST_SET set this flag before posting it.
			boolean refreshTrainingPartsList = false;
			switch (mAction) {
				case SUGGESTION_WEIGHT: {
					// A null exercise is reported as a failed estimation with a message from
					// resources; values then stay null and the event carries position 0.
					ExercisePreview exercise = getLinkedExercise(mTrainingPart, mExerciseId);
					ArrayList<SuggestionValue> values = null;
					String suggestionMessage = null;
					boolean isSuccess = true;
					if (exercise != null) {
						// Past records across mTrainingParts are gathered first and the latest
						// performances merged in, before any standard count is added.
						values = getAllExerciseRecords(mTrainingParts, mTrainingPart.getId(), mTrainingSetPosition, exercise);
						mergeLatestPerfsWithRecords(values, exercise);
						if (values.size() > 0) {
							// Standard counts are added before the requested count, so the
							// requested count can be estimated from any of them.
							populateValuesWithStandardNbReps(values, exercise.isBodyWeight);
							// A count already present is only selected; otherwise a new estimated
							// entry is appended and selected.
							int positionNbReps = indexOfNbReps(values, mNbReps);
							if (positionNbReps == -1) {
								addNewNbReps(values, HelpUtils.toInt(mNbReps), true, exercise.isBodyWeight);
							} else {
								values.get(positionNbReps).isSelected = true;
							}
							// Sorting comes last so appended entries end up in ascending rep
							// order; the comparator subtracts the parsed counts.
							Collections.sort(values, new Comparator<SuggestionValue>() {
								@Override
								public int compare(SuggestionValue lhs, SuggestionValue rhs) {
									return HelpUtils.toInt(lhs.nbReps) - HelpUtils.toInt(rhs.nbReps);
								}
							});
						} else {
							LOGD(TAG, "No values are available for exercise #" + mExerciseId);
						}
					} else {
						LOGE(TAG, "Impossible to retrieve exercise #" + mExerciseId + " in training part #" + mTrainingPart.getId());
						suggestionMessage = MyApplication.getInstance().getString(R.string.estimation_error);
						isSuccess = false;
					}

					// The selected index is searched after sorting because sorting moves the
					// selected entry; with nothing selected it stays 0.
					int position = 0;
					if (values != null) {
						for (int i = 0, size = values.size(); i < size; i++) {
							if (values.get(i).isSelected) {
								position = i;
								break;
							}
						}
					}

					EventBus.getDefault().post(new SuggestNbRepsWeightExerciseEventJob(isSuccess, mTrainingId, mExerciseId, suggestionMessage, values, position));
					break;
				}

				case SELECT_SUGGESTION_WEIGHT: {
					// Needs both a list and a weight; otherwise nothing is posted.
					if (mSuggestionValues != null && !TextUtils.isEmpty(mWeight)) {
						int positionToSelect = -1;
						float toFloat = WeightUnits.toFloat(mWeight, false, true);
						float difference = Float.MAX_VALUE;
						// Clears every selection and keeps the first index with the smallest
						// absolute difference; weights 60, 70 and 80 with 72 entered give
						// differences 12, 2 and 8, so index 1 is selected.
						for (int i = 0, size = mSuggestionValues.size(); i < size; i++) {
							mSuggestionValues.get(i).isSelected = false;
							float valueFloat = WeightUnits.toFloat(mSuggestionValues.get(i).weight, false, true);
							float diff = Math.abs(valueFloat - toFloat);
							if (difference > diff) {
								difference = diff;
								positionToSelect = i;
							}
						}

						// With an empty list no index is found and no event is posted.
						if (positionToSelect != -1 && mSuggestionValues.size() > positionToSelect) {
							mSuggestionValues.get(positionToSelect).isSelected = true;
							EventBus.getDefault().post(new SelectSuggestionWeightExerciseEventJob(true, mTrainingId, mSuggestionValues, positionToSelect));
						}
					}
					break;
				}

				case ADD_SET: {
					// With no existing set there is nothing to copy, so no set is added and the
					// flag stays false, though captions, list rebuild, event and save still run.
					if (((TrainingPartBodybuilding) mTrainingPart).sets.size() > 0) {
						// The new set is built from the part's exercises, its last set and its
						// default rest timer.
						TrainingSet newSet = new TrainingSet(mTrainingPart.getExercises(),
							((TrainingPartBodybuilding) mTrainingPart).sets.get(((TrainingPartBodybuilding) mTrainingPart).sets.size() - 1),
							((TrainingPartBodybuilding) mTrainingPart).defaultRestTimer, mIsEditMode);
						// Positions are 1-based: with 3 sets the new one gets 4, its index after
						// the add plus one.
						newSet.position = ((TrainingPartBodybuilding) mTrainingPart).sets.size() + 1;
						((TrainingPartBodybuilding) mTrainingPart).sets.add(newSet);
						refreshTrainingPartsList = true;
					}

					// Outside edit mode the finish state is recomputed because the set count
					// changed.
					if (!mIsEditMode) {
						updateTrainingPartCanBeFinished(mTrainingPart);
					}

					refreshTrainingPartExercisesCaption();
					refreshTrainingPartCaption();
					ItemTrainingPartDetailsAdapter.builder(mTrainingPart, mDetailsList, mIsForceEditMode);
					EventBus.getDefault().post(new AddTrainingPartSetEventJob(refreshTrainingPartsList, mTrainingId, mTrainingPart.getId()));
					// Persistence runs as a separate background job queued after the event is
					// posted.
					MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.updateDb());
					break;
				}

				case DELETE_SET: {

					// remove(int) takes the 0-based index and returns the removed set for the
					// timer check below.
					TrainingSet deleteSet = ((TrainingPartBodybuilding) mTrainingPart).sets.remove(this.mTrainingSetPosition);

					TimerContext timerContext = new TimerContext();
					// If the deleted set was not first and one set remains, that set is checked
					// first; the deleted set is checked only when that test is false, since ||
					// short-circuits. Either being true stops both timer kinds and refreshes the
					// set timer view.
					if ((mTrainingSetPosition > 0 && ((TrainingPartBodybuilding) mTrainingPart).sets.size() == 1
						&& setTimerInProgressToFinish(timerContext, mTrainingPart, ((TrainingPartBodybuilding) mTrainingPart)
						.sets.get(0), mTrainingSetPosition, -1, true, true, 0))
						|| setTimerInProgressToFinish(timerContext, mTrainingPart, deleteSet, mTrainingSetPosition, -1, true, false, 0)) {
						EventBus.getDefault().post(new TrainingTimersService.StopCardioTimerEvent(mTrainingId));
						EventBus.getDefault().post(new TrainingTimersService.StopRestTimerEvent(mTrainingId));
						EventBus.getDefault().post(new UpdateTrainingPartSetTimerEventJob(mTrainingId, mTrainingPart.getId(), false));
					}

					// Runs after the removal, so it works on the shortened list.
					refreshTrainingSetsPosition();

					if (!mIsEditMode) {
						updateTrainingPartCanBeFinished(mTrainingPart);
					}

					refreshTrainingPartExercisesCaption();
					refreshTrainingPartCaption();
					ItemTrainingPartDetailsAdapter.builder(mTrainingPart, mDetailsList, mIsForceEditMode);
					EventBus.getDefault().post(new DeleteTrainingPartSetEventJob(mTrainingId, mTrainingPart.getId()));
					MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.updateDb());
					break;
				}

				case UPDATE_SET: {

					// A non-empty rest timer makes this a rest-only update.
					if (!TextUtils.isEmpty(mRestTimer)) {
						// Starts at the edited set; without applyAll the loop ends after that
						// first set even when it has no rest content.
						for (int i = mTrainingSetPosition; i < ((TrainingPartBodybuilding) mTrainingPart).sets.size(); i++) {
							TrainingSetContentRest rest = getSetContentRest(i);
							if (rest != null) {
								rest.duration = mRestTimer;
								rest.remainingDuration = mRestTimer;
							}

							if (!HelpUtils.toBoolean(mApplyAll)) {
								break;
							}
						}
					} else {
						// A set that lacks this exercise ends the loop unless applyAll is true, in
						// which case it is skipped.
						for (int i = mTrainingSetPosition; i < ((TrainingPartBodybuilding) mTrainingPart).sets.size(); i++) {
							TrainingSetContentExercise setContentExercise = getSetContentExercise(i, mExerciseId);
							if (setContentExercise == null) {
								if (!HelpUtils.toBoolean(mApplyAll)) {
									break;
								}
								continue;
							}

							ArrayList<SuggestionValue> values = null;
							// Outside edit mode, records are fetched from the shared training
							// holder and later passed to refreshTrainingPartExerciseRecords; in
							// edit mode values stays null.
							if (!mIsEditMode) {
								values = getAllExerciseRecords(MyApplication.getInstance().getDataHolder().getTrainingHolder().getTrainingParts(),
									this.mTrainingPart.getId(), i, getLinkedExercise(this.mTrainingPart, this.mExerciseId), true);
							}

							// Each supplied field gets its own call with one flag set, because
							// updateSetExerciseValue writes only the first true flag in its chain.
							if (mNbReps != null) {
								updateSetExerciseValue(true, false, false, false, false, false, false, false, false, setContentExercise);
							}

							if (mWeight != null) {
								updateSetExerciseValue(false, true, false, false, false, false, false, false, false, setContentExercise);
							}

							if (mBandId != null) {
								updateSetExerciseValue(false, false, true, false, false, false, false, false, false, setContentExercise);
							}

							if (mTime != null) {
								updateSetExerciseValue(false, false, false, true, false, false, false, false, false, setContentExercise);
							}

							if (mDistance != null) {
								// For distance, mIsMeters is parsed and passed next to the
								// distance flag.
								updateSetExerciseValue(false, false, false, false, false, true, HelpUtils.toBoolean(mIsMeters), false, false, setContentExercise);
							}

							if (mEnergy != null) {
								updateSetExerciseValue(false, false, false, false, true, false, false, false, false, setContentExercise);
							}

							if (mIsUnilateral != null) {
								updateSetExerciseValue(false, false, false, false, false, false, false, true, false, setContentExercise);
							}

							if (mDelay != null) {
								updateSetExerciseValue(false, false, false, false, false, false, false, false, true, setContentExercise);
							}

							// Notes bypass updateSetExerciseValue, so they go to the content
							// itself in both modes.
							if (mNotes != null) {
								setContentExercise.notes = mNotes;
							}

							// Set type and drop sets exist only on
							// TrainingSetContentDurationRepWeightBand; for other contents mSetType
							// is ignored and records are not refreshed.
							if (setContentExercise instanceof TrainingSetContentDurationRepWeightBand) {
								if (mSetType != null) {
									((TrainingSetContentDurationRepWeightBand) setContentExercise).setType = this.mSetType;
									// Switching to DROP replaces any drop sets with one empty
									// DropSet flagged isAdd; any other type removes them.
									if (this.mSetType == SetType.DROP) {
										((TrainingSetContentDurationRepWeightBand) setContentExercise).dropSets = null;
										((TrainingSetContentDurationRepWeightBand) setContentExercise).dropSets = new ArrayList<>();
										DropSet dropSet = new DropSet();
										dropSet.values = new ExerciseValue();
										dropSet.suggestedValues = null;
										dropSet.isAdd = true;
										((TrainingSetContentDurationRepWeightBand) setContentExercise).dropSets.add(dropSet);
									} else {
										((TrainingSetContentDurationRepWeightBand) setContentExercise).dropSets = null;
									}
								}

								refreshTrainingPartExerciseRecords(mTrainingPart, values, setContentExercise.exerciseId, mIsEditMode, mIsForceEditMode);
							}

							// Recomputed inside the loop, once per set whose values changed.
							if (!mIsEditMode) {
								updateTrainingPartCanBeFinished(mTrainingPart);
							}

							if (!HelpUtils.toBoolean(mApplyAll)) {
								break;
							}
						}

						// Captions are refreshed once after the loop, and only in the exercise
						// branch.
						refreshTrainingPartExercisesCaption();
					}

					if (mDetailsList != null) {
						ItemTrainingPartDetailsAdapter.builder(mTrainingPart, mDetailsList, mIsForceEditMode);
					}

					// The event's applyAll flag is true when notes were not part of the change or
					// applyAll was asked for; success is posted as true here, and onCancel posts a
					// false one for UPDATE_SET.
					EventBus.getDefault().post(new UpdateTrainingPartSetEventJob(true, mTrainingId, mTrainingPart.getId(), mItemListPosition, mTrainingSetPosition, mExerciseId, (mNotes == null || HelpUtils.toBoolean(mApplyAll)), null));
					MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.updateDb());
					break;
				}

				case CREATE_ITEMS_LIST_SET: {
					// Uses the builder overload with the read-only flag; the refresh flag is true
					// only when a part is given.
					ItemTrainingPartDetailsAdapter.builder(mTrainingPart, mDetailsList, mIsReadOnly, mIsForceEditMode);
					refreshTrainingPartsList = mTrainingPart != null;
					EventBus.getDefault().post(new CreateTrainingPartSetItemsListEventJob(refreshTrainingPartsList, mTrainingId, mTrainingPart != null ? mTrainingPart.getId() : ""));
					break;
				}

				case START_REST_TIMER: {
					// Called before the state assignment, so this timer ends IN_PROGRESS whatever
					// that call did to it; the service gets the id as a string and the remaining
					// duration.
					setTimersInProgress(mRestTimerContent.id);
					mRestTimerContent.timerState = TimerState.IN_PROGRESS;
					EventBus.getDefault().post(new TrainingTimersService.StartRestTimerEvent(Long.toString(mRestTimerContent.id), mRestTimerContent.remainingDuration, mTrainingId, mTrainingPart.getId()));
					MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.updateDb());
					EventBus.getDefault().post(new UpdateTrainingPartSetRestTimerEventJob(mTrainingId, mTrainingPart.getId(), mRestTimerContent, mItemListPosition));
					break;
				}

				case STOP_CARDIO_REST_TIMER: {
					// Called with -1; the returned context gives the part and rest set details for
					// the event, and a null part there yields a null part id.
					TimerContext timerContext = setTimersInProgress(-1);
					EventBus.getDefault().post(new TrainingTimersService.StopCardioTimerEvent(mTrainingId, mStopTimerIsAutomatic));
					EventBus.getDefault().post(new TrainingTimersService.StopRestTimerEvent(mTrainingId, mStopTimerIsAutomatic));
					MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.updateDb());
					EventBus.getDefault().post(new UpdateTrainingPartSetTimerEventJob(mTrainingId, timerContext.mTrainingPart != null ? timerContext.mTrainingPart.getId() : null, true, mCurrentTimerId, timerContext.mIsRestSetTimer, timerContext.mRestTimerSetPosition));
					break;
				}

				case START_CARDIO_TIMER: {
					setTimersInProgress(mCardioTimer.id);
					mCardioTimer.timerState = TimerState.IN_PROGRESS;
					// A missing exercise makes the service get the generic cardio label; the
					// remaining time passes through StringUtils.getValueWithoutSuggestion.
					ExercisePreview exercice = getLinkedExercise(mTrainingPart, mCardioTimer.exerciseId);
					EventBus.getDefault().post(new TrainingTimersService.StartCardioTimerEvent(Long.toString(mCardioTimer.id), StringUtils.getValueWithoutSuggestion(mCardioTimer.getRemainingTime()), mCardioTimer.startedAt, mTrainingId, mTrainingPart.getId(), exercice != null ? exercice.name : MyApplication.getInstance().getString(R.string.cardio)));
					MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.updateDb());
					EventBus.getDefault().post(new UpdateTrainingPartSetCardioTimerEventJob(mTrainingId, mTrainingPart.getId(), mCardioTimer));
					break;
				}

				case SKIP_REST_TIMER: {
					// Marks this rest timer in progress, then calls setTimersInProgress(-1) as the
					// stop path does and uses its context. Only the cardio stop event is posted,
					// with true for the automatic flag, and the rest-timer constructor never sets
					// mCurrentTimerId, so the event carries null for it.
					setTimersInProgress(mRestTimerContent.id);
					mRestTimerContent.timerState = TimerState.IN_PROGRESS;
					TimerContext timerContext = setTimersInProgress(-1);
					EventBus.getDefault().post(new TrainingTimersService.StopCardioTimerEvent(mTrainingId, true));
					MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.updateDb());
					EventBus.getDefault().post(new UpdateTrainingPartSetTimerEventJob(mTrainingId, timerContext.mTrainingPart != null ? timerContext.mTrainingPart.getId() : null, true, mCurrentTimerId, timerContext.mIsRestSetTimer, timerContext.mRestTimerSetPosition));
					break;
				}

				case REPLAY_TIMER:
				case FORWARD_TIMER: {
					// The timer id string is parsed to a long and the caller's delay is applied to
					// the model, then sent to the timer service after the save is queued.
					setTimersInProgress(HelpUtils.toLong(mCurrentTimerId), mTimerDelay);
					MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.updateDb());
					EventBus.getDefault().post(new TrainingTimersService.ApplyDelayRestTimerEvent(mTrainingId, mTimerDelay));
					break;
				}
			}
		} catch (Exception ex) {
			LOGE(TAG, "Training critical error #" + mTrainingId, ex);
			CrashlyticsUtils.log(TAG, ex);
			EventBus.getDefault().post(new CrashTrainingEventJob());
		}
	}

	/**
	 * Writes one field from the job's strings into values outside edit mode or suggestedValues in
	 * edit mode, creating the ExerciseValue if it is null. Only the first true flag in the else-if
	 * chain is applied, so callers pass one flag per call.
	 */
	private void updateSetExerciseValue(boolean isNbReps, boolean isWeight, boolean isBandId, boolean isTime, boolean isEnergy, boolean isDistance, boolean isDistanceMeters, boolean isIsUnilateral, boolean isDelay, TrainingSetContentExercise itSetContentExercise) {
		if (!mIsEditMode) {
			if (itSetContentExercise.values == null) {
				itSetContentExercise.values = new ExerciseValue();
			}

			if (isNbReps) {
				itSetContentExercise.values.nbReps = mNbReps;
			} else if (isWeight) {
				itSetContentExercise.values.weight = mWeight;
			} else if (isBandId) {
				itSetContentExercise.values.bandId = mBandId;
			} else if (isTime) {
				// Setting time also resets remainingTime to the same value.
				itSetContentExercise.values.time = mTime;
				itSetContentExercise.values.remainingTime = mTime;
			} else if (isEnergy) {
				itSetContentExercise.values.energy = mEnergy;
			} else if (isIsUnilateral) {
				itSetContentExercise.values.isUnilateral = mIsUnilateral;
			} else if (isDelay) {
				itSetContentExercise.values.delay = mDelay;
			} else if (isDistance) {
				itSetContentExercise.values.distance = mDistance;
				itSetContentExercise.values.isMeters = mIsMeters;
				// When the distance is cleared and the suggestion has a unit, the unit from
				// suggestedValues replaces mIsMeters.
				if (TextUtils.isEmpty(mDistance) && itSetContentExercise.suggestedValues != null && !TextUtils.isEmpty(itSetContentExercise.suggestedValues.isMeters)) {
					itSetContentExercise.values.isMeters = itSetContentExercise.suggestedValues.isMeters;
				}
			}
		} else {
			if (itSetContentExercise.suggestedValues == null) {
				itSetContentExercise.suggestedValues = new ExerciseValue();
			}

			if (isNbReps) {
				itSetContentExercise.suggestedValues.nbReps = mNbReps;
			} else if (isWeight) {
				itSetContentExercise.suggestedValues.weight = mWeight;
			} else if (isBandId) {
				itSetContentExercise.suggestedValues.bandId = mBandId;
			} else if (isTime) {
				itSetContentExercise.suggestedValues.time = mTime;
				itSetContentExercise.suggestedValues.remainingTime = mTime;
			} else if (isEnergy) {
				itSetContentExercise.suggestedValues.energy = mEnergy;
			} else if (isDistance) {
				itSetContentExercise.suggestedValues.distance = mDistance;
				itSetContentExercise.suggestedValues.isMeters = mIsMeters;
			} else if (isIsUnilateral) {
				itSetContentExercise.suggestedValues.isUnilateral = mIsUnilateral;
			} else if (isDelay) {
				itSetContentExercise.suggestedValues.delay = mDelay;
			}
		}
	}

	/*
	Selects the value with the given nb reps if it exists, otherwise adds a new value
	whose weight is estimated from the closest existing value.
	*/
	private void addNewNbReps(ArrayList<SuggestionValue> values, int nbReps, boolean select, boolean isBodyWeight) {
		// The list must be non-empty, since index 0 is read unconditionally; the first pass keeps
		// the earliest entry with the smallest rep difference.
		int minClosestPosition = 0;

		for (int i = 1, size = values.size(); i < size; i++) {
			int otherNbReps = HelpUtils.toInt(values.get(i).nbReps);
			int closestNbReps = HelpUtils.toInt(values.get(minClosestPosition).nbReps);
			if (Math.abs(nbReps - closestNbReps) > Math.abs(nbReps - otherNbReps)) {
				minClosestPosition = i;
			}
		}

		// Holds the weight, not a rep count, of the closest entry.
		float minClosestNbReps = WeightUnits.toFloat(values.get(minClosestPosition).weight, false, true);

		// If other are the same weight, select the one with more reps
		for (int i = 0, size = values.size(); i < size; i++) {
			if (i == minClosestPosition) {
				continue;
			}

			float secWeight = WeightUnits.toFloat(values.get(i).weight, false, true);
			int secNbReps = HelpUtils.toInt(values.get(i).nbReps);
			// Compared against the current choice, so among entries with exactly that weight the
			// one with the most reps wins; target 6 with (5 reps, 80), (8 reps, 80) and (12 reps,
			// 70) first picks 5 reps, then moves to 8 reps.
			if (secWeight == minClosestNbReps && secNbReps > HelpUtils.toInt(values.get(minClosestPosition).nbReps)) {
				minClosestPosition = i;
			}
		}

		// An exact match only gets the select flag; nothing is added.
		if (HelpUtils.toInt(values.get(minClosestPosition).nbReps) == nbReps) {
			values.get(minClosestPosition).isSelected = select;
		} else {
			// Nb reps proposed are outside the estimation limit
			if (HelpUtils.toInt(values.get(minClosestPosition).nbReps) > MAX_NB_REPS_FOR_ESTIMATION) {
				// An entry above 20 reps cannot be scaled, so a later entry of 20 reps or fewer
				// must be strictly closer than entry 0; if none is, the position becomes -1 and
				// nothing is added.
				int position = 0;
				boolean isFound = false;
				minClosestPosition = position;
				for (int i = 1, length = values.size(); i < length; i++) {
					int otherNbReps = HelpUtils.toInt(values.get(i).nbReps);
					if (otherNbReps <= MAX_NB_REPS_FOR_ESTIMATION) {
						int primaryNbReps = HelpUtils.toInt(values.get(minClosestPosition).nbReps);
						if (Math.abs(nbReps - primaryNbReps) > Math.abs(nbReps - otherNbReps)) {
							minClosestPosition = i;
							position = minClosestPosition;
							isFound = true;
						}
					}
				}
				minClosestPosition = isFound ? position : -1;
			}

			if (minClosestPosition != -1) {
				// A count of zero or less is never added.
				if (nbReps <= 0) {
					return;
				}

				// Continuing the example, target 6 from (8 reps, 80) uses the first table: 80 ×
				// 1.251 / 1.173 ≈ 85.32, rounded to 85.3 and then to 85, and a 6-rep entry with
				// that weight is appended.
				if (nbReps <= MAX_NB_REPS_FOR_ESTIMATION) {
					int closestNbReps = HelpUtils.toInt(values.get(minClosestPosition).nbReps);
					float closestWeight = WeightUnits.toFloat(values.get(minClosestPosition).weight, false, true);
					float weight = computePrediction(Math.min(nbReps, MAX_NB_REPS_FOR_ESTIMATION), closestNbReps, closestWeight);
					values.add(new SuggestionValue(Integer.toString(nbReps), WeightUnits.toString(weight, false, true), isBodyWeight));
				} else {
					// Counts above 20 get an entry with no weight.
					values.add(new SuggestionValue(Integer.toString(nbReps), null, isBodyWeight));
				}
				// The new entry is the last one, so it takes the select flag.
				values.get(values.size() - 1).isSelected = select;
			}
		}
	}

	/**
	 * Adds an entry for each of the nine standard counts not yet present; they go in ascending
	 * order, and each estimate may start from an entry appended earlier in the same call.
	 */
	private void populateValuesWithStandardNbReps(ArrayList<SuggestionValue> values, boolean isBodyWeight) {
		int[] standardNbReps = { 1, 3, 5, 7, 8, 10, 12, 15, 20 };
		// Check if there are existing nb reps
		for (SuggestionValue value : values) {
			for (int i = 0; i < standardNbReps.length; i++) {
				if (HelpUtils.toInt(value.nbReps) == standardNbReps[i]) {
					// -1 marks a slot as present; one break per value is enough because the slots
					// hold distinct counts.
					standardNbReps[i] = -1;
					break;
				}
			}
		}

		// Create nb reps
		for (int i = 0; i < standardNbReps.length; i++) {
			if (standardNbReps[i] != -1) {
				addNewNbReps(values, standardNbReps[i], false, isBodyWeight);
			}
		}
	}

	/**
	 * Compares parsed integers, so strings that parse to the same number match; an empty count
	 * returns -1 without scanning.
	 */
	private int indexOfNbReps(ArrayList<SuggestionValue> values, String nbReps) {
		if (!TextUtils.isEmpty(nbReps)) {
			for (int i = 0, size = values.size(); i < size; i++) {
				if (HelpUtils.toInt(values.get(i).nbReps) == HelpUtils.toInt(nbReps)) {
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * Generates a random number from {@code bottom} to {@code top} with excluded numbers that cannot
	 * be generated. Results are inclusive.
	 *
	 * @param rand    the {@link java.util.Random} number generator
	 * @param bottom  the smallest generated number
	 * @param top     the largest generated number
	 * @param exclude the numbers that will be skipped if randomly generated
	 * @return the generated number
	 */
	private int getRandomWithExclusion(Random rand, int bottom, int top, int... exclude) {
		// Draws from a range shortened by the number of excluded values, then steps past each
		// excluded value at or below the draw; exclude must be sorted ascending and lie in the
		// range. With bottom 1, top 5 and exclude {2, 4}, draws 1, 2 and 3 map to 1, 3 and 5.
		// nextInt throws IllegalArgumentException when the shortened range is not positive.
		int random = bottom + rand.nextInt(top - bottom + 1 - exclude.length);
		for (int ex : exclude) {
			if (random < ex) {
				break;
			}
			random++;
		}
		return random;
	}

	/**
	 * Picks the first table for targets of 10 reps or fewer and the second above that, then rounds
	 * the one-decimal result to a whole number with HALF_EVEN, so 85.3 becomes 85 and 84.5 becomes
	 * 84.
	 */
	private float computePrediction(int nbRepsToSelect, int nbReps, float previousWeight) {
		float w;
		if (nbRepsToSelect <= 10) {
			w = computePrediction(sMethodLander, nbRepsToSelect, nbReps, previousWeight);
		} else {
			w = computePrediction(sMethodKemler, nbRepsToSelect, nbReps, previousWeight);
		}

		DecimalFormat df = new DecimalFormat("#######");
		df.setRoundingMode(RoundingMode.HALF_EVEN);
		return Float.parseFloat(df.format(w));
	}

	private float computePrediction(float[] values, int nbRepsToSelect, int nbReps, float previousWeight) {
		// Scales previousWeight by table[nbReps] / table[nbRepsToSelect] and rounds to one
		// decimal; both counts index the table directly, so each must lie in 1 to 20. From 3 reps
		// at 100 to 5 reps with the first table: 100 × 1.072 / 1.137 ≈ 94.28, giving 94.3.
		return (Math.round((previousWeight * values[nbReps] / values[nbRepsToSelect]) * 10)) / 10f;
	}

	/**
	 * Sends the request only for add, delete and the two update actions; results are only logged,
	 * and failures go to treatFailedException.
	 */
	@Override
	protected void onRunTreatment() {
		switch (mAction) {
			case ADD_SET: {
				getWebServicesModule().provideRestApiTraining().addTrainingSet(new RestApiTraining.OnAddTrainingSetListener() {
					@Override
					public void onResult(RestApiBase.ResultCode resultCode) {
						if (resultCode == RestApiBase.ResultCode.ERROR) {
							LOGE(TAG, "Failed to addTrainingSet() #" + mTrainingId + " #" + mTrainingPart.getId());
						} else {
							LOGD(TAG, "Successful to addTrainingSet() #" + mTrainingId + " #" + mTrainingPart.getId());
						}
					}

					@Override
					public void onFailure(GenericException exception) {
						LOGE(TAG, "Failed to addTrainingSet() #" + mTrainingId + " " + exception.toString(), exception);
						treatFailedException(exception);
					}
				}, mTrainingId, mTrainingPart.getId(), getTimeStampRequest(), mUserTargetId);
				break;
			}

			case DELETE_SET: {
				getWebServicesModule().provideRestApiTraining().deleteTrainingSet(new RestApiTraining.OnDeleteTrainingSetListener() {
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
				}, mTrainingId, mTrainingPart.getId(), mTrainingSetPosition + 1, mUserTargetId);
				break;
			}

			case UPDATE_SET:
			case UPDATE_SET_TYPE: {
				// Skipped when no exercise id is known; null fields are sent as they are, so an
				// UPDATE_SET_TYPE request carries no value other than the set type.
				if (mExerciseId != -1) {
					getWebServicesModule().provideRestApiTraining().setTrainingSet(new RestApiTraining.OnSetTrainingSetListener() {
						@Override
						public void onResult() {
							LOGD(TAG, "Successful to setTrainingSet() #" + mTrainingId + " #" + mTrainingPart.getId());
						}

						@Override
						public void onFailure(GenericException exception) {
							LOGE(TAG, "Failed to setTrainingSet() #" + mTrainingId + " #" + mTrainingPart.getId() + " " + exception.toString(), exception);
							treatFailedException(exception);
						}
					}, mTrainingId, mTrainingPart.getId(), mTrainingSetPosition + 1, mExerciseId, mNbReps, mTime, mDistance, mIsMeters, mEnergy,
						mWeight, mBandId, mRestTimer, mSetType, mIsUnilateral, mDelay, mNotes, mApplyAll, mIsEditMode, getTimeStampRequest(), mUserTargetId);
				} else {
					LOGE(TAG, "Failed to setTrainingSet() #" + mTrainingId + " #" + mTrainingPart.getId() + ". Impossible to retrieve an exercise id.");
				}
			}
		}
	}

	@Override
	protected String getOnCancelMessage() {
		return TAG + " action=" + mAction;
	}

	/**
	 * Only UPDATE_SET with a known exercise posts anything: a failed UpdateTrainingPartSetEventJob
	 * with applyAll true and no result.
	 */
	@Override
	protected void onCancel(int cancelReason, Throwable throwable, int statusCode, String message) {
		switch (mAction) {
			case UPDATE_SET:
				if (mExerciseId != -1) {
					EventBus.getDefault().post(new UpdateTrainingPartSetEventJob(false, mTrainingId, mTrainingPart.getId(), mItemListPosition, mTrainingSetPosition, mExerciseId, true, null));
				}
				break;
		}
	}

	/**
	 * NONE is set only when the rest-timer UPDATE_SET constructor fails, and no switch in this
	 * class has a case for it.
	 */
	protected enum Action {
		NONE, ADD_SET, DELETE_SET, UPDATE_SET, UPDATE_SET_TYPE, CREATE_ITEMS_LIST_SET, START_REST_TIMER, SKIP_REST_TIMER, START_CARDIO_TIMER,
		STOP_CARDIO_REST_TIMER, FORWARD_TIMER, REPLAY_TIMER, SUGGESTION_WEIGHT, SELECT_SUGGESTION_WEIGHT
	}

	/**
	 * A non-static inner class, so each event keeps a reference to the job that posted it; its
	 * success flag is ADD_SET's refresh flag, true only when a set was added.
	 */
	public class AddTrainingPartSetEventJob extends BaseJob.EventJob {

		public final String mTrainingPartId;

		public final String mTrainingId;

		AddTrainingPartSetEventJob(boolean isSuccess, String trainingId, String trainingPartId) {
			super(isSuccess);
			this.mTrainingPartId = trainingPartId;
			this.mTrainingId = trainingId;
		}
	}

	/**
	 * Always posted as a success once the set is removed locally.
	 */
	public class DeleteTrainingPartSetEventJob extends BaseJob.EventJob {

		public final String mTrainingPartId;

		public final String mTrainingId;

		DeleteTrainingPartSetEventJob(String trainingId, String trainingPartId) {
			super(true);
			this.mTrainingPartId = trainingPartId;
			this.mTrainingId = trainingId;
		}
	}

	/**
	 * Posted only when an entry was selected; mValues is the same list whose flags were just
	 * rewritten.
	 */
	public class SelectSuggestionWeightExerciseEventJob extends BaseJob.EventJob {
		final String mTrainingId;
		final ArrayList<SuggestionValue> mValues;
		public final int mPosition;

		SelectSuggestionWeightExerciseEventJob(boolean isSuccess, String trainingId, ArrayList<SuggestionValue> values, int position) {
			super(isSuccess);
			this.mTrainingId = trainingId;
			this.mValues = values;
			this.mPosition = position;
		}
	}

	/**
	 * mValues is null when the exercise was not found; mPosition is the selected index after
	 * sorting, or 0.
	 */
	public class SuggestNbRepsWeightExerciseEventJob extends BaseJob.EventJob {

		final String mTrainingId;

		final long mExerciseId;

		public final String mSuggestionMessage;

		public ArrayList<SuggestionValue> mValues;

		public final int mPosition;

		SuggestNbRepsWeightExerciseEventJob(boolean isSuccess, String trainingId, long exerciseId, String suggestionMessage, ArrayList<SuggestionValue> values, int position) {
			super(isSuccess);
			this.mTrainingId = trainingId;
			this.mExerciseId = exerciseId;
			this.mSuggestionMessage = suggestionMessage;
			this.mValues = values;
			this.mPosition = position;
		}
	}

	/**
	 * Built with success always true and carries only the two ids.
	 */
	public class UpdateNbRepsTrainingPartSetEventJob extends BaseJob.EventJob {

		final String mTrainingPartId;

		final String mTrainingId;

		public UpdateNbRepsTrainingPartSetEventJob(String trainingId, String trainingPartId) {
			super(true);
			this.mTrainingPartId = trainingPartId;
			this.mTrainingId = trainingId;
		}
	}

	/**
	 * Built with success always true and carries only the two ids.
	 */
	public class UpdateWeightTrainingPartSetEventJob extends BaseJob.EventJob {

		final String mTrainingPartId;

		final String mTrainingId;

		public UpdateWeightTrainingPartSetEventJob(String trainingId, String trainingPartId) {
			super(true);
			this.mTrainingPartId = trainingPartId;
			this.mTrainingId = trainingId;
		}
	}

	/**
	 * Built with success always true and carries only the two ids.
	 */
	public class UpdateNbSetsTrainingPartSetEventJob extends BaseJob.EventJob {

		final String mTrainingPartId;

		final String mTrainingId;

		public UpdateNbSetsTrainingPartSetEventJob(String trainingId, String trainingPartId) {
			super(true);
			this.mTrainingPartId = trainingPartId;
			this.mTrainingId = trainingId;
		}
	}

	/**
	 * Package-private, unlike the sibling events; carries only the two ids with success true.
	 */
	class UpdateRestTimersTrainingPartSetEventJob extends BaseJob.EventJob {

		final String mTrainingPartId;

		final String mTrainingId;

		public UpdateRestTimersTrainingPartSetEventJob(String trainingId, String trainingPartId) {
			super(true);
			this.mTrainingPartId = trainingPartId;
			this.mTrainingId = trainingId;
		}
	}

	/**
	 * Built with success always true and carries only the two ids.
	 */
	public class UpdateCardioTimersTrainingPartSetEventJob extends BaseJob.EventJob {

		final String mTrainingPartId;

		final String mTrainingId;

		public UpdateCardioTimersTrainingPartSetEventJob(String trainingId, String trainingPartId) {
			super(true);
			this.mTrainingPartId = trainingPartId;
			this.mTrainingId = trainingId;
		}
	}

	/**
	 * mResult is null whenever this class posts the event; mApplyAll follows the notes and
	 * applyAll rule in UPDATE_SET and is true from onCancel.
	 */
	public class UpdateTrainingPartSetEventJob extends BaseJob.EventJob {

		public final String mTrainingPartId;

		public final SetTrainingExerciseResult mResult;

		public final String mTrainingId;

		final int mItemListPosition;

		public final long mExerciseId;

		public final int mTrainingSetPosition;

		final boolean mApplyAll;


		UpdateTrainingPartSetEventJob(boolean isSuccess, String trainingId, String trainingPartId, int itemListPosition, int trainingSetPosition, long exerciseId, boolean applyAll, SetTrainingExerciseResult result) {
			super(isSuccess);
			this.mTrainingPartId = trainingPartId;
			this.mResult = result;
			this.mItemListPosition = itemListPosition;
			this.mTrainingId = trainingId;
			this.mExerciseId = exerciseId;
			this.mTrainingSetPosition = trainingSetPosition;
			this.mApplyAll = applyAll;
		}
	}

	public class UpdateTrainingPartSetCardioTimerEventJob extends BaseJob.EventJob {

		public int mItemListPosition;

		public final String mTrainingPartId;

		public final String mTrainingId;

		final TrainingSetContentExercise mCardioTimer;

		/**
		 * Leaves the cardio content null.
		 */
		public UpdateTrainingPartSetCardioTimerEventJob(String trainingId, String trainingPartId) {
			this(trainingId, trainingPartId, null);
		}

		UpdateTrainingPartSetCardioTimerEventJob(String trainingId, String trainingPartId, TrainingSetContentExercise cardioTimer) {
			super(true);
			this.mTrainingPartId = trainingPartId;
			this.mTrainingId = trainingId;
			this.mCardioTimer = cardioTimer;
		}
	}

	public class UpdateTrainingPartSetRestTimerEventJob extends BaseJob.EventJob {

		public final String mTrainingPartId;

		public final String mTrainingId;

		final TrainingSetContentRest mRestTimer;

		final int mItemListPosition;

		/**
		 * Carries the rest content that was just started and the list position given to the job.
		 */
		UpdateTrainingPartSetRestTimerEventJob(String trainingId, String trainingPartId, TrainingSetContentRest restTimer, int itemListPosition) {
			super(true);
			this.mTrainingPartId = trainingPartId;
			this.mTrainingId = trainingId;
			this.mRestTimer = restTimer;
			this.mItemListPosition = itemListPosition;
		}
	}

	public class UpdateTrainingPartSetTimerEventJob extends BaseJob.EventJob {

		public final String mTrainingId;

		public final String mTrainingPartId;

		public final boolean mRefreshList;

		public final String mCurrentTimerId;

		public final boolean mIsRestSetTimer;

		public final int mRestSetPosition;

		/**
		 * Carries no timer id, no rest set flag and a rest set position of -1.
		 */
		UpdateTrainingPartSetTimerEventJob(String trainingId, String trainingPartId, boolean refreshList) {
			this(trainingId, trainingPartId, refreshList, null, false, -1);
		}

		UpdateTrainingPartSetTimerEventJob(String trainingId, String trainingPartId, boolean refreshList, String currentTimerId, boolean isRestSetTimer, int restSetPosition) {
			super(true);
			this.mTrainingId = trainingId;
			this.mTrainingPartId = trainingPartId;
			this.mRefreshList = refreshList;
			this.mCurrentTimerId = currentTimerId;
			this.mIsRestSetTimer = isRestSetTimer;
			this.mRestSetPosition = restSetPosition;
		}
	}
}
