/*
 * Models the summary of a food: name, brand, favorite state, author, source, nutrients, images,
 * serving and a linked meal or nutrition plan, filled from JSON by the SerializedName keys. The
 * copy constructor makes new copies of nested objects, and equals compares the parent's fields
 * plus name, brand, barcode, serving and favorite state. The is and can methods derive permissions
 * from source and author, and isMine depends on the logged-in user. Parcelling follows one field
 * order shared by writeToParcel and the Parcel constructor, with the parent's fields first.
 */
package com.nornetia.model.food;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nornetia.model.Author;
import com.nornetia.model.Image;
import com.nornetia.model.meal.MealLinked;
import com.nornetia.model.nutrition.DietPreviewItem;
import com.nornetia.model.nutrition.Nutrients;
import com.nornetia.model.nutrition.Serving;
import com.nornetia.model.nutritionplan.NutritionPlanLinked;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserPreview;
import com.nornetia.ui.widget.chip.BasicTag;
import com.nornetia.ui.widget.chip.Tag;
import com.nornetia.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FoodPreview extends DietPreviewItem {
    public static final String TYPE = "food";

    @SerializedName("name")
    public String name;

    @SerializedName("is_favorite")
    public boolean isFavorite;

    @SerializedName("can_favorite")
    public boolean canFavorite;

    @SerializedName("author")
    public Author author;

    @SerializedName("brand")
    public String brand;

    @SerializedName("store_url")
    public String storeUrl;

    /**
     * Read by isOff and isCertified, which look for the values "off" and "mine".
     */
    @SerializedName("source")
    private String source;

    @SerializedName("nutrients")
    public Nutrients nutrients;

    @SerializedName("images")
    public ArrayList<Image> images;

    @SerializedName("barcode")
    public String barcode;

    @SerializedName("serving")
    public Serving serving;

    @SerializedName("energy")
    public String energy;

    @SerializedName("meal")
    public MealLinked meal;

    @SerializedName("nutrition_plan")
    public NutritionPlanLinked plan;

    public FoodPreview() {
        super();
    }

    public FoodPreview(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public FoodPreview(FoodPreview food) {
        // Nested objects go through their own copy constructors or clone instead of being shared
        // by reference, and null ones stay null; strings are shared since they are immutable.
        super(food);

        isFavorite = food.isFavorite;
        canFavorite = food.canFavorite;

        if (food.author != null) {
            author = food.author.clone();
        }

        name = food.name;
        brand = food.brand;
        storeUrl = food.storeUrl;
        source = food.source;
        barcode = food.barcode;
        energy = food.energy;

        if (food.nutrients != null) {
            nutrients = new Nutrients(food.nutrients);
        }

        if (food.images != null) {
            images = new ArrayList<>();
            for (Image image : food.images) {
                images.add(new Image(image));
            }
        }

        if (food.serving != null) {
            serving = new Serving(food.serving);
        }

        if (food.meal != null) {
            meal = new MealLinked(food.meal);
        }

        if (food.plan != null) {
            plan = new NutritionPlanLinked(food.plan);
        }
    }

    public long getPlanId() {
        // -1 stands for no linked nutrition plan.
        return (plan != null) ? plan.id : -1;
    }

    public ArrayList<Tag> getTags() {
        ArrayList<Tag> tags = new ArrayList<>();
        // Only the brand becomes a tag; with no brand the list is empty, not null.
        if (!TextUtils.isEmpty(brand)) {
            tags.add(new BasicTag(brand));
        }
        return tags;
    }

    /**
     * On top of the parent's equality, compare name, brand, barcode, serving and favorite state
     */
    @Override
    public boolean equals(Object object) {
        // Null and non-FoodPreview arguments are never equal.
        if (!(object instanceof FoodPreview)) {
            return false;
        }
        FoodPreview item = (FoodPreview) object;

        if (!super.equals(object)) {
            return false;
        }

        if (!StringUtils.equals(name, item.name)) {
            return false;
        }
        if (!StringUtils.equals(brand, item.brand)) {
            return false;
        }
        if (!StringUtils.equals(barcode, item.barcode)) {
            return false;
        }
        // Passes when both servings are the same reference, including both null; otherwise this
        // serving must be non-null and equal the other, so one null and one set serving are
        // unequal.
        if (serving != item.serving && (serving == null || !serving.equals(item.serving))) {
            return false;
        }

        return isFavorite == item.isFavorite;
    }

    public boolean isCertified() {
        // True only when source is set and is neither "off" nor "mine", and the author is not the
        // logged-in user.
        return !isMine() && !isOff() && !TextUtils.isEmpty(source) && !source.equals("mine");
    }

    public boolean canBeDuplicated() {
        return isOff();
    }

    public boolean isMine() {
        // Short-circuits, so User.getLoggedUser() is only called when the author is a UserPreview;
        // the two ids are then compared by value.
        return (author instanceof UserPreview && author.id == User.getLoggedUser().id);
    }

    public boolean isOff() {
        return (!TextUtils.isEmpty(source) && source.equals("off"));
    }

    public boolean canBeUpdated() {
        // Mine or "off" foods can be updated, while canBeDuplicated allows only "off" ones.
        return isMine() || isOff();
    }

    public boolean canBeShared() {
        return false;
    }

    //region Parcelable


    public FoodPreview(Parcel in) {
        // After the parent's fields the order is the two favorite flags, author, name, brand,
        // storeUrl, source, nutrients, images, barcode, serving, energy, meal, plan; writeToParcel
        // writes exactly this order.
        super(in);

        // Booleans are stored as one byte each, 1 for true and 0 for false.
        isFavorite = in.readByte() == 1;
        canFavorite = in.readByte() == 1;

        author = in.readParcelable(Author.class.getClassLoader());

        name = in.readString();
        brand = in.readString();
        storeUrl = in.readString();
        source = in.readString();

        nutrients = in.readParcelable(Nutrients.class.getClassLoader());

        // readList appends into the list it is given, so a fresh list is made first and images is
        // a list after unparcelling.
        images = new ArrayList<>();
        in.readList(images, Image.class.getClassLoader());

        barcode = in.readString();

        serving = in.readParcelable(Serving.class.getClassLoader());

        energy = in.readString();

        meal = in.readParcelable(MealLinked.class.getClassLoader());
        plan = in.readParcelable(NutritionPlanLinked.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeByte((byte) (isFavorite ? 1 : 0));
        dest.writeByte((byte) (canFavorite ? 1 : 0));

        dest.writeParcelable(author, flags);

        dest.writeString(name);
        dest.writeString(brand);
        dest.writeString(storeUrl);
        dest.writeString(source);

        dest.writeParcelable(nutrients, flags);
        dest.writeList(images);

        dest.writeString(barcode);

        dest.writeParcelable(serving, flags);

        dest.writeString(energy);

        dest.writeParcelable(meal, flags);
        dest.writeParcelable(plan, flags);
    }

    public static final Parcelable.Creator<FoodPreview> CREATOR = new Parcelable.Creator<FoodPreview>() {
        @Override
        public FoodPreview createFromParcel(Parcel in) {
            return new FoodPreview(in);
        }

        @Override
        public FoodPreview[] newArray(int size) {
            return new FoodPreview[size];
        }
    };
    //endregion
}
