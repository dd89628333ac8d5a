/*
 * Provides the fixed palette of elastic band colors offered as choices, each pairing a localized
 * name with a color int resolved from resources. getList builds a fresh list on every call, and
 * getDefault returns the same red value that the list holds at index 3.
 */
package com.nornetia.model.exercise;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import com.nornetia.R;

import java.util.ArrayList;

/**
 * Elastic band color choice: a display name and a color value
 */

public class ElasticBandColor implements Parcelable {
  public String name;
  /**
   * Holds a resolved color int, not a resource id, as produced by ContextCompat.getColor in
   * getList.
   */
  public int color_2;

  public ElasticBandColor(String name, int color) {
    this.name = name;
    this.color_2 = color;
  }

  /**
   * Resolves the red band color against the given context, so the result follows that context's
   * resources.
   */
  public static int getDefault(Context context) {
    return ContextCompat.getColor(context, R.color.elastic_band_red);
  }

  /**
   * Returns nine entries in a fixed order: pink, yellow, orange, red, blue, green, black, purple,
   * grey. Index 3 is red, the same value getDefault returns. Because a new list is built on each
   * call, a caller that changes its list does not affect the list any other caller gets.
   */
  public static ArrayList<ElasticBandColor> getList(Context context) {
    ArrayList<ElasticBandColor> arrayList = new ArrayList<>();
    arrayList.add(new ElasticBandColor(context.getString(R.string.pink),
        ContextCompat.getColor(context, R.color.elastic_band_pink)));
    arrayList.add(new ElasticBandColor(context.getString(R.string.yellow),
        ContextCompat.getColor(context, R.color.elastic_band_yellow)));
    arrayList.add(new ElasticBandColor(context.getString(R.string.orange),
        ContextCompat.getColor(context, R.color.elastic_band_orange)));
    arrayList.add(new ElasticBandColor(context.getString(R.string.red),
        ContextCompat.getColor(context, R.color.elastic_band_red)));
    arrayList.add(new ElasticBandColor(context.getString(R.string.blue),
        ContextCompat.getColor(context, R.color.elastic_band_blue)));
    arrayList.add(new ElasticBandColor(context.getString(R.string.green),
        ContextCompat.getColor(context, R.color.elastic_band_green)));
    arrayList.add(new ElasticBandColor(context.getString(R.string.black),
        ContextCompat.getColor(context, R.color.elastic_band_black)));
    arrayList.add(new ElasticBandColor(context.getString(R.string.purple),
        ContextCompat.getColor(context, R.color.elastic_band_purple)));
    arrayList.add(new ElasticBandColor(context.getString(R.string.grey),
        ContextCompat.getColor(context, R.color.elastic_band_grey)));

    return arrayList;
  }

  public ElasticBandColor(ElasticBand band) {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {

  }

  public static final Parcelable.Creator<ElasticBandColor> CREATOR = new Parcelable.Creator<ElasticBandColor>() {
    public ElasticBandColor createFromParcel(Parcel source) {
      return new ElasticBandColor(source);
    }

    public ElasticBandColor[] newArray(int size) {
      return new ElasticBandColor[size];
    }
  };

  public ElasticBandColor(Parcel parcel) {

  }
}
