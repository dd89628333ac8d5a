/*
 * Models a listed note that Gson fills from JSON; it serves as a GenericItem and as the base of
 * Note. The Parcel constructor lets BaseModel read first, then reads title, author, an optional
 * date and two flag bytes, in the order writeToParcel writes them. Subclasses extend that order by
 * appending their own fields. The copy constructor clones the author and shares the date object.
 */
package com.nornetia.model.note;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Author;
import com.nornetia.model.BaseModel;
import com.nornetia.model.generic.GenericItem;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

/**
 * A note a coach or a club wrote to the user, as listed: its title, author, date and whether it
 * was read.
 */
public class NotePreview extends BaseModel implements GenericItem {

    public static final String TYPE = "note_simplified";

    @SerializedName("title")
    public String title;

    @SerializedName("author")
    public Author author;

    @SerializedName("date")
    public DateTime date;

    @SerializedName("is_read")
    public boolean read;

    @SerializedName("is_favorite")
    public boolean favorite;

    public NotePreview() {
    }

    /**
     * Builds a preview that holds only the id, with every other field left at its default.
     */
    public NotePreview(long id) {
        this.id = id;
    }

    public NotePreview(NotePreview other) {
        super(other);
        title = other.title;
        // The author is cloned, so the copy holds its own Author object rather than the
        // original's.
        author = other.author != null ? other.author.clone() : null;
        // Joda DateTime is immutable, so sharing the instance is enough.
        date = other.date;
        read = other.read;
        favorite = other.favorite;
    }

    public NotePreview(Parcel in) {
        super(in);
        title = in.readString();
        author = in.readParcelable(Author.class.getClassLoader());
        // The date is stored as a presence byte followed by epoch milliseconds, without its time
        // zone. For example, a date at 1000 ms is written as byte 1 then 1000, and is read back as
        // new DateTime(1000) in the default zone.
        if (in.readByte() == 1) {
            date = new DateTime(in.readLong());
        }
        read = in.readByte() == 1;
        favorite = in.readByte() == 1;
    }

    public DateTime getDateTime() {
        return date;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeParcelable(author, flags);
        dest.writeByte((byte) (date != null ? 1 : 0));
        if (date != null) {
            dest.writeLong(date.getMillis());
        }
        dest.writeByte((byte) (read ? 1 : 0));
        dest.writeByte((byte) (favorite ? 1 : 0));
    }

    public static final Parcelable.Creator<NotePreview> CREATOR = new Parcelable.Creator<NotePreview>() {
        public NotePreview createFromParcel(Parcel in) {
            return new NotePreview(in);
        }

        public NotePreview[] newArray(int size) {
            return new NotePreview[size];
        }
    };
}
