/*
 * Shows a single choice dialog built from a list of values with titles, marking the row whose
 * value equals the current selection. onCreateView sets the title and info message, asks addItem
 * for each row, tags the row with its item and sends taps to onItemClick, which reports the value
 * and dismisses. A clear button, shown when the base class's mWithClearButton is set, and a cancel
 * button each tell the listener and dismiss. Subclasses change the behaviour through the protected
 * hooks addItem, isItemSelected, setItemSelected, onItemClick and setupPositiveButton. The Builder
 * makes the host activity the listener when it implements this file's interface.
 */
package com.nornetia.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentActivity;

import com.nornetia.R;
import com.nornetia.ui.widget.IconView;

import java.util.ArrayList;

/**
 * Single choice list: a tap on an item reports its value and closes the dialog. The item holding
 * the current selection is marked.
 */
public class ListDialogFragment extends BaseDialogFragment {

    protected String mTitleText;
    protected String mInfoMessage;
    protected final ArrayList<ListItem> mItems = new ArrayList<>();
    /**
     * -1 means no selection. The titled setItems drops items of value -1, so with it no row
     * matches; the form taking an int array keeps them.
     */
    protected int mCurrentSelectionValue = -1;
    /**
     * 0 keeps the layout's own text color; any other value is applied as a color to every title.
     */
    protected int mItemTextColor = 0;

    protected AppCompatTextView mTitleTextView;
    protected AppCompatTextView mInfoMessageTextView;
    protected LinearLayoutCompat mListView;
    protected AppCompatTextView mClearButton;
    protected AppCompatTextView mNegativeButton;
    protected AppCompatTextView mPositiveButton;

    /**
     * One row of the list: the text shown and the value reported when it is chosen.
     */
    public static class ListItem {
        /**
         * mValue is what onChoiceSelected receives; mTitle is null for items given by value only.
         */
        public String mTitle;
        public int mValue;

        public ListItem(String title, int value) {
            mTitle = title;
            mValue = value;
        }
    }

    public interface OnActionDialogSelectedListener extends BaseDialogFragment.OnBaseActionDialogSelectedListener {
        void onChoiceSelected(int value);

        void onClearClick();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_list, container);

        mTitleTextView = view.findViewById(R.id.title);
        mInfoMessageTextView = view.findViewById(R.id.info_message);
        mListView = view.findViewById(R.id.list);
        mClearButton = view.findViewById(R.id.clear_button);
        mNegativeButton = view.findViewById(R.id.negative_button);
        mPositiveButton = view.findViewById(R.id.positive_button);

        mTitleTextView.setText(mTitleText);
        mTitleTextView.setVisibility(TextUtils.isEmpty(mTitleText) ? View.GONE : View.VISIBLE);

        mInfoMessageTextView.setText(mInfoMessage);
        mInfoMessageTextView.setVisibility(TextUtils.isEmpty(mInfoMessage) ? View.GONE : View.VISIBLE);

        // Rows are added in item order, so the list shows the items as they were set.
        for (final ListItem item : mItems) {
            final View itemView = addItem(inflater, item);

            // A subclass leaves an item out by returning null
            if (itemView == null) {
                continue;
            }

            // The row keeps its ListItem as tag, while the click handler uses the captured item
            // directly.
            itemView.setTag(item);
            // The marks are set only while building; the base onItemClick does not change them, as
            // it closes the dialog.
            setItemSelected(itemView, isItemSelected(item));
            itemView.setOnClickListener(v -> onItemClick(item, v));

            mListView.addView(itemView);
        }

        mClearButton.setText(getString(R.string.clear));
        // mWithClearButton comes from the base class and is set through the Builder's
        // setWithClearButton.
        mClearButton.setVisibility(mWithClearButton ? View.VISIBLE : View.GONE);
        mClearButton.setOnClickListener(v -> {
            if (getListener() != null) {
                getListener().onClearClick();
            }
            dismiss();
        });

        // Cancel reports through onCancelClick of the base listener interface, then dismisses.
        mNegativeButton.setText(getString(R.string.cancel));
        mNegativeButton.setOnClickListener(v -> {
            if (getListener() != null) {
                getListener().onCancelClick();
            }
            dismiss();
        });

        // Called last, after the other buttons, so a subclass override of setupPositiveButton sees
        // all views already found.
        setupPositiveButton();

        return view;
    }

    /**
     * A plain list closes on the tap itself, so it has no OK button.
     */
    protected void setupPositiveButton() {
        mPositiveButton.setVisibility(View.GONE);
    }

    protected boolean isItemSelected(ListItem item) {
        // Matching is by value, so two items that share a value are both marked.
        return item.mValue == mCurrentSelectionValue;
    }

    /**
     * The listener runs before dismiss; an override that does not dismiss keeps the dialog open.
     */
    protected void onItemClick(ListItem item, View itemView) {
        if (getListener() != null) {
            getListener().onChoiceSelected(item.mValue);
        }
        dismiss();
    }

    protected void setItemSelected(View itemView, boolean selected) {
        IconView selection = itemView.findViewById(R.id.selection);
        // A row layout without a selection view is skipped; INVISIBLE keeps the mark's space, so
        // marked and unmarked rows line up.
        if (selection != null) {
            selection.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Builds the view of one item; returning null leaves the item out of the list.
     */
    protected View addItem(LayoutInflater inflater, ListItem listItem) {
        // Items set by value only have a null title, so this default row shows empty text for
        // them.
        View itemView = inflater.inflate(R.layout.item_dialog_list, null);

        AppCompatTextView title = itemView.findViewById(R.id.title);
        title.setText(listItem.mTitle);
        if (mItemTextColor != 0) {
            title.setTextColor(mItemTextColor);
        }

        return itemView;
    }

    @Override
    protected OnActionDialogSelectedListener getListener() {
        // Plain cast of the base field, so the stored listener must implement this file's
        // interface.
        return (OnActionDialogSelectedListener) mListener;
    }

    void setTitle(String title) {
        mTitleText = title;
    }

    void setInfoMessage(String infoMessage) {
        mInfoMessage = infoMessage;
    }

    /**
     * Items without a value (-1) are not added; titles and values must match one to one.
     */
    void setItems(ArrayList<String> titles, ArrayList<Integer> values) {
        // Example: titles [A, B, C] with values [1, -1, 3] give two items, A with 1 and C with 3.
        // A null list, or lists of different sizes, leave the dialog with no items.
        mItems.clear();

        if (titles != null && values != null && titles.size() == values.size()) {
            for (int i = 0; i < titles.size(); i++) {
                if (values.get(i) != -1) {
                    mItems.add(new ListItem(titles.get(i), values.get(i)));
                }
            }
        }
    }

    /**
     * Items known by their values only; the subclass builds their views.
     */
    void setItems(int[] values) {
        // Every value is kept, -1 included, unlike the titled form; null leaves the list empty.
        mItems.clear();

        if (values != null) {
            for (int value : values) {
                mItems.add(new ListItem(null, value));
            }
        }
    }

    void setCurrentSelection(int value) {
        mCurrentSelectionValue = value;
    }

    void setItemTextColor(int color) {
        mItemTextColor = color;
    }

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public static class Builder extends BaseDialogFragment.Builder {

        public Builder(FragmentActivity activity) {
            super(activity);

            // Default listener only; setOnActionDialogSelectedListener on this Builder replaces
            // it.
            if (activity instanceof OnActionDialogSelectedListener) {
                getDialog().setOnActionDialogSelectedListener((OnActionDialogSelectedListener) activity);
            }
        }

        @Override
        protected ListDialogFragment getDialog() {
            return (ListDialogFragment) mDialog;
        }

        @Override
        protected ListDialogFragment createDialogInstance() {
            return new ListDialogFragment();
        }

        @Override
        public ListDialogFragment create() {
            return (ListDialogFragment) super.create();
        }

        public Builder setTitle(String title) {
            getDialog().setTitle(title);
            return this;
        }

        public Builder setItems(ArrayList<String> titles, ArrayList<Integer> values) {
            getDialog().setItems(titles, values);
            return this;
        }

        public Builder setItems(int[] values) {
            getDialog().setItems(values);
            return this;
        }

        public Builder setCurrentSelection(int value) {
            getDialog().setCurrentSelection(value);
            return this;
        }

        /**
         * The flag is stored by the base class and read in onCreateView to show or hide the clear
         * button.
         */
        public Builder setWithClearButton(boolean withClearButton) {
            getDialog().setWithClearButton(withClearButton);
            return this;
        }

        public Builder setItemTextColor(int color) {
            getDialog().setItemTextColor(color);
            return this;
        }

        public Builder setOnActionDialogSelectedListener(OnActionDialogSelectedListener listener) {
            getDialog().setOnActionDialogSelectedListener(listener);
            return this;
        }
    }
}
