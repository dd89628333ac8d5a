package com.nornetia.ui.event;

/**
 * A note has changed.
 */
public class NoteEvent extends BaseEvent {

    public final long mNoteId;


    /**
     * Id of the note that changed.
     */
    public NoteEvent(long noteId) {
        mNoteId = noteId;
    }
}
