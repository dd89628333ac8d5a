/*
 * Extends the preview model with full workout detail (share type, description, training parts,
 * alternatives and files) and with rules for who may delete or report a workout. Ownership is
 * judged by comparing the author's id with the logged-in user's id. A successful purchase marks
 * the workout as bought and enables opening of each attached file. Parceling runs the superclass
 * first in both directions, then this class's fields in a fixed order that the Parcel constructor
 * and writeToParcel must keep in step.
 */
package com.nornetia.model.workout;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.ContentShareType;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.note.File;
import com.nornetia.model.program.ProgramPreview;
import com.nornetia.model.purchase.Purchase;
import com.nornetia.model.training.TrainingParts;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserPreview;
import com.nornetia.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Workout extends WorkoutPreview {

    public static final String TYPE = "workout";

    @SerializedName("share")
    public ContentShareType share;

    @SerializedName("short_description")
    public String preview;

    @SerializedName("description_url")
    public String descriptionUrl;

    @SerializedName("training")
    public TrainingParts training;

    @SerializedName("alternatives")
    public ArrayList<WorkoutPreview> alternatives;

    @SerializedName("files")
    public ArrayList<File> files;

    @SerializedName("bypass_start")
    public boolean byPassStart;

    public boolean canBeDeleted(ProgramPreview excludeFromProgram) {
        // Allowed only when no program is passed in, the workout itself belongs to no program, and
        // the logged-in user is the author.
        boolean allow = excludeFromProgram == null && program == null && isMine();
        return allow;
    }

    public boolean canBeLiked() {
        return false;
    }

    public boolean canBeReported() {
        // Only video classes can be reported; a club author is always reportable, a user author
        // only when it is not the logged-in user, and any other author type is not.
        if (!isVideoClass()) {
            return false;
        }
        if (author instanceof ClubPreview) {
            return true;
        }
        if (author instanceof UserPreview && author.id != User.getLoggedUser().id) {
            return true;
        }
        return false;
    }

    public void setPurchaseSuccessful() {
        // Creates the purchase when it is absent so that the flag can still be set.
        if (purchase == null) {
            purchase = new Purchase();
        }
        purchase.isPurchased = true;
        // Stays null when deserialized JSON lacks the "files" key, because Gson leaves missing
        // fields unset.
        if (files != null) {
            for (File f : files) {
                f.openDisabled = false;
            }
        }
    }

    @Override
    public boolean isMine() {
        return isUserWorkout(User.getLoggedUser());
    }

    private boolean isUserWorkout(UserPreview user) {
        // Only user authors can match; user.id is read only after the instanceof check passes, but
        // user must be non-null then.
        return author instanceof UserPreview && author.id == user.id;
    }

    public String getActivityTypeId() {
        return activityType != null ? activityType.id : null;
    }

    public Workout() {

    }

    /**
     * Only name and byPassStart are copied beyond what the superclass copies, so training, files,
     * share and the other detail fields stay unset.
     */
    public Workout(Workout workout) {
        super(workout);
        name = workout.name;
        byPassStart = workout.byPassStart;
    }

    public Workout(WorkoutPreview preview) {
        super(preview);
    }

    /**
     * Adds a name comparison to the superclass check; only another Workout can be equal.
     */
    public boolean equals(Object o) {
        if (!(o instanceof Workout) || !super.equals(o))
            return false;
        Workout other = (Workout) o;
        return StringUtils.equals(name, other.name);
    }

    public static final Parcelable.Creator<Workout> CREATOR = new Parcelable.Creator<Workout>() {
        public Workout createFromParcel(Parcel in) {
            return new Workout(in);
        }

        public Workout[] newArray(int size) {
            return new Workout[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
     * mirrored on the other.
     */
    public Workout(Parcel in) {
        super(in);
        preview = in.readString();
        descriptionUrl = in.readString();
        training = in.readParcelable(TrainingParts.class.getClassLoader());

        // The list is created first because readList appends into an existing list.
        alternatives = new ArrayList<WorkoutPreview>();
        in.readList(alternatives, WorkoutPreview.class.getClassLoader());

        // A presence byte precedes the share value, so a null share round-trips as null instead of
        // reading a stray int.
        boolean hasShare = in.readByte() == 1;
        if (hasShare) {
            share = ContentShareType.fromInteger(in.readInt());
        }

        byPassStart = in.readByte() == 1;

        files = new ArrayList<File>();
        in.readList(files, File.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(preview);
        dest.writeString(descriptionUrl);
        dest.writeParcelable(training, flags);
        dest.writeList(alternatives);

        if (share != null) {
            dest.writeByte((byte) 1);
            dest.writeInt(share.getValue());
        } else {
            dest.writeByte((byte) 0);
        }

        // The boolean is stored as byte 1 or 0 and read back as true only for 1.
        dest.writeByte((byte) (byPassStart ? 1 : 0));

        dest.writeList(files);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
