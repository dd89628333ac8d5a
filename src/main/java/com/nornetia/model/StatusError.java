package com.nornetia.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Body of an error answer of the server: a message and, for a form, one detail per field in
 * error.
 */
public class StatusError {

    @SerializedName("message")
    public String message;

    /**
     * Null when the answer has no errors key, as Gson leaves it.
     */
    @SerializedName("errors")
    public ArrayList<ErrorDetail> errors;
}
