/*
 * Turns a team-join push into a notification that opens the team screen above the main activity.
 * The team thumbnail url set in parseData is what the base task downloads for the large icon.
 * getPendingIntent rebuilds a team preview from the stored fields and falls back to that same
 * thumbnail when no small image url was sent.
 */
package com.nornetia.service.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.nornetia.model.Image;
import com.nornetia.model.ImageLabel;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.team.TeamPreview;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.team.TeamForm;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;

import java.util.ArrayList;

/**
 * The user was added to a team: opens the team.
 */
public class SendJoinTeamNotification extends SendNotificationAsyncTask {
    private static final String TAG = LogUtils.makeLogTag(SendJoinTeamNotification.class);

    public static final String NAME = "SendJoinTeamNotification";

    private long mTeamId;
    private String mTeamName;
    private String mJoinedAt;
    private String mImageSmall;
    private boolean mIsActionEnabled;

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected String getName() {
        return NAME;
    }

    @Override
    protected void parseData(String... strings) {
        // strings[0] = message
        // strings[1] = title
        // strings[2] = team id
        // strings[3] = team name
        // strings[4] = joined at (server date)
        // strings[5] = team thumbnail url
        // strings[6] = team small image url
        // strings[7] = coach id
        // strings[8] = club id
        // strings[9] = "true" if the member actions are enabled
        // strings[10] = notification id
        mMessage = strings[0];
        mTitle = strings[1];
        mTeamId = HelpUtils.toLong(strings[2]);
        mTeamName = strings[3];
        mJoinedAt = strings[4];
        // Storing the url in mBitmapUrl makes doInBackground download this thumbnail for the large
        // icon.
        mBitmapUrl = strings[5];
        mImageSmall = strings[6];
        mIsActionEnabled = HelpUtils.toBoolean(strings[9]);
        mNotificationId = HelpUtils.toLong(strings[10]);
    }

    @Override
    protected GenericActivity.GenericType getGenericType() {
        return GenericActivity.GenericType.TEAM;
    }

    @Override
    protected PendingIntent getPendingIntent() {
        TeamPreview team = new TeamPreview();
        team.id = mTeamId;
        team.name = mTeamName;
        team.enableAction = mIsActionEnabled;
        // joinedAt is left unset when the server sent no date, so dateServerToDateTime is never
        // given an empty string.
        if (!TextUtils.isEmpty(mJoinedAt)) {
            team.joinedAt = TimeUnits.dateServerToDateTime(mJoinedAt);
        }
        // The small image wins and the thumbnail is the fallback. Example: small empty and
        // thumbnail set gives one SMALL image with the thumbnail url; both empty gives no image
        // list at all.
        String imageUrl = !TextUtils.isEmpty(mImageSmall) ? mImageSmall : mBitmapUrl;
        if (!TextUtils.isEmpty(imageUrl)) {
            Image image = new Image();
            image.url = imageUrl;
            image.label = ImageLabel.SMALL;
            team.images = new ArrayList<>();
            team.images.add(image);
        }
        // The two -1 values mean no post and no user for the main activity at start, and 2, 2
        // select its diary and feed/chat views.
        return getPendingIntentBasedOnMainActivity(-1, -1, 2, 2, TeamForm.createBundle(team, mNotificationId));
    }

    @Override
    protected Bitmap getFinalBitmap(Bitmap bitmap) {
        return bitmap;
    }
}
