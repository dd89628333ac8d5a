/*
 * Three integer values keyed prot, fat and carb, carried on top of BaseModel. Copying and
 * parcelling both handle the BaseModel part first and then the three ints. Unset fields default to
 * 0.
 */
package com.nornetia.model.nutrition;

import android.os.Parcel;

import com.nornetia.model.BaseModel;
import com.google.gson.annotations.SerializedName;

public class NutrientsRatio extends BaseModel {

    @SerializedName("prot") public int prot;
    @SerializedName("fat") public int fat;
    @SerializedName("carb") public int carb;

    public NutrientsRatio() {
    }

    /**
     * The superclass copy runs before the three ints are copied.
     */
    public NutrientsRatio(NutrientsRatio nutrientsRatio) {
        super(nutrientsRatio);

        this.prot = nutrientsRatio.prot;
        this.fat = nutrientsRatio.fat;
        this.carb = nutrientsRatio.carb;
    }

    /**
     * After the BaseModel part, the ints are read as prot, fat, carb. writeToParcel writes them in
     * the same order, and reordering either side would swap values between fields.
     */
    public NutrientsRatio(Parcel in) {
        super(in);
        this.prot = in.readInt();
        this.fat = in.readInt();
        this.carb = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.prot);
        dest.writeInt(this.fat);
        dest.writeInt(this.carb);
    }

    public static final Creator<NutrientsRatio> CREATOR = new Creator<NutrientsRatio>() {
        @Override
        public NutrientsRatio createFromParcel(Parcel in) {
            return new NutrientsRatio(in);
        }

        @Override
        public NutrientsRatio[] newArray(int size) {
            return new NutrientsRatio[size];
        }
    };
}
