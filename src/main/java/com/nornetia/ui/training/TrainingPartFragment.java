/*
 * Shows one part of a training and turns user edits on it into background jobs. A part that is a
 * TrainingPartBodybuilding gets a draggable exercise list and a details list of sets. Any other
 * part gets a fields view with name, level, score types, description, equipment, movements and
 * timer. populatePart stores the part and the permission flags, and loadData runs setup once both
 * the part and the view exist. Most edits are queued on the application job manager, often with
 * the adapters' live data lists. The jobs answer over EventBus, and the onEvent handlers filter by
 * training and part id, then refresh views or adapters. getPartMode derives the editing mode that
 * gates which actions are offered.
 */
package com.nornetia.ui.training;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.exercise.ExerciseJob;
import com.nornetia.jobs.training.BaseTrainingJob;
import com.nornetia.jobs.training.TrainingJob;
import com.nornetia.jobs.training.TrainingPartDropSetJob;
import com.nornetia.jobs.training.TrainingPartExerciseJob;
import com.nornetia.jobs.training.TrainingPartJob;
import com.nornetia.jobs.training.TrainingPartSetJob;
import com.nornetia.model.BaseModel;
import com.nornetia.model.ContentState;
import com.nornetia.model.TimerState;
import com.nornetia.model.WeightUnits;
import com.nornetia.model.activity.ActivityType;
import com.nornetia.model.exercise.ElasticBandsList;
import com.nornetia.model.exercise.Equipment;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.model.exercise.ExercisesContext;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.model.training.SetType;
import com.nornetia.model.training.SetTypeDef;
import com.nornetia.model.training.SetTypesDefList;
import com.nornetia.model.training.TrainingLeaderBoard;
import com.nornetia.model.training.TrainingPart;
import com.nornetia.model.training.TrainingPartBodybuilding;
import com.nornetia.model.training.TrainingPartCrossTraining;
import com.nornetia.model.training.TrainingPartLevel;
import com.nornetia.model.training.TrainingPartScore;
import com.nornetia.model.training.TrainingPartScoreType;
import com.nornetia.model.training.TrainingPartVariation;
import com.nornetia.model.training.TrainingPartWod;
import com.nornetia.model.training.TrainingPartsList;
import com.nornetia.model.training.TrainingSetContentDuration;
import com.nornetia.model.training.TrainingSetContentDurationRepWeightBand;
import com.nornetia.model.training.TrainingSetContentExercise;
import com.nornetia.model.training.TrainingSetContentRest;
import com.nornetia.model.training.WodTimerType;
import com.nornetia.ui.adapter.ItemBrowseExerciseAdapter;
import com.nornetia.ui.adapter.ItemTrainingPartAdapter;
import com.nornetia.ui.adapter.ItemTrainingPartDetailsAdapter;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.dialog.BaseNumberPickerDialogFragment;
import com.nornetia.ui.dialog.DistanceEditTextDialogFragment;
import com.nornetia.ui.dialog.EnergyEditTextDialogFragment;
import com.nornetia.ui.dialog.ListDialogFragment;
import com.nornetia.ui.dialog.NumberPickerDialogFragment;
import com.nornetia.ui.dialog.PartDialogFragment;
import com.nornetia.ui.dialog.TextDialogFragment;
import com.nornetia.ui.dialog.TimeDialogFragment;
import com.nornetia.ui.dialog.TrainingNameInputFilter;
import com.nornetia.ui.dialog.TrainingNotesDialogFragment;
import com.nornetia.ui.dialog.TrainingPartScoreDialogFragment;
import com.nornetia.ui.dialog.WeightEditTextDialogFragment;
import com.nornetia.ui.event.AddTrainingPartExercisesEvent;
import com.nornetia.ui.event.AddWorkoutTemplateEvent;
import com.nornetia.ui.event.EditWorkoutDescriptionEvent;
import com.nornetia.ui.event.PrepareTrainingPartExerciseEvent;
import com.nornetia.ui.event.ReplaceTrainingPartExerciseEvent;
import com.nornetia.ui.exercise.BrowseExercisesFragment;
import com.nornetia.ui.exercise.ExerciseForm;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.premium.PremiumFragment;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.list.SmoothScrollLinearLayoutManager;
import com.nornetia.ui.widget.youtube.PlayYoutubeVideoEvent;
import com.nornetia.ui.workout.template.BrowseTemplatesFragment;
import com.nornetia.ui.workout.template.WorkoutDescriptionEditorFragment;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;
import com.google.android.material.snackbar.Snackbar;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.linkedin.android.spyglass.mentions.Mentionable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own listener for three sources: the exercise adapter (overflow menu, drag,
 * video), the browse-exercise list inside the cross-training fields, and the set-details adapter
 * (every set, drop set and timer edit).
 */
public class TrainingPartFragment extends BaseFragment implements ItemTrainingPartAdapter.ItemPartExerciseListener,
        ItemBrowseExerciseAdapter.ItemBrowseExerciseListener,
        ItemTrainingPartDetailsAdapter.ItemPartSetContentListener {

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////  Generic
    ///////////////////////////////////////////////////////////////////////////

    private static final String TAG = LogUtils.makeLogTag(TrainingPartFragment.class);

    public static final String BUNDLE_KEY_TRAINING_PART_EXERCISES = "training_part_exercises";

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////  Members
    ///////////////////////////////////////////////////////////////////////////

    private long mUserTargetId = -1;
    /**
     * State of the whole training rather than of this part. It comes from the pager in
     * populatePart and is overwritten by UpdateTrainingEvent. isPersistentFooterVisible reads it
     * to keep the footer while the training is in progress.
     */
    private ContentState mTrainingState;
    /**
     * Its name is forwarded to ExerciseForm.createBundle when an exercise is opened.
     */
    private ActivityType mTrainingType;
    /**
     * Set in populatePart. It is sent with every job and compared in isSameTrainingPart and in the
     * handlers that filter by training id only.
     */
    private String mTrainingId;
    private String mTrainingName;
    /**
     * The part being displayed; its runtime subtype decides which layout setup builds. The same
     * reference is passed to every job. UpdateTrainingPartEventJob and the template handler copy
     * server results into it through consolidate or direct field writes.
     */
    private TrainingPart mTrainingPart;
    /**
     * Full list of parts of the training, used only by the weight and elastic band dialogs.
     */
    private TrainingPartsList mTrainingParts;
    /**
     * Forwarded to BrowseExercisesFragment when an exercise is added or replaced.
     */
    private boolean mIsAlternativesUnlocked;
    /**
     * Read by getPartMode to choose between the read-only variants, and by onClickResume to allow
     * the score screen.
     */
    private boolean mIsUserLogged;
    private boolean mIsUserLoggedCoach;
    /**
     * True when the caller asked for read-only or the part comes from a workout. getPartMode
     * checks it before mIsForceEditMode, so read-only wins over forced edition.
     */
    private boolean mIsReadOnly;
    /**
     * Within read-only mode for a logged user, selects READ_ONLY_EXCEPT_R_TIPS_MODE instead of the
     * notes mode.
     */
    private boolean mFromWorkout;
    /**
     * When false, editPartDescription opens the premium screen instead of the editor.
     */
    private boolean mCanUpdateTrainingPartDescription;
    /**
     * This and the next three capability flags come first from populatePart and are refreshed from
     * the server training by GetTrainingEvent. A false flag sends the user to the premium screen
     * instead of performing the add, replace, add-set or add-drop-set action.
     */
    private boolean mCanAddExercise;
    private boolean mCanReplaceExercise;
    private boolean mCanAddSet;
    private boolean mCanAddDropSet;
    /**
     * Selects FORCE_EDIT_MODE in getPartMode when the part is not read-only, whatever its state.
     */
    private boolean mIsForceEditMode;

    // For BodyBuilding Part
    private SmoothScrollLinearLayoutManager mExercisesLayoutManager;
    /**
     * Null together with the details adapter means the details list must be built again.
     * destroyList nulls it so the first setup after a recreated view rebuilds the list.
     */
    private SmoothScrollLinearLayoutManager mDetailsLayoutManager;
    /**
     * Created with the exercise list in setExercisesList, its drag is cancelled in onPause, and it
     * is released in destroyList.
     */
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    /**
     * Drag-and-drop wrapper around mItemPartAdapter; this is what the RecyclerView actually holds.
     * destroyList releases and nulls it, which is what makes setExercisesList rebuild the whole
     * exercise list next time.
     */
    private RecyclerView.Adapter mWrappedAdapter;
    /**
     * Kept so setupDecorationList can remove the previous divider before adding a new one;
     * otherwise dividers would stack on every call.
     */
    private SimpleListDividerDecorator mSimpleListDividerDecorator;
    /**
     * Exercise rows of a bodybuilding part. Its getData() list is handed to the exercise and
     * reorder jobs, and their completion handlers here only call notify methods.
     */
    private ItemTrainingPartAdapter mItemPartAdapter;
    /**
     * Set rows of a bodybuilding part. Its getData() list is handed to the set, drop-set and
     * exercise jobs, which the handlers follow with notifyDataSetChanged.
     */
    private ItemTrainingPartDetailsAdapter mItemPartDetailsAdapter;
    /**
     * Sets count and rest time picked for the first exercise of a part; both are null when the
     * part already has exercises. finishAddExercise forwards them to the add job.
     */
    private String mNbSets;
    private String mRestTimer;
    /**
     * At most one snackbar lives at a time; showSnackbar dismisses the previous one before
     * creating another.
     */
    private Snackbar mSnackbar;
    /**
     * The four undo markers hold -1 when there is nothing to undo. clearUndoActionContext resets
     * them all before each new record, so only the latest move, add or replace can be undone.
     */
    private int mLastReplacedItemPosition = -1;
    private int mLastMovedItemPositionFrom = -1;
    private int mLastMovedItemPositionTo = -1;
    private int mLastAddedItemPositionTo = -1;
    /**
     * Copy of the exercise that was replaced, put back by undo through replaceExercise with
     * isUndoAction true.
     */
    private ExercisePreview mLastReplacedExercise;
    /**
     * Set in finishAddExercise and read by the add completion handler to decide whether to show
     * the snackbar.
     */
    private boolean mShowSnackBarAfterExerciseAdding;
    /**
     * Quick-value button sets handed to the number picker, weight and time dialogs. They are
     * filled in onViewCreated according to the weight unit and the screen height.
     */
    private final ArrayList<BaseNumberPickerDialogFragment.AdditionalButton> mAdditionalRestTimeDialogButtons = new ArrayList<BaseNumberPickerDialogFragment.AdditionalButton>();
    private final ArrayList<BaseNumberPickerDialogFragment.AdditionalButton> mAdditionalBodyWeightDialogButtons = new ArrayList<BaseNumberPickerDialogFragment.AdditionalButton>();
    private final ArrayList<BaseNumberPickerDialogFragment.AdditionalButton> mAdditionalWeightDialogButtons = new ArrayList<BaseNumberPickerDialogFragment.AdditionalButton>();
    private final ArrayList<BaseNumberPickerDialogFragment.AdditionalButton> mAdditionalWeightWithDumbbellDialogButtons = new ArrayList<BaseNumberPickerDialogFragment.AdditionalButton>();
    private final ArrayList<BaseNumberPickerDialogFragment.AdditionalButton> mAdditionalNbRepsDialogButtons = new ArrayList<BaseNumberPickerDialogFragment.AdditionalButton>();
    private final ArrayList<BaseNumberPickerDialogFragment.AdditionalButton> mAdditionalCardioLongTimeDialogButtons = new ArrayList<BaseNumberPickerDialogFragment.AdditionalButton>();
    private final ArrayList<BaseNumberPickerDialogFragment.AdditionalButton> mAdditionalCardioShortTimeDialogButtons = new ArrayList<BaseNumberPickerDialogFragment.AdditionalButton>();

    /**
     * Click gate shared by the buttons, dialog openers and set editors; an action runs only when
     * isClickEnable returns true.
     */
    private final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter(600);
    /**
     * Separate gate, used only by the AddTrainingPartExercisesEvent handler, so it does not share
     * state with the ordinary click gate.
     */
    private final MultiClicksFilter mMultiClickFilterForExercisesAdding = new MultiClicksFilter(2500);

    /**
     * True between populatePart and clearPart. Many event handlers require it, so job results that
     * arrive after clearPart are ignored by them.
     */
    private boolean mIsPartPopulated = false;

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////  Constructors
    ///////////////////////////////////////////////////////////////////////////

    public static TrainingPartFragment newInstance() {
        // Takes no arguments; all content arrives later through populatePart.
        return new TrainingPartFragment();
    }

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////  View Fragment Lifecycle
    ///////////////////////////////////////////////////////////////////////////

    NestedScrollView mScrollView;

    /**
     * Result panel with resume, ranking and score items; refreshPartResume fades it in or out.
     */
    TrainingPartResumeView mPartResumeView;

    /**
     * Text and colour come from refreshTrainingPartStateInfo.
     */
    AppCompatTextView mTrainingPartStateTextView;

    RecyclerView mBodybuildingExercisesListView;

    RecyclerView mDetailsListView;

    View mGlobalOpacityFilterView;

    View mDetailsListOpacityFilterView;

    /**
     * Made visible by the scroll listener as soon as the content is scrolled away from the top.
     */
    View mDropShadowView;

    /**
     * Container for non-bodybuilding parts, shown by setup whenever the part is not a
     * TrainingPartBodybuilding.
     */
    View mCrossTrainingView;

    /**
     * Container for the bodybuilding lists, shown only when the part has at least one exercise.
     */
    View mBodybuildingView;

    View mAddFromLibraryButton;

    View mAddNextExerciseButton;

    /**
     * Holds the editable fields of non-bodybuilding parts and reports their clicks through
     * OnFieldsClickListener.
     */
    CrossTrainingFieldsView mCrossTrainingFieldsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // BaseFragment produces the root; the lookups below must happen here because onViewCreated
        // uses these fields at once.
        View root = super.onCreateView(inflater, container, savedInstanceState);

        mScrollView = root.findViewById(R.id.scroll);
        mPartResumeView = root.findViewById(R.id.resume);
        mTrainingPartStateTextView = root.findViewById(R.id.state);
        mBodybuildingExercisesListView = root.findViewById(R.id.bodybuilding_exercises_list);
        mDetailsListView = root.findViewById(R.id.details_list);
        mGlobalOpacityFilterView = root.findViewById(R.id.global_opacity_filter);
        mDetailsListOpacityFilterView = root.findViewById(R.id.details_list_opacity_filter);
        mDropShadowView = root.findViewById(R.id.dropshadow);
        mCrossTrainingView = root.findViewById(R.id.crosstraining_view);
        mBodybuildingView = root.findViewById(R.id.bodybuilding_view);
        mAddFromLibraryButton = root.findViewById(R.id.add_from_library_button);
        mAddNextExerciseButton = root.findViewById(R.id.add_next_exercise_button);
        mCrossTrainingFieldsView = root.findViewById(R.id.crosstraining_fields);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Builds the quick-value button lists, wires every listener, then calls loadData in case
        // populatePart already ran before the view existed.
        super.onViewCreated(view, savedInstanceState);

        // Quick-value buttons of the number picker dialogs
        final String minutesAbbreviation = getString(R.string.metrics_time_abbr_mn);
        final String secondsAbbreviation = getString(R.string.metrics_time_abbr_s);
        // Rest-time values are in seconds and REPLACE sets the picker to them: 60 is labelled as
        // one minute and 90 as one minute thirty.
        mAdditionalRestTimeDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(30, "30" + secondsAbbreviation, BaseNumberPickerDialogFragment.AdditionalButton.Operation.REPLACE));
        mAdditionalRestTimeDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(45, "45" + secondsAbbreviation, BaseNumberPickerDialogFragment.AdditionalButton.Operation.REPLACE));
        mAdditionalRestTimeDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(60, "1" + minutesAbbreviation, BaseNumberPickerDialogFragment.AdditionalButton.Operation.REPLACE));
        mAdditionalRestTimeDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(90, "1" + minutesAbbreviation + "30", BaseNumberPickerDialogFragment.AdditionalButton.Operation.REPLACE));
        mAdditionalRestTimeDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(120, "2" + minutesAbbreviation, BaseNumberPickerDialogFragment.AdditionalButton.Operation.REPLACE, 1));
        mAdditionalRestTimeDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(180, "3" + minutesAbbreviation, BaseNumberPickerDialogFragment.AdditionalButton.Operation.REPLACE, 1));
        mAdditionalRestTimeDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(240, "4" + minutesAbbreviation, BaseNumberPickerDialogFragment.AdditionalButton.Operation.REPLACE, 1));
        mAdditionalRestTimeDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(300, "5" + minutesAbbreviation, BaseNumberPickerDialogFragment.AdditionalButton.Operation.REPLACE, 1));

        // Step sizes depend on the weight unit: +5/+10/+15/+20 in kilograms, +10/+25/+35/+45
        // otherwise. Dumbbell steps are +1/+2/+5/+10 in both.
        if (WeightUnits.getCurrentWeightUnit() == WeightUnits.KILOGRAMS) {
            mAdditionalWeightDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(5, "+5"));
            mAdditionalWeightDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(10, "+10"));
            mAdditionalWeightDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(15, "+15"));
            mAdditionalWeightDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(20, "+20"));
            // MULTIPLY with 2 doubles the current value.
            mAdditionalWeightDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(2, "x2", BaseNumberPickerDialogFragment.AdditionalButton.Operation.MULTIPLY));

            mAdditionalWeightWithDumbbellDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(1, "+1"));
            mAdditionalWeightWithDumbbellDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(2, "+2"));
            mAdditionalWeightWithDumbbellDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(5, "+5"));
            mAdditionalWeightWithDumbbellDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(10, "+10"));

            // First body-weight button is a REPLACE with 0, labelled with the without-weight
            // abbreviation, so it resets the extra load.
            mAdditionalBodyWeightDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(0, getString(R.string.bodyweight_without_weight_abbr), BaseNumberPickerDialogFragment.AdditionalButton.Operation.REPLACE));
            mAdditionalBodyWeightDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(5, "+5"));
            mAdditionalBodyWeightDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(10, "+10"));
            // A middle step is only added when UIUtils.getScreenHeight() exceeds 900, so shorter
            // screens get one button fewer.
            if (UIUtils.getScreenHeight() > 900) {
                // Only on tall screens
                mAdditionalBodyWeightDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(15, "+15"));
            }
            mAdditionalBodyWeightDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(20, "+20"));
            mAdditionalBodyWeightDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(2, "x2", BaseNumberPickerDialogFragment.AdditionalButton.Operation.MULTIPLY));
        } else {
            // Same layout as the kilogram branch with larger steps for the other unit.
            mAdditionalWeightDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(10, "+10"));
            mAdditionalWeightDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(25, "+25"));
            mAdditionalWeightDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(35, "+35"));
            mAdditionalWeightDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(45, "+45"));
            mAdditionalWeightDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(2, "x2", BaseNumberPickerDialogFragment.AdditionalButton.Operation.MULTIPLY));

            mAdditionalWeightWithDumbbellDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(1, "+1"));
            mAdditionalWeightWithDumbbellDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(2, "+2"));
            mAdditionalWeightWithDumbbellDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(5, "+5"));
            mAdditionalWeightWithDumbbellDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(10, "+10"));

            mAdditionalBodyWeightDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(0, getString(R.string.bodyweight_without_weight_abbr), BaseNumberPickerDialogFragment.AdditionalButton.Operation.REPLACE));
            mAdditionalBodyWeightDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(10, "+10"));
            mAdditionalBodyWeightDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(25, "+25"));
            if (UIUtils.getScreenHeight() > 900) {
                // Only on tall screens
                mAdditionalBodyWeightDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(35, "+35"));
            }
            mAdditionalBodyWeightDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(45, "+45"));
            mAdditionalBodyWeightDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(2, "x2", BaseNumberPickerDialogFragment.AdditionalButton.Operation.MULTIPLY));
        }

        // Reps buttons: SUBSTRACTION by 1, then +1, +3 on tall screens, +5 and +10.
        mAdditionalNbRepsDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(1, "-1", BaseNumberPickerDialogFragment.AdditionalButton.Operation.SUBSTRACTION));
        mAdditionalNbRepsDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(1, "+1"));
        if (UIUtils.getScreenHeight() > 900) {
            // Only on tall screens
            mAdditionalNbRepsDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(3, "+3"));
        }
        mAdditionalNbRepsDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(5, "+5"));
        mAdditionalNbRepsDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(10, "+10"));

        // Long cardio buttons are labelled in minutes (+5 to +20); editDuration uses them for
        // cardio exercises.
        mAdditionalCardioLongTimeDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(5, "+5" + minutesAbbreviation));
        mAdditionalCardioLongTimeDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(10, "+10" + minutesAbbreviation));
        mAdditionalCardioLongTimeDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(15, "+15" + minutesAbbreviation));
        mAdditionalCardioLongTimeDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(20, "+20" + minutesAbbreviation));

        // Short-time values are seconds, with 60 and 120 shown as one and two minutes;
        // editDuration uses them for non-cardio exercises.
        mAdditionalCardioShortTimeDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(30, "+30" + secondsAbbreviation));
        mAdditionalCardioShortTimeDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(45, "+45" + secondsAbbreviation));
        mAdditionalCardioShortTimeDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(60, "+1" + minutesAbbreviation));
        mAdditionalCardioShortTimeDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(120, "+2" + minutesAbbreviation));

        // Show shadow if scroll
        mScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (scrollView, x, y, oldX, oldY)
                -> mDropShadowView.setVisibility(y > 0 ? View.VISIBLE : View.INVISIBLE));

        // Event
        mAddFromLibraryButton.setOnClickListener((View clickedView) -> {
            // Opens the template browser for this training, part id and type.
            // AddWorkoutTemplateEvent, matched on the same ids, is the event this fragment handles
            // for applied templates.
            if (mMultiClicksFilter.isClickEnable()) {
                UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.BROWSE_WORKOUT_TEMPLATES, BrowseTemplatesFragment.createBundle(mTrainingId, mTrainingPart.getId(), mTrainingPart.type)));
            }
        });

        // Same path as PrepareTrainingPartExerciseEvent: connectivity and capability checks, then
        // the exercise browser.
        mAddNextExerciseButton.setOnClickListener((View clickedView) -> {
            if (mMultiClicksFilter.isClickEnable()) {
                addExercise();
            }
        });

        // Name, description, score type, level and timer clicks each open their editor; the
        // equipment click has no action.
        mCrossTrainingFieldsView.setOnFieldsClickListener(new CrossTrainingFieldsView.OnFieldsClickListener() {
            @Override
            public void onClickName() {
                editPartName();
            }

            @Override
            public void onClickDescription() {
                editPartDescription();
            }

            @Override
            public void onClickEquipment(TrainingPartButtonView buttonView, Equipment equipment) {
            }

            @Override
            public void onClickScoreType() {
                editPartScoreType();
            }

            @Override
            public void onClickLevel() {
                editPartLevel();
            }

            @Override
            public void onClickTimer() {
                editPartTimerType();
            }
        });

        // Mentions in the description are ExercisePreview objects, looked up in the part; false
        // keeps nested scrolling enabled.
        mCrossTrainingFieldsView.setOnDescriptionSelectMentionListener((Mentionable mentionable)
                -> showExercise(mTrainingPart.getExercise((ExercisePreview) mentionable), true, false));

        // Exercise taps in the movement list reach this fragment's showExercise and
        // playExerciseVideo overloads.
        mCrossTrainingFieldsView.setOnItemBrowseExerciseListener(this);

        // Resume-panel callbacks: score screen, leaderboard, and score item details.
        mPartResumeView.setOnTrainingResumePartListener(new TrainingPartResumeView.OnTrainingResumePartListener() {
            @Override
            public void onClickResume() {
                // The score screen opens only for a WOD part with score types and a logged user.
                // The edit and force-edit booleans come from the current mode.
                if (mTrainingPart instanceof TrainingPartWod
                        && ((TrainingPartWod) mTrainingPart).hasScoreTypes()
                        && mIsUserLogged) {
                    UIUtils.startActivityFade(TrainingPartFragment.this, GenericActivity.newInstance(GenericActivity.GenericType.TRAINING_PART_SCORE, TrainingPartWodScoreFragment.createBundle(mTrainingId, mTrainingPart, 3, getPartMode() == TrainingPartMode.EDIT_MODE, getPartMode() == TrainingPartMode.FORCE_EDIT_MODE, mUserTargetId)));
                }
            }

            @Override
            public void onClickRanking() {
                // Opens the ranking only when the WOD part has a leaderboard, and passes its part
                // id, the level type, the training name and the part type.
                if (((TrainingPartWod) mTrainingPart).getLeaderBoard() != null) {
                    final TrainingLeaderBoard trainingLeaderBoard = ((TrainingPartWod) mTrainingPart).getLeaderBoard();
                    UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.WOD_LEADERBOARD_RANKING, WodLeaderBoardFragment.createBundle(mTrainingId, trainingLeaderBoard.isPartIdFromTrainingPart(), trainingLeaderBoard.getPartId(), trainingLeaderBoard, ((TrainingPartWod) mTrainingPart).levelType), mTrainingName, mTrainingPart.type.toString()));
                }
            }

            @Override
            public void onClickScoreItem(TrainingPartScore score) {
                // A score with both a video and notes gets a chooser; with one of them, that one
                // opens directly; with neither, the tap does nothing.
                if (!TextUtils.isEmpty(score.video) && !TextUtils.isEmpty(score.notes)) {
                    showScoreBottomSheetMenu(score);
                } else if (!TextUtils.isEmpty(score.video)) {
                    showScoreVideoLink(score.video);
                } else if (!TextUtils.isEmpty(score.notes)) {
                    showScoreNote(score.notes);
                }
            }
        });

        // Called last so that the listeners above are in place before setup refreshes the views.
        loadData();
    }

    /**
     * Builds the chooser for a score that has both a video and notes.
     */
    private void showScoreBottomSheetMenu(TrainingPartScore score) {
        TrainingPartScoreDialogFragment.Builder builder = new TrainingPartScoreDialogFragment.Builder(getActivity());
        // Maps the chosen row back to an action: SHOW_VIDEO opens the link, SHOW_NOTE opens the
        // notes; any other action does nothing.
        builder.setOnActionDialogSelectedListener(which -> {
            switch (TrainingPartScoreDialogFragment.getAction(which)) {
                case SHOW_VIDEO:
                    showScoreVideoLink(score.video);
                    break;
                case SHOW_NOTE:
                    showScoreNote(score.notes);
                    break;
                default:
                    // Nothing
                    break;
            }
        }).create();
    }

    /**
     * Casts the context to Activity for HelpUtils.openUrl, so the fragment must be hosted by an
     * Activity.
     */
    private void showScoreVideoLink(String url) {
        HelpUtils.openUrl((Activity) getContext(), url);
    }

    /**
     * Read-only notes viewer: setEnableEditText(false) disables the text field, and every button
     * only closes the dialog.
     */
    private void showScoreNote(String notes) {
        TrainingNotesDialogFragment.Builder builder = new TrainingNotesDialogFragment.Builder(getActivity());
        mCurrentDialogFragment = new WeakReference<>(builder
                .setTitle(getString(R.string.notes))
                .setNotes(notes)
                .setEnableEditText(false)
                .setOnActionDialogSelectedListener(new TrainingNotesDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onCancelClick() {
                        // Nothing to do
                    }

                    @Override
                    public void onNegativeClick() {
                        // Nothing to do
                    }

                    @Override
                    public void onPositiveClick(String text, boolean applyToAll) {
                        // Nothing to do
                    }
                })
                .create());
    }

    /**
     * Several handlers call this after changes to the lists so the part is shown from the top.
     */
    private void scrollToTop() {
        // Stops any fling in progress first, so it cannot move the view again after the jump.
        mScrollView.stopNestedScroll();
        // Delayed by 50 ms so the jump comes after the layout that the preceding list changes
        // trigger. The isAdded and null checks cover a fragment that is gone by then.
        mScrollView.postDelayed(() -> {
            if (isAdded() && mScrollView != null) {
                mScrollView.scrollTo(0, 0);
            }
        }, 50);
    }

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////  Extra UI components
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_training_part;
    }

    @Override
    protected int getDropshadowBackground() {
        return R.drawable.view_dropshadow;
    }

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////  Activity Lifecycle
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onPause() {
        // A drag left open while paused would keep the list in drag state, so it is cancelled
        // here.
        super.onPause();

        // drag & drop
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.cancelDrag();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////  Fragment Lifecycle
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * EventBus registration spans attach to detach, which is longer than the view's lifetime.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The onEvent handlers receive events from this point on, including job results for parts
        // this fragment shows.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        // Unregistered before super.onDetach, matching the registration in onAttach.
        EventBus.getDefault().unregister(this);

        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // destroyList runs before super so it still sees the list views and adapters while it
        // detaches them.
        destroyList();

        super.onDestroyView();
    }

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////  Methods / Events
    ///////////////////////////////////////////////////////////////////////////

    private void loadData() {
        // populatePart may run before or after onViewCreated; whichever comes second finds both
        // the part and the view present and performs the setup.
        if (mTrainingPart != null && getView() != null) {
            setup(false);
        }
    }

    /**
     * Entry point from the pager. It stores the part, permissions and mode inputs, then sets the
     * views up at once if the view exists. Calling it again with another part replaces all of this
     * state.
     */
    public void populatePart(String trainingId,
                             String trainingName,
                             ActivityType trainingType,
                             TrainingPartsList trainingParts,
                             TrainingPart trainingPart,
                             int position,
                             boolean isUserLogged,
                             boolean isUserLoggedCoach,
                             boolean isReadOnlyMode,
                             boolean isForceEditMode,
                             boolean fromWorkout,
                             boolean isFromGroupChallenge,
                             boolean isFromLeagueChallenge,
                             boolean isAlternativesUnlocked,
                             boolean canAddExercise,
                             boolean canReplaceExercise,
                             boolean canAddSet,
                             boolean canAddDropSet,
                             boolean canUpdateWorkoutDescription,
                             ContentState trainingStateFromPager,
                             long userTargetId) {
        mUserTargetId = userTargetId;
        mTrainingId = trainingId;
        mTrainingName = trainingName;
        mTrainingType = trainingType;
        mTrainingPart = trainingPart;
        mTrainingParts = trainingParts;
        mIsAlternativesUnlocked = isAlternativesUnlocked;
        mIsUserLogged = isUserLogged;
        mIsUserLoggedCoach = isUserLoggedCoach;

        mIsPartPopulated = true;
        // Parts shown from a workout are forced into read-only, so getPartMode returns a read-only
        // variant for them.
        mIsReadOnly = isReadOnlyMode || fromWorkout;
        mFromWorkout = fromWorkout;
        mIsForceEditMode = isForceEditMode;

        // The pager's training state seeds mTrainingState until UpdateTrainingEvent replaces it.
        mTrainingState = trainingStateFromPager;
        mCanUpdateTrainingPartDescription = canUpdateWorkoutDescription;

        mCanAddExercise = canAddExercise;
        mCanReplaceExercise = canReplaceExercise;
        mCanAddSet = canAddSet;
        mCanAddDropSet = canAddDropSet;

        // Dismisses a snackbar left over from the previously shown part before the new one is set
        // up.
        destroySnackbar();
        loadData();
    }

    /**
     * Empties the lists and fields but keeps the adapters and mTrainingPart, so a later
     * populatePart can reuse the adapters.
     */
    public void clearPart() {
        destroySnackbar();

        // From here on, handlers that require mIsPartPopulated ignore events until populatePart
        // runs again.
        mIsPartPopulated = false;
        mPartResumeView.setVisibility(View.GONE);
        // The adapters may be null if no bodybuilding part was ever shown.
        if (mItemPartAdapter != null) {
            mItemPartAdapter.getData().clear();
            mItemPartAdapter.notifyDataSetChanged();
        }
        if (mItemPartDetailsAdapter != null) {
            mItemPartDetailsAdapter.getData().clear();
            mItemPartDetailsAdapter.notifyDataSetChanged();
        }
        mCrossTrainingFieldsView.clear();
    }

    /**
     * Public so the host can call it when its footer or timer changes. It only acts inside
     * TrainingRunnerActivity and once a part is set.
     */
    public void refreshPaddingBottomList() {
        // Bottom padding is the footer height when the footer is visible plus the timer height
        // when the host shows its persistent timer. With both shown it is their sum; with neither
        // it is 0.
        if (getActivity() instanceof TrainingRunnerActivity && mTrainingPart != null) {
            // For add footer if need
            final int paddingHeight = (isPersistentFooterVisible() ? (int) getResources().getDimension(R.dimen.bottom_bar_buttons_height) : 0)
                    + (((TrainingRunnerActivity) getActivity()).isPersistentTimerVisible() ? (int) getResources().getDimension(R.dimen.training_timer_height) : 0);

            // Only the bottom padding changes; the other three sides keep their current values.
            mScrollView.setPadding(mScrollView.getPaddingLeft(), mScrollView.getPaddingTop(), mScrollView.getPaddingRight(), paddingHeight);
        }
    }

    /**
     * Lays out the view for the current part. With isRefreshingOnly true an existing exercise list
     * is only notified instead of being rebuilt by a job.
     */
    private void setup(boolean isRefreshingOnly) {
        setVisibilityOpacityFilter(mGlobalOpacityFilterView, true);

        // The cross-training container covers every non-bodybuilding part. The bodybuilding
        // container is hidden first and only reshown by refreshBodybuildingViewVisibility.
        mCrossTrainingView.setVisibility(mTrainingPart instanceof TrainingPartBodybuilding ? View.GONE : View.VISIBLE);
        mBodybuildingView.setVisibility(View.GONE);

        refreshPaddingBottomList();
        refreshTrainingPartStateInfo();
        refreshPartResume();

        // Bodybuilding lists are filled by background jobs; CreateTrainingPartItemsListEventJob
        // notifies the exercise list once its items are ready.
        if (mTrainingPart instanceof TrainingPartBodybuilding) {
            refreshBodybuildingViewVisibility();
            setExercisesList(isRefreshingOnly);
            setDetailsList(isRefreshingOnly);
        } else {
            // Non-bodybuilding parts have no lists to wait for, so every field is refreshed
            // synchronously here.
            setVisibilityOpacityFilter(mGlobalOpacityFilterView, false);

            refreshAddFromLibraryButton();
            refreshCrossTrainingEditableFields();
            refreshPartName();
            refreshPartLevel(false);
            refreshPartScoreTypes();
            refreshPartDescription();
            refreshPartEquipments();
            refreshPartTipsAndMovementsList();
            refreshPartTimer();
        }

        // Brings the newly shown part back to the top.
        scrollToTop();
    }

    /**
     * Shown only for a new (isAdd) cross-training part in a write mode with an empty description.
     * A WOD must also have no score or an unfilled score. Example: a new WOD in EDIT_MODE with no
     * description and no score shows the button. Once a description exists it hides. The remote
     * flag must also be on.
     */
    private void refreshAddFromLibraryButton() {
        final boolean showButton = mTrainingPart.isAdd && mTrainingPart instanceof TrainingPartCrossTraining
                ? (isWriteModeEnable() && TextUtils.isEmpty(mTrainingPart.getDescription(false)))
                & (mTrainingPart instanceof TrainingPartWod ? (((TrainingPartWod) mTrainingPart).score == null || (!((TrainingPartWod) mTrainingPart).isScoreFill())) : true)
                : false;
        // The remote flag FEATURE_UPDATE_TRAINING_ENABLED turns off every edit entry point in this
        // fragment when it is false.
        mAddFromLibraryButton.setVisibility(RemoteSetup.getSetup().getBooleanParam("FEATURE_UPDATE_TRAINING_ENABLED") && showButton ? View.VISIBLE : View.GONE);
    }

    /**
     * Every flag needs the remote flag, the part's own isEditable answer and a write mode. The
     * second flag alone uses the WOD variants isEditable(true) and isWriteModeEnable(true), so it
     * can stay editable in the owner's read-only mode. The last flag is always false.
     */
    private void refreshCrossTrainingEditableFields() {
        mCrossTrainingFieldsView.setEditableFields(
                RemoteSetup.getSetup().getBooleanParam("FEATURE_UPDATE_TRAINING_ENABLED") && mTrainingPart.isEditable(false) && isWriteModeEnable(),
                RemoteSetup.getSetup().getBooleanParam("FEATURE_UPDATE_TRAINING_ENABLED") && mTrainingPart.isEditable(true) && isWriteModeEnable(true),
                RemoteSetup.getSetup().getBooleanParam("FEATURE_UPDATE_TRAINING_ENABLED") && mTrainingPart.isEditable(false) && isWriteModeEnable(),
                RemoteSetup.getSetup().getBooleanParam("FEATURE_UPDATE_TRAINING_ENABLED") && mTrainingPart.isEditable(false) && isWriteModeEnable(),
                false);
    }

    /**
     * Hides the lists area of a bodybuilding part that has no exercises yet, leaving only the add
     * button.
     */
    private void refreshBodybuildingViewVisibility() {
        mBodybuildingView.setVisibility(mTrainingPart instanceof TrainingPartBodybuilding
                && mTrainingPart.getExercises().size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Text comes from getStateInfoText; the colour follows the part state.
     */
    private void refreshTrainingPartStateInfo() {
        mTrainingPartStateTextView.setText(getStateInfoText());

        int color = R.color.content_todo;

        switch (mTrainingPart.getState()) {
            case TODO:
                break;
            case IN_PROGRESS:
                color = R.color.content_inprogress;
                break;
            case FINISHED:
                color = R.color.content_finished;
                break;
            case CANCELED:
                color = R.color.content_canceled;
                break;
        }
        mTrainingPartStateTextView.setTextColor(ContextCompat.getColor(getContext(), color));
    }

    /**
     * Returns the state text, extended for an in-progress bodybuilding part with the current set.
     * For example, four sets and current index 1 give the state, then " — 2 / 4 ", then the sets
     * caption.
     */
    private String getStateInfoText() {
        String res = mTrainingPart.getState().toString();

        // Only a running bodybuilding part has a current set to report.
        if (mTrainingPart.getState() == ContentState.IN_PROGRESS && mTrainingPart instanceof TrainingPartBodybuilding) {
            String nbSetsCaption = (((TrainingPartBodybuilding) mTrainingPart).sets != null ? ((TrainingPartBodybuilding) mTrainingPart).sets.size() + " " : "")
                    + ((TrainingPartBodybuilding) mTrainingPart).getNbSetsCaption();

            // The returned index is zero-based, hence the + 1 below.
            int currentSetPositionInProgress = getCurrentSetPositionInProgress(mTrainingPart);
            if (currentSetPositionInProgress > -1 && !TextUtils.isEmpty(nbSetsCaption)) {
                res += " — " + (currentSetPositionInProgress + 1) + " / " + nbSetsCaption;
            }
        }

        return res;
    }

    /**
     * Finds the set in progress of a running bodybuilding part. It returns -1 when the part is
     * null, not in progress or has no set list. A part with an empty set list gives size - 1,
     * which is also -1.
     */
    public static int getCurrentSetPositionInProgress(TrainingPart trainingPart) {
        // The casts assume a bodybuilding part once the state check passes.
        if (trainingPart != null && trainingPart.state == ContentState.IN_PROGRESS && ((TrainingPartBodybuilding) trainingPart).sets != null) {
            int nbSets = ((TrainingPartBodybuilding) trainingPart).sets.size();
            // Only sets whose last content item is a rest entry are examined; the first one that
            // matches wins.
            for (int i = 0; i < nbSets; i++) {
                if (((TrainingPartBodybuilding) trainingPart).sets.get(i).sets != null
                        && ((TrainingPartBodybuilding) trainingPart).sets.get(i).sets.size() > 0
                        && ((TrainingPartBodybuilding) trainingPart).sets.get(i).sets.get(
                        ((TrainingPartBodybuilding) trainingPart).sets.get(i).sets.size() -1) instanceof TrainingSetContentRest) {
                    TrainingSetContentRest restTimer = (TrainingSetContentRest) ((TrainingPartBodybuilding) trainingPart).sets.get(i).sets.get(
                            ((TrainingPartBodybuilding) trainingPart).sets.get(i).sets.size() -1);
                    // A rest that is running (started and IN_PROGRESS) or untouched (not started
                    // and IDLE) marks its set as current. Example: rests of sets 0 and 1 finished,
                    // rest of set 2 idle, so the result is 2.
                    if (restTimer.startedAt > 0 && restTimer.timerState == TimerState.IN_PROGRESS
                            || (restTimer.startedAt == 0 && restTimer.timerState == TimerState.IDLE)) {
                        return i;
                    }
                }
            }

            // When no rest matches, the last set is treated as current.
            return ((TrainingPartBodybuilding) trainingPart).sets.size() - 1;
        }
        return -1;
    }

    private TrainingPartMode getPartMode() {
        if (mIsReadOnly) {
            return mIsUserLogged ?
                    mFromWorkout ? TrainingPartMode.READ_ONLY_EXCEPT_R_TIPS_MODE // From workout
                            : TrainingPartMode.READ_ONLY_EXCEPT_RW_NOTES_MODE_OR_WOD_DESCRIPTION // User logged is owner (read/write notes)
                    : mIsUserLoggedCoach ? TrainingPartMode.READ_ONLY_EXCEPT_R_NOTES_MODE // Coach
                    : TrainingPartMode.READ_ONLY_MODE; // Others
        } else if (mIsForceEditMode) {
            return TrainingPartMode.FORCE_EDIT_MODE;
        } else {
            // Reached only when neither read-only nor force edit applies, so the part state alone
            // decides.
            switch (mTrainingPart.getState()) {
                case TODO:
                    return TrainingPartMode.EDIT_MODE;
                case IN_PROGRESS:
                    return TrainingPartMode.RUNNER_MODE;
                default:
                    // FINISHED, CANCELED and any other state fall here and become read-only for
                    // everyone.
                    return mIsUserLogged ? TrainingPartMode.READ_ONLY_EXCEPT_RW_NOTES_MODE_OR_WOD_DESCRIPTION // User logged is owner (read/write notes)
                            : mIsUserLoggedCoach ? TrainingPartMode.READ_ONLY_EXCEPT_R_NOTES_MODE // Coach
                            : TrainingPartMode.READ_ONLY_MODE; // Others
            }
        }
    }

    /**
     * Same as isWriteModeEnable(false): the owner's read-only WOD exception is not granted.
     */
    private boolean isWriteModeEnable() {
        return isWriteModeEnable(false);
    }

    /**
     * True in FORCE_EDIT_MODE, EDIT_MODE and RUNNER_MODE. With fromWodEdit, also true for a WOD
     * part in the owner's read-only mode.
     */
    private boolean isWriteModeEnable(boolean fromWodEdit) {
        final TrainingPartMode mode = getPartMode();
        return mode == TrainingPartMode.FORCE_EDIT_MODE
                || mode == TrainingPartMode.EDIT_MODE
                || mode == TrainingPartMode.RUNNER_MODE
                || (fromWodEdit && mTrainingPart instanceof TrainingPartWod && mode == TrainingPartMode.READ_ONLY_EXCEPT_RW_NOTES_MODE_OR_WOD_DESCRIPTION);
    }

    /**
     * Mirrors the write modes, plus the owner's read-only mode while the whole training is still
     * in progress; refreshPaddingBottomList reserves space for the footer when this is true.
     */
    private boolean isPersistentFooterVisible() {
        final TrainingPartMode mode = getPartMode();
        return mode == TrainingPartMode.FORCE_EDIT_MODE
                || mode == TrainingPartMode.EDIT_MODE
                || mode == TrainingPartMode.RUNNER_MODE
                || (mode == TrainingPartMode.READ_ONLY_EXCEPT_RW_NOTES_MODE_OR_WOD_DESCRIPTION && (mTrainingState != null && mTrainingState == ContentState.IN_PROGRESS));
    }

    /**
     * The list and its adapter are created once per view; later calls only update the mode and
     * queue the fill job again.
     */
    private void setDetailsList(boolean isRefreshingOnly) {
        // Both are null after destroyList, so a recreated view gets a fresh adapter attached to
        // the new RecyclerView.
        if (mItemPartDetailsAdapter == null || mDetailsLayoutManager == null) {
            mDetailsLayoutManager = new SmoothScrollLinearLayoutManager(getContext(), false);

            mItemPartDetailsAdapter = new ItemTrainingPartDetailsAdapter(mUniqueId, getContext(), this);

            mDetailsListView.setHasFixedSize(true);
            mDetailsListView.setLayoutManager(mDetailsLayoutManager);
            mDetailsListView.setAdapter(mItemPartDetailsAdapter);
            // Nested scrolling is off so the outer NestedScrollView does the scrolling for both
            // lists.
            ViewCompat.setNestedScrollingEnabled(mDetailsListView, false);
        }

        // The adapter needs the current mode before the job refills its data.
        mItemPartDetailsAdapter.setMode(getPartMode());
        // The job fills the adapter's live data list. CreateTrainingPartSetItemsListEventJob then
        // notifies the adapter and hides the opacity filter, even when the job failed.
        MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartSetJob.createDetailsListFromPart(mTrainingId, mTrainingPart, mItemPartDetailsAdapter.getData(), mIsReadOnly, getPartMode() == TrainingPartMode.FORCE_EDIT_MODE));
    }

    /**
     * Builds the exercise list with drag-and-drop when needed. An existing list is only notified
     * when refreshing, and is refilled by a job otherwise.
     */
    private void setExercisesList(boolean isRefreshingOnly) {
        boolean isNew = false;

        // mWrappedAdapter is nulled by destroyList, so a recreated view always takes this branch.
        if (mItemPartAdapter == null || mWrappedAdapter == null) {
            isNew = true;
            mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
            // The shadow drawn under a dragged row.
            mRecyclerViewDragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(getContext(), R.drawable.material_shadow_z3));
            // Lets the drag manager ask the adapter whether a drop target is allowed.
            mRecyclerViewDragDropManager.setCheckCanDropEnabled(true);

            mItemPartAdapter = new ItemTrainingPartAdapter(mUniqueId, getContext(), this);
            // The drag manager wraps the plain adapter.
            mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(mItemPartAdapter);

            final RefactoredDefaultItemAnimator animator = new RefactoredDefaultItemAnimator();

            mExercisesLayoutManager = new SmoothScrollLinearLayoutManager(getContext(), false);
            mBodybuildingExercisesListView.setLayoutManager(mExercisesLayoutManager);
            mBodybuildingExercisesListView.setAdapter(mWrappedAdapter); // requires *wrapped* adapter
            mBodybuildingExercisesListView.setItemAnimator(animator);
            ViewCompat.setNestedScrollingEnabled(mBodybuildingExercisesListView, false);

            // The argument is not read; the method always replaces the divider.
            setupDecorationList(true);

            // Attached last, once the wrapped adapter, animator and layout manager are in place.
            mRecyclerViewDragDropManager.attachRecyclerView(mBodybuildingExercisesListView);
        }

        // The mode is updated on every call so rows follow the current editing mode.
        mItemPartAdapter.setMode(getPartMode());
        // A list created in this same call has no data yet, so it must be filled by the job even
        // when only refreshing.
        if (isRefreshingOnly && !isNew) {
            mItemPartAdapter.notifyDataSetChanged();
        } else {
            MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartJob.createExercisesListFromPart(mTrainingId, mTrainingPart, mItemPartAdapter.getData(), mUserTargetId));
        }

        refreshAddNextExercise();
    }

    /**
     * Hidden at 10 exercises or more: a part with 9 exercises still shows the button and one with
     * 10 does not. It also needs the remote flag and a write mode.
     */
    private void refreshAddNextExercise() {
        mAddNextExerciseButton.setVisibility(RemoteSetup.getSetup().getBooleanParam("FEATURE_UPDATE_TRAINING_ENABLED") && mTrainingPart != null && isWriteModeEnable() && mTrainingPart.getExercises().size() < 10 ? View.VISIBLE : View.GONE);
    }

    /**
     * Removes the previous divider first so repeated calls keep exactly one.
     */
    private void setupDecorationList(boolean keepDivider) {
        if (mSimpleListDividerDecorator != null) {
            mBodybuildingExercisesListView.removeItemDecoration(mSimpleListDividerDecorator);
            mSimpleListDividerDecorator = null;
        }

        // Horizontal divider drawable between exercise rows.
        mSimpleListDividerDecorator = new SimpleListDividerDecorator(ContextCompat.getDrawable(getContext(), R.drawable.list_divider_h), true);
        mBodybuildingExercisesListView.addItemDecoration(mSimpleListDividerDecorator);
    }

    /**
     * Tears down both lists when the view goes away: releases the drag manager, detaches adapters
     * and animators, removes adapter listeners and releases the wrapper.
     */
    private void destroyList() {
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.release();
            mRecyclerViewDragDropManager = null;
        }

        // Null checks cover a view that was never fully set up.
        if (mBodybuildingExercisesListView != null) {
            mBodybuildingExercisesListView.setItemAnimator(null);
            mBodybuildingExercisesListView.setAdapter(null);
        }

        if (mDetailsListView != null) {
            mDetailsListView.setItemAnimator(null);
            mDetailsListView.setAdapter(null);
        }

        if (mItemPartDetailsAdapter != null) {
            mItemPartDetailsAdapter.removeListeners();
        }

        if (mItemPartAdapter != null) {
            mItemPartAdapter.removeListeners();
        }

        // Releasing the wrapper chain and nulling it forces setExercisesList to rebuild on the
        // next setup.
        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }

        // Nulling the layout managers forces both set-up methods to build new lists against the
        // new views.
        mExercisesLayoutManager = null;
        mDetailsLayoutManager = null;
    }

    private void scrollTo(int position) {
        mBodybuildingExercisesListView.postDelayed(() -> {
            if (isAdded() && mBodybuildingExercisesListView != null) {
                mBodybuildingExercisesListView.smoothScrollToPosition(position);
            }
        }, 250);
    }

    /**
     * Popup for one exercise row: replace opens the alternatives browser, delete asks for
     * confirmation.
     */
    @Override
    public void showOverflowMenu(final View view, final int position, final ExercisePreview exercisePreview) {
        PopupMenu popupMenu = new PopupMenu(getContext(), view);

        popupMenu.getMenuInflater().inflate(R.menu.menu_training_item_exercise, popupMenu.getMenu());

        // Returns true for any item so the menu treats the click as handled.
        popupMenu.setOnMenuItemClickListener((MenuItem item) -> {
            final int itemId = item.getItemId();
            if (itemId == R.id.replace_exercise) {
                replaceExercise(position, exercisePreview);
            } else if (itemId == R.id.delete_exercise) {
                deleteExercise(position, exercisePreview);
            }
            return true;
        });

        popupMenu.show();
    }

    /**
     * Shows the result panel when there is something to show, otherwise fades it out in 150 ms.
     */
    private void refreshPartResume() {
        if (mTrainingPart instanceof TrainingPartWod) {
            ArrayList<TrainingPartScore> scores = ((TrainingPartWod) mTrainingPart).getScores();
            if (!((TrainingPartWod) mTrainingPart).hasLeaderBoard
                    && ((mTrainingPart.getState() == ContentState.TODO || mTrainingPart.getState() == ContentState.IN_PROGRESS)
                    ? (scores == null || scores.size() <= 0)
                    : ((mTrainingPart.getState() != ContentState.FINISHED && mTrainingPart.getState() != ContentState.CANCELED)
                    || (getPartMode() == TrainingPartMode.FORCE_EDIT_MODE && (scores == null || scores.size() <= 0)
                    && !((TrainingPartWod) mTrainingPart).hasScoreTypes())))) {
                UIUtils.fadeOutAndHideView(mPartResumeView, 150);
                return;
            }
        } else {
            // Non-WOD parts show the panel only when finished or canceled, and never in
            // FORCE_EDIT_MODE.
            if ((mTrainingPart.getState() != ContentState.FINISHED && mTrainingPart.getState() != ContentState.CANCELED)
                    || getPartMode() == TrainingPartMode.FORCE_EDIT_MODE) {
                UIUtils.fadeOutAndHideView(mPartResumeView, 150);
                return;
            }
        }

        // The panel is faded in before refreshResume renders the part in the current mode.
        UIUtils.fadeInAndShowView(mPartResumeView, 150);

        mPartResumeView.refreshResume(mTrainingPart, getPartMode());
    }

    private void showSnackbar(int resId) {
        showSnackbar(resId, true);
    }

    /**
     * Every caller in this class goes through the one-argument form, so the undo action is always
     * offered.
     */
    private void showSnackbar(int resId, boolean displayUndo) {
        destroySnackbar();

        // Anchored on the exercise list, which only exists for bodybuilding parts.
        mSnackbar = Snackbar.make(mBodybuildingExercisesListView, resId, Snackbar.LENGTH_SHORT);
        UIUtils.setupSnackbarColors(mSnackbar);

        // The undo action replays whatever the undo markers currently describe.
        if (displayUndo) {
            mSnackbar.setAction(R.string.cancel, (View view) -> undoActionTrainingPartExercise());
        }

        mSnackbar.show();
    }

    private void destroySnackbar() {
        if (mSnackbar != null) {
            mSnackbar.dismiss();
            mSnackbar = null;
        }
    }

    /**
     * Undo checks a move first, then an add, then a replace; each replay passes isUndoAction true
     * so it does not record a new undo. Example: a move from 0 to 2 stored from = 2 and to = 0, so
     * undo moves the item from 2 back to 0.
     */
    private void undoActionTrainingPartExercise() {
        // An undone add is removed by deleting the exercise at the recorded position.
        if (mLastMovedItemPositionFrom != -1) {
            moveExercise(mLastMovedItemPositionFrom, mLastMovedItemPositionTo, true);
        } else if (mLastAddedItemPositionTo != -1) {
            deleteExercise(mLastAddedItemPositionTo);
        } else if (mLastReplacedItemPosition != -1) {
            replaceExercise(mLastReplacedItemPosition, mLastReplacedExercise, true);
        }

        // Cleared so a second tap cannot replay the same action.
        clearUndoActionContext();
    }

    /**
     * All four markers go back to -1; mLastReplacedExercise is kept but unused while its position
     * is -1.
     */
    private void clearUndoActionContext() {
        mLastMovedItemPositionFrom = -1;
        mLastMovedItemPositionTo = -1;
        mLastAddedItemPositionTo = -1;
        mLastReplacedItemPosition = -1;
    }

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////  State Success or Error
    ///////////////////////////////////////////////////////////////////////////

    private void setVisibilityOpacityFilter(View opacityFilter, boolean visible) {
        // The filter is always kept hidden
        opacityFilter.setVisibility(View.GONE);
    }

    private void setVisibilityDetailsListOpacityFilter() {
    }

    /**
     * Applied to both lists together, so drags and exercise screens affect both in the same way.
     */
    private void setNestedScrollingEnabled(boolean enable) {
        ViewCompat.setNestedScrollingEnabled(mDetailsListView, enable);
        ViewCompat.setNestedScrollingEnabled(mBodybuildingExercisesListView, enable);
    }

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////  Event bus / Workout Part
    ///////////////////////////////////////////////////////////////////////////

    @Subscribe
    public void onEvent(ReorderPartsEvent event) {
        // Declared without a thread mode, so EventBus runs it on the posting thread.
        if (mIsPartPopulated) {
            LogUtils.LOGD(TAG, "ReorderPartsEvent received #" + mTrainingId);

            // Reset to the top after the parts have been reordered.
            mScrollView.scrollTo(0, 0);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////  Event bus / Workout Name
    ///////////////////////////////////////////////////////////////////////////

    private void editPartName() {
        // Name editor with at most 60 characters, empty allowed, filtered by
        // TrainingNameInputFilter.
        if (mMultiClicksFilter.isClickEnable()) {
            TextDialogFragment.Builder builder = new TextDialogFragment.Builder(getActivity());
            // The dialog is kept in the base class's weak reference, like every dialog this
            // fragment opens.
            mCurrentDialogFragment = new WeakReference<>(builder
                    .setTitle(getString(R.string.name))
                    .setMaxChars(60)
                    .setMinChars(0)
                    .setFormatInputFilter(new TrainingNameInputFilter())
                    .setText(mTrainingPart.getName())
                    .setOnActionDialogSelectedListener(new TextDialogFragment.OnActionDialogSelectedListener() {
                        @Override
                        public void onPositiveClick(String text) {
                            // The name is not written here; UpdateTrainingPartNameEventJob
                            // triggers refreshPartName once the job is done.
                            MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartJob.updateName(mTrainingId, mTrainingPart, text, getPartMode() == TrainingPartMode.EDIT_MODE, getPartMode() == TrainingPartMode.FORCE_EDIT_MODE, mUserTargetId));
                        }

                        @Override
                        public void onCancelClick() {
                            // Nothing to do
                        }

                        @Override
                        public void onNegativeClick() {
                            // Nothing to do
                        }
                    })
                    .create());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingPartJob.UpdateTrainingPartNameEventJob event) {
        // The job reports the training and part ids, so results for other parts are ignored.
        if (mIsPartPopulated && isSameTrainingPart(event.mTrainingId, event.mTrainingPartId)) {
            LogUtils.LOGD(TAG, "UpdateTrainingPartNameEventJob received #" + mTrainingId);

            refreshPartName();
        }
    }

    private void refreshPartName() {
        mCrossTrainingFieldsView.setName(mTrainingPart.getName());
    }

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////  Event bus / Level and Score type
    ///////////////////////////////////////////////////////////////////////////

    private void editPartLevel() {
        // Level picker for a WOD part, preselected with the current variation's level id cast to
        // int.
        if (mMultiClicksFilter.isClickEnable()) {
            // Casts to TrainingPartWod, as do the other level, score and timer editors.
            final TrainingPartVariation defLevel = ((TrainingPartWod) mTrainingPart).getVariation();
            final ListDialogFragment.Builder builder = new ListDialogFragment.Builder(getActivity());
            mCurrentDialogFragment = new WeakReference<>(builder
                    .setTitle(getString(R.string.level))
                    .setItems(((TrainingPartWod) mTrainingPart).getLevelsString(), ((TrainingPartWod) mTrainingPart).getLevelsValue())
                    .setCurrentSelection((int) defLevel.getLevelId())
                    .setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener() {
                        @Override
                        public void onChoiceSelected(int which) {
                            // Unlike the other editors, the edit flag is also true in the owner's
                            // read-only mode, so level changes there take the edit path.
                            MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartJob.updateLevel(mTrainingId, mTrainingPart, which, getPartMode() == TrainingPartMode.EDIT_MODE || getPartMode() == TrainingPartMode.READ_ONLY_EXCEPT_RW_NOTES_MODE_OR_WOD_DESCRIPTION, getPartMode() == TrainingPartMode.FORCE_EDIT_MODE, mUserTargetId));
                        }

                        @Override
                        public void onClearClick() {
                            // Nothing to do
                        }

                        @Override
                        public void onCancelClick() {
                            // Nothing to do
                        }
                    })
                    .create());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingPartJob.UpdateTrainingPartLevelEventJob event) {
        // A level change can affect the add button, the result panel and editability, so all of
        // them are refreshed.
        if (mIsPartPopulated && isSameTrainingPart(event.mTrainingId, event.mTrainingPartId)) {
            LogUtils.LOGD(TAG, "UpdateTrainingPartLevelEventJob received #" + mTrainingId);

            refreshAddFromLibraryButton();
            refreshPartResume();
            refreshPartLevel(true);
            refreshCrossTrainingEditableFields();
        }
    }

    /**
     * The level row is shown only for a WOD whose level is editable; a null level is shown as the
     * custom label.
     */
    private void refreshPartLevel(boolean fromUpdate) {
        if (mTrainingPart instanceof TrainingPartWod && ((TrainingPartWod) mTrainingPart).isLevelEditable()) {
            mCrossTrainingFieldsView.setLevelVisibility(View.VISIBLE);

            // Text
            final TrainingPartLevel level = ((TrainingPartWod)mTrainingPart).getLevel();
            // The custom string covers a WOD that has no level set.
            mCrossTrainingFieldsView.setLevel(level != null ? level.name : getContext().getString(R.string.custom));

            // Others infos using level id
            if (level != null && fromUpdate) {
                // After a level update the result panel is refreshed only for finished or canceled
                // parts, then the timer, description, equipment and movements are re-read.
                if (mTrainingPart.state == ContentState.FINISHED || mTrainingPart.state == ContentState.CANCELED) {
                    refreshPartResume();
                }
                refreshAddFromLibraryButton();
                refreshPartTimer();
                refreshPartDescription();
                refreshPartEquipments();
                refreshPartTipsAndMovementsList();
            }
        } else {
            mCrossTrainingFieldsView.setLevelVisibility(View.GONE);
        }
    }

    /**
     * Score-type picker with a clear button, preselected with the current score type value.
     */
    private void editPartScoreType() {
        if (mMultiClicksFilter.isClickEnable()) {
            final int defScoreType = ((TrainingPartWod) mTrainingPart).getScoreTypeValue();
            final ListDialogFragment.Builder builder = new ListDialogFragment.Builder(getActivity());
            mCurrentDialogFragment = new WeakReference<>(builder
                    .setTitle(getString(R.string.score_type))
                    .setItems(TrainingPartScoreType.toStringArray(), TrainingPartScoreType.getValues())
                    .setWithClearButton(true)
                    .setCurrentSelection(defScoreType)
                    .setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener() {
                        @Override
                        public void onChoiceSelected(int which) {
                            // Choosing the current value again queues no job.
                            if (which != defScoreType) {
                                MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartJob.updateScoreType(mTrainingId, mTrainingPart, which, getPartMode() == TrainingPartMode.EDIT_MODE, getPartMode() == TrainingPartMode.FORCE_EDIT_MODE, mUserTargetId));
                            }
                        }

                        @Override
                        public void onClearClick() {
                            // Clear sends null to the plural updateScoreTypes, a different job
                            // from single selection.
                            MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartJob.updateScoreTypes(mTrainingId, mTrainingPart, null, getPartMode() == TrainingPartMode.EDIT_MODE, getPartMode() == TrainingPartMode.FORCE_EDIT_MODE, mUserTargetId));
                        }

                        @Override
                        public void onCancelClick() {
                            // Nothing to do
                        }
                    })
                    .create());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingPartJob.UpdateTrainingPartScoreTypesEventJob event) {
        // The add button depends on the score, so it is refreshed first, then the score types.
        if (mIsPartPopulated && isSameTrainingPart(event.mTrainingId, event.mTrainingPartId)) {
            LogUtils.LOGD(TAG, "UpdateTrainingPartScoreTypesEventJob received #" + mTrainingId);

            refreshAddFromLibraryButton();
            refreshPartScoreTypes();
            // The result panel depends on score types only in FORCE_EDIT_MODE, and only for a
            // finished or canceled WOD.
            if (getPartMode() == TrainingPartMode.FORCE_EDIT_MODE && mTrainingPart instanceof TrainingPartWod) {
                if (mTrainingPart.state == ContentState.FINISHED || mTrainingPart.state == ContentState.CANCELED) {
                    refreshPartResume();
                }
            }
        }
    }

    /**
     * Score types exist only on WOD parts; others hide the row.
     */
    private void refreshPartScoreTypes() {
        if (mTrainingPart instanceof TrainingPartWod) {
            mCrossTrainingFieldsView.setScoreTypes(((TrainingPartWod) mTrainingPart).scoreTypes);
        } else {
            mCrossTrainingFieldsView.setScoreTypesVisibility(View.GONE);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////  Event bus / Timer
    ///////////////////////////////////////////////////////////////////////////

    private void editPartTimerType() {
        // Opens the timer editor with the current timer. Its result comes back as
        // EditWodTimerEvent.
        UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.WOD_TIMER, WodTimerEditorFragment.createBundle(mTrainingPart.getId(), ((TrainingPartWod) mTrainingPart).timer, getPartMode() == TrainingPartMode.EDIT_MODE), getString(R.string.training), mTrainingPart.getName()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EditWodTimerEvent event) {
        // Matched by part id alone and without mIsPartPopulated, unlike most handlers.
        if (mTrainingPart != null && mTrainingPart.getId().equals(event.mTrainingPartId)) {
            LogUtils.LOGD(TAG, "EditWodTimerEvent received #" + mTrainingPart.getId());

            // The timer is not written here; UpdateTrainingPartTimerEventJob refreshes the view
            // once the job is done.
            MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartJob.updateTimer(mTrainingId, mTrainingPart, event.mTrainingPartTimer, getPartMode() == TrainingPartMode.EDIT_MODE, getPartMode() == TrainingPartMode.FORCE_EDIT_MODE, mUserTargetId));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingPartJob.UpdateTrainingPartTimerEventJob event) {
        // Redraws the timer once the update job reports back for this part.
        if (mIsPartPopulated && isSameTrainingPart(event.mTrainingId, event.mTrainingPartId)) {
            LogUtils.LOGD(TAG, "UpdateTrainingPartTimerEventJob received #" + mTrainingId);

            refreshPartTimer();
        }
    }

    /**
     * A WOD with timer type NOTHING hides the row unless it is editable, so an editable WOD still
     * shows an empty timer that can be set. Non-WOD parts always hide it.
     */
    private void refreshPartTimer() {
        if (mTrainingPart instanceof TrainingPartWod) {
            // Example: NOTHING in a read-only mode hides the row; NOTHING in EDIT_MODE on an
            // editable part shows it.
            if (((TrainingPartWod)mTrainingPart).getTimerType() == WodTimerType.NOTHING && !(isWriteModeEnable() && mTrainingPart.isEditable(false))) {
                mCrossTrainingFieldsView.setTimerVisibility(View.GONE);
            } else {
                mCrossTrainingFieldsView.setTimer(((TrainingPartWod) mTrainingPart).timer);
            }
        } else {
            mCrossTrainingFieldsView.setTimerVisibility(View.GONE);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////  Score
    ///////////////////////////////////////////////////////////////////////////

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingPartJob.UpdateTrainingPartScoreEventJob event) {
        // The job carries the whole part, so its id is read from the part object.
        if (mIsPartPopulated && isSameTrainingPart(event.mTrainingId, event.mTrainingPart.getId())) {
            LogUtils.LOGD(TAG, "UpdateTrainingPartScoreEventJob received #" + mTrainingId);

            // On success the level is refreshed with its dependants, and the result panel again
            // only for finished or canceled parts.
            if (event.mIsSuccessful) {
                refreshPartLevel(true);
                if (mTrainingPart.state == ContentState.FINISHED || mTrainingPart.state == ContentState.CANCELED) {
                    refreshPartResume();
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////  Event bus / Equipment
    ///////////////////////////////////////////////////////////////////////////

    private void refreshPartEquipments() {
        // Equipment comes from cross-training parts; other parts hide the row.
        if (mTrainingPart instanceof TrainingPartCrossTraining) {
            mCrossTrainingFieldsView.setEquipmentsListData(mTrainingPart.getEquipments());
        } else {
            mCrossTrainingFieldsView.setEquipmentVisibility(View.GONE);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////  Event bus / Exercise, Tips and Movements
    ///////////////////////////////////////////////////////////////////////////

    private void refreshPartTipsAndMovementsList() {
        // Movements are the part's exercise list; tips come from the cross-training part.
        mCrossTrainingFieldsView.setMovementsListData(mTrainingPart.getExercises());
        mCrossTrainingFieldsView.setTips(((TrainingPartCrossTraining) mTrainingPart).getTips());
    }

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////  Event bus / Description, Tips and Movements
    ///////////////////////////////////////////////////////////////////////////

    @Subscribe
    public void onEvent(AddWorkoutTemplateEvent event) {
        // Declared without a thread mode. It only queues the job that applies the chosen template
        // to this part.
        if (mIsPartPopulated && isSameTrainingPart(event.mTrainingId, event.mTrainingPartId)) {
            LogUtils.LOGD(TAG, "AddWorkoutTemplateEvent received #" + mTrainingPart.getId());

            // The UI is refreshed by UpdateTrainingPartFromWorkoutTemplateEventJob once the
            // template is applied.
            MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartJob.updateFromWorkoutTemplate(mTrainingId, mTrainingPart, event.mWorkoutTemplate, getPartMode() == TrainingPartMode.EDIT_MODE, getPartMode() == TrainingPartMode.FORCE_EDIT_MODE, mUserTargetId));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingPartJob.UpdateTrainingPartFromWorkoutTemplateEventJob event) {
        // Applies the template job's result to the view.
        if (mIsPartPopulated && isSameTrainingPart(event.mTrainingId, event.mTrainingPartId)) {
            LogUtils.LOGD(TAG, "UpdateTrainingPartFromWorkoutTemplateEventJob received #" + mTrainingId);

            // With a part in the event, its data is merged into mTrainingPart and only the result
            // panel is refreshed. Without one, every cross-training field is re-read from
            // mTrainingPart.
            if (event.mTrainingPart != null) {
                mTrainingPart.consolidate(event.mTrainingPart);
                refreshPartResume();
            } else {
                refreshAddFromLibraryButton();
                refreshCrossTrainingEditableFields();
                refreshPartLevel(false);
                refreshPartDescription();
                refreshPartName();
                refreshPartTimer();
                refreshPartScoreTypes();
                refreshPartEquipments();
                refreshPartTipsAndMovementsList();
            }
        }
    }

    private void editPartDescription() {
        // Without the description capability, the premium screen opens instead of the editor.
        if (mCanUpdateTrainingPartDescription) {
            // Passes -1 as the unique id, which is what the EditWorkoutDescriptionEvent handler
            // requires. It also sends the current description, type hint and exercises so mentions
            // can be edited.
            UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.WORKOUT_DESCRIPTION_EDITOR, WorkoutDescriptionEditorFragment.createBundle(-1, mTrainingId, mTrainingPart.getId(), mTrainingPart.type, mTrainingPart.getDescription(false), mTrainingPart.type.toHintString(), mTrainingPart.getExercises(), getPartMode() == TrainingPartMode.EDIT_MODE), getString(R.string.editor), null));
        } else {
            // Same premium screen used by the other capability checks.
            UIUtils.startActivityBottomToTop(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.PREMIUM, PremiumFragment.createBundle(-1)));
        }
    }

    @Subscribe
    public void onEvent(EditWorkoutDescriptionEvent event) {
        // Only events with unique id -1 are accepted, the value editPartDescription sends, so
        // results from other description editors are ignored.
        if (event.mUniqueId == -1 && mIsPartPopulated && isSameTrainingPart(event.mTrainingId, event.mTrainingPartId)) {
            LogUtils.LOGD(TAG, "EditWorkoutDescriptionEvent received #" + mTrainingPart.getId());

            // Sends the new description together with the exercises mentioned in it.
            MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartJob.updateDescription(mTrainingId, mTrainingPart, event.mDescription, event.mExercisesList, getPartMode() == TrainingPartMode.EDIT_MODE, getPartMode() == TrainingPartMode.FORCE_EDIT_MODE, mUserTargetId));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingPartJob.UpdateTrainingPartDescriptionEventJob event) {
        // A new description can change the movements and equipment, so those are refreshed with
        // it.
        if (mIsPartPopulated && isSameTrainingPart(event.mTrainingId, event.mTrainingPartId)) {
            LogUtils.LOGD(TAG, "UpdateTrainingPartDescriptionEventJob received #" + mTrainingId);

            refreshAddFromLibraryButton();
            refreshPartDescription();
            refreshPartTipsAndMovementsList();
            refreshPartEquipments();
        }
    }

    private void refreshPartDescription() {
        // The description is editable only in a write mode; the type's hint text fills an empty
        // field.
        mCrossTrainingFieldsView.setDescription(mTrainingPart.getDescription(false), false, mTrainingPart.type.toHintString(), isWriteModeEnable());
    }

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////  Event bus / Exercise
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void showExercise(ExercisePreview exercisePreview) {
        // Adapter entry point: no video autoplay, and nested scrolling is disabled before leaving.
        showExercise(exercisePreview, false, true);
    }

    @Override
    public void showExercise(ExercisePreview exercisePreview, boolean playVideoIfAvailable) {
        // Same as above, with the caller choosing whether a playable video starts instead of the
        // exercise screen.
        showExercise(exercisePreview, playVideoIfAvailable, true);
    }

    /**
     * Either plays the exercise's video or opens the exercise screen. Null previews are ignored.
     */
    private void showExercise(ExercisePreview exercisePreview, boolean playVideoIfAvailable, boolean disableNestedScrolling) {
        if (exercisePreview != null) {
            // Mention taps pass false here; adapter taps pass true.
            if (disableNestedScrolling) {
                setNestedScrollingEnabled(false);
            }

            // Video wins when asked for and available; playExerciseVideo applies its own click
            // gate.
            if (playVideoIfAvailable && exercisePreview.canPlayVideo()) {
                playExerciseVideo(exercisePreview);
            } else if (mMultiClicksFilter.isClickEnable()) {
                UIUtils.startActivityFade((BaseActivity) getContext(), GenericActivity.newInstance(GenericActivity.GenericType.EXERCISE, ExerciseForm.createBundle(exercisePreview, mTrainingType.name)));
            }
        }
    }

    @Override
    public void playExerciseVideo(ExercisePreview exercisePreview) {
        if (mMultiClicksFilter.isClickEnable()) {
            // Playback is delegated to whoever handles PlayYoutubeVideoEvent for this activity's
            // unique id.
            EventBus.getDefault().post(new PlayYoutubeVideoEvent(getUniqueIdFromActivity(), exercisePreview));
        }
    }

    /**
     * Not filtered by training or part; any refreshed exercise that this part shows is swapped in
     * place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExerciseJob.RefreshExerciseEvent event) {
        LogUtils.LOGD(TAG, "RefreshExerciseEvent received:");

        // Failed refreshes change nothing.
        if (event.mIsSuccessful) {
            // For cross-training, the fields view updates the mentions. The part's description is
            // then re-read from the text view's tags text so both stay in sync.
            if (mTrainingPart instanceof TrainingPartCrossTraining) {
                mCrossTrainingFieldsView.refreshExerciseEvent(event);
                ((TrainingPartCrossTraining)mTrainingPart).setDescription(mCrossTrainingFieldsView.mDescriptionTextView.getTagsText());
            } else {
                // Bodybuilding rows keep their own exercise references, matched by id, so each
                // matching row gets the new object.
                if (mItemPartAdapter != null) {
                    final int nbItems = mItemPartAdapter.getData().size();
                    if (nbItems > 0) {
                        boolean mustClear = false;
                        for (int i = 0; i < nbItems; i++) {
                            final ItemTrainingPartAdapter.ExerciseListItem exerciseListItem = (ItemTrainingPartAdapter.ExerciseListItem) mItemPartAdapter.getData().get(i);
                            // Several rows may hold the same exercise, so the loop does not stop
                            // at the first match.
                            if (exerciseListItem.mExercise != null && exerciseListItem.mExercise.id == event.mExercise.id) {
                                exerciseListItem.mExercise = event.mExercise;
                                mustClear = true;
                            }
                        }

                        // A single full refresh after the loop, and only if something changed.
                        if (mustClear) {
                            mItemPartAdapter.notifyDataSetChanged();
                        }
                    }
                }

                if (mItemPartDetailsAdapter != null) {
                    final int nbItems = mItemPartDetailsAdapter.getData().size();
                    if (nbItems > 0) {
                        boolean mustClear = false;
                        for (int i = 0; i < nbItems; i++) {
                            final BaseModel baseModel = (BaseModel) mItemPartDetailsAdapter.getData().get(i);
                            // Only rows of type TrainingSetExerciseBase carry an exercise; rest
                            // and other rows are skipped.
                            if (baseModel instanceof ItemTrainingPartDetailsAdapter.TrainingSetExerciseBase) {
                                final ItemTrainingPartDetailsAdapter.TrainingSetExerciseBase setExerciseBase = (ItemTrainingPartDetailsAdapter.TrainingSetExerciseBase) baseModel;
                                if (setExerciseBase.mExercise != null && setExerciseBase.mExercise.id == event.mExercise.id) {
                                    setExerciseBase.mExercise = event.mExercise;
                                    mustClear = true;
                                }
                            }

                        }

                        if (mustClear) {
                            mItemPartDetailsAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingJob.GetTrainingEvent event) {
        LogUtils.LOGD(TAG, "GetTrainingEvent received #" + event.mTrainingId);

        // Ignores other trainings and failed loads, so the flags from populatePart stay in place.
        if (mTrainingId.equals(event.mTrainingId) && event.mIsSuccessful) {
            mCanAddSet = event.mTraining.canAddSet;
            mCanAddDropSet = event.mTraining.canAddDropSet;
            mCanReplaceExercise = event.mTraining.canReplaceExercise;
            mCanAddExercise = event.mTraining.canAddExercise;
            mCanUpdateTrainingPartDescription = event.mTraining.canUpdateTrainingPartDescription;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////  Event bus / Part preparation
    ///////////////////////////////////////////////////////////////////////////

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingPartJob.CreateTrainingPartItemsListEventJob event) {
        // The exercise list job has filled the adapter; the list is redrawn and the filter hidden.
        if (mIsPartPopulated && isSameTrainingPart(event.mTrainingId, event.mTrainingPartId)) {
            LogUtils.LOGD(TAG, "CreateTrainingPartItemsListEventJob received #" + mTrainingPart.getId());

            // Only the exercise list is notified; the details list has its own completion event.
            mItemPartAdapter.notifyDataSetChanged();
            setVisibilityOpacityFilter(mGlobalOpacityFilterView, false);
            setVisibilityDetailsListOpacityFilter();
        }
    }

    /**
     * True only when the training id matches and the part id matches the shown part. A null
     * mTrainingPart gives false.
     */
    private boolean isSameTrainingPart(String trainingId, String trainingPartId) {
        return mTrainingId.equals(trainingId) && mTrainingPart != null && mTrainingPart.getId().equals(trainingPartId);
    }

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////  Event bus / Exercice move
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void setDragExercise(boolean isDragging) {
        // Dragging disables nested scrolling so the outer scroll view does not move during the
        // drag.
        setNestedScrollingEnabled(!isDragging);
    }

    @Override
    public void moveExercise(int fromPosition, int toPosition) {
        // Adapter callback after a drop, recorded so it can be undone.
        moveExercise(fromPosition, toPosition, false);
        // Nested scrolling stays off after the drop.
        setNestedScrollingEnabled(false);
    }

    /**
     * Moves an exercise row locally, records the reverse move unless undoing, and queues the
     * reorder job.
     */
    private void moveExercise(int fromPosition, int toPosition, boolean isUndoAction) {
        setVisibilityOpacityFilter(mGlobalOpacityFilterView, true);

        // The row is moved in the live list first, so the list shows the new order before the job
        // finishes.
        final ItemTrainingPartAdapter.ExerciseListItem item = (ItemTrainingPartAdapter.ExerciseListItem) mItemPartAdapter.getData().remove(fromPosition);
        mItemPartAdapter.getData().add(toPosition, item);
        mItemPartAdapter.notifyDataSetChanged();

        // An undo must not record itself, or the next undo would repeat the move.
        if (!isUndoAction) {
            clearUndoActionContext();
            // Stored as the reverse move, replayed on undo
            mLastMovedItemPositionFrom = toPosition;
            mLastMovedItemPositionTo = fromPosition;
        }

        // The job receives both live lists and the original positions;
        // ReorderTrainingPartExercisesEventJob refreshes the details list afterwards.
        MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartExerciseJob.reorderExercise(mTrainingId, mTrainingPart, getPartMode() == TrainingPartMode.EDIT_MODE, fromPosition, toPosition, isUndoAction, mItemPartAdapter.getData(), mItemPartDetailsAdapter.getData(), getPartMode() == TrainingPartMode.FORCE_EDIT_MODE, mUserTargetId));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingPartExerciseJob.ReorderTrainingPartExercisesEventJob event) {
        // Finishes a reorder: redraws the sets and offers undo for a user move.
        if (mIsPartPopulated && isSameTrainingPart(event.mTrainingId, event.mTrainingPartId)) {
            LogUtils.LOGD(TAG, "ReorderTrainingPartExercisesEventJob received #" + mTrainingId);

            // The exercise list was already updated in moveExercise; only the details list needs
            // redrawing.
            mItemPartDetailsAdapter.notifyDataSetChanged();
            // Undone moves show no snackbar, so undo cannot be chained.
            if (!event.mIsUndoAction) {
                showSnackbar(R.string.snack_bar_exercise_moved);
            }

            // The view then returns to the top.
            scrollToTop();
            setVisibilityOpacityFilter(mGlobalOpacityFilterView, false);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////  Event bus / Exercice replacement/deletion
    ///////////////////////////////////////////////////////////////////////////

    private void deleteExercise(int position, ExercisePreview exercisePreview) {
        // Deletion asks first, except for the last exercise of a running part, which is refused.
        if (mTrainingPart != null) {
            if (mTrainingPart.getState() == ContentState.IN_PROGRESS
                    && mTrainingPart.getExercises() != null && mTrainingPart.getExercises().size() == 1) {
                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                mCurrentDialogFragment = new WeakReference<>(builder
                        .setContent(getString(R.string.training_delete_exercise_impossible))
                        .setPositiveButtonText(getString(R.string.ok))
                        .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onCancelClick() {
                                // Nothing to do
                            }

                            @Override
                            public void onNegativeClick() {
                                // Nothing to do
                            }

                            @Override
                            public void onPositiveClick() {
                                // Nothing to do
                            }
                        })
                        .create());
            } else {
                // Confirmation names the exercise in lower case and shows the delete button in
                // red.
                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                mCurrentDialogFragment = new WeakReference<>(builder
                        .setContent(getString(R.string.training_delete_exercise, exercisePreview.name.toLowerCase()))
                        .setPositiveButtonText(getString(R.string.delete))
                        .setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
                        .setNegativeButtonText(getString(R.string.no))
                        .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onCancelClick() {
                                // Nothing to do
                            }

                            @Override
                            public void onNegativeClick() {
                                // Nothing to do
                            }

                            @Override
                            public void onPositiveClick() {
                                // Only the position is needed once confirmed.
                                deleteExercise(position);
                            }
                        })
                        .create());
                }
        }
    }

    /**
     * Used by the confirmation dialog and by undo of an add. The job receives both live lists to
     * remove the exercise rows and its set rows.
     */
    private void deleteExercise(int position) {
        setVisibilityOpacityFilter(mGlobalOpacityFilterView, true);
        MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartExerciseJob.deleteExercise(mTrainingId, mTrainingPart, getPartMode() == TrainingPartMode.EDIT_MODE, position, mItemPartAdapter.getData(), mItemPartDetailsAdapter.getData(), getPartMode() == TrainingPartMode.FORCE_EDIT_MODE, mUserTargetId));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingPartExerciseJob.DeleteTrainingPartExerciseEventJob event) {
        // Finishes a delete and updates the lists, header and add button.
        if (mIsPartPopulated && isSameTrainingPart(event.mTrainingId, event.mTrainingPartId)) {
            LogUtils.LOGD(TAG, "DeleteTrainingPartExerciseEventJob received #" + mTrainingPart.getId());

            // A delete clears the undo markers and records nothing, so it cannot be undone.
            clearUndoActionContext();
            refreshBodybuildingViewVisibility();
            refreshTrainingPartStateInfo();
            mItemPartAdapter.notifyDataSetChanged();
            mItemPartDetailsAdapter.notifyDataSetChanged();
            refreshAddNextExercise();
            setVisibilityOpacityFilter(mGlobalOpacityFilterView, false);
        }
    }

    @Override
    public void replaceExercise(ExercisePreview exercisePreview) {
        // do nothing
    }

    /**
     * Opens the alternatives browser for one exercise. It requires connectivity and the replace
     * capability, and the result comes back as ReplaceTrainingPartExerciseEvent.
     */
    private void replaceExercise(int position, ExercisePreview exercisePreview) {
        // Without connectivity only an error message is shown.
        if (NetworkUtils.isConnectivityAvailable()) {
            if (mCanReplaceExercise) {
                // The ExercisesContext carries the training, part, position and current exercise,
                // and returns with the chosen replacement.
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.ALTERNATIVE_EXERCISE, BrowseExercisesFragment.createBundle(mIsAlternativesUnlocked, new ExercisesContext(mTrainingId, mTrainingPart.getId(), position, exercisePreview))));
            } else {
                UIUtils.startActivityBottomToTop(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.PREMIUM, PremiumFragment.createBundle(-1)));
            }
        } else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }

    /**
     * Queues the replace job with both live lists; used for a user replacement and for undo.
     */
    private void replaceExercise(int position, ExercisePreview exercisePreview, boolean isUndoAction) {
        setVisibilityOpacityFilter(mGlobalOpacityFilterView, true);
        MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartExerciseJob.replaceExercise(mTrainingId, mTrainingPart, getPartMode() == TrainingPartMode.EDIT_MODE, position, exercisePreview, isUndoAction, mItemPartAdapter.getData(), mItemPartDetailsAdapter.getData(), getPartMode() == TrainingPartMode.FORCE_EDIT_MODE, mUserTargetId));
    }

    @Subscribe
    public void onEvent(ReplaceTrainingPartExerciseEvent event) {
        // Declared without a thread mode. Only the first of the chosen exercises is used.
        if (mIsPartPopulated && isSameTrainingPart(event.mExerciseContext.trainingId, event.mExerciseContext.trainingPartId)) {
            LogUtils.LOGD(TAG, "ReplaceTrainingPartExerciseEvent received #" + mTrainingPart.getId());

            // Any exercise of the part with the same id counts as a duplicate, including the one
            // being replaced.
            boolean isDuplicatedExercise = false;
            for (ExercisePreview exercise : mTrainingPart.getExercises()) {
                if (exercise.id == event.mExerciseContext.newExercises.get(0).id) {
                    isDuplicatedExercise = true;
                    break;
                }
            }

            if (!isDuplicatedExercise) {
                // A copy of the current exercise is kept so undo can restore it.
                mLastReplacedExercise = new ExercisePreview((ExercisePreview) mTrainingPart.getExercises().get(event.mExerciseContext.position));
                replaceExercise(event.mExerciseContext.position, event.mExerciseContext.newExercises.get(0), false);
            } else {
                // The duplicate message waits 150 ms and checks isAdded, so it appears only if the
                // fragment is still attached.
                mBodybuildingExercisesListView.postDelayed(() -> {
                    if (isAdded()) {
                        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                        mCurrentDialogFragment = new WeakReference<>(builder
                                .setContent(getString(R.string.training_part_exercise_replaced_already_exists, event.mExerciseContext.newExercises.get(0).name.toLowerCase()))
                                .setPositiveButtonText(getString(R.string.ok))
                                .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                                    @Override
                                    public void onCancelClick() {
                                        // Nothing to do
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                        // Nothing to do
                                    }

                                    @Override
                                    public void onPositiveClick() {
                                        // Nothing to do
                                    }
                                })
                                .create());
                    }
                }, 150);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingPartExerciseJob.ReplaceTrainingPartExerciseEventJob event) {
        // Applies a finished replacement: redraws the row and sets, then offers undo.
        if (mIsPartPopulated && isSameTrainingPart(event.mTrainingId, event.mTrainingPartId)) {
            LogUtils.LOGD(TAG, "ReplaceTrainingPartExerciseEventJob received #" + mTrainingPart.getId());

            if (event.mIsSuccessful) {
                refreshTrainingPartStateInfo();
                // The position is checked against the list size before notifying that single row.
                if (mItemPartAdapter.getData() != null && mItemPartAdapter.getData().size() > event.mPosition) {
                    mItemPartAdapter.notifyItemChanged(event.mPosition);
                }
                mItemPartDetailsAdapter.notifyDataSetChanged();

                // A user replacement records its position for undo; an undone replacement records
                // nothing.
                if (!event.mIsUndoAction) {
                    clearUndoActionContext();
                    mLastReplacedItemPosition = event.mPosition;
                    showSnackbar(R.string.snack_bar_exercise_replaced);
                }

                setVisibilityOpacityFilter(mGlobalOpacityFilterView, false);
            } else {
                // On failure the filter is hidden and an error dialog is shown; the undo markers
                // are left unchanged.
                setVisibilityOpacityFilter(mGlobalOpacityFilterView, false);
                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                mCurrentDialogFragment = new WeakReference<>(builder
                        .setContent(getString(R.string.training_part_exercise_replacing_failed))
                        .setPositiveButtonText(getString(R.string.ok))
                        .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onCancelClick() {
                                // Nothing to do
                            }

                            @Override
                            public void onNegativeClick() {
                                // Nothing to do
                            }

                            @Override
                            public void onPositiveClick() {
                                // Nothing to do
                            }
                        })
                        .create());
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////  Event bus / Exercice Adding
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void addExercise(ExercisePreview exercisePreview) {
        // do nothing
    }

    @Subscribe
    public void onEvent(PrepareTrainingPartExerciseEvent event) {
        // Declared without a thread mode and matched by part id only; it opens the exercise
        // browser for this part.
        if (mIsPartPopulated && mTrainingPart != null && mTrainingPart.getId().equals(event.mTrainingPartId)) {
            LogUtils.LOGD(TAG, "PrepareTrainingPartExerciseEvent received #" + mTrainingPart.getId());

            addExercise();
        }
    }

    /**
     * Opens the exercise browser in add mode. It requires connectivity and the add capability.
     */
    private void addExercise() {
        if (NetworkUtils.isConnectivityAvailable()) {
            if (mCanAddExercise) {
                // The context tells the browser whether the part is cross-training.
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.ADD_EXERCISE, BrowseExercisesFragment.createBundle(mIsAlternativesUnlocked, new ExercisesContext(mTrainingId, mTrainingPart.getId(), mTrainingPart instanceof TrainingPartCrossTraining))));
            } else {
                UIUtils.startActivityBottomToTop(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.PREMIUM, PremiumFragment.createBundle(-1)));
            }
        } else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }

    @Subscribe
    public void onEvent(AddTrainingPartExercisesEvent event) {
        // Declared without a thread mode; the separate click gate drops a repeated event that
        // arrives too soon.
        if (mIsPartPopulated &&
                isSameTrainingPart(event.mExerciseContext.trainingId, event.mExerciseContext.trainingPartId) && mMultiClickFilterForExercisesAdding.isClickEnable()) {
            LogUtils.LOGD(TAG, "AddTrainingPartExercisesEvent received #" + mTrainingPart.getId());

            // Multi-selection contexts are not handled here, and the single-selection path uses
            // only the first chosen exercise.
            if (!event.mExerciseContext.multiSelection) {
                boolean isDuplicatedExercise = false;

                if (mTrainingPart.getExercises() != null) {
                    for (ExercisePreview exercise : mTrainingPart.getExercises()) {
                        // Duplicates are detected by exercise id across the part's current
                        // exercises.
                        if (exercise.id == event.mExerciseContext.newExercises.get(0).id) {
                            isDuplicatedExercise = true;
                            break;
                        }
                    }

                    if (isDuplicatedExercise) {
                        // The duplicate message waits 350 ms and checks isAdded before building
                        // the dialog; nothing is added.
                        mBodybuildingExercisesListView.postDelayed(() -> {
                            if (isAdded()) {
                                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                                mCurrentDialogFragment = new WeakReference<>(builder
                                        .setContent(getString(R.string.training_part_exercise_added_already_exists, event.mExerciseContext.newExercises.get(0).name.toLowerCase()))
                                        .setPositiveButtonText(getString(R.string.ok))
                                        .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                                            @Override
                                            public void onCancelClick() {
                                                // Nothing to do
                                            }

                                            @Override
                                            public void onNegativeClick() {
                                                // Nothing to do
                                            }

                                            @Override
                                            public void onPositiveClick() {
                                                // Nothing to do
                                            }
                                        })
                                        .create());
                            }
                        }, 350);
                        return;
                    }
                }

                // Also reached when the part has no exercise list yet.
                setupAddExercise(event.mExerciseContext.newExercises.get(0));
            }
        }
    }

    /**
     * For a part with no exercise yet, asks for the sets count and the rest time before adding.
     * Later exercises are added with null values.
     */
    private void setupAddExercise(ExercisePreview exercisePreview) {
        // Only the first exercise goes through the picker; later ones use whatever the job decides
        // for null values.
        if (mTrainingPart.getExercises() == null || mTrainingPart.getExercises().size() == 0) {
            final String nbSetsDesc;
            final String restTimeDesc;
            // The explanatory texts appear only the first time; the flag is turned off before the
            // dialog opens.
            if (MyApplication.getInstance().getDataHolder().isShowTrainingDiscoveryNbSetsRestTime()) {
                MyApplication.getInstance().getDataHolder().setShowTrainingDiscoveryNbSetsRestTime(false);
                nbSetsDesc = getString(R.string.training_discovery_nb_sets_desc);
                restTimeDesc = getString(R.string.training_discovery_rest_time_desc);
            } else {
                nbSetsDesc = null;
                restTimeDesc = null;
            }

            final PartDialogFragment.Builder builder = new PartDialogFragment.Builder(getActivity());
            // Defaults: 1 set for cardio and 4 otherwise, sets between 1 and 20, and 60 seconds of
            // rest with the rest-time quick buttons.
            mCurrentDialogFragment = new WeakReference<>(builder
                    .setTitle(getString(R.string.training_nb_sets), getString(R.string.rest_timer_indication))
                    .setup(exercisePreview.isCardio ? 1: 4,
                            1,
                            20,
                            60L,
                            mAdditionalRestTimeDialogButtons,
                            nbSetsDesc,
                            restTimeDesc)
                    .setOnActionDialogSelectedListener(new BaseNumberPickerDialogFragment.OnActionDialogSelectedListener() {
                        @Override
                        public void onPositiveClick(String newValue, boolean applyToAll) {
                            // The picker returns sets and rest joined by a pipe, quoted because
                            // split takes a regex. Example: "4|90" gives sets "4" and rest "90";
                            // "3" alone gives rest "60".
                            final String explodedValue[] = newValue.split(Pattern.quote("|"));

                            mNbSets = explodedValue[0];
                            // A missing rest part falls back to 60.
                            mRestTimer = explodedValue.length < 2 ? Integer.toString(60) : explodedValue[1];
                            finishAddExercise(exercisePreview);
                        }

                        @Override
                        public void onCancelClick() {
                            // Nothing to do
                        }

                        @Override
                        public void onClearClick(boolean applyToAll) {
                            // Nothing to do
                        }

                        @Override
                        public void onNegativeClick() {
                            // Nothing to do
                        }
                    })
                    .create());
        } else {
            // Nulls clear the values left over from a previous first-exercise dialog.
            mNbSets = null;
            mRestTimer = null;
            finishAddExercise(exercisePreview);
        }
    }

    /**
     * Queues the add job with the live lists and the sets and rest chosen for a first exercise.
     */
    private void finishAddExercise(ExercisePreview exercisePreview) {
        setVisibilityOpacityFilter(mGlobalOpacityFilterView, true);
        // Tells the completion handler to show the added snackbar.
        mShowSnackBarAfterExerciseAdding = true;
        MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartExerciseJob.addExercise(mTrainingId, mTrainingPart, getPartMode() == TrainingPartMode.EDIT_MODE, exercisePreview, mNbSets, mRestTimer, mItemPartAdapter.getData(), mItemPartDetailsAdapter.getData(), getPartMode() == TrainingPartMode.FORCE_EDIT_MODE, mUserTargetId));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingPartExerciseJob.AddTrainingPartExerciseEventJob event) {
        // The job carries the whole part, so its id is read from the part object.
        if (mIsPartPopulated && isSameTrainingPart(event.mTrainingId, event.mTrainingPart.getId())) {
            LogUtils.LOGD(TAG, "AddTrainingPartExerciseEventJob received #" + mTrainingPart.getId());

            if (event.mIsSuccessful) {
                refreshTrainingPartStateInfo();
                refreshBodybuildingViewVisibility();
                mItemPartAdapter.notifyDataSetChanged();
                mItemPartDetailsAdapter.notifyDataSetChanged();

                clearUndoActionContext();
                // The new exercise is taken to be the last one, so undo deletes the exercise at
                // the last index. Example: after adding a third exercise the recorded position is
                // 2.
                mLastAddedItemPositionTo = mTrainingPart.getExercises().size() - 1;
                if (mShowSnackBarAfterExerciseAdding) {
                    showSnackbar(R.string.snack_bar_exercise_added);
                }

                refreshAddNextExercise();

                scrollToTop();
                setVisibilityOpacityFilter(mGlobalOpacityFilterView, false);
            } else {
                setVisibilityOpacityFilter(mGlobalOpacityFilterView, false);

                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                mCurrentDialogFragment = new WeakReference<>(builder
                        .setContent(getString(R.string.training_part_exercise_adding_failed))
                        .setPositiveButtonText(getString(R.string.ok))
                        .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onCancelClick() {
                                // Nothing to do
                            }

                            @Override
                            public void onNegativeClick() {
                                // Nothing to do
                            }

                            @Override
                            public void onPositiveClick() {
                                // Nothing to do
                            }
                        })
                        .create());
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////  Event bus / Set creation
    ///////////////////////////////////////////////////////////////////////////

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingPartJob.AddTrainingPartEventJob event) {
        // Only server answers for this part are merged; local events are ignored.
        if (mIsPartPopulated
                && event.mFromServer
                && event.mTrainingPart != null && isSameTrainingPart(event.mTrainingId, event.mTrainingPart.getId())) {
            LogUtils.LOGD(TAG, "AddTrainingPartEventJob received #" + mTrainingId);

            // The server copy is merged into the shown part, then the database is updated by a
            // separate job.
            mTrainingPart.consolidate(event.mTrainingPart);

            // Save it in database for next times
            MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.updateDb());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingPartJob.UpdateTrainingPartEventJob event) {
        // Applies a state change of the part reported by a job, locally or from the server.
        if (mIsPartPopulated && isSameTrainingPart(event.mTrainingId, event.mTrainingPart.getId())) {
            LogUtils.LOGD(TAG, "UpdateTrainingPartEventJob received #" + mTrainingPart.getId());

            if (event.mIsSuccessful) {
                // The state is copied first, so getPartMode below already sees the new state.
                mTrainingPart.state = event.mTrainingPart.state;

                setVisibilityDetailsListOpacityFilter();

                if ((getPartMode() == TrainingPartMode.FORCE_EDIT_MODE) && !(mTrainingPart instanceof TrainingPartWod)
                        || (event.mTrainingPart.state == ContentState.TODO) || (event.mTrainingPart.state == ContentState.IN_PROGRESS)) {
                    // Server answers in this branch leave the view as it is.
                    if (!event.mFromServer) {
                        setup(true);
                    }
                } else {
                    // duration is copied explicitly in addition to consolidate.
                    mTrainingPart.duration = event.mTrainingPart.duration;
                    mTrainingPart.consolidate(event.mTrainingPart);

                    // When a local change finishes or cancels a WOD with score types, the score
                    // screen opens at once.
                    if (!event.mFromServer && mTrainingPart instanceof TrainingPartWod && ((TrainingPartWod) mTrainingPart).hasScoreTypes()) {
                        if (mTrainingPart.state == ContentState.FINISHED || mTrainingPart.state == ContentState.CANCELED) {
                            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.TRAINING_PART_SCORE, TrainingPartWodScoreFragment.createBundle(mTrainingId, mTrainingPart, 1, getPartMode() == TrainingPartMode.EDIT_MODE, getPartMode() == TrainingPartMode.FORCE_EDIT_MODE, mUserTargetId)));
                        }
                    }

                    // Local changes rebuild the view. Server answers only refresh the level of a
                    // finished scored WOD and the result panel.
                    if (!event.mFromServer) {
                        setup(true);
                    } else {
                        // Neither branch below touches the lists.
                        if (mTrainingPart instanceof TrainingPartWod) {
                            if ((mTrainingPart.state == ContentState.FINISHED || mTrainingPart.state == ContentState.CANCELED) && ((TrainingPartWod) mTrainingPart).hasScoreTypes()) {
                                refreshPartLevel(false);
                            }

                            refreshPartResume();
                        } else if (mTrainingPart instanceof TrainingPartBodybuilding) {
                            refreshPartResume();
                        }
                    }
                }

                // On any successful update, the add button and editable fields follow the new
                // state.
                refreshAddFromLibraryButton();
                refreshCrossTrainingEditableFields();
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////  Event bus / Set creation details
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void addSet() {
        // Adds a set through a job when allowed; without the capability the premium screen opens.
        if (mMultiClicksFilter.isClickEnable()) {
            // The job receives the live details list to append the new set rows.
            if (mCanAddSet) {
                MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartSetJob.addSet(mTrainingId, mTrainingPart, getPartMode() == TrainingPartMode.EDIT_MODE, getPartMode() == TrainingPartMode.FORCE_EDIT_MODE, mItemPartDetailsAdapter.getData(), mUserTargetId));
            } else {
                UIUtils.startActivityBottomToTop(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.PREMIUM, PremiumFragment.createBundle(-1)));
            }
        }
    }

    @Override
    public void deleteSet(final int itemListPosition, final int setPosition) {
        // Asks before deleting; the message shows the set number counted from 1.
        if (mMultiClicksFilter.isClickEnable()) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            mCurrentDialogFragment = new WeakReference<>(builder
                    .setContent(getString(R.string.training_delete_set, setPosition + 1))
                    .setPositiveButtonText(getString(R.string.delete))
                    .setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
                    .setNegativeButtonText(getString(R.string.no))
                    .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                        @Override
                        public void onCancelClick() {
                            // Nothing to do
                        }

                        @Override
                        public void onNegativeClick() {
                            // Nothing to do
                        }

                        @Override
                        public void onPositiveClick() {
                            // The delete job receives the set position and the live details list.
                            MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartSetJob.deleteSet(mTrainingId, mTrainingPart, setPosition, getPartMode() == TrainingPartMode.EDIT_MODE, getPartMode() == TrainingPartMode.FORCE_EDIT_MODE, mItemPartDetailsAdapter.getData()));
                        }
                    })
                    .create());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingPartSetJob.AddTrainingPartSetEventJob event) {
        // Redraws after a set was added and announces the new count.
        if (mIsPartPopulated && isSameTrainingPart(event.mTrainingId, event.mTrainingPartId)) {
            LogUtils.LOGD(TAG, "AddTrainingPartSetEventJob received #" + mTrainingPart.getId());

            refreshTrainingPartStateInfo();
            mItemPartAdapter.notifyDataSetChanged();
            mItemPartDetailsAdapter.notifyDataSetChanged();
            // The tip shows the total number of sets after the add.
            showTipMessage(getString(R.string.training_add_set_done, ((TrainingPartBodybuilding) mTrainingPart).sets.size()));
            // Posted so the jump to the bottom happens after the lists are redrawn, bringing the
            // new set into view. isAdded and the null check cover a fragment that is gone by then.
            mScrollView.post(() -> {
                if (isAdded() && mScrollView != null) {
                    mScrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingPartSetJob.DeleteTrainingPartSetEventJob event) {
        // Redraws after a set was deleted and shows a confirmation tip.
        if (mIsPartPopulated && isSameTrainingPart(event.mTrainingId, event.mTrainingPartId)) {
            LogUtils.LOGD(TAG, "DeleteTrainingPartSetEventJob received #" + mTrainingPart.getId());

            refreshTrainingPartStateInfo();
            mItemPartAdapter.notifyDataSetChanged();
            mItemPartDetailsAdapter.notifyDataSetChanged();
            showTipMessage(getString(R.string.training_delete_set_done));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingPartSetJob.UpdateTrainingPartSetEventJob event) {
        // Applies a set update; a returned result may mark a record on the matching exercise.
        if (mIsPartPopulated && isSameTrainingPart(event.mTrainingId, event.mTrainingPartId)) {
            LogUtils.LOGD(TAG, "UpdateTrainingPartSetEventJob received #" + mTrainingPart.getId());

            if (event.mIsSuccessful) {
                // When the job returns a result, its record flag is copied onto the set content
                // found by set position and exercise id.
                if (event.mResult != null) {
                    final TrainingSetContentExercise exercise = ((TrainingPartBodybuilding) mTrainingPart).getSetContentExercise(event.mTrainingSetPosition, event.mExerciseId, event.mResult);
                    if (exercise != null) {
                        // The exercise list is redrawn only if that content was found.
                        exercise.isRecord = event.mResult.record;
                        mItemPartAdapter.notifyDataSetChanged();
                    }
                } else {
                    mItemPartAdapter.notifyDataSetChanged();
                }
                mItemPartDetailsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingPartDropSetJob.AddTrainingPartDropSetEventJob event) {
        // Drop-set add and delete results both redraw the two lists on success.
        if (mIsPartPopulated && isSameTrainingPart(event.mTrainingId, event.mTrainingPartId)) {
            LogUtils.LOGD(TAG, "AddTrainingPartDropSetEventJob received #" + mTrainingPart.getId());

            if (event.mIsSuccessful) {
                mItemPartAdapter.notifyDataSetChanged();
                mItemPartDetailsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingPartDropSetJob.DeleteTrainingPartDropSetEventJob event) {
        if (mIsPartPopulated && isSameTrainingPart(event.mTrainingId, event.mTrainingPartId)) {
            LogUtils.LOGD(TAG, "DeleteTrainingPartDropSetEventJob received #" + mTrainingPart.getId());

            if (event.mIsSuccessful) {
                mItemPartAdapter.notifyDataSetChanged();
                mItemPartDetailsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingPartJob.UpdateTrainingPartRestTimerEventJob event) {
        // Part-level rest time update: redraws a single row when the position is within the list.
        if (mTrainingPart != null && isSameTrainingPart(event.mTrainingId, event.mTrainingPartId)) {
            LogUtils.LOGD(TAG, "UpdateTrainingPartRestTimerEventJob received #" + mTrainingPart.getId());

            // The position is checked against the list size before notifying that row.
            if (event.mIsSuccessful && mItemPartDetailsAdapter.getData() != null
                    && mItemPartDetailsAdapter.getData().size() > event.mItemListPosition) {
                mItemPartDetailsAdapter.notifyItemChanged(event.mItemListPosition);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingJob.UpdateTrainingPartRestTimerEvent event) {
        // Training-level rest timer, filtered by training id only. It redraws the last row when
        // the list has more than one item. Example: five rows refresh index 4.
        if (mTrainingPart != null && mTrainingId.equals(event.mTrainingId)) {
            LogUtils.LOGD(TAG, "UpdateTrainingPartRestTimerEventJob received #" + mTrainingPart.getId());

            if (event.mIsSuccessful && mItemPartDetailsAdapter != null && mItemPartDetailsAdapter.getData() != null
                    && mItemPartDetailsAdapter.getData().size() > 1) {
                mItemPartDetailsAdapter.notifyItemChanged(mItemPartDetailsAdapter.getData().size() - 1);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingPartSetJob.UpdateTrainingPartSetRestTimerEventJob event) {
        // Redraws all set rows after a set's rest timer changed.
        if (mTrainingPart != null && isSameTrainingPart(event.mTrainingId, event.mTrainingPartId)) {
            LogUtils.LOGD(TAG, "UpdateTrainingPartSetRestTimerEventJob received #" + mTrainingPart.getId());

            if (event.mIsSuccessful) {
                mItemPartDetailsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingPartSetJob.UpdateTrainingPartSetCardioTimerEventJob event) {
        // Redraws all set rows after a cardio timer changed.
        if (mTrainingPart != null && isSameTrainingPart(event.mTrainingId, event.mTrainingPartId)) {
            LogUtils.LOGD(TAG, "UpdateTrainingPartSetCardioTimerEventJob received #" + mTrainingPart.getId());

            if (event.mIsSuccessful) {
                mItemPartDetailsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingPartSetJob.UpdateTrainingPartSetTimerEventJob event) {
        // Acts only when the job asks for a list refresh.
        if (mTrainingPart != null && isSameTrainingPart(event.mTrainingId, event.mTrainingPartId)) {
            LogUtils.LOGD(TAG, "UpdateTrainingPartSetTimerEventJob received #" + mTrainingPart.getId());

            // The header is refreshed too, since the current set may have moved.
            if (event.mIsSuccessful && event.mRefreshList) {
                refreshTrainingPartStateInfo();

                // When a rest timer of a set produced a new position, the details rows for that
                // set are rebuilt from the part before the redraw.
                if (event.mRestSetPosition > -1 && event.mIsRestSetTimer) {
                    // New set
                    ItemTrainingPartDetailsAdapter.builder(mTrainingPart, event.mRestSetPosition, mItemPartDetailsAdapter.getData());
                }

                mItemPartDetailsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingPartJob.UpdateTrainingPartSetTimerEventJob event) {
        if (mTrainingPart != null && isSameTrainingPart(event.mTrainingId, event.mTrainingPartId)) {
            LogUtils.LOGD(TAG, "UpdateTrainingPartSetTimerEventJob received #" + mTrainingPart.getId());

            if (event.mIsSuccessful && event.mRefreshList) {
                mItemPartDetailsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EditExerciseEvent event) {
        // Matched by part id only. The delay and apply-all values come with the event, and the
        // boolean is sent as its string form.
        if (mTrainingPart != null && mTrainingPart.getId().equals(event.mTrainingPartId)) {
            LogUtils.LOGD(TAG, "EditExerciseEvent received #" + mTrainingPart.getId());

            MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartSetJob.updateSet(mTrainingId, mTrainingPart, event.mExerciseId, event.mSetPosition, event.mItemListPosition, event.mSetType, event.mIsUnilateral, event.mDelay, Boolean.toString(event.mIsApplyAll), getPartMode() == TrainingPartMode.EDIT_MODE, getPartMode() == TrainingPartMode.FORCE_EDIT_MODE, mItemPartDetailsAdapter.getData(), mUserTargetId));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SetTypeEditorFragment.EditSetTypeEvent event) {
        // Matched by part id only; only the set type is updated.
        if (mTrainingPart != null && mTrainingPart.getId().equals(event.mTrainingPartId)) {
            LogUtils.LOGD(TAG, "EditSetTypeEvent received #" + mTrainingPart.getId());

            MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartSetJob.updateSetType(mTrainingId, mTrainingPart, event.mExerciseId, event.mSetPosition, event.mItemListPosition, event.mSetType, getPartMode() == TrainingPartMode.EDIT_MODE, getPartMode() == TrainingPartMode.FORCE_EDIT_MODE, mUserTargetId));
        }
    }

    /**
     * Opens the requirements editor with set type, unilateral and tempo. In EDIT_MODE the edit
     * values are used; otherwise suggested values are shown without their suggestion mark and
     * plain values unchanged.
     */
    @Override
    public void editRequirements(final int itemListPosition, final int setPosition, final ExercisePreview exercise, final TrainingSetContentExercise setContentExercise) {
        if (mMultiClicksFilter.isClickEnable()) {
            // Compares the set position with the last index of the part's set list.
            final boolean isLastSet = setPosition == ((TrainingPartBodybuilding) mTrainingPart).sets.size() - 1;
            // Only TrainingSetContentDurationRepWeightBand content with a set type passes its
            // value; anything else passes -1.
            final int setType = setContentExercise instanceof TrainingSetContentDurationRepWeightBand && setContentExercise.setType != null ? setContentExercise.setType.getValue() : -1;
            final String originalUnilateral = setContentExercise.getUnilateral();
            final String editUnilateral = setContentExercise.getUnilateral(true);
            // In EDIT_MODE this is forced true; elsewhere it depends on the stored value.
            final boolean hasOriginalUnilateralSuggestedValue = getPartMode() == TrainingPartMode.EDIT_MODE || StringUtils.isSuggestedValue(originalUnilateral);
            // Example in RUNNER_MODE: a suggested unilateral value is passed with its suggestion
            // mark removed; a plain one is passed unchanged.
            final String unilateral = getPartMode() == TrainingPartMode.EDIT_MODE ? editUnilateral : hasOriginalUnilateralSuggestedValue ? StringUtils.getValueWithoutSuggestion(originalUnilateral) : originalUnilateral;
            final String originalTempo = setContentExercise.getTempo();
            final String editTempo = setContentExercise.getTempo(true);
            final boolean hasOriginalTempoSuggestedValue = getPartMode() == TrainingPartMode.EDIT_MODE || StringUtils.isSuggestedValue(originalTempo);
            final String tempo = getPartMode() == TrainingPartMode.EDIT_MODE ? editTempo : hasOriginalTempoSuggestedValue ? StringUtils.getValueWithoutSuggestion(originalTempo) : originalTempo;
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.EXERCISE_REQUIREMENTS, ExerciseRequirementsEditorFragment.createBundle(mTrainingPart.getId(), true, setType, unilateral, tempo, setContentExercise.getFormat(), editUnilateral, editTempo, exercise, setPosition, itemListPosition, isLastSet, getPartMode() == TrainingPartMode.EDIT_MODE), getString(R.string.training), exercise.name));
        }
    }

    /**
     * Reps picker for the main set (dropSetPosition -1) or for one drop set.
     */
    @Override
    public void editNbReps(final int itemListPosition, final int setPosition, final ExercisePreview exercise, final int dropSetPosition, final TrainingSetContentExercise setContentExercise) {
        if (mMultiClicksFilter.isClickEnable()) {
            // A drop-set position reads the drop set's reps only from DurationRepWeightBand
            // content; other content falls back to the main value.
            final String orginalValue = dropSetPosition == -1 ? setContentExercise.getNbReps() : (setContentExercise instanceof TrainingSetContentDurationRepWeightBand ? ((TrainingSetContentDurationRepWeightBand) setContentExercise).getNbReps(dropSetPosition) : setContentExercise.getNbReps());
            final boolean hasOriginalValueSuggestedValue = StringUtils.isSuggestedValue(orginalValue);
            final String value = hasOriginalValueSuggestedValue ? StringUtils.getValueWithoutSuggestion(orginalValue) : orginalValue;
            // The last set gets no apply-to-all label.
            final boolean isLastSet = setPosition == ((TrainingPartBodybuilding) mTrainingPart).sets.size() - 1;
            NumberPickerDialogFragment.Builder builder = new NumberPickerDialogFragment.Builder(getActivity());

            // Range 0 to 999 with the reps quick buttons and the exercise's reps info text.
            mCurrentDialogFragment = new WeakReference<>(builder
                    .setTitle(getString(R.string.repetitions_count))
                    .setup(value, Integer.toString(0), Integer.toString(999), null, mAdditionalNbRepsDialogButtons, exercise.infoReps, true, isLastSet ? null : getString(R.string.training_change_value_all_sets))
                    .setOnActionDialogSelectedListener(new BaseNumberPickerDialogFragment.OnActionDialogSelectedListener() {
                        @Override
                        public void onPositiveClick(String newValue, boolean applyToAll) {
                            // Sent when the old value is empty, the value changed, the old value
                            // was only suggested, or apply-to-all is set. Example: suggested "10"
                            // kept as 10 is still sent.
                            if (TextUtils.isEmpty(value) || !value.equals(newValue) || hasOriginalValueSuggestedValue || applyToAll) {
                                editNbReps(newValue, itemListPosition, setPosition, exercise, dropSetPosition, Boolean.toString(applyToAll));
                            }
                        }

                        @Override
                        public void onClearClick(boolean applyToAll) {
                            // Clearing sends an empty string, but only if there was a value or
                            // apply-to-all is set.
                            if (!TextUtils.isEmpty(value) || applyToAll) {
                                editNbReps("", itemListPosition, setPosition, exercise, dropSetPosition, Boolean.toString(applyToAll));
                            }
                        }

                        @Override
                        public void onCancelClick() {
                            // Nothing to do
                        }

                        @Override
                        public void onNegativeClick() {
                            // Nothing to do
                        }
                    })
                    .create());
        }
    }

    /**
     * updateSet takes one value slot per field, and each caller here fills only its own slot. Reps
     * use the first slot after the item position; drop sets use the reps slot of updateDropSet.
     */
    private void editNbReps(String newValue, int itemListPosition, int setPosition, ExercisePreview exercise, final int dropSetPosition, String applyToAllValue) {
        // -1 marks the main set; any other value is a drop-set index.
        if (dropSetPosition == -1) {
            MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartSetJob.updateSet(mTrainingId, mTrainingPart, exercise.id, setPosition, itemListPosition, newValue, null, null, null, null, null, null, null, null, null, null, null, applyToAllValue, getPartMode() == TrainingPartMode.EDIT_MODE, getPartMode() == TrainingPartMode.FORCE_EDIT_MODE, null, mUserTargetId));
        } else {
            MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartDropSetJob.updateDropSet(mTrainingId, mTrainingPart, exercise.id, setPosition, itemListPosition, dropSetPosition, newValue, null, null, null, applyToAllValue, getPartMode() == TrainingPartMode.EDIT_MODE, mUserTargetId));
        }
    }

    /**
     * Elastic band picker; the current reps are passed along so the dialog can show them.
     */
    @Override
    public void editElasticBand(final int itemListPosition, final int setPosition, final ExercisePreview exercise, final int dropSetPosition, final TrainingSetContentExercise setContentExercise) {
        if (mMultiClicksFilter.isClickEnable()) {
            // A drop-set position casts the content to TrainingSetContentDurationRepWeightBand to
            // read that drop set's band.
            final String orginalValue = dropSetPosition == -1 ? setContentExercise.getBandId() : ((TrainingSetContentDurationRepWeightBand) setContentExercise).getBandId(dropSetPosition);
            final boolean hasOriginalValueSuggestedValue = StringUtils.isSuggestedValue(orginalValue);
            final String value = hasOriginalValueSuggestedValue ? StringUtils.getValueWithoutSuggestion(orginalValue) : orginalValue;
            final boolean isLastSet = setPosition == ((TrainingPartBodybuilding) mTrainingPart).sets.size() - 1;
            // Reps are read from the same set or drop set and lose any suggestion mark.
            final String nbReps = dropSetPosition == -1 ? setContentExercise.getNbReps() : ((TrainingSetContentDurationRepWeightBand) setContentExercise).getNbReps(dropSetPosition);
            final String repsValue = StringUtils.isSuggestedValue(nbReps) ? StringUtils.getValueWithoutSuggestion(nbReps) : nbReps;

            WeightEditTextDialogFragment.Builder builder = new WeightEditTextDialogFragment.Builder(getActivity());
            // The band list replaces the numeric buttons. dropSetPosition < 0 tells the dialog
            // whether the main set is edited.
            mCurrentDialogFragment = new WeakReference<>(builder
                    .setTitle(getString(R.string.elastic_band))
                    .setup(ElasticBandsList.get(), value, repsValue, exercise.infoWeight, dropSetPosition < 0, mTrainingId, mTrainingParts, mTrainingPart, setPosition, exercise.id, true, isLastSet ? null : getString(R.string.training_change_value_all_sets))
                    .setOnActionDialogSelectedListener(new WeightEditTextDialogFragment.OnActionDialogSelectedListener() {
                        @Override
                        public void onPositiveClick(String newValue, boolean applyToAll) {
                            // StringUtils.equals is used here instead of value.equals, and there
                            // is no empty-value shortcut.
                            if (!StringUtils.equals(value, newValue) || hasOriginalValueSuggestedValue || applyToAll) {
                                editElasticBand(newValue, itemListPosition, setPosition, exercise, dropSetPosition, setContentExercise, Boolean.toString(applyToAll));
                            }
                        }

                        @Override
                        public void onClearClick(boolean applyToAll) {
                            if (!TextUtils.isEmpty(value) || applyToAll) {
                                editElasticBand("", itemListPosition, setPosition, exercise, dropSetPosition, setContentExercise, Boolean.toString(applyToAll));
                            }
                        }

                        @Override
                        public void onCancelClick() {
                            // Nothing to do
                        }

                        @Override
                        public void onNegativeClick() {
                            // Nothing to do
                        }
                    })
                    .create());
        }
    }

    /**
     * The band id goes in the band slot of updateSet, or in the band slot of updateDropSet for a
     * drop set.
     */
    private void editElasticBand(String newValue, int itemListPosition, int setPosition, ExercisePreview exercise, final int dropSetPosition, final TrainingSetContentExercise setContentExercise, String applyAllValue) {
        if (dropSetPosition == -1) {
            MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartSetJob.updateSet(mTrainingId, mTrainingPart, exercise.id, setPosition, itemListPosition, null, null, null, null, null, null, newValue, null, null, null, null, null, applyAllValue, getPartMode() == TrainingPartMode.EDIT_MODE, getPartMode() == TrainingPartMode.FORCE_EDIT_MODE, null, mUserTargetId));
        } else {
            MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartDropSetJob.updateDropSet(mTrainingId, mTrainingPart, exercise.id, setPosition, itemListPosition, dropSetPosition, null, null, newValue, null, applyAllValue, getPartMode() == TrainingPartMode.EDIT_MODE, mUserTargetId));
        }
    }

    /**
     * The first weight edit shows an explanation that must be acknowledged before the editor
     * opens; later edits open it directly.
     */
    @Override
    public void editWeight(final int itemListPosition, final int setPosition, final ExercisePreview exercise, final int dropSetPosition, final TrainingSetContentExercise setContentExercise) {
        if (mMultiClicksFilter.isClickEnable()) {
            // The flag is turned off before the dialog, so the explanation appears once even if it
            // is dismissed.
            if (MyApplication.getInstance().getDataHolder().isShowTrainingWeightEditor()) {
                // Cancel and negative do nothing, so that first time the editor does not open
                // unless the positive button is pressed.
                MyApplication.getInstance().getDataHolder().setShowTrainingWeightEditor(false);
                AlertDialogFragment.Builder builderDesc = new AlertDialogFragment.Builder(getActivity());
                mCurrentDialogFragment = new WeakReference<>(builderDesc
                        .setContent(getString(R.string.training_edit_weight_description_message))
                        .setTitle(getString(R.string.notes))
                        .setPositiveButtonText(getString(R.string.i_understood))
                        .setCanceledOnTouchOutside(false)
                        .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onCancelClick() {
                                // Nothing to do
                            }

                            @Override
                            public void onNegativeClick() {
                                // Nothing to do
                            }

                            @Override
                            public void onPositiveClick() {
                                // The weight editor opens only after the explanation is
                                // acknowledged.
                                doEditWeight(itemListPosition, setPosition, exercise, dropSetPosition, setContentExercise);
                            }
                        })
                        .create());
            } else {
                doEditWeight(itemListPosition, setPosition, exercise, dropSetPosition, setContentExercise);
            }
        }
    }

    /**
     * Weight editor for a main set or a drop set, with the reps shown alongside.
     */
    private void doEditWeight(final int itemListPosition, final int setPosition, final ExercisePreview exercise, final int dropSetPosition, final TrainingSetContentExercise setContentExercise) {
        // A drop-set position casts the content to TrainingSetContentDurationRepWeightBand to read
        // that drop set's weight.
        final String orginalValue = dropSetPosition == -1 ? setContentExercise.getWeight() : ((TrainingSetContentDurationRepWeightBand) setContentExercise).getWeight(dropSetPosition);
        final boolean hasOriginalValueSuggestedValue = StringUtils.isSuggestedValue(orginalValue);
        final String value = hasOriginalValueSuggestedValue ? StringUtils.getValueWithoutSuggestion(orginalValue) : orginalValue;
        final boolean isLastSet = setPosition == ((TrainingPartBodybuilding) mTrainingPart).sets.size() - 1;
        final String nbReps = dropSetPosition == -1 ? setContentExercise.getNbReps() : ((TrainingSetContentDurationRepWeightBand) setContentExercise).getNbReps(dropSetPosition);
        final String repsValue = StringUtils.isSuggestedValue(nbReps) ? StringUtils.getValueWithoutSuggestion(nbReps) : nbReps;

        WeightEditTextDialogFragment.Builder builder = new WeightEditTextDialogFragment.Builder(getActivity());
        // Body-weight exercises get the body-weight buttons, dumbbell exercises the dumbbell
        // buttons, and all others the standard weight buttons.
        mCurrentDialogFragment = new WeakReference<>(builder
                .setTitle(getString(R.string.weight))
                .setup(value,
                        repsValue,
                        exercise.isBodyWeight ? mAdditionalBodyWeightDialogButtons : (exercise.isDumbbell ? mAdditionalWeightWithDumbbellDialogButtons : mAdditionalWeightDialogButtons),
                        exercise.infoWeight, dropSetPosition < 0, mTrainingId, mTrainingParts, mTrainingPart, setPosition, exercise.id, true, isLastSet ? null : getString(R.string.training_change_value_all_sets))
                .setOnActionDialogSelectedListener(new WeightEditTextDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onPositiveClick(String newValue, boolean applyToAll) {
                        // Same send rule as the reps editor: empty before, changed, suggested, or
                        // apply-to-all.
                        if (TextUtils.isEmpty(value) || !value.equals(newValue) || hasOriginalValueSuggestedValue || applyToAll) {
                            String valuePositive = null;
                            // The entered text is converted with formatStringFloatToServer before
                            // sending; a null entry stays null.
                            if (newValue != null) {
                                valuePositive = StringUtils.formatStringFloatToServer(newValue);
                            }
                            editWeight(valuePositive, itemListPosition, setPosition, exercise, dropSetPosition, setContentExercise, Boolean.toString(applyToAll));
                        }
                    }

                    @Override
                    public void onClearClick(boolean applyToAll) {
                        if (!TextUtils.isEmpty(value) || applyToAll) {
                            editWeight("", itemListPosition, setPosition, exercise, dropSetPosition, setContentExercise, Boolean.toString(applyToAll));
                        }
                    }

                    @Override
                    public void onCancelClick() {
                        // Nothing to do
                    }

                    @Override
                    public void onNegativeClick() {
                        // Nothing to do
                    }
                })
                .create());
    }

    /**
     * Weight uses the weight slot of updateSet, or the weight slot of updateDropSet.
     */
    private void editWeight(String newValue, int itemListPosition, int setPosition, ExercisePreview exercise, final int dropSetPosition, final TrainingSetContentExercise setContentExercise, String applyAllValue) {
        if (dropSetPosition == -1) {
            MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartSetJob.updateSet(mTrainingId, mTrainingPart, exercise.id, setPosition, itemListPosition, null, null, null, null, null, newValue, null, null, null, null, null, null, applyAllValue, getPartMode() == TrainingPartMode.EDIT_MODE, getPartMode() == TrainingPartMode.FORCE_EDIT_MODE, null, mUserTargetId));
        } else {
            MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartDropSetJob.updateDropSet(mTrainingId, mTrainingPart, exercise.id, setPosition, itemListPosition, dropSetPosition, null, newValue, null, null, applyAllValue, getPartMode() == TrainingPartMode.EDIT_MODE, mUserTargetId));
        }
    }

    /**
     * Duration picker. Cardio exercises use the long (minutes) buttons and others the short
     * (seconds) ones.
     */
    @Override
    public void editDuration(final int itemListPosition, final int setPosition, final ExercisePreview exercise, final int dropSetPosition, final TrainingSetContentExercise setContentExercise) {
        if (mMultiClicksFilter.isClickEnable()) {
            // A drop-set position casts the content to TrainingSetContentDurationRepWeightBand to
            // read that drop set's remaining time.
            final String orginalValue = dropSetPosition == -1 ? setContentExercise.getRemainingTime() : ((TrainingSetContentDurationRepWeightBand) setContentExercise).getRemainingTime(dropSetPosition);
            final boolean hasOriginalValueSuggestedValue = StringUtils.isSuggestedValue(orginalValue);
            final String value = hasOriginalValueSuggestedValue ? StringUtils.getValueWithoutSuggestion(orginalValue) : orginalValue;
            final boolean isLastSet = setPosition == ((TrainingPartBodybuilding) mTrainingPart).sets.size() - 1;

            TimeDialogFragment.Builder builder = new TimeDialogFragment.Builder(getActivity());
            // The exercise's isCardio flag is passed to the time dialog as well as selecting the
            // buttons.
            mCurrentDialogFragment = new WeakReference<>(builder
                    .setTitle(getString(R.string.duration))
                    .setup(value, false, exercise.isCardio, exercise.isCardio ? mAdditionalCardioLongTimeDialogButtons : mAdditionalCardioShortTimeDialogButtons, null, true, isLastSet ? null : getString(R.string.training_change_value_all_sets))
                    .setOnActionDialogSelectedListener(new BaseNumberPickerDialogFragment.OnActionDialogSelectedListener() {
                        @Override
                        public void onPositiveClick(String newValue, boolean applyToAll) {
                            // Same send rule as the reps editor.
                            if (TextUtils.isEmpty(value) || !value.equals(newValue) || hasOriginalValueSuggestedValue || applyToAll) {
                                editDuration(newValue, itemListPosition, setPosition, exercise, dropSetPosition, setContentExercise, Boolean.toString(applyToAll));
                            }
                        }

                        @Override
                        public void onClearClick(boolean applyToAll) {
                            if (!TextUtils.isEmpty(value) || applyToAll) {
                                editDuration("", itemListPosition, setPosition, exercise, dropSetPosition, setContentExercise, Boolean.toString(applyToAll));
                            }
                        }

                        @Override
                        public void onCancelClick() {
                            // Nothing to do
                        }

                        @Override
                        public void onNegativeClick() {
                            // Nothing to do
                        }
                    })
                    .create());
        }
    }

    /**
     * Overload without a drop set; forwards -1 so the main set is edited.
     */
    @Override
    public void editDuration(final int itemListPosition, final int setPosition, final ExercisePreview exercise, final TrainingSetContentExercise setContentExercise) {
        editDuration(itemListPosition, setPosition, exercise, -1, setContentExercise);
    }

    /**
     * Duration uses the slot after reps in updateSet, or the last value slot of updateDropSet.
     */
    private void editDuration(String newValue, int itemListPosition, int setPosition, ExercisePreview exercise, int dropSetPosition, final TrainingSetContentExercise setContentExercise, String applyAllValue) {
        if (dropSetPosition == -1) {
            MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartSetJob.updateSet(mTrainingId, mTrainingPart, exercise.id, setPosition, itemListPosition, null, newValue, null, null, null, null, null, null, null, null, null, null, applyAllValue, getPartMode() == TrainingPartMode.EDIT_MODE, getPartMode() == TrainingPartMode.FORCE_EDIT_MODE, null, mUserTargetId));
        } else {
            MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartDropSetJob.updateDropSet(mTrainingId, mTrainingPart, exercise.id, setPosition, itemListPosition, dropSetPosition, null, null, null, newValue, applyAllValue, getPartMode() == TrainingPartMode.EDIT_MODE, mUserTargetId));
        }
    }

    /**
     * Distance editor for the main set only, with the unit flag from the stored set.
     */
    @Override
    public void editDistance(int itemListPosition, int setPosition, ExercisePreview exercise, final TrainingSetContentExercise setContentExercise) {
        if (mMultiClicksFilter.isClickEnable()) {
            // Suggested values lose their mark before they are shown.
            final String orginalValue = setContentExercise.getDistance() ;
            final boolean hasOriginalValueSuggestedValue = StringUtils.isSuggestedValue(orginalValue);
            final String value = hasOriginalValueSuggestedValue ? StringUtils.getValueWithoutSuggestion(orginalValue) : orginalValue;

            DistanceEditTextDialogFragment.Builder builder = new DistanceEditTextDialogFragment.Builder(getActivity());
            // The stored unit string is turned into a boolean with HelpUtils.toBoolean to
            // initialise the dialog.
            mCurrentDialogFragment = new WeakReference<>(builder
                    .setTitle(getString(R.string.distance))
                    .setup(value, HelpUtils.toBoolean(setContentExercise.getDistanceIsMeters()), true)
                    .setOnActionDialogSelectedListener(new DistanceEditTextDialogFragment.OnActionDialogSelectedListener() {
                        @Override
                        public void onPositiveClick(String newValue, boolean isKilometersUnit) {
                            // Distance and energy have no apply-to-all option, and they only edit
                            // the main set. A changed unit also counts as a change.
                            if (TextUtils.isEmpty(value) || !value.equals(newValue) || hasOriginalValueSuggestedValue
                                    || HelpUtils.toBoolean(setContentExercise.getDistanceIsMeters()) != isKilometersUnit) {
                                String valuePositive = null;
                                if (newValue != null) {
                                    valuePositive = StringUtils.formatStringFloatToServer(newValue);
                                }
                                editDistance(valuePositive, isKilometersUnit, itemListPosition, setPosition, exercise, setContentExercise);
                            }
                        }

                        @Override
                        public void onClearClick() {
                            // Clearing is ignored when there is nothing stored.
                            if (!TextUtils.isEmpty(value)) {
                                // Clearing also sends false as the unit flag.
                                editDistance("", false, itemListPosition, setPosition, exercise, setContentExercise);
                            }
                        }

                        @Override
                        public void onCancelClick() {
                            // Nothing to do
                        }

                        @Override
                        public void onNegativeClick() {
                            // Nothing to do
                        }
                    })
                    .create());
        }
    }

    /**
     * Fills the distance slot and the following unit slot, with the flag converted to a string.
     */
    private void editDistance(String newValue, boolean isMeter, int itemListPosition, int setPosition, ExercisePreview exercise, final TrainingSetContentExercise setContentExercise) {
        MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartSetJob.updateSet(mTrainingId, mTrainingPart, exercise.id, setPosition, itemListPosition, null, null, newValue, Boolean.toString(isMeter), null, null, null, null, null, null, null, null, null, getPartMode() == TrainingPartMode.EDIT_MODE, getPartMode() == TrainingPartMode.FORCE_EDIT_MODE, null, mUserTargetId));
    }

    /**
     * Energy editor for the main set only; it has no apply-to-all option.
     */
    @Override
    public void editEnergy(int itemListPosition, int setPosition, ExercisePreview exercise, final TrainingSetContentExercise setContentExercise) {
        if (mMultiClicksFilter.isClickEnable()) {
            final String orginalValue = setContentExercise.getEnergy();
            final boolean hasOriginalValueSuggestedValue = StringUtils.isSuggestedValue(orginalValue);
            final String value = hasOriginalValueSuggestedValue ? StringUtils.getValueWithoutSuggestion(orginalValue) : orginalValue;

            EnergyEditTextDialogFragment.Builder builder = new EnergyEditTextDialogFragment.Builder(getActivity());
            mCurrentDialogFragment = new WeakReference<>(builder
                    .setTitle(getString(R.string.energy))
                    .setup(value, true)
                    .setOnActionDialogSelectedListener(new EnergyEditTextDialogFragment.OnActionDialogSelectedListener() {
                        @Override
                        public void onPositiveClick(String newValue) {
                            // Sent when empty before, changed, or only suggested.
                            if (TextUtils.isEmpty(value) || !value.equals(newValue) || hasOriginalValueSuggestedValue) {
                                editEnergy(newValue, itemListPosition, setPosition, exercise, setContentExercise);
                            }
                        }

                        @Override
                        public void onClearClick() {
                            if (!TextUtils.isEmpty(value)) {
                                editEnergy("", itemListPosition, setPosition, exercise, setContentExercise);
                            }
                        }

                        @Override
                        public void onCancelClick() {
                            // Nothing to do
                        }

                        @Override
                        public void onNegativeClick() {
                            // Nothing to do
                        }
                    })
                    .create());
        }
    }

    /**
     * Energy uses the slot after the distance unit in updateSet.
     */
    private void editEnergy(String newValue, int itemListPosition, int setPosition, ExercisePreview exercise, final TrainingSetContentExercise setContentExercise) {
        MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartSetJob.updateSet(mTrainingId, mTrainingPart, exercise.id, setPosition, itemListPosition, null, null, null, null, newValue, null, null, null, null, null, null, null, null, getPartMode() == TrainingPartMode.EDIT_MODE, getPartMode() == TrainingPartMode.FORCE_EDIT_MODE, null, mUserTargetId));
    }

    /**
     * Notes editor with an apply-to-all option for every set but the last; it has no click gate.
     */
    @Override
    public void openNotes(final int itemListPosition, final int setPosition, final ExercisePreview exercise, String notes) {
        final String value = notes;
        // Compares the set position with the last index of the part's set list.
        final boolean isLastSet = setPosition == ((TrainingPartBodybuilding) mTrainingPart).sets.size() - 1;

        TrainingNotesDialogFragment.Builder builder = new TrainingNotesDialogFragment.Builder(getActivity());
        mCurrentDialogFragment = new WeakReference<>(builder
                .setTitle(getString(R.string.notes))
                .setNotes(notes)
                .setWithApplyAll(!isLastSet)
                .setOnActionDialogSelectedListener(new TrainingNotesDialogFragment.OnActionDialogSelectedListener() {

                    @Override
                    public void onPositiveClick(String text, boolean applyToAll) {
                        // Sent when the text differs and at least one side is non-empty, or when
                        // apply-to-all is set. Example: both empty sends nothing; "" changed to
                        // "slow" is sent.
                        if (((!TextUtils.isEmpty(text) || !TextUtils.isEmpty(value)) && !text.equals(value))
                                || applyToAll) {
                            // The item position is -1 here, and the notes go in their own slot
                            // near the end of updateSet.
                            MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartSetJob.updateSet(mTrainingId, mTrainingPart, exercise.id, setPosition, -1, null, null, null, null, null, null, null, null, null, null, null, text, Boolean.toString(applyToAll), getPartMode() == TrainingPartMode.EDIT_MODE, getPartMode() == TrainingPartMode.FORCE_EDIT_MODE, null, mUserTargetId));
                        }
                    }

                    @Override
                    public void onCancelClick() {
                        // Nothing to do
                    }

                    @Override
                    public void onNegativeClick() {
                        // Nothing to do
                    }
                })
                .create());
    }

    /**
     * Rest-time picker for one set, with the rest quick buttons and apply-to-all for every set but
     * the last.
     */
    @Override
    public void editSetRestTime(final int itemListPosition, final int setPosition, final TrainingSetContentRest setContentRest) {
        if (mMultiClicksFilter.isClickEnable()) {
            // The current value is the rest entry's remaining duration.
            final String value = setContentRest.remainingDuration;
            final boolean isLastSet = setPosition == ((TrainingPartBodybuilding) mTrainingPart).sets.size() - 1;

            TimeDialogFragment.Builder builder = new TimeDialogFragment.Builder(getActivity());
            mCurrentDialogFragment = new WeakReference<>(builder
                    .setTitle(getString(R.string.rest_timer_indication))
                    .setup(value, false, false, mAdditionalRestTimeDialogButtons, null, false, isLastSet ? null : getString(R.string.training_change_value_all_sets))
                    .setOnActionDialogSelectedListener(new BaseNumberPickerDialogFragment.OnActionDialogSelectedListener() {
                        @Override
                        public void onPositiveClick(String newValue, boolean applyToAll) {
                            if (TextUtils.isEmpty(value) || !value.equals(newValue) || applyToAll) {
                                // Uses the updateSet overload that takes a set position, an item
                                // position and a rest value.
                                MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartSetJob.updateSet(mTrainingId, mTrainingPart, setPosition, itemListPosition, newValue, Boolean.toString(applyToAll), getPartMode() == TrainingPartMode.EDIT_MODE, getPartMode() == TrainingPartMode.FORCE_EDIT_MODE, mUserTargetId));
                            }
                        }

                        @Override
                        public void onCancelClick() {
                            // Nothing to do
                        }

                        @Override
                        public void onClearClick(boolean applyToAll) {
                            // Nothing to do
                        }

                        @Override
                        public void onNegativeClick() {
                            // Nothing to do
                        }
                    })
                    .create());
        }
    }

    /**
     * Rest time of the whole part, read from the part itself; no apply-to-all label is given.
     */
    @Override
    public void editPartRestTime(int itemListPosition, TrainingPart trainingPart) {
        if (mMultiClicksFilter.isClickEnable()) {
            // Reads restTimerRemainingDuration from mTrainingPart cast to
            // TrainingPartBodybuilding.
            final String value = ((TrainingPartBodybuilding) mTrainingPart).restTimerRemainingDuration;

            TimeDialogFragment.Builder builder = new TimeDialogFragment.Builder(getActivity());
            // Clearing is not offered a handler; it does nothing.
            mCurrentDialogFragment = new WeakReference<>(builder
                    .setTitle(getString(R.string.rest_timer_indication))
                    .setup(value, false, false, mAdditionalRestTimeDialogButtons, null, false, null)
                    .setOnActionDialogSelectedListener(new BaseNumberPickerDialogFragment.OnActionDialogSelectedListener() {
                        @Override
                        public void onPositiveClick(String newValue, boolean applyToAll) {
                            if (TextUtils.isEmpty(value) || !value.equals(newValue) || applyToAll) {
                                // The part-level rest update goes through TrainingPartJob, not the
                                // set job.
                                MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartJob.updateRestTime(mTrainingId, mTrainingPart, itemListPosition, newValue, getPartMode() == TrainingPartMode.EDIT_MODE, getPartMode() == TrainingPartMode.FORCE_EDIT_MODE, mUserTargetId));
                            }
                        }

                        @Override
                        public void onCancelClick() {
                            // Nothing to do
                        }

                        @Override
                        public void onClearClick(boolean applyToAll) {
                            // Nothing to do
                        }

                        @Override
                        public void onNegativeClick() {
                            // Nothing to do
                        }
                    })
                    .create());
        }
    }

    /**
     * Starts a cardio timer for a content item known to be TrainingSetContentDuration, with its
     * exercise list position.
     */
    @Override
    public void startCardioTimer(int itemListPosition, int setPosition, ExercisePreview exercise, int exerciseListPosition, TrainingSetContentExercise setContentExercise) {
        MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartSetJob.startCardioTimer(mTrainingId, mTrainingPart, exerciseListPosition,  (TrainingSetContentDuration) setContentExercise));
    }

    /**
     * Same as above without an exercise list position, so -1 is sent.
     */
    @Override
    public void startCardioTimer(int itemListPosition, int setPosition, ExercisePreview exercise, final TrainingSetContentExercise setContentExercise) {
        MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartSetJob.startCardioTimer(mTrainingId, mTrainingPart, -1, (TrainingSetContentDuration) setContentExercise));
    }

    /**
     * Starting and skipping a set's rest both go through jobs; the view updates on the rest timer
     * events.
     */
    @Override
    public void startSetRestTimer(int itemListPosition, int setPosition, TrainingSetContentRest setContentRest) {
        MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartSetJob.startRestTimer(mTrainingId, mTrainingPart, setContentRest, itemListPosition));
    }

    /**
     * Skip uses the same arguments as start.
     */
    @Override
    public void skipSetRestTimer(int itemListPosition, int setPosition, TrainingSetContentRest setContentRest) {
        MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartSetJob.skipRestTimer(mTrainingId, mTrainingPart, setContentRest, itemListPosition));
    }

    /**
     * Asks before stopping; confirmation stops the timers of the whole training, not just this
     * part.
     */
    @Override
    public void stopTimer() {
        if (mMultiClicksFilter.isClickEnable()) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            mCurrentDialogFragment = new WeakReference<>(builder
                    .setContent(getString(R.string.training_stop_rest_cardio_timer))
                    .setPositiveButtonText(getString(R.string.stop))
                    .setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
                    .setNegativeButtonText(getString(R.string.no))
                    .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                        @Override
                        public void onCancelClick() {
                            // Nothing to do
                        }

                        @Override
                        public void onNegativeClick() {
                            // Nothing to do
                        }

                        @Override
                        public void onPositiveClick() {
                            // Only the training id is sent to stopTimers.
                            MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartSetJob.stopTimers(mTrainingId));
                        }
                    })
                    .create());
        }
    }

    /**
     * Adds a drop set when allowed. The first time, the drop set type's description must be
     * acknowledged first.
     */
    @Override
    public void addDropSet(int itemListPosition, int setPosition, ExercisePreview exercise, final TrainingSetContentExercise setContentExercise) {
        if (mMultiClicksFilter.isClickEnable()) {
            // Without the capability the premium screen opens instead.
            if (mCanAddDropSet) {
                // The flag is turned off before the explanation, so it appears only once.
                if (MyApplication.getInstance().getDataHolder().isShowTrainingDiscoveryDropSet()) {
                    MyApplication.getInstance().getDataHolder().setShowTrainingDiscoveryDropSet(false);

                    // The explanation text comes from the set type definitions; the dialog is only
                    // built when that list is non-empty.
                    SetTypesDefList setTypesDefList = SetTypesDefList.get();
                    if (setTypesDefList != null && setTypesDefList.size() > 0) {
                        // The definition is looked up by the index of SetType.DROP.
                        final SetTypeDef setTypeDef = (SetTypeDef) setTypesDefList.get(setTypesDefList.getSetTypeIndex(SetType.DROP));

                        AlertDialogFragment.Builder builderDesc = new AlertDialogFragment.Builder(getActivity());
                        mCurrentDialogFragment = new WeakReference<>(builderDesc
                                .setContent(setTypeDef.description)
                                .setTitle(SetType.DROP.toString())
                                .setPositiveButtonText(getString(R.string.i_understood))
                                .setCanceledOnTouchOutside(false)
                                .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                                    @Override
                                    public void onCancelClick() {
                                        // Nothing to do
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                        // Nothing to do
                                    }

                                    @Override
                                    public void onPositiveClick() {
                                        doAddDropSet(itemListPosition, setPosition, exercise, setContentExercise);
                                    }
                                })
                                .create());
                    }
                } else {
                    // Later drop sets are added without any explanation.
                    doAddDropSet(itemListPosition, setPosition, exercise, setContentExercise);
                }
            } else {
                // Same premium screen used by the other capability checks.
                UIUtils.startActivityBottomToTop(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.PREMIUM, PremiumFragment.createBundle(-1)));
            }
        }
    }

    /**
     * Queues the drop set add job with the live details list.
     */
    private void doAddDropSet(final int itemListPosition, final int setPosition, final ExercisePreview exercise, final TrainingSetContentExercise setContentExercise) {
        MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartDropSetJob.addDropSet(mTrainingId, mTrainingPart, exercise.id, setPosition, itemListPosition, getPartMode() == TrainingPartMode.EDIT_MODE, mItemPartDetailsAdapter.getData(), getPartMode() == TrainingPartMode.FORCE_EDIT_MODE, mUserTargetId));
    }

    /**
     * Deletes a drop set at once, with no confirmation dialog.
     */
    @Override
    public void deleteDropSet(int itemListPosition, int setPosition, int dropSetPosition, ExercisePreview exercise, final TrainingSetContentExercise setContentExercise) {
        if (mMultiClicksFilter.isClickEnable()) {
            MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartDropSetJob.deleteDropSet(mTrainingId, mTrainingPart, exercise.id, setPosition, itemListPosition, dropSetPosition, getPartMode() == TrainingPartMode.EDIT_MODE, mItemPartDetailsAdapter.getData(), getPartMode() == TrainingPartMode.FORCE_EDIT_MODE, mUserTargetId));
        }
    }

    /**
     * Redraws the set rows after a drop-set value changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingPartDropSetJob.UpdateTrainingPartDropSetEventJob event) {
        if (mTrainingPart != null && isSameTrainingPart(event.mTrainingId, event.mTrainingPartId)) {
            LogUtils.LOGD(TAG, "UpdateTrainingPartDropSetEventJob received #" + mTrainingPart.getId());

            if (event.mIsSuccessful) {
                mItemPartDetailsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Set rows were rebuilt by a job; the list is redrawn on success, and the filter is hidden
     * either way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseTrainingJob.CreateTrainingPartSetItemsListEventJob event) {
        if (mTrainingPart != null && isSameTrainingPart(event.mTrainingId, event.mTrainingPartId)) {
            LogUtils.LOGD(TAG, "CreateTrainingPartSetItemsListEventJob received #" + mTrainingPart.getId());

            // Only a successful job notifies the adapter.
            if (event.mIsSuccessful) {
                mItemPartDetailsAdapter.notifyDataSetChanged();
            }

            // The filter calls run on failure too.
            setVisibilityOpacityFilter(mGlobalOpacityFilterView, false);
            setVisibilityDetailsListOpacityFilter();
        }
    }

    /**
     * Record flags changed, so the set rows are redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingJob.TrainingPartRecordsUpdatedEvent event) {
        if (mTrainingPart != null && isSameTrainingPart(event.mTrainingId, event.mTrainingPartId)) {
            LogUtils.LOGD(TAG, "TrainingPartRecordsUpdatedEventJob received #" + mTrainingPart.getId());

            if (event.mIsSuccessful) {
                mItemPartDetailsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Modes returned by getPartMode. The first three allow editing, and the fourth allows WOD
     * description edits plus the footer while the training runs.
     */
    public enum TrainingPartMode {
        EDIT_MODE, // To Do
        FORCE_EDIT_MODE, // Training Edition
        RUNNER_MODE, // In Progress
        /**
         * The owner's view of a read-only, finished or canceled part.
         */
        READ_ONLY_EXCEPT_RW_NOTES_MODE_OR_WOD_DESCRIPTION,
        /**
         * A coach's view of a read-only, finished or canceled part.
         */
        READ_ONLY_EXCEPT_R_NOTES_MODE,
        /**
         * The view of a logged user for a part shown from a workout.
         */
        READ_ONLY_EXCEPT_R_TIPS_MODE,
        READ_ONLY_MODE
    }

    /**
     * Keeps mTrainingState in step with the training for the footer rule.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingJob.UpdateTrainingEvent event) {
        if (mTrainingPart != null && mTrainingId.equals(event.mTrainingId) && event.mIsSuccessful) {
            LogUtils.LOGD(TAG, "UpdateTrainingEventJob received #" + mTrainingId);

            // A forced cancellation is stored as CANCELED, whatever state the returned training
            // has.
            mTrainingState = (event.mForcedCancelTraining) ? ContentState.CANCELED : event.mTraining.state;
        }
    }
}
