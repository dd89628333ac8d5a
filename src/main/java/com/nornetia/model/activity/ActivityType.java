/*
 * Models one activity type as read from JSON by Gson, with a deep-copy constructor and Android
 * Parcel support. The static helpers sort a type, or a bare id string, into body-building or cross
 * training by comparing ids. Parcel reading and writing go field by field in one fixed order, so
 * both sides must change together.
 */
package com.nornetia.model.activity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nornetia.model.Image;
import com.nornetia.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityType implements Parcelable, Serializable {

    /**
     * Same value that isBodyBuildingTraining compares against.
     */
    public static final String BODYBUILDING_ID = "42";
    /**
     * Same value that isCrossTraining compares against.
     */
    public static final String CROSS_TRAINING_ID = "21";

    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("description")
    public String description;
    @SerializedName("images")
    public ArrayList<Image> images;
    @SerializedName("distance")
    public boolean distance;
    @SerializedName("steps")
    public boolean steps;
    @SerializedName("met")
    public float met;

    /**
     * Not copied by the copy constructor and not written to the parcel, so a copy or an
     * unparcelled object always starts with false.
     */
    public boolean isSelected;

    // CONSTRUCTORS ///////////////////////////////////////////////////////////

    public ActivityType() {
    }

    /**
     * Copies field by field; each Image is rebuilt through its own copy constructor, so the new
     * list is not shared with the source, and a null images list stays null.
     */
    public ActivityType(ActivityType another) {
        id = another.id;
        name = another.name;
        description = another.description;

        if (another.images != null) {
            images = new ArrayList<>();
            for (Image image : another.images) {
                images.add(new Image(image));
            }
        }

        distance = another.distance;
        steps = another.steps;
        met = another.met;
    }

    /**
     * A null type counts as body-building, so callers with no type fall into the body-building
     * branch.
     */
    public static boolean isBodyBuildingTraining(ActivityType t) {
        return t == null || isBodyBuildingTraining(t.id);
    }

    /**
     * True for a null or empty id, for "0" and for "42". For example, "" gives true and "21" gives
     * false.
     */
    public static boolean isBodyBuildingTraining(String trainingTypeId) {
        return TextUtils.isEmpty(trainingTypeId) ||
                StringUtils.equals(trainingTypeId, "0") ||
                StringUtils.equals(trainingTypeId, "42");
    }

    /**
     * A null type is never cross training, which is the opposite default from
     * isBodyBuildingTraining.
     */
    public static boolean isCrossTraining(ActivityType t) {
        return t != null && isCrossTraining(t.id);
    }

    public static boolean isCrossTraining(String crossTrainingPlanId) {
        return StringUtils.equals(crossTrainingPlanId, "21");
    }


    // PARCELABLE /////////////////////////////////////////////////////////////

    public static final Parcelable.Creator<ActivityType> CREATOR = new Parcelable.Creator<ActivityType>() {

        @Override
        public ActivityType createFromParcel(Parcel source) {
            return new ActivityType(source);
        }

        @Override
        public ActivityType[] newArray(int size) {
            return new ActivityType[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes. After this constructor, images is never
     * null.
     */
    public ActivityType(Parcel parcel) {
        id = parcel.readString();
        name = parcel.readString();
        description = parcel.readString();

        images = new ArrayList<>();
        parcel.readList(images, Image.class.getClassLoader());

        // Booleans travel as one byte, 1 for true and 0 for false.
        distance = parcel.readByte() == 1;
        steps = parcel.readByte() == 1;
        met = parcel.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeList(images);
        dest.writeByte((byte) (distance ? 1 : 0));
        dest.writeByte((byte) (steps ? 1 : 0));
        dest.writeFloat(met);
    }
}
