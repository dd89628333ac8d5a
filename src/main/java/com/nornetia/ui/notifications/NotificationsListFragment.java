/*
 * Shows the signed-in user's notifications as a paged, swipe-refreshable list and turns a tap on a
 * row into opening the matching screen. sendRequest fetches a page from the notification API, and
 * treatResponse fills mDataList, which the ItemNotificationAdapter reads directly; the adapter
 * then calls back through OnNotificationActionListener. The app-wide data holder is shared state:
 * it keeps the chosen notification filter id and the unseen counter, which several methods read,
 * set or clear. EventBus events posted elsewhere either change loaded rows in place (read flags,
 * author details) or trigger a reload. Follow, unfollow and "mark all as seen" update the screen
 * first and only then send the network call.
 */
package com.nornetia.ui.notifications;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.util.PushNotificationJob;
import com.nornetia.model.Author;
import com.nornetia.model.Badge;
import com.nornetia.model.DataList;
import com.nornetia.model.ImageLabel;
import com.nornetia.model.Reward;
import com.nornetia.model.booking.BookingPreview;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.model.filter.Filter;
import com.nornetia.model.form.FormPreview;
import com.nornetia.model.note.NotePreview;
import com.nornetia.model.notification.Notification;
import com.nornetia.model.notification.NotificationContentBody;
import com.nornetia.model.notification.NotificationContentClubMessageData;
import com.nornetia.model.notification.NotificationContentFollowerRelation;
import com.nornetia.model.notification.NotificationContentGallery;
import com.nornetia.model.notification.NotificationContentPost;
import com.nornetia.model.notification.NotificationContentUpdateLiveData;
import com.nornetia.model.notification.NotificationsList;
import com.nornetia.model.nutritionplan.NutritionPlanPreview;
import com.nornetia.model.program.ProgramPreview;
import com.nornetia.model.team.TeamPreview;
import com.nornetia.model.training.TrainingPreview;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserPreview;
import com.nornetia.model.workout.WorkoutPreview;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiNotification;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemNotificationAdapter;
import com.nornetia.ui.author.club.ClubForm;
import com.nornetia.ui.author.user.UserForm;
import com.nornetia.ui.author.user.badge.BadgeFragment;
import com.nornetia.ui.author.user.body.BodyDataListFragment;
import com.nornetia.ui.author.user.gallery.GallerySetsListFragment;
import com.nornetia.ui.author.user.reward.RewardFragment;
import com.nornetia.ui.booking.BookingForm;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.dialog.NotificationDialogFragment;
import com.nornetia.ui.event.NoteEvent;
import com.nornetia.ui.event.ReadNotificationEvent;
import com.nornetia.ui.event.RefreshClubRegisterEvent;
import com.nornetia.ui.event.RefreshCoachAttachmentEvent;
import com.nornetia.ui.event.RefreshNotificationsListEvent;
import com.nornetia.ui.event.RefreshUserEvent;
import com.nornetia.ui.event.RefreshUserLoggedEvent;
import com.nornetia.ui.event.SetAllNotificationsAsSeenEvent;
import com.nornetia.ui.exercise.ExerciseForm;
import com.nornetia.ui.form.FormActivity;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.message.PushMessageForm;
import com.nornetia.ui.newsfeed.NewsFeedDetailsActivity;
import com.nornetia.ui.newsfeed.NewsFeedFragment;
import com.nornetia.ui.note.NoteForm;
import com.nornetia.ui.nutritionplan.NutritionPlanForm;
import com.nornetia.ui.premium.PremiumFragment;
import com.nornetia.ui.program.ProgramForm;
import com.nornetia.ui.sponsorship.SponsorshipFragment;
import com.nornetia.ui.team.TeamForm;
import com.nornetia.ui.training.TrainingForm;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.list.BaseListFragment;
import com.nornetia.ui.widget.list.PagingRecyclerView;
import com.nornetia.ui.workout.WorkoutForm;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.UIUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

/**
 * List fragment for Notification rows; it also implements the adapter's action callbacks, so every
 * row tap ends up in one of the show... methods below.
 */
public class NotificationsListFragment extends BaseListFragment<Notification>
        implements ItemNotificationAdapter.OnNotificationActionListener {

    /**
     * Log tag used by every LOGD/LOGE call in this class.
     */
    private static final String TAG = LogUtils.makeLogTag(NotificationsListFragment.class);

    /**
     * Public name constant for this fragment, exposed for callers.
     */
    public static final String NAME = "NotificationsListFragment";

    /**
     * Created in onViewCreated, so it is null until then. It holds the same mDataList the base
     * class fills, which is why notifyAdapter can redraw the loaded data without copying it.
     */
    private ItemNotificationAdapter mItemNotificationAdapter;

    /**
     * Single filter instance shared by the overflow menu and most tap handlers, so all of them
     * check their click against the same state before acting.
     */
    final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();

    /**
     * Wraps a ready-made list URL in fresh arguments through the base class createBundle, passing
     * false as its third argument.
     */
    public static Bundle createBundle(final String url) {
        Bundle args = new Bundle();
        return createBundle(args, url, false);
    }

    /**
     * Builds the notifications URL filtered on one user. For example, user id 42 gives the base
     * "notifications" URL with filter_id=user_42 appended. The user must be non-null because
     * user.id is read directly.
     */
    public static Bundle createBundle(final User user) {
        Bundle args = new Bundle();
        return createBundle(args, NetworkUtils.formatUrlParameters(NetworkUtils.getBaseServerUrl("notifications"),
                "filter_id", "user_" + user.id), false);
    }

    /**
     * Standard factory: the arguments come from one of the createBundle methods above.
     */
    public static NotificationsListFragment newInstance(final Bundle args) {
        final NotificationsListFragment fragment = new NotificationsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super runs first so the base class can inflate the layout and set mListView and
        // mDataList, which the lines below use.
        super.onViewCreated(view, savedInstanceState);

        // The title always uses the notifications menu label, whatever URL the arguments carry.
        setTitle(getString(R.string.main_menu_item_notification));

        // Needed for onCreateOptionsMenu to be called, so the overflow entry appears.
        setHasOptionsMenu(true);

        // The adapter gets mDataList itself, not a copy, so pages added later by treatResponse
        // show up after notifyAdapter. Passing this as the listener routes row taps back to the
        // show... methods.
        mItemNotificationAdapter = new ItemNotificationAdapter(mUniqueId, getContext(), mDataList, this);

        // setupList prepares mListView before the adapter is attached on the next line.
        setupList();

        ((PagingRecyclerView) mListView).setAdapter(mItemNotificationAdapter);

        // Load data
        loadDataListWithDelay();
    }

    @Override
    protected int getLayoutResource() {
        // Embedded in the main activity it uses its own notifications layout; otherwise it keeps
        // the base layout.
        return isFromMainActivity() ? R.layout.fragment_notifications : super.getLayoutResource();
    }

    @Override
    protected int getContentLayoutResource() {
        // The list content is always the shared RecyclerView layout, whichever outer layout
        // getLayoutResource picked.
        return R.layout.fragment_data_recyclerview;
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter's listeners before the base class destroys the view. This relies on
        // onViewCreated having run, because the adapter is created there.
        mItemNotificationAdapter.removeListeners();
        super.onDestroyView();
    }

    @Override
    protected void notifyAdapter() {
        // Redraws every row. The event handlers below use it after changing Notification objects
        // in place.
        mItemNotificationAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSelectedFromMainBottomNavigation(boolean fromTab) {
        // The base behaviour runs first. Opening this tab then resets the unseen-notification
        // counter held in the data holder.
        super.onSelectedFromMainBottomNavigation(fromTab);

        // Clears the app-wide unseen counter.
        MyApplication.getInstance().getDataHolder().clearUnseenNotifs();
    }

    @Override
    protected void sendRequest(final String url, final String searchQuery, final List<UrlParameter> parameters) {

        // Runs clearNotifications before each page request, including first loads, swipe refreshes
        // and later pages.
        clearNotifications();

        // Get data from server
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiNotification()
                .getNotificationsList(new RestApiNotification.OnGetNotificationsListListener() {

                    // Success callback of the list request. The isAdded guard matters because the
                    // reply can arrive after the fragment is detached, when getString and view
                    // work would fail.
                    @Override
                    public void onResult(Pagination pagination, NotificationsList results) {

                        // Check if fragment is in adding state
                        if (isAdded()) {

                            // Logs the successful page fetch.
                            LogUtils.LOGD(TAG, "Successful to getNotificationsList()");

                            // Treat response
                            mItemNotificationAdapter.setDateTimeReference(results.dateTimeReference);
                            // treatResponse is the base class path that merges the page into
                            // mDataList and updates paging state.
                            treatResponse(pagination, results);

                            // Forces a redraw when the server reports zero results but the local
                            // list still holds rows, for example after switching to a filter with
                            // no matches. The adapter then redraws from mDataList's current
                            // contents.
                            if (results.total == 0 && mDataList.size() > 0) {

                                // Full redraw for the zero-result case.
                                notifyAdapter();
                            }
                        }
                    }

                    // Failure callback. It shows the base class error state only while the
                    // fragment is still added.
                    @Override
                    public void onFailure(GenericException exception) {

                        // Check if fragment is in adding state
                        if (isAdded()) {

                            // Logs the exception with its stack trace.
                            LogUtils.LOGE(TAG, "Failed to getNotificationsList() " + exception.toString(), exception);

                            // Inform user
                            showLoadingDataFailed(exception);
                        }
                    }

                }, null, (!mIsFirstLoadingTreated) ? getInitialUrl() : url,
                (!mIsFirstLoadingTreated) ? null : MyApplication.getInstance().getDataHolder().getNotificationsFilterId());
    }

    /**
     * The chosen filter is kept only in the app-wide data holder. sendRequest and
     * markAllNotificationsAsRead read it back from there.
     */
    @Override
    protected void selectFilterView(Filter filterItem) {
        // Stores the filter id for the next request.
        MyApplication.getInstance().getDataHolder().setNotificationsFilterId(filterItem.id);
    }

    /**
     * Removing filters stores null, so later requests and "mark all as seen" run without a filter
     * id.
     */
    @Override
    protected void removeFiltersView() {
        // Clears the stored filter id.
        MyApplication.getInstance().getDataHolder().setNotificationsFilterId(null);
    }

    /**
     * After the base class finishes handling a response, a successful load also resets the unseen
     * counter, because the user has now seen the latest list.
     */
    @Override
    protected void treatResponseFinished(boolean success, DataList results) {

        // Base bookkeeping runs whether the response succeeded or not.
        super.treatResponseFinished(success, results);

        // The unseen counter is cleared only on success; a failed load leaves it unchanged.
        if (success) {

            // Same counter reset as when the tab is selected.
            MyApplication.getInstance().getDataHolder().clearUnseenNotifs();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_notifications, menu);

        // The base class may add more items after this one.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        if (mMultiClicksFilter.isClickEnable()) {

            // Branches on the selected menu item id.
            switch (item.getItemId()) {

                // Overflow opens the notification actions dialog.
                case R.id.menu_overflow: {
                    // Opens the dialog that offers "mark all as seen".
                    showPopupMenu();
                    // Marks the item as handled so the base class does not see it.
                    return true;
                }
            }
        }

        // Unhandled items and rejected clicks go to the base class.
        return super.onOptionsItemSelected(item);
    }

    // ============================================================================================
    // Clear notifications actions
    // ============================================================================================

    private void showPopupMenu() {

        // Show dialog
        new NotificationDialogFragment.Builder(getActivity())
                .setOnActionDialogSelectedListener(actionId -> {

                    // Maps the dialog's action id to an action; only MARK_ALL_AS_SEEN is acted on,
                    // and any other action is ignored.
                    switch (NotificationDialogFragment.getAction(actionId)) {

                        // The one action handled from the popup.
                        case MARK_ALL_AS_SEEN: {
                            // Starts the local and server-side "mark all as seen" flow.
                            markAllNotificationsAsSeen();
                            // Leaves the switch after the one handled action.
                            break;
                        }
                    }
                })
                .create();
    }

    /**
     * Runs only while a network connection is available. It marks rows read locally first, then
     * asks the server; on failure it shows a tip but leaves the local read flags set.
     */
    private void markAllNotificationsAsSeen() {

        // Check if internet connection is available
        if (NetworkUtils.isConnectivityAvailable()) {

            // Posting on the bus also reaches this fragment's own SetAllNotificationsAsSeenEvent
            // handler, which flips the loaded rows to read. Other subscribed screens get the same
            // event.
            EventBus.getDefault().post(new SetAllNotificationsAsSeenEvent());

            // Clears notifications through HelpUtils before the server call is made.
            HelpUtils.clearNotifications();

            // Mark all notifications as read
            mNetworkPendingGetRequest = getWebServicesModule().provideRestApiNotification()
                    .markAllNotificationsAsRead(new RestApiNotification.OnMarkAllNotificationsAsReadListener() {

                        // Success only logs, because the rows were already marked read before the
                        // call.
                        @Override
                        public void onResult(RestApiBase.ResultCode resultCode) {

                            // Check if fragment is in adding state
                            if (isAdded()) {
                                // Logged only if the fragment is still attached.
                                LogUtils.LOGD(TAG, "Successful to markAllNotificationsAsRead()");
                            }
                        }

                        // Failure callback of the mark-all request.
                        @Override
                        public void onFailure(GenericException exception) {

                            // Check if fragment is in adding state
                            if (isAdded()) {

                                // Logs the failed mark-all call with its exception.
                                LogUtils.LOGE(TAG, "Failed to markAllNotificationsAsRead() " + exception.toString(), exception);

                                // Inform user
                                showTipMessage(getString(R.string.notification_mark_all_as_seen_failed));
                            }
                        }

                    },
                    MyApplication.getInstance().getDataHolder().getNotificationsFilterId());

        } else {
            // With no connection, neither the rows nor the server are touched; only an error
            // message is shown.
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }

    // ============================================================================================
    // Clear notification
    // ============================================================================================

    private void clearNotifications() {

        // Called by sendRequest before every page request; the true argument is passed through to
        // HelpUtils as is.
        HelpUtils.clearAllNotifications(true);
    }

    // ============================================================================================
    // Read notification
    // ============================================================================================

    private void readNotification(final long notificationId, final int position) {

        // Works from the adapter's current data. The bounds check makes a stale position harmless:
        // with 5 loaded rows, position 5 or -1 does nothing.
        if (mItemNotificationAdapter.getData().size() > position && position >= 0) {

            // The row is looked up by position, not by notificationId.
            Notification notification = mItemNotificationAdapter.getData().get(position);

            // An already-read row is skipped, so tapping it again queues no second job and causes
            // no redraw.
            if (!notification.read) {

                // The local flag is set and redrawn first, so the row looks read even before the
                // background job reaches the server.
                notification.read = true;
                notifyAdapter();

                // Queues a background job that marks notificationId as read on the server.
                MyApplication.getInstance().getJobManager().addJobInBackground(PushNotificationJob.read(notificationId));
            }
        }
    }

    // ============================================================================================
    // UserProfile follow user
    // ============================================================================================

    /**
     * Called when user clicks button to follow/unfollow user
     *
     * @param position        Item position in the list
     * @param followUserState New following state wanted
     * @param author          User concerned
     */
    @Override
    public void setFollowUser(int position, boolean followUserState, UserPreview author) {

        // A null author ends the call with no message.
        if (author != null) {

            // Check if internet connection is available
            if (NetworkUtils.isConnectivityAvailable()) {

                // true means follow; false goes through the unfollow confirmation instead.
                if (followUserState) {

                    // Follows right away, with no confirmation.
                    followUser(author);

                } else {

                    // Unfollowing shows a confirmation dialog first.
                    unfollowUser(author);
                }

            } else {
                // Offline message; the button state is not changed.
                showErrorMessage(getString(R.string.no_internet_connection_subtitle));
            }
        }
    }

    /**
     * Follow this user. The following state is updated right away and reverted if the network call fails
     */
    private void followUser(final UserPreview user) {

        // Make network call
        getWebServicesModule().provideRestApiUser().followUser(new RestApiUser.OnFollowUserListener() {

            // Called when the server answers. A result of ERROR counts as a failure just like
            // onFailure and undoes the state change.
            @Override
            public void onResult(RestApiBase.ResultCode resultCode) {

                // Check if fragment is in adding state
                if (isAdded()) {

                    // Check result value
                    if (resultCode == RestApiBase.ResultCode.ERROR) {

                        // Request failed
                        LogUtils.LOGE(TAG, "Failed to followUser() #" + user.id);

                        // Sets following back to false and shows the generic follow error.
                        failedToChangeFollowUser(user, false, getString(R.string.follow_user_failed));

                    } else {
                        // Nothing to change on success; the state was already set to true when the
                        // request was sent.
                        LogUtils.LOGD(TAG, "Successful to followUser() #" + user.id);
                    }
                }
            }

            // Called on a network or server error.
            @Override
            public void onFailure(GenericException exception) {

                // Check if fragment is in adding state
                if (isAdded()) {

                    // Request failed
                    LogUtils.LOGE(TAG, "Failed to followUser() #" + user.id + " " + exception.toString(), exception);

                    // For HTTP 409 the server's own message is shown; for any other status the
                    // generic follow error is shown. Both cases set following back to false.
                    failedToChangeFollowUser(user, false, exception.getStatusCode() == 409 ?
                            exception.getMessage() :
                            getString(R.string.follow_user_failed));
                }
            }

        }, user.id);

        // Runs as soon as the request is sent, before any callback, so the row shows "following"
        // at once; the callbacks above undo this on failure.
        fireFollowUser(user, true);
    }

    /**
     * Show unfollow user confirmation, then unfollow this user. The following state is updated right away and reverted if the network call fails
     */
    private void unfollowUser(final UserPreview user) {

        // Show confirmation dialog
        AlertDialogFragment.Builder dialogBuilder = new AlertDialogFragment.Builder(getActivity());

        // Only a weak reference to the dialog is kept in mCurrentDialogFragment. Nothing changes
        // unless the user confirms.
        mCurrentDialogFragment = new WeakReference<>(dialogBuilder
                .setContent(getString(R.string.unfollow_user_confirmation, user.getAuthorFullName()))
                .setPositiveButtonText(getString(R.string.unfollow))
                .setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
                .setNegativeButtonText(getString(R.string.cancel))
                .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {

                    // Confirmation: sends the unfollow request and shows the unfollowed state at
                    // once.
                    @Override
                    public void onPositiveClick() {

                        // Make network call
                        getWebServicesModule().provideRestApiUser().unfollowUser(new RestApiUser.OnUnfollowUserListener() {

                            // An ERROR result code is handled like onFailure.
                            @Override
                            public void onResult(RestApiBase.ResultCode resultCode) {

                                // Check if fragment is in adding state
                                if (isAdded()) {

                                    // Check result value
                                    if (resultCode == RestApiBase.ResultCode.ERROR) {

                                        // Request failed
                                        LogUtils.LOGE(TAG, "Failed to unfollowUser() #" + user.id);

                                        // Sets following back to true and shows the unfollow
                                        // error.
                                        failedToChangeFollowUser(user, true, getString(R.string.unfollow_user_failed));

                                    } else {

                                        // Success needs no further change.
                                        LogUtils.LOGD(TAG, "Successful to unfollowUser() #" + user.id);
                                    }
                                }
                            }

                            // Network or server failure while unfollowing.
                            @Override
                            public void onFailure(GenericException exception) {

                                // Check if fragment is in adding state
                                if (isAdded()) {

                                    // Request failed
                                    LogUtils.LOGE(TAG, "Failed to unfollowUser() #" + user.id + " " + exception.toString(), exception);

                                    // Same undo as an ERROR result: following goes back to true.
                                    failedToChangeFollowUser(user, true, getString(R.string.unfollow_user_failed));
                                }
                            }

                        }, user.id);

                        // Shows the unfollowed state right after the request is sent, just as
                        // followUser does for follow.
                        fireFollowUser(user, false);
                    }

                    // Declining leaves the state as it was, since nothing was changed before
                    // confirmation.
                    @Override
                    public void onNegativeClick() {
                        // Nothing to do
                    }

                    // Cancelling also leaves the state unchanged.
                    @Override
                    public void onCancelClick() {
                        // Nothing to do
                    }

                }).create());
    }

    /**
     * Restore the follow state of the user in this list and show message to user
     *
     * @param user      User concerned
     * @param value     Follow state to restore
     * @param errorText Text to show to user
     */
    private void failedToChangeFollowUser(final UserPreview user, boolean value, String errorText) {

        // Reuses fireFollowUser to put back the previous value, so every matching row in this list
        // is updated too.
        fireFollowUser(user, value);

        // Inform user
        showTipMessage(errorText);
    }

    /**
     * Sets following on the given preview, redraws, then calls the RefreshUserEvent handler
     * directly (not through the bus). Other rows that hold a separate UserPreview with the same id
     * then get the same state; only this list is updated.
     */
    private void fireFollowUser(final UserPreview user, boolean value) {

        // Changes the shared model object the adapter is showing.
        user.following = value;

        // Redraws the row whose preview was just changed.
        notifyAdapter();

        // Refresh matching authors in this list
        onEvent(new RefreshUserEvent(-1L, user));
    }

    // ============================================================================================
    // EventBus
    // ============================================================================================

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshNotificationsListEvent event) {

        // Reloads the list: a swipe-style refresh when the event says it came from a swipe,
        // otherwise a normal load.
        LogUtils.LOGD(TAG, "RefreshNotificationsListEvent received:");

        // The event's flag decides which base class load path runs.
        if (event.mIsBySwipe) {

            // Swipe-style reload.
            loadDataBySwipe();

        } else {

            // Normal reload.
            loadDataList();
        }
    }

    /**
     * Declared without a thread mode, so EventBus uses its default and runs this on whichever
     * thread posted the event.
     */
    @Subscribe
    public void onEvent(ReadNotificationEvent event) {

        // Logs that the read event arrived.
        LogUtils.LOGD(TAG, "ReadNotificationEvent received:");

        // Linear search over the loaded rows. Only the first row whose id matches is marked read,
        // then the loop stops.
        for (int i = 0, size = mItemNotificationAdapter.getDataItemCount(); i < size; i++) {

            // Each loaded item is read as a Notification.
            Notification notification = (Notification) mItemNotificationAdapter.getData().get(i);

            // Rows are matched by the notification id carried in the event.
            if (event.mNotificationId == notification.id) {

                // Flags the row as read and redraws only that position, not the whole list.
                notification.read = true;
                mItemNotificationAdapter.notifyItemChanged(i);
                // Stops after the first match.
                break;
            }
        }
    }

    /**
     * Copies the updated user onto every loaded row that shows that user, then redraws once if any
     * row was touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUserEvent event) {

        // Logs that the user refresh event arrived.
        LogUtils.LOGD(TAG, "RefreshUserEvent received:");

        // Set when at least one row was changed; it decides whether the one redraw at the end
        // happens.
        boolean needToUpdateList = false;

        // Checks each loaded row.
        for (int i = 0, size = mItemNotificationAdapter.getDataItemCount(); i < size; i++) {

            // The current row as a Notification.
            Notification notification = (Notification) mItemNotificationAdapter.getData().get(i);

            // The branches are an else-if chain checked in order. A follower-relation or post row
            // whose user does not match stops here and never reaches the generic author check.
            // Example: a follower-relation row holding user 7 and an event for user 7 gets its
            // fields copied.
            if (notification.content instanceof NotificationContentFollowerRelation &&
                    ((NotificationContentFollowerRelation) notification.content).data instanceof UserPreview) {

                // Compares the follower-relation user id with the event's user id.
                if (event.mUser.id == ((NotificationContentFollowerRelation) notification.content).data.id) {

                    // Copies the event's user fields onto the follower-relation preview.
                    refreshAuthor(event, (UserPreview) ((NotificationContentFollowerRelation) notification.content).data);

                    // A row changed, so the list will be redrawn.
                    needToUpdateList = true;
                }
            } else if (notification.content instanceof NotificationContentPost &&
                    ((NotificationContentPost) notification.content).author instanceof UserPreview) {

                // Post rows are matched on the post author's id.
                if (event.mUser.id == ((NotificationContentPost) notification.content).author.id) {

                    // Copies the event's user fields onto the post author preview.
                    refreshAuthor(event, (UserPreview) ((NotificationContentPost) notification.content).author);

                    // Marks the list for a redraw.
                    needToUpdateList = true;
                }
            } else if (notification.content.author instanceof UserPreview) {

                // Compares the content author's id with the event's user id.
                if (event.mUser.id == ((UserPreview) notification.content.author).id) {

                    // Copies the event's user fields onto the content author.
                    refreshAuthor(event, (UserPreview) notification.content.author);

                    // Marks the list for a redraw.
                    needToUpdateList = true;
                }
            } else if (notification.content instanceof NotificationContentBody ||
                    notification.content instanceof NotificationContentGallery) {

                // Only triggers a redraw; no fields are copied for these rows.
                needToUpdateList = true;
            }
        }

        // At most one full redraw, however many rows changed.
        if (needToUpdateList) {

            // Logged only when a redraw follows.
            LogUtils.LOGD(TAG, "Update item list onEvent() on RefreshUserEvent");

            // Redraws the list.
            notifyAdapter();
        }
    }

    /**
     * Copies only the follow state, name, gender, picture and coach attachment state from the
     * event's user; the id and any other fields of the preview stay as they were.
     */
    private void refreshAuthor(final RefreshUserEvent event, final UserPreview user) {

        // Follow state is copied first, so a follow change also reaches other rows for the same
        // user.
        user.following = event.mUser.following;

        // Name, gender and picture fields follow.
        user.firstname = event.mUser.firstname;
        user.lastname = event.mUser.lastname;
        user.gender = event.mUser.gender;
        user.picture = event.mUser.picture;

        // Coach attachment state is copied last.
        user.coachAttachmentState = event.mUser.coachAttachmentState;
    }

    // ============================================================================================
    // OnNotificationActionListener
    // ============================================================================================

    @Override
    public void showUserProfile(long notificationId, final int position, UserPreview user, boolean readNotification) {

        // Pattern shared by most handlers below: an accepted click opens the screen for a non-null
        // target, then marks the row read if the adapter asked for it. The row is marked read even
        // when the target is null.
        if (mMultiClicksFilter.isClickEnable()) {

            // A null user opens nothing, but the read step below still runs.
            if (user != null) {

                // Users for which isNornetia(true) is true open as a news feed list instead of a
                // user profile.
                if (user.isNornetia(true)) {

                    // News feed list for this user.
                    UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.NEWSFEED_LIST, NewsFeedFragment.createBundle(user)));

                } else {

                    // Regular user profile screen.
                    UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.USER, UserForm.createBundle(user)));
                }
            }

            // The adapter decides whether this tap also marks the row read.
            if (readNotification) {

                // Marks the row read after the screen is launched.
                readNotification(notificationId, position);
            }
        }
    }

    @Override
    public void showClubProfil(long notificationId, final int position, ClubPreview club, boolean readNotification) {

        // Same pattern for clubs: the club screen opens only for a non-null club.
        if (mMultiClicksFilter.isClickEnable()) {

            // A null club opens nothing but can still mark the row read.
            if (club != null) {

                // Club screen.
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.CLUB, ClubForm.createBundle(club)));
            }

            // Optional read step.
            if (readNotification) {

                // Marks the row read.
                readNotification(notificationId, position);
            }
        }
    }

    @Override
    public void showAuthorMessage(long notificationId, final int position, Author user, String text,
                                  NotificationContentClubMessageData clubMessageData, DateTime dateTime, boolean readNotification) {

        // Club message variant: the form is built from clubMessageData's message, medium-wide
        // image URL, link and link title. This variant starts from getActivity() rather than the
        // fragment.
        if (mMultiClicksFilter.isClickEnable()) {

            // Push message screen with the club message fields.
            UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.PUSH_MESSAGE,
                    PushMessageForm.createBundle(user,
                            clubMessageData.message,
                            UIUtils.getImageUrlAccordingLabel(clubMessageData.images, ImageLabel.MEDIUM_WIDE),
                            clubMessageData.url,
                            clubMessageData.urlTitle,
                            dateTime,
                            -1L)));

            // Optional read step.
            if (readNotification) {

                // Marks the row read.
                readNotification(notificationId, position);
            }
        }
    }

    @Override
    public void showAuthorMessage(long notificationId, final int position, Author user, String text,
                                  NotificationContentUpdateLiveData updateLiveData, DateTime dateTime, boolean readNotification) {

        // Live-update variant: the text passes through formatLiveUpdatedMessage with the live
        // datetime and deleted flag, and no link is passed.
        if (mMultiClicksFilter.isClickEnable()) {

            // Builds the message shown in the form from the text and live-update data.
            String message = PushNotificationJob.formatLiveUpdatedMessage(text, updateLiveData.workoutLiveDatetime, updateLiveData.isDeleted);

            // Push message screen for the live update.
            UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.PUSH_MESSAGE,
                    PushMessageForm.createBundle(user,
                            message,
                            UIUtils.getImageUrlAccordingLabel(updateLiveData.images, ImageLabel.MEDIUM_WIDE),
                            dateTime,
                            -1L)));

            // Optional read step.
            if (readNotification) {

                // Marks the row read.
                readNotification(notificationId, position);
            }
        }
    }

    @Override
    public void showNutritionPlan(long notificationId, final int position, NutritionPlanPreview nutritionPlan, boolean readNotification) {

        // Opens the nutrition plan screen when the plan is non-null.
        if (mMultiClicksFilter.isClickEnable()) {

            // A null plan skips the screen only.
            if (nutritionPlan != null) {

                // Nutrition plan screen.
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.NUTRITION_PLAN,
                        NutritionPlanForm.createBundle(nutritionPlan)));
            }

            // Optional read step.
            if (readNotification) {

                // Marks the row read.
                readNotification(notificationId, position);
            }
        }
    }

    @Override
    public void showForm(long notificationId, final int position, FormPreview form, boolean readNotification) {

        // Forms use their own FormActivity rather than GenericActivity.
        if (mMultiClicksFilter.isClickEnable()) {

            // A null form skips the screen only.
            if (form != null) {

                // Form screen.
                UIUtils.startActivityFade(this, FormActivity.newInstance(FormActivity.createBundle(form)));
            }

            // Optional read step.
            if (readNotification) {

                // Marks the row read.
                readNotification(notificationId, position);
            }
        }
    }

    @Override
    public void showNote(long notificationId, final int position, NotePreview note, boolean readNotification) {

        // Opens the note screen when the note is non-null.
        if (mMultiClicksFilter.isClickEnable()) {

            // A null note skips the screen only.
            if (note != null) {

                // Note screen.
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.NOTE,
                        NoteForm.createBundle(note)));
            }

            // Optional read step.
            if (readNotification) {

                // Marks the row read.
                readNotification(notificationId, position);
            }
        }
    }

    @Override
    public void showProgram(long notificationId, final int position, ProgramPreview program, boolean readNotification) {

        // Opens a program with no extra user, using -1L as the last argument.
        if (mMultiClicksFilter.isClickEnable()) {

            // A null program skips the screen only.
            if (program != null) {

                // Program screen.
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.PROGRAM,
                        ProgramForm.createBundle(program, -1L)));
            }

            // Optional read step.
            if (readNotification) {

                // Marks the row read.
                readNotification(notificationId, position);
            }
        }
    }

    @Override
    public void showProgramFinished(long notificationId, final int position, ProgramPreview program, boolean readNotification) {

        // Same program screen, but the bundle also gets the logged-in user and a true flag.
        if (mMultiClicksFilter.isClickEnable()) {

            // A null program skips the screen only.
            if (program != null) {

                // Program screen built with the logged-in user.
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.PROGRAM,
                        ProgramForm.createBundle(program, User.getLoggedUser(), true, -1L)));
            }

            // Optional read step.
            if (readNotification) {

                // Marks the row read.
                readNotification(notificationId, position);
            }
        }
    }

    @Override
    public void showWorkout(long notificationId, final int position, WorkoutPreview workout, boolean readNotification) {

        // Opens the workout screen when the workout is non-null.
        if (mMultiClicksFilter.isClickEnable()) {

            // A null workout skips the screen only.
            if (workout != null) {

                // Workout screen.
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.WORKOUT,
                        WorkoutForm.createBundle(workout, -1L)));
            }

            // Optional read step.
            if (readNotification) {

                // Marks the row read.
                readNotification(notificationId, position);
            }
        }
    }

    @Override
    public void showTraining(long notificationId, final int position, TrainingPreview training, boolean readNotification) {

        // Unlike the other handlers, a null training does nothing here, not even the read step.
        // Otherwise it hands over to the overload below with the logged-in user, which does the
        // click check.
        if (training != null) {

            // Delegates with the logged-in user.
            showTraining(notificationId, position, User.getLoggedUser(), training, readNotification);
        }
    }

    @Override
    public void showTraining(long notificationId, final int position, UserPreview user, TrainingPreview training, boolean readNotification) {

        // The training screen needs both a training and a user; if either is null, only the read
        // step can run.
        if (mMultiClicksFilter.isClickEnable()) {

            // Both must be non-null to open the screen.
            if (training != null && user != null) {

                // Training screen for this user.
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.TRAINING,
                        TrainingForm.createBundle(user, training)));
            }

            // Optional read step.
            if (readNotification) {

                // Marks the row read.
                readNotification(notificationId, position);
            }
        }
    }

    @Override
    public void showExercise(long notificationId, final int position, ExercisePreview exercise, boolean readNotification) {

        // Opens the exercise screen when the exercise is non-null.
        if (mMultiClicksFilter.isClickEnable()) {

            // A null exercise skips the screen only.
            if (exercise != null) {

                // Exercise screen.
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.EXERCISE,
                        ExerciseForm.createBundle(exercise)));
            }

            // Optional read step.
            if (readNotification) {

                // Marks the row read.
                readNotification(notificationId, position);
            }
        }
    }

    @Override
    public void showNewsFeedDetails(long notificationId, final int position, String titleHeader, String message) {

        // Always marks the row read first, with no flag to check. The details screen gets a flag
        // that is true only when the message is non-empty.
        if (mMultiClicksFilter.isClickEnable()) {

            // Read step runs before the screen opens.
            readNotification(notificationId, position);

            // Start activity NewsFeedDetailsActivity
            UIUtils.startActivityFade(this, NewsFeedDetailsActivity.newInstance(
                    NewsFeedDetailsActivity.createBundle(titleHeader, message, !TextUtils.isEmpty(message), -1L)));
        }
    }

    @Override
    public void showHashTagFeed(String hashtag) {

        if (mMultiClicksFilter.isClickEnable()) {

            // Hashtag taps open the tag's news feed and leave the row's read state alone.
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.NEWSFEED_LIST, NewsFeedFragment.createBundle(hashtag)));
        }
    }

    @Override
    public void showUserBody(long notificationId, final int position) {

        // Marks the row read, then opens the logged-in user's measurements, whatever the
        // notification holds.
        if (mMultiClicksFilter.isClickEnable()) {

            // Read step runs first.
            readNotification(notificationId, position);

            // Body data screen titled with the logged-in user's full name.
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.BODY_DATA,
                    BodyDataListFragment.createBundle(User.getLoggedUser().id, BodyDataListFragment.BodyDataType.MEASUREMENTS),
                    User.getLoggedUser().getAuthorFullName(), null));
        }
    }

    @Override
    public void showUserGallery(long notificationId, final int position) {

        // Marks the row read and opens the logged-in user's gallery sets.
        if (mMultiClicksFilter.isClickEnable()) {

            // Read step runs first.
            readNotification(notificationId, position);

            // Gallery sets screen.
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.GALLERY_SETS,
                    GallerySetsListFragment.createBundle(User.getLoggedUser())));
        }
    }

    @Override
    public void showSponsorship(long notificationId, final int position) {

        // Marks the row read and opens the sponsorship presentation, which slides in from the
        // bottom instead of fading.
        if (mMultiClicksFilter.isClickEnable()) {

            // Read step runs first.
            readNotification(notificationId, position);

            // Sponsorship screen.
            UIUtils.startActivityBottomToTop(this, GenericActivity.newInstance(GenericActivity.GenericType.SPONSORSHIP_PRESENTATION,
                    SponsorshipFragment.createBundle(SponsorshipFragment.Type.NORNETIA_SPONSORSHIP)));
        }
    }

    @Override
    public void showBadge(long notificationId, final int position, Badge badge) {

        // The row is marked read before the null check, so a badge notification is marked read
        // even when no badge screen can open.
        if (mMultiClicksFilter.isClickEnable()) {

            // Read step runs first.
            readNotification(notificationId, position);

            // A null badge skips the screen only.
            if (badge != null) {

                // Badge details screen.
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.BADGE_DETAILS,
                        BadgeFragment.createBundle(true, badge)));
            }
        }
    }

    @Override
    public void showTeam(long notificationId, int position, TeamPreview team) {

        // Marks the row read first; a non-null team then opens its screen.
        if (mMultiClicksFilter.isClickEnable()) {

            // Read step runs first.
            readNotification(notificationId, position);

            // A null team skips the screen only.
            if (team != null) {

                // consolidateData is set on the shared preview object before the bundle is built,
                // so the row's own object keeps this flag afterwards.
                team.consolidateData = true;

                // Team screen.
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.TEAM, TeamForm.createBundle(team)));
            }
        }
    }

    @Override
    public void showBooking(long notificationId, int position, BookingPreview booking) {

        // Show form
        UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.BOOKING,
                BookingForm.createBundle(booking, notificationId)));
    }

    @Override
    public void showLink(long notificationId, int position, String url) {

        // No multi-click check; the row is marked read and the URL is handed to HelpUtils.openUrl.
        readNotification(notificationId, position);

        // Opens the notification's URL.
        HelpUtils.openUrl(getActivity(), url);
    }

    @Override
    public void showPremium(long notificationId, final int position) {

        // Marks the row read and opens the premium screen from the bottom, started from the
        // activity.
        if (mMultiClicksFilter.isClickEnable()) {

            // Read step runs first.
            readNotification(notificationId, position);

            // Premium screen.
            UIUtils.startActivityBottomToTop(getActivity(), GenericActivity.newInstance(
                    GenericActivity.GenericType.PREMIUM,
                    PremiumFragment.createBundle(-1L)));
        }
    }

    @Override
    public void showReward(long notificationId, final int position, Reward reward) {

        // Marks the row read first; a non-null reward then opens its details.
        if (mMultiClicksFilter.isClickEnable()) {

            // Read step runs first.
            readNotification(notificationId, position);

            // A null reward skips the screen only.
            if (reward != null) {

                // Reward details screen.
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.REWARD_DETAILS,
                        RewardFragment.createBundle(reward, -1L)));
            }
        }
    }

    // ============================================================================================
    // Overrides from BaseListFragment
    // ============================================================================================

    @Override
    protected String getNoResultTitle() {
        // Title of the empty state shown when no notification is loaded.
        return getString(R.string.notification_no_data_title);
    }

    @Override
    protected String getNoResultSubTitle() {
        // Subtitle of that empty state.
        return getString(R.string.notification_no_data_subtitle);
    }

    @Override
    protected View.OnClickListener getNoDataAvailableActionListener() {
        // The empty-state button runs a normal reload, the same as the non-swipe
        // RefreshNotificationsListEvent path.
        return v -> loadDataList();
    }

    @Override
    protected String getNoDataAvailableActionTitle() {
        // Label of that button.
        return getString(R.string.refresh);
    }

    // ============================================================================================
    // EventBus
    // ============================================================================================

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SetAllNotificationsAsSeenEvent event) {
        // Also reached from markAllNotificationsAsSeen in this fragment. Every loaded row is
        // flagged read, with at most one redraw.
        LogUtils.LOGD(TAG, "SetAllNotificationsAsSeenEvent received:");

        // Stays false when nothing changed, so no redraw is needed.
        boolean needNotify = false;

        // Every loaded row is checked.
        for (Notification notification : mItemNotificationAdapter.getData()) {

            // Only unread rows are flipped.
            if (!notification.read) {

                // At least one row changed.
                needNotify = true;

                // Sets the row's read flag.
                notification.read = true;
            }
        }

        // Example: three rows with one unread give one flip and one redraw; if all are already
        // read, nothing is redrawn.
        if (needNotify) {
            // One redraw for all flipped rows.
            notifyAdapter();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUserLoggedEvent event) {
        // A change to the logged-in user reloads the whole list.
        LogUtils.LOGD(TAG, "RefreshUserLoggedEvent received:");

        // Normal reload.
        loadDataList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshCoachAttachmentEvent event) {

        // Only a successful coach attachment changes anything. The id is removed, as a decimal
        // string, from the stored filter lists before a swipe-style reload.
        LogUtils.LOGD(TAG, "RefreshCoachAttachmentEvent received:");

        // Failed attachments are ignored.
        if (event.mIsSuccessful) {

            // Remove id from filters lists
            MyApplication.getInstance().getDataHolder().removeFilterId(Long.toString(event.mId));

            // Load data
            loadDataBySwipe();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshClubRegisterEvent event) {

        // Unlike the coach event, this runs on every club registration event: the club id string
        // is removed from the filter lists, then the list reloads.
        LogUtils.LOGD(TAG, "RefreshClubRegisterEvent received:");

        // Remove id from filters lists
        MyApplication.getInstance().getDataHolder().removeFilterId(Long.toString(event.mClubId));

        // Load data
        loadDataBySwipe();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NoteEvent event) {
        // Any note event triggers a swipe-style reload of the list.
        LogUtils.LOGD(TAG, "NoteEvent received");

        // Swipe-style reload.
        loadDataBySwipe();
    }

    // ============================================================================================
    // Swipe enable
    // ============================================================================================

    @Override
    protected boolean isSwipeEnable() {
        // Always allows pull-to-refresh; the swipe refresh paths above use loadDataBySwipe.
        return true;
    }
}
