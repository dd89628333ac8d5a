/*
 * Abstract base for fragments that list users ranked by points, built on the generic user list
 * fragment with a point-ranking adapter. createBundle packs the user id, data id, following flag
 * and an optional comparison user into the fragment arguments, and onViewCreated reads them back.
 * The empty-state text, its action button and the refresh handling all depend on the following
 * flag read there. On the following list, the empty state links to the logged user's network, and
 * follow changes either remove rows or reload the list.
 */
package com.nornetia.ui.ranking;

import android.os.Bundle;
import android.view.View;

import com.nornetia.R;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserCompact;
import com.nornetia.model.user.UserPreview;
import com.nornetia.ui.adapter.ItemPointRankingUserAdapter;
import com.nornetia.ui.adapter.ItemUserAdapter;
import com.nornetia.ui.author.user.UsersListFragment;
import com.nornetia.ui.author.user.network.UserNetworkActivity;
import com.nornetia.ui.dialog.ExtendFiltersBottomSheetDialogFragment;
import com.nornetia.ui.event.OnFilterItemsChangedEvent;
import com.nornetia.ui.event.RefreshUserEvent;
import com.nornetia.ui.event.UserNotFoundEvent;
import com.nornetia.util.LogUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.UIUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static com.nornetia.util.LogUtils.LOGD;

public abstract class UsersRankingListFragment extends UsersListFragment<UserPreview> {

    public final static String BUNDLE_KEY_FOLLOWING = "following";
    private static final String TAG = LogUtils.makeLogTag(UsersRankingListFragment.class);
    /**
     * Stays null unless the arguments carry the "user" key.
     */
    private UserCompact mUserToCompare;
    /**
     * Holds -1 when the "user_id" argument is absent.
     */
    protected long mUserId;
    protected boolean mIsFollowingList;
    protected long mDataId;

    public static Bundle createBundle(long userId, long dataId, boolean isFollowingList, UserCompact userToCompare) {
        return createBundle(new Bundle(),
                userId,
                dataId,
                isFollowingList,
                userToCompare);
    }

    private static Bundle createBundle(Bundle args, long userId, long dataId, boolean isFollowingList, UserCompact userToCompare) {
        args.putLong("user_id", userId);

        if (userToCompare != null) {
            // The user is copied through the UserCompact constructor and stored as bytes;
            // onViewCreated turns them back into an object with UserCompact.CREATOR.
            byte[] bytesUser = ParcelableUtils.marshall(new UserCompact(userToCompare));
            args.putByteArray("user", bytesUser);
        }

        args.putLong("data_id", dataId);
        args.putBoolean(BUNDLE_KEY_FOLLOWING, isFollowingList);
        return args;
    }

    @Override
    protected ItemUserAdapter createAdapter() {
        return new ItemPointRankingUserAdapter(mUniqueId, getContext(), mDataList, this);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        Bundle args = getArguments();

        // getArguments() must not be null here; bundles made by createBundle always hold both ids
        // and the flag, so the -1 and false defaults only apply to other bundles.
        mUserId = args.getLong("user_id", -1);
        mDataId = args.getLong("data_id", -1);
        mIsFollowingList = args.getBoolean(BUNDLE_KEY_FOLLOWING, false);

        if (args.containsKey("user"))
            mUserToCompare = ParcelableUtils.unmarshall(args.getByteArray("user"), UserCompact.CREATOR);

        setSubtitle(getString(R.string.ranking_by_points));
    }

    @Override
    @Subscribe
    public void onEvent(OnFilterItemsChangedEvent event) {
        LOGD(TAG, "OnFilterItemsChangedEvent received:");

        // Changes to the three exercise-profile filter types are ignored. Any other type stops
        // scrolling and cancels the pending request, but no new load is started here.
        if (event.mFilterType == ExtendFiltersBottomSheetDialogFragment.FilterType.EXERCISE_PROFILE_EQUIPMENTS ||
                event.mFilterType == ExtendFiltersBottomSheetDialogFragment.FilterType.EXERCISE_PROFILE_PRIMARY_MUSCLES ||
                event.mFilterType == ExtendFiltersBottomSheetDialogFragment.FilterType.EXERCISE_PROFILE_SECONDARY_MUSCLES
        ) {
            return;
        }

        mListView.stopScroll();
        cancelPendingGetRequest();

    }

    @Override
    protected String getNoResultTitle() {
        // Outside the following list, no title is supplied.
        if (mIsFollowingList)
            return getString(R.string.user_profile_no_following_me_title);

        return null;
    }

    @Override
    protected String getNoResultSubTitle() {
        if (mIsFollowingList)
            return getString(R.string.user_profile_no_following_me_subtitle);

        return null;
    }

    /**
     * Get Action listener for action button shown in No Available Data layout
     */
    @Override
    protected View.OnClickListener getNoDataAvailableActionListener() {

        // The click filter and the flag are checked when the listener is requested, not when it is
        // clicked; if either check fails, no listener is returned.
        if (mMultiClicksFilter.isClickEnable() && mIsFollowingList) {
            return view -> {
                // Opens the logged user's network with the flag set to true, then exit() closes
                // this screen.
                UIUtils.startActivityFade(getActivity(), UserNetworkActivity.newInstance(UserNetworkActivity.createBundle(User.getLoggedUser().getAuthorFullName(),
                        User.getLoggedUser().id,
                        true)));

                //Finish by default
                exit();
            };
        }

        return null;
    }

    /**
     * Get Action title for action button shown in No Available Data layout
     */
    @Override
    protected String getNoDataAvailableActionTitle() {
        return getString(R.string.search);
    }

    @Override
    protected void onEventRefreshUser(int position, RefreshUserEvent event) {
        // Only the following list reacts. A position of -1 means the user is not in the list, so
        // the whole list reloads after a delay. Otherwise the row is removed only when the user is
        // no longer followed, is not the logged user, and someone is logged in; for example,
        // unfollowing the user at position 3 removes row 3.
        if (mIsFollowingList) {
            if (position != -1) {
                if (!event.mUser.following && event.mUser.id != mIdUserlogged && mIsUserLogged) {
                    LOGD(TAG, "Remove item list onEvent() on RefreshUserEvent");
                    mItemUserAdapter.removeData(position);
                }

            } else {
                LOGD(TAG, "Reload entire list onEvent() on RefreshUserEvent");
                loadDataListWithDelay();
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserNotFoundEvent event) {
        // Only logs the event and does nothing else.
        LOGD(TAG, "UserNotFoundEvent received:");
    }

    @Override
    protected void setBlockUser(int adapterPosition, UserPreview data, boolean isBlocked) {
        // Blocking also makes the entry anonymous, while unblocking only clears the flag. In both
        // cases, the row at adapterPosition is redrawn.
        data.blocked = isBlocked;

        if (isBlocked) {
            data.turnToAnonymousNornetiaUser();
        }

        mItemUserAdapter.notifyItemChanged(adapterPosition);
    }
}
