/*
 * Builds an in-progress bodybuilding part of three sets, the first two holding only a started rest
 * and the last a duration, and runs it through ItemTrainingPartDetailsAdapter.builder as the
 * details list would. The rows the builder returns keep their set index and state in private
 * fields of the nested BaseTrainingSet class, which the test reads by reflection to check that the
 * second set is DONE and the third, though last, IN_PROGRESS.
 */
package com.nornetia.ui.adapter;

import static org.junit.Assert.assertEquals;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.model.BaseModel;
import com.nornetia.model.ContentState;
import com.nornetia.model.training.TrainingPartBodybuilding;
import com.nornetia.model.training.TrainingSet;
import com.nornetia.model.training.TrainingSetContent;
import com.nornetia.model.training.TrainingSetContentDuration;
import com.nornetia.model.training.TrainingSetContentRest;
import com.nornetia.model.training.TrainingSetState;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The set states of a running bodybuilding part, as the details list draws them: a set whose rest
 * is over is done and the next set becomes the current one.
 */
@RunWith(AndroidJUnit4.class)
public class TrainingSetStatesTest {

    @Test
    public void setAfterTheLastFinishedRestIsCurrentEvenWhenItIsTheLast() throws Exception {
        TrainingPartBodybuilding part = new TrainingPartBodybuilding();
        part.state = ContentState.IN_PROGRESS;
        part.exercises = new ArrayList<>();
        part.sets = new ArrayList<>();
        part.sets.add(set(finishedRest()));
        part.sets.add(set(finishedRest()));
        part.sets.add(set(new TrainingSetContentDuration()));

        ArrayList<TrainingSetState> states = new ArrayList<>();
        // getDeclaredField only finds fields declared by that class itself, so both mSetPosition
        // and setState must be declared in BaseTrainingSet; both are private, hence setAccessible.
        Field setPosition = Class.forName(ItemTrainingPartDetailsAdapter.class.getName() + "$BaseTrainingSet").getDeclaredField("mSetPosition");
        Field setState = setPosition.getDeclaringClass().getDeclaredField("setState");
        setPosition.setAccessible(true);
        setState.setAccessible(true);
        for (BaseModel row : ItemTrainingPartDetailsAdapter.builder(part, new ArrayList<>(), false)) {
            // Only the first row of each set is kept: a row is taken when its position equals the
            // count so far, so rows at positions 0, 0, 1, 2 give three states.
            if (setPosition.getDeclaringClass().isInstance(row) && setPosition.getInt(row) == states.size()) {
                states.add((TrainingSetState) setState.get(row));
            }
        }
        assertEquals(3, states.size());
        assertEquals(TrainingSetState.DONE, states.get(1));
        assertEquals(TrainingSetState.IN_PROGRESS, states.get(2));
    }

    private static TrainingSetContentRest finishedRest() {
        TrainingSetContentRest rest = new TrainingSetContentRest();
        rest.startedAt = 1000;
        return rest;
    }

    private static TrainingSet set(TrainingSetContent content) {
        TrainingSet set = new TrainingSet();
        set.sets = new ArrayList<>();
        set.sets.add(content);
        return set;
    }
}
