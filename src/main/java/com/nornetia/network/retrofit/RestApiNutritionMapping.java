/*
 * Declares the Retrofit endpoints for diet parameters, diary entries, foods, recipes, meals and
 * nutrition plans. A client's create call turns this interface into the proxy that builds each
 * Call; nothing here runs a request. Fixed paths resolve against the client's base URL, with @Path
 * values filled in. Reads annotated with a bare @GET take a complete URL through @Url, so the
 * calling class sets their query string and paging. Calls typed Void carry no body, so callers can
 * judge them only by status code.
 */
package com.nornetia.network.retrofit;

import com.nornetia.model.food.AlternativeFoodsList;
import com.nornetia.model.food.Food;
import com.nornetia.model.food.FoodCategoriesList;
import com.nornetia.model.food.FoodReport;
import com.nornetia.model.food.FoodTypesList;
import com.nornetia.model.food.FoodsList;
import com.nornetia.model.food.SetFoodDiaryRequestParams;
import com.nornetia.model.food.SetFoodRequestParams;
import com.nornetia.model.meal.Meal;
import com.nornetia.model.meal.MealsList;
import com.nornetia.model.meal.SetMealDiaryRequestParams;
import com.nornetia.model.meal.SetMealRequestParams;
import com.nornetia.model.nutrition.DiaryDieteticDay;
import com.nornetia.model.nutrition.DietParams;
import com.nornetia.model.nutrition.SetDietParamsRequest;
import com.nornetia.model.nutrition.SetNoteDiaryRequestParams;
import com.nornetia.model.nutritionplan.AddNutritionPlanRequestParams;
import com.nornetia.model.nutritionplan.NutritionPlan;
import com.nornetia.model.nutritionplan.NutritionPlanPreview;
import com.nornetia.model.nutritionplan.NutritionPlansList;
import com.nornetia.model.nutritionplan.SetNutritionPlanRequestParams;
import com.nornetia.model.recipe.Recipe;
import com.nornetia.model.recipe.RecipeReport;
import com.nornetia.model.recipe.RecipesList;
import com.nornetia.model.recipe.SetRecipeDiaryRequestParams;
import com.nornetia.model.user.UsersList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Package-private, so only classes in this package can create the proxy.
 */
interface RestApiNutritionMapping {

    /**
     * Nutritions
     */

    @GET("nutritions/params")
    Call<DietParams> getParams();

    /**
     * The updated DietParams comes back as the response body, unlike the Void diary writes that
     * follow.
     */
    @PATCH("nutritions/params")
    Call<DietParams> updateParams(@Body SetDietParamsRequest request);

    /**
     * addFoodDiary and addMealDiary post to the same path and differ only in body type, so the
     * server tells them apart by the body's content.
     */
    @POST("nutritions/diaries")
    Call<Void> addFoodDiary(@Body SetFoodDiaryRequestParams request);

    @POST("nutritions/diaries")
    Call<Void> addMealDiary(@Body SetMealDiaryRequestParams request);

    /**
     * Both ids go into the path and the body carries the diary entry. getFood(long, long) reads
     * the same diaries/{id}/replace/{id} shape with GET.
     */
    @PUT("nutritions/diaries/{diary_food_id}/replace/{food_id}")
    Call<Void> replaceFoodDiary(@Path("diary_food_id") long diaryFoodId,
                                @Path("food_id") long foodId,
                                @Body SetFoodDiaryRequestParams request);

    @PATCH("nutritions/diaries/{diary_food_id}")
    Call<Void> updateFoodDiary(@Path("diary_food_id") long diaryFoodId, @Body SetFoodDiaryRequestParams request);

    @DELETE("nutritions/diaries/{diary_food_id}")
    Call<Void> deleteFoodDiary(@Path("diary_food_id") long diaryFoodId);

    @PATCH("nutritions/diaries/notes/{diary_note_id}")
    Call<Void> updateNoteDiary(@Path("diary_note_id") long diaryNoteId, @Body SetNoteDiaryRequestParams request);

    /**
     * date is a String placed into the path. Retrofit URL-encodes it, so its format must match
     * what the server parses.
     */
    @GET("nutritions/diaries/{date}")
    Call<DiaryDieteticDay> getDieteticDay(@Path("date") String date);

    @POST("nutritions/diaries/recipes")
    Call<Void> addRecipeDiary(@Body SetRecipeDiaryRequestParams request);

    @PATCH("nutritions/diaries/recipes/{diary_recipe_id}")
    Call<Void> updateRecipeDiary(@Path("diary_recipe_id") long diaryRecipeId, @Body SetRecipeDiaryRequestParams request);

    @DELETE("nutritions/diaries/recipes/{diary_recipe_id}")
    Call<Void> deleteRecipeDiary(@Path("diary_recipe_id") long diaryRecipeId);

    @POST("nutritions/meals")
    Call<Meal> createMeal(@Body SetMealRequestParams request);

    @PATCH("nutritions/meals/{meal_id}")
    Call<Meal> updateMeal(@Path("meal_id") long mealId,
                          @Body SetMealRequestParams request);

    @DELETE("nutritions/meals/{meal_id}")
    Call<Void> deleteMeal(@Path("meal_id") long id);

    /**
     * Foods
     */

    @GET
    Call<FoodsList> getFoodsList(@Url String url);

    /**
     * getFood has three overloads, and Java picks one by argument type. A String selects the
     * barcode lookup, one long reads a food by id, and two longs use the diary replacement path.
     * So getFood("42") and getFood(42L) hit different endpoints.
     */
    @GET("nutritions/foods/barcode/{barcode}")
    Call<Food> getFood(@Path("barcode") String barcode);

    @GET
    Call<AlternativeFoodsList> getAlternativeFoodsList(@Url String url);

    /**
     * force becomes a query parameter, for example nutritions/foods?force=true; updateFood sends
     * it the same way.
     */
    @POST("nutritions/foods")
    Call<Food> createFood(@Query("force") boolean force, @Body SetFoodRequestParams request);

    @GET("nutritions/foods/{food_id}")
    Call<Food> getFood(@Path("food_id") long foodId);

    @GET("nutritions/diaries/{diary_food_id}/replace/{target_food_id}")
    Call<Food> getFood(@Path("diary_food_id") long diaryFoodId, @Path("target_food_id") long targetFoodId);

    @PATCH("nutritions/foods/{food_id}")
    Call<Food> updateFood(@Path("food_id") long foodId, @Query("force") boolean force, @Body SetFoodRequestParams request);

    @DELETE("nutritions/foods/{food_id}")
    Call<Void> deleteFood(@Path("food_id") long foodId);

    @GET
    Call<UsersList> getFoodLikers(@Url String url);

    /**
     * Liking and unliking use the same path with PUT and DELETE, as do the favorite pairs for
     * foods and recipes.
     */
    @PUT("nutritions/foods/{food_id}/likes")
    Call<Void> likeFood(@Path("food_id") long foodId);

    @DELETE("nutritions/foods/{food_id}/likes")
    Call<Void> unlikeFood(@Path("food_id") long foodId);

    @PUT("nutritions/foods/favorites/{food_id}")
    Call<Void> addFavoriteFood(@Path("food_id") long foodId);

    @DELETE("nutritions/foods/favorites/{food_id}")
    Call<Void> removeFavoriteFood(@Path("food_id") long foodId);

    @GET("nutritions/foods/types")
    Call<FoodTypesList> getFoodTypes();

    @GET("nutritions/foods/categories")
    Call<FoodCategoriesList> getFoodCategories();

    @POST("nutritions/foods/{food_id}/reports")
    Call<Void> reportFood(@Path("food_id") long foodId, @Body FoodReport request);

    /**
     * Recipes
     */

    @GET
    Call<RecipesList> getRecipesList(@Url String url);

    @GET("nutritions/recipes/{recipe_id}")
    Call<Recipe> getRecipe(@Path("recipe_id") long recipeId);

    @PUT("nutritions/recipes/favorites/{recipe_id}")
    Call<Void> addFavoriteRecipe(@Path("recipe_id") long recipeId);

    @DELETE("nutritions/recipes/favorites/{recipe_id}")
    Call<Void> removeFavoriteRecipe(@Path("recipe_id") long recipeId);

    @POST("nutritions/recipes/{recipe_id}/reports")
    Call<Void> reportRecipe(@Path("recipe_id") long recipeId, @Body RecipeReport request);

    /**
     * Plans
     */

    @GET
    Call<MealsList> getMealsList(@Url String url);

    @GET
    Call<NutritionPlansList> getPlansList(@Url String url);

    @GET
    Call<NutritionPlan> getPlan(@Url String url);

    /**
     * Plan writes sit under users/me, while getPlan and getPlansList take a full URL from the
     * caller.
     */
    @PATCH("users/me/nutritions/plans/{plan_id}")
    Call<NutritionPlan> updateNutritionPlan(@Path("plan_id") long nutritionPlanId, @Body SetNutritionPlanRequestParams request);

    @POST("users/me/nutritions/plans")
    Call<NutritionPlanPreview> addNutritionPlan(@Body AddNutritionPlanRequestParams request);

    @DELETE("users/me/nutritions/plans/{plan_id}")
    Call<Void> deleteNutritionPlan(@Path("plan_id") long nutritionPlanId);

    /**
     * Meal Plans
     */

    @GET("nutritions/meals/{meal_id}")
    Call<Meal> getMeal(@Path("meal_id") long mealId);

}
