/*
 * Athlete version of the suggestion carousel: a card click opens the user profile through the news
 * feed listener, which the base class has already checked for null.
 */
package com.nornetia.ui.adapter;

import android.content.Context;

import com.nornetia.model.user.UserPreview;

/**
 * Carousel of athletes suggested in the news feed.
 */
public class ItemNewsFeedAdsUserAdapter extends ItemNewsFeedAdsAuthorAdapter<UserPreview> {

    public ItemNewsFeedAdsUserAdapter(long uniqueId, Context context, ItemNewsFeedAdapter.ItemNewsFeedListener listener) {
        super(uniqueId, context, listener);
    }

    @Override
    protected void showAuthor(UserPreview author) {
        mNewsFeedListener.showUserProfile(author);
    }
}
