/*
 * Asks the server to send a password reset link. The footer button validates the email and checks
 * connectivity, then queues a background ConnectionJob. The answer arrives as a LostPasswordEvent
 * on the main thread. On success a tip message is shown and the pager goes back one page;
 * otherwise an error is shown through failedProcess. The mIsProcessInProgress flag both blocks
 * repeated sends and marks that this page is waiting for the answer.
 */
package com.nornetia.ui.intro.login;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.util.ConnectionJob;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.ui.intro.BaseGlobalFormView;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.Serializable;

/**
 * Lost password page: the server sends a link to reset the password to the email given, then the
 * user goes back to the login page.
 */
public class LostPasswordView extends BaseGlobalFormView {

    private static final String TAG = LogUtils.makeLogTag(LostPasswordView.class);

    private EditText mEmailEditText;

    public LostPasswordView(Context context) {
        super(context);
    }

    public LostPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LostPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.base_form_view;
    }

    @Override
    protected int getFieldsLayout() {
        return R.layout.lost_password_fields;
    }

    @Override
    protected void bindFields(View root) {
        mEmailEditText = root.findViewById(R.id.step_email);
    }

    @Override
    protected void init() {
        super.init();
        mFooterButton.setText(getContext().getString(R.string.lost_password_send));
        mEmailEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
    }

    @Override
    protected String getDescription() {
        return getContext().getString(R.string.lost_password_description);
    }

    @Override
    protected void onFooterButtonClick() {
        // Ignores taps while a request is pending.
        if (mIsProcessInProgress) {
            return;
        }
        String email = mEmailEditText.getText().toString().trim();
        // The email is trimmed before both checks; on a bad address the field shows the error and
        // nothing is sent.
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mEmailEditText.setError(getContext().getString(R.string.error_email_invalid));
            return;
        }
        // Without a network nothing is queued and the busy flag stays false, so the user can
        // retry.
        if (!NetworkUtils.isConnectivityAvailable()) {
            showErrorMessage(getContext().getString(R.string.no_internet_connection_subtitle));
            return;
        }
        // The flag is set before the job is queued, so the event handler accepts the answer when
        // it comes.
        mIsProcessInProgress = true;
        showWaitingDialog();
        MyApplication.getInstance().getJobManager().addJobInBackground(ConnectionJob.lostPassword(email, mUniqueId));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectionJob.LostPasswordEvent event) {
        // The event carries no id: only the page that sent the request handles it.
        if (!mIsProcessInProgress) {
            return;
        }
        LogUtils.LOGD(TAG, "LostPasswordEvent received");
        destroyCurrentDialog();
        // Cleared before branching, so after either success or failure another request can be
        // sent.
        mIsProcessInProgress = false;
        if (event.mIsSuccessful) {
            // The server's own message is preferred; a null response or an empty message falls
            // back to the bundled text.
            String message = event.mResponse != null && !TextUtils.isEmpty(event.mResponse.message)
                    ? event.mResponse.message : getContext().getString(R.string.lost_password_sent);
            getActivity().showTipMessage(message);
            // Goes back to the previous page in the pager once the tip is shown.
            prevPage();
        } else if (event.mResetPasswordException != null && !TextUtils.isEmpty(event.mResetPasswordException.getMessage())) {
            // Failure messages in order of preference: the exception's message, then the event's
            // error message, then the generic server error.
            failedProcess(true, true, event.mResetPasswordException.getMessage());
        } else {
            failedProcess(true, true, !TextUtils.isEmpty(event.mErrorMessage) ? event.mErrorMessage : getContext().getString(R.string.remote_server_communication_failed));
        }
    }

    @Override
    public void advisePageBeforeGoToPrevPage() {
        // Only the error is cleared on going back; the typed email stays in the field.
        mEmailEditText.setError(null);
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.login_lost_password);
    }

    @Override
    protected Serializable getMaleImage() {
        return RemoteSetup.getSetup().getImage("onboarding", getContext());
    }

    @Override
    protected Serializable getFemaleImage() {
        return RemoteSetup.getSetup().getImage("onboarding", getContext());
    }

    @Override
    public void clear() {
        mEmailEditText.setError(null);
    }
}
