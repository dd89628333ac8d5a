/*
 * Carries one server message string under the JSON key message and passes it through a Parcel as a
 * single string.
 */
package com.nornetia.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponseStringMessage implements Parcelable, Serializable {
	
	@SerializedName("message")
	public final String message;
	
	/**
	 * The only declared constructor; message is final, so it is set once from the parcel's next
	 * string.
	 */
	public ResponseStringMessage(Parcel source) {
		this.message = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(message);
	}

	public static final Parcelable.Creator<ResponseStringMessage> CREATOR = new Parcelable.Creator<ResponseStringMessage>() {
		public ResponseStringMessage createFromParcel(Parcel source) {
			return new ResponseStringMessage(source);
		}

		public ResponseStringMessage[] newArray(int size) {
			return new ResponseStringMessage[size];
		}
	};
}
