/*
 * Maps the nutrition REST interface onto Retrofit calls for the food, meal, recipe, diary,
 * diet-parameter and nutrition-plan endpoints. Each public method creates a
 * RestApiNutritionMapping proxy from mRestCore's client and builds a Call from it. It then runs
 * the call through the inherited onSyncResponse or onAsyncResponse. The three ResponseInterface
 * callbacks are turned into listener calls: onResult carries a model or a ResultCode, and
 * onFailure carries a GenericException. Listeners sit in per-operation fields that the callbacks
 * read when they fire. Paged list methods add query filters only when building a first-page URL.
 */
package com.nornetia.network.retrofit;

import android.text.TextUtils;

import com.nornetia.model.ContentState;
import com.nornetia.model.StatusError;
import com.nornetia.model.food.AlternativeFoodsList;
import com.nornetia.model.food.Food;
import com.nornetia.model.food.FoodCategoriesList;
import com.nornetia.model.food.FoodReport;
import com.nornetia.model.food.FoodTypesList;
import com.nornetia.model.food.FoodsList;
import com.nornetia.model.food.SetFoodDiaryRequestParams;
import com.nornetia.model.food.SetFoodRequestParams;
import com.nornetia.model.meal.Meal;
import com.nornetia.model.meal.MealType;
import com.nornetia.model.meal.MealsList;
import com.nornetia.model.meal.SetMealDiaryRequestParams;
import com.nornetia.model.meal.SetMealRequestParams;
import com.nornetia.model.nutrition.DiaryDieteticDay;
import com.nornetia.model.nutrition.DietParams;
import com.nornetia.model.nutrition.Serving;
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
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiNutrition;
import com.nornetia.network.RestCore;
import com.nornetia.network.error.GenericException;
import com.nornetia.util.NetworkUtils;

import retrofit2.Call;

/**
 * Implements RestApiNutrition on the Retrofit base class. Every method returns the Call it
 * started, so a caller can cancel it. Read operations mostly check isCanceled before reporting.
 * Most write operations report without that check, and they turn an exact expected HTTP status
 * into ResultCode.SUCCESS.
 */
public class RestApiNutritionRetrofit extends RestApiBaseRetrofit implements RestApiNutrition {
	/**
	 * Each of these fields holds the listener passed to the latest call of one operation. The
	 * anonymous callbacks read the field when they run, not the argument. Two overlapping calls of
	 * the same operation therefore both report to whichever listener was stored last.
	 */
	private OnGetFoodCategoriesListener mOnGetFoodCategoriesListener;
	private OnGetFoodsListListener mOnGetFoodsListListener;
	private OnGetAlternativeFoodsListListener mOnGetAlternativeFoodsListListener;
	private OnCreateFoodListener mOnCreateFoodListener;
	private OnGetFoodListener mOnGetFoodListener;
	private OnDeleteFoodListener mOnDeleteFoodListener;
	private OnUpdateFoodListener mOnUpdateFoodListener;
	private OnLikeFoodListener mOnLikeFoodListener;
	private OnUnlikeFoodListener mOnUnlikeFoodListener;
	private OnGetFoodLikersListener mOnGetFoodLikersListener;
	private OnCreateMealListener mOnCreateMealListener;
	private OnUpdateMealListener mOnUpdateMealListener;
	private OnAddMealDiaryListener mOnAddMealDiaryListener;
	private OnAddFoodDiaryListener mOnAddFoodDiaryListener;
	private OnGetDieteticDayListener mOnGetDieteticDayListener;
	private OnUpdateFoodDiaryListener mOnUpdateFoodDiaryListener;
	private OnDeleteFoodDiaryListener mOnDeleteFoodDiaryListener;
	private OnGetFoodTypesListener mOnGetFoodTypesListener;
	private OnReplaceFoodDiaryListener mOnReplaceFoodDiaryListener;
	private OnDeleteMealListener mOnDeleteMealListener;
	private OnGetMealsListListener mOnGetMealsListListener;
	private OnGetParamsListener mOnGetParamsListener;
	private OnSetParamsListener mOnSetParamsListener;
	private OnReportFoodListener mOnReportFoodListener;
	private OnGetMealListener mOnGetMealListener;
	private OnGetRecipesListListener mOnGetRecipesListListener;
	private OnAddFavoriteFoodListener mOnAddFavoriteFoodListener;
	private OnRemoveFavoriteFoodListener mOnRemoveFavoriteFoodListener;
	private OnAddRecipeDiaryListener mOnAddRecipeDiaryListener;
	private OnGetRecipeListener mOnGetRecipeListener;
	private OnReportRecipeListener mOnReportRecipeListener;
	private OnAddFavoriteRecipeListener mOnAddFavoriteRecipeListener;
	private OnRemoveFavoriteRecipeListener mOnRemoveFavoriteRecipeListener;
	private OnAddNutritionPlanListener mOnAddNutritionPlanListener;
	private OnUpdateRecipeDiaryListener mOnUpdateRecipeDiaryListener;
	private OnDeleteRecipeDiaryListener mOnDeleteRecipeDiaryListener;
	private OnGetNutritionPlansListListener mOnGetPlansListListener;
	private OnGetNutritionPlanListener mOnGetPlanListener;
	private OnUpdateNutritionPlanListener mOnUpdateNutritionPlanListener;
	private OnUpdateNoteDiaryListener mOnUpdateNoteDiaryListener;
	private OnDeleteNutritionPlanListener mOnDeleteNutritionPlanListener;

	/**
	 * mRestCore is not declared here, so it comes from the base class. Every request below builds
	 * its proxy from mRestCore and, in async mode, passes its client to onAsyncResponse.
	 */
	public RestApiNutritionRetrofit(RestCore restCore) {
		super(restCore);
	}

	/**
	 * Loads the diary for one date. The sync flag only picks onSyncResponse or onAsyncResponse,
	 * and both branches forward results identically. The date string is passed to the mapping
	 * unchanged.
	 */
	@Override
	public Call getDieteticDay(OnGetDieteticDayListener onGetDieteticDayListener, String date, boolean sync) {
		mOnGetDieteticDayListener = onGetDieteticDayListener;
		// A new mapping proxy is created from the client on every request rather than cached in a
		// field.
		final Call<DiaryDieteticDay> call = mRestCore.getClient().create(RestApiNutritionMapping.class).getDieteticDay(date);

		if (sync) {
			onSyncResponse(call, new ResponseInterface<DiaryDieteticDay>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, DiaryDieteticDay diaryDieteticDay) {
					// The null check and isCanceled guard drop the outcome of a cancelled request.
					// A caller that cancelled the returned Call then gets neither onResult nor
					// onFailure.
					if (call != null && !call.isCanceled()) {
						mOnGetDieteticDayListener.onResult(diaryDieteticDay);
					}
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					if (call != null && !call.isCanceled()) {
						// A failure that arrives with an HTTP status is wrapped together with the
						// parsed StatusError, so the listener can inspect both.
						mOnGetDieteticDayListener.onFailure(new GenericException(statusCode, error));
					}
				}

				@Override
				public void onFailure(Throwable e) {
					if (call != null && !call.isCanceled()) {
						// A failure that arrives with only a Throwable and no status is wrapped
						// from the Throwable alone.
						mOnGetDieteticDayListener.onFailure(new GenericException(e));
					}
				}
			});
		} else {
			// Mirrors the sync callbacks line for line. A change to how results are reported has
			// to be made in both branches.
			onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<DiaryDieteticDay>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, DiaryDieteticDay diaryDieteticDay) {
					if (call != null && !call.isCanceled()) {
						mOnGetDieteticDayListener.onResult(diaryDieteticDay);
					}
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					if (call != null && !call.isCanceled()) {
						mOnGetDieteticDayListener.onFailure(new GenericException(statusCode, error));
					}
				}

				@Override
				public void onFailure(Throwable e) {
					if (call != null && !call.isCanceled()) {
						mOnGetDieteticDayListener.onFailure(new GenericException(e));
					}
				}
			});
		}

		// Returned in both modes. Cancelling it later suppresses any callback above that has not
		// yet passed its isCanceled check.
		return call;
	}

	/**
	 * Fetches the full category list with no paging parameters. It follows the same sync/async
	 * split and cancel guards as getDieteticDay.
	 */
	@Override
	public Call getFoodCategories(OnGetFoodCategoriesListener onGetFoodCategoriesListener, boolean sync) {
		mOnGetFoodCategoriesListener = onGetFoodCategoriesListener;
		final Call<FoodCategoriesList> call = mRestCore.getClient().create(RestApiNutritionMapping.class).getFoodCategories();

		if (sync) {
			onSyncResponse(call, new ResponseInterface<FoodCategoriesList>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, FoodCategoriesList foodCategoriesList) {
					if (call != null && !call.isCanceled()) {
						mOnGetFoodCategoriesListener.onResult(foodCategoriesList);
					}
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					if (call != null && !call.isCanceled()) {
						mOnGetFoodCategoriesListener.onFailure(new GenericException(statusCode, error));
					}
				}

				@Override
				public void onFailure(Throwable e) {
					if (call != null && !call.isCanceled()) {
						mOnGetFoodCategoriesListener.onFailure(new GenericException(e));
					}
				}
			});
		} else {
			onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<FoodCategoriesList>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, FoodCategoriesList foodCategoriesList) {
					if (call != null && !call.isCanceled()) {
						mOnGetFoodCategoriesListener.onResult(foodCategoriesList);
					}
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					if (call != null && !call.isCanceled()) {
						mOnGetFoodCategoriesListener.onFailure(new GenericException(statusCode, error));
					}
				}

				@Override
				public void onFailure(Throwable e) {
					if (call != null && !call.isCanceled()) {
						mOnGetFoodCategoriesListener.onFailure(new GenericException(e));
					}
				}
			});
		}

		return call;
	}

	/**
	 * Plain search with no type filter. A categoryId of -1 means no category parameter, and a null
	 * or empty keyword adds no keyword parameter.
	 */
	@Override
	public Call getFoodsList(OnGetFoodsListListener onGetFoodsListListener, String url, long categoryId, String keyword) {
		return getFoodsList(onGetFoodsListListener,url, categoryId, keyword, null, null);
	}

	/**
	 * Asks for the "recent" type, optionally narrowed by mealType. Category and keyword are left
	 * out.
	 */
	@Override
	public Call getRecentFoodsList(OnGetFoodsListListener onGetFoodsListListener, String url, MealType mealType) {
		return getFoodsList(onGetFoodsListListener, url, -1, null, "recent", mealType);
	}

	/**
	 * Asks for the "mine" type with no meal type, category or keyword.
	 */
	@Override
	public Call getMineFoodsList(OnGetFoodsListListener onGetFoodsListListener, String url) {
		return getFoodsList(onGetFoodsListListener, url, -1, null, "mine", null);
	}

	/**
	 * Asks for the "favorite" type. The mealType argument is not forwarded; null is passed
	 * instead, so no meal_type parameter is added.
	 */
	@Override
	public Call getFavoriteFoodsList(OnGetFoodsListListener onGetFoodsListListener, String url, MealType mealType) {
		return getFoodsList(onGetFoodsListListener, url, -1, null, "favorite", null);
	}

	/**
	 * Builds the list URL and starts an async request; there is no sync variant. A null or empty
	 * url starts from the foods base URL. Any other url, such as a next-page link, is used as
	 * given. Filters are appended only when isFirstPage(url) holds, in the order category, type,
	 * meal_type, keyword. For example, getRecentFoodsList with a null url and a meal type yields
	 * the base URL plus type=recent and then meal_type set to mealType.getDefaultStringValue().
	 */
	private Call getFoodsList(OnGetFoodsListListener onGetFoodsListListener, String url, long categoryId, String keyword, String type, MealType mealType) {
		mOnGetFoodsListListener = onGetFoodsListListener;
		// TextUtils.isEmpty treats both null and "" as empty, so either one falls back to the base
		// URL.
		if (TextUtils.isEmpty(url)) {
			url = NetworkUtils.getBaseServerUrl("nutritions", "foods");
		}
		// When isFirstPage is false, the url is sent unchanged and the other arguments have no
		// effect on the request.
		if (isFirstPage(url)) {
			// -1 is the sentinel for no category. Any other value, including 0, is sent as the
			// category parameter.
			if (categoryId != -1) {
				url = NetworkUtils.formatUrlParameters(url, "category", categoryId);
			}
			if (!TextUtils.isEmpty(type)) {
				url = NetworkUtils.formatUrlParameters(url, "type", type);
			}
			if (mealType != null) {
				url = NetworkUtils.formatUrlParameters(url, "meal_type", mealType.getDefaultStringValue());
			}
			if (!TextUtils.isEmpty(keyword)) {
				url = NetworkUtils.formatUrlParameters(url, "keyword", keyword);
			}
		}
		// The finished URL is handed to the mapping as a whole rather than as separate query
		// arguments.
		final Call<FoodsList> call = mRestCore.getClient().create(RestApiNutritionMapping.class).getFoodsList(url);
		onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<FoodsList>() {
			@Override
			public void onSuccessful(int statusCode, Pagination pagination, FoodsList foodsList) {
				if (call != null && !call.isCanceled()) {
					// Pagination is forwarded with the list so the caller can request the
					// following page.
					mOnGetFoodsListListener.onResult(pagination, foodsList);
				}
			}

			@Override
			public void onFailure(int statusCode, StatusError error) {
				if (call != null && !call.isCanceled()) {
					mOnGetFoodsListListener.onFailure(new GenericException(statusCode, error));
				}
			}

			@Override
			public void onFailure(Throwable e) {
				if (call != null && !call.isCanceled()) {
					mOnGetFoodsListListener.onFailure(new GenericException(e));
				}
			}
		});

		return call;
	}

	/**
	 * Lists foods that can replace the given one. Only a null or empty url builds the path
	 * foods/{foodServerId}/alternatives. With a non-empty url, foodServerId is ignored and no
	 * filters are appended.
	 */
	@Override
	public Call getAlternativeFoodsList(OnGetAlternativeFoodsListListener onGetAlternativeFoodsListListener, String url, long foodServerId) {
		mOnGetAlternativeFoodsListListener = onGetAlternativeFoodsListListener;

		if (TextUtils.isEmpty(url)) {
			url = NetworkUtils.getBaseServerUrl("nutritions", "foods", Long.toString(foodServerId), "alternatives");
		}

		final Call<AlternativeFoodsList> call = mRestCore.getClient().create(RestApiNutritionMapping.class).getAlternativeFoodsList(url);
		onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<AlternativeFoodsList>() {
			@Override
			public void onSuccessful(int statusCode, Pagination pagination, AlternativeFoodsList alternativeFoodsList) {
				if (call != null && !call.isCanceled()) {
					mOnGetAlternativeFoodsListListener.onResult(pagination, alternativeFoodsList);
				}
			}

			@Override
			public void onFailure(int statusCode, StatusError error) {
				if (call != null && !call.isCanceled()) {
					mOnGetAlternativeFoodsListListener.onFailure(new GenericException(statusCode, error));
				}
			}

			@Override
			public void onFailure(Throwable e) {
				if (call != null && !call.isCanceled()) {
					mOnGetAlternativeFoodsListListener.onFailure(new GenericException(e));
				}
			}
		});

		return call;
	}

	/**
	 * Fetches one food from a full url and always goes through onSyncResponse. The id-based
	 * overloads below are asynchronous. The url is passed as given, with no empty check or
	 * default.
	 */
	@Override
	public Call getFood(OnGetFoodListener onGetFoodListener, String url) {
		mOnGetFoodListener = onGetFoodListener;
		final Call<Food> call = mRestCore.getClient().create(RestApiNutritionMapping.class).getFood(url);
		onSyncResponse(call, new ResponseInterface<Food>() {
			@Override
			public void onSuccessful(int statusCode, Pagination pagination, Food food) {
				if (call != null && !call.isCanceled()) {
					mOnGetFoodListener.onResult(food);
				}
			}

			@Override
			public void onFailure(int statusCode, StatusError error) {
				if (call != null && !call.isCanceled()) {
					mOnGetFoodListener.onFailure(new GenericException(statusCode, error));
				}
			}

			@Override
			public void onFailure(Throwable e) {
				if (call != null && !call.isCanceled()) {
					mOnGetFoodListener.onFailure(new GenericException(e));
				}
			}
		});

		return call;
	}

	/**
	 * Shortcut for the id-only endpoint: -1 as userServerId selects it in the overload below.
	 */
	@Override
	public Call getFood(OnGetFoodListener onGetFoodListener, long foodServerId) {
		return getFood(onGetFoodListener, -1, foodServerId);
	}

	/**
	 * A userServerId of -1 selects the mapping method keyed only by food id. Any other value
	 * selects the one keyed by user and food. The request always runs asynchronously.
	 */
	@Override
	public Call getFood(OnGetFoodListener onGetFoodListener, long userServerId, long foodServerId) {
		mOnGetFoodListener = onGetFoodListener;
		final Call<Food> call = (userServerId != -1) ? mRestCore.getClient().create(RestApiNutritionMapping.class).getFood(userServerId, foodServerId) : mRestCore.getClient().create(RestApiNutritionMapping.class).getFood(foodServerId);
		onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Food>() {
			@Override
			public void onSuccessful(int statusCode, Pagination pagination, Food food) {
				if (call != null && !call.isCanceled()) {
					mOnGetFoodListener.onResult(food);
				}
			}

			@Override
			public void onFailure(int statusCode, StatusError error) {
				if (call != null && !call.isCanceled()) {
					mOnGetFoodListener.onFailure(new GenericException(statusCode, error));
				}
			}

			@Override
			public void onFailure(Throwable e) {
				if (call != null && !call.isCanceled()) {
					mOnGetFoodListener.onFailure(new GenericException(e));
				}
			}
		});

		return call;
	}

	/**
	 * Always synchronous, whatever the caller's thread. Only status 204 counts as SUCCESS. Another
	 * success status reaches onResult as ERROR rather than onFailure. These callbacks have no
	 * cancel guard, so they report even after cancel.
	 */
	@Override
	public Call addFavoriteFood(OnAddFavoriteFoodListener onAddFavoriteFoodListener, long foodServerId) {
		mOnAddFavoriteFoodListener = onAddFavoriteFoodListener;
		final Call<Void> call = mRestCore.getClient().create(RestApiNutritionMapping.class).addFavoriteFood(foodServerId);
		onSyncResponse(call, new ResponseInterface<Void>() {
			@Override
			public void onSuccessful(int statusCode, Pagination pagination, Void voidObject) {
				mOnAddFavoriteFoodListener.onResult(statusCode == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
			}

			@Override
			public void onFailure(int statusCode, StatusError error) {
				mOnAddFavoriteFoodListener.onFailure(new GenericException(statusCode, error));
			}

			@Override
			public void onFailure(Throwable e) {
				mOnAddFavoriteFoodListener.onFailure(new GenericException(e));
			}
		});

		return call;
	}

	/**
	 * Same shape as addFavoriteFood but calls the remove mapping. It is synchronous, 204 means
	 * SUCCESS, and it has no cancel guard.
	 */
	@Override
	public Call removeFavoriteFood(OnRemoveFavoriteFoodListener onRemoveFavoriteFoodListener, long foodServerId) {
		mOnRemoveFavoriteFoodListener = onRemoveFavoriteFoodListener;
		final Call<Void> call = mRestCore.getClient().create(RestApiNutritionMapping.class).removeFavoriteFood(foodServerId);
		onSyncResponse(call, new ResponseInterface<Void>() {
			@Override
			public void onSuccessful(int statusCode, Pagination pagination, Void voidObject) {
				mOnRemoveFavoriteFoodListener.onResult(statusCode == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
			}

			@Override
			public void onFailure(int statusCode, StatusError error) {
				mOnRemoveFavoriteFoodListener.onFailure(new GenericException(statusCode, error));
			}

			@Override
			public void onFailure(Throwable e) {
				mOnRemoveFavoriteFoodListener.onFailure(new GenericException(e));
			}
		});

		return call;
	}

	/**
	 * Asynchronous like request. The listener gets SUCCESS only for status 204, and it gets a
	 * result even if the call was cancelled.
	 */
	@Override
	public Call likeFood(OnLikeFoodListener onLikeFoodListener, long foodServerId) {
		mOnLikeFoodListener = onLikeFoodListener;
		final Call<Void> call = mRestCore.getClient().create(RestApiNutritionMapping.class).likeFood(foodServerId);
		onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
			@Override
			public void onSuccessful(int statusCode, Pagination pagination, Void voidObject) {
				mOnLikeFoodListener.onResult(statusCode == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
			}

			@Override
			public void onFailure(int statusCode, StatusError error) {
				mOnLikeFoodListener.onFailure(new GenericException(statusCode, error));
			}

			@Override
			public void onFailure(Throwable e) {
				mOnLikeFoodListener.onFailure(new GenericException(e));
			}
		});

		return call;
	}

	/**
	 * Asynchronous counterpart of likeFood for removing a like. It uses the same 204 rule and has
	 * no cancel guard.
	 */
	@Override
	public Call unlikeFood(OnUnlikeFoodListener onUnlikeFoodListener, long foodServerId) {
		mOnUnlikeFoodListener = onUnlikeFoodListener;
		final Call<Void> call = mRestCore.getClient().create(RestApiNutritionMapping.class).unlikeFood(foodServerId);
		onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
			@Override
			public void onSuccessful(int statusCode, Pagination pagination, Void voidObject) {
				mOnUnlikeFoodListener.onResult(statusCode == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
			}

			@Override
			public void onFailure(int statusCode, StatusError error) {
				mOnUnlikeFoodListener.onFailure(new GenericException(statusCode, error));
			}

			@Override
			public void onFailure(Throwable e) {
				mOnUnlikeFoodListener.onFailure(new GenericException(e));
			}
		});

		return call;
	}

	/**
	 * Pages through users who liked a food. A null or empty url builds foods/{foodServerId}/likes.
	 * A non-empty url, such as a next page, is used unchanged, and foodServerId is then ignored.
	 */
	@Override
	public Call getFoodLikers(OnGetFoodLikersListener onGetFoodLikersListener, long foodServerId, String url) {
		mOnGetFoodLikersListener = onGetFoodLikersListener;

		if (TextUtils.isEmpty(url)) {
			url = NetworkUtils.getBaseServerUrl("nutritions", "foods", Long.toString(foodServerId), "likes");
		}

		final Call<UsersList> call = mRestCore.getClient().create(RestApiNutritionMapping.class).getFoodLikers(url);
		onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<UsersList>() {
			@Override
			public void onSuccessful(int statusCode, Pagination pagination, UsersList usersList) {
				if (call != null && !call.isCanceled()) {
					// Pagination is passed on so the caller can fetch the next page of likers.
					mOnGetFoodLikersListener.onResult(pagination, usersList);
				}
			}

			@Override
			public void onFailure(int statusCode, StatusError error) {
				if (call != null && !call.isCanceled()) {
					mOnGetFoodLikersListener.onFailure(new GenericException(statusCode, error));
				}
			}

			@Override
			public void onFailure(Throwable e) {
				if (call != null && !call.isCanceled()) {
					mOnGetFoodLikersListener.onFailure(new GenericException(e));
				}
			}
		});

		return call;
	}

	/**
	 * Adds a whole meal to the diary for a date and meal type. The meal id travels as a string. A
	 * null serving leaves nbOfServings null instead of failing. Only status 201 maps to SUCCESS.
	 */
	@Override
	public Call addMealDiary(OnAddMealDiaryListener onAddMealDiaryListener, String date, MealType mealType, long serverId, Serving serving, boolean sync) {
		mOnAddMealDiaryListener = onAddMealDiaryListener;
		final RestApiNutritionMapping mapping = mRestCore.getClient().create(RestApiNutritionMapping.class);
		SetMealDiaryRequestParams params = new SetMealDiaryRequestParams();
		params.date = date;
		params.mealType = mealType;
		params.mealId = Long.toString(serverId);
		// The null check here lets callers omit the serving count for meals. The food diary
		// methods below require a serving.
		params.nbOfServings = serving != null ? serving.nbOfServings : null;
		final Call<Void> call = mapping.addMealDiary(params);

		if (sync) {
			onSyncResponse(call, new ResponseInterface<Void>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, Void voidObject) {
					// 201 is the only accepted success code for creating a diary entry. Any other
					// success status becomes ERROR.
					mOnAddMealDiaryListener.onResult(statusCode == 201 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnAddMealDiaryListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnAddMealDiaryListener.onFailure(new GenericException(e));
				}
			});
		} else {
			onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, Void voidObject) {
					mOnAddMealDiaryListener.onResult(statusCode == 201 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnAddMealDiaryListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnAddMealDiaryListener.onFailure(new GenericException(e));
				}
			});
		}

		return call;
	}

	/**
	 * Adds a food to the diary. Unlike addMealDiary, serving is read without a null check, so a
	 * null serving throws NullPointerException before any request is built. Only status 201 maps
	 * to SUCCESS.
	 */
	@Override
	public Call addFoodDiary(OnAddFoodDiaryListener onAddFoodDiaryListener, String date, MealType mealType, long foodServerId, Serving serving, boolean sync) {
		mOnAddFoodDiaryListener = onAddFoodDiaryListener;
		final RestApiNutritionMapping mapping = mRestCore.getClient().create(RestApiNutritionMapping.class);
		SetFoodDiaryRequestParams params = new SetFoodDiaryRequestParams();
		params.date = date;
		params.mealType = mealType;
		// foodId comes from the method argument, while foodServerId below comes from the serving.
		// Both are sent, and nothing here checks that they match.
		params.foodId = Long.toString(foodServerId);
		params.foodServerId = serving.foodServerId;
		params.foodTypeServerId = serving.foodTypeServerId;
		params.nbOfServings = serving.nbOfServings;
		final Call<Void> call = mapping.addFoodDiary(params);

		if (sync) {
			onSyncResponse(call, new ResponseInterface<Void>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, Void voidObject) {
					mOnAddFoodDiaryListener.onResult(statusCode == 201 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnAddFoodDiaryListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnAddFoodDiaryListener.onFailure(new GenericException(e));
				}
			});
		} else {
			onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, Void voidObject) {
					mOnAddFoodDiaryListener.onResult(statusCode == 201 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnAddFoodDiaryListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnAddFoodDiaryListener.onFailure(new GenericException(e));
				}
			});
		}

		return call;
	}

	/**
	 * Replaces the food of an existing diary entry, identified in the path by serverId and
	 * foodServerId. Serving must be non-null because its fields are read directly. Status 200
	 * means SUCCESS.
	 */
	@Override
	public Call replaceFoodDiary(OnReplaceFoodDiaryListener onReplaceFoodDiaryListener, long serverId, long foodServerId, long nutritionPlanServerId, Serving serving, boolean sync) {
		mOnReplaceFoodDiaryListener = onReplaceFoodDiaryListener;
		final RestApiNutritionMapping mapping = mRestCore.getClient().create(RestApiNutritionMapping.class);

		SetFoodDiaryRequestParams params = new SetFoodDiaryRequestParams();
		params.foodServerId = serving.foodServerId;
		params.foodTypeServerId = serving.foodTypeServerId;
		params.nbOfServings = serving.nbOfServings;
		// -1 means no nutrition plan, which leaves nutritionPlanId null. Any other id is sent as
		// its decimal string, for example 42 becomes "42".
		params.nutritionPlanId = (nutritionPlanServerId != -1) ? Long.toString(nutritionPlanServerId) : null;

		final Call<Void> call = mapping.replaceFoodDiary(serverId, foodServerId, params);

		if (sync) {
			onSyncResponse(call, new ResponseInterface<Void>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, Void voidObject) {
					mOnReplaceFoodDiaryListener.onResult(statusCode == 200 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnReplaceFoodDiaryListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnReplaceFoodDiaryListener.onFailure(new GenericException(e));
				}
			});
		} else {
			onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, Void voidObject) {
					mOnReplaceFoodDiaryListener.onResult(statusCode == 200 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnReplaceFoodDiaryListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnReplaceFoodDiaryListener.onFailure(new GenericException(e));
				}
			});
		}

		return call;
	}

	/**
	 * Removes one food diary entry by server id. Status 204 means SUCCESS, and there is no cancel
	 * guard in either mode.
	 */
	@Override
	public Call deleteFoodDiary(OnDeleteFoodDiaryListener onDeleteFoodDiaryListener, long serverId, boolean sync) {
		mOnDeleteFoodDiaryListener = onDeleteFoodDiaryListener;
		final Call<Void> call = mRestCore.getClient().create(RestApiNutritionMapping.class).deleteFoodDiary(serverId);

		if (sync) {
			onSyncResponse(call, new ResponseInterface<Void>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, Void voidObject) {
					mOnDeleteFoodDiaryListener.onResult(statusCode == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnDeleteFoodDiaryListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnDeleteFoodDiaryListener.onFailure(new GenericException(e));
				}
			});
		} else {
			onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, Void voidObject) {
					mOnDeleteFoodDiaryListener.onResult(statusCode == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnDeleteFoodDiaryListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnDeleteFoodDiaryListener.onFailure(new GenericException(e));
				}
			});
		}

		return call;
	}

	/**
	 * Edits meal type and serving while leaving the consumed flag null.
	 */
	@Override
	public Call updateFoodDiary(OnUpdateFoodDiaryListener onUpdateFoodDiaryListener, long serverId, long nutritionPlanServerId, MealType mealType, Serving serving, boolean sync) {
		return updateFoodDiary(onUpdateFoodDiaryListener, serverId, nutritionPlanServerId, mealType, serving, null, sync);
	}

	/**
	 * Toggles only the consumed flag, sent as "1" for true and "0" for false. Meal type and
	 * serving stay null.
	 */
	@Override
	public Call updateFoodDiary(OnUpdateFoodDiaryListener onUpdateFoodDiaryListener, long serverId, long nutritionPlanServerId, boolean isConsumed, boolean sync) {
		return updateFoodDiary(onUpdateFoodDiaryListener, serverId, nutritionPlanServerId, null, null, isConsumed ? "1" : "0", sync);
	}

	/**
	 * Shared body of both updateFoodDiary overloads. Each overload fills only its own fields and
	 * leaves the others null. A null serving therefore nulls all three serving fields.
	 * nutritionPlanServerId -1 becomes a null plan id. Status 200 means SUCCESS.
	 */
	private Call updateFoodDiary(OnUpdateFoodDiaryListener onUpdateFoodDiaryListener, long serverId, long nutritionPlanServerId, MealType mealType, Serving serving, String isConsumed, boolean sync) {
		mOnUpdateFoodDiaryListener = onUpdateFoodDiaryListener;
		final RestApiNutritionMapping mapping = mRestCore.getClient().create(RestApiNutritionMapping.class);

		SetFoodDiaryRequestParams params = new SetFoodDiaryRequestParams();
		params.mealType = mealType;
		// Each serving field is guarded separately, so the consumed-only overload can pass a null
		// serving.
		params.foodServerId = (serving != null) ? serving.foodServerId : null;
		params.foodTypeServerId = (serving != null) ? serving.foodTypeServerId : null;
		params.nbOfServings = (serving != null) ? serving.nbOfServings : null;
		params.isConsumed = isConsumed;
		params.nutritionPlanId = (nutritionPlanServerId != -1) ? Long.toString(nutritionPlanServerId) : null;

		final Call<Void> call = mapping.updateFoodDiary(serverId, params);

		if (sync) {
			onSyncResponse(call, new ResponseInterface<Void>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, Void voidObject) {
					mOnUpdateFoodDiaryListener.onResult(statusCode == 200 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnUpdateFoodDiaryListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnUpdateFoodDiaryListener.onFailure(new GenericException(e));
				}
			});
		} else {
			onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, Void voidObject) {
					mOnUpdateFoodDiaryListener.onResult(statusCode == 200 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnUpdateFoodDiaryListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnUpdateFoodDiaryListener.onFailure(new GenericException(e));
				}
			});
		}

		return call;
	}

	/**
	 * Fetches the food type list. It follows the same sync/async split and cancel guards as
	 * getFoodCategories.
	 */
	@Override
	public Call getFoodTypes(OnGetFoodTypesListener onGetFoodTypesListener, boolean sync) {
		mOnGetFoodTypesListener = onGetFoodTypesListener;
		final Call<FoodTypesList> call = mRestCore.getClient().create(RestApiNutritionMapping.class).getFoodTypes();

		if (sync) {
			onSyncResponse(call, new ResponseInterface<FoodTypesList>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, FoodTypesList foodTypesList) {
					if (call != null && !call.isCanceled()) {
						mOnGetFoodTypesListener.onResult(foodTypesList);
					}
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					if (call != null && !call.isCanceled()) {
						mOnGetFoodTypesListener.onFailure(new GenericException(statusCode, error));
					}
				}

				@Override
				public void onFailure(Throwable e) {
					if (call != null && !call.isCanceled()) {
						mOnGetFoodTypesListener.onFailure(new GenericException(e));
					}
				}
			});
		} else {
			onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<FoodTypesList>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, FoodTypesList foodTypesList) {
					if (call != null && !call.isCanceled()) {
						mOnGetFoodTypesListener.onResult(foodTypesList);
					}
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					if (call != null && !call.isCanceled()) {
						mOnGetFoodTypesListener.onFailure(new GenericException(statusCode, error));
					}
				}

				@Override
				public void onFailure(Throwable e) {
					if (call != null && !call.isCanceled()) {
						mOnGetFoodTypesListener.onFailure(new GenericException(e));
					}
				}
			});
		}

		return call;
	}

	/**
	 * Creates a food and returns the server's Food through onResult. isMine is passed to the
	 * mapping alongside the body. The branches are written async-first, and neither one checks for
	 * cancellation.
	 */
	@Override
	public Call createFood(OnCreateFoodListener onCreateFoodListener, SetFoodRequestParams setFoodRequestParams, boolean isMine, boolean sync) {
		mOnCreateFoodListener = onCreateFoodListener;

		final Call<Food> call = mRestCore.getClient().create(RestApiNutritionMapping.class).createFood(isMine, setFoodRequestParams);

		if (!sync) {
			onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Food>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, Food food) {
					mOnCreateFoodListener.onResult(food);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnCreateFoodListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnCreateFoodListener.onFailure(new GenericException(e));
				}
			});
		} else {
			onSyncResponse(call, new ResponseInterface<Food>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, Food food) {
					mOnCreateFoodListener.onResult(food);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnCreateFoodListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnCreateFoodListener.onFailure(new GenericException(e));
				}
			});
		}

		return call;
	}

	/**
	 * Deletes a food by server id. Status 204 means SUCCESS, and the result is reported whether or
	 * not the call was cancelled.
	 */
	@Override
	public Call deleteFood(OnDeleteFoodListener onDeleteFoodListener, long serverId, boolean sync) {
		mOnDeleteFoodListener = onDeleteFoodListener;

		final Call<Void> call = mRestCore.getClient().create(RestApiNutritionMapping.class).deleteFood(serverId);

		if (!sync) {
			onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, Void voidObject) {
					mOnDeleteFoodListener.onResult(statusCode == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnDeleteFoodListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnDeleteFoodListener.onFailure(new GenericException(e));
				}
			});
		} else {
			onSyncResponse(call, new ResponseInterface<Void>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, Void voidObject) {
					mOnDeleteFoodListener.onResult(statusCode == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnDeleteFoodListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnDeleteFoodListener.onFailure(new GenericException(e));
				}
			});
		}

		return call;
	}

	/**
	 * Updates a food in place and hands back the Food the server returns. serverId and isMine are
	 * both passed to the mapping.
	 */
	@Override
	public Call updateFood(OnUpdateFoodListener onUpdateFoodListener, long serverId, SetFoodRequestParams setFoodRequestParams, boolean isMine, boolean sync) {
		mOnUpdateFoodListener = onUpdateFoodListener;

		final Call<Food> call = mRestCore.getClient().create(RestApiNutritionMapping.class).updateFood(serverId, isMine, setFoodRequestParams);

		if (!sync) {
			onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Food>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, Food food) {
					mOnUpdateFoodListener.onResult(food);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnUpdateFoodListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnUpdateFoodListener.onFailure(new GenericException(e));
				}
			});
		} else {
			onSyncResponse(call, new ResponseInterface<Food>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, Food food) {
					mOnUpdateFoodListener.onResult(food);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnUpdateFoodListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnUpdateFoodListener.onFailure(new GenericException(e));
				}
			});
		}

		return call;
	}

	/**
	 * Creates a meal from the given parameters and hands back the Meal the server returns, with no
	 * cancel guard.
	 */
	@Override
	public Call createMeal(OnCreateMealListener onCreateMealListener, SetMealRequestParams setMealRequestParams, boolean sync) {
		mOnCreateMealListener = onCreateMealListener;

		final Call<Meal> call = mRestCore.getClient().create(RestApiNutritionMapping.class).createMeal(setMealRequestParams);

		if (!sync) {
			onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Meal>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, Meal meal) {
					mOnCreateMealListener.onResult(meal);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnCreateMealListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnCreateMealListener.onFailure(new GenericException(e));
				}
			});
		} else {
			onSyncResponse(call, new ResponseInterface<Meal>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, Meal meal) {
					mOnCreateMealListener.onResult(meal);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnCreateMealListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnCreateMealListener.onFailure(new GenericException(e));
				}
			});
		}

		return call;
	}

	/**
	 * Deletes a meal by server id and maps status 204 to SUCCESS, in either mode.
	 */
	@Override
	public Call deleteMeal(OnDeleteMealListener onDeleteMealListener, long serverId, boolean sync) {
		mOnDeleteMealListener = onDeleteMealListener;

		final Call<Void> call = mRestCore.getClient().create(RestApiNutritionMapping.class).deleteMeal(serverId);

		if (!sync) {
			onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, Void voidObject) {
					mOnDeleteMealListener.onResult(statusCode == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnDeleteMealListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnDeleteMealListener.onFailure(new GenericException(e));
				}
			});
		} else {
			onSyncResponse(call, new ResponseInterface<Void>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, Void voidObject) {
					mOnDeleteMealListener.onResult(statusCode == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnDeleteMealListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnDeleteMealListener.onFailure(new GenericException(e));
				}
			});
		}

		return call;
	}

	/**
	 * Updates a meal by server id and hands back the updated Meal from the server.
	 */
	@Override
	public Call updateMeal(OnUpdateMealListener onUpdateMealListener, long serverId, SetMealRequestParams setMealRequestParams, boolean sync) {
		mOnUpdateMealListener = onUpdateMealListener;

		final Call<Meal> call = mRestCore.getClient().create(RestApiNutritionMapping.class).updateMeal(serverId, setMealRequestParams);

		if (!sync) {
			onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Meal>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, Meal meal) {
					mOnUpdateMealListener.onResult(meal);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnUpdateMealListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnUpdateMealListener.onFailure(new GenericException(e));
				}
			});
		} else {
			onSyncResponse(call, new ResponseInterface<Meal>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, Meal meal) {
					mOnUpdateMealListener.onResult(meal);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnUpdateMealListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnUpdateMealListener.onFailure(new GenericException(e));
				}
			});
		}

		return call;
	}

	/**
	 * Plain meal search by keyword, with no type or meal type.
	 */
	@Override
	public Call getMealsList(OnGetMealsListListener onGetMealsListListener, String url, String keyword) {
		return getMealsList(onGetMealsListListener, url, keyword, null, null);
	}

	/**
	 * Asks for "recent" meals, optionally narrowed by meal type.
	 */
	@Override
	public Call getRecentMealsList(OnGetMealsListListener onGetMealsListListener, String url, MealType mealType) {
		return getMealsList(onGetMealsListListener, url, null, "recent", mealType);
	}

	/**
	 * Same URL rules as the food list, starting from the meals base URL, but there is no category
	 * filter. On a first page the order is type, meal_type, keyword. A keyword search with a null
	 * url yields the base URL plus only the keyword parameter. The request always runs
	 * asynchronously.
	 */
	private Call getMealsList(OnGetMealsListListener onGetMealsListListener, String url, String keyword, String type, MealType mealType) {
		mOnGetMealsListListener = onGetMealsListListener;

		if (TextUtils.isEmpty(url)) {
			url = NetworkUtils.getBaseServerUrl("nutritions", "meals");
		}
		// Filters go only onto first-page URLs. A next-page url keeps whatever query it already
		// has.
		if (isFirstPage(url)) {
			if (!TextUtils.isEmpty(type)) {
				url = NetworkUtils.formatUrlParameters(url, "type", type);
			}
			if (mealType != null) {
				url = NetworkUtils.formatUrlParameters(url, "meal_type", mealType.getDefaultStringValue());
			}
			if (!TextUtils.isEmpty(keyword)) {
				url = NetworkUtils.formatUrlParameters(url, "keyword", keyword);
			}
		}
		final Call<MealsList> call = mRestCore.getClient().create(RestApiNutritionMapping.class).getMealsList(url);
		onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<MealsList>() {
			@Override
			public void onSuccessful(int statusCode, Pagination pagination, MealsList mealsList) {
				if (call != null && !call.isCanceled()) {
					// Forwards pagination with the list for follow-up page requests.
					mOnGetMealsListListener.onResult(pagination, mealsList);
				}
			}

			@Override
			public void onFailure(int statusCode, StatusError error) {
				if (call != null && !call.isCanceled()) {
					mOnGetMealsListListener.onFailure(new GenericException(statusCode, error));
				}
			}

			@Override
			public void onFailure(Throwable e) {
				if (call != null && !call.isCanceled()) {
					mOnGetMealsListListener.onFailure(new GenericException(e));
				}
			}
		});

		return call;
	}

	/**
	 * Fetches one meal by server id, asynchronously and with cancel guards.
	 */
	@Override
	public Call getMeal(OnGetMealListener onGetMealListener, long serverId) {
		mOnGetMealListener = onGetMealListener;

		final Call<Meal> call = mRestCore.getClient().create(RestApiNutritionMapping.class).getMeal(serverId);
		onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Meal>() {
			@Override
			public void onSuccessful(int statusCode, Pagination pagination, Meal meal) {
				if (call != null && !call.isCanceled()) {
					mOnGetMealListener.onResult(meal);
				}
			}

			@Override
			public void onFailure(int statusCode, StatusError error) {
				if (call != null && !call.isCanceled()) {
					mOnGetMealListener.onFailure(new GenericException(statusCode, error));
				}
			}

			@Override
			public void onFailure(Throwable e) {
				if (call != null && !call.isCanceled()) {
					mOnGetMealListener.onFailure(new GenericException(e));
				}
			}
		});

		return call;
	}

	/**
	 * Reads the user's diet parameters. Unlike most sync-flag methods here, the branches are
	 * async-first, and both keep the cancel guard.
	 */
	@Override
	public Call getParams(OnGetParamsListener onGetParamsListener, boolean sync) {
		mOnGetParamsListener = onGetParamsListener;
		final Call<DietParams> call = mRestCore.getClient().create(RestApiNutritionMapping.class).getParams();

		if (!sync) {
			onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<DietParams>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, DietParams dietParams) {
					if (call != null && !call.isCanceled()) {
						mOnGetParamsListener.onResult(dietParams);
					}
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					if (call != null && !call.isCanceled()) {
						mOnGetParamsListener.onFailure(new GenericException(statusCode, error));
					}
				}

				@Override
				public void onFailure(Throwable e) {
					if (call != null && !call.isCanceled()) {
						mOnGetParamsListener.onFailure(new GenericException(e));
					}
				}
			});
		} else {
			onSyncResponse(call, new ResponseInterface<DietParams>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, DietParams dietParams) {
					if (call != null && !call.isCanceled()) {
						mOnGetParamsListener.onResult(dietParams);
					}
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					if (call != null && !call.isCanceled()) {
						mOnGetParamsListener.onFailure(new GenericException(statusCode, error));
					}
				}

				@Override
				public void onFailure(Throwable e) {
					if (call != null && !call.isCanceled()) {
						mOnGetParamsListener.onFailure(new GenericException(e));
					}
				}
			});
		}

		return call;
	}

	/**
	 * Sends new diet parameters through the mapping's updateParams and returns the resulting
	 * DietParams. There is no cancel guard in either branch.
	 */
	@Override
	public Call setParams(OnSetParamsListener onSetParamsListener, SetDietParamsRequest request, boolean sync) {
		mOnSetParamsListener = onSetParamsListener;

		final Call<DietParams> call = mRestCore.getClient().create(RestApiNutritionMapping.class).updateParams(request);

		if (!sync) {
			onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<DietParams>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, DietParams dietParams) {
					mOnSetParamsListener.onResult(dietParams);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnSetParamsListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnSetParamsListener.onFailure(new GenericException(e));
				}
			});
		} else {
			onSyncResponse(call, new ResponseInterface<DietParams>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, DietParams dietParams) {
					mOnSetParamsListener.onResult(dietParams);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnSetParamsListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnSetParamsListener.onFailure(new GenericException(e));
				}
			});
		}

		return call;
	}

	/**
	 * Sends a report body for one food. It is asynchronous only, maps status 204 to SUCCESS, and
	 * has no cancel guard.
	 */
	@Override
	public Call reportFood(OnReportFoodListener onReportFoodListener, long foodServerId, FoodReport foodReport) {
		mOnReportFoodListener = onReportFoodListener;
		final Call<Void> call = mRestCore.getClient().create(RestApiNutritionMapping.class).reportFood(foodServerId, foodReport);
		onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
			@Override
			public void onSuccessful(int statusCode, Pagination pagination, Void object) {
				mOnReportFoodListener.onResult(statusCode == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
			}

			@Override
			public void onFailure(int statusCode, StatusError error) {
				mOnReportFoodListener.onFailure(new GenericException(statusCode, error));
			}

			@Override
			public void onFailure(Throwable e) {
				mOnReportFoodListener.onFailure(new GenericException(e));
			}
		});

		return call;
	}

	/**
	 * Plain recipe search by keyword, with no type or meal type.
	 */
	@Override
	public Call getRecipesList(OnGetRecipesListListener onGetRecipesListListener, String url, String keyword) {
		return getRecipesList(onGetRecipesListListener, url, keyword, null, null);
	}

	/**
	 * Asks for "recent" recipes, optionally narrowed by meal type.
	 */
	@Override
	public Call getRecentRecipesList(OnGetRecipesListListener onGetRecipesListListener, String url, MealType mealType) {
		return getRecipesList(onGetRecipesListListener, url, null, "recent", mealType);
	}

	/**
	 * Asks for the current "mine" recipe type without further filters.
	 */
	@Override
	public Call getMineRecipesList(OnGetRecipesListListener onGetRecipesListListener, String url) {
		return getRecipesList(onGetRecipesListListener, url, null, "mine", null);
	}

	/**
	 * Asks for "favorite" recipes. The mealType argument is not forwarded, so no meal_type
	 * parameter is added.
	 */
	@Override
	public Call getFavoriteRecipesList(OnGetRecipesListListener onGetRecipesListListener, String url, MealType mealType) {
		return getRecipesList(onGetRecipesListListener, url, null, "favorite", null);
	}

	/**
	 * Builds the recipe list URL the same way as the meal list, from the recipes base URL. Type,
	 * meal_type and keyword are appended only on a first page. The request always runs
	 * asynchronously.
	 */
	private Call getRecipesList(OnGetRecipesListListener onGetRecipesListListener, String url, String keyword, String type, MealType mealType) {
		mOnGetRecipesListListener = onGetRecipesListListener;

		if (TextUtils.isEmpty(url)) {
			url = NetworkUtils.getBaseServerUrl("nutritions", "recipes");
		}
		if (isFirstPage(url)) {
			if (!TextUtils.isEmpty(type)) {
				url = NetworkUtils.formatUrlParameters(url, "type", type);
			}
			if (mealType != null) {
				url = NetworkUtils.formatUrlParameters(url, "meal_type", mealType.getDefaultStringValue());
			}
			if (!TextUtils.isEmpty(keyword)) {
				url = NetworkUtils.formatUrlParameters(url, "keyword", keyword);
			}
		}
		final Call<RecipesList> call = mRestCore.getClient().create(RestApiNutritionMapping.class).getRecipesList(url);
		onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<RecipesList>() {
			@Override
			public void onSuccessful(int statusCode, Pagination pagination, RecipesList recipesList) {
				if (call != null && !call.isCanceled()) {
					// Pagination is forwarded with the recipes so later pages can be requested.
					mOnGetRecipesListListener.onResult(pagination, recipesList);
				}
			}

			@Override
			public void onFailure(int statusCode, StatusError error) {
				if (call != null && !call.isCanceled()) {
					mOnGetRecipesListListener.onFailure(new GenericException(statusCode, error));
				}
			}

			@Override
			public void onFailure(Throwable e) {
				if (call != null && !call.isCanceled()) {
					mOnGetRecipesListListener.onFailure(new GenericException(e));
				}
			}
		});

		return call;
	}

	/**
	 * Fetches a single recipe by server id, asynchronously and with cancel guards.
	 */
	@Override
	public Call getRecipe(OnGetRecipeListener onGetRecipeListener, long serverId) {
		mOnGetRecipeListener = onGetRecipeListener;
		final Call<Recipe> call = mRestCore.getClient().create(RestApiNutritionMapping.class).getRecipe(serverId);
		onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Recipe>() {
			@Override
			public void onSuccessful(int statusCode, Pagination pagination, Recipe recipe) {
				if (call != null && !call.isCanceled()) {
					mOnGetRecipeListener.onResult(recipe);
				}
			}

			@Override
			public void onFailure(int statusCode, StatusError error) {
				if (call != null && !call.isCanceled()) {
					mOnGetRecipeListener.onFailure(new GenericException(statusCode, error));
				}
			}

			@Override
			public void onFailure(Throwable e) {
				if (call != null && !call.isCanceled()) {
					mOnGetRecipeListener.onFailure(new GenericException(e));
				}
			}
		});

		return call;
	}

	@Override
	public Object reportRecipe(OnReportRecipeListener onReportRecipeListener, long recipeServerId, RecipeReport recipeReport) {
		return null;
	}

	/**
	 * Always synchronous, and maps status 204 to SUCCESS. Unlike the food favourite methods, every
	 * callback here is guarded by isCanceled.
	 */
	@Override
	public Call addFavoriteRecipe(OnAddFavoriteRecipeListener onAddFavoriteRecipeListener, long recipeServerId) {
		mOnAddFavoriteRecipeListener = onAddFavoriteRecipeListener;
		final Call<Void> call = mRestCore.getClient().create(RestApiNutritionMapping.class).addFavoriteRecipe(recipeServerId);
		onSyncResponse(call, new ResponseInterface<Void>() {
			@Override
			public void onSuccessful(int statusCode, Pagination pagination, Void object) {
				if (call != null && !call.isCanceled()) {
					mOnAddFavoriteRecipeListener.onResult(statusCode == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
				}
			}

			@Override
			public void onFailure(int statusCode, StatusError error) {
				if (call != null && !call.isCanceled()) {
					mOnAddFavoriteRecipeListener.onFailure(new GenericException(statusCode, error));
				}
			}

			@Override
			public void onFailure(Throwable e) {
				if (call != null && !call.isCanceled()) {
					mOnAddFavoriteRecipeListener.onFailure(new GenericException(e));
				}
			}
		});

		return call;
	}

	/**
	 * Synchronous removal counterpart of addFavoriteRecipe, with the same 204 rule and cancel
	 * guards.
	 */
	@Override
	public Call removeFavoriteRecipe(OnRemoveFavoriteRecipeListener onRemoveFavoriteRecipeListener, long recipeServerId) {
		mOnRemoveFavoriteRecipeListener = onRemoveFavoriteRecipeListener;
		final Call<Void> call = mRestCore.getClient().create(RestApiNutritionMapping.class).removeFavoriteRecipe(recipeServerId);
		onSyncResponse(call, new ResponseInterface<Void>() {
			@Override
			public void onSuccessful(int statusCode, Pagination pagination, Void object) {
				if (call != null && !call.isCanceled()) {
					mOnRemoveFavoriteRecipeListener.onResult(statusCode == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
				}
			}

			@Override
			public void onFailure(int statusCode, StatusError error) {
				if (call != null && !call.isCanceled()) {
					mOnRemoveFavoriteRecipeListener.onFailure(new GenericException(statusCode, error));
				}
			}

			@Override
			public void onFailure(Throwable e) {
				if (call != null && !call.isCanceled()) {
					mOnRemoveFavoriteRecipeListener.onFailure(new GenericException(e));
				}
			}
		});

		return call;
	}

	/**
	 * Edits meal type and serving count, and leaves the consumed flag null.
	 */
	@Override
	public Call updateRecipeDiary(OnUpdateRecipeDiaryListener onUpdateRecipeDiaryListener, long serverId, long nutritionPlanServerId, MealType mealType, String nbOfServings, boolean sync) {
		return updateRecipeDiary(onUpdateRecipeDiaryListener, serverId, nutritionPlanServerId, mealType, nbOfServings, null, sync);
	}

	/**
	 * Toggles only the consumed flag as "1" or "0", with meal type and serving count left null.
	 */
	@Override
	public Call updateRecipeDiary(OnUpdateRecipeDiaryListener onUpdateRecipeDiaryListener, long serverId, long nutritionPlanServerId, boolean isConsumed, boolean sync) {
		return updateRecipeDiary(onUpdateRecipeDiaryListener, serverId, nutritionPlanServerId, null, null, isConsumed ? "1" : "0", sync);
	}

	/**
	 * Shared body of both recipe diary update overloads. nbOfServings is a caller-supplied string,
	 * not a Serving. nutritionPlanServerId -1 becomes a null plan id. Status 200 means SUCCESS.
	 */
	private Call updateRecipeDiary(OnUpdateRecipeDiaryListener onUpdateRecipeDiaryListener, long serverId, long nutritionPlanServerId, MealType mealType, String nbOfServings, String isConsumed, boolean sync) {
		mOnUpdateRecipeDiaryListener = onUpdateRecipeDiaryListener;
		final RestApiNutritionMapping mapping = mRestCore.getClient().create(RestApiNutritionMapping.class);

		SetRecipeDiaryRequestParams params = new SetRecipeDiaryRequestParams();
		params.mealType = mealType;
		params.nbOfServings = nbOfServings;
		params.isConsumed = isConsumed;
		params.nutritionPlanId = (nutritionPlanServerId != -1) ? Long.toString(nutritionPlanServerId) : null;

		final Call<Void> call = mapping.updateRecipeDiary(serverId, params);

		if (sync) {
			onSyncResponse(call, new ResponseInterface<Void>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, Void voidObject) {
					mOnUpdateRecipeDiaryListener.onResult(statusCode == 200 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnUpdateRecipeDiaryListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnUpdateRecipeDiaryListener.onFailure(new GenericException(e));
				}
			});
		} else {
			onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, Void voidObject) {
					mOnUpdateRecipeDiaryListener.onResult(statusCode == 200 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnUpdateRecipeDiaryListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnUpdateRecipeDiaryListener.onFailure(new GenericException(e));
				}
			});
		}

		return call;
	}

	/**
	 * Updates only the consumed state of a note entry, encoded as "1" or "0". Status 200 means
	 * SUCCESS, and there is no cancel guard.
	 */
	@Override
	public Call updateNoteDiary(OnUpdateNoteDiaryListener onUpdateNoteDiaryListener, long serverId, boolean isConsumed, boolean sync) {
		mOnUpdateNoteDiaryListener = onUpdateNoteDiaryListener;
		final RestApiNutritionMapping mapping = mRestCore.getClient().create(RestApiNutritionMapping.class);
		SetNoteDiaryRequestParams params = new SetNoteDiaryRequestParams();
		params.isConsumed = isConsumed ? "1" : "0";
		final Call<Void> call = mapping.updateNoteDiary(serverId, params);

		if (sync) {
			onSyncResponse(call, new ResponseInterface<Void>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, Void voidObject) {
					mOnUpdateNoteDiaryListener.onResult(statusCode == 200 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnUpdateNoteDiaryListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnUpdateNoteDiaryListener.onFailure(new GenericException(e));
				}
			});
		} else {
			onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, Void voidObject) {
					mOnUpdateNoteDiaryListener.onResult(statusCode == 200 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnUpdateNoteDiaryListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnUpdateNoteDiaryListener.onFailure(new GenericException(e));
				}
			});
		}

		return call;
	}

	/**
	 * Adds a recipe to the diary for a date and meal type. The recipe id is sent as a string and
	 * nbOfServings is passed through as given. Only status 201 counts as SUCCESS.
	 */
	@Override
	public Call addRecipeDiary(OnAddRecipeDiaryListener onAddRecipeDiaryListener, String date, MealType mealType, long recipeServerId, String nbOfServings, boolean sync) {
		mOnAddRecipeDiaryListener = onAddRecipeDiaryListener;
		final RestApiNutritionMapping mapping = mRestCore.getClient().create(RestApiNutritionMapping.class);
		SetRecipeDiaryRequestParams params = new SetRecipeDiaryRequestParams();
		params.date = date;
		params.mealType = mealType;
		params.recipeId = Long.toString(recipeServerId);
		params.nbOfServings = nbOfServings;
		final Call<Void> call = mapping.addRecipeDiary(params);

		if (sync) {
			onSyncResponse(call, new ResponseInterface<Void>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, Void voidObject) {
					mOnAddRecipeDiaryListener.onResult(statusCode == 201 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnAddRecipeDiaryListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnAddRecipeDiaryListener.onFailure(new GenericException(e));
				}
			});
		} else {
			onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, Void voidObject) {
					mOnAddRecipeDiaryListener.onResult(statusCode == 201 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnAddRecipeDiaryListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnAddRecipeDiaryListener.onFailure(new GenericException(e));
				}
			});
		}

		return call;
	}

	/**
	 * Deletes one recipe diary entry by server id. The branches are async-first, and status 204
	 * means SUCCESS.
	 */
	@Override
	public Call deleteRecipeDiary(OnDeleteRecipeDiaryListener onDeleteRecipeDiaryListener, long serverId, boolean sync) {
		mOnDeleteRecipeDiaryListener = onDeleteRecipeDiaryListener;
		final Call<Void> call = mRestCore.getClient().create(RestApiNutritionMapping.class).deleteRecipeDiary(serverId);
		if (!sync) {
			onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, Void voidObject) {
					mOnDeleteRecipeDiaryListener.onResult(statusCode == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnDeleteRecipeDiaryListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnDeleteRecipeDiaryListener.onFailure(new GenericException(e));
				}
			});
		} else {
			onSyncResponse(call, new ResponseInterface<Void>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, Void voidObject) {
					mOnDeleteRecipeDiaryListener.onResult(statusCode == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnDeleteRecipeDiaryListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnDeleteRecipeDiaryListener.onFailure(new GenericException(e));
				}
			});
		}

		return call;
	}

	/**
	 * Pages through nutrition plans. A null or empty url starts at the plans base URL. The keyword
	 * is appended only when the url is a first page and the keyword is non-empty. Any other url is
	 * sent unchanged.
	 */
	@Override
	public Call getNutritionPlansList(OnGetNutritionPlansListListener onGetPlansListListener, String url, String keyword) {
		mOnGetPlansListListener = onGetPlansListListener;

		if (TextUtils.isEmpty(url)) {
			url = NetworkUtils.getBaseServerUrl("nutritions", "plans");
		}
		if (isFirstPage(url) && !TextUtils.isEmpty(keyword)) {
			url = NetworkUtils.formatUrlParameters(url, "keyword", keyword);
		}

		final Call<NutritionPlansList> call = mRestCore.getClient().create(RestApiNutritionMapping.class).getPlansList(url);
		onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<NutritionPlansList>() {
			@Override
			public void onSuccessful(int statusCode, Pagination pagination, NutritionPlansList nutritionPlansList) {
				if (call != null && !call.isCanceled()) {
					mOnGetPlansListListener.onResult(pagination, nutritionPlansList);
				}
			}

			@Override
			public void onFailure(int statusCode, StatusError error) {
				if (call != null && !call.isCanceled()) {
					mOnGetPlansListListener.onFailure(new GenericException(statusCode, error));
				}
			}

			@Override
			public void onFailure(Throwable e) {
				if (call != null && !call.isCanceled()) {
					mOnGetPlansListListener.onFailure(new GenericException(e));
				}
			}
		});

		return call;
	}

	/**
	 * Builds the plan URL itself rather than taking one. userServerId -1 selects plans/{id}, and
	 * any other value selects users/me/nutritions/plans/{id}. The userServerId value itself never
	 * appears in the path; it only picks the route.
	 */
	@Override
	public Call getNutritionPlan(OnGetNutritionPlanListener onGetPlanListener, long nutritionPlanServerId, long userServerId) {
		mOnGetPlanListener = onGetPlanListener;

		String url = (userServerId == -1) ? NetworkUtils.getBaseServerUrl("nutritions", "plans", Long.toString(nutritionPlanServerId)) : NetworkUtils.getBaseServerUrl("users", "me", "nutritions", "plans", Long.toString(nutritionPlanServerId));

		final Call<NutritionPlan> call = mRestCore.getClient().create(RestApiNutritionMapping.class).getPlan(url);
		onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<NutritionPlan>() {
			@Override
			public void onSuccessful(int statusCode, Pagination pagination, NutritionPlan nutritionPlan) {
				if (call != null && !call.isCanceled()) {
					mOnGetPlanListener.onResult(nutritionPlan);
				}
			}

			@Override
			public void onFailure(int statusCode, StatusError error) {
				if (call != null && !call.isCanceled()) {
					mOnGetPlanListener.onFailure(new GenericException(statusCode, error));
				}
			}

			@Override
			public void onFailure(Throwable e) {
				if (call != null && !call.isCanceled()) {
					mOnGetPlanListener.onFailure(new GenericException(e));
				}
			}
		});

		return call;
	}

	/**
	 * Creates a nutrition plan and returns the server's NutritionPlanPreview rather than a full
	 * NutritionPlan. Neither branch checks for cancellation.
	 */
	@Override
	public Call addNutritionPlan(OnAddNutritionPlanListener onAddNutritionPlanListener, AddNutritionPlanRequestParams addNutritionPlanRequestParams, boolean sync) {
		mOnAddNutritionPlanListener = onAddNutritionPlanListener;

		final Call<NutritionPlanPreview> call = mRestCore.getClient().create(RestApiNutritionMapping.class).addNutritionPlan(addNutritionPlanRequestParams);

		if (!sync) {
			onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<NutritionPlanPreview>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, NutritionPlanPreview nutritionPlanPreview) {
					mOnAddNutritionPlanListener.onResult(nutritionPlanPreview);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnAddNutritionPlanListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnAddNutritionPlanListener.onFailure(new GenericException(e));
				}
			});
		} else {
			onSyncResponse(call, new ResponseInterface<NutritionPlanPreview>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, NutritionPlanPreview nutritionPlanPreview) {
					mOnAddNutritionPlanListener.onResult(nutritionPlanPreview);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnAddNutritionPlanListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnAddNutritionPlanListener.onFailure(new GenericException(e));
				}
			});
		}

		return call;
	}

	/**
	 * Deletes a nutrition plan by server id and maps status 204 to SUCCESS, in either mode.
	 */
	@Override
	public Call deleteNutritionPlan(OnDeleteNutritionPlanListener onDeleteNutritionPlanListener, long serverId, boolean sync) {
		mOnDeleteNutritionPlanListener = onDeleteNutritionPlanListener;

		final Call<Void> call = mRestCore.getClient().create(RestApiNutritionMapping.class).deleteNutritionPlan(serverId);

		if (!sync) {
			onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, Void voidObject) {
					mOnDeleteNutritionPlanListener.onResult(statusCode == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnDeleteNutritionPlanListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnDeleteNutritionPlanListener.onFailure(new GenericException(e));
				}
			});
		} else {
			onSyncResponse(call, new ResponseInterface<Void>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, Void voidObject) {
					mOnDeleteNutritionPlanListener.onResult(statusCode == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnDeleteNutritionPlanListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnDeleteNutritionPlanListener.onFailure(new GenericException(e));
				}
			});
		}

		return call;
	}

	/**
	 * Changes only the plan's ContentState and leaves notes null.
	 */
	@Override
	public Call updateNutritionPlan(OnUpdateNutritionPlanListener onUpdateNutritionPlanListener, long serverId, ContentState state, boolean sync) {
		return updateNutritionPlan(onUpdateNutritionPlanListener, serverId, null, state, sync);
	}

	/**
	 * Changes only the plan's notes and leaves state null.
	 */
	@Override
	public Call updateNutritionPlan(OnUpdateNutritionPlanListener onUpdateNutritionPlanListener, long serverId, String notes, boolean sync) {
		return updateNutritionPlan(onUpdateNutritionPlanListener, serverId, notes, null, sync);
	}

	/**
	 * Shared body of both plan update overloads. Exactly one of notes and state is set by each
	 * caller, while the other stays null in the request params. The server's updated NutritionPlan
	 * is forwarded as the result.
	 */
	private Call updateNutritionPlan(OnUpdateNutritionPlanListener onUpdateNutritionPlanListener, long serverId, String notes, ContentState state, boolean sync) {
		mOnUpdateNutritionPlanListener = onUpdateNutritionPlanListener;
		final RestApiNutritionMapping mapping = mRestCore.getClient().create(RestApiNutritionMapping.class);
		SetNutritionPlanRequestParams params = new SetNutritionPlanRequestParams();
		params.notes = notes;
		params.state = state;
		final Call<NutritionPlan> call = mapping.updateNutritionPlan(serverId, params);

		if (!sync) {
			onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<NutritionPlan>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, NutritionPlan nutritionPlan) {
					mOnUpdateNutritionPlanListener.onResult(nutritionPlan);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnUpdateNutritionPlanListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnUpdateNutritionPlanListener.onFailure(new GenericException(e));
				}
			});
		} else {
			onSyncResponse(call, new ResponseInterface<NutritionPlan>() {
				@Override
				public void onSuccessful(int statusCode, Pagination pagination, NutritionPlan nutritionPlan) {
					mOnUpdateNutritionPlanListener.onResult(nutritionPlan);
				}

				@Override
				public void onFailure(int statusCode, StatusError error) {
					mOnUpdateNutritionPlanListener.onFailure(new GenericException(statusCode, error));
				}

				@Override
				public void onFailure(Throwable e) {
					mOnUpdateNutritionPlanListener.onFailure(new GenericException(e));
				}
			});
		}

		return call;
	}
}
