/*
 * Bottom sheet of actions on a training or an activity, chosen from the caller's flags. The
 * Builder turns the flags into an ordered list of Action constants and hands it to the parent. The
 * sheet's integer values are the constants' ordinals, and getAction maps a value back to its
 * constant, or null for an unknown value. isAddPostAvailable is a standalone check on whether
 * adding a post is possible.
 */
package com.nornetia.ui.dialog;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.R;
import android.text.TextUtils;
import com.nornetia.model.ContentState;
import com.nornetia.model.activity.ActivityType;
import com.nornetia.util.HelpUtils;

import java.util.ArrayList;

/**
 * Actions on a training, offered according to its state and the user's rights on it.
 */
public class TrainingDialogFragment extends ListBottomSheetDialogFragment {

    public static Action getAction(int value) {
        return Action.fromInteger(value);
    }

    /**
     * The order of these constants fixes their values, since SheetAction uses ordinals. Inserting
     * one shifts the value of every constant after it.
     */
    public enum Action implements SheetAction {
        ADD_POST(R.drawable.ic_rss_feed, R.string.action_add_post),
        SHOW_POST(R.drawable.ic_rss_feed, R.string.action_show_post),
        SEE_TRAINING(R.drawable.ic_visibility, R.string.action_see_training),
        MODIFY_TRAINING(R.drawable.ic_modify, R.string.action_modify_training),
        SEE_RESUME(R.drawable.ic_wod_resume, R.string.action_see_resume),
        MODIFY_RESUME(R.drawable.ic_wod_resume, R.string.action_modify_resume),
        MODIFY_ACTIVITY(R.drawable.ic_activity, R.string.action_modify_activity),
        MODIFY_DATETIME(R.drawable.ic_calendar, R.string.action_modify_datetime),
        RENAME_TRAINING(R.drawable.ic_modify, R.string.action_rename_training),
        RENAME_ACTIVITY(R.drawable.ic_modify, R.string.action_rename_activity),
        DELETE(R.drawable.ic_delete, R.string.delete),
        REPORT(R.drawable.ic_report, R.string.report);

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

        /**
         * A post can be added about a training that is saved, of a known activity, and that
         * lasted.
         */
        public static boolean isAddPostAvailable(String trainingId, ActivityType activityType, String duration) {
            // The duration goes through HelpUtils.toInt and must come out above zero. For example,
            // id "t1" with a known type and duration "0" gives false.
            return !TextUtils.isEmpty(trainingId) && activityType != null && HelpUtils.toInt(duration) > 0;
        }
    }

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public static class Builder extends ListBottomSheetDialogFragment.Builder {

        /**
         * Items are added in a fixed order: post, training, resume, activity, date, rename,
         * delete, report. Each step adds at most one item.
         */
        public Builder(FragmentActivity activity, boolean isUserLogged, long userTargetId, String trainingId, ContentState state, ActivityType activityType, String duration, boolean isActivity, boolean canBeModified, boolean canBePlaned, boolean canBeSeen, boolean withResume, boolean canBeEditedActivity, boolean canBeRenamed, boolean canBeDeleted, boolean canBeReported, boolean isReadOnly, boolean canBeAddOrShowPost, boolean hasPost) {
            super(activity);

            ArrayList<Object> items = new ArrayList<>();
            // Finished and canceled both count as done. Any other state, including null, never
            // offers a resume entry.
            boolean isDone = state == ContentState.FINISHED || state == ContentState.CANCELED;

            if (canBeAddOrShowPost) {
                // hasPost chooses between showing the existing post and adding a new one.
                items.add(hasPost ? Action.SHOW_POST : Action.ADD_POST);
            }

            // Read-only overrides the right to modify. With canBeModified and isReadOnly both
            // true, SEE_TRAINING is added. With neither canBeSeen nor isReadOnly nor the right to
            // modify, no training entry appears.
            if (canBeModified && !isReadOnly) {
                items.add(Action.MODIFY_TRAINING);
            } else if (canBeSeen || isReadOnly) {
                items.add(Action.SEE_TRAINING);
            }

            if (isDone && withResume) {
                // Follows the same modify rule as above but with no canBeSeen check. A done
                // training with a resume always gets one resume entry.
                items.add(canBeModified && !isReadOnly ? Action.MODIFY_RESUME : Action.SEE_RESUME);
            }

            if (canBeEditedActivity) {
                items.add(Action.MODIFY_ACTIVITY);
            }
            if (canBePlaned) {
                items.add(Action.MODIFY_DATETIME);
            }
            if (canBeRenamed) {
                // Adds a single rename item, worded for either an activity or a training.
                items.add(isActivity ? Action.RENAME_ACTIVITY : Action.RENAME_TRAINING);
            }
            if (canBeDeleted) {
                items.add(Action.DELETE);
            }
            if (canBeReported) {
                items.add(Action.REPORT);
            }
            setItems(items);
        }

        @Override
        protected ListBottomSheetDialogFragment createDialogInstance() {
            return new TrainingDialogFragment();
        }
    }
}
