package com.nornetia.ui.event;

import android.util.SparseArray;
import android.view.View;

import com.nornetia.ui.dialog.ExtendFiltersBottomSheetDialogFragment;

/**
 * The items selected in a filter have changed.
 */
public class OnFilterItemsChangedEvent extends BaseEvent {

    // unique id of the sender, -1 if none
    public final long mUniqueId;
    // generic filter id, -1 if none
    public final int mFilterId;
    // true if the filter was reset
    public final boolean mIsReset;
    // type of the filter changed from the filters dialog, null otherwise
    public final ExtendFiltersBottomSheetDialogFragment.FilterType mFilterType;
    // views of the selected filter items, null when not from the filters dialog
    public final SparseArray<View> mFiltersView;


    public OnFilterItemsChangedEvent() {
        // No sender, no filter id and no reset: every field holds its none value.
        this(-1, -1, false);
    }


    /**
     * The filter type and views stay null, because this form does not come from the filters
     * dialog.
     */
    public OnFilterItemsChangedEvent(long uniqueId, int filterId, boolean isReset) {
        mUniqueId = uniqueId;
        mFilterId = filterId;
        mIsReset = isReset;
        mFilterType = null;
        mFiltersView = null;
    }


    /**
     * From the filters dialog: the unique id and filter id are -1, and reset is false.
     */
    public OnFilterItemsChangedEvent(ExtendFiltersBottomSheetDialogFragment.FilterType filterType, SparseArray<View> filtersView) {
        mUniqueId = -1;
        mFilterId = -1;
        mIsReset = false;
        mFilterType = filterType;
        // The sparse array of views is stored as given, not copied.
        mFiltersView = filtersView;
    }
}
