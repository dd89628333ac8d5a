/*
 * Robolectric tests that each log in through TestApp, build a screen from its newInstance intent
 * and createBundle arguments, and then cause an event, either with a button click or by posting
 * straight to the default EventBus. Each test then waits for the receiving screen to react: a web
 * view intent is started, the pager changes page, the activity finishes, or a row leaves a list.
 * The activities are held in try-with-resources, so each test's screens are closed when its block
 * ends.
 */
package com.nornetia.wiring;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.ext.junit.runners.AndroidJUnit4;
import androidx.viewpager.widget.ViewPager;

import com.nornetia.R;
import com.nornetia.model.generic.ConnectorType;
import com.nornetia.model.generic.ItemConnector;
import com.nornetia.model.user.User;
import com.nornetia.testing.TestApp;
import com.nornetia.testing.StubServerRule;
import com.nornetia.ui.connector.ConnectorForm;
import com.nornetia.ui.event.CloseTrainingCrashAppearsEvent;
import com.nornetia.ui.event.MoveBrowseExplorerToPageEvent;
import com.nornetia.ui.event.TeamNotFoundEvent;
import com.nornetia.ui.exercise.BrowseExercisesFragment;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.main.MainActivity;
import com.nornetia.ui.team.TeamsListFragment;
import com.nornetia.ui.training.TrainingRunnerActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Events that first-commit screens post and that reach their receivers only through the wiring:
 * a connector's report opens from the main screen, the exercises lists bring the explorer back to
 * its first page, a part screen that cannot show closes the training runner, a team found gone
 * leaves the teams list.
 */
@RunWith(AndroidJUnit4.class)
public class EventWiringTest {

    /**
     * JUnit makes a new test object for every test method, so each test gets its own rule
     * instance.
     */
    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void connectorReportOpensInTheAppWebView() {
        TestApp.logIn();
        ItemConnector connector = new ItemConnector();
        connector.type = ConnectorType.ACCUNIQ;
        connector.name = "AccuniQ";
        connector.lastReportUrl = "http://127.0.0.1/reports/last";
        // Both screens are built and set up before the click, so the main screen is already
        // running when the form posts its event.
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.newInstance(MainActivity.createBundle())).setup();
             ActivityController<GenericActivity> form = Robolectric.buildActivity(GenericActivity.class,
                     GenericActivity.newInstance(GenericActivity.GenericType.CONNECTOR, ConnectorForm.createBundle(connector))).setup()) {
            // The click is made on the form, but the started intent is looked for below through
            // the main screen's shadow.
            form.get().findViewById(R.id.bottom_bar_generic2_button).performClick();

            Intent web = null;
            // Reads every started intent until none is left and keeps the last one whose
            // generic_type extra equals the web view ordinal. The -1 default never equals an
            // ordinal, so intents without that extra are skipped.
            for (Intent next; (next = shadowOf(main.get()).getNextStartedActivity()) != null; ) {
                if (next.getIntExtra("generic_type", -1) == GenericActivity.GenericType.WEB_VIEW.ordinal()) {
                    web = next;
                }
            }
            assertNotNull("web view started", web);
            // holds also searches nested bundles, so the check passes wherever the URL sits inside
            // the extras.
            assertTrue(holds(web.getExtras(), connector.lastReportUrl));
        }
    }

    @Test
    public void listsAskingForSearchBringTheExplorerBack() {
        TestApp.logIn();
        try (ActivityController<GenericActivity> controller = Robolectric.buildActivity(GenericActivity.class,
                GenericActivity.newInstance(GenericActivity.GenericType.BROWSE_EXERCISES, BrowseExercisesFragment.createBundle())).setup()) {
            ViewPager pager = controller.get().findViewById(R.id.tab_viewpager);
            // Moving to page 1 first, without smooth scrolling, makes the later return to page 0
            // show up as a change.
            pager.setCurrentItem(1, false);
            TestApp.waitUntil(() -> pager.getCurrentItem() == 1);

            // What the recent and favorite lists post from their no-result action.
            EventBus.getDefault().post(new MoveBrowseExplorerToPageEvent(0));
            TestApp.waitUntil(() -> pager.getCurrentItem() == 0);
        }
    }

    @Test
    public void runnerClosesWhenItsPartCannotShow() {
        TestApp.logIn();
        User user = User.getLoggedUser();
        try (ActivityController<TrainingRunnerActivity> controller = Robolectric.buildActivity(TrainingRunnerActivity.class,
                TrainingRunnerActivity.newInstance(TrainingRunnerActivity.createBundle(user, "901", "Full body starter",
                        true, false, false, -1L))).setup()) {
            // The parts arrive, and Start is offered.
            TestApp.waitUntil(() -> controller.get().findViewById(R.id.bottom_bar_generic_button) != null
                    && controller.get().findViewById(R.id.bottom_bar_generic_button).isShown());
            // Checked before the post, so a finish seen afterwards can be put down to the event.
            assertFalse(controller.get().isFinishing());

            EventBus.getDefault().post(new CloseTrainingCrashAppearsEvent());
            TestApp.waitUntil(() -> controller.get().isFinishing());
        }
    }

    @Test
    public void teamFoundGoneLeavesTheList() {
        TestApp.logIn();
        try (ActivityController<GenericActivity> controller = Robolectric.buildActivity(GenericActivity.class,
                GenericActivity.newInstance(GenericActivity.GenericType.CLUB_TEAMS, TeamsListFragment.createBundle(1001, true))).setup()) {
            RecyclerView list = controller.get().findViewById(R.id.paging_list);
            // Waiting for both rows first means that a count of one afterwards shows exactly one
            // row left.
            TestApp.waitUntil(() -> TestApp.rows(list) == 2);

            EventBus.getDefault().post(new TeamNotFoundEvent(-1L, 1602));
            TestApp.waitUntil(() -> TestApp.rows(list) == 1);
        }
    }

    /**
     * Depth-first search over the bundle's keys that returns true at the first value equal to the
     * string, either directly or inside a nested Bundle, and false for an empty bundle. Because
     * equals is called on the string, null values simply do not match.
     */
    private static boolean holds(Bundle bundle, String value) {
        for (String key : bundle.keySet()) {
            Object item = bundle.get(key);
            if (value.equals(item) || (item instanceof Bundle && holds((Bundle) item, value))) {
                return true;
            }
        }
        return false;
    }
}
