/*
 * Runs in one of two modes, chosen by which createBundle built the extras. With a marshalled
 * Training it edits that activity; with a date it adds a new one. onCreate copies the extras into
 * fields before super.onCreate, and the one-page ActivityPagerAdapter uses those fields to fill
 * the ActivityMainStepView. The type is picked in a GenericActivity showing ActivityTypesFragment
 * and comes back through SelectActivityTypeEvent. save reads the step view, queues either
 * TrainingJob.updateActivity or TrainingJob.addActivity on the job manager, then exits.
 */
package com.nornetia.ui.activity.wizard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.training.TrainingJob;
import com.nornetia.model.ContentState;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.training.Training;
import com.nornetia.ui.event.SelectActivityTypeEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.wizard.WizardActivity;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.UIUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One-step wizard adding an activity (not a workout) to the diary on a date, or editing, or
 * finishing, an existing one: type, name, date and time, duration, distance, steps and energy.
 * Saving queues the add or update job and closes the wizard.
 */
public class ActivityWizardActivity extends WizardActivity implements ActivityMainStepView.OnActivityListener {

    /**
     * These keys are shared by both createBundle variants and by onCreate.
     */
    private static final String BUNDLE_KEY_UNIQUE_ID = "activity_unique_id";
    private static final String BUNDLE_KEY_TRAINING = "training";
    private static final String BUNDLE_KEY_FORCE_TO_FINISH = "force_to_finish";
    private static final String BUNDLE_KEY_USER_TARGET_ID = "user_target_id";
    private static final String BUNDLE_KEY_DATE = "date";

    /**
     * -1 when the extras carry no id.
     */
    private long mCallerUniqueId;
    private Training mTraining;
    private boolean mForceToFinish;
    /**
     * The add bundle stores -1, and -1 is also the default when the key is absent. The value is
     * passed unchanged to both jobs.
     */
    private long mUserTargetId;
    private String mDate;

    /**
     * Edits the given activity; forceToFinish marks it finished when saved.
     */
    public static Bundle createBundle(long uniqueId, Training training, boolean forceToFinish, long userTargetId) {
        Bundle bundle = new Bundle();
        bundle.putLong(BUNDLE_KEY_UNIQUE_ID, uniqueId);
        // The training is stored as bytes and rebuilt in onCreate with Training.CREATOR.
        bundle.putByteArray(BUNDLE_KEY_TRAINING, ParcelableUtils.marshall(training));
        bundle.putBoolean(BUNDLE_KEY_FORCE_TO_FINISH, forceToFinish);
        bundle.putLong(BUNDLE_KEY_USER_TARGET_ID, userTargetId);
        return bundle;
    }

    /**
     * Adds a new activity of the logged user on the given server date.
     */
    public static Bundle createBundle(long uniqueId, String date) {
        Bundle bundle = new Bundle();
        bundle.putLong(BUNDLE_KEY_UNIQUE_ID, uniqueId);
        bundle.putString(BUNDLE_KEY_DATE, date);
        // The add bundle has no training key, so mTraining stays null and the wizard runs in add
        // mode.
        bundle.putLong(BUNDLE_KEY_USER_TARGET_ID, -1L);
        return bundle;
    }

    public static Intent newInstance(Bundle args) {
        Intent intent = new Intent(MyApplication.getInstance(), ActivityWizardActivity.class);
        intent.putExtras(args);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super builds the step from them.
        Bundle args = getIntent().getExtras();
        mCallerUniqueId = args.getLong(BUNDLE_KEY_UNIQUE_ID, -1L);
        mForceToFinish = args.getBoolean(BUNDLE_KEY_FORCE_TO_FINISH, false);
        mUserTargetId = args.getLong(BUNDLE_KEY_USER_TARGET_ID, -1L);
        mDate = args.getString(BUNDLE_KEY_DATE);
        // Only the edit bundle has this key. A null mTraining selects the action label, the step
        // content and the job that save queues.
        if (args.containsKey(BUNDLE_KEY_TRAINING)) {
            mTraining = ParcelableUtils.unmarshall(args.getByteArray(BUNDLE_KEY_TRAINING), Training.CREATOR);
        }
        super.onCreate(savedInstanceState);
        setTitle("");
    }

    @Override
    protected WizardAppearanceType getWizardType() {
        return WizardAppearanceType.VERSION_2;
    }

    @Override
    protected WizardPagerAdapter createAdapter() {
        return new ActivityPagerAdapter(this);
    }

    @Override
    protected void doUserAction(int currentStep) {
        goNextStep();
    }

    @Override
    protected String getActionName(int step) {
        // Edit mode shows the validate label; add mode shows the add label.
        return getString(mTraining != null ? R.string.validate : R.string.add_activity_training);
    }

    @Override
    protected String getStepTitle(int step) {
        return getString(R.string.add_activity_training);
    }

    @Override
    public void editActivityTypes() {
        if (mMultiClicksFilter.isClickEnable()) {
            // If the step view is not found, a null id is passed and the list opens with no
            // current type.
            ActivityMainStepView stepView = (ActivityMainStepView) getStepViewById(R.id.activity_main_step);
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.ACTIVITY_TYPES,
                    ActivityTypesFragment.createBundle(stepView != null ? stepView.getActivityTypeId() : null),
                    getString(R.string.activities), null));
        }
    }

    /**
     * Receives the type posted by ActivityTypesFragment. The event is ignored when the step view
     * is not found or the type is null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectActivityTypeEvent event) {
        ActivityMainStepView stepView = (ActivityMainStepView) getStepViewById(R.id.activity_main_step);
        if (stepView != null && event.mActivityType != null) {
            stepView.setActivityType(event.mActivityType);
        }
    }

    @Override
    protected void save() {
        ActivityMainStepView stepView = (ActivityMainStepView) getStepViewById(R.id.activity_main_step);
        // Without the step view nothing is queued and the wizard stays open.
        if (stepView == null) {
            return;
        }
        if (mTraining != null) {
            // forceToFinish overrides the training's state with FINISHED; otherwise its state is
            // kept. The update keeps the training's own id, date, time and description. Only the
            // type, name, duration, distance, unit, steps and energy come from the step view.
            ContentState state = mForceToFinish ? ContentState.FINISHED : mTraining.state;
            MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.updateActivity(mCallerUniqueId,
                    mTraining.getId(), mTraining.getDateTime(), mTraining.getDate(), stepView.getActivityTypeId(),
                    stepView.getName(), stepView.getDuration(), stepView.getDistance(), stepView.isMeters(),
                    stepView.getSteps(), stepView.getEnergy(), mTraining.description, state, mUserTargetId));
        } else {
            // An activity dated in the past is logged as done, a future one is planned.
            boolean isPast = (stepView.getDateTime() != null)
                    ? TimeUnits.isPastFromNow(stepView.getDateTime())
                    : TimeUnits.isPast(stepView.getDate());
            MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.addActivity(mCallerUniqueId,
                    stepView.getDateTime(), stepView.getDate(), stepView.getActivityTypeId(), stepView.getName(),
                    stepView.getDuration(), stepView.getDistance(), stepView.isMeters(), stepView.getSteps(),
                    stepView.getEnergy(), null, isPast ? ContentState.FINISHED : ContentState.TODO, mUserTargetId));
        }
        // The job runs in the background, so the wizard closes before the save is known to have
        // succeeded.
        exit();
    }

    private class ActivityPagerAdapter extends WizardPagerAdapter {

        ActivityPagerAdapter(Context context) {
            super(context);
        }

        @Override
        protected View instantiateView(int position) {
            ActivityMainStepView stepView = new ActivityMainStepView(getContext());
            stepView.setId(R.id.activity_main_step);
            if (mTraining != null) {
                stepView.setTraining(mTraining, mForceToFinish);
            } else {
                // With no date in the extras, today's date is used, converted to the server
                // format.
                stepView.setDate(mDate != null ? mDate : TimeUnits.dateTimeToDateServer(org.joda.time.DateTime.now()));
                stepView.setTraining(null, false);
            }
            return stepView;
        }

        @Override
        public int getCount() {
            // The wizard has one page, holding the one ActivityMainStepView.
            return 1;
        }
    }
}
