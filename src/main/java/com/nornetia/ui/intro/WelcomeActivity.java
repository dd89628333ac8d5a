package com.nornetia.ui.intro;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.ui.intro.login.LoginActivity;
import com.nornetia.ui.intro.signup.SignupActivity;
import com.nornetia.ui.main.MainActivity;
import com.nornetia.ui.presentation.BasePresentationPage;
import com.nornetia.ui.presentation.HPresentationPagerAdapter;
import com.nornetia.ui.presentation.HPresentationPagesFactory;
import com.nornetia.ui.presentation.HorizontalPagerActivity;
import com.nornetia.util.AnalyticsManager;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;

/**
 * Launcher screen. A logged user goes straight to the main screen; anyone else sees the tour of
 * the app with the buttons to sign up or to log in.
 */
public class WelcomeActivity extends HorizontalPagerActivity implements HPresentationPagerAdapter.HPresentationPagerListener {

    private static final String TAG = LogUtils.makeLogTag(WelcomeActivity.class);

    private static final String BUNDLE_KEY_FROM_AUTOMATIC_LOGOUT = "from_automatic_logout";
    private static final String BUNDLE_KEY_SHOW_LOGIN = "show_login";

    /**
     * Number of pages of the tour.
     */
    private static final int TOUR_PAGES_COUNT = 5;

    private WelcomePagesFactory mPagesFactory;

    /**
     * @param fromAutomaticLogout the session ended by itself, which the user is told
     * @param showLogin           the login screen opens at once
     */
    public static Intent newInstance(boolean fromAutomaticLogout, boolean showLogin) {
        // The application context only names the target class, so the intent can be built without
        // an activity.
        Intent intent = new Intent(MyApplication.getInstance(), WelcomeActivity.class);
        intent.putExtra(BUNDLE_KEY_FROM_AUTOMATIC_LOGOUT, fromAutomaticLogout);
        intent.putExtra(BUNDLE_KEY_SHOW_LOGIN, showLogin);
        return intent;
    }

    /**
     * Pages of the tour, taken from the remote setup or from the bundled ones.
     */
    private static class WelcomePagesFactory extends HPresentationPagesFactory {

        WelcomePagesFactory() {
            // The setup is dereferenced at once, so it must never be null.
            RemoteSetup setup = RemoteSetup.getSetup();
            // Remote slides are used when present. A null or empty list falls back to the
            // TOUR_PAGES_COUNT bundled pages.
            int count = setup.introSlides != null && !setup.introSlides.isEmpty() ? setup.introSlides.size() : TOUR_PAGES_COUNT;
            for (int i = 0; i < count; ++i) {
                mPages.add(new BasePresentationPage(null,
                        setup.getIntroTitleSlide(i, getContext()),
                        setup.getIntroDescriptionSlide(i, getContext()),
                        setup.getIntroImageSlide(i, getContext())));
            }
        }

        @Override
        public void sendAnalyticsEvent(int position) {
            // Positions are reported 1-based: position 0 sends "screen_1".
            AnalyticsManager.sendEvent("tour", "welcome", "screen_" + (position + 1));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages must exist before the base class builds the pager.
        mPagesFactory = new WelcomePagesFactory();

        super.onCreate(savedInstanceState);

        // Checked after super.onCreate. It returns before any button, analytics or tip is set up
        // for a logged user.
        if (isUserConnected()) {
            startMainActivity();
            return;
        }

        mBottomBarButtonsView.setButton(R.id.welcome_signup_button, getString(R.string.register), v -> {
            // The check stops a tap during finishing from opening another screen.
            if (!isFinishing()) {
                UIUtils.startActivityFade(this, SignupActivity.newInstance());
            }
        });
        mBottomBarButtonsView.setButton(R.id.welcome_login_button, getString(R.string.login), v -> {
            if (!isFinishing()) {
                UIUtils.startActivityFade(this, LoginActivity.newInstance());
            }
        });
        mBottomBarButtonsView.setVisibility(View.VISIBLE);

        // Only on the first creation: a recreated activity does not resend the event, repeat the
        // tip or reopen the login.
        if (savedInstanceState == null) {
            sendAnalyticsEvent(0);
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.getBoolean(BUNDLE_KEY_FROM_AUTOMATIC_LOGOUT, false)) {
                    showTipMessage(getString(R.string.welcome_session_expired));
                }
                // Both extras can apply together: the tip is shown and the login screen opens over
                // it.
                if (bundle.getBoolean(BUNDLE_KEY_SHOW_LOGIN, false)) {
                    UIUtils.startActivityFade(this, LoginActivity.newInstance());
                }
            }
        }
    }

    /**
     * A user is connected once the full init after the login has been done and a token is kept.
     */
    private boolean isUserConnected() {
        // A logged flag without a non-empty access token does not count as connected.
        return MyApplication.getInstance().getDataHolder().isUserLogged()
                && !TextUtils.isEmpty(MyApplication.getInstance().getDataHolder().getUserAccessToken());
    }

    private void startMainActivity() {
        UIUtils.startActivityFade(this, MainActivity.newInstance(MainActivity.createBundle()));
        // Finished so that back from the main screen does not return to the tour.
        finishActivity();
    }

    @Override
    protected boolean isFinishActivityFromLogoutEnable() {
        // This screen is where a logout leads: it stays.
        return false;
    }

    @Override
    protected boolean withPersistentBar() {
        // The signup and login buttons show on every page.
        return false;
    }

    @Override
    protected PagerAdapter createPagerAdapter() {
        return new HPresentationPagerAdapter(mPagesFactory, this, this);
    }

    @Override
    protected ViewPager.PageTransformer createPagerTransformer() {
        // Null keeps the pager's default page transition.
        return null;
    }

    @Override
    protected int getOffScreenPageLimit() {
        // Keeps every page alive: 5 pages give a limit of 4. The minimum of 1 covers a single
        // page.
        return Math.max(1, mPagesFactory.size() - 1);
    }

    @Override
    protected void sendAnalyticsEvent(int position) {
        mPagesFactory.sendAnalyticsEvent(position);
    }

    @Override
    public void openUrl(String url) {
        HelpUtils.openUrl(this, url);
    }
}
