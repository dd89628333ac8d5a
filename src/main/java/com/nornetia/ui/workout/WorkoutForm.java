/*
 * Shows one workout's detail screen inside a generic host activity, loads the full workout from
 * the server and lets the user plan, start, unlock, favorite, report or delete it. onViewCreated
 * reads the arguments built by the createBundle overloads and triggers getWorkout. refreshWorkout
 * then binds the answer into the slice views and rebuilds the bottom bar. Planning starts from the
 * bottom bar or the plan wizard's result and passes through the two planWorkout methods to an
 * addTraining request, whose answer decides which training screen opens before this form exits.
 * EventBus subscribers keep mWorkout in step with purchases, favorites, unit or account changes
 * and live updates made elsewhere.
 */
package com.nornetia.ui.workout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.exercise.ExerciseJob;
import com.nornetia.jobs.training.TrainingJob;
import com.nornetia.jobs.util.PurchaseJob;
import com.nornetia.jobs.workout.WorkoutJob;
import com.nornetia.model.Author;
import com.nornetia.model.ContentReportReason;
import com.nornetia.model.ContentState;
import com.nornetia.model.EnergyUnits;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.model.program.ProgramPreview;
import com.nornetia.model.training.AddTrainingRequestParams;
import com.nornetia.model.training.TrainingLeaderBoardResume;
import com.nornetia.model.training.TrainingPartType;
import com.nornetia.model.training.TrainingPreview;
import com.nornetia.model.user.User;
import com.nornetia.model.workout.Workout;
import com.nornetia.model.workout.WorkoutPreview;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiBrowse;
import com.nornetia.network.RestApiTraining;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemAlternativeItemBaseAdapter;
import com.nornetia.ui.adapter.ItemAlternativeWorkoutAdapter;
import com.nornetia.ui.adapter.ItemPartsFormAdapter;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.dialog.ContentReportDialogFragment;
import com.nornetia.ui.dialog.ListDialogFragment;
import com.nornetia.ui.dialog.PurchaseBottomSheetDialogFragment;
import com.nornetia.ui.dialog.WorkoutDialogFragment;
import com.nornetia.ui.event.CloseActivitiesEvent;
import com.nornetia.ui.event.DeleteWorkoutEvent;
import com.nornetia.ui.event.EmailValidationEvent;
import com.nornetia.ui.event.ExternalOrderEvent;
import com.nornetia.ui.event.PlanProgramEvent;
import com.nornetia.ui.event.PurchaseWorkoutEvent;
import com.nornetia.ui.event.RefreshDiaryTrainingEvent;
import com.nornetia.ui.event.RefreshLiveUpdatedEvent;
import com.nornetia.ui.event.RefreshUnitsEvent;
import com.nornetia.ui.event.RefreshUserAccountTypeEvent;
import com.nornetia.ui.event.SynchronizeProgramEvent;
import com.nornetia.ui.event.WorkoutNotFoundEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.generic.GenericItemsListFragment;
import com.nornetia.ui.premium.PremiumFragment;
import com.nornetia.ui.program.ProgramForm;
import com.nornetia.ui.training.TrainingForm;
import com.nornetia.ui.training.TrainingResumeFragment;
import com.nornetia.ui.training.TrainingRunnerActivity;
import com.nornetia.ui.training.TrainingVideoClassRunnerActivity;
import com.nornetia.ui.training.WodLeaderBoardFragment;
import com.nornetia.ui.widget.form.ContentFormFragment;
import com.nornetia.ui.widget.list.PagingList;
import com.nornetia.ui.widget.slice.SliceAlternativesList;
import com.nornetia.ui.widget.slice.SliceBasedOnProgram;
import com.nornetia.ui.widget.slice.SliceCreatedBy;
import com.nornetia.ui.widget.slice.SliceFilesList;
import com.nornetia.ui.widget.slice.SliceImpactedMuscles;
import com.nornetia.ui.widget.slice.SliceInfoBar;
import com.nornetia.ui.widget.slice.SlicePartsWorkoutList;
import com.nornetia.ui.widget.slice.SlicePremium;
import com.nornetia.ui.widget.youtube.PlayYoutubeVideoEvent;
import com.nornetia.ui.wizard.plan.PlanWizardActivity;
import com.nornetia.ui.workout.presentation.WodPresentationFragment;
import com.nornetia.util.ColorUtils;
import com.nornetia.util.CompatUtils;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;
import com.google.android.material.chip.ChipGroup;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

/**
 * Builds on ContentFormFragment, whose inherited members (bottom bar helpers, dialogs,
 * mMultiClicksFilter, mBillingManager, mUniqueId, mCurrentDialogFragment) are used throughout
 * without being declared here.
 */
public class WorkoutForm extends ContentFormFragment {

    /**
     * Screen name sent in the CloseActivitiesEvent posted from onViewCreated, together with this
     * instance's id and the workout id.
     */
    public static final String NAME = "WorkoutForm";

    public static final String BUNDLE_KEY_WORKOUT_PREVIEW = "workout_preview";
    public static final String BUNDLE_KEY_USER_TARGET_ID = "user_target_id";
    /**
     * Private key, so the plan/start permission can only be set through the createBundle overloads
     * below.
     */
    private static final String BUNDLE_KEY_WITH_PLAN_ACTION = "with_plan_action";

    private static final String TAG = LogUtils.makeLogTag(WorkoutForm.class);

    private AppCompatTextView mTitleTextView;

    /**
     * Container of the live badge; shown only when the loaded workout is live, otherwise set to
     * GONE in refreshWorkout.
     */
    private View mLiveIndicationRoot;
    private AppCompatTextView mLiveIndicationTextView;

    private SlicePremium mPremiumView;
    private SliceInfoBar mCharacteristicsView;
    private AppCompatTextView mDescriptionTextView;
    private ChipGroup mTagsView;
    private SliceCreatedBy mCreatedByView;
    /**
     * Exercise list; its visibility depends on access rights and on whether setExercises accepted
     * the training, see refreshPartsList.
     */
    private SlicePartsWorkoutList mPartsWorkoutView;
    private SliceImpactedMuscles mImpactedMuscles;
    private SliceAlternativesList mAlternativesView;
    private SliceBasedOnProgram mBasedOnView;
    private SliceFilesList mFilesListView;

    /**
     * Countdown to a live session's start. refreshWorkout cancels it before possibly creating a
     * new one, and exit cancels and clears it.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Starts as a shell built from the preview in the arguments (id, name, type flags) and is
     * replaced by the server's full workout on each successful load.
     */
    private Workout mWorkout;
    /**
     * Copy of the first full workout received; later reloads leave it untouched because it is only
     * assigned while still null.
     */
    private Workout mInitialWorkout;
    /**
     * Server-format date string from the arguments, or "" when none was given; passed to the plan
     * wizard and to alternative workouts opened from this screen.
     */
    private String mOriginalPlanDate;
    /**
     * True only when the arguments allow planning and the workout is not a tutorial, so tutorials
     * never get plan, start or live buttons.
     */
    private boolean mWithPlanAction;
    /**
     * User the actions are made for; -1 when no target was supplied. It is forwarded to every
     * request and screen launched from here.
     */
    private long mUserTargetId = -1;
    /**
     * Program this workout was opened from. When set, the bottom bar offers only planning the
     * whole program.
     */
    private ProgramPreview mProgramLinked;

    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult to be
     * called before the fragment is created; the launcher is used by the Plan button.
     */
    ActivityResultLauncher<Intent> mPlanWorkoutActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(final ActivityResult aresult) {
                    if (aresult.getResultCode() == Activity.RESULT_OK) {
                        // Buttons are removed while the plan request runs; setBottomBarButtons
                        // restores them on failure, on a cancelled confirmation or when no network
                        // is available.
                        clearBottomBarButtons();
                        // The plan wizard returns its choice as a Parcelable extra under
                        // "plan_result"; it is handed to the branching planWorkout, which picks
                        // the training state.
                        final AddTrainingRequestParams _planResult = aresult.getData().getParcelableExtra("plan_result");
                        planWorkout(_planResult);
                    }
                }
            });

    /**
     * Default entry point: no notification id (-1), no plan date, no program, with plan action
     * allowed.
     */
    public static Bundle createBundle(final WorkoutPreview aworkoutPreview, final long auserTargetId) {
        return createBundle(aworkoutPreview, -1, null, true, auserTargetId);
    }

    /**
     * Builds a minimal preview from just an id; name and details then come from getWorkout.
     */
    public static Bundle createBundle(final long workoutId, final long auserTargetId) {
        return createBundle(new WorkoutPreview(workoutId), auserTargetId);
    }

    /**
     * Carries a plan date so the wizard opens on it; an empty or null date is not stored.
     */
    public static Bundle createBundle(final WorkoutPreview aworkoutPreview, final String aplanDate,
                                      final long auserTargetId) {
        return createBundle(aworkoutPreview, -1, aplanDate, true, auserTargetId);
    }

    /**
     * Only overload that attaches a program, and it disables the plan action, so the bottom bar
     * shows "plan program" instead of plan/start.
     */
    public static Bundle createBundle(final WorkoutPreview aworkoutPreview, final ProgramPreview aprogramPreview,
                                      final long auserTargetId) {
        return createBundle(aworkoutPreview, -1, null, aprogramPreview, false, auserTargetId);
    }

    /**
     * Variant keeping the notification id that opened the screen; only stored in the bundle.
     */
    public static Bundle createBundle(final WorkoutPreview aworkoutPreview, final long anotifId, final long auserTargetId) {
        return createBundle(aworkoutPreview, anotifId, null, true, auserTargetId);
    }

    private static Bundle createBundle(final WorkoutPreview aworkoutPreview, final long anotifId, final String aplanDate,
                                       final boolean awithPlanAction, final long auserTargetId) {
        return createBundle(aworkoutPreview, anotifId, aplanDate, null, awithPlanAction, auserTargetId);
    }

    /**
     * All overloads end here. The preview and program are marshalled to byte arrays, and optional
     * values are left out rather than stored empty.
     */
    private static Bundle createBundle(final WorkoutPreview aworkoutPreview, final long anotifId, final String aplanDate,
                                       final ProgramPreview aprogramPreview, final boolean awithPlanAction, final long auserTargetId) {
        final Bundle _argumentsBundle = new Bundle();
        _argumentsBundle.putByteArray(BUNDLE_KEY_WORKOUT_PREVIEW, ParcelableUtils.marshall(aworkoutPreview));
        if (aprogramPreview != null) {
            // Only written when non-null, so onViewCreated can use containsKey to tell whether a
            // program is linked.
            _argumentsBundle.putByteArray("program_preview", ParcelableUtils.marshall(aprogramPreview));
        }
        _argumentsBundle.putLong("notif_id", anotifId);
        _argumentsBundle.putBoolean(BUNDLE_KEY_WITH_PLAN_ACTION, awithPlanAction);
        _argumentsBundle.putLong(BUNDLE_KEY_USER_TARGET_ID, auserTargetId);
        // Skipping empty dates lets onViewCreated fall back to "" through getString's default.
        if (!TextUtils.isEmpty(aplanDate)) {
            _argumentsBundle.putString("plan_date", aplanDate);
        }
        return _argumentsBundle;
    }

    /**
     * The bundle must come from one of the createBundle overloads, since onViewCreated reads the
     * workout preview from it without a null check.
     */
    public static WorkoutForm newInstance(final Bundle args) {
        final WorkoutForm fragment = new WorkoutForm();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(final View aroot, final Bundle savedInstanceState) {
        final Bundle _argumentsBundle = getArguments();
        // The workout preview key is required; the resulting shell gives the screen a name and id
        // before the network answer arrives.
        mWorkout = new Workout(ParcelableUtils.unmarshall(_argumentsBundle.getByteArray(BUNDLE_KEY_WORKOUT_PREVIEW),
                WorkoutPreview.CREATOR));
        mOriginalPlanDate = _argumentsBundle.getString("plan_date", "");
        // A tutorial never gets plan actions, whatever the caller requested.
        mWithPlanAction = _argumentsBundle.getBoolean(BUNDLE_KEY_WITH_PLAN_ACTION, false) && !mWorkout.isTutorial();
        mUserTargetId = _argumentsBundle.getLong(BUNDLE_KEY_USER_TARGET_ID, -1);

        // For a body-building workout whose given plan date is already past, the wizard's default
        // date becomes today. For example, a date three days ago is replaced by today's
        // server-format date; other workout types keep the past date.
        if (!TextUtils.isEmpty(mOriginalPlanDate) && mWorkout.isBodyBuildingTraining() && TimeUnits.isPast(mOriginalPlanDate)) {
            mOriginalPlanDate = TimeUnits.dateTimeToDateServer(DateTime.now());
        }

        if (_argumentsBundle.containsKey("program_preview")) {
            mProgramLinked = ParcelableUtils.unmarshall(_argumentsBundle.getByteArray("program_preview"),
                    ProgramPreview.CREATOR);
        }

        // Arguments are read before the base call, so the state is already in place for anything
        // the base class does during it. The view fields used after it are assigned in
        // bindChildForm.
        super.onViewCreated(aroot, savedInstanceState);

        EventBus.getDefault().post(new CloseActivitiesEvent(mUniqueId, mWorkout.id, new String[]{NAME}));
        setHasOptionsMenu(true);

        setTitle(mWorkout.name);
        mTitleTextView.setText(mWorkout.name);
        // Makes links in the HTML description, set from mWorkout.preview in refreshWorkout,
        // clickable.
        mDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mFilesListView.setHeader(getString(R.string.files));
        mPartsWorkoutView.setHeader(getString(R.string.exercises));
        mAlternativesView.setHeader(getString(R.string.similar_workouts));
        // Alternatives arrive later through setData in refreshWorkout; only the adapter and its
        // click handling are set up here.
        mAlternativesView.setAdapter(createAlternativeWorkoutsAdapter());
        mBasedOnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared click filter drops rapid repeat taps, so the program screen opens
                // once per burst of clicks.
                if (mMultiClicksFilter.isClickEnable()) {
                    UIUtils.startActivityFade(WorkoutForm.this, GenericActivity.newInstance(GenericActivity.GenericType.PROGRAM, ProgramForm.createBundle(mProgramLinked, mUserTargetId)));
                }
            }
        });
        // Data loading is started last, after every view has its header, adapter and listener.
        startDataLoading();
    }

    @Override
    protected int getChildFormLayoutResource() {
        return R.layout.workout_form;
    }

    @Override
    protected void bindChildForm(final View root) {
        mTitleTextView = root.findViewById(R.id.title);
        mLiveIndicationRoot = root.findViewById(R.id.live_indication_root);
        mLiveIndicationTextView = root.findViewById(R.id.live_indication);
        mPremiumView = root.findViewById(R.id.premium);
        mCharacteristicsView = root.findViewById(R.id.characteristics);
        mDescriptionTextView = root.findViewById(R.id.description);
        mTagsView = root.findViewById(R.id.tags);
        mCreatedByView = root.findViewById(R.id.created_by);
        mPartsWorkoutView = root.findViewById(R.id.parts);
        mImpactedMuscles = root.findViewById(R.id.muscles);
        mAlternativesView = root.findViewById(R.id.alternatives);
        mBasedOnView = root.findViewById(R.id.based_on);
        mFilesListView = root.findViewById(R.id.files);
    }

    @Override
    protected View.OnClickListener getOnClickRetryConnectionListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                getWorkout();
            }
        };
    }

    @Override
    protected View.OnClickListener getOnClickButtonListener() {
        return getOnClickRetryConnectionListener();
    }

    /**
     * Loading is a single call; everything shown is derived from the one getWorkout response.
     */
    @Override
    protected void startDataLoading() {
        getWorkout();
    }

    /**
     * Both callbacks open the tapped alternative as a new workout screen with the same plan date
     * and user target; playItemVideo does not play anything here and behaves exactly like
     * showItem.
     */
    private ItemAlternativeItemBaseAdapter createAlternativeWorkoutsAdapter() {
        return new ItemAlternativeWorkoutAdapter(HelpUtils.generateUniqueInteger(),
                new ItemAlternativeWorkoutAdapter.ItemAlternativeWorkoutListener() {
                    @Override
                    public void showItem(final WorkoutPreview aworkoutPreview) {
                        if (mMultiClicksFilter.isClickEnable()) {
                            UIUtils.startActivityFade(WorkoutForm.this,
                                    GenericActivity.newInstance(GenericActivity.GenericType.WORKOUT,
                                            createBundle(aworkoutPreview, mOriginalPlanDate, mUserTargetId)));
                        }
                    }

                    @Override
                    public void playItemVideo(final WorkoutPreview aworkoutPreview) {
                        if (mMultiClicksFilter.isClickEnable()) {
                            UIUtils.startActivityFade(WorkoutForm.this,
                                    GenericActivity.newInstance(GenericActivity.GenericType.WORKOUT,
                                            createBundle(aworkoutPreview, mOriginalPlanDate, mUserTargetId)));
                        }
                    }
                }
                , getContext()
        );
    }

    @Override
    public void exit() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        super.exit();
    }

    @Override
    protected void onPurchaseSuccessful(final String skuString) {
        if (mWorkout.purchase != null && StringUtils.equals(mWorkout.purchase.sku, skuString)) {
            mWorkout.setPurchaseSuccessful();
            refreshFilesList();
            refreshPartsList();
            setBottomBarButtons();
            EventBus.getDefault().post(new PurchaseWorkoutEvent(mUniqueId, mWorkout.id));
            showTipMessage(getString(R.string.purchase_successful));
        }
    }

    /**
     * Without connectivity nothing is requested here. Otherwise the pending request is kept in the
     * inherited mNetworkPendingGetRequest field, and the answer is routed to refreshWorkout or to
     * the status-code handling below.
     */
    private void getWorkout() {
        if (isConnectivityAvailable()) {
            mNetworkPendingGetRequest =
                    getWebServicesModule().provideRestApiBrowse().getWorkout(new RestApiBrowse.OnGetWorkoutListener() {
                        @Override
                        public void onResult(final Workout aworkout) {
                            // The answer can arrive after the fragment has been detached; isAdded
                            // guards every UI update in these callbacks.
                            if (isAdded()) {
                                LogUtils.LOGD(TAG, "Successful to getWorkout() #" + mWorkout.id);
                                destroyCurrentDialog();
                                refreshWorkout(aworkout);
                            }
                        }

                        @Override
                        public void onFailure(final GenericException aexception) {
                            if (isAdded()) {
                                LogUtils.LOGE(TAG, "Failed to getWorkout() #" + mWorkout.id + " " + aexception.toString(), aexception);
                                destroyCurrentDialog();
                                // 404: tells the user, broadcasts WorkoutNotFoundEvent so other
                                // screens of this workout close, and leaves.
                                if (aexception.getStatusCode() == 404) {
                                    showTipMessage(getString(R.string.workout_not_found));
                                    EventBus.getDefault().post(new WorkoutNotFoundEvent(mUniqueId, mWorkout.id));
                                    exit();
                                } else if (aexception.getStatusCode() == 403) {
                                    showTipMessage(aexception.getMessage());
                                    exit();
                                } else if (aexception.getStatusCode() == 423) {
                                    UIUtils.startActivityBottomToTop(WorkoutForm.this,
                                            GenericActivity.newInstance(GenericActivity.GenericType.WOD_PRESENTATION, WodPresentationFragment.createBundle(mWorkout)));
                                    exit();
                                } else {
                                    // Any other failure marks loading as failed, leaving the base
                                    // form's retry path, which calls getWorkout again.
                                    adviseDataTreatment(false);
                                }
                            }
                        }
                    }, mWorkout.id, null);
        }
    }

    /**
     * Replaces mWorkout with the server copy and rebinds every view from it. Any exception during
     * binding is logged, reported and turns the screen into the failed state instead of crashing.
     */
    private void refreshWorkout(final Workout acontent) {
        mWorkout = acontent;
        try {
            // Only the first load is copied; reloads triggered by events keep the original
            // snapshot.
            if (mInitialWorkout == null) {
                mInitialWorkout = new Workout(mWorkout);
            }
            mTitleTextView.setText(acontent.name);
            setTitle(acontent.name);

            // Reloads can happen several times, for example after RefreshLiveUpdatedEvent, so the
            // old countdown is stopped before a new one is created.
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            boolean isLive = false;
            if (mWorkout.isLive()) {
                isLive = true;
                if (!mWorkout.isFinishedLive()) {
                    // Counts down until the live session starts
                    mCountDownTimer = new CountDownTimer(mWorkout.getLiveDateTime().getMillis() - DateTime.now().getMillis(), 1000) {
                        public void onTick(long millisUntilFinished) {
                            if (getContext() != null && mWorkout != null) {
                                // Uses text_9_color when ColorUtils reports a contrast issue
                                // between the theme accent and the waiting color; otherwise the
                                // waiting color itself.
                                final boolean _contrastFound = ColorUtils.isContrastActivated(ColorUtils.getThemeAccent1Color(getContext()),
                                        ContextCompat.getColor(getContext(), R.color.live_in_waiting), getContext());
                                mLiveIndicationTextView.setText(UIUtils.formatIndication(HelpUtils.getLiveStartingInfo(
                                        mWorkout.getLiveDateTime(), millisUntilFinished, getContext()).toLowerCase(),
                                        _contrastFound ? R.color.text_9_color : R.color.live_in_waiting,
                                        UIUtils.getDpAsPixels(24),
                                        R.drawable.ic_rss_feed,
                                        getContext()));
                            }
                        }

                        public void onFinish() {
                            if (getContext() != null && mWorkout != null) {
                                final boolean _contrastFound = ColorUtils.isContrastActivated(ColorUtils.getThemeAccent1Color(getContext()),
                                        ContextCompat.getColor(getContext(), R.color.live_in_waiting), getContext());
                                mLiveIndicationTextView.setText(UIUtils.formatIndication(getString(R.string.started).toLowerCase(),
                                        _contrastFound ? R.color.text_9_color : R.color.live_in_waiting,
                                        UIUtils.getDpAsPixels(24),
                                        R.drawable.ic_rss_feed,
                                        getContext()));
                                // Rebuilt once the start time passes, so the live button label is
                                // chosen again from isStartedLive.
                                setBottomBarButtons();
                            }
                        }
                    }.start();
                } else {
                    // A finished live session gets a static badge with the same contrast rule,
                    // using the finished color and no countdown.
                    mLiveIndicationTextView.setText(UIUtils.formatIndication(getString(R.string.finished).toLowerCase(),
                            ColorUtils.isContrastActivated(ColorUtils.getThemeAccent1Color(getContext()),
                                    ContextCompat.getColor(getContext(), R.color.live_finished), getContext())
                                    ? R.color.text_9_color : R.color.live_finished,
                            UIUtils.getDpAsPixels(24),
                            R.drawable.ic_rss_feed,
                            getContext()));
                    ColorUtils.setColorContrast(mLiveIndicationTextView, getContext());
                }
            }
            // The badge shows for any live workout, started, waiting or finished, and is hidden
            // for all others.
            mLiveIndicationRoot.setVisibility(isLive ? View.VISIBLE : View.GONE);

            // Duration is read through HelpUtils.toInt and formatted by TimeUnits; a null duration
            // shows "-".
            mCharacteristicsView.setInfo(R.id.characteristic_duration, getString(R.string.duration),
                    mWorkout.duration == null ? "-" : TimeUnits.secondToHHMMSS(HelpUtils.toInt(mWorkout.duration)),
                    R.drawable.ic_time);

            // Tutorials show no energy cell; otherwise the label follows the current energy unit,
            // which is why RefreshUnitsEvent triggers a reload.
            if (!mWorkout.isTutorial()) {
                mCharacteristicsView.setInfo(R.id.characteristic_energy,
                        EnergyUnits.getCurrentEnergyUnit().toString(),
                        mWorkout.energy == null ? "-" : EnergyUnits.toString(mWorkout.energy, true),
                        R.drawable.ic_energy);
            }
            // The type cell shows "-" when the activity type or its name is missing or empty.
            mCharacteristicsView.setInfo(R.id.characteristic_type,
                    getString(R.string.type),
                    mWorkout.activityType == null || TextUtils.isEmpty(mWorkout.activityType.name)
                            ? "-" : mWorkout.activityType.name,
                    R.drawable.ic_activity);

            setImages(mWorkout.getImageUri());

            // Uses mProgramLinked from the arguments, not the server data, so it gives the same
            // result on every reload.
            refreshBasedOnProgram();
            mPremiumView.setContent(mWorkout.needSubscription, getString(R.string.premium), mWorkout.subscriptionsInfo);
            mDescriptionTextView.setText(CompatUtils.fromHtml(mWorkout.preview));
            // The description is hidden when the preview text is null or empty.
            mDescriptionTextView.setVisibility(!TextUtils.isEmpty(mWorkout.preview) ? View.VISIBLE : View.GONE);
            setTags(mWorkout.getTags(), mTagsView, null);

            refreshFilesList();

            // An instructor, when present, is shown as the animator; otherwise the author is shown
            // with the "created by" label.
            Author _instructor = mWorkout.getInstructor();
            String _createdLabel = getString(R.string.animated_by_someone);
            if (_instructor == null) {
                _instructor = mWorkout.author;
                _createdLabel = getString(R.string.created_by_someone);
            }
            mCreatedByView.setTitle(_createdLabel);
            mCreatedByView.setAuthor(_instructor, this);
            mImpactedMuscles.setMuscles(mWorkout.musclesImages, mWorkout.muscles, this);
            mAlternativesView.setData(mWorkout.alternatives);

            // Parts and buttons come last because both depend on the purchase and subscription
            // fields just loaded.
            refreshPartsList();
            setBottomBarButtons();

            // Reached only if every binding step above succeeded.
            adviseDataTreatment(true);
        } catch (final Exception e) {
            LogUtils.LOGE(TAG, "refreshWorkout() failed: ", e);
            CrashlyticsUtils.log(TAG, e);
            adviseDataTreatment(false);
        }
    }

    /**
     * Tapping a file opens its URL. A file marked openDisabled opens the purchase sheet instead,
     * so locked files stay reachable as an unlock prompt.
     */
    private void refreshFilesList() {
        mFilesListView.setFiles(mWorkout.files, new PagingList.OnItemListClickListener() {
            @Override
            public void onItemClick(final int position, final boolean alongClick) {
                if (!mWorkout.files.get(position).openDisabled) {
                    HelpUtils.openUrl(WorkoutForm.this, mWorkout.files.get(position).url);
                } else {
                    unlockContent();
                }
            }
        });
    }

    /**
     * The program card is filled and shown only for a linked program outside certain white-label
     * builds checked through HelpUtils; tapping it opens the program form set up in onViewCreated.
     */
    private void refreshBasedOnProgram() {
        if (mProgramLinked != null && !HelpUtils.isSeasonsChallengeWhiteLabel() && !HelpUtils.isRevathWhiteLabel()) {
            mBasedOnView.setContent(HelpUtils.isSeasonsChallengeWhiteLabel() ? "" : getString(R.string.program),
                    !HelpUtils.isSeasonsChallengeWhiteLabel() ? mProgramLinked.getName() : "",
                    UIUtils.getLargeWideImageUrl(mProgramLinked.getImages()));
        }
        mBasedOnView.setVisibility(mProgramLinked != null && !HelpUtils.isSeasonsChallengeWhiteLabel()
                ? View.VISIBLE : View.GONE);
    }

    /**
     * The exercise list is shown only when the user has full access and setExercises reports that
     * it accepted the training.
     */
    private void refreshPartsList() {
        // The && short-circuits: without full access, setExercises is not called at all and the
        // list stays as it was, only hidden.
        final boolean isSetExercises = HelpUtils.isFullAccessItem(mWorkout.purchase, mWorkout.isPremium, mWorkout.needSubscription, mWorkout.getAuthor()) && mPartsWorkoutView.setExercises(mWorkout.training, null, mWorkout.isCrossTraining(), true,
                new ItemPartsFormAdapter.ItemTrainingListener() {
                    @Override
                    public void showPart(final String partId, final int position) {
                        if (mMultiClicksFilter.isClickEnable()) {
                            // Opens the training runner on the tapped part's position, passing the
                            // whole workout and the logged user.
                            UIUtils.startActivityFade(WorkoutForm.this,
                                    TrainingRunnerActivity.newInstance(TrainingRunnerActivity.createBundle(User.getLoggedUser(),
                                            Long.toString(mWorkout.id),
                                            mWorkout.getName(),
                                            mWorkout,
                                            position,
                                            mUserTargetId)));
                        }
                    }

                    @Override
                    public void playExerciseVideo(final ExercisePreview aexercisePreview) {
                        if (mMultiClicksFilter.isClickEnable()) {
                            // Video playback is delegated by event to whoever handles
                            // PlayYoutubeVideoEvent for the hosting activity's unique id.
                            EventBus.getDefault().post(new PlayYoutubeVideoEvent(getUniqueIdFromActivity(), aexercisePreview));
                        }
                    }

                    @Override
                    public void showLeaderboard(final TrainingLeaderBoardResume aleaderBoardResume) {
                        if (mMultiClicksFilter.isClickEnable()) {
                            // The leaderboard screen receives the board's part id, level and
                            // training flag from the tapped resume, with the WOD part type as
                            // extra.
                            UIUtils.startActivityFade(WorkoutForm.this,
                                    GenericActivity.newInstance(GenericActivity.GenericType.WOD_LEADERBOARD_RANKING,
                                            WodLeaderBoardFragment.createBundle(Long.toString(mWorkout.id),
                                                    aleaderBoardResume.isTraining,
                                                    aleaderBoardResume.board.getPartId(),
                                                    aleaderBoardResume.board,
                                                    aleaderBoardResume.level
                                            ),
                                            mWorkout.getName(),
                                            TrainingPartType.WOD.toString()));
                        }
                    }
                });
        mPartsWorkoutView.setVisibility(!isSetExercises ? View.GONE : View.VISIBLE);
    }

    private void planWorkout(final AddTrainingRequestParams aparams) {
        if (mWorkout != null) {
            if (!mWorkout.isCrossTraining() && !mWorkout.isVideoClass()) {
                planWorkout(aparams, ContentState.TODO);
            } else {
                // For example, a cross-training workout planned for the current moment with
                // byPassStart false shows the "finished or to do" dialog instead of sending a
                // request.
                if (mWorkout.isCrossTraining() && TimeUnits.isNow(aparams.datetime, aparams.date)) {
                    if (mWorkout.byPassStart) {
                        planWorkout(aparams, ContentState.TODO);
                    } else {
                        // The dialog is built in a Runnable posted to a view's queue, so it is
                        // created on a later UI loop pass rather than inside the activity-result
                        // callback.
                        mDescriptionTextView.post(new Runnable() {
                            @Override
                            public void run() {
                                mCurrentDialogFragment = new WeakReference<>(
                                        new AlertDialogFragment.Builder(getActivity()).setContent(getString(R.string.training_finish_confirmation))
                                                .setNegativeButtonText(getString(R.string.content_todo))
                                                .setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
                                                .setPositiveButtonText(getString(R.string.training_finalized))
                                                .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                                                    @Override
                                                    public void onPositiveClick() {
                                                        planWorkout(aparams, ContentState.FINISHED);
                                                    }

                                                    @Override
                                                    public void onNegativeClick() {
                                                        planWorkout(aparams, ContentState.TODO);
                                                    }

                                                    @Override
                                                    public void onCancelClick() {
                                                        // Cancelling leaves nothing planned, so the buttons
                                                        // removed in the launcher callback are put back.
                                                        setBottomBarButtons();
                                                    }
                                                }).create());
                            }
                        });
                    }
                } else {
                    // A video class planned now, or any past date, lands here. For example,
                    // yesterday's video class is saved as FINISHED unless byPassStart is set.
                    if (TimeUnits.isPastFromNow(aparams.datetime, aparams.date)) {
                        planWorkout(aparams, mWorkout.byPassStart ? ContentState.TODO : ContentState.FINISHED);
                    } else {
                        planWorkout(aparams, ContentState.TODO);
                    }
                }
            }
        }
    }

    /**
     * Sends the addTraining request with the chosen state written into the params. Success opens a
     * follow-up screen and exits; failure keeps the form open with its buttons restored.
     */
    private void planWorkout(final AddTrainingRequestParams aparams,
                             final ContentState acontentState) {
        if (mWorkout != null) {
            aparams.state = acontentState;
            if (NetworkUtils.isConnectivityAvailable()) {
                // The waiting popup stays until destroyCurrentDialog runs in either callback.
                showWaitingPopup();
                getWebServicesModule().provideRestApiTraining().addTraining(new RestApiTraining.OnAddTrainingListener() {
                    @Override
                    public void onResult(final TrainingPreview apreview) {
                        if (isAdded()) {
                            LogUtils.LOGD(TAG, "Successful to cloneTraining() #" + mWorkout.id);
                            // The diary page for the planned date is refreshed, and generic
                            // screens are asked to close before the follow-up screen opens.
                            EventBus.getDefault().post(new RefreshDiaryTrainingEvent(aparams.getDiaryDateToRefresh()));
                            EventBus.getDefault().post(new CloseActivitiesEvent(new String[]{GenericActivity.NAME}));
                            if (!apreview.isBodyBuildingTraining() && !apreview.isCrossTraining() && !apreview.isVideoClass()) {
                                TrainingForm.startTraining(getActivity(), apreview.getId(), apreview.getName(),
                                        TimeUnits.dateServerToDateTime(aparams.getDiaryDateToRefresh()).getMillis(),
                                        mWorkout.isStartedLive(true) ? mWorkout.getLiveUrl() : null,
                                        mUserTargetId
                                );
                            } else if (apreview.state == ContentState.FINISHED) {
                                UIUtils.startActivityFade(WorkoutForm.this,
                                        GenericActivity.newInstance(GenericActivity.GenericType.TRAINING_RESUME,
                                                TrainingResumeFragment.createBundle(apreview.getId(),
                                                        3,
                                                        User.getLoggedUser(), false, getString(R.string.finish), mUserTargetId)));
                            } else if (!apreview.isVideoClass() && (TimeUnits.isFutureFromNow(aparams.datetime, aparams.date)
                                    || apreview.byPassStart && apreview.state == ContentState.TODO)) {
                                TrainingForm.startTraining(getActivity(), apreview.getId(), apreview.getName(),
                                        TimeUnits.dateServerToDateTime(aparams.getDiaryDateToRefresh()).getMillis(),
                                        mUserTargetId);
                            } else if (apreview.isVideoClass() && TimeUnits.isFutureFromNow(aparams.datetime, aparams.date)) {
                                TrainingForm.startTraining(getActivity(), apreview.getId(), apreview.getName(),
                                        TimeUnits.dateServerToDateTime(aparams.getDiaryDateToRefresh()).getMillis(),
                                        null, mUserTargetId);
                            } else {
                                // Fallback for trainings planned now or in the past. The runner is
                                // told whether the training is already FINISHED or CANCELED.
                                TrainingRunnerActivity.startTrainingRunner(getActivity(),
                                        apreview.getId(), apreview.getName(),
                                        TimeUnits.dateServerToDateTime(aparams.getDiaryDateToRefresh()).getMillis(),
                                        true, apreview.state == ContentState.FINISHED || apreview.state == ContentState.CANCELED,
                                        mUserTargetId);
                            }
                            // The form closes after every successful plan, whichever screen was
                            // opened.
                            destroyCurrentDialog();
                            exit();
                        }
                    }

                    @Override
                    public void onFailure(final GenericException aexception) {
                        if (isAdded()) {
                            LogUtils.LOGE(TAG, "Failed to cloneTraining() #" + mWorkout.id + " " + aexception.toString(), aexception);
                            // Prefers the server's message and falls back to the generic "plan
                            // failed" text when the message is empty.
                            showTipMessage(aexception,
                                    !TextUtils.isEmpty(aexception.getMessage()) ? aexception.getMessage() :
                                            getString(R.string.workout_to_plan_failed));
                            destroyCurrentDialog();
                            // Restores the buttons cleared before planning so the user can try
                            // again.
                            setBottomBarButtons();
                        }
                    }
                }, mWorkout.id, aparams, -1, mUserTargetId);
            } else {
                // Offline planning never reaches the server; the error is shown and the buttons
                // come back.
                showErrorMessage(getString(R.string.no_internet_connection_subtitle));
                setBottomBarButtons();
            }
        }
    }

    /**
     * Planning the program is handled by PlanProgramEvent subscribers; this screen only posts the
     * program id and closes.
     */
    private void planProgramLinked() {
        EventBus.getDefault().post(new PlanProgramEvent(mProgramLinked.id));
        exit();
    }

    @Override
    protected void setBottomBarButtons() {
        clearBottomBarButtons();
        if (mProgramLinked != null) {
            setBottomBarButton(R.id.bottom_bar_plan_button, getString(R.string.plan_program), new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    planProgramLinked();
                }
            });
        } else {
            boolean withPlanAction = mWithPlanAction;
            // Tutorials reach this branch even though mWithPlanAction is false for them, so a
            // locked tutorial still offers unlocking.
            if ((withPlanAction || mWorkout.isTutorial()) && !HelpUtils.isFullAccessItem(mWorkout.purchase,
                    mWorkout.needSubscription, mWorkout.subscriptionsUrl)) {
                setBottomBarButton(R.id.bottom_bar_unlock_button, getString(R.string.unlock), -1,
                        HelpUtils.getPurchaseAds(mWorkout.purchase, mWorkout.getAuthor()),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                unlockContent();
                            }
                        });
                // Clearing the local copy only, not the field, keeps plan, start and live buttons
                // hidden while content is locked, without losing the original permission.
                withPlanAction = false;
            } else if (mWorkout.isTutorial() && HelpUtils.isFullAccessItem(mWorkout.purchase, mWorkout.needSubscription, mWorkout.subscriptionsUrl)) {
                setBottomBarButton(R.id.bottom_bar_generic_button,
                        getString(R.string.see_video),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(final View aview) {
                                UIUtils.startActivityFade(WorkoutForm.this,
                                        TrainingVideoClassRunnerActivity.newInstance(
                                                TrainingVideoClassRunnerActivity.createBundle(mWorkout,
                                                        mUserTargetId)));
                            }
                        });
            }

            if (withPlanAction) {
                if (mWorkout.isLive()) {
                    if (!mWorkout.isFinishedLive()) {
                        // Only unfinished lives get a button; its label is "join" once the live
                        // has started and "participate" before. A finished live shows no plan
                        // action.
                        setBottomBarButton(R.id.bottom_bar_plan_button,
                                getString(mWorkout.isStartedLive() ? R.string.join : R.string.participate),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(final View v) {
                                        final AddTrainingRequestParams _addTrainingRequestParams = new AddTrainingRequestParams();
                                        _addTrainingRequestParams.withTime = true;
                                        _addTrainingRequestParams.date = null;
                                        _addTrainingRequestParams.datetime = mWorkout.videoClass.liveDateTime;
                                        _addTrainingRequestParams.isUpdate = false;
                                        planWorkout(_addTrainingRequestParams, ContentState.TODO);
                                    }
                                });
                    }
                } else {
                    setBottomBarButton(R.id.bottom_bar_plan_button, getString(R.string.plan), new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            // The wizard opens with the activity type and the original plan date;
                            // its result returns through mPlanWorkoutActivityResultLauncher.
                            UIUtils.startActivityForResultFade(WorkoutForm.this,
                                    PlanWizardActivity.newInstance(0, mWorkout.getActivityTypeId(), mOriginalPlanDate), mPlanWorkoutActivityResultLauncher);
                        }
                    });
                    // Start plans the workout for today right away, see startWorkoutNow.
                    setBottomBarButton(R.id.bottom_bar_start_button, getString(R.string.start), new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            startWorkoutNow();
                        }
                    });
                }
            }
        }
        // Called after every rebuild so the bar's visibility matches the buttons just added.
        refreshBottomBarVisibility();
    }

    /**
     * Only one training may be in progress. When another exists, the user must confirm leaving it
     * before this workout is planned for today; declining or cancelling does nothing.
     */
    private void startWorkoutNow() {
        if (MyApplication.getInstance().getDataHolder().isTrainingInProgress()) {
            LogUtils.LOGD(TAG, "Another training is in progress #" + MyApplication.getInstance().getDataHolder().getCurrentTrainingId());
            if (mMultiClicksFilter.isClickEnable()) {
                mCurrentDialogFragment = new WeakReference<>(
                        new AlertDialogFragment.Builder(getActivity()).setContent(getString(R.string.training_in_progress_already_exists,
                                MyApplication.getInstance().getDataHolder().getCurrentTrainingName(), mWorkout.getName()))
                                .setPositiveButtonText(getString(R.string.leave))
                                .setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
                                .setNegativeButtonText(getString(R.string.no))
                                .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        // The forced cancel is only queued as a background job, so
                                        // planning below starts without waiting for it to finish.
                                        MyApplication.getInstance().getJobManager().addJobInBackground(
                                                TrainingJob.forceToCancelTraining(
                                                        MyApplication.getInstance().getDataHolder().getCurrentTrainingId(),
                                                        MyApplication.getInstance().getDataHolder().getCurrentTrainingUserTargetId()));
                                        planWorkoutNow();
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                    }

                                    @Override
                                    public void onCancelClick() {
                                    }
                                }).create());
            }
        } else {
            planWorkoutNow();
        }
    }

    /**
     * Builds a request dated today (server format) with this workout's id and no time, then lets
     * the branching planWorkout choose the state.
     */
    private void planWorkoutNow() {
        final AddTrainingRequestParams _addTrainingRequestParams = new AddTrainingRequestParams();
        _addTrainingRequestParams.date = TimeUnits.dateTimeToDateServer(DateTime.now());
        _addTrainingRequestParams.workoutId = Long.toString(mWorkout.id);
        planWorkout(_addTrainingRequestParams);
    }

    /**
     * Opens the purchase sheet built from the workout's purchase and subscription fields. Each
     * choice either pays, opens a store or subscription page, or asks for email validation first
     * when the logged user's email is not valid.
     */
    private void unlockContent() {
        mCurrentDialogFragment = new WeakReference<>(
                new PurchaseBottomSheetDialogFragment.Builder(getActivity()).setPurchase(mWorkout.purchase, mWorkout.isPremium, mWorkout.author, mWorkout.needSubscription, mWorkout.subscriptionsCaption, mWorkout.subscriptionsInfo, mWorkout.subscriptionsTitle)
                        .setOnActionDialogSelectedListener(new PurchaseBottomSheetDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onBuyOnOneShot() {
                                // A purchase URL means an external order page. Without one, the
                                // in-app SKU goes through the billing manager, and
                                // onPurchaseSuccessful then applies only if the SKU matches.
                                if (!TextUtils.isEmpty(mWorkout.purchase.url)) {
                                    if (User.getLoggedUser().isValidEmail()) {
                                        HelpUtils.openUrl(WorkoutForm.this, mWorkout.getPurchase().url);
                                    } else {
                                        EventBus.getDefault().post(new EmailValidationEvent(true, true));
                                    }
                                } else {
                                    mBillingManager.purchaseInApp(mWorkout.purchase.sku);
                                }
                            }

                            @Override
                            public void onBuyWithCredits() {
                                // Credit purchases show the server-provided confirmation text
                                // before queuing the purchase job, tagged with this instance's id
                                // and the SKU.
                                if (User.getLoggedUser().isValidEmail()) {
                                    mCurrentDialogFragment = new WeakReference<>(
                                            new AlertDialogFragment.Builder(getActivity()).setContent(mWorkout.purchase.credits.buyConfirmation)
                                                    .setPositiveButtonText(getString(R.string.yes))
                                                    .setNegativeButtonText(getString(R.string.no))
                                                    .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                                                        @Override
                                                        public void onPositiveClick() {
                                                            showWaitingPopup();
                                                            MyApplication.getInstance().getJobManager().addJobInBackground(
                                                                    PurchaseJob.purchase(mUniqueId, mWorkout.purchase.sku));
                                                        }

                                                        @Override
                                                        public void onNegativeClick() {
                                                        }

                                                        @Override
                                                        public void onCancelClick() {
                                                        }
                                                    }).create());
                                } else {
                                    EventBus.getDefault().post(new EmailValidationEvent(true, true));
                                }
                            }

                            @Override
                            public void onReloadCredits(final String apurchaseUrl) {
                                // Opens the credit purchase list at the URL supplied by the sheet.
                                UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS,
                                        GenericItemsListFragment.createBundle(apurchaseUrl, null),
                                        getString(R.string.buy_credits), null));
                            }

                            @Override
                            public void onBuyWithPremium() {
                                // A workout-specific subscriptions URL opens that list; without
                                // one the generic premium screen opens.
                                if (!TextUtils.isEmpty(mWorkout.subscriptionsUrl)) {
                                    if (User.getLoggedUser().isValidEmail()) {
                                        UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS,
                                                GenericItemsListFragment.createBundle(mWorkout.subscriptionsUrl, null),
                                                getString(R.string.subscriptions), null));
                                    } else {
                                        EventBus.getDefault().post(new EmailValidationEvent(true, true));
                                    }
                                } else {
                                    UIUtils.startActivityBottomToTop(WorkoutForm.this,
                                            GenericActivity.newInstance(GenericActivity.GenericType.PREMIUM, PremiumFragment.createBundle(-1L)));
                                }
                            }
                        }).create());
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // The menu is inflated before the base call, so the base class sees the workout items when
        // it sets up the menu.
        inflater.inflate(R.menu.menu_workout_form, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected boolean isOptionsItemMenuEnable() {
        // The overflow entry appears only when the workout can be deleted, in the context of the
        // linked program, or reported.
        return mWorkout != null && (mWorkout.canBeDeleted(mProgramLinked) || mWorkout.canBeReported());
    }

    @Override
    protected boolean isFavoriteItemMenuEnable() {
        // Favoriting is limited to workouts flagged canFavorite that are body-building,
        // cross-training or video class.
        return mWorkout != null && mWorkout.canFavorite && (mWorkout.isBodyBuildingTraining() || mWorkout.isCrossTraining() || mWorkout.isVideoClass());
    }

    @Override
    protected boolean isShareItemMenuEnable() {
        return mWorkout != null && mWorkout.canBeShared();
    }

    @Override
    protected boolean isFavoriteItem() {
        // Reads the local flag, which setFavoriteItem flips immediately and the favorite events
        // reverse on failure.
        return mWorkout != null && mWorkout.isFavorite;
    }

    @Override
    protected void setFavoriteItem() {
        // The flag flips before the background job runs, so the menu updates at once; the
        // AddFavoriteEvent and RemoveFavoriteEvent handlers undo it if the job fails.
        if (NetworkUtils.isConnectivityAvailable()) {
            mWorkout.isFavorite = !mWorkout.isFavorite;
            MyApplication.getInstance().getJobManager().addJobInBackground(WorkoutJob.setFavoriteWorkout(mWorkout, mUserTargetId));
        } else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }

    @Override
    protected void openOptionsBottomSheet() {
        // The sheet lists only the actions allowed for this workout, and each selection is
        // dispatched to the matching private method.
        new WorkoutDialogFragment.Builder(getActivity(), mWorkout.canBeDeleted(mProgramLinked), mWorkout.canBeReported())
                .setOnActionDialogSelectedListener(achoice -> {
                    switch (WorkoutDialogFragment.getAction(achoice)) {
                        case REPORT:
                            reportWorkout();
                            break;
                        case DELETE:
                            deleteWorkout();
                            break;
                        default:
                            break;
                    }
                }).create();
    }

    private void reportWorkout() {
        // The report dialog uses the VIDEO_CLASS report type for every workout. The chosen index
        // is converted to a ContentReportReason and sent only when online.
        new ContentReportDialogFragment.Builder(getActivity(),
                getString(R.string.content_report), ContentReportDialogFragment.ReportType.VIDEO_CLASS)
                .setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onChoiceSelected(final int achoice) {
                        final ContentReportReason report = ContentReportReason.fromInteger(achoice);
                        if (NetworkUtils.isConnectivityAvailable()) {
                            getWebServicesModule().provideRestApiBrowse().reportWorkout(new RestApiBrowse.OnReportWorkoutListener() {
                                        @Override
                                        public void onResult(final RestApiBase.ResultCode aresultCode) {
                                            if (isAdded()) {
                                                // A non-success result code is reported to the user
                                                // as a failure, the same as an exception.
                                                if (aresultCode == RestApiBase.ResultCode.SUCCESS) {
                                                    LogUtils.LOGD(TAG, "Successful to reportWorkout() #" + mWorkout.id + " report#" + report.toString());
                                                    showTipMessage(getString(R.string.content_report_sent_successful));
                                                } else {
                                                    LogUtils.LOGE(TAG, "Failed to reportWorkout() #" + mWorkout.id + " report#" + report.toString());
                                                    showTipMessage(getString(R.string.content_report_sent_failed));
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(final GenericException aexception) {
                                            if (isAdded()) {
                                                LogUtils.LOGE(TAG, "Failed to reportWorkout() #" + mWorkout.id + " report#" + report.toString() + " " + aexception.toString(), aexception);
                                                showTipMessage(getString(R.string.content_report_sent_failed));
                                            }
                                        }
                                    }, mWorkout.id,
                                    report);
                        } else {
                            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
                        }
                    }

                    @Override
                    public void onClearClick() {
                    }

                    @Override
                    public void onCancelClick() {
                    }
                }).create();
    }

    private void deleteWorkout() {
        // Deletion needs confirmation and connectivity. On success a DeleteWorkoutEvent lets other
        // screens drop the workout, and this form exits; on failure it stays open.
        mCurrentDialogFragment = new WeakReference<>(
                new AlertDialogFragment.Builder(getActivity()).setContent(getString(R.string.delete_my_workout_confirmation))
                        .setPositiveButtonText(getString(R.string.delete))
                        .setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
                        .setNegativeButtonText(getString(R.string.no))
                        .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onPositiveClick() {
                                if (NetworkUtils.isConnectivityAvailable()) {
                                    getWebServicesModule().provideRestApiBrowse().deleteWorkout(new RestApiBrowse.OnDeleteWorkoutListener() {
                                        @Override
                                        public void onResult(final RestApiBase.ResultCode aresultCode) {
                                            if (isAdded()) {
                                                if (aresultCode == RestApiBase.ResultCode.SUCCESS) {
                                                    LogUtils.LOGD(TAG, "Successful to deleteWorkout() #" + mWorkout.id);
                                                    EventBus.getDefault().post(new DeleteWorkoutEvent(mWorkout.id));
                                                    exit();
                                                } else {
                                                    LogUtils.LOGE(TAG, "Failed to deleteWorkout() #" + mWorkout.id);
                                                    showTipMessage(getString(R.string.delete_my_workout_failed));
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(final GenericException aexception) {
                                            if (isAdded()) {
                                                LogUtils.LOGE(TAG, "Failed to deleteWorkout() #" + mWorkout.id + " " + aexception.toString(), aexception);
                                                showTipMessage(getString(R.string.delete_my_workout_failed));
                                            }
                                        }
                                    }, mWorkout.id, mUserTargetId);
                                } else {
                                    showErrorMessage(getString(R.string.no_internet_connection_subtitle));
                                }
                            }

                            @Override
                            public void onNegativeClick() {
                            }

                            @Override
                            public void onCancelClick() {
                            }
                        }).create()
        );
    }

    /**
     * Only a failed add is handled: the optimistic favorite flag is reset to false and the menu
     * icon refreshed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final WorkoutJob.AddFavoriteEvent aevent) {
        LogUtils.LOGD(TAG, "AddFavoriteEvent received:");
        if (mWorkout != null && mWorkout.id == aevent.mWorkoutId && !aevent.mIsSuccessful) {
            mWorkout.isFavorite = false;
            refreshStateFavoriteMenuItem();
            showTipMessage(getString(R.string.add_favorite_workout_failed));
        }
    }

    /**
     * Mirror of the add handler: a failed removal restores the favorite flag to true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final WorkoutJob.RemoveFavoriteEvent aevent) {
        LogUtils.LOGD(TAG, "RemoveFavoriteEvent received:");
        if (mWorkout != null && mWorkout.id == aevent.mWorkoutId && !aevent.mIsSuccessful) {
            mWorkout.isFavorite = true;
            refreshStateFavoriteMenuItem();
            showTipMessage(getString(R.string.remove_favorite_workout_failed));
        }
    }

    /**
     * Uses EventBus's default posting thread. Instances showing the same workout close when
     * another instance reports it missing; the reporting instance is skipped by the unique id
     * check because it exits on its own.
     */
    @Subscribe
    public void onEvent(final WorkoutNotFoundEvent aevent) {
        if (aevent.mUniqueId != mUniqueId && aevent.mId == mWorkout.id) {
            LogUtils.LOGD(TAG, "WorkoutNotFoundEvent received:");
            super.exit();
        }
    }

    /**
     * Reloads the workout so unit-dependent values such as energy are shown in the new unit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final RefreshUnitsEvent aevent) {
        LogUtils.LOGD(TAG, "RefreshUnitsEvent received:");
        if (mWorkout != null) {
            getWorkout();
        }
    }

    /**
     * Access rules may have changed with the account type, so parts and buttons are recomputed
     * from the data already held, without a network call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final RefreshUserAccountTypeEvent aevent) {
        LogUtils.LOGD(TAG, "RefreshUserAccountTypeEvent received:");
        if (mWorkout != null) {
            refreshPartsList();
            setBottomBarButtons();
        }
    }

    /**
     * Purchases made from another screen of the same workout unlock this copy too; this instance's
     * own broadcast is ignored because onPurchaseSuccessful has already applied it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final PurchaseWorkoutEvent aevent) {
        LogUtils.LOGD(TAG, "PurchaseWorkoutEvent received:");
        if (aevent.mUniqueId != mUniqueId && mWorkout != null && mWorkout.id == aevent.mWorkoutId) {
            if (mWorkout.purchase != null) {
                mWorkout.setPurchaseSuccessful();
                refreshPartsList();
                setBottomBarButtons();
            }
        }
    }

    /**
     * Reloads only when the program resolved by getProgramId, given the linked program, matches
     * the synchronized program.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final SynchronizeProgramEvent aevent) {
        LogUtils.LOGD(TAG, "SynchronizeProgramEvent received:");
        if (mWorkout != null && mWorkout.getProgramId(mProgramLinked) == aevent.mProgramId) {
            getWorkout();
        }
    }

    /**
     * A deleted live closes the screen; any other live update reloads it, which also restarts the
     * countdown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final RefreshLiveUpdatedEvent aevent) {
        LogUtils.LOGD(TAG, "RefreshLiveUpdatedEvent received");
        if (mWorkout != null && mWorkout.id == aevent.mWorkoutId) {
            if (aevent.mIsDelete) {
                exit();
            } else {
                getWorkout();
            }
        }
    }

    /**
     * Any external order triggers a reload, whatever its content, since purchase state may have
     * changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ExternalOrderEvent aevent) {
        LogUtils.LOGD(TAG, "ExternalOrderEvent received");
        if (mWorkout != null) {
            getWorkout();
        }
    }

    /**
     * A successfully refreshed exercise is patched into the list in place, without reloading the
     * workout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ExerciseJob.RefreshExerciseEvent aevent) {
        LogUtils.LOGD(TAG, "RefreshExerciseEvent received:");
        if (mWorkout != null && aevent.mIsSuccessful) {
            mPartsWorkoutView.updateExercise(aevent.mExercise);
        }
    }

    /**
     * Billing is always enabled, so the in-app purchase path in unlockContent can use the
     * inherited billing manager.
     */
    @Override
    protected boolean isBillingEnable() {
        return true;
    }
}
