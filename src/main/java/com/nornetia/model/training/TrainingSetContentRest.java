/*
 * Models a rest period between sets as a total duration, a remaining duration and a timer state
 * with its start time. It is carried as JSON through Gson names and as a Parcel. The Parcel
 * constructor reads its fields in the same order writeToParcel writes them, after the superclass
 * data.
 */
package com.nornetia.model.training;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.TimerState;
import com.nornetia.util.HelpUtils;
import com.google.gson.annotations.SerializedName;

public class TrainingSetContentRest extends TrainingSetContent
{
    public static final String TYPE = "rest";

    @SerializedName("type")
    private String type = TYPE;

    @SerializedName("remaining_duration")
    public String remainingDuration;

    @SerializedName("duration")
    public String duration;

    @SerializedName("timer_state")
    public TimerState timerState = TimerState.IDLE;

    @SerializedName("started_at")
    public long startedAt;

    public TrainingSetContentRest()
    {
        this.id = HelpUtils.generateUniqueInteger();
    }

    /**
     * The read order must match writeToParcel: type, remaining duration, duration, timer state,
     * start time.
     */
    public TrainingSetContentRest(Parcel in)
    {
        super(in);
        this.type = in.readString();
        this.remainingDuration = in.readString();
        this.duration = in.readString();
        this.timerState = TimerState.fromInteger(in.readInt());
        this.startedAt = in.readLong();
    }

    public static final Parcelable.Creator<TrainingSetContentRest> CREATOR = new Parcelable.Creator<TrainingSetContentRest>()
    {
        @Override
        public TrainingSetContentRest createFromParcel(Parcel in)
        {
            return new TrainingSetContentRest(in);
        }

        @Override
        public TrainingSetContentRest[] newArray(int size)
        {
            return new TrainingSetContentRest[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Builds a new rest with a fresh id and the same type and durations. Because it starts from
     * the no-arg constructor, the timer is IDLE and startedAt is 0.
     */
    @Override
    public TrainingSetContent clone(final boolean emptyId, final boolean emptyNotes)
    {
        TrainingSetContentRest tslr = new TrainingSetContentRest();
        tslr.id = HelpUtils.generateUniqueInteger();
        tslr.type = this.type;
        tslr.duration = this.duration;
        tslr.remainingDuration = this.remainingDuration;
        return tslr;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(this.type);
        dest.writeString(this.remainingDuration);
        dest.writeString(this.duration);
        // timerState must be non-null here, since getValue is called on it.
        dest.writeInt(this.timerState.getValue());
        dest.writeLong(this.startedAt);
    }
}
