/*
 * Exercises meals against the stub server, each test logged in first. It opens the diary's meal
 * picker and a meal's form, updates one of two open forms, and creates a meal through `MealJob`.
 * The created meal is read back through the REST API to check its name.
 */
package com.nornetia.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.jobs.nutrition.MealJob;
import com.nornetia.model.food.SetFoodMealRequestParams;
import com.nornetia.model.meal.Meal;
import com.nornetia.model.meal.MealPreview;
import com.nornetia.model.meal.MealType;
import com.nornetia.model.meal.SetMealRequestParams;
import com.nornetia.network.RestApiNutrition;
import com.nornetia.network.error.GenericException;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.meal.MealForm;
import com.nornetia.ui.nutrition.DieteticActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;

/** Meals: browse (the diary's meal picker), open, create. */
@RunWith(AndroidJUnit4.class)
public class MealsTest {

    /**
     * Gives each test its own stub server, so meals created or renamed in one test do not leak
     * into the next.
     */
    @Rule
    public StubServerRule mServer = new StubServerRule();

    /**
     * Runs before every test, since each screen and job here is used as a logged-in user.
     */
    @Before
    public void logIn() {
        TestApp.logIn();
    }

    @Test
    public void browseShowsSeedMeals() {
        // Opens the meal type of the dietetic picker for breakfast on a fixed date and waits for a
        // seed meal's name.
        TestApp.waitShows(TestApp.open(DieteticActivity.newInstance(DieteticActivity.createBundle(
                DieteticActivity.TYPE_MEAL, "2015-03-09", -1, MealType.BREAKFAST))), "Power breakfast");
    }

    @Test
    public void openShowsTheMealsFoods() {
        // A preview with just an id and a name is enough for the form, which loads the meal's
        // foods itself.
        MealPreview meal = new MealPreview();
        meal.id = 401;
        meal.name = "Power breakfast";
        TestApp.waitShows(TestApp.open(GenericActivity.newInstance(GenericActivity.GenericType.MEAL,
                MealForm.createBundle(meal, "2015-03-09", MealType.BREAKFAST, false))), "Banana");
    }

    @Test
    public void updatingAMealLeavesAnotherOpenMealAsItIs() {
        MealPreview breakfast = new MealPreview();
        breakfast.id = 401;
        breakfast.name = "Power breakfast";
        MealPreview bowl = new MealPreview();
        bowl.id = 402;
        bowl.name = "Rice bowl";
        // Both forms stay open together, so the update below has a second open meal it must not
        // touch.
        GenericActivity breakfastForm = TestApp.waitShows(TestApp.open(GenericActivity.GenericType.MEAL,
                MealForm.createBundle(breakfast, "2015-03-09", MealType.BREAKFAST, false)), "Banana");
        GenericActivity bowlForm = TestApp.waitShows(TestApp.open(GenericActivity.GenericType.MEAL,
                MealForm.createBundle(bowl, "2015-03-09", MealType.LUNCH, false)), "Brown rice");

        SetMealRequestParams params = new SetMealRequestParams();
        params.name = "Big rice bowl";
        // Runs the update job and waits for its refresh event. `mIsSuccessful` is the job's own
        // report of success.
        assertTrue(TestApp.run(MealJob.updateMeal(402, params), MealJob.RefreshMealEvent.class).mIsSuccessful);
        // The bowl's form picks up the new name, which shows the refresh reaches the open form of
        // the updated meal.
        TestApp.waitShows(bowlForm, "Big rice bowl");
        // The breakfast's form still shows the breakfast, not the meal updated elsewhere.
        View root = breakfastForm.getWindow().getDecorView();
        assertTrue("the breakfast's name", TestApp.shows(root, "Power breakfast"));
        assertFalse("the bowl's new name", TestApp.shows(root, "Big rice bowl"));
    }

    @Test
    public void createStoresTheMeal() {
        SetFoodMealRequestParams food = new SetFoodMealRequestParams();
        food.foodId = 302;
        food.nbOfServings = "1";
        SetMealRequestParams params = new SetMealRequestParams();
        params.name = "Quick snack";
        params.foods = new ArrayList<>();
        params.foods.add(food);
        // The event carries the created meal, whose id is used to read it back.
        MealJob.CreateMealEvent event = TestApp.run(MealJob.createMeal(params), MealJob.CreateMealEvent.class);
        assertTrue(event.mIsSuccessful);

        // Reads the meal back through the REST API, not the job's result, so the check covers what
        // the server stored.
        Meal stored = TestApp.fetch(sink -> TestApp.api().provideRestApiNutrition().getMeal(new RestApiNutrition.OnGetMealListener() {
            @Override
            public void onResult(Meal meal) {
                sink.accept(meal);
            }

            @Override
            public void onFailure(GenericException exception) {
                // A failed read throws instead of leaving the fetch without a value, so the test
                // fails with the server's error.
                throw new AssertionError(exception);
            }
        }, event.mMeal.id));
        assertEquals("Quick snack", stored.name);
    }
}
