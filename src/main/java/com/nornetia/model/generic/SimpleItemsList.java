package com.nornetia.model.generic;

/**
 * Flat list of generic items.
 */
public class SimpleItemsList extends GenericItemsList<GenericItem> {
}
