/*
 * Implements the shared machinery for persisted, network-bound jobs that edit the training held in
 * the application's data holder: looking up the training and its parts, deciding whether sets and
 * parts are complete, rebuilding exercise captions, computing personal records and pausing running
 * timers. Most helpers act on the mTrainingPart field, which a concrete job sets before calling
 * them, while mTrainingId and mUserTargetId are copied into the events and follow-up jobs these
 * helpers create. Completion changes go out as UpdateTrainingPartEventJob on the default EventBus,
 * and a paused cardio timer queues a TrainingPartSetJob to save its new remaining time. Set
 * positions are 1-based and are compared with 0-based indexes during record computation, so
 * refreshTrainingSetsPosition has to run after sets are added, removed or reordered.
 */
package com.nornetia.jobs.training;

import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.BaseJob;
import com.nornetia.model.ContentState;
import com.nornetia.model.DistanceUnits;
import com.nornetia.model.EnergyUnits;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.TimerState;
import com.nornetia.model.exercise.ElasticBand;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.model.training.DropSet;
import com.nornetia.model.training.ExerciseValue;
import com.nornetia.model.training.SetType;
import com.nornetia.model.training.SuggestionValue;
import com.nornetia.model.training.Training;
import com.nornetia.model.training.TrainingPart;
import com.nornetia.model.training.TrainingPartBodybuilding;
import com.nornetia.model.training.TrainingPartWod;
import com.nornetia.model.training.TrainingPartsList;
import com.nornetia.model.training.TrainingSet;
import com.nornetia.model.training.TrainingSetContent;
import com.nornetia.model.training.TrainingSetContentDuration;
import com.nornetia.model.training.TrainingSetContentDurationDistance;
import com.nornetia.model.training.TrainingSetContentDurationEnergy;
import com.nornetia.model.training.TrainingSetContentDurationEnergyDistance;
import com.nornetia.model.training.TrainingSetContentDurationRepWeightBand;
import com.nornetia.model.training.TrainingSetContentExercise;
import com.nornetia.model.training.TrainingSetContentRest;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.StringUtils;
import com.birbit.android.jobqueue.Params;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

/**
 * Abstract, so only concrete jobs that extend it are queued; they inherit the queue settings
 * chosen in the two constructors and the retry limit of getRealRetryLimit.
 */
public abstract class BaseTrainingJob extends BaseJob {
    /**
     * Number of attempts reported to the job framework through getRealRetryLimit.
     */
    private static final int DEFAULT_RETRY_LIMIT = 10;
    /**
     * Serves as the log tag and also as the queue group and queue tag, so every job built on this
     * class lands in one group.
     */
    public static final String TAG = LogUtils.makeLogTag(BaseTrainingJob.class);
    /**
     * Working part that the helpers without a part parameter read and change, such as the caption,
     * position and set-content lookups; it has to be set before those helpers are called.
     */
    TrainingPart mTrainingPart;
    /**
     * Sent along with the TrainingPartSetJob queued when a cardio timer is paused; -1 is its value
     * until a concrete job assigns one.
     */
    long mUserTargetId = -1;
    String mTrainingId;
    /**
     * Wall-clock creation time in milliseconds, taken once in the constructor and exposed by
     * getTimeStampRequest.
     */
    long mTimeStamp;

    /**
     * Reports when this job was built, not when it runs, so a job that waits in the queue or sits
     * behind a delay still reports its creation time.
     */
    protected long getTimeStampRequest() {
        return mTimeStamp;
    }

    /**
     * Queues with priority 1000; the job waits for network access, is persisted so it survives a
     * restart, and shares the TAG group, so in the job queue library's grouping it runs one at a
     * time with the other training jobs.
     */
    BaseTrainingJob(String trainingId) {
        super(new Params(1000)
                .requireNetwork()
                .persist()
                .groupBy(TAG)
                .addTags(TAG), true);
        mTrainingId = trainingId;
        mTimeStamp = DateTime.now().getMillis();
    }

    /**
     * Same queue settings as the other constructor, plus a start delay in milliseconds and false
     * instead of true for the base-class flag.
     */
    BaseTrainingJob(String trainingId, int delay) {
        super(new Params(1000)
                .requireNetwork()
                .persist()
                .groupBy(TAG)
                .addTags(TAG)
                .delayInMs(delay), false);
        mTrainingId = trainingId;
        mTimeStamp = DateTime.now().getMillis();
    }

    /**
     * Builds a name-based (MD5, version 3) UUID from a fresh random UUID joined to the device id,
     * so the result keeps the usual UUID text form while the device id is mixed into the hashed
     * input; getBytes uses the platform default charset.
     */
    static String generateUniqueTrainingId() {
        return UUID.nameUUIDFromBytes((UUID.randomUUID().toString() + HelpUtils.getDeviceID()).getBytes()).toString();
    }

    TrainingPart tryToGetTrainingPartFromHolder(final String partId) {
        // Reads the part list that the shared data holder holds right now, so the result reflects
        // whatever another component last stored there.
        TrainingPartsList parts = MyApplication.getInstance().getDataHolder().getTrainingHolder().getTrainingParts();
        TrainingPart part = null;
        if (parts != null) {
            // Linear search by id that keeps the first match; a null list or a missing id both
            // lead to the warning below and a null return, so callers have to check the result.
            for (TrainingPart p : parts) {
                if (p.getId().equals(partId)) {
                    part = p;
                    break;
                }
            }
        }
        if (part == null) {
            LogUtils.LOGW(TAG, "tryToGetTrainingPartFromHolder() failed with training part id #" + partId);
        }
        return part;
    }

    /**
     * Returns the training currently kept in the shared data holder; a warning is logged only when
     * the holder has no training at all.
     */
    Training tryToGetTrainingFromHolder(final String trainingId) {
        Training training = MyApplication.getInstance().getDataHolder().getTrainingHolder().getTraining();
        if (training == null || !StringUtils.equals(training.getId(), trainingId)) {
            if (training == null) {
                LogUtils.LOGW(TAG, "tryToGetTrainingFromHolder() failed with training id #" + trainingId);
            }
        }
        return training;
    }

    /**
     * Renumbers the working part's sets from 1 in list order, for example three sets become
     * positions 1, 2 and 3; other part types are left untouched.
     */
    void refreshTrainingSetsPosition() {
        if (mTrainingPart instanceof TrainingPartBodybuilding) {
            int nbSets = ((TrainingPartBodybuilding) mTrainingPart).sets.size();
            for (int i = 0; i < nbSets; i++) {
                ((TrainingPartBodybuilding) mTrainingPart).sets.get(i).position = i + 1;
            }
        }
    }

    /**
     * The setPosition here is a 0-based list index, not the 1-based position field, and an
     * out-of-range value makes get throw; the result is null when the part is not a bodybuilding
     * part or no content matches.
     */
    TrainingSetContentExercise getSetContentExercise(final int setPosition, long exerciseId) {
        TrainingSetContentExercise setContent = null;
        if (mTrainingPart instanceof TrainingPartBodybuilding) {
            TrainingSet set = ((TrainingPartBodybuilding) mTrainingPart).sets.get(setPosition);

            for (TrainingSetContent s : set.sets) {
                // An exerciseId of -1 acts as a wildcard, so the first exercise content of the set
                // is returned whatever its exercise.
                if (s instanceof TrainingSetContentExercise && (exerciseId == -1 || ((TrainingSetContentExercise) s).exerciseId == exerciseId)) {
                    setContent = (TrainingSetContentExercise) s;
                    break;
                }
            }
        }
        return setContent;
    }
    

    /**
     * Shortcut that returns the first exercise content of the set at the given 0-based index.
     */
    TrainingSetContentExercise getSetContentExercise(final int setPosition) {
        return getSetContentExercise(setPosition, -1);
    }

    /**
     * Only the last content of the set is checked, so a rest block sitting anywhere else in the
     * set is not returned; empty or null content lists give null.
     */
    TrainingSetContentRest getSetContentRest(final int setPosition) {
        TrainingSetContentRest setContent = null;

        if (mTrainingPart instanceof TrainingPartBodybuilding) {
            TrainingSet set = ((TrainingPartBodybuilding) mTrainingPart).sets.get(setPosition);

            if (set.sets != null && set.sets.size() > 0) {
                TrainingSetContent s = set.sets.get(set.sets.size() - 1);
                if (s instanceof TrainingSetContentRest) {
                    setContent = (TrainingSetContentRest) s;
                }
            }
        }
        return setContent;
    }

    /**
     * Recomputes the flag and posts an update event when it changes.
     */
    void updateTrainingPartCanBeFinished(TrainingPart part) {
        updateTrainingPartCanBeFinished(part, true);
    }

    /**
     * The old flag is read first so that an event goes out only when refresh is true and the value
     * actually flipped; the new value is always written to the part.
     */
    void updateTrainingPartCanBeFinished(TrainingPart part, final boolean refresh) {
        final boolean isFinished = part.canBeFinished;
        boolean canBeFinished = false;

        if (part instanceof TrainingPartBodybuilding) {
            TrainingPartBodybuilding tpWorkout = (TrainingPartBodybuilding) part;

            // A bodybuilding part that is finished or canceled can always be finished; one in
            // progress depends on its sets, and any other state leaves the flag false.
            if (part.state == ContentState.FINISHED || part.state == ContentState.CANCELED) {
                canBeFinished = true;
            } else if (part.state == ContentState.IN_PROGRESS) {
                canBeFinished = true;

                // An in-progress part with a null or empty set list keeps the true set just above.
                if (tpWorkout.sets != null && tpWorkout.sets.size() > 0) {
                    boolean previousSetIsFinished = true;
                    int position = 0;

                    // Stops at the first set that is not finished, suggestions counted, so for
                    // sets A done, B open and C done the loop checks A and B only and the result
                    // is false.
                    while (position < tpWorkout.sets.size() && previousSetIsFinished) {
                        TrainingSet set = tpWorkout.sets.get(position);
                        previousSetIsFinished &= isTrainingPartSetFinished(part, set, true);
                        position += 1;
                    }
                    canBeFinished = previousSetIsFinished;
                }
            }
        } else {
            // Parts other than bodybuilding qualify only when finished or canceled; a WOD part
            // also needs its score filled in.
            if (part.state == ContentState.FINISHED || part.state == ContentState.CANCELED) {
                canBeFinished = true;
            }

            if (canBeFinished && part instanceof TrainingPartWod) {
                TrainingPartWod tpWOD = (TrainingPartWod) part;
                canBeFinished = tpWOD.isSetScoreDone(null);
            }
        }

        LogUtils.LOGD(TAG, "Training part canBeFinished=" + canBeFinished + " #" + part.getId());
        part.canBeFinished = canBeFinished;

        // The event carries true, the training id and the part itself, so listeners receive the
        // same object whose flag was just written.
        if (refresh && isFinished != canBeFinished) {
            EventBus.getDefault().post(new UpdateTrainingPartEventJob(true, mTrainingId, part));
        }
    }

    /**
     * Matches by reference, not by equals, and returns the 0-based index; it returns -1 for other
     * part types, a null set list or a set that is not in the list.
     */
    private int getTrainingPartSetIndex(TrainingPart part, TrainingSet set) {
        int position = -1;
        if (part instanceof TrainingPartBodybuilding) {
            TrainingPartBodybuilding tpWorkout = (TrainingPartBodybuilding) part;

            if (tpWorkout.sets != null) {
                int size = tpWorkout.sets.size();

                for (int index = 0; index < size; index++) {
                    TrainingSet set2 = tpWorkout.sets.get(index);
                    if (set2 == set) {
                        position = index;
                        break;
                    }
                }
            }
        }
        return position;
    }

    /**
     * Linear search over the part's exercises by id; null when no exercise has that id.
     */
    ExercisePreview getLinkedExercise(TrainingPart part, long id) {
        ExercisePreview exe = null;

        for (ExercisePreview e : part.getExercises()) {
            if (e.id == id) {
                exe = e;
                break;
            }
        }
        return exe;
    }

    /**
     * Each of these checks treats a field as filled when the entered value is non-empty, or, only
     * when checkWithSuggestedValues is true, when a suggested value exists and is non-empty; for
     * example entered reps "" with suggested reps "10" counts as set only when suggestions are
     * allowed.
     */
    private boolean isNbRepsSet(final ExerciseValue values, final ExerciseValue suggestedValues, boolean checkWithSuggestedValues) {
        return (!TextUtils.isEmpty(values.nbReps) || (checkWithSuggestedValues && suggestedValues != null && !TextUtils.isEmpty(suggestedValues.nbReps)));
    }

    private boolean isWeightSet(final ExerciseValue values, final ExerciseValue suggestedValues, boolean checkWithSuggestedValues) {
        return (!TextUtils.isEmpty(values.weight) || (checkWithSuggestedValues && suggestedValues != null && !TextUtils.isEmpty(suggestedValues.weight)));
    }

    private boolean isBandSet(final ExerciseValue values, final ExerciseValue suggestedValues, boolean checkWithSuggestedValues) {
        return (!TextUtils.isEmpty(values.bandId) || (checkWithSuggestedValues && suggestedValues != null && !TextUtils.isEmpty(suggestedValues.bandId)));
    }

    private boolean isDistanceSet(final ExerciseValue values, final ExerciseValue suggestedValues, boolean checkWithSuggestedValues) {
        return (!TextUtils.isEmpty(values.distance) || (checkWithSuggestedValues && suggestedValues != null && !TextUtils.isEmpty(suggestedValues.distance)));
    }

    private boolean isEnergySet(final ExerciseValue values, final ExerciseValue suggestedValues, boolean checkWithSuggestedValues) {
        return (!TextUtils.isEmpty(values.energy) || (checkWithSuggestedValues && suggestedValues != null && !TextUtils.isEmpty(suggestedValues.energy)));
    }

    private boolean isTimeSet(final ExerciseValue values, final ExerciseValue suggestedValues, boolean checkWithSuggestedValues) {
        return (!TextUtils.isEmpty(values.time) || (checkWithSuggestedValues && suggestedValues != null && !TextUtils.isEmpty(suggestedValues.time)));
    }

    /**
     * Returns true unless a content lacks a required value; sets in parts other than bodybuilding,
     * null content lists and content types not handled below (rest blocks, for example) count as
     * finished.
     */
    boolean isTrainingPartSetFinished(TrainingPart part, TrainingSet set, final boolean withSuggestions) {
        boolean finished = true;

        if (part instanceof TrainingPartBodybuilding) {
            if (set.sets != null) {
                int setContentsLen = set.sets.size();

                for (int contentIndex = 0; contentIndex < setContentsLen; contentIndex++) {
                    TrainingSetContent setContentObject = set.sets.get(contentIndex);
                    // Which fields are required depends on what the linked exercise supports; a
                    // reps-only exercise needs just reps, and a reps-and-weight one needs both.
                    if (setContentObject instanceof TrainingSetContentDurationRepWeightBand) {
                        TrainingSetContentDurationRepWeightBand setContent = (TrainingSetContentDurationRepWeightBand) setContentObject;
                        ExercisePreview exercise = getLinkedExercise(part, setContent.exerciseId);
                        boolean checkNbReps = exercise.isRepsSupported();
                        boolean checkWeight = exercise.isWeightSupported();
                        boolean checkBand = exercise.isBandSupported();

                        // The reps check overwrites instead of combining with the previous value;
                        // that works because the loop breaks as soon as finished turns false, so
                        // finished is true at the start of each content.
                        finished = checkNbReps ? isNbRepsSet(setContent.values, setContent.suggestedValues, withSuggestions) : finished;
                        finished = checkWeight ? finished && isWeightSet(setContent.values, setContent.suggestedValues, withSuggestions) : finished;
                        finished = checkBand ? finished && isBandSet(setContent.values, setContent.suggestedValues, withSuggestions) : finished;

                        // A drop set also needs each drop to be filled the same way; an empty or
                        // null drop list, or a drop with null values, makes the whole set
                        // unfinished.
                        if (setContent.setType == SetType.DROP) {
                            if (setContent.dropSets != null && setContent.dropSets.size() != 0) {
                                for (DropSet dropSet : setContent.dropSets) {
                                    if (dropSet.values == null) {
                                        finished = false;
                                        break;
                                    }
                                    finished = checkNbReps ? finished && isNbRepsSet(dropSet.values, dropSet.suggestedValues, withSuggestions) : finished;
                                    finished = checkWeight ? finished && isWeightSet(dropSet.values, dropSet.suggestedValues, withSuggestions) : finished;
                                    finished = checkBand ? finished && isBandSet(dropSet.values, dropSet.suggestedValues, withSuggestions) : finished;
                                }
                            } else {
                                finished = false;
                            }
                        }
                    } else if (setContentObject instanceof TrainingSetContentDurationEnergyDistance) {
                        // The instanceof checks run from the content type with the most fields to
                        // the one with the fewest, and the first branch that matches decides the
                        // rule; here any one of distance, energy or time is enough.
                        TrainingSetContentDurationEnergyDistance setContent = (TrainingSetContentDurationEnergyDistance) setContentObject;

                        finished = isDistanceSet(setContent.values, setContent.suggestedValues, withSuggestions) ||
                                isEnergySet(setContent.values, setContent.suggestedValues, withSuggestions) ||
                                isTimeSet(setContent.values, setContent.suggestedValues, withSuggestions);
                    } else if (setContentObject instanceof TrainingSetContentDurationEnergy) {
                        TrainingSetContentDurationEnergy setContent = (TrainingSetContentDurationEnergy) setContentObject;

                        finished = isEnergySet(setContent.values, setContent.suggestedValues, withSuggestions) ||
                                isTimeSet(setContent.values, setContent.suggestedValues, withSuggestions);
                    } else if (setContentObject instanceof TrainingSetContentDurationDistance) {
                        TrainingSetContentDurationDistance setContent = (TrainingSetContentDurationDistance) setContentObject;

                        finished = isDistanceSet(setContent.values, setContent.suggestedValues, withSuggestions) ||
                                isTimeSet(setContent.values, setContent.suggestedValues, withSuggestions);
                    } else if (setContentObject instanceof TrainingSetContentDuration) {
                        TrainingSetContentDuration setContent = (TrainingSetContentDuration) setContentObject;

                        // Pure duration content needs a time, entered or suggested.
                        finished = isTimeSet(setContent.values, setContent.suggestedValues, withSuggestions);
                    }

                    // An unfinished content makes the result final, so the remaining contents of
                    // the set are not checked.
                    if (!finished) {
                        break;
                    }
                }
            }
        }
        return finished;
    }

    /**
     * Returns true when nothing has been typed into the set; unlike the finished check it ignores
     * suggested values and looks only at entered ones.
     */
    boolean isTrainingPartSetUnfill(TrainingPart part, TrainingSet set) {
        boolean notModified = true;

        if (part instanceof TrainingPartBodybuilding) {
            if (set.sets != null) {
                int setContentsLen = set.sets.size();

                for (int contentIndex = 0; contentIndex < setContentsLen; contentIndex++) {
                    TrainingSetContent setContentObject = set.sets.get(contentIndex);
                    if (setContentObject instanceof TrainingSetContentDurationRepWeightBand) {
                        TrainingSetContentDurationRepWeightBand setContent = (TrainingSetContentDurationRepWeightBand) setContentObject;
                        ExercisePreview exercise = getLinkedExercise(part, setContent.exerciseId);
                        boolean checkNbReps = exercise.isRepsSupported();
                        boolean checkWeight = exercise.isWeightSupported();
                        boolean checkBand = exercise.isBandSupported();

                        // Each double negation reduces to an emptiness test, so a reps value of
                        // "12" makes the set count as filled.
                        notModified = checkNbReps ? !(!TextUtils.isEmpty(setContent.values.nbReps)) : notModified;
                        // Weight is ignored for body-weight exercises, so an entered weight there
                        // does not count as a change.
                        notModified = checkWeight ? notModified && !(!exercise.isBodyWeight && !TextUtils.isEmpty(setContent.values.weight)) : notModified;
                        notModified = checkBand ? notModified && !(!TextUtils.isEmpty(setContent.values.bandId)) : notModified;

                        // Drops whose values are null are skipped rather than treated as filled,
                        // and the first filled drop ends the scan.
                        if (setContent.setType == SetType.DROP && setContent.dropSets != null) {
                            for (DropSet dropSet : setContent.dropSets) {
                                if (dropSet.values != null) {
                                    notModified = checkNbReps ? notModified && !(!TextUtils.isEmpty(dropSet.values.nbReps)) : notModified;
                                    notModified = checkWeight ? notModified && !(!exercise.isBodyWeight && !TextUtils.isEmpty(dropSet.values.weight)) : notModified;
                                    notModified = checkBand ? notModified && !(!TextUtils.isEmpty(dropSet.values.bandId)) : notModified;
                                }
                                if (!notModified) {
                                    break;
                                }
                            }
                        }
                    } else if (setContentObject instanceof TrainingSetContentDurationEnergyDistance) {
                        TrainingSetContentDurationEnergyDistance setContent = (TrainingSetContentDurationEnergyDistance) setContentObject;

                        // Duration content counts as untouched only when every one of its fields
                        // for that type is empty.
                        notModified = !(!TextUtils.isEmpty(setContent.values.distance)) &&
                                !(!TextUtils.isEmpty(setContent.values.energy)) &&
                                !(!TextUtils.isEmpty(setContent.values.time));
                    } else if (setContentObject instanceof TrainingSetContentDurationEnergy) {
                        TrainingSetContentDurationEnergy setContent = (TrainingSetContentDurationEnergy) setContentObject;

                        notModified = !(!TextUtils.isEmpty(setContent.values.energy)) &&
                                !(!TextUtils.isEmpty(setContent.values.time));
                    } else if (setContentObject instanceof TrainingSetContentDurationDistance) {
                        TrainingSetContentDurationDistance setContent = (TrainingSetContentDurationDistance) setContentObject;

                        notModified = !(!TextUtils.isEmpty(setContent.values.distance)) &&
                                !(!TextUtils.isEmpty(setContent.values.time));
                    } else if (setContentObject instanceof TrainingSetContentDuration) {
                        TrainingSetContentDuration setContent = (TrainingSetContentDuration) setContentObject;

                        notModified = !(!TextUtils.isEmpty(setContent.values.time));
                    }

                    if (!notModified) {
                        break;
                    }
                }
            }
        }
        return notModified;
    }

    /**
     * All parts must be in the FINISHED state, so a canceled or in-progress part makes this false;
     * a null or empty list gives true.
     */
    protected boolean isTrainingFinished(final TrainingPartsList parts) {
        boolean finished = true;

        if (parts != null) {
            for (TrainingPart p : parts) {
                if (p.state != ContentState.FINISHED) {
                    finished = false;
                    break;
                }
            }
        }
        return finished;
    }

    /**
     * Rebuilds the caption of each exercise in the working part; nothing happens when the part is
     * not bodybuilding or its sets or exercises are null.
     */
    void refreshTrainingPartExercisesCaption() {
        if (mTrainingPart instanceof TrainingPartBodybuilding) {
            TrainingPartBodybuilding tpWorkout = (TrainingPartBodybuilding) mTrainingPart;

            if (tpWorkout.sets != null && mTrainingPart.getExercises() != null) {
                for (ExercisePreview exercise : mTrainingPart.getExercises()) {
                    refreshTrainingPartExerciseCaption(exercise);
                }
            }
        }
    }

    /**
     * Casts without a type check, so calling this while mTrainingPart is not a bodybuilding part
     * throws ClassCastException.
     */
    void refreshTrainingPartCaption() {
        mTrainingPart.caption = ((TrainingPartBodybuilding) mTrainingPart).getPartCaption();
    }

    /**
     * Writes the caption onto the exercise, and when the working part is not bodybuilding the
     * caption becomes an empty string.
     */
    private void refreshTrainingPartExerciseCaption(ExercisePreview exercise) {
        StringBuilder newCaption = new StringBuilder();

        if (mTrainingPart instanceof TrainingPartBodybuilding) {
            boolean hasReps = false;

            // More than one set (or none) produces a summary such as the set count followed by the
            // per-set values, while exactly one set produces a description of that set alone.
            if (((TrainingPartBodybuilding) mTrainingPart).sets.size() != 1) {
                boolean hasTime = false;
                boolean hasDistance = false;
                boolean hasEnergy = false;
                ArrayList<String> captions = new ArrayList<>();

                for (TrainingSet set : ((TrainingPartBodybuilding) mTrainingPart).sets) {
                    for (TrainingSetContent setContent : set.sets) {
                        if (setContent instanceof TrainingSetContentExercise) {
                            TrainingSetContentExercise content = (TrainingSetContentExercise) setContent;
                            if (content.exerciseId == exercise.id) {
                                if (setContent instanceof TrainingSetContentDurationRepWeightBand) {
                                    String nbReps = StringUtils.getValueWithoutSuggestion(content.getNbReps());
                                    String nbMinReps = StringUtils.getValueWithoutSuggestion(content.getNbMinReps());
                                    String nbMaxReps = StringUtils.getValueWithoutSuggestion(content.getNbMaxReps());
                                    String nbToFailure = StringUtils.getValueWithoutSuggestion(content.getToFailure());

                                    // When no exact rep count is given, the minimum of a range
                                    // stands in, then the localized max-reps text when the set is
                                    // marked to failure; a set with none of these adds no caption
                                    // entry.
                                    if (TextUtils.isEmpty(nbReps)) {
                                        if (!TextUtils.isEmpty(nbMinReps)) {
                                            nbReps = nbMinReps;
                                        } else if (!TextUtils.isEmpty(nbToFailure) && HelpUtils.toBoolean(nbToFailure)) {
                                            nbReps = MyApplication.getInstance().getResources().getString(R.string.max_reps);
                                        } else {
                                            nbReps = "";
                                        }
                                    }
                                    // Drop info is added to each entry, so a set of 10 reps with
                                    // two drops adds "10+2" followed by the drop-set abbreviation.
                                    if (!TextUtils.isEmpty(nbReps)) {
                                        captions.add(nbReps + getDropSetInfos(setContent));
                                    }
                                    // Recorded even when no entry was added, so the reps plural
                                    // can still be appended after the details.
                                    hasReps = true;
                                } else if (setContent instanceof TrainingSetContentDuration) {
                                    String time = StringUtils.getValueWithoutSuggestion(content.getTime());
                                    String distance = StringUtils.getValueWithoutSuggestion(content.getDistance());
                                    String energy = StringUtils.getValueWithoutSuggestion(content.getEnergy());
                                    String distanceIsMeters = StringUtils.getValueWithoutSuggestion(content.getDistanceIsMeters());

                                    // For duration content the first non-empty field among time,
                                    // distance and energy gives the entry, and mixing kinds across
                                    // sets (time in one set, distance in another) clears the
                                    // entries collected so far.
                                    if (!TextUtils.isEmpty(time)) {
                                        if (!hasDistance && !hasEnergy) {
                                            captions.add(TimeUnits.secondsToHHMMSSWithUnits(HelpUtils.toInt(time)));
                                            hasTime = true;
                                        } else {
                                            captions.clear();
                                        }
                                    } else if (!TextUtils.isEmpty(distance)) {
                                        if (!hasTime && !hasEnergy) {
                                            captions.add(DistanceUnits.toString(distance, distanceIsMeters, true));
                                            hasDistance = true;
                                        } else {
                                            captions.clear();
                                        }
                                    } else if (!TextUtils.isEmpty(energy)) {
                                        if (!hasTime && !hasDistance) {
                                            captions.add(EnergyUnits.toString(energy, true));
                                            hasEnergy = true;
                                        } else {
                                            captions.clear();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Details are kept only when there is at least one entry per set; with three sets
                // and two entries, the caption shows only the set count.
                String captionDetails = "";

                if (captions.size() >= ((TrainingPartBodybuilding) mTrainingPart).sets.size()) {
                    captionDetails = addCaptionDetails(captions);
                }

                // The nb_series_of plural is used when details follow and nb_series otherwise,
                // with the set count choosing the plural form; the plural text is lowercased
                // before being appended.
                newCaption.append(((TrainingPartBodybuilding) mTrainingPart).sets.size());
                newCaption.append(" ").append(MyApplication.getInstance().getResources().getQuantityString(TextUtils.isEmpty(captionDetails) ? R.plurals.nb_series : R.plurals.nb_series_of,
                        ((TrainingPartBodybuilding) mTrainingPart).sets.size()).toLowerCase()).append(" ");
                newCaption.append(captionDetails);

                // Quantity 2 selects the plural form of the reps word, since the details may list
                // several values.
                if (hasReps && !TextUtils.isEmpty(captionDetails)) {
                    newCaption.append(" ").append(MyApplication.getInstance().getResources().getQuantityString(R.plurals.nb_reps, 2));
                }
            } else {
                // Single-set case: the caption describes that one set directly instead of counting
                // series.
                if (((TrainingPartBodybuilding) mTrainingPart).sets.get(0).sets != null) {
                    for (TrainingSetContent setContent : ((TrainingPartBodybuilding) mTrainingPart).sets.get(0).sets) {
                        if (setContent instanceof TrainingSetContentExercise) {
                            TrainingSetContentExercise content = (TrainingSetContentExercise) setContent;
                            if (content.exerciseId == exercise.id) {
                                if (setContent instanceof TrainingSetContentDurationRepWeightBand) {
                                    String nbReps = StringUtils.getValueWithoutSuggestion(content.getNbReps());
                                    String nbMinReps = StringUtils.getValueWithoutSuggestion(content.getNbMinReps());
                                    String nbMaxReps = StringUtils.getValueWithoutSuggestion(content.getNbMaxReps());
                                    String nbToFailure = StringUtils.getValueWithoutSuggestion(content.getToFailure());

                                    // An exact count uses the plural that matches it, so "1" and
                                    // "12" can pick different words, while a range like "8-12"
                                    // always uses the plural form through quantity 2.
                                    if (!TextUtils.isEmpty(nbReps)) {
                                        newCaption.append(nbReps)
                                                .append(getDropSetInfos(setContent))
                                                .append(" ").append(MyApplication.getInstance().getResources().getQuantityString(R.plurals.nb_reps, HelpUtils.toInt(nbReps)));
                                    } else {
                                        if (!TextUtils.isEmpty(nbMinReps)) {
                                            newCaption.append(nbMinReps).append("-").append(nbMaxReps).append(" ").append(MyApplication.getInstance().getResources().getQuantityString(R.plurals.nb_reps, 2));
                                            newCaption.append(getDropSetInfos(setContent));
                                        } else if (!TextUtils.isEmpty(nbToFailure) && HelpUtils.toBoolean(nbToFailure)) {
                                            newCaption.append(MyApplication.getInstance().getResources().getString(R.string.max_reps));
                                            newCaption.append(getDropSetInfos(setContent));
                                        }
                                    }
                                    // A time on rep-based content is appended right after the reps
                                    // text, with no separator between them.
                                    String time = StringUtils.getValueWithoutSuggestion(content.getTime());

                                    if (!TextUtils.isEmpty(time)) {
                                        newCaption.append(TimeUnits.secondsToHHMMSSWithUnits(HelpUtils.toInt(time)));
                                    }
                                } else if (setContent instanceof TrainingSetContentDuration) {
                                    String time = StringUtils.getValueWithoutSuggestion(content.getTime());
                                    String distance = StringUtils.getValueWithoutSuggestion(content.getDistance());
                                    String energy = StringUtils.getValueWithoutSuggestion(content.getEnergy());
                                    String distanceIsMeters = StringUtils.getValueWithoutSuggestion(content.getDistanceIsMeters());
                                    
                                    // Same priority as in the multi-set case: time first, then
                                    // distance with its meters flag, then energy.
                                    if (!TextUtils.isEmpty(time)) {
                                        newCaption.append(TimeUnits.secondsToHHMMSSWithUnits(HelpUtils.toInt(time)));
                                    } else if (!TextUtils.isEmpty(distance)) {
                                        newCaption.append(DistanceUnits.toString(distance, distanceIsMeters, true));
                                    } else if (!TextUtils.isEmpty(energy)) {
                                        newCaption.append(EnergyUnits.toString(energy, true));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        exercise.caption = newCaption.toString();
    }


    /**
     * Casts to the exercise content type, so callers pass only exercise contents; with no drops
     * the result is an empty string.
     */
    private String getDropSetInfos(TrainingSetContent setContent) {
        TrainingSetContentExercise content = (TrainingSetContentExercise) setContent;
        String dropSetInfos = "";

        if (content.dropSets != null && content.dropSets.size() > 0) {
            // For three drops this yields "+3" followed by the localized drop-set abbreviation.
            dropSetInfos = "+" + content.dropSets.size() + MyApplication.getInstance().getResources().getString(R.string.drop_set_abbr);
        }
        return dropSetInfos;
    }

    /**
     * Changes the list it receives: when every entry is the same, the list is reduced to that
     * single entry, so ["10","10","10"] becomes "10" while ["12","10","8"] becomes "12, 10, 8".
     */
    private String addCaptionDetails(ArrayList<String> captions) {
        HashSet<String> hashSet = new HashSet<>(captions);

        if (hashSet.size() == 1) {
            String infos = captions.get(0);

            captions.clear();

            captions.add(infos);
        }
        StringBuilder sb = new StringBuilder();

        for (String s : captions) {
            // A separator goes before every entry except the first, which is detected by the
            // builder still being empty.
            if (!TextUtils.isEmpty(sb)) {
                sb.append(", ");
            }
            sb.append(s);
        }

        return sb.toString();
    }

    /**
     * Attaches the exercise's latest performances to the suggestion list, adding an entry for each
     * rep count not already present, and then sorts the list by reps.
     */
    void mergeLatestPerfsWithRecords(ArrayList<SuggestionValue> records, ExercisePreview exercise) {
        if (exercise.latestPerfs != null) {
            for (ExerciseValue ev : exercise.latestPerfs) {
                // Only rep-and-weight exercises take part, and a performance needs both reps and
                // weight to be used.
                if (exercise.getExerciseType() == ExercisePreview.ExerciseType.DURATION_REPS_WEIGHT_BAND) {
                    if (!TextUtils.isEmpty(ev.nbReps) && !TextUtils.isEmpty(ev.weight)) {
                        boolean found = false;

                        // The loop does not break, so every record with the same rep count gets
                        // its own copy of the performance.
                        for (SuggestionValue ev2 : records) {
                            if (StringUtils.equals(ev.nbReps, ev2.nbReps)) {
                                ev2.latestPerf = new ExerciseValue(ev);
                                found = true;
                            }
                        }
                        // A performance whose rep count matches no record becomes a new suggestion
                        // entry built from that same performance.
                        if (!found) {
                            records.add(new SuggestionValue(ev, false, ev, exercise.isBodyWeight));
                        }
                    }
                }
            }
            // Ascending by reps as parsed by HelpUtils.toInt; the sort runs only when latest
            // performances exist.
            Collections.sort(records, (lhs, rhs) -> HelpUtils.toInt(lhs.nbReps) - HelpUtils.toInt(rhs.nbReps));
        }
    }

    /**
     * Convenience overload that keeps the current part in the scan and skips only the set at
     * setPosition.
     */
    ArrayList<SuggestionValue> getAllExerciseRecords(TrainingPartsList parts, String currentTrainingPartId, int setPosition, ExercisePreview exercise) {
        return getAllExerciseRecords(parts, currentTrainingPartId, setPosition, exercise, false);
    }

    /**
     * Builds the best rep and weight pairs for one exercise: stored user records first, then
     * values entered in other sets of the training, then duplicate removal and a sort by reps.
     */
    ArrayList<SuggestionValue> getAllExerciseRecords(TrainingPartsList parts, String currentTrainingPartId, int setPosition, ExercisePreview exercise, boolean excludeCurrentPart) {
        ArrayList<SuggestionValue> records = new ArrayList<>();
        // Maps a weight to a rep count that was seen and did not beat the record, so later values
        // at that weight with no more reps are not added as new records.
        HashMap<Float, Integer> weightsToSkip = new HashMap<>();

        //
        // Get user exercise records
        //
        if (exercise.records != null) {
            // Stored records count only for rep-and-weight exercises and only when both reps and
            // weight are present.
            for (ExerciseValue record : exercise.records) {
                if (exercise.getExerciseType() == ExercisePreview.ExerciseType.DURATION_REPS_WEIGHT_BAND) {
                    if (!TextUtils.isEmpty(record.nbReps) && !TextUtils.isEmpty(record.getWeight(exercise))) {
                        records.add(new SuggestionValue(record, true, null, exercise.isBodyWeight));
                    }
                }
            }
        }

        //
        // Get best records of the training parts
        //
        final boolean checkBand = exercise.isBandSupported();

        // Iterating the parts list directly means a null list throws here, unlike the holder
        // lookups above that accept null.
        for (TrainingPart part : parts) {
            // When excludeCurrentPart is set, the part whose id equals currentTrainingPartId is
            // skipped entirely.
            if (part instanceof TrainingPartBodybuilding && (!excludeCurrentPart || !part.getId().equals(currentTrainingPartId))) {
                TrainingPartBodybuilding tpWorkout = (TrainingPartBodybuilding) part;

                if (tpWorkout.sets != null && part.state != ContentState.TODO) {
                    for (TrainingSet set : tpWorkout.sets) {
                        // Positions are 1-based and setPosition is 0-based, hence the minus one;
                        // with setPosition -1 this matches only a set whose position is 0, so
                        // renumbered sets are never skipped.
                        final boolean isCurrentExeSet = part.getId().equals(currentTrainingPartId) && set.position - 1 == setPosition;

                        if (set.sets != null && !isCurrentExeSet) {
                            int setContentsLen = set.sets.size();

                            for (int contentIndex = 0; contentIndex < setContentsLen; contentIndex++) {
                                TrainingSetContent setContentObject = set.sets.get(contentIndex);

                                if (setContentObject instanceof TrainingSetContentExercise) {
                                    TrainingSetContentExercise content = (TrainingSetContentExercise) setContentObject;
                                    // Exercises that support bands contribute no set values at
                                    // all, so their result is only the stored records.
                                    if (content.exerciseId == exercise.id && !checkBand) {
                                        if (setContentObject instanceof TrainingSetContentDurationRepWeightBand) {
                                            String nbReps = StringUtils.getValueWithoutSuggestion(content.getNbReps());
                                            String weight = null;

                                            if (!checkBand) {
                                                weight = StringUtils.getValueWithoutSuggestion(content.getWeight());
                                            } else {
                                                ElasticBand band = exercise.getBandById(StringUtils.getValueWithoutSuggestion(content.getBandId()));
                                                if (band != null) {
                                                    weight = band.weight;
                                                }
                                            }

                                            if (!TextUtils.isEmpty(nbReps) && !TextUtils.isEmpty(weight)) {
                                                // A zero or negative rep count stops the scan of the
                                                // rest of this set's contents, not just this
                                                // content.
                                                if (HelpUtils.toInt(nbReps) <= 0) {
                                                    break;
                                                }

                                                boolean found = false;

                                                // The first record with the same weight string, or
                                                // failing that the first with the same rep string,
                                                // decides the outcome and stops the loop.
                                                for (SuggestionValue record : records) {
                                                    String recordWeight = record.getWeight(exercise);

                                                    // Weights are compared as text here, so "60" and
                                                    // "60.0" fall into different branches.
                                                    if (weight.equals(recordWeight)) {
                                                        int recordNbReps = HelpUtils.toInt(record.nbReps);
                                                        // For example a record of 8 reps at "60" and an
                                                        // entry of 10 reps at "60" turn the record into 10
                                                        // reps at 60; an entry of 6 reps is noted as not a
                                                        // record.
                                                        if (HelpUtils.toInt(nbReps) > recordNbReps) {
                                                            record.nbReps = nbReps;
                                                            record.isRecord = true;
                                                        } else {
                                                            addNoRecordValue(weightsToSkip, HelpUtils.toFloat(weight), HelpUtils.toInt(nbReps));
                                                        }
                                                        found = true;
                                                        break;
                                                    } else {
                                                        if (nbReps.equals(record.nbReps)) {
                                                            float recordWeightFloat = HelpUtils.toFloat(recordWeight);
                                                            float weightFloat = HelpUtils.toFloat(weight);

                                                            // For example a record of 8 reps at "60" and an
                                                            // entry of 8 reps at "70" raise the record to 70
                                                            // kg-equivalent weight text "70".
                                                            if (weightFloat > recordWeightFloat) {
                                                                record.weight = weight;
                                                                record.isRecord = true;
                                                            } else {
                                                                addNoRecordValue(weightsToSkip, HelpUtils.toFloat(weight), HelpUtils.toInt(nbReps));
                                                            }
                                                            found = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                                // An unmatched entry becomes a new record unless the
                                                // same weight was already seen with at least as many
                                                // reps; the new entry remembers its part id and set
                                                // position.
                                                if (!found && matchIntoNoRecordValues(weightsToSkip, HelpUtils.toFloat(weight), HelpUtils.toInt(nbReps), false)) {
                                                    records.add(new SuggestionValue(nbReps, weight, true, exercise.isBodyWeight, part.getId(), set.position));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Duplicates are removed before sorting because removal restarts its scan after each
        // deletion and does not depend on order.
        removeDuplicateRecords(records, exercise);
        Collections.sort(records, (lhs, rhs) -> HelpUtils.toInt(lhs.nbReps) - HelpUtils.toInt(rhs.nbReps));

        return records;
    }

    /**
     * Drops an entry flagged as a record when another entry has the same reps with an equal or
     * heavier weight; for [8 reps at 60 (record), 8 reps at 70] the first is removed, and two
     * identical records end up as one.
     */
    private void removeDuplicateRecords(ArrayList<SuggestionValue> records, ExercisePreview exercise) {
        for (int ii = 0; ii < records.size(); ii++) {
            final SuggestionValue value = records.get(ii);
            String valueWeight = value.getWeight(exercise);

            // Only entries flagged as records can be removed, and entries without reps or weight
            // are neither removed nor used for comparison.
            if (value.isRecord && !TextUtils.isEmpty(value.nbReps) && !TextUtils.isEmpty(valueWeight)) {
                for (int ii2 = 0; ii2 < records.size(); ii2++) {
                    if (ii != ii2) {
                        SuggestionValue value2 = records.get(ii2);
                        String value2Weight = value2.getWeight(exercise);

                        if (!TextUtils.isEmpty(value2.nbReps) && !TextUtils.isEmpty(value2Weight)) {
                            if (value.nbReps.equals(value2.nbReps)) {
                                if (HelpUtils.toFloat(valueWeight) <= HelpUtils.toFloat(value2Weight)) {
                                    // Removing shifts the indexes, so the scan starts again from
                                    // the first entry; ii is set to -1 so the loop increment
                                    // brings it back to 0.
                                    records.remove(ii);
                                    // restart the scan from the first element
                                    ii = -1;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * For every exercise of the part, computes records from the other parts (setPosition -1 with
     * the current part excluded) and then marks which of this part's sets beat them.
     */
    void refreshTrainingPartExercisesRecords(String currentTrainingPartId, TrainingPartsList parts, TrainingPart part, boolean excludeSets, boolean excludeRecords) {
        if (part.getExercises() != null) {
            for (ExercisePreview exercise : part.getExercises()) {
                ArrayList<SuggestionValue> records = getAllExerciseRecords(parts, currentTrainingPartId, -1, exercise, true);

                refreshTrainingPartExerciseRecords(part, records, exercise.id, excludeSets, excludeRecords);
            }
        }
    }

    /**
     * A later call for the same weight overwrites the stored rep count, so the map keeps only the
     * most recent count per weight.
     */
    private void addNoRecordValue(HashMap<Float, Integer> weightsToSkip, float weight, int nbReps) {
        weightsToSkip.put(weight, nbReps);
    }

    /**
     * Returns whether a value may still count as a record; with {60: 8} noted, 8 reps at 60 gives
     * false and 9 reps at 60 gives true.
     */
    private boolean matchIntoNoRecordValues(HashMap<Float, Integer> weightsToSkip, float weight, int nbReps, boolean checkHeavierWeights) {
        boolean match = true;

        if (weightsToSkip.containsKey(weight)) {
            match = weightsToSkip.get(weight) < nbReps;
        } else if (checkHeavierWeights) {
            // Only when the weight itself was never noted and checkHeavierWeights is true: a noted
            // heavier weight with exactly the same reps blocks the value, so with {60: 8} the
            // value 8 reps at 50 gives false.
            Iterator it = weightsToSkip.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                Float w = (Float) pair.getKey();
                int nb = (int) pair.getValue();

                if (nb == nbReps) {
                    if (w > weight) {
                        match = false;
                        break;
                    }
                }
            }
        }
        return match;
    }

    /**
     * Sets the record flag on each rep-and-weight content of the given exercise in a bodybuilding
     * part and updates the records list with values that beat it.
     */
    void refreshTrainingPartExerciseRecords(TrainingPart part, ArrayList<SuggestionValue> records, long exerciseId, boolean excludeSets, boolean excludeRecords) {
        if (part instanceof TrainingPartBodybuilding) {
            // Either exclude flag makes this a no-op, leaving every record flag as it was.
            if (excludeSets || excludeRecords) {
                return;
            }

            boolean isUpdate;
            HashMap<Float, Integer> weightsToSkip = new HashMap<>();
            TrainingPartBodybuilding tpWorkout = (TrainingPartBodybuilding) part;

            if (tpWorkout.sets != null) {
                for (TrainingSet set : tpWorkout.sets) {
                    if (set.sets != null) {
                        for (TrainingSetContent setContent : set.sets) {
                            if (setContent instanceof TrainingSetContentDurationRepWeightBand) {
                                TrainingSetContentExercise content = (TrainingSetContentExercise) setContent;

                                if (content.exerciseId == exerciseId) {
                                    ExercisePreview exercise = getLinkedExercise(part, content.exerciseId);
                                    if (exercise != null) {
                                        final boolean checkBand = exercise.isBandSupported();
                                        
                                        // Band-supported exercises are skipped, so their contents
                                        // keep their current record flag.
                                        if (checkBand) {
                                            continue;
                                        }
                                        TrainingSetContentDurationRepWeightBand typedContent = (TrainingSetContentDurationRepWeightBand) setContent;
                                        String nbReps = StringUtils.getValueWithoutSuggestion(typedContent.getNbReps());
                                        String weight = null;

                                        if (!checkBand) {
                                            weight = StringUtils.getValueWithoutSuggestion(content.getWeight());
                                        } else {
                                            ElasticBand band = exercise.getBandById(StringUtils.getValueWithoutSuggestion(content.getBandId()));
                                            if (band != null) {
                                                weight = band.weight;
                                            }
                                        }

                                        // A weight that parses to zero is treated as empty, so
                                        // such a set is marked as no record by the else branch
                                        // below.
                                        if (HelpUtils.toFloat(weight) == 0) {
                                            weight = "";
                                        }
                                        
                                        // Whether reps and weight are suggested values; for
                                        // canceled parts a set is considered only when at least
                                        // one of the two is not a suggested value.
                                        final boolean repsSelected = StringUtils.isSuggestedValue(typedContent.getNbReps());
                                        final boolean weightsSelected = !checkBand ? StringUtils.isSuggestedValue(typedContent.getWeight()) : StringUtils.isSuggestedValue(typedContent.getBandId());

                                        if (!TextUtils.isEmpty(nbReps) && HelpUtils.toInt(nbReps) > 0 && !TextUtils.isEmpty(weight)
                                                && (part.state != ContentState.CANCELED || (!repsSelected || !weightsSelected))) {
                                            isUpdate = false;

                                            // Every record is compared without breaking, so a
                                            // later record can overwrite the flag an earlier one
                                            // set; isUpdate remembers that at least one record had
                                            // the same weight or the same reps.
                                            if (records != null && records.size() > 0) {
                                                for (SuggestionValue record : records) {
                                                    String recordWeight = record.getWeight(exercise);

                                                    // Same weight compared as numbers: more reps than
                                                    // the record, and not already noted as a lesser
                                                    // value, raises the record's reps and marks the set.
                                                    if (HelpUtils.toFloat(recordWeight) == HelpUtils.toFloat(weight)) {
                                                        if (HelpUtils.toInt(record.nbReps) < HelpUtils.toInt(nbReps) && matchIntoNoRecordValues(weightsToSkip, HelpUtils.toFloat(weight), HelpUtils.toInt(nbReps), false)) {
                                                            record.nbReps = nbReps;
                                                            typedContent.isRecord = true;
                                                        } else {
                                                            addNoRecordValue(weightsToSkip, HelpUtils.toFloat(weight), HelpUtils.toInt(nbReps));
                                                            typedContent.isRecord = false;
                                                        }
                                                        isUpdate = true;
                                                    } else {
                                                        // Different weight but same reps: a heavier weight
                                                        // replaces the record's weight and marks the set;
                                                        // otherwise the value is noted as not a record.
                                                        if (HelpUtils.toInt(record.nbReps) == HelpUtils.toInt(nbReps)) {
                                                            if (HelpUtils.toFloat(record.getWeight(exercise)) < HelpUtils.toFloat(weight) && matchIntoNoRecordValues(weightsToSkip,
                                                                    HelpUtils.toFloat(weight), HelpUtils.toInt(nbReps), false)) {
                                                                record.weight = weight;
                                                                typedContent.isRecord = true;
                                                            } else {
                                                                addNoRecordValue(weightsToSkip, HelpUtils.toFloat(weight), HelpUtils.toInt(nbReps));
                                                                typedContent.isRecord = false;
                                                            }
                                                            isUpdate = true;
                                                        }
                                                    }
                                                }
                                            }
                                            // A value matching no record by weight or reps becomes
                                            // a new record unless a noted heavier weight had the
                                            // same reps, which is why the heavier-weight check is
                                            // on here.
                                            if (!isUpdate) {
                                                if (matchIntoNoRecordValues(weightsToSkip, HelpUtils.toFloat(weight), HelpUtils.toInt(nbReps), true)) {
                                                    typedContent.isRecord = true;
                                                    records.add(new SuggestionValue(nbReps, weight, true, exercise.isBodyWeight));
                                                } else {
                                                    typedContent.isRecord = false;
                                                }
                                            }
                                        } else {
                                            content.isRecord = false;
                                        }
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
     * Result of a timer search: the part whose timer was found, whether it was a set rest timer,
     * and the 0-based index of that set.
     */
    class TimerContext {
        TrainingPart mTrainingPart;
        boolean mIsRestSetTimer;
        int mRestTimerSetPosition;

        /**
         * Valid only once a running timer in a set has been found; stopping the part-level rest
         * timer leaves the context empty.
         */
        boolean isValid() {
            return mTrainingPart != null;
        }
    }

    /**
     * Without a delay, any running timer other than timerId is switched to idle.
     */
    TimerContext setTimersInProgress(long timerId) {
        return setTimersInProgress(timerId, 0);
    }

    /**
     * Checks parts in order and stops at the first that reports a running set timer; the result is
     * null when the holder has no parts, and an invalid context when none was found, so callers
     * check both.
     */
    TimerContext setTimersInProgress(long timerId, int delay) {
        TrainingPartsList parts = MyApplication.getInstance().getDataHolder().getTrainingHolder().getTrainingParts();
        TimerContext context = null;

        if (parts != null) {
            for (TrainingPart mTrainingPart : parts) {
                context = setTimersInProgress(mTrainingPart, timerId, delay);
                if (context.isValid()) {
                    break;
                }
            }
        }
        return context;
    }

    /**
     * Treats one part: a running part-level rest timer is updated, and otherwise its sets are
     * searched for a running rest or cardio timer.
     */
    TimerContext setTimersInProgress(TrainingPart mTrainingPart, long timerId, int delay) {
        TimerContext context = new TimerContext();

        if (mTrainingPart instanceof TrainingPartBodybuilding) {
            TrainingPartBodybuilding tpWorkout = (TrainingPartBodybuilding) mTrainingPart;

            // A delay of 0 stops the part rest timer; a non-zero delay leaves it running and
            // pushes its end back.
            if (tpWorkout.restTimerState == TimerState.IN_PROGRESS) {
                LogUtils.LOGD(TAG, "A part rest timer is already in progress; so force it to iddle state #" + mTrainingPart.getId() + " or apply a delay");

                if (delay == 0) {
                    tpWorkout.restTimerState = TimerState.IDLE;
                }

                // Elapsed time is in whole seconds because the long division truncates before
                // rounding, so 45 900 ms counts as 45.
                int remainingDuration = HelpUtils.toInt(tpWorkout.restTimerRemainingDuration) + delay;
                int deltaTime = Math.round((DateTime.now().getMillis() - tpWorkout.restTimerStartedAt) / 1000);

                // With 60 s remaining, no delay and 45 s elapsed, 15 s is stored; a result of 2 s
                // or less is stored as 0.
                remainingDuration = Math.max(0, remainingDuration - deltaTime);
                tpWorkout.restTimerRemainingDuration = remainingDuration <= 2 ? Long.toString(0) : Long.toString(remainingDuration);
                // When a delay was applied the start time moves to now, so the next elapsed-time
                // calculation counts from this update.
                if (delay != 0) {
                    tpWorkout.restTimerStartedAt = DateTime.now().getMillis();
                }
            } else {
                if (tpWorkout.sets != null) {
                    int nbSets = tpWorkout.sets.size();
                    for (int setPosition = 0; setPosition < nbSets; setPosition++) {
                        // The search ends at the first set where a timer was found.
                        if (setTimerInProgressToFinish(context, mTrainingPart, tpWorkout.sets.get(setPosition), setPosition, timerId, false, false, delay)) {
                            break;
                        }
                    }
                }
            }
        }
        return context;
    }

    /**
     * Looks for a running rest or cardio timer in one set, skipping the one with id timerId,
     * records it in context and returns true when found.
     */
    boolean setTimerInProgressToFinish(TimerContext context, TrainingPart mTrainingPart, TrainingSet set, int setPosition, long timerId, boolean skipRemainingTime, boolean skipCardio, int delay) {
        boolean isFound = false;

        if (mTrainingPart instanceof TrainingPartBodybuilding) {
            if (set.sets != null) {
                int setContentsLen = set.sets.size();

                for (int contentIndex = 0; contentIndex < setContentsLen; contentIndex++) {
                    TrainingSetContent setContent = set.sets.get(contentIndex);

                    if (setContent instanceof TrainingSetContentRest) {
                        TrainingSetContentRest typedContent = (TrainingSetContentRest) setContent;
                        // The rest timer belonging to timerId is left alone; any other running
                        // rest timer is idled when delay is 0.
                        if (typedContent.id != timerId && typedContent.timerState == TimerState.IN_PROGRESS) {
                            isFound = true;
                            LogUtils.LOGD(TAG, "A set rest timer is already in progress; so force it to iddle state #" + typedContent.id + " or apply a delay");
                            context.mTrainingPart = mTrainingPart;
                            context.mIsRestSetTimer = true;
                            context.mRestTimerSetPosition = setPosition;
                            if (delay == 0) {
                                typedContent.timerState = TimerState.IDLE;
                            }
                            // The remaining time uses the same rule as the part rest timer:
                            // remaining plus delay minus elapsed seconds, at least 0, and 2 s or
                            // less becomes 0.
                            if (!skipRemainingTime) {
                                int remainingDuration = HelpUtils.toInt(typedContent.remainingDuration) + delay;
                                int deltaTime = Math.round((DateTime.now().getMillis() - typedContent.startedAt) / 1000);

                                remainingDuration = Math.max(0, remainingDuration - deltaTime);
                                typedContent.remainingDuration = remainingDuration <= 2 ? Long.toString(0) : Long.toString(remainingDuration);
                                if (delay != 0) {
                                    typedContent.startedAt = DateTime.now().getMillis();
                                }
                            }
                        }
                    }
                    // Cardio timers live on duration or rep-based contents and are checked only if
                    // no rest timer was found in this content and skipCardio is false.
                    if (!isFound && !skipCardio && (setContent instanceof TrainingSetContentDuration || setContent instanceof TrainingSetContentDurationRepWeightBand)) {
                        TrainingSetContentExercise typedContent = (TrainingSetContentExercise) setContent;

                        if (typedContent.id != timerId && typedContent.timerState == TimerState.IN_PROGRESS) {
                            isFound = true;
                            LogUtils.LOGD(TAG, "A cardio timer is already in progress; so force it to iddle state #" + typedContent.id + " or apply a delay");
                            context.mTrainingPart = mTrainingPart;
                            context.mIsRestSetTimer = false;
                            if (delay == 0) {
                                typedContent.timerState = TimerState.IDLE;
                            }
                            if (!skipRemainingTime) {
                                // Unlike rest timers, the stored value becomes the smaller of the
                                // current value and elapsed seconds plus delay, or just elapsed
                                // seconds plus delay when none is stored; with 120 stored and 40 s
                                // elapsed, 40 is stored.
                                String remainingDuration = StringUtils.getValueWithoutSuggestion(typedContent.getRemainingTime());

                                if (!TextUtils.isEmpty(remainingDuration)) {
                                    int deltaTime = Math.round((DateTime.now().getMillis() - typedContent.startedAt) / 1000) + delay;

                                    typedContent.values.remainingTime = Long.toString(Math.min(HelpUtils.toLong(remainingDuration), deltaTime));
                                } else {
                                    int deltaTime = Math.round((DateTime.now().getMillis() - typedContent.startedAt) / 1000) + delay;

                                    typedContent.values.remainingTime = Long.toString(deltaTime);
                                }
                                // Queues a follow-up job carrying the training id, the part, the
                                // exercise, the 0-based set index, the new remaining time and
                                // mUserTargetId, with the other arguments left null or false.
                                MyApplication.getInstance().getJobManager().addJobInBackground(new TrainingPartSetJob(mTrainingId, mTrainingPart, typedContent.exerciseId, setPosition,
                                        -1, null, typedContent.values.remainingTime, null, null, null, null, null, null, null, null,
                                        null, null, null, false, false, false, null, mUserTargetId));
                            }
                        }
                    }
                    // Only one running timer is handled per set, since the scan stops once one is
                    // found.
                    if (isFound) {
                        break;
                    }
                }
            }
        }
        return isFound;
    }

    /**
     * Overrides the framework's retry limit with DEFAULT_RETRY_LIMIT, 10 attempts.
     */
    @Override
    protected int getRealRetryLimit() {
        return DEFAULT_RETRY_LIMIT;
    }

    /**
     * Inner (non-static) event class, so each instance keeps a reference to the job that built it;
     * it carries the training and part ids.
     */
    public class CreateTrainingPartSetItemsListEventJob extends EventJob {
        public final String mTrainingId;
        public final String mTrainingPartId;

        CreateTrainingPartSetItemsListEventJob(boolean flag, String trainingId, String trainingPartId) {
            super(flag);
            mTrainingPartId = trainingPartId;
            mTrainingId = trainingId;
        }
    }

    /**
     * The event posted by updateTrainingPartCanBeFinished when a part's canBeFinished flag flips;
     * it carries the part object itself, not a copy.
     */
    public class UpdateTrainingPartEventJob extends EventJob {
        public final TrainingPart mTrainingPart;
        public final String mTrainingId;

        UpdateTrainingPartEventJob(boolean flag, String trainingId, TrainingPart trainingPart) {
            super(flag);
            mTrainingPart = trainingPart;
            mTrainingId = trainingId;
        }
    }

    /**
     * Event with no payload, always built with true passed to the base event.
     */
    public class CrashTrainingEventJob extends EventJob {
        CrashTrainingEventJob() {
            super(true);
        }
    }
}
