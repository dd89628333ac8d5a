// Stand-in for Firebase Cloud Messaging's RemoteMessage, written for this project: a message made
// from the extras that Firebase delivers it with, read as Firebase reads them.
package com.google.firebase.messaging;

import android.os.Bundle;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * A received message: its sender is the "from" extra; its data are the other string extras, less
 * the ones Firebase reserves for itself ("google." and "gcm." keys, "message_type",
 * "collapse_key").
 */
public class RemoteMessage {

    private final Bundle mBundle;
    private Map<String, String> mData;

    public RemoteMessage(@NonNull Bundle bundle) {
        mBundle = bundle;
    }

    @Nullable
    public String getFrom() {
        return mBundle.getString("from");
    }

    @NonNull
    public Map<String, String> getData() {
        if (mData == null) {
            Map<String, String> data = new ArrayMap<>();
            for (String key : mBundle.keySet()) {
                Object value = mBundle.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                    data.put(key, (String) value);
                }
            }
            mData = data;
        }
        return mData;
    }
}
