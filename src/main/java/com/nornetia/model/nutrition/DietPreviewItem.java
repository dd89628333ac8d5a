/*
 * An abstract BaseModel base for diet preview entries; its constructors only forward to BaseModel,
 * and TYPE holds the key string "type".
 */
package com.nornetia.model.nutrition;

import android.os.Parcel;

import com.nornetia.model.BaseModel;

public abstract class DietPreviewItem extends BaseModel {

    public final static String TYPE = "type";

    public DietPreviewItem() {
        super();
    }

    public DietPreviewItem(DietPreviewItem another) {
        super(another);
    }

    public DietPreviewItem(Parcel in) {
        super(in);
    }
}
