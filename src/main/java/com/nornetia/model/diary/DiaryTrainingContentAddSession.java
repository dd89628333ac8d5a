/*
 * Diary day entry carrying only a date, whose title is the app's add_training string resource
 * instead of a value from JSON.
 */
package com.nornetia.model.diary;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.MyApplication;
import com.nornetia.R;

import org.joda.time.DateTime;

public class DiaryTrainingContentAddSession implements DiaryDayContent {

    public DateTime dateTime;

    @Override
    public String getTitle() {
        // Needs the application singleton to be initialized, since the title is looked up through
        // it on every call.
        return MyApplication.getInstance().getString(R.string.add_training);
    }

    public DiaryTrainingContentAddSession() {
    }

    public DiaryTrainingContentAddSession(DateTime dateTime) {
        this.dateTime = dateTime;
    }

    public DiaryTrainingContentAddSession(Parcel in) {
    }

    /**
     * Writes nothing and the Parcel constructor reads nothing, so an instance rebuilt from a
     * parcel has a null dateTime.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DiaryTrainingContentAddSession> CREATOR = new Parcelable.Creator<DiaryTrainingContentAddSession>() {
        public DiaryTrainingContentAddSession createFromParcel(Parcel in) {
            return new DiaryTrainingContentAddSession(in);
        }

        public DiaryTrainingContentAddSession[] newArray(int size) {
            return new DiaryTrainingContentAddSession[size];
        }
    };
}
