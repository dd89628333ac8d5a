/*
 * Exercises the shopping list against the stub server, each test logged in first. Both tests use
 * today's date as the start and end of the range. The screen should list that day's diary foods
 * and recipe ingredients and leave out the day before. A line checked through `ShoppingJob` should
 * come back checked when the list is read through the REST API.
 */
package com.nornetia.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.time.LocalDate;

/** The shopping list: its screen lists the diary's foods between the dates, and a line checked through ShoppingJob stays checked. */
@RunWith(AndroidJUnit4.class)
public class ShoppingListTest {

    /**
     * Gives each test its own stub server, so a line checked in one test is unchecked again in the
     * next.
     */
    @Rule
    public StubServerRule mServer = new StubServerRule();

    /**
     * Runs before every test, since the list and the job are used as a logged-in user.
     */
    @Before
    public void logIn() {
        TestApp.logIn();
    }

    @Test
    public void screenListsTheDiaryBetweenTheDates() {
        // Takes the device's current date, so the expected lines depend on the stub server's diary
        // being dated relative to today.
        String today = LocalDate.now().toString();
        // The same start and end date make a one-day range.
        GenericActivity screen = TestApp.waitShows(TestApp.open(GenericActivity.newInstance(GenericActivity.GenericType.SHOPPING_LIST,
                ShoppingItemsListFragment.createBundle(today, today))), "Brown rice");
        // Today's foods and the ingredients of today's recipe; yesterday's yogurt is left out.
        assertTrue(TestApp.shows(screen.getWindow().getDecorView(), "Oat flakes"));
        assertFalse(TestApp.shows(screen.getWindow().getDecorView(), "Greek yogurt"));
    }

    @Test
    public void checkedLineIsStored() {
        // Checks the line of food 301, passed as a string id, and waits for the job's event.
        assertTrue(TestApp.run(ShoppingJob.checkShoppingItem("301", true),
                ShoppingJob.CheckShoppingItemEventJob.class).mIsSuccessful);

        String today = LocalDate.now().toString();
        // Reads the list back through the REST API for the same one-day range, so the check covers
        // what the server stored.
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
                }, today, today));
        // Oat flakes now checked, next to the banana checked before; the chicken is not.
        for (ShoppingListItem item : list) {
            // Using the food's name as the message names the line that fails. Exactly foods 301
            // and 302 must be checked.
            assertEquals(item.food.name, item.food.id == 301 || item.food.id == 302, item.checked);
        }
    }
}
