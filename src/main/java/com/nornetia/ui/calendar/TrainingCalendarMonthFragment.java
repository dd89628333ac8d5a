/*
 * Shows a month of one user's training diary as rows of weeks, and reloads it when app-wide events
 * change what it shows. createBundle packs the user into the arguments, and onViewCreated unpacks
 * it and wires two adapters: one for the week grid and one for the per-day dialog. sendRequest
 * fetches trainings between mFromDate and mEndDate and hands the converted weeks to treatResponse.
 * Tapping a day either opens a dialog of its entries or posts an event that shows the add buttons.
 * Rescheduling a workout goes through PlanWizardActivity, then onActivityResult, then a background
 * TrainingJob. EventBus handlers on the main thread call loadDataBySwipe or refreshData when a
 * change touches the loaded data.
 */
package com.nornetia.ui.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.booking.BookingJob;
import com.nornetia.jobs.form.FormJob;
import com.nornetia.jobs.program.ProgramJob;
import com.nornetia.jobs.training.TrainingJob;
import com.nornetia.model.ContentState;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.calendar.CalendarDay;
import com.nornetia.model.calendar.CalendarDayTraining;
import com.nornetia.model.calendar.CalendarDayTrainingsList;
import com.nornetia.model.calendar.CalendarWeek;
import com.nornetia.model.diary.DiaryDayContent;
import com.nornetia.model.diary.DiaryTrainingContentAddSession;
import com.nornetia.model.diary.DiaryTrainingContentForm;
import com.nornetia.model.diary.DiaryTrainingContentMeasurements;
import com.nornetia.model.diary.DiaryTrainingContentWorkout;
import com.nornetia.model.training.AddTrainingRequestParams;
import com.nornetia.model.training.Training;
import com.nornetia.model.training.TrainingPreview;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserCompact;
import com.nornetia.network.RestApiTraining;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemCalendarDayAdapter;
import com.nornetia.ui.adapter.ItemCalendarWeekAdapter;
import com.nornetia.ui.adapter.ItemDiaryTrainingCalendarDayAdapter;
import com.nornetia.ui.adapter.ItemDiaryTrainingCalendarWeekAdapter;
import com.nornetia.ui.author.user.body.BodyDataListFragment;
import com.nornetia.ui.dialog.RecyclerViewDialogFragment;
import com.nornetia.ui.event.RefreshBookingUpdatedEvent;
import com.nornetia.ui.event.RefreshClubRegisterEvent;
import com.nornetia.ui.event.RefreshCoachAttachmentEvent;
import com.nornetia.ui.event.RefreshDiaryTrainingEvent;
import com.nornetia.ui.event.RefreshLiveUpdatedEvent;
import com.nornetia.ui.event.RefreshTrainingEvent;
import com.nornetia.ui.event.ShowCalendarFloatingButtonsEvent;
import com.nornetia.ui.event.SynchronizeProgramEvent;
import com.nornetia.ui.event.TrainingNotFoundEvent;
import com.nornetia.ui.form.FormActivity;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.training.TrainingForm;
import com.nornetia.ui.widget.list.PagingRecyclerView;
import com.nornetia.ui.wizard.plan.PlanWizardActivity;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

/**
 * Fills the base month fragment's list with CalendarWeek rows of CalendarDayTraining, and receives
 * day taps as the week adapter's listener.
 */
public class TrainingCalendarMonthFragment extends CalendarMonthFragment<CalendarWeek<CalendarDayTraining>> implements ItemCalendarWeekAdapter.ItemCalendarWeekListener {

    public static final String TAG = LogUtils.makeLogTag(TrainingCalendarMonthFragment.class);
    public static final String NAME = "TrainingCalendarMonthFragment";

    /**
     * Call id checked against mMultiWSCallsFilter in loadDataListEnable; loading is allowed only
     * while this call is enabled.
     */
    private static final int GET_TRAINING_CALL = 1;


    /**
     * User whose calendar is shown, unpacked from the arguments in onViewCreated; comparing its id
     * with the logged user's id decides which owner-only actions are offered.
     */
    private UserCompact mUser;
    private ItemDiaryTrainingCalendarWeekAdapter mItemDiaryTrainingCalendarWeekAdapter;
    /**
     * Adapter behind the day dialog; selectDay replaces its data on each tap, and the dialog
     * callbacks index into that data by position.
     */
    private ItemDiaryTrainingCalendarDayAdapter mItemDiaryTrainingCalendarDayAdapter;
    /**
     * Workout being rescheduled; updateDateContent sets it and the wizard result reads it, and
     * onActivityResult ignores wizard results while it is null.
     */
    private DiaryTrainingContentWorkout mTrainingToModifyDate;

    //------- Constructors & Override Fragment/Activity methods -------//
    public TrainingCalendarMonthFragment() {
        //Required empty public constructor
    }

    /**
     * Stores the page index, the target user id and a marshalled copy of the user, then lets the
     * base createBundle add the initial date.
     */
    public static Bundle createBundle(UserCompact user, long initialDate, int tabIndex, long userTargetId) {
        Bundle bundle = new Bundle();
        bundle.putInt("page_index", tabIndex);
        bundle.putLong("user_target_id", userTargetId);
        bundle.putByteArray("user", ParcelableUtils.marshall(new UserCompact(user)));
        return createBundle(initialDate, bundle);
    }

    /**
     * Arguments should come from createBundle, because onViewCreated reads the user bytes from
     * them without a fallback.
     */
    public static TrainingCalendarMonthFragment newInstance(Bundle arguments) {
        TrainingCalendarMonthFragment fragment = new TrainingCalendarMonthFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle reuse = getArguments();
        // getArguments is assumed non-null and to hold the user bytes that createBundle wrote
        // under the key user.
        mUser = ParcelableUtils.unmarshall(reuse.getByteArray("user"), UserCompact.CREATOR);

        // Each callback first closes the open dialog, then acts only if the position is still
        // inside the adapter's data, so a tap on a stale position does nothing.
        mItemDiaryTrainingCalendarDayAdapter = new ItemDiaryTrainingCalendarDayAdapter(mUniqueId, new ItemCalendarDayAdapter.ItemCalendarDayListener() {

            @Override
            public void showItem(int itemDayPosition) {
                destroyCurrentDialog();
                if (mItemDiaryTrainingCalendarDayAdapter.getData() != null
                        && mItemDiaryTrainingCalendarDayAdapter.getData().size() > itemDayPosition) {
                    // The cast assumes every entry held by the day adapter is a DiaryDayContent.
                    showDayContent((DiaryDayContent) mItemDiaryTrainingCalendarDayAdapter.getData().get(itemDayPosition));
                }
            }

            @Override
            public void updateDate(int itemDayPosition) {
                destroyCurrentDialog();
                if (mItemDiaryTrainingCalendarDayAdapter.getData() != null
                        && mItemDiaryTrainingCalendarDayAdapter.getData().size() > itemDayPosition) {
                    updateDateContent((DiaryDayContent) mItemDiaryTrainingCalendarDayAdapter.getData().get(itemDayPosition));
                }
            }
        }, mUser.id == User.getLoggedUser().id, mUserTargetId, getContext());

        // The height argument is the screen height minus the toolbar, the status bar and 24 dp;
        // for example a 1920 px screen with a 168 px toolbar, a 72 px status bar and 24 dp equal
        // to 72 px leaves 1608 px.
        mItemDiaryTrainingCalendarWeekAdapter = new ItemDiaryTrainingCalendarWeekAdapter(mUniqueId, getContext(), mDataList, mUser.id == User.getLoggedUser().id, mUserTargetId,
                UIUtils.getScreenHeight() - UIUtils.getToolBarHeight() - UIUtils.getStatusBarHeight() - UIUtils.getDpAsPixels(24), this);
        ((PagingRecyclerView) mListView).setAdapter(mItemDiaryTrainingCalendarWeekAdapter);
    }

    @Override
    public void onDestroyView() {
        // Listeners are removed before the base class tears down the view, so the adapter stops
        // calling back into this fragment.
        mItemDiaryTrainingCalendarWeekAdapter.removeListeners();
        super.onDestroyView();
    }

    //------- BaseFragment -------//

    @Override
    protected void notifyAdapter() {
        mItemDiaryTrainingCalendarWeekAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean loadDataListEnable() {
        // Loading needs the fetch call enabled and both ends of the range set; if mFromDate or
        // mEndDate is empty, nothing is requested.
        return mMultiWSCallsFilter.isCallEnable(GET_TRAINING_CALL) && !TextUtils.isEmpty(mFromDate) && !TextUtils.isEmpty(mEndDate);
    }

    @Override
    protected void sendRequest(String url, String searchQuery, final List<UrlParameter> parameters) {
        // url, searchQuery and parameters are not used; the request is built from the user id, the
        // date range and the target user id, and the pending request is kept in
        // mNetworkPendingGetRequest.
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiTraining().getCalendarTrainingsList(new RestApiTraining.OnGetCalendarTrainingsListListener() {

            @Override
            public void onResult(final CalendarDayTrainingsList results) {
                // The callback can arrive after the fragment is detached, and isAdded drops the
                // result in that case. toDataList turns the response into week rows using the
                // range start, the month and the selected day.
                if (isAdded()) {
                    LogUtils.LOGD(TAG, "Successful to getCalendarTrainingsList() from=" + mFromDate + " to=" + mEndDate);
                    treatResponse(null, results.toDataList(mFromDate, mMonthOfYear, mCurrentSelectedDate));
                }
            }

            @Override
            public void onFailure(final GenericException generic) {
                if (isAdded()) {
                    LogUtils.LOGE(TAG, "Failed to getCalendarTrainingsList() from=" + mFromDate + " to=" + mEndDate);
                    // Failures are also dropped once detached; otherwise the base class shows the
                    // error.
                    showLoadingDataFailed(generic);
                }
            }

        }, mUser.id, mFromDate, mEndDate, mUserTargetId);
    }

    @Override
    protected void refreshData() {

        // The first load goes through plain loadDataList; every later refresh uses the base
        // class's flagged overload instead.
        if (!mIsFirstLoadingTreated) {
            loadDataList();
        } else {
            loadDataList(null, null, false, true, true, false);
        }
    }

    //------- ItemCalendarWeekAdapter.ItemCalendarWeekListener -------//

    @Override
    public void selectDay(final int itemWeekPosition, final CalendarDay itemDay) {
        // itemDay is cast without a check, so the week adapter must pass in CalendarDayTraining
        // days.
        CalendarDayTraining daytraining = ((CalendarDayTraining) itemDay);

        if (daytraining.content != null && daytraining.content.size() > 0) {

            // treatSessionButtonVisibility changes daytraining.content itself, so an add-session
            // entry inserted here stays in the month data for later taps on the same day.
            mItemDiaryTrainingCalendarDayAdapter.setData(treatSessionButtonVisibility(daytraining.dateTime, daytraining.content), false);

            RecyclerViewDialogFragment.Builder builder = new RecyclerViewDialogFragment.Builder(getActivity());
            // The dialog is held through a WeakReference, so destroyCurrentDialog can close it
            // without this fragment keeping it alive.
            mCurrentDialogFragment = new WeakReference<>(
                    builder.setTitle(TimeUnits.dateTimeToString(daytraining.dateTime, true, true, true, true, true))
                            .setPositiveButtonText(getString(R.string.cancel))
                            .setListAdapter(mItemDiaryTrainingCalendarDayAdapter)
                            .onItemTouchEnable(false)
                            .create());

        } else if (mUser.id == User.getLoggedUser().id || mUserTargetId > 0) {
            // An empty day opens no dialog; the owner, or anyone viewing with a target user id
            // above 0, gets the floating buttons for that date in server format.
            EventBus.getDefault().post(new ShowCalendarFloatingButtonsEvent(TimeUnits.dateTimeToDateServer(daytraining.dateTime)));
        }
    }

    //------- Private methods -------//

    /* Adds the "add session" entry at the top of the day content, or empties the list when it holds only that entry */
    private ArrayList<DiaryDayContent> treatSessionButtonVisibility(DateTime itemDateTime , ArrayList<DiaryDayContent> content) {

        // Example as owner: [Workout] becomes [AddSession, Workout]. A second call finds the
        // AddSession and returns the list unchanged, so the entry is never added twice. A list
        // holding only [AddSession] becomes empty.
        if(content != null && content.size() > 0) {

            for(DiaryDayContent dc : content) {
                if (dc instanceof DiaryTrainingContentAddSession) {

                    if(content.size() == 1) {
                        content.clear();
                    }

                    return content;
                }
            }

            // Same rights rule as selectDay: only the owner, or a caller with a positive target
            // id, gets the entry; any other viewer gets the list untouched.
            if(mUser.id == User.getLoggedUser().id || mUserTargetId > 0) {
                content.add(0, new DiaryTrainingContentAddSession(itemDateTime));
            }
        }

        return content;
    }

    private void updateDateContent(DiaryDayContent itemData) {

        // Reset first, so tapping a non-workout entry leaves no earlier workout pending for
        // onActivityResult.
        mTrainingToModifyDate = null;

        if (itemData instanceof DiaryTrainingContentWorkout) {
            mTrainingToModifyDate = (DiaryTrainingContentWorkout) itemData;
            // Opens the wizard with the workout's date, its time, and its activity type id or null
            // when it has none. The request code 67037 is matched again in onActivityResult.
            UIUtils.startActivityForResultFade(this, PlanWizardActivity.newInstance(2, ((DiaryTrainingContentWorkout) itemData).date, ((DiaryTrainingContentWorkout) itemData).datetime, true, mTrainingToModifyDate.activityType != null? mTrainingToModifyDate.activityType.id : null), 67037);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent dataBundle) {
        // Acts only when the fragment is attached, the wizard returned RESULT_OK, a workout is
        // pending and the request code is the wizard's. The base class receives every result as
        // well.
        if (isAdded()) {
            if (resultCode == Activity.RESULT_OK) {
                if (mTrainingToModifyDate != null) {
                    if (requestCode == 67037) {
                        // The plan_result extra is assumed to be present whenever the wizard
                        // returns RESULT_OK.
                        planTraining((AddTrainingRequestParams) dataBundle.getParcelableExtra("plan_result"));
                    }
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, dataBundle);
    }

    private void planTraining(AddTrainingRequestParams requestParams) {

        if (mTrainingToModifyDate != null) {
            // The activity type always comes from the stored workout and replaces whatever the
            // wizard returned.
            requestParams.activityTypeId = mTrainingToModifyDate.activityType != null? mTrainingToModifyDate.activityType.id : null;
            // Example: a workout that is neither body building nor cross training, moved to a past
            // date, gets FINISHED. Moved to a future date, or for any body-building or
            // cross-training workout, the state is null.
            ContentState state = ((!mTrainingToModifyDate.isBodyBuildingTraining() && !mTrainingToModifyDate.isCrossTraining()) && TimeUnits.isPastFromNow(requestParams.datetime, requestParams.date)) ? ContentState.FINISHED : null;

            // With connectivity, the waiting popup shows and the date change runs as a background
            // job on a Training built from the stored workout. Without connectivity, only an error
            // message appears.
            if (NetworkUtils.isConnectivityAvailable()) {
                showWaitingPopup();
                MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.updateTrainingDate(new Training(mTrainingToModifyDate), requestParams.date, requestParams.datetime, state, mUserTargetId));
            } else {
                showErrorMessage(getString(R.string.no_internet_connection_subtitle));
            }

        }
    }

    private void showDayContent(final DiaryDayContent itemData) {

        // Opens the screen that matches the entry's type; entries of any other type are ignored.
        if (itemData instanceof DiaryTrainingContentWorkout) {
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.TRAINING, TrainingForm.createBundle(mUser, new TrainingPreview((DiaryTrainingContentWorkout) itemData), mUserTargetId)));

        } else if (itemData instanceof DiaryTrainingContentForm) {
            UIUtils.startActivityFade(this, FormActivity.newInstance(FormActivity.createBundle((DiaryTrainingContentForm) itemData)));

        } else if (itemData instanceof DiaryTrainingContentMeasurements) {
            // Measurements open only on the logged user's own calendar, never for another user.
            if(mUser.id == User.getLoggedUser().id) {
                UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.BODY_DATA, BodyDataListFragment.createBundle(mUser.id, BodyDataListFragment.BodyDataType.MEASUREMENTS), User.getLoggedUser().getAuthorFullName(), null));
            }

        } else if (itemData instanceof DiaryTrainingContentAddSession) {

            // Same rights rule as selectDay; an entry whose dateTime is null posts nothing.
            if((mUser.id == User.getLoggedUser().id || mUserTargetId > 0) && ((DiaryTrainingContentAddSession)itemData).dateTime != null) {
                EventBus.getDefault().post(new ShowCalendarFloatingButtonsEvent(TimeUnits.dateTimeToDateServer(((DiaryTrainingContentAddSession)itemData).dateTime)));
            }
        }
    }


    //------- Subscribe events (Update and Delete of Form)-------//

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FormJob.UpdateFormEvent event) {

        // A successful form update reloads the month without checking whether that form is shown.
        LogUtils.LOGD(TAG, "UpdateFormEvent received:");
        if (event.mIsSuccessful) loadDataBySwipe();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FormJob.DeleteFormEvent event) {

        LogUtils.LOGD(TAG, "DeleteFormEvent received:");
        if (event.mIsSuccessful) loadDataBySwipe();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshClubRegisterEvent event) {

        LogUtils.LOGD(TAG, "Refresh club profile (RefreshClubRegisterEvent)");
        // Reloads on every club registration event, with no success check.
        loadDataBySwipe();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshCoachAttachmentEvent event) {

        LogUtils.LOGD(TAG, "RefreshCoachAttachmentEvent received:");
        // Only a successful coach attachment change reloads.
        if (event.mIsSuccessful) loadDataBySwipe();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshDiaryTrainingEvent event) {

        LogUtils.LOGD(TAG, "RefreshDiaryTrainingEvent received:");
        // Only a non-empty date inside the loaded range triggers refreshData; dates outside the
        // range are ignored.
        if (!TextUtils.isEmpty(event.mDate) && isDateFoundIntoRange(TimeUnits.dateServerToDateTime(event.mDate))) {
            refreshData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingJob.AddTrainingEvent event) {

        LogUtils.LOGD(TAG, "RefreshDiaryTrainingEvent received:");
        // Reloads when either the date string or the DateTime of the added training falls in the
        // loaded range. A failed add never reloads.
        if (event.mIsSuccessful && (
                (!TextUtils.isEmpty(event.mTrainingDate) && isDateFoundIntoRange(TimeUnits.dateServerToDateTime(event.mTrainingDate)))
                        || (event.mTrainingDateTime != null && isDateFoundIntoRange(event.mTrainingDateTime)))
        ) {
            refreshData();
        }
    }

    /**
     * Scans every workout entry of every day in the adapter's weeks for the id and returns true on
     * the first match. It returns false at once for an empty id, a null adapter, or an adapter
     * that reports no items.
     */
    private boolean isTrainingByIdFound(String trainingId) {
        if (!TextUtils.isEmpty(trainingId) && mItemDiaryTrainingCalendarWeekAdapter != null) {

            int size = mItemDiaryTrainingCalendarWeekAdapter.getDataItemCount();

            for (int i = 0; i < size; i++) {
                for (CalendarWeek<CalendarDayTraining> calendarDayTrainings : mItemDiaryTrainingCalendarWeekAdapter.getData()) {

                    for (CalendarDayTraining calendarDayTraining : calendarDayTrainings) {
                        if (calendarDayTraining.content != null) {
                            for (DiaryDayContent item : calendarDayTraining.content) {

                                if (item instanceof DiaryTrainingContentWorkout && ((DiaryTrainingContentWorkout) item).getId().equals(trainingId)) {
                                    return true;
                                }
                            }

                        }
                    }
                }
            }
        }

        return false;
    }

    /* Checks whether a shown workout belongs to the program (or source program) with this id */
    private boolean isProgramByIdFound(long programId, boolean byProgramId) {
        // A programId of 0 or below never matches, and neither does an adapter that reports no
        // items. With byProgramId true it compares getProgramId; with false it compares
        // getSourceProgramId.
        if (programId > 0 && mItemDiaryTrainingCalendarWeekAdapter != null) {

            int size = mItemDiaryTrainingCalendarWeekAdapter.getDataItemCount();

            for (int i = 0; i < size; i++) {
                for (CalendarWeek<CalendarDayTraining> calendarDayTrainings : mItemDiaryTrainingCalendarWeekAdapter.getData()) {

                    for (CalendarDayTraining calendarDayTraining : calendarDayTrainings) {
                        if (calendarDayTraining.content != null) {
                            for (DiaryDayContent item : calendarDayTraining.content) {

                                if (item instanceof DiaryTrainingContentWorkout && ((byProgramId && ((DiaryTrainingContentWorkout) item).getProgramId() == programId) ||
                                        (!byProgramId && ((DiaryTrainingContentWorkout) item).getSourceProgramId() == programId))) {
                                    return true;
                                }
                            }
                        }
                    }

                }
            }
        }

        return false;
    }

    /* Subscribe events of Training */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingJob.DeleteTrainingEvent event) {

        // Reloads only if the deleted training is among the shown workouts.
        if (event.mIsSuccessful) {
            LogUtils.LOGD(TAG, "DeleteTrainingEventJob received #" + event.mTrainingId);
            if (isTrainingByIdFound(event.mTrainingId)) {
                loadDataBySwipe();
            }
        }
    }

    /* Subscribe events of Program */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProgramJob.AddProgramEvent event) {

        // Any successful program add reloads, with no range or id check.
        if (event.mIsSuccessful) {
            LogUtils.LOGD(TAG, "AddProgramEventJob received:");
            loadDataBySwipe();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProgramJob.DeleteProgramEvent event) {

        if (event.mIsSuccessful) {
            LogUtils.LOGD(TAG, "DeleteProgramEventJob received #" + event.mProgramId);
            // The deleted program is matched by program id, not by source program id.
            if (isProgramByIdFound(event.mProgramId, true)) {
                loadDataBySwipe();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProgramJob.UpdateProgramEvent event) {

        if (event.mIsSuccessful) {
            LogUtils.LOGD(TAG, "UpdateProgramEventJob received #" + event.mProgram.id);
            // Reloads only when a shown program was canceled; any other program update leaves the
            // month as it is.
            if (isProgramByIdFound(event.mProgram.id, true) && event.mProgram.state == ContentState.CANCELED) {
                loadDataBySwipe();
            }
        }
    }

    /* Subscribe events of Training */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshTrainingEvent event) {

        LogUtils.LOGD(TAG, "RefreshTrainingEvent received");
        // Reloads when the refreshed training is shown; no success flag is checked.
        if (isTrainingByIdFound(event.mTrainingId)) {
            loadDataBySwipe();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingJob.UpdateTrainingEvent event) {

        LogUtils.LOGD(TAG, "UpdateTrainingEventJob received #" + (event.mTraining != null ? event.mTraining.getId() : "-"));
        // The dialog closes on every update event, including failed ones and ones for trainings
        // that are not shown.
        destroyCurrentDialog();

        // A reload needs a successful, server-confirmed update that is not a notes change, for a
        // training that is currently shown.
        if (event.mIsSuccessful && !event.mIsNotes && event.mTraining != null && event.mIsResponseFromServer && isTrainingByIdFound(event.mTraining.getId())) {
            loadDataBySwipe();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingNotFoundEvent event) {

        LogUtils.LOGD(TAG, "TrainingNotFoundEvent received #" + event.mTrainingId);
        // A training reported as not found triggers a reload only if the month still shows it.
        if (isTrainingByIdFound(event.mTrainingId)) {
            loadDataBySwipe();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SynchronizeProgramEvent event) {

        LogUtils.LOGD(TAG, "SynchronizeProgramEvent received:");
        // Synchronization is matched by source program id, unlike the program delete and update
        // handlers.
        if (isProgramByIdFound(event.mProgramId, false)) {
            loadDataBySwipe();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshLiveUpdatedEvent event) {

        LogUtils.LOGD(TAG, "RefreshLiveUpdatedEvent received");
        // Reloads at most once: the labelled break leaves all loops at the first workout whose
        // source id equals the event's workout id. Workouts with a null source are skipped.
        if (mItemDiaryTrainingCalendarWeekAdapter != null) {

            int size = mItemDiaryTrainingCalendarWeekAdapter.getDataItemCount();
            DiaryTrainingContentWorkout dytc;

            LOOP_DATA:
            for (int i = 0; i < size; i++) {
                for (CalendarWeek<CalendarDayTraining> calendarDayTrainings : mItemDiaryTrainingCalendarWeekAdapter.getData()) {

                    for (CalendarDayTraining calendarDayTraining : calendarDayTrainings) {

                        if (calendarDayTraining.content != null) {
                            for (DiaryDayContent item : calendarDayTraining.content) {

                                if (item instanceof DiaryTrainingContentWorkout) {
                                    dytc = (DiaryTrainingContentWorkout) item;
                                    if (dytc.source != null && dytc.source.id == event.mWorkoutId) {
                                        loadDataBySwipe();
                                        break LOOP_DATA;
                                    }
                                }

                            }
                        }

                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshBookingUpdatedEvent event) {

        LogUtils.LOGD(TAG, "RefreshBookingUpdatedEvent received");
        // Compares booking ids with StringUtils.equals, and only for workouts where isBooking is
        // true; the labelled break keeps it to a single reload.
        if (mItemDiaryTrainingCalendarWeekAdapter != null) {

            int size = mItemDiaryTrainingCalendarWeekAdapter.getDataItemCount();
            DiaryTrainingContentWorkout dytc;

            LOOP_DATA:
            for (int i = 0; i < size; i++) {
                for (CalendarWeek<CalendarDayTraining> calendarDayTrainings : mItemDiaryTrainingCalendarWeekAdapter.getData()) {

                    for (CalendarDayTraining calendarDayTraining : calendarDayTrainings) {

                        if (calendarDayTraining.content != null) {
                            for (DiaryDayContent item : calendarDayTraining.content) {

                                if (item instanceof DiaryTrainingContentWorkout) {
                                    dytc = (DiaryTrainingContentWorkout) item;
                                    if (dytc.isBooking() && StringUtils.equals(dytc.booking.id, event.mBookingId)) {
                                        loadDataBySwipe();
                                        break LOOP_DATA;
                                    }
                                }

                            }
                        }

                    }
                }
            }
        }
    }

    /* Subscribe events of Booking jobs */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BookingJob.SubscribeEventJob event) {

        LogUtils.LOGD(TAG, "SubscribeEventJob received:");
        // Subscribe and unsubscribe both reload on success, whichever booking they concern.
        if (event.mIsSuccessful) {
            loadDataBySwipe();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BookingJob.UnsubscribeEventJob event) {

        LogUtils.LOGD(TAG, "UnsubscribeEventJob received:");
        if (event.mIsSuccessful) {
            loadDataBySwipe();
        }
    }

}
