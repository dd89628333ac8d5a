package com.nornetia.service.notification;

import android.app.PendingIntent;
import android.text.TextUtils;

import com.nornetia.ui.newsfeed.NewsFeedDetailsActivity;

/**
 * Base of the notifications about a news feed story (a new post, comment or like): they open the
 * story. Subclasses read the story and comment ids with their other fields.
 */
public abstract class SendNewsFeedNotification extends SendNotificationAsyncTask {

    protected String mNewsFeedId;
    // comment the notification is about, empty if none
    protected String mCommentId;

    @Override
    protected PendingIntent getPendingIntent() {
        // The comment flag comes from the id: a null or empty mCommentId opens the story alone,
        // any other value also targets that comment.
        return getPendingIntentBasedOnMainActivity(
                NewsFeedDetailsActivity.newInstance(NewsFeedDetailsActivity.createBundle(mNewsFeedId, mCommentId, !TextUtils.isEmpty(mCommentId), mNotificationId)));
    }
}
