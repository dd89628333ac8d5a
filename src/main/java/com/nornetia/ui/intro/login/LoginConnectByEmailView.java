/*
 * Login page with an email and password form. init caps the field lengths and underlines the
 * lost-password link, which moves to the next pager page. It routes the keyboard's done or enter
 * action to the footer button and hands that button to the email provider, which checks the fields
 * through onValidateUserFields before the inherited login flow runs. The email field is pre-filled
 * from the signup email in the data holder. The password is emptied on a failed login, when the
 * user goes back a page, and when the view leaves the window.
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
import android.widget.EditText;
import android.widget.TextView;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.ui.intro.onboarding.BaseFormView;
import com.nornetia.util.UIUtils;
import com.nornetia.util.connector.signup.NornetiaConnect;

import java.io.Serializable;

/**
 * Login page with the email and password form; the "lost password" link moves on to the lost
 * password page that follows it in the pager.
 */
public class LoginConnectByEmailView extends BaseLoginConnectView {

    /**
     * Counted on the raw text: "abc12" (5 characters) is refused, while "abc123" (6) passes.
     */
    private static final int PASSWORD_MIN_LENGTH = 6;

    private EditText mEmailEditText;

    private EditText mPasswordEditText;

    private TextView mLostPasswordTextView;

    public LoginConnectByEmailView(Context context) {
        super(context);
    }

    public LoginConnectByEmailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginConnectByEmailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.base_form_view;
    }

    @Override
    protected int getFieldsLayout() {
        return R.layout.login_by_email_fields;
    }

    @Override
    protected void bindFields(View root) {
        mEmailEditText = root.findViewById(R.id.step_email);
        mPasswordEditText = root.findViewById(R.id.step_password);
        mLostPasswordTextView = root.findViewById(R.id.step_lost_password);
    }

    @Override
    protected void init() {
        super.init();

        mFooterButton.setText(getContext().getString(R.string.validate));

        // Caps the email at 255 characters and the password at 64; longer input is cut off as it
        // is typed.
        mEmailEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
        mPasswordEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});

        SpannableString lostPasswordString = new SpannableString(getContext().getString(R.string.login_lost_password));
        // Underlines the whole string, from index 0 to its length.
        lostPasswordString.setSpan(new UnderlineSpan(), 0, lostPasswordString.length(), 0);
        mLostPasswordTextView.setText(lostPasswordString);
        // The lost password page is the next one in the pager.
        mLostPasswordTextView.setOnClickListener(v -> nextPage(false, mPosition));

        mPasswordEditText.setOnEditorActionListener((v, actionId, keyEvent) -> {
            // Either an enter key event or the IME done action submits through the footer button;
            // returning false leaves the event unconsumed, so the editor's default handling still
            // runs.
            if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                mFooterButton.callOnClick();
            }
            return false;
        });

        // The provider validates the fields through onValidateUserFields, then logs in.
        NornetiaConnect.getInstance().login(mFooterButton, this);

        // Only a non-empty signup email fills the field, so a field without one starts blank.
        if (!TextUtils.isEmpty(MyApplication.getInstance().getDataHolder().getSignupEmail())) {
            mEmailEditText.setText(MyApplication.getInstance().getDataHolder().getSignupEmail());
        }
        refreshMoreDataVisibility(true);
    }

    @Override
    protected String getUserEmail() {
        // The email is trimmed, but the password is sent as typed, spaces included.
        return mEmailEditText.getText().toString().trim();
    }

    @Override
    protected String getUserPassword() {
        return mPasswordEditText.getText().toString();
    }

    @Override
    public boolean onValidateUserFields() {
        boolean valid = true;
        if (TextUtils.isEmpty(mEmailEditText.getText()) || !Patterns.EMAIL_ADDRESS.matcher(mEmailEditText.getText().toString().trim()).matches()) {
            mEmailEditText.setError(getContext().getString(R.string.error_email_invalid));
            valid = false;
        }
        if (mPasswordEditText.getText().length() < PASSWORD_MIN_LENGTH) {
            mPasswordEditText.setError(getContext().getString(R.string.error_password_too_short, PASSWORD_MIN_LENGTH));
            valid = false;
        }
        if (!valid) {
            // On invalid input the busy flag is cleared, so isClickEnable accepts the next click.
            mIsProcessInProgress = false;
        }
        return valid;
    }

    @Override
    protected void onLoginFailed() {
        // Only the password is cleared; the email stays for a retry.
        mPasswordEditText.setText("");
    }

    @Override
    public void advisePageBeforeGoToPrevPage() {
        clear();
    }

    @Override
    public void onDetachedFromWindow() {
        // Cleared before the base class handles the detach, so no password text is left in the
        // field.
        clear();
        super.onDetachedFromWindow();
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.login);
    }

    @Override
    protected Serializable getMaleImage() {
        // The male and female images are the same remote "onboarding" image.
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
        mPasswordEditText.setError(null);
    }
}
