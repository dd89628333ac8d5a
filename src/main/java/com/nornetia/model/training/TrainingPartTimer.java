/*
 * Holds a workout timer setting, made of a timer type plus string fields for seconds and round
 * counts, which Gson fills from JSON, Android parcels and the copy constructor. setType wipes
 * every field and then seeds the defaults for the chosen type. isFinished turns those fields into
 * a total duration and compares it with the time elapsed since a start time. toCondensedString
 * turns the same fields into a one-line label. All numeric reads, including equals, go through
 * HelpUtils.toInt, so the values are kept as strings and converted on use.
 */
package com.nornetia.model.training;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nornetia.R;
import com.nornetia.model.TimeUnits;
import com.nornetia.util.HelpUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.joda.time.DateTime;

public class TrainingPartTimer implements Parcelable, Serializable {

    /**
     * Timer kind; the switch statements in setType, isFinished and toCondensedString decide from
     * it which of the fields below apply.
     */
    @SerializedName("type")
    public WodTimerType type;

    /**
     * AMRAP length in seconds; isFinished multiplies it by 1000.
     */
    @SerializedName("duration")
    public String duration;

    /**
     * FOR_TIME cap in seconds; 0 means no cap, so isFinished returns false and the label leaves it
     * out.
     */
    @SerializedName("time_cap")
    public String timeCap;

    /**
     * EMOM interval in seconds, multiplied by rounds to get the total length.
     */
    @SerializedName("every")
    public String every;

    @SerializedName("rounds")
    public String rounds;

    @SerializedName("work")
    public String work;

    @SerializedName("rest")
    public String rest;

    /**
     * Starts as NOTHING rather than null, so a new timer has no durations and gets only the type
     * string as its label.
     */
    public TrainingPartTimer() {
        type = WodTimerType.NOTHING;
    }

    /**
     * Field-by-field copy; the fields are immutable Strings and an enum, so changing the copy
     * never changes the source.
     */
    public TrainingPartTimer(TrainingPartTimer timer) {
        type = timer.type;
        duration = timer.duration;
        timeCap = timer.timeCap;
        every = timer.every;
        rounds = timer.rounds;
        work = timer.work;
        rest = timer.rest;
    }

    /**
     * Clears all six fields first so values from the previous type are not kept. The seeds give
     * these totals in isFinished: EMOM 60 s × 10 = 600 s, TABATA (20 + 10) × 8 = 240 s, AMRAP 12 ×
     * 60 = 720 s, and FOR_TIME with cap 0 never ends.
     */
    public void setType(WodTimerType type) {
        this.type = type;

        duration = null;
        timeCap = null;
        every = null;
        rounds = null;
        work = null;
        rest = null;

        // A null type leaves every field null, and getType then reports NOTHING.
        if (type != null) {
            switch (this.type) {
                case FOR_TIME:
                    timeCap = Integer.toString(0);
                    rounds = Integer.toString(0);
                    break;
                case EMOM:
                    every = Integer.toString(60);
                    rounds = Integer.toString(10);
                    break;
                case TABATA:
                    work = Integer.toString(20);
                    rest = Integer.toString(10);
                    rounds = Integer.toString(8);
                    break;
                case AMRAP:
                    duration = Integer.toString(12 * 60);
                    break;
                default:
                    break;
            }
        }
    }

    public WodTimerType getType() {
        return type == null ? WodTimerType.NOTHING : type;
    }

    /**
     * Compares type by identity and each field after HelpUtils.toInt conversion, so two strings
     * that convert to the same int count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (type != ((TrainingPartTimer)obj).type) {
            return false;
        }

        if (HelpUtils.toInt(duration) != HelpUtils.toInt(((TrainingPartTimer)obj).duration)) {
            return false;
        }

        if (HelpUtils.toInt(timeCap) != HelpUtils.toInt(((TrainingPartTimer)obj).timeCap)) {
            return false;
        }

        if (HelpUtils.toInt(every) != HelpUtils.toInt(((TrainingPartTimer)obj).every)) {
            return false;
        }

        if (HelpUtils.toInt(rounds) != HelpUtils.toInt(((TrainingPartTimer)obj).rounds)) {
            return false;
        }

        if (HelpUtils.toInt(work) != HelpUtils.toInt(((TrainingPartTimer)obj).work)) {
            return false;
        }

        if (HelpUtils.toInt(rest) != HelpUtils.toInt(((TrainingPartTimer)obj).rest)) {
            return false;
        }

        return true;
    }

    public static final Creator<TrainingPartTimer> CREATOR = new Creator<TrainingPartTimer>() {
        public TrainingPartTimer createFromParcel(Parcel source) {
            return new TrainingPartTimer(source);
        }

        public TrainingPartTimer[] newArray(int size) {
            return new TrainingPartTimer[size];
        }
    };

    /**
     * Reads in the exact order writeToParcel writes; when the presence byte is not 1 the type is
     * never read and stays null.
     */
    public TrainingPartTimer(Parcel parcel) {
        if (parcel.readByte() == 1) {
            type = WodTimerType.fromInteger(parcel.readInt());
        }
        duration = parcel.readString();
        timeCap = parcel.readString();
        every = parcel.readString();
        rounds = parcel.readString();
        work = parcel.readString();
        rest = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The leading byte records whether type is present, so a null type costs no int slot; the six
     * strings follow in a fixed order that the Parcel constructor depends on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (type != null) {
            dest.writeByte((byte) 1);
            dest.writeInt(type.getValue());
        }
        else {
            dest.writeByte((byte) 0);
        }
        dest.writeString(duration);
        dest.writeString(timeCap);
        dest.writeString(every);
        dest.writeString(rounds);
        dest.writeString(work);
        dest.writeString(rest);
    }

    /**
     * The end time is the start time plus the timer's total seconds × 1000. With EMOM defaults
     * that is start + 600000 ms. Types without a case, such as NOTHING, never finish.
     */
    public boolean isFinished(DateTime startTime) {
        switch (type) {
            case FOR_TIME:
                return HelpUtils.toInt(timeCap) != 0 && DateTime.now().getMillis() >= startTime.getMillis() + (HelpUtils.toInt(timeCap) * 1000);
            case EMOM:
                return DateTime.now().getMillis() >= startTime.getMillis() + (HelpUtils.toInt(every) * HelpUtils.toInt(rounds) * 1000);
            case TABATA:
                return DateTime.now().getMillis() >= startTime.getMillis() + ((HelpUtils.toInt(work) + HelpUtils.toInt(rest)) * HelpUtils.toInt(rounds) * 1000);
            case AMRAP:
                return DateTime.now().getMillis() >= startTime.getMillis() + (HelpUtils.toInt(duration) * 1000);
            default:
                return false;
        }
    }

    /**
     * Builds "TYPE : details", or just the uppercased type string when no detail applies. With
     * TABATA defaults the result holds the formatted 20 s with the lowercased work label, the
     * formatted 10 s with the rest label, and "8" followed by the rounds plural, joined by ", ".
     */
    public String toCondensedString(Context context) {
        StringBuilder builder = new StringBuilder();
        if (type == WodTimerType.FOR_TIME) {
            // The cap is shown only when it converts to a positive number.
            if (HelpUtils.toInt(timeCap) > 0) {
                builder.append(TimeUnits.secondsToHHMMSSWithUnits(HelpUtils.toInt(timeCap)));
            }
        }
        else if (type == WodTimerType.EMOM) {
            if (!TextUtils.isEmpty(every)) {
                builder.append(TimeUnits.secondsToHHMMSSWithUnits(HelpUtils.toInt(every)));
            }
            if (!TextUtils.isEmpty(rounds)) {
                // ", " is added only when an earlier part was appended, so a lone part has no
                // leading separator.
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                // The plural form is picked from the round count, for example the singular for "1"
                // and the plural for "10".
                builder.append(rounds + " " + context.getResources().getQuantityString(R.plurals.nb_rounds, HelpUtils.toInt(rounds)).toLowerCase());
            }
        }
        else if (type == WodTimerType.TABATA) {
            if (!TextUtils.isEmpty(work)) {
                builder.append(TimeUnits.secondsToHHMMSSWithUnits(HelpUtils.toInt(work)));
                builder.append(" " + context.getString(R.string.timer_work).toLowerCase());
            }
            if (!TextUtils.isEmpty(rest)) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(TimeUnits.secondsToHHMMSSWithUnits(HelpUtils.toInt(rest)));
                builder.append(" " + context.getString(R.string.timer_rest).toLowerCase());
            }
            if (!TextUtils.isEmpty(rounds)) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(rounds + " " + context.getResources().getQuantityString(R.plurals.nb_rounds, HelpUtils.toInt(rounds)).toLowerCase());
            }
        }
        else if (type == WodTimerType.AMRAP) {
            if (!TextUtils.isEmpty(duration)) {
                builder.append(TimeUnits.secondsToHHMMSSWithUnits(HelpUtils.toInt(duration)));
            }
        }
        return builder.length() > 0 ? getType().toString().toUpperCase() + " : " + builder.toString() : getType().toString().toUpperCase();
    }
}
