/*
 * Runs one food request per job, either against the nutrition REST API or on local data. A static
 * factory chooses the Action, fills only the fields that action reads, and tells the constructor
 * whether the job needs a network. onRunTreatment fetches the API only for actions whose mIsRemote
 * is true, then switches on mAction: remote branches post their result from the listener, and
 * local branches read the category DAO or compute nutrients and post at once. Request failures go
 * to treatFailedException in BaseJob, and onCancel posts the failed form of the same event for
 * every action.
 */
package com.nornetia.jobs.nutrition;

import com.nornetia.jobs.BaseJob;
import com.nornetia.model.food.Food;
import com.nornetia.model.food.FoodCategoriesList;
import com.nornetia.model.food.FoodCategory;
import com.nornetia.model.food.FoodReport;
import com.nornetia.model.food.SetFoodRequestParams;
import com.nornetia.model.meal.MealType;
import com.nornetia.model.nutrition.Nutrients;
import com.nornetia.model.nutrition.Serving;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiNutrition;
import com.nornetia.network.error.GenericException;
import com.nornetia.provider.dao.DaoFoodCategory;
import com.nornetia.ui.event.RefreshDiaryDieteticEvent;
import com.nornetia.util.HelpUtils;
import com.birbit.android.jobqueue.Params;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;
import static com.nornetia.util.LogUtils.makeLogTag;

/**
 * Background job for food actions: favorites, creation and edition of foods, foods of the diary,
 * barcode lookups, food categories stored locally and the nutrients of a serving. The Action
 * chosen by the factory method decides which request runs; each outcome is posted on the default
 * EventBus.
 */
public class FoodJob extends BaseJob {

    /**
     * Both the log tag and the job-queue tag of every FoodJob.
     */
    public static final String TAG = makeLogTag(FoodJob.class);

    private final Action mAction;
    /**
     * An id chosen by the caller and echoed in GetFoodByBarcodeEvent and
     * RefreshFoodNutrientsEvent, so the caller can match an answer to its request. It stays -1
     * when unused.
     */
    private long mUniqueId = -1;
    /**
     * -1 marks an id the action doesn't use; the same holds for the ids below.
     */
    private long mFoodId = -1;
    private long mFoodDiaryId = -1;
    /**
     * Sent only with the update and the replacement of a diary entry.
     */
    private long mPlanId = -1;
    /**
     * For GET_FOOD_CATEGORIES this is the parent whose children are listed (-1 for the top level).
     * For GET_PARENT_FOOD_CATEGORY it is the category whose parent is looked up.
     */
    private long mCategoryId = -1;
    private boolean mIsFavorite;
    /**
     * Its meaning depends on the action: isCustom for CREATE_FOOD and uploadAnyway for
     * UPDATE_FOOD. Both requests get it as their last argument.
     */
    private boolean mFlag;
    /**
     * Meal date. addFoodDiary sends it with the request; the other diary actions and the barcode
     * lookup only echo it in their events.
     */
    private String mDate;
    private String mBarcode;
    private MealType mMealType;
    private Serving mServing;
    /**
     * Changed in place by COMPUTE_FOOD_NUTRIENTS. RefreshFoodNutrientsEvent carries no values, so
     * the result is held only in this object.
     */
    private Nutrients mNutrients;
    private SetFoodRequestParams mSetFoodRequestParams;
    private FoodReport mFoodReport;

    private FoodJob(Action action, boolean requireNetwork) {
        // Local actions pass false so they run without a network, while remote ones require it.
        // The priority is 1000 either way.
        super(requireNetwork ? new Params(1000).requireNetwork().addTags(TAG) : new Params(1000).addTags(TAG));
        mAction = action;
    }

    /**
     * Adds the food to the favorites when it is now marked favorite, else removes it.
     */
    public static FoodJob setFavoriteFood(Food food) {
        // food.isFavorite holds the state the user wants: true adds the food to the favorites, and
        // false removes it.
        FoodJob job = new FoodJob(food.isFavorite ? Action.ADD_FAVORITE : Action.REMOVE_FAVORITE, true);
        job.mFoodId = food.id;
        return job;
    }

    public static FoodJob createFood(SetFoodRequestParams params, boolean isCustom) {
        FoodJob job = new FoodJob(Action.CREATE_FOOD, true);
        job.mSetFoodRequestParams = params;
        // Stored in the shared mFlag and sent as the last argument of createFood.
        job.mFlag = isCustom;
        return job;
    }

    /**
     * @param uploadAnyway true to store the values even when the server finds them inconsistent
     */
    public static FoodJob updateFood(long foodId, SetFoodRequestParams params, boolean uploadAnyway) {
        FoodJob job = new FoodJob(Action.UPDATE_FOOD, true);
        job.mFoodId = foodId;
        job.mSetFoodRequestParams = params;
        // The same mFlag, here sent as the last argument of updateFood.
        job.mFlag = uploadAnyway;
        return job;
    }

    /**
     * Tells the server what is wrong with the food.
     */
    public static FoodJob reportFood(long foodId, FoodReport report) {
        FoodJob job = new FoodJob(Action.REPORT_FOOD, true);
        job.mFoodId = foodId;
        job.mFoodReport = report;
        return job;
    }

    public static FoodJob deleteFood(long foodId) {
        FoodJob job = new FoodJob(Action.DELETE_FOOD, true);
        job.mFoodId = foodId;
        return job;
    }

    /**
     * Needs a network. The date and meal type are also echoed back in AddFoodIntoDiaryEvent.
     */
    public static FoodJob addFoodDiary(long foodId, String date, MealType mealType, Serving serving) {
        FoodJob job = new FoodJob(Action.ADD_FOOD_DIARY, true);
        job.mFoodId = foodId;
        job.mDate = date;
        job.mMealType = mealType;
        job.mServing = serving;
        return job;
    }

    public static FoodJob updateFoodDiary(long foodDiaryId, long planId, String date, MealType mealType, Serving serving) {
        FoodJob job = new FoodJob(Action.UPDATE_FOOD_DIARY, true);
        job.mFoodDiaryId = foodDiaryId;
        job.mPlanId = planId;
        job.mDate = date;
        job.mMealType = mealType;
        job.mServing = serving;
        return job;
    }

    /**
     * Replaces the food of a diary entry by another food.
     */
    public static FoodJob replaceFoodDiary(long foodDiaryId, long foodId, long planId, String date, Serving serving) {
        // No meal type is taken here, so mMealType stays null. mDate is only echoed in
        // ReplaceFoodIntoDiaryEvent.
        FoodJob job = new FoodJob(Action.REPLACE_FOOD_DIARY, true);
        job.mFoodDiaryId = foodDiaryId;
        job.mFoodId = foodId;
        job.mPlanId = planId;
        job.mDate = date;
        job.mServing = serving;
        return job;
    }

    public static FoodJob deleteFoodDiary(long foodDiaryId, String date) {
        FoodJob job = new FoodJob(Action.DELETE_FOOD_DIARY, true);
        job.mFoodDiaryId = foodDiaryId;
        job.mDate = date;
        return job;
    }

    /**
     * Only the barcode goes with the lookup. The meal date, meal type and uniqueId come back in
     * GetFoodByBarcodeEvent.
     */
    public static FoodJob getFoodByBarCode(String barcode, String mealDate, MealType mealType, long uniqueId) {
        FoodJob job = new FoodJob(Action.GET_FOOD_BY_BARCODE, true);
        job.mBarcode = barcode;
        job.mDate = mealDate;
        job.mMealType = mealType;
        job.mUniqueId = uniqueId;
        return job;
    }

    /**
     * Reads the stored categories whose parent is the given one (-1 for the top level).
     */
    public static FoodJob getFoodCategories(long parentId) {
        // false: the categories come from local storage, so no network is needed.
        FoodJob job = new FoodJob(Action.GET_FOOD_CATEGORIES, false);
        job.mCategoryId = parentId;
        return job;
    }

    /**
     * Reads the stored parent of the given category (null for a top level category).
     */
    public static FoodJob getParentFoodCategory(long categoryId) {
        FoodJob job = new FoodJob(Action.GET_PARENT_FOOD_CATEGORY, false);
        job.mCategoryId = categoryId;
        return job;
    }

    /**
     * Computes the nutrients of the food for the serving into their computed values.
     *
     * @param isInit true when the food is shown for the first time
     */
    public static FoodJob computeFoodNutrients(Nutrients nutrients, Serving serving, boolean isInit, long uniqueId) {
        // Local work with no network. The serving may be null; onRunTreatment then uses one
        // serving with a factor of 1.
        FoodJob job = new FoodJob(Action.COMPUTE_FOOD_NUTRIENTS, false);
        job.mNutrients = nutrients;
        job.mServing = serving;
        job.mUniqueId = uniqueId;
        return job;
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected void onRunTreatment() {
        LOGD(TAG, "onRunTreatment() mAction=" + mAction);
        // Only remote actions get an API. Local ones leave it null, and their branches never touch
        // it, so any new remote action must be declared with mIsRemote true.
        RestApiNutrition api = mAction.mIsRemote ? getWebServicesModule().provideRestApiNutrition() : null;
        switch (mAction) {
            case ADD_FAVORITE:
                // Any result other than ERROR counts as success, as in every remote branch that
                // returns a ResultCode.
                api.addFavoriteFood(new RestApiNutrition.OnAddFavoriteFoodListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result) {
                        LOGD(TAG, "Successful to addFavoriteFood() #" + mFoodId);
                        EventBus.getDefault().post(new AddFavoriteEvent(result != RestApiBase.ResultCode.ERROR, mFoodId));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to addFavoriteFood() #" + mFoodId + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mFoodId);
                break;
            case REMOVE_FAVORITE:
                api.removeFavoriteFood(new RestApiNutrition.OnRemoveFavoriteFoodListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result) {
                        LOGD(TAG, "Successful to removeFavoriteFood() #" + mFoodId);
                        EventBus.getDefault().post(new RemoveFavoriteEvent(result != RestApiBase.ResultCode.ERROR, mFoodId));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to removeFavoriteFood() #" + mFoodId + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mFoodId);
                break;
            case CREATE_FOOD:
                api.createFood(new RestApiNutrition.OnCreateFoodListener() {
                    @Override
                    public void onResult(Food food) {
                        LOGD(TAG, "Successful to createFood()");
                        // Success means a food came back. categoryId is taken from the request
                        // params, or null when there were none; -1 and null stand for no error.
                        EventBus.getDefault().post(new CreateFoodEvent(food != null, food,
                                mSetFoodRequestParams != null ? mSetFoodRequestParams.categoryId : null, -1, null));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to createFood() " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mSetFoodRequestParams, true, mFlag);
                break;
            case UPDATE_FOOD:
                api.updateFood(new RestApiNutrition.OnUpdateFoodListener() {
                    @Override
                    public void onResult(Food food) {
                        LOGD(TAG, "Successful to updateFood() #" + mFoodId);
                        // The sent params are handed back with status -1, so listeners see the
                        // values they submitted.
                        EventBus.getDefault().post(new RefreshFoodEvent(food != null, food, mSetFoodRequestParams, -1));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to updateFood() #" + mFoodId + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mFoodId, mSetFoodRequestParams, true, mFlag);
                break;
            case DELETE_FOOD:
                api.deleteFood(new RestApiNutrition.OnDeleteFoodListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result) {
                        LOGD(TAG, "Successful to deleteFood() #" + mFoodId);
                        // Status -1 on this path; a real HTTP status only arrives through
                        // onCancel.
                        EventBus.getDefault().post(new DeleteFoodEvent(result != RestApiBase.ResultCode.ERROR, mFoodId, -1));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to deleteFood() #" + mFoodId + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mFoodId, true);
                break;
            case REPORT_FOOD:
                api.reportFood(new RestApiNutrition.OnReportFoodListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result) {
                        LOGD(TAG, "Successful to reportFood() #" + mFoodId);
                        EventBus.getDefault().post(new ReportFoodEvent(result != RestApiBase.ResultCode.ERROR, mFoodId));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to reportFood() #" + mFoodId + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mFoodId, mFoodReport);
                break;
            case ADD_FOOD_DIARY:
                api.addFoodDiary(new RestApiNutrition.OnAddFoodDiaryListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result) {
                        LOGD(TAG, "Successful to addFoodDiary() #" + mFoodId);
                        // Two posts: first the diary event with the outcome, then
                        // RefreshDiaryDieteticEvent for mDate, which is posted whatever the
                        // result.
                        EventBus.getDefault().post(new AddFoodIntoDiaryEvent(result != RestApiBase.ResultCode.ERROR, mDate, mMealType));
                        EventBus.getDefault().post(new RefreshDiaryDieteticEvent(mDate));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to addFoodDiary() #" + mFoodId + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mDate, mMealType, mFoodId, mServing, true);
                break;
            case UPDATE_FOOD_DIARY:
                api.updateFoodDiary(new RestApiNutrition.OnUpdateFoodDiaryListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result) {
                        LOGD(TAG, "Successful to updateFoodDiary() #" + mFoodDiaryId);
                        EventBus.getDefault().post(new UpdateFoodIntoDiaryEvent(result != RestApiBase.ResultCode.ERROR, mDate));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to updateFoodDiary() #" + mFoodDiaryId + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mFoodDiaryId, mPlanId, mMealType, mServing, true);
                break;
            case REPLACE_FOOD_DIARY:
                api.replaceFoodDiary(new RestApiNutrition.OnReplaceFoodDiaryListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result) {
                        LOGD(TAG, "Successful to replaceFoodDiary() #" + mFoodDiaryId);
                        EventBus.getDefault().post(new ReplaceFoodIntoDiaryEvent(result != RestApiBase.ResultCode.ERROR, mDate));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to replaceFoodDiary() #" + mFoodDiaryId + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mFoodDiaryId, mFoodId, mPlanId, mServing, true);
                break;
            case DELETE_FOOD_DIARY:
                api.deleteFoodDiary(new RestApiNutrition.OnDeleteFoodDiaryListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result) {
                        LOGD(TAG, "Successful to deleteFoodDiary() #" + mFoodDiaryId);
                        EventBus.getDefault().post(new DeleteFoodIntoDiaryEvent(result != RestApiBase.ResultCode.ERROR, mDate));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to deleteFoodDiary() #" + mFoodDiaryId + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mFoodDiaryId, true);
                break;
            case GET_FOOD_BY_BARCODE:
                api.getFood(new RestApiNutrition.OnGetFoodListener() {
                    @Override
                    public void onResult(Food food) {
                        LOGD(TAG, "Successful to getFood() by barcode " + mBarcode);
                        // A null food gives isSuccessful false with status 404, and a found food
                        // gives -1. onCancel forwards the real status code instead.
                        EventBus.getDefault().post(new GetFoodByBarcodeEvent(food != null, mUniqueId, food,
                                food != null ? -1 : 404, mDate, mMealType));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to getFood() by barcode " + mBarcode + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mBarcode);
                break;
            case GET_FOOD_CATEGORIES: {
                // Local read with no network. The list total is the number of rows returned, so a
                // level with no children gives total 0.
                ArrayList<FoodCategory> categories = DaoFoodCategory.getFoodCategories(mCategoryId);
                FoodCategoriesList list = new FoodCategoriesList();
                list.items = categories;
                list.total = categories.size();
                EventBus.getDefault().post(new GetFoodCategoriesEvent(true, list));
                break;
            }
            case GET_PARENT_FOOD_CATEGORY: {
                FoodCategory category = DaoFoodCategory.getFoodCategory(mCategoryId);
                // There are three outcomes. A missing category gives success false and a null
                // parent. A top-level category (parent -1) gives success true and a null parent.
                // Otherwise the stored parent is read, and it may be null if it isn't stored.
                FoodCategory parent = (category != null && category.parent != -1)
                        ? DaoFoodCategory.getFoodCategory(category.parent) : null;
                EventBus.getDefault().post(new GetParentFoodCategoryEvent(category != null, parent));
                break;
            }
            case COMPUTE_FOOD_NUTRIENTS: {
                // The values of the food are given for one unit of its base quantity: a serving
                // weighs conversionFactor units, and the user eats nbOfServings servings.
                float nbOfServings = mServing != null ? HelpUtils.toFloat(mServing.nbOfServings) : 1f;
                // A conversionFactor of zero or less, or no serving at all, falls back to 1. With
                // no serving, nbOfServings is 1 as well.
                float conversionFactor = mServing != null && mServing.conversionFactor > 0 ? mServing.conversionFactor : 1f;
                // Example: conversionFactor 30 and 2 servings pass a quantity of 60, then 2 and 30
                // on their own.
                NutritionJob.computeNutrients(mNutrients, conversionFactor * nbOfServings, nbOfServings, conversionFactor);
                // Success means only that mNutrients was non-null; uniqueId lets the caller match
                // this result.
                EventBus.getDefault().post(new RefreshFoodNutrientsEvent(mNutrients != null, mUniqueId));
                break;
            }
        }
    }

    @Override
    protected String getOnCancelMessage() {
        return TAG + " action=" + mAction;
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable, int statusCode, String errorMessage) {
        // Every action posts a failed event, so the screen waiting on it is always told.
        switch (mAction) {
            case ADD_FAVORITE:
                EventBus.getDefault().post(new AddFavoriteEvent(false, mFoodId));
                break;
            case REMOVE_FAVORITE:
                EventBus.getDefault().post(new RemoveFavoriteEvent(false, mFoodId));
                break;
            case CREATE_FOOD:
                // On cancel no food or category is known, so both are null; statusCode and
                // errorMessage go to the base event.
                EventBus.getDefault().post(new CreateFoodEvent(false, null, null, statusCode, errorMessage));
                break;
            case UPDATE_FOOD:
                // statusCode fills mHttpStatusCode, which lets the screen tell a server rejection
                // from an answer, since an answer carries -1.
                EventBus.getDefault().post(new RefreshFoodEvent(false, null, mSetFoodRequestParams, statusCode));
                break;
            case DELETE_FOOD:
                // The id and the real status are reported, where the request path always gives -1.
                EventBus.getDefault().post(new DeleteFoodEvent(false, mFoodId, statusCode));
                break;
            case REPORT_FOOD:
                EventBus.getDefault().post(new ReportFoodEvent(false, mFoodId));
                break;
            case ADD_FOOD_DIARY:
                EventBus.getDefault().post(new AddFoodIntoDiaryEvent(false, mDate, mMealType));
                break;
            case UPDATE_FOOD_DIARY:
                EventBus.getDefault().post(new UpdateFoodIntoDiaryEvent(false, mDate));
                break;
            case REPLACE_FOOD_DIARY:
                EventBus.getDefault().post(new ReplaceFoodIntoDiaryEvent(false, mDate));
                break;
            case DELETE_FOOD_DIARY:
                EventBus.getDefault().post(new DeleteFoodIntoDiaryEvent(false, mDate));
                break;
            case GET_FOOD_BY_BARCODE:
                // The real status code is forwarded here, unlike the 404 set when the lookup
                // returns no food.
                EventBus.getDefault().post(new GetFoodByBarcodeEvent(false, mUniqueId, null, statusCode, mDate, mMealType));
                break;
            case GET_FOOD_CATEGORIES:
                // Local actions post their failed event too, here with a null list.
                EventBus.getDefault().post(new GetFoodCategoriesEvent(false, null));
                break;
            case GET_PARENT_FOOD_CATEGORY:
                EventBus.getDefault().post(new GetParentFoodCategoryEvent(false, null));
                break;
            case COMPUTE_FOOD_NUTRIENTS:
                EventBus.getDefault().post(new RefreshFoodNutrientsEvent(false, mUniqueId));
                break;
        }
    }

    /**
     * Each action states whether it talks to the server. onRunTreatment reads mIsRemote to decide
     * whether to fetch the API.
     */
    protected enum Action {
        ADD_FAVORITE(true),
        REMOVE_FAVORITE(true),
        CREATE_FOOD(true),
        UPDATE_FOOD(true),
        DELETE_FOOD(true),
        REPORT_FOOD(true),
        ADD_FOOD_DIARY(true),
        UPDATE_FOOD_DIARY(true),
        REPLACE_FOOD_DIARY(true),
        DELETE_FOOD_DIARY(true),
        GET_FOOD_BY_BARCODE(true),
        GET_FOOD_CATEGORIES(false),
        GET_PARENT_FOOD_CATEGORY(false),
        COMPUTE_FOOD_NUTRIENTS(false);

        /**
         * Must agree with the requireNetwork flag that the action's factory passes to the
         * constructor.
         */
        final boolean mIsRemote;

        Action(boolean isRemote) {
            mIsRemote = isRemote;
        }
    }

    /**
     * Like every event here, an inner class that holds a reference to the posting FoodJob.
     */
    public class ReportFoodEvent extends EventJob {
        public final long mFoodId;

        ReportFoodEvent(boolean isSuccessful, long foodId) {
            super(isSuccessful);
            mFoodId = foodId;
        }
    }

    public class AddFavoriteEvent extends EventJob {
        public final long mFoodId;

        AddFavoriteEvent(boolean isSuccessful, long foodId) {
            super(isSuccessful);
            mFoodId = foodId;
        }
    }

    public class RemoveFavoriteEvent extends EventJob {
        public final long mFoodId;

        RemoveFavoriteEvent(boolean isSuccessful, long foodId) {
            super(isSuccessful);
            mFoodId = foodId;
        }
    }

    public class CreateFoodEvent extends EventJob {
        /**
         * The created food on success, or null when the server returned none or the job was
         * cancelled.
         */
        public final Food mFood;
        // category of the created food, null if none
        public final String mCategoryId;

        CreateFoodEvent(boolean isSuccessful, Food food, String categoryId, int errorCode, String errorMessage) {
            super(isSuccessful, errorCode, errorMessage);
            mFood = food;
            mCategoryId = categoryId;
        }
    }

    public class RefreshFoodEvent extends EventJob {
        public final Food mFood;
        // parameters sent, so that the update can be forced when the server rejects the values
        public final SetFoodRequestParams mSetFoodRequestParams;
        /**
         * HTTP status on cancel, or -1 when the server answered.
         */
        public final int mHttpStatusCode;

        RefreshFoodEvent(boolean isSuccessful, Food food, SetFoodRequestParams setFoodRequestParams, int httpStatusCode) {
            super(isSuccessful);
            mFood = food;
            mSetFoodRequestParams = setFoodRequestParams;
            mHttpStatusCode = httpStatusCode;
        }
    }

    public class DeleteFoodEvent extends EventJob {
        public final long mFoodId;
        /**
         * -1 on the request path; the cancel status otherwise.
         */
        public final int mHttpStatusCode;

        DeleteFoodEvent(boolean isSuccessful, long foodId, int httpStatusCode) {
            super(isSuccessful);
            mFoodId = foodId;
            mHttpStatusCode = httpStatusCode;
        }
    }

    public class AddFoodIntoDiaryEvent extends EventJob {
        public final String mMealDate;
        public final MealType mMealType;

        AddFoodIntoDiaryEvent(boolean isSuccessful, String mealDate, MealType mealType) {
            super(isSuccessful);
            mMealDate = mealDate;
            mMealType = mealType;
        }
    }

    public class UpdateFoodIntoDiaryEvent extends EventJob {
        public final String mMealDate;

        UpdateFoodIntoDiaryEvent(boolean isSuccessful, String mealDate) {
            super(isSuccessful);
            mMealDate = mealDate;
        }
    }

    public class ReplaceFoodIntoDiaryEvent extends EventJob {
        public final String mMealDate;

        ReplaceFoodIntoDiaryEvent(boolean isSuccessful, String mealDate) {
            super(isSuccessful);
            mMealDate = mealDate;
        }
    }

    public class DeleteFoodIntoDiaryEvent extends EventJob {
        public final String mMealDate;

        DeleteFoodIntoDiaryEvent(boolean isSuccessful, String mealDate) {
            super(isSuccessful);
            mMealDate = mealDate;
        }
    }

    public class GetFoodByBarcodeEvent extends EventJob {
        /**
         * uniqueId, meal date and meal type are copied from the job, so the caller can place the
         * found food in the right meal.
         */
        public final long mUniqueId;
        public final Food mFood;
        /**
         * 404 when nothing matched the barcode, -1 when a food was found, and the cancel status
         * otherwise.
         */
        public final int mHttpStatusCode;
        public final String mMealDate;
        public final MealType mMealType;

        GetFoodByBarcodeEvent(boolean isSuccessful, long uniqueId, Food food, int httpStatusCode, String mealDate, MealType mealType) {
            super(isSuccessful);
            mUniqueId = uniqueId;
            mFood = food;
            mHttpStatusCode = httpStatusCode;
            mMealDate = mealDate;
            mMealType = mealType;
        }
    }

    public class GetFoodCategoriesEvent extends EventJob {
        /**
         * Null on cancel; when built locally, total equals the number of items.
         */
        public final FoodCategoriesList mFoodCategoriesList;

        GetFoodCategoriesEvent(boolean isSuccessful, FoodCategoriesList foodCategoriesList) {
            super(isSuccessful);
            mFoodCategoriesList = foodCategoriesList;
        }
    }

    public class GetParentFoodCategoryEvent extends EventJob {
        // parent category, null for the top level
        public final FoodCategory mFoodCategory;

        GetParentFoodCategoryEvent(boolean isSuccessful, FoodCategory foodCategory) {
            super(isSuccessful);
            mFoodCategory = foodCategory;
        }
    }

    public class RefreshFoodNutrientsEvent extends EventJob {
        /**
         * Matches the uniqueId given to computeFoodNutrients; the computed values stay in the
         * Nutrients object that was passed in.
         */
        public final long mUniqueId;

        RefreshFoodNutrientsEvent(boolean isSuccessful, long uniqueId) {
            super(isSuccessful);
            mUniqueId = uniqueId;
        }
    }
}
