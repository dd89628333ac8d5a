/*
 * Shows one workout template for a training part, either in a read mode where it can be added to a
 * training, or in a write mode where its name, description, score type, level and timer can be
 * edited and saved. The arguments from createBundle give the ids, the part type and, optionally, a
 * marshalled template; without one, a blank template is built and the screen starts in write mode.
 * Two copies are kept: the original (as loaded or last saved) and an updated clone, and
 * getCurrentWorkoutTemplate picks between them by mode. startDataLoading rebinds every field and
 * the menu after each mode change, while EventBus events from editor screens and from background
 * save and delete jobs feed results back.
 */
package com.nornetia.ui.workout.template;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.text.method.MovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.exercise.ExerciseJob;
import com.nornetia.jobs.workout.WorkoutJob;
import com.nornetia.model.exercise.Equipment;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.model.training.TrainingPartLevel;
import com.nornetia.model.training.TrainingPartScoreType;
import com.nornetia.model.training.TrainingPartType;
import com.nornetia.model.training.TrainingPartVariation;
import com.nornetia.model.workout.WorkoutTemplate;
import com.nornetia.model.workout.WorkoutTemplateWod;
import com.nornetia.ui.adapter.ItemBrowseExerciseAdapter;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.dialog.BaseNumberPickerDialogFragment;
import com.nornetia.ui.dialog.ListDialogFragment;
import com.nornetia.ui.dialog.TextDialogFragment;
import com.nornetia.ui.dialog.TrainingNameInputFilter;
import com.nornetia.ui.dialog.WorkoutTemplateDialogFragment;
import com.nornetia.ui.event.AddWorkoutTemplateEvent;
import com.nornetia.ui.event.EditWorkoutDescriptionEvent;
import com.nornetia.ui.exercise.ExerciseForm;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.training.CrossTrainingFieldsView;
import com.nornetia.ui.training.EditWodTimerEvent;
import com.nornetia.ui.training.TrainingPartButtonView;
import com.nornetia.ui.training.WodTimerEditorFragment;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.button.BottomBarButtonsView;
import com.nornetia.ui.widget.youtube.PlayYoutubeVideoEvent;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.UIUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the exercise-list listener so the movement list inside the fields view can open an
 * exercise or play its video from this screen.
 */
public class WorkoutTemplateFragment extends BaseFragment implements ItemBrowseExerciseAdapter.ItemBrowseExerciseListener {

    public static final String NAME = "WorkoutTemplateFragment";
    private static final String TAG = LogUtils.makeLogTag(WorkoutTemplateFragment.class);

    /**
     * Passed as the delay to UIUtils.fadeInAndShowView when the bottom bar is shown in read mode.
     */
    private static final int DELAY_PERSISTENT_BUTTONS = 150;

    private String mTrainingId;
    private String mTrainingPartId;
    private TrainingPartType mTrainingPartType;
    /**
     * The template as received, created or last saved successfully; the add button, delete and the
     * unsaved-change check all compare against or send this copy.
     */
    private WorkoutTemplate mOriginalWorkoutTemplate;
    /**
     * Working copy that edits go to in write mode; the save menu item sends this copy, and it is
     * replaced by a fresh clone on edit or duplicate.
     */
    private WorkoutTemplate mUpdatedWorkoutTemplate;
    private boolean mIsWriteMode;
    /**
     * Recomputed from the current template at the start of every startDataLoading call.
     */
    private boolean mIsUpdateWodAvailable;
    /**
     * True only when no template bytes were passed in; back and the confirm dialog then leave the
     * screen instead of returning to read mode.
     */
    private boolean mIsTemplateCreation = false;

    /**
     * The three menu items stay null until onCreateOptionsMenu runs, which is why refreshItemsMenu
     * checks each one first.
     */
    private MenuItem mItemMenuSave;
    private MenuItem mItemMenuEdit;
    private MenuItem mItemMenuOverflow;

    /**
     * Original key listener and movement method of the description view, captured once so read
     * mode can restore them after write mode has set both to null.
     */
    private KeyListener mKeyListener;
    private MovementMethod mMovementMethod;

    /**
     * Shared by the dialogs and the video action so that quick repeated taps do not open the same
     * thing twice.
     */
    private final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();
    /**
     * Quick-add buttons for a number picker: amounts in seconds with short labels, filled once in
     * onViewCreated.
     */
    private final ArrayList<BaseNumberPickerDialogFragment.AdditionalButton> mAdditionalWorkTimeDialogButtons = new ArrayList<>();

    AppCompatTextView mTitleTextView;

    AppCompatTextView mSubTitleTextView;

    View mModifyNameIconView;

    View mHeaderView;

    NestedScrollView mScrollView;

    CrossTrainingFieldsView mCrossTrainingFieldsView;

    BottomBarButtonsView mBottomBarButtonsView;

    /**
     * Packs the keys that onViewCreated reads back; the template is marshalled to bytes, and
     * leaving it out (null) makes the fragment start in template-creation mode.
     */
    public static Bundle createBundle(String trainingId, String trainingPartId, TrainingPartType trainingPartType, WorkoutTemplate workoutTemplate, int workoutMode) {
        Bundle bundle = new Bundle();
        bundle.putString("training_id", trainingId);
        bundle.putString("training_part_id", trainingPartId);
        bundle.putInt("training_part_type", trainingPartType.getValue());
        bundle.putInt("content_type", workoutMode);
        if(workoutTemplate != null) {
            bundle.putByteArray("workout_template", ParcelableUtils.marshall(workoutTemplate));
        }
        return bundle;
    }

    public static WorkoutTemplateFragment newInstance(Bundle args) {
        WorkoutTemplateFragment workoutTemplateFragment = new WorkoutTemplateFragment();
        workoutTemplateFragment.setArguments(args);
        return workoutTemplateFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class returns the root view; each widget is looked up from it here so the rest
        // of the fragment can use the fields directly.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mTitleTextView = (AppCompatTextView) view.findViewById(R.id.title);
        mSubTitleTextView = (AppCompatTextView) view.findViewById(R.id.subtitle);
        mModifyNameIconView = view.findViewById(R.id.modify_name_icon);
        mHeaderView = view.findViewById(R.id.header);
        mScrollView = (NestedScrollView) view.findViewById(R.id.scroll);
        mCrossTrainingFieldsView = (CrossTrainingFieldsView) view.findViewById(R.id.crosstraining_fields);
        mBottomBarButtonsView = (BottomBarButtonsView) view.findViewById(R.id.bottom_bar_buttons);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needed so that onCreateOptionsMenu is called and the save, edit and overflow items can
        // be bound.
        setHasOptionsMenu(true);

        Bundle extras = getArguments();
        mTrainingId = extras.getString("training_id");
        mTrainingPartId = extras.getString("training_part_id");
        // The part type decides which template subclass the factory builds, which in turn decides
        // whether WOD-only rows (level, timer, score, equipment) appear.
        mTrainingPartType = TrainingPartType.fromInteger(extras.getInt("training_part_type"));

        // With bytes present, an existing template is rebuilt and the mode stays read, since
        // mIsWriteMode defaults to false.
        if(extras.containsKey("workout_template")) {
            mOriginalWorkoutTemplate = WorkoutTemplate.createWorkoutTemplate(this.mTrainingPartType, extras.getByteArray("workout_template"));
        } else {
            mIsTemplateCreation = true;
            mIsWriteMode = true;
            mOriginalWorkoutTemplate = WorkoutTemplate.createWorkoutTemplate(this.mTrainingPartType);
        }
        // Edits go to the clone, so the original is untouched until a save succeeds; onBackPressed
        // compares the two with equals to detect unsaved changes.
        mUpdatedWorkoutTemplate = mOriginalWorkoutTemplate.clone();

        setTitle(getString(R.string.library));
        setSubtitle(this.mTrainingPartType.toString());
        mTitleTextView.setText(this.mTrainingPartType.toString());

        String strTimeAbbrMn = getString(R.string.metrics_time_abbr_mn);
        String strTimeAbbrS = getString(R.string.metrics_time_abbr_s);
        // Amounts are seconds: 30 and 45 use the seconds abbreviation, while 60 and 120 are
        // labelled in minutes as +1 and +2.
        mAdditionalWorkTimeDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(30, "+30" + strTimeAbbrS));
        mAdditionalWorkTimeDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(45, "+45" + strTimeAbbrS));
        mAdditionalWorkTimeDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(60, "+1" + strTimeAbbrMn));
        mAdditionalWorkTimeDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(120, "+2" + strTimeAbbrMn));

        // The equipment list is shown only as a label here: no background, not clickable, and
        // onClickEquipment does nothing.
        mCrossTrainingFieldsView.mEquipmentsListButton.setBackground(null);
        mCrossTrainingFieldsView.mEquipmentsListButton.setClickable(false);

        // Captured before startDataLoading can clear them, so the read-mode values are never lost.
        mMovementMethod = mCrossTrainingFieldsView.mDescriptionTextView.getMovementMethod();
        mKeyListener = mCrossTrainingFieldsView.mDescriptionTextView.getKeyListener();

        mCrossTrainingFieldsView.setDescriptionHint(this.mTrainingPartType.toHintString());
        mCrossTrainingFieldsView.setNameVisibility(View.GONE);

        // The add button posts the original template, not the working copy, with this screen's
        // ids, then leaves; the bar that holds it is only shown in read mode.
        mBottomBarButtonsView.setButton(R.id.bottom_bar_generic_button, getString(R.string.add_this_template), v -> {
            EventBus.getDefault().post(new AddWorkoutTemplateEvent(mTrainingId, mTrainingPartId, mOriginalWorkoutTemplate));
            exit();
        });

        // The first four flags follow the write mode and the last is always true; startDataLoading
        // repeats this call after each mode change.
        mCrossTrainingFieldsView.setEditableFields(
                mIsWriteMode,
                mIsWriteMode,
                mIsWriteMode,
                mIsWriteMode,
                true
        );

        startDataLoading();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_workout_template;
    }

    private WorkoutTemplate getCurrentWorkoutTemplate() {
        return mIsWriteMode ? mUpdatedWorkoutTemplate : mOriginalWorkoutTemplate;
    }

    /**
     * Called once from onViewCreated and again after every mode switch or successful save, so it
     * reinstalls listeners and rebinds every row from whichever template is current.
     */
    @Override
    protected void startDataLoading() {
        mIsUpdateWodAvailable = getCurrentWorkoutTemplate().updateAvailable(mIsWriteMode);

        // A close icon in write mode and an up icon in read mode; this is only applied when the
        // host is a BaseActivity.
        if(getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).setNavigationActionToolbar(mIsWriteMode ? R.drawable.ic_close_tb : R.drawable.ic_up_tb);
        }

        if(mIsWriteMode) {
            mBottomBarButtonsView.setVisibility(View.GONE);
            // In write mode the bottom bar is hidden and the scroll view's bottom padding is set
            // to 0 so no empty band is left where the bar was.
            mScrollView.setPadding(mScrollView.getPaddingLeft(), mScrollView.getPaddingTop(), mScrollView.getPaddingRight(), 0);
        } else {
            UIUtils.fadeInAndShowView(mBottomBarButtonsView, DELAY_PERSISTENT_BUTTONS);
        }

        // The mode is checked when the click happens, not when the listener is set, so the header
        // only opens the name dialog while in write mode.
        mHeaderView.setOnClickListener(v -> {
            if (mIsWriteMode) {
                editName();
            }
        });

        mCrossTrainingFieldsView.setEditableFields(
                mIsWriteMode,
                mIsWriteMode,
                mIsWriteMode,
                mIsWriteMode,
                true
        );

        mCrossTrainingFieldsView.setOnFieldsClickListener(new CrossTrainingFieldsView.OnFieldsClickListener() {
            @Override
            public void onClickName() {
                if(mIsWriteMode) {
                    editName();
                }
            }

            @Override
            public void onClickDescription() {
                if(mIsWriteMode) {
                    // Opens the description editor tagged with mUniqueId; its result comes back as
                    // an EditWorkoutDescriptionEvent that onEvent matches by that id.
                    UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(
                            GenericActivity.GenericType.WORKOUT_DESCRIPTION_EDITOR,
                            WorkoutDescriptionEditorFragment.createBundle(
                                    mUniqueId,
                                    mTrainingId,
                                    mTrainingPartId,
                                    mTrainingPartType,
                                    getCurrentWorkoutTemplate().getDescription(),
                                    mTrainingPartType.toHintString(),
                                    getCurrentWorkoutTemplate().getExercises(),
                                    true
                            ),
                            getString(R.string.editor),
                            null
                    ));
                }
            }

            @Override
            public void onClickEquipment(TrainingPartButtonView trainingPartButtonView, Equipment equipment) {

            }

            @Override
            public void onClickScoreType() {
                if(mIsWriteMode) {
                    editScoreType();
                }
            }

            @Override
            public void onClickLevel() {
                // Unlike the other fields, the level tap is not gated on write mode; editLevel
                // itself only opens a dialog when the variation has a level.
                editLevel();
            }

            @Override
            public void onClickTimer() {
                if(mIsWriteMode) {
                    editTimerType();
                }
            }
        });


        // Shown only for WOD templates whose level is editable; refreshLevel, called a few lines
        // later, may set the visibility again.
        mCrossTrainingFieldsView.setLevelVisibility(getCurrentWorkoutTemplate() instanceof WorkoutTemplateWod && ((WorkoutTemplateWod)getCurrentWorkoutTemplate()).isLevelEditable() ? View.VISIBLE : View.GONE);
        // In write mode the description view loses its movement method and key listener, so it
        // cannot be typed in directly and edits go through the editor screen; read mode restores
        // the captured values.
        mCrossTrainingFieldsView.mDescriptionTextView.setMovementMethod(mIsWriteMode ? null : mMovementMethod);
        mCrossTrainingFieldsView.mDescriptionTextView.setKeyListener(mIsWriteMode ? null : mKeyListener);
        // Only mentions that are ExercisePreview instances open the exercise screen; other
        // mentionable types are ignored.
        mCrossTrainingFieldsView.setOnDescriptionSelectMentionListener(mentionable -> {
            if (mentionable instanceof ExercisePreview) {
                UIUtils.startActivityFade((BaseActivity) getContext(),
                        GenericActivity.newInstance(GenericActivity.GenericType.EXERCISE, ExerciseForm.createBundle((ExercisePreview)mentionable)));
            }

        });
        mCrossTrainingFieldsView.setOnItemBrowseExerciseListener(this);

        refreshName(getCurrentWorkoutTemplate().name);
        refreshLevel(getCurrentWorkoutTemplate(), true);
        refreshDescription(getCurrentWorkoutTemplate().getDescription());
        refreshScoreTypes(getCurrentWorkoutTemplate());
        // Equipment is bound only for WOD templates; other types get null.
        refreshEquipments(getCurrentWorkoutTemplate() instanceof WorkoutTemplateWod ? getCurrentWorkoutTemplate().getEquipments() : null);
        refreshMovementsList(getCurrentWorkoutTemplate().getExercises());
        refreshTips(getCurrentWorkoutTemplate().getTips());
        refreshTimer(getCurrentWorkoutTemplate());

        // Resets the scroll to the top after a rebind, so switching modes always starts at the
        // header.
        mScrollView.scrollTo(0, 0);

        // Safe to call before the menu exists, because refreshItemsMenu checks each item for null.
        refreshItemsMenu();
    }

    /**
     * In read mode an empty name hides the subtitle; in write mode it is always shown with an "add
     * name" hint so it can be tapped. The edit icon is always hidden.
     */
    private void refreshName(String name) {
        mSubTitleTextView.setText(name);
        mSubTitleTextView.setVisibility(!mIsWriteMode && TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
        mSubTitleTextView.setHint(mIsWriteMode ? getString(R.string.add_name) : null);
        mModifyNameIconView.setVisibility(View.GONE);
    }

    private void refreshDescription(String description) {
        mCrossTrainingFieldsView.setDescription(description, false);
    }

    /**
     * The level is shown only for a WOD template that is not being created and is not the user's
     * own. With bindingOnly false, the description, equipment, tips and movements are also
     * rebound, since editLevel calls this after setVariation changes which variation those values
     * come from.
     */
    private void refreshLevel(WorkoutTemplate workoutTemplate, boolean bindingOnly) {
        if(workoutTemplate instanceof WorkoutTemplateWod && !this.mIsTemplateCreation && !workoutTemplate.isMine()) {
            TrainingPartLevel mCurrentLevel = ((WorkoutTemplateWod)workoutTemplate).getLevel();
            mCrossTrainingFieldsView.setLevel(mCurrentLevel != null ? mCurrentLevel.name : null);
            if(mCurrentLevel != null) {
                mCrossTrainingFieldsView.setLevelVisibility(View.VISIBLE);
                mCrossTrainingFieldsView.setLevel(mCurrentLevel.name);
                if(!bindingOnly) {
                    refreshDescription(workoutTemplate.getDescription());
                    refreshEquipments(workoutTemplate.getEquipments());
                    refreshTips(workoutTemplate.getTips());
                    refreshMovementsList(workoutTemplate.getExercises());
                }
            } else {
                mCrossTrainingFieldsView.setLevelVisibility(View.GONE);
            }
        } else {
            mCrossTrainingFieldsView.setLevelVisibility(View.GONE);
        }
    }

    /**
     * Non-WOD templates hide the timer row; WOD templates only set the timer value and leave
     * visibility as it is.
     */
    private void refreshTimer(WorkoutTemplate workoutTemplate) {
        if(!(workoutTemplate instanceof WorkoutTemplateWod)) {
            mCrossTrainingFieldsView.setTimerVisibility(View.GONE);
        } else {
            mCrossTrainingFieldsView.setTimer(((WorkoutTemplateWod) workoutTemplate).timer);
        }
    }

    /**
     * Non-WOD templates hide the score row; WOD templates bind their scoreTypes list.
     */
    private void refreshScoreTypes(WorkoutTemplate workoutTemplate) {
        if(workoutTemplate instanceof WorkoutTemplateWod) {
            mCrossTrainingFieldsView.setScoreTypes(((WorkoutTemplateWod)workoutTemplate).scoreTypes);
        } else {
            mCrossTrainingFieldsView.setScoreTypesVisibility(View.GONE);
        }
    }

    private void refreshEquipments(ArrayList<Equipment> equipments) {
        mCrossTrainingFieldsView.setEquipmentsListData(equipments);
    }

    private void refreshTips(String tips) {
        mCrossTrainingFieldsView.setTips(tips);
    }

    private void refreshMovementsList(ArrayList<ExercisePreview> exercises) {
        mCrossTrainingFieldsView.setMovementsListData(exercises);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration lasts from attach to detach, so the job and editor events below reach this
        // fragment during that window.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Returns true when the back press was handled here. In write mode with forceExit and a
     * changed copy, the user is asked first. Otherwise, a creation with no change leaves through
     * the base class, and any other write-mode case drops to read mode, where the original is
     * shown again.
     */
    @Override
    public boolean onBackPressed(boolean forceExit) {
        if(mIsWriteMode) {
            // Unsaved changes: ask before leaving write mode
            if(forceExit && !mOriginalWorkoutTemplate.equals(mUpdatedWorkoutTemplate)) {
                confirmBackPressed();
            } else {
                if(mIsTemplateCreation && mOriginalWorkoutTemplate.equals(mUpdatedWorkoutTemplate)) {
                    return super.onBackPressed(forceExit);
                }
                mIsWriteMode = false;
                startDataLoading();
            }
            return true;
        }
        return super.onBackPressed(forceExit);
    }

    /**
     * In this dialog, Exit leaves the screen for a new template or returns to read mode for an
     * existing one; Stay and cancel keep write mode and the working copy.
     */
    private void confirmBackPressed() {

        if(mMultiClicksFilter.isClickEnable()) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            // The dialog is held through a weak reference in the inherited mCurrentDialogFragment,
            // the same slot used by the other dialogs here.
            mCurrentDialogFragment = new WeakReference<>(builder.setContent(getString(R.string.template_workout_without_saving)).
                    setPositiveButtonText(getString(R.string.exit)).
                    setNegativeButtonText(getString(R.string.stay)).
                    setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red)).
                    setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                        @Override
                        public void onPositiveClick() {
                            if(mIsTemplateCreation) {
                                exit();
                            } else {
                                mIsWriteMode = false;
                                startDataLoading();
                            }
                        }

                        @Override
                        public void onCancelClick() {

                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    }).
                    create());
        }
    }

    /**
     * Only events carrying this fragment's mUniqueId are applied, so results meant for other
     * screens using the same editor are ignored.
     */
    @Subscribe
    public void onEvent(EditWorkoutDescriptionEvent event) {
        if (event.mUniqueId == mUniqueId) {
            LogUtils.LOGD(TAG, "EditWorkoutDescriptionEvent received #");
            getCurrentWorkoutTemplate().setDescription(event.mDescription);
            // addExercises is given the template's equipment list along with the new exercises, so
            // the equipment and movement rows are rebound afterwards rather than only the
            // description.
            getCurrentWorkoutTemplate().addExercises(event.mExercisesList, getCurrentWorkoutTemplate().getEquipments());
            mCrossTrainingFieldsView.setDescription(event.mDescription, false);
            refreshEquipments(getCurrentWorkoutTemplate() instanceof WorkoutTemplateWod ? getCurrentWorkoutTemplate().getEquipments() : null);
            refreshMovementsList(getCurrentWorkoutTemplate().getExercises());
        }
    }

    /**
     * The name must be 1 to 60 characters and pass TrainingNameInputFilter; on confirm it is
     * written to the current template and the subtitle is refreshed.
     */
    private void editName() {
        if(mMultiClicksFilter.isClickEnable()) {
            TextDialogFragment.Builder builder = new TextDialogFragment.Builder(getActivity());
            mCurrentDialogFragment = new WeakReference<>(builder.
                    setTitle(getString(R.string.name)).
                    setMaxChars(60).
                    setMinChars(1).
                    setFormatInputFilter(new TrainingNameInputFilter()).
                    setText(getCurrentWorkoutTemplate().name).
                    setErrorMinCharsResId(R.string.error_training_name_too_short).
                    setOnActionDialogSelectedListener(new TextDialogFragment.OnActionDialogSelectedListener() {
                        @Override
                        public void onPositiveClick(String value) {
                            getCurrentWorkoutTemplate().name = value;
                            refreshName(value);
                        }

                        @Override
                        public void onCancelClick() {

                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    }).
                    create());
        }
    }

    private void editScoreType() {
        if(mMultiClicksFilter.isClickEnable()) {
            // Captured before the dialog opens so onChoiceSelected can skip a no-op: with a
            // current value of 2, choosing 2 again changes nothing.
            final int scoreTypeValue = ((WorkoutTemplateWod) getCurrentWorkoutTemplate()).getScoreTypeValue();
            ListDialogFragment.Builder builder = new ListDialogFragment.Builder(getActivity());
            mCurrentDialogFragment = new WeakReference<>(builder.
                    setTitle(getString(R.string.score_type)).
                    setItems(TrainingPartScoreType.toStringArray(), TrainingPartScoreType.getValues()).
                    setWithClearButton(true).
                    setCurrentSelection(scoreTypeValue).
                    setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener() {
                        @Override
                        public void onClearClick() {
                            ((WorkoutTemplateWod) getCurrentWorkoutTemplate()).setScoreTypesValue(null);
                            refreshScoreTypes(getCurrentWorkoutTemplate());
                        }

                        @Override
                        public void onChoiceSelected(int choice) {
                            if (choice != scoreTypeValue) {
                                ((WorkoutTemplateWod) getCurrentWorkoutTemplate()).setScoreTypeValue(choice);
                                refreshScoreTypes(getCurrentWorkoutTemplate());
                            }
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    }).
                    create());
        }
    }

    private void editLevel() {
        if(mMultiClicksFilter.isClickEnable()) {
            // The dialog opens only when the current variation has a level; its id is cast to int
            // to mark the current choice in the list.
            TrainingPartVariation trainingPartVariation = ((WorkoutTemplateWod)getCurrentWorkoutTemplate()).getVariation();
            if(trainingPartVariation.level != null) {
                ListDialogFragment.Builder builder = new ListDialogFragment.Builder(getActivity());
                mCurrentDialogFragment = new WeakReference<>(builder
                        .setTitle(getString(R.string.level))
                        .setItems(((WorkoutTemplateWod) getCurrentWorkoutTemplate()).getLevelsString(), ((WorkoutTemplateWod) getCurrentWorkoutTemplate()).getLevelsValue())
                        .setCurrentSelection((int) trainingPartVariation.getLevelId())
                        .setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener() {

                            @Override
                            public void onChoiceSelected(int which) {
                                ((WorkoutTemplateWod) getCurrentWorkoutTemplate()).setVariation(which);
                                // bindingOnly is false here because a new variation can bring its
                                // own description, equipment, tips and movements.
                                refreshLevel(getCurrentWorkoutTemplate(), false);
                            }

                            @Override
                            public void onCancelClick() {
                            }

                            @Override
                            public void onClearClick() {
                            }
                        }).create());
            }
        }
    }

    /**
     * Opens the timer editor with an empty first argument and the current WOD timer; the edited
     * timer returns through an EditWodTimerEvent.
     */
    private void editTimerType() {
        UIUtils.startActivityFade(this, GenericActivity.newInstance(
                GenericActivity.GenericType.WOD_TIMER,
                WodTimerEditorFragment.createBundle("", ((WorkoutTemplateWod)getCurrentWorkoutTemplate()).timer, true),
                getString(R.string.training),
                getCurrentWorkoutTemplate().getName()
        ));
    }

    /**
     * Runs on the main thread; whenever a current template exists, the event's timer is written
     * into it and the timer row is rebound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EditWodTimerEvent event) {
        if (getCurrentWorkoutTemplate() != null) {
            LogUtils.LOGD(TAG, "EditWodTimerEvent received");
            ((WorkoutTemplateWod)getCurrentWorkoutTemplate()).timer = event.mTrainingPartTimer;
            refreshTimer(getCurrentWorkoutTemplate());
        }
    }

    private void showOverflowMenu() {
        // The dialog is built with the ownership flag of the original template; Duplicate starts a
        // copy in write mode, and Delete asks for confirmation first.
        new WorkoutTemplateDialogFragment.Builder(getActivity(), mOriginalWorkoutTemplate.isMine())
                .setOnActionDialogSelectedListener(which -> {
                    WorkoutTemplateDialogFragment.Action action = WorkoutTemplateDialogFragment.getAction(which);
                    switch (action) {
                        case DUPLICATE:
                            duplicateTemplate();
                            break;
                        case DELETE:
                            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                            mCurrentDialogFragment = new WeakReference<>(builder.setContent(getString(R.string.delete_template_confirmation)).
                                    setPositiveButtonText(getString(R.string.delete)).
                                    setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red)).
                                    setNegativeButtonText(getString(R.string.no)).
                                    setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {

                                        @Override
                                        public void onPositiveClick() {
                                            // Deletion needs connectivity; the job runs in the
                                            // background with the original id, and its outcome
                                            // arrives as a DeleteTemplateEventJob.
                                            if(NetworkUtils.isConnectivityAvailable()) {
                                                showWaitingPopup();
                                                MyApplication.getInstance().getJobManager().addJobInBackground(WorkoutJob.deleteTemplate(mOriginalWorkoutTemplate.id, mTrainingPartType));
                                            } else {
                                                showErrorMessage(getString(R.string.no_internet_connection_subtitle));
                                            }
                                        }

                                        @Override
                                        public void onCancelClick() {

                                        }

                                        @Override
                                        public void onNegativeClick() {

                                        }
                                    }).
                                    create());
                            break;
                        default:
                            break;
                    }
                })
                .create();
    }

    /**
     * Save shows only in write mode; edit and overflow show only in read mode and only for the
     * user's own templates.
     */
    private void refreshItemsMenu() {
        if(mItemMenuSave != null) {
            mItemMenuSave.setVisible(mIsWriteMode);
        }
        if(mItemMenuEdit != null) {
            mItemMenuEdit.setVisible(!mIsWriteMode && this.mOriginalWorkoutTemplate.isMine());
        }
        if(mItemMenuOverflow != null) {
            mItemMenuOverflow.setVisible(!mIsWriteMode && this.mOriginalWorkoutTemplate.isMine());
        }
    }

    private void duplicateTemplate() {
        // Duplicating starts from a fresh clone of the original, with id set to 0 and a name built
        // from the copy_of string and the original name, then switches to write mode.
        mUpdatedWorkoutTemplate = mOriginalWorkoutTemplate.clone();
        mUpdatedWorkoutTemplate.id = 0;
        mUpdatedWorkoutTemplate.name = getString(R.string.copy_of, mOriginalWorkoutTemplate.name);
        mIsWriteMode = true;
        startDataLoading();
    }

    private void editTemplate() {
        // A fresh clone is taken on each edit, so changes left from an earlier write session are
        // dropped.
        mUpdatedWorkoutTemplate = mOriginalWorkoutTemplate.clone();
        mIsWriteMode = true;
        startDataLoading();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_workout_template, menu);
        // The items are kept so later mode changes can toggle them, and the visibility is applied
        // at once because startDataLoading may have run before the menu was created.
        mItemMenuSave = menu.findItem(R.id.menu_save);
        mItemMenuEdit = menu.findItem(R.id.menu_edit);
        mItemMenuOverflow = menu.findItem(R.id.menu_overflow);
        refreshItemsMenu();
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        if (id == R.id.menu_overflow) {
            showOverflowMenu();
            return true;
        } else if (id == R.id.menu_edit) {
            editTemplate();
            return true;
        } else if (id == R.id.menu_save) {
            if(NetworkUtils.isConnectivityAvailable()) {
                showWaitingPopup();
                // Saving sends the working copy and needs connectivity; the waiting popup stays
                // until SaveTemplateEventJob arrives and destroyCurrentDialog is called.
                MyApplication.getInstance().getJobManager().addJobInBackground(WorkoutJob.saveTemplate(mUpdatedWorkoutTemplate, mTrainingPartType));
            } else {
                showErrorMessage(getString(R.string.no_internet_connection_subtitle));
            }
            return true;
        } else {
            return false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WorkoutJob.DeleteTemplateEventJob event) {
        LogUtils.LOGD(TAG, "DeleteTemplateEventJob received:");
        // A successful delete leaves the screen; on failure a tip is shown and the current mode is
        // kept.
        destroyCurrentDialog();
        if(event.mIsSuccessful) {
            exit();
        } else {
            showTipMessage(getString(R.string.template_workout_delete_failed));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WorkoutJob.SaveTemplateEventJob event) {
        LogUtils.LOGD(TAG, "SaveTemplateEventJob received:");
        destroyCurrentDialog();
        // On success the original becomes a clone of the template returned by the job, so later
        // edits and comparisons start from the saved state; on failure write mode and the edits
        // are kept.
        if(event.mIsSuccessful) {
            mOriginalWorkoutTemplate = event.mWorkoutTemplate.clone();
            mIsWriteMode = false;
            startDataLoading();
            showTipMessage(getString(R.string.template_workout_saving_successful));
        } else {
            showTipMessage(getString(R.string.template_workout_saving_failed));
        }
    }

    /**
     * Adding or replacing exercises from the list does nothing on this screen.
     */
    @Override
    public void addExercise(ExercisePreview exercisePreview) {


    }

    @Override
    public void replaceExercise(ExercisePreview exercisePreview) {

    }

    @Override
    public void showExercise(ExercisePreview exercisePreview) {
        UIUtils.startActivityFade((BaseActivity) getContext(),
                GenericActivity.newInstance(GenericActivity.GenericType.EXERCISE, ExerciseForm.createBundle(exercisePreview)));
    }

    @Override
    public void playExerciseVideo(ExercisePreview exercisePreview) {
        if(mMultiClicksFilter.isClickEnable()) {
            // The video event is tagged with the host activity's unique id and goes through the
            // multi-click filter.
            EventBus.getDefault().post(new PlayYoutubeVideoEvent(getUniqueIdFromActivity(), exercisePreview));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExerciseJob.RefreshExerciseEvent event) {
        LogUtils.LOGD(TAG, "RefreshExerciseEvent received:");
        // Only successful refreshes are passed on to the fields view, which updates its exercise
        // rows.
        if(event.mIsSuccessful) {
            mCrossTrainingFieldsView.refreshExerciseEvent(event);
        }
    }
}
