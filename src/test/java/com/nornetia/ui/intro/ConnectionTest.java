package com.nornetia.ui.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.test.ext.junit.runners.AndroidJUnit4;
import androidx.viewpager.widget.ViewPager;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.ui.intro.login.LoginActivity;
import com.nornetia.ui.intro.login.LoginConnectByEmailView;
import com.nornetia.ui.intro.login.LostPasswordView;
import com.nornetia.ui.intro.signup.SignupActivity;
import com.nornetia.ui.intro.signup.SignupConnectByEmailView;
import com.nornetia.ui.main.MainActivity;
import com.nornetia.ui.presentation.HPresentationPagesFactory;
import com.nornetia.testing.StubServerRule;
import com.nornetia.model.user.User;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.settings.SettingsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/**
 * The connection jobs as the intro screens run them, against the stand-in server: sign up, log in,
 * a wrong password, a lost password, and the logout that leads back to the welcome screen.
 */
@RunWith(AndroidJUnit4.class)
public class ConnectionTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void signupOpensTheMainScreen() {
        SignupActivity activity = Robolectric.buildActivity(SignupActivity.class, SignupActivity.newInstance()).setup().get();
        View page = showEmailPage(activity, SignupConnectByEmailView.class);
        type(page, R.id.step_email, "new.member@example.com");
        type(page, R.id.step_firstname, "Nina");
        type(page, R.id.step_lastname, "Member");
        type(page, R.id.step_password, "secret99");
        // The terms, when the setup asks for them, are accepted as a user does.
        CompoundButton terms = page.findViewById(R.id.step_conditions_acceptation);
        if (terms.getVisibility() == View.VISIBLE) {
            terms.setChecked(true);
        }
        View button = page.findViewById(R.id.step_button);
        assertTrue(button.isEnabled());
        button.performClick();

        waitUntil(() -> startedMain(activity));
        assertTrue(isLogged());
    }

    @Test
    public void loginOpensTheMainScreen() {
        LoginActivity activity = login("demo1234");
        waitUntil(() -> startedMain(activity));
        assertTrue(isLogged());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idle();
        assertFalse(main.isFinishing());
    }

    @Test
    public void wrongPasswordStaysOnTheLoginPage() {
        LoginActivity activity = login("wrong-password");
        EditText password = page(activity, LoginConnectByEmailView.class).findViewById(R.id.step_password);
        waitUntil(() -> password.getText().length() == 0);
        assertFalse(startedMain(activity));
        assertFalse(isLogged());
    }

    @Test
    public void lostPasswordIsSentAndLeadsBackToTheLogin() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, LoginActivity.newInstance()).setup().get();
        showEmailPage(activity, LoginConnectByEmailView.class).findViewById(R.id.step_lost_password).performClick();
        idle();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        View page = page(activity, LostPasswordView.class);
        int lostPasswordPage = pager.getCurrentItem();
        assertEquals(HPresentationPagesFactory.getPageTagName(lostPasswordPage), page.getTag());
        type(page, R.id.step_email, "demo@example.com");
        page.findViewById(R.id.step_button).performClick();

        waitUntil(() -> pager.getCurrentItem() == lostPasswordPage - 1);
    }

    @Test
    public void logoutFromTheSettingsLeadsBackToTheWelcomeScreen() {
        LoginActivity login = login("demo1234");
        waitUntil(() -> startedMain(login));

        // The settings' logout row asks for a confirmation first.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, SettingsActivity.newInstance(SettingsActivity.createBundle())).setup().get();
        settings.logout();
        idle();
        AlertDialogFragment confirmation = null;
        for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AlertDialogFragment) {
                confirmation = (AlertDialogFragment) fragment;
            }
        }
        assertNotNull(confirmation);
        confirmation.getDialog().findViewById(R.id.positive_button).performClick();

        waitUntil(() -> {
            Intent next = shadowOf(settings).peekNextStartedActivity();
            return next != null && WelcomeActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // The session ends as the app ends it: the logged flag and the cached user go (the
        // token is left in the preferences).
        assertFalse(MyApplication.getInstance().getDataHolder().isUserLogged());
        assertFalse(User.isUserLoggedIntoCache());
    }

    private LoginActivity login(String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, LoginActivity.newInstance()).setup().get();
        View page = showEmailPage(activity, LoginConnectByEmailView.class);
        type(page, R.id.step_email, "demo@example.com");
        type(page, R.id.step_password, password);
        page.findViewById(R.id.step_button).performClick();
        return activity;
    }

    /**
     * The email form, reached as a user does: when the first page offers the providers (SSO,
     * Facebook), through its email button.
     */
    private static View showEmailPage(Activity activity, Class<?> emailPageClass) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        View current = pager.findViewWithTag(HPresentationPagesFactory.getPageTagName(pager.getCurrentItem()));
        if (!emailPageClass.isInstance(current)) {
            current.findViewById(R.id.step_email_button).performClick();
            idle();
        }
        View page = pager.findViewWithTag(HPresentationPagesFactory.getPageTagName(pager.getCurrentItem()));
        assertTrue(emailPageClass.isInstance(page));
        return page;
    }

    private static View page(Activity activity, Class<?> pageClass) {
        ViewGroup pager = activity.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (pageClass.isInstance(child)) {
                return child;
            }
        }
        throw new AssertionError("no page " + pageClass.getSimpleName());
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private static boolean startedMain(Activity activity) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
    }

    private static boolean isLogged() {
        return !TextUtils.isEmpty(MyApplication.getInstance().getDataHolder().getUserAccessToken());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most about ten seconds. */
    private static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
