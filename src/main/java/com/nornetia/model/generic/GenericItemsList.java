/*
 * A DataList whose elements are limited to GenericItem implementations.
 */
package com.nornetia.model.generic;

import com.nornetia.model.DataList;

public class GenericItemsList<T extends GenericItem> extends DataList<T> {
}
