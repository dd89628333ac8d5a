package com.nornetia.shop;

import static com.nornetia.booking.ClubTestSupport.clickText;
import static com.nornetia.booking.ClubTestSupport.findText;
import static com.nornetia.booking.ClubTestSupport.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.R;
import com.nornetia.booking.ClubTestSupport;
import com.nornetia.network.retrofit.RestApiShopRetrofit;
import com.nornetia.testing.StubServerRule;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.shop.ShopCartConfirmationFragment;
import com.nornetia.ui.shop.ShopItemForm;
import com.nornetia.ui.shop.ShopListFragment;
import com.nornetia.util.NetworkUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The club's shop: its items are listed, one is put in the cart from its page, the cart lists it,
 * and the cart confirmation offers the cart or more shopping.
 */
@RunWith(AndroidJUnit4.class)
public class ShopCartTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void listAddToCartAndConfirm() {
        ClubTestSupport.logIn();
        String itemsUrl = NetworkUtils.getBaseServerUrl("shops", 1001, "items");

        View list = start(GenericActivity.GenericType.SHOP_ITEMS, ShopListFragment.createBundle("1001", itemsUrl, false, false))
                .getWindow().getDecorView();
        waitUntil("the shop's items", list, () -> findText(list, "Monthly membership") != null && findText(list, "Drop-in class") != null);

        GenericActivity form = start(GenericActivity.GenericType.SHOP_ITEM, ShopItemForm.createBundle(itemsUrl, "1411"));
        String addToCart = form.getString(R.string.add_cart);
        waitUntil("the add-to-cart button", form.getWindow().getDecorView(), () -> findText(form.getWindow().getDecorView(), addToCart) != null);
        clickText(form.getWindow().getDecorView(), addToCart);
        waitUntil("the item added", form::isFinishing);

        View cart = start(GenericActivity.GenericType.SHOP_ITEMS,
                ShopListFragment.createBundle("1001", RestApiShopRetrofit.getCartUrl(1001) + "/items", false, true))
                .getWindow().getDecorView();
        waitUntil("the cart's line", cart, () -> findText(cart, "Monthly membership") != null);
        assertTrue(findText(cart, "Drop-in class") == null);

        GenericActivity confirmation = start(GenericActivity.GenericType.SHOP_CART_CONFIRMATION, ShopCartConfirmationFragment.createBundle());
        View root = confirmation.getWindow().getDecorView();
        assertTrue(findText(root, confirmation.getString(R.string.see_cart)) != null);
        assertFalse(confirmation.isFinishing());
        clickText(root, confirmation.getString(R.string.continue_shopping));
        waitUntil("the confirmation closed", confirmation::isFinishing);
    }

    private static GenericActivity start(GenericActivity.GenericType type, Bundle args) {
        return Robolectric.buildActivity(GenericActivity.class, GenericActivity.newInstance(type, args)).setup().get();
    }
}
