/*
 * Lists the users the logged-in user follows, narrowed to one skill. createBundle stores the
 * logged user's id, the skill id and a page index, and onViewCreated reads the skill id back into
 * mSkillId. sendRequest then asks the user REST API for followed users matching that skill and the
 * search text, and passes each page to treatResponse.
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

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;

public class FollowingBySkillListFragment extends UsersListFragment<UserPreview> {

    private static final String TAG = LogUtils.makeLogTag(FollowingBySkillListFragment.class);

    /**
     * <p>{@link Long} containing the selected skill's id sent to the server.</p>
     */
    private long mSkillId;

    /**
     * Bundle key
     */
    public static final String BUNDLE_KEY_SKILL = "skill";

    /**
     * skill is dereferenced without a null check, so it must not be null; the "_long_id" and
     * "page_index" keys are written as plain literals beside the BUNDLE_KEY_SKILL constant.
     */
    public static Bundle createBundle(int setting, Skill skill) {
        final Bundle args=new Bundle();

        // User's id is logged user's id
        args.putLong("_long_id", User.getLoggedUser().id);

        // Add skill
        args.putLong(BUNDLE_KEY_SKILL, skill.id);

        // setting
        args.putInt("page_index", setting);

        return args;
    }

    public static UsersListFragment newInstance(Bundle args) {
        FollowingBySkillListFragment fragment = new FollowingBySkillListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get skill
        mSkillId = getArguments().getLong(BUNDLE_KEY_SKILL);
    }

    @Override
    protected boolean isSwipeEnable() {
        return true;
    }

    @Override
    protected void sendRequest(String url, String searchQuery, List<UrlParameter> urlParameters) {
        // The request uses the logged user's id read at call time instead of a value from the
        // arguments, together with the search query and mSkillId; both callbacks run only while
        // the fragment is added.
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiUser().getUserFollowing(
                new RestApiUser.OnGetUserFollowingListener() {

                    @Override
                    public void onResult(Pagination pagination, UsersList usersList) {

                        if (isAdded()) {

                            LOGD(TAG, "Successful to getUserFollowing() by skill #" + mSkillId);

                            treatResponse(pagination, usersList);

                        }

                    }

                    @Override
                    public void onFailure(GenericException exception) {

                        if (isAdded()) {

                            LOGE(TAG, "Failed to getUserFollowing() by skill #" + mSkillId + " " + exception.toString(), exception);

                            showLoadingDataFailed(exception);

                        }

                    }

                },
                User.getLoggedUser().id,
                searchQuery,
                mSkillId
        );

    }

    @Override
    protected String getNoResultTitle() {
        return getString(R.string.no_result_currently);
    }

    @Override
    protected String getNoResultSubTitle() {
        return getString(R.string.user_profile_by_skill_no_following_result_subtitle);
    }

}
