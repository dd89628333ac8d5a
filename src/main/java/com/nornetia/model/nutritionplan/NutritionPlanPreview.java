/*
 * Models a nutrition plan preview that can also be a user's planned plan. When source is set, the
 * name, images, purchase, subscription info, week and day counts and tags are read from source,
 * while the state and dates always come from this object. The author getter prefers this object's
 * own author. The copy constructor rebuilds nested objects, following source recursively, and the
 * Parcel constructor mirrors writeToParcel field by field, ending with a nested parcel of source.
 */
package com.nornetia.model.nutritionplan;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Author;
import com.nornetia.model.ContentState;
import com.nornetia.model.Image;
import com.nornetia.model.Tag;
import com.nornetia.model.generic.GenericItem;
import com.nornetia.model.nutrition.DietPreviewItem;
import com.nornetia.model.purchase.Purchase;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Preview of a nutrition plan. A plan planned by the user has a state and dates, and wraps the
 * original plan in `source`; the getters then read the original's fields.
 */
public class NutritionPlanPreview extends DietPreviewItem implements GenericItem {

    public static final String TYPE = "nutrition_plan_simplified";
    public static final String TYPE_2 = "user_nutrition_plan_simplified";

    @SerializedName("is_favorite")
    public boolean isFavorite;

    @SerializedName("can_favorite")
    public boolean canFavorite;

    @SerializedName("author")
    public Author author;

    @SerializedName("name")
    public String name;

    @SerializedName("images")
    public ArrayList<Image> images;

    @SerializedName("state")
    public ContentState state;

    @SerializedName("started_at")
    public String startedAt;

    @SerializedName("ended_at")
    public String endedAt;

    @SerializedName("total_weeks")
    public int nbWeeks;

    @SerializedName("total_days")
    public int nbDays;

    @SerializedName("purchase_v2")
    public Purchase purchase;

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
     * The getters below read this object's fields directly, so they look only one level deep and
     * never follow a source of the source.
     */
    @SerializedName("nutrition_plan")
    public NutritionPlanPreview source;

    public NutritionPlanPreview() {
    }

    /**
     * Only the id is set; name and images stay null.
     */
    public NutritionPlanPreview(long id) {
        this(id, null, null);
    }

    public NutritionPlanPreview(long id, String name, ArrayList<Image> images) {
        this.id = id;
        this.name = name;
        // Each image goes through Image's copy constructor into a new list, so the caller's list
        // is not shared; a null list leaves images null.
        if (images != null) {
            this.images = new ArrayList<>();
            for (Image image : images) this.images.add(new Image(image));
        }
    }

    /**
     * Deep copy of the author, purchase, images, tags and source.
     */
    public NutritionPlanPreview(NutritionPlanPreview copy) {
        super(copy);
        isFavorite = copy.isFavorite;
        canFavorite = copy.canFavorite;
        author = copy.author != null ? copy.author.clone() : null;
        name = copy.name;
        if (copy.images != null) {
            images = new ArrayList<>();
            for (Image image : copy.images) images.add(new Image(image));
        }
        state = copy.state;
        startedAt = copy.startedAt;
        endedAt = copy.endedAt;
        nbWeeks = copy.nbWeeks;
        nbDays = copy.nbDays;
        purchase = copy.purchase != null ? new Purchase(copy.purchase) : null;
        isPremium = copy.isPremium;
        needSubscription = copy.needSubscription;
        subscriptionsInfo = copy.subscriptionsInfo;
        subscriptionsCaption = copy.subscriptionsCaption;
        subscriptionsTitle = copy.subscriptionsTitle;
        subscriptionsUrl = copy.subscriptionsUrl;
        if (copy.tags != null) {
            tags = new ArrayList<>();
            for (Tag tag : copy.tags) tags.add(new Tag(tag));
        }
        // The source is copied with this same constructor, so nested sources are copied level by
        // level.
        source = copy.source != null ? new NutritionPlanPreview(copy.source) : null;
    }

    public NutritionPlanPreview(Parcel in) {
        super(in);
        // Each boolean travels as one byte, 1 for true, so the read compares the byte against 1.
        isFavorite = in.readByte() == 1;
        canFavorite = in.readByte() == 1;
        author = in.readParcelable(Author.class.getClassLoader());
        name = in.readString();
        // The list is created before reading, so images, and likewise tags, are never null after
        // unparcelling, even when they were null when written.
        images = new ArrayList<>();
        in.readList(images, Image.class.getClassLoader());
        // A presence byte comes before the state: 0 means null, and 1 means an int follows that
        // ContentState.fromInteger turns back into the value written with getValue.
        if (in.readByte() == 1) {
            state = ContentState.fromInteger(in.readInt());
        }
        startedAt = in.readString();
        endedAt = in.readString();
        nbWeeks = in.readInt();
        nbDays = in.readInt();
        purchase = in.readParcelable(Purchase.class.getClassLoader());
        isPremium = in.readByte() == 1;
        needSubscription = in.readByte() == 1;
        subscriptionsInfo = in.readString();
        subscriptionsCaption = in.readString();
        subscriptionsTitle = in.readString();
        subscriptionsUrl = in.readString();
        tags = new ArrayList<>();
        in.readList(tags, Tag.class.getClassLoader());
        // Counterpart of the last writeParcelable in writeToParcel; a null source is written as
        // null and read back as null.
        source = in.readParcelable(NutritionPlanPreview.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly; adding a field to only
        // one of the two shifts every later read.
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (isFavorite ? 1 : 0));
        dest.writeByte((byte) (canFavorite ? 1 : 0));
        dest.writeParcelable(author, flags);
        dest.writeString(name);
        dest.writeList(images);
        if (state != null) {
            dest.writeByte((byte) 1);
            dest.writeInt(state.getValue());
        } else {
            dest.writeByte((byte) 0);
        }
        dest.writeString(startedAt);
        dest.writeString(endedAt);
        dest.writeInt(nbWeeks);
        dest.writeInt(nbDays);
        dest.writeParcelable(purchase, flags);
        dest.writeByte((byte) (isPremium ? 1 : 0));
        dest.writeByte((byte) (needSubscription ? 1 : 0));
        dest.writeString(subscriptionsInfo);
        dest.writeString(subscriptionsCaption);
        dest.writeString(subscriptionsTitle);
        dest.writeString(subscriptionsUrl);
        dest.writeList(tags);
        dest.writeParcelable(source, flags);
    }

    /**
     * The state of the user's plan; null for a plan that is not planned.
     */
    public ContentState getState() {
        return state;
    }

    /**
     * When source is set, its name is returned even if that name is null and this object has one
     * of its own.
     */
    public String getName() {
        return source != null ? source.name : name;
    }

    public ArrayList<Image> getImages() {
        return source != null ? source.images : images;
    }

    /**
     * Unlike the other getters, this object's own author wins and source's author is only the
     * fallback; for example, a null author with a source author X returns X.
     */
    public Author getAuthor() {
        return author != null ? author : (source != null ? source.author : null);
    }

    public Purchase getPurchase() {
        return source != null ? source.purchase : purchase;
    }

    public String getSubscriptionsInfo() {
        return source != null ? source.subscriptionsInfo : subscriptionsInfo;
    }

    public int getNbWeeks() {
        return source != null ? source.nbWeeks : nbWeeks;
    }

    public int getNbDays() {
        return source != null ? source.nbDays : nbDays;
    }

    /**
     * A new list on every call, empty when there are no tags.
     */
    public ArrayList<com.nornetia.ui.widget.chip.Tag> getTags() {
        final ArrayList<com.nornetia.ui.widget.chip.Tag> list = new ArrayList<>();
        // The tags come from source whenever source is set; model tags are added straight into the
        // chip list, so a model Tag is a kind of chip Tag.
        final ArrayList<Tag> own = source != null ? source.tags : tags;
        if (own != null) {
            list.addAll(own);
        }
        return list;
    }

    public static final Parcelable.Creator<NutritionPlanPreview> CREATOR = new Parcelable.Creator<NutritionPlanPreview>() {
        public NutritionPlanPreview createFromParcel(Parcel in) {
            return new NutritionPlanPreview(in);
        }

        public NutritionPlanPreview[] newArray(int size) {
            return new NutritionPlanPreview[size];
        }
    };
}
