package com.nornetia.model;

import java.util.ArrayList;

/**
 * A folder of pictures on the phone: its name, its cover and its photos.
 */
public class PhoneAlbum {

    public long mId;
    public String mName;
    public String mCoverPath;
    public ArrayList<PhotoEditor> mPhotos;

    public PhoneAlbum(long id, String name, String coverPath) {
        mId = id;
        mName = name;
        mCoverPath = coverPath;
        // Starts empty, so addPhoto can append without a null check.
        mPhotos = new ArrayList<>();
    }

    public void addPhoto(PhotoEditor photo) {
        mPhotos.add(photo);
    }
}
