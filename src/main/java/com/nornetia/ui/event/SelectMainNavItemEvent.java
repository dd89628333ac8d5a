package com.nornetia.ui.event;

/**
 * Selects an item in the main bottom navigation bar.
 */
public class SelectMainNavItemEvent extends BaseEvent {

    // look at MainNavigationBar
    public final int mItem;

    // selects the diary view
    public final long mCurrentMs;

    public final int mDefaultDiaryView;

    public final int mDefaultFeedChatView;


    public SelectMainNavItemEvent(int item) {
        // Defaults to -1 for no specific time, and to 2 for both the diary and the feed and chat
        // views.
        this(item, -1, 2, 2);
    }


    /**
     * The item value is stored as given and is not range checked.
     */
    public SelectMainNavItemEvent(int item, long currentMillis, int defaultDiaryView,
            int defaultFeedChatView) {
        mItem = item;
        mCurrentMs = currentMillis;
        mDefaultDiaryView = defaultDiaryView;
        mDefaultFeedChatView = defaultFeedChatView;
    }
}
