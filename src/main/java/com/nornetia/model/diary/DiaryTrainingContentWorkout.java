/*
 * Presents a TrainingPreview as a diary day entry whose title is the training's name; all
 * parceling and copying pass straight through to TrainingPreview.
 */
package com.nornetia.model.diary;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.training.TrainingPreview;

public class DiaryTrainingContentWorkout extends TrainingPreview implements DiaryDayContent {

    public static final String TYPE = "training_simplified";

    @Override
    public String getTitle() {
        return getName();
    }

    public DiaryTrainingContentWorkout() {

    }

    /**
     * Delegates to TrainingPreview's own copy constructor, so only fields that superclass copies
     * are carried over.
     */
    public DiaryTrainingContentWorkout(DiaryTrainingContentWorkout training) {
        super(training);
    }

    public DiaryTrainingContentWorkout(Parcel in) {
        super(in);
    }

    /**
     * Nothing is added beyond super, keeping the parcel layout identical to TrainingPreview's.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DiaryTrainingContentWorkout> CREATOR = new Parcelable.Creator<DiaryTrainingContentWorkout>() {
        public DiaryTrainingContentWorkout createFromParcel(Parcel in) {
            return new DiaryTrainingContentWorkout(in);
        }

        public DiaryTrainingContentWorkout[] newArray(int size) {
            return new DiaryTrainingContentWorkout[size];
        }
    };
}
