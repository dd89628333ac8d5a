package com.nornetia.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornetia.MyApplication;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserConnectionResult;
import com.nornetia.model.user.UserLogin;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.error.LoginException;
import com.nornetia.util.NetworkUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * What the club, shop and premium tests share: logging the demo user in as the app does, waiting
 * for the paused main looper, finding shown text, and reading what the stand-in server holds.
 */
public final class ClubTestSupport {

    private ClubTestSupport() {
    }

    /** Logs the demo user in through the app's REST class and stores the session as the login screen does. */
    public static void logIn() {
        org.robolectric.shadows.ShadowLog.stream = System.out; // DEBUG
        UserLogin login = new UserLogin();
        login.email = "demo@example.com";
        login.password = "demo1234";
        final UserConnectionResult[] result = new UserConnectionResult[1];
        MyApplication.getInstance().getDataHolder().getWebServicesModule().provideRestApiUser().loginUser(
                new RestApiUser.OnLoginUserListener() {
                    @Override
                    public void onResult(RestApiUser.LoginResultCode resultCode, UserConnectionResult response) {
                        assertEquals(RestApiUser.LoginResultCode.SUCCESS, resultCode);
                        result[0] = response;
                    }

                    @Override
                    public void onFailure(LoginException exception) {
                        throw new AssertionError("login failed", exception);
                    }
                }, login);
        MyApplication.getInstance().getDataHolder().setUserAccessToken(result[0].accessToken);
        User.refreshUserLogged(result[0]);
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most ten seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000L;
        while (true) {
            // A frame's worth of time, so that layout passes and delayed posts run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fail("interrupted");
            }
        }
    }

    /** As waitUntil, naming the texts the root shows when it times out. */
    public static void waitUntil(String what, View root, BooleanSupplier condition) {
        try {
            waitUntil(what, condition);
        } catch (AssertionError e) {
            StringBuilder shown = new StringBuilder();
            collectTexts(root, shown);
            throw new AssertionError(e.getMessage() + "; shown:" + shown);
        }
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown()) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The shown text view (anywhere under the root) whose text is the given one, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString().trim())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the shown text, or the nearest clickable view holding it. */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            fail("no shown text " + text);
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** What the stand-in server answers to a GET of the path, read with the stored session. */
    public static String serverGet(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(NetworkUtils.getServerUrl() + "/" + path).openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + MyApplication.getInstance().getDataHolder().getUserAccessToken());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
