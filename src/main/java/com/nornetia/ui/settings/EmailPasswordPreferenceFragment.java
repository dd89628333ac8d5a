/*
 * One screen serves two forms, chosen by the boolean argument: a new-email field, or the current,
 * new and confirm password fields. Validating checks connectivity and the visible fields, then
 * sets mIsProcessInProgress, shows a waiting popup and queues a UserJob in the background. The
 * job's result comes back as an EventBus event on the main thread. The matching handler clears the
 * flag and closes the popup, then either shows a tip and exits or shows the error. The fragment
 * registers in onStart and unregisters only in onDestroy, so a result that arrives while the
 * screen is stopped is still handled.
 */
package com.nornetia.ui.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.user.UserJob;
import com.nornetia.model.user.User;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.UIUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Changes the email or the password of the account.
 */
public class EmailPasswordPreferenceFragment extends BaseFragment {

    private static final String TAG = LogUtils.makeLogTag(EmailPasswordPreferenceFragment.class);

    public static final String NAME = EmailPasswordPreferenceFragment.class.getSimpleName();

    private static final String BUNDLE_KEY_IS_PASSWORD = "is_password";

    /**
     * Minimum length accepted for the new password; it is also formatted into the too-short error
     * text.
     */
    private static final int PASSWORD_MIN_LENGTH = 6;

    private boolean mIsPassword;
    /**
     * Set by start() and cleared by either result handler. It blocks a second submit, and it makes
     * the handlers ignore events that arrive while no request from this screen is pending.
     */
    private boolean mIsProcessInProgress;

    private EditText mEmailEditText;
    private EditText mCurrentPasswordEditText;
    private EditText mNewPasswordEditText;
    private EditText mConfirmPasswordEditText;

    /**
     * @param isPassword true to change the password, false to change the email
     */
    public static Bundle createBundle(boolean isPassword) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_KEY_IS_PASSWORD, isPassword);
        return bundle;
    }

    public static EmailPasswordPreferenceFragment newInstance(Bundle bundle) {
        EmailPasswordPreferenceFragment fragment = new EmailPasswordPreferenceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_email_password;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Missing arguments fall back to the email form.
        mIsPassword = getArguments() != null && getArguments().getBoolean(BUNDLE_KEY_IS_PASSWORD, false);

        TextView descriptionTextView = view.findViewById(R.id.email_password_description);
        mEmailEditText = view.findViewById(R.id.email_password_email);
        mCurrentPasswordEditText = view.findViewById(R.id.email_password_current_password);
        mNewPasswordEditText = view.findViewById(R.id.email_password_new_password);
        mConfirmPasswordEditText = view.findViewById(R.id.email_password_confirm_password);

        // Only the fields of the chosen form are shown, and validate() reads only those fields for
        // the current mode.
        mEmailEditText.setVisibility(mIsPassword ? View.GONE : View.VISIBLE);
        mCurrentPasswordEditText.setVisibility(mIsPassword ? View.VISIBLE : View.GONE);
        mNewPasswordEditText.setVisibility(mIsPassword ? View.VISIBLE : View.GONE);
        mConfirmPasswordEditText.setVisibility(mIsPassword ? View.VISIBLE : View.GONE);

        if (mIsPassword) {
            descriptionTextView.setText(getString(R.string.setting_password_description));
        } else {
            User user = User.getLoggedUser();
            // With no logged user, or a user with no email, an empty string is formatted into the
            // description.
            descriptionTextView.setText(getString(R.string.setting_email_description, user != null && user.email != null ? user.email : ""));
        }

        view.findViewById(R.id.email_password_validate).setOnClickListener(v -> {
            // The inherited click filter drops rapid repeated taps before validate runs.
            if (mMultiClicksFilter.isClickEnable()) {
                validate();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check is needed because onStart runs again after every stop while unregistering
        // happens only in onDestroy, and EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void validate() {
        // While a request is in flight, further submits do nothing until its event arrives.
        if (mIsProcessInProgress) {
            return;
        }
        if (!NetworkUtils.isConnectivityAvailable()) {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
            return;
        }
        if (mIsPassword) {
            String currentPassword = mCurrentPasswordEditText.getText().toString();
            String newPassword = mNewPasswordEditText.getText().toString();
            boolean valid = true;
            // An empty current password is flagged with the too-short message. Both password
            // fields are checked before deciding, so each bad field shows its error at the same
            // time.
            if (TextUtils.isEmpty(currentPassword)) {
                mCurrentPasswordEditText.setError(getString(R.string.error_password_too_short, PASSWORD_MIN_LENGTH));
                valid = false;
            }
            // The confirmation is compared only once the new password is long enough. For example,
            // "abc" gets only the length error, even when the confirmation differs.
            if (newPassword.length() < PASSWORD_MIN_LENGTH) {
                mNewPasswordEditText.setError(getString(R.string.error_password_too_short, PASSWORD_MIN_LENGTH));
                valid = false;
            } else if (!newPassword.equals(mConfirmPasswordEditText.getText().toString())) {
                mConfirmPasswordEditText.setError(getString(R.string.setting_password_mismatch));
                valid = false;
            }
            if (valid) {
                start();
                // The current password is sent with the new one; the outcome arrives as a
                // SetPasswordEventJob.
                MyApplication.getInstance().getJobManager().addJobInBackground(UserJob.setPassword(currentPassword, newPassword));
            }
        } else {
            String email = mEmailEditText.getText().toString().trim();
            if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                mEmailEditText.setError(getString(R.string.error_email_invalid));
                return;
            }
            start();
            MyApplication.getInstance().getJobManager().addJobInBackground(UserJob.setEmail(email));
        }
    }

    /**
     * Marks a request as pending, hides the keyboard and shows the base class's waiting popup,
     * which the result handlers close with destroyCurrentDialog.
     */
    private void start() {
        mIsProcessInProgress = true;
        UIUtils.hideKeyboard(getActivity());
        showWaitingPopup();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserJob.SetPasswordEventJob event) {
        // Events that arrive while no request from this screen is pending are ignored.
        if (!mIsProcessInProgress) {
            return;
        }
        mIsProcessInProgress = false;
        destroyCurrentDialog();
        if (event.mIsSuccessful) {
            showTipMessage(getString(R.string.setting_password_changed));
            exit();
        } else {
            // On failure only the current password is cleared, so the user types it again while
            // the new password fields stay filled.
            mCurrentPasswordEditText.setText("");
            // The server's message is shown when it is present; otherwise a generic communication
            // error is shown.
            showErrorMessage(!TextUtils.isEmpty(event.mErrorMessage) ? event.mErrorMessage : getString(R.string.remote_server_communication_failed));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserJob.SetEmailEventJob event) {
        if (!mIsProcessInProgress) {
            return;
        }
        mIsProcessInProgress = false;
        destroyCurrentDialog();
        if (event.mIsSuccessful) {
            // The tip receives the server's message (null when there is no response) together with
            // the local success text.
            showTipMessage(event.mResponse != null ? event.mResponse.message : null, getString(R.string.setting_email_changed));
            exit();
        } else {
            showErrorMessage(!TextUtils.isEmpty(event.mErrorMessage) ? event.mErrorMessage : getString(R.string.remote_server_communication_failed));
        }
    }
}
