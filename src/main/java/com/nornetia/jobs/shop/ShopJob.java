/*
 * Queues one shopping-cart request for a club against the shop REST API and reports the outcome as
 * an event on the default EventBus. Static factories choose an Action and fill only the fields
 * that action needs: an item preview, a discount code, or neither. onAdded signals that a cart
 * change is pending, onRunTreatment sends the matching RestApiShop call, and its listener posts a
 * success or failure event. A successful item change then queues a cart-count job, and onCancel
 * posts a failure event of the type that matches the action.
 */
package com.nornetia.jobs.shop;

import com.nornetia.MyApplication;
import com.nornetia.jobs.BaseJob;
import com.nornetia.model.shop.ShopCartInfo;
import com.nornetia.model.shop.ShopItemPreview;
import com.nornetia.model.shop.ShopItemsList;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiShop;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.event.UpdateCartInProgressEvent;
import com.nornetia.util.LogUtils;
import com.birbit.android.jobqueue.Params;

import org.greenrobot.eventbus.EventBus;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;

public class ShopJob extends BaseJob {

    /**
     * Serves as log tag, job group and job tag, so every ShopJob shares one group and can be found
     * by this tag.
     */
    public static final String TAG = LogUtils.makeLogTag(ShopJob.class);

    /**
     * Selects the branch taken in onAdded, onRunTreatment and onCancel, and is appended to the
     * cancel message.
     */
    private final Action mAction;
    /**
     * Set only by the item factories, so it is null for discount-code and cart-count jobs.
     */
    private ShopItemPreview mShopItemPreview;
    /**
     * Set only by the discount factories, so it is null for item and cart-count jobs.
     */
    private String mDiscountCode;
    /**
     * Set by every constructor and passed as the club argument to each RestApiShop call.
     */
    private String mClubId;

    public static ShopJob addItem(String clubId, ShopItemPreview shopItemPreview) {
        return new ShopJob(clubId, shopItemPreview, Action.ADD_ITEM);
    }

    public static ShopJob deleteItem(String clubId, ShopItemPreview shopItemPreview) {
        return new ShopJob(clubId, shopItemPreview, Action.DELETE_ITEM);
    }

    public static ShopJob updateItem(String clubId, ShopItemPreview shopItemPreview) {
        return new ShopJob(clubId, shopItemPreview, Action.UPDATE_ITEM);
    }

    /**
     * Backs addItem, deleteItem and updateItem, which differ only in the Action they pass.
     */
    private ShopJob(String clubId, ShopItemPreview shopItemPreview, Action action) {
        // Priority 1000 and requireNetwork keep the job queued while offline; groupBy(TAG) makes
        // the job queue run same-group jobs one at a time, so cart changes reach the server in the
        // order they were added.
        super(new Params(1000).requireNetwork().groupBy(TAG).addTags(TAG));
        mShopItemPreview = shopItemPreview;
        mAction = action;
        mClubId = clubId;
    }

    public static ShopJob addDiscount(String clubId, String discountCode) {
        return new ShopJob(clubId, discountCode, Action.ADD_DISCOUNT_CODE);
    }

    public static ShopJob deleteDiscount(String clubId, String discountCode) {
        return new ShopJob(clubId, discountCode, Action.DELETE_DISCOUNT_CODE);
    }

    /**
     * Backs the two discount-code factories; the item preview stays null.
     */
    private ShopJob(String clubId, String discountCode, Action action) {
        super(new Params(1000).requireNetwork().groupBy(TAG).addTags(TAG));
        mAction = action;
        mDiscountCode = discountCode;
        mClubId = clubId;
    }

    /**
     * Called by callers and also by this class after each successful item change to refresh the
     * count.
     */
    public static ShopJob getCartItemsCount(String clubId) {
        return new ShopJob(clubId);
    }

    private ShopJob(String clubId) {
        super(new Params(1000).requireNetwork().groupBy(TAG).addTags(TAG));
        mAction = Action.GET_CART_ITEMS_COUNT;
        mClubId = clubId;
    }

    /**
     * Runs when the job is queued, before any network call, so a listener can show progress at
     * once.
     */
    @Override
    public void onAdded() {
        // GET_CART_ITEMS_COUNT has no case, so the automatic refresh after an item change does not
        // post a second progress event.
        switch (mAction) {
            case ADD_ITEM:
            case UPDATE_ITEM:
            case DELETE_ITEM:
            case ADD_DISCOUNT_CODE:
            case DELETE_DISCOUNT_CODE:
                EventBus.getDefault().post(new UpdateCartInProgressEvent());
                break;
        }
    }

    @Override
    protected void onRunTreatment() {

        // Each branch only starts an asynchronous call; the outcome arrives later through the
        // listener's onResult or onFailure.
        switch (mAction) {
            case ADD_ITEM:
                getWebServicesModule().provideRestApiShop().addCartItem(new RestApiShop.OnAddCartItemListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode code, ShopItemsList mShopItemsList) {
                        // ERROR is a result the API reports rather than a thrown failure, so the
                        // job posts a failure event with a null list and does not call
                        // treatFailedException.
                        if (code == RestApiBase.ResultCode.ERROR) {
                            LOGE(TAG, "Failed to addCartItem() #" + mShopItemPreview.id);
                            EventBus.getDefault().post(new AddCartItemEvent(false, mShopItemPreview, null));

                        } else {
                            // On success the preview that was sent is echoed back with the list
                            // the API returned, so subscribers can match the reply to their item.
                            EventBus.getDefault().post(new AddCartItemEvent(true, mShopItemPreview, mShopItemsList));
                            LOGD(TAG, "Successful to addCartItem() #" + mShopItemPreview.id);
                            // The refresh job has the same group as this job, so the queue runs it
                            // one job at a time with the other pending ShopJobs.
                            MyApplication.getInstance().getJobManager().addJobInBackground(getCartItemsCount(mClubId));
                        }
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to addCartItem() #" + mShopItemPreview.id + " " + exception.toString(), exception);
                        // No event is posted here; the exception goes to treatFailedException,
                        // which is declared outside this class.
                        treatFailedException(exception);
                    }
                }, mClubId, mShopItemPreview);
                break;
            // Same flow as ADD_ITEM, with the update call and UpdateCartItemEvent.
            case UPDATE_ITEM:
                getWebServicesModule().provideRestApiShop().updateCartItem(new RestApiShop.OnUpdateCartItemListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode code, ShopItemsList mShopItemsList) {
                        if (code == RestApiBase.ResultCode.ERROR) {
                            LOGE(TAG, "Failed to updateCartItem() #" + mShopItemPreview.id);
                            EventBus.getDefault().post(new UpdateCartItemEvent(false, mShopItemPreview, null));

                        } else {
                            EventBus.getDefault().post(new UpdateCartItemEvent(true, mShopItemPreview, mShopItemsList));
                            LOGD(TAG, "Successful to updateCartItem() #" + mShopItemPreview.id);
                            // An update can change quantities, so the count is refreshed the same
                            // way as after an add.
                            MyApplication.getInstance().getJobManager().addJobInBackground(getCartItemsCount(mClubId));
                        }
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to updateCartItem() #" + mShopItemPreview.id + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mClubId, mShopItemPreview);
                break;
            // Same flow again with the delete call; a failed delete still carries the preview so
            // the subscriber knows which row failed.
            case DELETE_ITEM:
                getWebServicesModule().provideRestApiShop().deleteCartItem(new RestApiShop.OnDeleteCartItemListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode code, ShopItemsList mShopItemsList) {
                        if (code == RestApiBase.ResultCode.ERROR) {
                            LOGE(TAG, "Failed to deleteCartItem() #" + mShopItemPreview.id);
                            EventBus.getDefault().post(new DeleteCartItemEvent(false, mShopItemPreview, null));

                        } else {
                            EventBus.getDefault().post(new DeleteCartItemEvent(true, mShopItemPreview, mShopItemsList));
                            LOGD(TAG, "Successful to deleteCartItem() #" + mShopItemPreview.id);
                            MyApplication.getInstance().getJobManager().addJobInBackground(getCartItemsCount(mClubId));
                        }
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to deleteCartItem() #" + mShopItemPreview.id + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mClubId, mShopItemPreview);
                break;
            // Discount branches send the code instead of an item and post no cart-count refresh on
            // success.
            case ADD_DISCOUNT_CODE:
                getWebServicesModule().provideRestApiShop().addDiscountCode(new RestApiShop.OnAddDiscountCodeListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode code, ShopItemsList mShopItemsList) {
                        if (code == RestApiBase.ResultCode.ERROR) {
                            LOGE(TAG, "Failed to addDiscountCode() #" + mDiscountCode);
                            // Uses the two-argument constructor, so the event carries neither a
                            // list nor a status code.
                            EventBus.getDefault().post(new AddDiscountCodeEvent(false, null));

                        } else {
                            EventBus.getDefault().post(new AddDiscountCodeEvent(true, mShopItemsList));
                            LOGD(TAG, "Successful to addDiscountCode() #" + mDiscountCode);
                        }
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to addDiscountCode() #" + mDiscountCode + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mClubId, mDiscountCode);
                break;
            case DELETE_DISCOUNT_CODE:
                getWebServicesModule().provideRestApiShop().deleteDiscountCode(new RestApiShop.OnDeleteDiscountCodeListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode code, ShopItemsList mShopItemsList) {
                        if (code == RestApiBase.ResultCode.ERROR) {
                            LOGE(TAG, "Failed to deleteDiscountCode() #" + mDiscountCode);
                            EventBus.getDefault().post(new DeleteDiscountCodeEvent(false, null));

                        } else {
                            EventBus.getDefault().post(new DeleteDiscountCodeEvent(true, mShopItemsList));
                            LOGD(TAG, "Successful to deleteDiscountCode() #" + mDiscountCode);
                        }
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to deleteDiscountCode() #" + mDiscountCode + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mClubId, mDiscountCode);
                break;
            // This listener's onResult has no result code, so every onResult is posted as a
            // success with the returned ShopCartInfo.
            case GET_CART_ITEMS_COUNT:
                getWebServicesModule().provideRestApiShop().getCartItemsCount(new RestApiShop.OnGetCartItemsCountListener() {
                    @Override
                    public void onResult(ShopCartInfo info) {
                        EventBus.getDefault().post(new GetCartInfoEvent(true, info));
                        LOGD(TAG, "Successful to getCartItemsCount()");
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to getCartItemsCount() " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mClubId);
                break;
        }
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable, int statusCode, String message) {
        switch (mAction) {
            case ADD_ITEM:
                EventBus.getDefault().post(new AddCartItemEvent(false, mShopItemPreview, null));
                break;
            case UPDATE_ITEM:
                EventBus.getDefault().post(new UpdateCartItemEvent(false, mShopItemPreview, null));
                break;
            case DELETE_ITEM:
                EventBus.getDefault().post(new DeleteCartItemEvent(false, mShopItemPreview, null));
                break;
            case ADD_DISCOUNT_CODE:
                // Picks the three-argument constructor, which hands status code and message to
                // EventJob and leaves the list null.
                EventBus.getDefault().post(new AddDiscountCodeEvent(false, statusCode, message));
                break;
            case DELETE_DISCOUNT_CODE:
                EventBus.getDefault().post(new DeleteDiscountCodeEvent(false, null));
                break;
            case GET_CART_ITEMS_COUNT:
                EventBus.getDefault().post(new GetCartInfoEvent(false, null));
                break;
        }
    }

    /**
     * Joins TAG with the action, for example TAG followed by " action=ADD_ITEM", so cancellations
     * of different cart requests can be told apart.
     */
    @Override
    protected String getOnCancelMessage() {
        return TAG + " action=" + mAction;
    }

    /**
     * Inner, non-static classes, so each event holds a reference to the ShopJob that built it; the
     * package-private constructors limit creation to this package. mShopItemList is null whenever
     * isSuccess is false.
     */
    public class AddCartItemEvent extends EventJob {

        public final ShopItemPreview mShopItemPreview;
        public final ShopItemsList mShopItemList;

        AddCartItemEvent(boolean isSuccess, ShopItemPreview shopItemPreview, ShopItemsList mShopItemsList) {
            super(isSuccess);
            mShopItemPreview = shopItemPreview;
            mShopItemList = mShopItemsList;
        }
    }

    /**
     * Same fields and rules as AddCartItemEvent, posted for UPDATE_ITEM.
     */
    public class UpdateCartItemEvent extends EventJob {

        public final ShopItemPreview mShopItemPreview;
        public final ShopItemsList mShopItemList;

        UpdateCartItemEvent(boolean isSuccess, ShopItemPreview shopItemPreview, ShopItemsList mShopItemsList) {
            super(isSuccess);
            mShopItemPreview = shopItemPreview;
            mShopItemList = mShopItemsList;
        }
    }

    /**
     * Same fields and rules as AddCartItemEvent, posted for DELETE_ITEM.
     */
    public class DeleteCartItemEvent extends EventJob {


        public final ShopItemPreview mShopItemPreview;
        public final ShopItemsList mShopItemList;

        DeleteCartItemEvent(boolean isSuccess, ShopItemPreview shopItemPreview, ShopItemsList mShopItemsList) {
            super(isSuccess);
            mShopItemPreview = shopItemPreview;
            mShopItemList = mShopItemsList;
        }
    }

    /**
     * Carries the list returned after a code is applied; on failure the list is null.
     */
    public class AddDiscountCodeEvent extends EventJob {
        public final ShopItemsList mShopItemList;

        AddDiscountCodeEvent(boolean isSuccess, ShopItemsList mShopItemsList) {
            super(isSuccess);
            this.mShopItemList = mShopItemsList;
        }

        /**
         * Used only by onCancel, so the status code and message reach EventJob and the list is
         * always null.
         */
        AddDiscountCodeEvent(boolean isSuccess, int statusCode, String message) {
            super(isSuccess, statusCode, message);
            this.mShopItemList = null;
        }
    }

    /**
     * Carries no status code even when built in onCancel; the list is null on failure.
     */
    public class DeleteDiscountCodeEvent extends EventJob {

        public final ShopItemsList mShopItemList;

        DeleteDiscountCodeEvent(boolean isSuccess, ShopItemsList mShopItemsList) {
            super(isSuccess);
            this.mShopItemList = mShopItemsList;
        }
    }

    /**
     * mInfo is null when built by onCancel; a successful call passes the ShopCartInfo it received.
     */
    public class GetCartInfoEvent extends EventJob {

        public final ShopCartInfo mInfo;

        GetCartInfoEvent(boolean isSuccess, ShopCartInfo info) {
            super(isSuccess);
            this.mInfo = info;
        }
    }

    /**
     * The value is fixed at construction by the factory and decides which RestApiShop call the job
     * makes.
     */
    private enum Action {
        ADD_DISCOUNT_CODE, DELETE_DISCOUNT_CODE,
        ADD_ITEM, DELETE_ITEM, UPDATE_ITEM,
        DELETE_ITEMS,
        GET_CART_ITEMS_COUNT
    }
}
