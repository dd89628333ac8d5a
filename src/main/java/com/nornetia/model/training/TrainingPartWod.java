/*
 * Models one workout part of a training session whose content comes in level variations and whose
 * result is kept as a score. One variation is current at a time: the first one flagged as default,
 * else the first in the list. Description, tips, exercises, equipment, level and variation
 * leaderboard are all read through that current variation. Score setters create the score on first
 * write and re-format it against the chosen score types. Instances come from JSON through the Gson
 * serialized names, from a workout template through copyOf, from a deep copy, or from an Android
 * Parcel.
 */
package com.nornetia.model.training;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nornetia.model.ContentState;
import com.nornetia.model.exercise.Equipment;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.model.workout.WorkoutTemplate;
import com.nornetia.model.workout.WorkoutTemplateWod;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class TrainingPartWod extends TrainingPartCrossTraining {
    public static final String TYPE = "wod";

    @SerializedName("has_leaderboard")
    public boolean hasLeaderBoard;
    @SerializedName("timer")
    public TrainingPartTimer timer;
    @SerializedName("score")
    public TrainingPartScore score;
    @SerializedName("level_type")
    public String levelType;
    @SerializedName("score_types")
    public ArrayList<TrainingPartScoreType> scoreTypes;
    @SerializedName("variations")
    private ArrayList<TrainingPartVariation> variations = new ArrayList<>();
    @SerializedName("leaderboard")
    public TrainingLeaderBoard leaderboard;
    /**
     * Holds the round count only when ROUNDS_REPS is not among the score types; otherwise rounds
     * live in the score.
     */
    @SerializedName("rounds")
    public String rounds;

    public boolean scoreUpdatedFromTrainingResume;

    /**
     * The field initializer leaves variations empty, so a fresh part always starts with one blank
     * variation and an empty timer, and getVariation returns non-null right away.
     */
    public TrainingPartWod() {
        super();
        type = TrainingPartType.WOD;
        if (variations.size() == 0) {
            variations.add(new TrainingPartVariation());
        }
        timer = new TrainingPartTimer();
    }

    /**
     * Deep copy. Score, timer, each variation and the leaderboard get their own instances, so
     * edits on the copy do not reach the source. A null timer or score in the source stays null
     * here, and a null variation list leaves the empty list from the initializer.
     */
    public TrainingPartWod(TrainingPartWod trainingPartWod) {
        super(trainingPartWod);
        if (trainingPartWod.score != null) {
            score = new TrainingPartScore(trainingPartWod.score);
        }
        hasLeaderBoard = trainingPartWod.hasLeaderBoard;
        levelType = trainingPartWod.levelType;
        rounds = trainingPartWod.rounds;
        if (trainingPartWod.timer != null) {
            timer = new TrainingPartTimer(trainingPartWod.timer);
        }
        if (trainingPartWod.scoreTypes != null) {
            // A new list is needed so adding or removing types on the copy leaves the source's
            // list as it was; the enum constants themselves are shared.
            scoreTypes = new ArrayList<>();
            scoreTypes.addAll(trainingPartWod.scoreTypes);
        }
        if (trainingPartWod.variations != null) {
            variations = new ArrayList<>();
            for (TrainingPartVariation trainingPartVariationIn : trainingPartWod.variations) {
                TrainingPartVariation trainingPartVariation = new TrainingPartVariation(trainingPartVariationIn);
                variations.add(trainingPartVariation);
            }
        }
        if (trainingPartWod.leaderboard != null) {
            leaderboard = new TrainingLeaderBoard(trainingPartWod.leaderboard);
        }
    }

    /**
     * Empties the existing score in place; with no score it does nothing rather than creating one.
     */
    public void clearScore() {
        if (score != null) {
            score.clear();
        }
    }

    /**
     * With more than one variation (a level chooser exists) the part is editable only when
     * dismissing and the current level is custom. With zero or one variation only the custom flag
     * counts. For example, two variations, custom level and isDismissActivity false gives false.
     */
    @Override
    public boolean isEditable(boolean isDismissActivity) {
        TrainingPartVariation variation = getVariation();

        if (variation == null) {
            return true;
        }
        if (isLevelEditable()) {
            // score system
            return (isDismissActivity && variation.isCustomLevel());
        } else {
            // level system
            return variation.isCustomLevel();
        }
    }

    /**
     * Merges state from another part into this one after the parent merge; fields not handled here
     * keep their current values.
     */
    @Override
    public void consolidate(TrainingPart trainingPart) {

        // Merging into itself would pair each variation and the score with themselves, so it
        // returns before any work.
        if (trainingPart == this) {
            return;
        }

        super.consolidate(trainingPart);

        if (trainingPart instanceof TrainingPartWod) {
            TrainingPartWod source = (TrainingPartWod) trainingPart;

            // Variations are paired by index, so they merge only when both lists have the same
            // length; with 3 here and 2 in the source, none are merged.
            if (source.variations != null && this.variations != null
                    && source.variations.size() == this.variations.size()) {
                for (int i=0; i<this.variations.size(); i++) {
                    this.variations.get(i).consolidate(source.variations.get(i));
                }
            }

            // The score is created first so consolidateScore always has a target, even when this
            // part had no result yet.
            if (this.score == null) {
                score = createScore();
            }

            this.score.consolidateScore(source.score);
            this.hasLeaderBoard = source.hasLeaderBoard;
            this.levelType = source.levelType;
        }
    }

    public String getFormattedScore() {
        return this.score != null ? this.score.formattedScore : null;
    }

    /**
     * A timer whose type is NOTHING counts as no timer, the same as a null timer or null type.
     */
    public boolean hasTimer() {
        return timer != null && timer.type != null && timer.type != WodTimerType.NOTHING;
    }

    public boolean isTimerFinished() {
        if (hasTimer()) {
            // Finish is measured from the inherited startedAt time.
            return timer.isFinished(this.startedAt);
        }
        return false;
    }

    /**
     * Enum constants are compared by identity; a null list means no score types.
     */
    public boolean hasScore(TrainingPartScoreType typeScore) {
        if (scoreTypes != null) {
            for (TrainingPartScoreType scoreType : scoreTypes) {
                if (scoreType == typeScore) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasScoreTypes() {
        return scoreTypes != null && scoreTypes.size() > 0;
    }

    public WodTimerType getTimerType() {
        return hasTimer() ? timer.type : WodTimerType.NOTHING;
    }

    /**
     * Fills this part from a template. Unlike the copy constructor, a null timer, score-type list
     * or variation list in the template clears the matching field here.
     */
    @Override
    public void copyOf(WorkoutTemplate obj)
    {
        super.copyOf(obj);
        // Precondition: the template must be a WorkoutTemplateWod, or the cast throws
        // ClassCastException.
        WorkoutTemplateWod source = (WorkoutTemplateWod) obj;

        hasLeaderBoard = source.hasLeaderBoard;
        if (source.timer != null) {
            timer = new TrainingPartTimer(source.timer);
        } else {
            timer = null;
        }
        if (source.scoreTypes != null) {
            scoreTypes = new ArrayList<>();
            scoreTypes.addAll(source.scoreTypes);
        } else {
            scoreTypes = null;
        }
        if (source.variations != null) {
            variations = new ArrayList<>();
            for (TrainingPartVariation variationTemplate : source.variations) {
                TrainingPartVariation variation = new TrainingPartVariation(variationTemplate);
                variations.add(variation);
            }
        } else {
            variations = null;
        }
    }

    @Override
    public TrainingPart clone() {
        // Goes through the copy constructor, so the clone is deep.
        return new TrainingPartWod(this);
    }

    public boolean isScoreAvailable(TrainingPartScoreType typeScore) {
        if (scoreTypes != null) {
            for (TrainingPartScoreType scoreType : scoreTypes) {
                if (scoreType == typeScore) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getScoreNbReps() {
        TrainingPartScore scoreOf = getScore();
        return scoreOf != null ? scoreOf.reps : null;
    }

    public String getScoreNbRounds() {
        // Where rounds are read depends on the score types, and setScoreNbRounds writes to the
        // same place, so each pair of get and set stays consistent.
        if (hasScore(TrainingPartScoreType.ROUNDS_REPS)) {
            TrainingPartScore scoreOf = getScore();
            return scoreOf != null ? scoreOf.rounds : null;
        } else {
            return rounds;
        }
    }

    public String getScoreTime() {
        TrainingPartScore scoreOf = getScore();
        return scoreOf != null ? scoreOf.time : null;
    }

    public String getScoreDistance() {
        TrainingPartScore scoreOf = getScore();
        return scoreOf != null ? scoreOf.distance : null;
    }

    public String getScoreIsMeter() {
        TrainingPartScore scoreOf = getScore();
        return scoreOf != null ? scoreOf.isMeters : null;
    }

    public String getScoreEnergy() {
        TrainingPartScore scoreOf = getScore();
        return scoreOf != null ? scoreOf.energy : null;
    }

    public String getScoreWeight() {
        TrainingPartScore scoreOf = getScore();
        return scoreOf != null ? scoreOf.weight : null;
    }

    /**
     * Each score setter follows the same steps: create the score if absent, set one field, then
     * rebuild the formatted score.
     */
    public void setScoreNbReps(String nbrepsMade) {
        TrainingPartScore scoreOf = getScore();
        if (scoreOf == null) {
            scoreOf = createScore();
        }
        scoreOf.reps = nbrepsMade;
        // Rebuilds formattedScore from the current score types so getFormattedScore matches the
        // raw fields.
        scoreOf.refreshFormattedScore(this.scoreTypes);
    }

    public void setScoreNbRounds(String nbRoundsMade) {
        if (hasScore(TrainingPartScoreType.ROUNDS_REPS)) {
            TrainingPartScore scoreOf = getScore();
            if (scoreOf == null) {
                scoreOf = createScore();
            }
            scoreOf.rounds = nbRoundsMade;
            scoreOf.refreshFormattedScore(this.scoreTypes);
        } else {
            // Without ROUNDS_REPS the value goes to the part's own rounds field and no score is
            // created.
            rounds = nbRoundsMade;
        }
    }

    public void setScoreTime(String timeMade) {
        TrainingPartScore scoreOf = getScore();
        if (scoreOf == null) {
            scoreOf = createScore();
        }
        scoreOf.time = timeMade;
        scoreOf.refreshFormattedScore(this.scoreTypes);
    }

    public void setScoreDistance(String kms) {
        TrainingPartScore scoreOf = getScore();
        if (scoreOf == null) {
            scoreOf = createScore();
        }
        scoreOf.distance = kms;
        scoreOf.refreshFormattedScore(this.scoreTypes);
    }

    public void setScoreIsMeter(String isMeter) {
        TrainingPartScore scoreOf = getScore();
        if (scoreOf == null) {
            scoreOf = createScore();
        }
        scoreOf.isMeters = isMeter;
        scoreOf.refreshFormattedScore(this.scoreTypes);
    }

    public void setScoreEnergy(String calories) {
        TrainingPartScore scoreOf = getScore();
        if (scoreOf == null) {
            scoreOf = createScore();
        }
        scoreOf.energy = calories;
        scoreOf.refreshFormattedScore(this.scoreTypes);
    }

    public void setScoreWeight(String weight) {
        TrainingPartScore scoreOf = getScore();
        if (scoreOf == null) {
            scoreOf = createScore();
        }
        scoreOf.weight = weight;
        scoreOf.refreshFormattedScore(this.scoreTypes);
    }

    public String getScoreNotes() {
        TrainingPartScore scoreOf = getScore();
        return (scoreOf != null) ? scoreOf.notes : null;
    }

    /**
     * Notes and video do not enter the formatted score, so these setters skip the refresh.
     */
    public void setScoreNotes(String note) {
        TrainingPartScore scoreOf = getScore();
        if (scoreOf == null) {
            scoreOf = createScore();
        }
        scoreOf.notes = note;
    }

    public String getScoreVideoUrl() {
        TrainingPartScore scoreOf = getScore();
        return (scoreOf != null) ? scoreOf.video : null;
    }

    public void setScoreVideoUrl(String videoURL) {
        TrainingPartScore scoreOf = getScore();
        if (scoreOf == null) {
            scoreOf = createScore();
        }
        scoreOf.video = videoURL;
    }

    /**
     * Stores the new score in the field as well as returning it, so callers that keep only the
     * local variable still write into this part's score. createdAt marks when the result was first
     * started.
     */
    private TrainingPartScore createScore() {
        score = new TrainingPartScore();
        score.createdAt = DateTime.now();
        return score;
    }

    /**
     * A private view shows the part's own description field; any other view shows the current
     * variation's, or null when there is none.
     */
    @Override
    public String getDescription(boolean isPrivate) {
        TrainingPartVariation variation = getVariation();
        return isPrivate ? description : (variation != null) ? variation.description : null;
    }

    /**
     * Writes only to the current variation, never to the inherited description field; with no
     * variation the value is dropped.
     */
    @Override
    public void setDescription(String descriptionIn) {
        TrainingPartVariation variation = getVariation();
        if (variation != null) {
            variation.description = descriptionIn;
        }
    }

    @Override
    public String getTips() {
        TrainingPartVariation variation = getVariation();
        return (variation != null) ? variation.tips : null;
    }

    /**
     * Creates the list on the variation when missing, so callers get the variation's own list and
     * can add to it; null only when there is no variation.
     */
    @Override
    public ArrayList<ExercisePreview> getExercises() {
        TrainingPartVariation variation = getVariation();
        if (variation != null) {
            if (variation.exercises == null) {
                variation.exercises = new ArrayList<>();
            }
            return variation.exercises;
        }
        return null;
    }

    /**
     * Matches by id with == against the current variation's exercises and returns the first match.
     */
    @Override
    public ExercisePreview getExercise(ExercisePreview sourceExercise) {
        if (getExercises() != null && sourceExercise != null) {
            for (ExercisePreview exercise : getExercises()) {
                if (exercise.id == sourceExercise.id) {
                    return exercise;
                }
            }
        }
        return null;
    }

    @Override
    public ArrayList<Equipment> getEquipments() {
        TrainingPartVariation variation = getVariation();
        if (variation != null) {
            if (variation.equipments == null) {
                variation.equipments = new ArrayList<>();
            }
            return variation.equipments;
        }
        return null;
    }

    public ArrayList<String> getLevelsString() {
        return getLevelsString(variations);
    }

    /**
     * Precondition: every variation must have a non-null level, since the name is read without a
     * check. Order follows the list.
     */
    public static ArrayList<String> getLevelsString(ArrayList<TrainingPartVariation> variations) {
        ArrayList<String> levels = new ArrayList<>();
        if (variations != null) {
            for (TrainingPartVariation variation : variations) {
                levels.add(variation.level.name);
            }
        }
        return levels;
    }

    public ArrayList<Integer> getLevelsValue() {
        return getLevelsValue(variations);
    }

    public static ArrayList<Integer> getLevelsValue(ArrayList<TrainingPartVariation> variations) {
        ArrayList<Integer> levels = new ArrayList<>();
        if (variations != null) {
            for (TrainingPartVariation variation : variations) {
                levels.add((int) variation.level.id);
            }
        }
        return levels;
    }

    public TrainingPartVariation getVariation() {

        return getVariation(variations);
    }

    /**
     * Picks the first variation flagged isDefault and falls back to index 0. For example, flags
     * [false, true, true] give index 1, and [false, false] give index 0.
     */
    public static TrainingPartVariation getVariation(ArrayList<TrainingPartVariation> variations) {
        TrainingPartVariation variationOf = null;
        if (variations != null) {
            for (TrainingPartVariation variation : variations) {
                if (variation.isDefault) {
                    variationOf = variation;
                    break;
                }
            }
        }
        if (variationOf == null) {
            variationOf = (variations != null && variations.size() > 0) ? variations.get(0) : null;
        }
        // never hand out a null id
        if (variationOf != null && variationOf.id == null) {
            variationOf.id = "";
        }
        return variationOf;
    }

    /**
     * Looks up the variation for a level id and parses its id to a long.
     */
    public long getVariationId(int level) {
        // -1 when no variation id is known
        long result = -1;
        if (variations != null) {
            for (TrainingPartVariation variation : variations) {
                if (variation.level.id == level) {
                    // The first variation with that level ends the search even when its id is
                    // empty, and the result then stays -1.
                    if(!TextUtils.isEmpty(variation.id)) {
                        result = HelpUtils.toLong(variation.id);
                    }
                    break;
                }
            }
        }
        return result;
    }

    public String getVariationName() {
        TrainingPartVariation v = getVariation();
        if (v != null && v.level != null) {
            return v.level.name;
        }
        return null;
    }

    /**
     * Flags every variation whose level id equals level and clears the flag on all others. With no
     * match every flag is cleared, so getVariation falls back to the first entry. If several share
     * the level, the last one's id is kept.
     */
    public void setVariationByLevelId(int level, boolean isScoreVariation) {
        String nVar = null;
        if (variations != null) {
            for (TrainingPartVariation variation : variations) {
                variation.isDefault = (level == variation.level.id);
                if (variation.isDefault) {
                    nVar = variation.id;
                }
            }
        }
        // The score is tied to the chosen variation only when asked and when that variation has a
        // non-empty id.
        if (isScoreVariation && !TextUtils.isEmpty(nVar)) {
            if (score == null) {
                score = createScore();
            }
            score.variationId = nVar;
        }
    }

    /**
     * Same as setVariationByLevelId but matched on the numeric variation id. A variationId of zero
     * or below leaves the flags untouched.
     */
    public void setVariationByVariationId(int variationId, boolean isScoreVariation) {
        if (variations != null && variationId > 0) {
            for (TrainingPartVariation variation : variations) {
                // An empty id maps to -1, which never equals a positive variationId. For example,
                // id "12" with variationId 12 becomes the default.
                variation.isDefault = (variationId == (!TextUtils.isEmpty(variation.id) ?
                        HelpUtils.toInt(variation.id) : -1));
            }
        }
        // The score is created even when variationId is not positive, but its variationId is set
        // only for a positive one.
        if (isScoreVariation) {
            if (score == null) {
                score = createScore();
            }
            if (variationId > 0) {
                score.variationId = Integer.toString(variationId);
            }
        }
    }

    /**
     * Makes the variation the score was recorded against the current one. A null score is replaced
     * by an empty one and the flags are left as they are.
     */
    public void setVariationAccordingScore() {
        if (score == null) {
            this.score = createScore();
        } else {
            // Flags change only for a filled score with a formatted value; if no id equals
            // score.variationId, all flags clear and getVariation falls back to the first entry.
            if (variations != null && score.isFill() && !TextUtils.isEmpty(score.formattedScore)) {
                for (TrainingPartVariation variation : variations) {
                    variation.isDefault = StringUtils.equals(score.variationId, variation.id);
                }
            }
        }
    }

    public TrainingPartLevel getLevel() {
        TrainingPartVariation variation = getVariation();
        return (variation != null) ? variation.level : null;
    }

    public TrainingLeaderBoard getLeaderBoard() {
        TrainingPartVariation variation = getVariation();
        return (variation != null) ? variation.leaderboard : null;
    }

    /**
     * True only for exactly one variation whose level is custom.
     */
    public static boolean isScoreEditable(ArrayList<TrainingPartVariation> variations) {
        return (variations != null && variations.size() == 1 && variations.get(0).level != null && variations.get(0).level.isCustom);
    }

    public boolean isLevelEditable() {
        return isLevelEditable(variations);
    }

    /**
     * More than one variation means the user can pick a level.
     */
    public static boolean isLevelEditable(ArrayList<TrainingPartVariation> variations) {
        return (variations != null && variations.size() > 1);
    }

    /**
     * Returns the value of the first score type, or -1 when there are none.
     */
    public int getScoreTypeValue() {
        int[] values = getScoreTypesValue(scoreTypes);
        return (values != null && values.length > 0) ? values[0] : -1;
    }

    /**
     * Returns null rather than an empty array for a null or empty list.
     */
    public static int[] getScoreTypesValue(ArrayList<TrainingPartScoreType> scoreTypes) {
        int values[] = null;
        if (scoreTypes != null && scoreTypes.size() > 0) {
            values = new int[scoreTypes.size()];
            for (int i=0; i<scoreTypes.size(); i++) {
                values[i] = scoreTypes.get(i).getValue();
            }
        }
        return values;
    }

    /**
     * Replaces the score types, reusing the existing list object when there is one.
     */
    public void setScoreTypesValue(int[] values) {
        if (scoreTypes != null) {
            scoreTypes.clear();
        } else {
            scoreTypes = new ArrayList<>();
        }
        setScoreTypesValue(values, scoreTypes);
        // The old score and the stand-alone rounds were entered under the previous types, so both
        // are discarded.
        score = null;
        rounds = null;
    }

    /**
     * Appends to the given list; values that fromInteger does not map to a type are skipped.
     */
    public static void setScoreTypesValue(int[] values, ArrayList<TrainingPartScoreType> scoreTypes) {
        if (values != null) {
            for (int scoreFilterValue : values) {
                TrainingPartScoreType scoreType = TrainingPartScoreType.fromInteger(scoreFilterValue);
                if (scoreType != null) {
                    scoreTypes.add(scoreType);
                }
            }
        }
    }

    /**
     * Copies the current variation's scores and puts this part's own score first when it may be
     * shown; null when there is no variation.
     */
    public ArrayList<TrainingPartScore> getScores() {
        TrainingPartVariation variation = getVariation();
        ArrayList<TrainingPartScore> scores = null;
        if (variation != null) {
            scores = new ArrayList<>();
            if (variation.scores != null) {
                scores.addAll(variation.scores);
            }
            if (isScoreAvailableToShow()) {
                scores.add(0, score);
            }
        }
        return scores;
    }

    public boolean isScoreFill() {
        return (score != null && score.isFill());
    }

    /**
     * Shows this part's score only after it is finished or canceled, when score types exist, when
     * the score belongs to the current variation, and when either every typed value is filled or
     * notes or a video exist.
     */
    public boolean isScoreAvailableToShow() {
        TrainingPartVariation variation = getVariation();
        if (variation != null) {
            if (state == ContentState.FINISHED
                    || state == ContentState.CANCELED) {
                if (hasScoreTypes() && score != null
                        && StringUtils.equals(score.variationId, variation.id)) {
                    // isSetScoreEnable reads only state, so passing null for the training is
                    // enough here.
                    if (isSetScoreDone(null)
                            || !TextUtils.isEmpty(score.notes)
                            || !TextUtils.isEmpty(score.video)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private TrainingPartScore getScore() {
        return score;
    }

    /**
     * Equal to the parent check OR a non-empty public description: start is blocked only when the
     * parent refuses and the current variation has no description.
     */
    @Override
    public boolean isStartEnable(Training training)
    {
        return !(!super.isStartEnable(training) && TextUtils.isEmpty(getDescription(false)));
    }

    @Override
    public boolean isSetScoreEnable(Training training) {
        return ((state == ContentState.FINISHED) || (state == ContentState.CANCELED));
    }

    /**
     * Before finish or cancel, and with no score types, the score counts as done. Otherwise each
     * type needs its matching field filled. For example, types [TIME, REPS] with time "12:00" and
     * empty reps count 1 of 2 and give false.
     */
    @Override
    public boolean isSetScoreDone(Training training) {

        if (isSetScoreEnable(training)) {
            if (scoreTypes == null || scoreTypes.size() == 0) {
                return true;
            }
            TrainingPartScore score = getScore();
            int scoreHasValue = 0;
            if (score != null) {
                for (TrainingPartScoreType scoreType : scoreTypes) {
                    if ((scoreType == TrainingPartScoreType.TIME || scoreType == TrainingPartScoreType.TIME_DESC) && !TextUtils.isEmpty(score.time)) {
                        scoreHasValue++;
                    } else if (scoreType == TrainingPartScoreType.DISTANCE && !TextUtils.isEmpty(score.distance)) {
                        scoreHasValue++;
                    } else if (scoreType == TrainingPartScoreType.REPS && !TextUtils.isEmpty(score.reps)) {
                        scoreHasValue++;
                    } else if (scoreType == TrainingPartScoreType.ROUNDS_REPS && (!TextUtils.isEmpty(score.rounds) || !TextUtils.isEmpty(score.reps))) {
                        scoreHasValue++;
                    } else if (scoreType == TrainingPartScoreType.ENERGY && !TextUtils.isEmpty(score.energy)) {
                        scoreHasValue++;
                    } else if (scoreType == TrainingPartScoreType.WEIGHT && !TextUtils.isEmpty(score.weight)) {
                        scoreHasValue++;
                    }
                }
            }
            // A missing score leaves the count at 0, so done only when there are no types, which
            // was handled above.
            return (scoreHasValue == scoreTypes.size());
        }
        return true;
    }

    /**
     * Compares timer, score types, current variation and score after the parent check. It also
     * changes state: null score-type lists become empty on both objects, and a missing score is
     * created on this one.
     */
    @SuppressWarnings("all")
    @Override
    public boolean equals(Object another) {

        if (!super.equals(another)) {
            return false;
        }

        // timer
        if (timer != null) {
            if (!timer.equals(((TrainingPartWod)another).timer)) {
                return false;
            }
        }

        if (timer == null && ((TrainingPartWod)another).timer != null) {
            return false;
        }

        // score type
        if (scoreTypes == null) {
            // Null lists are treated as empty lists, so a null list equals an empty one.
            scoreTypes = new ArrayList<>();
        }
        if (((TrainingPartWod) another).scoreTypes == null) {
            ((TrainingPartWod) another).scoreTypes = new ArrayList<>();
        }

        if (scoreTypes.size() != ((TrainingPartWod) another).scoreTypes.size()) {
            return false;
        }

        // Order does not matter: [TIME, REPS] equals [REPS, TIME].
        for (TrainingPartScoreType scoreTypeSource : ((TrainingPartWod) another).scoreTypes) {
            boolean contains = false;
            for (TrainingPartScoreType scoreType : scoreTypes) {
                if (scoreType == scoreTypeSource) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                return false;
            }
        }

        // Variation
        TrainingPartVariation variation = getVariation();
        // Only the current variations are compared, not the whole lists.
        TrainingPartVariation variationSource = ((TrainingPartWod) another).getVariation();
        if (variation == null && variationSource != null) {
            return false;
        } else if (variation != null && variationSource == null) {
            return false;
        }

        if (variation != null && variationSource != null) {
            if (!variation.equals(variationSource)) {
                return false;
            }
        }

        // Score
        TrainingPartScore scoreSource = ((TrainingPartWod)another).getScore();
        // A missing score on the other side is compared as a blank score.
        if (scoreSource == null) {
            scoreSource = new TrainingPartScore();
        }

        if (score == null) {
            score = createScore();
        }

        if (!score.equals(scoreSource)) {
            return false;
        }

        return true;
    }

    // Creator
    public static final Parcelable.Creator<TrainingPartWod> CREATOR = new Parcelable.Creator<TrainingPartWod>() {

        // Used by Android to rebuild instances from a Parcel through the Parcel constructor.
        public TrainingPartWod createFromParcel(Parcel in) {
            return new TrainingPartWod(in);
        }

        public TrainingPartWod[] newArray(int size) {
            return new TrainingPartWod[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The parent fields come first, then this class's fields in the fixed order the Parcel
     * constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeByte((byte) (this.hasLeaderBoard ? 1 : 0));
        dest.writeString(this.levelType);
        dest.writeParcelable(this.timer, flags);
        dest.writeParcelable(this.score, flags);
        // A flag byte tells a null list from an empty one; types are written by enum name.
        if (scoreTypes != null) {
            dest.writeByte((byte) 1);
            ArrayList<String> scoreType = new ArrayList<>();
            for (TrainingPartScoreType scoreType_ : scoreTypes) {
                scoreType.add(scoreType_.name());
            }
            dest.writeList(scoreType);
        } else {
            dest.writeByte((byte) 0);
        }
        dest.writeList(this.variations);
        dest.writeParcelable(this.leaderboard, flags);
        dest.writeString(this.rounds);
    }

    /**
     * Reads in the order writeToParcel writes; score types come back through valueOf, so a name
     * with no matching constant throws.
     */
    @SuppressWarnings("all")
    public TrainingPartWod(Parcel in) {
        super(in);
        this.hasLeaderBoard = in.readByte() == 1;
        this.levelType = in.readString();
        this.timer = in.readParcelable(TrainingPartTimer.class.getClassLoader());
        this.score = in.readParcelable(TrainingPartScore.class.getClassLoader());
        // Flag 0 leaves scoreTypes null, as it was before writing.
        if (in.readByte() == 1) {
            this.scoreTypes = new ArrayList<>();
            List<String> scoreType = new ArrayList<>();
            in.readList(scoreType, null);
            for (String scoreType_ : scoreType) {
                this.scoreTypes.add(TrainingPartScoreType.valueOf(scoreType_));
            }
        }
        // Parcel reads must mirror writeToParcel field for field: flag byte, level type, timer,
        // score, optional score-type names, variations, leaderboard, rounds. Any reorder on one side only
        // corrupts every field after it.
        this.variations = new ArrayList<>();
        in.readList(this.variations, TrainingPartVariation.class.getClassLoader());
        this.leaderboard = in.readParcelable(TrainingLeaderBoard.class.getClassLoader());
        this.rounds = in.readString();
    }
}
