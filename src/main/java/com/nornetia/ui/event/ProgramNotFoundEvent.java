package com.nornetia.ui.event;

/**
 * The program was not found on domain service.
 */
public class ProgramNotFoundEvent extends NotFoundEvent {

    /**
     * The program id goes to NotFoundEvent as its second argument.
     */
    public ProgramNotFoundEvent(long uniqueId, long programId) {
        super(uniqueId, programId);
    }
}
