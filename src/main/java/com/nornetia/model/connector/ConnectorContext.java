/*
 * Wraps a single token string, mapped from the JSON key token, so it can be passed in a Parcel,
 * sent through Java serialization or copied from another instance. The Parcel form is just that
 * one string, written by writeToParcel and read back by the Parcel constructor.
 */
package com.nornetia.model.connector;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConnectorContext implements Parcelable, Serializable {

    @SerializedName("token")
    public String token;

    public ConnectorContext() {

    }

    public ConnectorContext(String token) {
        this.token = token;
    }

    /**
     * The copy shares the same immutable token string with src. src must not be null.
     */
    public ConnectorContext(final ConnectorContext src) {
        this.token = src.token;
    }

    public ConnectorContext(Parcel in) {
        token = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ConnectorContext> CREATOR = new Creator<ConnectorContext>() {
        @Override
        public ConnectorContext createFromParcel(Parcel in) {
            return new ConnectorContext(in);
        }

        @Override
        public ConnectorContext[] newArray(int size) {
            return new ConnectorContext[size];
        }
    };
}
