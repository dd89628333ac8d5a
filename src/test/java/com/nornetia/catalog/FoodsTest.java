/*
 * Drives the food screens and FoodJob against the stub server under Robolectric, logging a user in
 * before each test. Each test opens an activity through TestApp from its newInstance intent and
 * polls the view tree until a text or condition holds, so asynchronous loads finish before
 * anything is checked. The tests cover the diary's food browser, the food search, the food page
 * and a missing food. They also cover a food created through the job and through the wizard, and
 * the meal the browser hands to the wizard.
 */
package com.nornetia.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import android.view.View;
import android.widget.EditText;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.R;
import com.nornetia.jobs.nutrition.FoodJob;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.food.Food;
import com.nornetia.model.food.FoodPreview;
import com.nornetia.model.food.SetFoodRequestParams;
import com.nornetia.model.meal.MealType;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.food.BrowseFoodsListBySearchFragment;
import com.nornetia.ui.food.FoodForm;
import com.nornetia.ui.food.wizard.FoodWizardActivity;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.nutrition.DieteticActivity;
import com.nornetia.ui.search.SearchActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Foods: browse (the diary's food picker), search, open, create (by job and through the wizard). */
@RunWith(AndroidJUnit4.class)
public class FoodsTest {

    /**
     * JUnit builds a new test object for every test, so this rule is set up afresh for each one.
     */
    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Before
    public void logIn() {
        // Runs before every test, since each screen and job below expects a logged-in session.
        TestApp.logIn();
    }

    @Test
    public void browseShowsSeedFoods() {
        // The browser opens in food mode for a fixed date, with -1 as the third argument and
        // breakfast as the meal. The test passes once "Oat flakes" appears anywhere in its view
        // tree.
        TestApp.waitShows(TestApp.open(DieteticActivity.newInstance(DieteticActivity.createBundle(
                DieteticActivity.TYPE_FOOD, "2015-03-09", -1, MealType.BREAKFAST))), "Oat flakes");
    }

    @Test
    public void searchListsTheFoodsNamedSo() {
        // The search bundle takes null and -1 for its first two arguments and breakfast as the
        // meal. A partial query is then typed into the search field.
        SearchActivity search = TestApp.open(SearchActivity.newInstance(SearchActivity.SearchType.FOOD,
                BrowseFoodsListBySearchFragment.createBundle(null, -1, MealType.BREAKFAST)));
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("almo");
        // The decor view is the root of the whole window, so the checks see every view the
        // fragment adds.
        View root = search.getWindow().getDecorView();
        // Both sides must hold at once: "almo" must bring up Almonds, and Oat flakes must be gone.
        // A list that still holds every food fails the check.
        TestApp.waitUntil("only almonds", root, () -> TestApp.shows(root, "Almonds") && !TestApp.shows(root, "Oat flakes"));
    }

    @Test
    public void openShowsTheFood() {
        // The preview passed holds only id 301 and the name, so the "370" must come from the food
        // loaded for that id.
        TestApp.waitShows(TestApp.open(GenericActivity.newInstance(GenericActivity.GenericType.FOOD,
                FoodForm.createBundle(new FoodPreview(301, "Oat flakes")))), "370");
    }

    @Test
    public void openingAMissingFoodClosesTheForm() {
        // Id 399 stands for a food that cannot be loaded; the form is expected to finish its
        // activity instead of staying open.
        GenericActivity form = TestApp.open(GenericActivity.GenericType.FOOD, FoodForm.createBundle(new FoodPreview(399, "Gone")));
        // isFinishing is polled because the failure arrives after the load, not during open.
        TestApp.waitUntil("the form closed", form::isFinishing);
    }

    @Test
    public void createStoresTheFood() {
        // Only the name, the brand and the energy are set, and that is enough for the job to
        // succeed.
        SetFoodRequestParams params = new SetFoodRequestParams();
        params.name = "Rye bread";
        params.brand = "Baker";
        params.nutrients = new SetFoodRequestParams.Nutrients();
        params.nutrients.energy = "259";
        // TestApp.run runs the job and hands back the CreateFoodEvent of the given class; the
        // second argument to createFood is true.
        FoodJob.CreateFoodEvent event = TestApp.run(FoodJob.createFood(params, true), FoodJob.CreateFoodEvent.class);
        assertTrue(event.mIsSuccessful);

        // The food is read back by the id the event reports, so the check covers what was stored
        // rather than what the event echoes.
        Food stored = TestApp.food(event.mFood.id);
        assertEquals("Rye bread", stored.name);
        assertEquals("Baker", stored.brand);
    }

    @Test
    public void wizardRefusesAnEmptyNameThenCreatesTheFood() {
        // Today's date in server format is used both for the wizard and later for the browser, so
        // the new food is looked for on the same day.
        String today = TimeUnits.getCurrentDateServer();
        FoodWizardActivity wizard = TestApp.open(FoodWizardActivity.newInstance(today, null, "", -1L));
        View root = wizard.getWindow().getDecorView();
        // Next is pressed while the name is still empty; the wizard must refuse and show the
        // invalid-name toast.
        TestApp.clickText(root, wizard.getString(R.string.next));
        // The latest toast is polled, since it may be posted after the click returns.
        TestApp.waitUntil(() -> wizard.getString(R.string.invalid_name).equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) wizard.findViewById(R.id.food_main_step).findViewById(R.id.name).findViewById(R.id.wizard_item_value)).setText("Spelt porridge");
        // With a name set, next moves on; the custom-serving text proves the serving step is now
        // showing.
        TestApp.clickText(root, wizard.getString(R.string.next));
        TestApp.waitShows(wizard, wizard.getString(R.string.food_custom_serving_use));
        // The serving step is left unchanged, and this press reaches the nutrients step.
        TestApp.clickText(root, wizard.getString(R.string.next));
        // Ids and values pair by index: energy 227, proteins 7.5, carbohydrates 38, fats 4.2. Each
        // value goes into the value field nested under its row on the nutrients step.
        int[] ids = {R.id.energy, R.id.proteins, R.id.carbohydrates, R.id.fats};
        String[] values = {"227", "7.5", "38", "4.2"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) wizard.findViewById(R.id.food_nutrients_step).findViewById(ids[i]).findViewById(R.id.wizard_item_value)).setText(values[i]);
        }
        // The bottom bar button ends the wizard, which creates the food and then starts the food's
        // page.
        wizard.findViewById(R.id.bottom_bar_generic_button).performClick();
        // peekNextStartedActivity looks without taking, so the intent is still there for
        // getNextStartedActivity below.
        TestApp.waitUntil("the food form", () -> shadowOf(wizard).peekNextStartedActivity() != null);
        // Its page shows it with the values it was made with.
        TestApp.waitShows(TestApp.waitShows(TestApp.open(shadowOf(wizard).getNextStartedActivity()), "Spelt porridge"), "227");

        // The browser for the same day, on its mine-foods tab, must now list the food the wizard
        // created.
        DieteticActivity browse = TestApp.open(DieteticActivity.newInstance(DieteticActivity.createBundle(
                DieteticActivity.TYPE_FOOD, today, -1, MealType.BREAKFAST)));
        TestApp.clickText(browse.getWindow().getDecorView(), browse.getString(R.string.browse_by_mine_foods));
        TestApp.waitShows(browse, "Spelt porridge");
    }

    @Test
    public void creatingAFoodFromAMealsEmptyListKeepsThatMeal() {
        // The browser is opened for dinner on a fixed date, so the meal asserted below can only be
        // dinner if it comes from this bundle.
        DieteticActivity browse = TestApp.open(DieteticActivity.newInstance(DieteticActivity.createBundle(
                DieteticActivity.TYPE_FOOD, "2015-03-09", -1, MealType.DINNER)));
        View root = browse.getWindow().getDecorView();
        // The mine-foods list is empty here, so it offers the create-new-food entry that is
        // awaited and clicked next.
        TestApp.clickText(root, browse.getString(R.string.browse_by_mine_foods));
        TestApp.waitShows(browse, browse.getString(R.string.create_new_food));
        TestApp.clickText(root, browse.getString(R.string.create_new_food));
        // The wizard gets the meal the list was opened for, not the one the date suggests.
        Intent wizard = shadowOf(browse).getNextStartedActivity();
        // The intent must target the wizard. Its "meal_type" extra, read back through
        // MealType.fromInteger, must be dinner; -1 is the default if the extra is missing.
        assertEquals(FoodWizardActivity.class.getName(), wizard.getComponent().getClassName());
        assertEquals(MealType.DINNER, MealType.fromInteger(wizard.getIntExtra("meal_type", -1)));
    }

    @Test
    public void creatingAFoodFromTheAddMenuKeepsThatMeal() {
        DieteticActivity browse = TestApp.open(DieteticActivity.newInstance(DieteticActivity.createBundle(
                DieteticActivity.TYPE_FOOD, "2015-03-09", -1, MealType.DINNER)));
        // The options menu's add item must start the same wizard with the same dinner meal as the
        // empty list's entry.
        shadowOf(browse).clickMenuItem(R.id.menu_add);
        Intent wizard = shadowOf(browse).getNextStartedActivity();
        assertEquals(FoodWizardActivity.class.getName(), wizard.getComponent().getClassName());
        assertEquals(MealType.DINNER, MealType.fromInteger(wizard.getIntExtra("meal_type", -1)));
    }
}
