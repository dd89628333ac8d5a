/*
 * Shows one training or activity in a detail screen and drives what the user can do with it:
 * start, resume, leave, finish, plan, clone, rename, edit notes, buy, favorite, delete or report
 * it. The static factories pack ids, previews and flags into a Bundle. onViewCreated unpacks them
 * into fields and queues a background fetch, whose GetTrainingEvent result goes to
 * refreshTraining; that method fills the views and rebuilds the bottom bar. Most user actions
 * queue TrainingJob work, and the EventBus events that come back land in the onEvent handlers,
 * which refresh, roll back optimistic changes or close the screen. mTraining, mUserTargetId,
 * mIsUserLogged and mIsReadOnly are read by most methods and decide which buttons and menu actions
 * appear.
 */
package com.nornetia.ui.training;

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
import androidx.fragment.app.FragmentActivity;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.booking.BookingJob;
import com.nornetia.jobs.exercise.ExerciseJob;
import com.nornetia.jobs.newsfeed.NewsFeedJob;
import com.nornetia.jobs.program.ProgramJob;
import com.nornetia.jobs.training.BaseTrainingJob;
import com.nornetia.jobs.training.TrainingJob;
import com.nornetia.jobs.util.PurchaseJob;
import com.nornetia.model.Author;
import com.nornetia.model.ContentReportReason;
import com.nornetia.model.ContentState;
import com.nornetia.model.EnergyUnits;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.booking.BookingPreview;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.model.training.AddTrainingRequestParams;
import com.nornetia.model.training.Training;
import com.nornetia.model.training.TrainingLeaderBoardResume;
import com.nornetia.model.training.TrainingPartType;
import com.nornetia.model.training.TrainingPreview;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserCompact;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiTraining;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.activity.wizard.ActivityWizardActivity;
import com.nornetia.ui.adapter.ItemPartsFormAdapter;
import com.nornetia.ui.booking.BookingForm;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.dialog.ContentReportDialogFragment;
import com.nornetia.ui.dialog.ListDialogFragment;
import com.nornetia.ui.dialog.PurchaseBottomSheetDialogFragment;
import com.nornetia.ui.dialog.TextDialogFragment;
import com.nornetia.ui.dialog.TrainingDialogFragment;
import com.nornetia.ui.dialog.TrainingNameInputFilter;
import com.nornetia.ui.event.CloseActivitiesEvent;
import com.nornetia.ui.event.DeleteNewsFeedEvent;
import com.nornetia.ui.event.DeleteWorkoutEvent;
import com.nornetia.ui.event.EmailValidationEvent;
import com.nornetia.ui.event.PurchaseProgramEvent;
import com.nornetia.ui.event.PurchaseWorkoutEvent;
import com.nornetia.ui.event.RefreshBookingUpdatedEvent;
import com.nornetia.ui.event.RefreshDiaryDieteticEvent;
import com.nornetia.ui.event.RefreshDiaryTrainingEvent;
import com.nornetia.ui.event.RefreshLiveUpdatedEvent;
import com.nornetia.ui.event.RefreshNoteEditionEvent;
import com.nornetia.ui.event.RefreshTrainingEvent;
import com.nornetia.ui.event.RefreshUnitsEvent;
import com.nornetia.ui.event.RefreshUserAccountTypeEvent;
import com.nornetia.ui.event.RefreshWorkoutEvent;
import com.nornetia.ui.event.SelectMainNavItemEvent;
import com.nornetia.ui.event.SynchronizeProgramEvent;
import com.nornetia.ui.event.TrainingNotAccessibleEvent;
import com.nornetia.ui.event.TrainingNotFoundEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.generic.GenericItemsListFragment;
import com.nornetia.ui.main.MainActivity;
import com.nornetia.ui.newsfeed.NewsFeedDetailsActivity;
import com.nornetia.ui.premium.PremiumFragment;
import com.nornetia.ui.program.ProgramForm;
import com.nornetia.ui.util.MultiWSCallsFilter;
import com.nornetia.ui.widget.ToastWrapper;
import com.nornetia.ui.widget.editor.NoteEditorFragment;
import com.nornetia.ui.widget.form.ContentFormFragment;
import com.nornetia.ui.widget.slice.SliceBasedOnProgram;
import com.nornetia.ui.widget.slice.SliceCreatedBy;
import com.nornetia.ui.widget.slice.SliceImpactedMuscles;
import com.nornetia.ui.widget.slice.SliceInfoBar;
import com.nornetia.ui.widget.slice.SliceMessage;
import com.nornetia.ui.widget.slice.SlicePartsWorkoutList;
import com.nornetia.ui.widget.text.BackgroundLabelTextView;
import com.nornetia.ui.widget.youtube.PlayYoutubeVideoEvent;
import com.nornetia.ui.wizard.plan.PlanWizardActivity;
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
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.joda.time.Days;

public class TrainingForm extends ContentFormFragment {
    /**
     * Argument keys read back in onViewCreated and refreshTraining. The keys "user_preview",
     * "plan_date" and "notif_id" are written as literals inside createBundle instead of constants,
     * so a rename must change both the writer and the reader.
     */
    public static final String BUNDLE_KEY_TRAINING = "training";
    public static final String BUNDLE_KEY_TRAINING_ID = "training_id";
    public static final String BUNDLE_KEY_TRAINING_NAME = "training_name";
    public static final String BUNDLE_KEY_TRAINING_DATE = "training_date";
    public static final String BUNDLE_KEY_TRAINING_PREVIEW = "training_preview";
    /**
     * Name this form adds to the CloseActivitiesEvent it posts and looks for in the ones it
     * receives, so a close request can target instances of this form only.
     */
    public static final String NAME = "TrainingForm";
    public static final String BUNDLE_KEY_LIVE_URL = "live_url";
    public static final String BUNDLE_KEY_SHOW_PURCHASE_DIALOG = "show_purchase_dialog";
    public static final String BUNDLE_KEY_USER_TARGET_ID = "user_target_id";

    private static final String TAG = LogUtils.makeLogTag(TrainingForm.class);
    /**
     * Key given to mMultiWSCallsFilter so that getTraining requests are throttled as one call
     * type, whichever event or button triggered them.
     */
    private static final int GET_TRAINING_CALL = 1;

    /**
     * Index of the exercise part the runner should open on. A tapped row in the parts list sets
     * it, and the bottom bar start and resume buttons reset it to 0 before launching.
     */
    private int mPartIndexToSelect = 0;

    /**
     * Null until the arguments carry a preview or the first fetch succeeds. Handlers that check
     * mTraining != null can safely run before the data arrives; the others assume a loaded
     * training.
     */
    private Training mTraining;
    /**
     * Known from the arguments before any fetch, so it is the value used to request the training
     * and to match incoming GetTrainingEvent, RefreshTrainingEvent and UpdateTrainingEvent
     * results.
     */
    private String mTrainingId;
    /**
     * Last name confirmed by refreshTraining. An optimistic rename changes only mTraining.name, so
     * a failed UpdateTrainingEvent can restore the title from this field.
     */
    private String mTrainingName;
    /**
     * Notes text before the latest edit, kept so a failed notes update can put the old text back.
     */
    private String mPreviousTrainingDescription;
    private ContentState mPreviousTrainingState;
    /**
     * Set in refreshTraining; true only when the training is read-only for mUser and no target
     * user is set, exactly -1.
     */
    private boolean mIsReadOnly;

    /** Training title */
    private AppCompatTextView mTitleTextView;

    /** Training state */
    private BackgroundLabelTextView mStateTextView;

    /** Live indication */
    private View mLiveIndicationRoot;
    private AppCompatTextView mLiveIndicationTextView;
    /**
     * Drives the live or booking countdown label. It is cancelled before a new one starts in
     * refreshTraining and again in exit, so ticks stop touching views once the screen closes.
     */
    private CountDownTimer mCountDownTimer;

    /** Workout */
    private SliceBasedOnProgram mBasedOnView;
    private SliceInfoBar mCharacteristicsView;
    private AppCompatTextView mDescriptionTextView;
    private ChipGroup mTagsView;
    private SliceCreatedBy mCreatedByView;
    private SlicePartsWorkoutList mPartsWorkoutView;
    private SliceImpactedMuscles mImpactedMuscles;
    private SliceMessage mNotesView;

    /**
     * User whose training is shown: taken from the "user_preview" argument, or the logged user
     * when that argument is absent.
     */
    private UserCompact mUser;

    /**
     * True when mUser has the logged user's id. Together with mUserTargetId > 0, it unlocks the
     * owner-only actions.
     */
    private boolean mIsUserLogged;

    /**
     * Date passed in "plan_date", offered as the default date when planning. refreshTraining
     * replaces it with today when it lies in the past for a body-building training.
     */
    private String mOriginalPlanDate;

    /**
     * -1 means no target user; a positive id means the screen acts for that user, and every
     * TrainingJob receives it. Most checks test > 0, while mIsReadOnly tests == -1.
     */
    private long mUserTargetId = -1;

    private boolean mShowPurchaseDialog;

    /**
     * Throttles repeated web-service calls by key, so bursts of refresh events do not queue
     * several identical fetches.
     */
    private final MultiWSCallsFilter mMultiWSCallsFilter = new MultiWSCallsFilter(1000);

    /**
     * Registered in a field initializer, as registerForActivityResult must run before the fragment
     * is created. The plan wizard opened by planTraining() reports its result through this
     * launcher.
     */
    ActivityResultLauncher<Intent> mPlanTrainingActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // A cancelled wizard is ignored. Only RESULT_OK continues, and it needs the
                    // "plan_result" extra with the chosen date to go on into planTraining(params).
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent intent = result.getData();
                        AddTrainingRequestParams trainingRequestParams =
                                intent.getParcelableExtra("plan_result");
                        planTraining(trainingRequestParams);
                    }
                }
            });

    /**
     * Convenience overload without a live URL. Both public overloads take the date as epoch
     * milliseconds.
     */
    public static void startTraining(FragmentActivity activity, String trainingID, String trainingName, long trainingDate,
            long userTargetId) {
        startTraining(activity, trainingID, trainingName, trainingDate, null, userTargetId);
    }

    public static void startTraining(FragmentActivity activity, String trainingID, String trainingName, long trainingDate,
            String liveUrl, long userTargetId) {
        // Wraps the milliseconds in a DateTime and passes a null server-date string, so the
        // private method always takes the DateTime branch when reached from here.
        startTraining(activity, trainingID, trainingName, null, new DateTime(trainingDate), liveUrl, userTargetId);
    }

    private static void startTraining(FragmentActivity activity, String trainingID, String trainingName, String date,
            DateTime dateTime, String liveUrl, long userTargetId) {
        // The navigation event below is posted even without an activity, so the diary can still
        // move to the training's day.
        if (activity != null) {
            UIUtils.startActivityFade(activity, GenericActivity.newInstance(
                    GenericActivity.GenericType.TRAINING, createBundle(trainingID, trainingName, liveUrl, userTargetId)));
        }
        // Asks the main screen to show the diary at the training's day. The date string wins when
        // given; otherwise the DateTime's millis are used.
        EventBus.getDefault().post(new SelectMainNavItemEvent(MainActivity.NAV_ITEM_DIARY,
                date != null ? TimeUnits.dateServerToDateTime(date).getMillis() : dateTime.getMillis(),
                1, 2));
    }

    /**
     * The createBundle overloads chain down to two builders. Any value not given falls back to a
     * default: no user, null live URL, no purchase dialog, -1 for the notification id and -1 for
     * the target user.
     */
    public static Bundle createBundle(String trainingID, String trainingName) {
        return createBundle(trainingID, trainingName, (String) null);
    }

    public static Bundle createBundle(String trainingID, String trainingName, long userTargetId) {
        return createBundle(trainingID, trainingName, (String) null, userTargetId);
    }

    public static Bundle createBundle(String trainingID, String trainingName, String liveUrl) {
        return createBundle(null, trainingID, trainingName, false, -1, liveUrl);
    }

    public static Bundle createBundle(String trainingID, String trainingName, String liveUrl, long userTargetId) {
        return createBundle(null, trainingID, trainingName, false, -1, liveUrl, userTargetId);
    }

    public static Bundle createBundle(String trainingID, String trainingName, boolean showPurchaseDialog) {
        return createBundle(null, trainingID, trainingName, showPurchaseDialog, -1);
    }

    /**
     * Preview-based bundles let the form show a training from a list item before the fetch. The
     * plan date is optional.
     */
    public static Bundle createBundle(UserCompact user, TrainingPreview training, String date) {
        return createBundle(user, training, date, -1);
    }

    public static Bundle createBundle(UserCompact user, TrainingPreview training, String date, long userTargetId) {
        Bundle bundle = new Bundle();
        // The preview and user are stored as marshalled bytes, and onViewCreated unmarshalls them
        // with the matching CREATOR. The presence of BUNDLE_KEY_TRAINING_PREVIEW is what selects
        // the preview branch there.
        bundle.putByteArray(BUNDLE_KEY_TRAINING_PREVIEW, ParcelableUtils.marshall(training));
        bundle.putLong(BUNDLE_KEY_USER_TARGET_ID, userTargetId);
        // Marshals a fresh UserCompact built from the given user rather than the caller's
        // instance.
        bundle.putByteArray("user_preview", ParcelableUtils.marshall(new UserCompact(user)));

        // An empty or null date adds no "plan_date" key, so onViewCreated leaves mOriginalPlanDate
        // unset and planTraining() opens the wizard without a preset date.
        if (!TextUtils.isEmpty(date)) {
            bundle.putString("plan_date", date);
        }
        return bundle;
    }

    public static Bundle createBundle(UserCompact user, TrainingPreview training) {
        return createBundle(user, training, -1);
    }

    public static Bundle createBundle(UserCompact user, TrainingPreview training, long userTargetId) {
        return createBundle(user, training, null, userTargetId);
    }

    public static Bundle createBundle(UserCompact user, String trainingID, String trainingName, long notifID) {
        return createBundle(user, trainingID, trainingName, false, notifID);
    }

    private static Bundle createBundle(UserCompact user, String trainingID, String trainingName, boolean showPurchaseDialog, long notifID) {
        return createBundle(user, trainingID, trainingName, showPurchaseDialog, notifID, null);
    }

    private static Bundle createBundle(UserCompact user, String trainingID, String trainingName, boolean showPurchaseDialog,
            long notifID, String liveUrl) {
        return createBundle(user, trainingID, trainingName, showPurchaseDialog, notifID, liveUrl, -1);
    }

    /**
     * Base builder for id-based bundles. Every key is written, even when its value is null or -1,
     * so the getters in onViewCreated always find an entry except "user_preview".
     */
    private static Bundle createBundle(UserCompact user, String trainingID, String trainingName, boolean showPurchaseDialog,
            long notifID, String liveUrl, long userTargetId) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_TRAINING_ID, trainingID);
        bundle.putString(BUNDLE_KEY_TRAINING_NAME, trainingName);
        bundle.putString(BUNDLE_KEY_LIVE_URL, liveUrl);
        bundle.putLong(BUNDLE_KEY_USER_TARGET_ID, userTargetId);
        bundle.putLong("notif_id", notifID);
        bundle.putBoolean(BUNDLE_KEY_SHOW_PURCHASE_DIALOG, showPurchaseDialog);

        // With no user, "user_preview" is left out and onViewCreated falls back to the logged
        // user.
        if (user != null) {
            bundle.putByteArray("user_preview", ParcelableUtils.marshall(new UserCompact(user)));
        }
        return bundle;
    }

    /**
     * Standard fragment factory: the bundle becomes the arguments that onViewCreated and
     * refreshTraining read.
     */
    public static TrainingForm newInstance(Bundle bundle) {
        TrainingForm fragment = new TrainingForm();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getChildFormLayoutResource() {
        return R.layout.training_form;
    }

    @Override
    protected void bindChildForm(View view) {
        // Caches the child layout's views in fields; refreshTraining and the click handlers write
        // into them directly without further lookups.
        mTitleTextView = (AppCompatTextView) view.findViewById(R.id.title);
        mStateTextView = (BackgroundLabelTextView) view.findViewById(R.id.state);

        mLiveIndicationRoot = view.findViewById(R.id.live_indication_root);
        mLiveIndicationTextView = (AppCompatTextView) view.findViewById(R.id.live_indication);

        mBasedOnView = (SliceBasedOnProgram) view.findViewById(R.id.based_on);
        mCharacteristicsView = (SliceInfoBar) view.findViewById(R.id.characteristics);
        mDescriptionTextView = (AppCompatTextView) view.findViewById(R.id.description);
        mTagsView = (ChipGroup) view.findViewById(R.id.tags);
        mCreatedByView = (SliceCreatedBy) view.findViewById(R.id.created_by);
        mPartsWorkoutView = (SlicePartsWorkoutList) view.findViewById(R.id.parts);
        mImpactedMuscles = (SliceImpactedMuscles) view.findViewById(R.id.muscles);
        mNotesView = (SliceMessage) view.findViewById(R.id.notes);
    }

    @Override
    protected View.OnClickListener getOnClickRetryConnectionListener() {
        // Retry re-fetches with a connectivity check and without the waiting popup, the same
        // request startDataLoading makes.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTraining(mTrainingId, true, false);
            }
        };
    }

    @Override
    protected View.OnClickListener getOnClickButtonListener() {
        return getOnClickRetryConnectionListener();
    }

    @Override
    protected void startDataLoading() {
        // Initial load: checks connectivity, no popup. The result arrives as a GetTrainingEvent.
        getTraining(mTrainingId, true, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Arguments are unpacked into fields before super.onViewCreated and before the first
        // fetch, so both see the id, user and target already set.
        final Bundle bundle = getArguments();
        mShowPurchaseDialog = bundle.getBoolean(BUNDLE_KEY_SHOW_PURCHASE_DIALOG, false);
        mUserTargetId = bundle.getLong(BUNDLE_KEY_USER_TARGET_ID, -1);

        // With a preview, mTraining is built from it right away and the id and name come from it.
        // Without one, only the id and name from the arguments are known until the fetch returns.
        if (bundle.containsKey(BUNDLE_KEY_TRAINING_PREVIEW)) { // Training preview
            TrainingPreview trainingPreview =
                    ParcelableUtils.unmarshall(bundle.getByteArray(BUNDLE_KEY_TRAINING_PREVIEW), TrainingPreview.CREATOR);
            mTraining = new Training(trainingPreview);
            mTrainingId = mTraining.getId();
            mTrainingName = mTraining.getName();
        } else { // Basic training
            mTrainingId = bundle.getString(BUNDLE_KEY_TRAINING_ID);
            mTrainingName = bundle.getString(BUNDLE_KEY_TRAINING_NAME);
        }

        // An explicit user wins; otherwise the screen shows the logged user's own training.
        if (bundle.containsKey("user_preview")) {
            mUser = ParcelableUtils.unmarshall(bundle.getByteArray("user_preview"), UserCompact.CREATOR);
        } else {
            mUser = User.getLoggedUser();
        }

        // Only a bundle built with a non-empty date has this key.
        if (bundle.containsKey("plan_date")) {
            mOriginalPlanDate = bundle.getString("plan_date");
        }
        // Needs mUser set above. For a preview bundle passed a copy of the logged user, this is
        // still true because only the ids are compared.
        mIsUserLogged = mUser.id == User.getLoggedUser().id;

        super.onViewCreated(view, savedInstanceState);
        // Asks other open instances of this form, matched by NAME and a different mUniqueId, to
        // close themselves; the matching rule lives in onEvent(CloseActivitiesEvent).
        EventBus.getDefault().post(new CloseActivitiesEvent(mUniqueId, mTrainingId, -1L, new String[]{NAME}));

        setHasOptionsMenu(true);
        setTitle(mTrainingName);
        mTitleTextView.setText(mTrainingName);
        // LinkMovementMethod makes links inside the HTML description that refreshTraining sets
        // clickable.
        mDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mPartsWorkoutView.setHeader(getString(R.string.exercises));

        // Tapping the notes slice opens the editor only when the training allows note editing;
        // otherwise the slice is display only.
        mNotesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mTraining.canEditNote) {
                    openNotes(false);
                }
            }
        });


        mBasedOnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A viewer who is neither the owner nor acting for a target opens the program the
                // training came from, or the planned copy when canShowPlannedProgram allows it.
                // With no source program, nothing opens. The owner or a target viewer always opens
                // the planned program with the logged user.
                if (mMultiClicksFilter.isClickEnable()) {
                    if (!mIsUserLogged && mUserTargetId <= 0) {
                        if (mTraining.program.source != null) {
                            if (mTraining.canShowPlannedProgram) {
                                UIUtils.startActivityFade(TrainingForm.this, GenericActivity.newInstance(
                                        GenericActivity.GenericType.PROGRAM, ProgramForm.createBundle(mTraining.program,
                                                mUser, true, mUserTargetId)));
                            } else {
                                UIUtils.startActivityFade(TrainingForm.this, GenericActivity.newInstance(
                                        GenericActivity.GenericType.PROGRAM, ProgramForm.createBundle(mTraining.program.source, mUserTargetId)));
                            }
                        }
                    } else {
                        UIUtils.startActivityFade(TrainingForm.this, GenericActivity.newInstance(
                                GenericActivity.GenericType.PROGRAM, ProgramForm.createBundle(mTraining.program, User.getLoggedUser(),
                                        true, mUserTargetId)));
                    }
                }
            }
        });

        // Data loading starts last, after the listeners are in place, so a quick response finds
        // the views ready.
        startDataLoading();
    }

    /**
     * Opens the note editor under this form's mUniqueId. The edited text comes back as a
     * RefreshNoteEditionEvent carrying the same id, which saves it. isForceEditMode is passed
     * through to the editor bundle.
     */
    private void openNotes(boolean isForceEditMode) {
        if (mMultiClicksFilter.isClickEnable()) {
            UIUtils.startActivityFade(TrainingForm.this,
                    GenericActivity.newInstance(GenericActivity.GenericType.NOTE_EDITION,
                            NoteEditorFragment.createBundle(mUniqueId, getString(R.string.my_notes),
                                    "", mTraining.description, getString(R.string.activity_notes_hint), 1000, false,
                                    isForceEditMode)));
        }
    }

    @Override
    public void exit() {
        // The countdown is stopped and dropped before leaving, so onTick and onFinish no longer
        // run for a closed screen.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        super.exit();
    }

    @Override
    protected boolean isBillingEnable() {
        return true;
    }

    /**
     * Handles only the SKU that belongs to this training. It unlocks the content locally, rebuilds
     * the parts list and bottom bar, and tells other screens about the purchase. Those screens
     * ignore the event when it carries this form's mUniqueId.
     */
    @Override
    protected void onPurchaseSuccessful(String SKU) {
        if (mTraining.getPurchase() != null && StringUtils.equals(mTraining.getPurchase().sku, SKU)) {
            mTraining.setPurchaseSuccessful();
            refreshPartsList();
            setBottomBarButtons();

            if (mTraining.program != null) {
                // A training from a program reports the program source id; otherwise a training
                // with a source workout reports the workout id.
                EventBus.getDefault().post(new PurchaseProgramEvent(mUniqueId, mTraining.program.source.id));
            } else if (mTraining.source != null) {
                EventBus.getDefault().post(new PurchaseWorkoutEvent(mUniqueId, mTraining.source.id));
            }

            showTipMessage(getString(R.string.purchase_successful));
        }
    }

    /**
     * checkConnectivity false skips the connectivity test, as the live-update handler does.
     * showPopup shows the waiting popup, which the GetTrainingEvent handler later removes with
     * destroyCurrentDialog.
     */
    private void getTraining(String trainingID, boolean checkConnectivity, boolean showPopup) {
        if (!checkConnectivity || isConnectivityAvailable()) {
            // Calls rejected by the throttle are dropped silently, so no popup is shown for them.
            if (mMultiWSCallsFilter.isCallEnable(GET_TRAINING_CALL)) {
                if (showPopup) {
                    showWaitingPopup();
                }
                MyApplication.getInstance().getJobManager().addJobInBackground(
                        TrainingJob.getTraining(mUser, trainingID, mUserTargetId));
            }
        }
    }

    private void updateActivity() {
        // Opens the activity wizard for this training in edit mode, the same wizard the Finish
        // button opens with its finishing flag set.
        Bundle bundle = ActivityWizardActivity.createBundle(mUniqueId, mTraining, false, mUserTargetId);
        UIUtils.startActivityFade(TrainingForm.this, ActivityWizardActivity.newInstance(bundle));
    }

    private void renameTraining() {
        // The rename dialog accepts 3 to 60 characters filtered by TrainingNameInputFilter,
        // pre-filled with the current name. The dialog is kept in mCurrentDialogFragment so
        // destroyCurrentDialog can dismiss it.
        final TextDialogFragment.Builder builder = new TextDialogFragment.Builder(getActivity());
        mCurrentDialogFragment = new WeakReference<>(
                builder.setTitle(getString(R.string.training_name))
                        .setTextHint(getString(R.string.training_name_hint))
                        .setMaxChars(60)
                        .setMinChars(3)
                        .setFormatInputFilter(new TrainingNameInputFilter())
                        .setText(mTraining.getName())
                        .setErrorMinCharsResId(R.string.error_training_name_too_short)
                        .setOnActionDialogSelectedListener(new TextDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onPositiveClick(String text) {
                                if (NetworkUtils.isConnectivityAvailable()) {
                                    // Optimistic rename: the model and title change at once, while
                                    // mTrainingName keeps the old value. If the server rejects the
                                    // change, the workout branch of the UpdateTrainingEvent
                                    // handler restores the old name from mTrainingName.
                                    mTraining.name = text;
                                    mTitleTextView.setText(mTraining.name);
                                    setSubtitle(mTraining.name);
                                    MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.updateTrainingName(
                                            mTraining, mTraining.name, mUserTargetId));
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
                        })
                        .create());
    }

    private void planTraining() {
        if (((mIsUserLogged || mUserTargetId > 0) && mTraining.state == ContentState.TODO)) {
            UIUtils.startActivityForResultFade(this, PlanWizardActivity.newInstance(2,
                    mTraining.date, mTraining.datetime, true,
                    mTraining.activityType != null ? mTraining.activityType.id : null), mPlanTrainingActivityResultLauncher);
        } else {
            // Body-building, cross-training and video classes that cannot be planned must be
            // unlocked first; other activity types skip this gate.
            if ((mTraining.isCrossTraining() || mTraining.isBodyBuildingTraining() || mTraining.isVideoClass())
                    && !mTraining.canPlan) {
                unlockContent();
            } else {
                if (!TextUtils.isEmpty(mOriginalPlanDate)) {
                    UIUtils.startActivityForResultFade(this, PlanWizardActivity.newInstance(2,
                            mOriginalPlanDate, null, false,
                            mTraining.activityType != null ? mTraining.activityType.id : null), mPlanTrainingActivityResultLauncher);
                } else {
                    UIUtils.startActivityForResultFade(this,
                            PlanWizardActivity.newInstance(
                                    2,
                                    mTraining.activityType != null ? mTraining.activityType.id : null),
                            mPlanTrainingActivityResultLauncher);
                }
            }
        }
    }

    /**
     * Takes the date chosen in the plan wizard and either moves this training or clones it. An
     * update moves the existing training; anything else creates a copy.
     */
    private void planTraining(AddTrainingRequestParams trainingRequestParams) {
        if (mTraining != null && mUser != null) {
            trainingRequestParams.activityTypeId = mTraining.activityType != null ? mTraining.activityType.id : null;

            ContentState state = null;
            // Only plain activities dated in the past are saved as FINISHED. For example, a run
            // planned for yesterday is recorded as done, while a cross-training dated yesterday
            // keeps state null here and is decided in cloneTraining.
            if (!mTraining.isBodyBuildingTraining() && !mTraining.isCrossTraining()
                    && !mTraining.isVideoClass()
                    && TimeUnits.isPastFromNow(trainingRequestParams.datetime, trainingRequestParams.date)) {
                state = ContentState.FINISHED;
            }

            if (trainingRequestParams.isUpdate) {
                if (NetworkUtils.isConnectivityAvailable()) {
                    showWaitingPopup();
                    MyApplication.getInstance().getJobManager().addJobInBackground(
                            TrainingJob.updateTrainingDate(mTraining, trainingRequestParams.date,
                                    trainingRequestParams.datetime, state, mUserTargetId));
                    // The bottom bar is rebuilt right after queuing the date change, before the
                    // server answers; the UpdateTrainingEvent refresh rebuilds it again.
                    setBottomBarButtons();
                } else {
                    showErrorMessage(getString(R.string.no_internet_connection_subtitle));
                }
            } else {
                if (mTraining.isBodyBuildingTraining() || mTraining.isCrossTraining()
                        || mTraining.isVideoClass()) {
                    // Workout clones are built from this training's numeric id. The state and
                    // activity type are cleared because cloneTraining(params, state) sets the
                    // state and the job copies the rest.
                    trainingRequestParams.trainingId = Long.toString(mTraining.id);
                    trainingRequestParams.state = null;
                    trainingRequestParams.activityTypeId = null;
                } else {
                    trainingRequestParams.state = state == ContentState.FINISHED ? ContentState.FINISHED : ContentState.TODO;
                }
                cloneTraining(trainingRequestParams);
            }
        }
    }

    private void cloneTraining(final AddTrainingRequestParams trainingRequestParams) {
        if (!mTraining.isBodyBuildingTraining()) {
            if (TimeUnits.isNow(trainingRequestParams.datetime, trainingRequestParams.date)) {
                // The confirmation dialog is posted to the view's message queue so it is built on
                // a later main-thread turn. This dialog is not stored in mCurrentDialogFragment.
                mDescriptionTextView.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                        new WeakReference<>(
                                builder.setContent(getString(mTraining.isCrossTraining()
                                        ? R.string.training_finish_confirmation
                                        : R.string.activity_finish_confirmation))
                                        .setPositiveButtonText(getString(R.string.content_todo))
                                        .setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
                                        .setNegativeButtonText(getString(mTraining.isCrossTraining()
                                                ? R.string.training_finalized
                                                : R.string.activity_finalized))
                                        .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                                            @Override
                                            public void onPositiveClick() {
                                                cloneTraining(trainingRequestParams, ContentState.TODO);
                                            }

                                            @Override
                                            public void onNegativeClick() {
                                                cloneTraining(trainingRequestParams, ContentState.FINISHED);
                                            }

                                            @Override
                                            public void onCancelClick() {
                                            }
                                        })
                                        .create());
                    }
                });
            } else if (TimeUnits.isPastFromNow(trainingRequestParams.datetime, trainingRequestParams.date)) {
                cloneTraining(trainingRequestParams, ContentState.FINISHED);
            } else {
                cloneTraining(trainingRequestParams, ContentState.TODO);
            }
        } else {
            cloneTraining(trainingRequestParams, ContentState.TODO);
        }
    }

    /**
     * Plain activities are recreated field by field through cloneActivity. Workout types go
     * through cloneTraining with the request params. Both answers return as an AddTrainingEvent
     * tagged with mUniqueId.
     */
    private void cloneTraining(AddTrainingRequestParams trainingRequestParams, ContentState state) {
        if (NetworkUtils.isConnectivityAvailable()) {
            showWaitingPopup();
            if (!mTraining.isCrossTraining() && !mTraining.isBodyBuildingTraining()
                    && !mTraining.isVideoClass()) {
                MyApplication.getInstance().getJobManager().addJobInBackground(
                        TrainingJob.cloneActivity(mUniqueId, trainingRequestParams.datetime,
                                trainingRequestParams.date, mTraining.activityType.id, mTraining.name, mTraining.duration,
                                mTraining.distance, mTraining.isMeters, mTraining.nbSteps, mTraining.energy, mTraining.description,
                                state, mUserTargetId));
            } else {
                // The state from the dialog or date check overrides whatever planTraining(params)
                // set earlier.
                trainingRequestParams.state = state;
                MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.cloneTraining(
                        mUniqueId, trainingRequestParams, mUserTargetId));
            }
        } else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }

    private void refreshTraining(Training training, boolean skipLiveUrl) {
        refreshTraining(training, skipLiveUrl, false);
    }

    /**
     * Central refresh: it stores the training and redraws every slice. Any exception is logged and
     * reported, and adviseDataTreatment(false) then puts the form back into its failed-load state
     * instead of leaving half-filled views. The rename flag is accepted but not read here.
     */
    private void refreshTraining(Training training, boolean skipLiveUrl, boolean rename) {
        mTraining = training;

        try {
            // Recomputed on every refresh because the training's own read-only rule can change
            // between fetches.
            mIsReadOnly = mTraining != null ? mTraining.isReadOnly(mUser) && mUserTargetId == -1 : false;

            mTrainingName = mTraining.getName();
            mTitleTextView.setText(mTrainingName);
            setTitle(mTrainingName);
            UIUtils.setAbstractItemState(mTraining, mStateTextView, getContext());

            // A body-building training reached with a past plan date gets today's date as its
            // planning default, so the wizard does not propose a past day.
            if (!TextUtils.isEmpty(mOriginalPlanDate) && mTraining.isBodyBuildingTraining()
                    && TimeUnits.isPast(mOriginalPlanDate)) {
                mOriginalPlanDate = TimeUnits.dateTimeToDateServer(DateTime.now());
            }

            // Any running countdown is cancelled before a possible new one, so two timers never
            // write to the same label.
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            boolean liveIndicationVisible = false;
            if (mTraining.isLive() || mTraining.isBooking()) {
                // Booking trainings count down to their own datetime, live ones to the live start
                // time. For example, a live class starting in five minutes gives 300000 ms, which
                // the timer then counts down in 1000 ms ticks.
                final long millisUntilStart = mTraining.isBooking() ? (mTraining.datetime.getMillis() - DateTime.now().getMillis())
                        : (mTraining.getLiveDateTime().getMillis() - DateTime.now().getMillis());
                if (millisUntilStart <= DateTime.now().getMillis() + HelpUtils.toInt(mTraining.duration) * 1000L) {
                    mCountDownTimer = new CountDownTimer(millisUntilStart, 1000) {
                        @Override
                        public void onTick(long l) {
                            if (getContext() != null && mTraining != null) {
                                String indication = HelpUtils.getLiveStartingInfo(mTraining.isBooking()
                                        ? mTraining.datetime : mTraining.getLiveDateTime(), l, getContext());
                                mLiveIndicationTextView.setText(UIUtils.formatIndication(indication.toLowerCase(),
                                        R.color.live_in_waiting, UIUtils.getDpAsPixels(24),
                                        mTraining.isBooking() ? R.drawable.ic_calendar : R.drawable.ic_rss_feed, getContext()));
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (getContext() != null && mTraining != null) {
                                mLiveIndicationTextView.setText(UIUtils.formatIndication(
                                        getString(R.string.started).toLowerCase(),
                                        mTraining.isBooking() ? android.R.color.white
                                                : R.color.live_started, UIUtils.getDpAsPixels(24),
                                        mTraining.isBooking() ? R.drawable.ic_calendar : R.drawable.ic_rss_feed, getContext()));
                                setBottomBarButtons();
                            }
                        }
                    }.start();
                    liveIndicationVisible = true;
                }
            }
            // The label stays hidden for trainings that are neither live nor booked.
            mLiveIndicationRoot.setVisibility(liveIndicationVisible ? View.VISIBLE : View.GONE);

            // A null duration shows "-". Otherwise the value is read as seconds; for example, a
            // duration of 3600 is formatted as one hour with units.
            mCharacteristicsView.setInfo(R.id.characteristic_duration, getString(R.string.duration),
                    mTraining.duration == null ? "-"
                            : TimeUnits.secondsToHHMMSSWithUnits(HelpUtils.toInt(mTraining.duration),
                            false,false, true), R.drawable.ic_time);

            // Tutorials show no energy entry. Otherwise a null energy shows "-" and any other
            // value is formatted in the user's current energy unit.
            if (!mTraining.isTutorial()) {
                mCharacteristicsView.setInfo(R.id.characteristic_energy, EnergyUnits.getCurrentEnergyUnit().toString(),
                        mTraining.energy != null ? EnergyUnits.toString(mTraining.energy, true) : "-", R.drawable.ic_energy);
            }

            mCharacteristicsView.setInfo(R.id.characteristic_type, getString(R.string.type),
                    mTraining.getActivityName(), R.drawable.ic_activity);

            refreshBasedOnProgram();
            setImages(mTraining.getImageUri());
            mDescriptionTextView.setText(CompatUtils.fromHtml(mTraining.getPreview()));
            // The description slice is hidden when the preview text is empty, so an empty HTML
            // block takes no space.
            mDescriptionTextView.setVisibility(!TextUtils.isEmpty(mTraining.getPreview()) ? View.VISIBLE : View.GONE);
            setTags(mTraining.getTags(), mTagsView, null);

            // A listed instructor is shown as "animated by". Without one, the training's author is
            // shown, titled "animated by" for bookings and "created by" otherwise.
            Author author = mTraining.getInstructor();
            String title = getString(R.string.animated_by_someone);
            if (author == null) {
                author = mTraining.author;
                title = getString(mTraining.isBooking() ? R.string.animated_by_someone : R.string.created_by_someone);
            }
            mCreatedByView.setTitle(title);
            mCreatedByView.setAuthor(author, this);

            // Notes show only outside one white-label build, when the training allows notes and it
            // is not a booking.
            if (!HelpUtils.isAppartFitnessWhiteLabel() && mTraining.canShowNote && !mTraining.isBooking()) {
                mNotesView.setVisibility(View.VISIBLE);

                refreshNotes(mTraining.description);
            } else {
                mNotesView.setVisibility(View.GONE);
            }

            mImpactedMuscles.setMuscles(mTraining.musclesImages, mTraining.muscles, this);
            // The parts list and bottom bar depend on canView, state and type, so they are rebuilt
            // after every data change; adviseDataTreatment(true) then marks the load as
            // successful.
            refreshPartsList();
            setBottomBarButtons();
            adviseDataTreatment(true);
            if (!skipLiveUrl) {
                Bundle arguments = getArguments();
                String liveUrl = arguments.getString(BUNDLE_KEY_LIVE_URL);
                if (!TextUtils.isEmpty(liveUrl)) {
                    if (mTraining.isLive() && StringUtils.equals(liveUrl, mTraining.getLiveUrl())
                            && mTraining.state == ContentState.TODO) {
                            // The argument is cleared before launching, so a later refresh of this
                            // same fragment does not join the class a second time.
                            arguments.putString(BUNDLE_KEY_LIVE_URL, null);

                        startResumeTrainingToday(true, true, false);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "refreshWorkout() failed: ", e);
            CrashlyticsUtils.log(TAG, e);
            adviseDataTreatment(false);
        }
    }

    private void refreshNotes(String notes) {
        // An editable empty note shows the hint text as a prompt; otherwise the note itself is
        // shown, even when empty.
        mNotesView.setMessage(getString(R.string.notes), mTraining.canEditNote && TextUtils.isEmpty(
                notes) ? getString(R.string.activity_notes_hint) : notes);
    }

    private void refreshPartsList() {
        // The ternary covers the whole && expression: setExercises runs only for viewable
        // body-building or cross-training, and its return value decides visibility. Every other
        // case gives false and hides the list.
        final boolean showPartsList = mTraining.canView
                && (mTraining.isBodyBuildingTraining() || mTraining.isCrossTraining()) ? mPartsWorkoutView.setExercises(
                mTraining.training, mTraining.state, mTraining.isCrossTraining(), false, new ItemPartsFormAdapter.ItemTrainingListener() {
                    @Override
                    public void showPart(String id, int position) {
                        // The click filter is reset after it accepts this tap, so the
                        // isClickEnable check inside startResumeTrainingToday does not reject the
                        // same tap.
                        if (mMultiClicksFilter.isClickEnable()) {
                            mMultiClicksFilter.reset();
                            onClickOnExercisesList(id, position);
                        }
                    }

                    @Override
                    public void playExerciseVideo(ExercisePreview exercise) {
                        if (mMultiClicksFilter.isClickEnable()) {
                            EventBus.getDefault().post(new PlayYoutubeVideoEvent(getUniqueIdFromActivity(), exercise));
                        }
                    }

                    @Override
                    public void showLeaderboard(TrainingLeaderBoardResume model) {
                        // Opens the WOD leaderboard for the tapped part's board and level, titled
                        // with the training name.
                        if (mMultiClicksFilter.isClickEnable()) {
                            UIUtils.startActivityFade(TrainingForm.this, GenericActivity.newInstance(GenericActivity.GenericType.WOD_LEADERBOARD_RANKING,
                                    WodLeaderBoardFragment.createBundle(mTraining.getId(), true, model.board.getPartId(), model.board,
                                            model.level), mTraining.getName(),
                                    TrainingPartType.WOD.toString()));
                        }
                    }
                }) : false;

        mPartsWorkoutView.setVisibility(!showPartsList ? View.GONE : View.VISIBLE);
    }

    private void onClickOnExercisesList(String id, int position) {
        // The tapped row becomes the part the runner opens on.
        mPartIndexToSelect = position;
        // The owner or a target viewer gets a run or resume flow based on state and day. Others
        // can only view finished, cancelled or read-only workouts.
        if (((mTraining.getUserId() == User.getLoggedUser().id || mUserTargetId > 0))) {
            DateTime today = new DateTime().withTimeAtStartOfDay();
            DateTime dateTraining = mTraining.getDateTime().withTimeAtStartOfDay();

            int days = Days.daysBetween(today, dateTraining).getDays();
            boolean pastDate = dateTraining.isBefore(today);
            // nowDate is true when the training's datetime is still in the future. For example,
            // with now at 10:00 and the training today at 18:00, pastDate is false, nowDate is
            // true and days is 0.
            boolean nowDate = mTraining.getDateTime().isAfterNow();
            if (mTraining.state != null) {
                switch (mTraining.state) {

                    case TODO:
                        if (pastDate || nowDate) {
                            startResumeTraining(false, false, true, false, days);
                        } else {
                            startResumeTraining(true, true, false, false, days);
                        }
                        break;

                    case IN_PROGRESS:
                        startResumeTraining(false, true, false, false, days);
                        break;

                    case FINISHED:
                    case CANCELED:
                        // Finished or cancelled trainings use the four-boolean overload, so nbDays
                        // is 0 and the runner opens without running or checking for other
                        // trainings.
                        startResumeTraining(false, false, false, false);
                        break;
                }
            }
        } else if (mIsReadOnly || mTraining.state == ContentState.CANCELED || mTraining.state == ContentState.FINISHED) {
            if (mTraining.isBodyBuildingTraining() || mTraining.isCrossTraining()) {
                startResumeTraining(false, false, mIsReadOnly, false, 0);
            }
        }
    }

    private void showDetailsButton(boolean canView, boolean isReadOnly) {
    }

    private void showCompleteScoreButton() {
        // Completes a training that skips the runner by marking it FINISHED. The success path of
        // the UpdateTrainingEvent handler opens the score screen when the event asks for it.
        setBottomBarButton(R.id.training_complete_score, getString(R.string.complete)
                , getString(R.string.your_score), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (NetworkUtils.isConnectivityAvailable()) {
                            showWaitingPopup();
                            MyApplication.getInstance().getJobManager().addJobInBackground(
                                    TrainingJob.updateTrainingState(mTraining,
                                            ContentState.FINISHED, true, true, mUserTargetId));
                        } else {
                            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
                        }
                    }
                });
    }

    /**
     * Before force-editing a finished or cancelled workout, other than cross-training, an
     * information dialog is shown when the data holder's flag asks for it. Its confirm button
     * continues to the runner.
     */
    private void editTraining(final boolean isForceEditMode) {
        if (isForceEditMode && MyApplication.getInstance().getDataHolder().isShowTrainingForceEdit()
                && !mTraining.isCrossTraining()) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            mCurrentDialogFragment = new WeakReference<>(
                    builder.setContent(getString(R.string.edit_training_post_finished_info))
                            .setPositiveButtonText(getString(R.string.i_understood))
                            .setCanceledOnTouchOutside(false)
                            .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                                @Override
                                public void onPositiveClick() {
                                    startResumeTraining(false, false, false, isForceEditMode);
                                }

                                @Override
                                public void onNegativeClick() {
                                }

                                @Override
                                public void onCancelClick() {
                                }
                            })
                            .create());
        } else {
            startResumeTraining(false, false, false, isForceEditMode);
        }

    }

    /**
     * Every plan and reschedule button leads to planTraining(); the chosen date comes back through
     * mPlanTrainingActivityResultLauncher.
     */
    private void showPlanButton(int titleResId) {
        setBottomBarButton(R.id.training_plan, getString(titleResId), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                planTraining();
            }
        });
    }

    /**
     * Builds a start, resume or details button whose flags are kept for the click. Workout types
     * run through startResumeTraining, and plain activities open the activity wizard.
     */
    private void showTrainingButton(int id, int titleResId,
            final boolean isCanRunning, final boolean checkInProgress,
            final boolean isReadOnly, final int nbDays) {
        setBottomBarButton(id, getString(titleResId), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bottom bar launches always start at the first part; only a tap on a list row
                // chooses another.
                mPartIndexToSelect = 0;
                if (mTraining.isBodyBuildingTraining() || mTraining.isCrossTraining() || mTraining.isVideoClass()
                        || mTraining.isLive()) {
                    // Locked content with neither view nor plan rights opens the purchase sheet
                    // instead of the runner.
                    if (!mTraining.canView && !mTraining.canPlan) {
                        unlockContent();
                    } else {
                        startResumeTraining(isCanRunning, checkInProgress, isReadOnly, false, nbDays);
                    }
                } else {
                    Bundle bundle = ActivityWizardActivity.createBundle(mUniqueId, mTraining, false, mUserTargetId);
                    UIUtils.startActivityFade(TrainingForm.this, ActivityWizardActivity.newInstance(bundle));
                }
            }
        });
    }

    private void startResumeTraining(final boolean isCanRunning, boolean checkInProgress,
            final boolean isReadOnly, final boolean isForceEditMode) {
        startResumeTraining(isCanRunning, checkInProgress, isReadOnly, isForceEditMode, 0);
    }

    private void startResumeTraining(final boolean isCanRunning, boolean checkInProgress,
            final boolean isReadOnly, final boolean isForceEditMode, final int nbDays) {
        // Only one training can be in progress. When another one holds that slot and force editing
        // is off, the user must agree to leave it first. For a training that is already the
        // current one, the check is skipped.
        if (checkInProgress && !isForceEditMode
                && MyApplication.getInstance().getDataHolder().isTrainingInProgress()
                && !StringUtils.equals(mTraining.getId(),
                MyApplication.getInstance().getDataHolder().getCurrentTrainingId())) {
            LogUtils.LOGD(TAG, "Another training is in progress #"
                    + MyApplication.getInstance().getDataHolder().getCurrentTrainingId());
            if (mMultiClicksFilter.isClickEnable()) {
                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                mCurrentDialogFragment = new WeakReference<>(
                        builder.setContent(getString(R.string.training_in_progress_already_exists,
                                MyApplication.getInstance().getDataHolder().getCurrentTrainingName(),
                                mTraining.getName()))
                                .setPositiveButtonText(getString(R.string.leave))
                                .setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
                                .setNegativeButtonText(getString(R.string.no))
                                .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        // Leaving queues a forced cancel of the other training for
                                        // its own target user, then continues here without waiting
                                        // for the job.
                                        MyApplication.getInstance().getJobManager().addJobInBackground(
                                                TrainingJob.forceToCancelTraining(
                                                        MyApplication.getInstance().getDataHolder().getCurrentTrainingId(),
                                                        MyApplication.getInstance().getDataHolder().getCurrentTrainingUserTargetId()));
                                        // Calls the (boolean, boolean, boolean, int) overload. Its
                                        // parameter order is isCanRunning, isReadOnly,
                                        // isForceEditMode, nbDays, so the middle arguments move
                                        // one place compared with this method, and force edit is
                                        // false.
                                        startResumeTraining(isCanRunning, isReadOnly, false, nbDays);
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                    }

                                    @Override
                                    public void onCancelClick() {
                                    }
                                })
                                .create());
            }
        } else {
            startResumeTraining(isCanRunning, isReadOnly, isForceEditMode, nbDays);
        }
    }

    private void startResumeTraining(boolean isCanRunning, boolean isReadOnly, boolean isForceEditMode, int nbDays) {
        if (((!mTraining.isCrossTraining() && !mTraining.isVideoClass() && !mTraining.isLive())
                || mTraining.state != ContentState.TODO)
                || nbDays > 0 || !isCanRunning) {
            // nbDays is ignored when the training cannot run, because viewing needs no date
            // change.
            if (nbDays == 0 || !isCanRunning) {
                startResumeTrainingToday(isCanRunning, isReadOnly, isForceEditMode);
            } else {
                startResumeTrainingNotToday(isCanRunning, isReadOnly, isForceEditMode, nbDays);
            }
        } else {
            final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            mCurrentDialogFragment = new WeakReference<>(builder
                    .setContent(getString(R.string.training_finish_confirmation))
                    .setPositiveButtonText(getString(R.string.content_todo))
                    .setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
                    .setNegativeButtonText(getString(R.string.training_finalized))
                    .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                        @Override
                        public void onPositiveClick() {
                            // "To do" continues to run it: a date other than today first offers to
                            // move it, and today opens the runner at once.
                            if (nbDays != 0) {
                                startResumeTrainingNotToday(isCanRunning, isReadOnly, isForceEditMode, nbDays);
                            } else {
                                startResumeTrainingToday(isCanRunning, isReadOnly, isForceEditMode);
                            }
                        }

                        @Override
                        public void onNegativeClick() {
                            // "Finalized" marks it FINISHED without running, the same request as
                            // the complete-score button.
                            if (NetworkUtils.isConnectivityAvailable()) {
                                showWaitingPopup();
                                MyApplication.getInstance().getJobManager().addJobInBackground(
                                        TrainingJob.updateTrainingState(mTraining, ContentState.FINISHED, true, true,
                                                mUserTargetId));
                            } else {
                                showErrorMessage(getString(R.string.no_internet_connection_subtitle));
                            }
                        }

                        @Override
                        public void onCancelClick() {
                        }
                    }).create());
        }
    }

    /**
     * Opens the runner on mPartIndexToSelect. The click filter keeps a double tap from opening two
     * runners.
     */
    private void startResumeTrainingToday(boolean isCanRunning, boolean isReadOnly, boolean isForceEditMode) {
        if (mMultiClicksFilter.isClickEnable()) {
            UIUtils.startActivityFade(TrainingForm.this, TrainingRunnerActivity.newInstance(
                    TrainingRunnerActivity.createBundle(mUser, mTraining.getId(), mTraining.getName(),
                            isCanRunning, isReadOnly, isForceEditMode, mPartIndexToSelect, mUserTargetId)));
        }
    }

    private void startResumeTrainingNotToday(final boolean isCanRunning, final boolean isReadOnly, final boolean isForceEditMode,
            int nbDays) {
        LogUtils.LOGD(TAG, "This training has " + nbDays + " day(s) from now.");
        final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        mCurrentDialogFragment = new WeakReference<>(builder
                .setContent(getString(nbDays < 0 ? R.string.training_change_date_from_past_to_now
                                : R.string.training_change_date_from_future_to_now, mTraining.getName(),
                        Math.abs(nbDays), getResources().getQuantityString(R.plurals.nb_days, Math.abs(nbDays)).toLowerCase()))
                .setPositiveButtonText(getString(R.string.start))
                .setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
                .setNegativeButtonText(getString(R.string.no))
                .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onPositiveClick() {
                        // On confirm, the training date moves to today with no time and the state
                        // kept. The runner is launched right away without waiting for the job,
                        // then the diary is moved to today.
                        DateTime dateTime = DateTime.now();
                        MyApplication.getInstance().getJobManager().addJobInBackground(
                                TrainingJob.updateTrainingDate(mTraining, TimeUnits.dateTimeToDateServer(dateTime),
                                        null, mTraining.state, mUserTargetId));
                        UIUtils.startActivityFade(TrainingForm.this, TrainingRunnerActivity.newInstance(
                                TrainingRunnerActivity.createBundle(mUser, mTraining.getId(), mTraining.getName(),
                                        isCanRunning, isReadOnly, false, mUserTargetId)));
                        EventBus.getDefault().post(new SelectMainNavItemEvent(MainActivity.NAV_ITEM_DIARY,
                                dateTime.getMillis(), 1, 2));
                    }

                    @Override
                    public void onNegativeClick() {
                    }

                    @Override
                    public void onCancelClick() {
                    }
                })
                .create());
    }

    private void showTrainingLeaveButton() {
        setBottomBarButton(R.id.training_leave, getString(R.string.leave),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // If the data holder shows this training already finished, the form
                        // reloads instead of offering to leave a training that is no longer in
                        // progress.
                        if (!isTrainingNeedUpdate()) {
                            if (mMultiClicksFilter.isClickEnable()) {
                                final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                                mCurrentDialogFragment = new WeakReference<>(builder
                                        .setContent(getString(R.string.leave_training_confirmation))
                                        .setPositiveButtonText(getString(R.string.leave))
                                        .setPositiveButtonTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.red))
                                        .setNegativeButtonText(getString(R.string.no))
                                        .setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
                                        .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                                            @Override
                                            public void onPositiveClick() {
                                                showWaitingPopup();
                                                // Leaving sets the state to CANCELED. The waiting
                                                // popup stays until the UpdateTrainingEvent handler
                                                // calls destroyCurrentDialog.
                                                MyApplication.getInstance().getJobManager().addJobInBackground(
                                                        TrainingJob.updateTrainingState(mTraining,
                                                                ContentState.CANCELED, true, false,
                                                                mUserTargetId));
                                            }

                                            @Override
                                            public void onNegativeClick() {
                                            }

                                            @Override
                                            public void onCancelClick() {
                                            }
                                        })
                                        .create());
                            }
                        }
                    }
                }
        );
    }

    @Override
    protected void setBottomBarButtons() {
        // The bar is cleared and rebuilt from the current state each time, so callers may call
        // this freely after any change.
        clearBottomBarButtons();

        // The day flags are worked out here again from the current time. For a FINISHED training
        // dated yesterday, pastDate is true, so a reschedule button appears.
        if ((mTraining.getUserId() == User.getLoggedUser().id || mUserTargetId > 0)) {
            DateTime today = new DateTime().withTimeAtStartOfDay();
            DateTime dateTraining = mTraining.getDateTime().withTimeAtStartOfDay();

            int days = Days.daysBetween(today, dateTraining).getDays();
            boolean pastDate = dateTraining.isBefore(today);
            boolean nowDate = mTraining.getDateTime().isAfterNow();
            // nowRealDate is true when the training's day is today, whatever the hour. trainingNow
            // is true when it is today or later but its time has already passed.
            boolean nowRealDate = dateTraining.getMillis() == today.getMillis();
            boolean trainingNow = !pastDate && !nowDate;
            // Non-booking workout types need both view and plan rights for state-based buttons;
            // otherwise only an unlock button is shown.
            if (!mTraining.isBooking() && (mTraining.isBodyBuildingTraining() || mTraining.isCrossTraining()
                    || mTraining.isVideoClass())) {
                if (mTraining.canView && mTraining.canPlan) {
                    switch (mTraining.state) {
                        case FINISHED:
                            if (pastDate || trainingNow || nowRealDate) {
                                showPlanButton(R.string.reschedule);
                            }
                            break;

                        case IN_PROGRESS:
                            if (pastDate || trainingNow || nowRealDate) {
                                // Leave is offered only when the training has content; resume
                                // always checks that no other training is in progress.
                                if (!mTraining.isEmpty()) {
                                    showTrainingLeaveButton();
                                }
                                showTrainingButton(R.id.training_resume, R.string.resume, false, true, false, 0);
                            }
                            break;

                        case TODO:
                            if (pastDate) {
                                if (mTraining.byPassStart) {
                                    showCompleteScoreButton();
                                } else {
                                    showTrainingButton(R.id.training_start, R.string.start, true, true, false, days);
                                }
                            } else if (nowDate) {
                                if (!mTraining.byPassStart) {
                                    showTrainingButton(R.id.training_start, R.string.start, true, true, false, days);
                                }
                            } else {
                                if (trainingNow) {
                                    if (mTraining.byPassStart) {
                                        showCompleteScoreButton();
                                    } else {
                                        showTrainingButton(R.id.training_start, R.string.start, true, true, false, days);
                                    }
                                }
                            }
                            break;

                        // A cancelled workout can only be rescheduled, with or without a start
                        // time.
                        case CANCELED:
                            if (mTraining.startedAt != null) {
                                showPlanButton(R.string.reschedule);
                            } else {
                                showPlanButton(R.string.reschedule);
                            }
                            break;
                    }
                } else {
                    setBottomBarButton(R.id.bottom_bar_unlock_button, getString(R.string.unlock), -1, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            unlockContent();
                        }
                    });
                }
            } else if (mTraining.isLive()) {
                switch (mTraining.state) {
                    case IN_PROGRESS:
                        showTrainingLeaveButton();
                        // falls through
                    case TODO:
                        setBottomBarButton(R.id.training, getString(mTraining.state == ContentState.TODO
                                        ? R.string.join_class_now : R.string.join),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The join button is disabled until the live class has
                                        // started today. The click repeats the check, as the
                                        // countdown's onFinish is what rebuilds the bar.
                                        if (nowRealDate && mTraining.isLiveStarted()) {
                                            startResumeTrainingToday(true, true, false);
                                        }
                                    }
                                });
                        setBottomBarButtonsEnabled(nowRealDate && mTraining.isLiveStarted());
                        break;
                }
            } else if (mTraining.isBooking()) {
                switch (mTraining.state) {
                    case TODO:
                        setBottomBarButton(R.id.bottom_bar_booking_button, getString(R.string.see_my_booking), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BookingPreview booking = new BookingPreview(mTraining.booking.id,
                                        mTraining.booking.clubId, mTraining.startedAt, mTraining.getName(), mTraining.images);
                                UIUtils.startActivityFade(TrainingForm.this, GenericActivity.newInstance(
                                        GenericActivity.GenericType.BOOKING, BookingForm.createBundle(booking)));
                            }
                        });
                        break;
                }
            } else {
                switch (mTraining.state) {
                    case TODO:
                        if (pastDate) {
                            showTrainingFinishButton();
                        } else {
                            if (nowRealDate) {
                                showTrainingFinishButton();
                            }
                        }
                        break;

                    case FINISHED:
                        showPlanButton(R.string.reschedule);
                        break;
                }
            }
        } else if ((mIsReadOnly || mTraining.state == ContentState.CANCELED || mTraining.state == ContentState.FINISHED)
                && (mTraining.isBodyBuildingTraining() || mTraining.isCrossTraining() || mTraining.isVideoClass())) {
            if (mTraining.canView) {
                showTrainingButton(R.id.training_details, getDetailsStringId(), false, false, mIsReadOnly, 0);
                showPlanButton(R.string.plan);
            } else {
                setBottomBarButton(R.id.bottom_bar_unlock_button, getString(R.string.unlock), -1, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unlockContent();
                    }
                });
            }
        }

        refreshBottomBarVisibility();
    }

    private int getDetailsStringId() {
        return mTraining.isVideoClass() && (mTraining.getUserId() != User.getLoggedUser().id
                || mTraining.state == ContentState.TODO)
                ? R.string.preview : R.string.details;
    }

    /**
     * True when the data holder's in-progress copy of this training is FINISHED while this screen
     * still shows another state. It then starts a reload with the waiting popup, and callers skip
     * their action.
     */
    private boolean isTrainingNeedUpdate() {
        if (MyApplication.getInstance().getDataHolder().isTrainingInProgress()
                && StringUtils.equals(MyApplication.getInstance().getDataHolder().getCurrentTrainingId(), mTrainingId)
                && MyApplication.getInstance().getDataHolder().getTrainingHolder().getTraining() != null) {
            if (mTraining.state != MyApplication.getInstance().getDataHolder().getTrainingHolder().getTraining().state) {
                if (MyApplication.getInstance().getDataHolder().getTrainingHolder().getTraining().state
                        == ContentState.FINISHED) {
                    getTraining(mTrainingId, true, true);
                    return true;
                }
            }
        }
        return false;
    }

    private void showTrainingFinishButton() {
        setBottomBarButton(R.id.training, getString(R.string.finish), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMultiClicksFilter.isClickEnable()) {
                    mPreviousTrainingState = mTraining.state;
                    UIUtils.startActivityFade(TrainingForm.this, ActivityWizardActivity.newInstance(
                            ActivityWizardActivity.createBundle(mUniqueId, mTraining, true, mUserTargetId)));
                }
            }
        });
    }

    private void unlockContent() {
        PurchaseBottomSheetDialogFragment.Builder builder = new PurchaseBottomSheetDialogFragment.Builder(getActivity());
        // The purchase sheet offers the training's one-shot purchase, credits, and premium or
        // subscription paths. Each buying path checks that the user's email is valid first and
        // otherwise asks for validation.
        mCurrentDialogFragment = new WeakReference<>(builder
                .setPurchase(mTraining.getPurchase(), mTraining.isPremium(), mTraining.author,
                        mTraining.needSubscription(), mTraining.getSubscriptionsCaption(),
                        mTraining.getSubscriptionsInfo(), mTraining.getSubscriptionsTitle())
                .setOnActionDialogSelectedListener(new PurchaseBottomSheetDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onBuyOnOneShot() {
                        // A purchase with a URL is bought on a web page. One without a URL goes
                        // through in-app billing by SKU, whose success comes back through
                        // onPurchaseSuccessful.
                        if (!TextUtils.isEmpty(mTraining.getPurchase().url)) {
                            if (User.getLoggedUser().isValidEmail()) {
                                HelpUtils.openUrl(TrainingForm.this, mTraining.getPurchase().url);
                            } else {
                                EventBus.getDefault().post(new EmailValidationEvent(true, true));
                            }
                        } else {
                            mBillingManager.purchaseInApp(mTraining.getPurchase().sku);
                        }
                    }

                    @Override
                    public void onBuyWithCredits() {
                        if (User.getLoggedUser().isValidEmail()) {
                            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                            // Credit purchases ask for confirmation with the server-provided text,
                            // then queue a purchase job under mUniqueId.
                            mCurrentDialogFragment = new WeakReference<>(builder
                                    .setContent(mTraining.getPurchase().credits.buyConfirmation)
                                    .setPositiveButtonText(getString(R.string.yes))
                                    .setNegativeButtonText(getString(R.string.no))
                                    .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                                        @Override
                                        public void onPositiveClick() {
                                            showWaitingPopup();
                                            MyApplication.getInstance().getJobManager().addJobInBackground(
                                                    PurchaseJob.purchase(mUniqueId, mTraining.getPurchase().sku));
                                        }

                                        @Override
                                        public void onNegativeClick() {}

                                        @Override
                                        public void onCancelClick() {}
                                    })
                                    .create());
                        } else {
                            EventBus.getDefault().post(new EmailValidationEvent(true, true));
                        }
                    }

                    @Override
                    public void onReloadCredits(String url) {
                        UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(
                                GenericActivity.GenericType.GENERIC_ITEMS, GenericItemsListFragment.createBundle(url, null),
                                getString(R.string.buy_credits), null));
                    }

                    @Override
                    public void onBuyWithPremium() {
                        // A subscriptions URL opens that list of offers; without one, the generic
                        // premium screen opens.
                        if (!TextUtils.isEmpty(mTraining.getSubscriptionsUrl())) {
                            if (User.getLoggedUser().isValidEmail()) {
                                UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(
                                        GenericActivity.GenericType.GENERIC_ITEMS, GenericItemsListFragment.createBundle(mTraining.getSubscriptionsUrl(), null),
                                        getString(R.string.subscriptions), null));
                            } else {
                                EventBus.getDefault().post(new EmailValidationEvent(true, true));
                            }
                        } else {
                            UIUtils.startActivityBottomToTop(TrainingForm.this,
                                    GenericActivity.newInstance(GenericActivity.GenericType.PREMIUM, PremiumFragment.createBundle(-1)));
                        }
                    }
                })
                .create());
    }

    private boolean canBeAddOrShowPost() {
        // Posting is possible only when the remote flag is on and the training is finished or
        // cancelled. Then either a post already exists, or the logged owner can add one for this
        // activity type and duration.
        if (RemoteSetup.getSetup().getBooleanParam("FEATURE_NEWSFEED_ENABLED")) {
            return mTraining != null
                    && (mTraining.state == ContentState.FINISHED
                    || mTraining.state == ContentState.CANCELED)
                    && (!TextUtils.isEmpty(mTraining.newsFeedId)
                    || (mIsUserLogged && TrainingDialogFragment.Action.isAddPostAvailable(mTraining.getId(),
                    mTraining.activityType, mTraining.duration)));
        }
        return false;
    }

    private boolean canBeDeleted() {
        // Deleting needs an owner or target viewer, a non-read-only training and plan rights. It
        // also needs the training to be to do, in progress or outside a program. Bookings qualify
        // only once finished or cancelled.
        if (!mIsReadOnly && (mIsUserLogged || mUserTargetId > 0)
                && mTraining != null && mTraining.canPlan
                && (mTraining.state == ContentState.TODO
                || mTraining.state == ContentState.IN_PROGRESS
                || mTraining.program == null)
                && (!mTraining.isBooking()
                || (mTraining.state == ContentState.FINISHED || mTraining.state == ContentState.CANCELED))) {
            return true;
        }
        return false;
    }

    private boolean canBeReported() {
        if ((mIsUserLogged || mUserTargetId > 0) && mTraining != null && mTraining.canBeReported()) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_training_form, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected boolean isOptionsItemMenuEnable() {
        // The options menu is enabled only after a training is loaded.
        return mTraining != null;
    }

    @Override
    protected boolean isFavoriteItemMenuEnable() {
        // Only non-booking workout types can be marked as favorite.
        return mTraining != null && !mTraining.isBooking() && (mTraining.isBodyBuildingTraining() || mTraining.isCrossTraining()
                || mTraining.isVideoClass());
    }

    @Override
    protected boolean isShareItemMenuEnable() {
        return mTraining != null && mTraining.canBeShared();
    }

    @Override
    protected boolean isFavoriteItem() {
        return mTraining != null && mTraining.isFavorite;
    }

    @Override
    protected void setFavoriteItem() {
        // Users without the favorite right get an upsell. Otherwise the flag is flipped
        // optimistically before the job runs, and the AddFavoriteEvent and RemoveFavoriteEvent
        // handlers flip it back on failure.
        if (User.getLoggedUser().canSetFavorite) {
            if (NetworkUtils.isConnectivityAvailable()) {
                mTraining.isFavorite = !mTraining.isFavorite;
                MyApplication.getInstance().getJobManager().addJobInBackground(
                        TrainingJob.setFavoriteTraining(mTraining, mUser.id, mUserTargetId));
            } else {
                showErrorMessage(getString(R.string.no_internet_connection_subtitle));
            }
        } else {
            unlockFeature(getString(R.string.unlock_feature_favorite_training));
        }
    }

    @Override
    protected void openOptionsBottomSheet() {
        // The sheet receives one flag per action, worked out from the training, the target user,
        // remote feature flags and the canBe helpers. It shows only the actions that are allowed.
        TrainingDialogFragment.Builder builder = new TrainingDialogFragment.Builder(getActivity(), mIsUserLogged, mUserTargetId,
                mTraining.getId(), mTraining.state, mTraining.activityType, mTraining.duration, false,
                (mTraining.canBeEdited(mUserTargetId) && RemoteSetup.getSetup().getBooleanParam(
                        "FEATURE_UPDATE_TRAINING_ENABLED")),
                mTraining.canBePlaned(mUserTargetId),
                !mTraining.isVideoClass() && !mTraining.isLive(), mTraining.withResume(mUserTargetId),
                mTraining.canBeEditedActivity(mUserTargetId), mTraining.canBeRenamed(mUserTargetId),
                canBeDeleted(), canBeReported(), mTraining.isVideoClass() || mTraining.isLive(), canBeAddOrShowPost(),
                !TextUtils.isEmpty(mTraining.newsFeedId));

        // Maps the chosen action back to the form's own methods. Actions not listed do nothing.
        builder.setOnActionDialogSelectedListener(actionId -> {
            switch (TrainingDialogFragment.getAction(actionId)) {
                case ADD_POST:
                    addPost();
                    break;

                case SHOW_POST:
                    showPost();
                    break;

                case DELETE:
                    deleteTraining();
                    break;

                case REPORT:
                    reportTraining();
                    break;

                case MODIFY_TRAINING:
                    // Plain activities are edited in the activity wizard. Workouts go to the
                    // runner's edit flow unless the training is locked and the remote flag allows
                    // editing, which opens an upsell instead.
                    if (!mTraining.isBodyBuildingTraining()
                            && !mTraining.isCrossTraining()) {
                        Bundle bundle = ActivityWizardActivity.createBundle(mUniqueId,
                                mTraining, false, mUserTargetId);
                        UIUtils.startActivityFade(TrainingForm.this,
                                ActivityWizardActivity.newInstance(bundle));
                    } else {
                        if (mTraining.state == ContentState.TODO && mTraining.canBeEdited(mUserTargetId)
                                && RemoteSetup.getSetup().getBooleanParam("FEATURE_UPDATE_TRAINING_ENABLED")
                                && !mTraining.canView) {
                            unlockFeature(getString(R.string.modify_training_get_premium));
                        } else {
                            // Editing a finished or cancelled workout is a forced edit, which may
                            // show the information dialog in editTraining.
                            boolean isForceEditMode = mTraining.state == ContentState.FINISHED
                                    || mTraining.state == ContentState.CANCELED;
                            editTraining(isForceEditMode);
                        }
                    }
                    break;

                case MODIFY_ACTIVITY:
                    updateActivity();
                    break;

                case MODIFY_DATETIME:
                    planTraining();
                    break;

                case RENAME_TRAINING:
                case RENAME_ACTIVITY:
                    renameTraining();
                    break;

                // Resume screens open only when the training needs no reload, so they never show a
                // state older than the data holder's.
                case MODIFY_RESUME:
                    if (!isTrainingNeedUpdate()) {
                        UIUtils.startActivityFade(TrainingForm.this, GenericActivity.newInstance(
                                GenericActivity.GenericType.TRAINING_RESUME, TrainingResumeFragment.createBundle(mTraining,
                                        3, mUser, false, mUserTargetId)));
                    }
                    break;

                case SEE_TRAINING:
                    if (!mTraining.isBodyBuildingTraining() && !mTraining.isCrossTraining()
                            && !mTraining.isVideoClass() && !mTraining.isLive()) {
                        Bundle bundle = ActivityWizardActivity.createBundle(mUniqueId, mTraining, false, mUserTargetId);
                        UIUtils.startActivityFade(TrainingForm.this, ActivityWizardActivity.newInstance(bundle));
                    } else {
                        // Video and live trainings are opened read-only in the runner; other
                        // workouts are opened as viewable but not runnable.
                        boolean readOnly = mTraining.isVideoClass() || mTraining.isLive();
                        startResumeTraining(false, false, readOnly, false);
                    }
                    break;

                case SEE_RESUME:
                    if (!isTrainingNeedUpdate()) {
                        UIUtils.startActivityFade(TrainingForm.this, GenericActivity.newInstance(
                                GenericActivity.GenericType.TRAINING_RESUME, TrainingResumeFragment.createBundle(mTraining,
                                        3, mUser, false, mUserTargetId)));
                    }
                    break;

                default:
                    break;
            }
        }).create();
    }

    private void deleteTraining() {
        if (mTraining.program == null) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            mCurrentDialogFragment = new WeakReference<>(builder
                    .setContent(getString(mTraining.isBodyBuildingTraining() || mTraining.isCrossTraining()
                            ? R.string.delete_training_confirmation : R.string.delete_activity_confirmation))
                    .setPositiveButtonText(getString(R.string.delete))
                    .setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
                    .setNegativeButtonText(getString(R.string.no))
                    .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                        @Override
                        public void onPositiveClick() {
                            if (NetworkUtils.isConnectivityAvailable()) {
                                showWaitingPopup();
                                // The delete result comes back as a DeleteTrainingEvent, which
                                // closes the screen and cascades to the diary and the news feed.
                                MyApplication.getInstance().getJobManager().addJobInBackground(
                                        TrainingJob.deleteTraining(mUniqueId, mTraining.getId(),
                                                mTraining.state, mTraining.getProgramId(), mUserTargetId));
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
                    }).create());
        } else if (mTraining.state == ContentState.TODO || mTraining.state == ContentState.IN_PROGRESS) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            mCurrentDialogFragment = new WeakReference<>(
                    builder.setContent(getString(R.string.delete_training_options, mTraining.program.source.name))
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
                            })
                            .create());
        }
    }

    private void reportTraining() {
        new ContentReportDialogFragment.Builder(getActivity(), getString(R.string.content_report),
                ContentReportDialogFragment.ReportType.VIDEO_CLASS)
                .setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onChoiceSelected(int type) {
                        // The chosen list index is turned into a report reason and sent straight
                        // to the REST API, not through the job queue.
                        final ContentReportReason report = ContentReportReason.fromInteger(type);
                        if (NetworkUtils.isConnectivityAvailable()) {
                            getWebServicesModule().provideRestApiTraining().reportTraining(
                                    new RestApiTraining.OnReportTrainingListener() {
                                        @Override
                                        public void onResult(RestApiBase.ResultCode result) {
                                            // Results can arrive after the fragment is detached,
                                            // so each callback checks isAdded() before showing a
                                            // message.
                                            if (isAdded()) {
                                                if (result == RestApiBase.ResultCode.SUCCESS) {
                                                    LogUtils.LOGD(TAG, "Successful to reportTraining() #"
                                                            + mTraining.getId() + " report#" + report.toString());
                                                    showTipMessage(getString(R.string.content_report_sent_successful));
                                                } else {
                                                    LogUtils.LOGE(TAG, "Failed to reportTraining() #"
                                                            + mTraining.getId() + " report#" + report.toString());
                                                    showTipMessage(getString(R.string.content_report_sent_failed));
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(GenericException e) {
                                            if (isAdded()) {
                                                LogUtils.LOGE(TAG, "Failed to reportTraining() #" + mTraining.getId() + " report#"
                                                        + report.toString() + " " + e.toString(), e);
                                                showTipMessage(getString(R.string.content_report_sent_failed));
                                            }
                                        }
                                    }, mTraining.getId(), report);
                        } else {
                            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
                        }
                    }

                    @Override
                    public void onCancelClick() {
                    }

                    @Override
                    public void onClearClick() {
                    }
                })
                .create();
    }

    private void showPost() {
        // Opens the existing post by its news feed id; the second argument is passed as -1.
        Bundle bundle = NewsFeedDetailsActivity.createBundle(mTraining.newsFeedId, -1);
        UIUtils.startActivityFade(this, NewsFeedDetailsActivity.newInstance(bundle));
    }

    private void addPost() {
        // Opens the post editor pre-filled with the training id, name and notes.
        Bundle bundle = TrainingPostActivity.createBundle(mTraining.getId(), mTraining.getName(), mTraining.description);
        UIUtils.startActivityFade(TrainingForm.this, TrainingPostActivity.newInstance(bundle));
    }

    private void refreshBasedOnProgram() {
        // The program slice shows the program name, a wide image and a done/total workouts bar,
        // and is hidden for trainings outside a program.
        if (mTraining.program != null && !HelpUtils.isSeasonsChallengeWhiteLabel() && !HelpUtils.isRevathWhiteLabel()) {
            mBasedOnView.setContent(HelpUtils.isSeasonsChallengeWhiteLabel() ? "" : getString(R.string.program),
                    !HelpUtils.isSeasonsChallengeWhiteLabel() ? mTraining.program.getName() : "",
                    UIUtils.getLargeWideImageUrl(mTraining.program.getImages()));
            mBasedOnView.setProgressBar(mTraining.getProgramWorkoutsDoneCount(),
                    mTraining.getMaxProgramWorkoutsCount());
        }
        mBasedOnView.setVisibility(
                mTraining.program != null && !HelpUtils.isSeasonsChallengeWhiteLabel() ? View.VISIBLE
                        : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BookingJob.UnsubscribeEventJob event) {
        LogUtils.LOGD(TAG, "UnsubscribeEventJob received:");
        // A successful unsubscribe from this training's booking closes the screen.
        if (event.mIsSuccessful && mTraining.isBooking() && StringUtils.equals(event.mBookingId, mTraining.booking.id)) {
            exit();
        }
    }

    @Subscribe
    public void onEvent(final RefreshNoteEditionEvent event) {
        LogUtils.LOGD(TAG, "RefreshNoteEditionEvent received");
        // Only the editor this form opened shares its mUniqueId. The old notes are saved for
        // rollback, the new text is shown at once, and then the update job is queued.
        if (event.mUniqueId == mUniqueId) {
            LogUtils.LOGD(TAG, "Update training notes #" + mTraining.getId());
            mPreviousTrainingDescription = mTraining.description;
            mTraining.description = event.mNote;
            refreshNotes(event.mNote);
            MyApplication.getInstance().getJobManager().addJobInBackground(
                    TrainingJob.updateTrainingNotes(mTraining, event.mNote, mUserTargetId));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProgramJob.DeleteProgramEvent event) {
        LogUtils.LOGD(TAG, "DeleteProgramEventJob received:");
        // Deleting the program this training belongs to closes the screen without the countdown
        // cleanup in this class's exit.
        if (mTraining != null && event.mProgramId == mTraining.getProgramId()) {
            super.exit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingJob.AddTrainingEvent event) {
        // Any dialog is dismissed first, including the waiting popup shown while cloning.
        destroyCurrentDialog();
        if (mTraining != null) {
            // Only clones started by this form are handled. A workout copy due now or earlier
            // opens in the runner. Any other copy opens in a new training form with the diary
            // moved to its day. This form then closes.
            if (event.mIsSuccessful && event.mUniqueId == mUniqueId) {
                // The event's datetime wins over its plain date when both describe the copy; the
                // resulting server date drives the diary refresh.
                String trainingDate = event.mTrainingDateTime != null
                        ? TimeUnits.dateTimeToDateServer(event.mTrainingDateTime) : event.mTrainingDate;
                EventBus.getDefault().post(new RefreshDiaryTrainingEvent(trainingDate));

                if (!TimeUnits.isFutureFromNow(event.mTrainingDateTime, event.mTrainingDate)
                        && (event.mTraining.isBodyBuildingTraining() || event.mTraining.isCrossTraining())) {
                    TrainingRunnerActivity.startTrainingRunner(getActivity(), event.mTraining.getId(),
                            event.mTraining.getName(), TimeUnits.dateServerToDateTime(trainingDate).getMillis(),
                            TimeUnits.isToday(trainingDate), event.isForceEditMode(), mUserTargetId);
                } else {
                    UIUtils.startActivityFade(TrainingForm.this, GenericActivity.newInstance(GenericActivity.GenericType.TRAINING,
                            createBundle(event.mTraining.getId(), event.mTraining.getName(), mUserTargetId)));
                    EventBus.getDefault().post(new SelectMainNavItemEvent(MainActivity.NAV_ITEM_DIARY,
                            new DateTime(trainingDate).getMillis(), 1, 2));
                }
                exit();
            } else {
                showTipMessage(event.mErrorMessage);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingJob.GetTrainingEvent event) {
        LogUtils.LOGD(TAG, "GetTrainingEvent received #" + event.mTrainingId);
        // Only answers for this form's id are handled. 423 shows the server message and closes.
        // Any other failure shows the failed-load state with its retry button.
        if (mTrainingId.equals(event.mTrainingId)) {
            destroyCurrentDialog();
            if (event.mIsSuccessful) {
                refreshTraining(event.mTraining, false);
            } else if (event.mErrorCode == 423) {
                ToastWrapper.showToast(getActivity(), event.mErrorMessage);
                exit();
            } else {
                adviseDataTreatment(false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingJob.AddFavoriteEvent event) {
        LogUtils.LOGD(TAG, "AddFavoriteEvent received:");
        if (mTraining != null && StringUtils.equals(mTraining.getId(), event.mTrainingId)) {
            // Failure reverts the optimistic toggle from setFavoriteItem back to not favorite and
            // redraws the menu icon.
            if (!event.mIsSuccessful) {
                mTraining.isFavorite = false;
                refreshStateFavoriteMenuItem();
                showTipMessage(getString(R.string.add_favorite_training_failed));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingJob.RemoveFavoriteEvent event) {
        LogUtils.LOGD(TAG, "RemoveFavoriteEvent received:");
        if (mTraining != null && StringUtils.equals(mTraining.getId(), event.mTrainingId)) {
            // Failure reverts the optimistic toggle back to favorite.
            if (!event.mIsSuccessful) {
                mTraining.isFavorite = true;
                refreshStateFavoriteMenuItem();
                showTipMessage(getString(R.string.remove_favorite_training_failed));
            }
        }
    }

    @Subscribe
    public void onEvent(CloseActivitiesEvent event) {
        // Closes when another instance posted with this form's NAME and either the event's numeric
        // id is -1 or its string id matches this training.
        if (event.find(NAME) && event.mUniqueId != mUniqueId
                && (event.mDataId == -1 || mTraining != null
                && StringUtils.equals(event.mStrDataId, mTraining.getId()))) {
            LogUtils.LOGD(TAG, "CloseActivitiesEvent received:");
            exit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PurchaseProgramEvent event) {
        LogUtils.LOGD(TAG, "PurchaseProgramEvent received:");
        // Purchases made on other screens for this training's source program unlock it here too.
        // This form's own posts are skipped by mUniqueId, since onPurchaseSuccessful already
        // updated it.
        if (event.mUniqueId != mUniqueId && mTraining != null && mTraining.program != null
                && mTraining.program.source != null && mTraining.program.source.id == event.mProgramId) {
            mTraining.setPurchaseSuccessful();
            refreshPartsList();
            setBottomBarButtons();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PurchaseWorkoutEvent event) {
        LogUtils.LOGD(TAG, "PurchaseWorkoutEvent received:");
        // Same rule as the program purchase, but matched on the source workout id.
        if (event.mUniqueId != mUniqueId && mTraining != null && mTraining.source != null
                && mTraining.source.id == event.mWorkoutId) {
            mTraining.setPurchaseSuccessful();
            refreshPartsList();
            setBottomBarButtons();
        }
    }

    @Subscribe
    public void onEvent(TrainingNotFoundEvent event) {
        // Closes when another screen reports this training missing. This handler uses mTraining
        // without a null check, so it assumes a loaded training.
        if (event.mUniqueId != mUniqueId && StringUtils.equals(mTraining.getId(), event.mTrainingId)) {
            LogUtils.LOGD(TAG, "TrainingNotFoundEvent received:");
            super.exit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingNotAccessibleEvent event) {
        // A training that is no longer accessible shows the server message and closes.
        if (event.mTrainingId.equals(mTrainingId)) {
            LogUtils.LOGD(TAG, "TrainingNotAccessibleEvent received:");
            showTipMessage(event.mMessage);
            super.exit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUnitsEvent event) {
        LogUtils.LOGD(TAG, "RefreshUnitsEvent received:");
        // Units changed: refetch so duration and energy are formatted again.
        if (!TextUtils.isEmpty(mTrainingId)) {
            getTraining(mTrainingId, true, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUserAccountTypeEvent event) {
        LogUtils.LOGD(TAG, "RefreshUserAccountTypeEvent received:");
        // Account type changes can lock or unlock content, so the parts list and bottom bar are
        // rebuilt from the data already loaded.
        if (mTraining != null) {
            refreshPartsList();
            setBottomBarButtons();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProgramJob.UpdateProgramEvent event) {
        LogUtils.LOGD(TAG, "UpdateProgramEventJob received #" + event.mProgram.id);
        // A successful update of this training's program refetches it; the dialog is dismissed
        // either way.
        if (mTraining != null && mTraining.program != null && mTraining.getProgramId() == event.mProgram.id) {
            destroyCurrentDialog();
            if (event.mIsSuccessful) {
                getTraining(mTrainingId, true, false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SynchronizeProgramEvent event) {
        LogUtils.LOGD(TAG, "SynchronizeProgramEvent received:");
        if (mTraining != null && mTraining.state == ContentState.TODO
                && mTraining.getSourceProgramId() == event.mProgramId) {
            getTraining(mTraining.getId(), true, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshLiveUpdatedEvent event) {
        LogUtils.LOGD(TAG, "RefreshLiveUpdatedEvent received");
        // A live update to the source workout closes the screen when deleted; otherwise it
        // refetches without the connectivity check.
        if (mTraining != null && mTraining.source != null && mTraining.source.id == event.mWorkoutId) {
            if (event.mIsDelete) {
                exit();
            } else {
                getTraining(mTraining.getId(), false, false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshBookingUpdatedEvent event) {
        LogUtils.LOGD(TAG, "RefreshBookingUpdatedEvent received");
        // Booking changes for this training close the screen on deletion and otherwise refetch.
        if (mTraining != null && mTraining.isBooking() && StringUtils.equals(mTraining.booking.id, event.mBookingId)) {
            if (event.mIsDelete) {
                exit();
            } else {
                getTraining(mTraining.getId(), true, false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExerciseJob.RefreshExerciseEvent event) {
        LogUtils.LOGD(TAG, "RefreshExerciseEvent received:");
        // Updates the matching exercise row in place without a full refetch.
        if (mTraining != null && event.mIsSuccessful) {
            mPartsWorkoutView.updateExercise(event.mExercise);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NewsFeedJob.PostNewsFeedInProgressEvent event) {
        LogUtils.LOGD(TAG, "PostNewsFeedInProgressEvent received");
        // Refreshes the menu while a post is being sent, so post actions match the current state.
        if (mTraining != null) {
            refreshStateMenuItems();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NewsFeedJob.PostNewsFeedEvent event) {
        // The logged owner's new post id is stored, so the menu switches from "add post" to "show
        // post".
        if (mTraining != null && event.mIsSuccessful && mIsUserLogged) {
            mTraining.newsFeedId = event.mNewsFeed.id;
            refreshStateMenuItems();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteNewsFeedEvent event) {
        LogUtils.LOGD(TAG, "DeleteNewsFeedEvent received:");
        // Clears the post link when the post is gone (HTTP 404) or was deleted successfully and
        // matches this training's post id.
        if (mTraining != null && (event.mHttpCodeStatus == 404
                || (event.mSuccessful
                && event.mNewsFeedId.equalsIgnoreCase(mTraining.newsFeedId)))) {
            mTraining.newsFeedId = null;
            refreshStateMenuItems();
        }
    }

    @Subscribe
    public void onEvent(DeleteWorkoutEvent event) {
        LogUtils.LOGD(TAG, "DeleteWorkoutEvent received");
        // The source workout was deleted, so the training no longer references it and the menu is
        // refreshed.
        if (mTraining.source != null && mTraining.source.id == event.mWorkoutId) {
            mTraining.source = null;
            refreshStateMenuItems();
        }
    }

    @Subscribe
    public void onEvent(RefreshWorkoutEvent event) {
        LogUtils.LOGD(TAG, "RefreshWorkoutEvent received");
        // A renamed source workout updates the name kept here and redraws the program slice.
        if (mTraining.source != null && mTraining.source.id == event.mWorkoutId) {
            mTraining.source.name = event.mWorkoutName;
            refreshBasedOnProgram();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingJob.DeleteTrainingEvent event) {
        LogUtils.LOGD(TAG, "DeleteTrainingEventJob received:");
        destroyCurrentDialog();
        if (mTraining != null) {
            if (event.mIsSuccessful) {
                // Deleting a finished or cancelled training also refreshes the diary for its date.
                // A linked post is announced as deleted too.
                if (mTraining.state == ContentState.FINISHED || mTraining.state == ContentState.CANCELED) {
                    EventBus.getDefault().post(new RefreshDiaryDieteticEvent(mTraining.getDate()));
                }

                if (!TextUtils.isEmpty(mTraining.newsFeedId)) {
                    EventBus.getDefault().post(new DeleteNewsFeedEvent(true, mTraining.newsFeedId));
                }
                exit();
            } else if (!TextUtils.isEmpty(event.mErrorMessage)) {
                showTipMessage(event.mErrorMessage);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseTrainingJob.CrashTrainingEventJob event) {
        LogUtils.LOGD(TAG, "CrashTrainingEventJob received");
        // Any training crash event closes this screen and shows a generic error, whatever training
        // it concerns.
        exit();
        showTipMessage(getString(R.string.generic_error));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshTrainingEvent event) {
        LogUtils.LOGD(TAG, "RefreshTrainingEvent received");
        // Only refreshes posted by another screen for this training are handled. A normal refresh
        // refetches with a popup and no connectivity check, while a force-edit refresh only shows
        // the waiting popup.
        if (event.mTrainingId.equals(mTrainingId) && mUniqueId != event.mUniqueId) {
            if (!event.mIsForceEditMode) {
                getTraining(mTrainingId, false, true);
            } else {
                showWaitingPopup();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingJob.UpdateTrainingEvent event) {
        if (event.mTraining != null && mTraining != null) {
            LogUtils.LOGD(TAG, "UpdateTrainingEventJob received #" + event.mTraining.getId());
            // Ignored until the server answers when the event says to wait for it. Updates for
            // other trainings are ignored.
            if (event.mTraining.getId().equals(mTrainingId)
                    && (!event.mWaitUpdateTrainingServerAnswer || event.mIsResponseFromServer)) {
                destroyCurrentDialog();

                if (!mTraining.isBodyBuildingTraining() && !mTraining.isCrossTraining()) {
                    if (event.mIsSuccessful) {
                        if (!event.mIsNotes) {
                            if (event.mTraining.state == ContentState.FINISHED
                                    && mPreviousTrainingState != null
                                    && mPreviousTrainingState == ContentState.TODO) {
                                // The saved state is overwritten with FINISHED so later updates do
                                // not open the post editor again.
                                mPreviousTrainingState = event.mTraining.state;
                                addPost();
                            }
                            refreshTraining(event.mTraining, true);
                        }
                    } else {
                        if (event.mIsNotes) {
                            mTraining.description = mPreviousTrainingDescription;
                            refreshNotes(mTraining.description);
                        }
                        showTipMessage(getString(R.string.training_update_failed));
                    }
                } else {
                    if (event.mIsSuccessful) {
                        // A forced cancel of this training closes the screen, although the refresh
                        // below still runs on the closing form.
                        if (event.mForcedCancelTraining) {
                            exit();
                        }
                        refreshTraining(event.mTraining, true, event.mIsRename);
                        // Completing a score opens the resume screen in its score mode for the
                        // refreshed training.
                        if (event.mToCompleteScore) {
                            UIUtils.startActivityFade(TrainingForm.this, GenericActivity.newInstance(
                                    GenericActivity.GenericType.TRAINING_RESUME, TrainingResumeFragment.createBundle(mTraining,
                                            2, mUser, false, mUserTargetId)));
                        }
                    } else {
                        // Reverts an optimistic rename: mTrainingName still holds the last
                        // confirmed name because renameTraining changed only the model and the
                        // title.
                        mTraining.name = mTrainingName;
                        mTitleTextView.setText(mTrainingName);
                        setSubtitle(mTrainingName);
                        showTipMessage(getString(R.string.training_update_failed));
                    }
                }
            }
        }
    }

    private void showModifyButton(boolean canView, boolean canPlan, boolean canEdit, boolean canRename, boolean canDelete) {
    }
}
