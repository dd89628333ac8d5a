/*
 * Defines the kinds of mental preparation, each with an explicit number that does not depend on
 * declaration order. Each also has a JSON name used by Gson, an English key, and a localized label
 * from the app resources. Static helpers look a constant up by number, by English key or by label.
 * They also build label and value lists without ALL, and a list that puts ALL first.
 */
package com.nornetia.model.exercise;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.BaseEnum;
import com.nornetia.model.user.Gender;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public enum MentalPreparationType implements BaseEnum
{
    @SerializedName("visualization")
    VISUALIZATION(0, "visualization"),
    @SerializedName("affirmation")
    AFFIRMATION(1, "affirmation"),
    @SerializedName("activation")
    ACTIVATION(2, "activation"),
    @SerializedName("relaxation")
    RELAXATION(3, "relaxation"),
    @SerializedName("concentration")
    CONCENTRATION(4, "concentration"),
    @SerializedName("breathing")
    BREATHING(5, "breathing"),
    /**
     * ALL takes 255, outside the 0 to 5 used by the real kinds, and has no SerializedName.
     */
    ALL(255, "all");

    private final int    mValue;
    private final String mDefaultStringValue;

    MentalPreparationType(int aValue, String aDefaultStringValue)
    {
        // The value is stored explicitly, so reordering the constants does not change any number.
        this.mValue = aValue;
        this.mDefaultStringValue = aDefaultStringValue;
    }

    @Override
    public int getValue()
    {
        return mValue;
    }

    @Override
    public boolean isAllValue()
    {
        // True only for ALL, because no other constant has the value 255.
        return mValue == ALL.getValue();
    }

    @Override
    public boolean isDefaultValue()
    {
        return isAllValue();
    }

    /**
     * Get the default english string value
     *
     * @return default value
     */
    public String getDefaultStringValue()
    {
        return mDefaultStringValue;
    }

    @Override
    public String toString()
    {
        // Reads labels in the current locale through MyApplication, which must already exist.
        switch (this)
        {
            case VISUALIZATION:
                return MyApplication.getInstance().getResources().getString(R.string.mental_preparation_type_visualization);
            case AFFIRMATION:
                return MyApplication.getInstance().getResources().getString(R.string.mental_preparation_type_affirmation);
            case ACTIVATION:
                return MyApplication.getInstance().getResources().getString(R.string.mental_preparation_type_activation);
            case RELAXATION:
                return MyApplication.getInstance().getResources().getString(R.string.mental_preparation_type_relaxation);
            case CONCENTRATION:
                return MyApplication.getInstance().getResources().getString(R.string.mental_preparation_type_concentration);
            case BREATHING:
                return MyApplication.getInstance().getResources().getString(R.string.mental_preparation_type_breathing);
            case ALL:
                return MyApplication.getInstance().getResources().getString(R.string.mental_preparation_type_all);
            default:
                return MyApplication.getInstance().getResources().getString(R.string.error);
        }
    }

    /**
     * Matches the explicit values, so fromInteger(255) gives ALL. A value such as 6 gives null.
     */
    public static MentalPreparationType fromInteger(int aValue)
    {
        for (MentalPreparationType mpt : MentalPreparationType.values())
        {
            if (mpt.getValue() == aValue)
            {
                return mpt;
            }
        }
        return null;
    }

    @Override
    public int getImageResId(Gender aGender)
    {
        return -1;
    }

    /**
     * Lists labels from VISUALIZATION through BREATHING in declaration order. Entry i matches
     * entry i of getValues.
     */
    public static ArrayList<String> toStringArray()
    {
        ArrayList<String> values = new ArrayList<>();
        for (MentalPreparationType mpt : MentalPreparationType.values())
        {
            if (mpt != ALL)
            {
                values.add(mpt.toString());
            }
        }
        return values;
    }

    /**
     * Gives [0, 1, 2, 3, 4, 5], leaving out ALL's 255.
     */
    public static ArrayList<Integer> getValues()
    {
        ArrayList<Integer> values = new ArrayList<>();
        for (MentalPreparationType mpt : MentalPreparationType.values())
        {
            if (mpt != ALL)
            {
                values.add(mpt.getValue());
            }
        }
        return values;
    }

    /**
     * An exact, case-sensitive match on the English key, so "all" gives ALL. A null or unknown
     * string gives null.
     */
    public static MentalPreparationType fromString(String aValue)
    {
        for (MentalPreparationType mpt : values())
        {
            if (mpt.getDefaultStringValue().equals(aValue))
            {
                return mpt;
            }
        }
        return null;
    }

    /**
     * Matches the localized label, so the result depends on the current language. A label saved
     * under another locale gives null.
     */
    public static MentalPreparationType fromStringTranslation(String aValue)
    {
        for (MentalPreparationType mpt : values())
        {
            if (mpt.toString().equals(aValue))
            {
                return mpt;
            }
        }
        return null;
    }

    /**
     * Not sorted: gives ALL first, then VISUALIZATION through BREATHING in declaration order.
     */
    public static List<MentalPreparationType> sortByIndex()
    {
        MentalPreparationType[] mentalPreparationTypes = values();
        List<MentalPreparationType> mentalPreparationTypeList = new ArrayList<>();
        for (MentalPreparationType mentalPreparationType : mentalPreparationTypes)
        {
            if(mentalPreparationType != ALL)
            {
                mentalPreparationTypeList.add(mentalPreparationType);
            }
        }

        mentalPreparationTypeList.add(0, ALL);
        return mentalPreparationTypeList;
    }
}
