/*
 * Gathers the fields of a training add or update request for Gson and carries them between Android
 * components as a Parcelable. The day can be held either as a server date string or as a full
 * DateTime. withTime picks which one getDiaryDateToRefresh reports, while getDateTime parses the
 * string only when no DateTime is set. writeToParcel and the Parcel constructor use one fixed
 * field order, with a presence byte before each nullable non-string value, and must be changed
 * together.
 */
package com.nornetia.model.training;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.ContentState;
import com.nornetia.model.TimeUnits;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class AddTrainingRequestParams implements Parcelable {
    @SerializedName("workout_id")
    public String workoutId;
    @SerializedName("training_id")
    public String trainingId;
    @SerializedName("temp_id")
    public String tempId;
    @SerializedName("date")
    public String date;
    @SerializedName("datetime")
    public DateTime datetime;
    @SerializedName("name")
    public String name;
    @SerializedName("shift_dates")
    public String shiftDates;
    /**
     * isUpdate and withTime have no JSON names; they travel through the Parcel as single bytes.
     */
    public boolean isUpdate;
    public boolean withTime;
    @SerializedName("activity_type_id")
    public String activityTypeId;
    @SerializedName("duration")
    public String duration;
    @SerializedName("is_meters")
    public String isMeters;
    @SerializedName("distance")
    public String distance;
    @SerializedName("steps")
    public String steps;
    @SerializedName("energy")
    public String energy;
    @SerializedName("description")
    public String description;
    @SerializedName("state")
    public ContentState state;

    public String getActivityTypeId() {
        return activityTypeId;
    }

    /**
     * When withTime is set, the server date is formatted from datetime; otherwise the stored date
     * string is returned as is.
     */
    public String getDiaryDateToRefresh() {
        return withTime ? TimeUnits.dateTimeToDateServer(datetime) : date;
    }

    /**
     * Prefers the full DateTime and only falls back to parsing the server date string when
     * datetime is null.
     */
    public DateTime getDateTime() {
        return datetime == null ? TimeUnits.dateServerToDateTime(date) : datetime;
    }

    public AddTrainingRequestParams() {
    }

    public AddTrainingRequestParams(Parcel parcel) {
        workoutId = parcel.readString();
        trainingId = parcel.readString();
        tempId = parcel.readString();
        date = parcel.readString();
        // A 1 byte means the next long holds the datetime millis; Joda's long constructor rebuilds
        // it in the default time zone.
        if (parcel.readByte() == 1)
            datetime = new DateTime(parcel.readLong());
        name = parcel.readString();
        shiftDates = parcel.readString();
        isUpdate = parcel.readByte() == 1;
        withTime = parcel.readByte() == 1;
        activityTypeId = parcel.readString();
        duration = parcel.readString();
        isMeters = parcel.readString();
        distance = parcel.readString();
        steps = parcel.readString();
        energy = parcel.readString();
        description = parcel.readString();
        // State is sent as its integer value and mapped back with ContentState.fromInteger, only
        // when the presence byte is 1.
        if (parcel.readByte() == 1)
            state = ContentState.fromInteger(parcel.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(workoutId);
        dest.writeString(trainingId);
        dest.writeString(tempId);
        dest.writeString(date);
        if (datetime != null) {
            dest.writeByte((byte) 1);
            dest.writeLong(datetime.getMillis());
        } else
            dest.writeByte((byte) 0);
        dest.writeString(name);
        dest.writeString(shiftDates);
        dest.writeByte((byte) (isUpdate ? 1 : 0));
        dest.writeByte((byte) (withTime ? 1 : 0));
        dest.writeString(activityTypeId);
        dest.writeString(duration);
        dest.writeString(isMeters);
        dest.writeString(distance);
        dest.writeString(steps);
        dest.writeString(energy);
        dest.writeString(description);
        if (state != null) {
            dest.writeByte((byte) 1);
            dest.writeInt(state.getValue());
        } else
            dest.writeByte((byte) 0);
    }

    public static final Parcelable.Creator<AddTrainingRequestParams> CREATOR = new Parcelable.Creator<AddTrainingRequestParams>() {
        public AddTrainingRequestParams createFromParcel(Parcel in) {
            return new AddTrainingRequestParams(in);
        }

        public AddTrainingRequestParams[] newArray(int size) {
            return new AddTrainingRequestParams[size];
        }
    };
}
