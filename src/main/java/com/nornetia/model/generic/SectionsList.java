package com.nornetia.model.generic;

/**
 * List made of sections, each holding its own generic items.
 */
public class SectionsList extends GenericItemsList<Section> {
}
