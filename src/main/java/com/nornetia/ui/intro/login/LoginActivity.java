package com.nornetia.ui.intro.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.ui.intro.BaseFormActivity;
import com.nornetia.util.LogUtils;

/**
 * Login screen: the login pages (providers, email form, lost password) chosen by
 * {@link LoginPagesFactory}.
 */
public class LoginActivity extends BaseFormActivity {

    private static final String TAG = LogUtils.makeLogTag(LoginActivity.class);

    private static final String BUNDLE_KEY_EMAIL = "email";

    public static Intent newInstance() {
        // No email: the intent carries no extra.
        return newInstance(null);
    }

    /**
     * @param email email put in the login form, null for none
     */
    public static Intent newInstance(String email) {
        Intent intent = new Intent(MyApplication.getInstance(), LoginActivity.class);
        // An empty email is not stored, so the activity reads it back as null.
        if (!TextUtils.isEmpty(email)) {
            intent.putExtra(BUNDLE_KEY_EMAIL, email);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Null when the intent has no email extra.
        String email = getIntent().getStringExtra(BUNDLE_KEY_EMAIL);
        // An email stored earlier is left unchanged when none is passed.
        if (!TextUtils.isEmpty(email)) {
            // The email login pages fill their field with the signup email.
            MyApplication.getInstance().getDataHolder().setSignupEmail(email);
        }
        // The factory must exist before the base class builds the pager.
        mPresentationPagesFactory = new LoginPagesFactory(email);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the pages before leaving the screen.
        if (mViewPager.getCurrentItem() > 0) {
            goToPrevPage();
        } else {
            exit();
        }
    }
}
