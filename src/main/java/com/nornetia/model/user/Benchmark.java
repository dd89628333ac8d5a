/*
 * A named benchmark result whose value stays the server's string. It appends two strings to
 * BaseModel's parcel data, written after the base fields and read back in that same order.
 */
package com.nornetia.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.BaseModel;
import com.google.gson.annotations.SerializedName;

/**
 * A result of a benchmark exercise shown on the profile.
 */
public class Benchmark extends BaseModel {
    @SerializedName("name")
    public String name;
    @SerializedName("value")
    public String value;

    public Benchmark() {
    }

    public Benchmark(Benchmark source) {
        super(source);
        this.name = source.name;
        this.value = source.value;
    }

    /**
     * super(in) must run first because writeToParcel writes the base fields before name and value.
     */
    public Benchmark(Parcel in) {
        super(in);
        this.name = in.readString();
        this.value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(value);
    }

    public static final Parcelable.Creator<Benchmark> CREATOR = new Parcelable.Creator<Benchmark>() {
        public Benchmark createFromParcel(Parcel in) {
            return new Benchmark(in);
        }

        public Benchmark[] newArray(int size) {
            return new Benchmark[size];
        }
    };
}

