package com.nornetia.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.jobs.exercise.ExerciseJob;
import com.nornetia.model.exercise.Exercise;
import com.nornetia.model.exercise.SetExerciseRequestParams;
import com.nornetia.network.RestApiBrowse;
import com.nornetia.network.error.GenericException;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.exercise.BrowseExercisesFragment;
import com.nornetia.ui.exercise.ExerciseForm;
import com.nornetia.ui.generic.GenericActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Exercises: browse, open, create; a refused copy ends with the server's answer. */
@RunWith(AndroidJUnit4.class)
public class ExercisesTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Before
    public void logIn() {
        TestApp.logIn();
    }

    @Test
    public void browseShowsSeedExercises() {
        TestApp.waitShows(TestApp.open(GenericActivity.GenericType.BROWSE_EXERCISES, BrowseExercisesFragment.createBundle()), "Push-up");
    }

    @Test
    public void openShowsTheExercise() {
        TestApp.waitShows(TestApp.open(GenericActivity.GenericType.EXERCISE, ExerciseForm.createBundle(201)), "Chest and triceps");
    }

    @Test
    public void createStoresTheExercise() {
        SetExerciseRequestParams params = new SetExerciseRequestParams();
        params.name = "Wall sit";
        params.level = "beginner";
        ExerciseJob.CreateExerciseEvent event = TestApp.run(ExerciseJob.createExercise(params, null, null),
                ExerciseJob.CreateExerciseEvent.class);
        assertTrue(event.mIsSuccessful);

        Exercise stored = TestApp.fetch(sink -> TestApp.api().provideRestApiBrowse().getExercise(new RestApiBrowse.OnGetExerciseListener() {
            @Override
            public void onResult(Exercise exercise) {
                sink.accept(exercise);
            }

            @Override
            public void onFailure(GenericException exception) {
                throw new AssertionError(exception);
            }
        }, event.mExercise.id, false, true));
        assertEquals("Wall sit", stored.name);
    }

    @Test
    public void refusedCopyEndsWithTheServersAnswer() {
        ExerciseJob.CloneExerciseEvent event = TestApp.run(ExerciseJob.cloneExercise(299), ExerciseJob.CloneExerciseEvent.class);
        assertFalse(event.mIsSuccessful);
        assertEquals(404, event.mErrorCode);
    }
}
