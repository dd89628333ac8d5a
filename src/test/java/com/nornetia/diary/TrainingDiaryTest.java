package com.nornetia.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.R;
import com.nornetia.jobs.training.TrainingJob;
import com.nornetia.model.ContentState;
import com.nornetia.model.TimeUnits;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.diary.TrainingDayFragment;
import com.nornetia.ui.event.ViewPagerWeeklyPageSelectedEvent;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The training diary: a training added to today through TrainingJob shows in the day's list of
 * the diary, next to the training the user already had that day; an empty day says so.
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
        TrainingJob.AddTrainingEvent added = TestApp.run(TrainingJob.addFreeTraining(
                7L, DateTime.now(), today, "Evening swim", null, ContentState.TODO, -1L), TrainingJob.AddTrainingEvent.class);
        assertEquals("Evening swim", added.mTraining.getName());
        assertNotNull(added.mTraining.getId());

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TrainingDayFragment fragment = TrainingDayFragment.newInstance(TrainingDayFragment.createBundle(0));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        EventBus.getDefault().post(new ViewPagerWeeklyPageSelectedEvent(0, false, today));

        View root = fragment.getView();
        TestApp.waitUntil(() -> TestApp.shows(root, "Evening swim") && TestApp.shows(root, "Full body starter"));
    }

    @Test
    public void aDayWithoutTrainingsSaysSo() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TrainingDayFragment fragment = TrainingDayFragment.newInstance(TrainingDayFragment.createBundle(3));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        EventBus.getDefault().post(new ViewPagerWeeklyPageSelectedEvent(3, false,
                TimeUnits.dateTimeToDateServer(DateTime.now().plusDays(10))));

        TestApp.waitShows(activity, activity.getString(R.string.training_no_result_title));
    }
}
