package com.nornetia.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.training.TrainingJob;
import com.nornetia.model.ContentState;
import com.nornetia.model.TimeUnits;
import com.nornetia.testing.StubServerRule;
import com.nornetia.training.TestSession;
import com.nornetia.ui.diary.TrainingDayFragment;
import com.nornetia.ui.event.ViewPagerWeeklyPageSelectedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;
import org.junit.After;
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

    private TrainingJob.AddTrainingEvent mAdded;

    @Subscribe
    public void onEvent(TrainingJob.AddTrainingEvent event) {
        mAdded = event;
    }

    @Before
    public void setUp() {
        TestSession.logInDemo();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void addedTrainingShowsInTheDayList() {
        String today = TimeUnits.getCurrentDateServer();
        MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.addFreeTraining(
                7L, DateTime.now(), today, "Evening swim", null, ContentState.TODO, -1L));
        TestSession.waitFor(() -> mAdded != null);
        assertEquals("Evening swim", mAdded.mTraining.getName());
        assertNotNull(mAdded.mTraining.getId());

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TrainingDayFragment fragment = TrainingDayFragment.newInstance(TrainingDayFragment.createBundle(0));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        EventBus.getDefault().post(new ViewPagerWeeklyPageSelectedEvent(0, false, today));

        View root = fragment.getView();
        TestSession.waitFor(() -> findText(root, "Evening swim") && findText(root, "Full body starter"));
    }

    @Test
    public void aDayWithoutTrainingsSaysSo() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TrainingDayFragment fragment = TrainingDayFragment.newInstance(TrainingDayFragment.createBundle(3));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        EventBus.getDefault().post(new ViewPagerWeeklyPageSelectedEvent(3, false,
                TimeUnits.dateTimeToDateServer(DateTime.now().plusDays(10))));

        TestSession.waitFor(() -> findText(fragment.getView(), activity.getString(R.string.training_no_result_title)));
    }

    /** True when a text view shows the text, in the view or in any row its lists' adapters bind. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static boolean findText(View view, String text) {
        if (view instanceof TextView && String.valueOf(((TextView) view).getText()).contains(text)) {
            return true;
        }
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            RecyclerView list = (RecyclerView) view;
            RecyclerView.Adapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                if (findText(holder.itemView, text)) {
                    return true;
                }
            }
            return false;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (findText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
