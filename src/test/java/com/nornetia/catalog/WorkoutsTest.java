/*
 * Exercises the workout screens and WorkoutJob against the stub server, logging in before each
 * test. Screen tests open a GenericActivity of the right type and wait for a text. Job tests run
 * the job through TestApp, check its event's success flag, then read the result back from the
 * server or from a list screen. One test follows a new warm-up template into its description
 * editor, picks an exercise from the suggestions, and checks the tagged description stored on the
 * server.
 */
package com.nornetia.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.R;
import com.nornetia.jobs.workout.WorkoutJob;
import com.nornetia.model.training.TrainingPartType;
import com.nornetia.model.workout.WorkoutPreview;
import com.nornetia.model.workout.WorkoutTemplateWarmup;
import com.nornetia.model.workout.WorkoutTemplatesList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiBrowse;
import com.nornetia.network.error.GenericException;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.generic.GenericItemsListFragment;
import com.nornetia.ui.workout.WorkoutForm;
import com.nornetia.ui.workout.template.WorkoutTemplateFragment;
import com.nornetia.util.NetworkUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Workouts: browse, open, a template created and a workout made a favorite through WorkoutJob, and an
 * exercise picked from the suggestions in a new template's description editor.
 */
@RunWith(AndroidJUnit4.class)
public class WorkoutsTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Before
    public void logIn() {
        TestApp.logIn();
    }

    @Test
    public void browseShowsSeedWorkouts() {
        // The generic items list is pointed at the workouts URL with null as its second argument,
        // and must show the seed workout "Leg day".
        TestApp.waitShows(TestApp.open(GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS,
                GenericItemsListFragment.createBundle(NetworkUtils.getBaseServerUrl("workouts"), null))),
                "Leg day");
    }

    /**
     * Workout 701 opens with -1 as the bundle's second argument. "00:30:00" is thirty minutes
     * written as hours, minutes and seconds, and the content container must have been laid out
     * with height.
     */
    @Test
    public void openShowsTheWorkout() {
        // The duration is read in seconds.
        GenericActivity page = TestApp.waitShows(TestApp.open(GenericActivity.newInstance(GenericActivity.GenericType.WORKOUT,
                WorkoutForm.createBundle(701, -1))), "00:30:00");
        // The page takes the room below its toolbar; the video panel stays hidden until played.
        assertTrue(page.findViewById(R.id.fragment_container).getHeight() > 0);
    }

    @Test
    public void createdTemplateIsStored() {
        // A warm-up template with only a name is saved, and the job's success flag must be set.
        WorkoutTemplateWarmup template = new WorkoutTemplateWarmup();
        template.name = "Hip openers";
        assertTrue(TestApp.run(WorkoutJob.saveTemplate(template, TrainingPartType.WARMUP),
                WorkoutJob.SaveTemplateEventJob.class).mIsSuccessful);

        // TestApp.fetch hands the lambda a sink and returns what the listener passes to it,
        // turning the callback API into a plain value.
        WorkoutTemplatesList<?> mine = TestApp.fetch(sink -> TestApp.api().provideRestApiBrowse().getWorkoutTemplatesList(
                new RestApiBrowse.OnGetWorkoutTemplatesListListener() {
                    @Override
                    public void onResult(Pagination pagination, WorkoutTemplatesList workoutTemplatesList) {
                        sink.accept(workoutTemplatesList);
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        // A failed request fails the test, with the server's exception as the
                        // cause.
                        throw new AssertionError(exception);
                    }
                }, null, true, false, TrainingPartType.WARMUP, null, null));
        // The new template is expected as the last item of the warm-up list; an empty list would
        // make the index -1 and throw.
        assertEquals("Hip openers", mine.items.get(mine.items.size() - 1).name);
    }

    @Test
    public void exercisePickedInATemplatesDescriptionIsSavedAsItsTag() {
        // A new warm-up template: every argument but the part type is null or 0.
        GenericActivity template = TestApp.open(GenericActivity.GenericType.WORKOUT_TEMPLATE,
                WorkoutTemplateFragment.createBundle(null, null, TrainingPartType.WARMUP, null, 0));
        // The description button starts an editor activity. Robolectric only records that start,
        // so the test waits for the intent and opens the editor itself.
        template.findViewById(R.id.description_button).performClick();
        TestApp.waitUntil("the description editor", () -> shadowOf(template).peekNextStartedActivity() != null);
        GenericActivity editor = TestApp.open(shadowOf(template).getNextStartedActivity());
        ((EditText) editor.findViewById(R.id.description)).getText().append("3 rounds of #Pus");
        View mentions = editor.findViewById(R.id.mentions_container);
        // Both the container's visibility and the Push-up row must hold before the row is clicked.
        TestApp.waitUntil("the suggested Push-up", editor.getWindow().getDecorView(),
                () -> mentions.getVisibility() == View.VISIBLE && TestApp.findText(mentions, "Push-up") != null);

        TestApp.clickText(mentions, "Push-up");
        // The editor is saved before the template, since the template's save is what sends the
        // description to the server.
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        shadowOf(template).clickMenuItem(R.id.menu_save);
        // The raw body is polled until its items array holds at least one object, meaning the
        // template now exists on the server.
        TestApp.waitUntil("the template on the server", () -> TestApp.serverGet("workouts/templates/warmups").contains("\"items\":[{"));
        // The typed "#Pus" has been replaced by the picked exercise's tag, which carries the
        // exercise's id and name.
        assertEquals("3 rounds of <@E201|Push-up>", TestApp.serverJson("workouts/templates/warmups").getAsJsonArray("items")
                .get(0).getAsJsonObject().get("description").getAsString());
    }

    @Test
    public void favoriteIsStored() {
        // Only the id and the favorite flag are set; -1 is passed as the second argument.
        WorkoutPreview workout = new WorkoutPreview(702);
        workout.isFavorite = true;
        assertTrue(TestApp.run(WorkoutJob.setFavoriteWorkout(workout, -1), WorkoutJob.AddFavoriteEvent.class).mIsSuccessful);

        // The favorites list adds a "favorites" segment to the workouts URL, and must now show
        // "Leg day".
        TestApp.waitShows(TestApp.open(GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS,
                GenericItemsListFragment.createBundle(NetworkUtils.getBaseServerUrl("workouts", "favorites"), null))),
                "Leg day");
    }
}
