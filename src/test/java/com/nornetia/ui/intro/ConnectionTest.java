/*
 * Runs sign-up, onboarding, login, lost password and logout through the real activities under
 * Robolectric, filling and clicking the views of their ViewPager pages as a user would.
 * Robolectric only records the intents an activity starts, so each test checks the next intent
 * with started and, to go on, builds the next activity from
 * shadowOf(previous).getNextStartedActivity(). Results are checked on the access token, the local
 * user and what the server returns or holds. waitUntil and idle drive the paused main looper, with
 * short real sleeps so callbacks from other threads can land.
 */
package com.nornetia.ui.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.test.ext.junit.runners.AndroidJUnit4;
import androidx.viewpager.widget.ViewPager;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.util.ReadWriteFileJob;
import com.nornetia.jobs.util.RemoteSetupJob;
import com.nornetia.provider.dao.DaoUser;
import com.nornetia.ui.intro.login.LoginActivity;
import com.nornetia.ui.intro.login.LoginConnectByEmailView;
import com.nornetia.ui.intro.login.LostPasswordView;
import com.nornetia.ui.intro.onboarding.OnBoardingActivity;
import com.nornetia.ui.intro.onboarding.OnBoardingBirthdayView;
import com.nornetia.ui.intro.onboarding.OnBoardingBodyView;
import com.nornetia.ui.intro.onboarding.OnBoardingGenderView;
import com.nornetia.ui.intro.onboarding.OnBoardingGoalView;
import com.nornetia.ui.intro.onboarding.OnBoardingLevelView;
import com.nornetia.ui.intro.signup.SignupActivity;
import com.nornetia.ui.intro.signup.SignupConnectByEmailView;
import com.nornetia.ui.main.MainActivity;
import com.nornetia.ui.presentation.HPresentationPagesFactory;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.model.Goal;
import com.nornetia.model.PhysicalLevel;
import com.nornetia.model.user.Gender;
import com.nornetia.model.user.User;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.settings.SettingsActivity;
import com.nornetia.util.HelpUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The connection jobs as the intro screens run them, against the stand-in server: sign up with its
 * onboarding, log in, a wrong password, a lost password, and the logout that leads back to the welcome screen.
 */
@RunWith(AndroidJUnit4.class)
public class ConnectionTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void signupGoesThroughTheOnboardingToTheMainScreen() {
        // setup() takes the activity through create, start and resume, so its pager and first page
        // exist before the views are looked up.
        SignupActivity activity = Robolectric.buildActivity(SignupActivity.class, SignupActivity.newInstance()).setup().get();
        View page = showEmailPage(activity, SignupConnectByEmailView.class);
        assertEquals(activity.getString(R.string.firstname), ((EditText) page.findViewById(R.id.step_firstname)).getHint().toString());
        type(page, R.id.step_email, "new.member@example.com");
        type(page, R.id.step_firstname, "Nina");
        type(page, R.id.step_lastname, "Member");
        type(page, R.id.step_password, "secret99");
        // The terms, when the setup asks for them, are accepted as a user does.
        CompoundButton terms = page.findViewById(R.id.step_conditions_acceptation);
        // The terms box is checked only when shown; a hidden one is left alone so the test passes
        // with either setup.
        if (terms.getVisibility() == View.VISIBLE) {
            terms.setChecked(true);
        }
        View button = page.findViewById(R.id.step_button);
        // The step button must be enabled once every field is filled, else the click below would
        // do nothing.
        assertTrue(button.isEnabled());
        button.performClick();

        // A new account is not set up yet: the onboarding comes before the main screen.
        waitUntil(() -> started(activity, OnBoardingActivity.class));
        // The access token is already stored right after sign-up, before the onboarding is done.
        assertTrue(isLogged());
        // getNextStartedActivity removes the recorded intent, unlike peekNextStartedActivity used
        // by started.
        OnBoardingActivity onboarding = Robolectric.buildActivity(OnBoardingActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ViewPager pager = onboarding.findViewById(R.id.viewpager);

        page = step(pager, OnBoardingGenderView.class);
        page.findViewById(R.id.onboarding_gender_female).performClick();
        next(page);
        page = step(pager, OnBoardingBodyView.class);
        type(page, R.id.onboarding_height, "168");
        type(page, R.id.onboarding_weight, "61");
        next(page);
        // DatePicker months count from 0, so updateDate(1990, 4, 17) below picks 17 May, which the
        // server returns as 1990-05-17.
        page = step(pager, OnBoardingBirthdayView.class);
        ((DatePicker) page.findViewById(R.id.onboarding_birthday)).updateDate(1990, 4, 17);
        next(page);
        page = step(pager, OnBoardingLevelView.class);
        // Each level choice has the view id of its enum value plus one, which is how the test
        // clicks INTERMEDIATE.
        page.findViewById(PhysicalLevel.INTERMEDIATE.getValue() + 1).performClick();
        next(page);
        page = step(pager, OnBoardingGoalView.class);
        // The goals come in the order offered to women, the gender chosen two steps before.
        ViewGroup goals = page.findViewById(R.id.onboarding_choices);
        // The first choice's id, LOSE_FAT's value plus one, shows the order offered.
        assertEquals(Goal.LOSE_FAT.getValue() + 1, goals.getChildAt(0).getId());
        page.findViewById(Goal.TRANSFORM.getValue() + 1).performClick();
        next(page);

        waitUntil(() -> started(onboarding, MainActivity.class));
        // The locally held user is marked set up as soon as the main screen is started.
        assertTrue(User.getLoggedUser().iSetupDone);
        // A one-slot array lets the anonymous listener hand back the user; the asserts read it
        // right after the call returns.
        final User[] saved = new User[1];
        MyApplication.getInstance().getDataHolder().getWebServicesModule().provideRestApiUser().getUser(new RestApiUser.OnGetUserListener() {
            @Override
            public void onResult(User me) {
                saved[0] = me;
            }

            @Override
            public void onFailure(GenericException e) {
                throw new AssertionError(e);
            }
        }, true);
        assertEquals(Gender.FEMALE, saved[0].gender);
        assertEquals("168", saved[0].height);
        assertEquals("61", saved[0].weight);
        assertEquals("1990-05-17", saved[0].birthday.data);
        assertEquals(PhysicalLevel.INTERMEDIATE, saved[0].physicalLevel);
        assertEquals(Goal.TRANSFORM, saved[0].goal.data);
        assertTrue(saved[0].iSetupDone);

        // idle runs what the main screen posted on creation; it must not close itself at once.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(onboarding).getNextStartedActivity()).setup().get();
        idle();
        assertFalse(main.isFinishing());
    }

    @Test
    public void doneOnThePasswordDoesNotSignUpWhileTheTermsAreUnchecked() throws InterruptedException {
        // The server's setup asks for the terms, and the app fetches it.
        StubServer.patchDocument("setup", "{\"params\": [{\"id\": \"SIGNUP_VALIDATION_ENABLED\", \"value\": \"true\"}]}");
        // The remote setup job is run before the sign-up screen is built, so the setup asking for
        // the terms is fetched before the screen exists.
        TestApp.run(RemoteSetupJob.getSetup(HelpUtils.generateUniqueInteger(), true), RemoteSetupJob.RefreshRemoteSetupEvent.class);
        SignupActivity activity = Robolectric.buildActivity(SignupActivity.class, SignupActivity.newInstance()).setup().get();
        View page = showEmailPage(activity, SignupConnectByEmailView.class);
        type(page, R.id.step_email, "no.terms@example.com");
        type(page, R.id.step_firstname, "Nina");
        type(page, R.id.step_lastname, "Member");
        type(page, R.id.step_password, "secret99");
        // With the terms unchecked the button stays disabled even though every field is filled.
        assertFalse(page.findViewById(R.id.step_button).isEnabled());

        // The keyboard's Done on the password, the terms box left unchecked.
        ((EditText) page.findViewById(R.id.step_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // For five seconds the main looper is run and real time passes, so any sign-up the Done
        // action started would have reached the server before the check.
        for (long end = System.currentTimeMillis() + 5_000; System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(50);
        }
        TestApp.logIn();
        // The server's users must not include the address typed here.
        assertFalse("a sign-up reached the server", TestApp.serverGet("users").contains("no.terms@example.com"));
    }

    @Test
    public void loginOpensTheMainScreenAndStaysLogged() throws InterruptedException {
        LoginActivity activity = login("demo1234");
        waitUntil(() -> startedMain(activity));
        assertTrue(isLogged());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The main screen's jobs (the push token's registration among them) run for ten seconds
        // without ending the session.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
            // Each pass advances the main looper's clock by 100 ms, so delayed tasks fall due, and
            // sleeps 50 ms so work on other threads goes on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertFalse(main.isFinishing());
        // Both the data holder's logged flag and the stored token must survive.
        assertTrue(MyApplication.getInstance().getDataHolder().isUserLogged());
        assertTrue(isLogged());
    }

    @Test
    public void wrongPasswordStaysOnTheLoginPage() {
        LoginActivity activity = login("wrong-password");
        EditText password = page(activity, LoginConnectByEmailView.class).findViewById(R.id.step_password);
        // The emptied password field is the sign the rejected login came back.
        waitUntil(() -> password.getText().length() == 0);
        assertFalse(startedMain(activity));
        assertFalse(isLogged());
    }

    @Test
    public void lostPasswordIsSentAndLeadsBackToTheLogin() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, LoginActivity.newInstance()).setup().get();
        // The lost-password link is on the email form, so that page is reached first.
        showEmailPage(activity, LoginConnectByEmailView.class).findViewById(R.id.step_lost_password).performClick();
        idle();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        View page = page(activity, LostPasswordView.class);
        int lostPasswordPage = pager.getCurrentItem();
        // The lost-password view carries the tag of the pager's current index, so it is the page
        // shown.
        assertEquals(HPresentationPagesFactory.getPageTagName(lostPasswordPage), page.getTag());
        type(page, R.id.step_email, "demo@example.com");
        page.findViewById(R.id.step_button).performClick();

        // Once the request is sent the pager moves back one page; with the lost-password page at
        // index 2 the wait ends at index 1.
        waitUntil(() -> pager.getCurrentItem() == lostPasswordPage - 1);
    }

    @Test
    public void logoutFromTheSettingsLeadsBackToTheWelcomeScreen() {
        LoginActivity login = login("demo1234");
        waitUntil(() -> startedMain(login));
        // The main screen's first init stores the user.
        Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        // A non-null read of the user file shows the main screen has stored the user, which the
        // logout must later remove.
        waitUntil(() -> ReadWriteFileJob.readFile(new DaoUser()) != null);

        // The settings' logout row asks for a confirmation first.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, SettingsActivity.newInstance(SettingsActivity.createBundle())).setup().get();
        settings.logout();
        // idle lets the confirmation dialog fragment be added before the fragment manager is
        // searched.
        idle();
        AlertDialogFragment confirmation = null;
        // The last AlertDialogFragment found is taken; none at all fails the assert below.
        for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AlertDialogFragment) {
                confirmation = (AlertDialogFragment) fragment;
            }
        }
        assertNotNull(confirmation);
        // The confirmation's positive button is clicked in the dialog's own view, not the
        // activity's.
        confirmation.getDialog().findViewById(R.id.positive_button).performClick();

        // peekNextStartedActivity leaves the intent in place, so polling it again does not lose
        // it.
        waitUntil(() -> {
            Intent next = shadowOf(settings).peekNextStartedActivity();
            return next != null && WelcomeActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // The session ends as the app ends it: the logged flag and the stored user go (the
        // token is left in the preferences).
        assertFalse(MyApplication.getInstance().getDataHolder().isUserLogged());
        assertNull(ReadWriteFileJob.readFile(new DaoUser()));
        assertFalse(User.isUserLoggedIntoCache());
    }

    /**
     * Fills the email form and submits it without waiting; each caller waits for its own outcome.
     */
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
        // Pages are tagged with getPageTagName of their index, so the current page is found
        // through the pager's current item.
        ViewPager pager = activity.findViewById(R.id.viewpager);
        View current = pager.findViewWithTag(HPresentationPagesFactory.getPageTagName(pager.getCurrentItem()));
        // When the first page is not the email form, its email button leads there and idle lets
        // the pager change page.
        if (!emailPageClass.isInstance(current)) {
            current.findViewById(R.id.step_email_button).performClick();
            idle();
        }
        View page = pager.findViewWithTag(HPresentationPagesFactory.getPageTagName(pager.getCurrentItem()));
        assertTrue(emailPageClass.isInstance(page));
        return page;
    }

    /**
     * Searches every child the pager has created, not only the current item, and fails with the
     * class name when none matches.
     */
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
        return started(activity, MainActivity.class);
    }

    /**
     * Compares the class name of the next recorded intent without taking it off the queue, so a
     * later getNextStartedActivity still gets it.
     */
    private static boolean started(Activity activity, Class<? extends Activity> next) {
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        return intent != null && next.getName().equals(intent.getComponent().getClassName());
    }

    /** The onboarding step the pager shows, checked to be the expected one. */
    private static View step(ViewPager pager, Class<?> stepClass) {
        View page = pager.findViewWithTag(HPresentationPagesFactory.getPageTagName(pager.getCurrentItem()));
        assertTrue(stepClass.isInstance(page));
        return page;
    }

    /**
     * Checks the button is enabled before clicking, so a step left invalid fails here instead of
     * leaving the pager in place.
     */
    private static void next(View page) {
        View button = page.findViewById(R.id.step_button);
        assertTrue(button.isEnabled());
        button.performClick();
        idle();
    }

    /**
     * A null or empty access token counts as logged out.
     */
    private static boolean isLogged() {
        return !TextUtils.isEmpty(MyApplication.getInstance().getDataHolder().getUserAccessToken());
    }

    /**
     * Runs every task already due on Robolectric's paused main looper, without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most about ten seconds. */
    private static void waitUntil(BooleanSupplier condition) {
        // At most 200 passes of idle and a 50 ms sleep, about ten seconds; the last assert checks
        // the condition again, so a timeout fails there.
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
