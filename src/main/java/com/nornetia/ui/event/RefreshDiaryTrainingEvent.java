package com.nornetia.ui.event;

/**
 * The training diary has changed for a day.
 */
public class RefreshDiaryTrainingEvent extends BaseEvent {

    /**
     * Day that changed; unlike the dietetic event, no sender id is carried.
     */
    public final String mDate;


    public RefreshDiaryTrainingEvent(String date) {
        mDate = date;
    }
}
