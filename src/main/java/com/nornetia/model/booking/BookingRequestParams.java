/*
 * Request body holding one location value, which Gson serializes under the key location.
 */
package com.nornetia.model.booking;

import com.google.gson.annotations.SerializedName;

public class BookingRequestParams {

    @SerializedName("location")
    public String location;

    public BookingRequestParams(String location) {
        this.location = location;
    }
}
