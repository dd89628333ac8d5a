/*
 * Robolectric tests of exercise browsing, viewing, creating, copying and wizard editing run
 * against the rule's stub server, logged in by the @Before. They open screens and run ExerciseJob
 * jobs through TestApp, wait for the job's event or for text on screen, and check results on
 * screen, through the app's REST client, or in the JSON the server stores. The wizard tests share
 * one sequence: the main step, then the setup step with its type picked from the list dialog,
 * then, after a second of idle time, the bottom bar's button that saves. page searches nested
 * fragment managers for a tab's list.
 */
package com.nornetia.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.nornetia.R;
import com.nornetia.jobs.exercise.ExerciseJob;
import com.nornetia.model.PhotoEditor;
import com.nornetia.model.exercise.Exercise;
import com.nornetia.model.exercise.ExercisesList;
import com.nornetia.model.exercise.SetExerciseRequestParams;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiBrowse;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.exercise.BrowseExercisesFragment;
import com.nornetia.ui.exercise.BrowseExercisesListByFavoriteFragment;
import com.nornetia.ui.exercise.BrowseExercisesListByRecentFragment;
import com.nornetia.ui.exercise.ExerciseForm;
import com.nornetia.ui.event.AddPhotoEvent;
import com.nornetia.ui.exercise.wizard.ExerciseWizardActivity;
import com.nornetia.ui.generic.GenericActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** Exercises: browse, its tabs and type filter, open, create (by job and through the wizard), modify through the wizard; a refused copy ends with the server's answer. */
@RunWith(AndroidJUnit4.class)
public class ExercisesTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    /**
     * Runs before every test, so each one starts logged in.
     */
    @Before
    public void logIn() {
        TestApp.logIn();
    }

    @Test
    public void browseShowsSeedExercises() {
        // Passes once the browse screen shows the seed Push-up exercise.
        TestApp.waitShows(TestApp.open(GenericActivity.GenericType.BROWSE_EXERCISES, BrowseExercisesFragment.createBundle()), "Push-up");
    }

    @Test
    public void tabsAndTypeFilterKeepTheirExercises() {
        GenericActivity screen = TestApp.open(GenericActivity.GenericType.BROWSE_EXERCISES, BrowseExercisesFragment.createBundle());
        // Switching to the favorites tab builds its list fragment; page returns null for a tab
        // until then.
        TestApp.clickText(screen.getWindow().getDecorView(), screen.getString(R.string.browse_by_favorite));
        TestApp.waitUntil("the favorites", () -> TestApp.shows(page(screen, BrowseExercisesListByFavoriteFragment.class), "Push-up"));
        // Rowing shows elsewhere but must not appear among the favorites.
        assertFalse(TestApp.shows(page(screen, BrowseExercisesListByFavoriteFragment.class), "Rowing"));
        // Recent: the exercises the user has logs of.
        TestApp.waitUntil("the recent ones", () -> TestApp.shows(page(screen, BrowseExercisesListByRecentFragment.class), "Back squat"));
        // Rowing must also be absent from the recent list.
        assertFalse(TestApp.shows(page(screen, BrowseExercisesListByRecentFragment.class), "Rowing"));

        // The type filter is checked through the REST client directly, with exercise_type set to
        // cardio.
        ExercisesList cardio = TestApp.fetch(sink -> TestApp.api().provideRestApiBrowse().getExercisesList(new RestApiBrowse.OnGetExercisesListListener() {
            @Override
            public void onResult(Pagination pagination, ExercisesList exercisesList) {
                sink.accept(exercisesList);
            }

            @Override
            public void onFailure(GenericException exception) {
                throw new AssertionError(exception);
            }
        }, null, List.of(new UrlParameter("exercise_type", "cardio")), null));
        // Exactly one exercise, Rowing, must come back for cardio.
        assertEquals(1, cardio.items.size());
        assertEquals("Rowing", cardio.items.get(0).name);
    }

    /** The view of the tab's list fragment, or null before the tab is built. */
    private static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        return page(activity.getSupportFragmentManager(), type);
    }

    /**
     * Searches depth first and returns the first matching fragment's view. A match whose view is
     * still null is skipped along with its children, and the search goes on to the next sibling.
     */
    private static View page(FragmentManager manager, Class<? extends Fragment> type) {
        for (Fragment fragment : manager.getFragments()) {
            View found = type.isInstance(fragment) ? fragment.getView() : page(fragment.getChildFragmentManager(), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void openShowsTheExercise() {
        // waitShows returns the activity once the text shows, so its views can be measured.
        GenericActivity page = TestApp.waitShows(TestApp.open(GenericActivity.GenericType.EXERCISE, ExerciseForm.createBundle(201)), "Chest and triceps");
        // The page's content has the room under the toolbar (the video player takes none until played).
        assertTrue(page.findViewById(R.id.fragment_container).getHeight() > 0);
    }

    @Test
    public void createStoresTheExercise() {
        // Only a name and a level are set; the other fields keep their defaults.
        SetExerciseRequestParams params = new SetExerciseRequestParams();
        params.name = "Wall sit";
        params.level = "beginner";
        // TestApp.run runs the job and returns the event of the given class that it posts.
        ExerciseJob.CreateExerciseEvent event = TestApp.run(ExerciseJob.createExercise(params, null, null),
                ExerciseJob.CreateExerciseEvent.class);
        assertTrue(event.mIsSuccessful);

        // The stored copy is read back by the id the event carries, so the check goes through the
        // server and not the job's own object.
        Exercise stored = storedExercise(event.mExercise.id);
        assertEquals("Wall sit", stored.name);
    }

    @Test
    public void wizardKeepsTheSecondImageWhenTheFirstIsDeleted() throws Exception {
        SetExerciseRequestParams params = new SetExerciseRequestParams();
        params.name = "Wall sit";
        // The two image fields start distinct, so the checks after saving can tell which one
        // changed.
        params.maleImage = "wall-sit-1.jpg";
        params.femaleImage = "wall-sit-2.jpg";
        long id = TestApp.run(ExerciseJob.createExercise(params, null, null), ExerciseJob.CreateExerciseEvent.class).mExercise.id;
        Exercise exercise = storedExercise(id);

        // Modified, the exercise gets a new first image, which the user deletes again, then is saved.
        ExerciseWizardActivity wizard = TestApp.open(ExerciseWizardActivity.newInstance(exercise, true, null));
        View root = wizard.getWindow().getDecorView();
        // A real temporary file gives the posted photo a path that exists.
        File photo = File.createTempFile("photo", ".jpg");
        // The event carries the wizard's unique id, so this wizard picks up the photo as if the
        // user had added one.
        EventBus.getDefault().post(new AddPhotoEvent(wizard.getUniqueId(), true, 4, new PhotoEditor(1, "photo", photo.getPath())));
        // The delete button shows only once the new first image is in place.
        TestApp.waitUntil(() -> wizard.findViewById(R.id.delete_image1).getVisibility() == View.VISIBLE);
        wizard.findViewById(R.id.delete_image1).performClick();
        TestApp.clickText(root, wizard.getString(R.string.next));
        TestApp.waitShows(wizard, wizard.getString(R.string.exercise_double_weight));
        // A type must be chosen here, because the setup step refuses to go on without one, as the
        // last test shows.
        wizard.findViewById(R.id.exercise_setup_step).findViewById(R.id.type).performClick();
        TestApp.waitUntil(() -> wizard.getSupportFragmentManager().findFragmentByTag("ListDialogFragment") != null);
        TestApp.clickText(((DialogFragment) wizard.getSupportFragmentManager().findFragmentByTag("ListDialogFragment")).getView(),
                wizard.getString(R.string.repetitions));
        TestApp.clickText(root, wizard.getString(R.string.next));
        // One second of idle time keeps the save tap from being dropped by the wizard's
        // one-tap-per-second limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        wizard.findViewById(R.id.bottom_bar_generic_button).performClick();
        // Saving is done once the stored male image name is no longer the original one.
        TestApp.waitUntil("the exercise saved", () -> !"wall-sit-1.jpg".equals(TestApp.serverJson("exercises/" + id).get("image_filename_male").getAsString()));
        // Deleting the first image must leave the second, female, image as it was.
        assertEquals("wall-sit-2.jpg", TestApp.serverJson("exercises/" + id).get("image_filename_female").getAsString());
    }

    private static Exercise storedExercise(long id) {
        return TestApp.fetch(sink -> TestApp.api().provideRestApiBrowse().getExercise(new RestApiBrowse.OnGetExerciseListener() {
            @Override
            public void onResult(Exercise exercise) {
                sink.accept(exercise);
            }

            @Override
            public void onFailure(GenericException exception) {
                throw new AssertionError(exception);
            }
        }, id, false, true));
    }

    @Test
    public void refusedCopyEndsWithTheServersAnswer() {
        // For this id the stub server refuses the copy. The event carries the HTTP status in
        // mErrorCode.
        ExerciseJob.CloneExerciseEvent event = TestApp.run(ExerciseJob.cloneExercise(299), ExerciseJob.CloneExerciseEvent.class);
        assertFalse(event.mIsSuccessful);
        assertEquals(404, event.mErrorCode);
    }

    @Test
    public void wizardRefusesAMissingTypeThenCreatesTheExercise() {
        // With no exercise passed, the wizard opens empty, for a new exercise.
        ExerciseWizardActivity wizard = TestApp.open(ExerciseWizardActivity.newInstance(null));
        View root = wizard.getWindow().getDecorView();
        ((EditText) wizard.findViewById(R.id.exercise_main_step).findViewById(R.id.name).findViewById(R.id.wizard_item_value)).setText("Plank hold");
        TestApp.clickText(root, wizard.getString(R.string.next));
        TestApp.waitShows(wizard, wizard.getString(R.string.exercise_double_weight));
        // Going on from the setup step with no type must raise the type-required toast rather than
        // advance.
        TestApp.clickText(root, wizard.getString(R.string.next));
        TestApp.waitUntil(() -> wizard.getString(R.string.exercise_type_required).equals(ShadowToast.getTextOfLatestToast()));

        wizard.findViewById(R.id.exercise_setup_step).findViewById(R.id.type).performClick();
        TestApp.waitUntil(() -> wizard.getSupportFragmentManager().findFragmentByTag("ListDialogFragment") != null);
        View dialog = ((DialogFragment) wizard.getSupportFragmentManager().findFragmentByTag("ListDialogFragment")).getView();
        TestApp.clickText(dialog, wizard.getString(R.string.repetitions));
        // The type field must show the chosen Repetitions before the wizard moves on.
        assertTrue(TestApp.shows(wizard.findViewById(R.id.exercise_setup_step).findViewById(R.id.type), wizard.getString(R.string.repetitions)));
        TestApp.clickText(root, wizard.getString(R.string.next));
        // A user takes a moment before the last tap (the wizard lets one tap through a second).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        wizard.findViewById(R.id.bottom_bar_generic_button).performClick();
        // peekNextStartedActivity leaves the started intent in place, so getNextStartedActivity
        // below still gets it.
        TestApp.waitUntil("the exercise page", () -> shadowOf(wizard).peekNextStartedActivity() != null);

        // The started activity is the new exercise's page, so it must show the name.
        TestApp.waitShows(TestApp.open(shadowOf(wizard).getNextStartedActivity()), "Plank hold");
        GenericActivity browse = TestApp.open(GenericActivity.GenericType.BROWSE_EXERCISES, BrowseExercisesFragment.createBundle());
        // The tab of the user's own exercises must list the new exercise too.
        TestApp.clickText(browse.getWindow().getDecorView(), browse.getString(R.string.browse_by_mine_exercises));
        TestApp.waitShows(browse, "Plank hold");
    }
}
