/*
 * Carries a Joda DateTime for the chosen day and an int diary view code. Both are fixed at
 * construction and publicly readable.
 */
package com.nornetia.ui.event;

import org.joda.time.DateTime;

/**
 * User selected a day in diary view..
 */
public class SelectDiaryDayEvent extends BaseEvent {

    public final DateTime mDateTime;
    public final int mDefaultDiaryView;


    public SelectDiaryDayEvent(DateTime dateTime, int defaultDiaryView) {
        mDateTime = dateTime;
        mDefaultDiaryView = defaultDiaryView;
    }

}
