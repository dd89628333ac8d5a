/*
 * Models a repeat rule: an interval, a daily or weekly frequency, a list of weekday indications,
 * and an optional end after a number of occurrences. It maps onto three choices in the plan
 * recurrence dialog. setRecurrenceType writes the chosen option into the fields. getRecurrenceType
 * reads the option back by testing whether the rule is one-time, the every-week default anchored
 * on the stored date, or custom. toServerFormat clamps and clears fields before the rule is sent,
 * and toString builds the localized summary.
 */
package com.nornetia.model;

import android.content.res.Resources;
import android.os.Parcel;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.ui.dialog.PlanRecurrenceDialogFragment;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class Recurrence extends BaseModel {

    @SerializedName("recurrence_interval") public int recurrenceInterval;
    @SerializedName("recurrence_frequency") public RecurrenceFrequency recurrenceFrequency;

    @SerializedName("recurrence_day") public ArrayList<String> recurrenceDay;
    @SerializedName("recurrence_occurrence") public int recurrenceOccurrence;

    /**
     * When true, recurrenceOccurrence ends the rule. When false, toServerFormat zeroes the count.
     */
    public boolean withOccurrence;
    /**
     * Stored negated, so the default false means a one-time rule.
     */
    private boolean isNotOnlyOneTime;

    /**
     * The weekday of this date is what the every-week test compares against.
     */
    private DateTime mDateTime;

    private final static int DEFAULT_RECURRENCE_INTERVAL = 1;
    private static final RecurrenceFrequency DEFAULT_RECURRENCE_FREQUENCY = RecurrenceFrequency.WEEKLY;
    private final static int DEFAULT_RECURRENCE_OCCURRENCE = 4;
    private final static int MIN_RECURRENCE_INTERVAL = 1;
    private final static int MAX_RECURRENCE_INTERVAL = 64;
    private final static int MIN_RECURRENCE_OCCURRENCE = 2;
    private final static int MAX_RECURRENCE_OCCURRENCE = 64;

    /**
     * Fills only fields still at zero or null, so values already read from a Parcel are kept. An
     * occurrence count of 0 becomes 4 only while withOccurrence is false.
     */
    private void setupDefaultValues() {
        if (recurrenceInterval == 0) {
            recurrenceInterval = DEFAULT_RECURRENCE_INTERVAL;
        }
        if (recurrenceFrequency == null) {
            recurrenceFrequency = DEFAULT_RECURRENCE_FREQUENCY;
        }
        if (!withOccurrence && recurrenceOccurrence == 0) {
            recurrenceOccurrence = DEFAULT_RECURRENCE_OCCURRENCE;
        }
        if (recurrenceDay == null) {
            recurrenceDay = new ArrayList<>();
        }
        if (mDateTime == null) {
            mDateTime = DateTime.now();
        }
    }

    /**
     * Needs recurrenceDay to be non-null. One-time and every-week both reset the day list to the
     * single weekday of pDateTime. Every-week also forces interval 1, weekly frequency and no end.
     * Any other action only marks the rule as repeating and keeps the current custom fields.
     */
    public void setRecurrenceType(PlanRecurrenceDialogFragment.Action pRecurrenceType, DateTime pDateTime) {
        if (pRecurrenceType == PlanRecurrenceDialogFragment.Action.ONLY_ONE_TIME) {
            isNotOnlyOneTime = false;
            recurrenceDay.clear();
            recurrenceDay.add(getIndicationDay(pDateTime));

        } else if (pRecurrenceType == PlanRecurrenceDialogFragment.Action.ALL_WEEKS) {
            isNotOnlyOneTime = true;
            recurrenceInterval = DEFAULT_RECURRENCE_INTERVAL;
            withOccurrence = false;
            recurrenceFrequency = RecurrenceFrequency.WEEKLY;
            recurrenceDay.clear();
            recurrenceDay.add(getIndicationDay(pDateTime));

        } else {
            isNotOnlyOneTime = true;
        }
    }

    /**
     * Order matters: a repeating rule that matches the every-week default is reported as ALL_WEEKS
     * before the code falls through to CURRENT_CUSTOM.
     */
    public PlanRecurrenceDialogFragment.Action getRecurrenceType() {
        if (isOnlyOneTime()) {
            return PlanRecurrenceDialogFragment.Action.ONLY_ONE_TIME;
        } else if (isAllWeeksOn()) {
            return PlanRecurrenceDialogFragment.Action.ALL_WEEKS;
        } else {
            return PlanRecurrenceDialogFragment.Action.CURRENT_CUSTOM;
        }
    }

    public String getCustomRecurrenceString() {
        if (!isOnlyOneTime() && !isAllWeeksOn()) {
            return toString();
        }
        return null;
    }

    /**
     * Changes this object in place and returns it. The interval is clamped to 1..64. Occurrences
     * are zeroed for one-time, every-week or open-ended rules; otherwise they are clamped to
     * 2..64, so 1 becomes 2 and 100 becomes 64. Daily rules drop their weekday list.
     */
    public Recurrence toServerFormat() {
        if (recurrenceInterval < MIN_RECURRENCE_INTERVAL) {
            recurrenceInterval = MIN_RECURRENCE_INTERVAL;
        }
        if (recurrenceInterval > MAX_RECURRENCE_INTERVAL) {
            recurrenceInterval = MAX_RECURRENCE_INTERVAL;
        }
        if (isOnlyOneTime() || isAllWeeksOn()) {
            recurrenceOccurrence = 0;
        }
        if (recurrenceFrequency == RecurrenceFrequency.DAILY) {
            recurrenceDay.clear();
        }
        if (!withOccurrence) {
            recurrenceOccurrence = 0;
        }
        if (withOccurrence) {
            if (recurrenceOccurrence < MIN_RECURRENCE_OCCURRENCE) {
                recurrenceOccurrence = MIN_RECURRENCE_OCCURRENCE;
            }
            if (recurrenceOccurrence > MAX_RECURRENCE_OCCURRENCE) {
                recurrenceOccurrence = MAX_RECURRENCE_OCCURRENCE;
            }
        }
        return this;
    }

    /**
     * Checks one-time first. It then pairs the interval (exactly 1, or above 1) with the frequency
     * and with whether an end is set, and each pair picks one string resource. Weekly strings
     * receive the days as sorted by DaysWeek. An interval at or below 0, or a null frequency,
     * matches no branch and returns null. For example, interval 3, WEEKLY, 5 occurrences with an
     * end selects the with-end every-x-weeks string, filled with 3, the days and 5.
     */
    public String toString() {
        if (isOnlyOneTime()) {
            return PlanRecurrenceDialogFragment.Action.ONLY_ONE_TIME.toString();
        } else if (recurrenceInterval == 1 && recurrenceFrequency == RecurrenceFrequency.DAILY && !withOccurrence) {
            return getResources().getString(R.string.recurrence_custom_without_end_all_days);
        } else if (recurrenceInterval > 1 && recurrenceFrequency == RecurrenceFrequency.DAILY && !withOccurrence) {
            return getResources().getString(R.string.recurrence_custom_without_end_all_x_days, recurrenceInterval);
        } else if (recurrenceInterval == 1 && recurrenceFrequency == RecurrenceFrequency.DAILY) {
            return getResources().getString(R.string.recurrence_custom_with_end_all_days, recurrenceOccurrence);
        } else if (recurrenceInterval > 1 && recurrenceFrequency == RecurrenceFrequency.DAILY) {
            return getResources().getString(R.string.recurrence_custom_with_end_all_x_days, recurrenceInterval, recurrenceOccurrence);
        } else if (recurrenceInterval == 1 && recurrenceFrequency == RecurrenceFrequency.WEEKLY && !withOccurrence) {
            return getResources().getString(R.string.recurrence_custom_without_end_all_weeks, DaysWeek.sortListToString(recurrenceDay));
        } else if (recurrenceInterval > 1 && recurrenceFrequency == RecurrenceFrequency.WEEKLY && !withOccurrence) {
            return getResources().getString(R.string.recurrence_custom_without_end_all_x_weeks, recurrenceInterval, DaysWeek.sortListToString(recurrenceDay));
        } else if (recurrenceInterval == 1 && recurrenceFrequency == RecurrenceFrequency.WEEKLY) {
            return getResources().getString(R.string.recurrence_custom_with_end_all_weeks, DaysWeek.sortListToString(recurrenceDay), recurrenceOccurrence);
        } else if (recurrenceInterval > 1 && recurrenceFrequency == RecurrenceFrequency.WEEKLY) {
            return getResources().getString(R.string.recurrence_custom_with_end_all_x_weeks, recurrenceInterval, DaysWeek.sortListToString(recurrenceDay), recurrenceOccurrence);
        }
        return null;
    }

    /**
     * Takes resources from the application singleton, so toString depends on it being available.
     */
    private Resources getResources() {
        return MyApplication.getInstance().getResources();
    }

    //ONLY ONE TIME
    private boolean isOnlyOneTime() {
        return !isNotOnlyOneTime;
    }

    //ALL WEEKS ON
    private boolean isAllWeeksOn() {
        // True only for a weekly rule repeating every week with no end, on exactly one day that
        // equals the weekday of mDateTime. A rule on the right day but with an end count is
        // treated as custom.
        return isNotOnlyOneTime && recurrenceInterval == DEFAULT_RECURRENCE_INTERVAL && recurrenceDay.size() == 1 && recurrenceDay.get(0).equals(getIndicationDay(mDateTime)) && recurrenceFrequency == RecurrenceFrequency.WEEKLY && !withOccurrence;
    }

    /**
     * Replacing the date also resets the day list to that date's single weekday, discarding any
     * custom selection.
     */
    public void setDateTime(DateTime pDateTime) {
        mDateTime = pDateTime;
        recurrenceDay.clear();
        recurrenceDay.add(getIndicationDay(mDateTime));
    }

    /**
     * Turns Joda's day-of-week number into a DaysWeek indication. Stored days and compared days
     * both come from this method, so they share one format.
     */
    private String getIndicationDay(DateTime pDateTime) {
        return DaysWeek.getDayOfWeek(pDateTime.getDayOfWeek()).getIndication();
    }

    public Recurrence() {
        setupDefaultValues();
    }

    /**
     * Rebuilds the day list and the date, so editing the copy leaves the source untouched. Unlike
     * the other constructors it applies no defaults, so null fields stay null.
     */
    public Recurrence(Recurrence pRecurrence) {
        super(pRecurrence);
        recurrenceInterval = pRecurrence.recurrenceInterval;
        recurrenceFrequency = pRecurrence.recurrenceFrequency;
        if (pRecurrence.recurrenceDay != null) {
            recurrenceDay = new ArrayList<>();
            recurrenceDay.addAll(pRecurrence.recurrenceDay);
        }
        recurrenceOccurrence = pRecurrence.recurrenceOccurrence;
        isNotOnlyOneTime = pRecurrence.isNotOnlyOneTime;
        withOccurrence = pRecurrence.withOccurrence;
        if (pRecurrence.mDateTime != null) {
            mDateTime = new DateTime(pRecurrence.mDateTime.getMillis());
        }
    }

    /**
     * Reads fields in the order writeToParcel writes them, after the base class data. The date is
     * preceded by a presence byte. Defaults are applied last, so a missing date becomes now.
     */
    public Recurrence(Parcel in) {
        super(in);
        recurrenceInterval = in.readInt();
        recurrenceFrequency = RecurrenceFrequency.fromInteger(in.readInt());
        recurrenceDay = new ArrayList<>();
        in.readStringList(recurrenceDay);
        recurrenceOccurrence = in.readInt();
        withOccurrence = in.readByte() == 1;
        isNotOnlyOneTime = in.readByte() == 1;
        if (in.readByte() == 1) {
            mDateTime = new DateTime(in.readLong());
        }
        setupDefaultValues();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(recurrenceInterval);
        dest.writeInt(recurrenceFrequency.getValue());
        dest.writeStringList(recurrenceDay);
        dest.writeInt(recurrenceOccurrence);
        dest.writeByte((byte) (withOccurrence ? 1 : 0));
        dest.writeByte((byte) (isNotOnlyOneTime ? 1 : 0));
        if (mDateTime != null) {
            dest.writeByte((byte) 1);
            dest.writeLong(mDateTime.getMillis());
        } else {
            dest.writeByte((byte) 0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Recurrence> CREATOR = new Creator<Recurrence>() {
        @Override
        public Recurrence createFromParcel(Parcel in) {
            return new Recurrence(in);
        }

        @Override
        public Recurrence[] newArray(int size) {
            return new Recurrence[size];
        }
    };
}
