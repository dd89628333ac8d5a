/*
 * Displays one shop item and lets the user add it to the cart. The item arrives either marshalled
 * whole in the arguments or as an id, optionally with a shop list URL. With an id, a placeholder
 * ShopItem is built; when a URL is also present, the list at that URL is fetched and the entry
 * with the matching id replaces the placeholder. refreshShopItem then fills the views from
 * mShopItem and rebuilds the bottom bar. Adding to the cart runs as a background ShopJob whose
 * outcome returns as an AddCartItemEvent on the main thread, and posting a CloseActivitiesEvent
 * asks other instances showing the same item to close.
 */
package com.nornetia.ui.shop;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.shop.ShopJob;
import com.nornetia.model.shop.ShopItem;
import com.nornetia.model.shop.ShopItemType;
import com.nornetia.model.shop.ShopItemsList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiShop;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.event.CloseActivitiesEvent;
import com.nornetia.ui.widget.form.ContentFormFragment;
import com.nornetia.ui.widget.slice.SliceCreatedBy;
import com.nornetia.ui.widget.slice.SliceText;
import com.nornetia.ui.widget.text.BackgroundLabelTextView;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShopItemForm
        extends ContentFormFragment
{

    // Logging
    // // //////////////////////////////////////////////////////////////////////////////////////////
    private static final String TAG = LogUtils.makeLogTag(ShopItemForm.class);

    // Instance
    // // //////////////////////////////////////////////////////////////////////////////////////////
    public static final String NAME = "ShopItemForm";

    /**
     * Argument keys: the first holds a marshalled ShopItem, and the other two carry the item id
     * and the shop list URL used when the item has to be fetched.
     */
    public static final String BUNDLE_KEY_SHOP_ITEM = "shop_item";
    public static final String BUNDLE_KEY_SHOP_ITEM_ID = "shop_item_id";
    public static final String BUNDLE_KEY_URL = "shop_url";

    // Views
    // // //////////////////////////////////////////////////////////////////////////////////////////
    private AppCompatTextView mTitleTextView;
    private BackgroundLabelTextView mPriceTextView;
    private SliceText mTypeView;
    private SliceText mValidityView;
    private SliceText mDescriptionView;
    private SliceText mActivitiesView;
    private SliceCreatedBy mCreatedByView;

    // Data models
    // // //////////////////////////////////////////////////////////////////////////////////////////
    private ShopItem mShopItem;

    // Service data
    // // //////////////////////////////////////////////////////////////////////////////////////////
    private String mShopUrl;
    private String mShopItemId;

    // Service methods
    // // //////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected int getChildFormLayoutResource()
    {
        return R.layout.shopitem_form;
    }

    @Override
    protected float getAppBarHeightFormat()
    {
        // PRODUCT items use app bar height format 1, and other types keep the base value;
        // mShopItem must already be set when this runs.
        if (mShopItem.type == ShopItemType.PRODUCT)
        {
            return 1;
        }
        else
        {
            return super.getAppBarHeightFormat();
        }
    }

    // Ui methods
    // // //////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void bindChildForm(View view)
    {
        mTitleTextView = (AppCompatTextView) view.findViewById(R.id.title);
        mPriceTextView = (BackgroundLabelTextView) view.findViewById(R.id.price);
        mTypeView = (SliceText) view.findViewById(R.id.type);
        mValidityView = (SliceText) view.findViewById(R.id.validity);
        mDescriptionView = (SliceText) view.findViewById(R.id.description);
        mActivitiesView = (SliceText) view.findViewById(R.id.activities);
        mCreatedByView = (SliceCreatedBy) view.findViewById(R.id.created_by);
    }

    @Override
    protected View.OnClickListener getOnClickRetryConnectionListener()
    {
        // Retry and the generic button both rerun startDataLoading, which again chooses between a
        // local refresh and a network fetch.
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startDataLoading();
            }
        };
    }

    @Override
    protected View.OnClickListener getOnClickButtonListener()
    {
        return getOnClickRetryConnectionListener();
    }

    // Data
    // // //////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void startDataLoading()
    {
        // With no URL, mShopItem is shown as it is, either the unmarshalled item or a bare
        // placeholder built from the id; with a URL, the list is fetched first and the matching
        // item replaces mShopItem.
        if (TextUtils.isEmpty(mShopUrl))
        {
            refreshShopItem();
        }
        else
        {
            getShopItems();
        }

    }

    // Lifecycle methods
    // // //////////////////////////////////////////////////////////////////////////////////////////
    public static Bundle createBundle(ShopItem shopItem)
    {
        Bundle bundle = new Bundle();
        // The item is stored as a parcel byte array and read back with ShopItem.CREATOR in
        // onViewCreated.
        bundle.putByteArray(BUNDLE_KEY_SHOP_ITEM, ParcelableUtils.marshall(shopItem));
        return bundle;
    }

    /**
     * Used when only the id is known; with a null or empty URL no fetch happens and only the
     * placeholder built from the id is shown.
     */
    public static Bundle createBundle(String shopUrl, String shopItemId)
    {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_SHOP_ITEM_ID, shopItemId);
        bundle.putString(BUNDLE_KEY_URL, shopUrl);
        return bundle;
    }

    public static ShopItemForm newInstance(Bundle bundle)
    {
        ShopItemForm fragment = new ShopItemForm();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        Bundle bundle = getArguments();

        mShopUrl = bundle.getString(BUNDLE_KEY_URL, null);
        mShopItemId = bundle.getString(BUNDLE_KEY_SHOP_ITEM_ID, null);
        // An empty or missing id selects the marshalled-item path; a non-empty id takes precedence
        // even if a marshalled item is also present.
        if (TextUtils.isEmpty(mShopItemId))
        {
            mShopItem = new ShopItem(ParcelableUtils.unmarshall(bundle.getByteArray(BUNDLE_KEY_SHOP_ITEM), ShopItem.CREATOR));
        }
        else
        {
            mShopItem = new ShopItem(mShopItemId);
        }
        // mShopItem is assigned before super.onViewCreated because overrides such as
        // getAppBarHeightFormat and setBottomBarButtons dereference it without a null check.
        super.onViewCreated(view, savedInstanceState);

        // Announces this item under NAME with this instance's unique id; the CloseActivitiesEvent
        // handler below ignores events carrying its own id, so only other instances react.
        EventBus.getDefault().post(new CloseActivitiesEvent(mUniqueId, new String[]{mShopItem.id, NAME}));

        setTitle(mShopItem.name);

        mTitleTextView.setText(mShopItem.name);
        mCreatedByView.setTitle(getString(R.string.proposed_by_someone));
        mTypeView.setTitle(getString(R.string.type));
        mValidityView.setTitle(getString(R.string.validity));
        mDescriptionView.setTitle(getString(R.string.description));
        mActivitiesView.setTitle(getString(R.string.activities));

        // The price label starts empty and bold, keeping its current typeface family, until
        // refreshShopItem writes the item's pricing.
        UIUtils.setAbstractItemPrice("", mPriceTextView, getContext());
        mPriceTextView.setTypeface(mPriceTextView.getTypeface(), Typeface.BOLD);

        startDataLoading();
    }

    private void getShopItems()
    {
        // Without connectivity no request is made here.
        if (isConnectivityAvailable())
        {
            mNetworkPendingGetRequest = getWebServicesModule().provideRestApiShop().getShopItems(new RestApiShop.OnGetShopItemsListener()
            {
                @Override
                public void onResult(Pagination pagination, ShopItemsList shopItems)
                {
                    // Callbacks can arrive after the fragment is detached, so isAdded guards every
                    // view and navigation call in both branches.
                    if (isAdded())
                    {
                        LogUtils.LOGD(TAG, "Successful to getShopItems()");
                        consolidateItem(shopItems);
                    }
                }

                @Override
                public void onFailure(GenericException e)
                {
                    if (isAdded())
                    {
                        LogUtils.LOGE(TAG, "Failed to getShopItems() " + e.toString(), e);

                        showTipMessage("Erreur !!!");
                        exit();
                    }
                }
            }, mShopUrl, null);
        }
    }

    private void consolidateItem(ShopItemsList<ShopItem> shopItemsList)
    {
        // A null list or a null item list leaves the placeholder in place without a refresh.
        if (shopItemsList == null || shopItemsList.items == null)
        {
            return;
        }

        // Linear scan by id: the first match replaces the placeholder and triggers a refresh, and
        // when nothing matches no refresh happens.
        for (int i = 0; i < shopItemsList.items.size(); i++)
        {
            ShopItem shopItem = shopItemsList.items.get(i);
            if (StringUtils.equals(shopItem.id, mShopItemId))
            {
                mShopItem = shopItem;
                refreshShopItem();
                return;
            }
        }
    }

    private void refreshShopItem()
    {
        try
        {
            mTitleTextView.setText(mShopItem.name);

            setTitle(mShopItem.name);

            mTypeView.setInfo(mShopItem.category);
            // Type, validity and activities are card-only details: type shows for any CARD, while
            // validity and activities also need non-empty text, so a CARD with an empty validity
            // hides only that slice. Description shows for any type when it is non-empty.
            mTypeView.setVisibility(mShopItem.type == ShopItemType.CARD ? View.VISIBLE : View.GONE);

            mValidityView.setInfo(mShopItem.validity);
            mValidityView.setVisibility(
                    mShopItem.type == ShopItemType.CARD
                            && !TextUtils.isEmpty(mShopItem.validity) ? View.VISIBLE : View.GONE);

            mActivitiesView.setInfo(mShopItem.activities, true);
            mActivitiesView.setVisibility(
                    mShopItem.type == ShopItemType.CARD
                            && !TextUtils.isEmpty(mShopItem.activities) ? View.VISIBLE : View.GONE);

            mDescriptionView.setInfo(mShopItem.description);
            mDescriptionView.setVisibility(!TextUtils.isEmpty(mShopItem.description) ? View.VISIBLE : View.GONE);

            // Products use the large image and other types the wide one; the overlay and the
            // not-available label appear together when isAvailable() is false.
            setImages(mShopItem.type == ShopItemType.PRODUCT
                    ? UIUtils.getLargeImageUrl(mShopItem.images)
                    : UIUtils.getLargeWideImageUrl(mShopItem.images));
            mImagesOverlay.setVisibility(!mShopItem.isAvailable() ? View.VISIBLE : View.GONE);
            mImagesLabelTextView.setVisibility(!mShopItem.isAvailable() ? View.VISIBLE : View.GONE);
            mImagesLabelTextView.setText(getString(R.string.not_available));

            mPriceTextView.setText(mShopItem.pricing);

            mCreatedByView.setAuthor(mShopItem.author, this);

            setBottomBarButtons();

            adviseDataTreatment(true);
        }
        catch (Exception e)
        {
            // Any exception while binding is logged, sent to Crashlytics and reported as a failed
            // load through adviseDataTreatment(false).
            LogUtils.LOGE(TAG, "refreshShopItem() failed: ", e);
            CrashlyticsUtils.log(TAG, e);

            adviseDataTreatment(false);
        }
    }

    // Button bar
    // // //////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void setBottomBarButtons()
    {
        // The bar is cleared first so each rebuild after a refresh starts empty and never keeps a
        // stale add button.
        clearBottomBarButtons();

        // A placeholder opened by URL has no quantity until the fetched item replaces it.
        if (mShopItem.quantity != null && mShopItem.isAvailable())
        {
            setBottomBarButton(R.id.bottom_bar_add_cart_button, getString(R.string.add_cart),
                    -1, null, (View v) -> addToCart());
        }

        refreshBottomBarVisibility();
    }

    private void addToCart()
    {
        // The waiting popup stays up until an AddCartItemEvent for this item id arrives and
        // destroyCurrentDialog closes it. Quantity is set to 1 before the item is queued, and the
        // job is keyed by the author's id as a string.
        showWaitingPopup();
        mShopItem.quantity.value = 1;
        MyApplication.getInstance().getJobManager().addJobInBackground(ShopJob.addItem(Long.toString(mShopItem.author.id), mShopItem));
    }

    // Events
    // // //////////////////////////////////////////////////////////////////////////////////////////
    @Subscribe
    public void onEvent(CloseActivitiesEvent event)
    {
        // Closes this screen when the event names NAME, came from another instance, and either has
        // mDataId of -1 or carries a string id equal to this item's id.
        if (event.find(NAME) && event.mUniqueId != mUniqueId &&
                (event.mDataId == -1 || (mShopItem != null && StringUtils.equals(event.mStrDataId, mShopItem.id))))
        {
            LogUtils.LOGD(TAG, "CloseActivitiesEvent received:");
            exit();
        }

    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShopJob.AddCartItemEvent event)
    {
        LogUtils.LOGD(TAG, "AddCartItemEvent received:");
        // Events for other items are ignored. On success a tip is shown and the screen exits; on
        // failure only the tip is shown, so the user can try again.
        if (StringUtils.equals(event.mShopItemPreview.id, mShopItem.id))
        {
            destroyCurrentDialog();

            if (event.mIsSuccessful)
            {
                showTipMessage(getString(R.string.add_to_cart_successful));
                exit();
            }
            else
            {
                showTipMessage(getString(R.string.add_to_cart_failed));
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShopJob.DeleteCartItemEvent event)
    {
        LogUtils.LOGD(TAG, "DeleteCartItemEvent received:");
        // Uses the same id matching as the add event, and only a successful removal exits the
        // screen.
        if (StringUtils.equals(event.mShopItemPreview.id, mShopItem.id))
        {
            destroyCurrentDialog();
            showTipMessage(getString(event.mIsSuccessful ? R.string.remove_from_cart_successful : R.string.remove_from_cart_failed));

            if (event.mIsSuccessful)
            {
                exit();
            }
        }
    }
}
