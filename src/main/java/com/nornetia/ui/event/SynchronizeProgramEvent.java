package com.nornetia.ui.event;

/**
 * Program synchronized.
 */
public class SynchronizeProgramEvent extends BaseEvent {

    /** program id on the server */
    public final long mProgramId;


    public SynchronizeProgramEvent(long programId) {
        // Only the program id is sent; listeners reload the program data themselves.
        mProgramId = programId;
    }
}
