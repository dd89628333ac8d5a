/*
 * Declares the shop endpoints as listener-based calls that each return an Object handle. The
 * listener gets either the parsed reply or a GenericException. Item lists come paged, with a
 * Pagination next to the list. The five cart and discount-code writes all answer with a ResultCode
 * together with a ShopItemsList typed to ShopItem, so the outcome and the item list arrive in the
 * same callback.
 */
package com.nornetia.network;

import com.nornetia.model.shop.ShopCartInfo;
import com.nornetia.model.shop.ShopClubsList;
import com.nornetia.model.shop.ShopItem;
import com.nornetia.model.shop.ShopItemPreview;
import com.nornetia.model.shop.ShopItemsList;
import com.nornetia.network.error.GenericException;

/**
 * Describes the API service endpoints of the shops: items, carts and discount codes
 */
public interface RestApiShop extends RestApiBase {

    Object getShopClubs(OnGetShopClubsListener onGetShopClubsListener);

    interface OnGetShopClubsListener {
        void onResult(ShopClubsList shopClubsList);

        void onFailure(GenericException exception);
    }

    /**
     * Paged fetch from the given url; an overload below takes a shopId as well and reports through
     * the same listener.
     */
    Object getShopItems(OnGetShopItemsListener onGetShopItemsListener, String url);

    interface OnGetShopItemsListener {
        void onResult(Pagination pagination, ShopItemsList shopItemsList);

        void onFailure(GenericException exception);
    }

    Object getShopItems(OnGetShopItemsListener onGetShopItemsListener, String url, String shopId);

    Object addDiscountCode(OnAddDiscountCodeListener onAddDiscountCodeListener, String url, String code);

    interface OnAddDiscountCodeListener {
        /**
         * Unlike the getShopItems listener, which takes a ShopItemsList with no type argument, the
         * write listeners take it typed to ShopItem.
         */
        void onResult(ResultCode code, ShopItemsList<ShopItem> mShopItemsList);

        void onFailure(GenericException exception);
    }

    Object deleteDiscountCode(OnDeleteDiscountCodeListener onDeleteDiscountCodeListener, String url, String code);

    interface OnDeleteDiscountCodeListener {
        void onResult(ResultCode code, ShopItemsList<ShopItem> mShopItemsList);

        void onFailure(GenericException exception);
    }

    Object addCartItem(OnAddCartItemListener onAddCartItemListener, String url, ShopItemPreview shopItemPreview);

    interface OnAddCartItemListener {
        void onResult(ResultCode code, ShopItemsList<ShopItem> mShopItemsList);

        void onFailure(GenericException exception);
    }

    Object deleteCartItem(OnDeleteCartItemListener onDeleteCartItemListener, String url, ShopItemPreview shopItemPreview);

    interface OnDeleteCartItemListener {
        void onResult(ResultCode code, ShopItemsList<ShopItem> mShopItemsList);

        void onFailure(GenericException exception);
    }

    /**
     * Same shape as adding and deleting: the ShopItemPreview names the item, and the reply is a
     * ResultCode with an item list; here the URL parameter is named baseUrl.
     */
    Object updateCartItem(OnUpdateCartItemListener onUpdateCartItemListener, String baseUrl, ShopItemPreview shopItemPreview);

    interface OnUpdateCartItemListener {
        void onResult(ResultCode code, ShopItemsList<ShopItem> mShopItemsList);

        void onFailure(GenericException exception);
    }

    /**
     * Replies with a ShopCartInfo rather than an item list, so no ResultCode or Pagination comes
     * with it.
     */
    Object getCartItemsCount(OnGetCartItemsCountListener onGetCartItemsCountListener, String baseUrl);

    interface OnGetCartItemsCountListener {
        void onResult(ShopCartInfo info);

        void onFailure(GenericException exception);
    }
}

