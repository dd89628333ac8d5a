/*
 * Logs in and builds a cart item from JSON with the app's Gson setup. It runs ShopJob.addItem for
 * shop 1001 and waits for the GetCartInfoEvent the job posts after the add, then checks the
 * success flag and the cart count in that event.
 */
package com.nornetia.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.jobs.shop.ShopJob;
import com.nornetia.model.shop.ShopItemPreview;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.util.GsonUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The cart job: a change to the cart is followed by a refresh of the cart's count.
 */
@RunWith(AndroidJUnit4.class)
public class CartJobTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void addingAnItemRefreshesTheCartCount() {
        TestApp.logIn();
        ShopItemPreview item = GsonUtils.createGsonBuilder(true).fromJson(
                "{\"id\":\"1411\",\"quantity\":{\"min\":1,\"max\":5,\"value\":2},\"payment_option\":\"monthly\"}", ShopItemPreview.class);

        ShopJob.GetCartInfoEvent info = TestApp.run(ShopJob.addItem("1001", item), ShopJob.GetCartInfoEvent.class);

        assertTrue(info.mIsSuccessful);
        // The expected count is the quantity value 2 from the item's JSON.
        assertEquals(2, info.mInfo.itemsCount);
    }
}
