/*
 * One health record of a given type, spanning start to end as long values, with its list of
 * HealthDataField entries, all mapped by Gson.
 */
package com.nornetia.model.connector.googlefit;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class HealthDataPoint implements Serializable {

    @SerializedName("type")
    public String type;

    @SerializedName("start")
    public long start;

    @SerializedName("end")
    public long end;

    @SerializedName("fields")
    public ArrayList<HealthDataField> fields;

}
