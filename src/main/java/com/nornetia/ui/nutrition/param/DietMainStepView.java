/*
 * Shows one step of a diet settings wizard as a column of ButtonSettingGoal rows and passes each
 * tap to an OnMainGoalsListener, taken from the hosting Context. init inflates the layout, binds
 * every row, attaches the click handlers and hides rows by remote feature flags and the
 * white-label check. refresh reads goals and diaries from mParams and writes titles, subtitles and
 * summary values into the rows. A row is only updated when its entry exists, so a missing entry
 * leaves whatever the row already showed. Every constructor calls init, because refresh writes
 * into the fields init assigns.
 */
package com.nornetia.ui.nutrition.param;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.nornetia.R;
import com.nornetia.model.EnergyUnits;
import com.nornetia.model.HeightUnits;
import com.nornetia.model.WeightUnits;
import com.nornetia.model.nutrition.DietDiary;
import com.nornetia.model.nutrition.DietDiaryType;
import com.nornetia.model.nutrition.DietGoal;
import com.nornetia.model.nutrition.DietGoalType;
import com.nornetia.model.nutrition.PhysicalActivitiesList;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.ui.widget.ButtonSettingGoal;
import com.nornetia.util.HelpUtils;

public class DietMainStepView extends BaseWizardDietView {


	/**
	 * One field per settings row, each found by id in the inflated layout during init. They stay
	 * null until init runs, and refresh relies on them being set.
	 */
	ButtonSettingGoal mCurrentWeightButton;
	ButtonSettingGoal mCurrentHeightButton;
	ButtonSettingGoal mTargetWeightButton;
	ButtonSettingGoal mTargetEnergyButton;
	ButtonSettingGoal mTargetEnergyByMealButton;
	ButtonSettingGoal mTargetNutrientsButton;
	ButtonSettingGoal mPhysicalActivityLevelButton;
	ButtonSettingGoal mDisplayByMealButton;
	ButtonSettingGoal mDisplayProximateByMealButton;
	ButtonSettingGoal mAddBurnedEnergyButton;
	ButtonSettingGoal mDefaultMealButton;

	/**
	 * Receives every row action. The one-argument constructor always assigns it; the other two
	 * assign it only when the Context implements the interface.
	 */
	private OnMainGoalsListener mListener;

	/**
	 * Callbacks the host implements to open an editor or sub-screen for a row. The view itself
	 * never changes mParams; it only reports taps and switch changes.
	 */
	public interface OnMainGoalsListener {

		void onEditCurrentWeight();

		void onEditCurrentHeight();

		void onEditTargetWeight();

		void onShowTargetEnergyView();

		void onShowTargetEnergyByMealView();

		void onShowTargetNutrientsView();

		void onEditPhysicalActivityLevel();

		void onShowDisplayByMealView();

		/**
		 * The only callback that carries a value: the switch state read just after the switch
		 * changed.
		 */
		void onSetDisplayProximatesByMeal(boolean proximatesByMeal);

		void onShowSuggestionByMealView();

		void onShowDefaultMealView();

		void onEditBurnedEnergy();
	}

	/**
	 * The cast is unchecked, so the Context must implement OnMainGoalsListener, or a
	 * ClassCastException is thrown here.
	 */
	public DietMainStepView(Context context) {
		super(context);
		mListener = (OnMainGoalsListener)context;
		init();
	}

	/**
	 * Used when the view is inflated from XML. The instanceof check lets it be built by a Context
	 * that is not a listener.
	 */
	public DietMainStepView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (context instanceof OnMainGoalsListener) {
			mListener = (OnMainGoalsListener)context;
		}
		init();
	}

	public DietMainStepView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if (context instanceof OnMainGoalsListener) {
			mListener = (OnMainGoalsListener)context;
		}
		init();
	}

	@Override
	void init() {

		// Passing this as the root attaches the layout's children to this view, so findViewById on
		// the returned view finds the rows.
		View view = inflate(getContext(), R.layout.wizard_diet_main_params, this);

		mCurrentWeightButton = (ButtonSettingGoal)view.findViewById(R.id.current_weight);
		mCurrentHeightButton = (ButtonSettingGoal)view.findViewById(R.id.current_height);
		mTargetWeightButton = (ButtonSettingGoal)view.findViewById(R.id.target_weight);
		mTargetEnergyButton = (ButtonSettingGoal)view.findViewById(R.id.target_energy);
		mTargetEnergyByMealButton = (ButtonSettingGoal)view.findViewById(R.id.target_energy_by_meal);
		mTargetNutrientsButton = (ButtonSettingGoal)view.findViewById(R.id.target_nutrients);
		mPhysicalActivityLevelButton = (ButtonSettingGoal)view.findViewById(R.id.physical_activity_level);
		mDisplayByMealButton = (ButtonSettingGoal)view.findViewById(R.id.display_by_meal);
		mDisplayProximateByMealButton = (ButtonSettingGoal)view.findViewById(R.id.display_proximate_by_meal);
		mAddBurnedEnergyButton = (ButtonSettingGoal)view.findViewById(R.id.add_burned_energy);
		mDefaultMealButton = (ButtonSettingGoal)view.findViewById(R.id.default_meal);

        mCurrentWeightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onEditCurrentWeight();
            }
        });

        mCurrentHeightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onEditCurrentHeight();
            }
        });

        mTargetWeightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onEditTargetWeight();
            }
        });
        // Rows hidden for the white-label build stay hidden; refresh never changes visibility.
        mTargetWeightButton.setVisibility(HelpUtils.isMyFitRaceWhiteLabel() ? View.GONE : View.VISIBLE);

        mTargetEnergyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onShowTargetEnergyView();
            }
        });

        // The remote flag is applied first. The next line reads that result back through
        // getVisibility, so a row is visible only when the flag is on and the build is not
        // white-label. Swapping the two lines would let the flag show a row the white-label check
        // had hidden.
        mTargetEnergyButton.setVisibility(RemoteSetup.getSetup().getBooleanParam("FEATURE_DIET_SETTINGS_GOAL_ENERGY_DAY_ENABLED") ? View.VISIBLE : View.GONE);
        mTargetEnergyButton.setVisibility(HelpUtils.isMyFitRaceWhiteLabel() ? View.GONE : mTargetEnergyButton.getVisibility());

        mTargetEnergyByMealButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onShowTargetEnergyByMealView();
            }
        });
        // Titles for the per-meal energy, nutrients, display and default-meal rows come from
        // string resources. refresh never sets these titles, because it does not read their
        // entries' names.
        mTargetEnergyByMealButton.setTitle(getContext().getString(R.string.dietetic_goal_header_energy_by_meal));
        mTargetEnergyByMealButton.setVisibility(RemoteSetup.getSetup().getBooleanParam("FEATURE_DIET_SETTINGS_GOAL_ENERGY_MEAL_ENABLED") ? View.VISIBLE : View.GONE);
        mTargetEnergyByMealButton.setVisibility(HelpUtils.isMyFitRaceWhiteLabel() ? View.GONE : mTargetEnergyByMealButton.getVisibility());

        mTargetNutrientsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onShowTargetNutrientsView();
            }
        });
        mTargetNutrientsButton.setTitle(getContext().getString(R.string.dietetic_goal_header_nutrients));
        mTargetNutrientsButton.setVisibility(RemoteSetup.getSetup().getBooleanParam("FEATURE_DIET_SETTINGS_GOAL_NUTRIENTS_ENABLED") ? View.VISIBLE : View.GONE);
        mTargetNutrientsButton.setVisibility(HelpUtils.isMyFitRaceWhiteLabel() ? View.GONE : mTargetNutrientsButton.getVisibility());

        mPhysicalActivityLevelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onEditPhysicalActivityLevel();
            }
        });
        mDisplayByMealButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onShowDisplayByMealView();
            }
        });
        mDisplayByMealButton.setTitle(getContext().getString(R.string.dietetic_goal_header_display_by_meal));
        mDefaultMealButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onShowDefaultMealView();
            }
        });
        mDefaultMealButton.setTitle(getContext().getString(R.string.dietetic_goal_header_default_by_meal));
        // setSwitchActions is used instead of setOnClickListener, so the handler runs for the
        // row's switch and reads isSwitchChecked at that moment.
        mDisplayProximateByMealButton.setSwitchActions(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onSetDisplayProximatesByMeal(mDisplayProximateByMealButton.isSwitchChecked());
            }
        });
        mAddBurnedEnergyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onEditBurnedEnergy();
            }
        });
        mAddBurnedEnergyButton.setVisibility(HelpUtils.isMyFitRaceWhiteLabel() ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void refresh() {
		DietGoal weightGoal = mParams.getGoal(DietGoalType.WEIGHT);
		if (weightGoal != null) {
			mCurrentWeightButton.setTitle(weightGoal.name);
			// An empty value shows an empty string and marks the row as still to be filled through
			// setToBeFill. A non-empty value is formatted by WeightUnits with the flags true,
			// false.
			mCurrentWeightButton.setValue(!TextUtils.isEmpty(weightGoal.value) ? WeightUnits.toString(weightGoal.value, true, false) : "");
			mCurrentWeightButton.setToBeFill(TextUtils.isEmpty(weightGoal.value));
		}

		DietGoal heightGoal = mParams.getGoal(DietGoalType.HEIGHT);
		if (heightGoal != null) {
			mCurrentHeightButton.setTitle(heightGoal.name);
			mCurrentHeightButton.setValue(!TextUtils.isEmpty(heightGoal.value) ? HeightUnits.toString(heightGoal.value, true, false) : "");
			mCurrentHeightButton.setToBeFill(TextUtils.isEmpty(heightGoal.value));
		}

		DietGoal weightTargetGoal = mParams.getGoal(DietGoalType.WEIGHT_GOAL);
		if (weightTargetGoal != null) {
			mTargetWeightButton.setTitle(weightTargetGoal.name);
			// Unlike current weight, an empty target weight shows the none text and does not mark
			// the row as to be filled, so no target is a valid choice.
			mTargetWeightButton.setValue(!TextUtils.isEmpty(weightTargetGoal.value) ? WeightUnits.toString(weightTargetGoal.value, true, false) : getContext().getString(R.string.none));
		}

		DietGoal targetEnergyGoal = mParams.getGoal(DietGoalType.ENERGY_GOAL);
		if (targetEnergyGoal != null) {
			mTargetEnergyButton.setTitle(targetEnergyGoal.name);
			// Priority order: an active nutrition plan hides any stored value, then an empty value
			// shows automatic, otherwise the value is formatted by EnergyUnits. For example, with
			// no plan and an empty value the row reads automatic.
			mTargetEnergyButton.setValue(isCurrentNutritionPlan() ? getContext().getString(R.string.nutrition_plan_active) : TextUtils.isEmpty(targetEnergyGoal.value) ? getContext().getString(R.string.automatic) : EnergyUnits.toString(targetEnergyGoal.value, true));
		}

		// Only the breakfast energy goal is checked, and it stands for the whole per-meal energy
		// setting. An empty value means automatic and anything else means custom; no number is
		// shown.
		DietGoal mealEnergyGoal = mParams.getGoal(DietGoalType.MEAL_BREAKFAST_ENERGY);
		if (mealEnergyGoal != null) {

			mTargetEnergyByMealButton.setValue(isCurrentNutritionPlan() ? getContext().getString(R.string.nutrition_plan_active) : TextUtils.isEmpty(mealEnergyGoal.value) ? getContext().getString(R.string.automatic) : getContext().getString(R.string.custom));
		}

		// Likewise, the protein percentage goal alone decides between automatic and custom for the
		// whole nutrients row.
		DietGoal nutrientsGoal = mParams.getGoal(DietGoalType.PERCENT_PROT);
		if (nutrientsGoal != null) {
			mTargetNutrientsButton.setValue(isCurrentNutritionPlan() ? getContext().getString(R.string.nutrition_plan_active) : TextUtils.isEmpty(nutrientsGoal.value) ? getContext().getString(R.string.automatic) : getContext().getString(R.string.custom));
		}

		DietGoal activityGoal = mParams.getGoal(DietGoalType.PHYSICAL_ACTIVITY);
		if (activityGoal != null) {
			mPhysicalActivityLevelButton.setTitle(activityGoal.name);
			mPhysicalActivityLevelButton.setSubTitle(activityGoal.description);
			// The stored value is mapped through the goal's own list by
			// PhysicalActivitiesList.fromValue to get the text shown.
			mPhysicalActivityLevelButton.setValue(PhysicalActivitiesList.fromValue(activityGoal.value, activityGoal.list));
		}

		DietDiary displayPCFDiary = mParams.getDiary(DietDiaryType.DISPLAY_PCF);
		if (displayPCFDiary != null) {
			mDisplayProximateByMealButton.setTitle(displayPCFDiary.name);
			mDisplayProximateByMealButton.setSubTitle(displayPCFDiary.description);
			// The stored string is converted by HelpUtils.toBoolean before it sets the switch.
			// Setting it here does not call onSetDisplayProximatesByMeal, since only the switch
			// action does that.
			mDisplayProximateByMealButton.setSwitch(HelpUtils.toBoolean(displayPCFDiary.value));
		}

        DietDiary addBurnedEnergyDiary = mParams.getDiary(DietDiaryType.ADD_BURNED_ENERGY);
        if (addBurnedEnergyDiary != null) {
            mAddBurnedEnergyButton.setTitle(addBurnedEnergyDiary.name);
            mAddBurnedEnergyButton.setSubTitle(addBurnedEnergyDiary.description);
            // The stored value is shown as-is with a percent sign added; no unit formatting is
            // applied.
            mAddBurnedEnergyButton.setValue(addBurnedEnergyDiary.value + "%");
        }

		// mealCount counts the meal-display diaries that exist, and count counts those switched
		// on. Their comparison picks the summary text.
		int count = 0;
		int mealCount = 0;
		DietDiary breakfastDiary = mParams.getDiary(DietDiaryType.DISPLAY_BREAKFAST);
		if (breakfastDiary != null) {
			mealCount++;
			count += HelpUtils.toBoolean(breakfastDiary.value) ? 1 : 0;
		}

		DietDiary morningSnacksDiary = mParams.getDiary(DietDiaryType.DISPLAY_MORNING_SNACKS);
		if (morningSnacksDiary != null) {
			mealCount++;
			count += HelpUtils.toBoolean(morningSnacksDiary.value) ? 1 : 0;
		}

		DietDiary lunchDiary = mParams.getDiary(DietDiaryType.DISPLAY_LUNCH);
		if (lunchDiary != null) {
			mealCount++;
			count += HelpUtils.toBoolean(lunchDiary.value) ? 1 : 0;
		}

		DietDiary afternoonSnacksDiary = mParams.getDiary(DietDiaryType.DISPLAY_AFTERNOON_SNACKS);
		if (afternoonSnacksDiary != null) {
			mealCount++;
			count += HelpUtils.toBoolean(afternoonSnacksDiary.value) ? 1 : 0;
		}

		DietDiary dinnerDiary = mParams.getDiary(DietDiaryType.DISPLAY_DINNER);
		if (dinnerDiary != null) {
			mealCount++;
			count += HelpUtils.toBoolean(dinnerDiary.value) ? 1 : 0;
		}

		DietDiary trainingDiary = mParams.getDiary(DietDiaryType.DISPLAY_TRAINING);
		if (trainingDiary != null) {
			mealCount++;
			count += HelpUtils.toBoolean(trainingDiary.value) ? 1 : 0;
		}

		DietDiary preTrainingDiary = mParams.getDiary(DietDiaryType.DISPLAY_PRE_TRAINING);
		if (preTrainingDiary != null) {
			mealCount++;
			count += HelpUtils.toBoolean(preTrainingDiary.value) ? 1 : 0;
		}

		DietDiary postTrainingDiary = mParams.getDiary(DietDiaryType.DISPLAY_POST_TRAINING);
		if (postTrainingDiary != null) {
			mealCount++;
			count += HelpUtils.toBoolean(postTrainingDiary.value) ? 1 : 0;
		}
		
		// Checks are made in order: equal counts give all meals, then zero gives no meal, then the
		// plural string. For example, 6 entries with 3 on gives the nb_meals plural for 3. With no
		// display entries at all, both counts are 0 and the first check gives all meals.
		mDisplayByMealButton.setValue(mealCount == count ? getContext().getString(R.string.all_meals) : count == 0 ? getContext().getString(R.string.no_meal) : getContext().getResources().getQuantityString(R.plurals.nb_meals, count, count));

		boolean notDefaultSuggestion;
		// The flag is true when the SUGGEST_FOOD entry is missing or its value converts to false.
		DietDiary suggestFoodDiary = mParams.getDiary(DietDiaryType.SUGGEST_FOOD);
		if (suggestFoodDiary != null) {
			notDefaultSuggestion = !HelpUtils.toBoolean(suggestFoodDiary.value);
		} else  {
			notDefaultSuggestion = true;
		}

		// The per-meal suggestion values are read but not shown in this view
		if (notDefaultSuggestion) {
			DietDiary suggestFoodBreakfastDiary = mParams.getDiary(DietDiaryType.SUGGEST_FOOD_BREAKFAST);
			if (suggestFoodBreakfastDiary != null) {
				HelpUtils.toBoolean(suggestFoodBreakfastDiary.value);
			}

			DietDiary suggestFoodMorningSnacksDiary = mParams.getDiary(DietDiaryType.SUGGEST_FOOD_MORNING_SNACKS);
			if (suggestFoodMorningSnacksDiary != null) {
				HelpUtils.toBoolean(suggestFoodMorningSnacksDiary.value);
			}

			DietDiary suggestFoodLunchDiary = mParams.getDiary(DietDiaryType.SUGGEST_FOOD_LUNCH);
			if (suggestFoodLunchDiary != null) {
				HelpUtils.toBoolean(suggestFoodLunchDiary.value);
			}

			DietDiary suggestFoodAfternoonSnacksDiary = mParams.getDiary(DietDiaryType.SUGGEST_FOOD_AFTERNOON_SNACKS);
			if (suggestFoodAfternoonSnacksDiary != null) {
				HelpUtils.toBoolean(suggestFoodAfternoonSnacksDiary.value);
			}

			DietDiary suggestFoodDinnerDiary = mParams.getDiary(DietDiaryType.SUGGEST_FOOD_DINNER);
			if (suggestFoodDinnerDiary != null) {
				HelpUtils.toBoolean(suggestFoodDinnerDiary.value);
			}

			DietDiary suggestFoodTrainingDiary = mParams.getDiary(DietDiaryType.SUGGEST_FOOD_TRAINING);
			if (suggestFoodTrainingDiary != null) {
				HelpUtils.toBoolean(suggestFoodTrainingDiary.value);
			}

			DietDiary suggestFoodPreTrainingDiary = mParams.getDiary(DietDiaryType.SUGGEST_FOOD_PRE_TRAINING);
			if (suggestFoodPreTrainingDiary != null) {
				HelpUtils.toBoolean(suggestFoodPreTrainingDiary.value);
			}

			DietDiary suggestFoodPostTrainingDiary = mParams.getDiary(DietDiaryType.SUGGEST_FOOD_POST_TRAINING);
			if (suggestFoodPostTrainingDiary != null) {
				HelpUtils.toBoolean(suggestFoodPostTrainingDiary.value);
			}
		}

		// mealCount is reused from the display summary and must be reset here, or the earlier
		// entries would be counted again. For example, 8 earlier entries plus 8 here would give
		// 16, so the all-meals case could never match.
		int countMeal = 0;
		mealCount = 0;
		DietDiary defaultMealBreakfastDiary = mParams.getDiary(DietDiaryType.DEFAULT_MEAL_BREAKFAST);
		if (defaultMealBreakfastDiary != null) {
			mealCount++;
			// A default meal counts as set only when the entry has a meal object with a non-empty
			// id. An entry without one still adds to mealCount.
			countMeal += (defaultMealBreakfastDiary.meal != null && !TextUtils.isEmpty(defaultMealBreakfastDiary.meal.id)) ? 1 : 0;
		}

		DietDiary defaultMealMorningSnacksDiary = mParams.getDiary(DietDiaryType.DEFAULT_MEAL_MORNING_SNACKS);
		if (defaultMealMorningSnacksDiary != null) {
			mealCount++;
			countMeal += (defaultMealMorningSnacksDiary.meal != null && !TextUtils.isEmpty(defaultMealMorningSnacksDiary.meal.id)) ? 1 : 0;
		}

		DietDiary defaultMealLunchDiary = mParams.getDiary(DietDiaryType.DEFAULT_MEAL_LUNCH);
		if (defaultMealLunchDiary != null) {
			mealCount++;
			countMeal += (defaultMealLunchDiary.meal != null && !TextUtils.isEmpty(defaultMealLunchDiary.meal.id)) ? 1 : 0;
		}

		DietDiary defaultMealAfternoonSnacksDiary = mParams.getDiary(DietDiaryType.DEFAULT_MEAL_AFTERNOON_SNACKS);
		if (defaultMealAfternoonSnacksDiary != null) {
			mealCount++;
			countMeal += (defaultMealAfternoonSnacksDiary.meal != null && !TextUtils.isEmpty(defaultMealAfternoonSnacksDiary.meal.id)) ? 1 : 0;
		}

		DietDiary defaultMealDinnerDiary = mParams.getDiary(DietDiaryType.DEFAULT_MEAL_DINNER);
		if (defaultMealDinnerDiary != null) {
			mealCount++;
			countMeal += (defaultMealDinnerDiary.meal != null && !TextUtils.isEmpty(defaultMealDinnerDiary.meal.id)) ? 1 : 0;
		}

		DietDiary defaultMealTrainingDiary = mParams.getDiary(DietDiaryType.DEFAULT_MEAL_TRAINING);
		if (defaultMealTrainingDiary != null) {
			mealCount++;
			countMeal += (defaultMealTrainingDiary.meal != null && !TextUtils.isEmpty(defaultMealTrainingDiary.meal.id)) ? 1 : 0;
		}

		DietDiary defaultMealPreTrainingDiary = mParams.getDiary(DietDiaryType.DEFAULT_MEAL_PRE_TRAINING);
		if (defaultMealPreTrainingDiary != null) {
			mealCount++;
			countMeal += (defaultMealPreTrainingDiary.meal != null && !TextUtils.isEmpty(defaultMealPreTrainingDiary.meal.id)) ? 1 : 0;
		}

		DietDiary defaultMealPostTrainingDiary = mParams.getDiary(DietDiaryType.DEFAULT_MEAL_POST_TRAINING);
		if (defaultMealPostTrainingDiary != null) {
			mealCount++;
			countMeal += (defaultMealPostTrainingDiary.meal != null && !TextUtils.isEmpty(defaultMealPostTrainingDiary.meal.id)) ? 1 : 0;
		}

		// Uses the same three-way choice as the display summary. For example, 8 entries with 2 ids
		// set shows the plural for 2, and 8 with 8 shows all meals.
		mDefaultMealButton.setValue(mealCount == countMeal ? getContext().getString(R.string.all_meals) : countMeal == 0 ? getContext().getString(R.string.no_meal) : getContext().getResources().getQuantityString(R.plurals.nb_meals, countMeal, countMeal));
	}


}
