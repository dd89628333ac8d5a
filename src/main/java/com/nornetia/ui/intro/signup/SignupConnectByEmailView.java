/*
 * Collects the email, first name, last name and password of a new account, checks them in
 * onValidateUserFields and shows server-side field errors back on the matching inputs through
 * showFieldError. init needs the views found by bindFields and bindFooter, so those must run
 * before it. init then caps input lengths, ties the footer button to the terms checkbox when the
 * remote setup asks for it, and hands the footer button and this view to NornetiaConnect for the
 * signup request. The password is emptied on failure, on going back and on detach, while the other
 * fields keep their text.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;
import com.nornetia.util.connector.signup.NornetiaConnect;

import java.io.Serializable;

/**
 * Signup page with the email form: email, first name, last name and password, and the terms to
 * accept when the remote setup asks for it.
 */
public class SignupConnectByEmailView extends BaseSignupConnectView {

    /**
     * Together with the 50-character filters set in init, a valid first or last name has 2 to 50
     * characters; the value is also passed into the error messages.
     */
    private static final int NAME_MIN_LENGTH = 2;
    /**
     * With the 64-character filter, a valid password has 6 to 64 characters.
     */
    private static final int PASSWORD_MIN_LENGTH = 6;

    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    private EditText mFirstNameEditText;
    private EditText mLastNameEditText;
    private CompoundButton mConditionsAcceptationButton;
    private TextView mConditionsTextView;

    public SignupConnectByEmailView(Context context) {
        super(context);
    }

    public SignupConnectByEmailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SignupConnectByEmailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getFieldsLayout() {
        return R.layout.signup_connect_fields;
    }

    @Override
    protected void bindFields(View container) {
        mEmailEditText = findViewById(R.id.step_email);
        mPasswordEditText = findViewById(R.id.step_password);
        mLastNameEditText = findViewById(R.id.step_lastname);
        mFirstNameEditText = findViewById(R.id.step_firstname);
    }

    @Override
    protected int getFooterLayout() {
        return R.layout.signup_by_email_footer;
    }

    @Override
    protected void bindFooter(View container) {
        super.bindFooter(container);
        // The footer views are looked up in the footer container given here, not in the whole
        // page.
        mConditionsAcceptationButton = container.findViewById(R.id.step_conditions_acceptation);
        mConditionsTextView = container.findViewById(R.id.step_conditions);
    }

    @Override
    protected void init() {
        super.init();

        mFooterButton.setText(getContext().getString(R.string.validate));

        // These filters stop typing past the limit, so validation only has to check the lower
        // bounds.
        mEmailEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
        mLastNameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        mFirstNameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        mPasswordEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});

        // Enter or the Done key on the password submits the form, but only while the footer button
        // is enabled, so the terms rule still holds; returning false leaves the keyboard's own
        // handling in place.
        mPasswordEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE)
                    && mFooterButton.isEnabled()) {
                mFooterButton.callOnClick();
            }
            return false;
        });

        // When the setup asks for it, the terms must be accepted before signing up.
        boolean validationEnabled = RemoteSetup.getSetup().getBooleanParam("SIGNUP_VALIDATION_ENABLED");
        mConditionsAcceptationButton.setVisibility(validationEnabled ? VISIBLE : GONE);
        // With validation on, the button starts disabled and the listener below keeps it equal to
        // the checkbox state; with it off the checkbox is hidden, so its listener never changes
        // the button.
        mFooterButton.setEnabled(!validationEnabled);
        mConditionsAcceptationButton.setOnCheckedChangeListener((buttonView, isChecked) -> mFooterButton.setEnabled(isChecked));
        UIUtils.setupSignupTerms(mConditionsTextView, getMultiClicksFilter(), getActivity());

        NornetiaConnect.getInstance().signup(mFooterButton, this);

        // Prefill runs after the listeners are set, and the password is never prefilled.
        fillFormByDefault();
        refreshMoreDataVisibility(true);
    }

    private void fillFormByDefault() {
        // The stored email decides for all three fields: with no stored email, the stored names
        // are ignored too.
        if (!TextUtils.isEmpty(MyApplication.getInstance().getDataHolder().getSignupEmail())) {
            mFirstNameEditText.setText(MyApplication.getInstance().getDataHolder().getSignupFirstName());
            mLastNameEditText.setText(MyApplication.getInstance().getDataHolder().getSignupLastName());
            mEmailEditText.setText(MyApplication.getInstance().getDataHolder().getSignupEmail());
        }
    }

    @Override
    protected String getUserEmail() {
        // The email is trimmed, but the password is returned as typed, so its spaces count.
        return mEmailEditText.getText().toString().trim();
    }

    @Override
    protected String getUserPassword() {
        return mPasswordEditText.getText().toString();
    }

    @Override
    protected String getUserFirstname() {
        return mFirstNameEditText.getText().toString();
    }

    @Override
    protected String getUserLastname() {
        return mLastNameEditText.getText().toString();
    }

    /**
     * Maps the server's field keys to inputs; any other key returns false, telling the caller the
     * message was not shown on a field.
     */
    @Override
    protected boolean showFieldError(String field, String message) {
        EditText editText;
        switch (field) {
            case "email":
                editText = mEmailEditText;
                break;
            case "first_name":
                editText = mFirstNameEditText;
                break;
            case "last_name":
                editText = mLastNameEditText;
                break;
            case "password":
                editText = mPasswordEditText;
                break;
            default:
                return false;
        }
        editText.setError(message);
        editText.requestFocus();
        return true;
    }

    @Override
    protected void onSignupFailed() {
        // Only the password is emptied, so the user retypes it but keeps the rest of the form.
        mPasswordEditText.setText("");
    }

    @Override
    public boolean onValidateUserFields() {
        // Names are reformatted first, so the length checks below apply to the formatted text the
        // user sees.
        mFirstNameEditText.setText(StringUtils.formatUserProfileIdentity(mFirstNameEditText.getText().toString()));
        mLastNameEditText.setText(StringUtils.formatUserProfileIdentity(mLastNameEditText.getText().toString()));

        // Every field is checked, so each invalid one shows its error at once.
        boolean valid = true;
        if (TextUtils.isEmpty(mEmailEditText.getText()) || !Patterns.EMAIL_ADDRESS.matcher(mEmailEditText.getText().toString().trim()).matches()) {
            mEmailEditText.setError(getContext().getString(R.string.error_email_invalid));
            valid = false;
        }
        if (mFirstNameEditText.getText().length() < NAME_MIN_LENGTH) {
            mFirstNameEditText.setError(getContext().getString(R.string.error_firstname_too_short, NAME_MIN_LENGTH));
            valid = false;
        }
        if (mLastNameEditText.getText().length() < NAME_MIN_LENGTH) {
            mLastNameEditText.setError(getContext().getString(R.string.error_lastname_too_short, NAME_MIN_LENGTH));
            valid = false;
        }
        if (mPasswordEditText.getText().length() < PASSWORD_MIN_LENGTH) {
            mPasswordEditText.setError(getContext().getString(R.string.error_password_too_short, PASSWORD_MIN_LENGTH));
            valid = false;
        }
        // A failed check clears the in-progress flag; it is left as it is when every field passes.
        if (!valid) {
            mIsProcessInProgress = false;
        }
        return valid;
    }

    @Override
    public void advisePageBeforeGoToPrevPage() {
        // Leaving this page backwards drops the password and every error shown.
        clear();
    }

    @Override
    public void onDetachedFromWindow() {
        // Clearing before the base detach keeps the password from staying in the view after it
        // leaves the window.
        clear();
        super.onDetachedFromWindow();
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.register);
    }

    @Override
    protected Serializable getMaleImage() {
        // Both images come from the same "onboarding" setup image, so gender makes no difference
        // on this page.
        return RemoteSetup.getSetup().getImage("onboarding", getContext());
    }

    @Override
    protected Serializable getFemaleImage() {
        return RemoteSetup.getSetup().getImage("onboarding", getContext());
    }

    @Override
    public void clear() {
        // The password never stays on the page.
        mPasswordEditText.setText("");
        mEmailEditText.setError(null);
        mFirstNameEditText.setError(null);
        mLastNameEditText.setError(null);
        mPasswordEditText.setError(null);
    }
}
