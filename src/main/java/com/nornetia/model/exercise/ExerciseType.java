/*
 * Defines the exercise categories, each with a JSON name that Gson uses through SerializedName, an
 * English key, and a localized label that toString reads from the app resources. The numeric value
 * of a constant is its ordinal, so its place in the declaration is its stored number. The static
 * helpers build lists of labels and values for a picker, ordered by the user's gender, and these
 * lists leave out INFINYFIT and ALL. sortByIndex returns every constant, with ALL moved to the
 * front.
 */
package com.nornetia.model.exercise;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.BaseEnum;
import com.nornetia.model.user.Gender;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public enum ExerciseType implements BaseEnum
{
    @SerializedName("bodybuilding")
    BODYBUILDING("bodybuilding"),
    @SerializedName("cardio")
    CARDIO("cardio"),
    @SerializedName("crossfit")
    CROSSFIT("crossfit"),
    @SerializedName("stretching")
    STRETCHING("stretching"),
    @SerializedName("ems")
    EMS("ems"),
    @SerializedName("bodyweight")
    BODYWEIGHT("bodyweight"),
    @SerializedName("infinyfit")
    INFINYFIT("infinyfit"),
    @SerializedName("mental_preparation")
    MENTAL_PREPARATION("mental_preparation"),
    /**
     * ALL has no SerializedName, so Gson falls back to the constant name for it, and it takes the
     * last ordinal, 8.
     */
    ALL("all");

    /**
     * The English key, such as "bodybuilding". The filter builders pass it to
     * TypeFilterItems.isTypeSelected.
     */
    private final String mDefaultStringValue;

    ExerciseType(String aDefaultValue)
    {
        mDefaultStringValue = aDefaultValue;
    }

    @Override
    public int getValue()
    {
        // The values run BODYBUILDING 0, CARDIO 1 and on to MENTAL_PREPARATION 7 and ALL 8.
        // Inserting or moving a constant renumbers every value saved earlier.
        return ordinal();
    }

    /**
     * This compares against ALL's ordinal, so only ALL answers true here.
     */
    @Override
    public boolean isAllValue()
    {
        return ordinal() == ALL.getValue();
    }

    /**
     * Mirrors isAllValue, so the default is ALL as well.
     */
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
        // Labels come from MyApplication's resources in the current locale, so the application
        // instance must exist. The text changes with the language and should not be persisted or
        // compared as a key.
        switch (this)
        {
            case BODYBUILDING:
                return MyApplication.getInstance().getResources().getString(R.string.exercise_type_bodybuilding);
            case CARDIO:
                return MyApplication.getInstance().getResources().getString(R.string.exercise_type_cardio);
            case CROSSFIT:
                return MyApplication.getInstance().getResources().getString(R.string.exercise_type_crossfit);
            case STRETCHING:
                return MyApplication.getInstance().getResources().getString(R.string.exercise_type_stretching);
            case EMS:
                return MyApplication.getInstance().getResources().getString(R.string.exercise_type_ems);
            case BODYWEIGHT:
                return MyApplication.getInstance().getResources().getString(R.string.exercise_type_bodyweight);
            case MENTAL_PREPARATION:
                return MyApplication.getInstance().getResources().getString(R.string.exercise_type_mental_preparation);
            case INFINYFIT:
                return MyApplication.getInstance().getResources().getString(R.string.exercise_type_infinyfit);
            case ALL:
                return MyApplication.getInstance().getResources().getString(R.string.exercise_type_all);
            default:
                return MyApplication.getInstance().getResources().getString(R.string.error);
        }
    }

    /**
     * This is a linear scan over ordinals. fromInteger(8) gives ALL, and any value outside 0 to 8,
     * such as -1 or 9, gives null.
     */
    public static ExerciseType fromInteger(int aValue)
    {
        for (ExerciseType et : ExerciseType.values())
        {
            if (et.getValue() == aValue)
            {
                return et;
            }
        }
        return null;
    }

    @Override
    public int getImageResId(Gender aGender)
    {
        // -1 stands for no image, whatever the gender.
        return -1;
    }

    /**
     * Entry i here matches entry i of getValues for the same gender, so the two orders must change
     * together. MALE starts with BODYBUILDING. Any other gender, null included, starts with
     * CARDIO.
     */
    public static ArrayList<String> toStringArray(Gender aGender)
    {
        ArrayList<String> values = new ArrayList<>();
        // Sort items according to user gender
        if (aGender == Gender.MALE)
        {
            values.add(BODYBUILDING.toString());
            values.add(CROSSFIT.toString());
            values.add(BODYWEIGHT.toString());
            values.add(CARDIO.toString());
            values.add(STRETCHING.toString());
            values.add(EMS.toString());
            values.add(MENTAL_PREPARATION.toString());
        }
        else
        {
            values.add(CARDIO.toString());
            values.add(BODYBUILDING.toString());
            values.add(CROSSFIT.toString());
            values.add(BODYWEIGHT.toString());
            values.add(STRETCHING.toString());
            values.add(EMS.toString());
            values.add(MENTAL_PREPARATION.toString());
        }
        return values;
    }

    /**
     * These are the ordinals in the same order as toStringArray. For MALE the result is [0, 2, 5,
     * 1, 3, 4, 7], and for any other gender it is [1, 0, 2, 5, 3, 4, 7].
     */
    public static ArrayList<Integer> getValues(Gender aGender)
    {
        ArrayList<Integer> values = new ArrayList<>();
        // Sort items according to user gender
        if (aGender == Gender.MALE)
        {
            values.add(BODYBUILDING.getValue());
            values.add(CROSSFIT.getValue());
            values.add(BODYWEIGHT.getValue());
            values.add(CARDIO.getValue());
            values.add(STRETCHING.getValue());
            values.add(EMS.getValue());
            values.add(MENTAL_PREPARATION.getValue());
        }
        else
        {
            values.add(CARDIO.getValue());
            values.add(BODYBUILDING.getValue());
            values.add(CROSSFIT.getValue());
            values.add(BODYWEIGHT.getValue());
            values.add(STRETCHING.getValue());
            values.add(EMS.getValue());
            values.add(MENTAL_PREPARATION.getValue());
        }
        return values;
    }

    /**
     * The list is not sorted. It keeps declaration order and moves ALL to the front, giving ALL,
     * BODYBUILDING, CARDIO, CROSSFIT, STRETCHING, EMS, BODYWEIGHT, INFINYFIT, MENTAL_PREPARATION.
     */
    public static List<ExerciseType> sortByIndex()
    {
        ExerciseType[] exerciseTypes = values();
        List<ExerciseType> exerciseTypeList = new ArrayList<>();
        for (ExerciseType exerciseType : exerciseTypes)
        {
            if(exerciseType != ALL)
            {
                exerciseTypeList.add(exerciseType);
            }
        }

        // Inserting at index 0 shifts the other eight constants one place right.
        exerciseTypeList.add(0, ALL);
        return exerciseTypeList;
    }
}
