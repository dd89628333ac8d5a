package com.nornetia.model.purchase;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Answer of the user credits call: the credits held in each club.
 */
public class UserCredits {

    /**
     * Stays null when the answer carries no clubs key.
     */
    @SerializedName("clubs")
    public ArrayList<ClubCredits> clubs;
}
