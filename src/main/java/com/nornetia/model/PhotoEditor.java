package com.nornetia.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nornetia.util.LogUtils;
import com.nornetia.util.StringUtils;

import java.io.File;

/**
 * A photo picked on the phone to be sent: the path of the original file, the path of the edited
 * copy to upload, and the slot index it is sent under.
 */
public class PhotoEditor extends Photo {
    private static final String TAG = LogUtils.makeLogTag(PhotoEditor.class);

    public String name;
    public String inputFilePath;
    public String outputFilePath;
    public int index;

    public PhotoEditor() {
    }

    /**
     * @param id   media id of the photo on the phone
     * @param name name of the album holding it
     * @param path path of the file; it is also what is uploaded until an edited copy exists
     */
    public PhotoEditor(long id, String name, String path) {
        super(id);
        this.name = name;
        this.inputFilePath = path;
        // Both paths start equal, so an unedited photo uploads its original file.
        this.outputFilePath = path;
    }

    public PhotoEditor(PhotoEditor source) {
        super(source);
        this.name = source.name;
        this.inputFilePath = source.inputFilePath;
        this.outputFilePath = source.outputFilePath;
        this.index = source.index;
    }

    public PhotoEditor(Parcel in) {
        // Read order must match writeToParcel: Photo fields, then name, both paths and index.
        super(in);
        name = in.readString();
        inputFilePath = in.readString();
        outputFilePath = in.readString();
        index = in.readInt();
    }

    /**
     * Forgets the edited copy. With deleteFile set, the copy is also removed from the disk, unless
     * it is the original file itself.
     */
    public void clearContext(boolean deleteFile) {
        // The path check keeps the original file from being deleted when no edited copy was made.
        if (deleteFile && !TextUtils.isEmpty(outputFilePath) && !StringUtils.equals(outputFilePath, inputFilePath)) {
            File file = new File(outputFilePath);
            // A failed delete is only logged; the path is reset regardless.
            if (file.exists() && !file.delete()) {
                LogUtils.LOGW(TAG, "Unable to delete " + outputFilePath);
            }
        }
        // Afterwards the photo reads as unedited again.
        outputFilePath = inputFilePath;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(inputFilePath);
        dest.writeString(outputFilePath);
        dest.writeInt(index);
    }

    public static final Parcelable.Creator<PhotoEditor> CREATOR = new Parcelable.Creator<PhotoEditor>() {
        public PhotoEditor createFromParcel(Parcel in) {
            return new PhotoEditor(in);
        }

        public PhotoEditor[] newArray(int size) {
            return new PhotoEditor[size];
        }
    };
}
