/*
 * Lets the logged-in user search other users and block one after a confirmation dialog. A search
 * query goes through the inherited list loading into sendRequest, which asks the user REST API for
 * users that can be blocked. The results are handed to treatResponse. Tapping a row opens a dialog
 * whose positive action queues a background block job. setBlockUser drops the row from the adapter
 * when its status argument is true and refreshes the list if nothing is left.
 */
package com.nornetia.ui.author.user.network;

import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.user.UserJob;
import com.nornetia.model.DataRanking;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserPreview;
import com.nornetia.model.user.UsersList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemUserAdapter;
import com.nornetia.ui.author.user.UsersListFragment;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.UIUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class UsersListToBlockBySearchFragment extends UsersListFragment<UserPreview> {

    public static final String NAME = "UsersListToBlockBySearchFragment";
    private static final String TAG = LogUtils.makeLogTag(UsersListToBlockBySearchFragment.class);


    /**
     * Builds the arguments from the logged-in user's id and a true flag through the parent's
     * bundle factory, so a logged-in user must exist when this is called.
     */
    public static Bundle createBundle() {
        return UsersListFragment.createBundle(User.getLoggedUser().id, true);
    }

    public static UsersListToBlockBySearchFragment newInstance(final Bundle bundle) {
        final UsersListToBlockBySearchFragment fragment = new UsersListToBlockBySearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected ItemUserAdapter createAdapter() {
        // The fourth argument is null and the fragment itself is passed as the adapter's listener,
        // which is how row taps reach showUser.
        return new ItemUserAdapter(mUniqueId, getContext(), mDataList, null, this);
    }

    @Override
    public void onStartSearchQuery(String query) {
        // The raw query is passed straight to the inherited loader, so each new search restarts
        // loading with that text.
        loadDataList(query);
    }

    @Override
    protected void sendRequest(final String url, final String searchQuery, final List<UrlParameter> parameters) {
        // Cancelling first keeps only one search in flight, so a slow reply to an older query
        // cannot land after the newer one.
        cancelPendingGetRequest();
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiUser().getUsersToBlockList(
                new RestApiUser.OnGetUsersListListener() {

                    @Override
                    public void onResult(final Pagination pagination,
                                         final UsersList users) {
                        // The reply can arrive after the fragment is detached; skipping it then
                        // avoids calls such as getString that need an attached fragment.
                        if (isAdded()) {
                            LogUtils.LOGD(TAG, "Successful to getUsersToBlockList() by name #" + mDataId);
                            treatResponse(pagination, users);
                        }
                    }

                    @Override
                    public void onFailure(final GenericException error) {
                        if (isAdded()) {
                            LogUtils.LOGE(TAG, "Failed to getUsersToBlockList() by name #" + mDataId + " " + error.toString(), error);
                            // Failures go to the parent's error display instead of clearing or
                            // changing the current list here.
                            showLoadingDataFailed(error);
                        }
                    }
                }, url, searchQuery);
    }

    @Override
    public void showUser(final DataRanking user) {
        final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        // The dialog is stored only through a WeakReference, so this field does not keep a
        // dismissed dialog alive. The title takes the user's full name, and the cast assumes every
        // row's data is a UserPreview; any other type throws ClassCastException.
        mCurrentDialogFragment = new WeakReference<>(builder
                .setTitle(getString(R.string.block_user_confirmation_title,
                        ((UserPreview) user.getData()).getAuthorFullName()), true)
                .setContent(getString(R.string.block_user_confirmation_content))
                .setPositiveButtonText(getString(R.string.block))
                .setNegativeButtonText(getString(R.string.cancel))
                .setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
                .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {

                    @Override
                    public void onCancelClick() {
                        // Cancel and negative only hide the keyboard the search field may have
                        // left open, so nothing is blocked.
                        UIUtils.hideKeyboard(getActivity());
                    }

                    @Override
                    public void onNegativeClick() {
                        UIUtils.hideKeyboard(getActivity());
                    }

                    @Override
                    public void onPositiveClick() {
                        // Connectivity is checked before queuing, so offline the user gets an
                        // error message and no job is created or waiting popup shown.
                        if (NetworkUtils.isConnectivityAvailable()) {
                            showWaitingPopup();
                            MyApplication.getInstance().getJobManager()
                                    .addJobInBackground(UserJob.blockUser((UserPreview) user.getData()));
                        } else {
                            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
                        }
                    }
                }).create());
    }

    @Override
    protected void setBlockUser(final int position, final UserPreview userPreview, final boolean status) {
        UIUtils.hideKeyboard(getActivity());
        // With a false status nothing is removed, and the only visible effect is the hidden
        // keyboard.
        if (status) {
            mItemUserAdapter.removeData(position);
            // Removing the last row would otherwise leave an empty list, so the list is refreshed
            // in that case.
            refreshIfNoDataAvailable();
        }
    }

    @Override
    protected String getNoResultTitle() {
        return getString(R.string.user_no_suggestions_title);
    }

    @Override
    protected String getNoResultSubTitle() {
        return getString(R.string.user_to_block_no_suggestions_subtitle);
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
    protected boolean isSwipeEnable() {
        return true;
    }

}
