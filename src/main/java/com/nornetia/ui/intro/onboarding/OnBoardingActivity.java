package com.nornetia.ui.intro.onboarding;

import android.content.Intent;
import android.os.Bundle;

import com.nornetia.MyApplication;
import com.nornetia.jobs.user.UserJob;
import com.nornetia.ui.intro.BaseFormActivity;
import com.nornetia.ui.main.MainActivity;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Onboarding screen of a user whose setup is not done yet (a fresh sign-up): the steps chosen by
 * {@link OnBoardingPagesFactory}; the last one saves the answers, and the main screen follows.
 */
public class OnBoardingActivity extends BaseFormActivity {

    private static final String TAG = LogUtils.makeLogTag(OnBoardingActivity.class);

    /**
     * Built on the application context, so no activity is needed to make it.
     */
    public static Intent newInstance() {
        return new Intent(MyApplication.getInstance(), OnBoardingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The factory must exist before the base class builds the pager.
        mPresentationPagesFactory = new OnBoardingPagesFactory();

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the steps before leaving the screen.
        if (mViewPager.getCurrentItem() > 0) {
            goToPrevPage();
        } else {
            // On the first step Back leaves the whole onboarding.
            exit();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserJob.SetUserEventJob event) {
        // Once the answers are saved the setup is done: the main screen replaces this one.
        if (event.mIsSuccessful) {
            UIUtils.startActivityFade(this, MainActivity.newInstance(MainActivity.createBundle()));
        }
        // The base handler still runs after the main screen has been started.
        super.onEvent(event);
    }
}
