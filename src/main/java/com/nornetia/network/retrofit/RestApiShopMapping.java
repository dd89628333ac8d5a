/*
 * Declares the shop endpoints: the club list, items and categories by URL, and the cart's
 * discounts, items and counter. Every cart change answers with a ShopItemsList of ShopItem, while
 * the counter answers with a ShopCartInfo. Items are added with POST and changed with PATCH on the
 * item's own path.
 */
package com.nornetia.network.retrofit;

import com.nornetia.model.shop.SetCartItemParams;
import com.nornetia.model.shop.ShopCartInfo;
import com.nornetia.model.shop.ShopCategory;
import com.nornetia.model.shop.ShopClubsList;
import com.nornetia.model.shop.ShopItem;
import com.nornetia.model.shop.ShopItemsList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

/**
 * Retrofit declarations for the shop endpoints. Cart calls take the shop (club) id that the cart
 * jobs carry; item and discount ids are appended to its cart path as path segments.
 */
interface RestApiShopMapping {

    @GET("shops/clubs")
    Call<ShopClubsList> getShopClubs();

    /**
     * The caller gives the whole URL; Retrofit resolves a relative one against the base URL and
     * uses an absolute one as it is.
     */
    @GET
    Call<ShopItemsList<ShopItem>> getShopItems(@Url String url);

    @GET
    Call<ShopItemsList<ShopCategory>> getShopCategories(@Url String url);

    @POST("shops/{shop}/carts/discounts")
    Call<ShopItemsList<ShopItem>> addDiscountCode(@Path("shop") String shopId, @Body SetCartItemParams params);

    /**
     * The code is a non-encoded path value, so Retrofit percent-encodes characters such as spaces
     * in it.
     */
    @DELETE("shops/{shop}/carts/discounts/{code}")
    Call<ShopItemsList<ShopItem>> deleteDiscountCode(@Path("shop") String shopId, @Path("code") String code);

    @POST("shops/{shop}/carts/items")
    Call<ShopItemsList<ShopItem>> addCartItem(@Path("shop") String shopId, @Body SetCartItemParams params);

    @DELETE("shops/{shop}/carts/items/{id}")
    Call<ShopItemsList<ShopItem>> deleteCartItem(@Path("shop") String shopId, @Path("id") String itemId);

    @PATCH("shops/{shop}/carts/items/{id}")
    Call<ShopItemsList<ShopItem>> updateCartItem(@Path("shop") String shopId, @Path("id") String itemId, @Body SetCartItemParams params);

    @GET("shops/{shop}/carts/info")
    Call<ShopCartInfo> getCartItemsCount(@Path("shop") String shopId);
}
