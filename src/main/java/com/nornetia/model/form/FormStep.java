/*
 * Describes one step of a form, mapped from JSON by Gson: its type, texts, bounds, choices, images
 * and answer value. It is passed between components as a Parcelable that adds its fields after the
 * BaseModel part. The parcel order differs from the declaration order, and the constructor and
 * writeToParcel must keep to the same one.
 */
package com.nornetia.model.form;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.BaseModel;
import com.nornetia.model.Image;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FormStep extends BaseModel {

    @SerializedName("type")
    public FormStepType type;

    @SerializedName("title")
    public String title;

    @SerializedName("description")
    public String description;

    @SerializedName("value")
    public String value;

    @SerializedName("required")
    public boolean required;

    @SerializedName("min")
    public String min;

    @SerializedName("max")
    public String max;

    @SerializedName("images")
    public ArrayList<Image> images;

    @SerializedName("choices")
    public ArrayList<Choice> choices;

    @SerializedName("btn")
    public String btn;

    /**
     * skipped has no SerializedName, so Gson maps it under its field name; it is still written to
     * and read from the parcel.
     */
    public boolean skipped;

    public FormStep() {
    }

    public FormStep(Parcel in) {
        super(in);
        // A presence byte comes before the type's ordinal, and 0 leaves type null; for example,
        // WELCOME is written as 1 then 9.
        if (in.readByte() == 1) {
            this.type = FormStepType.fromInteger(in.readInt());
        }
        this.required = in.readByte() == 1;
        this.min = in.readString();
        this.max = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.value = in.readString();
        this.btn = in.readString();
        // Both lists are created before readList fills them, so images and choices are non-null
        // after unparcelling.
        this.images = new ArrayList<>();
        in.readList(this.images, Image.class.getClassLoader());
        this.choices = new ArrayList<>();
        in.readList(this.choices, Choice.class.getClassLoader());
        this.skipped = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        if (type != null) {
            dest.writeByte((byte) 1);
            dest.writeInt(this.type.getValue());
        } else {
            dest.writeByte((byte) 0);
        }
        dest.writeByte((byte) (required ? 1 : 0));
        dest.writeString(this.min);
        dest.writeString(this.max);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.value);
        dest.writeString(this.btn);
        dest.writeList(this.images);
        dest.writeList(this.choices);
        dest.writeByte((byte) (skipped ? 1 : 0));
    }

    public static final Parcelable.Creator<FormStep> CREATOR = new Parcelable.Creator<FormStep>() {
        @Override
        public FormStep createFromParcel(Parcel in) {
            return new FormStep(in);
        }

        @Override
        public FormStep[] newArray(int size) {
            return new FormStep[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

}
