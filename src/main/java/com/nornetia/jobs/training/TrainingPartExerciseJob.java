/*
 * Applies one edit to the exercise list of a bodybuilding training part: add, delete, replace or
 * reorder. A factory method calls one of four private constructors, which records the action and
 * its inputs. onAdded then changes the in-memory part, its per-set contents and the two adapter
 * lists, posts an EventBus event and queues a database update job. onRunTreatment later sends the
 * matching REST request. Reorder and replace use one index for both the exercise list and each
 * set's content list, so they rely on the two staying aligned. A constructor that throws sets the
 * action to NONE and posts CrashTrainingEventJob, and the job then does nothing.
 */
package com.nornetia.jobs.training;

import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.jobs.BaseJob;
import com.nornetia.model.BaseModel;
import com.nornetia.model.TimerState;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.model.training.ExerciseValue;
import com.nornetia.model.training.TrainingPart;
import com.nornetia.model.training.TrainingPartBodybuilding;
import com.nornetia.model.training.TrainingSet;
import com.nornetia.model.training.TrainingSetContent;
import com.nornetia.model.training.TrainingSetContentDuration;
import com.nornetia.model.training.TrainingSetContentDurationDistance;
import com.nornetia.model.training.TrainingSetContentDurationEnergy;
import com.nornetia.model.training.TrainingSetContentDurationEnergyDistance;
import com.nornetia.model.training.TrainingSetContentDurationRepWeightBand;
import com.nornetia.model.training.TrainingSetContentExercise;
import com.nornetia.model.training.TrainingSetContentRest;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiTraining;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemTrainingPartAdapter;
import com.nornetia.ui.adapter.ItemTrainingPartDetailsAdapter;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * mTrainingId, mTrainingPart and mUserTargetId are not declared here, so they come from
 * BaseTrainingJob or its ancestors, as do the refresh helpers, updateTrainingPartCanBeFinished,
 * getTimeStampRequest and treatFailedException.
 */
public class TrainingPartExerciseJob extends BaseTrainingJob {
	private static final String TAG = LogUtils.makeLogTag(TrainingPartExerciseJob.class);

	/**
	 * NONE is set only by a failing constructor. No switch below has a case for it, so such a job
	 * changes no model, sends no request and ignores cancellation.
	 */
	protected enum Action {
		NONE,
		ADD_EXERCISE,
		DELETE_EXERCISE,
		REPLACE_EXERCISE,
		REORDER_EXERCISES
	}

	/**
	 * Set once by the chosen constructor; it picks the branch in onAdded, onRunTreatment and
	 * onCancel.
	 */
	private Action mAction;

	/**
	 * For ADD it is the exercise appended to the part; for REPLACE it is the incoming exercise.
	 * Its id and band settings are read later.
	 */
	private ExercisePreview mExercise;
	private TrainingSetContentExercise mTrainingSetContentNewExercise;
	/**
	 * Kept as raw strings: onAdded parses them with HelpUtils.toInt to build sets, while the ADD
	 * request sends them unchanged.
	 */
	private String mNbSets;
	private String mRestTime;
	private String mDescription;
	/**
	 * Decimal string ids of the part's exercises in their order after the move, built in the
	 * reorder constructor and sent as the reorder request body.
	 */
	private ArrayList<String> mTrainingPartExercisesId;
	/**
	 * Index into the part's exercise list, into each set's contents (replace) and into
	 * mExercisesList (delete).
	 */
	private int mExercisePosition;
	private int mFromPosition;
	private int mToPosition;
	/**
	 * Only forwarded in the reorder and replace events.
	 */
	private boolean mIsUndoAction;
	/**
	 * Id of the exercise at mExercisePosition, read at construction because onAdded removes that
	 * exercise before the request is sent.
	 */
	private long mExerciseId;
	private ArrayList<ItemTrainingPartAdapter.ExerciseListItem> mExercisesList;
	/**
	 * Chooses between suggested and actual values for a new band, is passed to content creation
	 * and cloning, and skips the canBeFinished update when true.
	 */
	private boolean mIsEditMode;
	private boolean mIsForceEditMode;
	private ArrayList<BaseModel> mDetailsList;

	/**
	 * Add an exercise to a training part
	 */
	public static TrainingPartExerciseJob addExercise(String groupId
			, TrainingPart trainingPart
			, boolean editMode
			, ExercisePreview exercise
			, String nbSets
			, String restTime
			, ArrayList<ItemTrainingPartAdapter.ExerciseListItem> exercisesList
			, ArrayList<BaseModel> detailsList
			, boolean isForceEditMode
			, long userTargetId) {
		return new TrainingPartExerciseJob(groupId
				, trainingPart
				, editMode
				, exercise
				, nbSets
				, restTime
				, exercisesList
				, detailsList
				, isForceEditMode
				, userTargetId);
	}

	private TrainingPartExerciseJob(String groupId
			, TrainingPart trainingPart
			, boolean editMode
			, ExercisePreview exercise
			, String nbSets
			, String restTime
			, ArrayList<ItemTrainingPartAdapter.ExerciseListItem> exercisesList
			, ArrayList<BaseModel> detailsList
			, boolean isForceEditMode
			, long userTargetId) {
		// The add constructor has no try block, so an exception here reaches the caller rather
		// than turning the job into NONE. The model is not touched until onAdded.
		super(groupId);

		LogUtils.LOGD(TAG, ">> ADD EXERCISE_BY_MUSCLES");
		mAction = Action.ADD_EXERCISE;

		mExercise = exercise;
		mUserTargetId = userTargetId;
		mTrainingPart = trainingPart;
		mNbSets = nbSets;
		mRestTime = restTime;
		mExercisesList = exercisesList;
		mDetailsList = detailsList;
		mIsEditMode = editMode;
		mIsForceEditMode = isForceEditMode;
	}

	/**
	 * Delete an exercise from a training part
	 */
	public static TrainingPartExerciseJob deleteExercise(String groupId
			, TrainingPart trainingPart
			, boolean editMode
			, int exercisePosition
			, ArrayList<ItemTrainingPartAdapter.ExerciseListItem> exercisesList
			, ArrayList<BaseModel> detailsList
			, boolean isForceEditMode
			, long userTargetId) {
		return new TrainingPartExerciseJob(groupId
				, trainingPart
				, editMode
				, exercisePosition
				, exercisesList
				, detailsList
				, isForceEditMode
				, userTargetId);
	}

	private TrainingPartExerciseJob(String groupId
			, TrainingPart trainingPart
			, boolean editMode
			, int exercisePosition
			, ArrayList<ItemTrainingPartAdapter.ExerciseListItem> exercisesList
			, ArrayList<BaseModel> detailsList
			, boolean isForceEditMode
			, long userTargetId) {
		super(groupId);

		LogUtils.LOGD(TAG, ">> DELETE EXERCISE_BY_MUSCLES");
		try {
			mAction = Action.DELETE_EXERCISE;
			mExercisePosition = exercisePosition;
			mUserTargetId = userTargetId;
			mTrainingPart = trainingPart;
			// An out-of-range position throws here. The catch below then disarms the job before
			// onAdded would remove anything.
			mExerciseId = trainingPart.getExercises().get(exercisePosition).id;
			mExercisesList = exercisesList;
			mDetailsList = detailsList;
			mIsEditMode = editMode;
			mIsForceEditMode = isForceEditMode;
		} catch (Exception e) {
			LogUtils.LOGE(TAG, "Training critical error #" + mTrainingId, e);
			// Setting NONE stops onAdded and onRunTreatment from acting on a half-filled job.
			mAction = Action.NONE;
			CrashlyticsUtils.log(TAG, e);
			EventBus.getDefault().post(new CrashTrainingEventJob());
		}
	}

	/**
	 * Move an exercise of a training part to another position
	 */
	public static TrainingPartExerciseJob reorderExercise(String groupId
			, TrainingPart trainingPart
			, boolean editMode
			, int fromPosition
			, int toPosition
			, boolean isUndoAction
			, ArrayList<ItemTrainingPartAdapter.ExerciseListItem> exercisesList
			, ArrayList<BaseModel> detailsList
			, boolean isForceEditMode
			, long userTargetId) {
		return new TrainingPartExerciseJob(groupId
				, trainingPart
				, editMode
				, fromPosition
				, toPosition
				, isUndoAction
				, exercisesList
				, detailsList
				, isForceEditMode
				, userTargetId);
	}

	private TrainingPartExerciseJob(String groupId
			, TrainingPart trainingPart
			, boolean editMode
			, int fromPosition
			, int toPosition
			, boolean isUndoAction
			, ArrayList<ItemTrainingPartAdapter.ExerciseListItem> exercisesList
			, ArrayList<BaseModel> detailsList
			, boolean isForceEditMode
			, long userTargetId) {
		super(groupId, 500);

		LogUtils.LOGD(TAG, ">> REORDER EXERCISES");
		try {
			mAction = Action.REORDER_EXERCISES;
			mTrainingPart = trainingPart;
			mUserTargetId = userTargetId;
			mIsUndoAction = isUndoAction;
			mFromPosition = fromPosition;
			mToPosition = toPosition;
			mExercisesList = exercisesList;
			mIsEditMode = editMode;
			mIsForceEditMode = isForceEditMode;
			mDetailsList = detailsList;
			// Unlike the other actions, reorder changes the model right away, in the constructor.
			// Example: exercises [A,B,C], from 0 to 2: remove gives [B,C], add at 2 gives [B,C,A].
			mTrainingPart.getExercises().add(toPosition, mTrainingPart.getExercises().remove(fromPosition));
			// Each set's contents get the same move. With a trailing rest, [a,b,c,R] from 0 to 2
			// gives [b,c,a,R], so the rest stays last. A part that is not a
			// TrainingPartBodybuilding throws ClassCastException, which the catch handles.
			for (TrainingSet trainingSet : ((TrainingPartBodybuilding) mTrainingPart).sets) {
				trainingSet.sets.add(toPosition, trainingSet.sets.remove(fromPosition));
			}

			// The id list is built after the move, so in the example it holds the ids of B, C and
			// A in that order.
			mTrainingPartExercisesId = new ArrayList<>();
			for (ExercisePreview exercisePreviewPosition : mTrainingPart.getExercises()) {
				mTrainingPartExercisesId.add(Long.toString(exercisePreviewPosition.id));
			}
		} catch (Exception e) {
			LogUtils.LOGE(TAG, "Training critical error #" + mTrainingId, e);
			mAction = Action.NONE;
			CrashlyticsUtils.log(TAG, e);
			EventBus.getDefault().post(new CrashTrainingEventJob());
		}
	}

	//==========================================================================
	// Replace Exercise
	//==========================================================================

	/**
	 * Replace a training exercise
	 */
	public static TrainingPartExerciseJob replaceExercise(String groupId
			, TrainingPart trainingPart
			, boolean editMode
			, int position
			, ExercisePreview newTrainingPartExercise
			, boolean isUndoAction
			, ArrayList<ItemTrainingPartAdapter.ExerciseListItem> exercisesList
			, ArrayList<BaseModel> detailsList
			, boolean isForceEditMode
			, long userTargetId) {

		return new TrainingPartExerciseJob(groupId
				, trainingPart
				, editMode
				, position
				, newTrainingPartExercise
				, isUndoAction
				, exercisesList
				, detailsList
				, isForceEditMode
				, userTargetId);
	}

	/**
	 * Replace a training exercise
	 */
	private TrainingPartExerciseJob(String groupId
			, TrainingPart trainingPart
			, boolean editMode
			, int exercisePosition
			, ExercisePreview newTrainingPartExercise
			, boolean isUndoAction
			, ArrayList<ItemTrainingPartAdapter.ExerciseListItem> exercisesList
			, ArrayList<BaseModel> detailsList
			, boolean isForceEditMode
			, long userTargetId) {
		super(groupId);

		LogUtils.LOGD(TAG, ">> REPLACE EXERCISE_BY_MUSCLES");
		try {
			mAction = Action.REPLACE_EXERCISE;
			mTrainingPart = trainingPart;
			mUserTargetId = userTargetId;
			mIsUndoAction = isUndoAction;
			mExercisePosition = exercisePosition;
			mExercise = newTrainingPartExercise;
			// The old id must be captured here; onAdded swaps this slot for the new exercise
			// before onRunTreatment sends both ids.
			mExerciseId = trainingPart.getExercises().get(exercisePosition).id;
			mExercisesList = exercisesList;
			mDetailsList = detailsList;
			mIsEditMode = editMode;
			mIsForceEditMode = isForceEditMode;
		} catch (Exception e) {
			LogUtils.LOGE(TAG, "Training critical error #" + mTrainingId, e);
			mAction = Action.NONE;
			CrashlyticsUtils.log(TAG, e);
			EventBus.getDefault().post(new CrashTrainingEventJob());
		}
	}

	//==========================================================================
	// Consolidate
	//==========================================================================

	private TrainingSetContentExercise consolidateNewBandExercise(TrainingSetContentExercise exercise) {
		// Only band-type content is changed, and only when the new exercise supports bands and has
		// a non-empty default band id; otherwise the content is returned as given.
		if (exercise instanceof TrainingSetContentDurationRepWeightBand
				&& mExercise.isBandSupported()
				&& !TextUtils.isEmpty(mExercise.defaultBandId)) {
			// Edit mode writes the band to suggestedValues, and a live session writes it to
			// values. Either holder is created when null so the assignment cannot throw.
			if (mIsEditMode) {
				if (exercise.suggestedValues == null) {
					exercise.suggestedValues = new ExerciseValue();
				}
				exercise.suggestedValues.bandId = mExercise.defaultBandId;
			} else {
				if (exercise.values == null) {
					exercise.values = new ExerciseValue();
				}
				exercise.values.bandId = mExercise.defaultBandId;
			}
		}
		// Returns the same instance it received so calls can be nested inline.
		return exercise;
	}

	//==========================================================================
	// ON_ADD
	//==========================================================================

	@Override
	public void onAdded() {
		// Any exception in a branch is logged, reported and turned into a CrashTrainingEventJob
		// post. In that case the event and the database update job for that branch are not sent.
		try {
			switch (mAction) {
				case ADD_EXERCISE:
					// The new exercise is appended, so its content must also go last among
					// exercise contents in every set.
					mTrainingPart.getExercises().add(mExercise);
					// If the part has just gained its first exercise and a set count was given,
					// the sets are built from scratch. Otherwise the new content is inserted into
					// each existing set.
					if (mTrainingPart.getExercises().size() == 1 && !TextUtils.isEmpty(mNbSets)) {
						TrainingSet trainingSetTemplate = new TrainingSet();
						trainingSetTemplate.sets = new ArrayList<>();
						// The template's single exercise content gets the band default applied
						// before any copies are made.
						trainingSetTemplate.sets.add(consolidateNewBandExercise(TrainingSetContentExercise.getTrainingSetContentExercise(mExercise, mIsEditMode)));
						// A rest entry is added only when a rest time was given; its duration and
						// remainingDuration both start at that value.
						if (!TextUtils.isEmpty(mRestTime)) {
							TrainingSetContentRest trainingSetContentRest = new TrainingSetContentRest();
							trainingSetContentRest.duration = mRestTime;
							trainingSetContentRest.remainingDuration = mRestTime;
							trainingSetTemplate.sets.add(trainingSetContentRest);
						}

						((TrainingPartBodybuilding) mTrainingPart).defaultRestTimer = HelpUtils.toInt(mRestTime);
						((TrainingPartBodybuilding) mTrainingPart).sets = new ArrayList<>();
						((TrainingPartBodybuilding) mTrainingPart).sets.add(trainingSetTemplate);
						// The loop starts at 1 because the template is already the first set.
						// mNbSets "3" gives the template plus 2 built sets; "1" or "0" leaves only
						// the template.
						int nbSetsInt = HelpUtils.toInt(mNbSets);
						for (int set = 1; set < nbSetsInt; set++) {
							// Each further set comes from the TrainingSet constructor, given the
							// exercises list, the template, the default rest timer and edit mode.
							TrainingSet trainingSet = new TrainingSet(((TrainingPartBodybuilding) mTrainingPart).exercises
									, trainingSetTemplate
									, ((TrainingPartBodybuilding) mTrainingPart).defaultRestTimer
									, mIsEditMode);
							((TrainingPartBodybuilding) mTrainingPart).sets.add(trainingSet);
						}

					} else {
						for (TrainingSet trainingSet : ((TrainingPartBodybuilding) mTrainingPart).sets) {
							// Inserts before a trailing rest, otherwise at the end. [a,b,R]
							// becomes [a,b,new,R] and [a,b] becomes [a,b,new]. An empty set makes
							// get(-1) throw, which ends in the catch below.
							int pos = trainingSet.sets.get(trainingSet.sets.size() - 1) instanceof TrainingSetContentRest ? trainingSet.sets.size() - 1 : trainingSet.sets.size();
							// A fresh content object is created for each set so sets never share
							// one instance.
							trainingSet.sets.add(pos, consolidateNewBandExercise(TrainingSetContentExercise.getTrainingSetContentExercise(mExercise, mIsEditMode)));
						}
					}
					// Positions, exercise captions and the part caption are refreshed after every
					// set is changed and before the adapters are rebuilt from the part.
					refreshTrainingSetsPosition();

					refreshTrainingPartExercisesCaption();

					refreshTrainingPartCaption();

					// Outside edit mode the part's finishability may change once an exercise is
					// added.
					if (!mIsEditMode) {
						updateTrainingPartCanBeFinished(mTrainingPart);
					}

					// Both adapter lists are rebuilt in place from the updated part before the
					// event is posted, so subscribers read current lists.
					ItemTrainingPartAdapter.ExerciseListItem.builder(mTrainingPart, mExercisesList);
					ItemTrainingPartDetailsAdapter.builder(mTrainingPart, mDetailsList, mIsForceEditMode);

					EventBus.getDefault().post(new AddTrainingPartExerciseEventJob(true, mTrainingId, mTrainingPart));

					// Persisting runs as a separate background job after the in-memory change and
					// the event.
					MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.updateDb());
					break;
				case DELETE_EXERCISE:
					// Removal by index throws for an out-of-range position, which the catch
					// handles.
					ExercisePreview exercise = mTrainingPart.getExercises().remove(mExercisePosition);
					if (exercise == null) {
						break;
					}
					// Removing the last exercise clears the sets entirely instead of leaving sets
					// with no exercise content.
					if (mTrainingPart.getExercises().size() == 0) {
						((TrainingPartBodybuilding) mTrainingPart).sets = null;
					} else {
						// Here contents are matched by exerciseId, not by index. Only the first
						// match in each set is removed, and the break stops the loop before the
						// stale size could walk past the shortened list.
						for (TrainingSet trainingSet : ((TrainingPartBodybuilding) mTrainingPart).sets) {
							int size = trainingSet.sets.size();
							for (int i = 0; i < size; i++) {
								TrainingSetContent trainingSetContent = trainingSet.sets.get(i);
								if (trainingSetContent instanceof TrainingSetContentExercise && ((TrainingSetContentExercise) trainingSetContent).exerciseId == exercise.id) {
									trainingSet.sets.remove(i);
									// If the removed content had a running timer, a stopTimers job
									// is queued for that content's set.
									if (((TrainingSetContentExercise) trainingSetContent).timerState == TimerState.IN_PROGRESS) {
										MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartSetJob.stopTimers(mTrainingId));
									}
									break;
								}
							}
						}
						refreshTrainingSetsPosition();
						// Unlike add, delete refreshes no exercise captions. Positions and the
						// part caption are only refreshed when exercises remain.
						refreshTrainingPartCaption();
					}

					// The exercise list adapter is edited at the same index instead of being
					// rebuilt, so it must match the part's exercise order.
					mExercisesList.remove(mExercisePosition);

					if (!mIsEditMode) {
						updateTrainingPartCanBeFinished(mTrainingPart);
					}

					ItemTrainingPartDetailsAdapter.builder(mTrainingPart, mDetailsList, mIsForceEditMode);

					EventBus.getDefault().post(new DeleteTrainingPartExerciseEventJob(mTrainingId, mTrainingPart.getId(), mExercisePosition));

					MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.updateDb());
					break;
				case REORDER_EXERCISES:
					// The model was already reordered in the constructor. Only the details list is
					// rebuilt here, and the from and to positions go to subscribers.
					ItemTrainingPartDetailsAdapter.builder(mTrainingPart, mDetailsList, mIsForceEditMode);

					EventBus.getDefault().post(new ReorderTrainingPartExercisesEventJob(mTrainingId, mTrainingPart.getId(), mFromPosition, mToPosition, mIsUndoAction));

					MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.updateDb());
					break;
				case REPLACE_EXERCISE:
					// The flag gathers over all sets so that, however many running timers are
					// replaced, only one stopTimers job is queued.
					boolean hasTimerInProgress = false;

					// Remove then insert at the same index keeps the new exercise in the old one's
					// slot.
					ExercisePreview oldTrainingPartExercise = mTrainingPart.getExercises().remove(mExercisePosition);
					mTrainingPart.getExercises().add(mExercisePosition, mExercise);

					// One prototype content is built for the new exercise and cloned for each set
					// below.
					TrainingSetContentExercise trainingSetContentNewExercise = TrainingSetContentExercise.getTrainingSetContentExercise(mExercise, mIsEditMode);
					TrainingSetContentExercise oldTrainingContentSetExercise;
					TrainingSetContentExercise newTrainingContentSetExercise;
					for (TrainingSet trainingSet : ((TrainingPartBodybuilding) mTrainingPart).sets) {
						// The cast assumes the content at this index is an exercise. A rest at
						// that index throws ClassCastException, which lands in the catch.
						oldTrainingContentSetExercise = (TrainingSetContentExercise) trainingSet.sets.remove(mExercisePosition);
						if (!hasTimerInProgress && oldTrainingContentSetExercise.timerState == TimerState.IN_PROGRESS) {
							hasTimerInProgress = true;
						}

						// The clone is made with the new exercise's body-weight flag and the edit
						// mode.
						newTrainingContentSetExercise = (TrainingSetContentExercise) trainingSetContentNewExercise.clone(mExercise.isBodyWeight, mIsEditMode);
						// The first argument says whether old and new content share a content
						// family, so consolidate can decide what to carry over from the old
						// content and exercise.
						newTrainingContentSetExercise.consolidate(isTrainingSetContentExercisesEquals(oldTrainingContentSetExercise, newTrainingContentSetExercise)
								, newTrainingContentSetExercise
								, mExercise
								, oldTrainingContentSetExercise
								, oldTrainingPartExercise
								, mIsEditMode);
						trainingSet.sets.add(mExercisePosition, newTrainingContentSetExercise);
					}

					if (hasTimerInProgress) {
						MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartSetJob.stopTimers(mTrainingId));
					}

					// Records are refreshed with every training part from the shared training
					// holder, not just this one.
					refreshTrainingPartExercisesRecords(mTrainingPart.getId()
							, MyApplication.getInstance().getDataHolder().getTrainingHolder().getTrainingParts()
							, mTrainingPart
							, mIsEditMode
							, mIsForceEditMode);

					refreshTrainingPartExercisesCaption();

					ItemTrainingPartAdapter.ExerciseListItem.builder(mTrainingPart, mExercisesList);

					ItemTrainingPartDetailsAdapter.builder(mTrainingPart, mDetailsList, mIsForceEditMode);

					if (!mIsEditMode) {
						updateTrainingPartCanBeFinished(mTrainingPart);
					}

					EventBus.getDefault().post(new ReplaceTrainingPartExerciseEventJob(true, mTrainingId, mTrainingPart.getId(), mExercisePosition, mIsUndoAction));

					MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.updateDb());
					break;
			}
		} catch (Exception e) {
			LogUtils.LOGE(TAG, "Training critical error #" + mTrainingId, e);
			CrashlyticsUtils.log(TAG, e);
			EventBus.getDefault().post(new CrashTrainingEventJob());
		}
	}

	/**
	 * Returns true as soon as both contents pass the same one of the five instanceof tests, taken
	 * in the order written; any other pairing returns false. instanceof also matches subclasses,
	 * so a pair can match a broader test further down.
	 */
	private boolean isTrainingSetContentExercisesEquals(TrainingSetContentExercise oldTrainingContentSetExercise, TrainingSetContentExercise newTrainingContentSetExercise) {
		//BAND to BAND
		if (oldTrainingContentSetExercise instanceof TrainingSetContentDurationRepWeightBand
				&& newTrainingContentSetExercise instanceof TrainingSetContentDurationRepWeightBand) {
			return true;
		}
		//ENERGY_DISTANCE to ENERGY_DISTANCE
		else if (oldTrainingContentSetExercise instanceof TrainingSetContentDurationEnergyDistance
				&& newTrainingContentSetExercise instanceof TrainingSetContentDurationEnergyDistance) {
			return true;
		}
		//DISTANCE to DISTANCE
		else if (oldTrainingContentSetExercise instanceof TrainingSetContentDurationDistance
				&& newTrainingContentSetExercise instanceof TrainingSetContentDurationDistance) {
			return true;
		}
		//ENERGY to ENERGY
		else if (oldTrainingContentSetExercise instanceof TrainingSetContentDurationEnergy
				&& newTrainingContentSetExercise instanceof TrainingSetContentDurationEnergy) {
			return true;
		}
		//DURATION to DURATION
		else if (oldTrainingContentSetExercise instanceof TrainingSetContentDuration
				&& newTrainingContentSetExercise instanceof TrainingSetContentDuration) {
			return true;
		}

		return false;
	}


	//==========================================================================
	// ON_RUN
	//==========================================================================


	@Override
	protected void onRunTreatment() {
		// Sends the server request for the action. NONE matches no case, so nothing is sent.
		// Result codes are only logged, while failures also go through treatFailedException.
		switch (mAction) {
			case ADD_EXERCISE:
				getWebServicesModule().provideRestApiTraining().addTrainingExercise(new RestApiTraining.OnAddTrainingExerciseListener() {
							@Override
							public void onResult(RestApiBase.ResultCode resultCode) {
								if (resultCode == RestApiBase.ResultCode.ERROR) {
									LogUtils.LOGE(TAG, "Failed to addTrainingExercise() #" + mTrainingId + " #" + mTrainingPart.getId());
								} else {
									LogUtils.LOGD(TAG, "Successful to addTrainingExercise() #" + mTrainingId + " #" + mTrainingPart.getId());
								}
							}

							@Override
							public void onFailure(GenericException e) {
								LogUtils.LOGE(TAG, "Failed to addTrainingExercise() #" + mTrainingId + " #" + mTrainingPart.getId() + " " + e.toString(), e);
								treatFailedException(e);
							}
						}, mTrainingId, mTrainingPart.getId(), mExercise.id, mRestTime, mNbSets, getTimeStampRequest(), mUserTargetId
				);
				break;
			case DELETE_EXERCISE:
				getWebServicesModule().provideRestApiTraining().deleteTrainingExercise(new RestApiTraining.OnDeleteTrainingExerciseListener() {
							@Override
							public void onResult(RestApiBase.ResultCode resultCode) {
								if (resultCode == RestApiBase.ResultCode.ERROR) {
									LogUtils.LOGE(TAG, "Failed to deleteTrainingExercise() #" + mTrainingId + " #" + mTrainingPart.getId());
								} else {
									LogUtils.LOGD(TAG, "Successful to deleteTrainingExercise() #" + mTrainingId + " #" + mTrainingPart.getId());
								}
							}

							@Override
							public void onFailure(GenericException e) {
								LogUtils.LOGE(TAG, "Failed to deleteTrainingExercise() #" + mTrainingId + " #" + mTrainingPart.getId() + " " + e.toString(), e);
								treatFailedException(e);
							}
						}, mTrainingId, mTrainingPart.getId(), mExerciseId, mUserTargetId
				);
				break;
			case REORDER_EXERCISES:
				getWebServicesModule().provideRestApiTraining().reorderTrainingExercises(new RestApiTraining.OnReorderTrainingExercisesListener() {
							@Override
							public void onResult(RestApiBase.ResultCode resultCode) {
								if (resultCode == RestApiBase.ResultCode.ERROR) {
									LogUtils.LOGE(TAG, "Failed to reorderTrainingExercises() #" + mTrainingId + " #" + mTrainingPart.getId());
								} else {
									LogUtils.LOGD(TAG, "Successful to reorderTrainingExercises() #" + mTrainingId + " #" + mTrainingPart.getId());
								}
							}

							@Override
							public void onFailure(GenericException e) {
								LogUtils.LOGE(TAG, "Failed to reorderTrainingExercises() #" + mTrainingId + " #" + mTrainingPart.getId() + " " + e.toString(), e);
								treatFailedException(e);
							}
						}, mTrainingId, mTrainingPart.getId(), mTrainingPartExercisesId, mUserTargetId
				);
				break;
			case REPLACE_EXERCISE:
				getWebServicesModule().provideRestApiTraining().replaceTrainingExercise(new RestApiTraining.OnReplaceTrainingExerciseListener() {
							@Override
							public void onResult(RestApiBase.ResultCode resultCode) {
								if (resultCode == RestApiBase.ResultCode.ERROR) {
									LogUtils.LOGE(TAG, "Failed to replaceTrainingExercise() #" + mTrainingId + " #" + mTrainingPart.getId());
								} else {
									LogUtils.LOGD(TAG, "Successful to replaceTrainingExercise() #" + mTrainingId + " #" + mTrainingPart.getId());
								}
							}

							@Override
							public void onFailure(GenericException e) {
								LogUtils.LOGE(TAG, "Failed to replaceTrainingExercise() #" + mTrainingId + " #" + mTrainingPart.getId() + " " + e.toString(), e);
								treatFailedException(e);
							}
						}, mTrainingId, mTrainingPart.getId(), mExerciseId, mExercise.id, mUserTargetId
				);
				break;
		}
	}

	@Override
	protected String getOnCancelMessage() {
		// Includes the action so cancel logs show which edit was dropped.
		return TAG + " action=" + mAction;
	}

	@Override
	protected void onCancel(int cancelReason, Throwable throwable, int statusCode, String errorMessage) {
		// Every case is empty and REORDER_EXERCISES has none, so cancelling undoes none of the
		// in-memory changes made in onAdded or in the reorder constructor.
		switch (mAction) {
			case ADD_EXERCISE:

				break;
			case DELETE_EXERCISE:

				break;
			case REPLACE_EXERCISE:

				break;
		}
	}

	//==========================================================================
	// EventJob
	//==========================================================================

	public class AddTrainingPartExerciseEventJob extends BaseJob.EventJob {
		public final TrainingPart mTrainingPart;
		public final String mTrainingId;

		/**
		 * These event types are inner, not static, classes, so each instance is tied to the job
		 * that creates it in onAdded. This one carries the updated part itself.
		 */
		AddTrainingPartExerciseEventJob(boolean success, String trainingId, TrainingPart trainingPart) {
			super(success);
			mTrainingPart = trainingPart;
			mTrainingId = trainingId;
		}
	}

	/**
	 * Carries the index of the removed exercise, the same index used on the exercise list adapter.
	 */
	public class DeleteTrainingPartExerciseEventJob extends BaseJob.EventJob {
		public final String mTrainingPartId;
		public final String mTrainingId;
		final int mExercisePosition;

		DeleteTrainingPartExerciseEventJob(String trainingId, String trainingPartId, int exercisePosition) {
			super(true);
			mTrainingPartId = trainingPartId;
			mExercisePosition = exercisePosition;
			mTrainingId = trainingId;
		}
	}


	/**
	 * Carries the move and the undo flag; the exercise order in the model has already changed when
	 * it is posted.
	 */
	public class ReorderTrainingPartExercisesEventJob extends BaseJob.EventJob {
		public final String mTrainingPartId;
		public final String mTrainingId;
		final int mFromPosition;
		final int mToPosition;
		public final boolean mIsUndoAction;

		ReorderTrainingPartExercisesEventJob(String trainingId, String trainingPartId, int fromPosition, int toPosition, boolean isUndoAction) {
			super(true);
			mTrainingPartId = trainingPartId;
			mIsUndoAction = isUndoAction;
			mFromPosition = fromPosition;
			mToPosition = toPosition;
			mTrainingId = trainingId;
		}
	}


	/**
	 * Always built with success true in onAdded; mPosition is the slot that now holds the new
	 * exercise.
	 */
	public class ReplaceTrainingPartExerciseEventJob extends BaseJob.EventJob {
		public final String mTrainingPartId;
		public final String mTrainingId;
		public final int mPosition;
		public final boolean mIsUndoAction;

		ReplaceTrainingPartExerciseEventJob(boolean success, String trainingId, String trainingPartId, int position, boolean isUndoAction) {
			super(success);
			mTrainingPartId = trainingPartId;
			mIsUndoAction = isUndoAction;
			mPosition = position;
			mTrainingId = trainingId;
		}
	}
}
