package com.nornetia.shop;

import static com.nornetia.booking.ClubTestSupport.clickText;
import static com.nornetia.booking.ClubTestSupport.findText;
import static com.nornetia.booking.ClubTestSupport.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.R;
import com.nornetia.model.shop.ShopItem;
import com.nornetia.network.retrofit.RestApiShopRetrofit;
import com.nornetia.booking.ClubTestSupport;
import com.nornetia.testing.StubServerRule;
import com.nornetia.ui.adapter.HFRecyclerViewAdapter;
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
 * The club's shop: its items are listed, an item's page opens from the list (or by the shop's URL)
 * and adds the item to the cart, which then shows the line, and the cart confirmation offers the
 * cart or more shopping.
 */
@RunWith(AndroidJUnit4.class)
public class ShopCartTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void listOpenItemAddToCartAndConfirm() {
        // This test logs in through the club helpers, not TestApp.
        ClubTestSupport.logIn();
        // The list of club 1001's shop items.
        String itemsUrl = NetworkUtils.getBaseServerUrl("shops", 1001, "items");

        // The same fragment lists the cart below, with the cart's URL and true as the last flag.
        GenericActivity shop = start(GenericActivity.GenericType.SHOP_ITEMS, ShopListFragment.createBundle("1001", itemsUrl, false, false));
        View list = shop.getWindow().getDecorView();
        // Both items must show so the adapter holds its data before shopItem searches it.
        waitUntil("the shop's items", list, () -> findText(list, "Monthly membership") != null && findText(list, "Drop-in class") != null);

        // A tap on the item's card, as the list's row hands it to the list: its page opens.
        ShopListFragment fragment = (ShopListFragment) shop.getSupportFragmentManager().findFragmentByTag(ShopListFragment.NAME);
        // The click goes to the fragment with the item from the adapter's data instead of a tap on
        // the row.
        fragment.onClickItem(shopItem(list, "1411"), null, 0);
        // The item's page is its own activity, built from the intent the list started.
        GenericActivity form = Robolectric.buildActivity(GenericActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        String addToCart = form.getString(R.string.add_cart);
        // The add-to-cart button shows only once the item's page has loaded.
        waitUntil("the add-to-cart button", form.getWindow().getDecorView(), () -> findText(form.getWindow().getDecorView(), addToCart) != null);

        // Adding it to the cart runs the cart job; its answer closes the page and the cart shows the line.
        clickText(form.getWindow().getDecorView(), addToCart);
        // The page finishing is the sign that the cart job answered.
        waitUntil("the item page closed", form.getWindow().getDecorView(), form::isFinishing);
        // A new cart list reads the cart from the server, so the line it shows is the stored one.
        GenericActivity cart = start(GenericActivity.GenericType.SHOP_ITEMS, ShopListFragment.createBundle("1001", RestApiShopRetrofit.getCartUrl(1001) + "/items", false, true));
        waitUntil("the cart's line", cart.getWindow().getDecorView(), () -> findText(cart.getWindow().getDecorView(), "Monthly membership") != null);

        // The confirmation is opened directly, not through the add flow.
        GenericActivity confirmation = start(GenericActivity.GenericType.SHOP_CART_CONFIRMATION, ShopCartConfirmationFragment.createBundle());
        View root = confirmation.getWindow().getDecorView();
        assertTrue(findText(root, confirmation.getString(R.string.see_cart)) != null);
        assertFalse(confirmation.isFinishing());
        clickText(root, confirmation.getString(R.string.continue_shopping));
        // Continue shopping closes the confirmation.
        waitUntil("the confirmation closed", confirmation::isFinishing);
    }

    @Test
    public void itemOpenedByUrlShowsTheFetchedItem() {
        ClubTestSupport.logIn();
        // As a shop call-to-action opens it: the shop's URL naming the item and its club.
        String url = NetworkUtils.getBaseServerUrl("shops", 1001, "items") + "?shop_item_id=1412&shop_club_id=1001";
        GenericActivity form = start(GenericActivity.GenericType.SHOP_ITEM, ShopItemForm.createBundle(url, "1412"));
        View root = form.getWindow().getDecorView();
        // Both the name and the button wait on the fetched item.
        waitUntil("the fetched item", root, () -> findText(root, "10 class pack") != null && findText(root, form.getString(R.string.add_cart)) != null);
        assertTrue("the price shows", findText(root, "89.00") != null);
    }

    /** The item of the shown list with the given id. */
    private static ShopItem shopItem(View view, String id) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof HFRecyclerViewAdapter) {
            for (Object item : ((HFRecyclerViewAdapter<?, ?>) ((RecyclerView) view).getAdapter()).getData()) {
                if (item instanceof ShopItem && id.equals(((ShopItem) item).id)) {
                    return (ShopItem) item;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ShopItem found = shopItem(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Creates, starts and resumes a GenericActivity for the given type and arguments.
     */
    private static GenericActivity start(GenericActivity.GenericType type, Bundle args) {
        return Robolectric.buildActivity(GenericActivity.class, GenericActivity.newInstance(type, args)).setup().get();
    }
}
