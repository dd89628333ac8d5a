package com.nornetia.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.model.training.TrainingPartScore;
import com.nornetia.model.training.TrainingPartScoreType;
import com.nornetia.model.training.TrainingPartTimer;
import com.nornetia.model.training.TrainingPartWod;
import com.nornetia.model.training.WodTimerType;
import com.nornetia.ui.training.TrainingPartWodScoreFragment;
import com.nornetia.util.ParcelableUtils;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The WOD timer of a training part: the settings each kind starts with, and when a timer started
 * at a given time is over; and the score a part shows once its WOD is done.
 */
@RunWith(AndroidJUnit4.class)
public class WodTimerRulesTest {

    /**
     * Sets the kind through setType, so the timer starts with that kind's defaults, as the first
     * test shows.
     */
    private static TrainingPartTimer timer(WodTimerType type) {
        TrainingPartTimer timer = new TrainingPartTimer();
        timer.setType(type);
        return timer;
    }

    /**
     * Reads the wall clock, and time passes between this call and isFinished, so the elapsed time
     * can only grow. The cases below therefore stay 10 s under the end and go 1 s past it.
     */
    private static DateTime secondsAgo(int seconds) {
        return DateTime.now().minusSeconds(seconds);
    }

    @Test
    public void aNewTypeClearsTheOldSettingsAndTakesItsDefaults() {
        TrainingPartTimer timer = timer(WodTimerType.TABATA);
        assertEquals("20", timer.work);
        assertEquals("10", timer.rest);
        assertEquals("8", timer.rounds);

        timer.setType(WodTimerType.EMOM);
        assertEquals("60", timer.every);
        assertEquals("10", timer.rounds);
        assertNull(timer.work);
        assertNull(timer.rest);

        // A null type becomes NOTHING and clears the settings.
        timer.setType(null);
        assertEquals(WodTimerType.NOTHING, timer.getType());
        assertNull(timer.rounds);
    }

    @Test
    public void eachKindEndsAfterItsWholeLength() {
        // TABATA: (20 + 10) * 8 = 240 s.
        assertFalse(timer(WodTimerType.TABATA).isFinished(secondsAgo(230)));
        assertTrue(timer(WodTimerType.TABATA).isFinished(secondsAgo(241)));
        // EMOM: 60 * 10 = 600 s.
        assertFalse(timer(WodTimerType.EMOM).isFinished(secondsAgo(590)));
        assertTrue(timer(WodTimerType.EMOM).isFinished(secondsAgo(601)));
        // AMRAP: 12 min.
        assertFalse(timer(WodTimerType.AMRAP).isFinished(secondsAgo(700)));
        assertTrue(timer(WodTimerType.AMRAP).isFinished(secondsAgo(721)));
        // FOR TIME ends at its time cap; without a cap it never ends.
        TrainingPartTimer forTime = timer(WodTimerType.FOR_TIME);
        // Without a cap, even 100 000 s (about 28 h) is not the end.
        assertFalse(forTime.isFinished(secondsAgo(100_000)));
        forTime.timeCap = "300";
        assertFalse(forTime.isFinished(secondsAgo(290)));
        assertTrue(forTime.isFinished(secondsAgo(301)));
    }

    @Test
    public void theScoreShowsRoundsAndRepsOfTheLastTypeThatApplies() {
        TrainingPartScore score = new TrainingPartScore("variation");
        score.rounds = "3";
        score.reps = "1";
        score.refreshFormattedScore(new ArrayList<>(Arrays.asList(TrainingPartScoreType.ROUNDS_REPS)));
        assertEquals("3 rounds + 1 rep", score.formattedScore);

        // REPS comes last and applies, so it wins over the rounds and reps.
        score.reps = "12";
        // The list's order decides: REPS, listed after ROUNDS_REPS, is the one shown.
        score.refreshFormattedScore(new ArrayList<>(Arrays.asList(TrainingPartScoreType.ROUNDS_REPS, TrainingPartScoreType.REPS)));
        assertEquals("12 reps", score.formattedScore);
        assertTrue(score.isFill());

        score.clear();
        score.refreshFormattedScore(new ArrayList<>(Arrays.asList(TrainingPartScoreType.REPS)));
        // A cleared score formats to an empty string, not null.
        assertEquals("", score.formattedScore);
    }

    @Test
    public void aTimeAloneIsTheScoreOfAPartScoredByTimeOrRoundsAndReps() {
        // The score screen's duration dialog sets the time of a part finished under its cap.
        TrainingPartWod part = new TrainingPartWod();
        part.scoreTypes = new ArrayList<>(Arrays.asList(TrainingPartScoreType.TIME, TrainingPartScoreType.ROUNDS_REPS));
        part.setScoreTime("125");
        // Only the time is set: 125 s gives 2 min 5 s, though ROUNDS_REPS is listed after TIME.
        assertEquals("2min 5s", part.getFormattedScore());
    }

    @Test
    public void roundsCountedInAPartNotScoredInRoundsReachTheScoreScreen() {
        // The part runner's round button counts the rounds of a part scored in reps in the part itself.
        TrainingPartWod part = new TrainingPartWod();
        part.scoreTypes = new ArrayList<>(Arrays.asList(TrainingPartScoreType.REPS));
        part.setScoreNbRounds("4");
        // The score screen reads the part from its arguments and edits a copy, whose rounds it sends.
        Bundle arguments = TrainingPartWodScoreFragment.createBundle("901", part, TrainingPartWodScoreFragment.FROM_PART_RUNNER, false, false, -1);
        // The part goes through a Parcel and a clone, as the screen does. The rounds must survive
        // both, though the part is scored in reps.
        TrainingPartWod onScreen = (TrainingPartWod) ParcelableUtils.unmarshall(arguments.getByteArray(TrainingPartWodScoreFragment.BUNDLE_KEY_TRAINING_PART),
                TrainingPartWod.CREATOR).clone();
        assertEquals("4", onScreen.getScoreNbRounds());
    }
}
