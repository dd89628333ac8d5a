/*
 * Proximate nutrient entry that, on top of BasicNutrient, stores energy, macronutrients, salt,
 * saturates, sugars and fibre as strings, as they arrive. It can be copied from another Proximate
 * or built from a food request's nutrients, which fills only four of those strings. Its parcel
 * form is the BasicNutrient part followed by the eight strings in a fixed order.
 */
package com.nornetia.model.nutrition;

import android.os.Parcel;

import com.nornetia.model.food.SetFoodRequestParams;
import com.google.gson.annotations.SerializedName;

public class Proximate extends BasicNutrient {

    /**
     * All amounts are kept as strings; nothing here parses or formats them.
     */
    @SerializedName("energy") public String energy;
    @SerializedName("prot") public String proteins;
    @SerializedName("fat") public String fats;
    @SerializedName("nacl") public String nacl;
    @SerializedName("tsat") public String tsat;
    @SerializedName("tsug") public String tsug;
    @SerializedName("tdf") public String tdf;
    @SerializedName("carb") public String carbohydrates;

    public Proximate() {
    }

    /**
     * The superclass copy runs first, then all eight strings are copied.
     */
    public Proximate(Proximate proximate) {
        super(proximate);

        energy = proximate.energy;
        proteins = proximate.proteins;
        fats = proximate.fats;
        nacl = proximate.nacl;
        tsat = proximate.tsat;
        tsug = proximate.tsug;
        tdf = proximate.tdf;
        carbohydrates = proximate.carbohydrates;
    }

    /**
     * Only energy, carbohydrates, fats and proteins are taken from the request. The other four
     * strings and every BasicNutrient field keep their defaults.
     */
    public Proximate(SetFoodRequestParams.Nutrients nutrients) {
        energy = nutrients.energy;
        carbohydrates = nutrients.carb;
        fats = nutrients.fat;
        proteins = nutrients.prot;
    }


    /**
     * Reads the BasicNutrient part, then energy, proteins, fats, nacl, tsat, tsug, tdf and
     * carbohydrates. writeToParcel must keep exactly this order.
     */
    public Proximate(Parcel in) {
        super(in);

        energy = in.readString();
        proteins = in.readString();
        fats = in.readString();
        nacl = in.readString();
        tsat = in.readString();
        tsug = in.readString();
        tdf = in.readString();
        carbohydrates = in.readString();
    }

    public static final Creator<Proximate> CREATOR = new Creator<Proximate>() {
        @Override
        public Proximate createFromParcel(Parcel in) {
            return new Proximate(in);
        }

        @Override
        public Proximate[] newArray(int size) {
            return new Proximate[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields go first so that the Parcel constructor's super(in) consumes them
        // before the eight strings.
        super.writeToParcel(dest, flags);

        dest.writeString(energy);
        dest.writeString(proteins);
        dest.writeString(fats);
        dest.writeString(nacl);
        dest.writeString(tsat);
        dest.writeString(tsug);
        dest.writeString(tdf);
        dest.writeString(carbohydrates);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
