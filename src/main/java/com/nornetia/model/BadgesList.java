/*
 * DataList specialised to Badge items, adding no members of its own.
 */
package com.nornetia.model;

public class BadgesList extends DataList<Badge> {
}
