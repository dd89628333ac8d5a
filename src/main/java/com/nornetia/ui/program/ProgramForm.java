/*
 * Shows one training program, either a catalog source program or a user's planned copy of it, and
 * offers planning, unlocking, leaving, deleting, notes and favorites. Callers build the arguments
 * with createBundle. onViewCreated reads them into the mode fields, wires the view listeners and
 * calls startDataLoading, which runs getProgram. Each server result goes through refreshProgram,
 * which fills every view and then setBottomBarButtons. Actions that change data run as background
 * jobs or web service calls, and their outcomes come back as EventBus events. The onEvent handlers
 * match those events to mProgram and either reload it, update part of it or close the screen.
 */
package com.nornetia.ui.program;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.nornetia.jobs.program.ProgramJob;
import com.nornetia.jobs.training.TrainingJob;
import com.nornetia.jobs.util.PurchaseJob;
import com.nornetia.model.ContentState;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.program.AddProgramRequestParams;
import com.nornetia.model.program.Program;
import com.nornetia.model.program.ProgramDayContent;
import com.nornetia.model.program.ProgramPreview;
import com.nornetia.model.training.TrainingPreview;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserCompact;
import com.nornetia.model.workout.WorkoutPreview;
import com.nornetia.network.RestApiBrowse;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemAlternativeItemBaseAdapter;
import com.nornetia.ui.adapter.ItemAlternativeProgramAdapter;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.dialog.ListDialogFragment;
import com.nornetia.ui.dialog.ProgramDialogFragment;
import com.nornetia.ui.dialog.PurchaseBottomSheetDialogFragment;
import com.nornetia.ui.event.CloseActivitiesEvent;
import com.nornetia.ui.event.EmailValidationEvent;
import com.nornetia.ui.event.ExternalOrderEvent;
import com.nornetia.ui.event.PlanProgramEvent;
import com.nornetia.ui.event.ProgramNotFoundEvent;
import com.nornetia.ui.event.PurchaseProgramEvent;
import com.nornetia.ui.event.RefreshNoteEditionEvent;
import com.nornetia.ui.event.RefreshTrainingEvent;
import com.nornetia.ui.event.RefreshUnitsEvent;
import com.nornetia.ui.event.RefreshUserAccountTypeEvent;
import com.nornetia.ui.event.SelectMainNavItemEvent;
import com.nornetia.ui.event.SynchronizeProgramEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.generic.GenericItemsListFragment;
import com.nornetia.ui.main.MainActivity;
import com.nornetia.ui.premium.PremiumFragment;
import com.nornetia.ui.training.TrainingForm;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.util.MultiWSCallsFilter;
import com.nornetia.ui.widget.editor.NoteEditorFragment;
import com.nornetia.ui.widget.form.ContentFormFragment;
import com.nornetia.ui.widget.list.PagingList;
import com.nornetia.ui.widget.slice.SliceAlternativesList;
import com.nornetia.ui.widget.slice.SliceCreatedBy;
import com.nornetia.ui.widget.slice.SliceFilesList;
import com.nornetia.ui.widget.slice.SliceInfoBar;
import com.nornetia.ui.widget.slice.SliceMessage;
import com.nornetia.ui.widget.slice.SlicePremium;
import com.nornetia.ui.widget.slice.SliceProgramDaysCalendarList;
import com.nornetia.ui.widget.text.BackgroundLabelTextView;
import com.nornetia.ui.wizard.plan.PlanWizardActivity;
import com.nornetia.ui.workout.WorkoutForm;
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
import java.net.HttpURLConnection;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

/**
 * Fragment representing a program form.
 */
public class ProgramForm extends ContentFormFragment {

    /**
     * ProgramForm name
     */
    public static final String NAME = "ProgramForm";

    /**
     * Keys used to store data into bundle
     */
    private final static String BUNDLE_KEY_IS_PLANNED_VERSION = "is_planned_version";

    /**
     * Holds the ProgramPreview as the byte array written by ParcelableUtils.marshall in
     * createBundle; onViewCreated rebuilds it with ProgramPreview.CREATOR.
     */
    public static final String BUNDLE_KEY_PROGRAM_PREVIEW = "program_preview";

    public static final String BUNDLE_KEY_PROGRAM_VERSION = "program_version";

    public static final String BUNDLE_KEY_PROGRAM = "program";

    /**
     * Key for the id of the user the screen acts for; -1 means none. The value is passed to every
     * job, web call and child screen opened from here, and it also decides mWithForceReadOnly.
     */
    public static final String BUNDLE_KEY_USER_TARGET_ID = "user_target_id";

    /**
     * Tag for logging purpose
     */
    private static final String TAG = LogUtils.makeLogTag(ProgramForm.class);

    /**
     * Actions id
     */
    private final static int GET_PROGRAM_CALL = 0x01;

    /**
     * Fields
     */
    // Views
    private AppCompatTextView mTitleTextView;
    private BackgroundLabelTextView mStateTextView;
    private SlicePremium mPremiumView;
    private SliceInfoBar mCharacteristicsView;
    private AppCompatTextView mDescriptionTextView;
    private SliceMessage mNotesView;
    private ChipGroup mTagsView;
    private SliceCreatedBy mCreatedByView;
    /**
     * Shows the calendar days of the program version chosen by mCurrentProgramVersion;
     * refreshCalendarList pushes both the calendar and that index.
     */
    private SliceProgramDaysCalendarList mProgramDaysCalendarListView;
    /**
     * Lists mProgram.phases through the adapter from createAlternativeWorkoutsAdapter.
     */
    private SliceAlternativesList mPhasesListView;
    private SliceFilesList mFilesListView;
    // Parameters
    private String mOriginalPlanDate;
    /**
     * Index into the program's version list, chosen in the version dialog; 0 selects the first
     * entry. It is sent to the calendar and to the plan wizard.
     */
    private int mCurrentProgramVersion = 0;
    /**
     * True when the screen shows a user's planned copy rather than the source program; set from
     * the arguments or, failing that, from mProgram not being a source program.
     */
    private boolean mIsPlannedVersion;
    /**
     * -1 until onViewCreated reads the argument; -1 also means no target user.
     */
    private long mUserTargetId = -1;
    // Model
    private UserCompact mUser;
    /**
     * Before the first server answer this wraps only the preview from the arguments, so just its
     * id, url and name can be relied on. Each later refreshProgram call replaces it with the full
     * program.
     */
    private Program mProgram;
    /**
     * Copy of the first program received from the server; it is set only once because
     * refreshProgram checks for null.
     */
    private Program mInitialProgram;
    /**
     * True when the program is read-only for mUser and no target user was given; it hides the
     * leave button and blocks deletion.
     */
    private boolean mWithForceReadOnly;
    // Filters
    private final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();
    /**
     * getProgram sends its request only when this filter enables the GET_PROGRAM_CALL id.
     */
    private final MultiWSCallsFilter mMultiWSCallsFilter = new MultiWSCallsFilter();

    // Launches the plan wizard and plans the program with its result
    ActivityResultLauncher<Intent> mPlanProgramActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        // Called when the plan wizard started by the plan button or by a PlanProgramEvent returns.
        @Override
        public void onActivityResult(ActivityResult result) {
            // Only a confirmed wizard plans anything; a cancelled wizard leaves the bottom bar as
            // it was.
            if (result.getResultCode() == Activity.RESULT_OK) {
                // The bar is emptied so the plan button cannot start a second plan while the job
                // runs; planProgram offline and the failed AddProgramEvent both rebuild it with
                // setBottomBarButtons.
                clearBottomBarButtons();
                final Intent data = result.getData();
                // The wizard returns its plan request under the "plan_result" extra; it is passed
                // unchanged to planProgram.
                AddProgramRequestParams params = (AddProgramRequestParams) data.getParcelableExtra("plan_result");
                planProgram(params);
            }
        }
    });


    /**
     * Creates a new instance with the given arguments
     */
    public static ProgramForm newInstance(final Bundle bundle) {
        // The bundle must come from one of the createBundle methods, because onViewCreated expects
        // the marshalled preview key to be present.
        ProgramForm programForm = new ProgramForm();
        programForm.setArguments(bundle);

        return programForm;
    }

    /**
     * Call this function to create a bundle.
     */
    public static Bundle createBundle(final ProgramPreview programPreview, final long userTargetId) {
        // Delegates with no notification id (-1) and no plan date.
        return createBundle(programPreview, -1, null, userTargetId);
    }

    /**
     * Wraps a bare id in a preview, so the title stays empty until getProgram returns the full
     * program.
     */
    public static Bundle createBundle(final long programId, final long userTargetId) {
        return createBundle(new ProgramPreview(programId), -1, null, userTargetId);
    }

    /**
     * Call this function to create a bundle with the user owning the program and whether the
     * program preview to display is the planned version.
     */
    public static Bundle createBundle(final ProgramPreview programPreview, final UserCompact planUser, final boolean isPlannedVersion, final long userTargetId) {
        // Used to open a program as owned by planUser; with isPlannedVersion true, getProgram
        // sends that user's id and the planned-version views are shown.
        return createBundle(programPreview, -1, null, planUser, isPlannedVersion, userTargetId);
    }

    /**
     * Carries a plan date that onViewCreated keeps as the date given to the plan wizard and to
     * phase screens.
     */
    public static Bundle createBundle(final ProgramPreview programPreview, final String planDate, final long userTargetId) {
        return createBundle(programPreview, -1, planDate, userTargetId);
    }

    /**
     * Variant for screens opened with a notification id and no plan date.
     */
    public static Bundle createBundle(final ProgramPreview programPreview, final long notifId, final long userTargetId) {
        return createBundle(programPreview, notifId, null, userTargetId);
    }

    /**
     * Shared by the short overloads; it adds no plan user and leaves the planned-version flag
     * false.
     */
    private static Bundle createBundle(final ProgramPreview programPreview, final long notifId, final String planDate, final long userTargetId) {
        return createBundle(programPreview, notifId, planDate, null, false, userTargetId);
    }

    /**
     * Builds every bundle the other overloads return. Only the preview is required; the plan user
     * and plan date are added only when given.
     */
    public static Bundle createBundle(final ProgramPreview programPreview, final long notifId, final String planDate, final UserCompact planUser, final boolean withPlannedVersion, final long userTargetId) {
        Bundle bundle = new Bundle();
        // Stored as bytes rather than as a Parcelable, matching the unmarshall call in
        // onViewCreated.
        bundle.putByteArray(BUNDLE_KEY_PROGRAM_PREVIEW, ParcelableUtils.marshall(programPreview));
        // The notification id is stored as given, -1 when the caller had none.
        bundle.putLong("notif_id", notifId);
        // Read back in onViewCreated as the initial value of mIsPlannedVersion.
        bundle.putBoolean(BUNDLE_KEY_IS_PLANNED_VERSION, withPlannedVersion);
        bundle.putLong(BUNDLE_KEY_USER_TARGET_ID, userTargetId);
        if (planUser != null) {
            // A new UserCompact built from planUser is stored, and onViewCreated wraps it in a
            // User.
            bundle.putByteArray("user_preview", ParcelableUtils.marshall(new UserCompact(planUser)));
        }
        // An empty or null date is not stored, so onViewCreated falls back to "" through the
        // getString default.
        if (!TextUtils.isEmpty(planDate)) {
            bundle.putString("plan_date", planDate);
        }

        return bundle;
    }

    @Override
    protected int getChildFormLayoutResource() {
        // Layout inflated by the parent form for this form's own content.
        return R.layout.program_form;
    }

    @Override
    protected void bindChildForm(final View view) {
        // Caches every child view once; the rest of the class uses these fields and never looks
        // the views up again.
        mTitleTextView = (AppCompatTextView) view.findViewById(R.id.title);
        mStateTextView = (BackgroundLabelTextView) view.findViewById(R.id.state);
        mPremiumView = (SlicePremium) view.findViewById(R.id.premium);
        mCharacteristicsView = (SliceInfoBar) view.findViewById(R.id.characteristics);
        mDescriptionTextView = (AppCompatTextView) view.findViewById(R.id.description);
        mNotesView = (SliceMessage) view.findViewById(R.id.notes);
        mTagsView = (ChipGroup) view.findViewById(R.id.tags);
        mCreatedByView = (SliceCreatedBy) view.findViewById(R.id.created_by);
        mProgramDaysCalendarListView = (SliceProgramDaysCalendarList) view.findViewById(R.id.calendar);
        mPhasesListView = (SliceAlternativesList) view.findViewById(R.id.alternatives);
        mFilesListView = (SliceFilesList) view.findViewById(R.id.files);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // All arguments are read before super.onViewCreated, because mProgram, mUser and the mode
        // flags must be set before anything else here uses them.
        final Bundle args = getArguments();
        // Defaults to "" when createBundle was given no date.
        mOriginalPlanDate = args.getString("plan_date", "");
        mUserTargetId = args.getLong(BUNDLE_KEY_USER_TARGET_ID, -1);

        // For example, a plan date that has already passed is replaced by the current date in
        // server format, so the plan wizard and phase screens never receive a past date.
        if (!TextUtils.isEmpty(mOriginalPlanDate) && TimeUnits.isPast(mOriginalPlanDate)) {
            // date can not be changed if in the past
            mOriginalPlanDate = TimeUnits.dateTimeToDateServer(DateTime.now());
        }
        // mProgram starts as a Program built from the preview, which gives getProgram the id and
        // url it needs for the first request.
        mProgram = new Program((ProgramPreview) ParcelableUtils.unmarshall(args.getByteArray(BUNDLE_KEY_PROGRAM_PREVIEW), ProgramPreview.CREATOR));
        if (args.containsKey("user_preview")) {
            // A plan user passed by the caller takes priority; otherwise the logged-in user is the
            // one whose copy and notes are shown.
            mUser = new User((UserCompact) ParcelableUtils.unmarshall(args.getByteArray("user_preview"), UserCompact.CREATOR));
        } else {
            mUser = User.getLoggedUser();
        }
        // A false or missing flag is not final: any program that is not a source program is
        // treated as a planned version.
        mIsPlannedVersion = args.getBoolean(BUNDLE_KEY_IS_PLANNED_VERSION, false);
        if (!mIsPlannedVersion) {
            mIsPlannedVersion = !mProgram.isSrcProgram();
        }
        // For example, a program that is read-only for mUser with mUserTargetId -1 is forced
        // read-only; the same program opened for a target user is not.
        mWithForceReadOnly = mProgram.isReadOnly(mUser) && mUserTargetId == -1;

        // View fields are used only after this call, and the argument-derived fields above are
        // already set when it runs.
        super.onViewCreated(view, savedInstanceState);

        // Lets onCreateOptionsMenu add the program menu.
        setHasOptionsMenu(true);

        // Send Broadcast
        EventBus.getDefault().post(new CloseActivitiesEvent(mUniqueId, mProgram.id, NAME));

        // Set title
        setTitle(mProgram.getName());
        // Shows the preview's name at once, before the server answer replaces it.
        mTitleTextView.setText(mProgram.getName());

        // Fixed headers for the three list slices; their contents come in later through
        // refreshProgram.
        mFilesListView.setHeader(getString(R.string.files));
        mProgramDaysCalendarListView.setHeader(getString(R.string.calendar));
        mPhasesListView.setHeader(getString(R.string.program_phases));
        // The adapter's listener opens phases or explains why a phase cannot be opened.
        mPhasesListView.setAdapter(createAlternativeWorkoutsAdapter());

        // Notes
        if (mIsPlannedVersion) {
            // Notes exist only on planned copies and are hidden for the white-label build;
            // refreshProgram decides visibility again from canShowNote.
            mNotesView.setVisibility(HelpUtils.isAppartFitnessWhiteLabel() ? View.GONE : View.VISIBLE);
            mNotesView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // The note editor opens read-only when the server says the notes
                            // cannot be edited.
                            openNotes(!mProgram.canEditNote);
                        }
                    }
            );
        }

        // The state label (for example in progress or finished) only has meaning for a planned
        // copy.
        mStateTextView.setVisibility((mIsPlannedVersion) ? View.VISIBLE : View.GONE);

        // Makes links inside the HTML description clickable.
        mDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Program version
        mProgramDaysCalendarListView.setOnClickVersionListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The filter drops fast repeated taps so the version dialog opens only
                        // once.
                        if (mMultiClicksFilter.isClickEnable()) {
                            ListDialogFragment.Builder builder = new ListDialogFragment.Builder(getActivity());
                            // Keeping the dialog in mCurrentDialogFragment lets
                            // destroyCurrentDialog close it later, for example when the program
                            // reloads.
                            mCurrentDialogFragment = new WeakReference<>(
                                    builder.setTitle(getString(R.string.program_version))
                                            .setItems(mProgram.getProgramVersionsName(), mProgram.getProgramVersionsValue())
                                            .setCurrentSelection(mCurrentProgramVersion)
                                            .setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener() {
                                                @Override
                                                public void onChoiceSelected(final int index) {
                                                    // Picking the version already shown changes nothing;
                                                    // a new index redraws the calendar for that version.
                                                    if (mCurrentProgramVersion != index) {
                                                        mCurrentProgramVersion = index;
                                                        refreshCalendarList();
                                                    }
                                                }

                                                @Override
                                                public void onClearClick() {
                                                    //ignore
                                                }

                                                @Override
                                                public void onCancelClick() {
                                                    //ignore
                                                }
                                            })
                                            .create());
                        }
                    }
                }
        );

        // Show day content
        mProgramDaysCalendarListView.setListener(
                new SliceProgramDaysCalendarList.OnDayContentClickListener() {
                    @Override
                    public void onItemClick(final ProgramDayContent content) {
                        // A day opens only with full access, which is judged from the purchase,
                        // premium flag, subscription need and author; otherwise the purchase sheet
                        // is shown.
                        if (HelpUtils.isFullAccessItem(mProgram.purchase, mProgram.isPremium, mProgram.needSubscription, mProgram.getAuthor())) {
                            showDayContent(content);
                        } else {
                            unlockContent();
                        }
                    }
                }
        );
        // Starts the first getProgram call with no waiting popup.
        startDataLoading();
    }

    private ItemAlternativeItemBaseAdapter createAlternativeWorkoutsAdapter() {
        // The listener handles taps on phase items; playing a phase video does nothing on this
        // screen.
        return new ItemAlternativeProgramAdapter(HelpUtils.generateUniqueInteger(), false, -1, new ItemAlternativeProgramAdapter.ItemAlternativeProgramListener() {
            @Override
            public void showItem(final ProgramPreview item) {
                // Filters repeated taps on phase items.
                if (mMultiClicksFilter.isClickEnable()) {
                    // A locked phase only gets an explanatory dialog whose buttons just close it.
                    if (item.locked) {
                        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                        mCurrentDialogFragment = new WeakReference<>(
                                builder.setContent(getString(R.string.program_phase_forbidden))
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
                                        .create()
                        );
                    } else if (mProgram.id != item.id) {
                        // Another phase opens in a new program screen with the same plan date and
                        // target user.
                        UIUtils.startActivityFade(ProgramForm.this, GenericActivity.newInstance(GenericActivity.GenericType.PROGRAM, createBundle(item, mOriginalPlanDate, mUserTargetId)));
                    } else if (mProgram.id == item.id) {
                        // Tapping the phase already on screen only shows a tip.
                        showTipMessage(getString(R.string.current_program));
                    }
                }
            }

            @Override
            public void playItemVideo(final ProgramPreview item) {

            }
        }, getContext());
    }

    /**
     * Which screen opens depends on the mode: a source program opened as such shows the day as a
     * workout template, and any planned copy shows it as that user's training.
     */
    private void showDayContent(final ProgramDayContent item) {
        if (mMultiClicksFilter.isClickEnable()) {
            if (mProgram.isSrcProgram() && !mIsPlannedVersion) {
                // The workout form gets the whole program and the target user, so it shows the
                // workout in the context of this source program.
                UIUtils.startActivityFade(ProgramForm.this, GenericActivity.newInstance(GenericActivity.GenericType.WORKOUT, WorkoutForm.createBundle(new WorkoutPreview(item), mProgram, mUserTargetId)));
            } else {
                // The training form is built for mUser, who may be the plan user from the
                // arguments rather than the logged-in user.
                UIUtils.startActivityFade(ProgramForm.this, GenericActivity.newInstance(GenericActivity.GenericType.TRAINING, TrainingForm.createBundle(mUser, new TrainingPreview(item), mUserTargetId)));
            }
        }
    }

    @Override
    protected View.OnClickListener getOnClickRetryConnectionListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                getProgram(false);
            }
        };
    }

    @Override
    protected View.OnClickListener getOnClickButtonListener() {
        // The form's generic button does the same as the retry action.
        return getOnClickRetryConnectionListener();
    }

    @Override
    protected void startDataLoading() {
        // Called once from onViewCreated.
        getProgram(false);
    }

    @Override
    protected boolean isBillingEnable() {
        // Turns on the billing support that in-app purchases started from unlockContent rely on.
        return true;
    }

    @Override
    protected void onPurchaseSuccessful(final String sku) {
        // Only a purchase of this program's own sku is handled; callbacks for other skus are
        // ignored.
        if (mProgram.purchase != null && StringUtils.equals(mProgram.purchase.sku, sku)) {
            // After the purchase is marked, the files, calendar and bottom bar are redrawn so the
            // unlocked content and the plan button show at once.
            mProgram.setPurchaseSuccessful();
            refreshFilesList();
            refreshCalendarList();
            setBottomBarButtons();

            // Broadcast the purchase
            EventBus.getDefault().post(new PurchaseProgramEvent(mUniqueId, mProgram.id));

            // Show help
            showTipMessage(getString(R.string.purchase_successful));
        }
    }

    /**
     * Gets program from the server
     *
     * @param forceDisplayWaitingPopup true if the popup must be displayed
     */
    private void getProgram(final boolean forceDisplayWaitingPopup) {
        // Nothing is sent while offline or while the filter rejects GET_PROGRAM_CALL;
        // getProgram(true) also shows the waiting popup that the callbacks close.
        if (isConnectivityAvailable() && mMultiWSCallsFilter.isCallEnable(GET_PROGRAM_CALL)) {
            if (forceDisplayWaitingPopup) {
                showWaitingPopup();
            }
            // The request is kept in the inherited pending-request field. The user id sent is -1
            // for a source program shown as such, and mUser.id for a planned copy, so the server
            // returns that user's version.
            mNetworkPendingGetRequest = getWebServicesModule().provideRestApiBrowse().getProgram(
                    new RestApiBrowse.OnGetProgramListener() {
                        @Override
                        public void onResult(final Program program) {
                            // Results that arrive after the fragment is detached are dropped,
                            // because their callbacks touch views and resources.
                            if (isAdded()) {
                                LogUtils.LOGD(TAG, "Successful to getProgram() #" + mProgram.id);
                                // Closes the waiting popup or any dialog still open before the
                                // views are redrawn.
                                destroyCurrentDialog();
                                refreshProgram(program);
                            }
                        }

                        @Override
                        public void onFailure(final GenericException exception) {
                            if (isAdded()) {
                                LogUtils.LOGE(TAG, "Failed to getProgram() #" + mProgram.id + " " + exception.toString(), exception);
                                destroyCurrentDialog();
                                // A 404 means the program no longer exists: other screens are told
                                // through ProgramNotFoundEvent and this one closes.
                                if (exception.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                                    // Tell user that program has been deleted
                                    showTipMessage(getString(R.string.program_not_found));

                                    // Broadcast the removed program
                                    EventBus.getDefault().post(new ProgramNotFoundEvent(mUniqueId, mProgram.id));

                                    // Close activity
                                    ProgramForm.this.exit();
                                } else if (exception.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                                    // Show reason why user does not have access to program
                                    showTipMessage(exception.getMessage());
                                    // A 403 shows the server's reason, then closes the screen,
                                    // since nothing can be displayed.
                                    ProgramForm.this.exit();
                                } else {
                                    // Any other failure is reported to the parent form as a failed
                                    // load, which offers retry through
                                    // getOnClickRetryConnectionListener.
                                    adviseDataTreatment(false);
                                }
                            }
                        }
                    },
                    mProgram.id,
                    mProgram.url,
                    (mProgram.isSrcProgram() && !mIsPlannedVersion) ? -1 : mUser.id
            );
        }
    }

    /**
     * Opens the note editor; the edited text comes back as a RefreshNoteEditionEvent.
     */
    private void openNotes(final boolean readOnly) {
        if (mMultiClicksFilter.isClickEnable()) {
            // mUniqueId is passed so onEvent(RefreshNoteEditionEvent) can tell that the result
            // belongs to this screen.
            UIUtils.startActivityFade(ProgramForm.this, GenericActivity.newInstance(GenericActivity.GenericType.NOTE_EDITION, NoteEditorFragment.createBundle(mUniqueId, getString(R.string.my_notes), "", mProgram.notes, getString(R.string.program_notes_hint), 1000, false, readOnly)));
        }
    }

    /**
     * Displays program form with data model
     *
     * @param program the model
     */
    private void refreshProgram(final Program program) {
        // The new program replaces mProgram before any view is touched, so listeners and later
        // events see the fresh data.
        mProgram = program;
        try {
            // Only the first loaded program is copied; reloads keep that first snapshot.
            if (mInitialProgram == null) {
                mInitialProgram = new Program(mProgram);
            }

            // Title
            mTitleTextView.setText(program.getName());
            setTitle(program.getName());

            // The state label is filled only for planned copies, matching the visibility set in
            // onViewCreated.
            if (mIsPlannedVersion) {
                UIUtils.setAbstractItemState(mProgram, mStateTextView, getContext());
            }

            // Characteristics
            mCharacteristicsView.setInfo(R.id.characteristic_level, getString((mProgram.isSrcProgram() && !mIsPlannedVersion) ? R.string.level : R.string.from_date),
                    (mProgram.isSrcProgram() && !mIsPlannedVersion) ? ((!TextUtils.isEmpty(mProgram.level)) ? mProgram.level : getString(R.string.all_levels)) : TimeUnits.dateToDDMMM(mProgram.startedAt));

            // The first two info slots switch meaning by mode: a source program shows level and
            // goal, and a planned copy shows its start and end dates as day and month. An empty
            // level shows the all-levels text and an empty goal shows "-".
            mCharacteristicsView.setInfo(R.id.characteristic_goal, getString((mProgram.isSrcProgram() && !mIsPlannedVersion) ? R.string.goal : R.string.to_date),
                    (mProgram.isSrcProgram() && !mIsPlannedVersion) ? ((!TextUtils.isEmpty(mProgram.goal)) ? mProgram.goal : "-") : TimeUnits.dateToDDMMM(mProgram.endedAt));

            // The third slot shows the duration for a source program. For example, nbWeeks 4 gives
            // the weeks text with 4 and the plural for 4, while nbWeeks 0 with nbDays 10 gives the
            // days text with 10. The result is lowercased.
            if (mProgram.isSrcProgram() && !mIsPlannedVersion) {
                mCharacteristicsView.setInfo(R.id.characteristic_duration, getString(R.string.duration),
                        getString((mProgram.nbWeeks > 0) ? R.string.nb_weeks : R.string.nb_days, (mProgram.nbWeeks > 0) ? mProgram.nbWeeks : mProgram.nbDays, getResources().getQuantityString((mProgram.nbWeeks > 0) ? R.plurals.nb_weeks : R.plurals.nb_days, (mProgram.nbWeeks > 0) ? mProgram.nbWeeks : mProgram.nbDays)).toLowerCase());
            } else {
                // A planned copy shows its achieved-workout text instead, or "-" when the server
                // sent none.
                mCharacteristicsView.setInfo(R.id.characteristic_achievement, getString(R.string.workouts),
                        !TextUtils.isEmpty(mProgram.achievementDays) ? mProgram.achievementDays : "-");
            }

            // Images
            setImages(program.getImageUri());

            // Premium
            mPremiumView.setContent(mProgram.needSubscription, getString(R.string.premium), mProgram.subscriptionsInfo);

            // Description
            mDescriptionTextView.setText(CompatUtils.fromHtml(program.preview));
            // An empty description is hidden rather than left as a blank block.
            mDescriptionTextView.setVisibility(!TextUtils.isEmpty(program.preview) ? View.VISIBLE : View.GONE);

            // Tags
            setTags(program.getTags(), mTagsView, null);

            // Files
            mFilesListView.setFiles(mProgram.files, new PagingList.OnItemListClickListener() {
                @Override
                public void onItemClick(final int index, final boolean longPress) {
                    if (mProgram.files.get(index).openDisabled) {
                        HelpUtils.openUrl(ProgramForm.this, mProgram.files.get(index).url);
                    } else {
                        unlockContent();
                    }
                }
            });

            // Created by
            mCreatedByView.setTitle(getString(R.string.created_by_someone));
            // The author slice gets this fragment so it can react from here.
            mCreatedByView.setAuthor(mProgram.author, this);

            // Notes
            if (mProgram.canShowNote && !HelpUtils.isAppartFitnessWhiteLabel()) {
                mNotesView.setVisibility(View.VISIBLE);
                refreshNotes(mProgram.notes);
            } else {
                mNotesView.setVisibility(View.GONE);
            }

            // Fills the phases list through the adapter set up in onViewCreated.
            mPhasesListView.setData(mProgram.phases);

            // refreshFilesList sets the files list again with its own click listener, and that
            // listener is the one in place from here on.
            refreshFilesList();
            refreshCalendarList();
            setBottomBarButtons();

            // Reports a successful load only after every view is filled, so the parent form shows
            // the content.
            adviseDataTreatment(true);
        } catch (final Exception e) {
            // Any exception while filling the views is logged, sent to Crashlytics and reported as
            // a failed load rather than crashing the screen.
            LogUtils.LOGE(TAG, "refreshProgram() failed: ", e);
            CrashlyticsUtils.log(TAG, e);
            adviseDataTreatment(false);
        }
    }

    /**
     * Used after each load and after a purchase, so the click rule reads the current openDisabled
     * flags.
     */
    private void refreshFilesList() {
        mFilesListView.setFiles(mProgram.files, new PagingList.OnItemListClickListener() {
            @Override
            public void onItemClick(final int index, final boolean longPress) {
                // A file whose opening is not disabled opens its url; a disabled one shows the
                // purchase sheet.
                if (!mProgram.files.get(index).openDisabled) {
                    // Let user open file
                    HelpUtils.openUrl(ProgramForm.this, mProgram.files.get(index).url);
                } else {
                    unlockContent();
                }
            }
        });
    }

    /**
     * Redraws the calendar for the selected version; it is called after loads, purchases, version
     * changes and account type changes.
     */
    private void refreshCalendarList() {
        mProgramDaysCalendarListView.setVersion(mProgram.calendar, mCurrentProgramVersion);
    }

    /**
     * Sets proper buttons on bottom bar
     */
    @Override
    protected void setBottomBarButtons() {
        // The bar is cleared first so repeated calls from events and purchases never stack
        // buttons.
        clearBottomBarButtons();

        // For a source program shown as such, the bar offers unlock, show planned copy or plan.
        // For a planned copy it offers leave, or nothing.
        if (mProgram.isSrcProgram() && !mIsPlannedVersion) {
            if (!HelpUtils.isFullAccessItem(mProgram.purchase, mProgram.needSubscription, mProgram.subscriptionsUrl)) {
                // Without full access only the unlock button appears, with purchase text built
                // from the purchase and the author.
                setBottomBarButton(R.id.bottom_bar_unlock_button, getString(R.string.unlock), -1, HelpUtils.getPurchaseAds(mProgram.purchase, mProgram.getAuthor()), view -> unlockContent());
            } else {
                // Start plan wizard
                if (mProgram.userProgram != null && mProgram.userProgram.state != ContentState.FINISHED && mProgram.userProgram.state != ContentState.CANCELED) {
                    // The user already follows this program and that copy is neither finished nor
                    // cancelled, so the button opens the copy instead of planning again.
                    setBottomBarButton(R.id.bottom_bar_plan_button, getString(R.string.show_planned_program), view -> {
                        ProgramPreview preview = new ProgramPreview(mProgram);
                        // The preview keeps this program's other data but takes the user program's
                        // id, so the new screen loads the user's copy as a planned version.
                        preview.id = mProgram.userProgram.id;
                        UIUtils.startActivityFade(ProgramForm.this, GenericActivity.newInstance(GenericActivity.GenericType.PROGRAM, ProgramForm.createBundle(preview, User.getLoggedUser(), true, mUserTargetId)));
                    });
                } else {
                    setBottomBarButton(R.id.bottom_bar_plan_button, getString(R.string.plan), view -> {
                        // The wizard gets the program, the chosen version and the plan date, and
                        // its result arrives in mPlanProgramActivityResultLauncher.
                        UIUtils.startActivityForResultFade(ProgramForm.this,
                                PlanWizardActivity.newInstance(
                                        1,
                                        mProgram,
                                        mCurrentProgramVersion,
                                        mOriginalPlanDate),
                                mPlanProgramActivityResultLauncher
                        );
                    });
                }
            }
        } else if (!mWithForceReadOnly && (mProgram.state == ContentState.IN_PROGRESS)) {
            // Leaving is offered only on a copy in progress that is not forced read-only;
            // leaveProgram asks for confirmation first.
            setBottomBarButton(R.id.bottom_bar_leave_button, getString(R.string.leave), view -> {
                LogUtils.LOGD(TAG, "Leave program #" + mProgram.id);
                leaveProgram();
            });
        }

        // Shows or hides the bar depending on whether any button was added.
        refreshBottomBarVisibility();
    }

    /**
     * Opens the purchase sheet for the program's purchase, premium and subscription data; each
     * choice below leads to a different way of paying.
     */
    private void unlockContent() {
        PurchaseBottomSheetDialogFragment.Builder builder =
                new PurchaseBottomSheetDialogFragment.Builder(getActivity());
        mCurrentDialogFragment = new WeakReference<>(
                builder.setPurchase(mProgram.purchase, mProgram.isPremium, mProgram.author, mProgram.needSubscription, mProgram.subscriptionsCaption, mProgram.subscriptionsInfo, mProgram.subscriptionsTitle)
                        .setOnActionDialogSelectedListener(new PurchaseBottomSheetDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onBuyOnOneShot() {
                                // With a purchase url the program is bought on the web, which
                                // needs a validated email; without one the in-app purchase of the
                                // sku goes through the billing manager.
                                if (!TextUtils.isEmpty(mProgram.purchase.url)) {
                                    if (User.getLoggedUser().isValidEmail()) {
                                        HelpUtils.openUrl(ProgramForm.this, mProgram.getPurchase().url);
                                    } else {
                                        EventBus.getDefault().post(new EmailValidationEvent(true, true));
                                    }
                                } else {
                                    mBillingManager.purchaseInApp(mProgram.purchase.sku);
                                }
                            }

                            @Override
                            public void onBuyWithCredits() {
                                // Buying with credits also needs a validated email, and the
                                // server's confirmation text is shown before anything is spent.
                                if (User.getLoggedUser().isValidEmail()) {
                                    AlertDialogFragment.Builder builder =
                                            new AlertDialogFragment.Builder(getActivity());
                                    mCurrentDialogFragment = new WeakReference<>(
                                            builder.setContent(mProgram.purchase.credits.buyConfirmation)
                                                    .setPositiveButtonText(getString(R.string.yes))
                                                    .setNegativeButtonText(getString(R.string.no))
                                                    .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                                                        @Override
                                                        public void onPositiveClick() {
                                                            // The waiting popup stays up while the background
                                                            // purchase job runs for this screen's mUniqueId.
                                                            showWaitingPopup();
                                                            MyApplication.getInstance().getJobManager().addJobInBackground(
                                                                    PurchaseJob.purchase(
                                                                            mUniqueId,
                                                                            mProgram.purchase.sku));
                                                        }

                                                        @Override
                                                        public void onNegativeClick() {

                                                        }

                                                        @Override
                                                        public void onCancelClick() {

                                                        }
                                                    }).create()
                                    );
                                } else {
                                    EventBus.getDefault().post(new EmailValidationEvent(true, true));
                                }
                            }

                            @Override
                            public void onReloadCredits(final String url) {
                                // Opens the credit offers list at the url the sheet provides.
                                UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS, GenericItemsListFragment.createBundle(url, null), getString(R.string.buy_credits), null));
                            }

                            @Override
                            public void onBuyWithPremium() {
                                // A subscriptions url opens the subscription list, which needs a
                                // validated email; without one the generic premium screen opens.
                                if (!TextUtils.isEmpty(mProgram.subscriptionsUrl)) {
                                    if (User.getLoggedUser().isValidEmail()) {
                                        // Open subscriptions list
                                        UIUtils.startActivityFade(getActivity(),
                                                GenericActivity.newInstance(
                                                        GenericActivity.GenericType.GENERIC_ITEMS,
                                                        GenericItemsListFragment.createBundle(
                                                                mProgram.subscriptionsUrl, null),
                                                        getString(R.string.subscriptions),
                                                        null)
                                        );
                                    } else {
                                        EventBus.getDefault().post(new EmailValidationEvent(true, true));
                                    }
                                } else {
                                    // Open premium form
                                    UIUtils.startActivityBottomToTop(ProgramForm.this, GenericActivity.newInstance(GenericActivity.GenericType.PREMIUM, PremiumFragment.createBundle(-1)));
                                }
                            }
                        }).create()
        );
    }

    /**
     * Options menu
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Inflate the menu items for use in the action bar
        inflater.inflate(R.menu.menu_program_form, menu);

        // The program menu is inflated before the parent adds its own handling.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected boolean isOptionsItemMenuEnable() {
        // The options entry is enabled only when deletion is allowed, and only after mProgram
        // exists.
        return (mProgram != null && canBeDeleted());
    }

    private boolean canBeDeleted() {
        // For example, a catalog program opened as such (source, not planned) cannot be deleted; a
        // user's copy can be, unless it is forced read-only.
        return !mWithForceReadOnly && (!mProgram.isSrcProgram() || mIsPlannedVersion);
    }

    @Override
    protected boolean isFavoriteItemMenuEnable() {
        // Favoriting depends on the server's canFavorite flag.
        return (mProgram != null && mProgram.canFavorite);
    }

    @Override
    protected boolean isShareItemMenuEnable() {
        // Sharing depends on the program's own canBeShared rule.
        return (mProgram != null && mProgram.canBeShared());
    }

    @Override
    protected boolean isFavoriteItem() {
        // Returns false until mProgram exists.
        return (mProgram != null && mProgram.isFavorite());
    }

    @Override
    protected void setFavoriteItem() {
        // Offline, only an error is shown and the flag is left unchanged.
        if (NetworkUtils.isConnectivityAvailable()) {
            // The flag is flipped locally at once; the job then saves it on the source program,
            // because a planned copy is favorited through its source.
            mProgram.setFavorite(!mProgram.isFavorite());
            MyApplication.getInstance().getJobManager().addJobInBackground(ProgramJob.setFavoriteProgram((mProgram.isSrcProgram()) ? mProgram : mProgram.source, mUserTargetId));
        } else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }

    @Override
    protected void openOptionsBottomSheet() {
        // The sheet is told whether deletion is allowed, using the same rule as the menu entry.
        ProgramDialogFragment.Builder builder =
                new ProgramDialogFragment.Builder(getActivity(), canBeDeleted());
        builder.setOnActionDialogSelectedListener(item -> {
            switch (ProgramDialogFragment.getAction(item)) {
                case DELETE:
                    deleteProgramConfirmation();
                    break;
                case SEE_ORIGINAL_PROGRAM:
                    // Opens the source program in a new screen and closes this one.
                    UIUtils.startActivityFade(ProgramForm.this, GenericActivity.newInstance(GenericActivity.GenericType.PROGRAM, ProgramForm.createBundle(mProgram.source, mUserTargetId)));
                    exit();
                    break;
            }
        }).create();
    }

    private void deleteProgramConfirmation() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        // Deletion always goes through this confirmation, with the delete button shown in red.
        mCurrentDialogFragment = new WeakReference<>(builder.setContent(getString(R.string.delete_program_confirmation))
                .setPositiveButtonText(getString(R.string.delete))
                .setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
                .setNegativeButtonText(getString(R.string.no))
                .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onPositiveClick() {
                        // Only the positive button deletes; the other buttons just close the
                        // dialog.
                        deleteProgram();
                    }

                    @Override
                    public void onNegativeClick() {
                    }

                    @Override
                    public void onCancelClick() {
                    }
                })
                .create()
        );
    }

    private void deleteProgram() {
        // Offline, only an error is shown; online, the waiting popup stays up until
        // onEvent(DeleteProgramEvent) closes the screen or the dialog.
        if (NetworkUtils.isConnectivityAvailable()) {
            showWaitingPopup();
            MyApplication.getInstance().getJobManager().addJobInBackground(ProgramJob.deleteProgram(mProgram.id, mUserTargetId));
        } else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }

    private void leaveProgram() {
        // The filter prevents two leave dialogs from a double tap.
        if (mMultiClicksFilter.isClickEnable()) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            mCurrentDialogFragment = new WeakReference<>(builder.setContent(getString(R.string.leave_program_confirmation))
                    .setPositiveButtonText(getString(R.string.leave))
                    .setPositiveButtonTextColor(ContextCompat.getColor(getActivity(), R.color.red))
                    .setNegativeButtonText(getString(R.string.no))
                    .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                        @Override
                        public void onPositiveClick() {
                            // Leaving sets the copy's state to cancelled through a job;
                            // onEvent(UpdateProgramEvent) closes the popup and redraws from the
                            // returned program.
                            if (NetworkUtils.isConnectivityAvailable()) {
                                showWaitingPopup();
                                MyApplication.getInstance().getJobManager().addJobInBackground(ProgramJob.updateProgram(mProgram.id, ContentState.CANCELED, mUserTargetId));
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
                    })
                    .create()
            );
        }
    }

    /**
     * Calls WS to update notes
     *
     * @param note the new notes
     */
    private void setProgramNotes(final String note) {
        // The notes view already shows the new text (see onEvent(RefreshNoteEditionEvent)).
        // Success stores the text in mProgram.notes, while failure or no connection puts the
        // previous notes back in the view.
        if (isConnectivityAvailable()) {
            getWebServicesModule().provideRestApiBrowse().updateProgram(
                    new RestApiBrowse.OnUpdateProgramListener() {
                        @Override
                        public void onResult(final Program program) {
                            if (isAdded()) {
                                LogUtils.LOGD(TAG, "Successful to updateProgram() #" + mProgram.id);
                                // mProgram.notes changes only after the server accepts the text,
                                // so it always holds the last saved notes.
                                mProgram.notes = note;
                            }
                        }

                        @Override
                        public void onFailure(final GenericException exception) {
                            if (isAdded()) {
                                LogUtils.LOGE(TAG, "Failed to updateProgram() #" + mProgram.id + " " + exception.toString(), exception);
                                showTipMessage(exception.getMessage());
                                // Restores the last saved notes after showing the server's error
                                // text.
                                refreshNotes(mProgram.notes);
                            }
                        }
                    },
                    mProgram.id,
                    note,
                    mUserTargetId
            );
        } else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
            refreshNotes(mProgram.notes);
        }
    }

    private void refreshNotes(final String note) {
        // Empty notes show the hint text in place of the content.
        mNotesView.setMessage(getString(R.string.notes), !TextUtils.isEmpty(note) ? note : getString(R.string.program_notes_hint));
    }

    /**
     * The background job adds the planned program; its result arrives as
     * ProgramJob.AddProgramEvent.
     */
    private void planProgram(final AddProgramRequestParams params) {
        if (NetworkUtils.isConnectivityAvailable()) {
            showWaitingPopup();
            MyApplication.getInstance().getJobManager().addJobInBackground(ProgramJob.addProgram(params, mUserTargetId));
        } else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
            // Offline, the bottom bar emptied by the wizard callback is rebuilt.
            setBottomBarButtons();
        }
    }

    /**
     * Events
     */
    @Subscribe
    public void onEvent(final PlanProgramEvent event) {
        // Another screen can ask this one to plan its program; only a matching program id opens
        // the wizard.
        LogUtils.LOGD(TAG, "PlanProgramEvent received");
        if (mProgram != null && event.mProgramId == mProgram.id) {
            UIUtils.startActivityForResultFade(this, PlanWizardActivity.newInstance(1, mProgram, mCurrentProgramVersion, mOriginalPlanDate), mPlanProgramActivityResultLauncher);
        }
    }

    /**
     * Like the other subscriptions without a thread mode, this runs on the thread that posted the
     * event.
     */
    @Subscribe
    public void onEvent(final RefreshNoteEditionEvent event) {
        LogUtils.LOGD(TAG, "RefreshNoteEditionEvent received");
        // Only the editor opened by this instance carries its mUniqueId. The view is updated
        // before the server call so the text shows at once.
        if (event.mUniqueId == mUniqueId) {
            LogUtils.LOGD(TAG, "Update program notes #" + mProgram.id);
            refreshNotes(event.mNote);
            setProgramNotes(event.mNote);
        }
    }

    /**
     * Reloads the program from the server when its source program has been synchronized
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final SynchronizeProgramEvent event) {
        LogUtils.LOGD(TAG, "SynchronizeProgramEvent received:");
        // A copy or source whose source id matches the synchronized program reloads with the
        // waiting popup.
        if (mProgram != null && mProgram.getSourceId() == event.mProgramId) {
            getProgram(true);
        }
    }

    /**
     * To deal with job EventBus post
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ProgramJob.AddProgramEvent event) {
        // Any successful add while mProgram exists is handled here, without comparing program ids.
        LogUtils.LOGD(TAG, "AddProgramEventJob received:");
        if (mProgram != null) {
            // On success, generic screens are asked to close, the new planned program opens, the
            // diary navigation item is selected at the plan's start date and this screen exits.
            if (event.mIsSuccessful) {
                // Broadcast the event to close other activities
                EventBus.getDefault().post(new CloseActivitiesEvent(GenericActivity.NAME));
                destroyCurrentDialog();
                showTipMessage(getString(R.string.program_to_plan_successful));
                UIUtils.startActivityFade(
                        this,
                        GenericActivity.newInstance(
                                GenericActivity.GenericType.PROGRAM,
                                createBundle(event.mProgram, mUserTargetId)
                        )
                );
                EventBus.getDefault().post(new SelectMainNavItemEvent(MainActivity.NAV_ITEM_DIARY,TimeUnits.dateServerToDateTime(event.mProgram.startedAt).getMillis(), 1, 2));
                super.exit();
            } else {
                destroyCurrentDialog();
                // On failure the job's message is shown, with a default text, and the bar emptied
                // by the wizard callback is rebuilt.
                showTipMessage(event.mErrorMessage, getString(R.string.program_to_plan_failed));
                setBottomBarButtons();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ProgramJob.DeleteProgramEvent event) {
        LogUtils.LOGD(TAG, "DeleteProgramEventJob received:");
        // Deleting this program closes the screen; deleting the user's copy of it clears
        // userProgram, so the bar offers planning again.
        if (mProgram != null) {
            if (event.mProgramId == mProgram.id) {
                destroyCurrentDialog();
                super.exit();
            } else if (mProgram.userProgram != null && mProgram.userProgram.id == event.mProgramId) {
                mProgram.userProgram = null;
                setBottomBarButtons();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ProgramJob.UpdateProgramEvent event) {
        LogUtils.LOGD(TAG, "UpdateProgramEventJob received:");
        // The dialog is closed even when mProgram is null, so the waiting popup from leaving never
        // stays on screen.
        destroyCurrentDialog();
        if (mProgram != null) {
            // A successful update redraws only when it concerns this program; a failure always
            // shows a tip.
            if (event.mIsSuccessful) {
                if (event.mProgram.id == mProgram.id) {
                    refreshProgram(event.mProgram);
                }
            } else {
                showTipMessage(getString(R.string.update_program_failed));
            }
        }
    }

    /**
     * Closes this form when another instance asks to close program forms for any or this program
     */
    @Subscribe
    public void onEvent(final CloseActivitiesEvent event) {
        // Every new form posts a CloseActivitiesEvent with its id in onViewCreated. An older form
        // for the same program, or any form when the data id is -1, closes, and a form ignores its
        // own event.
        if (event.find(NAME) && event.mUniqueId != mUniqueId && (event.mDataId == -1 || (mProgram != null && event.mDataId == mProgram.id))) {
            LogUtils.LOGD(TAG, "CloseActivitiesEvent received:");
            exit();
        }
    }

    @Subscribe
    public void onEvent(final ProgramNotFoundEvent event) {
        // A not-found event from another instance for this program closes this one too.
        if (event.mUniqueId != mUniqueId && event.mId == mProgram.id) {
            LogUtils.LOGD(TAG, "ProgramNotFoundEvent received:");
            exit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final RefreshUserAccountTypeEvent event) {
        LogUtils.LOGD(TAG, "RefreshUserAccountTypeEvent received:");
        // A change of account type can change access, so the calendar and bottom bar are redrawn.
        if (mProgram != null) {
            refreshCalendarList();
            setBottomBarButtons();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final PurchaseProgramEvent event) {
        LogUtils.LOGD(TAG, "PurchaseProgramEvent received:");
        // Purchases made here are handled in onPurchaseSuccessful; only other instances' purchases
        // of this program are applied here.
        if (event.mUniqueId != mUniqueId) {
            if (mProgram != null && mProgram.id == event.mProgramId) {
                // Without a purchase object there is nothing to mark as bought.
                if (mProgram.purchase != null) {
                    mProgram.setPurchaseSuccessful();
                    refreshCalendarList();
                    setBottomBarButtons();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final RefreshUnitsEvent event) {
        LogUtils.LOGD(TAG, "RefreshUnitsEvent received:");
        // Unit changes reload the program without a popup so values are shown in the new units.
        if (mProgram != null) {
            this.getProgram(false);
        }
    }

    @Subscribe
    public void onEvent(final ExternalOrderEvent event) {
        LogUtils.LOGD(TAG, "ExternalOrderEvent received");
        // An external order may have unlocked content, so the program reloads with the waiting
        // popup.
        if (mProgram != null) {
            getProgram(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final RefreshTrainingEvent event) {
        LogUtils.LOGD(TAG, "RefreshTrainingEvent received");
        // Only trainings linked to this program trigger a reload.
        if (mProgram != null && mProgram.isTrainingLinkedWith(event.mTrainingId)) {
            getProgram(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final TrainingJob.UpdateTrainingEvent event) {
        // Only successful updates that are not notes-only and carry a training are considered, and
        // of those only server responses for linked trainings reload the program.
        if (mProgram != null && event.mIsSuccessful && !event.mIsNotes && event.mTraining != null) {
            LogUtils.LOGD(TAG, "UpdateTrainingEventJob received #" + event.mTraining.getId());
            if (event.mIsResponseFromServer) {
                if (mProgram.isTrainingLinkedWith(event.mTrainingId)) {
                    getProgram(true);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final TrainingJob.DeleteTrainingEvent event) {
        LogUtils.LOGD(TAG, "DeleteTrainingEventJob received:");
        // Deleting a training of this program reloads it to refresh the calendar and progress.
        if (event.mProgramId == mProgram.id) {
            getProgram(true);
        }
    }

}
