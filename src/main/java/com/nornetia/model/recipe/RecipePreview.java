/*
 * Models the preview of a recipe shown in lists and in the diary, on top of DietPreviewItem, and
 * supports deep copies and Parcel transfer. In the Parcel its fields follow the parent's fields,
 * in the same order on both sides. Images are a list of ImagesList lists, so they are parcelled as
 * a count followed by one typed list per entry. The Parcel constructor reads them back into new
 * ImagesList objects.
 */
package com.nornetia.model.recipe;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Author;
import com.nornetia.model.Image;
import com.nornetia.model.ImagesList;
import com.nornetia.model.generic.GenericItem;
import com.nornetia.model.nutrition.DietPreviewItem;
import com.nornetia.model.nutritionplan.NutritionPlanLinked;
import com.nornetia.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Preview of a recipe: its name, pictures, number of servings and energy. In the diary, plan is
 * the nutrition plan the recipe comes from.
 */
public class RecipePreview extends DietPreviewItem implements GenericItem {

    public static final String TYPE = "recipe_simplified";

    @SerializedName("name")
    public String name;

    @SerializedName("author")
    public Author author;

    @SerializedName("images")
    public ArrayList<ImagesList> images;

    @SerializedName("number_of_servings")
    public float nbOfServings;

    @SerializedName("energy")
    public String energy;

    @SerializedName("is_favorite")
    public boolean isFavorite;

    @SerializedName("can_favorite")
    public boolean canFavorite;

    @SerializedName("nutrition_plan")
    public NutritionPlanLinked plan;

    public RecipePreview() {
    }

    /**
     * Only the inherited id is set. Every other field keeps its default: nbOfServings is 0 and
     * plan is null, so getPlanId returns -1.
     */
    public RecipePreview(long id) {
        this.id = id;
    }

    public RecipePreview(RecipePreview other) {
        super(other);
        name = other.name;
        // Each image list and image is rebuilt, and plan gets its own NutritionPlanLinked, so
        // changing these on the copy leaves the source alone. author comes from its clone method.
        author = other.author != null ? other.author.clone() : null;
        if (other.images != null) {
            images = new ArrayList<>();
            for (ImagesList list : other.images) {
                ImagesList copy = new ImagesList();
                for (Image image : list) copy.add(new Image(image));
                images.add(copy);
            }
        }
        nbOfServings = other.nbOfServings;
        energy = other.energy;
        isFavorite = other.isFavorite;
        canFavorite = other.canFavorite;
        plan = other.plan != null ? new NutritionPlanLinked(other.plan) : null;
    }

    public RecipePreview(Parcel in) {
        super(in);
        name = in.readString();
        author = in.readParcelable(Author.class.getClassLoader());
        images = new ArrayList<>();
        // The count written first says how many typed lists follow. A null images list is written
        // as 0, so it comes back as an empty list, not null.
        final int imagesCount = in.readInt();
        for (int i = 0; i < imagesCount; i++) {
            ImagesList list = new ImagesList();
            in.readTypedList(list, Image.CREATOR);
            images.add(list);
        }
        nbOfServings = in.readFloat();
        energy = in.readString();
        isFavorite = in.readByte() == 1;
        canFavorite = in.readByte() == 1;
        plan = in.readParcelable(NutritionPlanLinked.class.getClassLoader());
    }

    /**
     * Id of the nutrition plan the recipe comes from, or -1 when it comes from none.
     */
    public long getPlanId() {
        return plan != null ? plan.id : -1;
    }

    public static String formatNbOfServingToString(float nbOfServings) {
        return StringUtils.formatNbOfServing(nbOfServings);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first, matching super(in) at the start of the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeParcelable(author, flags);
        // Writing 0 for a null list keeps the count in step with the lists that follow, since the
        // reading loop reads exactly that many.
        dest.writeInt(images != null ? images.size() : 0);
        if (images != null) {
            for (ImagesList list : images) {
                // Each ImagesList holds Image objects, so it is written as a typed list and read
                // back with Image.CREATOR.
                dest.writeTypedList(list);
            }
        }
        dest.writeFloat(nbOfServings);
        dest.writeString(energy);
        dest.writeByte((byte) (isFavorite ? 1 : 0));
        dest.writeByte((byte) (canFavorite ? 1 : 0));
        dest.writeParcelable(plan, flags);
    }

    public static final Parcelable.Creator<RecipePreview> CREATOR = new Parcelable.Creator<RecipePreview>() {
        public RecipePreview createFromParcel(Parcel in) {
            return new RecipePreview(in);
        }

        public RecipePreview[] newArray(int size) {
            return new RecipePreview[size];
        }
    };
}
