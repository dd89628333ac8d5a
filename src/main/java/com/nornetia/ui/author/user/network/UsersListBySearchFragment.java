/*
 * Searches users by a typed query and lists them, in one of three modes taken from the fragment
 * arguments. In suggestion mode the query goes to the news-feed suggestion endpoint; otherwise it
 * goes to the user list endpoint. Selecting mode, set by the MentionsContext bundle, turns the
 * adapter's ADD action into picking a user. Picking posts a SelectUserEvent and closes the
 * fragment instead of following. The user's location, once a FindUserLocationJob event provides
 * it, is sent with every request. In selecting mode, results are reconciled with the mention
 * context before display.
 */
package com.nornetia.ui.author.user.network;

import android.os.Bundle;
import android.view.View;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.util.FindUserLocationJob;
import com.nornetia.model.DataList;
import com.nornetia.model.Location;
import com.nornetia.model.MentionsContext;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserPreview;
import com.nornetia.model.user.UsersList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiNewsFeed;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemUserAdapter;
import com.nornetia.ui.author.user.UsersListFragment;
import com.nornetia.ui.event.SelectUserEvent;
import com.nornetia.util.LogUtils;
import com.nornetia.util.ParcelableUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Use the {@link #newInstance(Bundle)} factory method to create an instance of this fragment.
 */
@SuppressWarnings("unused")
public class UsersListBySearchFragment extends UsersListFragment<UserPreview> {
    private static final String TAG = LogUtils.makeLogTag(UsersListBySearchFragment.class);

    public static final String NAME = "UsersListBySearchFragment";

    private static final String BUNDLE_KEY_SUGGESTION_MODE = "suggestion_mode";
    private static final String BUNDLE_KEY_MENTIONS_CTX = "mentionables_context";

    /**
     * For picking a user to mention, suggestion mode is off and selecting mode is on. A null ctx
     * leaves the key out, so mMentionsContext stays null and no reconciliation happens.
     */
    public static Bundle createBundle(MentionsContext ctx) {
        Bundle bundle = createBundle(User.getLoggedUser().id, true);
        bundle.putBoolean(BUNDLE_KEY_SUGGESTION_MODE, false);
        bundle.putBoolean("selecting_mode", true);
        if (ctx != null) {
            // The context is stored as bytes from ParcelableUtils.marshall and read back in
            // onViewCreated with MentionsContext.CREATOR.
            bundle.putByteArray(BUNDLE_KEY_MENTIONS_CTX, ParcelableUtils.marshall(ctx));
        }
        return bundle;
    }

    /**
     * Leaves selecting mode unset, so it reads as false.
     */
    public static Bundle createBundle(boolean suggestionMode) {
        Bundle bundle = createBundle(User.getLoggedUser().id, true);
        bundle.putBoolean(BUNDLE_KEY_SUGGESTION_MODE, suggestionMode);
        return bundle;
    }

    public static UsersListBySearchFragment newInstance(Bundle bundle) {
        UsersListBySearchFragment fragment = new UsersListBySearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /* *
     * Members
     * */
    // bundle arguments
    private boolean mIsSuggestionMode = false;
    private boolean mIsSelectingMode = false;
    private MentionsContext mMentionsContext;
    //other
    private Location mLocation;

    /* *
     * Lifecycle
     * */

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The arguments are read before super.onViewCreated, so the mode fields are already set if
        // the superclass calls overridden methods such as createAdapter while it sets up.
        Bundle bundle = getArguments();
        mIsSuggestionMode = bundle.getBoolean(BUNDLE_KEY_SUGGESTION_MODE, false);
        mIsSelectingMode = bundle.getBoolean("selecting_mode", false);
        if (bundle.containsKey(BUNDLE_KEY_MENTIONS_CTX)) {
            mMentionsContext = ParcelableUtils.unmarshall(bundle.getByteArray(BUNDLE_KEY_MENTIONS_CTX), MentionsContext.CREATOR);
        }
        super.onViewCreated(view, savedInstanceState);

        checkAccessLocationPerms(false);
    }

    @Override
    public void setFollowUser(int position, boolean isFollow, String jobNameTag) {
        // In selecting mode, report the selected user and leave
        if (mIsSelectingMode) {
            if (mItemUserAdapter.getData() != null) {
                UserPreview userPreview = getUserFromPosition(position);
                if (userPreview != null) {
                    EventBus.getDefault().post(new SelectUserEvent(mUniqueId, userPreview, isFollow));
                }
            }
            exit();
        } else {
            super.setFollowUser(position, isFollow, jobNameTag);
        }
    }

    /* *
     * Adapter
     * */

    @Override
    protected ItemUserAdapter createAdapter() {
        // Selecting mode shows the ADD action on each row, and the other modes show the standard
        // one. The fragment is passed as the row listener, and its actions reach setFollowUser.
        return new ItemUserAdapter<>(mUniqueId, getContext(), mDataList, (mIsSelectingMode) ? ItemUserAdapter.Action.ADD : ItemUserAdapter.Action.STD, this);
    }

    /* *
     * SEARCH
     * */

    @Override
    protected void doAccessLocationTreatment(boolean allow) {
        if (allow) {
            MyApplication app = MyApplication.getInstance();
            app.getJobManager().addJobInBackground(FindUserLocationJob.findLocation());
        }
    }

    @Override
    public void onStartSearchQuery(final String query) {
        // Each new query reloads the list from the start through loadDataList, which in turn calls
        // sendRequest.
        loadDataList(query);
    }

    /* *
     * Request
     * */

    @Override
    protected void sendRequest(final String url, final String searchQuery, final List<UrlParameter> parameters) {
        // The pending request is dropped before a new one replaces it in
        // mNetworkPendingGetRequest. parameters is not used by either branch.
        cancelPendingGetRequest();

        if (mIsSuggestionMode) {
            RestApiNewsFeed.OnGetUsersSuggestionListListener listener = new RestApiNewsFeed.OnGetUsersSuggestionListListener() {
                @Override
                public void onResult(Pagination pagination, UsersList result) {
                    if (isAdded()) {
                        LogUtils.LOGD(TAG, "Successful to getUsersSuggestionList() by name #" + searchQuery);
                        treatResponse(pagination, result);
                    }
                }

                @Override
                public void onFailure(GenericException exception) {
                    if (isAdded()) {
                        LogUtils.LOGE(TAG, "Failed to getUsersSuggestionList() by name #" + searchQuery + " " + exception.toString(), exception);
                        showLoadingDataFailed(exception);
                    }
                }
            };
            mNetworkPendingGetRequest = getWebServicesModule().provideRestApiNewsFeed().getUsersSuggestionList(listener, url, searchQuery, mLocation);
        } else {
            RestApiUser.OnGetUsersListListener listener = new RestApiUser.OnGetUsersListListener() {
                @Override
                public void onResult(Pagination pagination, UsersList result) {
                    if (isAdded()) {
                        LogUtils.LOGD(TAG, "Successful to getUsersList() by name #" + mDataId);
                        treatResponse(pagination, result);
                    }
                }

                @Override
                public void onFailure(GenericException exception) {
                    if (isAdded()) {
                        LogUtils.LOGE(TAG, "Failed to getUsersList() by name #" + mDataId + " " + exception.toString(), exception);
                        showLoadingDataFailed(exception);
                    }
                }
            };
            // Same query and location as the suggestion branch, with null in the argument after
            // the URL.
            mNetworkPendingGetRequest = getWebServicesModule().provideRestApiUser().getUsersList(listener, url, null, searchQuery, mLocation);
        }
    }

    @Override
    protected void treatResponse(Pagination pagination, DataList data) {
        // Both endpoints deliver a UsersList, which the cast relies on. The list is reconciled
        // before super displays it.
        consolidateDataWithSelectedUsers((UsersList) data);
        super.treatResponse(pagination, data);
    }

    private void consolidateDataWithSelectedUsers(UsersList list) {
        // Only a picker that was given a mention context changes the list; every other mode passes
        // it through untouched.
        if (mIsSelectingMode && mMentionsContext != null) {
            mMentionsContext.consolidateListWithMentions(list);
        }
    }

    /* *
     * Events
     * */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FindUserLocationJob.UserLocationEventJob event) {
        // Events are not filtered by id, so any location job result updates mLocation. A failure
        // keeps the previous value.
        if (event.mIsSuccessful) {
            LogUtils.LOGD(TAG, "Successful to FindUserLocationJob()");
            mLocation = event.mLocation;

        } else {
            LogUtils.LOGW(TAG, "Failed to FindUserLocationJob()");
        }
    }

    /* *
     * GUI
     * */

    @Override
    protected String getNoResultTitle() {
        return getString(R.string.user_no_suggestions_title);
    }

    @Override
    protected String getNoResultSubTitle() {
        return getString(R.string.user_no_suggestions_subtitle);
    }

    @Override
    protected String getDefaultTitle() {
        return getString(R.string.search_user_by_query_title);
    }

    @Override
    protected String getDefaultSubTitle() {
        return getString(R.string.search_user_by_query_subtitle);
    }

    @Override
    protected int getInitIcon() {
        return R.drawable.ic_big_search;
    }

    @Override
    protected boolean isSwipeEnable() {
        return true;
    }
}
