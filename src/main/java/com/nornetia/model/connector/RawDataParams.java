/*
 * Carries a URL and a connector id, mapped from the JSON keys url and connector_id, for Gson, Java
 * serialization and Parcel transport. The Parcel form written by writeToParcel and read by the
 * Parcel constructor holds only the url string.
 */
package com.nornetia.model.connector;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RawDataParams implements Parcelable, Serializable {

	@SerializedName("url")
    public String url;

	@SerializedName("connector_id")
	public String connectorId;
	
	public RawDataParams() {
		
	}
	
	/**
	 * connectorId stays null with this constructor.
	 */
	public RawDataParams(String url) {
		this.url = url;
	}

	public RawDataParams(String url, String connectorId) {
		this.url = url;
		this.connectorId = connectorId;
	}

	public RawDataParams(final RawDataParams src) {
		url = src.url;
	}

	public RawDataParams(Parcel in) {
		url = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<RawDataParams> CREATOR = new Creator<RawDataParams>() {
		@Override
		public RawDataParams createFromParcel(Parcel in) {
			return new RawDataParams(in);
		}

		@Override
		public RawDataParams[] newArray(int size) {
			return new RawDataParams[size];
		}
	};

}
