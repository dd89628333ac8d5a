/*
 * Describes one menu entry with a caption, an icon image, an action string and an integer id,
 * filled by Gson and passed as a Parcelable. It also serves as an item of
 * ListBottomSheetDialogFragment: getValue hands back the id and toString supplies the caption.
 * Equality compares icon, action and caption only.
 */
package com.nornetia.model.setup;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Image;
import com.nornetia.ui.dialog.ListBottomSheetDialogFragment;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EnterMenu implements Parcelable, Serializable, ListBottomSheetDialogFragment.BaseItemAction {

	@Override
	public boolean equals(Object o) {
		if (o == null) return false;
		
		if (icon == null && ((EnterMenu) o).icon != null) return false;
		if (icon != null && ((EnterMenu) o).icon == null) return false;
		if (icon != null && !icon .equals(((EnterMenu) o).icon)) return false;
		
		if (!StringUtils.equals(action, ((EnterMenu) o).action)) return false;
		if (!StringUtils.equals(caption, ((EnterMenu) o).caption)) return false;
		
		return true;
	}
	
	/**
	 * Set from HelpUtils.generateUniqueInteger in the no-arg constructor and restored from the
	 * parcel otherwise. Gson uses the no-arg constructor and then sets fields, so an id in the
	 * JSON replaces the generated value.
	 */
	@SerializedName("id")
	public int id;
	
	@SerializedName("caption")
	public String caption;

	@SerializedName("icon")
	public Image icon;

	@SerializedName("action")
	public String action;
	
	// Constructors
	public EnterMenu() {
		id = HelpUtils.generateUniqueInteger();
	}

	/**
	 * Reads id, caption, icon and action in the exact order writeToParcel writes them. The icon is
	 * rebuilt with Image's class loader.
	 */
	public EnterMenu(Parcel source) {
		id = source.readInt();
		caption = source.readString();
		icon = source.readParcelable(Image.class.getClassLoader());
		action = source.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(caption);
		dest.writeParcelable(icon, flags);
		dest.writeString(action);
	}

	public static final Parcelable.Creator<EnterMenu> CREATOR = new Parcelable.Creator<EnterMenu>() {
		public EnterMenu createFromParcel(Parcel source) {
			return new EnterMenu(source);
		}

		public EnterMenu[] newArray(int size) {
			return new EnterMenu[size];
		}
	};

	@Override
	public String toString() {
		return caption;
	}

	@Override
	public int getValue() {
		return id;
	}

	@Override
	public boolean isCheckBox() {
		return false;
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	/**
	 * These items are never checkboxes and return -1 in place of a drawable resource id.
	 */
	@Override
	public int getIconResId() {
		return -1;
	}
	
}
