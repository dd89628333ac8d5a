package com.nornetia.ui.event;

/**
 * User liked a photo.
 */
public class RefreshPhotosGalleryEvent extends BaseEvent {

    /** the position of the photo in the profile gallery */
    public final int mPhotoPosition;


    public RefreshPhotosGalleryEvent(int photoPosition) {
        // The position is stored as given and is not range checked against the gallery size.
        mPhotoPosition = photoPosition;
    }
}
