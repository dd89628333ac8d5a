/*
 * The common type for list items that can be both parcelled and serialized, plus two key names.
 */
package com.nornetia.model.generic;

import android.os.Parcelable;

import java.io.Serializable;

public interface GenericItem extends Parcelable, Serializable {

    String TYPE = "type";
    String OBJECT = "object";

}
