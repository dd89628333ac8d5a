/*
 * Shows the users who have one given skill, fetched from the user REST API. createBundle stores
 * the logged user's id, the skill id and the page index, and newInstance attaches that bundle as
 * arguments. onViewCreated reads the skill id back, and each sendRequest passes the page URL and
 * that id to getUsersList. A successful response goes to treatResponse and a failure goes to
 * showLoadingDataFailed, both only while the fragment is still added.
 */
package com.nornetia.ui.author.user.network;

import android.os.Bundle;
import android.view.View;

import com.nornetia.R;
import com.nornetia.model.user.Skill;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserPreview;
import com.nornetia.model.user.UsersList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.author.user.UsersListFragment;
import com.nornetia.util.LogUtils;

import java.util.List;

@SuppressWarnings({"rawtypes","unused"})
public class UsersBySkillListFragment extends UsersListFragment<UserPreview> {
    private static final String TAG = LogUtils.makeLogTag(UsersBySkillListFragment.class);

    private long mSkillId;

    /*
     * Public constructor
     */
    public static Bundle createBundle(int pageIndex, Skill skill) {
        Bundle bundle = new Bundle();
        bundle.putLong("_long_id", User.getLoggedUser().id);
        bundle.putLong("skill", skill.id);
        bundle.putInt("page_index", pageIndex);
        return bundle;
    }

    public static UsersListFragment newInstance(Bundle bundle) {
        UsersListFragment fragment = new UsersBySkillListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /*
     * Lifecycle
     */

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set only after super.onViewCreated returns, and read again by every later sendRequest.
        mSkillId = getArguments().getLong("skill");
    }

    /*
     * HTTPs calls
     */

    @Override
    protected void sendRequest(final String url, final String searchQuery, final List<UrlParameter> parameters) {
        // Of the inputs, only the URL is used, with the stored skill id; searchQuery and
        // parameters are ignored. The handle is kept in mNetworkPendingGetRequest.
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiUser().getUsersList(new RestApiUser.OnGetUsersListListener() {
            @Override
            public void onResult(Pagination pagination, UsersList usersList) {

                // The callback can arrive after the fragment is detached, and touching its views
                // or resources then is not allowed, so late results are dropped.
                if (isAdded()) {
                    LogUtils.LOGD(TAG, "Successful to getUsersList() by skill #" + mSkillId);
                    treatResponse(pagination, usersList);
                }
            }

            @Override
            public void onFailure(GenericException error) {

                if (isAdded()) {
                    LogUtils.LOGE(TAG, "Failed to getUsersList() by skill #" + mSkillId + " " + error.toString(), error);
                    showLoadingDataFailed(error);
                }
            }
        }, url, mSkillId);
    }

    /*
     * GUI
     */

    @Override
    protected String getNoResultTitle() {
        return getString(R.string.no_result_currently);
    }

    @Override
    protected String getNoResultSubTitle() {
        return getString(R.string.user_profile_by_skill_no_result_subtitle);
    }

    @Override
    protected boolean isSwipeEnable() {
        // Returns true without any condition, so every instance of this list reports swipe as
        // enabled.
        return true;
    }
}
