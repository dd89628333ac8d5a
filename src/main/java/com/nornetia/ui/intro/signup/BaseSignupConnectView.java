/*
 * Drives a signup once a ProviderHelper connection succeeds: it asks the stored platform
 * connection for the user's profile, turns it into a UserSignup with provider, device id and
 * referrer, and queues ConnectionJob.signup in the background. The answer returns as a SignupEvent
 * on the main thread; mIsProcessInProgress, set in onClick, marks the page owning the request and
 * is cleared on success, cancel, connectivity error and when the already-registered dialog opens.
 * Subclasses supply typed fields through the getUser hooks, map server field errors with
 * showFieldError and clean up in onSignupFailed.
 */
package com.nornetia.ui.intro.signup;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.util.ConnectionJob;
import com.nornetia.model.Provider;
import com.nornetia.model.user.UserLogin;
import com.nornetia.model.user.UserSignup;
import com.nornetia.network.RestApiUser;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.intro.login.LoginActivity;
import com.nornetia.ui.intro.onboarding.BaseFormView;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;
import com.nornetia.util.connector.signup.ProviderHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.WeakReference;

/**
 * Base of the signup pages: once a connection provider (email, Facebook, SSO) has given the
 * user's profile, it is sent to the server as a signup, and a successful answer opens the main
 * screen. An email already registered offers to log in instead.
 */
public abstract class BaseSignupConnectView extends BaseFormView implements ProviderHelper.OnConnectionListener {

    private static final String TAG = LogUtils.makeLogTag(BaseSignupConnectView.class);

    /**
     * Created on first use: the base constructor runs init() before the field initialisers.
     */
    private MultiClicksFilter mMultiClicksFilter;

    public BaseSignupConnectView(Context context) {
        super(context);
    }

    public BaseSignupConnectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseSignupConnectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Callers must go through this getter rather than the field, which can still be null.
     */
    protected MultiClicksFilter getMultiClicksFilter() {
        if (mMultiClicksFilter == null) {
            mMultiClicksFilter = new MultiClicksFilter();
        }
        return mMultiClicksFilter;
    }

    /**
     * These hooks default to null; the profile listener below hands their values to the provider,
     * so a page with typed fields overrides them.
     */
    protected String getUserEmail() {
        return null;
    }

    protected String getUserPassword() {
        return null;
    }

    protected String getUserFirstname() {
        return null;
    }

    protected String getUserLastname() {
        return null;
    }

    /**
     * Shows the server's error on the field it is about. Returns false when the page has no such
     * field.
     */
    protected boolean showFieldError(String field, String message) {
        return false;
    }

    /**
     * Called when the signup failed, to clear what must not stay on the page.
     */
    protected void onSignupFailed() {
    }

    @Override
    public boolean isClickEnable() {
        // Clicks are refused while a signup is running or while the filter still blocks.
        return !mIsProcessInProgress && getMultiClicksFilter().isClickEnable();
    }

    @Override
    public boolean onClick(Provider provider) {
        // Set first so the later SignupEvent is handled by this page; only the NORNETIA provider
        // gets the waiting dialog here, while onSuccess shows it for every provider.
        mIsProcessInProgress = true;
        if (provider == Provider.NORNETIA) {
            showWaitingDialog();
        }
        getMultiClicksFilter().refresh();
        return true;
    }

    @Override
    public boolean onValidateUserFields() {
        return true;
    }

    @Override
    public void onSuccess() {
        showWaitingDialog();
        // The profile comes from the connection stored in the data holder, not from the provider
        // passed to onClick.
        MyApplication.getInstance().getDataHolder().getPlateformConnect().getUserProfile(new ProviderHelper.OnUserProfileListener() {
            @Override
            public void onSuccess(UserLogin result) {
                UserSignup userSignup;
                // A provider may already return a full UserSignup; otherwise only email, password,
                // uid, token and expiry are copied into a new one.
                if (result instanceof UserSignup) {
                    userSignup = (UserSignup) result;
                } else {
                    userSignup = new UserSignup();
                    userSignup.email = result.email;
                    userSignup.password = result.password;
                    userSignup.uid = result.uid;
                    userSignup.accessToken = result.accessToken;
                    userSignup.expiresAt = result.expiresAt;
                }
                // Provider, device id and referrer are set in both cases, overwriting whatever a
                // returned UserSignup carried.
                userSignup.provider = MyApplication.getInstance().getDataHolder().getPlateformConnect().getProvider().getProviderValue();
                userSignup.deviceId = HelpUtils.getDeviceID();
                userSignup.referrer = MyApplication.getInstance().getDataHolder().getReferrer();
                signup(userSignup);
            }

            @Override
            public void onError(Exception e) {
                CrashlyticsUtils.log(TAG, e);
                // The profile error's own message is shown, whereas a connection error in onError
                // shows the generic no-connection text.
                failedProcess(false, true, e.getMessage());
            }

            @Override
            public String onGetUserPassword() {
                return getUserPassword();
            }

            @Override
            public String onGetUserEmail() {
                return getUserEmail();
            }

            @Override
            public String onGetUserFirstname() {
                return getUserFirstname();
            }

            @Override
            public String onGetUserLastname() {
                return getUserLastname();
            }
        });
    }

    @Override
    public void onCancel() {
        // Cancel clears the flag without an error message, so a later click can start again.
        mIsProcessInProgress = false;
        destroyCurrentDialog();
    }

    @Override
    public void onConnectivityError() {
        mIsProcessInProgress = false;
        showErrorMessage(getContext().getString(R.string.no_internet_connection_subtitle));
    }

    @Override
    public void onError(Exception e) {
        CrashlyticsUtils.log(TAG, e);
        failedProcess(false, true, getContext().getString(R.string.no_internet_connection_subtitle));
    }

    private void signup(UserSignup user) {
        MyApplication.getInstance().getDataHolder().setAppVersion("");
        // The job's result arrives only as a SignupEvent, handled in onEvent below.
        MyApplication.getInstance().getJobManager().addJobInBackground(ConnectionJob.signup(user, mUniqueId));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectionJob.SignupEvent event) {
        // The event carries no id: only the page that sent the signup handles it.
        if (!mIsProcessInProgress) {
            return;
        }
        LogUtils.LOGD(TAG, "SignupEvent received");
        destroyCurrentDialog();

        // A successful call still needs a SUCCESS or ALREADY_REGISTER code, and both are saved the
        // same way; ALREADY_REGISTER raised as an exception instead leads to the login offer
        // below.
        if (event.mIsSuccessful) {
            if (event.mCode == RestApiUser.SignupResultCode.SUCCESS || event.mCode == RestApiUser.SignupResultCode.ALREADY_REGISTER) {
                mIsProcessInProgress = false;
                saveSuccessfulContext(event.mResponse);
            } else {
                // In each failure branch onSignupFailed runs before failedProcess, so the page
                // clears its fields first.
                onSignupFailed();
                failedProcess(true, true, getContext().getString(R.string.remote_server_communication_failed));
            }
        } else if (event.mSignupException == null) {
            onSignupFailed();
            // Falls back to the generic server message when the event's own is empty.
            failedProcess(true, true, !TextUtils.isEmpty(event.mErrorMessage) ? event.mErrorMessage : getContext().getString(R.string.remote_server_communication_failed));
        } else if (event.mSignupException.getErrorCode() == RestApiUser.SignupResultCode.ALREADY_REGISTER
                || (event.mSignupException.getStatusCode() == 422 && event.mSignupException.isStatusErrorFieldFound("email", "Uniqueness"))) {
            // Reached by the ALREADY_REGISTER error code or by a 422 whose email field reports
            // Uniqueness; onSignupFailed is not called here, so the fields stay while the user
            // decides.
            showAlreadyRegisteredDialog(event.mSignupException.getMessage());
        } else if (event.mSignupException.getStatusCode() == 422) {
            // For other 422 answers the fields are tried in this order and only the first one the
            // page can show gets its message: errors on both email and password give just the
            // email error.
            boolean shown = false;
            for (String field : new String[]{"email", "first_name", "last_name", "password"}) {
                if (event.mSignupException.isStatusErrorFieldFound(field)
                        && showFieldError(field, event.mSignupException.getStatusErrorFieldMessage(field))) {
                    shown = true;
                    break;
                }
            }
            onSignupFailed();
            // When a field shows the error, failedProcess gets false and a null message; otherwise
            // true and the exception's message.
            failedProcess(true, !shown, shown ? null : event.mSignupException.getMessage());
        } else {
            onSignupFailed();
            // Any other exception shows its own message, or the generic server text when that is
            // empty.
            failedProcess(true, true, !TextUtils.isEmpty(event.mSignupException.getMessage()) ? event.mSignupException.getMessage() : getContext().getString(R.string.remote_server_communication_failed));
        }
    }

    private void showAlreadyRegisteredDialog(String message) {
        // Cleared as the dialog opens, so later events are ignored and a new click is allowed.
        mIsProcessInProgress = false;
        // Read now, so the login screen gets the email the page held when the dialog opened.
        final String email = getUserEmail();
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        // Held by a WeakReference, so this page doesn't keep the dialog from being collected.
        mCurrentDialogFragment = new WeakReference<>(builder
                .setContent(message)
                .setPositiveButtonText(getContext().getString(R.string.connection))
                .setNegativeButtonText(getContext().getString(R.string.cancel))
                .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onPositiveClick() {
                        // Opens the login screen with the email filled in and leaves this screen.
                        UIUtils.startActivityFade(getActivity(), LoginActivity.newInstance(email));
                        exit();
                    }

                    @Override
                    public void onNegativeClick() {
                        // Declining runs the same cleanup as a failed signup; the cancel callback
                        // does nothing.
                        onSignupFailed();
                    }

                    @Override
                    public void onCancelClick() {
                    }
                })
                .create());
    }
}
