package com.nornetia.model.training;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nornetia.model.Author;
import com.nornetia.model.ContentState;
import com.nornetia.model.EnergyUnits;
import com.nornetia.model.Image;
import com.nornetia.model.Recurrence;
import com.nornetia.model.Tag;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.activity.ActivityType;
import com.nornetia.model.booking.BookingPreview;
import com.nornetia.model.generic.GenericItem;
import com.nornetia.model.program.ProgramDayContent;
import com.nornetia.model.program.ProgramPreview;
import com.nornetia.model.purchase.Purchase;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserCompact;
import com.nornetia.model.user.UserPreview;
import com.nornetia.model.workout.Workout;
import com.nornetia.model.workout.WorkoutTag;
import com.nornetia.model.workout.WorkoutType;
import com.nornetia.ui.dialog.PurchaseDialogFragment;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.TimeUtils;
import com.nornetia.util.UIUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * The id used by the constructors and getId is inherited through Recurrence, whose own parcel data
 * is read and written first through the super calls.
 */
public class TrainingPreview extends Recurrence implements GenericItem {

    public static final String TYPE = "training_simplified";

    @SerializedName("can_favorite")
    public boolean canFavorite;

    @SerializedName("is_favorite")
    public boolean isFavorite;

        //Permission

    @SerializedName("can_update_training_part_description")
    public boolean canUpdateTrainingPartDescription;

    @SerializedName("can_add_part")
    public boolean canAddPart;

    @SerializedName("can_add_exercise")
    public boolean canAddExercise;

    @SerializedName("can_replace_exercise")
    public boolean canReplaceExercise;

    @SerializedName("can_add_set")
    public boolean canAddSet;

    @SerializedName("can_add_drop_set")
    public boolean canAddDropSet;

    /**
     * Own images, used by getImageUri as a fallback after the source workout and the program.
     */
    @SerializedName("images")
    public ArrayList<Image> images;

    @SerializedName("url")
    public String url;

    /**
     * Temporary identifier. getId(false) prefers it whenever it is non-empty, while getId(true)
     * uses it only when id is not positive.
     */
    @SerializedName("temp_id")
    public String tempId;

    /**
     * Kept as the JSON string. getUserId converts it to a long so the permission gates can compare
     * it with the logged-in user's id.
     */
    @SerializedName("user_id")
    public String userId;

    @SerializedName("name")
    public String name;

    @SerializedName("wod")
    public String wod;

    @SerializedName("state")
    public ContentState state;

    @SerializedName("activity")
    public ActivityType activityType;

    /**
     * Private training kind, read only by the type checks such as isBodyBuildingTraining and
     * isLive, and by the copy and parcel code.
     */
    @SerializedName("training_type")
    private WorkoutType type;

    @SerializedName("author")
    public Author author;

    /**
     * Workout this training was built from; most getters fall back to it when the training's own
     * field is empty.
     */
    @SerializedName("workout")
    public Workout source;

    /**
     * Linked program, checked before source in every purchase and subscription getter.
     */
    @SerializedName("user_program")
    public ProgramPreview program;

    /**
     * Totals stay as strings and are parsed only when displayed, through HelpUtils.toInt and
     * EnergyUnits.
     */
    @SerializedName("total_distance")
    public String distance;

    @SerializedName("total_weight")
    public String weight;

    @SerializedName("total_energy")
    public String energy;

    @SerializedName("total_sets")
    public String nbSets;

    @SerializedName("total_exercises")
    public String nbExercises;

    /**
     * getDuration treats this value as seconds: under 60 it shows a less-than-one-minute label,
     * otherwise it goes to secondToHHMM.
     */
    @SerializedName("duration")
    public String duration;

    @SerializedName("total_records")
    public String nbRecords;

    @SerializedName("total_steps")
    public String nbSteps;

    @SerializedName("points")
    public String points;

    @SerializedName("can_show_note")
    public boolean canShowNote;

    @SerializedName("can_edit_note")
    public boolean canEditNote;

    @SerializedName("can_show_planned_program")
    public boolean canShowPlannedProgram;

    @SerializedName("can_plan")
    public boolean canPlan;

    @SerializedName("can_view")
    public boolean canView;

    @SerializedName("wod_score")
    public TrainingSimplifiedWod wodScore;

    /**
     * A booking is present exactly when this is non-null, and that excludes the training from the
     * workout branches of the permission checks.
     */
    @SerializedName("booking")
    public BookingPreview booking;

    @SerializedName("difficulty")
    public TrainingDifficulty difficulty;

    @SerializedName("location")
    public TrainingLocation location;

    /**
     * Server date string, used only when datetime is null, by getDate and getDateTime.
     */
    @SerializedName("date")
    public String date;

    @SerializedName("datetime")
    public DateTime datetime;

    @SerializedName("muscles_images")
    public ArrayList<Image> musclesImages;

    @SerializedName("started_at")
    public DateTime startedAt;

    @SerializedName("created_at")
    public DateTime createdAt;

    @SerializedName("level")
    public String level;

    @SerializedName("description")
    public String description;

    @SerializedName("is_meters")
    public String isMeters;

    @SerializedName("bypass_start")
    public boolean byPassStart;

    @SerializedName("tags")
    public ArrayList<Tag> tags;

    @SerializedName("muscles")
    public ArrayList<Tag> muscles;

    /**
     * Splits program.achievementDays on a slash and returns the first part; for example "3/12"
     * gives "3".
     */
    public String getProgramWorkoutsDoneCount() {
        return getProgramWorkoutsCount(0);
    }

    /**
     * Returns the second part of the same split, so "3/12" gives "12", while "3" alone gives null
     * because the split has only one element.
     */
    public String getMaxProgramWorkoutsCount() {
        return getProgramWorkoutsCount(1);
    }

    /**
     * Returns null when there is no program, when achievementDays is empty or when index i is past
     * the end of the split.
     */
    private String getProgramWorkoutsCount(int i) {
        if (program != null && !TextUtils.isEmpty(program.achievementDays)) {
            String achievementDays[] = program.achievementDays.split("/");
            if (achievementDays.length > i) {
                return achievementDays[i];
            }
        }

        return null;
    }

    /**
     * The no-argument constructor lets Gson build the instance before it fills in the annotated
     * fields.
     */
    public TrainingPreview() {
    }

    /**
     * Needs both a bodybuilding training and a linked program.
     */
    public boolean canUpdateNextWorkouts() {
        return isBodyBuildingTraining() && program != null;
    }

    /**
     * Modifiable when the gate below passes and the kind and state allow it: workout types need
     * access, live ones must be finished or canceled, and bookings always qualify.
     */
    public boolean canBeModified(long userId) {

        // Passes when the training's owner is the logged-in user or when the caller passes any
        // positive userId; otherwise the method returns false. The other permission checks repeat
        // this gate.
        if (getUserId() == User.getLoggedUser().id || userId > 0){
            // Bookings are kept out of this branch even when their workout type matches, so they
            // reach the booking branch instead.
            if (!isBooking() && (isBodyBuildingTraining() || isCrossTraining() || isVideoClass())) {
                if (state != ContentState.TODO || canView || HelpUtils.isFullAccessItem(getPurchase(), isPremium(), needSubscription())) {
                    return true;
                }
            } else if (isLive()) {
                switch (state) {
                    case FINISHED:
                    case CANCELED:
                        return true;
                }
            } else if (isBooking()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Decides whether the details screen can open. Finished workouts need a training day that is
     * not after today, and canceled ones must have been started.
     */
    public boolean canSeeDetails(long userId) {

        if (getUserId() == User.getLoggedUser().id || userId > 0){
            // Both dates are cut to the start of their day so that the past and logged checks
            // compare calendar days rather than times.
            DateTime now = new DateTime().withTimeAtStartOfDay();
            DateTime trainingDay = getDateTime().withTimeAtStartOfDay();
            boolean past = trainingDay.isBefore(now);
            boolean future = getDateTime().isAfterNow();
            // today means the day is not before today and the exact time is not after now, so a
            // training at 08:00 today, checked at 10:00, gives today true.
            boolean today = !past && !future;
            // logged is true whenever the training day is today, whatever the time of day.
            boolean logged = trainingDay.getMillis() == now.getMillis();

            if (!isBooking() && (isBodyBuildingTraining() || isCrossTraining() || isVideoClass())) {
                if (state != ContentState.TODO || canView || HelpUtils.isFullAccessItem(getPurchase(), isPremium(), needSubscription())) {
                    switch (state) {
                        case FINISHED:
                            // Put together, this is false only when the training day is after
                            // today; for example, a finished training dated tomorrow gives past,
                            // logged and today all false.
                            return past || logged || today;
                        case CANCELED:
                            // A canceled workout shows details only if it was started, which
                            // startedAt records.
                            return startedAt != null;
                    }
                }
            } else if (isLive()) {
                switch (state) {
                    case FINISHED:
                    case CANCELED:
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * Same gate and branches as canSeeDetails, but every state the switch allows resolves to not
     * being a video class.
     */
    public boolean canBeEdited(long userId) {
        if (getUserId() == User.getLoggedUser().id || userId > 0){
            if (!isBooking() && (isBodyBuildingTraining() || isCrossTraining() || isVideoClass())) {
                if (state != ContentState.TODO || canView || HelpUtils.isFullAccessItem(getPurchase(), isPremium(), needSubscription())) {
                    switch (state) {
                        case FINISHED:
                        case CANCELED:
                        case TODO:
                            // Video classes are never editable here, even when their access and
                            // state match.
                            return !isVideoClass();
                    }
                }
            } else if (isLive()) {
                switch (state) {
                    case FINISHED:
                    case CANCELED:
                        return !isVideoClass();
                }
            }
        }

        return false;
    }

    public boolean canBePlaned(long userId) {
        if (getUserId() == User.getLoggedUser().id || userId > 0){
            if (isBooking()){
                return false;
            } else if (isBodyBuildingTraining() || isCrossTraining() || isVideoClass()) {
                switch (state) {
                    case TODO:
                        return canView || HelpUtils.isFullAccessItem(getPurchase(), isPremium(), needSubscription());
                    case FINISHED:
                    case CANCELED:
                        return false;
                    case IN_PROGRESS:
                        return false;
                }
            } else if (isLive() || isBooking()) {
                return false;
            } else {
                switch (state) {
                    case TODO:
                        return true;
                    case FINISHED:
                    case CANCELED:
                        return false;
                    case IN_PROGRESS:
                        return false;
                }
            }
        }

        return false;
    }

    /**
     * A summary exists only for finished or canceled trainings: workout types must also pass the
     * access check, and live ones need no check.
     */
    public boolean withResume(long userId) {
        if (getUserId() == User.getLoggedUser().id || userId > 0){
            if (!isBooking() && (isBodyBuildingTraining() || isCrossTraining() || isVideoClass())) {
                if (state != ContentState.TODO || canView || HelpUtils.isFullAccessItem(getPurchase(), isPremium(), needSubscription())) {
                    switch (state) {
                        case FINISHED:
                        case CANCELED:
                            return true;
                    }
                }
            } else if (isLive()) {
                switch (state) {
                    case FINISHED:
                    case CANCELED:
                        return true;
                }
            }
        }

        return false;
    }

    public boolean canBeRenamed(long userId) {
        if (getUserId() == User.getLoggedUser().id || userId > 0){
            if (!isBooking() && (isBodyBuildingTraining() || isCrossTraining() || isVideoClass())) {
                if (state == ContentState.TODO) {
                    return canView || HelpUtils.isFullAccessItem(getPurchase(), isPremium(), needSubscription());
                } else {
                    return true;
                }
            } else if (isLive()) {
                return true;
            } else if (!isBooking()) {
                return true;
            }
        }

        return false;
    }

    public boolean canBeEditedActivity(long userId) {
        if (getUserId() == User.getLoggedUser().id || userId > 0){
            if (!isBooking() && (isBodyBuildingTraining() || isCrossTraining() || isVideoClass())) {
                // workouts are never edited as activities, whatever the access rights
                if (state != ContentState.TODO || canView || HelpUtils.isFullAccessItem(getPurchase(), isPremium(), needSubscription())) {
                    return false;
                }
            } else if (!isLive() && !isBooking()) {
                switch (state) {
                    case TODO:
                    case FINISHED:
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * The program type wins when both program and source exist, and it is also the default when
     * neither exists.
     */
    public PurchaseDialogFragment.Type getPurchaseType() {
        if (program != null)
            return PurchaseDialogFragment.Type.PROGRAM;
        else
        if (source != null)
            return PurchaseDialogFragment.Type.WORKOUT;
        else
            return PurchaseDialogFragment.Type.PROGRAM;
    }

    /**
     * Like the subscription getters below, this reads the program first, then the source, and
     * returns null or false when neither exists.
     */
    public Purchase getPurchase() {
        return program != null ? program.getPurchase() : source != null ? source.getPurchase() : null;
    }

    public boolean isPremium() {
        return program != null ? program.isPremium() : source != null ? source.isPremium() : false;
    }

    public String getSubscriptionsInfo() {
        return program != null ? program.getSubscriptionsInfo() : source != null ? source.subscriptionsInfo : null;
    }

    public String getSubscriptionsTitle() {
        return program != null ? program.getSubscriptionsTitle() : source != null ? source.subscriptionsTitle : null;
    }

    public String getSubscriptionsCaption() {
        return program != null ? program.getSubscriptionsCaption() : source != null ? source.subscriptionsCaption : null;
    }

    public String getSubscriptionsUrl() {
        return program != null ? program.getSubscriptionsUrl() : source != null ? source.subscriptionsUrl : null;
    }

    public boolean needSubscription() {return program != null ? program.needSubscription() : source != null ? source.needSubscription : false;
    }



    public void setPurchaseSuccessful() {
        if (getPurchase() != null) {
            getPurchase().isPurchased = true;
        }
        this.canView = true;
        this.canPlan = true;
    }

    /**
     * A training counts as bodybuilding if its source workout, its own type or its activity type
     * says so.
     */
    public boolean isBodyBuildingTraining() {
        return (source != null && source.isBodyBuildingTraining()) || (type != null && type == WorkoutType.BODYBUILDING) || ActivityType.isBodyBuildingTraining(activityType);
    }

    /**
     * CROSSFIT and WOD types both count, as does an activity type that ActivityType classifies as
     * cross training.
     */
    public boolean isCrossTraining() {
        return (source != null && source.isCrossTraining()) || (type != null && (type == WorkoutType.CROSSFIT ||type == WorkoutType.WOD)) || ActivityType.isCrossTraining(activityType);
    }

    /**
     * Unlike bodybuilding and cross training, this check does not consult the activity type.
     */
    public boolean isVideoClass() {
        return (source != null && source.isVideoClass()) || (type != null && type == WorkoutType.VOD);
    }

    /**
     * Same types as isCrossTraining but without the activity type fallback, so an activity typed
     * as cross training alone is not a WOD.
     */
    public boolean isWod() {
        return (source != null && source.isWod()) || (type != null && (type == WorkoutType.CROSSFIT || type == WorkoutType.WOD));
    }

    public boolean isNornetiaVideoClass() {
        return source != null && source.isNornetiaVideoClass();
    }

    public boolean isTutorial() {
        return (source != null && source.isTutorial()) || (type != null && type == WorkoutType.TUTORIAL);
    }

    public boolean isActivity() {
        return (source != null && source.isActivity()) || (type != null && type == WorkoutType.ACTIVITY);
    }

    public boolean isLive() {
        return (source != null && source.isLive()) || (type != null && type == WorkoutType.LIVE);
    }

    public boolean isBooking() {
        return booking != null;
    }

    public boolean isLiveStarted() {
        return source != null && source.isStartedLive();
    }

    /**
     * True for a booking from five minutes before the source workout's live start onward; for
     * example, with a start at 18:00 it is true at 17:55.
     */
    public boolean isBookingStarted() {
        return isBooking() && (DateTime.now().getMillis() >= getLiveDateTime().getMillis() || DateTime.now().getMillis() >= getLiveDateTime().minusMinutes(5).getMillis());
    }

    public boolean isEmbeddedLive() {
        return source != null && source.isEmbeddedLive();
    }

    public DateTime getLiveDateTime() {
        return source != null ? source.getLiveDateTime() : null;
    }

    public String getLiveUrl() {
        return source != null ? source.getLiveUrl() : null;
    }

    /**
     * Private only when it is a video class and the source workout's videoClass exists and is
     * flagged private.
     */
    public boolean isPrivateVideoClass() {
        return isVideoClass() && source != null && source.videoClass != null && source.videoClass.isPrivate;
    }

    /**
     * Returns a new list. The training's own tags win over the source's, and the lists are not
     * merged; model tags can be added because they are chip tags.
     */
    public ArrayList<com.nornetia.ui.widget.chip.Tag> getTags() {
        ArrayList<com.nornetia.ui.widget.chip.Tag> tags = new ArrayList<>();

        if (this.tags != null) {
            tags.addAll(this.tags);
        } else if (source != null && source.tags != null) {
            tags.addAll(source.tags);
        }

        return tags;
    }


    /**
     * Used to know if the training needs to be updated in the UI or not
     *
     * @param o the training to compare with
     * @return true if the data to display are the same, false otherwise
     */

    @Override
    public boolean equals(Object o) {
        // Fields not checked here, such as id, state and the permission flags, do not affect the
        // result.
        if (!(o instanceof TrainingPreview))
            return false;

        if (isFavorite != ((TrainingPreview) o).isFavorite)
            return false;

        if (!StringUtils.equals(name, ((TrainingPreview) o).name))
            return false;


        if (!StringUtils.equals(weight, ((TrainingPreview) o).weight))
            return false;

        if (!StringUtils.equals(energy, ((TrainingPreview) o).energy))
            return false;

        if (!StringUtils.equals(duration, ((TrainingPreview) o).duration))
            return false;

        if (!StringUtils.equals(distance, ((TrainingPreview) o).distance))
            return false;

        if (!StringUtils.equals(date, ((TrainingPreview) o).date))
            return false;

        if (!TimeUtils.equals(datetime, ((TrainingPreview) o).datetime))
            return false;

        // difficulty and location are compared by reference, not through equals.
        if (difficulty != ((TrainingPreview) o).difficulty)
            return false;

        if (location != ((TrainingPreview) o).location)
            return false;

        if (!StringUtils.equals(isMeters, ((TrainingPreview) o).isMeters))
            return false;

        if (!StringUtils.equals(description, ((TrainingPreview) o).description))
            return false;

        return true;
    }

    public String getId() {
        return getId(false);
    }

    /**
     * For example, with id 42 and tempId "t1", getId(true) gives "42" and getId(false) gives "t1";
     * with id 0, getId(true) falls back to tempId.
     */
    public String getId(boolean saveSearch) {
        return saveSearch ? id > 0 ? Long.toString(id) : tempId : !TextUtils.isEmpty(tempId) ? tempId : Long.toString(id);
    }

    public long getUserId() {
        return HelpUtils.toLong(userId);
    }

    public String getActivityTypeId() {
        return activityType != null ? activityType.id : null;
    }

    /**
     * Returns "-" for display when no activity type is set.
     */
    public String getActivityName() {
        return activityType != null ? activityType.name : "-";
    }

    /**
     * Bookings use their own description as the preview, while other trainings use the source
     * workout's preview.
     */
    public String getPreview() {
        return isBooking() ? description : source != null ? source.preview : null;
    }

    /**
     * -1 means that no program is linked.
     */
    public long getProgramId() {
        return program != null ? program.id : -1;
    }

    public long getSourceProgramId() {
        return program != null ? program.getSourceId() : -1;
    }

    /**
     * Uses the training's own name, then the source workout's name, then the activity type's name,
     * and finally an empty string.
     */
    public String getName() {
        return TextUtils.isEmpty(name) ?
                source != null && !TextUtils.isEmpty(source.getName()) ?
                        source.getName() :
                        activityType != null ? activityType.name : "" :
                name;
    }

    /**
     * Uses the program's own name, then the name of its source, and returns null if there is no
     * program.
     */
    public String getProgramName() {
        return program != null ? !TextUtils.isEmpty(program.name) ? program.name : program.source != null ? program.source.name : null : null;
    }

    /**
     * Uses datetime first, then the raw date string, then startedAt, then createdAt, formatting
     * the DateTime values as server dates.
     */
    public String getDate() {
        if (datetime != null) {
            return TimeUnits.dateTimeToDateServer(datetime);
        } else if (date != null) {
            return date;
        } else if (startedAt != null) {
            return TimeUnits.dateTimeToDateServer(startedAt);
        } else {
            return TimeUnits.dateTimeToDateServer(createdAt);
        }
    }

    /**
     * Falls back to parsing the date string when datetime is null.
     */
    public DateTime getDateTime() {
        return datetime != null ? datetime : TimeUnits.dateServerToDateTime(date);
    }

    /**
     * Takes seconds as a string: empty gives "-", "45" gives "<1" plus the minute abbreviation,
     * and "3600" goes to secondToHHMM.
     */
    public static String getDuration(String duration) {
        return TextUtils.isEmpty(duration) ?
                "-" :
                HelpUtils.toInt(duration) < 60 ?
                        "<1" + TimeUnits.getMinuteAbbrString() :
                        TimeUnits.secondToHHMM(HelpUtils.toInt(duration));
    }

    /**
     * state must not be null, because switching on a null enum throws NullPointerException. States
     * other than the three listed keep an empty string, which shows as "-".
     */
    public String getDuration() {
        String duration = "";

        switch (state) {
            case FINISHED:
            case CANCELED:
                // A finished or canceled training shows only its own recorded duration, with no
                // fallback to the workout's planned one.
                if (HelpUtils.toInt(this.duration) > 0) {
                    duration = this.duration;
                }
                break;
            case TODO:
                // A planned training uses its own duration if it is positive, otherwise the source
                // workout's duration.
                if (HelpUtils.toInt(this.duration) > 0) {
                    duration = this.duration;
                } else if (source != null) {
                    duration = source.duration;
                }
                break;
        }

        return getDuration(duration);
    }

    public String getEnergy() {
        String energy = "";

        switch (state) {
            case FINISHED:
            case CANCELED:
                energy = EnergyUnits.toString(this.energy, false);
                break;
            case TODO:
                if (HelpUtils.toInt(this.energy) > 0) {
                    energy = this.energy;
                } else if (source != null) {
                    energy = source.energy;
                }
                energy = EnergyUnits.toString(energy, false);
                break;
        }

        return TextUtils.isEmpty(energy) ? "-" : energy;
    }

    /**
     * Read-only only when an owner is given and it is not the logged-in user.
     */
    public boolean isReadOnly(UserCompact owner) {
        return owner != null && owner.id != User.getLoggedUser().id;
    }

    public Author getAuthor() {
        return author != null ? author : source != null ? source.author : null;
    }

    public Author getInstructor() {
        return source != null ? source.getInstructor() : null;
    }

    public String getVideoClassUrl() {
        return source != null ? source.getVideoClassUrl() : null;
    }

    /**
     * Sharing is disabled for every training.
     */
    public boolean canBeShared() {
        return false;
    }

    public Serializable getImageUri() {
        return getImageUri(User.getLoggedUser());
    }

    /**
     * Video classes and live trainings pass the program to the source so that it can choose the
     * image, then fall back to the program's image and then the training's own images. Activity
     * type images are the last fallback for any kind.
     */
    public Serializable getImageUri(UserPreview userPreview) {
        Serializable imageUri = null;
        if (isBodyBuildingTraining() || isCrossTraining() || isVideoClass() || isLive()) {
            if (isVideoClass() || isLive()) {
                imageUri = source != null ? source.getImageUri(userPreview, program) : null;

                if (imageUri == null) {
                    imageUri = program != null ? program.getImageUri(userPreview) : null;
                }
            } else {
                imageUri = source != null ? source.getImageUri(userPreview) : null;

                if (imageUri == null) {
                    imageUri = program != null ? program.getImageUri(userPreview) : null;
                }
            }

            if (imageUri == null) {
                imageUri = UIUtils.getLargeWideImageUrl(images);
            }
        }

        // Also reached directly for kinds outside the four workout checks, which skip all other
        // sources.
        if (imageUri == null) {
            imageUri = activityType != null ? UIUtils.getLargeWideImageUrl(activityType.images) : null;
        }
        return imageUri;
    }

    /**
     * Copies each image, so later changes to the caller's list or images do not reach this
     * training.
     */
    public TrainingPreview(long id, String name, ArrayList<Image> images) {
        this.id = id;
        this.name = name;

        if (images != null) {
            this.images = new ArrayList<>();
            for (Image image : images) {
                this.images.add(new Image(image));
            }
        }
    }

    /**
     * Only id, name and state are taken; the id string is converted with HelpUtils.toLong.
     */
    public TrainingPreview(ProgramDayContent programDayContent) {
        this.id = HelpUtils.toLong(programDayContent.id);
        this.name = programDayContent.name;
        this.state = programDayContent.state;
    }

    /**
     * Copy constructor: nested objects such as source, program, booking, wodScore, images and tags
     * are copied, while strings and enums are shared.
     */
    public TrainingPreview(TrainingPreview other) {
        super(other);

        isFavorite = other.isFavorite;
        canFavorite = other.canFavorite;
        canUpdateTrainingPartDescription = other.canUpdateTrainingPartDescription;
        canAddPart = other.canAddPart;
        canAddExercise = other.canAddExercise;
        canReplaceExercise = other.canReplaceExercise;
        canAddSet = other.canAddSet;
        canAddDropSet = other.canAddDropSet;
        url = other.url;
        tempId = other.tempId;
        userId = other.userId;
        name = other.name;
        wod = other.wod;
        state = other.state;
        // author is duplicated with clone, unlike the other nested objects, which use copy
        // constructors.
        author = other.author != null ? other.author.clone() : null;
        source = other.source != null ? new Workout(other.source) : null;
        distance = other.distance;
        weight = other.weight;
        energy = other.energy;
        nbSets = other.nbSets;
        nbExercises = other.nbExercises;
        duration = other.duration;
        nbRecords = other.nbRecords;
        nbSteps = other.nbSteps;
        points = other.points;
        canShowNote = other.canShowNote;
        canEditNote = other.canEditNote;
        canShowPlannedProgram = other.canShowPlannedProgram;
        wodScore = other.wodScore != null ? new TrainingSimplifiedWod(other.wodScore) : null;
        booking = other.booking != null ? new BookingPreview(other.booking) : null;
        difficulty = other.difficulty;
        location = other.location;
        date = other.date;
        // datetime is shared rather than copied, which Joda DateTime's immutability allows.
        datetime = other.datetime;
        level = other.level;
        description = other.description;
        isMeters = other.isMeters;
        byPassStart = other.byPassStart;
        activityType = other.activityType != null ? new ActivityType(other.activityType) : null;
        if (other.musclesImages != null) {
            musclesImages = new ArrayList<>();
            for (Image image : other.musclesImages) {
                musclesImages.add(new Image(image));
            }
        }
        startedAt = other.startedAt != null ? new DateTime(other.startedAt) : null;
        createdAt = other.createdAt != null ? new DateTime(other.createdAt) : null;
        program = other.program != null ? new ProgramPreview(other.program) : null;
        if (other.images != null) {
            images = new ArrayList<>();
            for (Image image : other.images) {
                images.add(new Image(image));
            }
        }
        canPlan = other.canPlan;
        canView = other.canView;
        if (other.tags != null) {
            tags = new ArrayList<>();
            for (Tag tag : other.tags) {
                tags.add(new Tag(tag));
            }
        }
        if (other.muscles != null) {
            muscles = new ArrayList<>();
            for (Tag tag : other.muscles) {
                muscles.add(new Tag(tag));
            }
        }
        type = other.type;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; any change on one side must be
     * made on the other.
     */
    public TrainingPreview(Parcel in) {
        super(in);

        isFavorite = in.readByte() == 1;
        canFavorite = in.readByte() == 1;
        canUpdateTrainingPartDescription = in.readByte() == 1;
        canAddPart = in.readByte() == 1;
        canAddExercise = in.readByte() == 1;
        canReplaceExercise = in.readByte() == 1;
        canAddSet = in.readByte() == 1;
        canAddDropSet = in.readByte() == 1;
        canShowNote = in.readByte() == 1;
        canEditNote = in.readByte() == 1;
        canShowPlannedProgram = in.readByte() == 1;
        url = in.readString();
        tempId = in.readString();
        userId = in.readString();
        name = in.readString();
        wod = in.readString();
        // A leading byte tells whether a type value follows, matching the byte marker written for
        // it.
        if (in.readByte() == 1) {
            type = WorkoutType.fromInteger(in.readInt());
        }
        // state, difficulty, location, date, datetime and startedAt each have an int marker of 1
        // before their value, or 0 when they are absent.
        state = in.readInt() == 1 ? ContentState.fromInteger(in.readInt()) : null;
        author = in.readParcelable(Author.class.getClassLoader());
        source = in.readParcelable(Workout.class.getClassLoader());
        distance = in.readString();
        weight = in.readString();
        energy = in.readString();
        nbSets = in.readString();
        nbExercises = in.readString();
        duration = in.readString();
        nbRecords = in.readString();
        nbSteps = in.readString();
        points = in.readString();
        wodScore = in.readParcelable(TrainingSimplifiedWod.class.getClassLoader());
        booking = in.readParcelable(BookingPreview.class.getClassLoader());
        difficulty = in.readInt() == 1 ? TrainingDifficulty.fromInteger(in.readInt()) : null;
        location = in.readInt() == 1 ? TrainingLocation.fromInteger(in.readInt()) : null;
        date = in.readInt() == 1 ? in.readString() : null;
        datetime = in.readInt() == 1 ? new DateTime(in.readLong()) : null;
        // The lists are always created, so after unparceling they are never null.
        musclesImages = new ArrayList<>();
        in.readList(musclesImages, Image.class.getClassLoader());
        startedAt = in.readInt() == 1 ? new DateTime(in.readLong()) : null;
        // createdAt has no marker, so a null createdAt is written as 0 and comes back as the epoch
        // rather than null.
        createdAt = new DateTime(in.readLong());
        level = in.readString();
        description = in.readString();
        isMeters = in.readString();
        byPassStart = in.readByte() == 1;
        activityType = in.readParcelable(ActivityType.class.getClassLoader());
        program = in.readParcelable(ProgramPreview.class.getClassLoader());
        images = new ArrayList<>();
        in.readList(images, Image.class.getClassLoader());
        canPlan = in.readByte() == 1;
        canView = in.readByte() == 1;
        tags = new ArrayList<>();
        in.readList(tags, WorkoutTag.class.getClassLoader());
        muscles = new ArrayList<>();
        in.readList(muscles, Tag.class.getClassLoader());
    }

    /**
     * The superclass data goes first, then this class's fields in the order the Parcel constructor
     * reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeByte((byte) (isFavorite ? 1 : 0));
        dest.writeByte((byte) (canFavorite ? 1 : 0));
        dest.writeByte((byte) (canUpdateTrainingPartDescription ? 1 : 0));
        dest.writeByte((byte) (canAddPart ? 1 : 0));
        dest.writeByte((byte) (canAddExercise ? 1 : 0));
        dest.writeByte((byte) (canReplaceExercise ? 1 : 0));
        dest.writeByte((byte) (canAddSet ? 1 : 0));
        dest.writeByte((byte) (canAddDropSet ? 1 : 0));
        dest.writeByte((byte) (canShowNote ? 1 : 0));
        dest.writeByte((byte) (canEditNote ? 1 : 0));
        dest.writeByte((byte) (canShowPlannedProgram ? 1 : 0));
        dest.writeString(url);
        dest.writeString(tempId);
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(wod);
        if (type != null) {
            dest.writeByte((byte) 1);
            dest.writeInt(type.ordinal());
        } else {
            dest.writeByte((byte) 0);
        }
        if (state != null) {
            dest.writeInt(1);
            dest.writeInt(state.getValue());
        } else {
            dest.writeInt(0);
        }
        dest.writeParcelable(author, flags);
        dest.writeParcelable(source, flags);
        dest.writeString(distance);
        dest.writeString(weight);
        dest.writeString(energy);
        dest.writeString(nbSets);
        dest.writeString(nbExercises);
        dest.writeString(duration);
        dest.writeString(nbRecords);
        dest.writeString(nbSteps);
        dest.writeString(points);
        dest.writeParcelable(wodScore, flags);
        dest.writeParcelable(booking, flags);
        if (difficulty != null) {
            dest.writeInt(1);
            dest.writeInt(difficulty.getValue());
        } else {
            dest.writeInt(0);
        }
        if (location != null) {
            dest.writeInt(1);
            dest.writeInt(location.getValue());
        } else {
            dest.writeInt(0);
        }
        // An empty date is written as absent and therefore comes back as null.
        if (!TextUtils.isEmpty(date)) {
            dest.writeInt(1);
            dest.writeString(date);
        } else {
            dest.writeInt(0);
        }
        if (datetime != null) {
            dest.writeInt(1);
            dest.writeLong(datetime.getMillis());
        } else {
            dest.writeInt(0);
        }
        dest.writeList(musclesImages);
        if (startedAt != null) {
            dest.writeInt(1);
            dest.writeLong(startedAt.getMillis());
        } else {
            dest.writeInt(0);
        }
        dest.writeLong(createdAt != null ? createdAt.getMillis() : 0);
        dest.writeString(level);
        dest.writeString(description);
        dest.writeString(isMeters);
        dest.writeByte((byte) (byPassStart ? 1 : 0));
        dest.writeParcelable(activityType, flags);
        dest.writeParcelable(program, flags);
        dest.writeList(images);
        dest.writeByte((byte) (canPlan ? 1 : 0));
        dest.writeByte((byte) (canView ? 1 : 0));
        dest.writeList(tags);
        dest.writeList(muscles);
    }

    /**
     * 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcelable mechanism uses this creator to rebuild instances through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<TrainingPreview> CREATOR = new Parcelable.Creator<TrainingPreview>() {
        public TrainingPreview createFromParcel(Parcel in) {
            return new TrainingPreview(in);
        }

        public TrainingPreview[] newArray(int size) {
            return new TrainingPreview[size];
        }
    };
}
