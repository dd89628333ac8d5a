package com.nornetia.ui.event;

/**
 * Program has changed (favorite property).
 */
public class RefreshProgramEvent extends BaseEvent {

    /**
     * Private with no accessor, so listeners can only read the program id and favorite flag.
     */
    private final long mUniqueId;
    /** program id on the server */
    public final long mProgramId;
    /** true if program is user favorite */
    public final boolean mIsFavorite;


    /**
     * All three values are stored as given; the favorite flag is the new state.
     */
    public RefreshProgramEvent(long uniqueId, long programId, boolean isFavorite) {
        mUniqueId = uniqueId;
        mProgramId = programId;
        mIsFavorite = isFavorite;
    }

}
