/*
 * Shows the summary of one training and lets the user edit parts of it before saving. Two Training
 * objects are kept: mSrcTraining, which comes from the arguments or from a TrainingJob.getTraining
 * fetch, and mUpdatedTraining, an editable copy that every dialog and toggle writes into.
 * onViewCreated reads the arguments and wires the rows, then loading starts after a short delay
 * and ends in refreshResume(true), which builds the copy and either marks the training finished
 * through a job or fills the rows directly. Saving goes through validate, which queues score and
 * training update jobs. Their results, and any edits made on other screens, arrive as EventBus
 * events handled below, which update the copies and the rows.
 */
package com.nornetia.ui.training;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.training.BaseTrainingJob;
import com.nornetia.jobs.training.TrainingJob;
import com.nornetia.jobs.training.TrainingPartJob;
import com.nornetia.model.ContentState;
import com.nornetia.model.DistanceUnits;
import com.nornetia.model.EnergyUnits;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.WeightUnits;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.model.training.Training;
import com.nornetia.model.training.TrainingDifficulty;
import com.nornetia.model.training.TrainingLeaderBoard;
import com.nornetia.model.training.TrainingLocation;
import com.nornetia.model.training.TrainingPart;
import com.nornetia.model.training.TrainingPartWod;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserCompact;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.dialog.BaseNumberPickerDialogFragment;
import com.nornetia.ui.dialog.EnergyEditTextDialogFragment;
import com.nornetia.ui.dialog.ListDialogFragment;
import com.nornetia.ui.dialog.TextDialogFragment;
import com.nornetia.ui.dialog.TimeDialogFragment;
import com.nornetia.ui.dialog.TrainingNameInputFilter;
import com.nornetia.ui.event.RefreshDiaryTrainingEvent;
import com.nornetia.ui.event.RefreshNoteEditionEvent;
import com.nornetia.ui.event.RefreshTrainingEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.util.MultiWSCallsFilter;
import com.nornetia.ui.widget.ToggleIconView;
import com.nornetia.ui.widget.editor.NoteEditorFragment;
import com.nornetia.util.ColorUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Extends BaseTrainingResumeFragment, which supplies the shared views and helpers used here
 * (mDefaultView, mMainLayout, mNameLayout, mNameTextView, mStateTextView, mMultiClicksFilter,
 * mCurrentDialogFragment, mUniqueId) and declares the isEquals and validate hooks overridden
 * below.
 */
public class TrainingResumeFragment extends BaseTrainingResumeFragment {
    /**
     * Argument keys written by createBundle and read back in onViewCreated; the training id and
     * user keys are written as literals ("training_id", "user_preview"), so both sides must keep
     * the same spelling.
     */
    private static final String BUNDLE_KEY_TRAINING = "training";
    private static final String BUNDLE_KEY_IS_FAKE_TRAINING = "is_fake_training";
    /**
     * The stored value is -1 when there is no target user, and the post screen after a save can
     * only open while it stays -1.
     */
    public static final String BUNDLE_KEY_USER_TARGET_ID = "user_target_id";
    private static final String BUNDLE_KEY_FROM = "from";
    private static final String BUNDLE_KEY_TITLE_BOTTOM_BUTTON = "title_bottom_button";

    /**
     * Origin codes stored under BUNDLE_KEY_FROM. They decide whether validate sends to the server,
     * whether isEquals can be true, whether back is blocked, and whether refreshResume(true)
     * queues the job that marks the training finished.
     */
    public static final int FROM_TRAINING_RUNNER = 1;
    public static final int FROM_COMPLETE_YOUR_SCORE = 2;
    public static final int FROM_OTHER = 3;

    /**
     * Keys for mMultiWSCallsFilter. The post-save answer and the fetched training are each checked
     * against their own key before they are acted on.
     */
    private static final int SHOW_POST = 1;
    private static final int GET_TRAINING = 2;

    private MultiWSCallsFilter mMultiWSCallsFilter = new MultiWSCallsFilter();
    private static final String TAG = LogUtils.makeLogTag(TrainingResumeFragment.class);

    public static final String NAME = "TrainingResumeFragment";

    private String mTrainingId;
    /**
     * Baseline for isEquals, and the source of the read-only values shown in the rows: points,
     * records, date, weight and distance.
     */
    private Training mSrcTraining;
    /**
     * Stays null until refreshResume(true) creates it from mSrcTraining or onViewCreated restores
     * it from saved state. validate(boolean) reads every field it sends from this copy.
     */
    private Training mUpdatedTraining;
    /**
     * Starts from the bundle, but is recomputed each time the duration dialog confirms a value.
     * While it is true, back is not blocked and no post screen opens after saving.
     */
    private boolean mIsFakeTraining = false;
    /**
     * Keeps the value -1 unless a target user was passed in. It is forwarded to every job and
     * score or leaderboard screen opened from here.
     */
    private long mUserTargetId = -1;

    private UserCompact mUser;
    private int mFrom;
    /**
     * When this is non-empty, it replaces the titles of both bottom bar buttons.
     */
    private String mTitleBottomButton;

    // Views
    private LinearLayoutCompat mRootView;
    private View mFavoriteButton;
    private ToggleIconView mFavoriteIconButton;
    private View mUpdateNextWorkoutsButton;
    private ToggleIconView mUpdateNextWorkoutsIconButton;
    private TrainingResumeButtonView mDateButton;

    private TrainingResumeButtonView mPointsButton;
    private TrainingResumeButtonView mRecordsButton;

    private TrainingResumeButtonView mEnergyButton;
    private TrainingResumeButtonView mWeightButton;
    private TrainingResumeButtonView mDurationButton;
    private TrainingResumeButtonView mDistanceButton;
    private TrainingResumeButtonView mDifficultyButton;
    private TrainingResumeButtonView mLocationButton;
    private TrainingResumeButtonView mNotesButton;

    private LinearLayoutCompat mWodsContainer;

    /**
     * {@link #NAME}
     */
    public static Bundle createBundle(Training training, int from, UserCompact user, boolean is_fake_training, long userTargetId) {
        // Builds arguments around an already loaded Training, so the screen shows it at once
        // without fetching.
        return createBundle(training, null, from, user, is_fake_training, userTargetId);
    }

    /**
     * {@link #NAME}
     */
    public static Bundle createBundle(String trainingId, int from, UserCompact user, boolean is_fake_training, long userTargetId) {
        // Passes only an id. The main layout stays invisible until refreshResume(true) fetches the
        // training with TrainingJob.getTraining.
        return createBundle(null, trainingId, from, user, is_fake_training, userTargetId);
    }

    /**
     * {@link #NAME}
     */
    public static Bundle createBundle(String trainingId, int from, UserCompact user, boolean is_fake_training, String titleFooterButton, long userTargetId) {
        // Same as the id-only variant, plus a label used for both bottom bar buttons.
        return createBundle(null, trainingId, from, user, is_fake_training, titleFooterButton, userTargetId);
    }

    private static Bundle createBundle(Training training, String trainingId, int from, UserCompact user, boolean is_fake_training, long userTargetId) {
        return createBundle(training, trainingId, from, user, is_fake_training, null, userTargetId);
    }

    /**
     * The Training is marshalled to bytes with ParcelableUtils, and the user is wrapped in a new
     * UserCompact before marshalling. The id and the footer title are stored only when non-empty,
     * so later reads get the null default when they are absent.
     */
    private static Bundle createBundle(Training training, String trainingId, int from, UserCompact user, boolean is_fake_training, String titleFooterButton, long userTargetId) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(trainingId))
            bundle.putString("training_id", trainingId);
        if (training != null)
            bundle.putByteArray(BUNDLE_KEY_TRAINING, ParcelableUtils.marshall(training));
        bundle.putInt(BUNDLE_KEY_FROM, from);
        bundle.putLong(BUNDLE_KEY_USER_TARGET_ID, userTargetId);
        bundle.putByteArray("user_preview", ParcelableUtils.marshall(new UserCompact(user)));
        bundle.putBoolean(BUNDLE_KEY_IS_FAKE_TRAINING, is_fake_training);
        if (!TextUtils.isEmpty(titleFooterButton))
            bundle.putString(BUNDLE_KEY_TITLE_BOTTOM_BUTTON, titleFooterButton);
        return bundle;
    }

    /**
     * The arguments should come from a createBundle overload, because onViewCreated reads the keys
     * those methods write.
     */
    public static TrainingResumeFragment newInstance(Bundle args) {
        TrainingResumeFragment fragment = new TrainingResumeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the edited copy is saved. The source comes back from the arguments on recreation,
        // so unsaved edits survive a configuration change.
        if (mUpdatedTraining != null) {
            outState.putByteArray("mUpdatedTraining", ParcelableUtils.marshall(mUpdatedTraining));
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args.containsKey(BUNDLE_KEY_TRAINING))
            mSrcTraining = ParcelableUtils.unmarshall(args.getByteArray(BUNDLE_KEY_TRAINING), Training.CREATOR);
        // Views
        mDefaultView.setVisibility(mSrcTraining != null ? View.INVISIBLE : View.VISIBLE);
        // With a passed Training, the main layout shows at once and the default view, which
        // carries the retry action, is hidden. With only an id it is the other way round until a
        // fetch succeeds.
        mMainLayout.setVisibility(mSrcTraining != null ? View.VISIBLE : View.INVISIBLE);
        // getString returns null when createBundle skipped an empty id.
        mTrainingId = args.getString("training_id", null);
        mIsFakeTraining = args.getBoolean(BUNDLE_KEY_IS_FAKE_TRAINING);
        mTitleBottomButton = args.getString(BUNDLE_KEY_TITLE_BOTTOM_BUTTON, null);
        mFrom = args.getInt(BUNDLE_KEY_FROM);
        // Falls back to -1 when the key is absent.
        mUserTargetId = args.getLong(BUNDLE_KEY_USER_TARGET_ID, -1);

        mUser = ParcelableUtils.unmarshall(args.getByteArray("user_preview"), UserCompact.CREATOR);
        // mRootView's children are later addressed by position (0 and 2) in refreshResume, so the
        // order of its children in the layout matters.
        mRootView = view.findViewById(R.id.root_child);
        mFavoriteButton = view.findViewById(R.id.favorite);
        mFavoriteIconButton = view.findViewById(R.id.favorite_icon);
        mUpdateNextWorkoutsButton = view.findViewById(R.id.update_next_workouts);
        mUpdateNextWorkoutsIconButton = view.findViewById(R.id.update_next_workouts_icon);
        mDateButton = view.findViewById(R.id.date);
        mPointsButton = view.findViewById(R.id.points);
        mRecordsButton = view.findViewById(R.id.records);
        mEnergyButton = view.findViewById(R.id.energy);
        mWeightButton = view.findViewById(R.id.weight);
        mDistanceButton = view.findViewById(R.id.distance);
        mDurationButton = view.findViewById(R.id.duration);
        mDifficultyButton = view.findViewById(R.id.difficulty);
        mLocationButton = view.findViewById(R.id.location);
        mNotesButton = view.findViewById(R.id.notes);
        mWodsContainer = view.findViewById(R.id.wods_container);

        // The edited copy is restored here, and refreshResume(true) keeps it after the 250 ms
        // handler.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("mUpdatedTraining"))
                mUpdatedTraining = ParcelableUtils.unmarshall(savedInstanceState.getByteArray("mUpdatedTraining"), Training.CREATOR);
        }

        // Update_next_workouts
        mUpdateNextWorkoutsButton.setOnClickListener((v) -> onUpdateNextWorkoutsClick());
        // The text button and the icon share one handler, so a tap on either flips the flag
        // exactly once.
        mUpdateNextWorkoutsIconButton.setOnClickListener((v) -> onUpdateNextWorkoutsClick());
        // Both toggles use the theme's first accent colour as their filled colour.
        mUpdateNextWorkoutsIconButton.setOnFillColor(ColorUtils.getThemeAccent1Color(getContext()));
        mFavoriteIconButton.setOnFillColor(ColorUtils.getThemeAccent1Color(getContext()));

        // Favorite
        mFavoriteButton.setOnClickListener((v) -> onFavoriteClick());
        mFavoriteIconButton.setOnClickListener((v) -> onFavoriteClick());

        // Name
        mNameLayout.setOnClickListener((v) -> {
            // Every editing handler opens its dialog only when mMultiClicksFilter allows the
            // click. The dialog is held through a WeakReference in mCurrentDialogFragment, so this
            // fragment does not keep it alive.
            if (mMultiClicksFilter.isClickEnable()) {
                TextDialogFragment.Builder builder = new TextDialogFragment.Builder(TrainingResumeFragment.this.getActivity());
                // Accepts 3 to 60 characters passed through TrainingNameInputFilter. A shorter
                // name shows error_training_name_too_short, and the dialog starts from the copy's
                // current name.
                mCurrentDialogFragment = new WeakReference<>(builder
                        .setTitle(getString(R.string.training_name))
                        .setTextHint(getString(R.string.training_name_hint))
                        .setMaxChars(60)
                        .setMinChars(3)
                        .setFormatInputFilter(new TrainingNameInputFilter())
                        .setText(mUpdatedTraining.getName())
                        .setErrorMinCharsResId(R.string.error_training_name_too_short)
                        .setOnActionDialogSelectedListener(new TextDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onPositiveClick(String name) {
                                // Only the copy and the visible name change. Every edit handler in
                                // this class ends with refreshPersistentFooter so the footer
                                // reflects the changed copy.
                                mUpdatedTraining.name = name;
                                mNameTextView.setText(name);
                                refreshPersistentFooter();
                            }

                            @Override
                            public void onNegativeClick() {

                            }

                            @Override
                            public void onCancelClick() {

                            }
                        }).create());
            }
        });

        // Points
        mPointsButton.setIcon(R.drawable.ic_points);
        // Points, records and date are display-only. setAction(false, null) gives them no click
        // handler, and their values come from mSrcTraining in refreshResume(false).
        mPointsButton.setAction(false, null);
        // Hidden entirely when the HelpUtils label check returns true.
        mPointsButton.setVisibility(HelpUtils.isAppartFitnessWhiteLabel() ? View.GONE : View.VISIBLE);

        // Records
        mRecordsButton.setIcon(R.drawable.ic_trophy);
        mRecordsButton.setAction(false, null);

        // Date
        mDateButton.setIcon(R.drawable.ic_today);
        mDateButton.setAction(false, null);

        // Energy
        mEnergyButton.setIcon(R.drawable.ic_energy);
        // The dialog is pre-filled with the copy's energy string.
        mEnergyButton.setAction(true, (v) -> {
            if (mMultiClicksFilter.isClickEnable()) {
                EnergyEditTextDialogFragment.Builder builder = new EnergyEditTextDialogFragment.Builder(TrainingResumeFragment.this.getActivity());
                mCurrentDialogFragment = new WeakReference<>(builder
                        .setTitle(getString(R.string.energy))
                        .setup(mUpdatedTraining.energy, false)
                        .setOnActionDialogSelectedListener(new EnergyEditTextDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onPositiveClick(String energy) {
                                // Empty input is ignored, and onClearClick does nothing, so
                                // confirming an empty field keeps the previous energy.
                                if (!TextUtils.isEmpty(energy)) {
                                    mUpdatedTraining.energy = energy;
                                    // The title shows the value through EnergyUnits, followed by
                                    // the abbreviation of the user's current energy unit.
                                    mEnergyButton.setTitle(EnergyUnits.toString(energy, false), EnergyUnits.getCurrentEnergyUnit().toAbbrString());
                                    refreshPersistentFooter();
                                }
                            }

                            @Override
                            public void onClearClick() {

                            }

                            @Override
                            public void onNegativeClick() {

                            }

                            @Override
                            public void onCancelClick() {

                            }
                        }).create());
            }
        });

        // Weight
        mWeightButton.setIcon(R.drawable.ic_weight);
        // Weight and distance are read-only rows whose values come from mSrcTraining. Both are
        // hidden for non-body-building trainings.
        mWeightButton.setHint(getString(R.string.weight));
        mWeightButton.setAction(false, null);

        // Duration
        mDurationButton.setIcon(R.drawable.ic_timer);
        // The picker starts from the copy's duration, which is a string of seconds.
        mDurationButton.setAction(true, (v) -> {
            if (mMultiClicksFilter.isClickEnable()) {
                TimeDialogFragment.Builder builder = new TimeDialogFragment.Builder(TrainingResumeFragment.this.getActivity());
                mCurrentDialogFragment = new WeakReference<>(builder
                        .setTitle(getString(R.string.duration))
                        .setup(mUpdatedTraining.duration, false, true, null, null, false, null, false)
                        .setOnActionDialogSelectedListener(new BaseNumberPickerDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onPositiveClick(String duration, boolean oldValueIfNotDefined) {
                                mUpdatedTraining.duration = duration;
                                // A confirmed duration under 300 seconds marks the training as
                                // fake. For example, "240" gives 240 < 300, which is true, so no
                                // post screen opens after saving and back is not blocked; "1800"
                                // gives false.
                                mIsFakeTraining = HelpUtils.toInt(duration) < 300;
                                // Formatted with the source's body-building flag, the same call
                                // that refreshResume(false) uses, so both paths show the same
                                // text.
                                mDurationButton.setTitle(TimeUnits.secondsToTrainingDuration(HelpUtils.toInt(duration), mSrcTraining.isBodyBuildingTraining()));
                                refreshPersistentFooter();
                            }

                            @Override
                            public void onClearClick(boolean oldValueIfNotDefined) {

                            }

                            @Override
                            public void onNegativeClick() {

                            }

                            @Override
                            public void onCancelClick() {

                            }
                        }).create());
            }
        });

        // Distance
        mDistanceButton.setIcon(R.drawable.ic_distance);
        mDistanceButton.setHint(getString(R.string.distance));
        mDistanceButton.setAction(false, null);

        // Difficulty
        mDifficultyButton.setIcon(R.drawable.ic_intensity);
        mDifficultyButton.setHint(getString(R.string.difficulty));
        mDifficultyButton.setAction(true, (v) -> {
            if (mMultiClicksFilter.isClickEnable()) {
                FragmentActivity activity = TrainingResumeFragment.this.getActivity();
                // Items are the TrainingDifficulty labels paired with their integer values. The
                // current selection is -1 when the copy has no difficulty yet.
                AppCompatDialogFragment f = new ListDialogFragment.Builder(activity)
                        .setTitle(getString(R.string.difficulty))
                        .setItems(TrainingDifficulty.toStringArray(), TrainingDifficulty.getValues())
                        .setCurrentSelection((mUpdatedTraining.difficulty != null) ? mUpdatedTraining.difficulty.getValue() : -1)
                        .setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onChoiceSelected(int value) {
                                // The chosen integer is mapped back through fromInteger, and the
                                // row title then uses that enum's toString.
                                mUpdatedTraining.difficulty = TrainingDifficulty.fromInteger(value);
                                mDifficultyButton.setTitle(mUpdatedTraining.difficulty.toString());
                                refreshPersistentFooter();
                            }

                            @Override
                            public void onClearClick() {

                            }

                            @Override
                            public void onCancelClick() {

                            }
                        }).create();
                mCurrentDialogFragment = new WeakReference<>(f);
            }
        });

        // Location
        mLocationButton.setIcon(R.drawable.ic_location);
        mLocationButton.setHint(getString(R.string.training_location));
        mLocationButton.setAction(true, (v) -> {
            if (mMultiClicksFilter.isClickEnable()) {
                FragmentActivity activity = TrainingResumeFragment.this.getActivity();
                // Works like the difficulty picker, with TrainingLocation values and -1 when no
                // location is set.
                AppCompatDialogFragment f = new ListDialogFragment.Builder(activity)
                        .setTitle(getString(R.string.training_location))
                        .setItems(TrainingLocation.toStringArray(), TrainingLocation.getValues())
                        .setCurrentSelection((mUpdatedTraining.location != null) ? mUpdatedTraining.location.getValue() : -1)
                        .setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onChoiceSelected(int value) {
                                mUpdatedTraining.location = TrainingLocation.fromInteger(value);
                                mLocationButton.setTitle(mUpdatedTraining.location.toString());
                                refreshPersistentFooter();
                            }

                            @Override
                            public void onClearClick() {

                            }

                            @Override
                            public void onCancelClick() {

                            }
                        }).create();
                mCurrentDialogFragment = new WeakReference<>(f);
            }
        });

        // Notes
        mNotesButton.setIcon(R.drawable.ic_notes);
        // The notes row uses the normal text size in pixels, since its title can be long free text
        // rather than a short value.
        mNotesButton.setTitleTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_normal), false);
        mNotesButton.setHint(getString(R.string.training_notes_hint_for_my_coach));
        mNotesButton.setAction(true, (v) -> {
            // Opens the note editor in a GenericActivity keyed by mUniqueId, with a 1000-character
            // limit and the copy's description as the starting text. The result comes back as a
            // RefreshNoteEditionEvent with that same id.
            if (mMultiClicksFilter.isClickEnable())
                UIUtils.startActivityFade(TrainingResumeFragment.this, GenericActivity.newInstance(GenericActivity.GenericType.NOTE_EDITION,
                        NoteEditorFragment.createBundle(mUniqueId, getString(R.string.my_notes_for_my_coach), "",
                                mUpdatedTraining.description, getString(R.string.training_notes_hint_for_my_coach),
                                1000, false, false)));
        });

        // Default view
        mDefaultView.setOnClickRetryConnectionListener(v -> MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.getTraining(mUser, mTrainingId, mUserTargetId)));

        // Loading is deferred by 250 ms through the base class handler, which leads to
        // startDataLoading. The retry listener set just above queues the same fetch that
        // refreshResume(true) uses when no training is loaded.
        startDataLoadingHandler(250);
    }

    @Override
    protected int getContainerLayoutResource() {
        return R.layout.fragment_training_resume;
    }

    @Override
    protected void startDataLoading() {
        // Always takes the initializing branch, which builds the copy or fetches the training.
        refreshResume(true);
    }

    @Override
    public void exit() {
        // The diary event is posted before the base class leaves the screen.
        refreshDiary();
        super.exit();
    }

    /**
     * Posts RefreshDiaryTrainingEvent with the training's date only when the source is loaded and
     * isEquals holds. That never happens from the runner, and otherwise only when the copy matches
     * the source.
     */
    private void refreshDiary() {
        // Update UI
        if (mSrcTraining != null && isEquals())
            EventBus.getDefault().post(new RefreshDiaryTrainingEvent(mSrcTraining.getDate()));
    }

    @Override
    protected String getBottomBarButtonCancelTitle() {
        // Both bottom bar buttons share the custom title when one was passed. Otherwise each falls
        // back to the base class title.
        return !TextUtils.isEmpty(mTitleBottomButton) ? mTitleBottomButton : super.getBottomBarButtonCancelTitle();
    }

    @Override
    protected String getBottomBarButtonValidateTitle() {
        return !TextUtils.isEmpty(mTitleBottomButton) ? mTitleBottomButton : super.getBottomBarButtonValidateTitle();
    }

    // ========== Events ========== //

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingJob.GetTrainingEvent event) {
        // Fetch results for any training arrive here. Only the one whose id matches mTrainingId,
        // compared null-safely with StringUtils.equals, is handled, and only if the GET_TRAINING
        // filter allows it.
        LogUtils.LOGD(TAG, "GetTrainingEventJob received #" + event.mTrainingId);

        if (StringUtils.equals(mTrainingId, event.mTrainingId) && mMultiWSCallsFilter.isCallEnable(GET_TRAINING)) {
            if (event.mIsSuccessful) {
                // The fetched training becomes the source, and re-running the initializing branch
                // creates the copy and fills the screen.
                mSrcTraining = event.mTraining;
                mDefaultView.adviseDataTreatment(true);
                refreshResume(true);
            } else {
                // A failed fetch tells the default view and leaves the screen.
                mDefaultView.adviseDataTreatment(false);
                exit();
            }
        }
    }

    /**
     * The toggle is allowed only when the logged user has canSetFavorite; otherwise an unlock
     * prompt is shown. The icon state and the copy's flag flip together, starting from the state
     * set in refreshResume(true).
     */
    private void onFavoriteClick() {
        // Favorite
        if (User.getLoggedUser().canSetFavorite) {
            mFavoriteIconButton.setState(!mFavoriteIconButton.getState());
            mUpdatedTraining.isFavorite = !mUpdatedTraining.isFavorite;
            refreshPersistentFooter();
        } else
            unlockFeature(getString(R.string.unlock_feature), getString(R.string.unlock_feature_favorite_training));
    }

    /**
     * Same pattern as favorites, gated by canAutomaticallyUpdateNextTraining and flipping the
     * copy's updateNextWorkouts.
     */
    private void onUpdateNextWorkoutsClick() {
        // Update next workouts
        if (User.getLoggedUser().canAutomaticallyUpdateNextTraining) {
            mUpdateNextWorkoutsIconButton.setState(!mUpdateNextWorkoutsIconButton.getState());
            mUpdatedTraining.updateNextWorkouts = !mUpdatedTraining.updateNextWorkouts;
            refreshPersistentFooter();
        } else
            unlockFeature(getString(R.string.unlock_feature), getString(R.string.unlock_feature_update_next_workouts));
    }

    private void setupWodsContainer() {
        // Rebuilds the rows from scratch. Only WOD parts that are finished or canceled get a row,
        // each after setVariationAccordingScore. For example, the parts [WOD finished, WOD in
        // progress, non-WOD finished] yield one row.
        mWodsContainer.removeAllViews();
        if (mUpdatedTraining.training != null && mUpdatedTraining.training.parts != null) {
            for (TrainingPart part : mUpdatedTraining.training.parts)
                if (part instanceof TrainingPartWod && (part.state == ContentState.FINISHED || part.state == ContentState.CANCELED)) {
                    ((TrainingPartWod) part).setVariationAccordingScore();
                    addWodResumeButton(part);
                }
        }
    }

    private void addWodResumeButton(TrainingPart part) {
        // The container is made visible only here, so it shows once at least one row is added.
        mWodsContainer.setVisibility(View.VISIBLE);
        TrainingWodResumeButtonView trb = new TrainingWodResumeButtonView(TrainingResumeFragment.this.getContext());
        // The tag is the same part object held in the copy's parts list. updateTrainingPart finds
        // the row by this tag's id and merges into that object.
        trb.setTag(part);
        mWodsContainer.addView(trb);
        // Opens the score editor for this part of the source training. Its edits come back as
        // EditWodScoreEvent.
        trb.setScoreClickListener(v -> {
            if (mMultiClicksFilter.isClickEnable()) {
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.TRAINING_PART_SCORE,
                        TrainingPartWodScoreFragment.createBundle(mSrcTraining.getId(), part, 2, false, true, mUserTargetId)));
            }
        });
        // Builds the leaderboard screen from the part's TrainingLeaderBoard and level type. The
        // source training's name and the part type are passed along as extra GenericActivity
        // arguments.
        trb.setRankingClickListener(v -> {
            if (mMultiClicksFilter.isClickEnable()) {
                TrainingPartWod trainingPartWod = (TrainingPartWod) part;
                TrainingLeaderBoard leaderBoard = trainingPartWod.getLeaderBoard();
                UIUtils.startActivityFade(getActivity(),
                        GenericActivity.newInstance(GenericActivity.GenericType.WOD_LEADERBOARD_RANKING,
                                WodLeaderBoardFragment.createBundle(mSrcTraining.getId(),
                                        leaderBoard.isPartIdFromTrainingPart(),
                                        leaderBoard.getPartId(),
                                        leaderBoard,
                                        trainingPartWod.levelType),
                                mSrcTraining.getName(),
                                part.type.toString()));
            }
        });
        // Fills the row from the part once when it is added; later changes go through
        // updateTrainingPart.
        trb.refreshResume(part);
    }

    @Subscribe
    public void onEvent(EditWodScoreEvent event) {
        // Without a threadMode, EventBus delivers this on the posting thread. The matching WOD
        // part in the copy is flagged with scoreUpdatedFromTrainingResume, which validate(boolean)
        // uses to pick which scores to send. The search stops at the first WOD whose id matches.
        if (mUpdatedTraining.training != null) {
            for (TrainingPart part : mUpdatedTraining.training.parts) {
                if (StringUtils.equals(part.getId(), event.mTrainingPart.getId())) {
                    if (part instanceof TrainingPartWod) {
                        ((TrainingPartWod) part).scoreUpdatedFromTrainingResume = true;
                        break;
                    }
                }
            }
        }

        // Passes false, so the row is refreshed but no RefreshTrainingEvent is posted for a score
        // edited here.
        updateTrainingPart(event.mTrainingId, event.mTrainingPart, false);
        refreshPersistentFooter();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingPartJob.UpdateTrainingPartEventJob event) {
        // Part updates from a job refresh the row and also post RefreshTrainingEvent.
        updateTrainingPart(event.mTrainingId, event.mTrainingPart, true);
    }

    private void updateTrainingPart(String trainingId, TrainingPart trainingPart, boolean refreshTraining) {
        // Updates for other trainings are ignored.
        if (!mSrcTraining.getId().equals(trainingId))
            return;

        LogUtils.LOGD(TAG, "updateTrainingPart received #" + mSrcTraining.getId());

        // Every child is cast to TrainingWodResumeButtonView, so the container must hold only rows
        // added by addWodResumeButton.
        if (mWodsContainer != null)
            for (int i = 0; i < mWodsContainer.getChildCount(); i++) {
                TrainingWodResumeButtonView tView = (TrainingWodResumeButtonView) mWodsContainer.getChildAt(i);
                if (((TrainingPart) tView.getTag()).getId().equals(trainingPart.getId())) {
                    // The row is redrawn from the new part, and the new data is merged into the
                    // tag object through consolidate. Because the tag is the copy's own part, the
                    // copy stays in step.
                    tView.refreshResume(trainingPart);
                    ((TrainingPart) tView.getTag()).consolidate(trainingPart);
                    // The event carries the source's id, state and favorite flag. Handling stops
                    // at the first row whose id matches.
                    if (refreshTraining)
                        EventBus.getDefault().post(new RefreshTrainingEvent(mUniqueId, false, mSrcTraining.getId(), mSrcTraining.state, mSrcTraining.isFavorite, false));
                    return;
                }
            }
    }

    @Subscribe
    public void onEvent(RefreshNoteEditionEvent event) {
        LogUtils.LOGD(TAG, "RefreshNoteEditionEvent received");
        // Only a note from the editor opened by this screen, matched by mUniqueId, is applied to
        // the copy.
        if (event.mUniqueId == mUniqueId) {
            LogUtils.LOGD(TAG, "Update training notes #" + mSrcTraining.getId());
            mUpdatedTraining.description = event.mNote;
            mNotesButton.setTitle(mUpdatedTraining.description);
            refreshPersistentFooter();
        }
    }

    // ========== Methods ========== //

    @Override
    protected boolean isEquals() {
        // Always false from the runner, so a runner training is treated as changed. Otherwise the
        // copy is compared with the source through Training.equals.
        return mFrom != FROM_TRAINING_RUNNER && mUpdatedTraining.equals(mSrcTraining);
    }

    @Override
    protected void validate() {
        // The runner and complete-your-score origins save to the server; FROM_OTHER saves locally
        // and exits at once. For example, mFrom = 2 sets sendToServer to true, and with no
        // connectivity an error message is shown and no job is queued.
        boolean sendToServer = mFrom == FROM_TRAINING_RUNNER || mFrom == FROM_COMPLETE_YOUR_SCORE;
        // Both fields are cleared on the source on every path, before it is handed to
        // TrainingJob.updateTraining. After this, the date row falls back to getDateTime.
        mSrcTraining.startedAt = null;
        mSrcTraining.state = null;

        if (sendToServer) {
            if (NetworkUtils.isConnectivityAvailable()) {
                // The screen stays open behind the waiting popup. It exits when the server answer
                // reaches the UpdateTrainingEvent handler.
                showWaitingPopup();
                validate(true);
            } else
                showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        } else {
            // A local-only save queues the jobs and leaves without waiting for any answer.
            validate(false);
            exit();
        }
    }

    /**
     * First queues one score update for each WOD flagged by EditWodScoreEvent, only for
     * cross-training trainings that have parts. Then it queues one training update carrying the
     * copy's editable fields.
     */
    private void validate(boolean sendToServer) {
        if (mUpdatedTraining.isCrossTraining() && mUpdatedTraining.training != null)
            for (TrainingPart part : mUpdatedTraining.training.parts) {
                if (part instanceof TrainingPartWod) {
                    TrainingPartWod wod = (TrainingPartWod) part;
                    if (wod.scoreUpdatedFromTrainingResume) {
                        // The score values are read from the WOD part of the copy, and the
                        // variation id comes from its current variation.
                        MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartJob.updateScore(mSrcTraining.getId(),
                                part,
                                wod.getVariation().id,
                                wod.getScoreTime(),
                                wod.getScoreNbRounds(),
                                wod.getScoreNbReps(),
                                wod.getScoreDistance(),
                                wod.getScoreIsMeter(),
                                wod.getScoreEnergy(),
                                wod.getScoreWeight(),
                                wod.getScoreNotes(),
                                wod.getScoreVideoUrl(),
                                true,
                                false,
                                mUserTargetId));
                    }
                }
            }
        // The source is passed as the base, with the edited values given separately. isFavorite
        // and updateNextWorkouts are sent as the strings "true" or "false", and sendToServer is
        // forwarded unchanged.
        MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.updateTraining(mSrcTraining,
                mUpdatedTraining.getName(),
                mUpdatedTraining.duration,
                mUpdatedTraining.energy,
                mUpdatedTraining.difficulty,
                mUpdatedTraining.location,
                Boolean.toString(mUpdatedTraining.isFavorite),
                Boolean.toString(mUpdatedTraining.updateNextWorkouts),
                mUpdatedTraining.description,
                sendToServer,
                mUserTargetId));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingJob.UpdateTrainingEvent event) {
        // Only answers for this source training are handled.
        if (event.mTrainingId.equals(mSrcTraining.getId())) {
            LogUtils.LOGD(TAG, "UpdateTrainingEventJob received #" + event.mTraining.getId());
            // Waiting branch: it acts on a server response only when the SHOW_POST filter allows
            // it, and then always exits, whether the save succeeded or not.
            if (event.mWaitUpdateTrainingServerAnswer) {
                if (event.mIsResponseFromServer && mMultiWSCallsFilter.isCallEnable(SHOW_POST)) {
                    // The post screen opens only for a successful save of a non-fake training,
                    // with no target user (-1), and when both remote setup flags are true.
                    if (!mIsFakeTraining && event.mIsSuccessful && mUserTargetId == -1 && RemoteSetup.getSetup().getBooleanParam("FEATURE_NEWSFEED_ENABLED") && RemoteSetup.getSetup().getBooleanParam("FEATURE_ADD_TRAINING_POST_ENABLED"))
                        UIUtils.startActivityFade(getActivity(), TrainingPostActivity.newInstance(TrainingPostActivity.createBundle(mSrcTraining.getId(), mSrcTraining.getName())));
                    exit();
                }
            } else {
                // Non-waiting branch: values computed by the job are written to both copies, so
                // they never make the copy differ from the source. The rows are then refreshed
                // without rebuilding the copy.
                if (event.mIsSuccessful) {
                    mSrcTraining.duration = event.mTraining.duration;
                    mSrcTraining.energy = event.mTraining.energy;
                    mSrcTraining.nbRecords = event.mTraining.nbRecords;
                    mSrcTraining.weight = event.mTraining.weight;
                    mSrcTraining.distance = event.mTraining.distance;
                    mSrcTraining.isMeters = event.mTraining.isMeters;
                    mSrcTraining.points = event.mTraining.points;
                    mSrcTraining.state = event.mTraining.state;

                    mUpdatedTraining.duration = event.mTraining.duration;
                    mUpdatedTraining.energy = event.mTraining.energy;
                    mUpdatedTraining.nbRecords = event.mTraining.nbRecords;
                    mUpdatedTraining.weight = event.mTraining.weight;
                    mUpdatedTraining.distance = event.mTraining.distance;
                    mUpdatedTraining.isMeters = event.mTraining.isMeters;
                    mUpdatedTraining.points = event.mTraining.points;
                    mUpdatedTraining.state = event.mTraining.state;
                    refreshResume(false);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseTrainingJob.CrashTrainingEventJob event) {
        // Handles any crash event, with no id check. It leaves the screen and then shows a generic
        // error tip.
        LogUtils.LOGD(TAG, "CrashTrainingEventJob received");

        exit();
        showTipMessage(getString(R.string.generic_error));
    }

    @Override
    public boolean onBackPressed(boolean hasCardBeenClicked) {
        // A real runner training blocks back: an information dialog with inert buttons is shown,
        // and returning true consumes the press. Every other case posts the diary refresh and
        // defers to the base class.
        if (!mIsFakeTraining && mFrom == FROM_TRAINING_RUNNER && mSrcTraining != null) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            mCurrentDialogFragment = new WeakReference<>(builder
                    .setContent(getString(R.string.training_cancel_resume_confirmation))
                    .setPositiveButtonText(getString(R.string.i_understood))
                    .setCanceledOnTouchOutside(false)
                    .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                        @Override
                        public void onPositiveClick() {

                        }

                        @Override
                        public void onNegativeClick() {

                        }

                        @Override
                        public void onCancelClick() {

                        }
                    }).create());
            return true;
        } else {
            refreshDiary();
            return super.onBackPressed(hasCardBeenClicked);
        }
    }

    /**
     * Has two modes. true builds or keeps the copy, sets up toggles, visibility, WOD rows and
     * state, then either queues the finish job or falls through to false. false writes every row's
     * value.
     */
    private void refreshResume(boolean isInitialize) {
        if (isInitialize) {
            if (mSrcTraining != null) {
                // The edited copy is built from the source only when none exists yet, so a
                // restored saved-state copy keeps its edits.
                if (mUpdatedTraining == null)
                    mUpdatedTraining = new Training(mSrcTraining);

                // Update_next_workouts
                mRootView.getChildAt(0).setVisibility(mUpdatedTraining.canUpdateNextWorkouts() ? View.VISIBLE : View.GONE);
                // Root child 0 and the update-next-workouts button share the condition
                // canUpdateNextWorkouts. Root child 2 and the favorite button are shown only for
                // trainings that are not live.
                mUpdateNextWorkoutsButton.setVisibility(mUpdatedTraining.canUpdateNextWorkouts() ? View.VISIBLE : View.GONE);

                // Favorite
                mRootView.getChildAt(2).setVisibility(!mUpdatedTraining.isLive() ? View.VISIBLE : View.GONE);
                mFavoriteButton.setVisibility(!mUpdatedTraining.isLive() ? View.VISIBLE : View.GONE);
                mUpdateNextWorkoutsIconButton.setState(mUpdatedTraining.updateNextWorkouts);
                mFavoriteIconButton.setState(mUpdatedTraining.isFavorite);

                // Name
                mNameTextView.setText(mUpdatedTraining.getName());

                // Notes
                mNotesButton.setVisibility(mSrcTraining.canShowNote ? View.VISIBLE : View.GONE);

                // Update_next_workouts
                mUpdateNextWorkoutsIconButton.setState(mUpdatedTraining.updateNextWorkouts);

                // Score dynamic
                if (!mSrcTraining.isBodyBuildingTraining()) {
                    // Non-body-building trainings hide records, weight and distance and get WOD
                    // rows instead. Body-building trainings keep those rows and get no WOD rows.
                    mRecordsButton.setVisibility(View.GONE);
                    mWeightButton.setVisibility(View.GONE);
                    mDistanceButton.setVisibility(View.GONE);

                    setupWodsContainer();
                }

                // State
                UIUtils.setTrainingState(getContext(), (mSrcTraining.state != ContentState.IN_PROGRESS) ? mSrcTraining.state : ContentState.FINISHED, mSrcTraining.datetime, mStateTextView, true);
                // The state label shows IN_PROGRESS as FINISHED, and any other state as it is,
                // together with the training's datetime.
                UIUtils.setTrainingStateVisibility(mStateTextView, View.VISIBLE, true, getContext());

                // UpdateTrainingState workout
                if (mFrom == FROM_TRAINING_RUNNER) {
                    // From the runner, a job marks the training FINISHED with the parts kept in
                    // the app's training holder, and the rows are not filled here directly. Other
                    // origins fill them right away.
                    MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.updateTrainingState(
                            mSrcTraining,
                            ContentState.FINISHED,
                            MyApplication.getInstance().getDataHolder().getTrainingHolder().getTrainingParts(),
                            false,
                            false,
                            mUserTargetId));
                } else
                    refreshResume(false);

                // Runs on both branches, once the copy exists. When no training is loaded, the
                // fetch runs only if the default view reports connectivity, and nothing else
                // changes.
                refreshPersistentFooter();
            } else if (mDefaultView.isConnectivityAvailable())
                MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.getTraining(mUser, mTrainingId, mUserTargetId));
        } else {
            // Energy, duration, difficulty, location, notes and name come from the edited copy.
            // Points, records, date, weight and distance come from the source. The name action
            // icon is hidden at this point.
            mNameTextView.setText(mUpdatedTraining.getName());
            mNameAction.setVisibility(View.GONE);

            // Points
            mPointsButton.setTitle(!TextUtils.isEmpty(mSrcTraining.points) ? mSrcTraining.points : "0"
                    , getResources().getQuantityString(R.plurals.nb_points, HelpUtils.toInt(mSrcTraining.points)).toLowerCase());

            // Records
            mRecordsButton.setTitle(!TextUtils.isEmpty(mSrcTraining.nbRecords) ? mSrcTraining.nbRecords : "0"
                    , getResources().getQuantityString(R.plurals.nb_records, HelpUtils.toInt(mSrcTraining.nbRecords)).toLowerCase());

            // Empty points or records show "0", and the plural label uses the parsed count. For
            // example, points "12" shows "12" with the plural for 12, in lower case, and any count
            // above zero colours the records icon.
            if (HelpUtils.toInt(mSrcTraining.nbRecords) > 0)
                mRecordsButton.setIconColor(ContextCompat.getColor(getContext(), R.color.record));

            // Date
            mDateButton.setTitle(TimeUnits.dateToMMMDYYYY(mSrcTraining.startedAt != null ? mSrcTraining.startedAt : mSrcTraining.getDateTime()));

            // Energy
            mEnergyButton.setTitle(EnergyUnits.toString(mUpdatedTraining.energy, false), EnergyUnits.getCurrentEnergyUnit().toAbbrString());

            // Weight
            mWeightButton.setTitle(WeightUnits.toString(mSrcTraining.weight, false, true), WeightUnits.getCurrentWeightUnit().toAbbrString());

            // Duration
            mDurationButton.setTitle(TimeUnits.secondsToTrainingDuration(HelpUtils.toInt(mUpdatedTraining.duration), mSrcTraining.isBodyBuildingTraining()));

            // Distance
            mDistanceButton.setTitle(DistanceUnits.toString(mSrcTraining.distance, false), DistanceUnits.getCurrentDistanceUnit().toAbbrString());

            // Difficulty
            mDifficultyButton.setTitle((mUpdatedTraining.difficulty != null) ? mUpdatedTraining.difficulty.toString() : null);

            // Location
            mLocationButton.setTitle((mUpdatedTraining.location != null) ? mUpdatedTraining.location.toString() : null);

            // Notes
            mNotesButton.setTitle(mUpdatedTraining.description);

            // The date below uses startedAt when it is set, otherwise getDateTime, so after
            // validate clears startedAt the datetime is shown.
            refreshProcessDone();
        }
    }

}
