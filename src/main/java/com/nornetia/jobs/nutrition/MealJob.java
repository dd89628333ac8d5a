/*
 * Runs one meal action per job instance, chosen by the static factory that builds it. The create,
 * update, delete and add-to-diary actions call the nutrition REST API and need the network, while
 * the two compute actions work locally on the objects they are given. Each factory stores only the
 * fields its action reads, and onRunTreatment switches on the stored action to make the matching
 * call. The listeners and onCancel each post a result event on the default EventBus, with a
 * success flag plus the id, date or meal the receiver needs to match it. API failures are handed
 * to treatFailedException from the base class.
 */
package com.nornetia.jobs.nutrition;

import com.nornetia.jobs.BaseJob;
import com.nornetia.model.food.FoodPreview;
import com.nornetia.model.food.SetFoodMealRequestParams;
import com.nornetia.model.meal.Meal;
import com.nornetia.model.meal.MealType;
import com.nornetia.model.meal.SetMealRequestParams;
import com.nornetia.model.nutrition.BasicNutrient;
import com.nornetia.model.nutrition.DiaryFood;
import com.nornetia.model.nutrition.DiaryMeal;
import com.nornetia.model.nutrition.NutrientType;
import com.nornetia.model.nutrition.Nutrients;
import com.nornetia.model.nutrition.Serving;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiNutrition;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.event.RefreshDiaryDieteticEvent;
import com.nornetia.util.HelpUtils;
import com.birbit.android.jobqueue.Params;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;
import static com.nornetia.util.LogUtils.makeLogTag;

/**
 * Background job for meals: creation, deletion, meals of the diary and the nutrients shown for a
 * meal. Each outcome is posted on the default EventBus.
 */
public class MealJob extends BaseJob {

    /**
     * Also used as the queue tag in the job Params, so every MealJob carries the same tag.
     */
    public static final String TAG = makeLogTag(MealJob.class);

    // energy brought by one gram of each macro nutrient, in kcal
    private static final float KCAL_PER_GRAM_CARB = 4f;
    private static final float KCAL_PER_GRAM_PROT = 4f;
    private static final float KCAL_PER_GRAM_FAT = 9f;

    /**
     * Fixed at construction; it picks the branch in both onRunTreatment and onCancel, so the two
     * switches must cover the same constants.
     */
    private final Action mAction;
    /**
     * -1 means not set. Only the diary-creation and meal-nutrient factories set it, and it is
     * echoed back in their events so the receiver can tell which request answered.
     */
    private long mUniqueId = -1;
    private long mMealId = -1;
    private String mDate;
    private MealType mMealType;
    private Nutrients mNutrients;
    private ArrayList<FoodPreview> mFoods;
    private SetMealRequestParams mSetMealRequestParams;

    private MealJob(Action action, boolean requireNetwork) {
        // Every job gets priority 1000, and only the network actions add requireNetwork, so the
        // compute actions can run while offline.
        super(requireNetwork ? new Params(1000).requireNetwork().addTags(TAG) : new Params(1000).addTags(TAG));
        mAction = action;
    }

    public static MealJob createMeal(SetMealRequestParams params) {
        MealJob job = new MealJob(Action.CREATE_MEAL, true);
        job.mSetMealRequestParams = params;
        return job;
    }

    /**
     * Creates a meal, named as given, with the foods of a meal of the diary.
     */
    public static MealJob createMealFromDiary(DiaryMeal diaryMeal, String name, long uniqueId) {
        MealJob job = new MealJob(Action.CREATE_MEAL_FROM_DIARY, true);
        SetMealRequestParams params = new SetMealRequestParams();
        params.name = name;
        // The new meal keeps the type of the diary meal it is copied from.
        params.mealType = diaryMeal.mealType;
        params.foods = new ArrayList<>();
        if (diaryMeal.foods != null) {
            for (DiaryFood diaryFood : diaryMeal.foods) {
                // Diary entries without a food are skipped, so the new meal can hold fewer foods
                // than the diary meal, or none at all.
                if (diaryFood.food == null) {
                    continue;
                }
                SetFoodMealRequestParams food = new SetFoodMealRequestParams();
                food.foodId = diaryFood.food.id;
                Serving serving = diaryFood.food.serving;
                // Without a serving, the food is sent with only its id and the serving fields keep
                // their defaults in SetFoodMealRequestParams.
                if (serving != null) {
                    food.foodServerId = serving.foodServerId;
                    food.foodTypeServerId = serving.foodTypeServerId;
                    food.nbOfServings = serving.nbOfServings;
                }
                params.foods.add(food);
            }
        }
        job.mSetMealRequestParams = params;
        // Sent back in CreateMealFromDiaryEvent so the caller can match the created meal to its
        // request.
        job.mUniqueId = uniqueId;
        return job;
    }

    public static MealJob updateMeal(long mealId, SetMealRequestParams params) {
        MealJob job = new MealJob(Action.UPDATE_MEAL, true);
        job.mMealId = mealId;
        job.mSetMealRequestParams = params;
        return job;
    }

    public static MealJob deleteMeal(long mealId) {
        MealJob job = new MealJob(Action.DELETE_MEAL, true);
        job.mMealId = mealId;
        return job;
    }

    public static MealJob addMealDiary(long mealId, String date, MealType mealType) {
        MealJob job = new MealJob(Action.ADD_MEAL_DIARY, true);
        job.mMealId = mealId;
        job.mDate = date;
        job.mMealType = mealType;
        return job;
    }

    /**
     * Computes the nutrients of a meal, whose values are the totals of the meal.
     *
     * @param isInit true when the meal is shown for the first time
     */
    public static MealJob computeMealNutrients(Nutrients nutrients, boolean isInit, long uniqueId) {
        // Passing false leaves out requireNetwork, because this action only reformats values
        // already held in memory.
        MealJob job = new MealJob(Action.COMPUTE_MEAL_NUTRIENTS, false);
        job.mNutrients = nutrients;
        job.mUniqueId = uniqueId;
        return job;
    }

    /**
     * Computes the nutrients of a meal being edited from its foods, and how its energy is shared
     * between carbohydrates, proteins and fats.
     *
     * @param isInit true when the meal is shown for the first time
     */
    public static MealJob computeMealWizardNutrients(Nutrients nutrients, ArrayList<FoodPreview> foods, boolean isInit) {
        // mUniqueId stays -1 here, because the wizard event carries only the three percentages.
        MealJob job = new MealJob(Action.COMPUTE_MEAL_WIZARD_NUTRIENTS, false);
        job.mNutrients = nutrients;
        job.mFoods = foods;
        return job;
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected void onRunTreatment() {
        LOGD(TAG, "onRunTreatment() mAction=" + mAction);
        // Network cases answer through listener callbacks, and compute cases post their event
        // before returning.
        switch (mAction) {
            case CREATE_MEAL:
            // Both creation actions share one API call, and postCreated picks the event type from
            // mAction.
            case CREATE_MEAL_FROM_DIARY:
                getWebServicesModule().provideRestApiNutrition().createMeal(new RestApiNutrition.OnCreateMealListener() {
                    @Override
                    public void onResult(Meal meal) {
                        LOGD(TAG, "Successful to createMeal()");
                        // A null meal from the server is reported as a failure.
                        postCreated(meal != null, meal);
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to createMeal() " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mSetMealRequestParams, true);
                break;
            case UPDATE_MEAL:
                getWebServicesModule().provideRestApiNutrition().updateMeal(new RestApiNutrition.OnUpdateMealListener() {
                    @Override
                    public void onResult(Meal meal) {
                        LOGD(TAG, "Successful to updateMeal() #" + mMealId);
                        // As with creation, a null meal means failure.
                        EventBus.getDefault().post(new RefreshMealEvent(meal != null, meal));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to updateMeal() #" + mMealId + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mMealId, mSetMealRequestParams, true);
                break;
            case DELETE_MEAL:
                getWebServicesModule().provideRestApiNutrition().deleteMeal(new RestApiNutrition.OnDeleteMealListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result) {
                        LOGD(TAG, "Successful to deleteMeal() #" + mMealId);
                        // Any result code other than ERROR counts as deleted, and the id is sent
                        // back because the event carries no meal.
                        EventBus.getDefault().post(new DeleteMealEvent(result != RestApiBase.ResultCode.ERROR, mMealId));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to deleteMeal() #" + mMealId + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mMealId, true);
                break;
            case ADD_MEAL_DIARY:
                getWebServicesModule().provideRestApiNutrition().addMealDiary(new RestApiNutrition.OnAddMealDiaryListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result) {
                        LOGD(TAG, "Successful to addMealDiary() #" + mMealId);
                        EventBus.getDefault().post(new AddMealIntoDiaryEvent(result != RestApiBase.ResultCode.ERROR, mDate, mMealType));
                        // The second event asks the diary for that date to reload so the added
                        // meal shows up.
                        EventBus.getDefault().post(new RefreshDiaryDieteticEvent(mDate));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to addMealDiary() #" + mMealId + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mDate, mMealType, mMealId, null, true);
                break;
            case COMPUTE_MEAL_NUTRIENTS:
                // With all three factors at 1, each computed field is the nutrient's own value
                // formatted with the decimals of its type. Null nutrients make computeNutrients
                // return at once, and the event then reports failure.
                NutritionJob.computeNutrients(mNutrients, 1f, 1f, 1f);
                EventBus.getDefault().post(new RefreshMealNutrientsEvent(mNutrients != null, mUniqueId));
                break;
            case COMPUTE_MEAL_WIZARD_NUTRIENTS:
                computeWizardNutrients();
                break;
        }
    }

    /**
     * Shared by the success and cancel paths so that both creation actions always answer with
     * their own event type.
     */
    private void postCreated(boolean isSuccessful, Meal meal) {
        if (mAction == Action.CREATE_MEAL_FROM_DIARY) {
            EventBus.getDefault().post(new CreateMealFromDiaryEvent(isSuccessful, mUniqueId, meal));
        } else {
            EventBus.getDefault().post(new CreateMealEvent(isSuccessful, meal));
        }
    }

    /**
     * Each nutrient of the meal becomes the sum of the same nutrient over its foods, each food
     * counted for its serving.
     */
    private void computeWizardNutrients() {
        // Only the proximates are rebuilt; each one becomes the serving-weighted total of the same
        // nutrient over mFoods.
        if (mNutrients != null && mNutrients.proximates != null) {
            for (BasicNutrient nutrient : mNutrients.proximates) {
                NutrientType type = NutrientType.getNutrientType(nutrient);
                // A nutrient whose type is not recognised gets a total of 0.
                float total = type != null ? sumFoods(type) : 0f;
                nutrient.computed = NutritionJob.formatValue(nutrient, total);
                // All three computed fields get the same total, unlike computeNutrients, which
                // applies a separate factor to each.
                nutrient.computedWithoutScale = nutrient.computed;
                nutrient.computedForOneServing = nutrient.computed;
            }
        }

        // Macro grams are turned into kcal. For example, 50 g carbs, 20 g proteins and 10 g fats
        // give 200, 80 and 90 kcal, 370 in all.
        float carbsKcal = sumFoods(NutrientType.CARB) * KCAL_PER_GRAM_CARB;
        float protsKcal = sumFoods(NutrientType.PROT) * KCAL_PER_GRAM_PROT;
        float fatsKcal = sumFoods(NutrientType.FAT) * KCAL_PER_GRAM_FAT;
        float total = carbsKcal + protsKcal + fatsKcal;

        int percentCarbs = 0;
        int percentProts = 0;
        int percentFats = 0;
        // With no foods or no macros the total is 0 and every share stays 0, which avoids dividing
        // by zero.
        if (total > 0) {
            // With the example above, 200*100/370 = 54.05 rounds to 54, 80*100/370 = 21.6 rounds
            // to 22, and fats get 100-54-22 = 24.
            percentCarbs = Math.round(carbsKcal * 100f / total);
            percentProts = Math.round(protsKcal * 100f / total);
            // The last share takes the rounding rest, so the three always add up to 100.
            percentFats = 100 - percentCarbs - percentProts;
        }

        // Posted as successful whatever mNutrients and mFoods held.
        EventBus.getDefault().post(new RefreshMealWizardNutrientsEvent(true, percentCarbs, percentProts, percentFats));
    }

    /**
     * Adds up one nutrient over mFoods, each value multiplied by the food's conversion factor
     * times its number of servings. For example, value "10", conversion 2 and servings "1.5" add
     * 30. Null foods and foods without that nutrient add nothing.
     */
    private float sumFoods(NutrientType type) {
        float total = 0f;
        if (mFoods != null) {
            for (FoodPreview food : mFoods) {
                if (food == null || food.nutrients == null) {
                    continue;
                }
                BasicNutrient nutrient = food.nutrients.getNutrient(type);
                if (nutrient == null) {
                    continue;
                }
                // A food without a serving counts its value once.
                float factor = 1f;
                if (food.serving != null) {
                    // A conversion factor of zero or less is treated as 1.
                    float conversionFactor = food.serving.conversionFactor > 0 ? food.serving.conversionFactor : 1f;
                    factor = conversionFactor * HelpUtils.toFloat(food.serving.nbOfServings);
                }
                total += HelpUtils.toFloat(nutrient.value) * factor;
            }
        }
        return total;
    }

    @Override
    protected String getOnCancelMessage() {
        return TAG + " action=" + mAction;
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable, int statusCode, String errorMessage) {
        // Each action posts the same event type as its success path, with the failure flag, so
        // subscribers get an answer even when the job is dropped.
        switch (mAction) {
            case CREATE_MEAL:
            case CREATE_MEAL_FROM_DIARY:
                // The meal is null because nothing was created.
                postCreated(false, null);
                break;
            case UPDATE_MEAL:
                EventBus.getDefault().post(new RefreshMealEvent(false, null));
                break;
            case DELETE_MEAL:
                EventBus.getDefault().post(new DeleteMealEvent(false, mMealId));
                break;
            case ADD_MEAL_DIARY:
                // Unlike the success path, no diary refresh event is posted here.
                EventBus.getDefault().post(new AddMealIntoDiaryEvent(false, mDate, mMealType));
                break;
            case COMPUTE_MEAL_NUTRIENTS:
                EventBus.getDefault().post(new RefreshMealNutrientsEvent(false, mUniqueId));
                break;
            case COMPUTE_MEAL_WIZARD_NUTRIENTS:
                // A failed wizard computation reports every share as 0.
                EventBus.getDefault().post(new RefreshMealWizardNutrientsEvent(false, 0, 0, 0));
                break;
        }
    }

    /**
     * One constant for each factory method.
     */
    protected enum Action {
        CREATE_MEAL,
        CREATE_MEAL_FROM_DIARY,
        UPDATE_MEAL,
        DELETE_MEAL,
        ADD_MEAL_DIARY,
        COMPUTE_MEAL_NUTRIENTS,
        COMPUTE_MEAL_WIZARD_NUTRIENTS
    }

    /**
     * The event classes are inner, not static, so each instance keeps a reference to the job that
     * posted it.
     */
    public class CreateMealEvent extends EventJob {
        public final Meal mMeal;

        CreateMealEvent(boolean isSuccessful, Meal meal) {
            super(isSuccessful);
            mMeal = meal;
        }
    }

    /**
     * mUniqueId is the value given to createMealFromDiary, and mMeal is null on failure or cancel.
     */
    public class CreateMealFromDiaryEvent extends EventJob {
        public final long mUniqueId;
        public final Meal mMeal;

        CreateMealFromDiaryEvent(boolean isSuccessful, long uniqueId, Meal meal) {
            super(isSuccessful);
            mUniqueId = uniqueId;
            mMeal = meal;
        }
    }

    /**
     * Answers updateMeal; mMeal is null when the server sent none or the job was cancelled.
     */
    public class RefreshMealEvent extends EventJob {
        public final Meal mMeal;

        RefreshMealEvent(boolean isSuccessful, Meal meal) {
            super(isSuccessful);
            mMeal = meal;
        }
    }

    /**
     * The id is set even on failure, so the receiver knows which deletion failed.
     */
    public class DeleteMealEvent extends EventJob {
        public final long mMealId;

        DeleteMealEvent(boolean isSuccessful, long mealId) {
            super(isSuccessful);
            mMealId = mealId;
        }
    }

    /**
     * Holds the date and meal type the meal was to be added to.
     */
    public class AddMealIntoDiaryEvent extends EventJob {
        public final String mMealDate;
        public final MealType mMealType;

        AddMealIntoDiaryEvent(boolean isSuccessful, String mealDate, MealType mealType) {
            super(isSuccessful);
            mMealDate = mealDate;
            mMealType = mealType;
        }
    }

    /**
     * Only the flag and id are sent; the new values are written into the Nutrients object the
     * caller passed in.
     */
    public class RefreshMealNutrientsEvent extends EventJob {
        public final long mUniqueId;

        RefreshMealNutrientsEvent(boolean isSuccessful, long uniqueId) {
            super(isSuccessful);
            mUniqueId = uniqueId;
        }
    }

    /**
     * Shares of the macro energy, in percent.
     */
    public class RefreshMealWizardNutrientsEvent extends EventJob {
        public final int mPercentCarbs;
        public final int mPercentProts;
        public final int mPercentFats;

        RefreshMealWizardNutrientsEvent(boolean isSuccessful, int percentCarbs, int percentProts, int percentFats) {
            super(isSuccessful);
            mPercentCarbs = percentCarbs;
            mPercentProts = percentProts;
            mPercentFats = percentFats;
        }
    }
}
