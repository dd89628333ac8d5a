/*
 * Names ShopDataList for shop items and adds no members, so it behaves exactly like its parent for
 * any element type.
 */
package com.nornetia.model.shop;

public class ShopItemsList<T> extends ShopDataList<T> {
}
