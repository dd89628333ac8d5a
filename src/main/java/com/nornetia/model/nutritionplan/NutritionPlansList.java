package com.nornetia.model.nutritionplan;

import com.nornetia.model.DataList;

/**
 * NutritionPlanPreview implementation of {@code DataList}.
 */
public class NutritionPlansList extends DataList<NutritionPlanPreview> {
}
