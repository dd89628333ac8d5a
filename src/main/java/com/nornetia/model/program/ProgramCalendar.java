package com.nornetia.model.program;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A version of a program's calendar (e.g. 3 or 4 sessions a week): its name, version id, the
 * number of training days a week the user picks (0 when the days are fixed) and its weeks.
 */
public class ProgramCalendar implements Parcelable {

    /**
     * Version id; the calendar name follows.
     */
    @SerializedName("version_id")
    public int versionId;

    @SerializedName("name")
    public String name;

    @SerializedName("days_by_week")
    public int nbDaysByWeek;

    @SerializedName("weeks")
    public ArrayList<ProgramWeek> weeks;

    public ProgramCalendar() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them. Changing one side alone shifts
     * every later field.
     */
    public ProgramCalendar(Parcel in) {
        versionId = in.readInt();
        name = in.readString();
        nbDaysByWeek = in.readInt();
        // After unparcelling weeks is always a list, possibly empty. A default-constructed
        // calendar may still hold null.
        weeks = new ArrayList<>();
        in.readList(weeks, ProgramWeek.class.getClassLoader());
    }

    /**
     * True when a day of this calendar holds the content with the given id.
     */
    boolean containsContent(String contentId) {
        // A null id or a calendar without weeks gives false. Weeks without days and days without
        // contents are skipped.
        if (weeks != null && contentId != null) {
            for (ProgramWeek week : weeks) {
                if (week.days == null) continue;
                for (ProgramDay day : week.days) {
                    if (day.contents == null) continue;
                    for (ProgramDayContent content : day.contents) {
                        // Calling equals on contentId keeps a content whose id is null from
                        // throwing.
                        if (contentId.equals(content.id)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(versionId);
        dest.writeString(name);
        dest.writeInt(nbDaysByWeek);
        dest.writeList(weeks);
    }

    public static final Parcelable.Creator<ProgramCalendar> CREATOR = new Parcelable.Creator<ProgramCalendar>() {
        @Override
        public ProgramCalendar createFromParcel(Parcel in) {
            return new ProgramCalendar(in);
        }

        @Override
        public ProgramCalendar[] newArray(int size) {
            return new ProgramCalendar[size];
        }
    };
}
