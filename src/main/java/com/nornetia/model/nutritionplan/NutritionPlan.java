/*
 * Models a full nutrition plan on top of its preview, adding a description, a recipe count, notes
 * and attached files. Copying and parcelling both handle the preview part first and then these
 * four fields, so the parcel layout is the preview's data followed by the description, recipe
 * count, notes and files. The description, recipe and file getters read from the wrapped source
 * plan when that source is a full plan. setPurchaseSuccessful changes the purchase and the files
 * that those getters return.
 */
package com.nornetia.model.nutritionplan;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.note.File;
import com.nornetia.util.UIUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A whole nutrition plan: its preview with the description, the number of recipes and the
 * attached files.
 */
public class NutritionPlan extends NutritionPlanPreview {

    public static final String TYPE = "nutrition_plan";

    @SerializedName("description")
    public String description;

    @SerializedName("recipes_count")
    public int nbRecipes;

    @SerializedName("files")
    public ArrayList<File> files;

    @SerializedName("notes")
    public String notes;

    public NutritionPlan() {
    }

    public NutritionPlan(NutritionPlanPreview preview) {
        super(preview);
    }

    /**
     * The file list is rebuilt with each element passed through File's copy constructor, so adding
     * or removing files on the copy leaves the original list as it was; a null list stays null.
     */
    public NutritionPlan(NutritionPlan copy) {
        super(copy);
        description = copy.description;
        nbRecipes = copy.nbRecipes;
        notes = copy.notes;
        if (copy.files != null) {
            files = new ArrayList<>();
            for (File file : copy.files) files.add(new File(file));
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes; the file list is created before reading, so
     * files is never null after unparcelling.
     */
    public NutritionPlan(Parcel in) {
        super(in);
        description = in.readString();
        nbRecipes = in.readInt();
        notes = in.readString();
        files = new ArrayList<>();
        in.readList(files, File.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(description);
        dest.writeInt(nbRecipes);
        dest.writeString(notes);
        dest.writeList(files);
    }

    /**
     * Falls back to the own field when source is null or only a preview; for example, a planned
     * plan whose source was parsed as a plain NutritionPlanPreview returns its own description.
     */
    public String getDescription() {
        return source instanceof NutritionPlan ? ((NutritionPlan) source).description : description;
    }

    public int getNbRecipes() {
        return source instanceof NutritionPlan ? ((NutritionPlan) source).nbRecipes : nbRecipes;
    }

    public ArrayList<File> getFiles() {
        return source instanceof NutritionPlan ? ((NutritionPlan) source).files : files;
    }

    /**
     * The start and end dates are always read from this object and never from source, unlike the
     * getters above.
     */
    public String getStartedAt() {
        return startedAt;
    }

    public String getEndedAt() {
        return endedAt;
    }

    public Serializable getImageUri() {
        return UIUtils.getLargeWideImageUrl(getImages());
    }

    /**
     * Once bought, the purchase reads as done and the files open.
     */
    public void setPurchaseSuccessful() {
        // getPurchase and getFiles may return the source plan's objects, so this marks those
        // objects as bought and opened.
        if (getPurchase() != null) {
            getPurchase().isPurchased = true;
        }
        if (getFiles() != null) {
            for (File file : getFiles()) {
                file.openDisabled = false;
            }
        }
    }

    public static final Parcelable.Creator<NutritionPlan> CREATOR = new Parcelable.Creator<NutritionPlan>() {
        public NutritionPlan createFromParcel(Parcel in) {
            return new NutritionPlan(in);
        }

        public NutritionPlan[] newArray(int size) {
            return new NutritionPlan[size];
        }
    };
}
