package com.nornetia.ui.intro.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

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

    private String mEmail;

    public static Intent newInstance() {
        return newInstance(null);
    }

    /**
     * @param email email put in the login form, null for none
     */
    public static Intent newInstance(String email) {
        Intent intent = new Intent(MyApplication.getInstance(), LoginActivity.class);
        if (!TextUtils.isEmpty(email)) {
            intent.putExtra(BUNDLE_KEY_EMAIL, email);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mEmail = getIntent().getStringExtra(BUNDLE_KEY_EMAIL);
        // The factory must exist before the base class builds the pager.
        mPresentationPagesFactory = new LoginPagesFactory(mEmail);

        super.onCreate(savedInstanceState);

        if (!TextUtils.isEmpty(mEmail)) {
            // The pages are created when the pager lays out.
            mViewPager.post(this::fillEmail);
        }
    }

    private void fillEmail() {
        for (int i = 0; i < mViewPager.getChildCount(); ++i) {
            View page = mViewPager.getChildAt(i);
            if (page instanceof LoginConnectByEmailView) {
                ((LoginConnectByEmailView) page).setEmail(mEmail);
            }
        }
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
