package com.nornetia.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.jobs.shopping.ShoppingJob;
import com.nornetia.model.shoppinglist.ShoppingList;
import com.nornetia.model.shoppinglist.ShoppingListItem;
import com.nornetia.network.RestApiShoppingList;
import com.nornetia.network.error.GenericException;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.shoppingList.ShoppingItemsListFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The shopping list: its screen shows the list, and a line checked through ShoppingJob stays checked. */
@RunWith(AndroidJUnit4.class)
public class ShoppingListTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Before
    public void logIn() {
        TestApp.logIn();
    }

    @Test
    public void screenShowsTheList() {
        TestApp.waitShows(TestApp.open(GenericActivity.newInstance(GenericActivity.GenericType.SHOPPING_LIST,
                ShoppingItemsListFragment.createBundle("2015-03-09", "2015-03-15"))), "Oat flakes");
    }

    @Test
    public void checkedLineIsStored() {
        assertTrue(TestApp.run(ShoppingJob.checkShoppingItem("301", true),
                ShoppingJob.CheckShoppingItemEventJob.class).mIsSuccessful);

        ShoppingList list = TestApp.fetch(sink -> TestApp.api().provideRestApiShopping().getShoppingItemsList(
                new RestApiShoppingList.OnGetShoppingItemsListListener() {
                    @Override
                    public void onResult(ShoppingList result) {
                        sink.accept(result);
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        throw new AssertionError(exception);
                    }
                }, "2015-03-09", "2015-03-15"));
        // Oat flakes now checked, next to the banana checked before.
        assertEquals(2, list.size());
        for (ShoppingListItem item : list) {
            assertTrue(item.food.name, item.checked);
        }
    }
}
