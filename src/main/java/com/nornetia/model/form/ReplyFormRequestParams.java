/*
 * A Gson body that carries a form's answers as a list of strings under responses.
 */
package com.nornetia.model.form;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ReplyFormRequestParams {

    @SerializedName("responses")
    public ArrayList<String> responses;
}
