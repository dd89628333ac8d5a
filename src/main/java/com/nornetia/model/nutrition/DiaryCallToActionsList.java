/*
 * Wraps the call-to-action items from the items JSON array as a DietPreviewItem and parcels them
 * after the base class's own fields.
 */
package com.nornetia.model.nutrition;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.generic.ItemCallToAction;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DiaryCallToActionsList extends DietPreviewItem {

	@SerializedName("items")
	public ArrayList<ItemCallToAction> ctas;

	public DiaryCallToActionsList() {
		super();
	}

	/**
	 * Copies only the base-class state; ctas is left null on the copy.
	 */
	public DiaryCallToActionsList(DiaryCallToActionsList diaryCallToActionsList) {
		super(diaryCallToActionsList);
	}

	public static final Parcelable.Creator<DiaryCallToActionsList> CREATOR = new Parcelable.Creator<DiaryCallToActionsList>() {
		public DiaryCallToActionsList createFromParcel(Parcel in) {
			return new DiaryCallToActionsList(in);
		}

		public DiaryCallToActionsList[] newArray(int size) {
			return new DiaryCallToActionsList[size];
		}
	};

	public DiaryCallToActionsList(Parcel in) {
		super(in);

		// readList appends into an existing list, so the list is created first. The read comes
		// after super(in), matching the order writeToParcel uses.
		this.ctas = new ArrayList<>();
		in.readList(this.ctas, ItemCallToAction.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeList(this.ctas);
	}

	@Override
	public int describeContents() {
		return 0;
	}

}
