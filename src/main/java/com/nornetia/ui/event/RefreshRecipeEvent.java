package com.nornetia.ui.event;

/**
 * Refresh Recipe.
 */
public class RefreshRecipeEvent extends BaseEvent {

    // the unique recipe id
    public final long mUniqueId;

    // the recipe id on the server
    private final long mRecipeId;

    // the recipe name
    private final String mRecipeName;

    // true recipe is user favorite
    private final boolean mIsfavorite;

    // true recipe is in progress
    public final boolean mInProgress;

    public RefreshRecipeEvent(long uniqueId, boolean inProgress)
    {
        // The progress-only form sets the recipe id to -1, the name to null and favorite to false,
        // so listeners must not read those as real recipe data.
        this(uniqueId, -1, null, false, inProgress);
    }

    public RefreshRecipeEvent(long uniqueId, long recipeId, String recipeName, boolean isfavorite) {
        // The favorite form always sets in progress to false.
        this(uniqueId, recipeId, recipeName, isfavorite, false);
    }

    /**
     * Private so callers must pick one of the two public forms above.
     */
    private RefreshRecipeEvent(long uniqueId, long recipeId, String recipeName, boolean isfavorite, boolean isInProgress) {
        mUniqueId = uniqueId;
        mRecipeId = recipeId;
        mRecipeName = recipeName;
        mIsfavorite = isfavorite;
        mInProgress = isInProgress;
    }

}
