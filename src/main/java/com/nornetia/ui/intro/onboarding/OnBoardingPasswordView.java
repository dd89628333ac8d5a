/*
 * Asks for a password of at least six characters and keeps the accepted one in a static field read
 * through getPassword. Unlike the other steps, the field is never refilled: bindFields leaves it
 * empty, going back wipes it, and clear drops both the field text and the kept value.
 */
package com.nornetia.ui.intro.onboarding;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.nornetia.R;
import com.nornetia.model.setup.RemoteSetup;

import java.io.Serializable;

/**
 * Onboarding step where a user who signed up through another platform chooses a password.
 */
public class OnBoardingPasswordView extends BaseFormView {

    /**
     * Compared with the raw length, untrimmed, so spaces count: "abc" followed by three spaces
     * passes.
     */
    private static final int PASSWORD_MIN_LENGTH = 6;

    private static String sPassword;

    private EditText mPasswordEditText;

    public static String getPassword() {
        return sPassword;
    }

    public OnBoardingPasswordView(Context context) {
        super(context);
    }

    public OnBoardingPasswordView(Context context, int position, int size) {
        super(context, position, size);
    }

    @Override
    protected void init() {
        super.init();
        mFooterButton.setText(getContext().getString(R.string.next));
    }

    @Override
    protected int getFieldsLayout() {
        return R.layout.onboarding_password_fields;
    }

    @Override
    protected void bindFields(View root) {
        mPasswordEditText = root.findViewById(R.id.onboarding_password);
    }

    @Override
    protected void onFooterButtonClick() {
        String password = mPasswordEditText.getText().toString();
        if (password.length() < PASSWORD_MIN_LENGTH) {
            mPasswordEditText.setError(getContext().getString(R.string.error_password_too_short, PASSWORD_MIN_LENGTH));
            return;
        }
        // A too-short entry returns before this line, so a password accepted earlier stays kept
        // until clear.
        sPassword = password;
        nextPage(false, mPosition);
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.onboarding_password_title);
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
    public void advisePageBeforeGoToPrevPage() {
        // Going back empties only the field; sPassword keeps the last accepted value.
        mPasswordEditText.setText("");
    }

    @Override
    public void clear() {
        // The password is not kept once the flow is left.
        sPassword = null;
        mPasswordEditText.setText("");
    }
}
