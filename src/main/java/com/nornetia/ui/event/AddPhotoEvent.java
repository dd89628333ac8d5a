package com.nornetia.ui.event;

import com.nornetia.model.PhotoEditor;

/**
 * A photo was taken or picked (or the action failed) for the screen which asked for it.
 */
public class AddPhotoEvent extends BaseEvent {

    // unique id of the screen which asked for the photo
    public final long mUniqueId;
    /**
     * Success flag set by the sender; false means the photo was not obtained.
     */
    public final boolean mIsSuccessful;
    // action type given by the requesting screen, so it knows what the photo is for
    public final int mActionType;
    public final PhotoEditor mPhotoEditor;


    /**
     * No argument is checked, and a null photo editor is stored as is.
     */
    public AddPhotoEvent(long uniqueId, boolean isSuccessful, int actionType, PhotoEditor photoEditor) {
        mUniqueId = uniqueId;
        mIsSuccessful = isSuccessful;
        mActionType = actionType;
        mPhotoEditor = photoEditor;
    }
}
