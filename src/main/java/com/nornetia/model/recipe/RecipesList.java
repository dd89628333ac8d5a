package com.nornetia.model.recipe;

import com.nornetia.model.DataList;

/**
 * RecipePreview implementation of {@code DataList}.
 */
public class RecipesList extends DataList<RecipePreview> {
}
