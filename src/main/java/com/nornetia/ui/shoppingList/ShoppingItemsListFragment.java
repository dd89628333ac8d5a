/*
 * Shows the shopping-list items between two dates in a paging list, and lets the user tick items
 * off or open the food behind an item. The dates come in through the arguments bundle.
 * onViewCreated wraps the inherited mDataList in an ItemShoppingItemAdapter and starts loading,
 * and sendRequest fetches the list and passes it back to the base list. When an item is tapped,
 * its new check state is shown at once and a background ShoppingJob is queued. If that job reports
 * failure, onEvent flips the item back.
 */
package com.nornetia.ui.shoppingList;

import android.os.Bundle;
import android.view.View;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.shopping.ShoppingJob;
import com.nornetia.model.food.FoodPreview;
import com.nornetia.model.shoppinglist.ShoppingList;
import com.nornetia.model.shoppinglist.ShoppingListItem;
import com.nornetia.network.RestApiShoppingList;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemShoppingItemAdapter;
import com.nornetia.ui.food.FoodForm;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.list.BaseListFragment;
import com.nornetia.ui.widget.list.PagingRecyclerView;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;
import static com.nornetia.util.LogUtils.makeLogTag;

/**
 * Registers itself as the adapter's listener, so item taps arrive through showFood and selectItem.
 */
public class ShoppingItemsListFragment extends BaseListFragment<ShoppingListItem> implements ItemShoppingItemAdapter.Listener {

	private final static String TAG = makeLogTag(ShoppingItemsListFragment.class);
	public final static String NAME = "ShoppingItemsListFragment";
	public final static String BUNDLE_KEY_FROM_DATE = "from_date";
	public final static String BUNDLE_KEY_TO_DATE = "end_date";

	/**
	 * One filter serves both showFood and selectItem, so whether a tap passes depends on the
	 * previous accepted tap of either kind.
	 */
	protected final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter(400);
	protected ItemShoppingItemAdapter mItemShoppingItemAdapter;
	/**
	 * Both dates are sent to the server as they are, with no parsing here; they are empty strings
	 * rather than null when the arguments lack them.
	 */
	protected String mFromDate;
	protected String mToDate;

	//========================================================================================
	// BUNDLE
	//========================================================================================

	public static Bundle createBundle(final String fromDate, final String endDate) {

		// The dates go in first, then the inherited createBundle overload adds its own entries to
		// the same bundle.
		final Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_KEY_FROM_DATE, fromDate);
		bundle.putString(BUNDLE_KEY_TO_DATE, endDate);

		createBundle(bundle, false);

		return bundle;
	}

	public static ShoppingItemsListFragment newInstance(final Bundle arguments) {
		final ShoppingItemsListFragment f = new ShoppingItemsListFragment();
		f.setArguments(arguments);
		return f;
	}

	//========================================================================================
	// LIFECYCLE
	//========================================================================================

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final Bundle args = getArguments();
		// The empty-string default means the request always gets non-null date arguments.
		mFromDate = args.getString(BUNDLE_KEY_FROM_DATE, "");
		mToDate = args.getString(BUNDLE_KEY_TO_DATE, "");

		// The list is set up before the adapter is attached. The adapter shares mDataList, so when
		// the base list refills that list, notifyAdapter shows the new rows.
		setupList();
		mItemShoppingItemAdapter = new ItemShoppingItemAdapter(mUniqueId, getContext(), mDataList, this);
		((PagingRecyclerView) mListView).setAdapter(mItemShoppingItemAdapter);
		// Loading starts only once the adapter is attached, so the first result already has a view
		// to fill.
		loadDataList();
	}

	@Override
	protected int getContentLayoutResource() {
		return R.layout.fragment_data_recyclerview;
	}

	@Override
	public void onDestroyView() {
		// The adapter's listeners are removed before the base teardown, so the adapter no longer
		// calls back into this fragment once its view is gone.
		mItemShoppingItemAdapter.removeListeners();
		super.onDestroyView();
	}

	//========================================================================================
	// DATA LIST
	//========================================================================================

	@Override
	protected void notifyAdapter() {
		mItemShoppingItemAdapter.notifyDataSetChanged();
	}

	@Override
	protected void sendRequest(final String url, final String searchQuery, final List<UrlParameter> parameters) {
		// At most one list request is in flight, because the previous one is cancelled before the
		// new one is stored in mNetworkPendingGetRequest.
		cancelPendingGetRequest();

		mNetworkPendingGetRequest =
				getWebServicesModule().provideRestApiShopping().getShoppingItemsList(new RestApiShoppingList.OnGetShoppingItemsListListener() {

					@Override
					public void onResult(final ShoppingList result) {

						// Callbacks can arrive after the fragment is detached; isAdded skips the
						// UI work in that case.
						if (isAdded()) {
							LOGD(TAG, "Successful to getShoppingItemsList()");
							// The ShoppingList response is flattened into list rows before being
							// handed to the base list.
							treatResponse(null, result.toDataList());
						}
					}

					@Override
					public void onFailure(final GenericException error) {
						if (isAdded()) {
							LOGE(TAG, "Failed to getShoppingItemsList() " + error.toString(), error);
							showLoadingDataFailed(error);
						}
					}
				}, mFromDate, mToDate);
	}

	@Override
	protected boolean isSwipeEnable() {
		return false;
	}

	@Override
	protected String getNoResultTitle() {
		return getString(R.string.no_result_currently);
	}

	@Override
	protected String getNoResultSubTitle() {
		return null;
	}

	//========================================================================================
	// LISTENERS
	//========================================================================================

	@Override
	public void showFood(final FoodPreview food) {
		// Taps the filter rejects are dropped, so a burst of taps opens at most one food screen.
		if (mMultiClicksFilter.isClickEnable()) {
			final Bundle bundle = FoodForm.createBundle(food);
			UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.FOOD, bundle));
		}
	}

	@Override
	public void selectItem(final ShoppingListItem shoppingItem, final int position) {
		// The default is the inverse of the item's current flag. It is kept only when the tap is
		// filtered out or there is no connection. For example, with checked true and no network,
		// row position is set to false and an error message is shown.
		boolean checked = !shoppingItem.checked;

		if (mMultiClicksFilter.isClickEnable()) {
			if (NetworkUtils.isConnectivityAvailable()) {
				checked = shoppingItem.checked;
				// When the tap passes and the network is up, the row keeps shoppingItem.checked
				// and that same value is sent. The food id is turned into a string, the form
				// onEvent matches against.
				MyApplication.getInstance().getJobManager().addJobInBackground(ShoppingJob.checkShoppingItem(Long.toString(shoppingItem.food.id), shoppingItem.checked));
			} else {
				showErrorMessage(getString(R.string.no_internet_connection_subtitle));
			}
		}

		updateCheckState(position, checked);
	}

	private void updateCheckState(final int position, boolean checked) {
		// Position -1, or a position past the end of the adapter data, is ignored, so stale
		// positions never throw.
		if (position != -1 && mItemShoppingItemAdapter.getData().size() > position) {
			mItemShoppingItemAdapter.getData().get(position).checked = checked;
			mItemShoppingItemAdapter.notifyItemChanged(position);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(final ShoppingJob.CheckShoppingItemEventJob event_) {

		LOGD(TAG, "CheckShoppingItemEventJob received:");

		// A successful job changes nothing. A failed one flips back the first row whose food id
		// string equals the event's item id, and the loop stops there.
		if (!event_.mIsSuccessful) {
			final int nbElements = mItemShoppingItemAdapter.getData().size();

			for (int i = 0; i < nbElements; i++) {
				final ShoppingListItem shoppingItem = mItemShoppingItemAdapter.getData().get(i);

				if (StringUtils.equals(Long.toString(shoppingItem.food.id), event_.mItemId)) {
					updateCheckState(i, !shoppingItem.checked);
					break;
				}
			}
		}
	}
}
