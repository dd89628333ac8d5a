/*
 * Marks one shopping-list item as checked or unchecked on the server and reports the outcome on
 * the default EventBus. The static factory builds the job with the item id and flag, and
 * onRunTreatment sends both through the shopping REST API. The result listener posts a
 * CheckShoppingItemEventJob whose success flag is true only for a SUCCESS result code. A
 * cancellation posts the same event type with success false plus the error code and message, so
 * subscribers handle both outcomes through one event class.
 */
package com.nornetia.jobs.shopping;

import com.nornetia.jobs.BaseJob;
import com.nornetia.model.Settings;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiShoppingList;
import com.nornetia.network.error.GenericException;
import com.nornetia.util.LogUtils;
import com.birbit.android.jobqueue.Params;

import org.greenrobot.eventbus.EventBus;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;

public class ShoppingJob extends BaseJob<Settings> {

    public static final String TAG = LogUtils.makeLogTag(ShoppingJob.class);

    /**
     * Selects the branch in onRunTreatment and onCancel; the only constructor always sets
     * CHECK_SHOPPING_ITEM.
     */
    protected enum Action {
        CHECK_SHOPPING_ITEM
    }

    /**
     * Adds the item id to the base success and error fields so a subscriber can tell which item
     * the result is for.
     */
    public class CheckShoppingItemEventJob extends EventJob {
        public final String mItemId;

        CheckShoppingItemEventJob(boolean success, String itemId, int errorCode,
                                  String errorMessage) {
            super(success, errorCode, errorMessage);
            mItemId = itemId;
        }
    }

    private long mUniqueId;

    private Action mAction;

    private boolean mIsItemChecked;

    private String mItemId;

    public static ShoppingJob checkShoppingItem(String itemId, boolean isChecked) {
        return new ShoppingJob(itemId, isChecked);
    }


    private ShoppingJob(String itemId, boolean isChecked) {
        // Params(1000) gives the job a queue priority of 1000, and the TAG lets jobs of this class
        // be found by tag.
        super(new Params(1000).addTags(TAG));
        mIsItemChecked = isChecked;
        mItemId = itemId;
        mAction = Action.CHECK_SHOPPING_ITEM;
    }

    @Override
    public void onAdded() {
    }

    @Override
    protected void onRunTreatment() {
        switch (mAction) {
            case CHECK_SHOPPING_ITEM:
                getWebServicesModule().provideRestApiShopping().setShoppingItem(new RestApiShoppingList.OnSetShoppingItemListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode resultCode) {
                        LOGD(TAG, "Successful to setShoppingItem()");
                        // Error code -1 and a null message are passed because a result did arrive;
                        // a result code other than SUCCESS still posts an event, with success
                        // false.
                        EventBus.getDefault().post(new CheckShoppingItemEventJob(resultCode == RestApiBase.ResultCode.SUCCESS, mItemId, -1, null));

                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to setShoppingItem() " + exception.toString(), exception);
                        // Failure handling is left to the base class through treatFailedException.
                        treatFailedException(exception);
                    }
                }, mItemId, mIsItemChecked);
                break;
        }
    }

    @Override
    protected String getOnCancelMessage() {
        return (TAG + " action=" + mAction);
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable, int errorCode, String errorMessage) {
        // A cancelled job always reports failure for the same item id, carrying the code and
        // message handed to onCancel.
        switch (mAction) {
            case CHECK_SHOPPING_ITEM:
                EventBus.getDefault().post(new CheckShoppingItemEventJob(false, mItemId, errorCode, errorMessage));
                break;
        }
    }
}
