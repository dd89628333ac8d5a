package com.nornetia.premium;

import static com.nornetia.booking.ClubTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.nornetia.booking.ClubTestSupport;
import com.nornetia.testing.StubServerRule;
import com.nornetia.util.billing.BillingManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * How the billing manager ends a purchase: unpaid (cancelled by the store) unless a purchase was
 * really made, with nothing bought when the store does not offer the product, and subscription
 * prices asked for only among the subscriptions offered.
 */
@RunWith(AndroidJUnit4.class)
public class PurchaseRulesTest {

    private static final String SKU = "premium_monthly";

    /** A paid purchase is sent to the app's server: the stand-in one here. */
    @Rule
    public StubServerRule mServer = new StubServerRule();

    private final List<String> mEvents = new ArrayList<>();
    private List<SkuDetails> mSkuDetails;
    private BillingManager mBillingManager;

    @Before
    public void connect() throws Exception {
        ClubTestSupport.logIn();
        BillingClient.addTestSkuDetails(new SkuDetails("{\"productId\":\"" + SKU + "\",\"type\":\"subs\",\"price\":\"EUR 9.49\"}"));
        BillingClient.addTestSkuDetails(new SkuDetails("{\"productId\":\"plan_21\",\"type\":\"inapp\",\"price\":\"EUR 4.99\"}"));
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
        waitUntil("the billing setup", () -> mEvents.contains("setup true"));
        mEvents.clear();
    }

    @After
    public void clearStore() {
        BillingClient.clearTestData();
    }

    @Test
    public void purchaseEndsUnpaidWithoutAPurchase() {
        mBillingManager.purchaseSubscription(SKU, null);
        waitUntil("the purchase's end", () -> !mEvents.isEmpty());
        assertEquals(Arrays.asList("failed " + BillingClient.BillingResponseCode.USER_CANCELED), mEvents);

        mEvents.clear();
        mBillingManager.purchaseInApp("plan_21");
        waitUntil("the purchase's end", () -> !mEvents.isEmpty());
        assertEquals(Arrays.asList("failed " + BillingClient.BillingResponseCode.USER_CANCELED), mEvents);
    }

    @Test
    public void productNotOfferedIsNotBought() {
        mBillingManager.purchaseInApp(SKU);
        mBillingManager.purchaseSubscription("unknown", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mEvents.isEmpty());
    }

    @Test
    public void onlyARealPurchaseCountsAsPaid() throws Exception {
        BillingClient.addTestPurchase(BillingClient.SkuType.SUBS,
                new Purchase("{\"productId\":\"" + SKU + "\",\"purchaseToken\":\"token-1\"}", "signature"));
        mBillingManager.purchaseSubscription(SKU, null);
        waitUntil("the purchase's end", () -> !mEvents.isEmpty());
        assertEquals(Arrays.asList("paid"), mEvents);
    }

    @Test
    public void subscriptionPricesOnlyForOfferedSubscriptions() {
        mBillingManager.getSkuDetails(Arrays.asList(SKU, "plan_21", "unknown"));
        waitUntil("the prices", () -> mEvents.contains("details"));
        assertEquals(1, mSkuDetails.size());
        assertEquals("EUR 9.49", mSkuDetails.get(0).getPrice());
    }
}
