/*
 * Runs recipe work on the job queue: five actions call the nutrition REST API for favorites and
 * diary entries, and two compute scaled ingredient text and nutrients on the device. A static
 * factory picks the action and sets the fields it reads before the job is queued; the network
 * actions require a connection, the local ones do not. onRunTreatment switches on the action: the
 * API cases post an event from their listener and send errors to treatFailedException, while the
 * local cases post their result at once. onCancel posts a failed event of the class the action
 * uses on success, and both compute events echo a caller-given id.
 */
package com.nornetia.jobs.nutrition;

import com.nornetia.jobs.BaseJob;
import com.nornetia.model.meal.MealType;
import com.nornetia.model.nutrition.Nutrients;
import com.nornetia.model.recipe.RecipeGroup;
import com.nornetia.model.recipe.RecipeIngredient;
import com.nornetia.model.recipe.RecipePreview;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiNutrition;
import com.nornetia.network.error.GenericException;
import com.nornetia.util.StringUtils;
import com.nornetia.ui.event.RefreshDiaryDieteticEvent;
import com.birbit.android.jobqueue.Params;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;
import static com.nornetia.util.LogUtils.makeLogTag;

/**
 * Background job for recipes: favorites, recipes of the diary, and the quantities and nutrients of
 * a recipe for another number of servings. Each outcome is posted on the default EventBus.
 */
public class RecipeJob extends BaseJob {

    public static final String TAG = makeLogTag(RecipeJob.class);

    private final Action mAction;
    /**
     * Caller-chosen id echoed in RefreshFoodsEvent and RefreshNutrientsEvent, so a screen can
     * match a result to its own request when several are queued.
     */
    private long mUniqueId = -1;
    private long mRecipeId = -1;
    /**
     * Id of the recipe's diary entry, distinct from mRecipeId; update and delete send it instead
     * of the recipe id.
     */
    private long mRecipeDiaryId = -1;
    private long mPlanId = -1;
    /**
     * Date of the meal; update and delete do not send it to the server but return it in their
     * events so the right day can be found.
     */
    private String mDate;
    private MealType mMealType;
    /**
     * Servings asked; the diary actions send it as text via StringUtils.formatNbOfServing, and
     * COMPUTE_NUTRIENTS divides the ratio by it.
     */
    private float mNbOfServings;
    /**
     * Factor between the servings asked and the recipe's own servings, supplied by the caller
     * rather than computed here.
     */
    private float mRatio;
    private Nutrients mNutrients;
    private ArrayList<RecipeGroup> mGroups;

    private RecipeJob(Action action, boolean requireNetwork) {
        // Local computations pass false, so they run without waiting for a connection; both forms
        // get priority 1000 and the class tag.
        super(requireNetwork ? new Params(1000).requireNetwork().addTags(TAG) : new Params(1000).addTags(TAG));
        mAction = action;
    }

    /**
     * Adds the recipe to the favorites when it is now marked favorite, else removes it.
     */
    public static RecipeJob setFavoriteRecipe(RecipePreview recipe) {
        // The recipe must already hold its new favorite state: isFavorite true gives ADD_FAVORITE,
        // false gives REMOVE_FAVORITE. Only the id is kept, not the recipe.
        RecipeJob job = new RecipeJob(recipe.isFavorite ? Action.ADD_FAVORITE : Action.REMOVE_FAVORITE, true);
        job.mRecipeId = recipe.id;
        return job;
    }

    public static RecipeJob addRecipeDiary(long recipeId, String date, MealType mealType, float nbOfServings) {
        RecipeJob job = new RecipeJob(Action.ADD_RECIPE_DIARY, true);
        job.mRecipeId = recipeId;
        job.mDate = date;
        job.mMealType = mealType;
        job.mNbOfServings = nbOfServings;
        return job;
    }

    /**
     * The plan id is sent to the server with the entry id, meal type and servings; the date is
     * only kept for the events.
     */
    public static RecipeJob updateRecipeDiary(long recipeDiaryId, long planId, String date, MealType mealType, float nbOfServings) {
        RecipeJob job = new RecipeJob(Action.UPDATE_RECIPE_DIARY, true);
        job.mRecipeDiaryId = recipeDiaryId;
        job.mPlanId = planId;
        job.mDate = date;
        job.mMealType = mealType;
        job.mNbOfServings = nbOfServings;
        return job;
    }

    public static RecipeJob deleteRecipeDiary(long recipeDiaryId, String date) {
        RecipeJob job = new RecipeJob(Action.DELETE_RECIPE_DIARY, true);
        job.mRecipeDiaryId = recipeDiaryId;
        job.mDate = date;
        return job;
    }

    /**
     * Scales the quantities of the ingredients by the ratio between the servings asked and the
     * servings of the original recipe. The servings of the ingredients are kept as the original
     * ones; the scaled quantity goes into their formatted text.
     */
    public static RecipeJob computeFoodsQuantity(ArrayList<RecipeGroup> groups, float ratio, float nbOfServings, long uniqueId) {
        // Only the reference to the groups is stored, so the list is read when the job runs, not
        // when it is built; uniqueId comes back unchanged in the event.
        RecipeJob job = new RecipeJob(Action.COMPUTE_FOODS_QUANTITY, false);
        job.mGroups = groups;
        job.mRatio = ratio;
        job.mNbOfServings = nbOfServings;
        job.mUniqueId = uniqueId;
        return job;
    }

    /**
     * Computes the nutrients of the recipe for the servings asked: the values of the original
     * recipe times the ratio.
     */
    public static RecipeJob computeNutrients(Nutrients nutrients, ArrayList<RecipeGroup> groups, float ratio,
                                             float nbOfServings, float initialNbOfServings, long uniqueId) {
        // Nutrients and groups are stored as references, so changes the caller makes to them
        // before the job runs are seen by it.
        RecipeJob job = new RecipeJob(Action.COMPUTE_NUTRIENTS, false);
        job.mNutrients = nutrients;
        job.mGroups = groups;
        job.mRatio = ratio;
        job.mNbOfServings = nbOfServings;
        job.mUniqueId = uniqueId;
        return job;
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected void onRunTreatment() {
        LOGD(TAG, "onRunTreatment() mAction=" + mAction);
        switch (mAction) {
            case ADD_FAVORITE:
                getWebServicesModule().provideRestApiNutrition().addFavoriteRecipe(new RestApiNutrition.OnAddFavoriteRecipeListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result) {
                        LOGD(TAG, "Successful to addFavoriteRecipe() #" + mRecipeId);
                        EventBus.getDefault().post(new AddFavoriteEvent(result != RestApiBase.ResultCode.ERROR, mRecipeId));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to addFavoriteRecipe() #" + mRecipeId + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mRecipeId);
                break;
            case REMOVE_FAVORITE:
                getWebServicesModule().provideRestApiNutrition().removeFavoriteRecipe(new RestApiNutrition.OnRemoveFavoriteRecipeListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result) {
                        LOGD(TAG, "Successful to removeFavoriteRecipe() #" + mRecipeId);
                        EventBus.getDefault().post(new RemoveFavoriteEvent(result != RestApiBase.ResultCode.ERROR, mRecipeId));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to removeFavoriteRecipe() #" + mRecipeId + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mRecipeId);
                break;
            case ADD_RECIPE_DIARY:
                getWebServicesModule().provideRestApiNutrition().addRecipeDiary(new RestApiNutrition.OnAddRecipeDiaryListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result) {
                        LOGD(TAG, "Successful to addRecipeDiary() #" + mRecipeId);
                        // Both events are posted whatever the result code: the first tells the
                        // caller whether the add worked, and the refresh event carries the date of
                        // the diary day that changed.
                        EventBus.getDefault().post(new AddRecipeIntoDiaryEvent(result != RestApiBase.ResultCode.ERROR, mDate, mMealType));
                        EventBus.getDefault().post(new RefreshDiaryDieteticEvent(mDate));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to addRecipeDiary() #" + mRecipeId + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mDate, mMealType, mRecipeId, StringUtils.formatNbOfServing(mNbOfServings), true);
                break;
            case UPDATE_RECIPE_DIARY:
                getWebServicesModule().provideRestApiNutrition().updateRecipeDiary(new RestApiNutrition.OnUpdateRecipeDiaryListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result) {
                        LOGD(TAG, "Successful to updateRecipeDiary() #" + mRecipeDiaryId);
                        // Only the add case also posts RefreshDiaryDieteticEvent; update and
                        // delete post just their own event with the date.
                        EventBus.getDefault().post(new UpdateRecipeIntoDiaryEvent(result != RestApiBase.ResultCode.ERROR, mDate));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to updateRecipeDiary() #" + mRecipeDiaryId + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mRecipeDiaryId, mPlanId, mMealType, StringUtils.formatNbOfServing(mNbOfServings), true);
                break;
            case DELETE_RECIPE_DIARY:
                getWebServicesModule().provideRestApiNutrition().deleteRecipeDiary(new RestApiNutrition.OnDeleteRecipeDiaryListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result) {
                        LOGD(TAG, "Successful to deleteRecipeDiary() #" + mRecipeDiaryId);
                        EventBus.getDefault().post(new DeleteRecipeIntoDiaryEvent(result != RestApiBase.ResultCode.ERROR, mDate));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to deleteRecipeDiary() #" + mRecipeDiaryId + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mRecipeDiaryId, true);
                break;
            case COMPUTE_FOODS_QUANTITY:
                // Runs without the server, so it always reports success, with the groups built by
                // scaleGroups or null when none were given.
                EventBus.getDefault().post(new RefreshFoodsEvent(true, mUniqueId, scaleGroups()));
                break;
            case COMPUTE_NUTRIENTS:
                // The ratio is passed twice, and the third value is the ratio per serving asked,
                // set to 0 when no servings are set so nothing is divided by zero: ratio 2 for 4
                // servings gives 0.5, while 0 servings gives 0.
                NutritionJob.computeNutrients(mNutrients, mRatio, mRatio, mNbOfServings > 0 ? mRatio / mNbOfServings : 0f);
                // Success only says that nutrients were given; the event carries the job's groups
                // as they are, not the nutrients.
                EventBus.getDefault().post(new RefreshNutrientsEvent(mNutrients != null, mUniqueId, mGroups));
                break;
        }
    }

    /**
     * Returns a new list of copied groups, each with a new list of copied ingredients, so the list
     * held by the job is not modified here; null groups give null. A group whose ingredients are
     * null keeps whatever its copy constructor set.
     */
    private ArrayList<RecipeGroup> scaleGroups() {
        if (mGroups == null) {
            return null;
        }
        ArrayList<RecipeGroup> groups = new ArrayList<>();
        for (RecipeGroup group : mGroups) {
            RecipeGroup scaledGroup = new RecipeGroup(group);
            if (group.ingredients != null) {
                scaledGroup.ingredients = new ArrayList<>();
                for (RecipeIngredient ingredient : group.ingredients) {
                    RecipeIngredient scaled = new RecipeIngredient(ingredient);
                    // Without a food serving there is no quantity to scale, so the copy keeps the
                    // text it was copied with.
                    if (scaled.food != null && scaled.food.serving != null) {
                        // The serving's own count is multiplied in by formatServingFoodRecipe.
                        scaled.formattedFood = StringUtils.formatServingFoodRecipe(scaled.food.serving, scaled.food.name, mRatio, null);
                    }
                    scaledGroup.ingredients.add(scaled);
                }
            }
            groups.add(scaledGroup);
        }
        return groups;
    }

    @Override
    protected String getOnCancelMessage() {
        return TAG + " action=" + mAction;
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable, int statusCode, String errorMessage) {
        switch (mAction) {
            case ADD_FAVORITE:
                EventBus.getDefault().post(new AddFavoriteEvent(false, mRecipeId));
                break;
            case REMOVE_FAVORITE:
                EventBus.getDefault().post(new RemoveFavoriteEvent(false, mRecipeId));
                break;
            case ADD_RECIPE_DIARY:
                EventBus.getDefault().post(new AddRecipeIntoDiaryEvent(false, mDate, mMealType));
                break;
            case UPDATE_RECIPE_DIARY:
                EventBus.getDefault().post(new UpdateRecipeIntoDiaryEvent(false, mDate));
                break;
            case DELETE_RECIPE_DIARY:
                EventBus.getDefault().post(new DeleteRecipeIntoDiaryEvent(false, mDate));
                break;
            case COMPUTE_FOODS_QUANTITY:
                // On cancel the unscaled groups are sent back, so the receiver still gets its list
                // along with the failed flag.
                EventBus.getDefault().post(new RefreshFoodsEvent(false, mUniqueId, mGroups));
                break;
            case COMPUTE_NUTRIENTS:
                // The groups come back as given; no nutrients are in the event on either path.
                EventBus.getDefault().post(new RefreshNutrientsEvent(false, mUniqueId, mGroups));
                break;
        }
    }

    protected enum Action {
        ADD_FAVORITE,
        REMOVE_FAVORITE,
        ADD_RECIPE_DIARY,
        UPDATE_RECIPE_DIARY,
        DELETE_RECIPE_DIARY,
        COMPUTE_FOODS_QUANTITY,
        COMPUTE_NUTRIENTS
    }

    /**
     * Holds the recipe id so a screen can match the favorite change to the recipe it shows;
     * RemoveFavoriteEvent does the same for removal.
     */
    public class AddFavoriteEvent extends EventJob {
        public final long mRecipeId;

        AddFavoriteEvent(boolean isSuccessful, long recipeId) {
            super(isSuccessful);
            mRecipeId = recipeId;
        }
    }

    public class RemoveFavoriteEvent extends EventJob {
        public final long mRecipeId;

        RemoveFavoriteEvent(boolean isSuccessful, long recipeId) {
            super(isSuccessful);
            mRecipeId = recipeId;
        }
    }

    /**
     * Carries the meal date and type of the entry that was added, in success and failure alike.
     */
    public class AddRecipeIntoDiaryEvent extends EventJob {
        public final String mMealDate;
        public final MealType mMealType;

        AddRecipeIntoDiaryEvent(boolean isSuccessful, String mealDate, MealType mealType) {
            super(isSuccessful);
            mMealDate = mealDate;
            mMealType = mealType;
        }
    }

    public class UpdateRecipeIntoDiaryEvent extends EventJob {
        public final String mMealDate;

        UpdateRecipeIntoDiaryEvent(boolean isSuccessful, String mealDate) {
            super(isSuccessful);
            mMealDate = mealDate;
        }
    }

    public class DeleteRecipeIntoDiaryEvent extends EventJob {
        public final String mMealDate;

        DeleteRecipeIntoDiaryEvent(boolean isSuccessful, String mealDate) {
            super(isSuccessful);
            mMealDate = mealDate;
        }
    }

    /**
     * Groups are the scaled copies on success and the original list on cancel.
     */
    public class RefreshFoodsEvent extends EventJob {
        public final long mUniqueId;
        public final ArrayList<RecipeGroup> mGroups;

        RefreshFoodsEvent(boolean isSuccessful, long uniqueId, ArrayList<RecipeGroup> groups) {
            super(isSuccessful);
            mUniqueId = uniqueId;
            mGroups = groups;
        }
    }

    /**
     * Carries the groups as given, so a receiver gets back the list that went with its request.
     */
    public class RefreshNutrientsEvent extends EventJob {
        public final long mUniqueId;
        public final ArrayList<RecipeGroup> mGroups;

        RefreshNutrientsEvent(boolean isSuccessful, long uniqueId, ArrayList<RecipeGroup> groups) {
            super(isSuccessful);
            mUniqueId = uniqueId;
            mGroups = groups;
        }
    }
}
