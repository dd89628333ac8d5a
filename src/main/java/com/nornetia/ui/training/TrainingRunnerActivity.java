package com.nornetia.ui.training;

import static com.nornetia.util.LogUtils.LOGD;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.training.TrainingJob;
import com.nornetia.jobs.training.TrainingPartJob;
import com.nornetia.model.ContentState;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.training.Training;
import com.nornetia.model.training.TrainingPart;
import com.nornetia.model.training.TrainingPartCrossTraining;
import com.nornetia.model.training.TrainingPartsList;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserCompact;
import com.nornetia.model.workout.Workout;
import com.nornetia.service.training.TrainingTimersService;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.event.CloseTrainingCrashAppearsEvent;
import com.nornetia.ui.event.SelectMainNavItemEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.main.MainActivity;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.button.BottomBarButtonsView;
import com.nornetia.util.LogUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.UIUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Runs a training: its parts in tabs, each shown by a TrainingPartFragment, and a footer to start
 * it and to finish it. While it is in progress, TrainingTimersService keeps its clock (shown in the
 * persistent timer bar) and its set timers running, also when this screen is left. A workout can
 * also be browsed here read-only, before it is planned.
 */
public class TrainingRunnerActivity extends BaseActivity {

    private static final String TAG = LogUtils.makeLogTag(TrainingRunnerActivity.class);

    private static final String BUNDLE_KEY_USER = "user";
    private static final String BUNDLE_KEY_TRAINING_ID = "training_id";
    private static final String BUNDLE_KEY_TRAINING_NAME = "training_name";
    private static final String BUNDLE_KEY_WORKOUT = "workout";
    private static final String BUNDLE_KEY_CAN_RUNNING = "can_running";
    private static final String BUNDLE_KEY_READ_ONLY = "read_only";
    private static final String BUNDLE_KEY_FORCE_EDIT_MODE = "force_edit_mode";
    private static final String BUNDLE_KEY_PART_INDEX = "part_index";
    private static final String BUNDLE_KEY_USER_TARGET_ID = "user_target_id";
    private static final String BUNDLE_KEY_STARTED_AT = "started_at";

    /**
     * Guards the footer buttons, so a double tap cannot queue the same state job twice.
     */
    private final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();

    private UserCompact mUser;
    private String mTrainingId;
    private String mTrainingName;
    private Workout mWorkout;
    private boolean mIsCanRunning;
    private boolean mIsReadOnly;
    private boolean mIsForceEditMode;
    private int mPartIndex;
    private long mUserTargetId;

    /**
     * Stays null for a workout; every flag read from it then counts as false.
     */
    private Training mTraining;
    private TrainingPartsList mTrainingParts;

    private View mTimerLayout;
    private AppCompatTextView mTimerTextView;
    private TabLayout mPartsTabLayout;
    private BottomBarButtonsView mBottomBarButtonsView;
    private TrainingPartFragment mPartFragment;
    /**
     * The part fragment shows the current part; cleared when the parts, the tab or the state change.
     */
    private boolean mIsPartShown;
    /**
     * The part whose start waits for the check that no other part is in progress.
     */
    private TrainingPart mPartToStart;

    /**
     * Browses the parts of a workout, opened on the given part.
     */
    public static Bundle createBundle(UserCompact user, String workoutId, String workoutName, Workout workout, int partIndex, long userTargetId) {
        // Browsing a workout can never start it and is always read-only.
        Bundle bundle = createBundle(user, workoutId, workoutName, false, true, false, partIndex, userTargetId);
        bundle.putByteArray(BUNDLE_KEY_WORKOUT, ParcelableUtils.marshall(workout));
        return bundle;
    }

    public static Bundle createBundle(UserCompact user, String trainingId, String trainingName, boolean isCanRunning,
                                      boolean isReadOnly, boolean isForceEditMode, long userTargetId) {
        return createBundle(user, trainingId, trainingName, isCanRunning, isReadOnly, isForceEditMode, 0, userTargetId);
    }

    /**
     * @param isCanRunning the training can be started here (it is planned for today)
     * @param partIndex    the part shown first
     */
    public static Bundle createBundle(UserCompact user, String trainingId, String trainingName, boolean isCanRunning,
                                      boolean isReadOnly, boolean isForceEditMode, int partIndex, long userTargetId) {
        Bundle bundle = new Bundle();
        bundle.putByteArray(BUNDLE_KEY_USER, ParcelableUtils.marshall(new UserCompact(user)));
        bundle.putString(BUNDLE_KEY_TRAINING_ID, trainingId);
        bundle.putString(BUNDLE_KEY_TRAINING_NAME, trainingName);
        bundle.putBoolean(BUNDLE_KEY_CAN_RUNNING, isCanRunning);
        bundle.putBoolean(BUNDLE_KEY_READ_ONLY, isReadOnly);
        bundle.putBoolean(BUNDLE_KEY_FORCE_EDIT_MODE, isForceEditMode);
        // A negative index becomes 0. An index past the parts is reset once they load.
        bundle.putInt(BUNDLE_KEY_PART_INDEX, Math.max(partIndex, 0));
        bundle.putLong(BUNDLE_KEY_USER_TARGET_ID, userTargetId);
        return bundle;
    }

    public static Intent newInstance(Bundle args) {
        Intent intent = new Intent(MyApplication.getInstance(), TrainingRunnerActivity.class);
        intent.putExtras(args);
        return intent;
    }

    /**
     * Comes back to the training in progress, which started at startedAt (millis).
     */
    public static void startTrainingRunner(BaseActivity activity, String trainingId, String trainingName, long startedAt, long userTargetId) {
        Bundle bundle = createBundle(User.getLoggedUser(), trainingId, trainingName, true, false, false, userTargetId);
        // Only this entry passes the start time. The others show no clock until the timers service
        // reports.
        bundle.putLong(BUNDLE_KEY_STARTED_AT, startedAt);
        UIUtils.startActivityFade(activity, newInstance(bundle));
    }

    public static void startTrainingRunner(FragmentActivity activity, String trainingId, String trainingName, long trainingDate,
                                           boolean isCanRunning, long userTargetId) {
        startTrainingRunner(activity, trainingId, trainingName, trainingDate, isCanRunning, false, userTargetId);
    }

    /**
     * Opens the training of the given date, and moves the diary to that date.
     */
    public static void startTrainingRunner(FragmentActivity activity, String trainingId, String trainingName, long trainingDate,
                                           boolean isCanRunning, boolean isForceEditMode, long userTargetId) {
        if (activity != null) {
            UIUtils.startActivityFade(activity, newInstance(createBundle(User.getLoggedUser(), trainingId, trainingName,
                    isCanRunning, false, isForceEditMode, userTargetId)));
        }
        // Posted even when activity is null, so the diary still moves to the training's date.
        EventBus.getDefault().post(new SelectMainNavItemEvent(MainActivity.NAV_ITEM_DIARY, trainingDate, 1, 2));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_training_runner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getIntent().getExtras();
        mUser = ParcelableUtils.unmarshall(args.getByteArray(BUNDLE_KEY_USER), UserCompact.CREATOR);
        mTrainingId = args.getString(BUNDLE_KEY_TRAINING_ID);
        mTrainingName = args.getString(BUNDLE_KEY_TRAINING_NAME);
        if (args.containsKey(BUNDLE_KEY_WORKOUT)) {
            mWorkout = ParcelableUtils.unmarshall(args.getByteArray(BUNDLE_KEY_WORKOUT), Workout.CREATOR);
        }
        mIsCanRunning = args.getBoolean(BUNDLE_KEY_CAN_RUNNING);
        mIsReadOnly = args.getBoolean(BUNDLE_KEY_READ_ONLY);
        mIsForceEditMode = args.getBoolean(BUNDLE_KEY_FORCE_EDIT_MODE);
        // The saved index wins over the launch one, so a recreated screen stays on the same tab.
        mPartIndex = (savedInstanceState != null) ? savedInstanceState.getInt(BUNDLE_KEY_PART_INDEX) : args.getInt(BUNDLE_KEY_PART_INDEX);
        // -1 when the caller gave no target.
        mUserTargetId = args.getLong(BUNDLE_KEY_USER_TARGET_ID, -1L);

        addBackActionToolbar(v -> exit());
        setTitle(mTrainingName);

        mTimerLayout = findViewById(R.id.training_timer_layout);
        mTimerTextView = findViewById(R.id.training_timer);
        mPartsTabLayout = findViewById(R.id.training_parts_tabs);
        mBottomBarButtonsView = findViewById(R.id.bottom_bar_buttons);

        // Back to a training in progress: its clock shows at once.
        long startedAt = args.getLong(BUNDLE_KEY_STARTED_AT, -1L);
        if (startedAt > 0) {
            // Elapsed time from the wall clock: started 90 000 ms ago gives 90 seconds. A negative
            // value is shown as 0.
            refreshTimer((System.currentTimeMillis() - startedAt) / 1000L);
        } else {
            mTimerLayout.setVisibility(View.GONE);
        }
        // No buttons until the training is loaded.
        mBottomBarButtonsView.setVisibility(View.GONE);

        // Looked up by tag so a recreated activity reuses its fragment instead of adding a second
        // one.
        mPartFragment = (TrainingPartFragment) getFragment(TrainingPartFragment.class.getSimpleName());
        if (mPartFragment == null) {
            mPartFragment = TrainingPartFragment.newInstance();
            addFragment(mPartFragment, TrainingPartFragment.class.getSimpleName(), false);
        }

        mPartsTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mPartIndex = tab.getPosition();
                mIsPartShown = false;
                // Footer refreshed too: Start or Resume depends on the part now shown.
                showPart();
                refreshFooter();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        loadTraining();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_KEY_PART_INDEX, mPartIndex);
    }

    private boolean isWorkout() {
        return mWorkout != null;
    }

    private void loadTraining() {
        MyApplication.getInstance().getJobManager().addJobInBackground(
                TrainingJob.getTrainingParts(mUser, mTrainingId, null, true, isWorkout(), mUserTargetId));
    }

    /**
     * True while the clock of the training in progress shows above the parts.
     */
    public boolean isPersistentTimerVisible() {
        return mTimerLayout.getVisibility() == View.VISIBLE;
    }

    private ContentState getTrainingState() {
        return (mTraining != null && mTraining.state != null) ? mTraining.state : ContentState.TODO;
    }

    // Parts

    private void refreshTabs() {
        mPartsTabLayout.removeAllTabs();
        for (TrainingPart part : mTrainingParts) {
            // Added unselected, so filling the tabs does not fire onTabSelected once per part.
            mPartsTabLayout.addTab(mPartsTabLayout.newTab().setText(part.getName()), false);
        }
        // A single part needs no tabs.
        mPartsTabLayout.setVisibility(mTrainingParts.size() > 1 ? View.VISIBLE : View.GONE);
        if (mPartIndex >= mTrainingParts.size()) {
            // The parts may be fewer than before, e.g. after a reload. With no parts at all, no
            // tab exists and showPart returns early.
            mPartIndex = 0;
        }
        TabLayout.Tab tab = mPartsTabLayout.getTabAt(mPartIndex);
        if (tab != null) {
            tab.select();
        }
        // Selecting the tab shows its part; the part is shown here when the tab was already
        // selected.
        if (!mIsPartShown) {
            showPart();
        }
    }

    private void showPart() {
        // Returning with mIsPartShown false lets onResumeFragments retry once the fragment has its
        // view.
        if (mTrainingParts == null || mTrainingParts.isEmpty() || mPartFragment.getView() == null) {
            return;
        }
        User loggedUser = User.getLoggedUser(false);
        boolean isReadOnly = mIsReadOnly || (!mIsForceEditMode && getTrainingState() != ContentState.IN_PROGRESS
                && getTrainingState() != ContentState.TODO);
        mPartFragment.populatePart(mTrainingId, mTrainingName,
                mTraining != null ? mTraining.activityType : (mWorkout != null ? mWorkout.activityType : null),
                mTrainingParts, mTrainingParts.get(mPartIndex), mPartIndex,
                loggedUser != null, loggedUser != null && loggedUser.isProfessional(),
                isReadOnly, mIsForceEditMode, isWorkout(),
                false, false,
                mTraining != null && mTraining.isAlternativesUnlocked,
                mTraining != null && mTraining.canAddExercise,
                mTraining != null && mTraining.canReplaceExercise,
                mTraining != null && mTraining.canAddSet,
                mTraining != null && mTraining.canAddDropSet,
                mTraining != null && mTraining.canUpdateTrainingPartDescription,
                getTrainingState(), mUserTargetId);
        // After populating, so the list's bottom padding matches the footer just set.
        mPartFragment.refreshPaddingBottomList();
        mIsPartShown = true;
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The parts may have arrived before the part screen had its view.
        if (!mIsPartShown) {
            showPart();
        }
    }

    // Running

    private void refreshRunning() {
        ContentState state = getTrainingState();
        boolean isInProgress = state == ContentState.IN_PROGRESS;
        mTimerLayout.setVisibility(isInProgress ? View.VISIBLE : View.GONE);
        if (isInProgress) {
            startTimersService();
        }
        refreshFooter();
    }

    /**
     * Start or Finish the training; while it is in progress, a cross-training part (warm-up, WOD,
     * strength, cool-down) is started or resumed in the part runner, with its timer.
     */
    private void refreshFooter() {
        ContentState state = getTrainingState();
        boolean isInProgress = state == ContentState.IN_PROGRESS;
        mBottomBarButtonsView.clear();
        // A workout, a read-only training or one not yet loaded gets no buttons.
        if (!isWorkout() && !mIsReadOnly && mTraining != null) {
            if (state == ContentState.TODO && mIsCanRunning) {
                mBottomBarButtonsView.setButton(R.id.bottom_bar_generic_button, getString(R.string.start), v -> {
                    if (mMultiClicksFilter.isClickEnable()) {
                        MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.updateTrainingState(
                                mTraining, ContentState.IN_PROGRESS, mTrainingParts, false, false, mUserTargetId));
                    }
                });
            } else if (isInProgress) {
                final TrainingPart part = getShownPart();
                if (part instanceof TrainingPartCrossTraining && (part.getState() == ContentState.TODO
                        || part.getState() == ContentState.IN_PROGRESS)) {
                    mBottomBarButtonsView.setButton(R.id.bottom_bar_generic2_button, getString(
                            part.getState() == ContentState.TODO ? R.string.start : R.string.resume), v -> {
                        if (mMultiClicksFilter.isClickEnable()) {
                            startPart(part);
                        }
                    });
                }
                mBottomBarButtonsView.setButton(R.id.bottom_bar_generic_button, getString(R.string.finish), v -> {
                    if (mMultiClicksFilter.isClickEnable()) {
                        finishTraining();
                    }
                });
            }
        }
        mBottomBarButtonsView.setVisibility(mBottomBarButtonsView.getButtonsCount() > 0 ? View.VISIBLE : View.GONE);
        // May run from a tab selection before the fragment has a view.
        if (mPartFragment.getView() != null) {
            mPartFragment.refreshPaddingBottomList();
        }
    }

    private TrainingPart getShownPart() {
        // Null before the parts load or past their end; instanceof is then false, so no part
        // button shows.
        return (mTrainingParts != null && mPartIndex < mTrainingParts.size()) ? mTrainingParts.get(mPartIndex) : null;
    }

    /**
     * A part in progress is resumed in the part runner; a new one starts once no other part is
     * left in progress (see the check's event below).
     */
    private void startPart(TrainingPart part) {
        if (part.getState() == ContentState.IN_PROGRESS) {
            openPartRunner(part, ContentState.IN_PROGRESS);
        } else {
            // Held until the check's event; a second start before it replaces this part.
            mPartToStart = part;
            MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartJob.isAnotherPartInProgress(
                    mTrainingId, mTrainingParts, part, false, mUserTargetId));
        }
    }

    /**
     * The runner shows the GO count down of a part that starts, and goes on with the clock of a
     * part in progress.
     */
    private void openPartRunner(TrainingPart part, ContentState partState) {
        UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.PART_RUNNER,
                TrainingPartRunnerFragment.createBundle(mTrainingId, part.getId(), partState, mUserTargetId)));
    }

    /**
     * The clock of the training in progress is kept by the timers service, in the foreground; a
     * live training, whose notification is off, runs without it.
     */
    private void startTimersService() {
        // The start time is checked too: the job posts the state before it stores the start time.
        if (mTrainingId.equals(MyApplication.getInstance().getDataHolder().getCurrentTrainingId())
                && MyApplication.getInstance().getDataHolder().isTrainingInProgress()
                && !MyApplication.getInstance().getDataHolder().getCurrentTrainingNotificationDisabled()) {
            // Android expects a service started this way to enter the foreground shortly after.
            // Repeated calls, one per state refresh, deliver the bundle again.
            ContextCompat.startForegroundService(MyApplication.getInstance(), TrainingTimersService.newInstance(
                    TrainingTimersService.createBundle(MyApplication.getInstance().getDataHolder().getCurrentTrainingStartedAt(), mTrainingId)));
        }
    }

    /**
     * The training ends: its state is sent and its resume opens, to complete scores and notes.
     */
    private void finishTraining() {
        // Queued before leaving, so the state is sent even though this screen closes right after.
        MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.updateTrainingState(
                mTraining, ContentState.FINISHED, mTrainingParts, false, true, mUserTargetId));
        UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.TRAINING_RESUME,
                TrainingResumeFragment.createBundle(mTrainingId, TrainingResumeFragment.FROM_TRAINING_RUNNER, mUser, false, mUserTargetId)));
        exit();
    }

    private void refreshTimer(long elapsedSeconds) {
        mTimerLayout.setVisibility(View.VISIBLE);
        mTimerTextView.setText(TimeUnits.secondsToHHMMSS(Math.max(0L, elapsedSeconds)));
    }

    // Events

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingJob.GetTrainingPartsEvent event) {
        // The event bus is shared, so results for other trainings are ignored.
        if (!mTrainingId.equals(event.mTrainingId)) {
            return;
        }
        // Without parts there is nothing to show: the screen closes with an error.
        if (!event.mIsSuccessful || event.mTrainingPartsList == null) {
            LOGD(TAG, "GetTrainingPartsEvent failed #" + mTrainingId);
            showTipMessage(getString(R.string.generic_error));
            exit();
            return;
        }
        mTrainingParts = event.mTrainingPartsList;
        // Reset so the new parts are shown even when the selected tab does not change.
        mIsPartShown = false;
        if (!isWorkout()) {
            // Read from the app's training holder rather than from the event.
            mTraining = MyApplication.getInstance().getDataHolder().getTrainingHolder().getTraining();
        }
        // Clock and footer first, then the tabs select and show the part, refreshing the footer
        // again.
        refreshRunning();
        refreshTabs();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingJob.UpdateTrainingStateEvent event) {
        if (mTraining != null && event.mTraining != null && mTrainingId.equals(event.mTraining.getId())) {
            mTraining.state = event.mTrainingState;
            refreshRunning();
            // The read-only rule depends on the state, so the part is shown again.
            mIsPartShown = false;
            showPart();
        }
    }

    /**
     * No other part is left in progress: the part starts (its timer with it) and the part runner
     * opens; its end brings the part screen to the WOD score.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingPartJob.CheckAnotherTrainingPartIsInProgressEventJob event) {
        // No pending start means the check came from another screen.
        if (mPartToStart == null || !mTrainingId.equals(event.mTrainingId)) {
            return;
        }
        TrainingPart part = mPartToStart;
        // Cleared before the outcome, so a refused check never starts the part later.
        mPartToStart = null;
        // A non-null part is the one still in progress; the user is told its name and nothing
        // starts.
        if (event.mTrainingPart != null) {
            showTipMessage(getString(R.string.training_in_progress_inactive, event.mTrainingPart.getName()));
            return;
        }
        MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartJob.updatePartState(
                mTrainingId, part, ContentState.IN_PROGRESS, false, false, true, mUserTargetId));
        openPartRunner(part, ContentState.TODO);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingPartJob.UpdateTrainingPartEventJob event) {
        if (mTrainingId.equals(event.mTrainingId)) {
            refreshFooter();
        }
    }

    /**
     * A part screen of this training could not show its part: the training screen closes too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseTrainingCrashAppearsEvent event) {
        // Not filtered by training: any such event closes this screen.
        showTipMessage(getString(R.string.generic_error));
        exit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingTimersService.GlobalTimerEvent event) {
        if (mTrainingId.equals(event.mTrainingId)) {
            // The elapsed time is taken as seconds.
            refreshTimer(event.mElapsedTime);
        }
    }
}
