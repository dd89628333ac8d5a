package com.nornetia.ui.intro.signup;

import android.content.Intent;
import android.os.Bundle;

import com.nornetia.MyApplication;
import com.nornetia.ui.intro.BaseFormActivity;
import com.nornetia.util.LogUtils;

/**
 * Signup screen: the signup pages (providers, email form) chosen by {@link SignupPagesFactory}.
 */
public class SignupActivity extends BaseFormActivity {

    private static final String TAG = LogUtils.makeLogTag(SignupActivity.class);

    public static Intent newInstance() {
        // Built on the application instance, so no activity is needed to create the intent.
        return new Intent(MyApplication.getInstance(), SignupActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The factory must exist before the base class builds the pager.
        mPresentationPagesFactory = new SignupPagesFactory();

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the pages before leaving the screen.
        if (mViewPager.getCurrentItem() > 0) {
            goToPrevPage();
        } else {
            // On the first page, back leaves through exit() rather than the default back handling.
            exit();
        }
    }
}
