/*
 * Carries identification data that Gson maps from the keys qrcode, expires_in and size, all kept
 * as raw strings. It can be copied field by field or passed through an Android Parcel, which
 * writes and reads the three strings in one fixed order.
 */
package com.nornetia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Identification implements Parcelable, Serializable {

    @SerializedName("qrcode")
    public String qrcode;

    @SerializedName("expires_in")
    public String expiresIn;

    @SerializedName("size")
    public String size;

    public Identification() {
        // empty
    }

    /**
     * Shallow copy of the three strings; a null argument throws NullPointerException.
     */
    public Identification(Identification identification) {
        qrcode = identification.qrcode;
        expiresIn = identification.expiresIn;
        size = identification.size;
    }

    /**
     * Reads qrcode, expiresIn and size in the order writeToParcel writes them, so the two methods
     * must change together.
     */
    public Identification(Parcel parcel) {
        qrcode = parcel.readString();
        expiresIn = parcel.readString();
        size = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags){
        parcel.writeString(qrcode);
        parcel.writeString(expiresIn);
        parcel.writeString(size);
    }

    /**
     * Lets Android rebuild Identification objects and arrays from a Parcel through the Parcel
     * constructor.
     */
    public static final Creator<Identification> CREATOR = new Creator<Identification>() {

        @Override
        public Identification createFromParcel(Parcel parcel) {
            return new Identification(parcel);
        }

        @Override
        public Identification[] newArray(int size) {
            return new Identification[size];
        }
    };

}
