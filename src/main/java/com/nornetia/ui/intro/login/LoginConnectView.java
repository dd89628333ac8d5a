/*
 * Builds the provider-choice login page. LoginPagesFactory puts it first when SSO or Facebook
 * login is enabled. init inflates the login/signup layout, labels the email, Facebook and SSO
 * buttons, and hides the base view's footer button. The Facebook button is shown only when the
 * remote setup flag is on, and the SSO button only when HelpUtils enables SSO login. The email
 * button moves the pager forward. The Facebook and SSO buttons are handed to their connectors with
 * this view as the callback target. The email and SSO buttons share the theme accent as fill and
 * stroke, and each picks its text color from a contrast check against white.
 */
package com.nornetia.ui.intro.login;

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
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;
import com.nornetia.util.connector.signup.FacebookConnect;
import com.nornetia.util.connector.signup.GenericSsoConnect;
import com.nornetia.util.connector.signup.OneConciergerieConnect;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.button.MaterialButton;

import java.io.Serializable;

public class LoginConnectView extends BaseLoginConnectView {
    private static final String TAG = LogUtils.makeLogTag(LoginConnectView.class);

    MaterialButton mSsoButton;

    LoginButton mFacebookButton;

    MaterialButton mEmailButton;

    TextView mStepOrTextView;

    public LoginConnectView(final Context context) {
        super(context);
    }

    public LoginConnectView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginConnectView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.login_signup_view;
    }

    @Override
    protected void init() {
        super.init();
        mSsoButton = findViewById(R.id.step_sso_button);
        mFacebookButton = findViewById(R.id.step_facebook_button);
        mEmailButton = findViewById(R.id.step_email_button);
        mStepOrTextView = findViewById(R.id.step_or);
        mStepOrTextView.setText(getContext().getString(R.string.or_login_with));

        mEmailButton.setVisibility(VISIBLE);

        // Both flags are read on every init, so a remote setup change shows up the next time the
        // page is built.
        mFacebookButton.setVisibility(RemoteSetup.getSetup().getBooleanParam("SSO_FACEBOOK_ENABLED") ? VISIBLE : GONE);
        mSsoButton.setVisibility(HelpUtils.isLoginBySSOConnectionEnabled() ? VISIBLE : GONE);
        mStepOrTextView.setVisibility(VISIBLE);

        // This page has no form to submit, so the shared footer button stays hidden and moving on
        // goes through the email button.
        mFooterButton.setVisibility(GONE);
        ((LoginButton) mFacebookButton).setLoginText(getContext().getString(R.string.login_by_facebook));
        ((LoginButton) mFacebookButton).setLogoutText(getContext().getString(R.string.login_by_facebook));

        mSsoButton.setText(getContext().getString(R.string.login_by_sso));
        mEmailButton.setText(getContext().getString(R.string.login_by_email));

        UIUtils.setFacebookButtonImageSize(getContext(), mFacebookButton);

        // The connector receives this view as its second argument, so login results for the
        // Facebook button come back to this page.
        FacebookConnect.getInstance().login(mFacebookButton, this);
        mEmailButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Moves on from mPosition. In the factory's three-page set, the page after
                // position 0 is LoginConnectByEmailView.
                nextPage(false, mPosition);
            }
        });

        // The same accent value feeds the fill and stroke of both buttons, so they always match.
        int accentColor = ColorUtils.getThemeAccent1Color(getContext());
        mEmailButton.setBackgroundTintList(ColorStateList.valueOf(accentColor));
        mEmailButton.setStrokeColor(ColorStateList.valueOf(accentColor));

        boolean isEmailTextContrast = ColorUtils.isContrastActivated(accentColor, Color.WHITE, getContext());
        // White text is used unless isContrastActivated reports true for accent against white, in
        // which case text_9_color is used. The SSO button below applies the same rule with the
        // ternary written the other way round.
        mEmailButton.setTextColor(!isEmailTextContrast ? Color.WHITE : ContextCompat.getColor(getContext(), R.color.text_9_color));

        mSsoButton.setBackgroundTintList(ColorStateList.valueOf(accentColor));
        mSsoButton.setStrokeColor(ColorStateList.valueOf(accentColor));

        boolean isSsoContrast = ColorUtils.isContrastActivated(accentColor, Color.WHITE, getContext());
        mSsoButton.setTextColor(isSsoContrast ? ContextCompat.getColor(getContext(), R.color.text_9_color) : Color.WHITE);

        // At most one SSO connector is bound: the OneConciergerie connector when the data holder
        // enables it, otherwise the generic one. When SSO login is off, nothing is bound, matching
        // the button hidden above.
        if (HelpUtils.isLoginBySSOConnectionEnabled()) {
            if (MyApplication.getInstance().getDataHolder().isSSOOneConciergerieEnabled()) {
                OneConciergerieConnect.getInstance().login(mSsoButton, this);
            } else {
                GenericSsoConnect.getInstance().login(mSsoButton, this);
            }
        }
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * The page has no input fields, so there is nothing to bind.
     */
    @Override
    protected void bindFields(final View view) {

    }

    @Override
    public void advisePageBeforeGoToPrevPage() {
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.login);
    }

    @Override
    protected Serializable getMaleImage() {
        // The male and female variants return the same onboarding image.
        return RemoteSetup.getSetup().getImage("onboarding", getContext());
    }

    @Override
    protected Serializable getFemaleImage() {
        return RemoteSetup.getSetup().getImage("onboarding", getContext());
    }

    @Override
    public void clear() {

    }
}
