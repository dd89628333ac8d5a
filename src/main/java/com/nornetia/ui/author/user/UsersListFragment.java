/*
 * Base screen for paged lists whose rows wrap a UserPreview, letting the viewer open a profile,
 * follow or unfollow, join or leave a coach, and keeping rows in step with other lists through
 * EventBus. onViewCreated reads the list's id from the arguments, builds the adapter and starts
 * loading. Every lookup scans the adapter's data list by user id, and edits change the UserPreview
 * objects in place before redrawing that row. Each event this fragment posts carries its
 * mUniqueId, so the handlers here skip their own broadcasts and only apply changes made in other
 * lists.
 */
package com.nornetia.ui.author.user;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;
import static com.nornetia.util.LogUtils.makeLogTag;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.nornetia.R;
import com.nornetia.jobs.user.UserJob;
import com.nornetia.model.DataRanking;
import com.nornetia.model.user.CoachMembership;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserPreview;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.HFRecyclerViewAdapter;
import com.nornetia.ui.adapter.ItemUserAdapter;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.event.RefreshCoachAttachmentEvent;
import com.nornetia.ui.event.RefreshUserAccountTypeEvent;
import com.nornetia.ui.event.RefreshUserEvent;
import com.nornetia.ui.event.UserNotFoundEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.newsfeed.NewsFeedFragment;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.list.BaseListFragment;
import com.nornetia.ui.widget.list.PagingRecyclerView;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.UIUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Each row is a DataRanking whose getData() must be a UserPreview; the adapter callbacks for
 * profile, follow and coach actions land in this class.
 */
public abstract class UsersListFragment<T extends DataRanking> extends BaseListFragment<T> implements ItemUserAdapter.ItemUserListener {

    private static final String TAG = makeLogTag(UsersListFragment.class);
    /**
     * When false, showUser ignores every tap; subclasses switch it through
     * setViewUserProfileEnable.
     */
    private boolean mIsViewUserProfileEnable = true;
    protected long mIdUserlogged;
    /**
     * True only when the list's id equals the logged user's id, meaning the list belongs to the
     * viewer.
     */
    protected boolean mIsUserLogged;
    /**
     * Stays -1 when there are no arguments or the "_long_id" key is absent.
     */
    protected long mDataId = -1L;
    /**
     * Built by createAdapter in onViewCreated; every position lookup and redraw in this class goes
     * through it.
     */
    protected HFRecyclerViewAdapter mItemUserAdapter;

    /**
     * Throttles repeated taps so a quick double tap in showUser opens one screen, not two.
     */
    protected final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();

    /**
     * Same as the two-argument form with the filter turned off.
     */
    public static Bundle createBundle(long id) {
        return createBundle(id, false);
    }

    /**
     * The id goes under "_long_id", the key onViewCreated reads back; the Bundle overload then
     * adds the filter flag to the same Bundle.
     */
    protected static Bundle createBundle(long id, boolean isFilterEnabled) {
        Bundle args = new Bundle();
        args.putLong("_long_id", id);
        createBundle(args, isFilterEnabled);
        return args;
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Read here rather than in onCreate, so mDataId is only valid once the view exists.
            mDataId = args.getLong("_long_id", -1L);
        }

        mIdUserlogged = User.getLoggedUser().id;
        mIsUserLogged = mDataId == mIdUserlogged;

        // The adapter must exist before the list is set up and data loads, because notifyAdapter
        // and every event handler dereference it.
        mItemUserAdapter = createAdapter();
        setupList(!mIsSearchMode);
        ((PagingRecyclerView) mListView).setAdapter(mItemUserAdapter);

        if (loadDataAfterOnViewCreated()) {
            loadDataListWithDelay();
        }
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.fragment_data_recyclerview;
    }

    /**
     * Subclasses may override this to supply another adapter; the default shares mDataList and
     * registers this fragment as the row listener.
     */
    protected HFRecyclerViewAdapter createAdapter() {
        return new ItemUserAdapter<>(mUniqueId, getContext(), mDataList, this);
    }

    private boolean loadDataAfterOnViewCreated() {
        return true;
    }

    @Override
    protected boolean isSwipeEnable() {
        return true;
    }

    @Override
    public void onDestroyView() {
        // Listeners are detached before the parent tears the view down, so rows can no longer call
        // back into a fragment without a view.
        mItemUserAdapter.removeListeners();
        super.onDestroyView();
    }

    @Override
    protected void notifyAdapter() {
        mItemUserAdapter.notifyDataSetChanged();
    }

    protected void setViewUserProfileEnable(boolean isEnable) {
        mIsViewUserProfileEnable = isEnable;
    }

    protected UserPreview getUserFromPosition(int position) {
        // Throws ClassCastException if a row holds anything other than a DataRanking wrapping a
        // UserPreview, and IndexOutOfBoundsException for a position outside the list.
        return (UserPreview) ((DataRanking) mItemUserAdapter.getData().get(position)).getData();
    }

    /**
     * Linear scan that returns the first row whose id matches, or -1 for a null argument or no
     * match.
     */
    protected int getPositionFromUser(UserPreview userPreview) {
        if (userPreview != null) {
            int len = mItemUserAdapter.getData().size();
            for (int i = 0; i < len; i++) {
                UserPreview temp = getUserFromPosition(i);
                if (userPreview.id == temp.id) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final RefreshUserEvent event) {
        LOGD(TAG, "RefreshUserEvent received:");

        // Events posted by this same list are skipped, since fireFollowUser already changed the
        // row before posting.
        if (mUniqueId != event.mUniqueId) {
            int position = -1;
            int len = mItemUserAdapter.getData().size();
            for (int i = 0; i < len; i++) {
                UserPreview temp = getUserFromPosition(i);
                if (event.mUser.id == temp.id) {
                    position = i;
                    break;
                }
            }

            // Only the fields below are copied; for example an event for user 42 found at row 3
            // updates row 3's follow state, name, picture, gender and coach state, then redraws
            // row 3.
            if (position != -1) {
                LOGD(TAG, "Update item list onEvent() on RefreshUserEvent");
                UserPreview temp = getUserFromPosition(position);
                temp.following = event.mUser.following;
                temp.firstname = event.mUser.firstname;
                temp.lastname = event.mUser.lastname;
                temp.picture = event.mUser.picture;
                temp.gender = event.mUser.gender;
                temp.coachAttachmentState = event.mUser.coachAttachmentState;

                mItemUserAdapter.notifyItemChanged(position);
            }

            // Called even when no row matched, so overrides must accept a position of -1.
            onEventRefreshUser(position, event);
        }
    }

    /**
     * Empty hook for subclasses, run after the matching row (if any) was updated.
     */
    protected void onEventRefreshUser(int position, RefreshUserEvent event) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserJob.UnblockUserEventJob event) {
        LOGD(TAG, "UnblockUserEventJob received:");

        // The open dialog is closed whatever the outcome; the row changes only on success.
        destroyCurrentDialog();
        if (event.mIsSuccessful) {
            setBlockUser(event.mUser.id, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserJob.BlockUserEventJob event) {
        LOGD(TAG, "BlockUserEventJob received:");

        // Same flow as unblocking, but a successful block removes the row.
        destroyCurrentDialog();
        if (event.mIsSuccessful) {
            setBlockUser(event.mUser.id, true);
        }
    }

    /**
     * Only the first row with the id is changed; if none matches, nothing happens.
     */
    private void setBlockUser(long id, boolean isBlocked) {
        int len = mItemUserAdapter.getData().size();
        for (int i = 0; i < len; i++) {
            UserPreview temp = getUserFromPosition(i);
            if (id == temp.id) {
                setBlockUser(i, temp, isBlocked);
                break;
            }
        }
    }

    protected void setBlockUser(int position, UserPreview userPreview, boolean isBlocked) {
        // The flag is set on the preview before removal, so any other holder of the same object
        // sees it as blocked.
        userPreview.blocked = isBlocked;
        if (isBlocked) {
            mItemUserAdapter.removeData(position);
            // Removing the last row can leave the list empty, which this call checks for.
            refreshIfNoDataAvailable();
        } else {
            mItemUserAdapter.notifyItemChanged(position);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUserAccountTypeEvent event) {
        LOGD(TAG, "RefreshUserAccountTypeEvent received:");

        // Only the logged user's own row can change here; its account type is copied from the
        // logged user.
        long idLogged = User.getLoggedUser().id;
        int len = mItemUserAdapter.getData().size();
        for (int i = 0; i < len; i++) {
            UserPreview user = getUserFromPosition(i);
            if (idLogged == user.id) {
                user.accountType = User.getLoggedUser().accountType;
                mItemUserAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void showUser(DataRanking data) {
        if (mIsViewUserProfileEnable) {
            // The filter is checked only while profile viewing is enabled; a rejected tap does
            // nothing at all.
            if (!mMultiClicksFilter.isClickEnable()) {
                // Throw away
                return;
            }

            UserPreview user = (UserPreview) data.getData();
            // Ghost users open nothing. The special nornetia account opens a news feed instead of a
            // profile, and unknown users only show a tip.
            if (!user.isGhost) {
                if (user.isNornetia(true)) {
                    UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.NEWSFEED_LIST, NewsFeedFragment.createBundle(user)));
                } else if (!user.isUnknown()) {
                    UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.USER, UserForm.createBundle(user)));
                } else {
                    showTipMessage(getString(R.string.unknown_user));
                }
            }
        }
    }

    @Override
    public void setFollowUser(int position, boolean follow, String username) {
        UserPreview userPreview = getUserFromPosition(position);
        // Follow goes straight to the request, while unfollow first asks for confirmation.
        if (userPreview != null) {
            if (follow) {
                followUser(position, userPreview);
            } else {
                unfollowUser(position, userPreview, username);
            }
        }
    }

    protected void followUser(final int position, final UserPreview user) {
        // Offline, only an error is shown and the row keeps its current state.
        if (NetworkUtils.isConnectivityAvailable()) {
            getWebServicesModule().provideRestApiUser().followUser(new RestApiUser.OnFollowUserListener() {
                @Override
                public void onResult(RestApiBase.ResultCode resultCode) {
                    // The isAdded guard keeps getString and the row update from running on a
                    // fragment that is no longer attached, where getString would throw.
                    if (isAdded()) {
                        // Only ERROR counts as failure; every other result code is treated as
                        // success, and the row already shows the new state.
                        if (resultCode == RestApiBase.ResultCode.ERROR) {
                            LOGE(TAG, "Failed to followUser() #" + user.id);
                            failedToChangeFollowUser(position, user, false, getString(R.string.follow_user_failed));
                        } else {
                            LOGD(TAG, "Successful to followUser() #" + user.id);
                        }
                    }
                }

                @Override
                public void onFailure(GenericException e) {
                    if (isAdded()) {
                        LOGE(TAG, "Failed to followUser() #" + user.id + " " + e.toString(), e);
                        // A conflict carries a message meant for the user
                        failedToChangeFollowUser(position,
                                user,
                                false,
                                (e.getStatusCode() == 409) ? e.getMessage() : getString(R.string.follow_user_failed));
                    }
                }
            }, user.id);
            // The row is switched to following and broadcast right after the request is issued;
            // the failure paths switch it back. Example: following user 42 at row 3 sets
            // following=true and posts, and an ERROR later sets it to false, posts again and shows
            // a tip.
            fireFollowUser(position, user, true);
        } else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }

    protected void unfollowUser(final int position, final UserPreview user, String username) {
        AlertDialogFragment.Builder alertBuilder = new AlertDialogFragment.Builder(getActivity());
        // The given username fills the confirmation text; the request is only sent from the
        // positive button.
        alertBuilder.setContent(getString(R.string.unfollow_user_confirmation, username));
        alertBuilder.setPositiveButtonText(getString(R.string.unfollow));
        alertBuilder.setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red));
        alertBuilder.setNegativeButtonText(getString(R.string.cancel));
        alertBuilder.setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
            @Override
            public void onPositiveClick() {
                // Connectivity is checked on confirm, not when the dialog opens.
                if (NetworkUtils.isConnectivityAvailable()) {
                    getWebServicesModule().provideRestApiUser().unfollowUser(new RestApiUser.OnUnfollowUserListener() {
                        @Override
                        public void onResult(RestApiBase.ResultCode resultCode) {
                            if (isAdded()) {
                                if (resultCode == RestApiBase.ResultCode.ERROR) {
                                    LOGE(TAG, "Failed to unfollowUser() #" + user.id);
                                    // Unfollow failures restore following=true, the reverse of the
                                    // follow path.
                                    failedToChangeFollowUser(position, user, true, getString(R.string.unfollow_user_failed));
                                } else {
                                    LOGD(TAG, "Successful to unfollowUser() #" + user.id);
                                }
                            }
                        }

                        @Override
                        public void onFailure(GenericException e) {
                            if (isAdded()) {
                                LOGE(TAG, "Failed to unfollowUser() #" + user.id + " " + e.toString(), e);
                                failedToChangeFollowUser(position, user, true, getString(R.string.unfollow_user_failed));
                            }
                        }
                    }, user.id);
                    // As in followUser, the row shows not following and is broadcast as soon as
                    // the request is issued.
                    fireFollowUser(position, user, false);
                } else {
                    showErrorMessage(getString(R.string.no_internet_connection_subtitle));
                }
            }

            @Override
            public void onNegativeClick() {
                // Redraws the row from its unchanged following value and posts no event, since
                // nothing changed for other lists.
                fireFollowUser(position, user, user.following, false);
            }

            @Override
            public void onCancelClick() {
                // Nothing
            }
        });

        // Held weakly in mCurrentDialogFragment so destroyCurrentDialog can close it later without
        // the fragment keeping the dialog alive.
        mCurrentDialogFragment = new WeakReference<>(alertBuilder.create());
    }

    /**
     * Puts back the previous follow value and broadcasts it, so other lists that took the earlier
     * change revert too, then shows the message.
     */
    private void failedToChangeFollowUser(int position, UserPreview user, boolean follow, String message) {
        fireFollowUser(position, user, follow);
        showTipMessage(message);
    }

    private void fireFollowUser(int position, UserPreview user, boolean follow) {
        fireFollowUser(position, user, follow, true);
    }

    /**
     * The model is set before notifyItemChanged so the redraw reads the new value; the event
     * carries mUniqueId so this fragment's own RefreshUserEvent handler ignores it.
     */
    private void fireFollowUser(int position, UserPreview user, boolean follow, boolean notifyEvent) {
        user.following = follow;
        mItemUserAdapter.notifyItemChanged(position);
        if (notifyEvent) {
            EventBus.getDefault().post(new RefreshUserEvent(mUniqueId, user));
        }
    }

    /**
     * The coach state must already be set on the user before this is called. Receivers in other
     * lists set PENDING when isLeave is false and null when it is true.
     */
    private void fireCoachAttachment(int position, UserPreview user, boolean isLeave, boolean notifyEvent) {
        mItemUserAdapter.notifyItemChanged(position);
        if (notifyEvent) {
            // The event is always marked successful, since it is only sent after the server
            // accepted the change.
            EventBus.getDefault().post(new RefreshCoachAttachmentEvent(mUniqueId, user.id, true, isLeave));
        }
    }

    @Override
    public void leaveCoach(int position, String locationPageTracker) {
        // The row's user is captured now, so the later callbacks update that object even if the
        // list changes meanwhile.
        final UserPreview user = getUserFromPosition(position);

        if (user != null) {
            AlertDialogFragment.Builder alertBuilder = new AlertDialogFragment.Builder(getActivity());
            alertBuilder.setContent(getString(R.string.user_profile_to_leave_coach_confirmation, user.firstname));
            alertBuilder.setPositiveButtonText(getString(R.string.confirm));
            alertBuilder.setPositiveButtonTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            alertBuilder.setNegativeButtonText(getString(R.string.cancel));
            alertBuilder.setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                @Override
                public void onCancelClick() {
                    // Nothing
                }

                @Override
                public void onPositiveClick() {
                    if (NetworkUtils.isConnectivityAvailable()) {
                        // A waiting popup covers the request; each callback calls
                        // destroyCurrentDialog before anything else.
                        showWaitingPopup();
                        getWebServicesModule().provideRestApiUser().leaveCoach(new RestApiUser.OnLeaveCoachListener() {
                            @Override
                            public void onResult(RestApiBase.ResultCode resultCode) {
                                if (isAdded()) {
                                    destroyCurrentDialog();

                                    if (resultCode == RestApiBase.ResultCode.ERROR) {
                                        LOGE(TAG, "Failed to leaveCoach() #" + user.id);
                                        showTipMessage(getString(R.string.user_profile_to_leave_coach_failed));
                                    } else {
                                        LOGD(TAG, "Successful to leaveCoach() #" + user.id);
                                        // The state is cleared before fireCoachAttachment, as its
                                        // contract requires.
                                        user.coachAttachmentState = null;
                                        fireCoachAttachment(position, user, true, true);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(GenericException e) {
                                if (isAdded()) {
                                    destroyCurrentDialog();
                                    LOGE(TAG, "Failed to leaveCoach() #" + user.id + " " + e.toString(), e);
                                    showTipMessage(getString(R.string.user_profile_to_leave_coach_failed));
                                }
                            }
                        }, user.id, false);
                    } else {
                        showErrorMessage(getString(R.string.no_internet_connection_subtitle));
                    }
                }

                @Override
                public void onNegativeClick() {
                    // Nothing
                }
            });

            mCurrentDialogFragment = new WeakReference<>(alertBuilder.create());
        }
    }

    @Override
    public void joinCoach(int position, String locationPageTracker) {
        final UserPreview user = getUserFromPosition(position);
        // Unlike leaving, joining asks for no confirmation, and with no user or no connection
        // nothing happens and no message is shown.
        if (user != null && NetworkUtils.isConnectivityAvailable()) {
            showWaitingPopup();
            getWebServicesModule().provideRestApiUser().joinCoach(new RestApiUser.OnJoinCoachListener() {
                @Override
                public void onResult(RestApiBase.ResultCode resultCode) {
                    if (isAdded()) {
                        destroyCurrentDialog();

                        if (resultCode == RestApiBase.ResultCode.ERROR) {
                            LOGE(TAG, "Failed to joinCoach() #" + user.id);
                            showTipMessage(getString(R.string.user_profile_to_join_coach_failed));
                        } else {
                            LOGD(TAG, "Successful to joinCoach() #" + user.id);
                            // A successful join leaves the membership PENDING rather than joined,
                            // matching what receivers in other lists set.
                            user.coachAttachmentState = CoachMembership.PENDING;
                            fireCoachAttachment(position, user, false, true);
                        }
                    }
                }

                @Override
                public void onFailure(GenericException e) {
                    if (isAdded()) {
                        destroyCurrentDialog();
                        LOGE(TAG, "Failed to joinCoach() #" + user.id + " " + e.toString(), e);
                        showTipMessage(getString(R.string.user_profile_to_join_coach_failed));
                    }
                }
            }, user.id, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserNotFoundEvent event) {
        LOGD(TAG, "UserNotFoundEvent received:");
        int len = mItemUserAdapter.getData().size();
        for (int i = 0; i < len; i++) {
            UserPreview temp = getUserFromPosition(i);
            if (temp.id == event.mId) {
                mItemUserAdapter.removeData(i);
                // Removing the last row can leave the list empty, which this call checks for.
                refreshIfNoDataAvailable();
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshCoachAttachmentEvent event) {
        LOGD(TAG, "RefreshCoachAttachmentEvent received:");
        // This list already updated its own row before posting, so applying its own event again is
        // skipped.
        if (event.mUniqueId == mUniqueId) {
            return;
        }

        // Unsuccessful events change nothing; a match gets PENDING on join or null on leave, then
        // its row is redrawn.
        if (event.mIsSuccessful) {
            int len = mItemUserAdapter.getData().size();
            for (int i = 0; i < len; i++) {
                UserPreview temp = getUserFromPosition(i);
                if (temp.id == event.mId) {
                    temp.coachAttachmentState = event.mIsLeave ? null : CoachMembership.PENDING;
                    mItemUserAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }
}
