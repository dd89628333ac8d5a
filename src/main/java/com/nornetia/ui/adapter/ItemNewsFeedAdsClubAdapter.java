/*
 * Club version of the suggestion carousel: a card click opens the club profile through the news
 * feed listener, which the base class has already checked for null.
 */
package com.nornetia.ui.adapter;

import android.content.Context;

import com.nornetia.model.club.ClubPreview;

/**
 * Carousel of clubs suggested in the news feed.
 */
public class ItemNewsFeedAdsClubAdapter extends ItemNewsFeedAdsAuthorAdapter<ClubPreview> {

    public ItemNewsFeedAdsClubAdapter(long uniqueId, Context context, ItemNewsFeedAdapter.ItemNewsFeedListener listener) {
        super(uniqueId, context, listener);
    }

    @Override
    protected void showAuthor(ClubPreview author) {
        mNewsFeedListener.showClubProfil(author);
    }
}
