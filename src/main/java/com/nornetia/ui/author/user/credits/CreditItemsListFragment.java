/*
 * Shows the logged user's credits as a swipe-refreshable list grouped under sticky section
 * headers. onViewCreated configures the list, creates the adapter over the shared mDataList,
 * attaches the header decoration and starts loading. sendRequest fetches credits by the logged
 * user's id and, while the fragment is still attached, either hands the built items to
 * treatResponse or shows the failure. Two event bus events reload the list the same way a swipe
 * does. The adapter is created in onViewCreated and is used later by notifyAdapter, the request
 * callback and onDestroyView.
 */
package com.nornetia.ui.author.user.credits;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.R;
import com.nornetia.model.purchase.ClubCredits;
import com.nornetia.model.purchase.UserCredits;
import com.nornetia.model.user.User;
import com.nornetia.network.RestApiPurchase;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemCreditMineAdapter;
import com.nornetia.ui.event.RefreshUserAccountTypeEvent;
import com.nornetia.ui.event.RefreshUserLoggedEvent;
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

public class CreditItemsListFragment extends BaseListFragment<ClubCredits> {

	public static final String NAME = "CreditItemsListFragment";
	private static final String TAG = LogUtils.makeLogTag(CreditItemsListFragment.class);

	/** Returns a new instance of this fragment so it can be displayed. */
	public static CreditItemsListFragment newInstance() {
		// No arguments bundle is set, because the data depends only on the user who is logged in
		// when the request is sent.
		final CreditItemsListFragment fragment = new CreditItemsListFragment();
		return fragment;
	}

	protected final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter(400);

	protected ItemCreditMineAdapter mItemCreditMineAdapter;

	// Lifecycle methods

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setupList(new VSpacesItemDecoration(UIUtils.getDpAsPixels(8)), UIUtils.getDpAsPixels(8), UIUtils.getDpAsPixels(8), UIUtils.getDpAsPixels(16), true);

		// The adapter gets the same mDataList the base list fills. The cast expects the list
		// view's layout manager to be a LinearLayoutManager.
		mItemCreditMineAdapter = new ItemCreditMineAdapter<>(mUniqueId, getContext(), mDataList, (LinearLayoutManager) ((RecyclerView) mListView).getLayoutManager());
		((PagingRecyclerView) mListView).setAdapter(mItemCreditMineAdapter);

		// The sticky header decoration reads its headers from the adapter, so the adapter must be
		// created before this line.
		final StickyRecyclerHeadersDecoration decoration = new StickyRecyclerHeadersDecoration(mItemCreditMineAdapter);
		((RecyclerView) mListView).addItemDecoration(decoration);
		((RecyclerView) mListView).setVerticalScrollBarEnabled(false);

		final StickyRecyclerHeadersTouchListener touchListener = new StickyRecyclerHeadersTouchListener((RecyclerView) mListView, decoration);
		// The header click handler is empty, so tapping a sticky header triggers no action.
		touchListener.setOnHeaderClickListener((header, position, headerId) -> {
		});

		// Load data
		loadDataList();
	}

	@Override
	protected int getContentLayoutResource() {
		return R.layout.fragment_data_recyclerview;
	}

	@Override
	public void onDestroyView() {
		// The adapter's listeners are removed before the base class tears down the view.
		mItemCreditMineAdapter.removeListeners();

		super.onDestroyView();
	}

	@Override
	protected void notifyAdapter() {
		mItemCreditMineAdapter.notifyDataSetChanged();
	}

	@Override
	protected void sendRequest(String url, String searchQuery, List<UrlParameter> urlParameters) {
		// The pending request is kept in mNetworkPendingGetRequest; url, searchQuery and
		// urlParameters are unused because credits are fetched only by the logged user's id.
		mNetworkPendingGetRequest = getWebServicesModule().provideRestApiPurchase().getUserCredits(new RestApiPurchase.OnGetUserCreditsListListener() {
			@Override
			public void onResult(UserCredits credits) {
				// ItemCreditMineAdapter.builder turns the credits into list items using the
				// adapter's current section map. The result goes to treatResponse with null as its
				// first argument.
				if (isAdded()) {
					LogUtils.LOGD(TAG, "Successful to getUserCredits()");

					// Only display the result if we are still attached to the activity.
					treatResponse(null, ItemCreditMineAdapter.builder(credits, mItemCreditMineAdapter.getMapSections(), getContext()));
				}
			}

			@Override
			public void onFailure(GenericException exception) {
				if (isAdded()) {
					LogUtils.LOGE(TAG, "Failed to getUserCredits() " + exception.toString(), exception);

					// Only display the error if we are still attached to the activity.
					showLoadingDataFailed(exception);
				}
			}
		}, User.getLoggedUser().id);
	}

	@Override
	protected boolean isSwipeEnable() {
		// Returning true enables pull-to-refresh for this list.
		return true;
	}

	@Override
	protected String getNoResultTitle() {
		return getString(R.string.no_result_currently);
	}

	@Override
	protected String getNoResultSubTitle() {
		// A null subtitle means the empty state shows only the title.
		return null;
	}

	// Event handlers

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(RefreshUserAccountTypeEvent refreshUserAccountTypeEvent) {
		LogUtils.LOGD(TAG, "RefreshUserAccountTypeEvent received:");

		// A change of account type can change the credits, so the list is reloaded through the
		// swipe path.
		loadDataBySwipe();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(RefreshUserLoggedEvent refreshUserLoggedEvent) {
		LogUtils.LOGD(TAG, "RefreshUserLoggedEvent received:");

		// The credits are fetched by the logged user's id, so a new login reloads the list for
		// that user.
		loadDataBySwipe();
	}
}
