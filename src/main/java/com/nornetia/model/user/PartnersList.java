/*
 * A DataList of Partner entries that adds no members of its own.
 */
package com.nornetia.model.user;

import com.nornetia.model.DataList;

public class PartnersList extends DataList<Partner> {
	
}
