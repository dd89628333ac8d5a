/*
 * Parses ShopItemPreview and ShopDataList from JSON with the app's Gson setup and checks the
 * values they derive: availability, quantity and default wallet. SetCartItemParams is serialised
 * to a JSON tree to see which fields a cart line sends. No server or screen is involved.
 */
package com.nornetia.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nornetia.model.shop.SetCartItemParams;
import com.nornetia.model.shop.ShopDataList;
import com.nornetia.model.shop.ShopItemPreview;
import com.nornetia.util.GsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The shop's rules: when an item can be put in the cart, the quantity it counts, what a cart line
 * sends to the server, and which wallet pays.
 */
@RunWith(AndroidJUnit4.class)
public class ShopRulesTest {

    /**
     * Built as the app builds it, so JSON names such as payment_option and is_default map to the
     * model fields.
     */
    private final Gson mGson = GsonUtils.createGsonBuilder(true);

    private ShopItemPreview item(String json) {
        return mGson.fromJson(json, ShopItemPreview.class);
    }

    @Test
    public void itemIsAvailableUnlessNoQuantityIsAllowed() {
        // Only min and max both at 0 make an item unavailable; value plays no part, as the third
        // case with value 2 shows.
        assertTrue(item("{\"quantity\":{\"min\":0,\"max\":3,\"value\":0}}").isAvailable());
        assertTrue(item("{\"quantity\":{\"min\":1,\"max\":0,\"value\":0}}").isAvailable());
        assertFalse(item("{\"quantity\":{\"min\":0,\"max\":0,\"value\":2}}").isAvailable());
    }

    @Test
    public void quantityIsNeverBelowTheMinimum() {
        // A value of 0 below the minimum 1 gives 1; a value of 4 inside the range is kept.
        assertEquals(1, item("{\"quantity\":{\"min\":1,\"max\":5,\"value\":0}}").getQuantity());
        assertEquals(4, item("{\"quantity\":{\"min\":1,\"max\":5,\"value\":4}}").getQuantity());
    }

    @Test
    public void cartLineSendsItemQuantityAndPaymentOption() {
        ShopItemPreview item = item("{\"id\":\"1411\",\"quantity\":{\"min\":1,\"max\":5,\"value\":3},\"payment_option\":\"monthly\"}");
        // Built from an item, the line carries id, quantity and payment option but no code;
        // quantity is compared as a string.
        JsonObject sent = mGson.toJsonTree(new SetCartItemParams(item)).getAsJsonObject();
        assertEquals("1411", sent.get("id").getAsString());
        assertEquals("3", sent.get("quantity").getAsString());
        assertEquals("monthly", sent.get("payment_option").getAsString());
        assertFalse(sent.has("code"));

        // Built from a string, the line is a discount code alone, with no item id.
        JsonObject discount = mGson.toJsonTree(new SetCartItemParams("SPRING")).getAsJsonObject();
        assertEquals("SPRING", discount.get("code").getAsString());
        assertFalse(discount.has("id"));
    }

    @Test
    public void defaultWalletIsTheOneMarkedDefault() {
        // The second wallet carries the flag, so being first does not make the unflagged Card the
        // default.
        ShopDataList data = mGson.fromJson("{\"wallets\":[{\"id\":\"1\",\"name\":\"Card\"},{\"id\":\"2\",\"name\":\"Bank\",\"is_default\":true}]}", ShopDataList.class);
        assertEquals("Bank", data.getDefaultWallet().name);
        // With no flagged wallet, or no wallets at all, there is no default.
        assertNull(mGson.fromJson("{\"wallets\":[{\"id\":\"1\",\"name\":\"Card\"}]}", ShopDataList.class).getDefaultWallet());
        assertNull(mGson.fromJson("{}", ShopDataList.class).getDefaultWallet());
    }
}
