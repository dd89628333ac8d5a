/*
 * Container for one nutrition breakdown: lists of proximates, minerals and vitamins, plus goal,
 * consumed and simplified Proximate summaries and four summary strings. Lookups by NutrientType
 * search the three lists in order and return the first entry whose key matches.
 * fillProximatesSimplified uses those lookups to copy computed energy and macronutrient values
 * into proximatesSimplified, choosing kcal or kJ from the current energy unit. The copy
 * constructor deep-copies every nested model. Parcel reading mirrors the write order field by
 * field.
 */
package com.nornetia.model.nutrition;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nornetia.model.EnergyUnits;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Nutrients implements Parcelable, Serializable {

    @SerializedName("proximates_simplified")
    public Proximate proximatesSimplified;

    @SerializedName("proximates")
    public ArrayList<Proximate> proximates;

    @SerializedName("minerals")
    public ArrayList<Mineral> minerals;

    @SerializedName("vitamins")
    public ArrayList<Vitamin> vitamins;

    @SerializedName("goal")
    public Proximate goal;

    @SerializedName("consumed")
    public Proximate consumed;

    @SerializedName("energy")
    public String energy;

    @SerializedName("prot")
    public String proteins;

    @SerializedName("fat")
    public String fats;

    @SerializedName("carb")
    public String carbohydrates;

    public int carbsPercent;
    public int protsPercent;
    public int fatsPercent;


    /**
     * Creates proximatesSimplified if absent, then overwrites its energy, carbohydrates, proteins
     * and fats with the matching nutrients' computed values. Each looked-up key must exist in one
     * of the three lists, because a missing one makes getNutrient return null and reading
     * .computed then throws.
     */
    public void fillProximatesSimplified() {
        if (proximatesSimplified == null) {
            proximatesSimplified = new Proximate();
        }

        // With kilocalories selected the KCAL entry supplies energy; any other unit reads the KJ
        // entry.
        proximatesSimplified.energy = getNutrient(EnergyUnits.getCurrentEnergyUnit() == EnergyUnits.KILOCALORIES
                ? NutrientType.KCAL
                : NutrientType.KJ).computed;

        proximatesSimplified.carbohydrates = getNutrient(NutrientType.CARB).computed;
        proximatesSimplified.proteins = getNutrient(NutrientType.PROT).computed;
        proximatesSimplified.fats = getNutrient(NutrientType.FAT).computed;
    }

    /**
     * Search order is proximates, then minerals, then vitamins. If the same key appears in several
     * lists, the proximate entry wins. The result is null when no list holds the key.
     */
    public BasicNutrient getNutrient(NutrientType nutrientType) {
        BasicNutrient nutrient = getNutrient(nutrientType, proximates);

        if (nutrient == null) {
            nutrient = getNutrient(nutrientType, minerals);
        }

        if (nutrient == null) {
            nutrient = getNutrient(nutrientType, vitamins);
        }

        return nutrient;
    }

    /**
     * Returns the raw value string of the first matching nutrient, or null when nothing matches.
     */
    public String getNutrientValue(NutrientType nutrientType) {
        final BasicNutrient nutrient = getNutrient(nutrientType);

        return nutrient != null ? nutrient.value : null;
    }

    /**
     * A null list yields null. Entries with a null or empty key are skipped, and the first match
     * in list order is returned. Entries themselves must not be null.
     */
    public BasicNutrient getNutrient(NutrientType nutrientType, ArrayList<? extends BasicNutrient> nutrients) {
        if (nutrients != null) {
            for (BasicNutrient nutrient : nutrients) {
                if (!TextUtils.isEmpty(nutrient.key) && nutrientType.getKey().equals(nutrient.key)) {
                    return nutrient;
                }
            }
        }

        return null;
    }

    public Nutrients() {
    }

    /**
     * Deep copy: each Proximate, Mineral and Vitamin is rebuilt through its copy constructor, and
     * null lists or summaries stay null. The strings are shared, which is harmless since Java
     * strings are immutable.
     */
    public Nutrients(Nutrients nutrients) {
        if (nutrients.proximatesSimplified != null) this.proximatesSimplified = new Proximate(nutrients.proximatesSimplified);
        if (nutrients.proximates != null) {
            this.proximates = new ArrayList<>();
            for (Proximate proximate : nutrients.proximates) this.proximates.add(new Proximate(proximate));
        }
        if (nutrients.minerals != null) {
            this.minerals = new ArrayList<>();
            for (Mineral mineral : nutrients.minerals) this.minerals.add(new Mineral(mineral));
        }
        if (nutrients.vitamins != null) {
            this.vitamins = new ArrayList<>();
            for (Vitamin vitamin : nutrients.vitamins) this.vitamins.add(new Vitamin(vitamin));
        }
        if (nutrients.goal != null) this.goal = new Proximate(nutrients.goal);
        if (nutrients.consumed != null) this.consumed = new Proximate(nutrients.consumed);
        this.energy = nutrients.energy;
        this.carbohydrates = nutrients.carbohydrates;
        this.fats = nutrients.fats;
        this.proteins = nutrients.proteins;
    }

    /**
     * Nutrients has no superclass besides Object, so this is reference identity. Two deep copies
     * made by the copy constructor are not equal.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);

    }

    /**
     * Reads exactly in writeToParcel's order. Each list is created before readList fills it, so
     * after unparcelling the three lists are never null, though they may be empty.
     */
    public Nutrients(Parcel in) {
        this.proximatesSimplified = in.readParcelable(Proximate.class.getClassLoader());
        this.proximates = new ArrayList<>();
        in.readList(this.proximates, Proximate.class.getClassLoader());
        this.minerals = new ArrayList<>();
        in.readList(this.minerals, Mineral.class.getClassLoader());
        this.vitamins = new ArrayList<>();
        in.readList(this.vitamins, Vitamin.class.getClassLoader());
        this.goal = in.readParcelable(Proximate.class.getClassLoader());
        this.consumed = in.readParcelable(Proximate.class.getClassLoader());
        this.energy = in.readString();
        this.proteins = in.readString();
        this.fats = in.readString();
        this.carbohydrates = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout: simplified summary, three lists, goal, consumed, then
        // energy, proteins, fats and carbohydrates. The Parcel constructor depends on it.
        dest.writeParcelable(this.proximatesSimplified, flags);
        dest.writeList(this.proximates);
        dest.writeList(this.minerals);
        dest.writeList(this.vitamins);
        dest.writeParcelable(this.goal, flags);
        dest.writeParcelable(this.consumed, flags);
        dest.writeString(this.energy);
        dest.writeString(this.proteins);
        dest.writeString(this.fats);
        dest.writeString(this.carbohydrates);
    }

    public static final Creator<Nutrients> CREATOR = new Creator<Nutrients>() {
        @Override
        public Nutrients createFromParcel(Parcel in) {
            return new Nutrients(in);
        }

        @Override
        public Nutrients[] newArray(int size) {
            return new Nutrients[size];
        }
    };
}
