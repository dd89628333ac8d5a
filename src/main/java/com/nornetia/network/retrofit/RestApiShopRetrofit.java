/*
 * Implements the shop endpoints by creating a Retrofit service from the shared client for each
 * request, passing the resulting Call and an anonymous ResponseInterface to the base class's
 * onSyncResponse or onAsyncResponse, and turning the outcome into calls on a listener. Each public
 * method stores its listener in a field first, and the callbacks read that field rather than the
 * parameter, so a later request of the same kind replaces the listener that an earlier, unfinished
 * one will report to. Every method returns the Call it created. The club and item-list callbacks
 * stay silent once that call is cancelled, while the cart and discount callbacks report
 * regardless.
 */
package com.nornetia.network.retrofit;

import com.nornetia.model.StatusError;
import com.nornetia.model.shop.SetCartItemParams;
import com.nornetia.model.shop.ShopCartInfo;
import com.nornetia.model.shop.ShopClubsList;
import com.nornetia.model.shop.ShopItem;
import com.nornetia.model.shop.ShopItemPreview;
import com.nornetia.model.shop.ShopItemsList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiShop;
import com.nornetia.network.RestCore;
import com.nornetia.network.error.GenericException;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.StringUtils;

import retrofit2.Call;

public class RestApiShopRetrofit extends RestApiBaseRetrofit implements RestApiShop {

  /**
   * Each field holds the most recent listener for one operation; it is assigned at the start of
   * its method and read later from inside the callbacks.
   */
  private OnGetShopClubsListener mOnGetShopClubsListener;
  private OnGetShopItemsListener mOnGetShopItemsListener;
  private OnAddDiscountCodeListener mOnAddDiscountCodeListener;
  private OnDeleteDiscountCodeListener mOnDeleteDiscountCodeListener;
  private OnAddCartItemListener mOnAddCartItemListener;
  private OnDeleteCartItemListener mOnDeleteCartItemListener;
  private OnUpdateCartItemListener mOnUpdateCartItemListener;
  private OnGetCartItemsCountListener mOnGetCartItemsCountListener;

  public RestApiShopRetrofit(RestCore restCore) {
    super(restCore);
  }

  /**
   * Get the full URL for the shop cart
   *
   * @param shopId The ID of the shop
   * @return the url
   */
  public static String getCartUrl(long shopId) {
    // For shopId 42 this passes "shops" together with the segments "42" and "carts".
    return NetworkUtils.getBaseServerUrl("shops", new String[]{Long.toString(shopId), "carts"});
  }

  /**
   * getShopItems compares its url against this value to decide whether to fetch a shop's
   * categories instead of a plain item list.
   */
  public static String getCategoriesUrl() {
    return NetworkUtils.getBaseServerUrl("categories");
  }

  @Override
  public Call getShopClubs(final OnGetShopClubsListener onGetShopClubsListener) {
    mOnGetShopClubsListener = onGetShopClubsListener;

    Call<ShopClubsList> call = mRestCore.getClient().create(RestApiShopMapping.class).getShopClubs();
    // The isCanceled checks in these callbacks stop the listener from being called for a request
    // that the caller has already cancelled.
    onSyncResponse(call, new ResponseInterface<ShopClubsList>() {
      @Override
      public void onSuccessful(int statusCode, Pagination pagination, ShopClubsList body) {
        if (call != null && !call.isCanceled()) {
          mOnGetShopClubsListener.onResult(body);
        }
      }

      @Override
      public void onFailure(int statusCode, StatusError statuError) {
        if (call != null && !call.isCanceled()) {
          mOnGetShopClubsListener.onFailure(new GenericException(statusCode, statuError));
        }
      }

      @Override
      public void onFailure(Throwable t) {
        if (call != null && !call.isCanceled()) {
          mOnGetShopClubsListener.onFailure(new GenericException(t));
        }
      }
    });
    // Returned so the caller can cancel the request, which the checks above turn into no listener
    // call at all.
    return call;
  }

  @Override
  public Call getShopItems(OnGetShopItemsListener onGetShopItemsListener, String url) {
    // Delegates with a null shopId, a value that is only used when url equals the categories URL.
    return getShopItems(onGetShopItemsListener, url, null);
  }

  @Override
  public Call getShopItems(OnGetShopItemsListener onGetShopItemsListener, String url, String shopId) {
    mOnGetShopItemsListener = onGetShopItemsListener;
    RestApiShopMapping restApiCurrentUser = mRestCore.getClient().create(RestApiShopMapping.class);

    // The categories URL is resolved against the given shop
    if (StringUtils.equals(url, getCategoriesUrl())) {
      // For a url equal to getCategoriesUrl() and shopId "7", the request goes to
      // getBaseServerUrl("shops", {"7", "categories"}) instead of url; any other url is requested
      // as given.
      return getShopItems(restApiCurrentUser.getShopCategories(
        NetworkUtils.getBaseServerUrl("shops", new String[]{shopId, "categories"})));
    } else {
      return getShopItems(restApiCurrentUser.getShopItems(url));
    }
  }

  /**
   * Shared by both public variants: it runs the prepared call through onAsyncResponse with the
   * client and reports to mOnGetShopItemsListener, which alone among these listeners also receives
   * the response's Pagination.
   */
  private Call getShopItems(final Call call) {
    onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<ShopItemsList>() {
      @Override
      public void onSuccessful(int statusCode, Pagination pagination, ShopItemsList body) {
        if (call != null && !call.isCanceled()) {
          mOnGetShopItemsListener.onResult(pagination, body);
        }
      }

      @Override
      public void onFailure(int statusCode, StatusError statuError) {
        if (call != null && !call.isCanceled()) {
          mOnGetShopItemsListener.onFailure(new GenericException(statusCode, statuError));
        }
      }

      @Override
      public void onFailure(Throwable t) {
        if (call != null && !call.isCanceled()) {
          mOnGetShopItemsListener.onFailure(new GenericException(t));
        }
      }
    });
    return call;
  }

  @Override
  public Call addDiscountCode(OnAddDiscountCodeListener onAddDiscountCodeListener, String url, String code) {
    mOnAddDiscountCodeListener = onAddDiscountCodeListener;

    // The code is wrapped in SetCartItemParams, the same body type that addCartItem and
    // updateCartItem build from a ShopItemPreview.
    Call<ShopItemsList<ShopItem>> call =
      mRestCore.getClient().create(RestApiShopMapping.class).addDiscountCode(url, new SetCartItemParams(code));
    onSyncResponse(call, new ResponseInterface<ShopItemsList<ShopItem>>() {
      @Override
      public void onSuccessful(int statusCode, Pagination pagination, ShopItemsList<ShopItem> body) {
        // Only 201 counts as SUCCESS; any other status that still reaches onSuccessful, for
        // example 200, is reported as ERROR along with the body.
        mOnAddDiscountCodeListener.onResult(statusCode == 201 ? RestApiBase.ResultCode.SUCCESS
          : RestApiBase.ResultCode.ERROR, body);
      }

      // Errors with a status and parsed StatusError, and errors with only a Throwable, are both
      // wrapped in GenericException, so the listener sees a single error type.
      @Override
      public void onFailure(int statusCode, StatusError statuError) {
        mOnAddDiscountCodeListener.onFailure(new GenericException(statusCode, statuError));
      }

      @Override
      public void onFailure(Throwable t) {
        mOnAddDiscountCodeListener.onFailure(new GenericException(t));
      }
    });
    return call;
  }

  @Override
  public Call deleteDiscountCode(OnDeleteDiscountCodeListener onDeleteDiscountCodeListener, String url, String code) {
    mOnDeleteDiscountCodeListener = onDeleteDiscountCodeListener;

    // Unlike in addDiscountCode, the code is passed as a plain String argument rather than wrapped
    // in SetCartItemParams.
    Call<ShopItemsList<ShopItem>> call =
      mRestCore.getClient().create(RestApiShopMapping.class).deleteDiscountCode(url, code);
    onSyncResponse(call, new ResponseInterface<ShopItemsList<ShopItem>>() {
      @Override
      public void onSuccessful(int statusCode, Pagination pagination, ShopItemsList<ShopItem> body) {
        // Removing expects 200, whereas adding expects 201; any other success status becomes
        // ERROR.
        mOnDeleteDiscountCodeListener.onResult(statusCode == 200 ? RestApiBase.ResultCode.SUCCESS
          : RestApiBase.ResultCode.ERROR, body);
      }

      @Override
      public void onFailure(int statusCode, StatusError statuError) {
        mOnDeleteDiscountCodeListener.onFailure(new GenericException(statusCode, statuError));
      }

      @Override
      public void onFailure(Throwable t) {
        mOnDeleteDiscountCodeListener.onFailure(new GenericException(t));
      }
    });
    return call;
  }

  @Override
  public Call addCartItem(OnAddCartItemListener onAddCartItemListener, String url, ShopItemPreview shopItemPreview) {
    mOnAddCartItemListener = onAddCartItemListener;

    // The whole preview goes into SetCartItemParams; as in addDiscountCode, only 201 maps to
    // SUCCESS below.
    Call<ShopItemsList<ShopItem>> call =
      mRestCore.getClient().create(RestApiShopMapping.class).addCartItem(url, new SetCartItemParams(shopItemPreview));
    onSyncResponse(call, new ResponseInterface<ShopItemsList<ShopItem>>() {
      @Override
      public void onSuccessful(int statusCode, Pagination pagination, ShopItemsList<ShopItem> body) {
        mOnAddCartItemListener.onResult(statusCode == 201 ? RestApiBase.ResultCode.SUCCESS
          : RestApiBase.ResultCode.ERROR, body);
      }

      @Override
      public void onFailure(int statusCode, StatusError statuError) {
        mOnAddCartItemListener.onFailure(new GenericException(statusCode, statuError));
      }

      @Override
      public void onFailure(Throwable t) {
        mOnAddCartItemListener.onFailure(new GenericException(t));
      }
    });
    return call;
  }

  @Override
  public Call deleteCartItem(OnDeleteCartItemListener onDeleteCartItemListener, String url,
                             ShopItemPreview shopItemPreview) {
    mOnDeleteCartItemListener = onDeleteCartItemListener;

    // Only the preview's id is sent, and it is read before any request exists, so a null
    // shopItemPreview throws NullPointerException here.
    Call<ShopItemsList<ShopItem>> call =
      mRestCore.getClient().create(RestApiShopMapping.class).deleteCartItem(url, shopItemPreview.id);
    onSyncResponse(call, new ResponseInterface<ShopItemsList<ShopItem>>() {
      @Override
      public void onSuccessful(int statusCode, Pagination pagination, ShopItemsList<ShopItem> body) {
        mOnDeleteCartItemListener.onResult(statusCode == 200 ? RestApiBase.ResultCode.SUCCESS
          : RestApiBase.ResultCode.ERROR, body);
      }

      @Override
      public void onFailure(int statusCode, StatusError statuError) {
        mOnDeleteCartItemListener.onFailure(new GenericException(statusCode, statuError));
      }

      @Override
      public void onFailure(Throwable t) {
        mOnDeleteCartItemListener.onFailure(new GenericException(t));
      }
    });
    return call;
  }

  @Override
  public Call updateCartItem(OnUpdateCartItemListener onUpdateCartItemListener, String baseUrl,
                             ShopItemPreview shopItemPreview) {
    mOnUpdateCartItemListener = onUpdateCartItemListener;

    // The id selects the cart item while the full preview is also sent as the body, combining what
    // deleteCartItem and addCartItem each pass.
    Call<ShopItemsList<ShopItem>> call =
      mRestCore.getClient().create(RestApiShopMapping.class).updateCartItem(baseUrl, shopItemPreview.id,
        new SetCartItemParams(shopItemPreview));
    onSyncResponse(call, new ResponseInterface<ShopItemsList<ShopItem>>() {
      @Override
      public void onSuccessful(int statusCode, Pagination pagination, ShopItemsList<ShopItem> body) {
        // As with deletion, only 200 maps to SUCCESS.
        mOnUpdateCartItemListener.onResult(statusCode == 200 ? RestApiBase.ResultCode.SUCCESS
          : RestApiBase.ResultCode.ERROR, body);
      }

      @Override
      public void onFailure(int statusCode, StatusError statuError) {
        mOnUpdateCartItemListener.onFailure(new GenericException(statusCode, statuError));
      }

      @Override
      public void onFailure(Throwable t) {
        mOnUpdateCartItemListener.onFailure(new GenericException(t));
      }
    });
    return call;
  }

  @Override
  public Call getCartItemsCount(OnGetCartItemsCountListener onGetCartItemsCountListener, String baseUrl) {
    mOnGetCartItemsCountListener = onGetCartItemsCountListener;

    // Unlike the other cart methods, the listener gets the ShopCartInfo body directly with no
    // ResultCode, so the status code is not checked on success.
    Call<ShopCartInfo> call = mRestCore.getClient().create(RestApiShopMapping.class).getCartItemsCount(baseUrl);
    onSyncResponse(call, new ResponseInterface<ShopCartInfo>() {
      @Override
      public void onSuccessful(int statusCode, Pagination pagination, ShopCartInfo body) {
        mOnGetCartItemsCountListener.onResult(body);
      }

      @Override
      public void onFailure(int statusCode, StatusError statuError) {
        mOnGetCartItemsCountListener.onFailure(new GenericException(statusCode, statuError));
      }

      @Override
      public void onFailure(Throwable t) {
        mOnGetCartItemsCountListener.onFailure(new GenericException(t));
      }
    });
    return call;
  }
}
