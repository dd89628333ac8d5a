/*
 * Holds a list of GallerySet entries and parcels them after whatever the DataList superclass
 * writes, reading them back in the same order.
 */
package com.nornetia.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.DataList;

import java.util.ArrayList;

public class GallerySetsList extends DataList<GallerySet>{
    
    public GallerySetsList(){
    	super();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	// The superclass data goes first because the Parcel constructor calls super(source) before
    	// reading items.
    	super.writeToParcel(dest, flags);
    	
        dest.writeList(items);
    }

    
    public GallerySetsList(Parcel source){
    	super(source);
    	
    	// items is replaced with a fresh list, so it is non-null after unparceling.
    	items = new ArrayList<GallerySet>();
    	source.readList(items, GallerySet.class.getClassLoader());
    }

	public static final Parcelable.Creator<GallerySetsList> CREATOR = new Parcelable.Creator<GallerySetsList>() {
		public GallerySetsList createFromParcel(Parcel source) {
			return new GallerySetsList(source);
		}

		public GallerySetsList[] newArray(int size) {
			return new GallerySetsList[size];
		}
	};
}
