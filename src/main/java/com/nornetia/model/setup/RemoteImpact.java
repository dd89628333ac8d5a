/*
 * Records two on/off flags as bits in a single int, mMask, which is the only state written to the
 * parcel. reboot and navBarColors set their bits, rebootEnabled and navBarColorsEnabled test them,
 * and reset clears both.
 */
package com.nornetia.model.setup;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class RemoteImpact implements Parcelable, Serializable {
	
	/**
	 * For example, reboot() followed by navBarColors() gives 0x1 | 0x2 = 3, so both checks return
	 * true. reset() brings it back to 0.
	 */
	private int mMask = 0;
	
	private final int REBOOT_MASK = 0x1;
	private final int NAVBAR_COLORS_MASK = 0x2;
	
	// Constructors
	public RemoteImpact() {}

	public RemoteImpact(Parcel source) {
		mMask = source.readInt();
	}
	
	public void reset() {
		mMask = 0;
	}
	public void reboot() {
		mMask |= REBOOT_MASK;
	}
	
	public void navBarColors() {
		mMask |= NAVBAR_COLORS_MASK;
	}
	
	public boolean rebootEnabled() {
		return (mMask & REBOOT_MASK) == REBOOT_MASK;
	}
	
	public boolean navBarColorsEnabled() {
		return (mMask & NAVBAR_COLORS_MASK) == NAVBAR_COLORS_MASK;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mMask);
	}

	public static final Parcelable.Creator<RemoteImpact> CREATOR = new Parcelable.Creator<RemoteImpact>() {
		public RemoteImpact createFromParcel(Parcel source) {
			return new RemoteImpact(source);
		}

		public RemoteImpact[] newArray(int size) {
			return new RemoteImpact[size];
		}
	};
	
}
