/*
 * Gives a typed list of sharing users built on the shared DataList container.
 */
package com.nornetia.model.sharing;

import com.nornetia.model.DataList;

public class SharingContentUsersList extends DataList<SharingContentUser> {

}
