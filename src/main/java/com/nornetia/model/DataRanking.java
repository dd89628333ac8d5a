/*
 * Ranking rows must be Parcelable and Serializable and expose their data through getData().
 */
package com.nornetia.model;

import android.os.Parcelable;

import java.io.Serializable;

public interface DataRanking extends Parcelable, Serializable {
    DataRanking getData();
}
