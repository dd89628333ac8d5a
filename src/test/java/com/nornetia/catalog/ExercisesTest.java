package com.nornetia.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.jobs.exercise.ExerciseJob;
import com.nornetia.model.exercise.Exercise;
import com.nornetia.model.exercise.ExercisesList;
import com.nornetia.model.exercise.SetExerciseRequestParams;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiBrowse;
import com.nornetia.network.error.GenericException;
import com.nornetia.testing.StubServerRule;
import com.nornetia.ui.exercise.BrowseExercisesFragment;
import com.nornetia.ui.exercise.ExerciseForm;
import com.nornetia.ui.generic.GenericActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Exercises: browse, open, create. */
@RunWith(AndroidJUnit4.class)
public class ExercisesTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Before
    public void logIn() {
        Catalog.logIn();
    }

    @Test
    public void browseShowsSeedExercises() {
        Catalog.openShowing(GenericActivity.newInstance(GenericActivity.GenericType.BROWSE_EXERCISES,
                BrowseExercisesFragment.createBundle()), "Push-up").close();
    }

    @Test
    public void openShowsTheExercise() {
        Catalog.openShowing(GenericActivity.newInstance(GenericActivity.GenericType.EXERCISE,
                ExerciseForm.createBundle(201)), "Chest and triceps").close();
    }

    @Test
    public void createStoresTheExercise() {
        SetExerciseRequestParams params = new SetExerciseRequestParams();
        params.name = "Wall sit";
        params.level = "beginner";
        ExerciseJob.CreateExerciseEvent event = Catalog.run(ExerciseJob.createExercise(params, null, null),
                ExerciseJob.CreateExerciseEvent.class);
        assertTrue(event.mIsSuccessful);

        Exercise[] stored = new Exercise[1];
        Catalog.api().provideRestApiBrowse().getExercise(new RestApiBrowse.OnGetExerciseListener() {
            @Override
            public void onResult(Exercise exercise) {
                stored[0] = exercise;
            }

            @Override
            public void onFailure(GenericException exception) {
                throw new AssertionError(exception);
            }
        }, event.mExercise.id, false, true);
        assertEquals("Wall sit", stored[0].name);
    }

    @Test
    public void refusedCopyEndsWithTheServersAnswer() {
        ExerciseJob.CloneExerciseEvent event = Catalog.run(ExerciseJob.cloneExercise(299), ExerciseJob.CloneExerciseEvent.class);
        assertFalse(event.mIsSuccessful);
        assertEquals(404, event.mErrorCode);
    }

    @Test
    public void searchKeepsTheMatchingExercises() {
        ExercisesList found = Catalog.fetch(sink -> Catalog.api().provideRestApiBrowse().getExercisesList(new RestApiBrowse.OnGetExercisesListListener() {
            @Override
            public void onResult(Pagination pagination, ExercisesList exercisesList) {
                sink.accept(exercisesList);
            }

            @Override
            public void onFailure(GenericException exception) {
                throw new AssertionError(exception);
            }
        }, null, null, "squat"));
        assertEquals(1, found.items.size());
        assertEquals("Back squat", found.items.get(0).name);
    }
}
