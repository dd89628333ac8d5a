/*
 * Lists the logged-in user's subscriptions under sticky section headers, with no network request.
 * onViewCreated wires the recycler view, adapter and header decoration, then starts loading.
 * sendRequest builds the rows from the logged user's subscriptions, using the adapter's section
 * map, and passes them to treatResponse. Account-type and login refresh events reload the list
 * through the swipe path. Tapping a subscription opens its settings screen unless the click filter
 * blocks it.
 */
package com.nornetia.ui.author.user.subscription;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.R;
import com.nornetia.model.user.Subscription;
import com.nornetia.model.user.User;
import com.nornetia.network.UrlParameter;
import com.nornetia.ui.adapter.ItemSubscriptionMineAdapter;
import com.nornetia.ui.event.RefreshUserAccountTypeEvent;
import com.nornetia.ui.event.RefreshUserLoggedEvent;
import com.nornetia.ui.settings.SettingsActivity;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.list.BaseListFragment;
import com.nornetia.ui.widget.list.PagingRecyclerView;
import com.nornetia.ui.widget.list.decoration.VSpacesItemDecoration;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubscriptionItemsListFragment extends BaseListFragment<Subscription> implements ItemSubscriptionMineAdapter.ItemSubscriptionListener {

    public static final String NAME = "SubscriptionItemsListFragment";
    private static final String TAG = LogUtils.makeLogTag(SubscriptionItemsListFragment.class);
    /**
     * Shared by row taps so repeated taps in quick succession do not open the settings screen
     * several times.
     */
    protected final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter(400);
    protected ItemSubscriptionMineAdapter mItemSubscriptionMineAdapter;

    public static SubscriptionItemsListFragment newInstance() {
        return new SubscriptionItemsListFragment();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupList(new VSpacesItemDecoration(UIUtils.getDpAsPixels(8)),
                UIUtils.getDpAsPixels(8), UIUtils.getDpAsPixels(8), UIUtils.getDpAsPixels(16), true);
        // The adapter needs the list's LinearLayoutManager, so the list must be set up by
        // setupList before this cast runs.
        mItemSubscriptionMineAdapter = new ItemSubscriptionMineAdapter(mUniqueId, getContext(), mDataList, (LinearLayoutManager) ((RecyclerView) mListView).getLayoutManager(), this);
        ((PagingRecyclerView) mListView).setAdapter(mItemSubscriptionMineAdapter);
        // The header decoration draws the adapter's section headers and is also what the touch
        // listener below uses to find header hits.
        final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mItemSubscriptionMineAdapter);
        ((RecyclerView) mListView).addItemDecoration(headersDecor);
        ((RecyclerView) mListView).setVerticalScrollBarEnabled(false);
        new StickyRecyclerHeadersTouchListener(((RecyclerView) mListView), headersDecor).setOnHeaderClickListener(
                (header, position, headerId) -> {
                    // header clicks are ignored
                });
        // Loading starts only after the adapter exists, because sendRequest reads the adapter's
        // section map.
        loadDataList();
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.fragment_data_recyclerview;
    }

    @Override
    public void onDestroyView() {
        // The adapter's listeners are removed before the parent tears down the view, so the
        // adapter no longer refers to this fragment once the view is gone.
        mItemSubscriptionMineAdapter.removeListeners();
        super.onDestroyView();
    }

    @Override
    protected void notifyAdapter() {
        mItemSubscriptionMineAdapter.notifyDataSetChanged();
    }

    @Override
    protected void sendRequest(final String url, final String searchQuery, final List<UrlParameter> parameters) {
        // The data comes from the logged user in memory, so the pagination is null and the result
        // is handed over at once. The adapter's section map is passed in so the builder can group
        // the rows under headers.
        treatResponse(null, ItemSubscriptionMineAdapter.builder(User.getLoggedUser().getSubscriptions(), mItemSubscriptionMineAdapter.getMapSections(), getContext()));
    }

    @Override
    protected String getNoResultTitle() {
        return getString(R.string.no_result_currently);
    }

    @Override
    protected boolean isSwipeEnable() {
        return true;
    }

    @Override
    protected String getNoResultSubTitle() {
        // A null subtitle means the empty state shows only the title.
        return null;
    }

    @Override
    public void showSubscription(Subscription subscription) {
        if (mMultiClicksFilter.isClickEnable()) {
            // The chosen subscription is passed in the bundle for the SUBSCRIPTION_INFO
            // preference, and the screen opens with a bottom-to-top transition.
            UIUtils.startActivityBottomToTop(getActivity(), SettingsActivity.newInstance(
                    SettingsActivity.createBundle(SettingsActivity.Preference.SUBSCRIPTION_INFO, subscription)));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final RefreshUserAccountTypeEvent event) {
        LogUtils.LOGD(TAG, "RefreshUserAccountTypeEvent received:");
        // Rebuilds the list from the logged user, so a change of account type shows up in the
        // subscriptions.
        loadDataBySwipe();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final RefreshUserLoggedEvent event) {
        LogUtils.LOGD(TAG, "RefreshUserLoggedEvent received:");
        // Runs on the main thread because it reloads the list shown on screen.
        loadDataBySwipe();
    }
}
