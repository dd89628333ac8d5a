/*
 * Builds a bottom sheet of calendar actions from an ExternalCalendar, offering Google only when
 * its google link is non-empty and Outlook only when its outlook link is non-empty. A null
 * calendar or two empty links give an empty list. A picked item comes back as an integer that
 * getAction turns into its Action.
 */
package com.nornetia.ui.dialog;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.R;
import android.text.TextUtils;
import com.nornetia.model.ExternalCalendar;

import java.util.ArrayList;

/**
 * External calendars the booking can be added to.
 */
public class BookingDialogFragment extends ListBottomSheetDialogFragment {

    /**
     * Maps an integer back to its Action through SheetAction.fromInteger over this enum's
     * values().
     */
    public static Action getAction(int value) {
        return Action.fromInteger(value);
    }

    public enum Action implements SheetAction {
        GOOGLE(R.drawable.ic_calendar, R.string.action_google_calendar),
        OUTLOOK(R.drawable.ic_calendar, R.string.action_outlook_calendar);

        private final int mIconResId;
        private final int mTextResId;

        /**
         * Both entries share the calendar icon and differ only in their text.
         */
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

        public Builder(FragmentActivity activity, ExternalCalendar calendar) {
            super(activity);

            // Items keep a fixed order, Google before Outlook, whichever links are present.
            ArrayList<Object> items = new ArrayList<>();
            if (calendar != null) {
                if (!TextUtils.isEmpty(calendar.google)) {
                    items.add(Action.GOOGLE);
                }
                if (!TextUtils.isEmpty(calendar.outlook)) {
                    items.add(Action.OUTLOOK);
                }
            }
            setItems(items);
        }

        @Override
        protected ListBottomSheetDialogFragment createDialogInstance() {
            return new BookingDialogFragment();
        }
    }
}
