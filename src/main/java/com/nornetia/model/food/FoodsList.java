/*
 * A DataList of FoodPreview entries that adds no members of its own.
 */
package com.nornetia.model.food;

import com.nornetia.model.DataList;

public class FoodsList extends DataList<FoodPreview> {
}
