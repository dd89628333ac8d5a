package com.nornetia.training;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.training.TrainingJob;
import com.nornetia.model.ContentState;
import com.nornetia.model.user.User;
import com.nornetia.service.training.TrainingTimersService;
import com.nornetia.testing.TestApp;
import com.nornetia.testing.StubServerRule;
import com.nornetia.ui.training.TrainingRunnerActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Running a training: the runner opens today's training with its parts, Start puts it in
 * progress and starts the timers service, whose clock shows in the runner as time goes by, and
 * Finish ends it on the server side too.
 */
@RunWith(AndroidJUnit4.class)
public class TrainingRunnerTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    private volatile ContentState mState;
    private ServiceController<TrainingTimersService> mService;

    @Subscribe
    public void onEvent(TrainingJob.UpdateTrainingStateEvent event) {
        mState = event.mTrainingState;
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        if (mService != null) {
            mService.destroy();
        }
        EventBus.getDefault().unregister(this);
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void startTheTimerRunsThenFinish() {
        User user = TestApp.logIn();
        ActivityController<TrainingRunnerActivity> controller = Robolectric.buildActivity(TrainingRunnerActivity.class,
                TrainingRunnerActivity.newInstance(TrainingRunnerActivity.createBundle(user, "901", "Full body starter",
                        true, false, false, -1L))).setup();
        TrainingRunnerActivity activity = controller.get();

        // The parts arrive, and Start is offered.
        TestApp.waitUntil(() -> activity.findViewById(R.id.bottom_bar_generic_button) != null
                && activity.findViewById(R.id.bottom_bar_generic_button).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.bottom_bar_generic_button).performClick();
        TestApp.waitUntil(() -> mState == ContentState.IN_PROGRESS && activity.isPersistentTimerVisible()
                && !timersServiceStarts().isEmpty());
        assertEquals("901", MyApplication.getInstance().getDataHolder().getCurrentTrainingId());

        // The runner and the job asked for the timers service; its one instance takes their
        // starts in turn, and 65 s later its clock shows them.
        DateTimeUtils.setCurrentMillisOffset(65_000L);
        int starts = 0;
        for (Intent intent : timersServiceStarts()) {
            if (mService == null) {
                mService = Robolectric.buildService(TrainingTimersService.class, intent).create();
            }
            mService.withIntent(intent).startCommand(0, ++starts);
        }
        TextView timer = activity.findViewById(R.id.training_timer);
        TestApp.waitUntil(() -> String.valueOf(timer.getText()).startsWith("00:01:0"));

        // Finish, more than the double-tap guard's second after Start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.bottom_bar_generic_button).performClick();
        TestApp.waitUntil(() -> mState == ContentState.FINISHED);
        TestApp.waitUntil(() -> MyApplication.getInstance().getDataHolder().getCurrentTrainingId() == null
                || MyApplication.getInstance().getDataHolder().getCurrentTrainingId().isEmpty());
    }

    private static List<Intent> timersServiceStarts() {
        List<Intent> starts = new ArrayList<>();
        for (Intent intent : shadowOf((Application) ApplicationProvider.getApplicationContext()).getAllStartedServices()) {
            if (intent.getComponent() != null && TrainingTimersService.class.getName().equals(intent.getComponent().getClassName())) {
                starts.add(intent);
            }
        }
        return starts;
    }
}
