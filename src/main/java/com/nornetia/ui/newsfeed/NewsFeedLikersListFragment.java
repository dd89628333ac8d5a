/*
 * Lists the users who liked a news feed post or, when a comment id is given, one comment of that
 * post. createBundle stores the post id and the comment id, which is empty for the post-only form.
 * onViewCreated reads both before the base class runs, and sendRequest chooses the endpoint by
 * whether the comment id is empty. Both branches pass the base list's url through, feed the paged
 * result to treatResponse and show the failure state on errors. Results that arrive after the
 * fragment is detached are dropped.
 */
package com.nornetia.ui.newsfeed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nornetia.R;
import com.nornetia.model.user.UserPreview;
import com.nornetia.model.user.UsersList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiNewsFeed;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.author.user.UsersListFragment;
import com.nornetia.util.LogUtils;
import com.nornetia.util.StringUtils;

import java.util.List;

public class NewsFeedLikersListFragment extends UsersListFragment<UserPreview> {

    private static final String TAG = LogUtils.makeLogTag(NewsFeedLikersListFragment.class);

    public static final String NAME = NewsFeedLikersListFragment.class.getSimpleName();

    /**
     * Post whose likers are listed. It is sent with both requests and used in the log lines.
     */
    private String mNewsFeedId;
    /**
     * Null or empty selects post likers, and any other value selects that comment's likers.
     */
    private String mNewsFeedCommentId;

    public static Bundle createBundle(String newsfeedId) {
        // An empty comment id makes sendRequest take the post likers branch.
        return createBundle(newsfeedId, "");
    }

    public static Bundle createBundle(String newsFeedId, String newsFeedCommentId) {
        Bundle bundle = new Bundle();
        bundle.putString("newsfeed_id", newsFeedId);
        bundle.putString("newsfeed_comment_id", newsFeedCommentId);
        return bundle;
    }

    public static NewsFeedLikersListFragment newInstance(Bundle args) {
        NewsFeedLikersListFragment like = new NewsFeedLikersListFragment();
        like.setArguments(args);

        return like;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Both fields are set before super.onViewCreated, so they already hold values while the
        // base class's onViewCreated runs.
        Bundle args = getArguments();
        mNewsFeedId = args.getString("newsfeed_id");
        // Defaults to null when the key is absent. TextUtils.isEmpty treats null and "" alike, so
        // both lead to the post likers request.
        mNewsFeedCommentId = args.getString("newsfeed_comment_id", null);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void sendRequest(final String url, String searchQuery, List<UrlParameter> parameters) {
        // The branch is chosen once per request from the comment id.
        if (TextUtils.isEmpty(mNewsFeedCommentId)) {
            mNetworkPendingGetRequest = getWebServicesModule().provideRestApiNewsFeed()
                                                              .getNewsFeedLikersList(
                                                                  new RestApiNewsFeed.OnGetNewsFeedLikersListListener() {
                                                                      @Override
                                                                      public void onResult(
                                                                          Pagination pagination,
                                                                          UsersList usersList) {
                                                                          // A response for a detached fragment is ignored, so
                                                                          // no list update or error view is attempted.
                                                                          if (!isAdded()) {
                                                                              return;
                                                                          }

                                                                          LogUtils.LOGD(TAG,
                                                                               "Successful to getNewsFeedLikersList() #" + mNewsFeedId);
                                                                          // Unlike an unpaged list, the server's pagination is
                                                                          // handed to the base list together with the users.
                                                                          treatResponse(
                                                                              pagination,
                                                                              usersList);
                                                                      }

                                                                      @Override
                                                                      public void onFailure(
                                                                          GenericException e) {
                                                                          if (!isAdded()) {
                                                                              return;
                                                                          }

                                                                          LogUtils.LOGE(TAG,
                                                                               "Failed to getNewsFeedLikersList() #" + mNewsFeedId + " " + e.toString(),
                                                                               e);
                                                                          showLoadingDataFailed(e);
                                                                      }
                                                                  }, mNewsFeedId, url);
        } else {
            // The comment branch passes both the post id and the comment id, followed by the same
            // url.
            mNetworkPendingGetRequest = getWebServicesModule().provideRestApiNewsFeed()
                                                              .getNewsFeedCommentLikersList(
                                                                  new RestApiNewsFeed.OnGetNewsFeedCommentLikersListListener() {
                                                                      @Override
                                                                      public void onResult(
                                                                          Pagination pagination,
                                                                          UsersList usersList) {
                                                                          if (!isAdded()) {
                                                                              return;
                                                                          }

                                                                          // The log names only the post id, even in the
                                                                          // comment branch.
                                                                          LogUtils.LOGD(TAG,
                                                                               "Successful to getNewsFeedCommentLikersList() #" + mNewsFeedId);
                                                                          treatResponse(
                                                                              pagination,
                                                                              usersList);
                                                                      }

                                                                      @Override
                                                                      public void onFailure(
                                                                          GenericException e) {
                                                                          if (!isAdded()) {
                                                                              return;
                                                                          }

                                                                          LogUtils.LOGE(TAG,
                                                                               "Failed to getNewsFeedCommentLikersList() #" + mNewsFeedId + " " + e.toString(),
                                                                               e);
                                                                          // Shows the base list's failure state after logging
                                                                          // the error.
                                                                          showLoadingDataFailed(e);
                                                                      }
                                                                  }, mNewsFeedId, mNewsFeedCommentId,
                                                                  url);
        }
    }

    @Override
    protected String getNoResultTitle() {
        // Title of the empty state shown when nobody liked the post or comment.
        return getString(R.string.no_like_title);
    }


    @Override
    protected String getNoResultSubTitle() {
        // Subtitle of the empty state, taken from StringUtils.getNoLike.
        return StringUtils.getNoLike();
    }

}
