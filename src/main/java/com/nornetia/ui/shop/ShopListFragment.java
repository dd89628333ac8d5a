/*
 * Shows a paged list of shop or cart items fetched from the shop REST API, set up from an
 * arguments bundle that createBundle writes and onViewCreated reads before the base class runs.
 * sendRequest asks for items only when the MultiWSCallsFilter allows it, then posts the result as
 * a GetCartInfoEvent and hands it to treatResponse. Quantity, payment and delete actions change
 * the item in place, redraw its row and queue a ShopJob in the background. The job results come
 * back as EventBus events, and these either merge the returned items into the list through
 * consolidateItems or reload the list. The chosen filter is kept as the shop filter id in the
 * application's data holder.
 */
package com.nornetia.ui.shop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.shop.ShopJob;
import com.nornetia.model.DataList;
import com.nornetia.model.filter.Filter;
import com.nornetia.model.generic.AbstractItemContext;
import com.nornetia.model.generic.GenericItem;
import com.nornetia.model.generic.Section;
import com.nornetia.model.shop.ShopCategory;
import com.nornetia.model.shop.ShopItem;
import com.nornetia.model.shop.ShopItemPaymentOptions;
import com.nornetia.model.shop.ShopItemPreview;
import com.nornetia.model.shop.ShopItemType;
import com.nornetia.model.shop.ShopItemsList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiShop;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.HFRecyclerViewAdapter;
import com.nornetia.ui.adapter.generic.ItemSectionAdapter;
import com.nornetia.ui.adapter.generic.ItemShopItemAdapter;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.event.GetCartInfoEvent;
import com.nornetia.ui.event.RefreshShopListEvent;
import com.nornetia.ui.event.SelectClubShopEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.generic.GenericItemsListFragment;
import com.nornetia.ui.util.MultiWSCallsFilter;
import com.nornetia.util.LogUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShopListFragment extends GenericItemsListFragment implements ItemShopItemAdapter.ItemListener {

    public static final String TAG = LogUtils.makeLogTag(ShopListFragment.class);

    /**
     * The author id is written only when it is non-empty, so onViewCreated checks containsKey and
     * mAuthorId stays null otherwise.
     */
    private static final String BUNDLE_KEY_AUTHOR_ID = "author_id";

    /**
     * Key under which the MultiWSCallsFilter tracks the get-shop-items call.
     */
    private static final int GET_SHOP_CALL = 0x01;

    /**
     * Sent with every getShopItems request, and replaced when a RefreshShopListEvent arrives.
     */
    private String mAuthorId;
    /**
     * Cart mode turns on the job-event handling, the cart empty text and the merge path in
     * consolidateItems.
     */
    private boolean mIsCart;
    /**
     * Root lists skip consolidateItems entirely and are the only ones reloaded by
     * SelectClubShopEvent.
     */
    private boolean mIsRoot;

    /**
     * Both flags are always stored, so readers get an explicit false rather than a missing key;
     * the url goes to the superclass createBundle along with false.
     */
    public static Bundle createBundle(final String authorId, final String url, final boolean isRoot, final boolean isCart) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(authorId)) {
            bundle.putString(BUNDLE_KEY_AUTHOR_ID, authorId);
        }
        bundle.putBoolean("is_cart", isCart);
        bundle.putBoolean("is_root", isRoot);

        return createBundle(bundle, url, false);
    }

    public static ShopListFragment newInstance(Bundle bundle) {
        ShopListFragment shopListFragment = new ShopListFragment();
        shopListFragment.setArguments(bundle);
        return shopListFragment;
    }

    /**
     * With an empty bundle, both flags read as false and no author id is set.
     */
    public static ShopListFragment newInstance() {
        return newInstance(new Bundle());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Assumes arguments were set, as both newInstance methods do. The fields are filled before
        // super.onViewCreated, so they are already set when the base setup runs.
        Bundle bundle = getArguments();
        if (bundle.containsKey(BUNDLE_KEY_AUTHOR_ID)) {
            mAuthorId = bundle.getString(BUNDLE_KEY_AUTHOR_ID);
        }
        mIsCart = bundle.getBoolean("is_cart");
        mIsRoot = bundle.getBoolean("is_root");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected HFRecyclerViewAdapter createAbstractAdapter(DataList dataList) {
        // An initial url containing "carts" forces CART whatever the data holds. Otherwise the
        // type comes from the first item only if it is a ShopItemPreview, and in any other case it
        // stays null.
        ShopItemType shopItemType = null;
        if (StringUtils.contains(getInitialUrl(), "carts")) {
            shopItemType = ShopItemType.CART;
        } else if (dataList != null && dataList.items != null && dataList.items.size() > 0 && dataList.items.get(0) instanceof ShopItemPreview) {
            shopItemType = ((ShopItemPreview) dataList.items.get(0)).type;
        }
        return new ItemShopItemAdapter(mUniqueId, mAbstractItemsList, dataList.columnsCount, shopItemType, this, getContext());
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_list_root;
    }

    @Override
    protected MultiWSCallsFilter createMultiWSCallsFilter() {
        return new MultiWSCallsFilter(2500);
    }

    @Override
    protected boolean genericMenuEnabled() {
        return false;
    }

    @Override
    protected int getGenericFilterId() {
        return 240;
    }

    @Override
    protected void notifyAdapter(final int position) {
        // Redraws only the changed row, not the whole list.
        mItemAdapter.notifyItemChanged(position);
    }

    @Override
    protected void selectFilterView(final Filter filter) {
        MyApplication.getInstance().getDataHolder().setShopFilterId(filter.id);
    }

    @Override
    protected void removeFiltersView() {
        MyApplication.getInstance().getDataHolder().setShopFilterId(null);
    }

    @Override
    protected void resetFiltersView() {
        MyApplication.getInstance().getDataHolder().setShopFilterId("");
    }

    @Override
    protected void reloadData(final String url) {
        // Ignored when detached or when the url is empty. The filter_id query value is saved
        // before the reload, so "...?filter_id=7" stores "7" and a url without it stores null.
        if (isAdded() && !TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String filterId = uri.getQueryParameter("filter_id");
            MyApplication.getInstance().getDataHolder().setShopFilterId(filterId);
            loadDataBySwipe();
        }
    }

    @Override
    protected void sendRequest(final String url, final String searchQuery, final List<UrlParameter> urlParameterList) {
        // When the filter blocks GET_SHOP_CALL, no request is sent and no callback runs. The
        // pending call is kept in mNetworkPendingGetRequest.
        if (mMultiWSCallsFilter.isCallEnable(GET_SHOP_CALL)) {
            mNetworkPendingGetRequest = getWebServicesModule()
                    .provideRestApiShop()
                    .getShopItems(new RestApiShop.OnGetShopItemsListener() {
                        @Override
                        public void onResult(Pagination pagination, ShopItemsList shopItemsList) {
                            // The reply can arrive after the fragment has left its activity, so
                            // the UI is touched only while it is still added.
                            if (isAdded()) {
                                LogUtils.LOGD(TAG, "Successful to getShopItems()");
                                // Cart info is posted before the list is rebuilt. On failure it is
                                // posted with null, so listeners always get a reply.
                                EventBus.getDefault().post(new GetCartInfoEvent(shopItemsList));

                                refreshList(shopItemsList);
                            }
                        }

                        @Override
                        public void onFailure(GenericException exception) {
                            if (isAdded()) {
                                LogUtils.LOGE(TAG, "Failed to getShopItems() " + exception.toString(), exception);

                                showLoadingDataFailed(exception);

                                EventBus.getDefault().post(new GetCartInfoEvent(null));
                            }
                        }
                    }, url, mAuthorId);
        }
    }

    @Override
    protected boolean extendClickItem(final GenericItem item, Object viewHolder, int position) {
        // Returning true tells the base class the click was handled here. A ShopItem opens its
        // item form, and a ShopCategory opens a tab screen titled with the category name.
        if (item instanceof ShopItem) {
            ShopItem shopItem = (ShopItem) item;
            Intent intent = GenericActivity.newInstance(GenericActivity.GenericType.SHOP_ITEM, ShopItemForm.createBundle(shopItem));
            UIUtils.startActivityFade(ShopListFragment.this, intent);
            return true;
        } else if (item instanceof ShopCategory) {
            ShopCategory shopCategory = (ShopCategory) item;
            Intent intent = GenericActivity.newInstance(GenericActivity.GenericType.SHOP_TABS, ShopTabFragment.createBundle(shopCategory.toTabList()), shopCategory.name, null);
            UIUtils.startActivityFade(ShopListFragment.this, intent);
            return true;
        }

        return false;
    }

    @Override
    public void onClickPaymentType(final boolean isMonthly, final GenericItem item, final int position) {
        // Cash is always applied at once. Monthly is applied at once only at quantity 1. For a
        // larger quantity a dialog asks first: yes forces MONTHLY and quantity 1, while no or
        // cancel reverts to CASH. For example, with quantity 3 and Yes, the item becomes MONTHLY
        // with quantity 1 and one update job is queued.
        if (isMonthly) {
            ShopItem shopItem = (ShopItem) item;
            if (shopItem.quantity.value == 1) {
                shopItem.paymentOption = ShopItemPaymentOptions.MONTHLY;
                notifyAdapter(position);

                // The job gets the author id from the item itself, not mAuthorId.
                MyApplication.getInstance().getJobManager().addJobInBackground(ShopJob.updateItem(Long.toString(shopItem.author.id), (ShopItemPreview) item));
            } else {
                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                // Held weakly, so this reference does not keep the dialog alive.
                mCurrentDialogFragment = new WeakReference<>(builder.setContent(getString(R.string.monthly_payment_confirmation))
                        .setTitle(getString(R.string.warning))
                        .setPositiveButtonText(getString(R.string.yes))
                        .setNegativeButtonText(getString(R.string.no))
                        .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onCancelClick() {
                                ((ShopItem) item).paymentOption = ShopItemPaymentOptions.CASH;
                                // Sets CASH again and redraws the row, so the row goes back to
                                // cash after a cancel.
                                notifyAdapter(position);
                            }

                            @Override
                            public void onNegativeClick() {
                                ((ShopItem) item).paymentOption = ShopItemPaymentOptions.CASH;
                                notifyAdapter(position);
                            }

                            @Override
                            public void onPositiveClick() {
                                ((ShopItem) item).paymentOption = ShopItemPaymentOptions.MONTHLY;
                                ((ShopItem) item).quantity.value = 1;
                                notifyAdapter(position);

                                MyApplication.getInstance().getJobManager().addJobInBackground(ShopJob.updateItem(Long.toString(((ShopItem) item).author.id), (ShopItemPreview) item));
                            }
                        }).create());
            }
        } else {
            ShopItem shopItem = (ShopItem) item;
            shopItem.paymentOption = ShopItemPaymentOptions.CASH;
            notifyAdapter(position);

            MyApplication.getInstance().getJobManager().addJobInBackground(ShopJob.updateItem(Long.toString(shopItem.author.id), (ShopItemPreview) item));
        }
    }

    @Override
    public void onAddQuantity(final GenericItem item, final int position) {
        ShopItemPreview shopItem = (ShopItemPreview) item;
        // Increments only while value + 1 stays within max. With max 5 and value 5 nothing
        // changes, and no job is queued.
        if (shopItem.quantity.max >= shopItem.quantity.value + 1) {
            shopItem.quantity.value += 1;
            notifyAdapter(position);

            // The cast to ShopItem is needed to reach author, so this item must be a ShopItem.
            MyApplication.getInstance().getJobManager().addJobInBackground(ShopJob.updateItem(Long.toString(((ShopItem) item).author.id), shopItem));
        }
    }

    @Override
    public void onRemoveQuantity(final GenericItem item, final int position) {
        ShopItemPreview shopItem = (ShopItemPreview) item;
        // Decrements only while value - 1 stays at or above min. With min 1 and value 1 the tap is
        // ignored.
        if (shopItem.quantity.min <= shopItem.quantity.value - 1) {
            shopItem.quantity.value -= 1;
            notifyAdapter(position);

            MyApplication.getInstance().getJobManager().addJobInBackground(ShopJob.updateItem(Long.toString(((ShopItem) item).author.id), shopItem));
        }
    }

    @Override
    public void onDeleteItem(final GenericItem item, final int position) {
        // Only the positive button acts. The row is removed locally before the server delete, and
        // the DeleteCartItemEvent handler reloads the list if the job fails.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        mCurrentDialogFragment = new WeakReference<>(builder.setContent(getString(R.string.remove_from_cart_confirmation))
                .setPositiveButtonText(getString(R.string.yes))
                .setNegativeButtonText(getString(R.string.no))
                .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onCancelClick() {
                    }

                    @Override
                    public void onNegativeClick() {
                    }

                    @Override
                    public void onPositiveClick() {
                        showWaitingPopup();

                        mItemAdapter.removeData(position);
                        notifyAdapter();
                        // After the removal, a list left with no rows shows the empty state.
                        refreshIfNoDataAvailable(true);

                        MyApplication.getInstance().getJobManager().addJobInBackground(ShopJob.deleteItem(Long.toString(((ShopItem) item).author.id), (ShopItemPreview) item));
                    }
                }).create());
    }

    /**
     * Walks the sections in order and returns the first ShopItemPreview whose id matches, or null.
     * It assumes the adapter is an ItemSectionAdapter whose data are Sections.
     */
    private ShopItemContext getShopItemContext(final String itemId) {
        int sectionSize = mItemAdapter.getData().size();
        for (int indexSection = 0; indexSection < sectionSize; indexSection++) {
            Section section = (Section) ((ItemSectionAdapter) mItemAdapter).getData().get(indexSection);
            if (section.items != null) {
                int sizeItem = section.items.size();
                for (int indexItem = 0; indexItem < sizeItem; indexItem++) {
                    if (section.items.get(indexItem) instanceof ShopItemPreview) {
                        ShopItemPreview shopItem = (ShopItemPreview) section.items.get(indexItem);
                        if (StringUtils.equals(shopItem.id, itemId)) {
                            return new ShopItemContext(indexSection, indexItem, section, shopItem);
                        }
                    }
                }
            }
        }
        return null;
    }

    private void refreshList(final ShopItemsList shopItemsList) {
        // An open dialog is dismissed on each reply. A null list leaves the display as it was.
        destroyCurrentDialog();

        if (shopItemsList != null) {
            treatResponse(null, shopItemsList);
            refreshIfNoDataAvailable(true);
        }
    }

    @Override
    protected String getNoResultTitle() {
        // The empty-state text depends on cart mode.
        return getString(mIsCart ? R.string.cart_empty : R.string.shop_empty);
    }

    @Override
    protected View.OnClickListener getNoDataAvailableActionListener() {
        // Only the shop list offers a refresh action when empty. The cart returns no listener, and
        // getNoDataAvailableActionTitle gives no title to match.
        if (!mIsCart) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadDataList();
                }
            };
        }

        return null;
    }

    @Override
    protected String getNoDataAvailableActionTitle() {
        return mIsCart ? null : getString(R.string.refresh);
    }

    /**
     * Root lists ignore job results. A failure, or a success outside cart mode, reloads
     * everything. In cart mode, items are matched by id, and a match gets its pricing and quantity
     * value, min and max from the response. Items the list lacks are appended only when addMissing
     * is set. For example, with list [A,B] and response [B',C], addMissing true gives [A,B
     * updated,C] and false gives [A,B updated]. List items not in the response are kept.
     */
    private void consolidateItems(final boolean isSuccessful, final ShopItemsList shopItemsList, final boolean addMissing) {
        if (!mIsRoot) {
            if (isSuccessful) {
                if (mIsCart) {
                    for (int indexSource = 0; indexSource < shopItemsList.items.size(); indexSource++) {
                        boolean bAdd = true;

                        // The inner loop does not stop at the first match, so every list entry
                        // with the same id is updated.
                        for (int indexTarget = 0; indexTarget < getDataList().size(); indexTarget++) {
                            if (StringUtils.equals(((ShopItem) getDataList().get(indexTarget)).id, ((ShopItem) shopItemsList.items.get(indexSource)).id)) {
                                ((ShopItem) getDataList().get(indexTarget)).initialPricing = ((ShopItem) shopItemsList.items.get(indexSource)).initialPricing;
                                ((ShopItem) getDataList().get(indexTarget)).quantity.value = ((ShopItem) shopItemsList.items.get(indexSource)).quantity.value;
                                ((ShopItem) getDataList().get(indexTarget)).quantity.min = ((ShopItem) shopItemsList.items.get(indexSource)).quantity.min;
                                ((ShopItem) getDataList().get(indexTarget)).quantity.max = ((ShopItem) shopItemsList.items.get(indexSource)).quantity.max;
                                bAdd = false;
                            }
                        }

                        if (bAdd && addMissing) {
                            getDataList().add(shopItemsList.items.get(indexSource));
                        }
                    }

                    notifyAdapter();

                    // The default view is told that data exists only when items could have been
                    // appended and the list is not empty.
                    if (addMissing && getDataList().size() > 0) {
                        // Advise the default view that data is available
                        mDefaultView.adviseDataTreatment(true);
                    }
                } else {
                    loadDataBySwipe();
                }
            } else {
                loadDataBySwipe();
            }
        }
    }

    /**
     * Holds an item's section index, item index and section so it can be found again in the
     * adapter.
     */
    private class ShopItemContext extends AbstractItemContext<ShopItemPreview> {

        public ShopItemContext(int indexSection, int indexItem, Section section, ShopItemPreview item) {
            super(indexSection, indexItem, section, item);
        }

    }

    @Subscribe
    public void onEvent(final RefreshShopListEvent refreshShopListEvent) {
        LogUtils.LOGD(TAG, "RefreshShopListEvent received:");

        mAuthorId = refreshShopListEvent.mAuthorId;
        loadDataList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ShopJob.AddCartItemEvent addCartItemEvent) {
        LogUtils.LOGD(TAG, "AddCartItemEvent received:");

        if (mIsCart) {
            consolidateItems(addCartItemEvent.mIsSuccessful, addCartItemEvent.mShopItemList, false);
            if (!addCartItemEvent.mIsSuccessful) {
                showTipMessage(addCartItemEvent.mErrorMessage);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ShopJob.DeleteCartItemEvent deleteCartItemEvent) {
        LogUtils.LOGD(TAG, "DeleteCartItemEvent received:");

        if (mIsCart) {
            destroyCurrentDialog();

            if (!deleteCartItemEvent.mIsSuccessful) {
                loadDataBySwipe();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ShopJob.UpdateCartItemEvent updateCartItemEvent) {
        LogUtils.LOGD(TAG, "UpdateCartItemEvent received:");

        if (mIsCart && !updateCartItemEvent.mIsSuccessful) {
            loadDataBySwipe();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ShopJob.AddDiscountCodeEvent addDiscountCodeEvent) {
        LogUtils.LOGD(TAG, "AddDiscountCodeEvent received:");

        consolidateItems(addDiscountCodeEvent.mIsSuccessful, addDiscountCodeEvent.mShopItemList, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ShopJob.DeleteDiscountCodeEvent deleteDiscountCodeEvent) {
        LogUtils.LOGD(TAG, "DeleteDiscountCodeEvent received:");

        consolidateItems(deleteDiscountCodeEvent.mIsSuccessful, deleteDiscountCodeEvent.mShopItemList, false);
    }

    @Subscribe
    public void onEvent(final SelectClubShopEvent selectClubShopEvent) {
        LogUtils.LOGD(TAG, "SelectClubShopEvent received:");

        if (mIsRoot) {
            loadDataBySwipe();
        }
    }

}
