/*
 * Declares the nutrition requests for foods, meals, recipes, the user's diet parameters, diary
 * entries and nutrition plans. Each request method takes its listener first and returns a plain
 * Object; each listener declares an onResult for the outcome and an onFailure taking a
 * GenericException, and paged reads also get a Pagination. Several reads share one listener type,
 * such as the four food lists and the four recipe lists, so a handler knows which list it got only
 * from the call that was made. Most writes answer with a ResultCode, while create and update of
 * foods, meals, parameters and plans answer with the resulting object.
 */
package com.nornetia.network;

import com.nornetia.model.ContentState;
import com.nornetia.model.food.AlternativeFoodsList;
import com.nornetia.model.food.Food;
import com.nornetia.model.food.FoodCategoriesList;
import com.nornetia.model.food.FoodReport;
import com.nornetia.model.food.FoodTypesList;
import com.nornetia.model.food.FoodsList;
import com.nornetia.model.food.SetFoodRequestParams;
import com.nornetia.model.meal.Meal;
import com.nornetia.model.meal.MealType;
import com.nornetia.model.meal.MealsList;
import com.nornetia.model.meal.SetMealRequestParams;
import com.nornetia.model.nutrition.DiaryDieteticDay;
import com.nornetia.model.nutrition.DietParams;
import com.nornetia.model.nutrition.Serving;
import com.nornetia.model.nutrition.SetDietParamsRequest;
import com.nornetia.model.nutritionplan.AddNutritionPlanRequestParams;
import com.nornetia.model.nutritionplan.NutritionPlan;
import com.nornetia.model.nutritionplan.NutritionPlanPreview;
import com.nornetia.model.nutritionplan.NutritionPlansList;
import com.nornetia.model.recipe.Recipe;
import com.nornetia.model.recipe.RecipeReport;
import com.nornetia.model.recipe.RecipesList;
import com.nornetia.model.user.UsersList;
import com.nornetia.network.error.GenericException;

/**
 * Describes the endpoints of Nornetia Nutrition API.
 */
public interface RestApiNutrition extends RestApiBase {

    /**
     * Compile-time constants are inlined into the classes that read them, so editing a value here
     * reaches those classes only after they are recompiled.
     */
    String SERVICE_NUTRITION = "nutritions";
    String SERVICE_FOOD = "foods";
    String SERVICE_PLAN = "plans";
    String SERVICE_MEAL = "meals";
    String SERVICE_RECIPE = "recipes";
    String SERVICE_CATEGORIES = "categories";
    String SERVICE_FAVORITES = "favorites";
    String SERVICE_FOOD_TYPES = "types";
    String SERVICE_ALTERNATIVE = "alternatives";
    /**
     * Same text as the news-feed interface's SERVICE_LIKE under a plural name.
     */
    String SERVICE_LIKES = "likes";
    /**
     * SERVICE_ME also exists in the news-feed and notification interfaces; in a class implementing
     * more than one of them the simple name is a compile error and must be qualified.
     */
    String SERVICE_ME = "me";
    /**
     * Same text as SERVICE_USER in the news-feed and notification interfaces, again under a plural
     * name.
     */
    String SERVICE_USERS = "users";

    String FILTER_BY_KEYWORD = "keyword";
    String FILTER_BY_CATEGORY = "category";
    /**
     * Shares name and value with the news-feed interface's FILTER_BY_LIST_TYPE, which makes the
     * simple name ambiguous in a class implementing both.
     */
    String FILTER_BY_LIST_TYPE = "type";
    String FILTER_BY_LIST_MEAL_TYPE = "meal_type";
    String FILTER_BY_LIST_MEAL_ID = "meal_type_id";
    String FILTER_BY_QUANTITY = "quantity";
    String FILTER_BY_SCALE = "scale";

    String FILTER_BY_LIST_TYPE_FAVORITE = "favorite";
    String FILTER_BY_LIST_TYPE_RECENT = "recent";
    String FILTER_BY_LIST_TYPE_MINE = "mine";

    // Get all food myfood list from store
    Object getFoodsList(OnGetFoodsListListener listener, String url, long categoryId, String keyword);

    // Get alternative foods list
    Object getAlternativeFoodsList(OnGetAlternativeFoodsListListener listener, String url, long foodId);

    // Get all food categories
    Object getFoodCategories(OnGetFoodCategoriesListener listener, boolean isSync);

    // Get dietetic day for myday
    Object getDieteticDay(OnGetDieteticDayListener listener, String date, boolean isSync);

    // Get favorite foods list
    Object getFavoriteFoodsList(OnGetFoodsListListener listener, String url, MealType mealType);

    // Get recent foods list
    Object getRecentFoodsList(OnGetFoodsListListener listener, String url, MealType mealType);

    // Get user's own foods list
    Object getMineFoodsList(OnGetFoodsListListener listener, String url);

    // Get food details info
    Object getFood(OnGetFoodListener listener, long foodId);

    // Get food details info
    Object getFood(OnGetFoodListener listener, String url);

    // Get food details info
    Object getFood(OnGetFoodListener listener, long foodId, long mealDiaryId);

    // Add favorite food
    Object addFavoriteFood(OnAddFavoriteFoodListener listener, long foodId);

    // Remove favorite food
    Object removeFavoriteFood(OnRemoveFavoriteFoodListener listener, long foodId);

    // Like food
    Object likeFood(OnLikeFoodListener listener, long foodId);

    // Unlike food
    Object unlikeFood(OnUnlikeFoodListener listener, long foodId);

    // Get food likers
    Object getFoodLikers(OnGetFoodLikersListener listener, long foodId, String url);

    // Add meal food to user diary
    Object addMealDiary(OnAddMealDiaryListener listener, String date, MealType mealType,
                        long mealId, Serving servingQuantity, boolean isSync);

    // Add food to user diary
    Object addFoodDiary(OnAddFoodDiaryListener listener, String date, MealType mealType,
                        long foodId, Serving servingQuantity, boolean isSync);

    //  Replace food to user diary
    Object replaceFoodDiary(OnReplaceFoodDiaryListener listener, long foodDiaryId,
                            long foodServerId, long nutritionPlanServerId,
                            Serving servingQuantity, boolean isSync);

    // Update food diary info
    Object updateFoodDiary(OnUpdateFoodDiaryListener listener, long foodDiaryId, long nutritionPlanServerId,
                           MealType type, Serving servingQuantity, boolean isSync);

    /**
     * Overload that takes isConsumed and isSync flags in place of a meal type and a serving.
     */
    Object updateFoodDiary(OnUpdateFoodDiaryListener listener, long foodDiaryId, long nutritionPlanServerId, boolean isConsumed, boolean isSync);

    // Delete food user diary
    Object deleteFoodDiary(OnDeleteFoodDiaryListener listener, long foodDiaryId, boolean isSync);

    // Get store food types
    Object getFoodTypes(OnGetFoodTypesListener listener, boolean isSync);

    // Create a food
    Object createFood(OnCreateFoodListener listener, SetFoodRequestParams params, boolean isSync, boolean isFromMe);

    // Delete a food
    Object deleteFood(OnDeleteFoodListener listener, long foodId, boolean isSync);

    // Update a food
    Object updateFood(OnUpdateFoodListener listener, long foodId, SetFoodRequestParams params, boolean isSync, boolean isFromMe);

    // Get meals list
    Object getMealsList(OnGetMealsListListener listener, String url, String keyword);

    // Get the meals user viewed recently
    Object getRecentMealsList(OnGetMealsListListener listener, String url, MealType mealType);

    // Get meal details info
    Object getMeal(OnGetMealListener listener, long mealId);

    // Create a meal
    Object createMeal(OnCreateMealListener listener, SetMealRequestParams params, boolean isSync);

    // Update a meal
    Object updateMeal(OnUpdateMealListener listener, long mealId, SetMealRequestParams params, boolean isSync);

    // Delete a meal
    Object deleteMeal(OnDeleteMealListener listener, long mealId, boolean isSync);

    // Get user's nutrition parameters
    Object getParams(OnGetParamsListener listener, boolean isSync);

    // Set user's nutrition parameters
    Object setParams(OnSetParamsListener listener, SetDietParamsRequest params, boolean isSync);

    // Report a food
    Object reportFood(OnReportFoodListener listener, long foodId, FoodReport report);

    // Get recipes list
    Object getRecipesList(OnGetRecipesListListener listener, String url, String keyword);

    // Get user's favorite recipes
    Object getFavoriteRecipesList(OnGetRecipesListListener listener, String url, MealType mealType);

    // Get the recipes user viewed recently
    Object getRecentRecipesList(OnGetRecipesListListener listener, String url, MealType mealType);

    // Get my recipes list
    Object getMineRecipesList(OnGetRecipesListListener listener, String url);

    // Get recipe details info
    Object getRecipe(OnGetRecipeListener listener, long recipeId);

    // Add favorite recipe
    Object addFavoriteRecipe(OnAddFavoriteRecipeListener listener, long recipeId);

    // Remove favorite recipe
    Object removeFavoriteRecipe(OnRemoveFavoriteRecipeListener listener, long recipeId);

    // Report a recipe
    Object reportRecipe(OnReportRecipeListener listener, long recipeId, RecipeReport report);

    // Add recipe to user diary
    Object addRecipeDiary(OnAddRecipeDiaryListener listener, String date, MealType mealType,
                          long recipeId, String servingQuantity, boolean isSync);

    // Delete recipe from user diary
    Object deleteRecipeDiary(OnDeleteRecipeDiaryListener listener, long recipeDiaryId, boolean isSync);

    // Update recipe diary info
    Object updateRecipeDiary(OnUpdateRecipeDiaryListener listener, long recipeDiaryId, long nutritionPlanServerId,
                             MealType type, String servingQuantity, boolean isSync);

    /**
     * Overload that takes an isConsumed flag in place of a meal type and a serving quantity; unlike
     * the food diary calls, recipe serving quantities are passed as Strings.
     */
    Object updateRecipeDiary(OnUpdateRecipeDiaryListener listener, long recipeDiaryId, long nutritionPlanServerId, boolean isConsumed, boolean isSync);

    // Update note diary info
    Object updateNoteDiary(OnUpdateNoteDiaryListener listener, long serverId, boolean isConsumed, boolean isSync);

    //Get user's nutrition plans list
    Object getNutritionPlansList(OnGetNutritionPlansListListener listener, String url, String keyword);

    //Get  nutrition plan details info
    Object getNutritionPlan(OnGetNutritionPlanListener listener, long plan_id, long user_id);

    //Add a set of nutrition plan to user diary
    Object addNutritionPlan(OnAddNutritionPlanListener listener, AddNutritionPlanRequestParams params, boolean isSync);

    //Delete a set of nutrition plan to user diary
    Object deleteNutritionPlan(OnDeleteNutritionPlanListener listener, long plan_id, boolean isSync);

    //Update a nutrition plan
    Object updateNutritionPlan(OnUpdateNutritionPlanListener listener, long plan_id, ContentState contentState, boolean isSync);

    /**
     * Overload that takes notes as a String with isSync, while the other one takes a
     * ContentState and an isSync flag.
     */
    Object updateNutritionPlan(OnUpdateNutritionPlanListener listener, long plan_id, String notes, boolean isSync);

    //Callbacks
    interface OnGetFoodsListListener {
        /**
         * Shared by getFoodsList, getFavoriteFoodsList, getRecentFoodsList and getMineFoodsList;
         * getFoodsList filters by a long categoryId and a keyword, the favourite and recent forms
         * by a MealType, and getMineFoodsList takes only the url.
         */
        void onResult(Pagination pagination, FoodsList foodsList);

        /**
         * Like every listener here it has two abstract methods, so it cannot be written as a
         * lambda; an implementing or anonymous class must override both.
         */
        void onFailure(GenericException exception);
    }

    /**
     * Alternatives come as their own AlternativeFoodsList, so this listener cannot stand in for
     * the food-list one.
     */
    interface OnGetAlternativeFoodsListListener {
        void onResult(Pagination pagination, AlternativeFoodsList foodsList);

        void onFailure(GenericException exception);
    }

    /**
     * Categories arrive whole, with no Pagination, unlike the food lists.
     */
    interface OnGetFoodCategoriesListener {
        void onResult(FoodCategoriesList categoriesList);

        void onFailure(GenericException exception);
    }

    /**
     * getDieteticDay takes the day as a String, the same type the diary add calls use for their
     * date.
     */
    interface OnGetDieteticDayListener {
        void onResult(DiaryDieteticDay dieteticDay);

        void onFailure(GenericException exception);
    }

    /**
     * Serves three getFood overloads. getFood(listener, 42) widens the int to long and picks the
     * id form; getFood(listener, null) can only match the String url form; getFood(listener, 42L,
     * 7L) selects the form that also takes mealDiaryId.
     */
    interface OnGetFoodListener {
        void onResult(Food food);

        void onFailure(GenericException exception);
    }

    /**
     * Each favourite and like toggle for foods has its own listener type with identical methods;
     * one class can implement several, since the matching signatures merge.
     */
    interface OnAddFavoriteFoodListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    interface OnRemoveFavoriteFoodListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    interface OnLikeFoodListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    interface OnUnlikeFoodListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    /**
     * Food likers are paged as a UsersList, the same list type the news-feed liker calls deliver.
     */
    interface OnGetFoodLikersListener {
        void onResult(Pagination pagination, UsersList usersList);

        void onFailure(GenericException exception);
    }

    /**
     * addMealDiary and addFoodDiary take the same types in the same order after the listener
     * (String date, MealType, long id, Serving, isSync), so a food id passed to the meal call
     * still compiles.
     */
    interface OnAddMealDiaryListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    interface OnAddFoodDiaryListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    /**
     * replaceFoodDiary takes three longs in a row, foodDiaryId, foodServerId and
     * nutritionPlanServerId, so the compiler cannot catch them swapped.
     */
    interface OnReplaceFoodDiaryListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    /**
     * Shared by both updateFoodDiary overloads. updateFoodDiary(listener, 10L, 0L, true, false)
     * can only match the isConsumed form, since a boolean literal cannot bind to MealType; passing
     * a MealType and a Serving selects the other.
     */
    interface OnUpdateFoodDiaryListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    interface OnDeleteFoodDiaryListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    /**
     * Food types, like categories, arrive whole, with no Pagination.
     */
    interface OnGetFoodTypesListener {
        void onResult(FoodTypesList foodTypesList);

        void onFailure(GenericException exception);
    }

    /**
     * Creating a food answers with the Food rather than a ResultCode, as updating does, while
     * deleting answers with a ResultCode alone.
     */
    interface OnCreateFoodListener {
        void onResult(Food food);

        void onFailure(GenericException exception);
    }

    interface OnDeleteFoodListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    interface OnUpdateFoodListener {
        void onResult(Food food);

        void onFailure(GenericException exception);
    }

    /**
     * Shared by getMealsList, which filters by keyword, and getRecentMealsList, which filters by
     * MealType.
     */
    interface OnGetMealsListListener {
        void onResult(Pagination pagination, MealsList mealsList);

        void onFailure(GenericException exception);
    }

    interface OnGetMealListener {
        void onResult(Meal meal);

        void onFailure(GenericException exception);
    }

    /**
     * Creating and updating a meal both answer with the Meal object.
     */
    interface OnCreateMealListener {
        void onResult(Meal meal);

        void onFailure(GenericException exception);
    }

    interface OnUpdateMealListener {
        void onResult(Meal meal);

        void onFailure(GenericException exception);
    }

    interface OnDeleteMealListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    /**
     * getParams and setParams both answer with DietParams, though setParams is sent a
     * SetDietParamsRequest, a different type.
     */
    interface OnGetParamsListener {
        void onResult(DietParams dietParams);

        void onFailure(GenericException exception);
    }

    interface OnSetParamsListener {
        void onResult(DietParams dietParams);

        void onFailure(GenericException exception);
    }

    interface OnReportFoodListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    /**
     * Shared by getRecipesList, getFavoriteRecipesList, getRecentRecipesList and
     * getMineRecipesList, mirroring the four food-list calls.
     */
    interface OnGetRecipesListListener {
        void onResult(Pagination pagination, RecipesList recipesList);

        void onFailure(GenericException exception);
    }

    interface OnGetRecipeListener {
        void onResult(Recipe recipe);

        void onFailure(GenericException exception);
    }

    interface OnAddFavoriteRecipeListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    interface OnRemoveFavoriteRecipeListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    /**
     * Each resource has its own report type: RecipeReport here, FoodReport for foods.
     */
    interface OnReportRecipeListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    /**
     * addRecipeDiary takes the serving quantity as a String, where addFoodDiary and addMealDiary
     * take a Serving, so a Serving object cannot be passed here directly.
     */
    interface OnAddRecipeDiaryListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    interface OnDeleteRecipeDiaryListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    /**
     * Shared by both updateRecipeDiary overloads; as with foods, updateRecipeDiary(listener, 5L,
     * 0L, true, true) resolves to the isConsumed form.
     */
    interface OnUpdateRecipeDiaryListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    /**
     * updateNoteDiary takes a serverId and an isConsumed flag, with no nutrition plan id.
     */
    interface OnUpdateNoteDiaryListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    /**
     * Plan lists are paged, while a single plan from getNutritionPlan comes alone; that call takes
     * plan_id then user_id, two longs the compiler will not check for order.
     */
    interface OnGetNutritionPlansListListener {
        void onResult(Pagination pagination, NutritionPlansList planList);

        void onFailure(GenericException exception);
    }

    interface OnGetNutritionPlanListener {
        void onResult(NutritionPlan plans);

        void onFailure(GenericException exception);
    }

    /**
     * Adding a plan answers with a NutritionPlanPreview, not the full NutritionPlan that the get
     * and update calls deliver.
     */
    interface OnAddNutritionPlanListener {
        void onResult(NutritionPlanPreview planPreviews);

        void onFailure(GenericException exception);
    }

    /**
     * Deleting a plan answers with a ResultCode alone.
     */
    interface OnDeleteNutritionPlanListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    /**
     * Shared by both updateNutritionPlan overloads. A call with null as the third argument matches
     * both ContentState and String, and javac rejects it as ambiguous; a cast such as (String)
     * null picks the notes form.
     */
    interface OnUpdateNutritionPlanListener {
        void onResult(NutritionPlan plan);

        void onFailure(GenericException exception);
    }


}
