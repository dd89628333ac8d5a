/*
 * Extends the login body with a first name, a last name and a referrer. Gson serializes them under
 * the keys shown, and they are parcelled after the parent's fields.
 */
package com.nornetia.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the signup call: the login data plus the names of the new account and the install
 * referrer.
 */
public class UserSignup extends UserLogin {

    @SerializedName("firstname")
    public String firstname;

    @SerializedName("lastname")
    public String lastname;

    @SerializedName("referrer")
    public String referrer;

    public UserSignup() {
    }

    /**
     * super(in) must run first because writeToParcel writes the parent fields before the three
     * strings. The three reads then follow the same order as the writes, and changing the order on
     * either side shifts every later value.
     */
    public UserSignup(Parcel in) {
        super(in);
        firstname = in.readString();
        lastname = in.readString();
        referrer = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(referrer);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A CREATOR declared here, so that unparcelling through this class rebuilds a UserSignup that
     * includes the three extra fields.
     */
    public static final Parcelable.Creator<UserSignup> CREATOR = new Parcelable.Creator<UserSignup>() {
        public UserSignup createFromParcel(Parcel in) {
            return new UserSignup(in);
        }

        public UserSignup[] newArray(int size) {
            return new UserSignup[size];
        }
    };
}
