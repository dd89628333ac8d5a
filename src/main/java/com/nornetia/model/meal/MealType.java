/*
 * Each constant is a meal slot of the diet diary. It carries a numeric value, used by Meal's
 * Parcel code and by fromInteger, a string key matched by fromString, a drawable id and a
 * comma-separated id string. getDefaultMealType picks a slot from the diary date, the current time
 * and the slots the data holder marks as displayed. saveMealTypeSelection stores the pick that
 * getDefaultMealType reads back for dates other than today. The label builders and the value
 * builders walk the constants in declaration order with the same filters, so a label list and a
 * value list built with the same flags line up index by index.
 */
package com.nornetia.model.meal;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.TimeUnits;
import com.nornetia.util.TimeUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public enum MealType
{
	/**
	 * Gson maps these constants by their SerializedName keys. NONE, ALL and UNKNOWN have no
	 * annotation, so Gson uses their constant names.
	 */
	@SerializedName("breakfast")
	BREAKFAST(0, "breakfast", R.drawable.ic_breakfast ,"177,184"), 
	@SerializedName("morning_snacks")
	MORNING_SNACKS(1, "morning_snacks", R.drawable.ic_snack, "182,184"), 
	@SerializedName("lunch")
	LUNCH(2, "lunch", R.drawable.ic_meal, "178,179,181,180,183,184"), 
	@SerializedName("afternoon_snacks")
	AFTERNOON_SNACKS(3, "afternoon_snacks", R.drawable.ic_snack, "182,184"), 
	@SerializedName("dinner")
	DINNER(4, "dinner", R.drawable.ic_dinner, "178,179,181,180,183,184"),
	@SerializedName("training")
	TRAINING(5, "training", R.drawable.ic_training_meal, "182,184"),
	@SerializedName("pre_training")
	PRE_TRAINING(6, "pre_training", R.drawable.ic_training_meal, "182,184"),
	@SerializedName("post_training")
	POST_TRAINING(7, "post_training", R.drawable.ic_training_meal, "182,184"),
	@SerializedName("snacks")
	SNACK(8, "snacks", -1, ""),
	/**
	 * NONE, ALL and UNKNOWN carry -1 as their drawable. UNKNOWN's value is Integer.MAX_VALUE,
	 * outside the 0 to 10 range the others use.
	 */
	NONE(9, "", -1, ""),
	ALL(10, "", -1, ""),
	UNKNOWN(Integer.MAX_VALUE, "", -1, "");
	
	/**
	 * Returned for today when no displayed slot matches the clock and no training slot is
	 * displayed, even if lunch itself is hidden.
	 */
	private static final MealType DEFAULT =
			MealType.LUNCH;
	
	public static MealType getDefaultMealType(final String date)
	{
		// For any date but today, the last saved choice wins. Failing that, the first displayed
		// slot is taken in the order lunch, breakfast, dinner, morning snacks, afternoon snacks,
		// training, pre-training, post-training. If none is displayed the result is null, which
		// callers must handle.
		if(TimeUnits.isToday(date) == false)
		{
			MealType mealType = MyApplication.getInstance().getDataHolder().getLastMealType();
			if(mealType != null) return mealType;
				
			if(MyApplication.getInstance().getDataHolder().isDisplayDiaryDietLunch()) return MealType.LUNCH;
			if(MyApplication.getInstance().getDataHolder().isDisplayDiaryDietBreakfast()) return MealType.BREAKFAST;
			if(MyApplication.getInstance().getDataHolder().isDisplayDiaryDietDinner()) return MealType.DINNER;
			if(MyApplication.getInstance().getDataHolder().isDisplayDiaryDietMorningSnacks()) return MealType.MORNING_SNACKS;
			if(MyApplication.getInstance().getDataHolder().isDisplayDiaryDietAfternoonSnacks()) return MealType.AFTERNOON_SNACKS;
			if(MyApplication.getInstance().getDataHolder().isDisplayDiaryDietTraining()) return MealType.TRAINING;
			if(MyApplication.getInstance().getDataHolder().isDisplayDiaryDietPreTraining()) return MealType.PRE_TRAINING;
			if(MyApplication.getInstance().getDataHolder().isDisplayDiaryDietPostTraining()) return MealType.POST_TRAINING;
							
			return null;
		}
		
		// For today, each slot is tried only if displayed, against the current time with hour and
		// minute bounds: breakfast 2:00 to 9:29, morning snacks 9:30 to 11:29, lunch 11:30 to
		// 14:59, afternoon snacks 15:00 to 18:29. Dinner uses two ranges, 18:30 to 23:59 and 0:00
		// to 1:59, to cross midnight.
		if(MyApplication.getInstance().getDataHolder().isDisplayDiaryDietBreakfast() && TimeUtils.containsNowRange(2, 0, 9, 29)) return MealType.BREAKFAST;
		if(MyApplication.getInstance().getDataHolder().isDisplayDiaryDietMorningSnacks() && TimeUtils.containsNowRange(9, 30, 11, 29)) return MealType.MORNING_SNACKS;
		if(MyApplication.getInstance().getDataHolder().isDisplayDiaryDietLunch() && TimeUtils.containsNowRange(11, 30, 14, 59)) return MealType.LUNCH;
		if(MyApplication.getInstance().getDataHolder().isDisplayDiaryDietAfternoonSnacks() && TimeUtils.containsNowRange(15, 0, 18, 29)) return MealType.AFTERNOON_SNACKS;
		if(MyApplication.getInstance().getDataHolder().isDisplayDiaryDietDinner() &&
			(TimeUtils.containsNowRange(18, 30, 23, 59) || TimeUtils.containsNowRange(0, 0, 1, 59))) return MealType.DINNER;
		
		// The training slots have no time window and are reached only when no windowed slot
		// matched. Example: at 10:00 with morning snacks hidden and training displayed, every
		// window fails and TRAINING is returned.
		if(MyApplication.getInstance().getDataHolder().isDisplayDiaryDietTraining()) return MealType.TRAINING;
		if(MyApplication.getInstance().getDataHolder().isDisplayDiaryDietPreTraining()) return MealType.PRE_TRAINING;
		if(MyApplication.getInstance().getDataHolder().isDisplayDiaryDietPostTraining()) return MealType.POST_TRAINING;
		
		return DEFAULT;
	}
	
	/**
	 * The choice is stored only for dates other than today, because getDefaultMealType reads the
	 * stored type only for such dates. Today's default always comes from the clock and the display
	 * settings.
	 */
	public static void saveMealTypeSelection(final String date, final MealType mealType)
	{
		if(!TimeUnits.isToday(date))
		{
			MyApplication.getInstance().getDataHolder().setLastMealType(mealType);
		}
	}
	
	/**
	 * The integer Meal writes to a Parcel and fromInteger looks up, so each constant's value must
	 * stay distinct and unchanged.
	 */
	private final int mValue;
	/**
	 * The key fromString matches. For the first nine constants it is the same text as their Gson
	 * key.
	 */
	private final String mDefaultStringValue;
	private final int mImageResId;
	private final String mMealTypeIds;

	private MealType(int value, String defaultStringValue, int imageResId, String mealTypeIds)
	{
		this.mValue = value;
		this.mDefaultStringValue = defaultStringValue;
		this.mImageResId = imageResId;
		this.mMealTypeIds = mealTypeIds;
	}
	
	public int getImageResId()
	{
		return this.mImageResId;
	}
	
	public int getValue()
	{
		return this.mValue;
	}
	
	public String getDefaultStringValue()
	{
		return this.mDefaultStringValue;
	}

	public String getMealTypeIds()
	{
		return this.mMealTypeIds;
	}

	/**
	 * A localized label read from the app resources on every call, so the application instance
	 * must already exist. NONE and UNKNOWN fall through to the error string.
	 */
	@Override
	public String toString()
	{
		switch(this)
		{
			case TRAINING:
				return MyApplication.getInstance().getResources().getString(R.string.meal_training);
			case PRE_TRAINING:
				return MyApplication.getInstance().getResources().getString(R.string.meal_pre_training);
			case POST_TRAINING:
				return MyApplication.getInstance().getResources().getString(R.string.meal_post_training);
			case BREAKFAST:
				return MyApplication.getInstance().getResources().getString(R.string.meal_breakfast);
			case MORNING_SNACKS:
				return MyApplication.getInstance().getResources().getString(R.string.meal_snack_morning);
			case LUNCH:
				return MyApplication.getInstance().getResources().getString(R.string.meal_lunch);
			case AFTERNOON_SNACKS:
				return MyApplication.getInstance().getResources().getString(R.string.meal_snack_afternoon);
			case DINNER:
				return MyApplication.getInstance().getResources().getString(R.string.meal_dinner);
			case SNACK:
				return MyApplication.getInstance().getResources().getString(R.string.meal_snack);
			case ALL:
				return MyApplication.getInstance().getResources().getString(R.string.show_all_recent_foods);
			default:
				return MyApplication.getInstance().getResources().getString(R.string.error);
		}
	}
	
	/**
	 * The heading for a list of recent items. Morning snacks, afternoon snacks and SNACK share one
	 * string, and NONE and UNKNOWN give the error string.
	 */
	private String toRecentString()
	{
		switch(this)
		{
			case TRAINING:
				return MyApplication.getInstance().getResources().getString(R.string.meal_recent_trainings);
			case PRE_TRAINING:
				return MyApplication.getInstance().getResources().getString(R.string.meal_recent_pre_trainings);
			case POST_TRAINING:
				return MyApplication.getInstance().getResources().getString(R.string.meal_recent_post_trainings);
			case BREAKFAST:
				return MyApplication.getInstance().getResources().getString(R.string.meal_recent_breakfasts);
			case MORNING_SNACKS:
				return MyApplication.getInstance().getResources().getString(R.string.meal_recent_snacks);
			case LUNCH:
				return MyApplication.getInstance().getResources().getString(R.string.meal_recent_lunchs);
			case AFTERNOON_SNACKS:
				return MyApplication.getInstance().getResources().getString(R.string.meal_recent_snacks);
			case DINNER:
				return MyApplication.getInstance().getResources().getString(R.string.meal_recent_dinners);
			case SNACK:
				return MyApplication.getInstance().getResources().getString(R.string.meal_recent_snacks);
			case ALL:
				return MyApplication.getInstance().getResources().getString(R.string.show_all_recent_foods);
			default:
				return MyApplication.getInstance().getResources().getString(R.string.error);
		}
	}


	/**
	 * Sharing text exists only for the eight meal slots. SNACK, NONE, ALL and UNKNOWN give the
	 * error string.
	 */
	public String toShare()
	{
		switch(this)
		{
			case TRAINING:
				return MyApplication.getInstance().getResources().getString(R.string.meal_training_sharing);
			case PRE_TRAINING:
				return MyApplication.getInstance().getResources().getString(R.string.meal_pre_training_sharing);
			case POST_TRAINING:
				return MyApplication.getInstance().getResources().getString(R.string.meal_post_training_sharing);
			case BREAKFAST:
				return MyApplication.getInstance().getResources().getString(R.string.meal_breakfast_sharing);
			case MORNING_SNACKS:
				return MyApplication.getInstance().getResources().getString(R.string.meal_snack_morning_sharing);
			case LUNCH:
				return MyApplication.getInstance().getResources().getString(R.string.meal_lunch_sharing);
			case AFTERNOON_SNACKS:
				return MyApplication.getInstance().getResources().getString(R.string.meal_snack_afternoon_sharing);
			case DINNER:
				return MyApplication.getInstance().getResources().getString(R.string.meal_dinner_sharing);
			default:
				return MyApplication.getInstance().getResources().getString(R.string.error);
		}
	}
	
	/**
	 * Returns two labels: the given type's recent heading first, then ALL's. mealType must be
	 * non-null, or the call throws NullPointerException. getValues(MealType) returns the matching
	 * values in the same order; for LUNCH that is [2, 10].
	 */
	public static ArrayList<String> toStringArray(MealType mealType)
	{
		ArrayList<String> mealTypes = new ArrayList<>();
		mealTypes.add(mealType.toRecentString());
		mealTypes.add(ALL.toRecentString());
		return mealTypes;
	}
	
	
	public static ArrayList<Integer> getValues(MealType mealType)
	{
		ArrayList<Integer> mealTypes = new ArrayList<>();
		mealTypes.add(mealType.getValue());
		mealTypes.add(ALL.getValue());
		return mealTypes;
	}
	
	public static ArrayList<String> toStringArray()
	{
		return toStringArray(false);
	}
	
	public static ArrayList<String> toStringArray(boolean addUnselectedValues)
	{
		return toStringArray(false, false);
	}
	
	/**
	 * Returns labels in declaration order. SNACK and UNKNOWN are never listed. ALL is listed only
	 * when addUnknownValues is true, and NONE and hidden slots only when addUnselectedValues is
	 * true. Example: with only lunch and dinner displayed and flags (false, true), the list holds
	 * the lunch label, the dinner label, then ALL's label.
	 */
	public static ArrayList<String> toStringArray(boolean addUnselectedValues, boolean addUnknownValues)
	{
		ArrayList<String> mealTypes = new ArrayList<>();
		for(MealType mealType : MealType.values())
		{
			if(mealType == SNACK) continue;
			if(!addUnknownValues && mealType == ALL) continue;
			if(mealType == UNKNOWN) continue;
			boolean add = false;
			if(mealType == BREAKFAST && MyApplication.getInstance().getDataHolder().isDisplayDiaryDietBreakfast()) add = true;
			if(mealType == MORNING_SNACKS && MyApplication.getInstance().getDataHolder().isDisplayDiaryDietMorningSnacks()) add = true;
			if(mealType == LUNCH && MyApplication.getInstance().getDataHolder().isDisplayDiaryDietLunch()) add = true;
			if(mealType == AFTERNOON_SNACKS && MyApplication.getInstance().getDataHolder().isDisplayDiaryDietAfternoonSnacks()) add = true;
			if(mealType == DINNER && MyApplication.getInstance().getDataHolder().isDisplayDiaryDietDinner()) add = true;
			if(mealType == TRAINING && MyApplication.getInstance().getDataHolder().isDisplayDiaryDietTraining()) add = true;
			if(mealType == PRE_TRAINING && MyApplication.getInstance().getDataHolder().isDisplayDiaryDietPreTraining()) add = true;
			if(mealType == POST_TRAINING && MyApplication.getInstance().getDataHolder().isDisplayDiaryDietPostTraining()) add = true;
			if(mealType == ALL) add = true;
			// Without addUnselectedValues, only displayed slots and ALL get past this point.
			if(!add && !addUnselectedValues) continue;
			mealTypes.add(mealType.toString());
		}
		return mealTypes;
	}
	
	public static ArrayList<Integer> getValues()
	{
		return getValues(false);
	}
	
	public static ArrayList<Integer> getValues(boolean addUnselectedValues)
	{
		return getValues(false, false);
	}
	
	/**
	 * Uses the same filters and order as the three-argument toStringArray but returns values, so
	 * the same example gives [2, 4, 10]. Each call reads the display settings again, so a label
	 * list and a value list line up only if those settings do not change between the two calls.
	 */
	public static ArrayList<Integer> getValues(boolean addUnselectedValues, boolean addUnknownValues)
	{
		ArrayList<Integer> mealTypes = new ArrayList<>();
		for(MealType mealType : MealType.values())
		{
			if(mealType == SNACK) continue;
			if(!addUnknownValues && mealType == ALL) continue;
			if(mealType == UNKNOWN) continue;
			boolean add = false;
			if(mealType == BREAKFAST && MyApplication.getInstance().getDataHolder().isDisplayDiaryDietBreakfast()) add = true;
			if(mealType == MORNING_SNACKS && MyApplication.getInstance().getDataHolder().isDisplayDiaryDietMorningSnacks()) add = true;
			if(mealType == LUNCH && MyApplication.getInstance().getDataHolder().isDisplayDiaryDietLunch()) add = true;
			if(mealType == AFTERNOON_SNACKS && MyApplication.getInstance().getDataHolder().isDisplayDiaryDietAfternoonSnacks()) add = true;
			if(mealType == DINNER && MyApplication.getInstance().getDataHolder().isDisplayDiaryDietDinner()) add = true;
			if(mealType == TRAINING && MyApplication.getInstance().getDataHolder().isDisplayDiaryDietTraining()) add = true;
			if(mealType == PRE_TRAINING && MyApplication.getInstance().getDataHolder().isDisplayDiaryDietPreTraining()) add = true;
			if(mealType == POST_TRAINING && MyApplication.getInstance().getDataHolder().isDisplayDiaryDietPostTraining()) add = true;
			if(mealType == ALL) add = true;
			if(!add && !addUnselectedValues) continue;
			mealTypes.add(mealType.getValue());
		}
		return mealTypes;
	}

	/**
	 * A linear search by value. An integer that no constant carries gives null, not UNKNOWN, which
	 * is how a parceled Meal type can come back null.
	 */
	public static MealType fromInteger(int x)
	{
		for(MealType mealType : MealType.values())
			if(mealType.getValue() == x)
				return mealType;
	        
		return null;
	}
	
	/**
	 * The match is exact and case-sensitive. A null argument or an unmatched string gives null.
	 */
	public static MealType fromString(final String mealType)
	{
		for(MealType type : MealType.values())
			if(type.getDefaultStringValue().equals(mealType))
				return type;
	        
		return null;
	}
}
