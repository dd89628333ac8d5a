/*
 * Signup entry page with Facebook, SSO and email buttons; it has no form fields and no footer
 * button. init shows each button by its setup flag, tints the email and SSO buttons with the theme
 * accent, and binds each button to its flow. The email button moves the pager to the next page
 * with nextPage(false, mPosition), while the Facebook and SSO buttons are handed to their
 * connectors. For SSO, the data holder flag picks the OneConciergerie connector over the generic
 * one.
 */
package com.nornetia.ui.intro.signup;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.util.ColorUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.UIUtils;
import com.nornetia.util.connector.signup.FacebookConnect;
import com.nornetia.util.connector.signup.GenericSsoConnect;
import com.nornetia.util.connector.signup.OneConciergerieConnect;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.button.MaterialButton;

import java.io.Serializable;

/**
 * Signup entry page offering Facebook, SSO and email signup; the email button moves on to the
 * email form, the next page of the pager.
 */
public class SignupConnectView extends BaseSignupConnectView {

    private MaterialButton mSsoButton;

    private LoginButton mFacebookButton;

    private MaterialButton mEmailButton;

    private TextView mStepOrTextView;

    public SignupConnectView(Context context) {
        super(context);
    }

    public SignupConnectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SignupConnectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.login_signup_view;
    }

    @Override
    protected void init() {
        super.init();

        // The views are found here rather than in bindFields, which stays empty because this page
        // has no form fields.
        mSsoButton = findViewById(R.id.step_sso_button);
        mFacebookButton = findViewById(R.id.step_facebook_button);
        mEmailButton = findViewById(R.id.step_email_button);
        mStepOrTextView = findViewById(R.id.step_or);

        mStepOrTextView.setText(getContext().getString(R.string.or_signup_with));
        mStepOrTextView.setVisibility(VISIBLE);
        mEmailButton.setVisibility(VISIBLE);
        // Same flags as the ones that make SignupPagesFactory show this page.
        mFacebookButton.setVisibility(RemoteSetup.getSetup().getBooleanParam("SSO_FACEBOOK_ENABLED") ? VISIBLE : GONE);
        mSsoButton.setVisibility(HelpUtils.isSignupBySSOConnectionEnabled() ? VISIBLE : GONE);

        // Each button of this page starts its own flow: there is nothing to validate.
        mFooterButton.setVisibility(GONE);

        // Login and logout texts are the same, so the Facebook button reads as signup whatever its
        // session state.
        mFacebookButton.setLoginText(getContext().getString(R.string.signup_by_facebook));
        mFacebookButton.setLogoutText(getContext().getString(R.string.signup_by_facebook));
        mSsoButton.setText(getContext().getString(R.string.signup_by_sso));
        mEmailButton.setText(getContext().getString(R.string.signup_by_email));

        UIUtils.setFacebookButtonImageSize(getContext(), mFacebookButton);

        FacebookConnect.getInstance().signup(mFacebookButton, this);
        // The email form is the next pager page; this button only moves there and sends nothing.
        mEmailButton.setOnClickListener(v -> nextPage(false, mPosition));

        int accentColor = ColorUtils.getThemeAccent1Color(getContext());
        // When ColorUtils reports contrast for the accent against white, the text uses
        // text_9_color; otherwise it stays white.
        int textColor = ColorUtils.isContrastActivated(accentColor, Color.WHITE, getContext())
                ? ContextCompat.getColor(getContext(), R.color.text_9_color) : Color.WHITE;
        // Background and stroke share the accent, so the buttons show no separate outline colour.
        mEmailButton.setBackgroundTintList(ColorStateList.valueOf(accentColor));
        mEmailButton.setStrokeColor(ColorStateList.valueOf(accentColor));
        mEmailButton.setTextColor(textColor);
        mSsoButton.setBackgroundTintList(ColorStateList.valueOf(accentColor));
        mSsoButton.setStrokeColor(ColorStateList.valueOf(accentColor));
        mSsoButton.setTextColor(textColor);

        // Same test as the SSO button's visibility above, so a hidden button gets no connector.
        if (HelpUtils.isSignupBySSOConnectionEnabled()) {
            if (MyApplication.getInstance().getDataHolder().isSSOOneConciergerieEnabled()) {
                OneConciergerieConnect.getInstance().signup(mSsoButton, this);
            } else {
                GenericSsoConnect.getInstance().signup(mSsoButton, this);
            }
        }
    }

    /**
     * No fields to bind.
     */
    @Override
    protected void bindFields(View root) {
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.register);
    }

    @Override
    protected Serializable getMaleImage() {
        return RemoteSetup.getSetup().getImage("onboarding", getContext());
    }

    @Override
    protected Serializable getFemaleImage() {
        return RemoteSetup.getSetup().getImage("onboarding", getContext());
    }

    /**
     * Nothing to reset: this page keeps no typed data.
     */
    @Override
    public void clear() {
    }
}
