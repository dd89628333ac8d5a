/*
 * Holds a food's name, type, barcode, brand, category, serving and nutrients under the JSON keys
 * given by SerializedName. Ids and nutrient amounts are Strings, so callers turn numbers into text
 * before setting them. The class and its nested Nutrients are Serializable, so both can go through
 * Java serialization.
 */
package com.nornetia.model.food;

import com.nornetia.model.nutrition.CustomServing;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SetFoodRequestParams implements Serializable {
    @SerializedName("name")
    public String name;

    /**
     * typeId and categoryId are text, while FoodType and FoodCategory hold numeric ids, so those
     * ids must be converted before they are set.
     */
    @SerializedName("type_id")
    public String typeId;

    @SerializedName("barcode")
    public String barcode;

    @SerializedName("brand")
    public String brand;

    @SerializedName("category_id")
    public String categoryId;

    /**
     * Sent as a JSON boolean, unlike the String fields around it.
     */
    @SerializedName("is_custom_serving")
    public boolean isCustomServing;

    @SerializedName("serving")
    public CustomServing serving;

    /**
     * This is the nested Nutrients class below, not com.nornetia.model.nutrition.Nutrients.
     */
    @SerializedName("nutrients")
    public Nutrients nutrients;

    /**
     * Implements Serializable because the outer class is Serializable and Java serialization fails
     * on any non-transient field whose object is not. Each amount is a String, so an unset one is
     * null rather than zero.
     */
    public static class Nutrients implements Serializable {
        @SerializedName("energy")
        public String energy;

        @SerializedName("fat")
        public String fat;

        @SerializedName("carb")
        public String carb;

        @SerializedName("prot")
        public String prot;

        //Vitamins

        @SerializedName("vita")
        public String vita;

        @SerializedName("vitb1")
        public String vitb1;

        @SerializedName("vitb2")
        public String vitb2;

        @SerializedName("vitb3")
        public String vitb3;

        @SerializedName("vitb5")
        public String vitb5;

        @SerializedName("vitb6")
        public String vitb6;

        @SerializedName("vitb9")
        public String vitb9;

        @SerializedName("vitb12")
        public String vitb12;

        @SerializedName("vitc")
        public String vitc;

        @SerializedName("vitd")
        public String vitd;

        @SerializedName("vite")
        public String vite;

        //Minerals

        @SerializedName("na")
        public String na;

        @SerializedName("k")
        public String k;

        @SerializedName("ca")
        public String ca;

        @SerializedName("mg")
        public String mg;

        @SerializedName("se")
        public String se;

        @SerializedName("zn")
        public String zn;

        @SerializedName("fe")
        public String fe;

        @SerializedName("nacl")
        public String nacl;

        //Other

        @SerializedName("mufa")
        public String mufa;

        @SerializedName("pufa")
        public String pufa;

        @SerializedName("chol")
        public String chol;

        @SerializedName("tdf")
        public String tdf;

        @SerializedName("tsat")
        public String tsat;

        @SerializedName("p")
        public String p;

        @SerializedName("tsug")
        public String tsug;
    }
}
