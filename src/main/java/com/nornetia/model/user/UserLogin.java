/*
 * Login request body. Gson sends the fields under their JSON keys, and a Parcel carries all eight
 * strings, nulls included, in one fixed order. Which fields are filled depends on the kind of
 * login the caller makes.
 */
package com.nornetia.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the login calls: either email and password, or a provider's uid and access token, or a
 * confirmation token alone.
 */
public class UserLogin implements Parcelable {

    @SerializedName("email")
    public String email;

    @SerializedName("password")
    public String password;

    @SerializedName("provider")
    public String provider;

    @SerializedName("uid")
    public String uid;

    @SerializedName("access_token")
    public String accessToken;

    /**
     * Kept as the string received and not parsed here.
     */
    @SerializedName("expires_at")
    public String expiresAt;

    @SerializedName("device_id")
    public String deviceId;

    @SerializedName("confirm_token")
    public String confirmToken;

    public UserLogin() {
    }

    /**
     * Reads the eight strings in exactly the order writeToParcel writes them. Reordering either
     * side alone shifts every later field into the wrong member.
     */
    public UserLogin(Parcel in) {
        email = in.readString();
        password = in.readString();
        provider = in.readString();
        uid = in.readString();
        accessToken = in.readString();
        expiresAt = in.readString();
        deviceId = in.readString();
        confirmToken = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout the reading constructor expects.
        dest.writeString(email);
        dest.writeString(password);
        dest.writeString(provider);
        dest.writeString(uid);
        dest.writeString(accessToken);
        dest.writeString(expiresAt);
        dest.writeString(deviceId);
        dest.writeString(confirmToken);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UserLogin> CREATOR = new Parcelable.Creator<UserLogin>() {
        public UserLogin createFromParcel(Parcel in) {
            return new UserLogin(in);
        }

        public UserLogin[] newArray(int size) {
            return new UserLogin[size];
        }
    };
}
