/*
 * Logs in, hosts DieteticDayFragment in a bare FragmentActivity, selects today's page and waits
 * for its foods, then adds a dinner food straight through the nutrition API so the screen hears
 * nothing of it. Posting a RefreshFoodEvent for a food already shown must then reload the whole
 * day, which the newly listed food proves.
 */
package com.nornetia.ui.diary;

import androidx.fragment.app.FragmentActivity;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.model.TimeUnits;
import com.nornetia.model.meal.MealType;
import com.nornetia.model.nutrition.Serving;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiNutrition;
import com.nornetia.network.error.GenericException;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.event.RefreshFoodEvent;
import com.nornetia.ui.event.ViewPagerWeeklyPageSelectedEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * A change to a food eaten on the shown day (RefreshFoodEvent, which carries the food's id)
 * reloads the day.
 */
@RunWith(AndroidJUnit4.class)
public class FoodChangeRefreshTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void changedFoodOfTheDayReloadsIt() {
        TestApp.logIn();
        // The same server-format date selects the page and dates the new diary entry, so the entry
        // lands on the day shown.
        String today = TimeUnits.getCurrentDateServer();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DieteticDayFragment fragment = DieteticDayFragment.newInstance(DieteticDayFragment.createBundle(0));
        // commitNow attaches the fragment at once, so its view exists before the page event is
        // posted.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        EventBus.getDefault().post(new ViewPagerWeeklyPageSelectedEvent(0, false, today));
        TestApp.waitUntil("the day's foods", () -> TestApp.shows(fragment.getView(), "Oat flakes"));

        // Brown rice reaches the server's diary without any event; only the reload can show it.
        Serving serving = new Serving();
        serving.name = "100 g";
        serving.nbOfServings = "1";
        // The listener hands the result code to fetch's sink; a failure is raised as an
        // AssertionError.
        TestApp.<RestApiBase.ResultCode>fetch(sink -> TestApp.api().provideRestApiNutrition().addFoodDiary(new RestApiNutrition.OnAddFoodDiaryListener() {
            @Override
            public void onResult(RestApiBase.ResultCode result) {
                sink.accept(result);
            }

            @Override
            public void onFailure(GenericException exception) {
                throw new AssertionError(exception);
            }
        }, today, MealType.DINNER, 305L, serving, true));

        // Oat flakes is food 301, eaten today under diary entry 651.
        EventBus.getDefault().post(new RefreshFoodEvent(0, 301, "Oat flakes", true));
        // Brown rice can appear only if the fragment fetched the day again.
        TestApp.waitUntil("the reloaded day", () -> TestApp.shows(fragment.getView(), "Brown rice"));
    }
}
