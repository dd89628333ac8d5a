/*
 * Fetches the shopping list for a from-to range and checks or unchecks single food items, sending
 * each request through the base class's onAsyncResponse or onSyncResponse and reporting to a
 * listener. Each method saves its listener in a field that the callbacks read later, so a new call
 * of the same method redirects the result of an unfinished one. Only the list fetch skips the
 * listener once its call has been cancelled.
 */
package com.nornetia.network.retrofit;

import com.nornetia.model.StatusError;
import com.nornetia.model.shoppinglist.ShoppingList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiShoppingList;
import com.nornetia.network.RestCore;
import com.nornetia.network.error.GenericException;
import com.nornetia.util.NetworkUtils;

import retrofit2.Call;

public class RestApiShoppingListRetrofit extends RestApiBaseRetrofit implements RestApiShoppingList {
  private OnGetShoppingItemsListListener mOnGetShoppingItemsListListener;
  private OnSetShoppingItemListener mOnSetShoppingItemListener;

  public RestApiShoppingListRetrofit(RestCore restCore) {
    super(restCore);
  }

  @Override
  public Call getShoppingItemsList(OnGetShoppingItemsListListener onGetShoppingItemsListListener, String from, String to) {
    mOnGetShoppingItemsListListener = onGetShoppingItemsListListener;

    // The from and to values are appended one after the other to the "shoppings" base URL through
    // formatUrlParameters, and the finished string is passed as the full @Url.
    String url = NetworkUtils.formatUrlParameters(NetworkUtils.getBaseServerUrl("shoppings"), "from", from);
    url = NetworkUtils.formatUrlParameters(url, "to", to);
    final Call<ShoppingList> call = mRestCore.getClient().create(RestApiShoppingListMapping.class).getShoppingItemsList(url);
    onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<ShoppingList>() {
      @Override
      public void onSuccessful(int statusCode, Pagination pagination, ShoppingList body) {
        if (call != null && !call.isCanceled()) {
          mOnGetShoppingItemsListListener.onResult(body);
        }
      }

      @Override
      public void onFailure(int statusCode, StatusError statuError) {
        if (call != null && !call.isCanceled()) {
          mOnGetShoppingItemsListListener.onFailure(new GenericException(statusCode, statuError));
        }
      }

      @Override
      public void onFailure(Throwable t) {
        if (call != null && !call.isCanceled()) {
          mOnGetShoppingItemsListListener.onFailure(new GenericException(t));
        }
      }
    });
    return call;
  }

  @Override
  public Call setShoppingItem(OnSetShoppingItemListener onSetShoppingItemListener, String foodId, boolean checkState) {
    mOnSetShoppingItemListener = onSetShoppingItemListener;
    RestApiShoppingListMapping restApiCurrentUser = mRestCore.getClient().create(RestApiShoppingListMapping.class);
    Call<Void> call;
    // A checkState of true sends PUT and false sends DELETE to shoppings/foods/{id}, with foodId
    // filled in as the path segment.
    if (checkState) {
      call = restApiCurrentUser.checkShoppingItem(foodId);
    } else {
      call = restApiCurrentUser.uncheckShoppingItem(foodId);
    }
    onSyncResponse(call, new ResponseInterface<Void>() {
      @Override
      public void onSuccessful(int statusCode, Pagination pagination, Void body) {
        // Neither request returns a body, so only the status decides: 204 gives SUCCESS, and any
        // other success code, such as 200, gives ERROR.
        mOnSetShoppingItemListener.onResult(statusCode == 204 ? RestApiBase.ResultCode.SUCCESS
          : RestApiBase.ResultCode.ERROR);
      }

      @Override
      public void onFailure(int statusCode, StatusError statuError) {
        mOnSetShoppingItemListener.onFailure(new GenericException(statusCode, statuError));
      }

      @Override
      public void onFailure(Throwable t) {
        mOnSetShoppingItemListener.onFailure(new GenericException(t));
      }
    });
    return call;
  }
}
