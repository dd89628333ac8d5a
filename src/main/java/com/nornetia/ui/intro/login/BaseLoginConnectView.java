/*
 * Runs the shared login flow for pages that connect through a provider. A click marks the page
 * busy, and the provider reports success, cancel or errors back through the listener methods. On
 * success the platform connector is asked for the user profile, which is stamped with the provider
 * value and the device id and queued as a background ConnectionJob tagged with this page's unique
 * id. The job's LoginEvent comes back on the main thread over the event bus, and only the event
 * carrying the same id is handled. Subclasses supply the email, the password and the clean-up
 * after a failed login.
 */
package com.nornetia.ui.intro.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.util.ConnectionJob;
import com.nornetia.model.Provider;
import com.nornetia.model.user.UserLogin;
import com.nornetia.network.RestApiUser;
import com.nornetia.ui.intro.BaseGlobalFormView;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.connector.signup.ProviderHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the login pages: once a connection provider (email, Facebook, SSO) has identified the
 * user, the profile it gives is sent to the server as a login, and a successful answer opens the
 * main screen.
 */
public abstract class BaseLoginConnectView extends BaseGlobalFormView implements ProviderHelper.OnConnectionListener {

    private static final String TAG = LogUtils.makeLogTag(BaseLoginConnectView.class);

    /**
     * Created on first use: the base constructor runs init() before the field initialisers.
     */
    private MultiClicksFilter mMultiClicksFilter;

    public BaseLoginConnectView(Context context) {
        super(context);
    }

    public BaseLoginConnectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseLoginConnectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every caller reaches the filter through here, so it exists no matter how early in
     * construction it is first needed.
     */
    private MultiClicksFilter getMultiClicksFilter() {
        if (mMultiClicksFilter == null) {
            mMultiClicksFilter = new MultiClicksFilter();
        }
        return mMultiClicksFilter;
    }

    /**
     * Email typed on the page, null when the page has no email field.
     */
    protected String getUserEmail() {
        return null;
    }

    /**
     * Password typed on the page, null when the page has no password field.
     */
    protected String getUserPassword() {
        return null;
    }

    /**
     * Called when the login failed, to clear what must not stay on the page.
     */
    protected void onLoginFailed() {
    }

    @Override
    public boolean isClickEnable() {
        // Clicks are refused while a login runs or while the multi-click filter refuses them.
        return !mIsProcessInProgress && getMultiClicksFilter().isClickEnable();
    }

    @Override
    public boolean onClick(Provider provider) {
        // The busy flag is set at once so that isClickEnable refuses further clicks; only the
        // email provider gets the waiting dialog at this point, and the filter is refreshed on
        // each accepted click.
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
        // Shows the waiting dialog for every provider, since onClick shows it only for the email
        // one.
        showWaitingDialog();
        MyApplication.getInstance().getDataHolder().getPlateformConnect().getUserProfile(new ProviderHelper.OnUserProfileListener() {
            @Override
            public void onSuccess(UserLogin user) {
                // The provider value is read from the same connector that produced the profile,
                // before the login job is queued.
                user.provider = MyApplication.getInstance().getDataHolder().getPlateformConnect().getProvider().getProviderValue();
                user.deviceId = HelpUtils.getDeviceID();
                login(user);
            }

            @Override
            public void onError(Exception exception) {
                CrashlyticsUtils.log(TAG, exception);
                // Shows the exception's own message, unlike the provider-level onError below,
                // which always shows the no-connection text.
                failedProcess(false, true, exception.getMessage());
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
                return null;
            }

            @Override
            public String onGetUserLastname() {
                return null;
            }
        });
    }

    @Override
    public void onCancel() {
        // Frees the page for a new click and closes any waiting dialog.
        mIsProcessInProgress = false;
        destroyCurrentDialog();
    }

    @Override
    public void onConnectivityError() {
        mIsProcessInProgress = false;
        showErrorMessage(getContext().getString(R.string.no_internet_connection_subtitle));
    }

    @Override
    public void onError(Exception exception) {
        CrashlyticsUtils.log(TAG, exception);
        failedProcess(false, true, getContext().getString(R.string.no_internet_connection_subtitle));
    }

    /**
     * Runs in the background through the job manager; the answer comes back only through onEvent.
     */
    private void login(UserLogin user) {
        MyApplication.getInstance().getDataHolder().setAppVersion("");
        // The unique id goes with the job, so only this page handles the answer.
        MyApplication.getInstance().getJobManager().addJobInBackground(ConnectionJob.login(user, mUniqueId));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ConnectionJob.LoginEvent event) {
        // Each LoginEvent on the bus reaches this method; one whose id differs belongs to another
        // job and is ignored.
        if (event.mUniqueId != mUniqueId) {
            return;
        }
        LogUtils.LOGD(TAG, "LoginEvent received");
        destroyCurrentDialog();
        // mIsSuccessful alone does not mean a login: only the SUCCESS code saves the context, and
        // any other code is shown as wrong credentials.
        if (event.mIsSuccessful) {
            if (event.mCode == RestApiUser.LoginResultCode.SUCCESS) {
                mIsProcessInProgress = false;
                saveSuccessfulContext(event.mResponse);
            } else {
                onLoginFailed();
                failedProcess(true, true, getContext().getString(R.string.login_failed_on_nornetia_wrong_credential));
            }
        } else if (event.mLoginException != null) {
            // A 401 with a "must" error field is only logged; the flow still goes on to the same
            // failure handling as any other exception.
            if (event.mLoginException.getStatusCode() == 401 && event.mLoginException.isStatusErrorFieldFound(null, "must")) {
                LogUtils.LOGE(TAG, "App must be upgraded!");
            }
            onLoginFailed();
            // The exception's message is preferred, with the generic server error as fallback.
            failedProcess(true, true, !TextUtils.isEmpty(event.mLoginException.getMessage()) ? event.mLoginException.getMessage() : getContext().getString(R.string.remote_server_communication_failed));
        } else {
            onLoginFailed();
            // With neither a success nor an exception, the event's error message is used when it
            // is not empty.
            failedProcess(true, true, !TextUtils.isEmpty(event.mErrorMessage) ? event.mErrorMessage : getContext().getString(R.string.remote_server_communication_failed));
        }
    }
}
