package com.nornetia.ui.newsfeed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.nornetia.R;
import com.nornetia.model.user.UserPreview;
import com.nornetia.ui.util.GlideUtils;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * One user of a ranking post of the news feed: the rank, the avatar, the name and the points.
 * All rows of a post get the same rank width so the names line up.
 */
public class NewsFeedContentRankingUserItemView extends LinearLayoutCompat {

    private AppCompatTextView mRankTextView;
    private CircleImageView mAvatarView;
    private AppCompatTextView mNameTextView;
    private AppCompatTextView mPointsTextView;

    public NewsFeedContentRankingUserItemView(Context context) {
        super(context);
        init(context);
    }

    public NewsFeedContentRankingUserItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewsFeedContentRankingUserItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by the three constructors. The layout is inflated into this view (attachToRoot true),
     * so the ids are found directly on it.
     */
    private void init(Context context) {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.newsfeed_content_ranking_user_item_view, this, true);
        mRankTextView = findViewById(R.id.ranking_user_rank);
        mAvatarView = findViewById(R.id.ranking_user_avatar);
        mNameTextView = findViewById(R.id.ranking_user_name);
        mPointsTextView = findViewById(R.id.ranking_user_points);
    }

    /**
     * Shows the user and makes the row visible; rankWidth is the width of the rank column in
     * pixels.
     */
    public void setUser(UserPreview user, int rankWidth) {
        ViewGroup.LayoutParams params = mRankTextView.getLayoutParams();
        // The caller passes the same pixel width for every row of a post, so names line up
        // whatever the number of rank digits.
        params.width = rankWidth;
        mRankTextView.setLayoutParams(params);
        mRankTextView.setText(user.rank);
        mNameTextView.setText(user.getAuthorFullName());
        // The count is prepended here and the plural form is chosen by nbPoints. E.g. 12 gives "12
        // " followed by the lowercased plural text for 12.
        mPointsTextView.setText(user.nbPoints + " " + getResources().getQuantityString(R.plurals.nb_points, user.nbPoints).toLowerCase());
        GlideUtils.loadImage(getContext(), user.getThumbnailImageUrl(), user.getThumbnailPlaceHolderResId(), mAvatarView);
        // Rows stay in their initial visibility until a user is set.
        setVisibility(VISIBLE);
    }
}
