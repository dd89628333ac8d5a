/*
 * Runs one of two dietetic diary actions for each job: a local recomputation of the consumed
 * totals of a day, or a network call that saves the user's diet parameters. The private
 * constructors fix the action and whether the network is needed. onRunTreatment switches on that
 * action, and onCancel posts the failing form of the same event, so a job posts one event on the
 * default EventBus whether it succeeds, fails to compute or is cancelled. The package-level static
 * helpers computeNutrients and formatValue are also called by MealJob to fill and format the
 * computed values of nutrients.
 */
package com.nornetia.jobs.nutrition;

import android.text.TextUtils;

import com.nornetia.jobs.BaseJob;
import com.nornetia.model.nutrition.BasicNutrient;
import com.nornetia.model.nutrition.DiaryDieteticDay;
import com.nornetia.model.nutrition.DiaryFood;
import com.nornetia.model.nutrition.DiaryMeal;
import com.nornetia.model.nutrition.DiaryNote;
import com.nornetia.model.nutrition.DiaryRecipe;
import com.nornetia.model.nutrition.DietParams;
import com.nornetia.model.nutrition.DietPreviewItem;
import com.nornetia.model.nutrition.NutrientType;
import com.nornetia.model.nutrition.Nutrients;
import com.nornetia.model.nutrition.Proximate;
import com.nornetia.model.nutrition.SetDietParamsRequest;
import com.nornetia.network.RestApiNutrition;
import com.nornetia.network.error.GenericException;
import com.nornetia.util.HelpUtils;
import com.birbit.android.jobqueue.Params;

import org.greenrobot.eventbus.EventBus;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;
import static com.nornetia.util.LogUtils.makeLogTag;

/**
 * Background job for the dietetic diary: the day totals computed locally when an item of the day
 * changes, and the user's diet parameters.
 */
public class NutritionJob extends BaseJob {

    /**
     * Also the queue tag given to every job of this class.
     */
    public static final String TAG = makeLogTag(NutritionJob.class);

    private final Action mAction;
    private String mDate;
    private DiaryDieteticDay mDiaryDieteticDay;
    /**
     * The row position, returned unchanged in the event.
     */
    private int mPosition;
    private SetDietParamsRequest mDietParamsRequest;

    /**
     * Recomputes the consumed totals of the day (and of the meal holding the item) after an item of
     * the day was consumed, unconsumed or removed. The position is sent back to refresh that row.
     */
    public static NutritionJob computeDiaryDay(String date, DiaryDieteticDay diaryDieteticDay, DiaryMeal diaryMeal,
                                               DietPreviewItem diaryItem, int position) {
        // Only the date, the day and the position are kept; the whole day is recomputed from its
        // own meals.
        return new NutritionJob(date, diaryDieteticDay, position);
    }

    private NutritionJob(String date, DiaryDieteticDay diaryDieteticDay, int position) {
        // No requireNetwork, because the computation is done locally.
        super(new Params(1000).addTags(TAG));
        mAction = Action.COMPUTE_DIARY_DAY;
        mDate = date;
        mDiaryDieteticDay = diaryDieteticDay;
        mPosition = position;
    }

    public static NutritionJob setDietParams(SetDietParamsRequest request) {
        return new NutritionJob(request);
    }

    private NutritionJob(SetDietParamsRequest request) {
        // Saving the parameters is a server call and needs the network.
        super(new Params(1000).requireNetwork().addTags(TAG));
        mAction = Action.SET_DIET_PARAMS;
        mDietParamsRequest = request;
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected void onRunTreatment() {
        switch (mAction) {
            case COMPUTE_DIARY_DAY:
                // The totals are written into the day object in place, so the event only tells the
                // receiver to reread it.
                boolean successful = computeConsumed(mDiaryDieteticDay);
                EventBus.getDefault().post(new RefreshDayNutrientsEvent(successful, mDate, mPosition));
                break;
            case SET_DIET_PARAMS:
                getWebServicesModule().provideRestApiNutrition().setParams(new RestApiNutrition.OnSetParamsListener() {
                    @Override
                    public void onResult(DietParams dietParams) {
                        LOGD(TAG, "Successful to setParams()");
                        // Parameters are saved locally, together with the request, only when the
                        // server returns some; the event reports success either way.
                        if (dietParams != null) {
                            dietParams.saveIntoLocalPreferences(mDietParamsRequest);
                        }
                        EventBus.getDefault().post(new RefreshDiaryDietParamsEvent(true));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to setParams() " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mDietParamsRequest, true);
                break;
        }
    }

    @Override
    protected String getOnCancelMessage() {
        return TAG + " action=" + mAction;
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable, int statusCode, String errorMessage) {
        switch (mAction) {
            case COMPUTE_DIARY_DAY:
                EventBus.getDefault().post(new RefreshDayNutrientsEvent(false, mDate, mPosition));
                break;
            case SET_DIET_PARAMS:
                EventBus.getDefault().post(new RefreshDiaryDietParamsEvent(false));
                break;
        }
    }

    /**
     * Sums, meal by meal, the energy and macros of the consumed items, into each meal's consumed
     * values and into the day's.
     */
    private static boolean computeConsumed(DiaryDieteticDay day) {
        // A missing day or meal set gives false, and the posted event then reports failure.
        if (day == null || day.meals == null) {
            return false;
        }
        if (day.nutrients == null) {
            day.nutrients = new Nutrients();
        }
        // Slots 0 to 3 are energy, proteins, fats and carbohydrates, the order used by add and
        // toProximate.
        float[] dayTotal = new float[4];
        // The eight meal slots of the day; any slot left null is skipped.
        DiaryMeal[] meals = {day.meals.breakfast, day.meals.morningSnacks, day.meals.lunch,
                day.meals.afternoonSnacks, day.meals.dinner, day.meals.training,
                day.meals.preTraining, day.meals.postTraining};
        for (DiaryMeal meal : meals) {
            if (meal == null) {
                continue;
            }
            float[] mealTotal = new float[4];
            if (meal.foods != null) {
                for (DiaryFood food : meal.foods) {
                    // Only consumed foods that carry a food object count.
                    if (food.isConsumed && food.food != null) {
                        Nutrients n = food.food.nutrients;
                        if (n != null) {
                            // Energy comes from the nutrients unless that string is empty, then
                            // from the food's own energy; the macros only come from the nutrients.
                            add(mealTotal, !TextUtils.isEmpty(n.energy) ? n.energy : food.food.energy,
                                    n.proteins, n.fats, n.carbohydrates);
                        } else {
                            add(mealTotal, food.food.energy, null, null, null);
                        }
                    }
                }
            }
            if (meal.recipes != null) {
                for (DiaryRecipe recipe : meal.recipes) {
                    if (recipe.isConsumed && recipe.recipe != null) {
                        // Recipes and notes add energy only, leaving the macro totals unchanged.
                        add(mealTotal, recipe.recipe.energy, null, null, null);
                    }
                }
            }
            if (meal.notes != null) {
                for (DiaryNote note : meal.notes) {
                    if (note.isConsumed) {
                        add(mealTotal, note.energy, null, null, null);
                    }
                }
            }
            if (meal.nutrients == null) {
                meal.nutrients = new Nutrients();
            }
            // An existing Proximate is reused, so fields other than these four keep their values.
            meal.nutrients.consumed = toProximate(meal.nutrients.consumed, mealTotal);
            for (int i = 0; i < dayTotal.length; i++) {
                dayTotal[i] += mealTotal[i];
            }
        }
        // The day total is the sum of the meal totals built above.
        day.nutrients.consumed = toProximate(day.nutrients.consumed, dayTotal);
        return true;
    }

    private static void add(float[] total, String energy, String proteins, String fats, String carbohydrates) {
        total[0] += HelpUtils.toFloat(energy);
        total[1] += HelpUtils.toFloat(proteins);
        total[2] += HelpUtils.toFloat(fats);
        total[3] += HelpUtils.toFloat(carbohydrates);
    }

    private static Proximate toProximate(Proximate proximate, float[] total) {
        // Creates a Proximate only when none exists yet, then overwrites the four fields with
        // formatted totals.
        Proximate result = proximate != null ? proximate : new Proximate();
        result.energy = formatValue(total[0]);
        result.proteins = formatValue(total[1]);
        result.fats = formatValue(total[2]);
        result.carbohydrates = formatValue(total[3]);
        return result;
    }

    /**
     * A nutrient value as shown: at most one decimal, a dot as separator.
     */
    static String formatValue(float value) {
        // Locale.US keeps the dot whatever the device locale; for example 12.34 gives "12.3" and
        // 5.0 gives "5". A new formatter is built on each call, so no instance is shared between
        // jobs.
        return new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /**
     * A nutrient value with the decimals of its type.
     */
    static String formatValue(BasicNutrient nutrient, float value) {
        // A nutrient of unknown type falls back to the one-decimal format.
        NutrientType type = NutrientType.getNutrientType(nutrient);
        return type != null ? type.format(value) : formatValue(value);
    }

    /**
     * Sets the computed values of every nutrient: its value times the factor; the value times the
     * factor without scale is its value times the number of servings alone.
     */
    static void computeNutrients(Nutrients nutrients, float factor, float factorWithoutScale, float factorForOneServing) {
        // A null Nutrients is a no-op, which lets MealJob pass its field unchecked.
        if (nutrients == null) {
            return;
        }
        // The three lists are handled the same way, and a null list is skipped.
        computeNutrients(nutrients.proximates, factor, factorWithoutScale, factorForOneServing);
        computeNutrients(nutrients.minerals, factor, factorWithoutScale, factorForOneServing);
        computeNutrients(nutrients.vitamins, factor, factorWithoutScale, factorForOneServing);
    }

    private static void computeNutrients(ArrayList<? extends BasicNutrient> list, float factor,
                                         float factorWithoutScale, float factorForOneServing) {
        if (list == null) {
            return;
        }
        for (BasicNutrient nutrient : list) {
            // The stored value is a string, parsed once and reused for the three products.
            float value = HelpUtils.toFloat(nutrient.value);
            nutrient.computed = formatValue(nutrient, value * factor);
            nutrient.computedWithoutScale = formatValue(nutrient, value * factorWithoutScale);
            nutrient.computedForOneServing = formatValue(nutrient, value * factorForOneServing);
        }
    }

    /**
     * One constant for each factory method.
     */
    protected enum Action {
        COMPUTE_DIARY_DAY,
        SET_DIET_PARAMS
    }

    /**
     * mPosition is the row given to computeDiaryDay, returned so the receiver can refresh it.
     */
    public class RefreshDayNutrientsEvent extends EventJob {
        public final String mDate;
        public final int mPosition;

        RefreshDayNutrientsEvent(boolean isSuccessful, String date, int position) {
            super(isSuccessful);
            mDate = date;
            mPosition = position;
        }
    }

    /**
     * Carries only the flag; the saved values are read back from local preferences.
     */
    public class RefreshDiaryDietParamsEvent extends EventJob {
        RefreshDiaryDietParamsEvent(boolean isSuccessful) {
            super(isSuccessful);
        }
    }
}
