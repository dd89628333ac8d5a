/*
 * A dialog whose texts and options are set on a fresh instance by the nested Builder before it is
 * shown. They are kept in fields and written to the saved state, so a recreated dialog restores
 * them in onCreate. onCreateView inflates the layout and applies them: an empty title, message or
 * button text hides that view, the message is parsed as HTML, and a non-zero colour overrides the
 * positive button's text colour. Each button calls the matching listener method, when a listener
 * is set, and then dismisses. The Builder makes the activity the listener when it implements the
 * callback interface.
 */
package com.nornetia.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import com.nornetia.R;
import com.nornetia.util.CompatUtils;

/**
 * Message dialog with an optional title and up to two buttons. A button without text is hidden.
 */
public class AlertDialogFragment extends BaseDialogFragment {

    /**
     * Keys of the saved state. The texts are kept there rather than in fragment arguments, so
     * onCreate restores them only on recreation, and a fresh instance relies on the Builder
     * setters.
     */
    private static final String KEY_TITLE_TEXT = "title_text";
    private static final String KEY_TITLE_CENTERED = "title_centered";
    private static final String KEY_CONTENT_TEXT = "content_text";
    private static final String KEY_POSITIVE_TEXT = "positive_text";
    private static final String KEY_NEGATIVE_TEXT = "negative_text";
    private static final String KEY_POSITIVE_COLOR = "positive_color";

    private String mTitleText;
    private boolean mIsTitleCentered = false;
    private String mContentText;
    private String mPositiveButtonText;
    private String mNegativeButtonText;
    /**
     * 0 means no override, so a colour whose int value is 0 cannot be applied through this field.
     */
    private int mPositiveButtonTextColor = 0;

    /**
     * Assigned in onCreateView; they are null before the view exists.
     */
    AppCompatTextView mTitleTextView;
    AppCompatTextView mContentTextView;
    AppCompatTextView mNegativeButton;
    AppCompatTextView mPositiveButton;

    /**
     * Callbacks of the two buttons, extending the base dialog's listener type so the base class
     * can store the listener.
     */
    public interface OnActionDialogSelectedListener extends BaseDialogFragment.OnBaseActionDialogSelectedListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved values overwrite the fields only on recreation; on first creation the fields
        // already hold what the Builder set.
        if (savedInstanceState != null) {
            mTitleText = savedInstanceState.getString(KEY_TITLE_TEXT);
            mIsTitleCentered = savedInstanceState.getBoolean(KEY_TITLE_CENTERED, false);
            mContentText = savedInstanceState.getString(KEY_CONTENT_TEXT);
            mPositiveButtonText = savedInstanceState.getString(KEY_POSITIVE_TEXT);
            mNegativeButtonText = savedInstanceState.getString(KEY_NEGATIVE_TEXT);
            mPositiveButtonTextColor = savedInstanceState.getInt(KEY_POSITIVE_COLOR, 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_TITLE_TEXT, mTitleText);
        outState.putBoolean(KEY_TITLE_CENTERED, mIsTitleCentered);
        outState.putString(KEY_CONTENT_TEXT, mContentText);
        outState.putString(KEY_POSITIVE_TEXT, mPositiveButtonText);
        outState.putString(KEY_NEGATIVE_TEXT, mNegativeButtonText);
        outState.putInt(KEY_POSITIVE_COLOR, mPositiveButtonTextColor);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_alert, container);

        mTitleTextView = view.findViewById(R.id.title);
        mContentTextView = view.findViewById(R.id.text);
        mNegativeButton = view.findViewById(R.id.negative_button);
        mPositiveButton = view.findViewById(R.id.positive_button);

        mTitleTextView.setText(mTitleText);
        // A null or empty title hides the title view, and centring then has no visible effect.
        mTitleTextView.setVisibility(TextUtils.isEmpty(mTitleText) ? View.GONE : View.VISIBLE);
        if (mIsTitleCentered) {
            mTitleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        // The message is parsed as HTML through CompatUtils.fromHtml, so markup such as <b> is
        // rendered; a null or empty message hides the view.
        mContentTextView.setText(mContentText != null ? CompatUtils.fromHtml(mContentText) : null);
        mContentTextView.setVisibility(TextUtils.isEmpty(mContentText) ? View.GONE : View.VISIBLE);

        mNegativeButton.setText(mNegativeButtonText);
        // Without negative text the button is gone and cannot be clicked; with both button texts
        // empty, the dialog shows no button at all.
        mNegativeButton.setVisibility(TextUtils.isEmpty(mNegativeButtonText) ? View.GONE : View.VISIBLE);
        // The listener runs before dismiss; without a listener, a click only closes the dialog.
        mNegativeButton.setOnClickListener(v -> {
            if (getListener() != null) {
                getListener().onNegativeClick();
            }
            dismiss();
        });

        mPositiveButton.setText(mPositiveButtonText);
        mPositiveButton.setVisibility(TextUtils.isEmpty(mPositiveButtonText) ? View.GONE : View.VISIBLE);
        // For example, passing a resolved colour int such as 0xFFFF0000 paints the positive text
        // red; 0 keeps the layout's colour.
        if (mPositiveButtonTextColor != 0) {
            mPositiveButton.setTextColor(mPositiveButtonTextColor);
        }
        mPositiveButton.setOnClickListener(v -> {
            if (getListener() != null) {
                getListener().onPositiveClick();
            }
            dismiss();
        });

        return view;
    }

    @Override
    protected OnActionDialogSelectedListener getListener() {
        // The cast throws ClassCastException on a button click if the stored listener does not
        // implement OnActionDialogSelectedListener.
        return (OnActionDialogSelectedListener) mListener;
    }

    /**
     * The setters only change fields; calling them after the view exists does not update the shown
     * texts until the view is created again.
     */
    void setTitle(String title) {
        mTitleText = title;
    }

    void setContent(String content) {
        mContentText = content;
    }

    void setPositiveButtonText(String text) {
        mPositiveButtonText = text;
    }

    void setNegativeButtonText(String text) {
        mNegativeButtonText = text;
    }

    void setPositiveButtonTextColor(int color) {
        mPositiveButtonTextColor = color;
    }

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public static class Builder extends BaseDialogFragment.Builder {

        public Builder(FragmentActivity activity) {
            super(activity);

            // An activity that implements the callback interface becomes the listener without an
            // explicit call; setOnActionDialogSelectedListener passes another listener to the
            // dialog.
            if (activity instanceof OnActionDialogSelectedListener) {
                getDialog().setOnActionDialogSelectedListener((OnActionDialogSelectedListener) activity);
            }
        }

        @Override
        protected AlertDialogFragment getDialog() {
            return (AlertDialogFragment) mDialog;
        }

        @Override
        protected AlertDialogFragment createDialogInstance() {
            return new AlertDialogFragment();
        }

        @Override
        public AlertDialogFragment create() {
            return (AlertDialogFragment) super.create();
        }

        public Builder setTitle(String title) {
            getDialog().setTitle(title);
            return this;
        }

        /**
         * @param centered whether the title is centred over the message
         */
        public Builder setTitle(String title, boolean centered) {
            getDialog().setTitle(title);
            // Written directly to the field, as there is no instance setter for centring.
            getDialog().mIsTitleCentered = centered;
            return this;
        }

        public Builder setContent(String content) {
            getDialog().setContent(content);
            return this;
        }

        public Builder setPositiveButtonText(String text) {
            getDialog().setPositiveButtonText(text);
            return this;
        }

        public Builder setNegativeButtonText(String text) {
            getDialog().setNegativeButtonText(text);
            return this;
        }

        public Builder setPositiveButtonTextColor(int color) {
            getDialog().setPositiveButtonTextColor(color);
            return this;
        }

        /**
         * The flag goes to setCancelable, so false blocks the back key as well as touches outside
         * the dialog.
         */
        public Builder setCanceledOnTouchOutside(boolean cancel) {
            getDialog().setCancelable(cancel);
            return this;
        }

        public Builder setOnActionDialogSelectedListener(OnActionDialogSelectedListener listener) {
            getDialog().setOnActionDialogSelectedListener(listener);
            return this;
        }
    }
}
