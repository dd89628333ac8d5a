package com.nornetia.training;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.training.TrainingJob;
import com.nornetia.jobs.training.TrainingPartDropSetJob;
import com.nornetia.jobs.training.TrainingPartJob;
import com.nornetia.jobs.training.TrainingPartSetJob;
import com.nornetia.model.ContentState;
import com.nornetia.model.training.SetTrainingPartRequestParams;
import com.nornetia.model.training.SetType;
import com.nornetia.model.training.TrainingPart;
import com.nornetia.model.training.TrainingPartBodybuilding;
import com.nornetia.model.training.TrainingSetContentExercise;
import com.nornetia.model.training.TrainingPartsList;
import com.nornetia.model.user.User;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiTraining;
import com.nornetia.network.error.GenericException;
import com.nornetia.service.training.TrainingTimersService;
import com.nornetia.testing.TestApp;
import com.nornetia.testing.StubServerRule;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.training.TrainingForm;
import com.nornetia.ui.training.TrainingRunnerActivity;
import com.shawnlin.numberpicker.NumberPicker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Running a training: the runner opens today's training with its parts, Start puts it in
 * progress and starts the timers service, whose clock shows in the runner as time goes by, and
 * Finish ends it on the server side too. A WOD part runs in the part runner with its timer, and
 * its score reaches the server and the leaderboard. A drop set's duration changed alone reaches
 * the server.
 */
@RunWith(AndroidJUnit4.class)
public class TrainingRunnerTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    private volatile ContentState mState;
    private final AtomicInteger mScoreEvents = new AtomicInteger();
    private ServiceController<TrainingTimersService> mService;

    @Subscribe
    public void onEvent(TrainingJob.UpdateTrainingStateEvent event) {
        mState = event.mTrainingState;
    }

    @Subscribe
    public void onEvent(TrainingPartJob.UpdateTrainingPartScoreEventJob event) {
        mScoreEvents.incrementAndGet();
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
        TrainingRunnerActivity activity = runner(user, "901", "Full body starter");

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
        startTimersService();
        TextView timer = activity.findViewById(R.id.training_timer);
        TestApp.waitUntil(() -> String.valueOf(timer.getText()).startsWith("00:01:0"));

        // Finish, more than the double-tap guard's second after Start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.bottom_bar_generic_button).performClick();
        TestApp.waitUntil(() -> mState == ContentState.FINISHED);
        TestApp.waitUntil(() -> MyApplication.getInstance().getDataHolder().getCurrentTrainingId() == null
                || MyApplication.getInstance().getDataHolder().getCurrentTrainingId().isEmpty());
        // Its summary opens on the training, with the values its finishing gave (its points).
        GenericActivity summary = TestApp.waitShows(TestApp.open(shadowOf(activity).getNextStartedActivity()), "Full body starter");
        TestApp.waitShows(summary, summary.getResources().getQuantityString(R.plurals.nb_points, 0).toLowerCase());
    }

    @Test
    public void trainingScreenOpenedByIdOffersStart() {
        TestApp.logIn();
        TestApp.waitShows(TestApp.open(GenericActivity.GenericType.TRAINING, TrainingForm.createBundle("901", "Full body starter")), "Start");
    }

    @Test
    public void wodPartRunsItsTimerThenItsScoreReachesTheLeaderboard() {
        User user = TestApp.logIn();
        TrainingRunnerActivity runner = runner(user, "901", "Full body starter");
        TestApp.waitUntil(() -> runner.findViewById(R.id.bottom_bar_generic_button) != null);
        runner.findViewById(R.id.bottom_bar_generic_button).performClick();
        TestApp.waitUntil(() -> mState == ContentState.IN_PROGRESS && !timersServiceStarts().isEmpty());
        startTimersService();

        // The WOD's tab offers Start, which opens the part runner on the GO count down.
        ((TabLayout) runner.findViewById(R.id.training_parts_tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        runner.findViewById(R.id.bottom_bar_generic2_button).performClick();
        TestApp.waitUntil(() -> shadowOf(runner).peekNextStartedActivity() != null);
        GenericActivity partRunner = TestApp.open(shadowOf(runner).getNextStartedActivity());

        // 30 s in, the AMRAP clock runs; three rounds; at 70 s its minute is over.
        DateTimeUtils.setCurrentMillisOffset(30_000L);
        TextView counter = partRunner.findViewById(R.id.counter);
        TestApp.waitUntil(() -> String.valueOf(counter.getText()).contains(":"));
        // Each tap waits, as a user's pace does, until that tap's score has been held.
        for (int i = 0; i < 3; i++) {
            int held = mScoreEvents.get();
            partRunner.findViewById(R.id.add_round_button).performClick();
            TestApp.waitUntil(() -> mScoreEvents.get() > held);
        }
        DateTimeUtils.setCurrentMillisOffset(70_000L);
        TestApp.waitUntil(() -> partRunner.findViewById(R.id.counter_icon).getVisibility() == View.VISIBLE);
        partRunner.findViewById(R.id.bottom_bar_generic_button).performClick();
        confirm(partRunner);

        // Finished, the part goes to its score; validated, it is kept and ranked.
        TestApp.waitUntil(() -> partRunner.isFinishing() && shadowOf(runner).peekNextStartedActivity() != null);
        GenericActivity score = TestApp.open(shadowOf(runner).getNextStartedActivity());
        score.findViewById(R.id.bottom_bar_generic_button).performClick();
        TestApp.waitUntil("the score of 3 rounds kept", () -> score.isFinishing() && wodPart().has("score")
                && "3".equals(wodPart().getAsJsonObject("score").get("rounds").getAsString()));
        TestApp.waitUntil(() -> runner.findViewById(R.id.part_resume_ranking).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        runner.findViewById(R.id.part_resume_ranking).performClick();
        TestApp.waitUntil(() -> shadowOf(runner).peekNextStartedActivity() != null);
        TestApp.waitShows(TestApp.open(shadowOf(runner).getNextStartedActivity()), "3 rounds");
    }

    @Test
    public void aWodInProgressWithoutAStartTimeGetsItsTimerBackWhenTheRunnerOpensAgain() {
        User user = TestApp.logIn();
        TrainingRunnerActivity runner = runner(user, "901", "Full body starter");
        TestApp.waitUntil(() -> runner.findViewById(R.id.bottom_bar_generic_button) != null);
        runner.findViewById(R.id.bottom_bar_generic_button).performClick();
        TestApp.waitUntil(() -> mState == ContentState.IN_PROGRESS);

        // The WOD is put in progress elsewhere, with no start time.
        SetTrainingPartRequestParams inProgress = new SetTrainingPartRequestParams();
        inProgress.state = ContentState.IN_PROGRESS;
        TestApp.fetch(sink -> TestApp.api().provideRestApiTraining().setTrainingPart(new RestApiTraining.OnSetTrainingPartListener() {
            @Override
            public void onResult(TrainingPart trainingPart) {
                sink.accept(trainingPart);
            }

            @Override
            public void onFailure(GenericException exception) {
                throw new AssertionError(exception);
            }
        }, "901", "722", inProgress, -1L, -1L));

        // Opened again, the runner shows the parts, and the WOD's timer starts.
        TestApp.waitShows(runner(user, "901", "Full body starter"), "Circuit");
        TestApp.waitUntil("the WOD's timer started", () -> timersServiceStarts().stream()
                .anyMatch(start -> "722".equals(start.getStringExtra("training_part_id"))));
    }

    @Test
    public void exerciseAddedInTheRunnerIsListedWithItsSets() {
        User user = TestApp.logIn();
        TrainingRunnerActivity runner = runner(user, "903", "Leg day");
        TestApp.waitUntil(() -> runner.findViewById(R.id.add_next_exercise_button) != null
                && runner.findViewById(R.id.add_next_exercise_button).getVisibility() == View.VISIBLE);
        runner.findViewById(R.id.add_next_exercise_button).performClick();
        TestApp.waitUntil(() -> shadowOf(runner).peekNextStartedActivity() != null);
        GenericActivity browse = TestApp.waitShows(TestApp.open(shadowOf(runner).getNextStartedActivity()), "Back squat");
        View row = (View) TestApp.findText(browse.getWindow().getDecorView(), "Back squat").getParent().getParent();
        row.findViewById(R.id.action_button).performClick();

        // The first exercise asks for the sets (Next), then their rest (OK).
        confirm(runner);
        TestApp.waitUntil(() -> true);
        confirm(runner);
        TestApp.waitShows(runner, "Set 1");
        TestApp.waitUntil("the exercise and its sets laid out", () -> runner.findViewById(R.id.bodybuilding_exercises_list).getHeight() > 0
                && runner.findViewById(R.id.details_list).getHeight() > 0);

        // The first set's reps come from a picker; its weight, after a word on what to enter, is typed.
        View set = runner.findViewById(R.id.details_list);
        set.findViewById(R.id.fake_edit_nb_reps).performClick();
        TestApp.waitUntil(() -> dialog(runner) != null);
        ((NumberPicker) dialog(runner).getDialog().findViewById(R.id.panel_first_picker)).setValue(8);
        confirm(runner);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        set.findViewById(R.id.fake_edit_weight).performClick();
        confirm(runner);
        TestApp.waitUntil(() -> dialog(runner) != null && dialog(runner).getDialog().findViewById(R.id.value) != null);
        ((TextView) dialog(runner).getDialog().findViewById(R.id.value)).setText("80");
        confirm(runner);
        TestApp.waitUntil("8 reps and 80 kg", () -> shows(set, R.id.fake_edit_nb_reps, "8") && shows(set, R.id.fake_edit_weight, "80"));
        // Not started, the training is planned: the set's values reach the server as its suggested ones.
        TestApp.waitUntil("8 reps and 80 kg kept", () -> String.valueOf(firstSet().get("suggested_values")).matches(".*\"reps\":\"8\".*")
                && String.valueOf(firstSet().get("suggested_values")).matches(".*\"weight\":\"80\".*"));
    }

    @Test
    public void aDropSetsDurationChangedAloneReachesTheServer() {
        TestApp.logIn();
        // Back squat in the leg day's part, with one set and a drop set in it.
        addBackSquatTo903();
        TestApp.fetch(sink -> TestApp.api().provideRestApiTraining().addTrainingDropSet(new RestApiTraining.OnAddTrainingDropSetListener() {
            @Override
            public void onResult(RestApiBase.ResultCode resultCode) {
                sink.accept(resultCode);
            }

            @Override
            public void onFailure(GenericException exception) {
                throw new AssertionError(exception);
            }
        }, "903", "931", 1, 202, -1L, -1L));
        TrainingPartsList parts = partsOf903();

        // Its duration alone is changed, as a done value.
        MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartDropSetJob.updateDropSet("903", parts.get(0), 202, 0, 0, 0,
                null, null, null, "45", "false", false, -1L));
        TestApp.waitUntil("the drop set's 45 s kept", () -> String.valueOf(firstSet().get("drop_sets")).matches(".*\"time\":\"45\".*"));
    }

    @Test
    public void aSetMadeADropSetIsStillOneWhenReloaded() {
        TestApp.logIn();
        addBackSquatTo903();
        // Its set made a drop set, as the set type editor does.
        MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartSetJob.updateSetType("903", partsOf903().get(0), 202, 0, 0,
                SetType.DROP, false, false, -1L));
        TestApp.waitUntil("the set made a drop set", () -> firstSet().has("drop_sets"));
        assertEquals(SetType.DROP, ((TrainingSetContentExercise) ((TrainingPartBodybuilding) partsOf903().get(0)).sets.get(0).sets.get(0)).setType);
    }

    private static void addBackSquatTo903() {
        TestApp.fetch(sink -> TestApp.api().provideRestApiTraining().addTrainingExercise(new RestApiTraining.OnAddTrainingExerciseListener() {
            @Override
            public void onResult(RestApiBase.ResultCode resultCode) {
                sink.accept(resultCode);
            }

            @Override
            public void onFailure(GenericException exception) {
                throw new AssertionError(exception);
            }
        }, "903", "931", 202, "60", "1", -1L, -1L));
    }

    private static TrainingPartsList partsOf903() {
        return TestApp.fetch(sink -> TestApp.api().provideRestApiTraining().getTrainingPartsList(new RestApiTraining.OnGetTrainingPartsListener() {
            @Override
            public void onResult(TrainingPartsList trainingPartsList) {
                sink.accept(trainingPartsList);
            }

            @Override
            public void onFailure(GenericException exception) {
                throw new AssertionError(exception);
            }
        }, 1, "903", -1L));
    }

    /** The runner opened on the training, as the diary's Start opens it. */
    private static TrainingRunnerActivity runner(User user, String trainingId, String name) {
        return Robolectric.buildActivity(TrainingRunnerActivity.class, TrainingRunnerActivity.newInstance(
                TrainingRunnerActivity.createBundle(user, trainingId, name, true, false, false, -1L))).setup().get();
    }

    /** The first set of the exercise in the training's part, as the server holds it. */
    private static JsonObject firstSet() {
        JsonObject part = JsonParser.parseString(TestApp.serverGet("users/1/trainings/903/parts")).getAsJsonArray().get(0).getAsJsonObject();
        return part.getAsJsonArray("sets").get(0).getAsJsonObject().getAsJsonArray("sets").get(0).getAsJsonObject();
    }

    private static boolean shows(View set, int valueId, String text) {
        return TestApp.findText(set.findViewById(valueId), text) != null;
    }

    private static JsonObject wodPart() {
        for (JsonElement part : JsonParser.parseString(TestApp.serverGet("users/1/trainings/901/parts")).getAsJsonArray()) {
            if (part.getAsJsonObject().get("id").getAsInt() == 722) {
                return part.getAsJsonObject();
            }
        }
        throw new AssertionError("no WOD part");
    }

    /** Clicks the positive button of the dialog that the activity shows. */
    private static void confirm(FragmentActivity activity) {
        TestApp.waitUntil(() -> dialog(activity) != null);
        dialog(activity).getDialog().findViewById(R.id.positive_button).performClick();
    }

    private static DialogFragment dialog(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    /** The timers service's one instance takes the starts that the runner and the jobs asked for. */
    private void startTimersService() {
        int starts = 0;
        for (Intent intent : timersServiceStarts()) {
            if (mService == null) {
                mService = Robolectric.buildService(TrainingTimersService.class, intent).create();
            }
            mService.withIntent(intent).startCommand(0, ++starts);
        }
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
