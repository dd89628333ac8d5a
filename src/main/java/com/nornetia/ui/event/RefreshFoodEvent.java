package com.nornetia.ui.event;

/**
 * A food has changed (or is being changed).
 */
public class RefreshFoodEvent extends BaseEvent {

    public final long mUniqueId;
    public final long mFoodId;
    public final String mName;
    public final boolean mIsfavorite;
    // true while the change is still in progress on the server
    public final boolean mInProgress;
    // true if only the favorite state changed
    public final boolean mIsOnlyFavoriteChanged;


    /**
     * For a finished change that is about more than the favorite state.
     */
    public RefreshFoodEvent(long uniqueId, long foodId, String name, boolean isFavorite) {
        this(uniqueId, foodId, name, isFavorite, false, false);
    }


    /**
     * The name and favorite flag are stored even while the change is in progress.
     */
    public RefreshFoodEvent(long uniqueId, long foodId, String name, boolean isFavorite,
            boolean inProgress, boolean isOnlyFavoriteChanged) {
        mUniqueId = uniqueId;
        mFoodId = foodId;
        mName = name;
        mIsfavorite = isFavorite;
        mInProgress = inProgress;
        mIsOnlyFavoriteChanged = isOnlyFavoriteChanged;
    }
}
