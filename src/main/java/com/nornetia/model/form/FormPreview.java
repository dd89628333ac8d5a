/*
 * A lightweight form model that holds the identity, author, state, step count and images, plus
 * links to a program and a nutrition plan. Gson maps it from JSON, and it is passed between
 * components as a Parcelable. The copy constructors build separate copies of the nested objects,
 * and the Parcel constructor reads fields back in exactly the order writeToParcel writes them.
 */
package com.nornetia.model.form;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Author;
import com.nornetia.model.ContentState;
import com.nornetia.model.Image;
import com.nornetia.model.generic.GenericItem;
import com.nornetia.model.nutritionplan.NutritionPlanPreview;
import com.nornetia.model.program.ProgramPreview;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FormPreview implements GenericItem {

    public static final String TYPE = "form_simplified";

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("author")
    public Author author;

    @SerializedName("state")
    public ContentState state;

    @SerializedName("user_program")
    public ProgramPreview program;

    @SerializedName("user_nutrition_plan")
    public NutritionPlanPreview plan;


    /**
     * stepsCount comes from JSON and is kept apart from any list of steps; nothing here recomputes
     * it.
     */
    @SerializedName("steps_count")
    public int stepsCount;

    @SerializedName("images")
    public ArrayList<Image> images;

    public FormPreview() {

    }

    /**
     * id, name and state are shared with the source. author is cloned, and images, program and
     * plan are rebuilt through their copy constructors; a null nested field stays null in the
     * copy.
     */
    public FormPreview(FormPreview form) {
        this.id = form.id;
        if (form.author != null) {
            this.author = form.author.clone();
        }
        this.name = form.name;
        this.stepsCount = form.stepsCount;
        this.state = form.state;
        if (form.images != null) {
            this.images = new ArrayList<>();
            for (Image image : form.images) {
                this.images.add(new Image(image));
            }
        }
        if (form.program != null) {
            this.program = new ProgramPreview(form.program);
        }
        if (form.plan != null) {
            this.plan = new NutritionPlanPreview(form.plan);
        }

    }

    /**
     * The caller's list is not kept; each element is copied with new Image(image), and a null list
     * leaves images null.
     */
    public FormPreview(String id, String name, ArrayList<Image> images) {
        this.id = id;
        this.name = name;
        if (images != null) {
            this.images = new ArrayList<>();
            for(Image image : images) {
                this.images.add(new Image(image));
            }
        }
    }

    /**
     * Reading order must match writeToParcel: id, author, name, stepsCount, a presence byte and
     * int for state, then images, program and plan.
     */
    public FormPreview(Parcel in) {
        id = in.readString();
        author = in.readParcelable(Author.class.getClassLoader());
        name = in.readString();
        stepsCount = in.readInt();
        if (in.readByte() == 1) {
            state = ContentState.fromInteger(in.readInt());
        }
        // The list is created before readList fills it, so images is never null after
        // unparcelling.
        images = new ArrayList<>();
        in.readList(images, Image.class.getClassLoader());
        program = in.readParcelable(ProgramPreview.class.getClassLoader());
        plan = in.readParcelable(NutritionPlanPreview.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(author, flags);
        dest.writeString(name);
        dest.writeInt(stepsCount);
        // A flag byte marks whether state is present, so a null state comes back as null instead
        // of being encoded as a number.
        if (state != null) {
            dest.writeByte((byte) 1);
            dest.writeInt(state.getValue());
        } else {
            dest.writeByte((byte) 0);
        }
        dest.writeList(images);
        dest.writeParcelable(program, flags);
        dest.writeParcelable(plan, flags);
    }

    public static final Parcelable.Creator<FormPreview> CREATOR = new Parcelable.Creator<FormPreview>() {
        @Override
        public FormPreview createFromParcel(Parcel in) {
            return new FormPreview(in);
        }

        @Override
        public FormPreview[] newArray(int size) {
            return new FormPreview[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
