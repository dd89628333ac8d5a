package com.nornetia.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.MyApplication;
import com.nornetia.model.training.WodTimerType;
import com.nornetia.service.training.TrainingTimersService;
import com.nornetia.testing.TestApp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * The WOD timers of TrainingTimersService, started the way the training screens start them: the
 * 5 s GO lead-in, then the TABATA work/rest cycles and rounds, the EMOM rounds, the AMRAP count
 * down and the FOR TIME count up. The ticks run on the app's scheduler; the time they measure is
 * Joda's clock (the app's DateTime.now()), which the test moves forward as after a device sleep.
 */
@RunWith(AndroidJUnit4.class)
public class WodTimersTest {

    /**
     * The same id is set as the current training in setUp and passed in every start bundle.
     */
    private static final String TRAINING_ID = "901";

    private ServiceController<TrainingTimersService> mService;
    /**
     * Volatile because the events can arrive on the scheduler's thread while waitUntil reads these
     * fields on the test thread.
     */
    private volatile TrainingTimersService.TabataTimerEvent mTabata;
    private volatile TrainingTimersService.TabataTimerEvent mFirstTabata;
    private volatile TrainingTimersService.EmomTimerEvent mEmom;
    private volatile TrainingTimersService.AmrapTimerEvent mAmrap;
    private volatile TrainingTimersService.ForTimeTimerEvent mForTime;
    private volatile TrainingTimersService.GoTimerEvent mGo;

    @Subscribe
    public void onEvent(TrainingTimersService.TabataTimerEvent event) {
        // The first TABATA event is kept apart, since later ticks overwrite mTabata and the 25 s
        // checks need the first state.
        if (mFirstTabata == null) {
            mFirstTabata = event;
        }
        mTabata = event;
    }

    @Subscribe
    public void onEvent(TrainingTimersService.EmomTimerEvent event) {
        mEmom = event;
    }

    @Subscribe
    public void onEvent(TrainingTimersService.AmrapTimerEvent event) {
        mAmrap = event;
    }

    @Subscribe
    public void onEvent(TrainingTimersService.ForTimeTimerEvent event) {
        mForTime = event;
    }

    @Subscribe
    public void onEvent(TrainingTimersService.GoTimerEvent event) {
        mGo = event;
    }

    @Before
    public void setUp() {
        MyApplication.getInstance().getDataHolder().setCurrentTrainingId(TRAINING_ID);
        // Registered before any service starts, so the first event is not missed.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        if (mService != null) {
            mService.destroy();
        }
        EventBus.getDefault().unregister(this);
        // Clears the clock offset a test set, so a jump does not carry over to the next test. The
        // service is destroyed first so no tick reads the reset clock.
        DateTimeUtils.setCurrentMillisSystem();
        MyApplication.getInstance().getDataHolder().clearCurrentTraining();
    }

    /** Starts a WOD timer whose GO lead-in ended elapsedSeconds ago. */
    private void start(WodTimerType type, String duration, String rest, int rounds, String every, long elapsedSeconds) {
        // From = now - (5 + elapsed) s, where 5 s is the GO lead-in. For example, elapsed 25 puts
        // from 30 s back; elapsed -5 puts it at now.
        long from = DateTime.now().getMillis() - (5 + elapsedSeconds) * 1000L;
        Bundle bundle = TrainingTimersService.createBundle(-1, TRAINING_ID, "722", "t1", null, duration, from, false, type,
                rest, rounds, every, null);
        mService = Robolectric.buildService(TrainingTimersService.class, TrainingTimersService.newInstance(bundle))
                .create().startCommand(0, 1);
    }

    @Test
    public void tabataCyclesWorkAndRestThenCompletes() {
        // 8 rounds of 20 s work and 10 s rest; 25 s in: round 1, rest, 4 s left (the last second shows 0).
        start(WodTimerType.TABATA, "20", "10", 8, null, 25);
        TestApp.waitUntil(() -> mFirstTabata != null);
        assertEquals(1, mFirstTabata.mCurrentNbRounds);
        assertFalse(mFirstTabata.mIsWorkState);
        assertEquals(4, mFirstTabata.mElapsedTime);
        assertFalse(mFirstTabata.mComplete);

        // The clock jumps past the 8 cycles (as after a sleep): the timer catches up and completes.
        DateTimeUtils.setCurrentMillisOffset(240_000L);
        TestApp.waitUntil(() -> mTabata.mComplete);
    }

    @Test
    public void emomCountsRoundsOfEveryDuration() {
        // 5 rounds every 60 s, 70 s in: round 2, 300 - 70 - 1 s left in all.
        start(WodTimerType.EMOM, null, null, 5, "60", 70);
        TestApp.waitUntil(() -> mEmom != null);
        assertEquals(2, mEmom.mCurrentNbRounds);
        // 300 - 70 - 1 = 229. The range lets the first tick come up to two seconds late.
        assertTrue(mEmom.mElapsedTime <= 229 && mEmom.mElapsedTime >= 227);
        assertFalse(mEmom.mComplete);
    }

    @Test
    public void amrapCountsDownAndForTimeCountsUp() {
        start(WodTimerType.AMRAP, "600", null, 0, null, 100);
        TestApp.waitUntil(() -> mAmrap != null);
        assertTrue("remaining " + mAmrap.mElapsedTime, mAmrap.mElapsedTime <= 500 && mAmrap.mElapsedTime >= 498);
        // The 600 s jump passes the 500 s that remain, so the count must stop at 0.
        DateTimeUtils.setCurrentMillisOffset(600_000L);
        TestApp.waitUntil(() -> mAmrap.mComplete);
        assertEquals(0, mAmrap.mElapsedTime);
        // The AMRAP service is stopped and the clock reset before FOR TIME starts, so its ticks
        // cannot set the new run's fields.
        mService.destroy();
        DateTimeUtils.setCurrentMillisSystem();

        start(WodTimerType.FOR_TIME, "600", null, 3, null, 100);
        TestApp.waitUntil(() -> mForTime != null);
        assertTrue("elapsed " + mForTime.mElapsedTime, mForTime.mElapsedTime >= 100 && mForTime.mElapsedTime <= 102);
        assertFalse(mForTime.mComplete);
    }

    @Test
    public void aTimerStartedNowRunsTheGoLeadInFirst() {
        // Elapsed -5 makes from equal to now, so the 5 s lead-in has just begun.
        start(WodTimerType.AMRAP, "600", null, 0, null, -5);
        TestApp.waitUntil(() -> mGo != null);
        assertTrue("go " + mGo.mElapsedTime, mGo.mElapsedTime <= 5 && mGo.mElapsedTime >= 4);
        // No AMRAP event is posted while the lead-in runs.
        assertEquals(null, mAmrap);
    }
}
