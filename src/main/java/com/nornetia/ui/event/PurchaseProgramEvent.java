package com.nornetia.ui.event;

/**
 * The user asked to purchase a program.
 */
public class PurchaseProgramEvent extends BaseEvent {

    /**
     * Unique id of the sender, carried beside the program to purchase.
     */
    public final long mUniqueId;
    public final long mProgramId;


    public PurchaseProgramEvent(long uniqueId, long programId) {
        mUniqueId = uniqueId;
        mProgramId = programId;
    }
}
