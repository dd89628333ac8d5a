/*
 * Supplies the "following" list to UsersListFragment: sendRequest fetches a page through
 * getUserFollowing and hands it to treatResponse, and the no-result texts change with
 * mIsUserLogged. In share mode, showUser asks for confirmation, then shareWith opens the
 * conversation and sends mShareText in it. The popup closes either after the message is sent or in
 * onShareFailed. Every callback first checks isAdded, so results that arrive after the fragment
 * has left are dropped.
 */
package com.nornetia.ui.author.user.network;

import android.os.Bundle;
import android.view.View;

import com.nornetia.R;
import com.nornetia.model.DataRanking;
import com.nornetia.model.user.UserPreview;
import com.nornetia.model.user.UsersList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.author.user.UsersListFragment;
import com.nornetia.ui.chat.ChatConversation;
import com.nornetia.ui.chat.ChatMessage;
import com.nornetia.ui.chat.ChatRestApi;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.search.SearchActivity;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Lists the users that user mDataId follows. In share mode, tapping a user sends him the shared
 * text in a chat message instead of opening his profile.
 */
public class FollowingListFragment extends UsersListFragment<UserPreview> {

    private static final String TAG = LogUtils.makeLogTag(FollowingListFragment.class);

    public static final String NAME = "FollowingListFragment";

    private static final String BUNDLE_KEY_SHARE_MODE = "share_mode";
    private static final String BUNDLE_KEY_SHARE_TEXT = "share_text";

    private boolean mIsShareMode;
    private String mShareText;

    /**
     * Adds the share flag and text to the bundle built by UsersListFragment.createBundle.
     */
    public static Bundle createBundle(long userId, boolean isFilterEnabled, boolean isShareMode, String shareText) {
        Bundle args = createBundle(userId, isFilterEnabled);
        args.putBoolean(BUNDLE_KEY_SHARE_MODE, isShareMode);
        args.putString(BUNDLE_KEY_SHARE_TEXT, shareText);
        return args;
    }

    public static FollowingListFragment newInstance(Bundle args) {
        FollowingListFragment fragment = new FollowingListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The share arguments are read before the base's onViewCreated runs, so the fields are set
        // for anything that call starts.
        if (args != null) {
            mIsShareMode = args.getBoolean(BUNDLE_KEY_SHARE_MODE, false);
            mShareText = args.getString(BUNDLE_KEY_SHARE_TEXT);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void sendRequest(String url, String searchQuery, List<UrlParameter> urlParameters) {
        // The request is kept in mNetworkPendingGetRequest; url selects the page to load, and the
        // listener handles either the result or the failure.
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiUser().getUserFollowing(
                new RestApiUser.OnGetUserFollowingListener() {
                    @Override
                    public void onResult(Pagination pagination, UsersList usersList) {
                        // A response that arrives after the fragment is detached is ignored.
                        if (isAdded()) {
                            LogUtils.LOGD(TAG, "Successful to getUserFollowing() #" + mDataId);
                            treatResponse(pagination, usersList);
                        }
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        if (isAdded()) {
                            LogUtils.LOGE(TAG, "Failed to getUserFollowing() #" + mDataId + " " + exception.toString(), exception);
                            showLoadingDataFailed(exception);
                        }
                    }
                }, mDataId, url);
    }

    @Override
    public void showUser(DataRanking data) {
        // Outside share mode, a tap opens the profile as in the base class.
        if (!mIsShareMode) {
            super.showUser(data);
            return;
        }
        if (!mMultiClicksFilter.isClickEnable()) {
            return;
        }
        // The list's items are UserPreview, the type this fragment gives the base class.
        final UserPreview user = (UserPreview) data.getData();
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        // The dialog is kept weakly in mCurrentDialogFragment; only the positive button shares,
        // and negative or cancel close it with no action.
        mCurrentDialogFragment = new WeakReference<>(builder
                .setContent(getString(R.string.share_with_user_confirmation, user.getAuthorFullName()))
                .setPositiveButtonText(getString(R.string.share_send))
                .setNegativeButtonText(getString(R.string.cancel))
                .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onPositiveClick() {
                        shareWith(user);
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

    /**
     * Opens (or finds) the conversation with the user, then sends the shared text in it.
     */
    private void shareWith(final UserPreview user) {
        // The popup stays open across both calls and is closed on success or in onShareFailed.
        showWaitingPopup();
        ChatRestApi.openConversation(user.id, new ChatRestApi.OnResultListener<ChatConversation>() {
            @Override
            public void onResult(ChatConversation conversation) {
                // If the fragment was detached after the conversation opened, the message is not
                // sent.
                if (!isAdded()) {
                    return;
                }
                ChatRestApi.sendMessage(conversation.id, mShareText, new ChatRestApi.OnResultListener<ChatMessage>() {
                    @Override
                    public void onResult(ChatMessage message) {
                        if (isAdded()) {
                            destroyCurrentDialog();
                            // On success, the popup closes, the user gets a tip naming the
                            // recipient, and the screen exits.
                            showTipMessage(getString(R.string.share_with_user_done, user.getAuthorFullName()));
                            exit();
                        }
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        // A failure in either step, opening or sending, goes through
                        // onShareFailed.
                        onShareFailed(exception);
                    }
                });
            }

            @Override
            public void onFailure(GenericException exception) {
                onShareFailed(exception);
            }
        });
    }

    private void onShareFailed(GenericException exception) {
        if (isAdded()) {
            LogUtils.LOGE(TAG, "Failed to share with a following user " + exception.toString(), exception);
            destroyCurrentDialog();
            showTipMessage(exception, getString(R.string.generic_error));
        }
    }

    @Override
    protected String getNoResultTitle() {
        // The logged user's own list uses the "me" wording, and other users' lists use the general
        // one.
        return getString(mIsUserLogged ? R.string.user_profile_no_following_me_title : R.string.user_profile_no_following_title);
    }

    @Override
    protected String getNoResultSubTitle() {
        return getString(mIsUserLogged ? R.string.user_profile_no_following_me_subtitle : R.string.user_profile_no_following_subtitle);
    }

    @Override
    protected View.OnClickListener getNoDataAvailableActionListener() {
        // Only the logged user's empty list offers a search for users; otherwise the listener is
        // null and no action is set.
        return mIsUserLogged ? v -> UIUtils.startActivityFade(getActivity(),
                SearchActivity.newInstance(SearchActivity.SearchType.USER, UsersListBySearchFragment.createBundle(false))) : null;
    }

    @Override
    protected String getNoDataAvailableActionTitle() {
        return getString(R.string.search);
    }
}
