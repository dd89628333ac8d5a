/*
 * Builds the action sheet for a news-feed post. The Builder works out which actions apply from its
 * flags: edit and delete rights, who owns the post, whether the user manages the club, the
 * comments state, the follow, block and coach-membership state toward the author, and whether the
 * post is an ad. The resulting list goes to the parent through setItems. getAction turns a
 * selected int value back into an Action through SheetAction.fromInteger.
 */
package com.nornetia.ui.dialog;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.R;
import android.text.TextUtils;
import com.nornetia.model.Author;
import com.nornetia.model.user.CoachMembership;
import com.nornetia.model.user.UserPreview;

import java.util.ArrayList;

/**
 * Actions on a post of the news feed, offered according to who wrote it and the user's rights on it.
 */
public class NewsFeedDialogFragment extends ListBottomSheetDialogFragment {

    public static Action getAction(int value) {
        return Action.fromInteger(value);
    }

    /**
     * Several constants share an icon, so only their text resource tells them apart in the list.
     */
    public enum Action implements SheetAction {
        MODIFY(R.drawable.ic_modify, R.string.modify),
        DELETE(R.drawable.ic_delete, R.string.delete),
        COMMENT_ACTIVATION(R.drawable.ic_notes, R.string.action_comment_activation),
        COMMENT_DEACTIVATION(R.drawable.ic_notes, R.string.action_comment_deactivation),
        FOLLOW(R.drawable.ic_added, R.string.action_follow),
        UNFOLLOW(R.drawable.ic_close, R.string.unfollow),
        BLOCK(R.drawable.ic_close, R.string.block),
        CONTENT_REPORT(R.drawable.ic_report, R.string.content_report),
        USER_REPORT(R.drawable.ic_report, R.string.action_user_report),
        HIDE_ADS(R.drawable.ic_close, R.string.ads_hiding),
        HIDE_BRAND(R.drawable.ic_close, R.string.action_hide_brand),
        ADS_ABOUT(R.drawable.ic_info, R.string.action_ads_about);

        private final int mIconResId;
        private final int mTextResId;

        Action(int iconResId, int textResId) {
            mIconResId = iconResId;
            mTextResId = textResId;
        }

        @Override
        public int getIconResId() {
            return mIconResId;
        }

        @Override
        public int getTextResId() {
            return mTextResId;
        }

        @Override
        public String toString() {
            return getText();
        }

        static Action fromInteger(int value) {
            return SheetAction.fromInteger(values(), value);
        }
    }

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public static class Builder extends ListBottomSheetDialogFragment.Builder {

        /**
         * Actions are appended in a fixed order: MODIFY, DELETE, the comments toggle, then either
         * the ad actions or the follow, block and report actions.
         */
        public Builder(FragmentActivity activity, Author author, boolean isUserLoggedPost, boolean isNewsFeedUserPost, boolean isNewsFeedClubPost, boolean isUserLoggedClubManagerOrCoach, boolean commentsEnabled, boolean canComment, boolean canUpdate, boolean canDelete, CoachMembership coachMembership, boolean following, boolean blocked, boolean isAdsBrand, String brandName, boolean isAdsClubSponsorship) {
            super(activity);

            ArrayList<Object> items = new ArrayList<>();
            // Either kind of ad takes the ad branch below, which replaces the follow, block and
            // report actions entirely.
            boolean isAds = isAdsBrand || isAdsClubSponsorship;

            if (canUpdate) {
                items.add(Action.MODIFY);
            }
            if (canDelete) {
                items.add(Action.DELETE);
            }

            // The author of the post, or the club's staff for a club post, handles its comments
            if (isUserLoggedPost || (isNewsFeedClubPost && isUserLoggedClubManagerOrCoach)) {
                // Offers the opposite of the current state, so enabled comments show the
                // deactivation action.
                items.add(commentsEnabled ? Action.COMMENT_DEACTIVATION : Action.COMMENT_ACTIVATION);
            }

            if (isAds) {
                items.add(Action.HIDE_ADS);
                // Hiding a brand needs its name. A brand ad with an empty name shows only HIDE_ADS
                // and ADS_ABOUT.
                if (isAdsBrand && !TextUtils.isEmpty(brandName)) {
                    items.add(Action.HIDE_BRAND);
                }
                items.add(Action.ADS_ABOUT);
            } else if (!isUserLoggedPost) {
                // Following, blocking and reporting a user concern posts of users only; a coach
                // the user is attached to is followed through the membership
                if (isNewsFeedUserPost && author instanceof UserPreview) {
                    // Example: an unblocked author who is not followed, with a membership other
                    // than SUCCESS, yields FOLLOW, BLOCK, USER_REPORT and CONTENT_REPORT. A
                    // blocked author yields only USER_REPORT and CONTENT_REPORT.
                    if (coachMembership != CoachMembership.SUCCESS && !blocked) {
                        items.add(following ? Action.UNFOLLOW : Action.FOLLOW);
                    }
                    if (!blocked) {
                        items.add(Action.BLOCK);
                    }
                    items.add(Action.USER_REPORT);
                }
                // Any post that is neither an ad nor the user's own can be reported as content,
                // club posts included.
                items.add(Action.CONTENT_REPORT);
            }
            setItems(items);
        }

        @Override
        protected ListBottomSheetDialogFragment createDialogInstance() {
            return new NewsFeedDialogFragment();
        }
    }
}
