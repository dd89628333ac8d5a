/*
 * Holds a workout summary that Gson fills from JSON and that Android passes between components as
 * a Parcelable. The workout_type value decides how the workout is classified. When that value is
 * missing, the activity type or the video class decides instead. The classification chooses the
 * image fallback order in getImageUri and gates the live timing checks, which read the start date
 * from the video class. Instances are rebuilt field by field, either from another instance or from
 * a Parcel. The Parcel constructor must read in exactly the order writeToParcel writes.
 */
package com.nornetia.model.workout;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nornetia.model.Author;
import com.nornetia.model.BaseModel;
import com.nornetia.model.ContentState;
import com.nornetia.model.Image;
import com.nornetia.model.Tag;
import com.nornetia.model.VideoClass;
import com.nornetia.model.activity.ActivityType;
import com.nornetia.model.generic.GenericItem;
import com.nornetia.model.program.ProgramDayContent;
import com.nornetia.model.program.ProgramPreview;
import com.nornetia.model.purchase.Purchase;
import com.nornetia.model.training.TrainingLeaderBoard;
import com.nornetia.model.training.TrainingLeaderBoardResume;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserPreview;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.UIUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.DateTime;

public class WorkoutPreview extends BaseModel implements GenericItem {

    public final static String TYPE = "workout_simplified";

    public final static int LIVE_STARTING_FROM_X_MINUTES = 5;
    public final static long FAKE_ID = 0;
    @SerializedName("is_favorite")
    public boolean isFavorite;
    @SerializedName("can_favorite")
    public boolean canFavorite;
    @SerializedName("author")
    public Author author;
    @SerializedName("name")
    public String name;
    @SerializedName("caption")
    public String caption;
    @SerializedName("wod")
    public String wod;
    @SerializedName("video_class")
    public VideoClass videoClass;
    @SerializedName("activity")
    public ActivityType activityType;
    @SerializedName("purchase_v2")
    public Purchase purchase;
    @SerializedName("duration")
    public String duration;
    @SerializedName("muscles_images")
    public ArrayList<Image> musclesImages;
    @SerializedName("is_premium")
    public boolean isPremium;
    @SerializedName("need_subscription")
    public boolean needSubscription;
    @SerializedName("subscriptions_info")
    public String subscriptionsInfo;
    @SerializedName("subscriptions_caption")
    public String subscriptionsCaption;
    @SerializedName("subscriptions_title")
    public String subscriptionsTitle;
    @SerializedName("subscription_url")
    public String subscriptionsUrl;
    @SerializedName("bypass_detail")
    public boolean byPassDetail;
    @SerializedName("level_type")
    public String levelType;
    @SerializedName("leaderboard")
    public TrainingLeaderBoard leaderboard;
    @SerializedName("tags")
    public ArrayList<Tag> tags;
    @SerializedName("muscles")
    public ArrayList<Tag> muscles;
    @SerializedName("url")
    public String url;
    @SerializedName("level")
    public String level;
    @SerializedName("total_sets")
    public String nbSets;
    @SerializedName("total_energy")
    public String energy;
    @SerializedName("total_exercises")
    public String nbExercises;
    @SerializedName("total_distance")
    public String distance;
    @SerializedName("total_steps")
    public String nbSteps;
    @SerializedName("is_meters")
    public String isMeters;
    @SerializedName("attending_count")
    public String attendingCount;
    @SerializedName("goal")
    private String goal;
    @SerializedName("program")
    public WorkoutProgram program;

    @SerializedName("state")
    private ContentState state;

    @SerializedName("workout_type")
    private WorkoutType type;

    /**
     * Builds a new list on every call, empty when tags is null, so a caller can change the result
     * without touching the tags field.
     */
    public ArrayList<com.nornetia.ui.widget.chip.Tag> getTags() {
        ArrayList<com.nornetia.ui.widget.chip.Tag> result = new ArrayList<com.nornetia.ui.widget.chip.Tag>();
        if (tags != null) {
            result.addAll(tags);
        }
        return result;
    }

    @SerializedName("images")
    public ArrayList<Image> images;

    /**
     * Live either through the explicit type or through the video class flag, so a workout typed
     * VOD whose video class is flagged live still counts as live.
     */
    public boolean isLive() {
        return (type != null && type == WorkoutType.LIVE) || (videoClass != null && videoClass.isLive);
    }

    public boolean isTutorial() {
        return type != null && type == WorkoutType.TUTORIAL;
    }

    /**
     * Unlike isCrossTraining, this never falls back to the activity type when type is null.
     */
    public boolean isWod() {
        return type != null && (type == WorkoutType.CROSSFIT || type == WorkoutType.WOD);
    }

    public boolean isActivity() {
        return type != null && type == WorkoutType.ACTIVITY;
    }

    public boolean isTutorialWithByPassDetail() {
        return type != null && type == WorkoutType.TUTORIAL && byPassDetail;
    }

    public boolean isEmbeddedLive() {
        // False when videoClass is null, even if the live flag comes from type alone.
        return isLive() && videoClass != null && videoClass.isEmbedded;
    }

    /**
     * Uses the early window, so a live counts as started a few minutes before its scheduled time.
     */
    public boolean isStartedLive() {
        return isStartedLive(false);
    }

    /**
     * With forceMode false a live counts as started LIVE_STARTING_FROM_X_MINUTES early, e.g. a
     * 18:00 start reads as started from 17:55; with true, only from 18:00. A live without a date
     * is not started.
     */
    public boolean isStartedLive(boolean forceMode) {
        return isLive() && getLiveDateTime() != null && (DateTime.now().getMillis() >= getLiveDateTime().getMillis() || (!forceMode && DateTime.now().getMillis() >= getLiveDateTime().minusMinutes(LIVE_STARTING_FROM_X_MINUTES).getMillis()));
    }

    /**
     * A live without a date is finished. Otherwise the duration is read as seconds and added to
     * the start: an 18:00 start with duration 3600 is finished once the clock passes 19:00.
     */
    public boolean isFinishedLive() {
        return (isLive() && getLiveDateTime() == null) || DateTime.now().getMillis() > getLiveDateTime().getMillis() + HelpUtils.toInt(duration) * 1000L;
    }

    /**
     * Null whenever there is no video class, so the live timing checks treat such a workout as
     * having no start date.
     */
    public DateTime getLiveDateTime() {
        return videoClass != null ? videoClass.liveDateTime : null;
    }

    public String getLiveUrl() {
        return videoClass != null ? videoClass.liveUrl : null;
    }

    /**
     * Returns null unless both the leaderboard and a non-empty levelType are present; the summary
     * uses this workout's name as its title.
     */
    public TrainingLeaderBoardResume getLeaderboard() {
        return leaderboard != null && !TextUtils.isEmpty(levelType) ? new TrainingLeaderBoardResume(leaderboard.getPartId(), name, null, leaderboard.isPartIdFromTrainingPart(), leaderboard, levelType) : null;
    }

    public WorkoutPreview() {
        super();
    }

    /**
     * When images is given, the field gets a fresh list filled with new Image(image) for each
     * element; a null argument leaves the field null.
     */
    public WorkoutPreview(long id, String name, ArrayList<Image> images) {
        super();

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
     * Delegates with no name and no images, so name and images stay null.
     */
    public WorkoutPreview(long id) {
        this(id, null, null);
    }

    /**
     * Takes the id parsed by HelpUtils.toLong from the content id, plus its name and state; every
     * other field keeps its default.
     */
    public WorkoutPreview(ProgramDayContent content) {
        this.id = HelpUtils.toLong(content.id);
        this.name = content.name;
        this.state = content.state;
    }

    /**
     * Author is rebuilt with clone, while the video class, activity type, purchase and leaderboard
     * are rebuilt through their constructors. The image, muscle image, tag and muscle lists get
     * new lists with each element rebuilt. Strings, flags, state and type are assigned directly.
     */
    public WorkoutPreview(WorkoutPreview workoutPreview) {
        super(workoutPreview);

        this.isFavorite = workoutPreview.isFavorite;
        this.canFavorite = workoutPreview.canFavorite;

        if (workoutPreview.author != null) {
            this.author = workoutPreview.author.clone();
        }

        if (workoutPreview.videoClass != null) {
            this.videoClass = new VideoClass(workoutPreview.videoClass);
        }

        this.name = workoutPreview.name;
        this.caption = workoutPreview.caption;
        this.wod = workoutPreview.wod;
        this.url = workoutPreview.url;
        this.level = workoutPreview.level;
        this.goal = workoutPreview.goal;
        if (workoutPreview.activityType != null) {
            this.activityType = new ActivityType(workoutPreview.activityType);
        }
        if (workoutPreview.purchase != null) {
            this.purchase = new Purchase(workoutPreview.purchase);
        }
        this.nbSets = workoutPreview.nbSets;
        this.energy = workoutPreview.energy;
        this.nbExercises = workoutPreview.nbExercises;
        this.distance = workoutPreview.distance;
        this.nbSteps = workoutPreview.nbSteps;
        this.isMeters = workoutPreview.isMeters;
        this.duration = workoutPreview.duration;
        this.attendingCount = workoutPreview.attendingCount;

        if (workoutPreview.musclesImages != null) {
            this.musclesImages = new ArrayList<>();
            for (Image image : workoutPreview.musclesImages) {
                this.musclesImages.add(new Image(image));
            }
        }
        if (workoutPreview.images != null) {
            this.images = new ArrayList<>();
            for (Image image : workoutPreview.images) {
                this.images.add(new Image(image));
            }
        }
        this.state = workoutPreview.state;

        this.type = workoutPreview.type;

        this.isPremium = workoutPreview.isPremium;
        this.needSubscription = workoutPreview.needSubscription;
        this.subscriptionsInfo = workoutPreview.subscriptionsInfo;
        this.subscriptionsCaption = workoutPreview.subscriptionsCaption;
        this.subscriptionsTitle = workoutPreview.subscriptionsTitle;
        this.subscriptionsUrl = workoutPreview.subscriptionsUrl;
        this.byPassDetail = workoutPreview.byPassDetail;
        this.levelType = workoutPreview.levelType;
        if (workoutPreview.leaderboard != null) {
            this.leaderboard = new TrainingLeaderBoard(workoutPreview.leaderboard);
        }
        if (workoutPreview.tags != null) {
            this.tags = new ArrayList<>();
            for (Tag tag : workoutPreview.tags) {
                this.tags.add(new Tag(tag));
            }
        }
        if (workoutPreview.muscles != null) {
            this.muscles = new ArrayList<>();
            for (Tag tag : workoutPreview.muscles) {
                this.muscles.add(new Tag(tag));
            }
        }
    }

    /**************************************************************************************************
     *
     * {@link GenericItem}
     *
     *************************************************************************************************/

    public String getName() {
        // Falls back to the activity type name when name is null or empty, so unnamed activity
        // workouts still show a label.
        if (TextUtils.isEmpty(name) && activityType != null) {
            return activityType.name;
        }
        return name;
    }

    public boolean isPremium() {
        return isPremium;
    }

    /**
     * Resolves against the logged user, with no program context.
     */
    public Serializable getImageUri() {
        return getImageUri(User.getLoggedUser());
    }

    public Serializable getImageUri(UserPreview currentUser) {
        return getImageUri(currentUser, null);
    }

    /**
     * Only bodybuilding, cross training, video class, live and tutorial workouts look at workout
     * and program images. Video class, live and tutorial workouts try the passed programPreview
     * before their own program. Bodybuilding and cross training workouts try their own program
     * first. Any workout still without an image, including other types, falls back to the activity
     * type images. Example: a live with no images of its own, given a programPreview with images,
     * returns the programPreview image even when its own program also has images.
     */
    public Serializable getImageUri(UserPreview currentUser, ProgramPreview programPreview) {

        String image = null;
        if (isBodyBuildingTraining() || isCrossTraining() || isVideoClass() || isLive() || isTutorial()) {
            if (isVideoClass() || isLive() || isTutorial()) {
                image = UIUtils.getLargeWideImageUrl(images);

                if (image == null && programPreview != null && programPreview.images != null) {
                    image = UIUtils.getLargeWideImageUrl(programPreview.images);
                }

                if (image == null && program != null && program.images != null) {
                    image = UIUtils.getLargeWideImageUrl(program.images);
                }
            } else {
                image = UIUtils.getLargeWideImageUrl(images);

                if (image == null && program != null && program.images != null) {
                    image = UIUtils.getLargeWideImageUrl(program.images);
                }

                if (image == null && programPreview != null && programPreview.images != null) {
                    image = UIUtils.getLargeWideImageUrl(programPreview.images);
                }
            }
        }

        if (image == null && activityType != null) {
            image = UIUtils.getLargeWideImageUrl(activityType.images);
        }

        return image;
    }

    public Author getAuthor() {
        return author;
    }

    /**
     * The instructor comes from the video class coach, not from author, and is null without a
     * video class.
     */
    public Author getInstructor() {
        return videoClass != null ? videoClass.coach : null;
    }

    public String getVideoClassUrl() {
        return videoClass != null ? videoClass.url : null;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    /**
     * The purchase urlTitle is used only when four things hold: no subscription is needed, a
     * purchase exists, credits are not enabled and the title is non-empty. In every other case the
     * caller's straightCreditLabel is returned.
     */
    public String getPurchaseLabel(String straightCreditLabel) {
        return !needSubscription && getPurchase() != null && !getPurchase().isCreditsEnabled() && !TextUtils.isEmpty(getPurchase().urlTitle) ? getPurchase().urlTitle : straightCreditLabel;
    }

    /**
     * The workout's own program wins over the passed programPreview; -1 means neither is
     * available.
     */
    public long getProgramId(ProgramPreview programPreview) {
        if (program != null) {
            return program.id;
        } else if (programPreview != null) {
            return programPreview.getSourceId();
        }

        return -1L;
    }

    /**
     * True only when author is a UserPreview whose id equals the logged user's id.
     */
    public boolean isMine() {
        return author instanceof UserPreview && author.id == User.getLoggedUser().id;
    }

    /**
     * An explicit type decides alone, and the activity type is consulted only when type is null.
     * So a workout typed WOD is never bodybuilding, whatever its activity.
     */
    public boolean isBodyBuildingTraining() {
        return (type != null && type == WorkoutType.BODYBUILDING) || (type == null && ActivityType.isBodyBuildingTraining(activityType));
    }

    /**
     * Same rule as bodybuilding: with a type set, only CROSSFIT or WOD count, and the activity
     * type is checked only when type is null.
     */
    public boolean isCrossTraining() {
        return (type != null && (type == WorkoutType.CROSSFIT || type == WorkoutType.WOD)) || (type == null && ActivityType.isCrossTraining(activityType));
    }

    /**
     * Without a type, any video class carrying a non-empty url makes this a video class.
     */
    public boolean isVideoClass() {
        return (type != null && type == WorkoutType.VOD) ||
                (type == null && videoClass != null && !TextUtils.isEmpty(videoClass.url));
    }

    public boolean isNornetiaVideoClass() {
        return isVideoClass() && author == null;
    }

    @Override
    public boolean equals(Object o) {
        // Any object that is not a WorkoutPreview is unequal; equality looks at the id and the
        // favorite flag.
        if (this == o) {
            return true;
        }
        if (!(o instanceof WorkoutPreview)) {
            return false;
        }

        WorkoutPreview w = (WorkoutPreview) o;

        return id == w.id && isFavorite == w.isFavorite;
    }

    /**************************************************************************************************
     *
     * Parcelable
     *
     *************************************************************************************************/

    public WorkoutPreview(Parcel in) {
        // Reads the BaseModel part first, then every field in the exact order writeToParcel writes
        // them. Adding or moving a field needs the same change in both places, or every later
        // value is read from the wrong bytes.
        super(in);
        this.isFavorite = in.readByte() == 1;
        this.canFavorite = in.readByte() == 1;
        this.author = in.readParcelable(Author.class.getClassLoader());
        this.name = in.readString();
        this.caption = in.readString();
        this.videoClass = in.readParcelable(VideoClass.class.getClassLoader());
        this.wod = in.readString();
        this.url = in.readString();
        this.level = in.readString();
        this.goal = in.readString();
        this.activityType = in.readParcelable(ActivityType.class.getClassLoader());
        this.purchase = in.readParcelable(Purchase.class.getClassLoader());
        this.nbSets = in.readString();
        this.energy = in.readString();
        this.nbExercises = in.readString();
        this.distance = in.readString();
        this.nbSteps = in.readString();
        this.isMeters = in.readString();
        this.duration = in.readString();
        this.attendingCount = in.readString();
        // Each list is created before readList fills it, so these list fields are non-null after
        // unparceling.
        this.musclesImages = new ArrayList<Image>();
        in.readList(this.musclesImages, Image.class.getClassLoader());
        this.images = new ArrayList<Image>();
        in.readList(this.images, Image.class.getClassLoader());
        // A byte of 1 means an int follows; 0 means the value was null and nothing more was
        // written for it.
        if (in.readByte() == 1) {
            this.state = ContentState.fromInteger(in.readInt());
        }
        if (in.readByte() == 1) {
            this.type = WorkoutType.fromInteger(in.readInt());
        }
        this.isPremium = in.readByte() == 1;
        this.needSubscription = in.readByte() == 1;
        this.subscriptionsInfo = in.readString();
        this.subscriptionsCaption = in.readString();
        this.subscriptionsTitle = in.readString();
        this.subscriptionsUrl = in.readString();
        this.byPassDetail = in.readByte() == 1;
        this.levelType = in.readString();
        this.leaderboard = in.readParcelable(TrainingLeaderBoard.class.getClassLoader());
        this.program = in.readParcelable(WorkoutProgram.class.getClassLoader());
        this.tags = new ArrayList<Tag>();
        in.readList(this.tags, WorkoutTag.class.getClassLoader());
        this.muscles = new ArrayList<Tag>();
        in.readList(this.muscles, Tag.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte(this.isFavorite ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canFavorite ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.author, flags);
        dest.writeString(this.name);
        dest.writeString(this.caption);
        dest.writeParcelable(this.videoClass, flags);
        dest.writeString(this.wod);
        dest.writeString(this.url);
        dest.writeString(this.level);
        dest.writeString(this.goal);
        dest.writeParcelable(this.activityType, flags);
        dest.writeParcelable(this.purchase, flags);
        dest.writeString(this.nbSets);
        dest.writeString(this.energy);
        dest.writeString(this.nbExercises);
        dest.writeString(this.distance);
        dest.writeString(this.nbSteps);
        dest.writeString(this.isMeters);
        dest.writeString(this.duration);
        dest.writeString(this.attendingCount);
        dest.writeList(this.musclesImages);
        dest.writeList(this.images);
        // State and type each get a presence byte, followed by an int only when the value is
        // non-null, which the Parcel constructor relies on.
        if (state != null) {
            dest.writeByte((byte) 1);
            dest.writeInt(state.getValue());
        } else {
            dest.writeByte((byte) 0);
        }
        if (type != null) {
            dest.writeByte((byte) 1);
            dest.writeInt(type.ordinal());
        } else {
            dest.writeByte((byte) 0);
        }
        dest.writeByte((byte) (this.isPremium ? 1 : 0));
        dest.writeByte((byte) (this.needSubscription ? 1 : 0));
        dest.writeString(this.subscriptionsInfo);
        dest.writeString(this.subscriptionsCaption);
        dest.writeString(this.subscriptionsTitle);
        dest.writeString(this.subscriptionsUrl);
        dest.writeByte((byte) (this.byPassDetail ? 1 : 0));
        dest.writeString(this.levelType);
        dest.writeParcelable(this.leaderboard, flags);
        dest.writeParcelable(this.program, flags);
        dest.writeList(this.tags);
        dest.writeList(this.muscles);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild single instances and arrays from a Parcel; each instance goes
     * through the Parcel constructor.
     */
    public static final Parcelable.Creator<WorkoutPreview> CREATOR = new Parcelable.Creator<WorkoutPreview>() {
        @Override
        public WorkoutPreview createFromParcel(Parcel source) {
            return new WorkoutPreview(source);
        }

        @Override
        public WorkoutPreview[] newArray(int size) {
            return new WorkoutPreview[size];
        }
    };

    /**
     * Returns false for every instance.
     */
    public boolean canBeShared() {
        return false;
    }
}
