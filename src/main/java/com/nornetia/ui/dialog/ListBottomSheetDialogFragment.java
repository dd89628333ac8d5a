/*
 * Shows a bottom sheet menu built from a list of untyped items, one row per item. A row takes its
 * icon and check box from the item when it implements BaseItemAction. A tap reports that action's
 * getValue to the listener and dismisses the sheet; other items still show a row, labelled by
 * toString, that closes the sheet without reporting. The Builder creates the fragment through
 * createDialogInstance, which subclasses override to get their own type, sets the title, items and
 * listener, and create shows it through BaseDialogFragment.show.
 */
package com.nornetia.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.nornetia.R;
import com.nornetia.ui.widget.IconView;
import com.nornetia.util.LogUtils;

import java.util.ArrayList;

/**
 * Bottom sheet menu: one row per action, with its icon and label (or a check box); a tap reports
 * the action's value and closes the sheet.
 */
public class ListBottomSheetDialogFragment extends BottomSheetDialogFragment {

    private static final String TAG = LogUtils.makeLogTag(ListBottomSheetDialogFragment.class);

    /**
     * An action shown as a row of the menu.
     */
    public interface BaseItemAction {
        /**
         * The number handed to onChoiceSelected when this row is tapped.
         */
        int getValue();

        /**
         * A value of 0 or less hides the icon.
         */
        int getIconResId();

        /**
         * When true, the row shows a check box ticked according to isChecked; the box is set to
         * isChecked even when it is hidden.
         */
        boolean isCheckBox();

        boolean isChecked();
    }

    public interface OnActionDialogSelectedListener {
        void onChoiceSelected(int choice);
    }

    /**
     * Set through the Builder before the view exists and read once in onCreateView.
     */
    protected String mTitleText;
    /**
     * Final, and only cleared and refilled by setItems, so it is never null; the order of items is
     * the order of rows.
     */
    protected final ArrayList<Object> mItems = new ArrayList<>();
    protected OnActionDialogSelectedListener mListener;

    protected AppCompatTextView mTitleTextView;
    protected LinearLayoutCompat mListView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here: the dialog framework places the view that onCreateView returns.
        View view = inflater.inflate(R.layout.dialog_list_bottom_sheet, container, false);

        mTitleTextView = view.findViewById(R.id.title);
        mListView = view.findViewById(R.id.list);

        mTitleTextView.setText(mTitleText);
        mTitleTextView.setVisibility(TextUtils.isEmpty(mTitleText) ? View.GONE : View.VISIBLE);

        // Each click listener captures its own item, so a tap reports the item of the row that was
        // tapped.
        for (final Object item : mItems) {
            View itemView = addItem(inflater, item);
            if (itemView == null) {
                continue;
            }

            itemView.setOnClickListener(v -> {
                // Items that are not a BaseItemAction report nothing, but the sheet still closes.
                if (mListener != null && item instanceof BaseItemAction) {
                    mListener.onChoiceSelected(((BaseItemAction) item).getValue());
                }
                dismiss();
            });
            mListView.addView(itemView);
        }

        return view;
    }

    /**
     * Builds the row of one item; returning null leaves the item out.
     */
    protected View addItem(LayoutInflater inflater, Object item) {
        // mListView must already be set, as onCreateView does before calling this; it gives the
        // row its layout parameters without adding it, since onCreateView adds it.
        View itemView = inflater.inflate(R.layout.item_list_bottom_sheet, mListView, false);

        IconView iconView = itemView.findViewById(R.id.icon);
        AppCompatTextView titleView = itemView.findViewById(R.id.title);
        AppCompatCheckBox checkBox = itemView.findViewById(R.id.check_button);

        // Every row is labelled with item.toString(), which is why the action enums return their
        // text from toString.
        titleView.setText(item.toString());

        if (item instanceof BaseItemAction) {
            BaseItemAction action = (BaseItemAction) item;

            if (action.getIconResId() > 0) {
                iconView.setImageResource(action.getIconResId());
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }

            checkBox.setVisibility(action.isCheckBox() ? View.VISIBLE : View.GONE);
            // The box is made unclickable so a tap reaches the row's own listener, which reports
            // and dismisses.
            checkBox.setChecked(action.isChecked());
            // The whole row takes the tap
            checkBox.setClickable(false);
        } else {
            iconView.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
        }

        return itemView;
    }

    void setTitle(String title) {
        mTitleText = title;
    }

    /**
     * The given list is copied into mItems, so later changes to that list do not reach the sheet;
     * null leaves the sheet empty.
     */
    void setItems(ArrayList<Object> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
    }

    void setOnActionDialogSelectedListener(OnActionDialogSelectedListener listener) {
        mListener = listener;
    }

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public static class Builder {
        protected final FragmentActivity mActivity;
        protected ListBottomSheetDialogFragment mDialog;

        /**
         * The fragment is created at once, so createDialogInstance runs inside this constructor: a
         * subclass override must not rely on fields of the subclass Builder, which are not yet
         * set. The host activity becomes the listener when it implements this class's interface.
         */
        public Builder(FragmentActivity activity) {
            mActivity = activity;
            mDialog = createDialogInstance();

            if (activity instanceof OnActionDialogSelectedListener) {
                mDialog.setOnActionDialogSelectedListener((OnActionDialogSelectedListener) activity);
            }
        }

        protected ListBottomSheetDialogFragment getDialog() {
            return mDialog;
        }

        protected ListBottomSheetDialogFragment createDialogInstance() {
            return new ListBottomSheetDialogFragment();
        }

        public Builder setTitle(String title) {
            getDialog().setTitle(title);
            return this;
        }

        public Builder setItems(ArrayList<Object> items) {
            getDialog().setItems(items);
            return this;
        }

        public Builder setOnActionDialogSelectedListener(OnActionDialogSelectedListener listener) {
            getDialog().setOnActionDialogSelectedListener(listener);
            return this;
        }

        /**
         * Shows the sheet and returns it.
         */
        public ListBottomSheetDialogFragment create() {
            // When show returns false only a warning is logged; the fragment is returned either
            // way, even when it was not shown.
            if (!BaseDialogFragment.show(mActivity, mDialog, mDialog.getClass().getSimpleName())) {
                LogUtils.LOGW(TAG, "Bottom sheet not shown, no running activity: " + mDialog.getClass().getSimpleName());
            }
            return mDialog;
        }
    }
}
