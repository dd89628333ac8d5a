package com.nornetia.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Answer of the profile picture upload: the new picture in the sizes the server made.
 */
public class Picture {

    /**
     * A list with one Image per size, not a single image.
     */
    @SerializedName("picture")
    public ArrayList<Image> picture;
}
