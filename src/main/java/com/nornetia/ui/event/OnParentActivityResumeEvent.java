package com.nornetia.ui.event;

/**
 * The activity holding the fragments was resumed.
 */
public class OnParentActivityResumeEvent extends BaseEvent {

    public final long mUniqueId;


    /**
     * Unique id of the activity that was resumed.
     */
    public OnParentActivityResumeEvent(long uniqueId) {
        mUniqueId = uniqueId;
    }
}
