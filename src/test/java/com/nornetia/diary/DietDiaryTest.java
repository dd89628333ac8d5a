package com.nornetia.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.R;
import com.nornetia.jobs.nutrition.FoodJob;
import com.nornetia.jobs.nutrition.NutritionJob;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.meal.MealType;
import com.nornetia.model.nutrition.DiaryDieteticDay;
import com.nornetia.model.nutrition.Serving;
import com.nornetia.network.RestApiNutrition;
import com.nornetia.network.error.GenericException;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.diary.DieteticDayFragment;
import com.nornetia.ui.event.ViewPagerWeeklyPageSelectedEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;


/**
 * The diet diary: a food added to a meal of today through FoodJob shows in the day's meals of the
 * diary next to the foods already eaten; the day's totals, from the server and computed again,
 * sum only what was eaten.
 */
@RunWith(AndroidJUnit4.class)
public class DietDiaryTest {

    /**
     * The stub server answers every request these tests make. The foods, names and energy figures
     * expected below come from its data.
     */
    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Before
    public void logIn() {
        // Every test starts logged in, because the diary jobs and fetches below act for that user.
        TestApp.logIn();
    }

    @Test
    public void addedFoodShowsInTheDayMeals() {
        String today = TimeUnits.getCurrentDateServer();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DieteticDayFragment fragment = DieteticDayFragment.newInstance(DieteticDayFragment.createBundle(0));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The fragment loads its day only when the pager selects its page. Page 0 matches the
        // bundle's 0, and today is the date loaded.
        EventBus.getDefault().post(new ViewPagerWeeklyPageSelectedEvent(0, false, today));
        // Oat flakes are already in today's diary, so seeing them means the day has loaded before
        // anything is added.
        TestApp.waitUntil(() -> TestApp.shows(fragment.getView(), "Oat flakes"));
        // The day's gauges are named.
        assertTrue(TestApp.shows(fragment.getView(), activity.getString(R.string.carbohydrates)));

        // The day shown reloads once the food is in the diary.
        Serving serving = new Serving();
        serving.name = "100 g";
        serving.nbOfServings = "1";
        // The job's event must report success before the list is checked for the new food.
        assertTrue(TestApp.run(FoodJob.addFoodDiary(305L, today, MealType.DINNER, serving), FoodJob.AddFoodIntoDiaryEvent.class).mIsSuccessful);
        // Brown rice showing means the day was reloaded with the added food.
        TestApp.waitUntil(() -> TestApp.shows(fragment.getView(), "Brown rice"));
    }

    @Test
    public void dayTotalsSumOnlyWhatWasEaten() {
        // fetch turns the listener's callback into a return value. A failed request fails the
        // test.
        DiaryDieteticDay day = TestApp.fetch(sink -> TestApp.api().provideRestApiNutrition().getDieteticDay(
                new RestApiNutrition.OnGetDieteticDayListener() {
                    @Override
                    public void onResult(DiaryDieteticDay dieteticDay) {
                        sink.accept(dieteticDay);
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        throw new AssertionError(exception);
                    }
                }, TimeUnits.getCurrentDateServer(), true));
        // The server's day: the servings eaten where the food reads them, and what was eaten
        // (half a serving of oat flakes, 185 kcal, and a banana, 89 kcal).
        assertEquals("0.5", day.meals.breakfast.foods.get(0).food.serving.nbOfServings);
        // 185 + 89 = 274 kcal, all at breakfast.
        assertEquals("274", day.nutrients.consumed.energy);
        assertEquals("274", day.meals.breakfast.nutrients.consumed.energy);
        assertEquals("0", day.meals.lunch.nutrients.consumed.energy);
        day.build();

        // The totals are computed again on the same day object, so the fields read below are the
        // recomputed ones.
        assertTrue(TestApp.run(NutritionJob.computeDiaryDay(TimeUnits.getCurrentDateServer(), day, null, null, 0),
                NutritionJob.RefreshDayNutrientsEvent.class).mIsSuccessful);

        // Breakfast: oat flakes and a banana, both eaten; lunch: chicken, not eaten yet; the
        // yogurt of yesterday's snack is not part of today.
        float breakfast = Float.parseFloat(day.meals.breakfast.nutrients.consumed.energy);
        // Over 89 kcal means the oat flakes count too, not only the banana. The exact recomputed
        // figure is left open.
        assertTrue("both breakfast foods count: " + breakfast, breakfast > 89f);
        assertEquals("0", day.meals.lunch.nutrients.consumed.energy);
        assertEquals("0", day.meals.afternoonSnacks.nutrients.consumed.energy);
        // The day's total equals breakfast alone, so the uneaten lunch and yesterday's snack add
        // nothing.
        assertEquals(breakfast, Float.parseFloat(day.nutrients.consumed.energy), 0.01f);
    }
}
