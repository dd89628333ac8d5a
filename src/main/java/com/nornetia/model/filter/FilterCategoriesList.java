/*
 * A named ArrayList type for FilterCategory entries that adds no behaviour.
 */
package com.nornetia.model.filter;

import java.util.ArrayList;

public class FilterCategoriesList extends ArrayList<FilterCategory> {
}
