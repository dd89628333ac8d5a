package com.nornetia.model;

/**
 * Photo implementation of {@code DataList}.
 */
public class PhotosList extends DataList<Photo> {
}
