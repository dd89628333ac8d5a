/*
 * Holds the full diet settings as two lists, goals and diary entries, parsed by Gson and passed
 * around as a Parcel. Callers look up single entries by the id strings of DietGoalType and
 * DietDiaryType, compare two parameter sets entry by entry, or deep-copy them. The two
 * saveIntoLocalPreferences methods push the display switches and the body weight and height into
 * the data holder returned by MyApplication. One method takes them from an outgoing
 * SetDietParamsRequest and the other from the lists held here, and each write stands on its own.
 */
package com.nornetia.model.nutrition;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.util.HelpUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DietParams implements Parcelable {

    /**
     * Goal entries in the order received; equals and the copy constructor depend on this order and
     * on the list being non-null.
     */
    @SerializedName(value = "goals")
    private ArrayList<DietGoal> goals;

    /**
     * Diary setting entries, with the same order and non-null expectations as goals.
     */
    @SerializedName(value = "diary")
    private ArrayList<DietDiary> diary;

    public DietParams() {
        super();
    }

    /**
     * Lists are compared by position and must be the same size. A null goals or diary throws
     * NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        DietParams another = (DietParams) o;
        if (another == null) {
            return false;
        }
        // Sizes are checked first so the index loops below never read past the shorter list; for
        // example, three goals against two returns false at once.
        if (goals.size() != another.goals.size() || diary.size() != another.diary.size()) {
            return false;
        }
        // Each pair is compared with DietGoal.equals, which checks only value, so two sets whose
        // goals differ just in id or bounds still count as equal.
        for (int index = 0, count = goals.size(); index < count; index++) {
            if (!goals.get(index).equals(another.goals.get(index))) {
                return false;
            }
        }
        // Diary entries are compared on value and meal through DietDiary.equals.
        for (int index = 0, count = diary.size(); index < count; index++) {
            if (!diary.get(index).equals(another.diary.get(index))) {
                return false;
            }
        }
        return true;
    }

    /**
     * A linear search that returns the first goal whose id equals the type's id, or null when
     * goals is null or nothing matches. Each entry's id is dereferenced, so entries are expected
     * to carry an id.
     */
    public DietGoal getGoal(DietGoalType dietGoalType) {
        if (goals != null) {
            for (DietGoal dietGoal : goals) {
                if (dietGoal.id.equals(dietGoalType.getValue())) {
                    return dietGoal;
                }
            }
        }
        return null;
    }

    /**
     * The same search runs over the diary list; for example, DISPLAY_LUNCH returns the entry with
     * id diary_display_lunch, or null if there is none.
     */
    public DietDiary getDiary(DietDiaryType dietDiaryType) {
        if (diary != null) {
            for (DietDiary dietDiary : diary) {
                if (dietDiary.id.equals(dietDiaryType.getValue())) {
                    return dietDiary;
                }
            }
        }
        return null;
    }

    /**
     * Makes a deep copy: every goal and diary entry is rebuilt through its own copy constructor,
     * so changing the copy leaves the source untouched. Both source lists must be non-null.
     */
    public DietParams(DietParams another) {
        goals = new ArrayList<>();
        for (int index = 0; index < another.goals.size(); index++) {
            goals.add(new DietGoal(another.goals.get(index)));
        }
        diary = new ArrayList<>();
        for (int index = 0; index < another.diary.size(); index++) {
            diary.add(new DietDiary(another.diary.get(index)));
        }
    }

    /**
     * Copies only the settings present in the request. A blank string field is skipped, which
     * keeps whatever the data holder already had, and a non-blank one is turned into a boolean by
     * HelpUtils.toBoolean. A null request does nothing, but when the request is non-null,
     * request.diary and request.goals must be non-null too.
     */
    public void saveIntoLocalPreferences(SetDietParamsRequest request) {
        if (request != null) {
            if (!TextUtils.isEmpty(request.diary.displayPcf)) {
                MyApplication.getInstance().getDataHolder().setDisplayDiaryDietMealProximates(HelpUtils.toBoolean
                        (request.diary.displayPcf));
            }
            if (!TextUtils.isEmpty(request.diary.displayBreakfast)) {
                MyApplication.getInstance().getDataHolder().setDisplayDiaryDietBreakfast(HelpUtils.toBoolean
                        (request.diary.displayBreakfast));
            }
            if (!TextUtils.isEmpty(request.diary.displayMorningSnacks)) {
                MyApplication.getInstance().getDataHolder().setDisplayDiaryDietMorningSnacks(HelpUtils.toBoolean
                        (request.diary.displayMorningSnacks));
            }
            if (!TextUtils.isEmpty(request.diary.displayLunch)) {
                MyApplication.getInstance().getDataHolder().setDisplayDiaryDietLunch(HelpUtils.toBoolean
                        (request.diary.displayLunch));
            }
            if (!TextUtils.isEmpty(request.diary.displayAfternoonSnacks)) {
                MyApplication.getInstance().getDataHolder().setDisplayDiaryDietAfternoonSnacks(HelpUtils.toBoolean
                        (request.diary.displayAfternoonSnacks));
            }
            if (!TextUtils.isEmpty(request.diary.displayDinner)) {
                MyApplication.getInstance().getDataHolder().setDisplayDiaryDietDinner(HelpUtils.toBoolean
                        (request.diary.displayDinner));
            }
            if (!TextUtils.isEmpty(request.diary.displayTraining)) {
                MyApplication.getInstance().getDataHolder().setDisplayDiaryDietTraining(HelpUtils.toBoolean
                        (request.diary.displayTraining));
            }
            if (!TextUtils.isEmpty(request.diary.displayPreTraining)) {
                MyApplication.getInstance().getDataHolder().setDisplayDiaryDietPreTraining(HelpUtils.toBoolean
                        (request.diary.displayPreTraining));
            }
            if (!TextUtils.isEmpty(request.diary.displayPostTraining)) {
                MyApplication.getInstance().getDataHolder().setDisplayDiaryDietPostTraining(HelpUtils.toBoolean
                        (request.diary.displayPostTraining));
            }
            // Weight and height are stored as the raw strings, with no conversion.
            if (!TextUtils.isEmpty(request.goals.weight)) {
                MyApplication.getInstance().getDataHolder().setUserBodyWeight(request.goals.weight);
            }
            if (!TextUtils.isEmpty(request.goals.height)) {
                MyApplication.getInstance().getDataHolder().setUserBodyHeight(request.goals.height);
            }
        }
    }

    /**
     * Mirrors the request version but uses the entries held here. Each DISPLAY_ diary entry found
     * by getDiary updates its switch, and a missing entry leaves the stored switch as it was.
     * Unlike the request version, an entry that is present but has an empty or null value is still
     * passed to HelpUtils.toBoolean.
     */
    public void saveIntoLocalPreferences() {
        final DietDiary restDietDiary = getDiary(DietDiaryType.DISPLAY_PCF);
        if (restDietDiary != null) {
            MyApplication.getInstance().getDataHolder().setDisplayDiaryDietMealProximates(HelpUtils.toBoolean
                    (restDietDiary.value));
        }
        final DietDiary restDietDiaryBreakFast = getDiary(DietDiaryType.DISPLAY_BREAKFAST);
        if (restDietDiaryBreakFast != null) {
            MyApplication.getInstance().getDataHolder().setDisplayDiaryDietBreakfast(HelpUtils.toBoolean
                    (restDietDiaryBreakFast.value));
        }
        final DietDiary restDietDiaryMorningSnacks = getDiary(DietDiaryType.DISPLAY_MORNING_SNACKS);
        if (restDietDiaryMorningSnacks != null) {
            MyApplication.getInstance().getDataHolder().setDisplayDiaryDietMorningSnacks(HelpUtils.toBoolean
                    (restDietDiaryMorningSnacks.value));
        }
        final DietDiary restDietDiaryLunch = getDiary(DietDiaryType.DISPLAY_LUNCH);
        if (restDietDiaryLunch != null) {
            MyApplication.getInstance().getDataHolder().setDisplayDiaryDietLunch(HelpUtils.toBoolean
                    (restDietDiaryLunch.value));
        }
        final DietDiary restDietDiaryAfternoonSnacks = getDiary(DietDiaryType.DISPLAY_AFTERNOON_SNACKS);
        if (restDietDiaryAfternoonSnacks != null) {
            MyApplication.getInstance().getDataHolder().setDisplayDiaryDietAfternoonSnacks(HelpUtils.toBoolean
                    (restDietDiaryAfternoonSnacks.value));
        }
        final DietDiary restDietDiaryDinner = getDiary(DietDiaryType.DISPLAY_DINNER);
        if (restDietDiaryDinner != null) {
            MyApplication.getInstance().getDataHolder().setDisplayDiaryDietDinner(HelpUtils.toBoolean
                    (restDietDiaryDinner.value));
        }
        final DietDiary restDietDiaryTraining = getDiary(DietDiaryType.DISPLAY_TRAINING);
        if (restDietDiaryTraining != null) {
            MyApplication.getInstance().getDataHolder().setDisplayDiaryDietTraining(HelpUtils.toBoolean
                    (restDietDiaryTraining.value));
        }
        final DietDiary restDietDiaryPreTraining = getDiary(DietDiaryType.DISPLAY_PRE_TRAINING);
        if (restDietDiaryPreTraining != null) {
            MyApplication.getInstance().getDataHolder().setDisplayDiaryDietPreTraining(HelpUtils.toBoolean
                    (restDietDiaryPreTraining.value));
        }
        final DietDiary restDietDiaryPostTraining = getDiary(DietDiaryType.DISPLAY_POST_TRAINING);
        if (restDietDiaryPostTraining != null) {
            MyApplication.getInstance().getDataHolder().setDisplayDiaryDietPostTraining(HelpUtils.toBoolean
                    (restDietDiaryPostTraining.value));
        }

        // The raw value field is stored rather than getValue(), so recommendedValue is never used
        // as a fallback here.
        final DietGoal restDietGoalWeight = getGoal(DietGoalType.WEIGHT);
        if (restDietGoalWeight != null) {
            MyApplication.getInstance().getDataHolder().setUserBodyWeight(restDietGoalWeight.value);
        }
        final DietGoal restDietGoalHeight = getGoal(DietGoalType.HEIGHT);
        if (restDietGoalHeight != null) {
            MyApplication.getInstance().getDataHolder().setUserBodyHeight(restDietGoalHeight.value);
        }
    }

    /**
     * Goals are read before diary because writeToParcel writes them in that order, and both lists
     * exist after this constructor.
     */
    public DietParams(Parcel in) {
        this.goals = new ArrayList<>();
        in.readList(this.goals, DietGoal.class.getClassLoader());
        this.diary = new ArrayList<>();
        in.readList(this.diary, DietDiary.class.getClassLoader());
    }

    public static final Creator<DietParams> CREATOR = new Creator<DietParams>() {
        @Override
        public DietParams createFromParcel(Parcel source) {
            return new DietParams(source);
        }

        @Override
        public DietParams[] newArray(int size) {
            return new DietParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.goals);
        dest.writeList(this.diary);
    }
}
