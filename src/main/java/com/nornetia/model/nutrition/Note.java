/*
 * Note item in a diet preview: an author, a text body and a list of images, stored on top of the
 * DietPreviewItem fields. The copy constructor deep-copies the author through clone() and each
 * image through Image's copy constructor. The Parcel constructor reads the superclass part first
 * and then author, text and images, the same order writeToParcel writes them. Equality uses the
 * superclass comparison plus the text only.
 */
package com.nornetia.model.nutrition;

import android.os.Parcel;

import com.nornetia.model.Author;
import com.nornetia.model.Image;
import com.nornetia.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Note extends DietPreviewItem {

    public static final String TYPE = "note";

    @SerializedName("author")
    public Author author;

    @SerializedName("note")
    public String note;

    @SerializedName("images")
    public ArrayList<Image> images;

    public Note() {
    }

    public Note(Note note) {
        super(note);

        // A null author stays null in the copy; otherwise the copy gets its own clone rather than
        // a shared reference.
        if (note.author != null) this.author = note.author.clone();
        this.note = note.note;
        // A null images list stays null in the copy. A non-null list, even an empty one, becomes a
        // new list of new Image objects.
        if (note.images != null) {
            this.images = new ArrayList<>();
            for (Image image : note.images) this.images.add(new Image(image));
        }
    }

    @Override
    public boolean equals(Object o) {
        // A non-Note argument, including null, is never equal.
        if (!(o instanceof Note)) return false;
        Note note = (Note) o;

        // The superclass comparison runs before the text comparison. Two notes with equal text but
        // differing DietPreviewItem fields are therefore unequal, while differing authors or
        // images alone do not make them unequal.
        if (!super.equals(o)) return false;
        if (!StringUtils.equals(this.note, note.note)) return false;

        return true;
    }

    public Note(Parcel in) {
        super(in);
        this.author = in.readParcelable(Author.class.getClassLoader());
        this.note = in.readString();
        // The list is created before readList fills it, so after unparcelling images is never null
        // and may be empty.
        this.images = new ArrayList<>();
        in.readList(this.images, Image.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields go first, then author, text and images. The Parcel constructor
        // reads back in exactly this order, so both methods must change together.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.author, flags);
        dest.writeString(this.note);
        dest.writeList(this.images);
    }

    public static final Creator<Note> CREATOR = new Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel in) {
            return new Note(in);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };
}
