package com.nornetia.profile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.MyApplication;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserConnectionResult;
import com.nornetia.model.user.UserLogin;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.error.LoginException;
import com.nornetia.ui.adapter.HFRecyclerViewAdapter;
import com.nornetia.util.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test helpers for the profile, stats and misc tests: logs the demo user in through the REST class
 * the login job uses and stores the session as the login screen does; waits for async results.
 */
public final class Session {

    private Session() {
    }

    public static User logIn() {
        UserLogin login = new UserLogin();
        login.email = "demo@example.com";
        login.password = "demo1234";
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
        MyApplication.getInstance().getDataHolder().setUserLogged(true);
        User.refreshUserLogged(result[0]);
        return result[0];
    }

    /** The server's answer to a GET of the path (under the server base), as the logged user. */
    public static String serverGet(String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty(NetworkUtils.SERVER_URL_PROPERTY) + path).openConnection();
            connection.setRequestProperty("Authorization", "Bearer " + MyApplication.getInstance().getDataHolder().getUserAccessToken());
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** How many data rows a list shows, headers and footers left out. */
    public static int rows(RecyclerView list) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        if (adapter instanceof HFRecyclerViewAdapter) {
            return ((HFRecyclerViewAdapter<?, ?>) adapter).getDataItemCount();
        }
        return adapter != null ? adapter.getItemCount() : 0;
    }

    /** Whether a visible text view under the root shows the text. */
    public static boolean showsText(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the main looper (its clock 50 ms a step) until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
