package com.nornetia.ui.event;

import com.nornetia.model.booking.BookingCoach;
import com.nornetia.model.club.ClubPreview;

/**
 * The club context of the booking schedule has changed.
 */
public class RefreshBookingDayEvent extends BaseEvent {

    /**
     * Unique id of the sender.
     */
    public final long mUniqueId;
    public final ClubPreview mClub;
    public final BookingCoach mCoach;
    // true if the club has class types to choose from
    public final boolean mIsClassTypesEnable;
    // true if the club has booking groups
    public final boolean mIsGroupsEnable;
    // true if the refresh comes from a change of class type
    public final boolean mIsTypeChanged;
    public final boolean mIsInitDone;


    /**
     * Stores each argument as given, with no check; the club and coach are shared references, not
     * copies.
     */
    public RefreshBookingDayEvent(long uniqueId, ClubPreview club, BookingCoach coach,
            boolean isClassTypesEnable, boolean isGroupsEnable, boolean isTypeChanged, boolean isInitDone) {
        mUniqueId = uniqueId;
        mClub = club;
        mCoach = coach;
        mIsClassTypesEnable = isClassTypesEnable;
        mIsGroupsEnable = isGroupsEnable;
        mIsTypeChanged = isTypeChanged;
        mIsInitDone = isInitDone;
    }
}
