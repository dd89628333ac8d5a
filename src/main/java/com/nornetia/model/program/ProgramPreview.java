/*
 * Describes a training program preview that Gson parses from JSON and that Android components pass
 * around as a Parcelable. A preview may carry a nested `source` preview. When that source is
 * present, most getters and setFavorite read or write the source's value, and fall back to this
 * object's own field otherwise; getAuthor instead prefers its own author. The copy constructor
 * rebuilds nested objects and lists through their copy constructors. writeToParcel and the Parcel
 * constructor must keep exactly the same field order.
 */
package com.nornetia.model.program;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nornetia.model.Author;
import com.nornetia.model.BaseModel;
import com.nornetia.model.ContentState;
import com.nornetia.model.Image;
import com.nornetia.model.Tag;
import com.nornetia.model.activity.ActivityType;
import com.nornetia.model.generic.GenericItem;
import com.nornetia.model.purchase.Purchase;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserCompact;
import com.nornetia.model.user.UserPreview;
import com.nornetia.util.UIUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ProgramPreview extends BaseModel implements GenericItem {

    public static final String TYPE = "program_simplified";
    public static final String TYPE_2 = "user_program_simplified";

    /**
     * Each boolean goes into the parcel as one byte, TRUE for true and FALSE for false. Reading
     * compares against TRUE, so any other byte reads as false.
     */
    private static final byte TRUE = (byte) 1;
    private static final byte FALSE = (byte) 0;

    @SerializedName("is_favorite")
    public boolean isFavorite;

    @SerializedName("can_favorite")
    public boolean canFavorite;

    @SerializedName("version_id")
    private String versionId;

    @SerializedName("author")
    public Author author;

    @SerializedName("name")
    public String name;

    @SerializedName("caption")
    private String caption;

    @SerializedName("url")
    public String url;

    @SerializedName("level")
    public String level;

    @SerializedName("goal")
    public String goal;

    @SerializedName("can_show_note")
    public boolean canShowNote;

    @SerializedName("can_edit_note")
    public boolean canEditNote;

    @SerializedName("activity")
    private ActivityType type;

    @SerializedName("purchase_v2")
    public Purchase purchase;

    @SerializedName("total_weeks")
    public int nbWeeks;

    @SerializedName("total_days")
    public int nbDays;

    @SerializedName("average_workout_by_week")
    public int nbAverageWorkoutsPerWeek;

    @SerializedName("average_workout_time")
    public int averageWorkoutDuration;

    @SerializedName("muscles_images")
    public ArrayList<Image> musclesImages;

    @SerializedName("images")
    public ArrayList<Image> images;

    @SerializedName("state")
    public ContentState state;

    @SerializedName("started_at")
    public String startedAt;

    @SerializedName("ended_at")
    public String endedAt;

    @SerializedName("achievement_days")
    public String achievementDays;

    /**
     * When this is non-null, most getters below answer from this nested preview instead of this
     * object's own fields, and isSrcProgram returns false.
     */
    @SerializedName("program")
    public ProgramPreview source;

    @SerializedName("user_program")
    public ProgramPreview userProgram;

    @SerializedName("is_locked")
    public boolean locked;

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

    @SerializedName("tags")
    public ArrayList<Tag> tags;


    /**
     * Like the other subscription getters, this answers from source whenever source is set, even
     * if this object has its own value. For example, if source is present and holds null, null is
     * returned.
     */
    public String getSubscriptionsInfo(){
        return source != null ? source.subscriptionsInfo : this.subscriptionsInfo;
    }

    public String getSubscriptionsTitle(){
        return source != null ? source.subscriptionsTitle : this.subscriptionsTitle;
    }

    public String getSubscriptionsCaption(){
        return source != null ? source.subscriptionsCaption : this.subscriptionsCaption;
    }

    public String getSubscriptionsUrl(){
        return source != null ? source.subscriptionsUrl : this.subscriptionsUrl;
    }

    public boolean needSubscription(){
        return source != null ? source.needSubscription : this.needSubscription;
    }

    public boolean isFavorite() {
        return source != null ? source.isFavorite : isFavorite;
    }

    /**
     * Writes to source when it is present, so isFavorite() reads the new value back. This object's
     * own isFavorite field, which equals compares, is then left unchanged.
     */
    public void setFavorite(boolean favorite) {
        if (source != null) {
            source.isFavorite = favorite;
        } else {
            isFavorite = favorite;
        }
    }

    /**
     * Returns a new list on each call, empty when tags is null, so callers can change it without
     * touching tags. Only this object's tags are used, never the source's.
     */
    public ArrayList<com.nornetia.ui.widget.chip.Tag> getTags() {
        final ArrayList<com.nornetia.ui.widget.chip.Tag> list = new ArrayList<>();

        if(tags != null){
            list.addAll(tags);
        }

        return list;

    }

    /**
     * True only for a non-null user whose id differs from the logged-in user's id; a null user
     * gives false.
     */
    public boolean isReadOnly(UserCompact user) {
        return user != null && user.id != User.getLoggedUser().id;
    }

    /**
     * Unlike the other getters, this prefers this object's own author and only falls back to
     * source's author when its own is null. Returns null when both are missing.
     */
    public Author getAuthor() {

        Author sourceAuthor = null;

        if(author != null){
            sourceAuthor = author;
        }else if(source != null){
            sourceAuthor = source.author;
        }

        return sourceAuthor;
    }

    public boolean canBeShared() {
        return false;
    }


    public long getSourceId() {
        return source != null ? source.id : id;
    }

    public String getName() {
        return source != null ? source.name : name;
    }

    public String getCaption() {
        return source != null ? source.caption : caption;
    }

    public Purchase getPurchase() {
        return source != null ? source.purchase : purchase;
    }


    /**
     * Picks the purchase's urlTitle only when all of these hold: this object's own
     * needSubscription field is false (source's flag is not consulted), a purchase exists
     * (source's when present), credits are not enabled on it, and urlTitle is non-empty. For
     * example, with needSubscription true the result is always defaultLabel.
     */
    public String getPurchaseLabel(String defaultLabel) {
        return !needSubscription
                && getPurchase() != null
                && !getPurchase().isCreditsEnabled() && !TextUtils.isEmpty(getPurchase().urlTitle)
                ? getPurchase().urlTitle : defaultLabel;
    }

    public boolean isPremium() {
        return source != null ? source.isPremium : isPremium;
    }

    public boolean isSrcProgram() {
        return source == null;
    }

    public ArrayList<Image> getImages() {
        return source != null ? source.images : images;
    }

    public Serializable getImageUri() {
        return getImageUri(User.getLoggedUser());
    }

    /**
     * Follows the source chain to the first preview that has no source, then builds the URL from
     * that preview's images through UIUtils. The user argument is only passed along the chain.
     */
    public Serializable getImageUri(UserPreview user) {
        return source != null
                ? source.getImageUri(user)
                : UIUtils.getLargeWideImageUrl(images);
    }

    public ProgramPreview() {
    }

    public ProgramPreview(final long id) {
        this(id, null, null);
    }

    /**
     * Each given image goes through its copy constructor into a new list; a null images argument
     * leaves this.images null.
     */
    public ProgramPreview(final long id, final String name, final ArrayList<Image> images) {

        this.id = id;
        this.name = name;

        if(images != null){
            this.images = new ArrayList<>();

            for (Image image : images) this.images.add(new Image(image));
        }

    }

    /**
     * Copies each declared field. author, type, purchase, source, userProgram and every image and
     * tag go through clone or their copy constructors, and null stays null, so nested previews are
     * copied recursively.
     */
    public ProgramPreview(ProgramPreview copy) {

        super(copy);

        this.isFavorite = copy.isFavorite;
        this.canFavorite = copy.canFavorite;
        this.versionId = copy.versionId;

        if(copy.author != null) this.author = copy.author.clone();

        this.name = copy.name;
        this.caption = copy.caption;
        this.url = copy.url;
        this.level = copy.level;
        this.goal = copy.goal;
        this.canShowNote = copy.canShowNote;
        this.canEditNote = copy.canEditNote;

        if(copy.type != null) this.type = new ActivityType(copy.type);

        if(copy.purchase != null) this.purchase = new Purchase(copy.purchase);

        this.nbWeeks = copy.nbWeeks;
        this.nbDays = copy.nbDays;
        this.nbAverageWorkoutsPerWeek = copy.nbAverageWorkoutsPerWeek;
        this.averageWorkoutDuration = copy.averageWorkoutDuration;

        if(copy.musclesImages != null){
            this.musclesImages = new ArrayList<>();
            for (Image image : copy.musclesImages) this.musclesImages.add(new Image(image));
        }

        if(copy.images != null){
            this.images = new ArrayList<>();
            for (Image image : copy.images) this.images.add(new Image(image));
        }

        this.state = copy.state;
        this.startedAt = copy.startedAt;
        this.endedAt = copy.endedAt;
        this.achievementDays = copy.achievementDays;

        if(copy.source != null) this.source = new ProgramPreview(copy.source);
        if(copy.userProgram != null) this.userProgram = new ProgramPreview(copy.userProgram);

        this.locked = copy.locked;
        this.isPremium = copy.isPremium;
        this.needSubscription = copy.needSubscription;
        this.subscriptionsInfo = copy.subscriptionsInfo;
        this.subscriptionsCaption = copy.subscriptionsCaption;
        this.subscriptionsTitle = copy.subscriptionsTitle;
        this.subscriptionsUrl = copy.subscriptionsUrl;

        if(copy.tags != null) {
            tags = new ArrayList<>();
            for (Tag tag : copy.tags) tags.add(new Tag(tag));
        }

    }


    @Override
    public boolean equals(Object obj) {

        // Any program preview with the same id and `isFavorite` flag is equal.
        if(!(obj instanceof ProgramPreview)) return false;

        final ProgramPreview other = (ProgramPreview) obj;

        return id == other.id && isFavorite == other.isFavorite;

    }

    // Implemented methods to make this class Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side without the other shifts every later read.
     */
    public ProgramPreview(Parcel in) {

        super(in);

        this.isFavorite = in.readByte() == TRUE;
        this.canFavorite = in.readByte() == TRUE;
        this.canShowNote = in.readByte() == TRUE;
        this.canEditNote = in.readByte() == TRUE;
        this.versionId = in.readString();
        this.author = in.readParcelable(Author.class.getClassLoader());
        this.name = in.readString();
        this.caption = in.readString();
        this.url = in.readString();
        this.level = in.readString();
        this.goal = in.readString();
        this.type = in.readParcelable(ActivityType.class.getClassLoader());
        this.purchase = in.readParcelable(Purchase.class.getClassLoader());
        this.nbWeeks = in.readInt();
        this.nbDays = in.readInt();
        this.nbAverageWorkoutsPerWeek = in.readInt();
        this.averageWorkoutDuration = in.readInt();
        // Both image lists, and tags below, are created before reading, so they are never null
        // after unparcelling.
        this.musclesImages = new ArrayList<>();
        in.readList(musclesImages, Image.class.getClassLoader());
        this.images = new ArrayList<>();
        in.readList(images, Image.class.getClassLoader());

        // state is preceded by a presence byte. When that byte reads FALSE, no int follows and
        // state stays null.
        final boolean state = in.readByte() == TRUE;

        if(state == true) this.state = ContentState.fromInteger(in.readInt());

        this.startedAt = in.readString();
        this.endedAt = in.readString();
        this.achievementDays = in.readString();
        // Nested previews are read through CREATOR, so a source chain is rebuilt recursively.
        this.source = in.readParcelable(ProgramPreview.class.getClassLoader());
        this.userProgram = in.readParcelable(ProgramPreview.class.getClassLoader());
        this.locked = in.readByte() == TRUE;
        this.isPremium = in.readByte() == TRUE;
        this.needSubscription = in.readByte() == TRUE;
        this.subscriptionsInfo = in.readString();
        this.subscriptionsCaption = in.readString();
        this.subscriptionsTitle = in.readString();
        this.subscriptionsUrl = in.readString();

        tags = new ArrayList<>();
        in.readList(tags, ProgramTag.class.getClassLoader());

    }

    /**
     * Must mirror the Parcel constructor field by field. After the superclass's fields come the
     * four flags, then strings, nested parcelables, counts, image lists, state, dates, nested
     * previews, subscription data and tags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        super.writeToParcel(dest, flags);

        dest.writeByte(isFavorite ? TRUE : FALSE);
        dest.writeByte(canFavorite ? TRUE : FALSE);
        dest.writeByte(canShowNote ? TRUE : FALSE);
        dest.writeByte(canEditNote ? TRUE : FALSE);
        dest.writeString(versionId);
        dest.writeParcelable(author, flags);
        dest.writeString(name);
        dest.writeString(caption);
        dest.writeString(url);
        dest.writeString(level);
        dest.writeString(goal);
        dest.writeParcelable(type, flags);
        dest.writeParcelable(purchase, flags);
        dest.writeInt(nbWeeks);
        dest.writeInt(nbDays);
        dest.writeInt(nbAverageWorkoutsPerWeek);
        dest.writeInt(averageWorkoutDuration);
        dest.writeList(musclesImages);
        dest.writeList(images);

        // A null state writes only FALSE; otherwise TRUE is followed by state.getValue(), matching
        // the conditional read in the Parcel constructor.
        if(state == null) dest.writeByte(FALSE);
        else{
            dest.writeByte(TRUE);
            dest.writeInt(state.getValue());
        }

        dest.writeString(startedAt);
        dest.writeString(endedAt);
        dest.writeString(achievementDays);
        dest.writeParcelable(source, flags);
        dest.writeParcelable(userProgram, flags);
        dest.writeByte((byte) (locked ? TRUE : FALSE));
        dest.writeByte((byte) (isPremium ? TRUE : FALSE));
        dest.writeByte((byte) (needSubscription ? TRUE : FALSE));
        dest.writeString(subscriptionsInfo);
        dest.writeString(subscriptionsCaption);
        dest.writeString(subscriptionsTitle);
        dest.writeString(subscriptionsUrl);
        dest.writeList(tags);
    }

    /**
     * Lets Parcel rebuild instances, including the nested source and userProgram read with
     * readParcelable.
     */
    public static final Parcelable.Creator<ProgramPreview> CREATOR = new Parcelable.Creator<ProgramPreview>() {
        @Override
        public ProgramPreview createFromParcel(Parcel in) {
            return new ProgramPreview(in);
        }

        @Override
        public ProgramPreview[] newArray(int size) {
            return new ProgramPreview[size];
        }
    };

}
