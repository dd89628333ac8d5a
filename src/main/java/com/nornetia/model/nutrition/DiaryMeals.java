/*
 * Groups the nine meal slots of a diary day under their JSON keys, and any slot may be null. The
 * copy constructor deep-copies each non-null slot through DiaryMeal's copy constructor. Parceling
 * writes all nine slots in one fixed order, and the Parcel constructor reads them back in that
 * same order.
 */
package com.nornetia.model.nutrition;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DiaryMeals implements Parcelable, Serializable {

    @SerializedName("breakfast")
    public DiaryMeal breakfast;

    @SerializedName("morning_snacks")
    public DiaryMeal morningSnacks;

    @SerializedName("lunch")
    public DiaryMeal lunch;

    @SerializedName("afternoon_snacks")
    public DiaryMeal afternoonSnacks;

    @SerializedName("dinner")
    public DiaryMeal dinner;

    /**
     * Unlike the other slots this one is private, so code outside the class cannot read it. Gson
     * still fills it, and it is copied and parceled like the rest.
     */
    @SerializedName("evening_snacks")
    private DiaryMeal eveningSnacks;

    @SerializedName("training")
    public DiaryMeal training;

    @SerializedName("pre_training")
    public DiaryMeal preTraining;

    @SerializedName("post_training")
    public DiaryMeal postTraining;

    /**
     * Every slot starts null.
     */
    public DiaryMeals() {
        super();
    }

    /**
     * A null slot in the source stays null in the copy instead of being passed to DiaryMeal's copy
     * constructor.
     */
    public DiaryMeals(DiaryMeals diaryMeals) {
        if (diaryMeals.breakfast != null) {
            this.breakfast = new DiaryMeal(diaryMeals.breakfast);
        }
        if (diaryMeals.morningSnacks != null) {
            this.morningSnacks = new DiaryMeal(diaryMeals.morningSnacks);
        }
        if (diaryMeals.lunch != null) {
            this.lunch = new DiaryMeal(diaryMeals.lunch);
        }
        if (diaryMeals.afternoonSnacks != null) {
            this.afternoonSnacks = new DiaryMeal(diaryMeals.afternoonSnacks);
        }
        if (diaryMeals.dinner != null) {
            this.dinner = new DiaryMeal(diaryMeals.dinner);
        }
        if (diaryMeals.eveningSnacks != null) {
            this.eveningSnacks = new DiaryMeal(diaryMeals.eveningSnacks);
        }
        if (diaryMeals.training != null) {
            this.training = new DiaryMeal(diaryMeals.training);
        }
        if (diaryMeals.preTraining != null) {
            this.preTraining = new DiaryMeal(diaryMeals.preTraining);
        }
        if (diaryMeals.postTraining != null) {
            this.postTraining = new DiaryMeal(diaryMeals.postTraining);
        }
    }

    public static final Parcelable.Creator<DiaryMeals> CREATOR = new Parcelable.Creator<DiaryMeals>() {
        public DiaryMeals createFromParcel(Parcel in) {
            return new DiaryMeals(in);
        }

        public DiaryMeals[] newArray(int size) {
            return new DiaryMeals[size];
        }
    };

    /**
     * The order must match writeToParcel exactly: breakfast, morning snacks, lunch, afternoon
     * snacks, dinner, evening snacks, training, pre-training, post-training. Swapping two lines
     * here without the same swap there puts each meal in the wrong slot.
     */
    public DiaryMeals(Parcel in) {
        this.breakfast = in.readParcelable(DiaryMeal.class.getClassLoader());
        this.morningSnacks = in.readParcelable(DiaryMeal.class.getClassLoader());
        this.lunch = in.readParcelable(DiaryMeal.class.getClassLoader());
        this.afternoonSnacks = in.readParcelable(DiaryMeal.class.getClassLoader());
        this.dinner = in.readParcelable(DiaryMeal.class.getClassLoader());
        this.eveningSnacks = in.readParcelable(DiaryMeal.class.getClassLoader());
        this.training = in.readParcelable(DiaryMeal.class.getClassLoader());
        this.preTraining = in.readParcelable(DiaryMeal.class.getClassLoader());
        this.postTraining = in.readParcelable(DiaryMeal.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable accepts null, so an empty slot comes back as null when read.
        dest.writeParcelable(this.breakfast, flags);
        dest.writeParcelable(this.morningSnacks, flags);
        dest.writeParcelable(this.lunch, flags);
        dest.writeParcelable(this.afternoonSnacks, flags);
        dest.writeParcelable(this.dinner, flags);
        dest.writeParcelable(this.eveningSnacks, flags);
        dest.writeParcelable(this.training, flags);
        dest.writeParcelable(this.preTraining, flags);
        dest.writeParcelable(this.postTraining, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
