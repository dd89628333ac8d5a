/*
 * Contract for diary day entries: parcelable items that each supply a title.
 */
package com.nornetia.model.diary;

import android.os.Parcelable;

public interface DiaryDayContent extends Parcelable {

    public static final String TYPE = "object";

    public String getTitle();
}
