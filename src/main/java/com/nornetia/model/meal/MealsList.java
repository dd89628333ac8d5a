/*
 * Fixes DataList's item type to MealPreview and adds no members.
 */
package com.nornetia.model.meal;

import com.nornetia.model.DataList;

public class MealsList extends DataList<MealPreview>
{
}
