/*
 * Walks the premium screen through one purchase attempt with a billing client whose products are
 * seeded for each test. The test seeds one subscription product, opens the screen and waits until
 * both the offer and the store price are shown. It then taps subscribe and waits for the
 * cancelled-purchase toast before checking the screen and the account state.
 */
package com.nornetia.premium;

import static com.nornetia.testing.TestApp.clickText;
import static com.nornetia.testing.TestApp.findText;
import static com.nornetia.testing.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.nornetia.R;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.premium.PremiumFragment;
import com.nornetia.util.HelpUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/**
 * Premium: the user's offers show with the store's price, and buying one ends unpaid (the billing
 * stand-in answers cancelled), so the screen stays and the account stays free.
 */
@RunWith(AndroidJUnit4.class)
public class PremiumPurchaseTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    /**
     * Clears the seeded products after each test, so the next test starts with an empty store.
     */
    @After
    public void clearStore() {
        BillingClient.clearTestData();
    }

    @Test
    public void offersShowAndBuyingEndsUnpaid() throws Exception {
        TestApp.logIn();
        // The price that the screen should show comes from these product details, not from the
        // server.
        BillingClient.addTestSkuDetails(new SkuDetails(
                "{\"productId\":\"premium_monthly\",\"type\":\"subs\",\"price\":\"EUR 9.49\",\"title\":\"Premium\"}"));

        GenericActivity activity = TestApp.open(GenericActivity.GenericType.PREMIUM, PremiumFragment.createBundle(-1L));
        View root = activity.getWindow().getDecorView();
        waitUntil("the offer at the store's price", () -> findText(root, "Premium monthly") != null && findText(root, "EUR 9.49") != null);

        clickText(root, activity.getString(R.string.premium_subscribe));
        String canceled = activity.getString(R.string.premium_purchase_canceled);
        waitUntil("the unpaid end", () -> canceled.equals(ShadowToast.getTextOfLatestToast()));
        // A cancelled purchase leaves the screen open, and full access stays off.
        assertFalse(activity.isFinishing());
        assertFalse("premium content stays locked", HelpUtils.isFullAccessItem());
        // Checked last, to confirm that no other toast replaced the cancelled one while the state
        // was being read.
        assertEquals(canceled, ShadowToast.getTextOfLatestToast());
    }
}
