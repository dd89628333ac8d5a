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
 * Retrofit declarations for the shop endpoints. Cart calls take the cart URL built by
 * RestApiShopRetrofit.getCartUrl(); item and discount ids are appended to it as path segments.
 */
interface RestApiShopMapping {

    @GET("shops/clubs")
    Call<ShopClubsList> getShopClubs();

    /**
     * The caller builds the full URL, including any paging.
     */
    @GET
    Call<ShopItemsList<ShopItem>> getShopItems(@Url String url);

    @GET
    Call<ShopItemsList<ShopCategory>> getShopCategories(@Url String url);

    @POST("{cart}/discounts")
    Call<ShopItemsList<ShopItem>> addDiscountCode(@Path(value = "cart", encoded = true) String cartUrl, @Body SetCartItemParams params);

    @DELETE("{cart}/discounts/{code}")
    Call<ShopItemsList<ShopItem>> deleteDiscountCode(@Path(value = "cart", encoded = true) String cartUrl, @Path("code") String code);

    @POST("{cart}/items")
    Call<ShopItemsList<ShopItem>> addCartItem(@Path(value = "cart", encoded = true) String cartUrl, @Body SetCartItemParams params);

    @DELETE("{cart}/items/{id}")
    Call<ShopItemsList<ShopItem>> deleteCartItem(@Path(value = "cart", encoded = true) String cartUrl, @Path("id") String itemId);

    @PATCH("{cart}/items/{id}")
    Call<ShopItemsList<ShopItem>> updateCartItem(@Path(value = "cart", encoded = true) String cartUrl, @Path("id") String itemId, @Body SetCartItemParams params);

    @GET("{cart}/info")
    Call<ShopCartInfo> getCartItemsCount(@Path(value = "cart", encoded = true) String cartUrl);
}
