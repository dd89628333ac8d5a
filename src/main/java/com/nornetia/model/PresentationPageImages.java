package com.nornetia.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The images of a presentation page, each a url or a drawable resource id, as the image loader
 * takes them.
 */
public class PresentationPageImages implements Serializable {

    private final ArrayList<Serializable> mImages = new ArrayList<>();

    /**
     * @param image a url, a resource id, or null for no image
     */
    public PresentationPageImages(Serializable image) {
        if (image != null) {
            mImages.add(image);
        }
    }

    public PresentationPageImages(String url) {
        // The cast picks the Serializable constructor; without it this call would invoke itself.
        this((Serializable) url);
    }

    /**
     * The url's image, or the drawable when there is no url.
     */
    public PresentationPageImages(String url, int defaultDrawableResId) {
        // An empty url counts as missing, and the drawable is used instead.
        mImages.add(url != null && !url.isEmpty() ? url : Integer.valueOf(defaultDrawableResId));
    }

    public PresentationPageImages(int drawableResId) {
        mImages.add(drawableResId);
    }

    public Serializable getImage(int position) {
        // Throws for a position outside 0 to imagesCount() minus one.
        return mImages.get(position);
    }

    public int imagesCount() {
        return mImages.size();
    }
}
