package com.nornetia.ui.event;

/**
 * The note was not found on domain service.
 */
public class NoteNotFoundEvent extends NotFoundEvent {

    public NoteNotFoundEvent(long uniqueId, long noteId) {
        // The note id becomes mId of the not found content.
        super(uniqueId, noteId);
    }
}
