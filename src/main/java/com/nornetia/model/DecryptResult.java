/*
 * Holds the reply of a decrypt operation: the provider, the action, the decrypted string and a
 * nested parameter object. Gson fills it by the @SerializedName keys, and toJson() writes it back
 * with those same keys. The Parcel constructor reads the four fields in the order writeToParcel()
 * writes them.
 */
package com.nornetia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.generic.GenericItem;
import com.nornetia.util.GsonUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DecryptResult implements Parcelable, Serializable, GenericItem {
    @SerializedName(value = "provider") public String provider;
    @SerializedName(value = "action") public String action;
    @SerializedName(value = "decrypted_string") public String decryptedString;
    @SerializedName(value = "params") public DecryptResultParam params;

    public String toJson() {
        // Uses the builder configured in GsonUtils, so the output uses the same keys as the input.
        return GsonUtils.createGsonBuilder(false).toJson(this);
    }

    public DecryptResult() {
    }

    public DecryptResult(Parcel in) {
        provider = in.readString();
        action = in.readString();
        decryptedString = in.readString();
        // The nested params object is read with its own class loader; writeParcelable() also
        // accepts a null params.
        params = in.readParcelable(DecryptResultParam.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(provider);
        dest.writeString(action);
        dest.writeString(decryptedString);
        dest.writeParcelable(params, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DecryptResult> CREATOR = new Creator<DecryptResult>() {
        @Override
        public DecryptResult createFromParcel(Parcel in) {
            return new DecryptResult(in);
        }

        @Override
        public DecryptResult[] newArray(int size) {
            return new DecryptResult[size];
        }
    };
}
