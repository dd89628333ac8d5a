/*
 * Lists ShoppingListItem entries and can repackage them as a DataList whose total equals the entry
 * count.
 */
package com.nornetia.model.shoppinglist;

import com.nornetia.model.DataList;

import java.util.ArrayList;

public class ShoppingList extends ArrayList<ShoppingListItem> {

    /**
     * Copies the items into a new ShoppingList, so later adds or removes on this list do not
     * change the result. The items themselves are shared. Three entries give a total of 3.
     */
    public DataList<ShoppingListItem> toDataList() {
        DataList dataList = new DataList<ShoppingListItem>();
        dataList.items = new ShoppingList();
        dataList.items.addAll(this);
        dataList.total = this.size();
        return dataList;
    }
}
