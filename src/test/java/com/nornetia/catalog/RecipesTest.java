package com.nornetia.catalog;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.test.ext.junit.runners.AndroidJUnit4;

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

/** Recipes: browse, open, and a recipe made the user's own (a favorite) through RecipeJob. */
@RunWith(AndroidJUnit4.class)
public class RecipesTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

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
        // Recipe 501 is opened by id. Its title, then its ingredient line, show once it has
        // loaded.
        GenericActivity page = TestApp.waitShows(TestApp.open(GenericActivity.newInstance(GenericActivity.GenericType.RECIPE,
                RecipeForm.createBundle(501))), "Overnight oats");
        // The ingredient's name, quantity and unit are matched as one line of text.
        TestApp.waitShows(page, "Oat flakes 1.5 100 g");
        // Four servings of a recipe for two: twice its nutrients.
        ((EditText) page.findViewById(R.id.slice_value)).setText("4");
        TestApp.waitShows(page, "1668");
        // The serving bar sits below the scrolled page, over none of it.
        assertTrue(page.findViewById(R.id.scroll_view).getBottom() <= page.findViewById(R.id.form_bottom).getTop());
    }

    @Test
    public void favoriteIsStored() {
        RecipePreview recipe = new RecipePreview(503);
        // The preview is marked favorite before the job runs, and the job answers with an
        // AddFavoriteEvent.
        recipe.isFavorite = true;
        assertTrue(TestApp.run(RecipeJob.setFavoriteRecipe(recipe), RecipeJob.AddFavoriteEvent.class).mIsSuccessful);

        // Recipe 503 must then be listed among the favorites under its seed name.
        TestApp.waitShows(TestApp.open(GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS,
                GenericItemsListFragment.createBundle(NetworkUtils.getBaseServerUrl("nutritions", "recipes", "favorites")))),
                "Almond energy balls");
    }
}
