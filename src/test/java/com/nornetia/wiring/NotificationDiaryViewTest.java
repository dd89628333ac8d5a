package com.nornetia.wiring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ActivityScenario;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserConnectionResult;
import com.nornetia.model.user.UserLogin;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.error.LoginException;
import com.nornetia.service.notification.SendNotificationAsyncTask;
import com.nornetia.testing.StubServerRule;
import com.nornetia.ui.diary.DiaryFragment;
import com.nornetia.ui.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A notification asking for a diary view opens the main screen on its diary page: MainActivity
 * reads the notification's extras.
 */
@RunWith(AndroidJUnit4.class)
public class NotificationDiaryViewTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void notificationOpensTheDiaryPage() {
        logInDemo();

        Intent intent = MainActivity.newInstance(MainActivity.createBundle());
        intent.putExtra(SendNotificationAsyncTask.EXTRA_DEFAULT_DIARY_VIEW, DiaryFragment.DIARY_TRAINING_VIEW);
        intent.putExtra(SendNotificationAsyncTask.EXTRA_DEFAULT_FEED_CHAT_VIEW, 2);

        try (ActivityScenario<MainActivity> scenario = ActivityScenario.launch(intent)) {
            AtomicInteger selected = new AtomicInteger();
            long end = System.nanoTime() + 10_000_000_000L;
            while (System.nanoTime() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                scenario.onActivity(activity -> selected.set(
                        ((BottomNavigationView) activity.findViewById(R.id.main_bottom_navigation)).getSelectedItemId()));
                if (selected.get() == R.id.navigation_diary) {
                    break;
                }
                sleep();
            }
            assertEquals(R.id.navigation_diary, selected.get());
        }
    }

    /** Logs the demo user in through the REST class the login uses, and keeps the session as the app does. */
    private static void logInDemo() {
        UserLogin login = new UserLogin();
        login.email = "demo@example.com";
        login.password = "demo1234";
        AtomicReference<UserConnectionResult> result = new AtomicReference<>();
        MyApplication.getInstance().getDataHolder().getWebServicesModule().provideRestApiUser()
                .loginUser(new RestApiUser.OnLoginUserListener() {
                    @Override
                    public void onResult(RestApiUser.LoginResultCode resultCode, UserConnectionResult response) {
                        result.set(response);
                    }

                    @Override
                    public void onFailure(LoginException exception) {
                    }
                }, login);
        assertNotNull("log-in answered", result.get());
        MyApplication.getInstance().getDataHolder().setUserAccessToken(result.get().accessToken);
        User.refreshUserLogged(result.get());
        assertTrue(MyApplication.getInstance().getDataHolder().getUserAccessToken() != null);
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
