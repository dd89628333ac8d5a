/*
 * Exercises nutrition plans against the stub server, each test logged in first. It checks the
 * browse list and one plan's page. It also adds a plan for a date through `NutritionPlanJob` and
 * reads it back through the REST API by the id the job's event reports.
 */
package com.nornetia.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.R;
import com.nornetia.jobs.nutrition.NutritionPlanJob;
import com.nornetia.model.nutritionplan.AddNutritionPlanRequestParams;
import com.nornetia.model.nutritionplan.NutritionPlan;
import com.nornetia.network.RestApiNutrition;
import com.nornetia.network.error.GenericException;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.generic.GenericItemsListFragment;
import com.nornetia.ui.nutritionplan.NutritionPlanForm;
import com.nornetia.util.NetworkUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Nutrition plans: browse, open, and a plan added to the user's plans through NutritionPlanJob. */
@RunWith(AndroidJUnit4.class)
public class NutritionPlansTest {

    /**
     * Gives each test its own stub server, so a plan added in one test does not show up in
     * another.
     */
    @Rule
    public StubServerRule mServer = new StubServerRule();

    /**
     * Runs before every test, since the plan list, the plan page and the add job are used as a
     * logged-in user.
     */
    @Before
    public void logIn() {
        TestApp.logIn();
    }

    @Test
    public void browseShowsSeedPlans() {
        // The list screen is given the plans URL, built from its path segments, and waits for a
        // seed plan's name.
        TestApp.waitShows(TestApp.open(GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS,
                GenericItemsListFragment.createBundle(NetworkUtils.getBaseServerUrl("nutritions", "plans")))),
                "Vegetarian week");
    }

    @Test
    public void openShowsThePlan() {
        // Plan 601 is expected to open under the name "Lean four weeks".
        GenericActivity page = TestApp.waitShows(TestApp.open(GenericActivity.newInstance(GenericActivity.GenericType.NUTRITION_PLAN,
                NutritionPlanForm.createBundle(601))), "Lean four weeks");
        // The recipe count is labelled as the recipes it counts.
        assertTrue(TestApp.shows(page.findViewById(R.id.characteristic_recipes_count), page.getString(R.string.recipes)));
    }

    @Test
    public void addStoresTheUsersPlan() {
        AddNutritionPlanRequestParams params = new AddNutritionPlanRequestParams();
        // The job takes the plan id as a string, not as a number.
        params.nutritionPlanId = "602";
        params.date = "2015-03-09";
        NutritionPlanJob.AddNutritionPlanEvent event = TestApp.run(NutritionPlanJob.addNutritionPlan(params),
                NutritionPlanJob.AddNutritionPlanEvent.class);
        // `mIsSuccessful` only reports the job's outcome, so the stored plan is checked separately
        // below.
        assertTrue(event.mIsSuccessful);

        // Reads back through the REST API using the id the add event reports, so the check covers
        // the server's copy.
        NutritionPlan stored = TestApp.fetch(sink -> TestApp.api().provideRestApiNutrition().getNutritionPlan(new RestApiNutrition.OnGetNutritionPlanListener() {
            @Override
            public void onResult(NutritionPlan plan) {
                sink.accept(plan);
            }

            @Override
            public void onFailure(GenericException exception) {
                throw new AssertionError(exception);
            }
        }, event.mNutritionPlanId, 1));
        // The stored plan carries the name of plan 602, the one added above.
        assertEquals("Vegetarian week", stored.name);
    }
}
