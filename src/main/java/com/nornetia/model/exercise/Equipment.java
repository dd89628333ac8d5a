/*
 * Models exercise equipment with a name, tag id, optional weight, accepted value types and
 * pictures, shown as a CustomTagGroup tag. The value types decide whether it is editable and
 * whether it takes a weight. In a Parcel the value types travel as a count followed by one integer
 * per type.
 */
package com.nornetia.model.exercise;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.BaseModel;
import com.nornetia.model.Image;
import com.nornetia.model.training.ElementValueType;
import com.nornetia.ui.widget.CustomTagGroup;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Equipment extends BaseModel implements CustomTagGroup.Tag {
  @SerializedName("weight")
  private String weight;

  @SerializedName("name")
  public String name;

  @SerializedName("tag_id")
  public int tagId;

  @SerializedName("values_type")
  private ArrayList<ElementValueType> valuesType;

  @SerializedName("picture")
  public ArrayList<Image> picture;

  /**
   * True for any non-empty list of value types, whatever the types are.
   */
  public boolean isEditable() {
    return valuesType != null && valuesType.size() > 0;
  }

  /**
   * Returns on the first WEIGHT or BAND entry; a null list, an empty list or one holding only
   * other types gives false.
   */
  public boolean isWeight() {
    if (valuesType != null && valuesType.size() > 0) {
      for (ElementValueType valueType : valuesType) {
        if (valueType == ElementValueType.WEIGHT || valueType == ElementValueType.BAND)
          return true;
      }
    }
    return false;
  }

  @Override
  public String getText() {
    return name;
  }

  @Override
  public boolean isChecked() {
    return false;
  }

  @Override
  public void checked(boolean checked) {
  }

  /**
   * All four custom color getters return Integer.MAX_VALUE instead of a resolved color.
   */
  @Override
  public int getCustomBackgroundColor() {
    return Integer.MAX_VALUE;
  }

  @Override
  public int getCustomPressedBackgroundColor() {
    return Integer.MAX_VALUE;
  }

  @Override
  public int getCustomTextColor() {
    return Integer.MAX_VALUE;
  }

  @Override
  public int getCustomPressedTextColor() {
    return Integer.MAX_VALUE;
  }

  public String getName() {
    return name;
  }

  public Equipment() {
  }

  public Equipment(int tagId) {
    this.tagId = tagId;
  }

  /**
   * Value types go into a new list of the same enum constants, pictures are copied one by one
   * through the Image copy constructor, and a null list stays null.
   */
  public Equipment(Equipment model) {
    super(model);
    weight = model.weight;
    name = model.name;
    tagId = model.tagId;
    if (model.valuesType != null) {
      valuesType = new ArrayList<>();
      valuesType.addAll(model.valuesType);
    }

    if (model.picture != null) {
      picture = new ArrayList<>();
      for (Image image : model.picture) {
        picture.add(new Image(image));
      }
    }
  }

  public static final Parcelable.Creator<Equipment> CREATOR = new Parcelable.Creator<Equipment>() {
    public Equipment createFromParcel(Parcel source) {
      return new Equipment(source);
    }

    public Equipment[] newArray(int size) {
      return new Equipment[size];
    }
  };

  public Equipment(Parcel parcel) {
    super(parcel);
    weight = parcel.readString();
    name = parcel.readString();
    tagId = parcel.readInt();
    int size = parcel.readInt();
    // After reading, both lists are never null, so a null valuesType, written as count 0, comes
    // back empty.
    valuesType = new ArrayList<>();
    for (int i = 0; i < size; i++) {
      valuesType.add(ElementValueType.fromInteger(parcel.readInt()));
    }
    picture = new ArrayList<>();
    parcel.readList(picture, Image.class.getClassLoader());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(weight);
    dest.writeString(name);
    dest.writeInt(tagId);
    // The count must come before the type integers because the Parcel constructor reads it first
    // to know how many follow.
    dest.writeInt(valuesType != null ? valuesType.size() : 0);
    if (valuesType != null && valuesType.size() > 0) {
      for (ElementValueType type : valuesType) {
        dest.writeInt(type.getValue());
      }
    }
    dest.writeList(picture);
  }


}
