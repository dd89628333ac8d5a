/*
 * Shows a caller-supplied RecyclerView adapter as a vertical list, with a title and up to three
 * text buttons. The Builder writes the title, the button texts, the adapter and the item-tap
 * switch straight into the fragment it wraps, and onCreateView reads them back when the view is
 * built, so every setter has to run before the view exists. A row tap is caught by a touch
 * listener on the list. The dialog looks for a check box inside the tapped row, reports its state
 * and the row's position, then dismisses. Each button reports its own callback and dismisses.
 */
package com.nornetia.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.R;
import com.nornetia.ui.widget.RecyclerItemClickListener;

/**
 * Dialog showing a list built by the caller's adapter. A tap on a row reports its position (and
 * the state of its check box, if it has one) and closes the dialog, unless item taps are off.
 */
public class RecyclerViewDialogFragment extends BaseDialogFragment {

    /**
     * Callbacks for the three buttons and for row taps. When the Builder is given an activity that
     * implements this interface, that activity becomes the listener without any further call.
     */
    public interface OnActionDialogSelectedListener extends BaseDialogFragment.OnBaseActionDialogSelectedListener {
        void onPositiveClick();

        void onNegativeClick();

        void onActionClick();

        /**
         * checkBoxValue is false when the tapped row has no check_button view or that view is not
         * a CompoundButton. position is never negative when this is called.
         */
        void onItemClick(boolean checkBoxValue, int position);
    }

    private String mTitleText;
    private String mPositiveButtonText;
    private String mNegativeButtonText;
    private String mActionButtonText;
    /**
     * The same adapter instance is handed to the list, so the caller keeps its data and item
     * views.
     */
    private RecyclerView.Adapter<?> mAdapter;
    /**
     * When false, no touch listener is added, so rows neither report taps nor close the dialog.
     * The buttons still work.
     */
    private boolean mItemTouchEnable = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each view looked up below is used without a null check, so the layout must define all of
        // these ids.
        View view = inflater.inflate(R.layout.dialog_recycler_view, container);

        AppCompatTextView titleTextView = view.findViewById(R.id.title);
        RecyclerView listView = view.findViewById(R.id.list);
        AppCompatTextView positiveButton = view.findViewById(R.id.positive_button);
        AppCompatTextView negativeButton = view.findViewById(R.id.negative_button);
        AppCompatTextView actionButton = view.findViewById(R.id.action_button);

        titleTextView.setText(mTitleText);
        // A null or empty title hides the header instead of leaving a blank line.
        titleTextView.setVisibility(TextUtils.isEmpty(mTitleText) ? View.GONE : View.VISIBLE);

        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(mAdapter);

        if (mItemTouchEnable) {
            listView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), listView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    // A negative position is not a row, so nothing is reported and the dialog
                    // stays open.
                    if (position < 0) {
                        return;
                    }
                    View checkBox = itemView.findViewById(R.id.check_button);
                    // instanceof is false for null, so a row without a check box reports false
                    // instead of failing.
                    boolean checked = checkBox instanceof CompoundButton && ((CompoundButton) checkBox).isChecked();

                    if (getListener() != null) {
                        getListener().onItemClick(checked, position);
                    }
                    // Runs even with no listener, so every valid tap closes the dialog.
                    dismiss();
                }

                // Long presses do nothing.
                @Override
                public void onItemLongClick(View itemView, int position) {
                }
            }));
        }

        // These lambdas call getListener() without a check because setupButton runs them only
        // after its own null check.
        setupButton(positiveButton, mPositiveButtonText, () -> getListener().onPositiveClick());
        setupButton(negativeButton, mNegativeButtonText, () -> getListener().onNegativeClick());
        setupButton(actionButton, mActionButtonText, () -> getListener().onActionClick());

        return view;
    }

    /**
     * Shared wiring for the three buttons. A null or empty text hides the button. A click runs the
     * callback only if a listener is set, then always dismisses. For example, with only
     * setPositiveButtonText("OK"), the negative and action buttons are gone and the single visible
     * button reports onPositiveClick.
     */
    private void setupButton(AppCompatTextView button, String text, Runnable action) {
        button.setText(text);
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        button.setOnClickListener(v -> {
            if (getListener() != null) {
                action.run();
            }
            dismiss();
        });
    }

    @Override
    protected OnActionDialogSelectedListener getListener() {
        // Casts the stored listener. If the stored listener does not implement this interface, the
        // cast throws ClassCastException.
        return (OnActionDialogSelectedListener) mListener;
    }

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public static class Builder extends BaseDialogFragment.Builder {

        public Builder(FragmentActivity activity) {
            super(activity);

            // Lets an activity that implements the callbacks receive them without calling
            // setOnActionDialogSelectedListener.
            if (activity instanceof OnActionDialogSelectedListener) {
                getDialog().setOnActionDialogSelectedListener((OnActionDialogSelectedListener) activity);
            }
        }

        @Override
        protected RecyclerViewDialogFragment getDialog() {
            return (RecyclerViewDialogFragment) mDialog;
        }

        @Override
        protected RecyclerViewDialogFragment createDialogInstance() {
            return new RecyclerViewDialogFragment();
        }

        @Override
        public RecyclerViewDialogFragment create() {
            // Narrows the base create() result to this dialog type.
            return (RecyclerViewDialogFragment) super.create();
        }

        public Builder setTitle(String title) {
            getDialog().mTitleText = title;
            return this;
        }

        public Builder setPositiveButtonText(String text) {
            getDialog().mPositiveButtonText = text;
            return this;
        }

        public Builder setNegativeButtonText(String text) {
            getDialog().mNegativeButtonText = text;
            return this;
        }

        public Builder setActionButtonText(String text) {
            getDialog().mActionButtonText = text;
            return this;
        }

        public Builder setListAdapter(RecyclerView.Adapter<?> adapter) {
            getDialog().mAdapter = adapter;
            return this;
        }

        /**
         * Passing false stops row taps from being reported and from closing the dialog. It only
         * matters if called before the view is created.
         */
        public Builder onItemTouchEnable(boolean enable) {
            getDialog().mItemTouchEnable = enable;
            return this;
        }

        public Builder setOnActionDialogSelectedListener(OnActionDialogSelectedListener listener) {
            getDialog().setOnActionDialogSelectedListener(listener);
            return this;
        }
    }
}
