/*
 * Carries the new filters list of a list screen, tagged with the unique id of the screen that sent
 * it.
 */
package com.nornetia.ui.event;

import com.nornetia.model.filter.FiltersList;

/**
 * The filters of a list have changed.
 */
public class OnFiltersChangedEvent extends BaseEvent {

    public final long mUniqueId;
    public final FiltersList mFiltersList;


    public OnFiltersChangedEvent(long uniqueId, FiltersList filtersList) {
        mUniqueId = uniqueId;
        mFiltersList = filtersList;
    }
}
