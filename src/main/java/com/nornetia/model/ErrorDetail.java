package com.nornetia.model;

import com.google.gson.annotations.SerializedName;

/**
 * One error of a StatusError: the field in error, the error code and its message.
 */
public class ErrorDetail {

    /**
     * Any field absent from the JSON stays null.
     */
    @SerializedName("field")
    public String field;

    @SerializedName("code")
    public String code;

    @SerializedName("message")
    public String message;
}
