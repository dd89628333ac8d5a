package com.nornetia.ui.event;

/**
 * Note has changed.
 */
public class RefreshNoteEditionEvent extends BaseEvent {

    /**
     * Identifies which note instance changed, so listeners can ignore events for other instances.
     */
    public final long mUniqueId;
    // the new note
    public final String mNote;


    /**
     * The note is stored as given, so it may be null or empty if the caller passes that.
     */
    public RefreshNoteEditionEvent(long uniqueId, String note) {
        mUniqueId = uniqueId;
        mNote = note;
    }

}
