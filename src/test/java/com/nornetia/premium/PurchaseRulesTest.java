/*
 * Checks how BillingManager reports purchase outcomes and price lookups against a BillingClient
 * whose catalogue the test fills through its static test hooks. Setup registers one subscription
 * and one in-app product, then builds an activity. It creates the manager with a listener that
 * turns each callback into a short string in mEvents, waits for a connected setup and clears that
 * log. Each test then starts a purchase or a price query and compares the whole log or the
 * captured details. Teardown empties the catalogue again.
 */
package com.nornetia.premium;

import static com.nornetia.testing.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.nornetia.util.billing.BillingManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * How the billing manager ends an in-app purchase (plans, trainings, bookings): unpaid (cancelled
 * by the store) when no purchase was made; nothing bought when the store does not offer the
 * product; subscription prices asked for only among the subscriptions offered.
 */
@RunWith(AndroidJUnit4.class)
public class PurchaseRulesTest {

    /**
     * The only product registered with type subs, so it has a subscription price but is not an
     * in-app product.
     */
    private static final String SKU = "premium_monthly";

    /**
     * Callback log in arrival order; every listener method adds exactly one entry, so a test can
     * compare the whole list.
     */
    private final List<String> mEvents = new ArrayList<>();
    /**
     * Last list handed to onGetSkuDetails, which may be null; it stays unset until that callback
     * runs.
     */
    private List<SkuDetails> mSkuDetails;
    private BillingManager mBillingManager;

    @Before
    public void connect() throws Exception {
        // Each product is JSON with its id, its type (subs or inapp) and its price; the type
        // decides which query returns it.
        BillingClient.addTestSkuDetails(new SkuDetails("{\"productId\":\"" + SKU + "\",\"type\":\"subs\",\"price\":\"EUR 9.49\"}"));
        BillingClient.addTestSkuDetails(new SkuDetails("{\"productId\":\"plan_21\",\"type\":\"inapp\",\"price\":\"EUR 4.99\"}"));
        // The manager needs an activity; Robolectric builds one and runs it through setup.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mBillingManager = new BillingManager(1L, activity, new BillingManager.BillingProcessListener() {
            @Override
            public void onBillingClientSetupFinished(boolean isServiceConnected, int responseCode) {
                mEvents.add("setup " + isServiceConnected);
            }

            @Override
            public void onGetSkuDetails(@Nullable List<SkuDetails> skuDetails) {
                mSkuDetails = skuDetails;
                mEvents.add("details");
            }

            @Override
            public void onPurchasesUpdatedSuccessful() {
                mEvents.add("paid");
            }

            @Override
            public void onPurchasesUpdatedFailed(int responseCode) {
                mEvents.add("failed " + responseCode);
            }
        });
        // Setup finishes asynchronously, so the tests start only after a connected setup has been
        // reported.
        waitUntil("the billing setup", () -> mEvents.contains("setup true"));
        // Drops the setup entry so each test's exact-list assertions see only the events it
        // caused.
        mEvents.clear();
    }

    @After
    public void clearStore() {
        // The catalogue is held statically on BillingClient, so clearing it keeps one test's
        // products from reaching the next.
        BillingClient.clearTestData();
    }

    @Test
    public void inAppPurchaseEndsUnpaidWithoutAPurchase() {
        // A subscription's unpaid end: PremiumPurchaseTest, through the premium screen.
        mBillingManager.purchaseInApp("plan_21");
        // Waits for the first event; the assertion then requires it to be the only one: a single
        // USER_CANCELED failure and no paid.
        waitUntil("the purchase's end", () -> !mEvents.isEmpty());
        assertEquals(Arrays.asList("failed " + BillingClient.BillingResponseCode.USER_CANCELED), mEvents);
    }

    @Test
    public void productNotOfferedIsNotBought() {
        mBillingManager.purchaseInApp(SKU);
        mBillingManager.purchaseSubscription("unknown", null);
        // Idling the main looper runs any posted work, so a callback queued there would land
        // before the empty check: SKU is not in-app and unknown is not offered.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mEvents.isEmpty());
    }

    @Test
    public void subscriptionPricesOnlyForOfferedSubscriptions() {
        // Of the three ids only SKU is a registered subscription; plan_21 is in-app and unknown is
        // absent, so one detail comes back, priced from its JSON.
        mBillingManager.getSkuDetails(Arrays.asList(SKU, "plan_21", "unknown"));
        waitUntil("the prices", () -> mEvents.contains("details"));
        assertEquals(1, mSkuDetails.size());
        assertEquals("EUR 9.49", mSkuDetails.get(0).getPrice());
    }
}
