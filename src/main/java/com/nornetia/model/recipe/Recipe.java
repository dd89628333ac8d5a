/*
 * Extends the recipe preview with the full recipe content, and supports deep copies and Parcel
 * transfer. In the Parcel the preview's own fields come first, then this class's fields in a fixed
 * order. Groups are not parcelled, so a parcelled recipe comes back without ingredients or steps.
 * The helpers read groups and purchase to decide what to show and to mark the purchase as done.
 */
package com.nornetia.model.recipe;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nornetia.model.Tag;
import com.nornetia.model.nutrition.Nutrients;
import com.nornetia.model.purchase.Purchase;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A whole recipe: its preview with the description, times, level, tips, nutrients for the given
 * number of servings and the groups of ingredients and preparation steps.
 */
public class Recipe extends RecipePreview {

    public static final String TYPE = "recipe";

    @SerializedName("description")
    public String description;

    @SerializedName("preparation_time")
    public int preparationTime;

    @SerializedName("cooking_time")
    public int cookingTime;

    @SerializedName("level")
    public String level;

    @SerializedName("tips")
    public String tips;

    @SerializedName("tags")
    public ArrayList<Tag> tags;

    @SerializedName("nutrients")
    public Nutrients nutrients;

    @SerializedName("groups")
    public ArrayList<RecipeGroup> groups;

    @SerializedName("purchase_v2")
    public Purchase purchase;

    @SerializedName("is_premium")
    public boolean isPremium;

    @SerializedName("need_subscription")
    public boolean needSubscription;

    @SerializedName("subscriptions_info")
    public String subscriptionsInfo;

    public Recipe() {
    }

    /**
     * Builds a recipe from a preview alone. Every recipe-only field stays at its default (null, 0
     * or false) until it is filled.
     */
    public Recipe(RecipePreview preview) {
        super(preview);
    }

    /**
     * Deep copy, nutrients and groups included, so that scaling the copy leaves the source as it
     * is.
     */
    public Recipe(Recipe other) {
        super(other);
        description = other.description;
        preparationTime = other.preparationTime;
        cookingTime = other.cookingTime;
        level = other.level;
        tips = other.tips;
        if (other.tags != null) {
            tags = new ArrayList<>();
            // Each tag is copied with Tag's copy constructor, so editing a copied tag leaves the
            // source's tags alone. A null list stays null.
            for (Tag tag : other.tags) tags.add(new Tag(tag));
        }
        nutrients = other.nutrients != null ? new Nutrients(other.nutrients) : null;
        if (other.groups != null) {
            groups = new ArrayList<>();
            for (RecipeGroup group : other.groups) groups.add(new RecipeGroup(group));
        }
        purchase = other.purchase != null ? new Purchase(other.purchase) : null;
        isPremium = other.isPremium;
        needSubscription = other.needSubscription;
        subscriptionsInfo = other.subscriptionsInfo;
    }

    /**
     * The groups are not parcelled; the recipe screen gets them again from the server.
     */
    public Recipe(Parcel in) {
        super(in);
        description = in.readString();
        preparationTime = in.readInt();
        cookingTime = in.readInt();
        level = in.readString();
        tips = in.readString();
        // tags is created before readList fills it, so after reading it is a list and never null.
        tags = new ArrayList<>();
        in.readList(tags, Tag.class.getClassLoader());
        nutrients = in.readParcelable(Nutrients.class.getClassLoader());
        purchase = in.readParcelable(Purchase.class.getClassLoader());
        isPremium = in.readByte() == 1;
        needSubscription = in.readByte() == 1;
        subscriptionsInfo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields are written first because the Parcel constructor hands the same Parcel to
        // super(in) before it reads its own fields. Groups are not written at all.
        super.writeToParcel(dest, flags);
        dest.writeString(description);
        dest.writeInt(preparationTime);
        dest.writeInt(cookingTime);
        dest.writeString(level);
        dest.writeString(tips);
        dest.writeList(tags);
        dest.writeParcelable(nutrients, flags);
        dest.writeParcelable(purchase, flags);
        dest.writeByte((byte) (isPremium ? 1 : 0));
        dest.writeByte((byte) (needSubscription ? 1 : 0));
        dest.writeString(subscriptionsInfo);
    }

    public String getLevel() {
        return level;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public boolean isPremium() {
        return isPremium;
    }

    /**
     * Sharing is turned off for every recipe, whatever its fields hold.
     */
    public boolean canBeShared() {
        return false;
    }

    /**
     * True when at least one group has a preparation step with text.
     */
    public boolean preparationAvailable() {
        if (groups != null) {
            for (RecipeGroup group : groups) {
                if (group.preparations != null) {
                    for (RecipePreparation preparation : group.preparations) {
                        // TextUtils.isEmpty treats null and zero-length text as empty, so those
                        // steps don't count; a step made only of spaces still counts.
                        if (!TextUtils.isEmpty(preparation.text)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * The store title of the purchase when the recipe is bought alone, else the given label.
     */
    public String getPurchaseLabel(String defaultLabel) {
        // The store title is used only when all four checks pass: no subscription is needed, a
        // purchase exists, it is not a credit purchase, and its urlTitle has text. For example,
        // with needSubscription false, a store purchase and urlTitle set, the result is urlTitle;
        // the same recipe bought with credits returns defaultLabel.
        return !needSubscription && getPurchase() != null && !getPurchase().isCreditsEnabled()
                && !TextUtils.isEmpty(getPurchase().urlTitle) ? getPurchase().urlTitle : defaultLabel;
    }

    public void setPurchaseSuccessful() {
        // Without a purchase nothing happens. Otherwise only isPurchased changes, so a Recipe
        // copied earlier keeps its own flag, because the copy holds its own Purchase.
        if (getPurchase() != null) {
            getPurchase().isPurchased = true;
        }
    }

    /**
     * A new list on every call, empty when there are no tags.
     */
    public ArrayList<com.nornetia.ui.widget.chip.Tag> getTags() {
        final ArrayList<com.nornetia.ui.widget.chip.Tag> list = new ArrayList<>();
        if (tags != null) {
            // The recipe's own Tag objects are added, not copies, so changing one through the
            // returned list changes this recipe's tag.
            list.addAll(tags);
        }
        return list;
    }

    public static final Parcelable.Creator<Recipe> CREATOR = new Parcelable.Creator<Recipe>() {
        public Recipe createFromParcel(Parcel in) {
            return new Recipe(in);
        }

        public Recipe[] newArray(int size) {
            return new Recipe[size];
        }
    };
}
