/*
 * Declares the Retrofit requests for the shopping list: a GET whose full URL the caller supplies,
 * plus a PUT and a DELETE on the same food path that check and uncheck one item.
 */
package com.nornetia.network.retrofit;

import com.nornetia.model.shoppinglist.ShoppingList;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Url;

interface RestApiShoppingListMapping {
  @GET
  Call<ShoppingList> getShoppingItemsList(@Url String url);

  @PUT("shoppings/foods/{id}")
  Call<Void> checkShoppingItem(@Path("id") String foodId);

  @DELETE("shoppings/foods/{id}")
  Call<Void> uncheckShoppingItem(@Path("id") String foodId);
}
