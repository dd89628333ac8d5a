/*
 * Declares the shopping-list endpoints: one reads the list between the from and to bounds, both
 * passed as strings, and the other sends one food id with a boolean check state and answers with a
 * ResultCode.
 */
package com.nornetia.network;

import com.nornetia.model.shoppinglist.ShoppingList;
import com.nornetia.network.error.GenericException;

/**
 * Describes the API service endpoints of the shopping list
 */
public interface RestApiShoppingList extends RestApiBase {

    Object getShoppingItemsList(OnGetShoppingItemsListListener onGetShoppingItemsListListener, String from, String to);

    interface OnGetShoppingItemsListListener {
        void onResult(ShoppingList result);

        void onFailure(GenericException exception);
    }

    Object setShoppingItem(OnSetShoppingItemListener onSetShoppingItemListener, String foodId, boolean checkState);

    interface OnSetShoppingItemListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }
}

