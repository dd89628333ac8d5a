/*
 * Carries a content state and notes text that Gson serializes under the keys state and notes.
 */
package com.nornetia.model.program;

import com.nornetia.model.ContentState;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SetProgramRequestParams implements Serializable {

    @SerializedName("state")
    public ContentState state;

    @SerializedName("notes")
    public String notes;

}
