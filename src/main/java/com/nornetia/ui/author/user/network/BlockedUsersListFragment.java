/*
 * Lists the users blocked by the account in mDataId and lets the user unblock them. sendRequest
 * loads the list through the user REST API and hands it to treatResponse. Tapping a row opens a
 * confirmation dialog whose positive button queues an unblock job in the background. A successful
 * BlockUserEventJob reloads the list, and setBlockUser removes a row as soon as its user is marked
 * unblocked. The sticky header opens the search screen in USER_TO_BLOCK mode so the user can block
 * someone else.
 */
package com.nornetia.ui.author.user.network;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.user.UserJob;
import com.nornetia.model.DataRanking;
import com.nornetia.model.user.UserPreview;
import com.nornetia.model.user.UsersList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemUserAdapter;
import com.nornetia.ui.author.user.UsersListFragment;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.search.SearchActivity;
import com.nornetia.ui.widget.list.stickyheader.HeaderListBlockedUsersView;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.UIUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;

public class BlockedUsersListFragment extends UsersListFragment<UserPreview> {

    private static final String TAG = LogUtils.makeLogTag(BlockedUsersListFragment.class);

    // Fragment name string
    public static final String NAME = "BlockedUsersListFragment";

    public static BlockedUsersListFragment newInstance(Bundle args) {
        BlockedUsersListFragment fragment = new BlockedUsersListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isSwipeEnable() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set the title
        this.setTitle(getString(R.string.setting_security_title));
        this.setSubtitle(getString(R.string.setting_security_blocked_users_title));
    }

    @Override
    protected View getStaticHeaderView() {

        // Reuses the sticky header already registered under this id and creates a new view only
        // when none is found, so the click listener is set on whichever view is shown.
        View headerListBlockedUsersView = getStickyHeader(R.id.sticky_header_blocked_users);

        if(headerListBlockedUsersView==null) {
            headerListBlockedUsersView=new HeaderListBlockedUsersView(getContext());
        }

        // The cast requires getContext() to be an Activity; the search screen is opened with the
        // bundle from UsersListToBlockBySearchFragment.createBundle().
        headerListBlockedUsersView.setOnClickListener(
                (v) -> UIUtils.startActivityFade(
                        (Activity) getContext(),
                        SearchActivity.newInstance(
                                SearchActivity.SearchType.USER_TO_BLOCK,
                                UsersListToBlockBySearchFragment.createBundle()
                        )
                )
        );

        return headerListBlockedUsersView;
    }

    @Override
    protected ItemUserAdapter createAdapter() {
        return new ItemUserAdapter<>(mUniqueId, getContext(), mDataList, null, this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showUser(DataRanking data) {
        // data must wrap a UserPreview or the cast fails; the dialog names that user, colours
        // Unblock red and is kept only through a WeakReference in mCurrentDialogFragment.
        final AlertDialogFragment.Builder dialogBuilder = new AlertDialogFragment.Builder(getActivity());
        mCurrentDialogFragment = new WeakReference<>(

                dialogBuilder.setTitle(getString(R.string.unblock_user_confirmation_title, ((UserPreview) data.getData()).getAuthorFullName()), true)
                        .setContent(getString(R.string.unblock_user_confirmation_content))
                        .setPositiveButtonText(getString(R.string.unblock))
                        .setNegativeButtonText(getString(R.string.cancel))
                        .setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))

                        .setOnActionDialogSelectedListener(
                                new AlertDialogFragment.OnActionDialogSelectedListener() {

                                    @Override
                                    public void onPositiveClick() {

                                        // Unblock user
                                        if (NetworkUtils.isConnectivityAvailable()) {
                                            // When online, a waiting popup is shown and the
                                            // unblock runs as a background job; when offline,
                                            // nothing is queued and only an error message appears.
                                            showWaitingPopup();
                                            MyApplication.getInstance().getJobManager().addJobInBackground(
                                                    UserJob.unblockUser((UserPreview) data.getData())
                                            );
                                        } else
                                            showErrorMessage(getString(R.string.no_internet_connection_subtitle));

                                    }

                                    // Cancel and dismiss do nothing, so the user stays blocked.
                                    @Override
                                    public void onNegativeClick() {
                                    }

                                    @Override
                                    public void onCancelClick() {
                                    }

                                }
                        )
                        .create()
        );
    }

    @Override
    protected void sendRequest(String url, String searchQuery, List<UrlParameter> urlParameters) {

        // Requests the blocked users of mDataId filtered by searchQuery; both callbacks act only
        // while the fragment is still added, with failures going to the error view together with
        // the exception.
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiUser().getBlockedUsersList(
                new RestApiUser.OnGetBlockedUsersListListener() {

                    @Override
                    public void onResult(Pagination pagination, UsersList usersList) {

                        if (isAdded()) {

                            LOGD(TAG, "Successful to getBlockedUsersList() #" + mDataId);

                            treatResponse(pagination, usersList);

                        }

                    }

                    @Override
                    public void onFailure(GenericException exception) {

                        if (isAdded()) {

                            LOGE(TAG, "Failed to getBlockedUsersList() #" + mDataId + " " + exception.toString(), exception);

                            showLoadingDataFailed(exception);

                        }

                    }

                },
                mDataId,
                searchQuery
        );

    }

    /**
     * Each successful block or unblock job reloads the list; a failed job leaves the list as it
     * is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(UserJob.BlockUserEventJob event) {
        LOGD(TAG, "BlockUserEventJob received:");

        if (event.mIsSuccessful)
            // Refresh the list
            loadDataList();

    }

    /**
     * Only unblocking (status false) changes this list: the row at position is removed and
     * refreshIfNoDataAvailable handles the case where it was the last row; blocking leaves the
     * list as it is.
     */
    @Override
    protected void setBlockUser(int position, UserPreview userPreview, boolean status) {
        // Remove user but only update list if an user has been unblocked
        if (!status) {

            // Remove data then show message if empty
            mItemUserAdapter.removeData(position);

            refreshIfNoDataAvailable();

        }

    }

    @Override
    protected String getNoResultTitle() {
        return getString(R.string.user_profile_no_blocked_user_title);
    }

    @Override
    protected String getNoResultSubTitle() {
        return getString(R.string.user_profile_no_blocked_user_subtitle);
    }

}
