/*
 * Adds a floating menu of five buttons to the day pager, each creating a training for the day of
 * the selected page. Four buttons open another screen directly. The free-workout button first asks
 * for a name in a dialog, then opens the plan wizard for a result. When the wizard returns, a
 * free-training job is queued with the kept name, and its AddTrainingEvent, matched on mUniqueId,
 * opens the new training's form. The pending name is kept in the instance state, so it survives
 * the fragment being recreated while the wizard is open.
 */
package com.nornetia.ui.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.clans.fab.FloatingActionButton;
import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.training.TrainingJob;
import com.nornetia.model.ContentState;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.training.AddTrainingRequestParams;
import com.nornetia.ui.activity.wizard.ActivityWizardActivity;
import com.nornetia.ui.dialog.TrainingNameInputFilter;
import com.nornetia.ui.dialog.TrainingTextDialogFragment;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.generic.GenericItemsListFragment;
import com.nornetia.ui.training.TrainingForm;
import com.nornetia.ui.widget.BaseFloatingActionMenu;
import com.nornetia.ui.wizard.plan.PlanWizardActivity;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.UIUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

/**
 * Day pager with the floating menu that adds trainings to the selected day: an activity, a free
 * workout, a video class, a workout or a program.
 */
public abstract class BaseTrainingCalendarFragment extends BaseCalendarFragment {

    private static final String TAG = LogUtils.makeLogTag(BaseTrainingCalendarFragment.class);

    /**
     * The key under which createBundle stores the day to show, in milliseconds.
     */
    private static final String BUNDLE_KEY_CURRENT_MS = "current_ms";

    private static final String STATE_KEY_FREE_TRAINING_NAME = "free_training_name";

    /**
     * onActivityResult checks this code to recognise the plan wizard's result.
     */
    private static final int REQUEST_CODE_PLAN_FREE_TRAINING = 67038;

    /**
     * The delay between closing the menu and running the chosen action.
     */
    private static final long DELAY_START_ACTIVITY = 150L;

    protected BaseFloatingActionMenu mFloatingActionButtonView;
    protected FloatingActionButton mAddActivityButton;
    protected FloatingActionButton mAddFreeWorkoutButton;
    protected FloatingActionButton mAddVideoClassButton;
    protected FloatingActionButton mAddWorkoutButton;
    protected FloatingActionButton mAddProgramButton;

    protected boolean mIsOnCreateDone = false;

    /**
     * The name typed in the free-training dialog. It is kept until the wizard result comes back
     * and is then sent as the training's name.
     */
    private String mFreeTrainingName;

    /**
     * Writes into the given bundle and returns that same bundle, so the call can be chained. A
     * null bundle throws.
     */
    protected static Bundle createBundle(long currentMs, Bundle bundle) {
        bundle.putLong(BUNDLE_KEY_CURRENT_MS, currentMs);
        return bundle;
    }

    /**
     * Moves the pager to the given day.
     */
    protected abstract void shiftToDay(DateTime dateTime, boolean multiWeeksTraining);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The name is restored only on re-creation; on a first creation it stays null.
        if (savedInstanceState != null) {
            mFreeTrainingName = savedInstanceState.getString(STATE_KEY_FREE_TRAINING_NAME);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The name is saved even when it is null, so a fragment recreated while the wizard is open
        // still has the name for the result.
        outState.putString(STATE_KEY_FREE_TRAINING_NAME, mFreeTrainingName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The menu and buttons are looked up in the view built by super, so that layout must
        // contain these ids or setUpFloatingButtons fails on a null button.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        mFloatingActionButtonView = rootView.findViewById(R.id.floating_action_menu);
        mAddActivityButton = rootView.findViewById(R.id.add_activity_button);
        mAddFreeWorkoutButton = rootView.findViewById(R.id.add_free_workout_button);
        mAddVideoClassButton = rootView.findViewById(R.id.add_video_class_button);
        mAddWorkoutButton = rootView.findViewById(R.id.add_workout_button);
        mAddProgramButton = rootView.findViewById(R.id.add_program_button);
        return rootView;
    }

    /**
     * The day of the selected page, in the server date format.
     */
    protected String getCurrentDate() {
        // Before the pager adapter exists this falls back to today's server date. With
        // mLastPosition 3 it returns the fourth day of the range.
        return mCalendarPagerAdapter != null ?
                mCalendarPagerAdapter.convertPositionToDate(mLastPosition) :
                TimeUnits.getCurrentDateServer();
    }

    /**
     * Sets the actions of the training buttons; the subclass attaches the buttons to the menu
     * first.
     */
    protected void setUpFloatingButtons() {
        // Each action calls getCurrentDate() when it runs after the delay, so it uses the page
        // that is selected at that moment.
        mAddActivityButton.setOnClickListener(v -> startAfterMenuClosed(() ->
                UIUtils.startActivityFade(getActivity(), ActivityWizardActivity.newInstance(
                        ActivityWizardActivity.createBundle(mUniqueId, getCurrentDate())))));
        mAddFreeWorkoutButton.setOnClickListener(v -> startAfterMenuClosed(this::addFreeTraining));
        // The three list buttons open the same generic list screen and differ only in the server
        // path and title.
        mAddVideoClassButton.setOnClickListener(v -> startAfterMenuClosed(() ->
                UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS,
                        GenericItemsListFragment.createBundle(NetworkUtils.getBaseServerUrl("workouts", "classes"), getCurrentDate()),
                        getString(R.string.videos), null))));
        mAddWorkoutButton.setOnClickListener(v -> startAfterMenuClosed(() ->
                UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS,
                        GenericItemsListFragment.createBundle(NetworkUtils.getBaseServerUrl("workouts"), getCurrentDate()),
                        getString(R.string.main_menu_item_workout), null))));
        mAddProgramButton.setOnClickListener(v -> startAfterMenuClosed(() ->
                UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS,
                        GenericItemsListFragment.createBundle(NetworkUtils.getBaseServerUrl("programs"), getCurrentDate()),
                        getString(R.string.programs), null))));
    }

    /**
     * Closes the menu, then runs the action once the closing has started, if the fragment is still
     * there.
     */
    private void startAfterMenuClosed(Runnable action) {
        // A filtered click neither closes the menu nor runs the action. The action is posted on
        // the menu view, and the isAdded check drops it if the fragment left during the delay.
        if (mMultiClicksFilter.isClickEnable()) {
            mFloatingActionButtonView.close(true);
            mFloatingActionButtonView.postDelayed(() -> {
                if (isAdded()) {
                    action.run();
                }
            }, DELAY_START_ACTIVITY);
        }
    }

    private void addFreeTraining() {
        // The date is taken when the dialog opens, so the wizard gets that day even if the user
        // changes page while typing the name.
        final String planDate = getCurrentDate();
        TrainingTextDialogFragment.Builder dialog = new TrainingTextDialogFragment.Builder(getActivity());
        // The dialog is held through a weak reference, so this field does not keep it alive.
        mCurrentDialogFragment = new WeakReference<>(dialog
                .setTitle(getString(R.string.training_name))
                .setTextHint(getString(R.string.training_name_hint))
                .setMaxChars(60)
                .setMinChars(3)
                .setFormatInputFilter(new TrainingNameInputFilter())
                .setErrorMinCharsResId(R.string.error_training_name_too_short)
                .setOnActionDialogSelectedListener(new TrainingTextDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onPositiveClick(String name, String comment) {
                        // Only the two-argument click acts: the comment is dropped and the name is
                        // kept until the wizard's result arrives.
                        mFreeTrainingName = name;
                        UIUtils.hideKeyboard(getActivity());
                        // Started for a result under REQUEST_CODE_PLAN_FREE_TRAINING, the code
                        // that onActivityResult checks.
                        UIUtils.startActivityForResultFade(BaseTrainingCalendarFragment.this,
                                PlanWizardActivity.newInstance(2, planDate, null, false, null),
                                REQUEST_CODE_PLAN_FREE_TRAINING);
                    }

                    @Override
                    public void onPositiveClick(String name) {
                    }

                    @Override
                    public void onCancelClick() {
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                })
                .create());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignored unless the fragment is attached and the result has the plan request code,
        // RESULT_OK and data. A cancelled wizard queues nothing.
        if (isAdded() && requestCode == REQUEST_CODE_PLAN_FREE_TRAINING && resultCode == Activity.RESULT_OK && data != null) {
            AddTrainingRequestParams params = data.getParcelableExtra("plan_result");
            if (params != null) {
                if (NetworkUtils.isConnectivityAvailable()) {
                    showWaitingPopup();
                    ContentState state = TimeUnits.isPastFromNow(params.datetime, params.date) ?
                            ContentState.FINISHED : ContentState.TODO;
                    MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.addFreeTraining(
                            mUniqueId, params.datetime, params.date, mFreeTrainingName, params.activityTypeId, state, -1L));
                } else {
                    showErrorMessage(getString(R.string.no_internet_connection_subtitle));
                }
            }
        }
        // super runs for every result, including the one handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A free training added from this screen opens its form.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingJob.AddTrainingEvent event) {
        // Only jobs queued by this screen pass. The current dialog is destroyed first, whatever
        // the outcome.
        if (event.mUniqueId == mUniqueId) {
            destroyCurrentDialog();
            // A success without a training neither opens the form nor shows an error.
            if (event.mIsSuccessful && event.mTraining != null) {
                UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.TRAINING,
                        TrainingForm.createBundle(event.mTraining.getId(true), event.mTraining.getName())));
            } else if (!event.mIsSuccessful) {
                showErrorMessage(getString(R.string.generic_error));
            }
        }
    }
}
