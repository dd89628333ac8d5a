package com.nornetia.ui.event;

import com.nornetia.model.shop.ShopItemsList;

/**
 * Information about the shop cart (null when none).
 */
public class GetCartInfoEvent extends BaseEvent {

    public final ShopItemsList mShopItemsList;


    /**
     * Receivers must handle null, which means there is no cart information.
     */
    public GetCartInfoEvent(ShopItemsList shopItemsList) {
        mShopItemsList = shopItemsList;
    }
}
