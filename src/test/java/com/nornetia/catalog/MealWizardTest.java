package com.nornetia.catalog;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.R;

import com.nornetia.model.meal.Meal;
import com.nornetia.model.meal.MealType;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.meal.wizard.MealMainStepView;
import com.nornetia.ui.meal.wizard.MealWizardActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The meal wizard opens, laid out, and its main step shows the type of the meal being created; a
 * named meal is created on validation.
 */
@RunWith(AndroidJUnit4.class)
public class MealWizardTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void mainStepShowsTheMealType() {
        TestApp.logIn();
        MealWizardActivity wizard = Robolectric.buildActivity(MealWizardActivity.class,
                MealWizardActivity.newInstance("2015-03-09", MealType.LUNCH)).setup().get();
        MealMainStepView step = new MealMainStepView(wizard);
        Meal meal = new Meal();
        meal.type = MealType.LUNCH;
        step.setMeal(meal);

        assertTrue(TestApp.shows(step, MealType.LUNCH.toString()));
    }

    @Test
    public void validatingANamedMealCreatesIt() {
        TestApp.logIn();
        MealWizardActivity wizard = TestApp.open(MealWizardActivity.newInstance("2015-03-09", MealType.LUNCH));
        TestApp.waitUntil("the step laid out", () -> wizard.findViewById(R.id.meal_main_step).getHeight() > 0);
        ((EditText) wizard.findViewById(R.id.name).findViewById(R.id.wizard_item_value)).setText("Quick lunch");
        wizard.findViewById(R.id.bottom_bar_generic_button).performClick();

        TestApp.waitUntil("the wizard closed", wizard::isFinishing);
        assertTrue(TestApp.serverGet("nutritions/meals").contains("Quick lunch"));
    }
}
