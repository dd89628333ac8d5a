/*
 * Models an elastic band with name, description, color and weight strings on top of the base
 * model's id. It supports copying, equality by those four fields after the base check, and Parcel
 * transfer, where the base part comes first and the reader must follow the writer's field order.
 */
package com.nornetia.model.exercise;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nornetia.model.BaseModel;
import com.nornetia.util.StringUtils;
import com.google.gson.annotations.SerializedName;

/**
 * Handles elastic band information
 */

public class ElasticBand extends BaseModel {

  @SerializedName("name")
  public String name;

  @SerializedName("description")
  public String description;

  @SerializedName("color")
  public String color;

  @SerializedName("weight")
  public String weight;


  /**
   * Formats the numeric id from the base model as a decimal string, so an id of 42 gives "42".
   */
  public String getId() {
    return Long.toString(id);
  }

  /**
   * A null or empty id is rejected before comparing, so it never matches; otherwise "42" matches
   * only a band whose getId() returns "42".
   */
  public boolean matchById(String id) {
    return !TextUtils.isEmpty(id) && StringUtils.equals(getId(), id);
  }

  public ElasticBand() {
  }

  public ElasticBand(ElasticBand model) {
    super(model);
    name = model.name;
    description = model.description;
    color = model.color;
    weight = model.weight;
  }

  @Override
  public boolean equals(Object o) {
    if (!super.equals(o)) return false;
    // The cast runs only after super.equals has returned true for this object.
    ElasticBand elasticBand = (ElasticBand) o;

    if (!StringUtils.equals(this.name, elasticBand.name))
      return false;
    if (!StringUtils.equals(this.description, elasticBand.description))
      return false;
    if (!StringUtils.equals(this.weight, elasticBand.weight))
      return false;
    if (!StringUtils.equals(this.color, elasticBand.color))
      return false;
    return true;
  }

  public static final Parcelable.Creator<ElasticBand> CREATOR = new Parcelable.Creator<ElasticBand>() {
    public ElasticBand createFromParcel(Parcel source) {
      return new ElasticBand(source);
    }

    public ElasticBand[] newArray(int size) {
      return new ElasticBand[size];
    }
  };

  public ElasticBand(Parcel parcel) {
    super(parcel);
    // Fields are read as name, description, color, weight, the same order writeToParcel uses;
    // reordering one side alone would put values into the wrong fields.
    name = parcel.readString();
    description = parcel.readString();
    color = parcel.readString();
    weight = parcel.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(name);
    dest.writeString(description);
    dest.writeString(color);
    dest.writeString(weight);
  }
}
