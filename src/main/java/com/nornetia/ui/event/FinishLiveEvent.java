package com.nornetia.ui.event;

/**
 * A live training is finished: its resume has to be shown.
 */
public class FinishLiveEvent extends BaseEvent {

    /**
     * Id of the live training that finished.
     */
    public final String mTainingId;


    public FinishLiveEvent(String trainingId) {
        mTainingId = trainingId;
    }
}
