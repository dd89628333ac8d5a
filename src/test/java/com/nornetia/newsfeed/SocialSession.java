package com.nornetia.newsfeed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.nornetia.MyApplication;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserConnectionResult;
import com.nornetia.model.user.UserLogin;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.error.LoginException;
import com.nornetia.util.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * For the social tests: logs the demo user in through the app's login REST call and stores the
 * session as the app does; reads the stand-in server's state; waits on the main looper.
 */
public final class SocialSession {

    private SocialSession() {
    }

    public static UserConnectionResult logIn() {
        return logIn("demo@example.com", "demo1234");
    }

    public static UserConnectionResult logIn(String email, String password) {
        UserLogin login = new UserLogin();
        login.email = email;
        login.password = password;
        final UserConnectionResult[] result = new UserConnectionResult[1];
        MyApplication.getInstance().getDataHolder().getWebServicesModule().provideRestApiUser().loginUser(new RestApiUser.OnLoginUserListener() {
            @Override
            public void onResult(RestApiUser.LoginResultCode resultCode, UserConnectionResult response) {
                result[0] = response;
            }

            @Override
            public void onFailure(LoginException exception) {
                fail("login failed: " + exception);
            }
        }, login);
        assertNotNull(result[0]);
        MyApplication.getInstance().getDataHolder().setUserAccessToken(result[0].accessToken);
        User.refreshUserLogged(result[0]);
        return result[0];
    }

    /**
     * GET of a path of the stand-in server, with the logged user's session.
     */
    public static JsonElement serverGet(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty(NetworkUtils.SERVER_URL_PROPERTY) + "/" + path).openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + MyApplication.getInstance().getDataHolder().getUserAccessToken());
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Runs the main looper, its clock moving with the waiting, until the condition holds, for at
     * most ten seconds.
     */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * The text view under the root whose text holds the given text, or null.
     */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
