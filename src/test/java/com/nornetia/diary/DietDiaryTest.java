package com.nornetia.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.MyApplication;
import com.nornetia.jobs.nutrition.FoodJob;
import com.nornetia.jobs.nutrition.NutritionJob;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.meal.MealType;
import com.nornetia.model.nutrition.DiaryDieteticDay;
import com.nornetia.model.nutrition.Serving;
import com.nornetia.network.RestApiNutrition;
import com.nornetia.network.error.GenericException;
import com.nornetia.testing.StubServerRule;
import com.nornetia.training.TestSession;
import com.nornetia.ui.diary.DieteticDayFragment;
import com.nornetia.ui.event.ViewPagerWeeklyPageSelectedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The diet diary: a food added to a meal of today through FoodJob shows in the day's meals of the
 * diary next to the foods already eaten; the day's totals sum only what was eaten.
 */
@RunWith(AndroidJUnit4.class)
public class DietDiaryTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    private FoodJob.AddFoodIntoDiaryEvent mAdded;
    private NutritionJob.RefreshDayNutrientsEvent mComputed;

    @Subscribe
    public void onEvent(FoodJob.AddFoodIntoDiaryEvent event) {
        mAdded = event;
    }

    @Subscribe
    public void onEvent(NutritionJob.RefreshDayNutrientsEvent event) {
        mComputed = event;
    }

    @Before
    public void setUp() {
        TestSession.logInDemo();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void addedFoodShowsInTheDayMeals() {
        String today = TimeUnits.getCurrentDateServer();
        Serving serving = new Serving();
        serving.name = "100 g";
        serving.nbOfServings = "1";
        MyApplication.getInstance().getJobManager().addJobInBackground(FoodJob.addFoodDiary(305L, today, MealType.DINNER, serving));
        TestSession.waitFor(() -> mAdded != null);
        assertTrue(mAdded.mIsSuccessful);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DieteticDayFragment fragment = DieteticDayFragment.newInstance(DieteticDayFragment.createBundle(0));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        EventBus.getDefault().post(new ViewPagerWeeklyPageSelectedEvent(0, false, today));

        TestSession.waitFor(() -> TrainingDiaryTest.findText(fragment.getView(), "Brown rice")
                && TrainingDiaryTest.findText(fragment.getView(), "Oat flakes"));
    }

    @Test
    public void dayTotalsSumOnlyWhatWasEaten() {
        AtomicReference<DiaryDieteticDay> day = new AtomicReference<>();
        MyApplication.getInstance().getDataHolder().getWebServicesModule().provideRestApiNutrition().getDieteticDay(
                new RestApiNutrition.OnGetDieteticDayListener() {
                    @Override
                    public void onResult(DiaryDieteticDay dieteticDay) {
                        day.set(dieteticDay);
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                    }
                }, TimeUnits.getCurrentDateServer(), true);
        TestSession.waitFor(() -> day.get() != null);
        day.get().build();

        MyApplication.getInstance().getJobManager().addJobInBackground(
                NutritionJob.computeDiaryDay(TimeUnits.getCurrentDateServer(), day.get(), null, null, 0));
        TestSession.waitFor(() -> mComputed != null);
        assertTrue(mComputed.mIsSuccessful);

        // Breakfast: oat flakes and a banana, both eaten; lunch: chicken, not eaten yet; the
        // yogurt of yesterday's snack is not part of today.
        float breakfast = Float.parseFloat(day.get().meals.breakfast.nutrients.consumed.energy);
        assertTrue("both breakfast foods count: " + breakfast, breakfast > 89f);
        assertEquals("0", day.get().meals.lunch.nutrients.consumed.energy);
        assertEquals("0", day.get().meals.afternoonSnacks.nutrients.consumed.energy);
        assertEquals(breakfast, Float.parseFloat(day.get().nutrients.consumed.energy), 0.01f);
    }
}
