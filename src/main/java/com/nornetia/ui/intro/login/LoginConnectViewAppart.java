/*
 * Provides the email-and-password login page used in the white-label page set, with optional
 * Facebook and SSO buttons. init uses mEmailEditText and mPasswordEditText, which are only
 * assigned in bindFields, so it relies on super.init having run bindFields first. A provider click
 * passes through onClick. onSuccess then asks the platform connector for the user profile and
 * queues a ConnectionJob login in the background. The job's LoginEvent arrives on the main thread
 * and either saves the session or reports through failedProcess. The fields are cleared when the
 * page is detached or left backwards.
 */
package com.nornetia.ui.intro.login;

import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.util.ConnectionJob;
import com.nornetia.model.Provider;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.model.user.UserLogin;
import com.nornetia.network.RestApiUser;
import com.nornetia.ui.intro.BaseGlobalFormView;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.ExtendEditText;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;
import com.nornetia.util.connector.signup.NornetiaConnect;
import com.nornetia.util.connector.signup.FacebookConnect;
import com.nornetia.util.connector.signup.ProviderHelper;
import com.facebook.login.widget.LoginButton;

import java.io.Serializable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginConnectViewAppart extends BaseGlobalFormView implements ProviderHelper.OnConnectionListener {
    private static final String TAG = LogUtils.makeLogTag(LoginConnectViewAppart.class);

    /**
     * Shared by isClickEnable and onClick, so repeated provider taps within its window are
     * throttled.
     */
    private final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();

    AppCompatButton mSsoButton;

    LoginButton mFacebookButton;

    View mLostPasswordButton;

    TextView mLostPasswordTextView;

    View mOrContainer;

    View mOrTextView;

    private ExtendEditText mPasswordEditText;

    private AppCompatEditText mEmailEditText;

    public LoginConnectViewAppart(Context context) {
        super(context);
    }

    public LoginConnectViewAppart(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginConnectViewAppart(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.login_view_appart;
    }

    @Override
    protected void init() {
        super.init();

        mSsoButton = findViewById(R.id.step_sso_button);
        mFacebookButton = findViewById(R.id.step_facebook);
        mLostPasswordButton = findViewById(R.id.step_lost_password_button);
        mLostPasswordTextView = findViewById(R.id.step_lost_password);
        mOrContainer = findViewById(R.id.step_or_container);
        mOrTextView = findViewById(R.id.step_or);

        mFooterButton.setText(getContext().getString(R.string.validate));

        // Add a filter to limit fields characters
        mEmailEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
        mPasswordEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});

        mEmailEditText.setHint("");
        mPasswordEditText.setHint("");

        mFacebookButton.setVisibility(RemoteSetup.getSetup().getBooleanParam("SSO_FACEBOOK_ENABLED") ? VISIBLE : GONE);
        // The button is shown when either the OneConciergerie flag or SSO login is enabled. It is
        // always bound to NornetiaConnect below.
        mSsoButton.setVisibility(MyApplication.getInstance().getDataHolder().isSSOOneConciergerieEnabled() || HelpUtils.isLoginBySSOConnectionEnabled() ? VISIBLE : GONE);
        // The "or" separator appears when Facebook or SSO login is enabled.
        mOrContainer.setVisibility(RemoteSetup.getSetup().getBooleanParam("SSO_FACEBOOK_ENABLED") || HelpUtils.isLoginBySSOConnectionEnabled() ? VISIBLE : GONE);

        // Underline the lost password text
        SpannableString lostPasswordString = new SpannableString(getContext().getString(R.string.login_lost_password));
        lostPasswordString.setSpan(new UnderlineSpan(), 0, lostPasswordString.length(), 0);

        mLostPasswordTextView.setText(lostPasswordString);
        mLostPasswordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Goes to the next page. In the factory's white-label set, that is
                // LostPasswordView at position 1.
                nextPage(false, mPosition);
            }
        });

        UIUtils.setFacebookButtonImageSize(getContext(), mFacebookButton);

        mPasswordEditText.setEnableCatchBackKey(true);
        UIUtils.setupPasswordField(mPasswordEditText, false);
        mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent keyEvent) {
                // && binds tighter than ||, so either a non-null Enter key event or the IME Done
                // action submits by clicking the footer. A null key event still submits on Done.
                // Returning false leaves the default editor handling in place, such as closing the
                // keyboard on Done.
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    mFooterButton.callOnClick();
                }
                return false;
            }
        });

        FacebookConnect.getInstance().login(mFacebookButton, this);
        // Both the SSO button and the footer are bound to the Nornetia connector with this view as
        // listener. Submitting the form therefore goes through the same onClick and onSuccess path
        // as a provider button.
        NornetiaConnect.getInstance().login(mSsoButton, this);
        // need to register nornetia login
        NornetiaConnect.getInstance().login(mFooterButton, this);
        // The email is only written when the data holder has a non-empty signup email.
        fillFormByDefault();
        UIUtils.showKeyboard(mEmailEditText, getActivity());
        refreshMoreDataVisibility(true);
    }

    @Override
    protected int getFieldsLayout() {
        return R.layout.login_connect_fields;
    }

    @Override
    protected void bindFields(final View view) {
        // The lookups run on this view rather than on the view argument. Both fields must be set
        // here before init touches them.
        mEmailEditText = findViewById(R.id.step_email);
        mPasswordEditText = findViewById(R.id.step_password);
    }

    public void setEmail(String email) {
        mEmailEditText.setText(email);
        // Places the cursor at the end: with a 20-character email, the selection lands at index
        // 20. A null email leaves an empty field and a cursor at 0.
        mEmailEditText.setSelection(mEmailEditText.getText().length());
    }

    private void fillFormByDefault() {
        if (!TextUtils.isEmpty(MyApplication.getInstance().getDataHolder().getSignupEmail())) {
            mEmailEditText.setText(MyApplication.getInstance().getDataHolder().getSignupEmail());
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Clearing before detaching means a reattached page starts without a password or error
        // markers.
        clearAll();
        super.onDetachedFromWindow();
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.login);
    }

    @Override
    protected Serializable getMaleImage() {
        return RemoteSetup.getSetup().getImage("onboarding", getContext());
    }

    @Override
    protected Serializable getFemaleImage() {
        return RemoteSetup.getSetup().getImage("onboarding", getContext());
    }

    private void clearAll() {
        // The email is kept when a signup email exists, matching fillFormByDefault. The password
        // and both error markers are always reset.
        if (TextUtils.isEmpty(MyApplication.getInstance().getDataHolder().getSignupEmail())) {
            mEmailEditText.setText("");
        }
        mPasswordEditText.setText("");
        mEmailEditText.setError(null);
        mPasswordEditText.setError(null);
    }

    @Override
    public boolean isClickEnable() {
        return mMultiClicksFilter.isClickEnable();
    }

    @Override
    public boolean onClick(Provider provider) {
        // Only an Nornetia click shows the waiting dialog, and only when the multi-click filter
        // allows it; refresh then restarts the filter window whatever the outcome.
        if (mMultiClicksFilter.isClickEnable()) {
            if (provider == Provider.NORNETIA)
                showWaitingDialog();
        }
        mMultiClicksFilter.refresh();
        // Returns true whatever the provider or the filter state.
        return true;
    }

    @Override
    public void onSuccess() {
        // For Facebook and SSO this is the first waiting dialog, because onClick shows one only
        // for NORNETIA.
        showWaitingDialog();
        MyApplication.getInstance().getDataHolder().getPlateformConnect().getUserProfile(new ProviderHelper.OnUserProfileListener() {
            @Override
            public void onSuccess(UserLogin user) {
                // The profile is stamped with the active provider's value and this device's id
                // before the login job is queued.
                user.provider = MyApplication.getInstance().getDataHolder().getPlateformConnect().getProvider().getProviderValue();
                user.deviceId = HelpUtils.getDeviceID();
                login(user);
            }

            @Override
            public void onError(Exception exception) {
                CrashlyticsUtils.log(TAG, exception);
                destroyCurrentDialog();
                // A profile error reports the exception's own message, whereas onError below uses
                // the generic no-connection text.
                failedProcess(false, true, exception.getMessage());
            }

            @Override
            public String onGetUserPassword() {
                // The Nornetia connector reads the credentials straight from the form fields.
                return mPasswordEditText.getText().toString();
            }

            @Override
            public String onGetUserEmail() {
                return mEmailEditText.getText().toString();
            }

            @Override
            public String onGetUserFirstname() {
                // Login asks for no names, so the first and last name callbacks return null.
                return null;
            }

            @Override
            public String onGetUserLastname() {
                return null;
            }
        });
    }

    @Override
    public void onError(Exception exception) {
        CrashlyticsUtils.log(TAG, exception);
        failedProcess(false, true, getContext().getString(R.string.no_internet_connection_subtitle));
    }

    @Override
    public void onConnectivityError() {
        // Only shows the message; unlike onError, it does not call failedProcess.
        showErrorMessage(getContext().getString(R.string.no_internet_connection_subtitle));
    }

    @Override
    public void advisePageBeforeGoToPrevPage() {
        clearAll();
    }

    private void login(UserLogin user) {
        MyApplication.getInstance().getDataHolder().setAppVersion("");
        // The job runs in the background, and its outcome reaches this view only through onEvent.
        MyApplication.getInstance().getJobManager().addJobInBackground(ConnectionJob.login(user, mUniqueId));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ConnectionJob.LoginEvent event) {
        LogUtils.LOGD(TAG, "LoginEvent received:");
        destroyCurrentDialog();
        if (event.mIsSuccessful) {
            if (event.mCode == RestApiUser.LoginResultCode.SUCCESS) {
                saveSuccessfulContext(event.mResponse);
            } else {
                failedProcess(true, true, getContext().getString(R.string.login_failed_on_nornetia_wrong_credential));
            }
        } else {
            if (event.mLoginException != null) {
                // A 401 whose error fields contain "must" is only logged as needing an upgrade. In
                // every exception case the password is then cleared and the exception's message is
                // reported, falling back to the generic server text when that message is empty,
                // before returning.
                if (event.mLoginException.getStatusCode() == 401 && event.mLoginException.isStatusErrorFieldFound(null, "must")) {
                    LogUtils.LOGE(TAG, "App must be upgraded!");
                } else if (event.mLoginException.getStatusCode() == 401) {
                    MyApplication.getInstance().getDataHolder().getPlateformConnect().getProvider();
                }
                mPasswordEditText.setText("");
                failedProcess(true, true, !TextUtils.isEmpty(event.mLoginException.getMessage()) ? event.mLoginException.getMessage() : getContext().getString(R.string.remote_server_communication_failed));
                return;
            }
            // Without an exception, the event's own error message is used, with the same fallback.
            failedProcess(true, true, !TextUtils.isEmpty(event.mErrorMessage) ? event.mErrorMessage : getContext().getString(R.string.remote_server_communication_failed));
        }
    }

    @Override
    public boolean onValidateUserFields() {
        // Both checks always run, so both fields can show errors at once. For example, an empty
        // email with password "abc" flags both fields and returns false.
        boolean flag = true;

        if (TextUtils.isEmpty(mEmailEditText.getText()) || !Patterns.EMAIL_ADDRESS.matcher(mEmailEditText.getText()).matches()) {
            mEmailEditText.setError(getContext().getString(R.string.error_email_invalid));
            flag = false;
        }
        // The password must have at least 6 characters, and the same 6 is passed into the error
        // text. The 64-character filter in init caps the upper end.
        if (mPasswordEditText.getText().length() < 6) {
            mPasswordEditText.setError(getContext().getString(R.string.error_password_too_short, 6));
            flag = false;
        }
        if (!flag) {
            // The in-progress flag is cleared only when validation fails, so a rejected form can
            // be submitted again.
            mIsProcessInProgress = false;
        }
        return flag;
    }

    @Override
    public void clear() {

    }

    @Override
    public void onCancel() {

    }
}
