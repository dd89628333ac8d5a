/*
 * Extends a note preview with its text, pictures and files, placing them after the preview's
 * fields in both parcel directions. The copy constructor copies deeply: each Image and File is
 * rebuilt through its own copy constructor, so editing the copy's attachments leaves the original
 * unchanged. Note(NotePreview) copies only the preview fields and leaves content, images and files
 * null.
 */
package com.nornetia.model.note;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Image;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A whole note: its preview with the text, the pictures and the attached files.
 */
public class Note extends NotePreview {

    public static final String TYPE = "note";

    @SerializedName("content")
    public String content;

    @SerializedName("images")
    public ArrayList<Image> images;

    @SerializedName("files")
    public ArrayList<File> files;

    public Note() {
    }

    public Note(NotePreview preview) {
        super(preview);
    }

    public Note(Note other) {
        super(other);
        content = other.content;
        // A null list stays null in the copy rather than becoming an empty list.
        if (other.images != null) {
            images = new ArrayList<>();
            for (Image image : other.images) images.add(new Image(image));
        }
        if (other.files != null) {
            files = new ArrayList<>();
            for (File file : other.files) files.add(new File(file));
        }
    }

    public Note(Parcel in) {
        super(in);
        content = in.readString();
        // After unparcelling, both lists are non-null even if they were null when written, unlike
        // after the copy constructor.
        images = new ArrayList<>();
        in.readList(images, Image.class.getClassLoader());
        files = new ArrayList<>();
        in.readList(files, File.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(content);
        dest.writeList(images);
        dest.writeList(files);
    }

    public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {
        public Note createFromParcel(Parcel in) {
            return new Note(in);
        }

        public Note[] newArray(int size) {
            return new Note[size];
        }
    };
}
