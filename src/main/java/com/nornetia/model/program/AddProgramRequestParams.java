package com.nornetia.model.program;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Body of the call planning a program: the calendar version, the start date and the weekdays the
 * user trains on. It is also the result the plan wizard returns.
 */
public class AddProgramRequestParams implements Parcelable {

    @SerializedName("program_version_id")
    public String programVersionId;

    @SerializedName("date")
    public String date;

    @SerializedName("days")
    public ArrayList<String> days;

    public AddProgramRequestParams() {
    }

    /**
     * Reads in writeToParcel's order: version id, date, days.
     */
    public AddProgramRequestParams(Parcel in) {
        programVersionId = in.readString();
        date = in.readString();
        // Unlike readList into a fresh list, this returns null when a null list was written, so
        // days can stay null after unparcelling.
        days = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(programVersionId);
        dest.writeString(date);
        dest.writeStringList(days);
    }

    public static final Parcelable.Creator<AddProgramRequestParams> CREATOR = new Parcelable.Creator<AddProgramRequestParams>() {
        public AddProgramRequestParams createFromParcel(Parcel in) {
            return new AddProgramRequestParams(in);
        }

        public AddProgramRequestParams[] newArray(int size) {
            return new AddProgramRequestParams[size];
        }
    };
}
