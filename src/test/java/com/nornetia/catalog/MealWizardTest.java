/*
 * Drives the meal wizard against the stub server. One test builds the main step by hand and checks
 * it shows the meal's type. The other adds a food through the event bus and waits for its
 * nutrients. It then names and validates the meal, waits until the day's diary lists the food,
 * looks the new meal up on the server by name, and opens it to see the same nutrient value.
 */
package com.nornetia.catalog;

import static org.junit.Assert.assertTrue;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.nornetia.R;
import com.nornetia.model.food.Food;
import com.nornetia.model.meal.Meal;
import com.nornetia.model.meal.MealPreview;
import com.nornetia.model.meal.MealType;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.event.AddFoodIntoMealEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.meal.MealForm;
import com.nornetia.ui.meal.wizard.MealMainStepView;
import com.nornetia.ui.meal.wizard.MealWizardActivity;
import com.nornetia.ui.widget.wizard.item.ItemWizardEditTextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The meal wizard opens, laid out, and its main step shows the type of the meal being created; a new
 * meal shows the nutrients of its foods, is created with them and goes into the diary.
 */
@RunWith(AndroidJUnit4.class)
public class MealWizardTest {

    /**
     * Gives each test its own stub server, so the meals created here do not leak into other tests.
     */
    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void mainStepShowsTheMealType() {
        TestApp.logIn();
        // `setup()` takes the activity through its lifecycle up to resumed, so its views exist
        // before the step is built on it.
        MealWizardActivity wizard = Robolectric.buildActivity(MealWizardActivity.class,
                MealWizardActivity.newInstance("2015-03-09", MealType.LUNCH)).setup().get();
        // The step is built outside the wizard's own flow and is given a meal whose type alone is
        // set, so only the type can be what the assertion finds.
        MealMainStepView step = new MealMainStepView(wizard);
        Meal meal = new Meal();
        meal.type = MealType.LUNCH;
        step.setMeal(meal);

        assertTrue(TestApp.shows(step, MealType.LUNCH.toString()));
    }

    @Test
    public void newMealShowsItsFoodsNutrientsAndGoesIntoTheDiary() {
        TestApp.logIn();
        MealWizardActivity wizard = TestApp.open(MealWizardActivity.newInstance("2015-03-09", MealType.LUNCH));
        // Food 306 is taken from the stub server's seed, and the waits below expect it to be named
        // "Almonds".
        Food almonds = TestApp.food(306);
        // As the food screen's "add" hands the food, with its chosen serving, to the meal.
        almonds.serving.nbOfServings = "0.3";
        // Posting on the default bus is how the wizard receives the food, so no food screen has to
        // be opened.
        EventBus.getDefault().post(new AddFoodIntoMealEvent(almonds));
        // "174" is the value the wizard is expected to show for 0.3 servings of this food, and the
        // test waits for it before going on.
        TestApp.waitShows(wizard, "174");

        ((ItemWizardEditTextView) wizard.findViewById(R.id.name)).setValue("Greek yogurt bowl");
        // Validates through the button text, read from the same string resource, so the click
        // follows any change of wording.
        TestApp.clickText(wizard.getWindow().getDecorView(), wizard.getString(R.string.validate));
        // Creation and the diary entry happen asynchronously, so the test polls the diary for that
        // date until the food's name shows up.
        TestApp.waitUntil("the meal in the diary", () -> TestApp.serverGet("nutritions/diaries/2015-03-09").contains("Almonds"));

        JsonArray meals = TestApp.serverJson("nutritions/meals").getAsJsonArray("items");
        MealPreview meal = new MealPreview();
        // Picks the created meal's id by name. If no item matches, `meal.id` keeps its default and
        // the form opened below would not show the meal.
        for (JsonElement item : meals) {
            if (item.getAsJsonObject().get("name").getAsString().equals("Greek yogurt bowl")) meal.id = item.getAsJsonObject().get("id").getAsLong();
        }
        GenericActivity page = TestApp.waitShows(TestApp.open(GenericActivity.newInstance(GenericActivity.GenericType.MEAL,
                MealForm.createBundle(meal, "2015-03-09", MealType.LUNCH, false))), "Almonds");
        // The saved meal must show the same value the wizard computed, so what was stored matches
        // what was shown.
        assertTrue(TestApp.shows(page.getWindow().getDecorView(), "174"));
    }
}
