/*
 * Models a full program on top of its preview, adding a description, the user's notes, attached
 * files, phases and calendar versions. The calendar versions are exposed as two parallel lists,
 * one of names and one of positions, and can be searched for a given training. Copying and
 * parcelling handle the preview part first and then these fields in a fixed order.
 * setPurchaseSuccessful marks the purchase as bought and opens the files.
 */
package com.nornetia.model.program;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.note.File;
import com.nornetia.model.purchase.Purchase;
import com.nornetia.model.workout.WorkoutPreview;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A whole program: its preview with the description, the user's notes, the attached files, the
 * phases and the calendar versions.
 */
public class Program extends ProgramPreview {

    public static final String TYPE = "program";

    /**
     * Filled from the "description" key.
     */
    @SerializedName("description")
    public String preview;

    @SerializedName("notes")
    public String notes;

    @SerializedName("files")
    public ArrayList<File> files;

    @SerializedName("phases")
    public ArrayList<WorkoutPreview> phases;

    @SerializedName("calendar")
    public ProgramCalendarsList calendar;

    public Program() {
    }

    public Program(ProgramPreview preview) {
        super(preview);
    }

    /**
     * Files and phases are rebuilt element by element through their copy constructors, but
     * calendar is only assigned, so the copy and the original share one ProgramCalendarsList.
     */
    public Program(Program other) {
        super(other);
        preview = other.preview;
        notes = other.notes;
        if (other.files != null) {
            files = new ArrayList<>();
            for (File file : other.files) files.add(new File(file));
        }
        if (other.phases != null) {
            phases = new ArrayList<>();
            for (WorkoutPreview phase : other.phases) phases.add(new WorkoutPreview(phase));
        }
        calendar = other.calendar;
    }

    /**
     * Reads in the order that writeToParcel writes; the file and phase lists are created before
     * reading, so neither is null afterwards.
     */
    public Program(Parcel in) {
        super(in);
        preview = in.readString();
        notes = in.readString();
        files = new ArrayList<>();
        in.readList(files, File.class.getClassLoader());
        phases = new ArrayList<>();
        in.readList(phases, WorkoutPreview.class.getClassLoader());
        calendar = in.readParcelable(ProgramCalendarsList.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(preview);
        dest.writeString(notes);
        dest.writeList(files);
        dest.writeList(phases);
        dest.writeParcelable(calendar, flags);
    }

    /**
     * Names of the calendar versions, in the order of getProgramVersionsValue().
     */
    public ArrayList<String> getProgramVersionsName() {
        // Position i in this list names the calendar at value i of getProgramVersionsValue; for
        // example, calendars "A", "B" and "C" give names [A, B, C] and values [0, 1, 2], and with
        // no calendar both lists are empty.
        final ArrayList<String> names = new ArrayList<>();
        if (calendar != null && calendar.calendars != null) {
            for (ProgramCalendar programCalendar : calendar.calendars) {
                names.add(programCalendar.name);
            }
        }
        return names;
    }

    /**
     * The positions of the calendar versions, which is what the version pickers select.
     */
    public ArrayList<Integer> getProgramVersionsValue() {
        // The values are just the indexes 0 to size minus 1, so a picked value is an index into
        // calendar.calendars.
        final ArrayList<Integer> values = new ArrayList<>();
        if (calendar != null && calendar.calendars != null) {
            for (int i = 0; i < calendar.calendars.size(); i++) {
                values.add(i);
            }
        }
        return values;
    }

    /**
     * True when a day of one of the calendars holds the given training.
     */
    public boolean isTrainingLinkedWith(String trainingId) {
        // Stops at the first calendar that holds the training; a null calendar or a null calendar
        // list gives false.
        if (calendar != null && calendar.calendars != null) {
            for (ProgramCalendar programCalendar : calendar.calendars) {
                if (programCalendar.containsContent(trainingId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Once bought, the purchase reads as done and the files open.
     */
    public void setPurchaseSuccessful() {
        // The object marked is whichever purchase getPurchase returns; only this program's own
        // files are opened, each by clearing openDisabled.
        final Purchase purchase = getPurchase();
        if (purchase != null) {
            purchase.isPurchased = true;
        }
        if (files != null) {
            for (File file : files) {
                file.openDisabled = false;
            }
        }
    }

    public static final Parcelable.Creator<Program> CREATOR = new Parcelable.Creator<Program>() {
        public Program createFromParcel(Parcel in) {
            return new Program(in);
        }

        public Program[] newArray(int size) {
            return new Program[size];
        }
    };
}
