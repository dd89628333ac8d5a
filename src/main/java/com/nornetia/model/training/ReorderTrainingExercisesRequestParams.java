/*
 * Gson request body with one field, a list of id strings sent under the JSON key "id".
 */
package com.nornetia.model.training;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ReorderTrainingExercisesRequestParams {

    @SerializedName("id")
    public ArrayList<String> id;

}
