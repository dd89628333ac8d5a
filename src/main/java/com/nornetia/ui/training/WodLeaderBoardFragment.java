/*
 * Hosts two leaderboard tabs for one training or training part: a main ranking list and a list
 * limited to followed users. createBundle packs the training id, part id, level type, a training
 * flag and the leaderboard (marshalled to bytes), and newInstance attaches that bundle as
 * arguments. onViewCreated unpacks the bundle into fields before the base class sets up the tabs.
 * The pager adapter then builds both list fragments from those fields, and they differ only in
 * their following flag. This fragment and its list fragments share the generic filter id 20.
 */
package com.nornetia.ui.training;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.filter.GenericFilterItems;
import com.nornetia.model.training.TrainingLeaderBoard;
import com.nornetia.ui.base.BaseTabFragment;
import com.nornetia.ui.widget.FixedFragmentStatePagerAdapter;
import com.nornetia.util.LogUtils;
import com.nornetia.util.ParcelableUtils;

public class WodLeaderBoardFragment extends BaseTabFragment{
    private static final String TAG = LogUtils.makeLogTag(WodLeaderBoardFragment.class);

    public static final String NAME = "WodLeaderBoardFragment";
    public static final String BUNDLE_KEY_LEVEL_TYPE = "level_type";
    public static final String BUNDLE_KEY_LEADER_BOARD = "leaderboard";

    private String mId;
    private String mPartId;
    private String mLevelType;
    private boolean mIsTraining;
    private TrainingLeaderBoard mTrainingLeaderBoard;

    public WodLeaderBoardFragment() {
    }

    /**
     * The leaderboard goes in as a byte array from ParcelableUtils.marshall, so readers must
     * unmarshall it with TrainingLeaderBoard.CREATOR. The training flag is stored under the list
     * fragment's key so both classes read it from one key.
     */
    public static Bundle createBundle(String trainingId, boolean isTraining, String trainingPartId, TrainingLeaderBoard trainingLeaderBoard, String levelType) {
        Bundle bundle = new Bundle();
        bundle.putString("training_id", trainingId);
        bundle.putString("training_part_id", trainingPartId);
        bundle.putByteArray(BUNDLE_KEY_LEADER_BOARD, ParcelableUtils.marshall(trainingLeaderBoard));
        bundle.putString(BUNDLE_KEY_LEVEL_TYPE, levelType);
        bundle.putBoolean(WodLeaderBoardListFragment.BUNDLE_KEY_IS_TRAINING, isTraining);
        return bundle;
    }

    public static WodLeaderBoardFragment newInstance(Bundle bundle) {
        WodLeaderBoardFragment wodLeaderBoardFragment = new WodLeaderBoardFragment();
        wodLeaderBoardFragment.setArguments(bundle);
        return wodLeaderBoardFragment;
    }

    @Override
    protected int getGenericFilterId() {
        // Returns the same id, 20, as WodLeaderBoardListFragment, so the filter items cleared here
        // are the ones the list fragments later turn into URL parameters.
        return 20;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Every field is read before super.onViewCreated runs, so any adapter the base class
        // creates during that call sees them already set.
        Bundle bundle = getArguments();
        mId = bundle.getString("training_id");
        mPartId = bundle.getString("training_part_id");
        mLevelType = bundle.getString(BUNDLE_KEY_LEVEL_TYPE);
        mIsTraining = bundle.getBoolean(WodLeaderBoardListFragment.BUNDLE_KEY_IS_TRAINING);
        mTrainingLeaderBoard =  ParcelableUtils.unmarshall(bundle.getByteArray(BUNDLE_KEY_LEADER_BOARD), TrainingLeaderBoard.CREATOR);
        // Clears the filter items stored under id 20 each time this view is created.
        GenericFilterItems filterItems = new GenericFilterItems(getGenericFilterId());
        filterItems.clear();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void setupSlidingTabs() {
        // Each tab uses the sliding_tab_text layout, with its title placed in android.R.id.text1,
        // and the tabs share the strip width evenly.
        mSlidingTabs.setCustomTabView(R.layout.sliding_tab_text, android.R.id.text1);
        mSlidingTabs.setDistributeEvenly(true);
    }

    @Override
    protected FragmentStatePagerAdapter createPagerAdapter() {
        return new LeaderBoardViewPagerAdapter(getChildFragmentManager());
    }


    /**
     * Position 0 builds the main ranking list (following false) and position 1 builds the
     * followed-users list (following true). Both get the same training id, part id, training flag
     * and leaderboard.
     */
    class LeaderBoardViewPagerAdapter extends FixedFragmentStatePagerAdapter {
        LeaderBoardViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return WodLeaderBoardListFragment.newInstance(WodLeaderBoardListFragment.createBundle(mId, mIsTraining, mPartId, false, mTrainingLeaderBoard));
                case 1:
                    return WodLeaderBoardListFragment.newInstance(WodLeaderBoardListFragment.createBundle(mId, mIsTraining, mPartId, true, mTrainingLeaderBoard));
                default:
                    // getCount returns 2, so the pager only asks for positions 0 and 1 and this
                    // null is not reached in normal paging.
                    return null;
            }
        }

        @Override
        public String getPageTitle(int position) {
            switch (position) {
                case 0:
                    // Titles are read from the application's resources: ranking_main for tab 0 and
                    // following for tab 1.
                    return MyApplication.getInstance().getString(R.string.ranking_main);
                case 1:
                    return MyApplication.getInstance().getString(R.string.following);
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @Override
    protected int getOffscreenPageLimit() {
        // There are only two pages, so a limit of 2 keeps both list fragments alive while the user
        // switches tabs.
        return 2;
    }
}
