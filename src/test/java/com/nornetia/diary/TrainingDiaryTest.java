/*
 * Exercises the training diary against the stub server, with the user logged in before each test.
 * Two tests put TrainingDayFragment alone in a bare FragmentActivity and pick its day by posting a
 * ViewPagerWeeklyPageSelectedEvent with the position the fragment was built with. The other two go
 * through MainActivity: nameFreeTraining returns the plan wizard's intent, and the test answers it
 * with receiveResult, passing an AddTrainingRequestParams under "plan_result". The training the
 * diary then adds is read back from the stub server by its id.
 */
package com.nornetia.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.google.android.material.tabs.TabLayout;
import com.nornetia.R;
import com.nornetia.jobs.training.TrainingJob;
import com.nornetia.model.ContentState;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.training.AddTrainingRequestParams;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.diary.TrainingDayFragment;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.main.MainActivity;
import com.nornetia.ui.training.TrainingForm;
import com.nornetia.ui.wizard.plan.PlanWizardActivity;
import com.nornetia.ui.event.ViewPagerWeeklyPageSelectedEvent;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The training diary: a training added to today through TrainingJob shows in the day's list of
 * the diary, next to the training the user already had that day; an empty day says so; a free
 * training added from the diary is planned without a made-up activity type and opened by the
 * server's id, and keeps its name when the diary is recreated while the plan wizard is open.
 */
@RunWith(AndroidJUnit4.class)
public class TrainingDiaryTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Before
    public void logIn() {
        TestApp.logIn();
    }

    @Test
    public void addedTrainingShowsInTheDayList() {
        String today = TimeUnits.getCurrentDateServer();
        // TestApp.run executes the job and returns its AddTrainingEvent. The returned training
        // must already carry the name and a server id before the diary is opened, so the list can
        // only show it by loading it.
        TrainingJob.AddTrainingEvent added = TestApp.run(TrainingJob.addFreeTraining(
                7L, DateTime.now(), today, "Evening swim", null, ContentState.TODO, -1L), TrainingJob.AddTrainingEvent.class);
        assertEquals("Evening swim", added.mTraining.getName());
        assertNotNull(added.mTraining.getId());

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TrainingDayFragment fragment = TrainingDayFragment.newInstance(TrainingDayFragment.createBundle(0));
        // commitNow attaches the fragment at once, so its view exists before the page event is
        // posted and before getView is read.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Position 0 matches the bundle built just above, and the date is today's server date, the
        // day the training was added to.
        EventBus.getDefault().post(new ViewPagerWeeklyPageSelectedEvent(0, false, today));

        View root = fragment.getView();
        // The user already has "Full body starter" that day on the stub server, so both rows must
        // show: the new training joins the existing ones rather than replacing them.
        TestApp.waitUntil(() -> TestApp.shows(root, "Evening swim") && TestApp.shows(root, "Full body starter"));
    }

    @Test
    public void aDayWithoutTrainingsSaysSo() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Position 3 is used in both the bundle and the event, and the date is ten days ahead,
        // where the wait below expects no training at all.
        TrainingDayFragment fragment = TrainingDayFragment.newInstance(TrainingDayFragment.createBundle(3));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        EventBus.getDefault().post(new ViewPagerWeeklyPageSelectedEvent(3, false,
                TimeUnits.dateTimeToDateServer(DateTime.now().plusDays(10))));

        TestApp.waitShows(activity, activity.getString(R.string.training_no_result_title));
    }

    @Test
    public void freeTrainingFromTheDiaryOpensTheServersTraining() {
        MainActivity main = TestApp.open(MainActivity.newInstance(MainActivity.createBundle()));
        Intent wizard = nameFreeTraining(main, "Rowing intervals");
        // The comment is not the activity type the plan wizard is opened with.
        assertNull(wizard.getStringExtra(PlanWizardActivity.BUNDLE_KEY_ACTIVITY_TYPE_ID));

        AddTrainingRequestParams planned = new AddTrainingRequestParams();
        planned.date = TimeUnits.dateTimeToDateServer(DateTime.now().plusDays(1));
        // The planned date is tomorrow. The result is delivered straight to MainActivity, as if
        // the wizard had finished.
        shadowOf(main).receiveResult(wizard, Activity.RESULT_OK, new Intent().putExtra("plan_result", planned));
        Intent[] form = new Intent[1];
        // getNextStartedActivity consumes each started intent, so other activities may be drained
        // between polls. The first GenericActivity seen is kept in form[0], and the one-element
        // array lets the lambda write it.
        TestApp.waitUntil("the training form", () -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            form[0] = next != null && next.getComponent().getClassName().equals(GenericActivity.class.getName()) ? next : form[0];
            return form[0] != null;
        });
        // The training id sits inside a nested bundle under GenericActivity.BUNDLE_KEY_BUNDLE.
        String id = form[0].getBundleExtra(GenericActivity.BUNDLE_KEY_BUNDLE).getString(TrainingForm.BUNDLE_KEY_TRAINING_ID);
        String stored = TestApp.serverGet("users/1/trainings/" + id);
        // The stored training must carry the typed name, while the comment typed in the dialog
        // must not appear in it.
        assertTrue(stored, stored.contains("Rowing intervals") && !stored.contains("steady pace"));
    }

    @Test
    public void freeTrainingKeepsItsNameWhenTheDiaryIsRecreatedDuringThePlanWizard() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                MainActivity.newInstance(MainActivity.createBundle())).setup();
        Intent wizard = nameFreeTraining(controller.get(), "Hill sprints");

        // The diary is recreated (rotation, or reclaimed) while the plan wizard is in front.
        MainActivity main = controller.recreate().get();
        AddTrainingRequestParams planned = new AddTrainingRequestParams();
        planned.date = TimeUnits.getCurrentDateServer();
        // TestApp.event runs the delivery and waits for the AddTrainingEvent it causes.
        TrainingJob.AddTrainingEvent added = TestApp.event(TrainingJob.AddTrainingEvent.class, () ->
                shadowOf(main).receiveResult(wizard, Activity.RESULT_OK, new Intent().putExtra("plan_result", planned)));
        String stored = TestApp.serverGet("users/1/trainings/" + added.mTraining.getId(true));
        assertTrue(stored, stored.contains("Hill sprints"));
    }

    /**
     * Opens the diary's trainings tab, adds a free workout, names it in the dialog (with a comment),
     * and returns the plan wizard it then starts for its result.
     */
    private static Intent nameFreeTraining(MainActivity main, String name) {
        // Switches the bottom navigation to the diary.
        main.findViewById(R.id.navigation_diary).performClick();
        // The diary's container is reached as the add button's grandparent so that its own tab bar
        // is the one found, and tab index 1 is selected.
        View diary = (View) main.findViewById(R.id.add_free_workout_button).getParent().getParent();
        ((TabLayout) diary.findViewById(R.id.tabs)).getTabAt(1).select();
        main.findViewById(R.id.add_free_workout_button).performClick();
        // The name dialog may appear after posted work, so it is polled for rather than read at
        // once.
        TestApp.waitUntil("the name dialog", () -> ShadowDialog.getLatestDialog() != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.text)).setText(name);
        ((EditText) dialog.findViewById(R.id.comment)).setText("steady pace");
        // Confirming the dialog starts the plan wizard for a result.
        dialog.findViewById(R.id.positive_button).performClick();
        // peekNextStartedActivityForResult leaves the intent in place while polling; only the
        // final get consumes it.
        TestApp.waitUntil("the plan wizard", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }
}
