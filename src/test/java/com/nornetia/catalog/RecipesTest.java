/*
 * Exercises recipes against the stub server, each test logged in first. It checks the browse list
 * and a recipe's page, where changing the servings field rescales the nutrients. It also opens a
 * recipe from the list and adds it to the diary, then reads the stored entry's servings. Last, it
 * marks a recipe as a favorite through `RecipeJob` and expects it in the favorites list.
 */
package com.nornetia.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.google.gson.JsonArray;
import com.nornetia.R;
import com.nornetia.jobs.nutrition.RecipeJob;
import com.nornetia.model.recipe.RecipePreview;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.generic.GenericItemsListFragment;
import com.nornetia.ui.recipe.RecipeForm;
import com.nornetia.util.NetworkUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Recipes: browse, open, add to the diary, and a recipe made the user's own (a favorite) through RecipeJob. */
@RunWith(AndroidJUnit4.class)
public class RecipesTest {

    /**
     * Gives each test its own stub server, so diary entries and favorites added here do not leak
     * into other tests.
     */
    @Rule
    public StubServerRule mServer = new StubServerRule();

    /**
     * Runs before every test, since the diary and favorites calls here are made for the logged-in
     * user.
     */
    @Before
    public void logIn() {
        TestApp.logIn();
    }

    @Test
    public void browseShowsSeedRecipes() {
        TestApp.waitShows(TestApp.open(GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS,
                GenericItemsListFragment.createBundle(NetworkUtils.getBaseServerUrl("nutritions", "recipes")))),
                "Almond energy balls");
    }

    @Test
    public void openShowsTheRecipe() {
        GenericActivity page = TestApp.waitShows(TestApp.open(GenericActivity.newInstance(GenericActivity.GenericType.RECIPE,
                RecipeForm.createBundle(501))), "Overnight oats");
        // Waits for the ingredient line, whose quantity and unit are shown next to the name,
        // before the servings are changed.
        TestApp.waitShows(page, "Oat flakes 1.5 100 g");
        // Four servings of a recipe for two: twice its nutrients.
        ((EditText) page.findViewById(R.id.slice_value)).setText("4");
        // The test waits for the value of four servings, which shows the servings field rescales
        // the nutrients.
        TestApp.waitShows(page, "1668");
        // The serving bar sits below the scrolled page, over none of it.
        assertTrue(page.findViewById(R.id.scroll_view).getBottom() <= page.findViewById(R.id.form_bottom).getTop());
    }

    @Test
    public void addedFromTheListStoresTheOnePortionShown() {
        GenericActivity list = TestApp.waitShows(TestApp.open(GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS,
                GenericItemsListFragment.createBundle(NetworkUtils.getBaseServerUrl("nutritions", "recipes")))), "Overnight oats");
        TestApp.clickText(list.getWindow().getDecorView(), "Overnight oats");
        // Opens the recipe from the intent the list's click started, as Robolectric only records
        // it.
        GenericActivity page = TestApp.waitShows(TestApp.open(shadowOf(list).getNextStartedActivity()), "Oat flakes");
        // The serving bar proposes one portion of this recipe for two, and the user keeps it.
        TestApp.clickText(page.getWindow().getDecorView(), page.getString(R.string.add_into_diary));
        // Matches the recipe id as a quoted string in the raw JSON, so an id sent as a number
        // would not match.
        TestApp.waitUntil("the recipe in the diary", () -> TestApp.serverGet("users/1/nutrition-diary-recipes").contains("\"recipe_id\":\"501\""));
        JsonArray entries = TestApp.serverJson("users/1/nutrition-diary-recipes").getAsJsonArray("items");
        // Reads the last entry, taken as the one just added, and expects a single serving.
        assertEquals("1", entries.get(entries.size() - 1).getAsJsonObject().get("number_of_servings").getAsString());
    }

    @Test
    public void favoriteIsStored() {
        RecipePreview recipe = new RecipePreview(503);
        recipe.isFavorite = true;
        // Marks the recipe as a favorite through the job; only the job's success flag is asserted
        // here.
        assertTrue(TestApp.run(RecipeJob.setFavoriteRecipe(recipe), RecipeJob.AddFavoriteEvent.class).mIsSuccessful);

        // The favorites list, built from its own URL, is expected to show "Almond energy balls".
        TestApp.waitShows(TestApp.open(GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS,
                GenericItemsListFragment.createBundle(NetworkUtils.getBaseServerUrl("nutritions", "recipes", "favorites")))),
                "Almond energy balls");
    }
}
