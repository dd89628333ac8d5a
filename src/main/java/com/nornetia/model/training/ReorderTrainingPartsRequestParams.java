/*
 * Gson request body holding one list of id strings under the JSON key "id".
 */
package com.nornetia.model.training;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ReorderTrainingPartsRequestParams {

    @SerializedName("id")
    public ArrayList<String> id;

}
