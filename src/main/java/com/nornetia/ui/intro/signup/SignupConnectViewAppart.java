/*
 * Runs the single-page sign-up form for the white-label variant, where the email, name and
 * password fields and the Facebook, SSO and footer buttons share one screen. A button press goes
 * to a provider connector, which calls back onClick and then onSuccess. onSuccess fetches a
 * profile (for Nornetia the profile is filled from the form through the onGetUser* callbacks),
 * stamps it and queues a ConnectionJob. The result returns as a SignupEvent on the main thread,
 * where onEvent saves the session, marks a field, opens a dialog or calls failedProcess.
 * mIsProcessInProgress and mCurrentDialogFragment come from the base form and are reset along
 * these paths; init reads views that only bindFields and bindFooter assign.
 */
package com.nornetia.ui.intro.signup;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.util.ConnectionJob;
import com.nornetia.model.Provider;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.model.user.UserLogin;
import com.nornetia.model.user.UserSignup;
import com.nornetia.network.RestApiUser;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.intro.login.LoginActivity;
import com.nornetia.ui.intro.onboarding.BaseFormView;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.ExtendEditText;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;
import com.nornetia.util.connector.signup.NornetiaConnect;
import com.nornetia.util.connector.signup.FacebookConnect;
import com.nornetia.util.connector.signup.ProviderHelper;
import com.facebook.login.widget.LoginButton;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SignupConnectViewAppart extends BaseFormView
        implements ProviderHelper.OnConnectionListener {

    private static final String TAG = LogUtils.makeLogTag(SignupConnectViewAppart.class);

    // UI References
    private EditText mEmailEditText;
    private ExtendEditText mPasswordEditText;
    private EditText mLastNameEditText;
    private EditText mFirstNameEditText;
    private LoginButton mFacebookButton;
    private AppCompatButton mSsoButton;
    private AppCompatCheckBox mConditionsAcceptationButton;
    private TextView mConditionsTextView;
    private View mOrTextView;
    private View mOrContainer;

    /**
     * Shared by the terms links (through setupSignupTerms) and by provider clicks, so a tap on
     * either throttles the other.
     */
    private final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();

    /**
     * Holds the profile returned by the provider once onSuccess has stamped it with provider,
     * device id and referrer; this object is what signup() queues.
     */
    private UserSignup mUserSignup;

    public SignupConnectViewAppart(Context context) {
        super(context);
    }

    public SignupConnectViewAppart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SignupConnectViewAppart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();

        // Hides the base form's progress bar and question counter on this page.
        mProgressBarView.setVisibility(View.GONE);
        mQuestionCountTextView.setVisibility(View.GONE);

        // Caps input length: 255 for email, 50 for each name, 64 for password. With the minimums
        // in onValidateUserFields, accepted names are 2 to 50 characters and passwords 6 to 64.
        mEmailEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
        mLastNameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        mFirstNameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        mPasswordEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});

        // Set up the hint views.
        mEmailEditText.setHint("");
        mLastNameEditText.setHint("");
        mFirstNameEditText.setHint("");
        mPasswordEditText.setHint("");

        mFacebookButton.setVisibility(RemoteSetup.getSetup().getBooleanParam("SSO_FACEBOOK_ENABLED") ? View.VISIBLE : View.GONE);
        mSsoButton.setVisibility(MyApplication.getInstance().getDataHolder().isSSOOneConciergerieEnabled() ? View.VISIBLE : View.GONE);
        mOrContainer.setVisibility(RemoteSetup.getSetup().getBooleanParam("SSO_FACEBOOK_ENABLED") ? View.VISIBLE : View.GONE);

        mFacebookButton.setEnabled(false);
        mSsoButton.setEnabled(false);
        mFooterButton.setEnabled(false);

        UIUtils.setFacebookButtonImageSize(getContext(), mFacebookButton);

        mPasswordEditText.setEnableCatchBackKey(true);

        UIUtils.setupPasswordField(mPasswordEditText, false);
        // Enter or the Done action submits through the footer button, but only while it is
        // enabled, so the terms gate still applies to the keyboard. Returning false lets the
        // editor's default handling continue.
        mPasswordEditText.setOnEditorActionListener((v, id, event) -> {
            if (((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || id == EditorInfo.IME_ACTION_DONE)
                    && mFooterButton.isEnabled()) {
                mFooterButton.callOnClick();
            }

            return false;
        });

        // The checkbox is visible only when terms validation is on; its listener then ties all
        // three buttons to the checked state, and unchecking it disables them again.
        mConditionsAcceptationButton.setVisibility(RemoteSetup.getSetup().getBooleanParam("SIGNUP_VALIDATION_ENABLED") ? View.VISIBLE : View.GONE);

        mFooterButton.setEnabled(!RemoteSetup.getSetup().getBooleanParam("SIGNUP_VALIDATION_ENABLED"));
        mFacebookButton.setEnabled(!RemoteSetup.getSetup().getBooleanParam("SIGNUP_VALIDATION_ENABLED"));
        mSsoButton.setEnabled(!RemoteSetup.getSetup().getBooleanParam("SIGNUP_VALIDATION_ENABLED"));
        mConditionsAcceptationButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mFooterButton.setEnabled(isChecked);
            mFacebookButton.setEnabled(isChecked);
            mSsoButton.setEnabled(isChecked);
        });

        UIUtils.setupSignupTerms(mConditionsTextView, mMultiClicksFilter, getActivity());

        // Connection Providers
        FacebookConnect.getInstance().signup(mFacebookButton, this);
        NornetiaConnect.getInstance().signup(mSsoButton, this);

        // The footer button is also wired to the Nornetia provider, so a plain email sign-up goes
        // through the same onClick/onSuccess callbacks as the SSO button.
        NornetiaConnect.getInstance().signup(mFooterButton, this);

        // Prefill runs after the providers are wired, so restored text does not change button
        // states, which depend only on the checkbox.
        fillFormByDefault();
        refreshMoreDataVisibility(true);
    }

    @Override
    protected int getFieldsLayout() {
        return R.layout.signup_connect_fields;
    }

    @Override
    protected void bindFields(View container) {
        // Fields are found on this view itself, not looked up inside the container passed in.
        this.mEmailEditText = (EditText) findViewById(R.id.step_email);
        this.mPasswordEditText = (ExtendEditText) findViewById(R.id.step_password);
        this.mLastNameEditText = (EditText) findViewById(R.id.step_lastname);
        this.mFirstNameEditText = (EditText) findViewById(R.id.step_firstname);
    }

    @Override
    protected int getFooterLayout() {
        return R.layout.signup_connect_footer_appart;
    }

    @Override
    protected void bindFooter(View container) {
        super.bindFooter(container);

        this.mFacebookButton = (LoginButton) container.findViewById(R.id.step_facebook);
        this.mSsoButton = (AppCompatButton) container.findViewById(R.id.step_sso_button);
        this.mConditionsAcceptationButton = (AppCompatCheckBox) container.findViewById(R.id.step_conditions_acceptation);
        this.mConditionsTextView = (TextView) container.findViewById(R.id.step_conditions);
        this.mOrTextView = findViewById(R.id.step_or);
        this.mOrContainer = findViewById(R.id.step_or_container);
    }

    /**
     * Copies the stored names and email only when the stored email is non-empty; the password is
     * never prefilled.
     */
    private void fillFormByDefault() {
        if (!TextUtils.isEmpty(MyApplication.getInstance().getDataHolder().getSignupEmail())) {
            this.mFirstNameEditText.setText(MyApplication.getInstance().getDataHolder().getSignupFirstName());
            this.mLastNameEditText.setText(MyApplication.getInstance().getDataHolder().getSignupLastName());
            this.mEmailEditText.setText(MyApplication.getInstance().getDataHolder().getSignupEmail());
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Clears the form before the base detach runs.
        clearAll();

        super.onDetachedFromWindow();
    }

    @Override
    protected String getTitle() {
        return this.getContext().getString(R.string.register);
    }

    @Override
    protected String getDescription() {
        return null;
    }

    @Override
    protected Serializable getMaleImage() {
        // Both gender variants return the same onboarding image.
        return RemoteSetup.getSetup().getImage("onboarding", this.getContext());
    }

    @Override
    protected Serializable getFemaleImage() {
        return RemoteSetup.getSetup().getImage("onboarding", this.getContext());
    }

    @Override
    public void clear() {
        // Does nothing here; form resets go through clearAll, on detach and on back navigation.
        return;
    }

    /**
     * Follows the same rule as fillFormByDefault: text is wiped only when no sign-up email is
     * stored, so prefilled values survive. The password and all error markers are always cleared.
     */
    private void clearAll() {
        if (TextUtils.isEmpty(MyApplication.getInstance().getDataHolder().getSignupEmail())) {
            this.mEmailEditText.setText("");
            this.mFirstNameEditText.setText("");
            this.mLastNameEditText.setText("");
        }

        this.mPasswordEditText.setText("");

        this.mEmailEditText.setError(null);
        this.mFirstNameEditText.setError(null);
        this.mLastNameEditText.setError(null);
        this.mPasswordEditText.setError(null);
    }

    @Override
    public boolean isClickEnable() {
        // Uses the same filter that onClick refreshes, so connectors see the same throttling
        // state.
        return mMultiClicksFilter.isClickEnable();
    }

    @Override
    public boolean onClick(Provider provider) {
        // The waiting dialog is shown only for the Nornetia provider, and only if the click filter is
        // not already throttling. The filter is refreshed after every click, so a quick second tap
        // shows nothing.
        if (mMultiClicksFilter.isClickEnable() && provider == Provider.NORNETIA) {
            showWaitingDialog();
        }

        mMultiClicksFilter.refresh();
        return true;
    }

    @Override
    public void onSuccess() {
        // Show loading screen
        showWaitingDialog();

        // Provider login succeeded; the full profile is fetched next. For Nornetia the profile is
        // built from the form through the onGetUser* callbacks below.
        MyApplication.getInstance().getDataHolder().getPlateformConnect().getUserProfile(new ProviderHelper.OnUserProfileListener() {
            @Override
            public void onSuccess(UserLogin result) {
                // The cast expects the connector's profile result to be a UserSignup.
                mUserSignup = (UserSignup) result;

                LogUtils.LOGD(TAG, "Successful to getUserProfil() on signin with provider " + MyApplication.getInstance().getDataHolder().getPlateformConnect().getProvider().getProviderValue() + ": ???");

                // The provider value, device id and referrer are added only after the profile
                // comes back, so they overwrite anything the connector put there.
                mUserSignup.provider = MyApplication.getInstance().getDataHolder().getPlateformConnect().getProvider().getProviderValue();
                mUserSignup.deviceId = HelpUtils.getDeviceID();
                mUserSignup.referrer = MyApplication.getInstance().getDataHolder().getReferrer();

                signup(mUserSignup);
            }

            @Override
            public void onError(Exception e) {
                CrashlyticsUtils.log(TAG, e);
                LogUtils.LOGE(TAG, "Failed to getUserProfil()", e);

                // A profile failure is reported as a dialog only (displayInline false), using the
                // exception's own message.
                failedProcess(false, true, e.getMessage());
            }

            @Override
            public String onGetUserPassword() {
                // Each getter returns the field's raw text at the moment the connector asks.
                // onValidateUserFields is the method that checks these values.
                return mPasswordEditText.getText().toString();
            }

            @Override
            public String onGetUserEmail() {
                return mEmailEditText.getText().toString();
            }

            @Override
            public String onGetUserFirstname() {
                return mFirstNameEditText.getText().toString();
            }

            @Override
            public String onGetUserLastname() {
                return mLastNameEditText.getText().toString();
            }
        });
    }

    @Override
    public void onCancel() {
        // Only clears the in-progress flag; no dialog is shown and the form is left as it is.
        mIsProcessInProgress = false;
    }

    @Override
    public void onError(Exception e) {
        CrashlyticsUtils.log(TAG, e);
        // Any provider error is shown as the no-internet message, whatever the exception says.
        failedProcess(false, true, getContext().getString(R.string.no_internet_connection_subtitle));
    }

    @Override
    public void onConnectivityError() {
        // Unlike onError, this skips failedProcess, so the password is kept and the current dialog
        // is not destroyed.
        mIsProcessInProgress = false;
        showErrorMessage(getContext().getString(R.string.no_internet_connection_subtitle));
    }

    @Override
    public void advisePageBeforeGoToPrevPage() {
        // Going back resets the form the same way detaching does.
        clearAll();
    }

    private void signup(UserSignup user) {
        MyApplication.getInstance().getDataHolder().setAppVersion("");

        // Work runs in the background job queue; its outcome arrives later as a SignupEvent in
        // onEvent, tagged with this form's mUniqueId.
        MyApplication.getInstance().getJobManager().addJobInBackground(ConnectionJob.signup(user, mUniqueId));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectionJob.SignupEvent event) {
        LogUtils.LOGD(TAG, "SignupEvent received:");

        // The waiting dialog is closed first, whatever the outcome.
        destroyCurrentDialog();

        if (event.mIsSuccessful) {
            // SUCCESS and ALREADY_REGISTER both save the session, so an existing account that the
            // server accepts is treated as signed in. Any other code is a server failure shown
            // both inline and in a dialog.
            if (event.mCode == RestApiUser.SignupResultCode.SUCCESS) {
                LogUtils.LOGD(TAG, "Successful to signupUser() #" + event.mResponse.id + " by nornetia");

                saveSuccessfulContext(event.mResponse);
            } else if (event.mCode == RestApiUser.SignupResultCode.ALREADY_REGISTER) {
                LogUtils.LOGW(TAG, "Successful to signupUser() #" + event.mResponse.id + " by nornetia (user already register)");

                saveSuccessfulContext(event.mResponse);
            } else {
                LogUtils.LOGE(TAG, "Failed to signupUser() #" + event.mResponse.id + " signup by nornetia");

                failedProcess(true, true, getContext().getString(R.string.remote_server_communication_failed));
            }
        } else {
            if (event.mSignupException == null) {
                // No exception is attached, so the event's message is shown, or the generic server
                // error when that message is empty.
                LogUtils.LOGE(TAG, "Failed to signupUser() " + event.mErrorMessage);

                failedProcess(true, true, !TextUtils.isEmpty(event.mErrorMessage) ? event.mErrorMessage : getContext().getString(R.string.remote_server_communication_failed));
            } else if (event.mSignupException.getErrorCode() == RestApiUser.SignupResultCode.ALREADY_REGISTER
                    || (event.mSignupException.getStatusCode() == 422
                    && event.mSignupException.isStatusErrorFieldFound("email", "Uniqueness"))) {
                // An existing email is detected either by the ALREADY_REGISTER code or by a 422
                // reply whose email field fails Uniqueness. The dialog offers login with the typed
                // email (then exits) or clears email and password and refocuses email; cancel does
                // nothing.
                LogUtils.LOGW(TAG, "signupUser() Email already exists; go to login screen ?");

                final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                mCurrentDialogFragment = new WeakReference<>(
                        builder.setContent(event.mSignupException.getMessage())
                                .setPositiveButtonText(getContext().getString(R.string.connection))
                                .setNegativeButtonText(getContext().getString(R.string.cancel))
                                .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        UIUtils.startActivityFade(getActivity(), LoginActivity.newInstance(mEmailEditText.getText().toString()));
                                        exit();
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                        mEmailEditText.setText("");
                                        mPasswordEditText.setText("");
                                        mEmailEditText.requestFocus();
                                    }

                                    @Override
                                    public void onCancelClick() {
                                    }
                                })
                                .create());

                // The flag is reset directly because this path skips failedProcess.
                mIsProcessInProgress = false;
            } else if (event.mSignupException.getStatusCode() == 422) {
                // A 422 reply is checked for first_name, then last_name, then password, and only
                // the first match is marked. For example, errors on both last_name and password
                // mark only last_name.
                String message = "";
                EditText editText = null;

                if (event.mSignupException.isStatusErrorFieldFound("first_name")) {
                    editText = mFirstNameEditText;
                    message = event.mSignupException.getStatusErrorFieldMessage("first_name");
                } else if (event.mSignupException.isStatusErrorFieldFound("last_name")) {
                    editText = mLastNameEditText;
                    message = event.mSignupException.getStatusErrorFieldMessage("last_name");
                } else if (event.mSignupException.isStatusErrorFieldFound("password")) {
                    editText = mPasswordEditText;
                    message = event.mSignupException.getStatusErrorFieldMessage("password");
                }

                if (editText != null) {
                    editText.setError(message);
                    editText.requestFocus();
                }

                LogUtils.LOGE(TAG, "Failed to signupUser() " + event.mSignupException.toString(), event.mSignupException);

                // When a field was marked, its inline error stands alone and no dialog opens. When
                // none matched, the exception message is shown in a dialog.
                failedProcess(true, editText == null, editText == null ? event.mSignupException.getMessage() : null);
            } else if (event.mSignupException.getStatusCode() == 401 && event.mSignupException.isStatusErrorFieldFound("must")) {
                LogUtils.LOGE(TAG, "App must be upgraded!");
                failedProcess(true, true, event.mSignupException.getMessage());
            } else {
                // Any other exception shows its message, or the generic server error when that
                // message is empty.
                LogUtils.LOGE(TAG, "Failed to signupUser() " + event.mSignupException.toString(), event.mSignupException);

                failedProcess(true, true, !TextUtils.isEmpty(event.mSignupException.getMessage()) ? event.mSignupException.getMessage() : getContext().getString(R.string.remote_server_communication_failed));
            }
        }
    }

    @Override
    public void failedProcess(boolean displayInline, boolean showErrorDialog, String errorMessage) {
        // Every failure routed here closes the current dialog and wipes the password before the
        // base handling, so the user must type the password again.
        destroyCurrentDialog();

        mPasswordEditText.setText("");
        super.failedProcess(displayInline, showErrorDialog, errorMessage);
    }

    @Override
    public boolean onValidateUserFields() {
        // Names are reformatted by StringUtils before checking, so the length minimums apply to
        // the formatted text.
        this.mFirstNameEditText.setText(StringUtils.formatUserProfileIdentity(this.mFirstNameEditText.getText().toString()));
        this.mLastNameEditText.setText(StringUtils.formatUserProfileIdentity(this.mLastNameEditText.getText().toString()));

        // The checks do not stop at the first failure, so every invalid field shows its error at
        // once. Example: an empty email and a first name "A" mark both fields, and the name error
        // is given the number 2.
        boolean cancel = false;

        // Check for a valid email address.
        if (TextUtils.isEmpty(this.mEmailEditText.getText()) || !Patterns.EMAIL_ADDRESS.matcher(this.mEmailEditText.getText()).matches()) {
            this.mEmailEditText.setError(getContext().getString(R.string.error_email_invalid));
            cancel = true;
        }

        if (this.mFirstNameEditText.getText().length() < 2) {
            this.mFirstNameEditText.setError(getContext().getString(R.string.error_firstname_too_short, 2));
            cancel = true;
        }

        if (this.mLastNameEditText.getText().length() < 2) {
            this.mLastNameEditText.setError(getContext().getString(R.string.error_lastname_too_short, 2));
            cancel = true;
        }

        // Check for a valid password.
        if (mPasswordEditText.getText().length() < 6) {
            this.mPasswordEditText.setError(getContext().getString(R.string.error_password_too_short, 6));
            cancel = true;
        }
        
        // A failed check ends the process here, so the flag is reset before returning false.
        if (cancel) {
            mIsProcessInProgress = false;
        }

        return !cancel;
    }
}
