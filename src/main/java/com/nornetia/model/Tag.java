package com.nornetia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.exercise.TagType;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A tag of a content as the server sends it (category, level, group, filter...): its id, name,
 * image, the url parameter it stands for and its type. It is shown as a chip through getText().
 */
public class Tag implements com.nornetia.ui.widget.chip.Tag, Parcelable, Serializable {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("image")
    public String image;

    @SerializedName("param")
    public String param;

    @SerializedName("type")
    public TagType type;

    /**
     * Selection state of the chip; copies and parcels carry it.
     */
    public boolean isSelected;

    public Tag() {
    }

    public Tag(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Shallow copy of every field, including the selection state.
     */
    public Tag(Tag source) {
        this.id = source.id;
        this.name = source.name;
        this.image = source.image;
        this.param = source.param;
        this.type = source.type;
        this.isSelected = source.isSelected;
    }

    /**
     * Read order mirrors writeToParcel; the type is preceded by a presence byte.
     */
    public Tag(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.image = in.readString();
        this.param = in.readString();
        // A zero byte leaves type null, matching a null type on write.
        if (in.readByte() == 1) {
            // The type travels by ordinal, so writer and reader need the same TagType order; an
            // out-of-range number throws.
            this.type = TagType.values()[in.readInt()];
        }
        this.isSelected = in.readByte() == 1;
    }

    public String getImageUrl() {
        return image;
    }

    public TagType getType() {
        return type;
    }

    @Override
    public String getText() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(param);
        if (type != null) {
            dest.writeByte((byte) 1);
            // Ordinal, not a server value: it only means something against the same TagType order
            // when read back.
            dest.writeInt(type.ordinal());
        } else {
            dest.writeByte((byte) 0);
        }
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };
}
