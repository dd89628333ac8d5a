package com.nornetia.ui.event;

/**
 * The dietetic diary has changed: for one day, or for every day when the date is empty.
 */
public class RefreshDiaryDieteticEvent extends BaseEvent {

    // unique id of the sender, -1 if none
    public final long mUniqueId;
    // day changed, null for every day
    public final String mDate;
    // true to keep the list position after the refresh
    public final boolean mRestoreListPosition;


    /**
     * Refreshes every day, from no sender, without keeping the list position.
     */
    public RefreshDiaryDieteticEvent() {
        this(-1, null, false);
    }


    public RefreshDiaryDieteticEvent(long uniqueId) {
        this(uniqueId, null, false);
    }


    /**
     * Refreshes one day, from no sender; the list position is not kept.
     */
    public RefreshDiaryDieteticEvent(String date) {
        this(-1, date, false);
    }


    public RefreshDiaryDieteticEvent(String date, boolean restoreListPosition) {
        this(-1, date, restoreListPosition);
    }


    public RefreshDiaryDieteticEvent(long uniqueId, String date, boolean restoreListPosition) {
        mUniqueId = uniqueId;
        mDate = date;
        mRestoreListPosition = restoreListPosition;
    }
}
