package com.nornetia.training;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nornetia.MyApplication;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserConnectionResult;
import com.nornetia.model.user.UserLogin;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.error.LoginException;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Logs the demo user in through the REST class the login job uses, then keeps the session as the
 * login screen keeps it; and waits, bounded, for what the jobs deliver on the main looper.
 */
public final class TestSession {

    private TestSession() {
    }

    public static User logInDemo() {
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
        UserConnectionResult infos = result.get();
        assertNotNull("log-in answered", infos);
        MyApplication.getInstance().getDataHolder().setUserAccessToken(infos.accessToken);
        User.refreshUserLogged(infos);
        return infos;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds of real time. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            // Frames (layout of the lists) come with the looper's clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        assertTrue("condition reached in time", condition.getAsBoolean());
    }
}
