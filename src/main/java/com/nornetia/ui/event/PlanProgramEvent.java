package com.nornetia.ui.event;

/**
 * The user asked to plan a program.
 */
public class PlanProgramEvent extends BaseEvent {

    public final long mProgramId;


    /**
     * Id of the program the user asked to plan.
     */
    public PlanProgramEvent(long programId) {
        mProgramId = programId;
    }
}
