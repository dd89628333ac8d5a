// Stand-in for MPAndroidChart's Entry, written for this project (see charts.LineChart).
package com.github.mikephil.charting.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One point of a chart: its x and y values and an optional object carried along (e.g. what a
 * marker shows for it). The object is kept through a Parcel only when it is Parcelable.
 */
public class Entry implements Parcelable {
    private final float mX;
    private final float mY;
    private final Object mData;

    public Entry(float x, float y) {
        this(x, y, null);
    }

    public Entry(float x, float y, Object data) {
        mX = x;
        mY = y;
        mData = data;
    }

    protected Entry(Parcel in) {
        mX = in.readFloat();
        mY = in.readFloat();
        mData = in.readInt() == 1 ? in.readParcelable(Entry.class.getClassLoader()) : null;
    }

    public static final Creator<Entry> CREATOR = new Creator<Entry>() {
        @Override
        public Entry createFromParcel(Parcel in) {
            return new Entry(in);
        }

        @Override
        public Entry[] newArray(int size) {
            return new Entry[size];
        }
    };

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public Object getData() {
        return mData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mX);
        dest.writeFloat(mY);
        if (mData instanceof Parcelable) {
            dest.writeInt(1);
            dest.writeParcelable((Parcelable) mData, flags);
        } else {
            // Data that is not Parcelable is silently dropped in this stub; MPAndroidChart throws
            // a ParcelFormatException for it.
            dest.writeInt(0);
        }
    }

    @Override
    public String toString() {
        return "Entry, x: " + mX + " y: " + mY;
    }
}
