/*
 * Runs under Robolectric, building a Caller activity in each test and driving the FacebookConnect
 * singleton with it. The two login tests clear the token, start a post or a friends request, force
 * garbage collection, then give the caller a cancelled result for the activity it started, and
 * expect exactly one onCancel. The third test sets a token and swaps the SDK's executor for a
 * list, so Graph requests are collected rather than run.
 */
package com.nornetia.ui.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.nornetia.model.Provider;
import com.nornetia.model.user.FriendsList;
import com.nornetia.util.connector.signup.FacebookConnect;
import com.nornetia.util.connector.signup.ProviderHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Posting to Facebook and reading the friends there, through the real SDK as far as it goes here:
 * the login they start without a token, answered as Facebook's login activity answers a cancel,
 * and the share handed to the Graph API (its requests are kept back, never sent).
 */
@RunWith(AndroidJUnit4.class)
public class FacebookConnectTest {

    @Before
    public void noToken() {
        // The token is static SDK state, so each test starts from none and a token set by one test
        // cannot leak into the next.
        AccessToken.setCurrentAccessToken(null);
        // The SDK's login activity, which the SDK's own manifest declares.
        Context context = ApplicationProvider.getApplicationContext();
        // Registers the component with Robolectric's package manager so that an intent naming it
        // resolves inside the test.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(new ComponentName(context, FacebookActivity.class));
    }

    @Test
    public void cancelledLoginForAPostReachesThePoster() {
        Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
        FacebookConnect.getInstance().postData(caller, "Done", "https://example.com/wod");
        // Collecting garbage between starting the login and answering it makes the test fail if
        // nothing strongly holds the route from the login result back to the caller.
        collectGarbage();
        cancelLogin(caller);
        // Exactly one cancel is expected, so a result that is delivered twice fails the test as
        // well.
        assertEquals(1, caller.mCancels);
    }

    @Test
    public void cancelledLoginForTheFriendsReachesTheirListener() {
        Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
        FacebookConnect.getInstance().getFriendsList(caller);
        collectGarbage();
        cancelLogin(caller);
        assertEquals(1, caller.mCancels);
    }

    @Test
    public void urlPostIsHandedToTheGraphApi() {
        // The token carries the publish permission and the SDK's own app id, so the post can go
        // straight to the Graph API without a login.
        AccessToken.setCurrentAccessToken(new AccessToken("token", FacebookSdk.getApplicationId(), "42",
                Collections.singletonList("publish_actions"), null, null, null, null, null, null));
        List<Runnable> requests = new ArrayList<>();
        Executor executor = FacebookSdk.getExecutor();
        // Each task the SDK submits is added to the list instead of being run, so nothing is sent
        // over the network.
        FacebookSdk.setExecutor(requests::add);
        try {
            Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
            FacebookConnect.getInstance().postData(caller, "Done", "https://example.com/wod");
            assertEquals(0, caller.mErrors);
            assertFalse(requests.isEmpty());
        } finally {
            // The executor is SDK-wide state, so it is restored even when an assertion fails.
            FacebookSdk.setExecutor(executor);
        }
    }

    /** Facebook's login activity ends cancelled. */
    private static void cancelLogin(Caller caller) {
        // This is the activity-for-result that the connector started from the caller. It is null
        // when no login was started, and the next line then throws.
        ShadowActivity.IntentForResult login = shadowOf(caller).getNextStartedActivityForResult();
        // receiveResult calls the caller's onActivityResult with the request code of that started
        // activity.
        shadowOf(caller).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
    }

    private static void collectGarbage() {
        WeakReference<Object> probe = new WeakReference<>(new Object());
        // System.gc only requests a collection, so the loop repeats it up to 50 times until the
        // weakly held probe is cleared, which shows that a collection ran.
        for (int i = 0; i < 50 && probe.get() != null; i++) {
            System.gc();
        }
    }

    /** A screen that posts and asks for the friends, handing its results on as BaseFormActivity does. */
    public static class Caller extends FragmentActivity implements ProviderHelper.OnConnectionListener,
            ProviderHelper.OnGetFriendsListListener {
        int mCancels;
        int mErrors;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Forwards every result to the singleton connector; without this, the cancelled login
            // would never reach the listener callbacks below.
            super.onActivityResult(requestCode, resultCode, data);
            ((FacebookConnect) FacebookConnect.getInstance()).onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public boolean isClickEnable() {
            return true;
        }

        @Override
        public boolean onClick(Provider provider) {
            return true;
        }

        @Override
        public boolean onValidateUserFields() {
            return true;
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onSuccess(FriendsList response) {
        }

        @Override
        public void onCancel() {
            mCancels++;
        }

        @Override
        public void onConnectivityError() {
            // Connectivity errors and other errors share one counter, so the URL test's zero
            // covers both kinds.
            mErrors++;
        }

        @Override
        public void onError(Exception e) {
            mErrors++;
        }
    }
}
