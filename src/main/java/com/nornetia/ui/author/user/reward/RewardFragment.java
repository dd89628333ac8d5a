/*
 * Shows one reward using the badge detail screen it extends. The reward is marshalled into the
 * argument bundle together with a notification id, and unmarshalled when the view is created. The
 * getters then answer the parent from that reward, with a null image URL, a zero count and no
 * dates.
 */
package com.nornetia.ui.author.user.reward;

import android.os.Bundle;
import android.view.View;

import com.nornetia.model.Reward;
import com.nornetia.ui.author.user.badge.BadgeFragment;
import com.nornetia.util.LogUtils;
import com.nornetia.util.ParcelableUtils;

public class RewardFragment extends BadgeFragment {


    public static final String TAG = LogUtils.makeLogTag(RewardFragment.class);
    public static final String NAME = "RewardFragment";
    private static final String BUNDLE_KEY_REWARD = "reward";
    private Reward mReward;

    public static Bundle createBundle(final Reward reward, final long id) {
        final Bundle bundle = new Bundle();
        // A Parcelable is stored as a byte array so it can be read back with Reward.CREATOR in
        // onViewCreated.
        bundle.putByteArray(BUNDLE_KEY_REWARD, ParcelableUtils.marshall(reward));
        bundle.putLong("notif_id", id);
        return bundle;
    }

    public static BadgeFragment newInstance(final Bundle bundle) {
        final RewardFragment fragment = new RewardFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // This runs before super.onViewCreated so that the getters below, which dereference
        // mReward, find it set if the parent calls them while building the view.
        mReward = ParcelableUtils.unmarshall(getArguments().getByteArray(BUNDLE_KEY_REWARD), Reward.CREATOR);
        super.onViewCreated(view, savedInstanceState);
        // Called after the parent so that this fragment shows no options menu, whatever the parent
        // set up.
        setHasOptionsMenu(false);
    }

    @Override
    protected String getName() {
        return mReward.title;
    }

    @Override
    protected String getDescription() {
        return mReward.description;
    }

    @Override
    protected String getImageUrl() {
        // A null URL leaves the image to getImageResId, which maps the reward's type to a
        // drawable.
        return null;
    }

    @Override
    protected int getPlaceHolder() {
        return com.nornetia.R.drawable.default_background_small;
    }

    @Override
    protected int getCount() {
        return 0;
    }

    @Override
    protected String getDate() {
        return null;
    }

    @Override
    protected String getDateText() {
        return null;
    }

    @Override
    protected int getImageResId() {
        return mReward.type.getResId();
    }

    @Override
    protected boolean withSeeWho() {
        return false;
    }
}
