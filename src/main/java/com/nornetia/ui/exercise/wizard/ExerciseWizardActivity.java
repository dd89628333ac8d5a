/*
 * Runs a three-step wizard that creates a new exercise or edits a passed-in one, with every step
 * working on the single Exercise draft held in mExercise. onCreate reads the intent extras to pick
 * the mode and build the draft, and the pager adapter then creates the main, setup and
 * muscles/equipment step views around that same draft. Those views call the listener methods here,
 * which open choice dialogs or filter bottom sheets. Dialog callbacks and bus events write the
 * chosen values into the draft, then refresh the matching step view, found by its view id, when it
 * exists. save() turns the draft plus a few values read from the step views into
 * SetExerciseRequestParams and queues a background ExerciseJob. The result-event subscribers then
 * open the exercise screen or show an error.
 */
package com.nornetia.ui.exercise.wizard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.exercise.ExerciseJob;
import com.nornetia.model.Equipment;
import com.nornetia.model.Muscle;
import com.nornetia.model.PhysicalLevel;
import com.nornetia.model.exercise.Exercise;
import com.nornetia.model.exercise.ExerciseFieldType;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.model.exercise.ExerciseType;
import com.nornetia.model.exercise.ExercisesContext;
import com.nornetia.model.exercise.MovementType;
import com.nornetia.model.exercise.SetExerciseRequestParams;
import com.nornetia.model.exercise.TensionType;
import com.nornetia.model.user.Gender;
import com.nornetia.model.user.User;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.dialog.ExtendFiltersBottomSheetDialogFragment;
import com.nornetia.ui.dialog.ListDialogFragment;
import com.nornetia.ui.dialog.MultiSelectionListDialogFragment;
import com.nornetia.ui.event.AddPhotoEvent;
import com.nornetia.ui.event.CloseActivitiesEvent;
import com.nornetia.ui.event.OnFilterItemsChangedEvent;
import com.nornetia.ui.exercise.ExerciseForm;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.photo.PhotoActivity;
import com.nornetia.ui.premium.PremiumFragment;
import com.nornetia.ui.widget.FilterButtonView;
import com.nornetia.ui.widget.wizard.step.WizardBaseStepView;
import com.nornetia.ui.widget.youtube.PlayYoutubeVideoEvent;
import com.nornetia.ui.wizard.WizardActivity;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;
import com.nornetia.util.YouTubeHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The three listener interfaces route each step view's taps into this activity, so the activity
 * alone changes the draft and the step views only display it.
 */
public class ExerciseWizardActivity extends WizardActivity implements ExerciseMainStepView.OnExerciseMainInformationListener,
                ExerciseSetupStepView.OnExerciseSetupListener, ExerciseMusclesEquipmentsStepView.OnExerciseMusclesEquipmentsListener {

    public static final String NAME = "GenericActivity";
    /**
     * Extra key for the update flag; the exercise and context extras use the literal keys
     * "exercise" and "exercise_ctx" instead.
     */
    private static final String BUNDLE_KEY_IS_UPDATING = "is_updating";

    /**
     * True when editing an existing exercise. It switches the button label, the subtitle, the job
     * type in save() and the equipment restrictions in onShowEquipments.
     */
    private boolean mIsExerciseUpdating;
    /**
     * Shared draft that all dialogs and events mutate in place. Step views get the same instance
     * through setExercise, so they are refreshed with it rather than with a copy.
     */
    private Exercise mExercise;
    /**
     * Stays null when the intent carries no context. It is only passed on to
     * ExerciseForm.createBundle after a successful create or update.
     */
    private ExercisesContext mExerciseContext;

    // =============================================================================================
    // NEWINSTANCE
    // =============================================================================================

    public static Intent newInstance(ExercisesContext exerciseContext) {
        // Entry point for a brand-new exercise: no source exercise and not updating, so onCreate
        // builds an empty Exercise authored by the logged user.
        return newInstance(null, false, exerciseContext);
    }

    /**
     * Marshals the optional exercise and context into byte arrays so the intent carries plain
     * bytes. onCreate reverses this with the matching CREATOR objects.
     */
    public static Intent newInstance(Exercise exercise, boolean isUpdating, ExercisesContext exerciseContext) {
        Bundle bundle = new Bundle();
        // A null context or exercise is simply left out of the bundle, and onCreate checks for
        // each key with containsKey before reading it.
        if (exerciseContext != null) {
            bundle.putByteArray("exercise_ctx", ParcelableUtils.marshall(exerciseContext));
        }
        if (exercise != null) {
            bundle.putByteArray("exercise", ParcelableUtils.marshall(exercise));
        }
        // Always written, so getBoolean in onCreate reads an explicit value in both modes.
        bundle.putBoolean(BUNDLE_KEY_IS_UPDATING, isUpdating);

        // Built from the application instance rather than a calling activity, so the factory can
        // be used from anywhere that has no activity at hand.
        Intent intent = new Intent(MyApplication.getInstance(), ExerciseWizardActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    // =============================================================================================
    // LIFECYCLE
    // =============================================================================================

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The in-progress draft, with every change made in the dialogs, is saved under its own key
        // "mExercise" so it does not clash with the intent's "exercise" extra.
        if (mExercise != null) {
            outState.putByteArray("mExercise", ParcelableUtils.marshall(mExercise));
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after onCreate, so a restored draft replaces the one onCreate just
        // built from the intent extras. That way the user's unsaved edits win over the original
        // exercise.
        if (savedInstanceState.containsKey("mExercise")) {
            mExercise = ParcelableUtils.unmarshall(savedInstanceState.getByteArray("mExercise"), Exercise.CREATOR);
        }
        // The draft is restored before super, so that any step-view restoration done by the base
        // class already sees the restored exercise.
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Mode decision: an "exercise" extra means an existing exercise is used. Without one, a
        // fresh Exercise is created and its author set to the logged user.
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("exercise")) {
            mExercise = ParcelableUtils.unmarshall(bundle.getByteArray("exercise"), Exercise.CREATOR);
        } else {
            mExercise = new Exercise();
            mExercise.author = User.getLoggedUser();
        }
        if (bundle.containsKey("exercise_ctx")) {
            // The unmarshalled context is passed through the ExercisesContext constructor before
            // being stored.
            mExerciseContext = new ExercisesContext(ParcelableUtils.unmarshall(bundle.getByteArray("exercise_ctx"), ExercisesContext.CREATOR));
        }
        // Absent from a bundle, getBoolean would read false, but newInstance always writes it.
        mIsExerciseUpdating = bundle.getBoolean(ExerciseWizardActivity.BUNDLE_KEY_IS_UPDATING);

        // Two flags feed prepareForWizard. The first is true when an exercise was passed but is
        // not being updated. The second is true when nothing was passed and not updating. For
        // example, an existing exercise with isUpdating false gives (true, false), and
        // newInstance(context) gives (false, true). In update mode both are false. The copy_of
        // string is passed along too.
        mExercise.prepareForWizard(bundle.containsKey("exercise") && !mIsExerciseUpdating,
                !bundle.containsKey("exercise") && !mIsExerciseUpdating, getString(R.string.copy_of));

        // instantiateView reads mExercise and mIsExerciseUpdating, so both are set up before
        // super.onCreate passes control to the wizard base.
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.exercise));
        // The subtitle reflects the mode: modification when updating, creation otherwise,
        // including when the exercise came from a passed-in one.
        setSubtitle(getString(mIsExerciseUpdating ? R.string.modification : R.string.creation));
    }

    @Override
    protected void onDestroy() {
        // Each photo editor still attached to the draft gets clearContext(true). Editors already
        // cleared by onDeleteImage1/2, or never set, are skipped by the null checks.
        super.onDestroy();
        if (mExercise != null && mExercise.photoEditor1 != null) {
            mExercise.photoEditor1.clearContext(true);
        }
        if (mExercise != null && mExercise.photoEditor2 != null) {
            mExercise.photoEditor2.clearContext(true);
        }
    }

    // =============================================================================================
    // ACTIONS
    // =============================================================================================

    @Override
    public void exit() {
        // Unsaved changes are never silently dropped. Closing asks for confirmation, and
        // mMultiClicksFilter keeps rapid taps from stacking several dialogs.
        if (mMultiClicksFilter.isClickEnable()) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
            // The dialog is kept only through a WeakReference in mCurrentDialogFragment. Holding
            // it there does not keep it alive after it is dismissed.
            mCurrentDialogFragment = new WeakReference<>(builder
                            .setContent(getString(R.string.exercise_without_saving))
                            .setPositiveButtonText(getString(R.string.exit))
                            .setNegativeButtonText(getString(R.string.stay))
                            .setPositiveButtonTextColor(ContextCompat.getColor(this, R.color.red))
                            .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                                @Override
                                public void onPositiveClick() {
                                    // Calls the base exit directly. Calling exit() here would hit
                                    // this override again and reopen the same confirmation.
                                    ExerciseWizardActivity.super.exit();
                                }

                                // Cancel and "stay" do nothing, so the wizard stays open with the
                                // draft untouched.
                                @Override
                                public void onCancelClick() {
                                }

                                @Override
                                public void onNegativeClick() {
                                }
                            }).create());
        }
    }

    // =============================================================================================
    // METHODS
    // =============================================================================================

    @Override
    protected WizardActivity.WizardAppearanceType getWizardType() {
        // Selects the VERSION_2 appearance of the shared wizard base.
        return WizardAppearanceType.VERSION_2;
    }

    @Override
    protected WizardActivity.WizardPagerAdapter createAdapter() {
        // The adapter is an inner class, so the step views it builds share this activity's
        // mExercise and mIsExerciseUpdating.
        return new ExercisePagerAdapter(this);
    }

    @Override
    protected void doUserAction(int currentStep) {
        // The step index is ignored, and every press of the action button just advances the
        // wizard.
        goNextStep();
    }

    @Override
    protected String getActionName(int currentStep) {
        // Steps 0 and 1 show "next". Step 2, the last of the adapter's three pages, and any other
        // index show update or create depending on the mode.
        switch (currentStep) {
            case 0:
                return getString(R.string.next);
            case 1:
                return getString(R.string.next);
            case 2:
                return getString(mIsExerciseUpdating ? R.string.update : R.string.create);
            default:
                return getString(mIsExerciseUpdating ? R.string.update : R.string.create);
        }
    }

    @Override
    public void onShowCategory() {
        // Categories allow several choices, zero included, through a multi-selection dialog. Its
        // items depend on the logged user's gender.
        if (mMultiClicksFilter.isClickEnable()) {
            MultiSelectionListDialogFragment.Builder builder = new MultiSelectionListDialogFragment.Builder(this);
            mCurrentDialogFragment = new WeakReference<>(builder
                            .setTitle(getString(R.string.category))
                            .setItems(ExerciseType.toStringArray(User.getLoggedUserGender()), ExerciseType.getValues(User.getLoggedUserGender()))
                            .setCurrentSelections(mExercise.getCategories())
                            .setWithClearButton(true)
                            .setMinimumSelectionsCount(0)
                            .setOnActionDialogSelectedListener(new MultiSelectionListDialogFragment.OnActionDialogSelectedListener() {
                                @Override
                                public void onClearClick() {
                                    // Clear stores null categories rather than an empty array,
                                    // then refreshes the setup step.
                                    mExercise.setCategories(null);
                                    // getStepViewById can return null when the setup page is not
                                    // currently built. The draft is still updated, and the step
                                    // picks the value up through setExercise when it is next
                                    // instantiated.
                                    ExerciseSetupStepView exerciseSetupStepView = (ExerciseSetupStepView) getStepViewById(R.id.exercise_setup_step);
                                    if (exerciseSetupStepView != null) {
                                        exerciseSetupStepView.setCategories(mExercise);
                                    }
                                }

                                @Override
                                public void onChoicesSelected(int[] choices) {
                                    // The selected indexes replace the whole category set; they
                                    // are not merged with the previous one.
                                    mExercise.setCategories(choices);
                                    ExerciseSetupStepView exerciseSetupStepView = (ExerciseSetupStepView) getStepViewById(R.id.exercise_setup_step);
                                    if (exerciseSetupStepView != null) {
                                        exerciseSetupStepView.setCategories(mExercise);
                                    }
                                }

                                @Override
                                public void onCancelClick() {
                                }

                                // Single-choice clicks are ignored here; only the batch passed to
                                // onChoicesSelected is applied.
                                @Override
                                public void onChoiceSelected(int choice) {
                                }
                            }).create());
        }
    }

    @Override
    public void onShowType() {
        // Field type is a single choice with no clear button, so once set it can only be changed,
        // not removed.
        if (mMultiClicksFilter.isClickEnable()) {
            ListDialogFragment.Builder builder = new ListDialogFragment.Builder(this);
            mCurrentDialogFragment = new WeakReference<>(builder
                            .setTitle(getString(R.string.type))
                            .setItems(ExerciseFieldType.toStringArray(), ExerciseFieldType.getValues())
                            .setCurrentSelection(mExercise.getType())
                            .setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener() {
                                @Override
                                public void onChoiceSelected(int choice) {
                                    // The chosen index goes straight to mExercise.setType, and the
                                    // setup step is refreshed from the draft.
                                    mExercise.setType(choice);
                                    ExerciseSetupStepView exerciseSetupStepView = (ExerciseSetupStepView) getStepViewById(R.id.exercise_setup_step);
                                    if (exerciseSetupStepView != null) {
                                        exerciseSetupStepView.setType(mExercise);
                                    }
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

    @Override
    public void onShowTensionType() {
        // Tension type is a single choice that can be cleared. Its current selection comes from
        // mExercise.getTensionType().
        if (mMultiClicksFilter.isClickEnable()) {
            ListDialogFragment.Builder builder = new ListDialogFragment.Builder(this);
            mCurrentDialogFragment = new WeakReference<>(builder
                            .setTitle(getString(R.string.tension_type))
                            .setItems(TensionType.toStringArray(), TensionType.getValues())
                            .setCurrentSelection(mExercise.getTensionType())
                            .setWithClearButton(true)
                            .setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener() {
                                @Override
                                public void onClearClick() {
                                    // Clearing writes empty strings into id and name rather than
                                    // dropping the object. save() then sends an empty tensionType
                                    // id.
                                    mExercise.tensionType.id = "";
                                    mExercise.tensionType.name = "";
                                    ExerciseSetupStepView exerciseSetupStepView = (ExerciseSetupStepView) getStepViewById(R.id.exercise_setup_step);
                                    if (exerciseSetupStepView != null) {
                                        exerciseSetupStepView.setTensionType(mExercise);
                                    }
                                }

                                @Override
                                public void onChoiceSelected(int choice) {
                                    // A selection goes through setTensionType with the list index,
                                    // unlike level and movement type, which set id and name
                                    // directly.
                                    mExercise.setTensionType(choice);
                                    ExerciseSetupStepView exerciseSetupStepView = (ExerciseSetupStepView) getStepViewById(R.id.exercise_setup_step);
                                    if (exerciseSetupStepView != null) {
                                        exerciseSetupStepView.setTensionType(mExercise);
                                    }
                                }

                                @Override
                                public void onCancelClick() {
                                }
                            }).create());
        }
    }

    @Override
    public void onShowLevel() {
        // Level uses the levelv2 id and name pair. An empty id maps to selection -1, which means
        // nothing is preselected.
        if (mMultiClicksFilter.isClickEnable()) {
            ListDialogFragment.Builder builder = new ListDialogFragment.Builder(this);
            mCurrentDialogFragment = new WeakReference<AppCompatDialogFragment>(builder
                            .setTitle(getString(R.string.level))
                            .setItems(PhysicalLevel.toStringArray(), PhysicalLevel.getValues())
                            .setWithClearButton(true)
                            .setCurrentSelection(!TextUtils.isEmpty(mExercise.levelv2.id) ? PhysicalLevel.fromString(mExercise.levelv2.id).getValue() : -1)
                            .setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener() {
                                @Override
                                public void onClearClick() {
                                    // Clear empties both id and name. save() reads levelv2.id, so
                                    // the request then carries an empty level.
                                    mExercise.levelv2.id = "";
                                    mExercise.levelv2.name = "";
                                    ExerciseSetupStepView exerciseSetupStepView = (ExerciseSetupStepView) getStepViewById(R.id.exercise_setup_step);
                                    if (exerciseSetupStepView != null) {
                                        exerciseSetupStepView.setLevel(mExercise);
                                    }
                                }

                                @Override
                                public void onChoiceSelected(int choice) {
                                    // The id stores the enum's default string value, which save()
                                    // sends. The name stores its toString() form for display.
                                    mExercise.levelv2.id = PhysicalLevel.fromInteger(choice).getDefaultStringValue();
                                    mExercise.levelv2.name = PhysicalLevel.fromInteger(choice).toString();
                                    ExerciseSetupStepView exerciseSetupStepView = (ExerciseSetupStepView) getStepViewById(R.id.exercise_setup_step);
                                    if (exerciseSetupStepView != null) {
                                        exerciseSetupStepView.setLevel(mExercise);
                                    }
                                }

                                @Override
                                public void onCancelClick() {
                                }
                            }).create());
        }
    }

    @Override
    public void onShowMovementType() {
        // Movement type follows the same pattern as level, keeping an id and name pair in
        // movementv2 with -1 meaning no current selection.
        if (mMultiClicksFilter.isClickEnable()) {
            ListDialogFragment.Builder builder = new ListDialogFragment.Builder(this);
            mCurrentDialogFragment = new WeakReference<AppCompatDialogFragment>(builder
                            .setTitle(getString(R.string.movement_type))
                            .setItems(MovementType.toStringArray(), MovementType.getValues())
                            .setWithClearButton(true)
                            .setCurrentSelection(!TextUtils.isEmpty(mExercise.movementv2.id) ? MovementType.fromString(mExercise.movementv2.id).getValue() : -1)
                            .setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener() {
                                @Override
                                public void onClearClick() {
                                    // Clear leaves empty strings in movementv2, and save() sends
                                    // the empty id.
                                    mExercise.movementv2.id = "";
                                    mExercise.movementv2.name = "";
                                    ExerciseSetupStepView exerciseSetupStepView = (ExerciseSetupStepView) getStepViewById(R.id.exercise_setup_step);
                                    if (exerciseSetupStepView != null) {
                                        exerciseSetupStepView.setMovementType(mExercise);
                                    }
                                }

                                @Override
                                public void onChoiceSelected(int choice) {
                                    // As with level, the id keeps the default string value and the
                                    // name keeps the toString() text of the chosen MovementType.
                                    mExercise.movementv2.id = MovementType.fromInteger(choice).getDefaultStringValue();
                                    mExercise.movementv2.name = MovementType.fromInteger(choice).toString();
                                    ExerciseSetupStepView exerciseSetupStepView = (ExerciseSetupStepView) getStepViewById(R.id.exercise_setup_step);
                                    if (exerciseSetupStepView != null) {
                                        exerciseSetupStepView.setMovementType(mExercise);
                                    }
                                }

                                @Override
                                public void onCancelClick() {
                                }
                            }).create());
        }
    }

    @Override
    public void onShowEquipments() {
        // Creating an exercise passes no disabled items and leaves the no-equipment option
        // enabled.
        ArrayList<String> disabledEquipments = null;
        boolean noEquipmentEnable = true;
        // In update mode BANDS cannot be toggled. The no-equipment option is also disabled while
        // the draft already contains BANDS, since that band tag cannot be removed here.
        if (mIsExerciseUpdating) {
            disabledEquipments = new ArrayList<>();
            disabledEquipments.add(Equipment.BANDS.getDefaultStringValue());
            noEquipmentEnable = !mExercise.isEquipmentPresent(Equipment.BANDS);
        }
        ExtendFiltersBottomSheetDialogFragment.Builder builder = new ExtendFiltersBottomSheetDialogFragment.Builder(this);
        // The sheet only reports back through OnFilterItemsChangedEvent with the
        // EXERCISE_PROFILE_EQUIPMENTS type, which onEvent below turns into draft changes.
        builder
                        .setType(ExtendFiltersBottomSheetDialogFragment.FilterType.EXERCISE_PROFILE_EQUIPMENTS)
                        .setData(HelpUtils.toArrayString(mExercise.equipmentTags))
                        .setNoEquipmentEnable(noEquipmentEnable)
                        .setNoEquipment(mExercise.noEquipment)
                        .setDisableData(disabledEquipments)
                        .create();
    }

    @Override
    public void onShowMuscles(boolean isPrimary) {
        // One sheet serves both muscle lists: isPrimary picks both the filter type and which list
        // of the draft is shown.
        new ExtendFiltersBottomSheetDialogFragment.Builder(this)
                        .setType(isPrimary ? ExtendFiltersBottomSheetDialogFragment.FilterType.EXERCISE_PROFILE_PRIMARY_MUSCLES : ExtendFiltersBottomSheetDialogFragment.FilterType.EXERCISE_PROFILE_SECONDARY_MUSCLES)
                        .setData(isPrimary ? mExercise.primaryMuscles : mExercise.secondaryMuscles)
                        .create();
    }

    @Override
    protected void save() {
        // Users without exercise-creation rights are sent to the premium screen and nothing is
        // saved or queued.
        if (!User.getLoggedUser().canCreateExercise) {
            UIUtils.startActivityBottomToTop(this, GenericActivity.newInstance(GenericActivity.GenericType.PREMIUM, PremiumFragment.createBundle(-1L)));
        } else {
            ExerciseMainStepView exerciseMainStepView = (ExerciseMainStepView) getStepViewById(R.id.exercise_main_step);
            ExerciseSetupStepView exerciseSetupStepView = (ExerciseSetupStepView) getStepViewById(R.id.exercise_setup_step);

            // Both the main and setup pages must be built, because the name, video, double-weight
            // and unilateral values are read from them rather than from the draft.
            if (exerciseMainStepView != null && exerciseSetupStepView != null) {
                SetExerciseRequestParams params = new SetExerciseRequestParams();
                // Every save is sent with type "athlete" and no coach id.
                params.type = "athlete";
                params.coachId = null;
                params.name = exerciseMainStepView.getName();
                // The setup value comes from the draft's convertValuesTypeToSetup.
                params.setup = mExercise.convertValuesTypeToSetup();
                params.level = mExercise.levelv2.id;
                params.tensionType = mExercise.tensionType.id;
                params.movementType = mExercise.movementv2.id;
                params.isBodybuilding = mExercise.isBodybuilding;
                params.isBodyWeight = mExercise.isBodyWeight;
                params.isCardio = mExercise.isCardio;
                params.isCrossfit = mExercise.isCrossfit;
                params.isMentalPreparation = mExercise.isMentalPreparation;
                params.isStretching = mExercise.isStretching;
                params.isEms = mExercise.isEms;
                params.isDumbbell = mExercise.isDumbbell;
                params.isDoubleWeight = exerciseSetupStepView.isDoubleWeight();
                params.isUnilateral = exerciseSetupStepView.isUnilateral();
                // Only one video field is filled: a male logged user sets maleVideo, any other
                // gender sets femaleVideo. The other field stays unset in the params.
                if (User.getLoggedUserGender() == Gender.MALE) {
                    params.maleVideo = exerciseMainStepView.getVideo1();
                } else {
                    params.femaleVideo = exerciseMainStepView.getVideo1();
                }
                // Both image names are sent as stored in the draft. onDeleteImage1/2 blank them,
                // and any new photo travels separately as photoEditor1/2 in the job.
                params.maleImage = mExercise.maleImage;
                params.femaleImage = mExercise.femaleImage;
                params.primaryMuscles = mExercise.primaryMuscles;
                params.secondaryMuscles = mExercise.secondaryMuscles;
                params.equipmentTags = mExercise.equipmentTags;
                // Without connectivity no job is queued and no waiting popup appears, so the user
                // can retry after reconnecting.
                if (NetworkUtils.isConnectivityAvailable()) {
                    // The popup stays up until a result subscriber below calls
                    // destroyCurrentDialog.
                    showWaitingPopup();
                    if (mIsExerciseUpdating) {
                        // Update mode sends the existing exercise id. Both paths attach the two
                        // photo editors, which may be null after a delete or if no photo was
                        // picked.
                        MyApplication.getInstance().getJobManager().addJobInBackground(ExerciseJob.updateExercise(mExercise.id, params, mExercise.photoEditor1, mExercise.photoEditor2));
                    } else {
                        MyApplication.getInstance().getJobManager().addJobInBackground(ExerciseJob.createExercise(params, mExercise.photoEditor1, mExercise.photoEditor2));
                    }
                } else {
                    showErrorMessage(getString(R.string.no_internet_connection_subtitle));
                }
            } else {
                LogUtils.LOGE(TAG, "Impossible to save result; some step view(s) are null!");
            }
        }
    }

    // =============================================================================================
    // EVENTS
    // =============================================================================================

    @Subscribe
    public void onEvent(OnFilterItemsChangedEvent event) {
        LogUtils.LOGD(TAG, "OnFilterItemsChangedEvent received:");
        // Only the three exercise-profile filter types are handled. Events from other filter
        // sheets pass through untouched.
        if (event.mFilterType == ExtendFiltersBottomSheetDialogFragment.FilterType.EXERCISE_PROFILE_EQUIPMENTS
                        || event.mFilterType == ExtendFiltersBottomSheetDialogFragment.FilterType.EXERCISE_PROFILE_PRIMARY_MUSCLES
                        || event.mFilterType == ExtendFiltersBottomSheetDialogFragment.FilterType.EXERCISE_PROFILE_SECONDARY_MUSCLES) {
            int nbItems = event.mFiltersView.size();
            int countEquipment = 0;
            // Each filter view in the event is walked, not just the changed one, so the draft list
            // ends up matching the whole sheet state.
            for (int i = 0; i < nbItems; i++) {
                FilterButtonView filter = (FilterButtonView) event.mFiltersView.valueAt(i);
                // Views whose tag is neither a Muscle nor an Equipment are skipped. The filter
                // type then decides which cast and list apply.
                if (filter.getTag() instanceof Muscle || filter.getTag() instanceof Equipment) {
                    if (event.mFilterType == ExtendFiltersBottomSheetDialogFragment.FilterType.EXERCISE_PROFILE_PRIMARY_MUSCLES) {
                        setMuscleIntoArray((Muscle) filter.getTag(), filter.isChecked(), mExercise.primaryMuscles);
                    } else if (event.mFilterType == ExtendFiltersBottomSheetDialogFragment.FilterType.EXERCISE_PROFILE_SECONDARY_MUSCLES) {
                        setMuscleIntoArray((Muscle) filter.getTag(), filter.isChecked(), mExercise.secondaryMuscles);
                    } else if (event.mFilterType == ExtendFiltersBottomSheetDialogFragment.FilterType.EXERCISE_PROFILE_EQUIPMENTS) {
                        // Checked equipment is counted during the same pass. For example, two of
                        // three checked gives countEquipment 2.
                        if (filter.isChecked())
                            countEquipment++;
                        setEquipmentIntoArray((Equipment) filter.getTag(), filter.isChecked(), mExercise.equipmentTags);
                    }
                }
            }
            if (event.mFilterType == ExtendFiltersBottomSheetDialogFragment.FilterType.EXERCISE_PROFILE_EQUIPMENTS) {
                // noEquipment follows the count: 0 checked gives true and any checked item gives
                // false. The muscle filter types leave it unchanged.
                mExercise.noEquipment = countEquipment == 0;
            }
            // The matching summary on the muscles/equipment step is refreshed from the draft, if
            // that page is currently built.
            ExerciseMusclesEquipmentsStepView musclesEquipmentsStepView = (ExerciseMusclesEquipmentsStepView) getStepViewById(R.id.exercise_muscles_equipments_step);
            if (musclesEquipmentsStepView != null) {
                if (event.mFilterType == ExtendFiltersBottomSheetDialogFragment.FilterType.EXERCISE_PROFILE_EQUIPMENTS) {
                    musclesEquipmentsStepView.setEquipments(mExercise);
                } else if (event.mFilterType == ExtendFiltersBottomSheetDialogFragment.FilterType.EXERCISE_PROFILE_PRIMARY_MUSCLES) {
                    musclesEquipmentsStepView.setPrimaryMuscles(mExercise);
                } else if (event.mFilterType == ExtendFiltersBottomSheetDialogFragment.FilterType.EXERCISE_PROFILE_SECONDARY_MUSCLES) {
                    musclesEquipmentsStepView.setSecondaryMuscles(mExercise);
                }
            }
        }
    }

    /**
     * Keeps the muscle list free of duplicates by its default string value. A checked muscle
     * already present returns early, and an absent one is appended. An unchecked muscle removes
     * only the first match. For example, ["x"] checked "x" stays ["x"], and unchecked becomes [].
     */
    private void setMuscleIntoArray(Muscle muscle, boolean isChecked, ArrayList<String> list) {
        if (isChecked) {
            for (int j = 0; j < list.size(); j++) {
                if (StringUtils.equals(list.get(j), muscle.getDefaultStringValue())) {
                    return;
                }
            }
            list.add(muscle.getDefaultStringValue());
        } else {
            for (int j = 0; j < list.size(); j++) {
                if (StringUtils.equals(list.get(j), muscle.getDefaultStringValue())) {
                    list.remove(j);
                    return;
                }
            }
        }
    }

    /**
     * Same add-once, remove-first-match logic as muscles, but on the integer ids made by
     * HelpUtils.toInt from the equipment's default string value.
     */
    private void setEquipmentIntoArray(Equipment equipment, boolean isChecked, ArrayList<Integer> list) {
        if (isChecked) {
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j) == HelpUtils.toInt(equipment.getDefaultStringValue())) {
                    return;
                }
            }
            list.add(HelpUtils.toInt(equipment.getDefaultStringValue()));
        } else {
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j) == HelpUtils.toInt(equipment.getDefaultStringValue())) {
                    // On an ArrayList<Integer>, remove(int) removes by index, so j is the position
                    // of the match rather than the equipment id.
                    list.remove(j);
                    return;
                }
            }
        }
    }

    // ==============================================================================================
    // EVENTS
    // ==============================================================================================

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExerciseJob.CreateExerciseEvent event) {
        LogUtils.LOGD(TAG, "CreateExerciseEvent received:");
        // Closes the waiting popup opened in save() whatever the outcome.
        destroyCurrentDialog();
        if (event.mIsSuccessful) {
            // On success the exercise screen opens with the returned exercise and the original
            // context. super.exit then closes the wizard without the unsaved-changes prompt.
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.EXERCISE, ExerciseForm.createBundle(event.mExercise, mExerciseContext)));
            super.exit();
        } else {
            // A non-empty server message takes precedence; otherwise the generic create-failed
            // text is shown, and the wizard stays open for a retry.
            showError(!TextUtils.isEmpty(event.mErrorMessage) ? event.mErrorMessage : getString(R.string.exercise_to_create_failed));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExerciseJob.RefreshExerciseEvent event) {
        LogUtils.LOGD(TAG, "RefreshExerciseEvent received:");
        destroyCurrentDialog();
        if (event.mIsSuccessful) {
            // Before opening the refreshed exercise screen, a CloseActivitiesEvent is posted
            // carrying this wizard's id, the exercise id and ExerciseForm.NAME.
            EventBus.getDefault().post(new CloseActivitiesEvent(mUniqueId, event.mExercise.id, new String[]{ExerciseForm.NAME}));
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.EXERCISE, ExerciseForm.createBundle(event.mExercise, mExerciseContext)));
            super.exit();
        } else {
            // Same fallback as creation, but with the update-failed text.
            showError(!TextUtils.isEmpty(event.mErrorMessage) ? event.mErrorMessage : getString(R.string.exercise_to_update_failed));
        }
    }

    @Override
    public void onUpdateImage1() {
        // Action type 4 tags this request. The AddPhotoEvent subscriber uses it, together with
        // mUniqueId, to put the result into photoEditor1 and image slot 1.
        UIUtils.startActivityFade(this, PhotoActivity.newInstance(PhotoActivity.createBundle(mUniqueId, false, 4)));
    }

    @Override
    public void onDeleteImage1() {
        // Dropping the editor also keeps a pending new photo out of the next save.
        mExercise.photoEditor1 = null;
        // Image 1 is the male image and image 2 the female one, so each delete clears only its own.
        mExercise.maleImage = "";
    }

    @Override
    public void onUpdateImage2() {
        // Action type 5 routes the returned photo to photoEditor2 and image slot 2.
        UIUtils.startActivityFade(this, PhotoActivity.newInstance(PhotoActivity.createBundle(mUniqueId, false, 5)));
    }

    @Override
    public void onDeleteImage2() {
        mExercise.photoEditor2 = null;
        // Blanking femaleImage means save() sends an empty female image.
        mExercise.femaleImage = "";
    }

    @Override
    public void onShowVideo(String url) {
        // The keyboard is hidden first so it does not cover the player or the tip message.
        UIUtils.hideKeyboard(this);
        // Only YouTube URLs are played, posted with this activity's unique id. Any other text only
        // shows an invalid-link tip and does not change the draft.
        if (YouTubeHelper.isYoutubeUrl(url)) {
            EventBus.getDefault().post(new PlayYoutubeVideoEvent(getUniqueId(), new ExercisePreview(mExercise.id, mExercise.name, url)));
        } else {
            showTipMessage(getString(R.string.invalid_youtube_link));
        }
    }

    @Override
    protected boolean isYoutubeContainerEnable() {
        // Turns on the base class's YouTube container that the PlayYoutubeVideoEvent posted by
        // onShowVideo is meant for.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AddPhotoEvent event) {
        // Photo events from other screens are ignored by comparing their unique id, and failed
        // events are ignored too.
        if (event.mIsSuccessful && event.mUniqueId == mUniqueId) {
            LogUtils.LOGD(TAG, "Successful to AddPhotoEvent()");
            LogUtils.LOGD(TAG, "Successful to AddPhotoEvent()");
            ExerciseMainStepView exerciseMainStepView = (ExerciseMainStepView) getStepViewById(R.id.exercise_main_step);
            // The action type mirrors the codes sent in onUpdateImage1 (4) and onUpdateImage2 (5).
            // Any other type leaves the draft unchanged.
            if (event.mActionType == 4) {
                mExercise.photoEditor1 = event.mPhotoEditor;
                // The step view shows the edited file from the editor's outputFilePath, while the
                // draft keeps the editor itself for the save job.
                exerciseMainStepView.setImage1(mExercise.photoEditor1.outputFilePath);
            } else if (event.mActionType == 5) {
                mExercise.photoEditor2 = event.mPhotoEditor;
                exerciseMainStepView.setImage2(mExercise.photoEditor2.outputFilePath);
            }
        }
    }

    // =============================================================================================
    // PAGEADAPTER
    // =============================================================================================

    private class ExercisePagerAdapter extends WizardActivity.WizardPagerAdapter {

        /**
         * Inner class so each page can read the activity's draft and update flag directly.
         */
        ExercisePagerAdapter(Context context) {
            super(context);
        }

        // The main step keeps its position; every other step is recreated
        @Override
        public int getItemPosition(Object object) {
            if (object instanceof ExerciseMainStepView)
                return POSITION_UNCHANGED;
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Fixed at three pages, matching the three cases in instantiateView and the last-step
            // label in getActionName.
            return 3;
        }

        @Override
        protected View instantiateView(int position) {
            // A position outside 0 to 2 matches no case and returns null.
            WizardBaseStepView wizardStepView = null;
            switch (position) {
            case 0:
                wizardStepView = new ExerciseMainStepView(getContext());
                ((ExerciseMainStepView) wizardStepView).setExercise(mExercise, mIsExerciseUpdating);
                // Each page gets a fixed view id, which the activity's getStepViewById lookups
                // depend on. Changing an id here breaks those lookups, and the activity then skips
                // the refresh or save path.
                wizardStepView.setId(R.id.exercise_main_step);
                break;
            case 1:
                wizardStepView = new ExerciseSetupStepView(getContext());
                ((ExerciseSetupStepView) wizardStepView).setExercise(mExercise, mIsExerciseUpdating);
                wizardStepView.setId(R.id.exercise_setup_step);
                break;
            case 2:
                wizardStepView = new ExerciseMusclesEquipmentsStepView(getContext());
                ((ExerciseMusclesEquipmentsStepView) wizardStepView).setExercise(mExercise, mIsExerciseUpdating);
                wizardStepView.setId(R.id.exercise_muscles_equipments_step);
                break;
            }
            return wizardStepView;
        }
    }
}
