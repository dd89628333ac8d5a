package com.nornetia.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.nornetia.util.LogUtils;

/**
 * Base of the app's dialogs: a title-less dialog fragment configured by a builder before it is
 * shown, that reports the user's choice to a listener.
 */
public abstract class BaseDialogFragment extends AppCompatDialogFragment {

    private static final String TAG = LogUtils.makeLogTag(BaseDialogFragment.class);

    protected OnBaseActionDialogSelectedListener mListener;

    // Options shared by the value dialogs
    protected boolean mWithClearButton = false;
    protected String mCheckboxButtonText;

    /**
     * Every dialog listener extends this one; closing the dialog without a choice calls it.
     */
    public interface OnBaseActionDialogSelectedListener {
        void onCancelClick();
    }

    /**
     * Rewrites a text input into its stored form before it is checked and returned.
     */
    public interface FormatInputFilter {
        String format(String input);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layouts carry their own titles
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // This runs on back or an outside touch, not on dismiss(). Button handlers therefore
        // report their own choice instead of this one.
        super.onCancel(dialog);

        if (getListener() != null) {
            getListener().onCancelClick();
        }
    }

    protected OnBaseActionDialogSelectedListener getListener() {
        return mListener;
    }

    void setOnActionDialogSelectedListener(OnBaseActionDialogSelectedListener listener) {
        mListener = listener;
    }

    void setWithClearButton(boolean withClearButton) {
        mWithClearButton = withClearButton;
    }

    void setCheckboxButtonText(String checkboxButtonText) {
        mCheckboxButtonText = checkboxButtonText;
    }

    /**
     * Adds the dialog to the activity when it still runs (see {@link Builder#create()}); tells
     * whether it was added.
     */
    static boolean show(FragmentActivity activity, DialogFragment dialog, String tag) {
        // Nothing is added for a missing or finishing activity, and the caller gets false.
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // The commit runs asynchronously, so the dialog appears after this call returns.
        activity.getSupportFragmentManager()
                .beginTransaction()
                .add(dialog, tag)
                .commitAllowingStateLoss();
        return true;
    }

    /**
     * Builds the dialog, then {@link #create()} shows it in the activity given to the constructor.
     */
    public abstract static class Builder {
        protected final FragmentActivity mActivity;
        protected BaseDialogFragment mDialog;

        public Builder(FragmentActivity activity) {
            mActivity = activity;
            // This is called from the super constructor, before any subclass constructor body
            // runs. Implementations must not rely on subclass fields.
            mDialog = createDialogInstance();
        }

        protected BaseDialogFragment getDialog() {
            return mDialog;
        }

        protected abstract BaseDialogFragment createDialogInstance();

        /**
         * Shows the dialog and returns it; state loss is allowed since a dialog is not worth a
         * crash when the activity is being saved.
         */
        public BaseDialogFragment create() {
            // The tag is the class's simple name, so every dialog of one class shares the same
            // tag.
            if (!show(mActivity, mDialog, mDialog.getClass().getSimpleName())) {
                LogUtils.LOGW(TAG, "Dialog not shown, no running activity: " + mDialog.getClass().getSimpleName());
            }

            return mDialog;
        }
    }
}
