package com.nornetia.ui.event;

import com.nornetia.model.program.EndOfProgram;

/**
 * Show the program has ended.
 */
public class ShowEndOfProgramEvent extends BaseEvent {

    /** the date of the program end */
    public final EndOfProgram mEndOfProgram;


    /**
     * Carries the end-of-program data as given, with no checks.
     */
    public ShowEndOfProgramEvent(EndOfProgram endOfProgram) {
        mEndOfProgram = endOfProgram;
    }

}
