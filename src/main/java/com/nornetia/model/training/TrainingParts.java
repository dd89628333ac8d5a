/*
 * Holds the JSON "parts" array of TrainingPart objects and carries it through Gson and Android
 * Parcel transfer. build() passes the call on to each part. The copy constructor deep-copies the
 * list by cloning each part. equals compares the two lists element by element, in order. After the
 * BaseModel fields, the Parcel holds the list alone.
 */
package com.nornetia.model.training;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TrainingParts extends BaseModel {

    @SerializedName("parts")
    public ArrayList<TrainingPart> parts;

    /**
     * Does nothing when parts is null, for example when the JSON had no "parts" key.
     */
    public void build() {
        if (this.parts != null) {
            for (TrainingPart part : this.parts) {
                part.build();
            }
        }
    }

    public TrainingParts() {}

    /**
     * parts stays null when the source's list is null, so a copy keeps the difference between null
     * and empty.
     */
    public TrainingParts(TrainingParts o) {
        super(o);
        if (o.parts != null) {
            this.parts = new ArrayList<>();
            for (TrainingPart part : o.parts) {
                this.parts.add(part.clone());
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TrainingParts)) {
            return false;
        }
        // Two null lists count as equal, and one null list against one non-null list does not, so
        // an empty list never equals a null one.
        if (this.parts == null && ((TrainingParts) o).parts == null) {
            return true;
        }
        else if (this.parts == null && ((TrainingParts) o).parts != null) {
            return false;
        }
        else if (this.parts != null && ((TrainingParts) o).parts == null) {
            return false;
        }

        if (this.parts.size() != ((TrainingParts) o).parts.size()) {
            return false;
        }

        for (int i = 0, size = this.parts.size(); i < size; i++) {
            if (!this.parts.get(i).equals(((TrainingParts) o).parts.get(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * A list is always allocated before reading, so parts is non-null after this constructor.
     */
    public TrainingParts(Parcel in) {
        super(in);

        this.parts = new ArrayList<>();
        in.readList(this.parts, TrainingPart.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(this.parts);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TrainingParts> CREATOR = new Parcelable.Creator<TrainingParts>() {
        public TrainingParts createFromParcel(Parcel source) {
            return new TrainingParts(source);
        }

        public TrainingParts[] newArray(int size) {
            return new TrainingParts[size];
        }
    };
}
