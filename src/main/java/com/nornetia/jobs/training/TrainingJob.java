/*
 * Runs one training-related action per job instance. A static factory picks a private constructor,
 * which sets mAction and only the fields that action reads. onAdded then does the local side at
 * once: it edits the in-memory training, the app-wide data holder and the parts saved by
 * DaoTraining, and posts EventBus events. onRunTreatment sends the matching server request and
 * posts result events from its listener callbacks, and onCancel turns failures into failure events
 * or clears a training the server no longer knows. The shared state across all of this is the
 * single "current training" in progress, which is set when a training starts and cleared by
 * clearCurrentTraining when it ends.
 */
package com.nornetia.jobs.training;

import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.BaseJob;
import com.nornetia.model.ContentState;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.TimerState;
import com.nornetia.model.exercise.ExerciseMuscleFilterItems;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.model.exercise.LevelFilterItems;
import com.nornetia.model.exercise.MentalPreparationTypeFilterItems;
import com.nornetia.model.exercise.MovementFilterItems;
import com.nornetia.model.exercise.TensionTypeFilterItems;
import com.nornetia.model.exercise.TypeFilterItems;
import com.nornetia.model.training.AddTrainingRequestParams;
import com.nornetia.model.training.ExerciseValue;
import com.nornetia.model.training.Training;
import com.nornetia.model.training.TrainingDifficulty;
import com.nornetia.model.training.TrainingLocation;
import com.nornetia.model.training.TrainingPart;
import com.nornetia.model.training.TrainingPartBodybuilding;
import com.nornetia.model.training.TrainingPartCrossTraining;
import com.nornetia.model.training.TrainingPartWod;
import com.nornetia.model.training.TrainingPartsList;
import com.nornetia.model.training.TrainingPreview;
import com.nornetia.model.training.TrainingSet;
import com.nornetia.model.training.TrainingSetContent;
import com.nornetia.model.training.TrainingSetContentDuration;
import com.nornetia.model.training.TrainingSetContentExercise;
import com.nornetia.model.training.TrainingSetContentRest;
import com.nornetia.model.training.WodTimerType;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserCompact;
import com.nornetia.model.user.UserPreview;
import com.nornetia.model.workout.Workout;
import com.nornetia.model.workout.WorkoutPartsList;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiBrowse;
import com.nornetia.network.RestApiTraining;
import com.nornetia.network.error.GenericException;
import com.nornetia.provider.dao.DaoTraining;
import com.nornetia.service.training.TrainingTimersService;
import com.nornetia.ui.event.TrainingNotAccessibleEvent;
import com.nornetia.ui.event.TrainingNotFoundEvent;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.StringUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;
import static com.nornetia.util.LogUtils.LOGW;
import static org.joda.time.DateTime.now;

/**
 * The id given to the base constructor is the one the rest of the job reads as mTrainingId; it is
 * null for the database-update, program and in-progress-check jobs, which never use it.
 */
public class TrainingJob extends BaseTrainingJob {

	private static final String TAG = LogUtils.makeLogTag(TrainingJob.class);

	/**
	 * Each job carries exactly one action, and both onAdded and onRunTreatment switch on it. NONE
	 * is what a constructor falls back to after an exception, so both switches reach their default
	 * branch and the job does nothing further.
	 */
	protected enum Action {
		NONE,
		CLONE_TRAINING,
		ADD_ACTIVITY,
		CLONE_ACTIVITY,
		UPDATE_ACTIVITY,
		ADD_FREE_TRAINING,
		DELETE_TRAINING,
		UPDATE_TRAINING,
		GET_TRAINING_PARTS,
		GET_WORKOUT_PARTS,
		UPDATE_TRAINING_NAME,
		UPDATE_TRAINING_NOTES,
		UPDATE_TRAINING_INTO_DATABASE,
		CHECK_TRAINING_IN_PROGRESS,
		QUIT_TRAINING,
		REFRESH_EXERCISE_RECORDS,
		DELETE_CANCEL_PROGRAM,
		UPDATE_PARTS_REST_TIME,
        GET_TRAINING,
        ADD_FAVORITE_TRAINING,
		REMOVE_FAVORITE_TRAINING
    }

	/**
	 * Posted with success on a GET_TRAINING reply, or by onCancel with the HTTP status and
	 * response body for any failure other than 404 (not found) and 403 (not accessible).
	 */
	public class GetTrainingEvent extends BaseJob.EventJob {

        public final Training mTraining;
        public final String mTrainingId;

        public GetTrainingEvent(boolean success, String trainingId, Training training, int httpStatusCode, String responseContent) {
            super(success, httpStatusCode, responseContent);
            this.mTrainingId = trainingId;
            this.mTraining = training;
        }

        GetTrainingEvent(boolean success, String trainingId, Training training) {
            super(success);
            this.mTrainingId = trainingId;
            this.mTraining = training;
        }
    }

	/**
	 * Carries only the id and a success flag. A false value comes from an ERROR result code, a
	 * listener failure or a cancelled job.
	 */
	public class RemoveFavoriteEvent extends BaseJob.EventJob {

		public final String mTrainingId;

		RemoveFavoriteEvent(String trainingId, boolean success) {
			super(success);
			this.mTrainingId = trainingId;
		}
	}

    /**
     * Same contract as RemoveFavoriteEvent, for adding: a false value comes from an ERROR result
     * code, a listener failure or onCancel.
     */
    public class AddFavoriteEvent extends BaseJob.EventJob {

        public final String mTrainingId;

		AddFavoriteEvent(String trainingId, boolean success) {
            super(success);
            this.mTrainingId = trainingId;
        }
    }

	/**
	 * Always a success event. It is posted after REFRESH_EXERCISE_RECORDS has recomputed the
	 * records of the part that is in progress, and names that part.
	 */
	public class TrainingPartRecordsUpdatedEvent extends BaseJob.EventJob {

		public final String mTrainingPartId;
		public final String mTrainingId;

		TrainingPartRecordsUpdatedEvent(String trainingId, String trainingPartId) {
			super(true);
			this.mTrainingPartId = trainingPartId;
			this.mTrainingId = trainingId;
		}
	}

	/**
	 * Posted only when at least one bodybuilding part actually received the new rest time, so
	 * subscribers can refresh their visible rest timers.
	 */
	public class UpdateTrainingPartRestTimerEvent extends BaseJob.EventJob {

		public final String mTrainingId;

		UpdateTrainingPartRestTimerEvent(String trainingId) {
			super(true);
			this.mTrainingId = trainingId;
		}
	}

	/**
	 * Posted by onAdded before mTraining.state is overwritten, so mTraining still holds the old
	 * state and mTrainingState holds the new one; subscribers can compare the two.
	 */
	public class UpdateTrainingStateEvent extends BaseJob.EventJob {

		public final Training mTraining;
		public final ContentState mTrainingState;

		UpdateTrainingStateEvent(boolean success, Training training, ContentState trainingState) {
			super(success);
			this.mTraining = training;
			this.mTrainingState = trainingState;
		}
	}

	/**
	 * Built from the data holder's current-training values, not from job fields; mUserTargetId is
	 * the target stored when the training was started.
	 */
	public class TrainingInProgressAvailableEvent extends BaseJob.EventJob {

		public final String mTrainingName;
		public final String mTrainingId;
		public final long mUserTargetId;

		public TrainingInProgressAvailableEvent(String trainingId, String trainingName, long userTargetId) {
			super(true);
			this.mTrainingName = trainingName;
			this.mTrainingId = trainingId;
			this.mUserTargetId = userTargetId;
		}
	}

	/**
	 * The constructors fill different subsets. mTraining and mTrainingId may be null, and mWorkout
	 * is set only by the Workout constructor. mIsResponseFromServer is false for the immediate
	 * local echo posted from onAdded and true for events built from a server reply or a server
	 * failure.
	 */
	public class UpdateTrainingEvent extends BaseJob.EventJob {

		public Training mTraining;
		public String mTrainingId;
		public final boolean mForcedCancelTraining;
		public final boolean mWaitUpdateTrainingServerAnswer;
		public boolean mIsRename;
		public boolean mIsNotes;
		public final boolean mIsResponseFromServer;
		public final boolean mToCompleteScore;
		Workout mWorkout;

		UpdateTrainingEvent(boolean success, boolean waitUpdateTrainingServerAnswer, Training training, boolean isRename, boolean isNotes, boolean isResponseFromServer, boolean toCompleteScore) {
			super(success);
			this.mTraining = training;
			this.mForcedCancelTraining = false;
			this.mWaitUpdateTrainingServerAnswer = waitUpdateTrainingServerAnswer;
			this.mTrainingId = training != null ? training.getId() : null;
			this.mIsRename = isRename;
			this.mIsNotes = isNotes;
			this.mIsResponseFromServer = isResponseFromServer;
			this.mToCompleteScore = toCompleteScore;
		}

		/**
		 * Shorthand for an update that is neither a rename nor a notes edit; both flags are fixed
		 * to false.
		 */
		UpdateTrainingEvent(boolean success, boolean waitUpdateTrainingServerAnswer, Training training, boolean isResponseFromServer, boolean toCompleteScore) {
			this(success, waitUpdateTrainingServerAnswer, training, false, false, isResponseFromServer, toCompleteScore);
		}

		public UpdateTrainingEvent(boolean success, boolean waitUpdateTrainingServerAnswer, Workout workout, boolean isResponseFromServer, boolean toCompleteScore) {
			super(success);
			this.mWorkout = workout;
			this.mForcedCancelTraining = false;
			this.mIsResponseFromServer = isResponseFromServer;
			this.mWaitUpdateTrainingServerAnswer = waitUpdateTrainingServerAnswer;
			this.mToCompleteScore = toCompleteScore;
		}

		/**
		 * Wraps the preview in a new Training. Without a preview it takes the id from the data
		 * holder's current training and leaves mTraining null.
		 */
		UpdateTrainingEvent(boolean success, boolean waitUpdateTrainingServerAnswer, TrainingPreview trainingPreview, boolean forceCancelTraining, boolean isResponseFromServer, boolean toCompleteScore) {
			super(success);
			if (trainingPreview != null) {
				this.mTraining = new Training(trainingPreview);
				this.mTrainingId = trainingPreview.getId();
			} else {
				this.mTrainingId = MyApplication.getInstance().getDataHolder().getCurrentTrainingId();
			}
			this.mForcedCancelTraining = forceCancelTraining;
			this.mIsResponseFromServer = isResponseFromServer;
			this.mWaitUpdateTrainingServerAnswer = waitUpdateTrainingServerAnswer;
			this.mToCompleteScore = toCompleteScore;
		}

		/**
		 * Id-only form used after a forced cancel; mTraining stays null, so subscribers must rely
		 * on mTrainingId.
		 */
		UpdateTrainingEvent(boolean success, boolean waitUpdateTrainingServerAnswer, String trainingId, boolean forceCancelTraining, boolean isResponseFromServer, boolean toCompleteScore) {
			super(success);
			this.mTrainingId = trainingId;
			this.mForcedCancelTraining = forceCancelTraining;
			this.mIsResponseFromServer = isResponseFromServer;
			this.mWaitUpdateTrainingServerAnswer = waitUpdateTrainingServerAnswer;
			this.mToCompleteScore = toCompleteScore;
		}
	}

	/**
	 * Echoes the fragment id, training id, state and program id the delete job was created with,
	 * so the receiver can match the reply to its request. The short constructor is the success
	 * form, with status 0 and no response content.
	 */
	public class DeleteTrainingEvent extends BaseJob.EventJob {

		final long mTrainingDayFragmentId;
		public final String mTrainingId;
		public final ContentState mTrainingState;
		public final long mProgramId;

		DeleteTrainingEvent(boolean success, long trainingDayFragmentId, String trainingId, ContentState trainingState, long programId) {
			this(success, 0, null, trainingDayFragmentId, trainingId, trainingState, programId);
		}

		DeleteTrainingEvent(boolean success, int httpStatusCode, String responseContent, long trainingDayFragmentId, String trainingId, ContentState trainingState, long programId) {
			super(success, httpStatusCode, responseContent);
			this.mTrainingDayFragmentId = trainingDayFragmentId;
			this.mTrainingId = trainingId;
			this.mTrainingState = trainingState;
			this.mProgramId = programId;
		}
	}

	/**
	 * The parts list is null on failure. mIsCorrupted is set only through the second constructor,
	 * which GET_TRAINING_PARTS uses when the fetched training could not be restored as the current
	 * one.
	 */
	public class GetTrainingPartsEvent extends BaseJob.EventJob {

		public final TrainingPartsList mTrainingPartsList;
		public final String mTrainingId;
		public boolean mIsCorrupted;

		GetTrainingPartsEvent(boolean success, String trainingId, TrainingPartsList trainingPartsList) {
			super(success);
			this.mTrainingPartsList = trainingPartsList;
			this.mTrainingId = trainingId;
		}

		GetTrainingPartsEvent(boolean success, String trainingId, boolean isCorrupted) {
			this(success, trainingId, null);
			this.mIsCorrupted = isCorrupted;
		}
	}

	/**
	 * The success constructor reads training.getId(), so it needs a non-null training. The failure
	 * constructor leaves every training field null and keeps only the unique id, which lets the
	 * caller find which pending add failed.
	 */
	public class AddTrainingEvent extends BaseJob.EventJob {

		public final long mUniqueId;
		public Training mTraining;
		public String mTrainingDate;
		public DateTime mTrainingDateTime;
		String mTrainingId;
		public ContentState mTrainingState;
		boolean mIsActivity;

		AddTrainingEvent(long uniqueId, Training training, String trainingDate, DateTime trainingDateTime, ContentState state, boolean isActivity) {
			super(true);
			this.mUniqueId = uniqueId;
			this.mTraining = training;
			this.mTrainingDate = trainingDate;
			this.mTrainingDateTime = trainingDateTime;
			this.mTrainingId = training.getId();
			this.mTrainingState = state;
			this.mIsActivity = isActivity;
		}

		AddTrainingEvent(long uniqueId, int httpStatusCode, String responseContent) {
			super(false, httpStatusCode, responseContent);
			this.mUniqueId = uniqueId;
		}

		/**
		 * Prefers the explicit DateTime and otherwise parses the server date string; activities
		 * may carry only one of the two.
		 */
		public DateTime getDateTime() {
			return mTrainingDateTime == null ? TimeUnits.dateServerToDateTime(mTrainingDate) : mTrainingDateTime;
		}

		/**
		 * Reads mTraining.state, so it is only meaningful on a success event; the failure
		 * constructor leaves mTraining null.
		 */
		public boolean isForceEditMode() {
			return mTraining.state == ContentState.FINISHED || mTraining.state == ContentState.CANCELED;
		}
	}

	/**
	 * Constructor for UPDATE TRAINING INTO DATABASE action
	 */
	private TrainingJob() {
		super(null);
		// No training id is passed up, because this action works only on the training held in the
		// data holder.
		LOGD(TAG, ">> UPDATE TRAINING PARTS INTO DATABASE");
		mAction = Action.UPDATE_TRAINING_INTO_DATABASE;
	}

	/**
	 * Constructor for DELETE/CANCEL PROGRAM action
	 */
	private TrainingJob(long programId, long userTargetId) {
		super(null);
		LOGD(TAG, ">> DELETE / CANCEL PROGRAM_BY_MUSCLES");
		this.mAction = Action.DELETE_CANCEL_PROGRAM;
		// cancelProgram and deleteProgram both end here, so the two cases share the same action
		// and behaviour.
		this.mProgramId = programId;
		this.mUserTargetId = userTargetId;
	}

	/**
	 * Constructor for DELETE TRAINING action
	 */
	private TrainingJob(long trainingDayFragmentId, String trainingId, ContentState trainingState, long programId, long userTargetId) {
		super(trainingId);
		LOGD(TAG, ">> DELETE TRAINING");
		mAction = Action.DELETE_TRAINING;
		// The fragment id and program id are not sent to the server; they are only echoed back in
		// DeleteTrainingEvent.
		this.mTrainingDayFragmentId = trainingDayFragmentId;
		this.mTrainingState = trainingState;
		this.mProgramId = programId;
		this.mUserTargetId = userTargetId;
	}

	/**
	 * Constructor for ADD/CLONE ACTIVITY/TRAINING actions
	 */
	private TrainingJob(long uniqueId, String trainingId, String trainingDate, DateTime trainingDateTime,
						String activityTypeId, String name, String duration, String distance, String isMeters, String steps, String energy, String notes, ContentState state, long userTargetId, Action action) {
		// When no id is given, which is the case for adding or cloning an activity, a locally
		// generated id is used. onRunTreatment sends it as tempId for every action except
		// CLONE_TRAINING, where the id is the source training and is sent as trainingId.
		// UPDATE_ACTIVITY passes the existing server id.
		super(!TextUtils.isEmpty(trainingId) ? trainingId : generateUniqueTrainingId());
		LOGD(TAG, ">> " + action);
		this.mAction = action;
		this.mUniqueId = uniqueId;
		this.mTrainingDate = trainingDate;
		this.mTrainingDateTime = trainingDateTime;
		this.mName = name;
		this.mActivityTypeId = activityTypeId;
		this.mDuration = duration;
		this.mDistance = distance;
		this.mIsMeters = isMeters;
		this.mSteps = steps;
		this.mEnergy = energy;
		this.mNotes = notes;
		this.mTrainingState = state;
		this.mUserTargetId = userTargetId;
	}

	/**
	 * Constructor for ADD FREE TRAINING
	 */
	public TrainingJob(long uniqueId, String trainingDate, DateTime trainingDateTime, String name, String activityTypeId, ContentState state, long userTargetId) {
		// A free training always gets a fresh generated id, which is later sent to the server as
		// tempId.
		super(generateUniqueTrainingId());
		LOGD(TAG, ">> ADD FREE TRAINING");
		this.mAction = Action.ADD_FREE_TRAINING;
		this.mUniqueId = uniqueId;
		this.mTrainingDate = trainingDate;
		this.mTrainingDateTime = trainingDateTime;
		this.mName = name;
		this.mTrainingState = state;
		this.mActivityTypeId = activityTypeId;
		this.mUserTargetId = userTargetId;
	}

	/**
	 * Constructor for QUIT TRAINING
	 */
	private TrainingJob(Training training, long userTargetId) {
		super(training.getId());
		LOGD(TAG, ">> QUIT TRAINING");
		this.mAction = Action.QUIT_TRAINING;
		this.mUserTargetId = userTargetId;
		this.mTraining = training;
	}

	/**
	 * Constructor for UPDATE TRAINING state default method
	 */
	private TrainingJob(Training training, ContentState trainingState, TrainingPartsList trainingPartsList, String name, String duration, String energy, TrainingDifficulty difficulty,
						TrainingLocation location, String isFavorite, String updateNextWorkouts, String notes, boolean waitUpdateTrainingServerAnswer, TrainingPart currentTrainingPart, boolean toCompleteScore, long userTargetId) {
		// The id comes from training, so a null training throws here, before the try block below
		// can catch it.
		super(training.getId());

		LOGD(TAG, ">> UPDATE");
		// Any exception below turns the job into a no-op (action NONE), logs it, reports it and
		// posts CrashTrainingEventJob so the UI can react.
		try {
			this.mTrainingPartsList = trainingPartsList;
			this.mUserTargetId = userTargetId;
			this.mWaitUpdateTrainingServerAnswer = waitUpdateTrainingServerAnswer;
			// If the base class already marked the job cancelled, only the parts list, target and
			// wait flag are kept and no action is assigned.
			if (!mIsCanceled) {
				this.mTraining = training;
				this.mAction = Action.UPDATE_TRAINING;
				this.mTrainingState = trainingState;
				this.mNotes = notes;
				this.mDifficulty = difficulty;
				this.mLocation = location;
				this.mIsFavorite = isFavorite;
				this.mUpdateNextWorkouts = updateNextWorkouts;
				this.mName = name;
				this.mDuration = duration;
				this.mTrainingEnergy = energy;
				this.mTrainingPart = currentTrainingPart;
				this.mToCompleteScore = toCompleteScore;

				if (trainingState != null) {

					/*
					 * Set all started_at values
					 */
					// Global training timer
					if (trainingState == ContentState.IN_PROGRESS && training.state != ContentState.IN_PROGRESS) {
						training.startedAt = new DateTime();
						this.mTrainingStartedAt = training.startedAt;

						LOGD(TAG, "Start global training timer at " + training.startedAt);
					}

					/*
					 * Reset all rest & cardio timers values for all exercises of all parts
					 */
					if ((training.isCrossTraining() || training.isBodyBuildingTraining() || training.isVideoClass() || training.isLive()) && training.state != trainingState) {

						// If training is finished / cancelled
						if (trainingState == ContentState.FINISHED || trainingState == ContentState.CANCELED) {

							// So compute its duration if necessary
							this.mDuration = (training.startedAt != null ? Long.toString((now().getMillis() - training.startedAt.getMillis()) / 1000) : "0");

							// The saved exercise filter selections are wiped only for
							// cross-training and bodybuilding trainings when they end.
							if (training.isCrossTraining() || training.isBodyBuildingTraining()) {

								// Clear old saved filter values
								(new LevelFilterItems()).clear();
								(new MovementFilterItems()).clear();
								(new TensionTypeFilterItems()).clear();
								(new MentalPreparationTypeFilterItems()).clear();
								(new TypeFilterItems()).clear();
								(new ExerciseMuscleFilterItems()).clear();
							}
						}
					}

					/*
					 * If training state is finished and all its parts are cancelled, so force training to cancelled
					 */
					if (mTrainingState == ContentState.FINISHED && mTrainingPartsList != null) {

						int nbCancelledParts = 0;
						for (TrainingPart computePart : mTrainingPartsList) {
							if (computePart.state == ContentState.CANCELED) {
								nbCancelledParts++;
							}
						}

						if (mTrainingPartsList.size() > 0 && nbCancelledParts == mTrainingPartsList.size()) {
							LOGD(TAG, "All parts have been canceled; so force to cancel the training state");
							mTrainingState = ContentState.CANCELED;
						}
					}
				}
			}
		} catch (Exception e) {
			LogUtils.LOGE(TAG, "Training critical error #" + mTrainingId, e);
			mAction = Action.NONE;
			CrashlyticsUtils.log(TAG, e);
			EventBus.getDefault().post(new CrashTrainingEventJob());
		}
	}

    /**
     * Sets only the name; mNotes stays null. UPDATE_TRAINING_NAME and UPDATE_TRAINING_NOTES send
     * the same name-and-notes request in onRunTreatment, each with one value unset.
     */
    private TrainingJob(Training training, String name, long userTargetId) {
        super(training.getId());
        LOGD(TAG, ">> UPDATE TRAINING NAME");
        mAction = Action.UPDATE_TRAINING_NAME;
        this.mName = name;
        this.mTraining = training;
        this.mUserTargetId = userTargetId;
    }

	/**
	 * Stores the rest time as the string the server expects. isForceEditMode lets onAdded also
	 * change parts that are already finished or cancelled.
	 */
	private TrainingJob(Training training, TrainingPartsList trainingPartsList, String restTime, boolean isForceEditMode, long userTargetId) {
		super(training.getId());
		LOGD(TAG, ">> UPDATE PARTS REST TIME");
		mAction = Action.UPDATE_PARTS_REST_TIME;
		this.mUserTargetId = userTargetId;
		this.mTrainingPartsList = trainingPartsList;
		this.mRestTime = restTime;
		this.mIsForceEditMode = isForceEditMode;
	}

	/**
	 * Constructor for UPDATE TRAINING DATE
	 */
	private TrainingJob(Training training, String trainingDate, DateTime trainingDateTime, ContentState state, long userTargetId) {
		super(training.getId());
		LOGD(TAG, ">> UPDATE TRAINING DATE");
		// Reuses UPDATE_TRAINING. With a non-null state, onAdded copies the date and datetime onto
		// mTraining; with a null state its else branch copies other fields instead.
		mAction = Action.UPDATE_TRAINING;
		this.mTrainingState = state;
		this.mTrainingDate = trainingDate;
		this.mTrainingDateTime = trainingDateTime;
		this.mTraining = training;
		this.mUserTargetId = userTargetId;
	}

	/**
	 * Constructor for UPDATE TRAINING NOTES
	 */
	private TrainingJob(Training training, String notes, boolean unused, long userTargetId) {
		// The boolean only separates this signature from the (Training, String, long) name
		// constructor; its value is never read.
		super(training.getId());
		LOGD(TAG, ">> UPDATE TRAINING NOTES");
		mAction = Action.UPDATE_TRAINING_NOTES;
		this.mNotes = notes;
		this.mTraining = training;
		this.mUserTargetId = userTargetId;
	}

	/**
	 * Constructor for GET TRAINING
	 */
	private TrainingJob(UserCompact user, String trainingId, long userTargetId) {
		super(trainingId);
		LOGD(TAG, ">> GET TRAINING");
		// mTrainingId is also set here directly. mUser is wrapped so the request can send the
		// viewed user's id.
		this.mTrainingId = trainingId;
		this.mUser = new UserPreview(user);
		this.mAction = Action.GET_TRAINING;
		this.mUserTargetId = userTargetId;
	}

    /**
	 * Constructor for GET TRAINING PARTS
	 */
	private TrainingJob(UserCompact user, String trainingId, String url, boolean withMovements, boolean isWorkout, long userTargetId) {
		super(trainingId);
		LOGD(TAG, ">> GET TRAINING PARTS");
		this.mName = url;
		this.mUserTargetId = userTargetId;
		// The same constructor serves trainings and workouts. isWorkout only chooses the action,
		// which decides whether onRunTreatment calls the training API or the browse API.
		this.mAction = (!isWorkout ? Action.GET_TRAINING_PARTS : Action.GET_WORKOUT_PARTS);
		this.mUser = new UserPreview(user);
	}

	/**
	 * Constructor for force to cancel action
	 */
	private TrainingJob(String trainingId, long userTargetId) {
		super(trainingId);
		LOGD(TAG, ">> UPDATE (forced cancel for in progress training)");

		try {
			// The forced flag makes onAdded skip the state-change events and always clear the
			// current training. The request also sends it to the server.
			this.mForcedCancelTraining = true;
			this.mAction = Action.UPDATE_TRAINING;
			this.mUserTargetId = userTargetId;
			this.mTrainingState = ContentState.CANCELED;
			this.mTraining = tryToGetTrainingFromHolder(mTrainingId);

			// Define training duration
			this.mDuration = Long.toString((now().getMillis() - MyApplication.getInstance().getDataHolder().getCurrentTrainingStartedAt()) / 1000);

		} catch (Exception e) {
			LogUtils.LOGE(TAG, "Training critical error #" + mTrainingId, e);
			mAction = Action.NONE;
			CrashlyticsUtils.log(TAG, e);
			EventBus.getDefault().post(new CrashTrainingEventJob());
		}
	}

	/**
	 * Constructor for REFRESH EXERCISE_BY_MUSCLES RECORDS action
	 */
	private TrainingJob(String trainingId, TrainingPartsList trainingPartsList, long exerciseId, ArrayList<ExerciseValue> exerciseRecords, boolean isEditMode, boolean isForceEditMode) {
		// The parts list is edited in place by onAdded, so the caller's list, usually the
		// holder's, is the one that changes.
		super(trainingId);
		LOGD(TAG, ">> REFRESH EXERCISE_BY_MUSCLES RECORDS");
		this.mAction = Action.REFRESH_EXERCISE_RECORDS;
		this.mTrainingPartsList = trainingPartsList;
		this.mExerciseId = exerciseId;
		this.mExerciseRecords = exerciseRecords;
		this.mIsEditMode = isEditMode;
		this.mIsForceEditMode = isForceEditMode;
	}

    /**
	 * Constructor for SET FAVORITE
	 */
	private TrainingJob(String trainingId, boolean isFavorite, long userId, long userTargetId) {
		super(trainingId);
		LOGD(TAG, ">> SET FAVORITE");
		this.mUserId = userId;
		this.mUserTargetId = userTargetId;
		// The action comes from the desired final flag: true adds the training to favourites and
		// false removes it.
		this.mAction = (isFavorite ? Action.ADD_FAVORITE_TRAINING : Action.REMOVE_FAVORITE_TRAINING);
	}

	/**
	 * Constructor for CHECK TRAINING IN PROGRESS action
	 */
	public TrainingJob(boolean isATrainingInProgress) {
		// The argument is never read; the action checks the data holder at run time.
		super(null);
		LOGD(TAG, ">> CHECK TRAINING IN PROGRESS");
		this.mAction = Action.CHECK_TRAINING_IN_PROGRESS;
	}

	// Members

	private Action mAction;
	/**
	 * mUserId is the user sent in favourite requests; it is separate from mUserTargetId, the
	 * target sent with every request.
	 */
	private long mUserId;
	private Training mTraining;
	private ContentState mTrainingState;
	private boolean mForcedCancelTraining;
    private UserPreview mUser;
	private boolean mIsEditMode;
	private long mExerciseId;
	private ArrayList<ExerciseValue> mExerciseRecords;
	/**
	 * Null unless the action provides a list. onAdded null-checks it before iterating.
	 */
	private TrainingPartsList mTrainingPartsList = null;
	private boolean mIsForceEditMode;
	private String mTrainingDate;
	private DateTime mTrainingDateTime;
	private String mActivityTypeId = null;
	private String mName;
	private long mUniqueId;
	/**
	 * Seconds stored as a string, sent as is by UPDATE_TRAINING and UPDATE_ACTIVITY.
	 */
	private String mDuration;
	private String mDistance;
	private String mIsMeters;
	private String mSteps;
	private String mEnergy;
	private boolean mWaitUpdateTrainingServerAnswer;
	private String mNotes;
	private TrainingDifficulty mDifficulty;
	private String mRestTime;
	private TrainingLocation mLocation;
	private String mIsFavorite;
	private String mUpdateNextWorkouts;
	private String mTrainingEnergy;
	/**
	 * Non-null only when this job moved a training into IN_PROGRESS, so the server is told the
	 * start time only once.
	 */
	private DateTime mTrainingStartedAt;
	private boolean mToCompleteScore;
	private long mTrainingDayFragmentId;
	/**
	 * -1 unless a program id is given; DELETE_CANCEL_PROGRAM compares it to the current training's
	 * program id.
	 */
	private long mProgramId = -1;

	public static TrainingJob updateDb() {
		return new TrainingJob();
	}

	public static TrainingJob isATrainingInProgress() {
		return new TrainingJob(true);
	}

	public static TrainingJob getTraining(UserCompact user, String trainingId, long userTargetId) {
		return new TrainingJob(user, trainingId, userTargetId);
	}

	public static TrainingJob getTrainingParts(UserCompact user, String trainingId, String url, boolean withExercises, boolean isWorkout, long userTargetId) {
		return new TrainingJob(user, trainingId, url, withExercises, isWorkout, userTargetId);
	}

	public static TrainingJob addActivity(long uniqueId, DateTime dateTime, String date, String activityTypeId, String name, String duration, String distance, String isMeters, String steps, String energy, String description, ContentState state, long userTargetId) {
		return new TrainingJob(uniqueId, null, date, dateTime, activityTypeId, name, duration, distance, isMeters, steps, energy, description, state, userTargetId, Action.ADD_ACTIVITY);
	}

	public static TrainingJob cloneActivity(long uniqueId, DateTime dateTime, String date, String activityTypeId, String name, String duration, String distance, String isMeters, String steps, String energy, String description, ContentState state, long userTargetId) {
		return new TrainingJob(uniqueId, null, date, dateTime, activityTypeId, name, duration, distance, isMeters, steps, energy, description, state, userTargetId, Action.CLONE_ACTIVITY);
	}

	public static TrainingJob cloneTraining(long uniqueId, AddTrainingRequestParams params, long userTargetId) {
		return new TrainingJob(uniqueId, params.trainingId, params.date, params.datetime, params.activityTypeId, params.name, params.duration, params.distance, params.isMeters, params.steps, params.energy, params.description, params.state, userTargetId, Action.CLONE_TRAINING);
	}

	public static TrainingJob updateActivity(long uniqueId, String trainingId, DateTime dateTime, String date, String activityTypeId, String name, String duration, String distance, String isMeters, String steps, String energy, String description, ContentState state, long userTargetId) {
		return new TrainingJob(uniqueId, trainingId, date, dateTime, activityTypeId, name, duration, distance, isMeters, steps, energy, description, state, userTargetId, Action.UPDATE_ACTIVITY);
	}

	public static TrainingJob addFreeTraining(long uniqueId, DateTime dateTime, String date, String name, String activityTypeId, ContentState state, long userTargetId) {
		return new TrainingJob(uniqueId, date, dateTime, name, activityTypeId, state, userTargetId);
	}

	public static TrainingJob deleteTraining(long trainingDayFragmentId, String trainingId, ContentState trainingState, long programId, long userTargetId) {
		return new TrainingJob(trainingDayFragmentId, trainingId, trainingState, programId, userTargetId);
	}

	public static TrainingJob updateTrainingNotes(Training training, String notes, long userTargetId) {
		return new TrainingJob(training, notes, false, userTargetId);
	}

	public static TrainingJob updateTrainingName(Training training, String name, long userTargetId) {
		return new TrainingJob(training, name, userTargetId);
	}

	public static TrainingJob updateTrainingDate(Training training, String date, DateTime dateTime, ContentState state, long userTargetId) {
		return new TrainingJob(training, date, dateTime, state, userTargetId);
	}

	public static TrainingJob updateTrainingState(Training training, ContentState trainingState, boolean waitUpdateTrainingServerAnswer, boolean toCompleteScore, long userTargetId) {
		return new TrainingJob(training, trainingState, waitUpdateTrainingServerAnswer, toCompleteScore, userTargetId);
	}

	private TrainingJob(Training training, ContentState trainingState, boolean waitUpdateTrainingServerAnswer, boolean toCompleteScore, long userTargetId) {
		this(training, trainingState, null, null, null, null, null, null, null, null, waitUpdateTrainingServerAnswer, null, toCompleteScore, userTargetId);
	}

	/**
	 * Updates the training currently in the data holder, so it needs one to be loaded; otherwise
	 * the delegated constructor throws before its try block.
	 */
	public static TrainingJob updateTrainingState(ContentState trainingState, TrainingPart currentTrainingPart, long userTargetId) {
		return new TrainingJob(trainingState, currentTrainingPart, userTargetId);
	}

	private TrainingJob(ContentState trainingState, TrainingPart currentTrainingPart, long userTargetId) {
		this(MyApplication.getInstance().getDataHolder().getTrainingHolder().getTraining(), trainingState, null, null, null, null, null, null, null, null, false, currentTrainingPart, false, userTargetId);
	}

	public static TrainingJob updateTrainingState(Training training, ContentState trainingState, TrainingPartsList trainingPartsList, boolean waitUpdateTrainingServerAnswer, boolean toCompleteScore, long userTargetId) {
		return new TrainingJob(training, trainingState, trainingPartsList, waitUpdateTrainingServerAnswer, toCompleteScore, userTargetId);
	}

	private TrainingJob(Training training, ContentState trainingState, TrainingPartsList trainingPartsList, boolean waitUpdateTrainingServerAnswer, boolean toCompleteScore, long userTargetId) {
		this(training, trainingState, trainingPartsList, null, null, null, null, null, null, null, null, waitUpdateTrainingServerAnswer, null, toCompleteScore, userTargetId);
	}

	/**
	 * Passes a null state, so onAdded takes its else branch and copies these values straight onto
	 * the training without any state logic.
	 */
	public static TrainingJob updateTraining(Training training, String name, String duration, String energy, TrainingDifficulty difficulty, TrainingLocation location, String isFavorite, String updateNextWorkouts, String notes, boolean waitUpdateTrainingServerAnswer, long userTargetId) {
		return new TrainingJob(training, null, name, duration, energy, difficulty, location, isFavorite, updateNextWorkouts, notes, waitUpdateTrainingServerAnswer, null, false, userTargetId);
	}

	private TrainingJob(Training training, ContentState trainingState, String name, String duration, String energy, TrainingDifficulty difficulty, TrainingLocation location, String isFavorite, String updateNextWorkouts, String notes, boolean waitUpdateTrainingServerAnswer, TrainingPart currentTrainingPart, boolean toCompleteScore, long userTargetId) {
		this(training, trainingState, null, name, duration, energy, difficulty, location, isFavorite, updateNextWorkouts, notes, waitUpdateTrainingServerAnswer, currentTrainingPart, toCompleteScore, userTargetId);
	}

	public static TrainingJob updatePartsRestTime(Training training, TrainingPartsList trainingPartsList, String restTime, boolean isForceEditMode, long userTargetId) {
		return new TrainingJob(training, trainingPartsList, restTime, isForceEditMode, userTargetId);
	}

	public static TrainingJob forceToCancelTraining(String trainingId, long userTargetId) {
		return new TrainingJob(trainingId, userTargetId);
	}

	public static TrainingJob quitTraining(Training training, long userTargetId) {
		return new TrainingJob(training, userTargetId);
	}

	public static TrainingJob cancelProgram(long programId, long userTargetId) {
		return new TrainingJob(programId, userTargetId);
	}

	public static TrainingJob deleteProgram(long programId, long userTargetId) {
		return new TrainingJob(programId, userTargetId);
	}

	public static TrainingJob refreshExerciseRecords(String trainingId, TrainingPartsList trainingPartsList, long exerciseId, ArrayList<ExerciseValue> exerciseRecords, boolean isEditMode, boolean isForceEditMode) {
		return new TrainingJob(trainingId, trainingPartsList, exerciseId, exerciseRecords, isEditMode, isForceEditMode);
	}

	/**
	 * Reads isFavorite from the preview at call time, so the caller must have already flipped it
	 * to the wanted value.
	 */
	public static TrainingJob setFavoriteTraining(TrainingPreview training, long userId, long userTargetId) {
		return new TrainingJob(training.getId(), training.isFavorite, userId, userTargetId);
	}

	/**
	 * Once add to job queue treatment
	 */
	@Override
	public void onAdded() {

		try {
			if (!mIsCanceled) {
				// Runs synchronously when the job is queued, before any network work. Its changes
				// to the holder and to events are local and are not rolled back if the later
				// request fails.
				switch (mAction) {

					case REFRESH_EXERCISE_RECORDS:

						// Two passes: the first copies the new records into the matching exercise
						// of every part, and the second recomputes the part in progress whatever
						// part was edited.
						if (mTrainingPartsList != null) {

							// Refresh records for each part's exercises
							for (TrainingPart listTrainingPart : mTrainingPartsList) {
								if (listTrainingPart.getExercises() != null) {
									for (ExercisePreview listExercise : listTrainingPart.getExercises()) {
										// Only the first matching exercise per part is updated.
										// Each record is copied, so the caller's list is not
										// shared with the parts.
										if (listExercise.id == mExerciseId) {
											listExercise.records = new ArrayList<>();
											for (ExerciseValue exerciseValue : mExerciseRecords) {
												listExercise.records.add(new ExerciseValue(exerciseValue));
											}
											break;
										}
									}
								}
							}

							// Despite of the training part which exercise has been changed, refresh records for the current in progress training part
							for (TrainingPart listTrainingPart : mTrainingPartsList) {
								// Only the first IN_PROGRESS part is refreshed and announced.
								if (listTrainingPart.state == ContentState.IN_PROGRESS) {
									refreshTrainingPartExercisesRecords(listTrainingPart.getId(), mTrainingPartsList, listTrainingPart, mIsEditMode, mIsForceEditMode);
									EventBus.getDefault().post(new TrainingPartRecordsUpdatedEvent(mTrainingId, listTrainingPart.getId()));
									break;
								}
							}
						}
						break;

					case CHECK_TRAINING_IN_PROGRESS:
						// A non-empty current id in the holder means a training was left in
						// progress, for example before the process restarted. The notification
						// service is restarted unless notifications were disabled for it, and the
						// UI is then told the training can be resumed.
						if (!TextUtils.isEmpty(MyApplication.getInstance().getDataHolder().getCurrentTrainingId())) {
							String mTrainingId = MyApplication.getInstance().getDataHolder().getCurrentTrainingId();
							String mTrainingName = MyApplication.getInstance().getDataHolder().getCurrentTrainingName();
							long mUserTargetId = MyApplication.getInstance().getDataHolder().getCurrentTrainingUserTargetId();

							// Check first if training notification is tiled into status bar
							if (!MyApplication.getInstance().getDataHolder().getCurrentTrainingNotificationDisabled()) {
								ContextCompat.startForegroundService(MyApplication.getInstance(), TrainingTimersService.newInstance(TrainingTimersService.createBundle(MyApplication.getInstance().getDataHolder().getCurrentTrainingStartedAt(), mTrainingId)));
							}

							EventBus.getDefault().post(new TrainingInProgressAvailableEvent(mTrainingId, mTrainingName, mUserTargetId));
						}
						break;

					case UPDATE_TRAINING_INTO_DATABASE:
						updateTrainingPartsIntoDatabase();
						break;

					case QUIT_TRAINING:
						if (mTraining.state == ContentState.IN_PROGRESS) {
							EventBus.getDefault().post(new TrainingTimersService.QuitTrainingEvent(mTraining.getId()));
						}
						break;

					case UPDATE_TRAINING:

						// Check if current training state has changed
						if (!mForcedCancelTraining && mTraining.state != mTrainingState) {

							EventBus.getDefault().post(new UpdateTrainingStateEvent(true, mTraining, mTrainingState));

							// If current training has been started, so update current holder data with new values
							if (mTrainingState == ContentState.IN_PROGRESS) {
								MyApplication.getInstance().getDataHolder().setCurrentTrainingNotificationDisabled(mTraining.isLive());
								MyApplication.getInstance().getDataHolder().setCurrentTrainingId(mTraining.getId());
								MyApplication.getInstance().getDataHolder().setCurrentTrainingUserTargetId(mUserTargetId);
								MyApplication.getInstance().getDataHolder().setCurrentTrainingSourceId(mTraining.source != null ? mTraining.source.id : -1);
								MyApplication.getInstance().getDataHolder().setCurrentTrainingName(mTraining.getName());
								MyApplication.getInstance().getDataHolder().setCurrentTrainingStartedAt(mTraining.startedAt.getMillis());
								updateTrainingPartsIntoDatabase();
								// A cross-training part starts its own timer set; otherwise a
								// plain global timer starts, except for live trainings, which run
								// without the timers service.
								if (mTrainingPart != null && mTrainingPart instanceof TrainingPartCrossTraining) {
									startTrainingTimersServiceFromTrainingPartCrossTraining(mTraining.getId(), mTraining.startedAt.getMillis(), mTrainingPart, DateTime.now().getMillis());
								} else {
									if (!mTraining.isLive()) {
										ContextCompat.startForegroundService(MyApplication.getInstance(), TrainingTimersService.newInstance(TrainingTimersService.createBundle(mTraining.startedAt.getMillis(), mTraining.getId())));
									}
								}
							}
						}

						// A change into FINISHED or CANCELED, or any forced cancel, stops the
						// timers and wipes the saved context.
						if (!mForcedCancelTraining && mTraining.state != mTrainingState && (mTrainingState == ContentState.FINISHED || mTrainingState == ContentState.CANCELED)) {
							clearCurrentTraining();
						} else if (mForcedCancelTraining) {
							clearCurrentTraining();
						}

						if (mTrainingState != null) {
							if (mForcedCancelTraining) {
								EventBus.getDefault().post(new UpdateTrainingEvent(true, mWaitUpdateTrainingServerAnswer, mTrainingId, true, false, mToCompleteScore));
							} else {

								// Save state
								mTraining.state = mTrainingState;

								// Save date / datetime if necessary for activities
								if (!TextUtils.isEmpty(mTrainingDate) || mTrainingDateTime != null) {
									mTraining.date = mTrainingDate;
									mTraining.datetime = mTrainingDateTime;
								}

								// Complete needed values if necessary and spread post event necessary
								if ((mTraining.isBodyBuildingTraining() || mTraining.isCrossTraining() || mTraining.isVideoClass() || mTraining.isLive()) && (mTraining.state == ContentState.FINISHED || mTraining.state == ContentState.CANCELED)) {

									LOGD(TAG, "Compute automatically the training resume... (optional)");

									mTraining.duration = mDuration;

                                    // Compute distance and weight values
                                    float distanceTotal = 0;
                                    float weightTotal = 0;
                                    boolean hasDistance = false;
                                    boolean hasWeight = false;

                                    // Compute records, exercises and sets values
                                    int nbRecords = 0;
                                    int nbExercises = 0;
                                    int nbSets = 0;
                                    TrainingPartsList parts = MyApplication.getInstance().getDataHolder().getTrainingHolder().getTrainingParts();
                                    if (parts != null) {
                                        for (TrainingPart part : parts) {
                                            // Only finished bodybuilding parts count. For example,
                                            // distances "1.5" and "2" give "3.5". Each distance or
                                            // weight that is present sets its flag, so the totals
                                            // stay null when no part has a value.
                                            if (part.state == ContentState.FINISHED && part instanceof TrainingPartBodybuilding) {
                                                distanceTotal += HelpUtils.toFloat(((TrainingPartBodybuilding)part).distance);
                                                if (!TextUtils.isEmpty(((TrainingPartBodybuilding)part).distance)) {
                                                    hasDistance = true;
                                                }
                                                weightTotal += HelpUtils.toFloat(((TrainingPartBodybuilding)part).weight);
                                                if (!TextUtils.isEmpty(((TrainingPartBodybuilding)part).weight)) {
                                                    hasWeight = true;
                                                }
                                                nbExercises += (((TrainingPartBodybuilding) part).exercises != null ? ((TrainingPartBodybuilding) part).exercises.size() : 0);
                                                nbRecords += HelpUtils.toInt(((TrainingPartBodybuilding) part).nbRecords);
                                                if (((TrainingPartBodybuilding) part).sets != null) {
                                                    for (TrainingSet set : ((TrainingPartBodybuilding) part).sets) {
                                                        // nbSets counts the content items inside every set,
                                                        // not the sets themselves.
                                                        nbSets += (set.sets != null ? set.sets.size() : 0);
                                                    }
                                                }
                                            }

                                            // Cancelling the training also cancels any part still
                                            // in progress, so no part is left running in the
                                            // holder.
                                            if (part.state == ContentState.IN_PROGRESS) {
                                                if (mTraining.state == ContentState.CANCELED) {
                                                    part.state = ContentState.CANCELED;
                                                }
                                            }
                                        }
                                    } else {
                                        LOGW(TAG, "Impossible to get current training parts of training #" + mTraining.getId());
                                    }
                                    mTraining.distance = (hasDistance ? Float.toString(distanceTotal) : null);
                                    mTraining.weight = (hasWeight ? Float.toString(weightTotal) : null);
                                    mTraining.energy = mTrainingEnergy;
                                    mTraining.nbRecords = Integer.toString(nbRecords);
									mTraining.points = null;
									mTraining.nbExercises = Integer.toString(nbExercises);
									mTraining.nbSets = Integer.toString(nbSets);
                                    mTraining.difficulty = mDifficulty;
                                    mTraining.location = mLocation;
									if (!TextUtils.isEmpty(mName)) {
										mTraining.name = mName;
									}

                                    EventBus.getDefault().post(new UpdateTrainingEvent(true, mWaitUpdateTrainingServerAnswer, mTraining, false, mToCompleteScore));

                                    // The context is cleared only once both difficulty and
                                    // location are supplied.
                                    if (mDifficulty != null && mLocation != null) {
                                    	clearCurrentTraining();
									}

								} else {
									// Other states, such as a plain FINISHED on another kind of
									// training, post no local event here.
									if (mTraining.state == ContentState.TODO || mTraining.state == ContentState.IN_PROGRESS) {
										EventBus.getDefault().post(new UpdateTrainingEvent(true, mWaitUpdateTrainingServerAnswer, mTraining, false, mToCompleteScore));
									}
								}

								// Update parts into database
								updateTrainingPartsIntoDatabase();
							}

						} else {
							mTraining.difficulty = mDifficulty;
							mTraining.location = mLocation;
							mTraining.energy = mTrainingEnergy;
							mTraining.duration = mDuration;
							mTraining.name = mName;
							mTraining.description = mNotes;
						}
						break;

					case UPDATE_PARTS_REST_TIME:
						boolean partsRestTimeUpdated = false;
						if (mTrainingPartsList != null) {
							for (TrainingPart part : mTrainingPartsList) {
								if (part instanceof TrainingPartBodybuilding && (mIsForceEditMode || part.state == ContentState.TODO || part.state == ContentState.IN_PROGRESS)) {
									partsRestTimeUpdated = true;
									((TrainingPartBodybuilding) part).restTime = mRestTime;
									((TrainingPartBodybuilding) part).restTimerRemainingDuration = mRestTime;
								}
							}
							if (partsRestTimeUpdated) {
								EventBus.getDefault().post(new UpdateTrainingPartRestTimerEvent(mTrainingId));
							}
						}
						break;

					case UPDATE_TRAINING_NAME:
						// Update training (and global holder) name
						this.mTraining.name = mName;
						// The holder's name is changed only when this is the current training, so
						// the notification shows the new name.
						if (StringUtils.equals(this.mTraining.getId(), MyApplication.getInstance().getDataHolder().getCurrentTrainingId())) {
							MyApplication.getInstance().getDataHolder().setCurrentTrainingName(mName);
						}
						EventBus.getDefault().post(new UpdateTrainingEvent(true, mWaitUpdateTrainingServerAnswer, this.mTraining, true, false, false, mToCompleteScore));
						break;

					case DELETE_CANCEL_PROGRAM:

						// This local variable hides the mTraining field and reads the holder's
						// training.
						Training mTraining = MyApplication.getInstance().getDataHolder().getTrainingHolder().getTraining();
						if (mTraining != null) {
							// The current training is cleared only if it is in progress and
							// belongs to the program being removed.
							if (mTraining.state == ContentState.IN_PROGRESS && mTraining.getProgramId() == mProgramId) {
								clearCurrentTraining();
							}
						}
						break;

					default:
						break;
				}
			}
		} catch (Exception e) {
			// Unlike the constructors, this handler leaves mAction unchanged.
			LogUtils.LOGE(TAG, "Training critical error #" + mTrainingId, e);
			CrashlyticsUtils.log(TAG, e);
			EventBus.getDefault().post(new CrashTrainingEventJob());
		}
	}

	/**
	 * Tells the timers service to stop by passing -1 and no id, then deletes every saved training
	 * part, then resets the holder's current-training fields.
	 */
	public static void clearCurrentTraining() {

		// Clear timers from service
		MyApplication.getInstance().startService(TrainingTimersService.newInstance(TrainingTimersService.createBundle(-1, null)));

		// Clear training database content
		DaoTraining.clearAll();

		// Clear current training into holder
		MyApplication.getInstance().getDataHolder().clearCurrentTraining();
	}

	/**
	 * Reconciles a fetched training with the local current-training context; only the logged
	 * user's own trainings are touched. Returns false only when the server reports the training in
	 * progress, the holder has no current training and startedAt is missing or not in the past.
	 */
	private boolean restoreCurrentTrainingContext(Training training, TrainingPartsList trainingPartsList) {

		boolean checkTrainingPartsValidity = true;

		if (training.getUserId() == User.getLoggedUser().id) {
			if (StringUtils.equals(training.getId(), MyApplication.getInstance().getDataHolder().getCurrentTrainingId()) && training.state == ContentState.IN_PROGRESS) {

				LogUtils.LOGD(TAG, "This training is in progress and is known into database #" + training.getId());

				// Consolidate values according to holded data
				TrainingSetContentTimerContext trainingSetContentTimerContext = consolidateTraining(training, trainingPartsList);
				if (trainingSetContentTimerContext != null) {
					if (trainingSetContentTimerContext.mTrainingSetContentTimer instanceof TrainingSetContentRest) {

						// Restart rest timer service from part
						long timeLeftInSeconds = Math.round(((((TrainingSetContentRest)trainingSetContentTimerContext.mTrainingSetContentTimer).startedAt + (HelpUtils.toLong(((TrainingSetContentRest)trainingSetContentTimerContext.mTrainingSetContentTimer).remainingDuration) * 1000)) - now().getMillis()) / 1000);
						ContextCompat.startForegroundService(MyApplication.getInstance(), TrainingTimersService.newInstance(TrainingTimersService.createBundle(MyApplication.getInstance().getDataHolder().getCurrentTrainingStartedAt(), training.getId(), trainingSetContentTimerContext.mTrainingPart.getId(), Long.toString(((TrainingSetContentRest)trainingSetContentTimerContext.mTrainingSetContentTimer).id), Long.toString(timeLeftInSeconds), 0, true, null)));

					} else if (trainingSetContentTimerContext.mTrainingSetContentTimer instanceof TrainingSetContentDuration) {

						// Restart cardio counting service from part
						ExercisePreview currentExercise = null;
						if (trainingSetContentTimerContext.mTrainingPart != null) {
							currentExercise = getLinkedExercise(trainingSetContentTimerContext.mTrainingPart, ((TrainingSetContentDuration)trainingSetContentTimerContext.mTrainingSetContentTimer).exerciseId);
						}

						ContextCompat.startForegroundService(MyApplication.getInstance(), TrainingTimersService.newInstance(TrainingTimersService.createBundle(MyApplication.getInstance().getDataHolder().getCurrentTrainingStartedAt(), training.getId(), trainingSetContentTimerContext.mTrainingPart.getId(), Long.toString(((TrainingSetContentDuration)trainingSetContentTimerContext.mTrainingSetContentTimer).id), StringUtils.getValueWithoutSuggestion(((TrainingSetContentDuration)trainingSetContentTimerContext.mTrainingSetContentTimer).getRemainingTime()), ((TrainingSetContentDuration)trainingSetContentTimerContext.mTrainingSetContentTimer).startedAt, false, (currentExercise != null ? currentExercise.name : MyApplication.getInstance().getString(R.string.cardio)))));
					} else {
						// Instantiate and start a main/local timer
						long timeLeftInSeconds = 0;
						if (trainingSetContentTimerContext.mTrainingPart != null) {
							if (trainingSetContentTimerContext.mTrainingPart instanceof TrainingPartBodybuilding) {
								timeLeftInSeconds = Math.round((((TrainingPartBodybuilding) trainingSetContentTimerContext.mTrainingPart).restTimerStartedAt + (HelpUtils.toLong(((TrainingPartBodybuilding) trainingSetContentTimerContext.mTrainingPart).restTimerRemainingDuration) * 1000) - now().getMillis()) / 1000F);
							}
							ContextCompat.startForegroundService(MyApplication.getInstance(), TrainingTimersService.newInstance(TrainingTimersService.createBundle(MyApplication.getInstance().getDataHolder().getCurrentTrainingStartedAt(), training.getId(), trainingSetContentTimerContext.mTrainingPart.getId(), null, Long.toString(timeLeftInSeconds), 0, true, null)));
						}
					}

				} else {
					// No running timer: a live training starts nothing, an in-progress
					// cross-training part starts its clocks, and any other training starts the
					// plain global timer.
					if (!training.isLive()) {
						if (!startTrainingTimersServiceFromTrainingPartCrossTraining(training, MyApplication.getInstance().getDataHolder().getCurrentTrainingStartedAt(), trainingPartsList)) {
							ContextCompat.startForegroundService(MyApplication.getInstance(), TrainingTimersService.newInstance(TrainingTimersService.createBundle(MyApplication.getInstance().getDataHolder().getCurrentTrainingStartedAt(), training.getId())));
						}
					}
				}

			} else if (TextUtils.isEmpty(MyApplication.getInstance().getDataHolder().getCurrentTrainingId()) && training.state == ContentState.IN_PROGRESS) {

				LogUtils.LOGW(TAG, "This training is in progress but is unknown into database #" + training.getId());

				// First of all, check validity of date / startedAt values
				if (!checkStartedAtValidity(training.startedAt)) {
					return false;
				}

				// Restart timer
				MyApplication.getInstance().getDataHolder().setCurrentTrainingNotificationDisabled(training.isLive());
				MyApplication.getInstance().getDataHolder().setCurrentTrainingId(training.getId());
				MyApplication.getInstance().getDataHolder().setCurrentTrainingUserTargetId(mUserTargetId);
				MyApplication.getInstance().getDataHolder().setCurrentTrainingSourceId(training.source != null ? training.source.id : -1);
				MyApplication.getInstance().getDataHolder().setCurrentTrainingName(training.getName());
				MyApplication.getInstance().getDataHolder().setCurrentTrainingStartedAt(training.startedAt.getMillis());
				if (!startTrainingTimersServiceFromTrainingPartCrossTraining(training, training.startedAt.getMillis(), trainingPartsList)) {
					if (!training.isLive()) {
						ContextCompat.startForegroundService(MyApplication.getInstance(), TrainingTimersService.newInstance(TrainingTimersService.createBundle(training.startedAt.getMillis(), training.getId())));
					}
				}

				updateTrainingPartsIntoDatabase();

			} else if (StringUtils.equals(training.getId(), MyApplication.getInstance().getDataHolder().getCurrentTrainingId()) && (training.state == ContentState.CANCELED || training.state == ContentState.FINISHED)) {

				LogUtils.LOGW(TAG, "This training is not in progress but is known in progress from App, so clean and clear its context #" + training.getId());

				clearCurrentTraining();
			}
		}

		return checkTrainingPartsValidity;
	}

	/**
	 * Returns true once it has started the timers for the first in-progress cross-training part.
	 * It returns false when the training is not in progress, has no parts, or has no such part.
	 */
	private boolean startTrainingTimersServiceFromTrainingPartCrossTraining(Training training, long defaultTrainingStartedAt, TrainingPartsList trainingPartsList) {

		if (training.state == ContentState.IN_PROGRESS && trainingPartsList != null && trainingPartsList.size() > 0) {
			for (TrainingPart computeTrainingPart : trainingPartsList) {
				if (computeTrainingPart instanceof TrainingPartCrossTraining && computeTrainingPart.state == ContentState.IN_PROGRESS) {
					// A part without a start time counts from now, as a freshly started part does.
					// The called method does allow a null startedAt for its 5 s window test.
					startTrainingTimersServiceFromTrainingPartCrossTraining(training.getId(), defaultTrainingStartedAt, computeTrainingPart, computeTrainingPart.startedAt != null ? computeTrainingPart.startedAt.getMillis() : now().getMillis());
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * For a part started less than 5 s ago, or with no start time, a 5-second start delay is
	 * passed as countingStartedAt_In. Parts without a WOD timer also shift their saved start by
	 * 5000 ms.
	 */
	private void startTrainingTimersServiceFromTrainingPartCrossTraining(String trainingId, long defaultTrainingStartedAt, TrainingPart part, long startMillis) {

		// Counting start delay, set when the part has been started less than 5s ago
		long countingStartedAt = startMillis;
		String countingStartedAt_In = null;
		if (part.startedAt == null || now().getMillis() - part.startedAt.getMillis() < 5000) {
			countingStartedAt_In = Integer.toString(5);
		}

		// Clock
		WodTimerType clockCountup_Mode = null;
		String clockCountup_Remaining = null;
		String clockCountup_Rest = null;
		String clockCountup_Every = null;
		int clockCountup_TotalRounds = 0;

		// Manage default scenario (non wod)
		if (!(part instanceof TrainingPartWod && ((TrainingPartWod)part).hasTimer())) {

			// Always set value shifted by 5s for saved progress
			countingStartedAt = startMillis + 5000;
		} else {

			// Clock
			TrainingPartWod wod = (TrainingPartWod) part;
            clockCountup_Rest = wod.timer.rest;
            clockCountup_Every = wod.timer.every;
            clockCountup_TotalRounds = HelpUtils.toInt(wod.timer.rounds);
            clockCountup_Remaining = (wod.timer.type == WodTimerType.TABATA ? wod.timer.work :
                    wod.timer.type == WodTimerType.FOR_TIME ? wod.timer.timeCap :
                            wod.timer.duration);
            clockCountup_Mode = wod.timer.type;
            countingStartedAt_In = null;
		}

		// Start all necessary timers
		ContextCompat.startForegroundService(MyApplication.getInstance(), TrainingTimersService.newInstance(TrainingTimersService.createBundle(defaultTrainingStartedAt, trainingId, part.getId(), part.getId(), countingStartedAt_In, clockCountup_Remaining, countingStartedAt, false, clockCountup_Mode, clockCountup_Rest, clockCountup_TotalRounds, clockCountup_Every, null)));
	}

	/**
	 * True only for a non-null time strictly in the past; a start time equal to now or in the
	 * future is rejected.
	 */
	private boolean checkStartedAtValidity(DateTime startedAt) {
		return startedAt != null && now().getMillis() > startedAt.getMillis();
	}

	/**
	 * Consolidate of rest timers among different parts between database and server training parts
	 * If necessary consolidate all basic training parts values between database and server
	 *
	 * @return A current part descriptor with an in progress timer
	 */
	private TrainingSetContentTimerContext consolidateTraining(Training training, TrainingPartsList trainingPartsList) {
		// Get training parts saved into database
		TrainingPartsList oldTrainingParts = DaoTraining.getTrainingParts(training.getId());

		TrainingSetContentTimerContext trainingSetContentTimerContext = null;

		LOGD(TAG, "Training parts consolidation start...");

		if (oldTrainingParts != null) {

			// A different part count is only logged: nothing is copied and null is returned, as if
			// no timer were running.
			if (oldTrainingParts.size() != trainingPartsList.size()) {
				LogUtils.LOGE(TAG, "Training parts from database and training parts from server contain not the same parts number");
			} else {

				for (int indexPart = 0; indexPart < oldTrainingParts.size(); indexPart++) {
					TrainingPart oldTrainingPart = oldTrainingParts.get(indexPart);
					TrainingPart currentTrainingPart = trainingPartsList.get(indexPart);

					// Save some part context values
					currentTrainingPart.startedAt = (oldTrainingPart.startedAt != null ? oldTrainingPart.startedAt : currentTrainingPart.startedAt);
					currentTrainingPart.canBeFinished = oldTrainingPart.canBeFinished;

					if (currentTrainingPart instanceof TrainingPartBodybuilding) {
						TrainingPartBodybuilding currentTrainingPartBodybuilding = ((TrainingPartBodybuilding) currentTrainingPart);
						TrainingPartBodybuilding oldTrainingPartBodybuilding = ((TrainingPartBodybuilding) oldTrainingPart);

						// Save inter exercises rest timer (if exists)
						currentTrainingPartBodybuilding.restTimerState = oldTrainingPartBodybuilding.restTimerState;
						currentTrainingPartBodybuilding.restTimerStartedAt = oldTrainingPartBodybuilding.restTimerStartedAt;
						currentTrainingPartBodybuilding.restTimerRemainingDuration = oldTrainingPartBodybuilding.restTimerRemainingDuration;
						if (currentTrainingPartBodybuilding.restTimerState == TimerState.IN_PROGRESS) {

							// Save part current rest timer action
							LogUtils.LOGD(TAG, "A part rest timer has been consolidated for part #" + currentTrainingPart.getId());

							// Verify if the rest timer is elapsed or not
							if (now().getMillis() >= (currentTrainingPartBodybuilding.restTimerStartedAt + (HelpUtils.toLong(currentTrainingPartBodybuilding.restTimerRemainingDuration) * 1000))) {
								LogUtils.LOGD(TAG, "A part rest timer is elapsed, so force to iddle it for part #" + currentTrainingPart.getId());

								// Iddle part rest timer
								currentTrainingPartBodybuilding.restTimerState = TimerState.IDLE;

							} else {
								LogUtils.LOGD(TAG, "A part rest timer is always in progress, so save its reference for part #" + currentTrainingPart.getId());

								trainingSetContentTimerContext = new TrainingSetContentTimerContext(currentTrainingPart);
							}
						}

						// A set count mismatch stops the merge with null, but parts already
						// handled in earlier loop rounds keep their copied values.
						if (oldTrainingPartBodybuilding.sets != null || currentTrainingPartBodybuilding.sets != null) {

							if ((oldTrainingPartBodybuilding.sets == null && currentTrainingPartBodybuilding.sets != null)
									|| (oldTrainingPartBodybuilding.sets != null && currentTrainingPartBodybuilding.sets == null)
									|| oldTrainingPartBodybuilding.sets.size() != currentTrainingPartBodybuilding.sets.size()) {
								LogUtils.LOGE(TAG, "Training parts from database and training parts from server contain not the same sets number of parts #" + oldTrainingPart.getId());
								return null;
							} else {

								currentTrainingPartBodybuilding.defaultRestTimer = oldTrainingPartBodybuilding.defaultRestTimer;

								for (int indexSet = 0; indexSet < oldTrainingPartBodybuilding.sets.size(); indexSet++) {
									TrainingSet oldTrainingPartSet = oldTrainingPartBodybuilding.sets.get(indexSet);
									TrainingSet currentTrainingSet = currentTrainingPartBodybuilding.sets.get(indexSet);

									if (oldTrainingPartSet.sets != null || currentTrainingSet.sets != null) {

										if ((oldTrainingPartSet.sets == null && currentTrainingSet.sets != null)
												|| (oldTrainingPartSet.sets != null && currentTrainingSet.sets == null)) {
											LogUtils.LOGE(TAG, "Training parts from database and training parts from server have not the same sets content #" + oldTrainingPart.getId());
											return null;
										}

										if (oldTrainingPartSet.sets.size() != currentTrainingSet.sets.size()) {
											LogUtils.LOGE(TAG, "Training parts from database and training parts from server have not the same sets size #" + oldTrainingPart.getId());
											return null;
										}

										for (int indexContent = 0; indexContent < currentTrainingSet.sets.size(); indexContent++) {

											TrainingSetContent oldTrainingSetContent = oldTrainingPartSet.sets.get(indexContent);
											TrainingSetContent currentTrainingSetContent = currentTrainingSet.sets.get(indexContent);
											// A rest item copies state, start and remaining time;
											// one still in progress becomes the context to
											// restart, and one that has run out becomes IDLE.
											if (oldTrainingSetContent instanceof TrainingSetContentRest && currentTrainingSetContent instanceof TrainingSetContentRest) {
												TrainingSetContentRest currentTrainingSetContentRest = ((TrainingSetContentRest) currentTrainingSetContent);
												TrainingSetContentRest oldTrainingSetContentRest = ((TrainingSetContentRest) oldTrainingSetContent);

												// Consolidate rest timer for rest exercise element if necessary
												currentTrainingSetContentRest.timerState = oldTrainingSetContentRest.timerState;
												currentTrainingSetContentRest.startedAt = oldTrainingSetContentRest.startedAt;
												currentTrainingSetContentRest.remainingDuration = oldTrainingSetContentRest.remainingDuration;
												if (oldTrainingSetContentRest.timerState == TimerState.IN_PROGRESS) {
													LogUtils.LOGD(TAG, "A rest timer has been consolidated for part #" + oldTrainingPart.getId());

													// Verify if the rest timer is elapsed or not
													if (now().getMillis() >= (oldTrainingSetContentRest.startedAt + (HelpUtils.toLong(oldTrainingSetContentRest.remainingDuration) * 1000))) {
														LogUtils.LOGD(TAG, "A rest timer is elapsed, so force to iddle it for part #" + oldTrainingPart.getId());

														// Iddle rest timer
														currentTrainingSetContentRest.timerState = TimerState.IDLE;

													} else {
														LogUtils.LOGD(TAG, "A rest timer is always in progress, so save its reference for part #" + oldTrainingPart.getId());

														trainingSetContentTimerContext = new TrainingSetContentTimerContext(currentTrainingPart, currentTrainingSetContent);
													}
												}
											} else if (oldTrainingSetContent instanceof TrainingSetContentDuration && currentTrainingSetContent instanceof TrainingSetContentDuration) {
												LogUtils.LOGD(TAG, "A cardio timer has been consolidated for part #" + oldTrainingPart.getId());

												// Copy cardio timer values
												((TrainingSetContentDuration) currentTrainingSetContent).timerState = ((TrainingSetContentDuration) oldTrainingSetContent).timerState;
												((TrainingSetContentDuration) currentTrainingSetContent).startedAt = ((TrainingSetContentDuration) oldTrainingSetContent).startedAt;

												if (((TrainingSetContentDuration) oldTrainingSetContent).timerState == TimerState.IN_PROGRESS) {
													LogUtils.LOGD(TAG, "A cardio timer is in progress, so save its reference for part #" + oldTrainingPart.getId());
													trainingSetContentTimerContext = new TrainingSetContentTimerContext(currentTrainingPart, currentTrainingSetContent);
												}
											} else if (oldTrainingSetContent instanceof TrainingSetContentExercise && currentTrainingSetContent instanceof TrainingSetContentExercise) {
												if (((TrainingSetContentExercise) currentTrainingSetContent).setType == null) {
													((TrainingSetContentExercise) currentTrainingSetContent).setType = ((TrainingSetContentExercise) oldTrainingSetContent).setType;
												}
											}

											// Record flags survive only for parts that were in
											// progress locally.
											if (oldTrainingSetContent instanceof TrainingSetContentExercise) {
												if (oldTrainingPart.state == ContentState.IN_PROGRESS) {
													LOGD(TAG, "An exercise has been consolidated for in progress part #" + oldTrainingPart.getId());
													((TrainingSetContentExercise) currentTrainingSetContent).isRecord = ((TrainingSetContentExercise) oldTrainingSetContent).isRecord;
												}
											}
										}
									}
								}
							}
						}
					} else if (currentTrainingPart instanceof TrainingPartWod) {
						((TrainingPartWod) currentTrainingPart).rounds = ((TrainingPartWod) oldTrainingPart).rounds;
					}
				}

				// Update database training parts
				DaoTraining.setTrainingParts(training.getId(), oldTrainingParts);

				LOGD(TAG, "Training parts consolidation process finished");
			}
		}

		return trainingSetContentTimerContext;
	}

	/**
	 * Refresh can be finished parts state
	 */
	private void refreshCanBeFinishedParts(TrainingPartsList trainingPartsList) {
		if (trainingPartsList != null) {
			for (TrainingPart trainingPart : trainingPartsList) {
				updateTrainingPartCanBeFinished(trainingPart, false);
			}
		}
	}

	/**
	 * Consolidate exercise captions from server data to holder data
	 */
	private void consolidateTrainingCaptions(Training training, TrainingPartsList currentServerTrainingPartsList) {

		// Retrieve from holder the exercise captions to keep it from server elements definitively
		if (training.training != null && training.training.parts != null && training.training.parts.size() > 0) {
			for (TrainingPart currentServerTrainingPart : currentServerTrainingPartsList) {
				if (currentServerTrainingPart instanceof TrainingPartBodybuilding) {
					for (ExercisePreview currentServerExercise : currentServerTrainingPart.getExercises()) {
						ExercisePreview holderExercise = findExerciseInTraining(training, currentServerTrainingPart.getId(), currentServerExercise.id);
						if (holderExercise != null) {
							currentServerExercise.caption = holderExercise.caption;
						} else {
							LOGE(TAG, "Impossible to find exercise #" + currentServerExercise.id + " in training part.");
						}
					}
				}
			}
		}
	}

	/**
	 * Automatically expand note items of exercise sets if necessary
	 */
	private void expandNotesByDefault(Training training, TrainingPartsList trainingPartsList, UserPreview user) {

		if (trainingPartsList != null && trainingPartsList.size() > 0) {

			// Define bool to know if current training part is associated to logged user or not
			boolean isLoggedUser = (user.id == User.getLoggedUser().id);

			// Compute each part
			for (TrainingPart trainingPart : trainingPartsList) {
				if (trainingPart instanceof TrainingPartBodybuilding && ((TrainingPartBodybuilding) trainingPart).sets != null) {

					// Compute each set
					for (TrainingSet set : ((TrainingPartBodybuilding) trainingPart).sets) {

						if (set.sets != null) {

							// Compute each item
							for (TrainingSetContent setContent : set.sets) {

								if (setContent instanceof TrainingSetContentExercise) {

									// Force notes to be expanded if necessary
									((TrainingSetContentExercise)setContent).isNotesExpand = ((TrainingSetContentExercise)setContent).isNoteAvailable(isLoggedUser, User.getLoggedUser().isProfessional());
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Refresh rest & cardio timers from part exercise set content by defining the parts remaining duration from original duration values
	 */
	private void consolidateTrainingRemainingTimers(Training training, TrainingPartsList trainingPartsList) {

		if (training.training != null && training.training.parts != null) {
			for (TrainingPart currentServerTrainingPart : trainingPartsList) {
				if (currentServerTrainingPart instanceof TrainingPartBodybuilding) {

					// Reset part rest timer remaining duration
					((TrainingPartBodybuilding) currentServerTrainingPart).restTimerRemainingDuration = ((TrainingPartBodybuilding) currentServerTrainingPart).restTime;

					// Reset each set of the part if necessary
					if (((TrainingPartBodybuilding) currentServerTrainingPart).sets != null) {
						for (TrainingSet set : ((TrainingPartBodybuilding) currentServerTrainingPart).sets) {

							// Reset each set content if necessary
							if (set.sets != null) {
								for (TrainingSetContent setContent : set.sets) {
									if (setContent instanceof TrainingSetContentRest) {
										// Reset rest timer time left
										((TrainingSetContentRest) setContent).remainingDuration = ((TrainingSetContentRest) setContent).duration;
									} else if (setContent instanceof TrainingSetContentDuration) {
										// Reset cardio timer time left
										((TrainingSetContentDuration) setContent).values.remainingTime = ((TrainingSetContentDuration) setContent).values.time;
										((TrainingSetContentDuration) setContent).suggestedValues.remainingTime = ((TrainingSetContentDuration) setContent).suggestedValues.time;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Searches the parts embedded in the training; the caller has already checked that list is
	 * non-null. Returns null when the part id or the exercise id is not found.
	 */
	private ExercisePreview findExerciseInTraining(Training training, String trainingPartId, long exerciseId) {

		for (TrainingPart holderTrainingPart : training.training.parts) {
			if (trainingPartId.equals(holderTrainingPart.getId()) && holderTrainingPart.getExercises() != null) {
				for (ExercisePreview holderExercise : holderTrainingPart.getExercises()) {
					if (holderExercise.id == exerciseId) {
						return holderExercise;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Saves the holder's parts, not the job's list, and only while the holder's training is in
	 * progress, so calls made after a clear or on a finished training write nothing.
	 */
	private void updateTrainingPartsIntoDatabase() {
		Training training = MyApplication.getInstance().getDataHolder().getTrainingHolder().getTraining();
		if (training != null && training.state == ContentState.IN_PROGRESS) {
			LOGD(TAG, "Update training parts into database #" + training.getId());
			DaoTraining.setTrainingParts(training.getId(), MyApplication.getInstance().getDataHolder().getTrainingHolder().getTrainingParts());
		}
	}

	/**
	 * Treat job in background thread
	 */
	@Override
	protected void onRunTreatment() {

		if (!mIsCanceled) {
			switch (mAction) {

				case UPDATE_PARTS_REST_TIME:
					// Sends only the rest time. Success posts no event because onAdded already
					// applied the change locally, and a failure goes through treatFailedException
					// and then onCancel.
					getWebServicesModule().provideRestApiTraining().setTraining(new RestApiTraining.OnSetTrainingListener() {
						@Override
						public void onResult(Training training) {
							LOGD(TAG, "Successful to setTraining() #" + mTrainingId);
						}

						@Override
						public void onFailure(GenericException e) {
							LOGE(TAG, "Failed to setTraining() #" + mTrainingId + " " + e.toString(), e);
							treatFailedException(e);
						}
					}, mTrainingId, mRestTime, true, this.getTimeStampRequest(), mUserTargetId);
					break;

				case UPDATE_TRAINING_NOTES:
					getWebServicesModule().provideRestApiTraining().setTraining(new RestApiTraining.OnSetTrainingListener() {
						@Override
						public void onResult(Training training) {
							LOGD(TAG, "Successful to setTraining() #" + mTrainingId);
							// The flags come from mAction, so in this branch the event is marked
							// as a notes update, not a rename.
							EventBus.getDefault().post(new UpdateTrainingEvent(true, mWaitUpdateTrainingServerAnswer, training, mAction == Action.UPDATE_TRAINING_NAME, mAction == Action.UPDATE_TRAINING_NOTES, true, mToCompleteScore));
						}

						@Override
						public void onFailure(GenericException e) {
							LOGE(TAG, "Failed to setTraining() #" + mTrainingId + " " + e.toString(), e);
							treatFailedException(e);
						};
					}, mTrainingId, mName, mNotes, this.getTimeStampRequest(), mUserTargetId);
					break;

				case ADD_FREE_TRAINING:
				case CLONE_TRAINING:
				case ADD_ACTIVITY:
				case CLONE_ACTIVITY:

					final AddTrainingRequestParams params = new AddTrainingRequestParams();

					// A new training or activity sends the local id as tempId plus its activity
					// type; a clone sends the source training id instead.
					if (mAction != Action.CLONE_TRAINING) {
						params.tempId = mTrainingId;
						params.activityTypeId = mActivityTypeId;
					} else {
						params.trainingId = mTrainingId;
					}

					params.date = mTrainingDate;
					params.datetime = mTrainingDateTime;
					params.name = mName;
					params.duration = mDuration;
					params.distance = mDistance;
					params.isMeters = mIsMeters;
					params.energy = mEnergy;
					params.description = mNotes;
					params.steps = mSteps;
					params.state = mTrainingState;

					getWebServicesModule().provideRestApiTraining().addTraining(new RestApiTraining.OnAddTrainingListener() {

						@Override
						public void onResult(TrainingPreview trainingWebService) {
							LOGD(TAG, "Successful to cloneTraining() #" + mTrainingDate);
							// The activity flag is set for ADD_ACTIVITY and CLONE_ACTIVITY only;
							// free trainings and training clones post false.
							EventBus.getDefault().post(new AddTrainingEvent(mUniqueId, new Training(trainingWebService), mTrainingDate, mTrainingDateTime, mTrainingState, mAction == Action.CLONE_ACTIVITY || mAction == Action.ADD_ACTIVITY));
						}

						@Override
						public void onFailure(GenericException e) {
							LOGE(TAG, "Failed to getTrainingsList() #" + mTrainingDate + " " + e.toString(), e);
							treatFailedException(e);
						}
					}, params, this.getTimeStampRequest(), mUserTargetId);
					break;

				case ADD_FAVORITE_TRAINING:
					getWebServicesModule().provideRestApiTraining().addFavoriteTraining(new RestApiTraining.OnAddFavoriteTrainingListener() {
						@Override
						public void onResult(RestApiBase.ResultCode resultCode) {
							if (resultCode == RestApiBase.ResultCode.ERROR) {
								EventBus.getDefault().post(new AddFavoriteEvent(mTrainingId, false));
							} else {
								EventBus.getDefault().post(new AddFavoriteEvent(mTrainingId, true));
								LOGD(TAG, "Successful to addFavoriteTraining() #" + mTrainingId);
							}
						}

						@Override
						public void onFailure(GenericException e) {
							EventBus.getDefault().post(new AddFavoriteEvent(mTrainingId, false));
							LOGE(TAG, "Failed to AddFavoriteEvent() #" + mTrainingId + " " + e.toString(), e);
						}
					}, mUserId, mTrainingId, mUserTargetId);
					break;

				case REMOVE_FAVORITE_TRAINING:
					getWebServicesModule().provideRestApiTraining().removeFavoriteTraining(new RestApiTraining.OnRemoveFavoriteTrainingListener() {

						@Override
						public void onResult(RestApiBase.ResultCode resultCode) {
							if (resultCode == RestApiBase.ResultCode.ERROR) {
								EventBus.getDefault().post(new RemoveFavoriteEvent(mTrainingId, false));
							} else {
								EventBus.getDefault().post(new RemoveFavoriteEvent(mTrainingId, true));
								LOGD(TAG, "Successful to removeFavoriteTraining() #" + mTrainingId);
							}
						}

						@Override
						public void onFailure(GenericException e) {
							EventBus.getDefault().post(new RemoveFavoriteEvent(mTrainingId, false));
							LOGE(TAG, "Failed to removeFavoriteTraining() #" + mTrainingId + " " + e.toString(), e);
						}

					}, mUserId, mTrainingId, mUserTargetId);
					break;

				case UPDATE_TRAINING:

					// Sends every field the update constructors may have set. Null fields are
					// passed as null, so what the server changes depends on which fields the job
					// carried.
					getWebServicesModule().provideRestApiTraining().setTraining(new RestApiTraining.OnSetTrainingListener() {
						@Override
						public void onResult(Training training) {
							LOGD(TAG, "Successful to setTraining() #" + mTrainingId);
							if (!mForcedCancelTraining) {
								EventBus.getDefault().post(new UpdateTrainingEvent(true, mWaitUpdateTrainingServerAnswer, training, true, mToCompleteScore));
							} else {
								// Here mForcedCancelTraining is true, and it lands in the
								// isResponseFromServer slot of the five-argument constructor, with
								// toCompleteScore passed as true.
								EventBus.getDefault().post(new UpdateTrainingEvent(true, mWaitUpdateTrainingServerAnswer, training, mForcedCancelTraining, true));
							}
						}

						@Override
						public void onFailure(GenericException e) {
							LOGE(TAG, "Failed to setTraining() #" + mTrainingId + " " + e.toString(), e);
							treatFailedException(e);
						}
					}, mTrainingId, mTrainingState, mDuration, mDifficulty, mLocation, mIsFavorite, mUpdateNextWorkouts, mTrainingStartedAt, mName, mNotes, mTrainingEnergy, mTrainingDate, mTrainingDateTime, mForcedCancelTraining, null, this.getTimeStampRequest(), mUserTargetId);

					break;

				case UPDATE_TRAINING_NAME:

					// Send request
					getWebServicesModule().provideRestApiTraining().setTraining(new RestApiTraining.OnSetTrainingListener() {
						@Override
						public void onResult(Training training) {
							LOGD(TAG, "Successful to setTraining() #" + mTrainingId);
							EventBus.getDefault().post(new UpdateTrainingEvent(true, mWaitUpdateTrainingServerAnswer, training, mAction == Action.UPDATE_TRAINING_NAME, mAction == Action.UPDATE_TRAINING_NOTES, true, mToCompleteScore));
						}

						@Override
						public void onFailure(GenericException e) {
							LOGE(TAG, "Failed to setTraining() #" + mTrainingId + " " + e.toString(), e);
							treatFailedException(e);
						};
					}, mTrainingId, mName, mNotes, this.getTimeStampRequest(), mUserTargetId);
					break;

				case UPDATE_ACTIVITY:
					getWebServicesModule().provideRestApiTraining().setTraining(new RestApiTraining.OnSetTrainingListener() {

						@Override
						public void onResult(Training training) {
							LOGD(TAG, "Successful to setTraining() #" + mTrainingId);
							EventBus.getDefault().post(new UpdateTrainingEvent(true, mWaitUpdateTrainingServerAnswer, training, true, mToCompleteScore));
						}

						@Override
						public void onFailure(GenericException e) {
							LOGE(TAG, "Failed to setTraining() #" + mTrainingId + " " + e.toString(), e);
							treatFailedException(e);
						};
					}, mTrainingId, mTrainingState, mDuration, mName, mTrainingDate, mTrainingDateTime, mDistance, mIsMeters, mEnergy, mNotes, mSteps, mActivityTypeId, this.getTimeStampRequest(), mUserTargetId);
					break;

				case GET_TRAINING_PARTS:

					// Two chained requests: the training first, then its parts. The training is
					// put in the holder before the parts request, so the holder can briefly hold
					// the new training with the old parts.
					getWebServicesModule().provideRestApiTraining().getTraining(new RestApiTraining.OnGetTrainingListener() {

						@Override
						public void onResult(final Training training) {
							LOGD(TAG, "Successful to getTraining() #" + mTrainingId);
							MyApplication.getInstance().getDataHolder().getTrainingHolder().setTraining(training);

							getWebServicesModule().provideRestApiTraining().getTrainingPartsList(new RestApiTraining.OnGetTrainingPartsListener() {

								@Override
								public void onResult(TrainingPartsList trainingPartsList) {
									LOGD(TAG, "Successful to getTrainingParts() #" + mTrainingId);

									// A null reply becomes an empty list; otherwise build() is
									// called before any of the steps below read the parts.
									if (trainingPartsList == null) {
										trainingPartsList = new TrainingPartsList();
									} else {
										trainingPartsList.build();
									}

									// Define notes to be expanded
									expandNotesByDefault(training, trainingPartsList, mUser);

									// Consolidate captions
									consolidateTrainingCaptions(training, trainingPartsList);

									// Consolidate training remaining timers values
									consolidateTrainingRemainingTimers(training, trainingPartsList);

									// Set can be finished flag to correct value
									refreshCanBeFinishedParts(trainingPartsList);

									// Save new parts into holder
									MyApplication.getInstance().getDataHolder().getTrainingHolder().setTrainingParts(trainingPartsList);

									// Restore current training context and check its validity
									if (restoreCurrentTrainingContext(training, trainingPartsList)) {
										EventBus.getDefault().post(new GetTrainingPartsEvent(true, mTrainingId, trainingPartsList));
									} else {

										// Clear current holder context
										MyApplication.getInstance().getDataHolder().clearCurrentTraining();

										EventBus.getDefault().post(new GetTrainingPartsEvent(false, mTrainingId, true));
									}
								}

								@Override
								public void onFailure(GenericException e) {
									LOGE(TAG, "Failed to getTrainingParts() #" + mTrainingId + " " + e.toString(), e);
									treatFailedException(e);
								}

							}, mUser.id, mTrainingId, mUserTargetId);
						}

						@Override
						public void onFailure(GenericException e) {
							LOGE(TAG, "Failed to getTraining() #" + mTrainingId + " " + e.toString(), e);
							treatFailedException(e);
						}

					}, mUser.id, mTrainingId, mUserTargetId, true);
					break;

				case GET_TRAINING:

					getWebServicesModule().provideRestApiTraining().getTraining(new RestApiTraining.OnGetTrainingListener() {

						@Override
						public void onResult(Training training) {
							LOGD(TAG, "Successful to getTraining() #" + mTrainingId);

							// Get training object instance
							EventBus.getDefault().post(new GetTrainingEvent(true, mTrainingId, training));
						}

						@Override
						public void onFailure(GenericException e) {
							LOGE(TAG, "Failed to getTraining() #" + mTrainingId + " " + e.toString(), e);
							treatFailedException(e);
						}

					}, mUser.id, mTrainingId, mUserTargetId, true);
					break;

				case GET_WORKOUT_PARTS:

					// Get workout parts
					getWebServicesModule().provideRestApiBrowse().getWorkoutPartsList(new RestApiBrowse.OnGetWorkoutPartsListener() {
						@Override
						public void onResult(WorkoutPartsList workoutPartsList) {
							LOGD(TAG, "Successful to getWorkoutPartsList() #" + mTrainingId);
							if (workoutPartsList == null) {
								workoutPartsList = new WorkoutPartsList();
							} else {
								workoutPartsList.build();
							}

							// Define notes to be expanded
							expandNotesByDefault(null, workoutPartsList, mUser);

							// Post event
							EventBus.getDefault().post(new GetTrainingPartsEvent(true, mTrainingId, workoutPartsList));
						}

						@Override
						public void onFailure(GenericException e) {
							LOGE(TAG, "Failed to getWorkoutPartsList() #" + mTrainingId + " " + e.toString(), e);
							treatFailedException(e);
						}
					}, mUser.id, HelpUtils.toLong(mTrainingId), mUserTargetId);
					break;

				case DELETE_TRAINING:

					// Send delete request to server
					getWebServicesModule().provideRestApiTraining().deleteTraining(new RestApiTraining.OnDeleteTrainingListener() {
						@Override
						public void onResult(RestApiBase.ResultCode resultCode) {
							LOGD(TAG, "Successful to deleteTraining() #" + mTrainingId);

							// Clear any context start into database
							if (StringUtils.equals(mTrainingId, MyApplication.getInstance().getDataHolder().getCurrentTrainingId())) {
								clearCurrentTraining();
							}

							// Post event
							EventBus.getDefault().post(new DeleteTrainingEvent(true, mTrainingDayFragmentId, mTrainingId, mTrainingState, mProgramId));
						}

						@Override
						public void onFailure(GenericException e) {
							LOGE(TAG, "Failed to deleteTraining() #" + mTrainingId + " " + e.toString(), e);
							treatFailedException(e);
						}
					}, mTrainingId, mUserTargetId);
					break;

				default:
					break;
			}
		}
	}

	@Override
	protected String getOnCancelMessage() {
		return TAG + " action=" + mAction;
	}

	/**
	 * Failure handling per action. A 404 usually means the training no longer exists on the
	 * server, so the local context is cleared and TrainingNotFoundEvent is posted.
	 */
	@Override
	protected void onCancel(int cancelReason, Throwable throwable, int httpStatusCode, String responseContent) {

		switch (mAction) {

			case UPDATE_PARTS_REST_TIME:
				if (httpStatusCode == 404) {
					tryToClearCurrentTraining();
				}
				break;

			case ADD_ACTIVITY:
			case ADD_FREE_TRAINING:
			case CLONE_TRAINING:
			case CLONE_ACTIVITY:
				// The server's text is shown when present; otherwise the generic error string is
				// used.
				EventBus.getDefault().post(new AddTrainingEvent(mUniqueId, httpStatusCode, TextUtils.isEmpty(responseContent) ? getString(R.string.generic_error) : responseContent));
				break;

			case UPDATE_ACTIVITY:
				if (httpStatusCode == 404) {
					EventBus.getDefault().post(new TrainingNotFoundEvent(-1, mTrainingId, mForcedCancelTraining));
				} else {
					// Post event
					EventBus.getDefault().post(new UpdateTrainingEvent(false, mWaitUpdateTrainingServerAnswer, mTraining, true, mToCompleteScore));
				}
				break;

			case DELETE_TRAINING:
				if (httpStatusCode == 404) {
					tryToClearCurrentTraining();
				} else {
					EventBus.getDefault().post(new DeleteTrainingEvent(false, httpStatusCode, !TextUtils.isEmpty(responseContent) ? responseContent : getString(R.string.generic_error), mTrainingDayFragmentId, mTrainingId, mTrainingState, mProgramId));
				}
				break;

			case UPDATE_TRAINING_NOTES:
			case UPDATE_TRAINING_NAME:
			case UPDATE_TRAINING:

				if (httpStatusCode == 404) {
					tryToClearCurrentTraining();
				} else if (!mForcedCancelTraining) {
					EventBus.getDefault().post(new UpdateTrainingEvent(false, mWaitUpdateTrainingServerAnswer, mTraining, mAction == Action.UPDATE_TRAINING_NAME, mAction == Action.UPDATE_TRAINING_NOTES, true, mToCompleteScore));
				}
				break;

			case GET_TRAINING:
				if (httpStatusCode == 404) {
					tryToClearCurrentTraining();
				} else if (httpStatusCode == 403) {
					EventBus.getDefault().post(new TrainingNotAccessibleEvent(mTrainingId, responseContent));
				} else {
					EventBus.getDefault().post(new GetTrainingEvent(false, mTrainingId, null, httpStatusCode, responseContent));
				}
				break;

			case GET_WORKOUT_PARTS:
				EventBus.getDefault().post(new GetTrainingPartsEvent(false, mTrainingId, null));
				break;

			case GET_TRAINING_PARTS:
				if (httpStatusCode == 404) {
					tryToClearCurrentTraining();
				} else {
					EventBus.getDefault().post(new GetTrainingPartsEvent(false, mTrainingId, null));
				}
				break;

			case REMOVE_FAVORITE_TRAINING:
				EventBus.getDefault().post(new RemoveFavoriteEvent(mTrainingId, false));
				LOGE(TAG, "Failed to removeFavoriteTraining() #" + mTrainingId + " " + responseContent);
				break;

			case ADD_FAVORITE_TRAINING:
				EventBus.getDefault().post(new AddFavoriteEvent(mTrainingId, false));
				LOGE(TAG, "Failed to addFavoriteTraining() #" + mTrainingId + " " + responseContent);
				break;
		}
	}

	/**
	 * Clears only when the missing training is the current one, but posts the not-found event in
	 * every case, passing the forced-cancel flag along.
	 */
	private void tryToClearCurrentTraining() {

		// Delete it from data holder if necessary
		if (StringUtils.equals(mTrainingId, MyApplication.getInstance().getDataHolder().getCurrentTrainingId())) {
			clearCurrentTraining();
		}
		EventBus.getDefault().post(new TrainingNotFoundEvent(-1, mTrainingId, mForcedCancelTraining));
	}

	// Inner sub classes

	private class TrainingSetContentTimerContext {
		private TrainingSetContent mTrainingSetContentTimer;
		private TrainingPart mTrainingPart;

		TrainingSetContentTimerContext(TrainingPart trainingPart, TrainingSetContent trainingSetContentTimer) {
			this.mTrainingSetContentTimer = trainingSetContentTimer;
			this.mTrainingPart = trainingPart;
		}

		TrainingSetContentTimerContext(TrainingPart trainingPart) {
			this.mTrainingPart = trainingPart;
		}
	}
}
