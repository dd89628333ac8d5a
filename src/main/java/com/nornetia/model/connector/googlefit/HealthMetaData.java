/*
 * Copies a record id and the package name of its data origin out of a Health Connect Metadata
 * object into serializable strings for JSON.
 */
package com.nornetia.model.connector.googlefit;

import androidx.health.connect.client.records.metadata.Metadata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HealthMetaData  implements Serializable {

    @SerializedName("id")
    public String id;

    @SerializedName("origin")
    public String origin;

    public HealthMetaData(Metadata metadata) {
        // A null metadata leaves both id and origin null.
        if (metadata != null) {
            id = metadata.getId();
            origin = metadata.getDataOrigin().getPackageName();
        }
    }

}
