/*
 * Lets the user view and edit the score of a WOD training part, then either saves it through a
 * background job or hands it back to the caller. onViewCreated reads the part from the arguments
 * and keeps it as the source. It then works on a clone and sets up one button for each score type
 * the source declares. Each button opens a dialog whose positive callback writes into the clone
 * and calls refreshResume to redraw the titles. validate and onBackPressed act on mFrom: they
 * choose between queuing TrainingPartJob work, posting EditWodScoreEvent, asking for confirmation
 * or clearing the score. The EventBus handlers at the end close the screen when the save job
 * reports success or failure.
 */
package com.nornetia.ui.training;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.training.BaseTrainingJob;
import com.nornetia.jobs.training.TrainingPartJob;
import com.nornetia.model.DistanceUnits;
import com.nornetia.model.EnergyUnits;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.WeightUnits;
import com.nornetia.model.training.TrainingPart;
import com.nornetia.model.training.TrainingPartScoreType;
import com.nornetia.model.training.TrainingPartVariation;
import com.nornetia.model.training.TrainingPartWod;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.dialog.BaseNumberPickerDialogFragment;
import com.nornetia.ui.dialog.DistanceEditTextDialogFragment;
import com.nornetia.ui.dialog.EnergyEditTextDialogFragment;
import com.nornetia.ui.dialog.ListDialogFragment;
import com.nornetia.ui.dialog.NumberPickerDialogFragment;
import com.nornetia.ui.dialog.TextDialogFragment;
import com.nornetia.ui.dialog.TimeDialogFragment;
import com.nornetia.ui.dialog.TrainingNameInputFilter;
import com.nornetia.ui.dialog.WeightEditTextDialogFragment;
import com.nornetia.ui.event.RefreshNoteEditionEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.widget.editor.NoteEditorFragment;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Uses the inherited views, the click filter, the dialog holder and mUniqueId from
 * BaseTrainingResumeFragment. It overrides its layout, equality, validation and back hooks.
 */
public class TrainingPartWodScoreFragment extends BaseTrainingResumeFragment {

    /**
     * Log tag used only by the LOGD calls in the event handlers.
     */
    private static final String TAG = LogUtils.makeLogTag(TrainingPartWodScoreFragment.class);

    public static final String NAME = "TrainingPartWodScoreFragment";

    /**
     * Key for the marshalled TrainingPart bytes written by createBundle. onViewCreated reads them
     * back with TrainingPartWod.CREATOR.
     */
    public static final String BUNDLE_KEY_TRAINING_PART = "training_part";
    private static final String BUNDLE_KEY_TRAINING_PART_TYPE = "training_part_type";
    public static final String BUNDLE_KEY_TRAINING_IS_EDIT_MODE = "is_edit_mode";
    public static final String BUNDLE_KEY_TRAINING_IS_FORCE_EDIT_MODE = "is_force_edit_mode";
    /**
     * When this key is absent, onViewCreated falls back to -1, the same value as the field
     * default.
     */
    public static final String BUNDLE_KEY_USER_TARGET_ID = "user_target_id";
    public static final String BUNDLE_KEY_FROM = "from";

    /**
     * Origin values stored under BUNDLE_KEY_FROM. FROM_PART_RUNNER makes isEquals always false,
     * skips the exit confirmation and queues clearScore on back.
     */
    public static final int FROM_PART_RUNNER = 1;
    /**
     * With this origin, validate posts EditWodScoreEvent and exits instead of queuing an
     * updateScore job.
     */
    public static final int FROM_TRAINING_RESUME = 2;
    /**
     * Takes the default path everywhere: validate queues updateScore, and back asks for
     * confirmation when there are edits.
     */
    public static final int FROM_OTHER = 3;

    /**
     * part must be non-null because part.type is dereferenced. The training id goes under the
     * literal key "training_id", which onViewCreated reads back with the same literal.
     */
    public static Bundle createBundle(String trainingId, TrainingPart part, int from, boolean isEditMode, boolean isForceEditMode, long userTargetId) {
        Bundle bundle = new Bundle();
        bundle.putByteArray(BUNDLE_KEY_TRAINING_PART, ParcelableUtils.marshall(part));
        bundle.putInt(BUNDLE_KEY_TRAINING_PART_TYPE, part.type.getValue());
        bundle.putInt(BUNDLE_KEY_FROM, from);
        bundle.putLong(BUNDLE_KEY_USER_TARGET_ID, userTargetId);
        bundle.putBoolean(BUNDLE_KEY_TRAINING_IS_EDIT_MODE, isEditMode);
        bundle.putBoolean(BUNDLE_KEY_TRAINING_IS_FORCE_EDIT_MODE, isForceEditMode);
        bundle.putString("training_id", trainingId);
        return bundle;
    }

    /**
     * The bundle should come from createBundle, because onViewCreated reads its keys without null
     * checks.
     */
    public static TrainingPartWodScoreFragment newInstance(Bundle bundle) {
        TrainingPartWodScoreFragment fragment = new TrainingPartWodScoreFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    // GUI components
    private TrainingResumeButtonView mLevelButton;
    /**
     * Shared by the REPS and ROUNDS_REPS score types. The score buttons below stay in their layout
     * state until refreshResume makes the matching ones visible.
     */
    private TrainingResumeButtonView mRepsButton;
    /**
     * Only used for ROUNDS_REPS scores, where the rounds count is entered separately from the
     * reps.
     */
    private TrainingResumeButtonView mRoundsButton;
    private TrainingResumeButtonView mEnergyButton;
    private TrainingResumeButtonView mWeightButton;
    private TrainingResumeButtonView mDistanceButton;
    /**
     * Serves both TIME and TIME_DESC scores. The value is kept as a string of seconds.
     */
    private TrainingResumeButtonView mDurationButton;
    /**
     * Notes and video are set up for every WOD, whatever its score types.
     */
    private TrainingResumeButtonView mNotesButton;
    private TrainingResumeButtonView mVideoButton;

    // Internal member variables
    private TrainingPart mSrcTrainingPart;
    /**
     * Working copy that every dialog callback and the notes event write into. It is compared with
     * mSrcTrainingPart in isEquals, sent by validate and saved in onSaveInstanceState.
     */
    private TrainingPart mUpdatedTrainingPart;
    /**
     * -1 stands for no user target. It is only passed through to the TrainingPartJob calls.
     */
    private long mUserTargetId = -1;
    private String mTrainingId;
    private boolean mIsEditMode;
    private boolean mIsForceEditMode;
    /**
     * One of the FROM_* constants. It decides whether validate saves through a job or through an
     * event, and how back presses behave.
     */
    private int mFrom;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the working copy is saved. The source part is rebuilt from the arguments each time
        // the view is created, so unsaved edits survive recreation while the comparison base stays
        // the original.
        outState.putByteArray("mUpdatedTrainingPart", ParcelableUtils.marshall(mUpdatedTrainingPart));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Swaps the base layout's placeholder for the main content. It also replaces the header
        // with a fixed "score" title and hides the name action and state text, which this screen
        // does not use.
        mDefaultView.setVisibility(View.GONE);
        mMainLayout.setVisibility(View.VISIBLE);
        mNameTextView.setText(getString(R.string.score));
        mNameAction.setVisibility(View.GONE);
        mStateTextView.setVisibility(View.GONE);
        Bundle bundle = getArguments();
        // Unmarshalling with TrainingPartWod.CREATOR makes the source a TrainingPartWod at
        // runtime, which is what the many casts to TrainingPartWod below rely on.
        mSrcTrainingPart = ParcelableUtils.unmarshall(bundle.getByteArray(BUNDLE_KEY_TRAINING_PART), TrainingPartWod.CREATOR);
        mTrainingId = bundle.getString("training_id");
        mIsEditMode = bundle.getBoolean(BUNDLE_KEY_TRAINING_IS_EDIT_MODE);
        mIsForceEditMode = bundle.getBoolean(BUNDLE_KEY_TRAINING_IS_FORCE_EDIT_MODE);
        mFrom = bundle.getInt(BUNDLE_KEY_FROM);
        // -1 is used when the key was not put in the bundle.
        mUserTargetId = bundle.getLong(BUNDLE_KEY_USER_TARGET_ID, -1);
        mLevelButton = view.findViewById(R.id.level);
        mRepsButton = view.findViewById(R.id.reps);
        mRoundsButton = view.findViewById(R.id.rounds);
        mEnergyButton = view.findViewById(R.id.energy);
        mWeightButton = view.findViewById(R.id.weight);
        mDistanceButton = view.findViewById(R.id.distance);
        mDurationButton = view.findViewById(R.id.duration);
        mNotesButton = view.findViewById(R.id.notes);
        mVideoButton = view.findViewById(R.id.video);
        View elementsScoreDivider = view.findViewById(R.id.score_elements_divider);
        View levelDivider = view.findViewById(R.id.level_divider);
        ((TrainingPartWod) mSrcTrainingPart).setVariationAccordingScore();
        // The clone is taken after setVariationAccordingScore has adjusted the source, so the
        // working copy starts from that adjusted variation rather than the marshalled one.
        mUpdatedTrainingPart = mSrcTrainingPart.clone();
        // After recreation the saved working copy replaces the fresh clone. The source was still
        // rebuilt from the arguments, so isEquals keeps comparing against the original.
        if (savedInstanceState != null && savedInstanceState.containsKey("mUpdatedTrainingPart")) {
            mUpdatedTrainingPart = ParcelableUtils.unmarshall(savedInstanceState.getByteArray("mUpdatedTrainingPart"), TrainingPartWod.CREATOR);
        }
        // The level button is only shown and wired when the source allows level editing. The score
        // buttons instead get their visibility from refreshResume.
        if (((TrainingPartWod) mSrcTrainingPart).isLevelEditable()) {
            levelDivider.setVisibility(View.VISIBLE);
            mLevelButton.setVisibility(View.VISIBLE);
            mLevelButton.setIcon(R.drawable.ic_filter_level);
            mLevelButton.setHint(getString(R.string.level));
            mLevelButton.setAction(true, (View v) -> {
                // The inherited click filter drops rapid repeat taps, so one tap cannot open two
                // dialogs.
                if (mMultiClicksFilter.isClickEnable()) {
                    TrainingPartVariation trainingPartVariation = ((TrainingPartWod) mUpdatedTrainingPart).getVariation();
                    // Labels and values both come from the working copy. The current level id is
                    // cast from long to int to preselect the matching entry.
                    ListDialogFragment listDialogFragment = new ListDialogFragment.Builder(getActivity())
                        .setTitle(getString(R.string.level))
                        .setItems(((TrainingPartWod) mUpdatedTrainingPart).getLevelsString(), ((TrainingPartWod) mUpdatedTrainingPart).getLevelsValue())
                        .setCurrentSelection((int) trainingPartVariation.getLevelId())
                        .setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onChoiceSelected(int choice) {
                                ((TrainingPartWod) mUpdatedTrainingPart).setVariationByLevelId(choice, true);
                                refreshResume();
                            }

                            @Override
                            public void onCancelClick() {
                            }

                            @Override
                            public void onClearClick() {
                            }
                        })
                        .create();
                    // Only a weak reference to the open dialog is kept in the inherited field, so
                    // this holder does not keep a dismissed dialog alive.
                    mCurrentDialogFragment = new WeakReference<>(listDialogFragment);
                }
            });
        }
        // The divider between the elements and the score buttons is hidden when the WOD declares
        // no score type at all.
        elementsScoreDivider.setVisibility(((TrainingPartWod) mSrcTrainingPart).hasScoreTypes() ? View.VISIBLE : View.GONE);
        // REPS and ROUNDS_REPS both need a reps count, so either one wires the reps button.
        if (((TrainingPartWod) mSrcTrainingPart).hasScore(TrainingPartScoreType.REPS)
                || ((TrainingPartWod) mSrcTrainingPart).hasScore(TrainingPartScoreType.ROUNDS_REPS)) {
            mRepsButton.setIcon(R.drawable.ic_reps);
            mRepsButton.setHint(getString(R.string.repetitions_count));
            mRepsButton.setAction(true, (View v) -> {
                if (mMultiClicksFilter.isClickEnable()) {
                    // The picker starts at the current reps and is bounded from 0 to 999. The
                    // bounds are passed as strings, as the builder expects.
                    NumberPickerDialogFragment numberPickerDialogFragment = new NumberPickerDialogFragment.Builder(getActivity())
                        .setTitle(getString(R.string.repetitions_count))
                        .setup(((TrainingPartWod) mUpdatedTrainingPart).getScoreNbReps(),
                                Integer.toString(0),
                                Integer.toString(999),
                                null,
                                null,
                                null,
                                false,
                                null)
                        .setOnActionDialogSelectedListener(new BaseNumberPickerDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onPositiveClick(String result, boolean isReset) {
                                ((TrainingPartWod) mUpdatedTrainingPart).setScoreNbReps(result);
                                refreshResume();
                            }

                            @Override
                            public void onCancelClick() {
                            }

                            @Override
                            public void onClearClick(boolean isImperial) {
                            }

                            @Override
                            public void onNegativeClick() {
                            }
                        })
                        .create();
                    mCurrentDialogFragment = new WeakReference<>(numberPickerDialogFragment);
                }
            });
        }
        // Only ROUNDS_REPS asks for a rounds count, bounded from 0 to 99 by the picker.
        if (((TrainingPartWod) mSrcTrainingPart).hasScore(TrainingPartScoreType.ROUNDS_REPS)) {
            mRoundsButton.setIcon(R.drawable.ic_rounds);
            mRoundsButton.setHint(getString(R.string.rounds_count));
            mRoundsButton.setAction(true, (View v) -> {
                if (mMultiClicksFilter.isClickEnable()) {
                    NumberPickerDialogFragment numberPickerDialogFragment = new NumberPickerDialogFragment.Builder(getActivity())
                        .setTitle(getString(R.string.rounds_count))
                        .setup(((TrainingPartWod) mUpdatedTrainingPart).getScoreNbRounds(),
                                Integer.toString(0),
                                Integer.toString(99),
                                null,
                                null,
                                null,
                                false,
                                null)
                        .setOnActionDialogSelectedListener(new BaseNumberPickerDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onPositiveClick(String result, boolean isReset) {
                                ((TrainingPartWod) mUpdatedTrainingPart).setScoreNbRounds(result);
                                refreshResume();
                            }

                            @Override
                            public void onCancelClick() {
                            }

                            @Override
                            public void onClearClick(boolean isImperial) {
                            }

                            @Override
                            public void onNegativeClick() {
                            }
                        })
                        .create();
                    mCurrentDialogFragment = new WeakReference<>(numberPickerDialogFragment);
                }
            });
        }
        // Energy is edited as text. The result string goes straight into the working copy, and
        // refreshResume formats it with the current energy unit.
        if (((TrainingPartWod) mSrcTrainingPart).hasScore(TrainingPartScoreType.ENERGY)) {
            mEnergyButton.setIcon(R.drawable.ic_energy);
            mEnergyButton.setHint(getString(R.string.energy));
            mEnergyButton.setAction(true, (View v) -> {
                if (mMultiClicksFilter.isClickEnable()) {
                    EnergyEditTextDialogFragment energyEditTextDialogFragment = new EnergyEditTextDialogFragment.Builder(getActivity())
                        .setTitle(getString(R.string.energy))
                        .setup(((TrainingPartWod) mUpdatedTrainingPart).getScoreEnergy(), false)
                        .setOnActionDialogSelectedListener(new EnergyEditTextDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onPositiveClick(String result) {
                                ((TrainingPartWod) mUpdatedTrainingPart).setScoreEnergy(result);
                                refreshResume();
                            }

                            @Override
                            public void onCancelClick() {
                            }

                            @Override
                            public void onClearClick() {
                            }

                            @Override
                            public void onNegativeClick() {
                            }
                        })
                        .create();
                    mCurrentDialogFragment = new WeakReference<>(energyEditTextDialogFragment);
                }
            });
        }
        // The weight dialog also receives mTrainingId. Its positive result is stored as the raw
        // string from the dialog.
        if (((TrainingPartWod) mSrcTrainingPart).hasScore(TrainingPartScoreType.WEIGHT)) {
            mWeightButton.setIcon(R.drawable.ic_weight);
            mWeightButton.setHint(getString(R.string.weight));
            mWeightButton.setAction(true, (View v) -> {
                if (mMultiClicksFilter.isClickEnable()) {
                    // Only the current weight, the training id and the -1 and -1L values are set.
                    // All other setup arguments are null or false.
                    WeightEditTextDialogFragment weightEditTextDialogFragment = new WeightEditTextDialogFragment.Builder(getActivity())
                        .setTitle(getString(R.string.weight))
                        .setup(((TrainingPartWod) mUpdatedTrainingPart).getScoreWeight(),
                                null,
                                null,
                                null,
                                false,
                                mTrainingId,
                                null,
                                null,
                                -1,
                                -1L,
                                false,
                                null)
                        .setOnActionDialogSelectedListener(new WeightEditTextDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onPositiveClick(String result, boolean isReset) {
                                ((TrainingPartWod) mUpdatedTrainingPart).setScoreWeight(result);
                                refreshResume();
                            }

                            @Override
                            public void onCancelClick() {
                            }

                            @Override
                            public void onClearClick(boolean isImperial) {
                            }

                            @Override
                            public void onNegativeClick() {
                            }
                        })
                        .create();
                    mCurrentDialogFragment = new WeakReference<>(weightEditTextDialogFragment);
                }
            });
        }
        // Both time score types share one duration button and one stored value.
        if (((TrainingPartWod) mSrcTrainingPart).hasScore(TrainingPartScoreType.TIME)
                || ((TrainingPartWod) mSrcTrainingPart).hasScore(TrainingPartScoreType.TIME_DESC)) {
            mDurationButton.setIcon(R.drawable.ic_timer);
            mDurationButton.setHint(getString(R.string.duration));
            mDurationButton.setAction(true, (View v) -> {
                if (mMultiClicksFilter.isClickEnable()) {
                    TimeDialogFragment timeDialogFragment = new TimeDialogFragment.Builder(getActivity())
                        .setTitle(getString(R.string.duration))
                        .setup(((TrainingPartWod) mUpdatedTrainingPart).getScoreTime(),
                                false,
                                true,
                                null,
                                null,
                                false,
                                null)
                        .setOnActionDialogSelectedListener(new BaseNumberPickerDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onPositiveClick(String result, boolean isReset) {
                                ((TrainingPartWod) mUpdatedTrainingPart).setScoreTime(result);
                                refreshResume();
                            }

                            @Override
                            public void onCancelClick() {
                            }

                            @Override
                            public void onClearClick(boolean isImperial) {
                            }

                            @Override
                            public void onNegativeClick() {
                            }
                        })
                        .create();
                    mCurrentDialogFragment = new WeakReference<>(timeDialogFragment);
                }
            });
        }
        // Distance keeps two fields, the value and a unit flag, which must be updated together.
        if (((TrainingPartWod) mSrcTrainingPart).hasScore(TrainingPartScoreType.DISTANCE)) {
            mDistanceButton.setIcon(R.drawable.ic_distance);
            mDistanceButton.setHint(getString(R.string.distance));
            mDistanceButton.setAction(true, (View v) -> {
                if (mMultiClicksFilter.isClickEnable()) {
                    DistanceEditTextDialogFragment distanceEditTextDialogFragment = new DistanceEditTextDialogFragment.Builder(((FragmentActivity) getContext()))
                        .setTitle(getContext().getString(R.string.distance))
                        .setup(((TrainingPartWod) mUpdatedTrainingPart).getScoreDistance(), HelpUtils.toBoolean(((TrainingPartWod) mUpdatedTrainingPart).getScoreIsMeter()), false)
                        .setOnActionDialogSelectedListener(new DistanceEditTextDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onPositiveClick(String result, boolean isMeter) {
                                ((TrainingPartWod) mUpdatedTrainingPart).setScoreIsMeter(Boolean.toString(isMeter));
                                ((TrainingPartWod) mUpdatedTrainingPart).setScoreDistance(result);
                                refreshResume();
                            }

                            @Override
                            public void onCancelClick() {
                            }

                            @Override
                            public void onClearClick() {
                            }

                            @Override
                            public void onNegativeClick() {
                            }
                        })
                        .create();
                    mCurrentDialogFragment = new WeakReference<>(distanceEditTextDialogFragment);
                }
            });
        }
        // Notes are always configured, with a smaller title text size than the score buttons so
        // longer text fits.
        mNotesButton.setIcon(R.drawable.ic_notes);
        mNotesButton.setTitleTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_normal), false);
        mNotesButton.setHint(getString(R.string.training_notes_wod_hint));
        mNotesButton.setAction(true, (View v) -> {
            if (mMultiClicksFilter.isClickEnable()) {
                // Notes are edited in a separate activity, not in a dialog. The edited text comes
                // back through RefreshNoteEditionEvent, which carries mUniqueId so that onEvent
                // can tell it belongs to this fragment.
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.NOTE_EDITION, NoteEditorFragment.createBundle(mUniqueId,
                        getString(R.string.my_notes),
                        "",
                        ((TrainingPartWod) mUpdatedTrainingPart).getScoreNotes(),
                        getString(R.string.training_notes_wod_hint),
                        1000,
                        false,
                        false)));
            }
        });
        mVideoButton.setIcon(R.drawable.ic_video);
        mVideoButton.setTitleTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_normal), false);
        mVideoButton.setHint(getString(R.string.add_video));
        mVideoButton.setAction(true, (View v) -> {
            if (mMultiClicksFilter.isClickEnable()) {
                // The video link may be empty (min 0 characters) and has at most 255 characters.
                // It is filtered with TrainingNameInputFilter and stored as entered.
                TextDialogFragment textDialogFragment = new TextDialogFragment.Builder(getActivity())
                    .setTitle("Lien Youtube")
                    .setFormatInputFilter(new TrainingNameInputFilter())
                    .setMaxChars(255)
                    .setMinChars(0)
                    .setText(((TrainingPartWod) mUpdatedTrainingPart).getScoreVideoUrl())
                    .setOnActionDialogSelectedListener(new TextDialogFragment.OnActionDialogSelectedListener() {
                        @Override
                        public void onPositiveClick(String result) {
                            ((TrainingPartWod) mUpdatedTrainingPart).setScoreVideoUrl(result);
                            refreshResume();
                        }

                        @Override
                        public void onCancelClick() {
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    })
                    .create();
                mCurrentDialogFragment = new WeakReference<>(textDialogFragment);
            }
        });
        startDataLoadingHandler(250);
        // The first refresh fills every title and turns on the score buttons before any edit
        // happens.
        refreshResume();
    }

    @Override
    protected int getContainerLayoutResource() {
        return R.layout.fragment_training_part_wod_score;
    }

    @Override
    protected boolean isEquals() {
        // Returns false for FROM_PART_RUNNER even when nothing changed. For example, an untouched
        // part opened from the training resume gives true, while the same part opened from the
        // part runner gives false.
        return mFrom != FROM_PART_RUNNER && mSrcTrainingPart.equals(mUpdatedTrainingPart);
    }

    @Override
    protected void validate() {
        // For every origin except the training resume, the full score is queued as an updateScore
        // job. The screen stays open until UpdateTrainingPartScoreEventJob or
        // CrashTrainingEventJob arrives and calls exit.
        if (mFrom != FROM_TRAINING_RESUME) {
            MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartJob.updateScore(
                    mTrainingId,
                    mUpdatedTrainingPart,
                    ((TrainingPartWod) mUpdatedTrainingPart).getVariation().id,
                    ((TrainingPartWod) mUpdatedTrainingPart).getScoreTime(),
                    ((TrainingPartWod) mUpdatedTrainingPart).getScoreNbRounds(),
                    ((TrainingPartWod) mUpdatedTrainingPart).getScoreNbReps(),
                    ((TrainingPartWod) mUpdatedTrainingPart).getScoreDistance(),
                    ((TrainingPartWod) mUpdatedTrainingPart).getScoreIsMeter(),
                    ((TrainingPartWod) mUpdatedTrainingPart).getScoreEnergy(),
                    ((TrainingPartWod) mUpdatedTrainingPart).getScoreWeight(),
                    ((TrainingPartWod) mUpdatedTrainingPart).getScoreNotes(),
                    ((TrainingPartWod) mUpdatedTrainingPart).getScoreVideoUrl(),
                    mIsEditMode,
                    mIsForceEditMode,
                    mUserTargetId));
        } else {
            // The training resume receives the working copy through EventBus and saves nothing
            // itself. exit runs right after posting, because no job reply will come.
            EventBus.getDefault().post(new EditWodScoreEvent(mTrainingId, mUpdatedTrainingPart));
            exit();
        }
    }

    /**
     * Sets titles from the working copy and only ever sets score buttons to VISIBLE, never back to
     * hidden. Visibility therefore follows the score types the part declares, not the values
     * entered. It then lets the base class update its done state and footer.
     */
    private void refreshResume() {
        // The level title is set even when the level button is not wired, so getLevel must return
        // a level for every WOD.
        mLevelButton.setTitle(((TrainingPartWod) mUpdatedTrainingPart).getLevel().name);
        mNotesButton.setTitle(((TrainingPartWod) mUpdatedTrainingPart).getScoreNotes());
        mVideoButton.setTitle(((TrainingPartWod) mUpdatedTrainingPart).getScoreVideoUrl());
        if (((TrainingPartWod) mUpdatedTrainingPart).hasScore(TrainingPartScoreType.ROUNDS_REPS) || ((TrainingPartWod) mUpdatedTrainingPart).hasScore(TrainingPartScoreType.REPS)) {
            mRepsButton.setVisibility(View.VISIBLE);
            // The plural form follows the numeric reps. For example, "1" selects the singular
            // label and "12" the plural one. It is lowercased to read as a unit after the number.
            mRepsButton.setTitle(((TrainingPartWod) mUpdatedTrainingPart).getScoreNbReps(),
                    getResources().getQuantityString(R.plurals.nb_repetitions,
                            HelpUtils.toInt(((TrainingPartWod) mUpdatedTrainingPart).getScoreNbReps())).toLowerCase());

        }
        if (((TrainingPartWod) mUpdatedTrainingPart).hasScore(TrainingPartScoreType.ROUNDS_REPS)) {
            mRoundsButton.setVisibility(View.VISIBLE);
            mRoundsButton.setTitle(((TrainingPartWod) mUpdatedTrainingPart).getScoreNbRounds(),
                    getResources().getQuantityString(R.plurals.nb_rounds,
                            HelpUtils.toInt(((TrainingPartWod) mUpdatedTrainingPart).getScoreNbRounds())).toLowerCase());
        }
        if (((TrainingPartWod) mUpdatedTrainingPart).hasScore(TrainingPartScoreType.ENERGY)) {
            mEnergyButton.setVisibility(View.VISIBLE);
            // The value is formatted from the stored energy string, and the unit label follows the
            // app's current energy unit.
            mEnergyButton.setTitle(EnergyUnits.toString(((TrainingPartWod) mUpdatedTrainingPart).getScoreEnergy(), false), EnergyUnits.getCurrentEnergyUnit().toAbbrString());
        }
        if (((TrainingPartWod) mUpdatedTrainingPart).hasScore(TrainingPartScoreType.DISTANCE)) {
            mDistanceButton.setVisibility(View.VISIBLE);
            // Formatting uses the part's own meter flag, and the abbreviation also depends on that
            // flag. A distance saved in meters therefore keeps its unit label.
            mDistanceButton.setTitle(DistanceUnits.toString(((TrainingPartWod) mUpdatedTrainingPart).getScoreDistance(), ((TrainingPartWod) mUpdatedTrainingPart).getScoreIsMeter(), false),
                    DistanceUnits.getCurrentDistanceUnit().toAbbrString(HelpUtils.toBoolean(((TrainingPartWod) mUpdatedTrainingPart).getScoreIsMeter())));
        }
        if (((TrainingPartWod) mUpdatedTrainingPart).hasScore(TrainingPartScoreType.TIME) || ((TrainingPartWod) mUpdatedTrainingPart).hasScore(TrainingPartScoreType.TIME_DESC)) {
            mDurationButton.setVisibility(View.VISIBLE);
            // For example, a stored "125" goes through toInt to 125 seconds and is shown as a
            // training duration.
            mDurationButton.setTitle(TimeUnits.secondsToTrainingDuration(HelpUtils.toInt(((TrainingPartWod) mUpdatedTrainingPart).getScoreTime()), false));
        }
        if (((TrainingPartWod) mUpdatedTrainingPart).hasScore(TrainingPartScoreType.WEIGHT)) {
            mWeightButton.setVisibility(View.VISIBLE);
            mWeightButton.setTitle(WeightUnits.toString(((TrainingPartWod) mUpdatedTrainingPart).getScoreWeight(), false, true), WeightUnits.getCurrentWeightUnit().toAbbrString());
        }
        // Runs after the titles are updated, so the base class sees the current working copy.
        refreshProcessDone();
        refreshPersistentFooter();
    }

    @Override
    public boolean onBackPressed(boolean isPressedByUser) {
        // Only a user back press with unsaved edits, outside the part runner, opens the
        // confirmation and returns true to consume the press. Choosing exit drops the edits, and
        // stay leaves everything as it is.
        if (isPressedByUser && mFrom != FROM_PART_RUNNER && !isEquals()) {
            AlertDialogFragment alertDialogFragment = new AlertDialogFragment.Builder(getActivity())
                    .setContent(getString(R.string.exit_training_resume_confirmation))
                    .setPositiveButtonText(getString(R.string.exit))
                    .setPositiveButtonTextColor(ContextCompat.getColor(getActivity(), R.color.red))
                    .setNegativeButtonText(getString(R.string.stay))
                    .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                        @Override
                        public void onPositiveClick() {
                            exit();
                        }

                        @Override
                        public void onCancelClick() {
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    })
                    .create();
            mCurrentDialogFragment = new WeakReference<>(alertDialogFragment);
            return true;
        }
        // From the part runner every back press that gets here queues clearScore for the source
        // part, before the base class handles the back.
        if (mFrom == FROM_PART_RUNNER) {
            MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartJob.clearScore(mTrainingId, mSrcTrainingPart, mIsEditMode, mIsForceEditMode, mUserTargetId));
        }
        return super.onBackPressed(isPressedByUser);
    }

    @Subscribe
    public void onEvent(RefreshNoteEditionEvent event) {
        LogUtils.LOGD(TAG, "RefreshNoteEditionEvent received");
        if (event.mUniqueId == mUniqueId) {
            LogUtils.LOGD(TAG, "Update training notes #" + mSrcTrainingPart.getId());
            ((TrainingPartWod) mUpdatedTrainingPart).setScoreNotes(StringUtils.formatTrainingNote(event.mNote));
            refreshResume();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingPartJob.UpdateTrainingPartScoreEventJob event) {
        LogUtils.LOGD(TAG, "UpdateTrainingPartScoreEventJob received #" + mTrainingId);
        exit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseTrainingJob.CrashTrainingEventJob event) {
        LogUtils.LOGD(TAG, "CrashTrainingEventJob received");
        exit();
        showTipMessage(getString(R.string.generic_error));
    }
}
