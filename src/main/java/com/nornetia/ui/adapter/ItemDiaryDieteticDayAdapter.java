/*
 * Turns one diary day into a flat list of typed rows and binds them as cards in a RecyclerView.
 * The rows are an optional call-to-action strip, an optional shopping list, a day summary header
 * with an energy wheel and nutrient gauges, an optional plan, one card per form, and one card per
 * meal present, in a fixed breakfast-to-post-training order. DietListItem.builder fills the
 * adapter's list and also gives each meal its own contentsList of note, food and recipe rows,
 * which the meal card hands to a nested content adapter. getItemViewType reads each row's mType
 * and onCreateDataItemViewHolder inflates the matching holder. onBindDataItemViewHolder routes
 * each row to a refresh method that writes model values into views and wires clicks to the
 * ItemDiaryDieteticDayListener.
 */
package com.nornetia.ui.adapter;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.EnergyUnits;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.WeightUnits;
import com.nornetia.model.form.FormPreview;
import com.nornetia.model.generic.GenericItem;
import com.nornetia.model.nutrition.DiaryCallToActionsList;
import com.nornetia.model.nutrition.DiaryDieteticDay;
import com.nornetia.model.nutrition.DiaryFood;
import com.nornetia.model.nutrition.DiaryMeal;
import com.nornetia.model.nutrition.DiaryNote;
import com.nornetia.model.nutrition.DiaryRecipe;
import com.nornetia.model.nutrition.DiaryShoppingList;
import com.nornetia.model.nutrition.Proximate;
import com.nornetia.model.nutritionplan.NutritionPlanPreview;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.ui.adapter.generic.ItemGenericSectionAdapter;
import com.nornetia.ui.widget.BaseLinearLayout;
import com.nornetia.ui.widget.GoogleWheelView;
import com.nornetia.ui.widget.HorizontalGaugeView;
import com.nornetia.ui.widget.IconView;
import com.nornetia.ui.widget.MealSectionView;
import com.nornetia.ui.widget.WheelStdContentView;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;
import com.nornetia.ui.widget.list.SmoothScrollLinearLayoutManager;
import com.nornetia.ui.widget.list.decoration.DividerItemDecoration;
import com.nornetia.ui.widget.list.decoration.HSpacesItemDecoration;
import com.nornetia.ui.widget.slice.SliceBasedOnPlan;
import com.nornetia.ui.widget.slice.SliceForm;
import com.nornetia.ui.widget.wheelindicator.WheelIndicatorItem;
import com.nornetia.util.ColorUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.UIUtils;
import com.google.android.material.card.MaterialCardView;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Adapter for the outer diary-day list; its rows are DietListItem objects whose mType doubles as
 * the RecyclerView view type.
 */
public class ItemDiaryDieteticDayAdapter extends HFRecyclerViewAdapter<ItemDiaryDieteticDayAdapter.DietListItem, BaseRecyclerViewHolder> {
	
    /**
     * One row, either of the outer list or of a meal's nested contents, tagged by mType; each
     * constructor fills only the fields that kind of row needs and leaves the rest null or zero.
     */
    public static class DietListItem implements Serializable, Parcelable {

		/**
		 * A fresh value from HelpUtils.generateUniqueInteger is assigned on every construction,
		 * the Parcel one included; it is not what getItemId returns.
		 */
		public long mUniqueId = HelpUtils.generateUniqueInteger();
		DiaryDieteticDay mDiaryMain;
        /**
         * Set for MEAL rows and for the note, food and recipe rows that belong to a meal.
         */
        public DiaryMeal mDiaryMeal;
		NutritionPlanPreview mDiaryPlan;
		/**
		 * Index in the outer list of the meal row this content row belongs to; set through
		 * addMeal, and zero for every other kind of row.
		 */
		int mMealPosition;
		/**
		 * One of the view-type constants declared on the adapter; read back by getItemViewType and
		 * onCreateDataItemViewHolder.
		 */
		int mType;
		DiaryFood mDiaryFood;
		DiaryNote mDiaryNote;
		DiaryRecipe mDiaryRecipe;
		DiaryShoppingList mDiaryShoppingList;
		FormPreview mDiaryForm;
		DiaryCallToActionsList mDiaryCallToActionsList;

		public DietListItem(Parcel in) {
		}

		/**
		 * Day summary row; mDiaryMain is the object refreshHeader reads.
		 */
		DietListItem(DiaryDieteticDay obj) {
			this.mDiaryMain = obj;
			this.mType = HEADER;
		}
		
		DietListItem(NutritionPlanPreview plan) {
			this.mDiaryPlan = plan;
			this.mType = PLAN;
		}
		
		/**
		 * A meal row keeps the day as well, because refreshMeal needs the day's plan and the day's
		 * energy goal to bind the meal card.
		 */
		DietListItem(DiaryMeal mDiaryMeal, DiaryDieteticDay mDiaryMain) {
			this.mDiaryMeal = mDiaryMeal;
			this.mDiaryMain = mDiaryMain;
			this.mType = MEAL;
		}
		
		/**
		 * Food, note and recipe rows live in the meal's contentsList, not in the outer list, and
		 * each remembers its meal and that meal's outer index.
		 */
		DietListItem(DiaryFood mDiaryFood, DiaryMeal mDiaryMeal, int mealPosition) {
			this.mDiaryFood = mDiaryFood;
			this.mDiaryMeal = mDiaryMeal;
			this.mMealPosition = mealPosition;
			this.mType = FOOD;
		}
		
		DietListItem(DiaryNote mDiaryNote, DiaryMeal mDiaryMeal, int mealPosition) {
			this.mDiaryNote = mDiaryNote;
			this.mDiaryMeal = mDiaryMeal;
			this.mMealPosition = mealPosition;
			this.mType = NOTE;
		}
		
		DietListItem(DiaryRecipe mDiaryRecipe, DiaryMeal mDiaryMeal, int mealPosition) {
			this.mDiaryRecipe = mDiaryRecipe;
			this.mDiaryMeal = mDiaryMeal;
			this.mMealPosition = mealPosition;
			this.mType = RECIPE;
		}
		
		DietListItem(DiaryShoppingList shoppingList) {
			this.mDiaryShoppingList = shoppingList;
			this.mType = SHOPPING_LIST;
		}
		
		DietListItem(FormPreview form) {
			this.mDiaryForm = form;
			this.mType = FORM;
		}
		
		DietListItem(DiaryCallToActionsList ctaList) {
			this.mDiaryCallToActionsList = ctaList;
			this.mType = ACTIONS;
		}
		
		/**
		 * Clears and refills the caller's list in place, then returns the same instance. The order
		 * is actions, shopping list, the header (always added), the plan, every form, then each
		 * non-null meal in a fixed order. Example: with actions and a shopping list but no plan,
		 * no forms and no morning snack, the rows are actions 0, shopping list 1, header 2,
		 * breakfast 3 and lunch 4, so lunch's contents get mealPosition 4. diaryDay itself must be
		 * non-null.
		 */
		public static ArrayList<DietListItem>  builder(DiaryDieteticDay diaryDay, ArrayList<DietListItem> list) {
			
			list.clear();
			
			// A null section adds no row, so the header's index can be 0, 1 or 2.
			if (diaryDay.actions != null)
				list.add(new DietListItem(diaryDay.actions));
			if (diaryDay.shoppingList != null)
				list.add(new DietListItem(diaryDay.shoppingList));
			
			list.add(new DietListItem(diaryDay));

			if (diaryDay.plan != null)
				list.add(new DietListItem(diaryDay.plan));
			if (diaryDay.forms != null)
				for (FormPreview form : diaryDay.forms)
					list.add(new DietListItem(form));
			
			// This fixed call order sets the on-screen meal order, whatever order the meals object
			// stores them in.
			if (diaryDay.meals != null) {
				addMeal(diaryDay.meals.breakfast, list, diaryDay);
				addMeal(diaryDay.meals.morningSnacks, list, diaryDay);
				addMeal(diaryDay.meals.lunch, list, diaryDay);
				addMeal(diaryDay.meals.afternoonSnacks, list, diaryDay);
				addMeal(diaryDay.meals.dinner, list, diaryDay);
				addMeal(diaryDay.meals.preTraining, list, diaryDay);
				addMeal(diaryDay.meals.training, list, diaryDay);
				addMeal(diaryDay.meals.postTraining, list, diaryDay);
			}
			return list;
		}
		
		/**
		 * Does nothing for a null meal. Otherwise it appends the meal row and then rebuilds the
		 * meal's contentsList from scratch: notes with non-empty text first, then foods, then
		 * recipes, each in stored order. Only the meal row enters the outer list; the contents are
		 * shown by the meal card's nested adapter.
		 */
		private static void addMeal(DiaryMeal diaryMeal, ArrayList<DietListItem> list, DiaryDieteticDay diaryDay) {
			if (diaryMeal != null) {
				list.add(new DietListItem(diaryMeal, diaryDay));
				// Read right after the add, so it is the meal row's own index in the outer list.
				int mealPosition = list.size() - 1;
				// A new list replaces the old one, so rows from an earlier build never pile up on
				// a rebuild.
				diaryMeal.contentsList = new ArrayList<>();
				if (diaryMeal.notes != null && diaryMeal.notes.size() > 0)
					for (DiaryNote note : diaryMeal.notes)
						if (!TextUtils.isEmpty(note.note.note))
							diaryMeal.contentsList.add(new DietListItem(note, diaryMeal, mealPosition));
				if (diaryMeal.foods != null && diaryMeal.foods.size() > 0)
					for (DiaryFood food : diaryMeal.foods)
						diaryMeal.contentsList.add(new DietListItem(food, diaryMeal, mealPosition));
				if (diaryMeal.recipes != null && diaryMeal.recipes.size() > 0)
					for (DiaryRecipe recipe : diaryMeal.recipes)
						diaryMeal.contentsList.add(new DietListItem(recipe, diaryMeal, mealPosition));
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
		}
		
		/**
		 * Required by Parcelable; createFromParcel delegates to the Parcel constructor and
		 * newArray allocates an empty array of the requested size.
		 */
		public static final Creator<DietListItem> CREATOR = new Creator<DietListItem>() {
			public DietListItem createFromParcel(Parcel in) {
				return new DietListItem(in);
			}

			public DietListItem[] newArray(int size) {
				return new DietListItem[size];
			}
		};
	}

    /**
     * View types and row kinds. HEADER, PLAN, FORM, MEAL, SHOPPING_LIST and ACTIONS are outer-list
     * rows that onCreateDataItemViewHolder inflates. FOOD, NOTE and RECIPE tag rows that builder
     * only places in meal contents lists.
     */
    private static final int MEAL = 4;
    private static final int HEADER = 0;
    public static final int FOOD = 1;
    public static final int NOTE = 2;
    public static final int RECIPE = 3;
    private static final int PLAN = 5;
    private static final int FORM = 6;
	private static final int SHOPPING_LIST = 7;
	private static final int ACTIONS = 8;
	
	
	/**
	 * Gauge colours are resolved once in the constructor and picked among by getColorGauge.
	 */
	private final int mGaugeFillOverflowColor;
	private final int mGaugeFillWarningColor;
	private final int mGaugeFillNormalColor;

	/**
	 * The list starts empty, and callers fill it, for example through DietListItem.builder. Stable
	 * ids are switched on, with getItemId returning the row position.
	 */
	public ItemDiaryDieteticDayAdapter(long uniqueId, Context context, ItemDiaryDieteticDayListener listener) {
		super(uniqueId, context);
		setListener(listener);
		mList = new ArrayList<>();
		setHasStableIds(true);
        mGaugeFillOverflowColor = ContextCompat.getColor(getContext(), R.color.gauge_fill_overflow);
        mGaugeFillWarningColor = ContextCompat.getColor(getContext(), R.color.gauge_fill_warning);
        mGaugeFillNormalColor = ContextCompat.getColor(getContext(), R.color.gauge_fill_normal);
	}

	@Override
	public int getItemViewType(final int position) {
		// Returns the tag that the DietListItem constructor set, so view types always match the
		// constants below.
		return getData().get(position).mType;
	}

	/**
	 * Callbacks that this adapter fires from its click handlers on the header, gauges, plan, form,
	 * shopping list and meal cards. The food, recipe and note callbacks are not called in this
	 * class; the listener is passed into each meal's ItemDiaryDieteticContentDayAdapter. The
	 * inherited generic callbacks serve the call-to-action strip.
	 */
	public interface ItemDiaryDieteticDayListener extends ItemGenericSectionAdapter.ItemGenericListener {

		void showOverflowRecipeMenu(View view, DiaryMeal diaryMeal, DiaryRecipe recipe, int recipeIndex, int mealPosition);
		void showRecipe(DiaryMeal diaryMeal, DiaryRecipe recipe, int recipePosition);
		void showFood(DiaryMeal diaryMeal, DiaryFood food, int recipePosition);
		void buildShoppingList(DiaryShoppingList diaryShoppingList);
		void showForm(FormPreview diaryForm);
		void showOverflowMealMenu(View view, DiaryMeal diaryMeal);
		void showOverflowFoodMenu(View view, DiaryMeal diaryMeal, DiaryFood food, int recipeIndex, int mealPosition);
		void deleteFood(DiaryMeal diaryMeal, DiaryFood food, int recipeIndex, int mealPosition);
		void deleteRecipe(DiaryMeal diaryMeal, DiaryRecipe recipe, int recipeIndex, int mealPosition);
		void showNote(DiaryMeal diaryMeal, DiaryNote note, int noteIndex);
		void showOverflowNoteMenu(View view, DiaryMeal diaryMeal, DiaryNote note, int noteIndex);
		void consumeRecipe(DiaryMeal diaryMeal, DiaryRecipe recipe, int boolItem, boolean checked);
		void consumeFood(DiaryMeal diaryMeal, DiaryFood food, int boolItem, boolean checked);
		void consumeNote(DiaryMeal diaryMeal, DiaryNote note, int boolItem, boolean checked);
		void showPlan(NutritionPlanPreview plan);
		void addEntry();
		void addEntry(DiaryMeal meal);
		void addRecipe(DiaryMeal diaryMeal);
		void showToDietInfo();
		
		/**
		 * Each of these opens the explanation for one nutrient gauge; the header's gauge clicks
		 * call them.
		 */
		void showFiberDefinition();
		void showProteinsDefinition();
		void showCarbohydratesDefinition();
		void showFatsDefinition();
		void showSodiumDefinition();
		void showSugarDefinition();
		void showIronDefinition();
	}

	/**
	 * Removes the content row at index position from the meal at outer index mealPosition. For a
	 * food or recipe row it then drops the first stored food or recipe whose id equals id; a note
	 * row only leaves contentsList, and the meal's notes stay as they are. Indices at or past the
	 * end, or an outer row without a meal, change nothing. No notify call is made here, so views
	 * update only once the caller refreshes, for example through refreshNutrients.
	 */
	public void removeMealContent(int position, int mealPosition, long id) {
		if (mList != null && mealPosition < mList.size()) {
			DietListItem mealItem = mList.get(mealPosition);
			if (mealItem.mDiaryMeal != null && mealItem.mDiaryMeal.contentsList != null 
					&& position < mealItem.mDiaryMeal.contentsList.size()) {
				// position indexes contentsList, where notes come before foods and recipes, so it
				// is not the index within foods or recipes; that is why the stored entry is found
				// by id instead.
				DietListItem rmItem = mealItem.mDiaryMeal.contentsList.remove(position);
				if (rmItem.mType == FOOD) {
					for(int n=0; n < mealItem.mDiaryMeal.foods.size(); n++)
						if(mealItem.mDiaryMeal.foods.get(n).id == id){
							mealItem.mDiaryMeal.foods.remove(n);
							break;
						}
				} else if (rmItem.mType == RECIPE) {
					for(int n=0; n < mealItem.mDiaryMeal.recipes.size(); n++)
						if(mealItem.mDiaryMeal.recipes.get(n).id == id){
							mealItem.mDiaryMeal.recipes.remove(n);
							break;
						}
				}
			}
		}
	}

	/**
	 * Rebinds every row of the outer list, which recomputes the header and meal figures from the
	 * current model.
	 */
	public void refreshNutrients(int mealPosition) {
		notifyDataSetChanged();
	}

	/**
	 * Inflates the layout for each outer-list view type. Each holder builds its child views, wheel
	 * pages and nested adapters once here, not on every bind. The meal holder also receives this
	 * adapter's mUniqueId and listener for its nested content adapter.
	 */
	@Override
	public BaseRecyclerViewHolder onCreateDataItemViewHolder(final ViewGroup parent, final int viewType) {
		
		final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View root = null;
		
		switch (viewType) {
		case FORM:
			root = inflater.inflate(R.layout.item_diary_dietetic_form_view, parent, false);
			return new FormViewHolder(getContext(), root);
		case HEADER:
			root = inflater.inflate(R.layout.item_diary_dietetic_header_view, parent, false);
			return new HeaderViewHolder(getContext(), root);
		case PLAN:
			root = inflater.inflate(R.layout.item_diary_dietetic_plan_view, parent, false);
			return new NutritionPlanViewHolder(getContext(), root);
		case MEAL:
			root = inflater.inflate(R.layout.item_diary_dietetic_meal_view, parent, false);
			return new MealViewHolder(mUniqueId, (ItemDiaryDieteticDayListener)getListener(), getContext(), root);
		case ACTIONS:
			root = inflater.inflate(R.layout.item_diary_dietetic_cta_view, parent, false);
			return new CallToActionsViewHolder(getContext(), root, (ItemGenericSectionAdapter.ItemGenericListener)getListener());
		case SHOPPING_LIST:
			root = inflater.inflate(R.layout.item_diary_dietetic_shopping_list_view, parent, false);
			return new ShoppingListViewHolder(getContext(), root);
		}
		
		return null;
	}
	
	/**
	 * Routes by holder class to the refresh method for that kind of row, passing the one field
	 * that row's constructor set.
	 */
	@Override
	public void onBindDataItemViewHolder(final BaseRecyclerViewHolder holder, final int position) {
		if (holder instanceof HeaderViewHolder) {
			refreshHeader((HeaderViewHolder) holder, getData().get(position).mDiaryMain);
		} else if (holder instanceof NutritionPlanViewHolder) {
			refreshPlan((NutritionPlanViewHolder) holder, getData().get(position).mDiaryPlan);
		} else if (holder instanceof FormViewHolder) {
			refreshForm((FormViewHolder) holder, getData().get(position).mDiaryForm);
		} else if (holder instanceof CallToActionsViewHolder) {
			refreshCtaList((CallToActionsViewHolder) holder, getData().get(position).mDiaryCallToActionsList);
		} else if (holder instanceof ShoppingListViewHolder) {
			refreshShoppingList((ShoppingListViewHolder) holder, getData().get(position).mDiaryShoppingList);
		} else if (holder instanceof MealViewHolder) {
			refreshMeal((MealViewHolder) holder, getData().get(position).mDiaryMeal, getData().get(position).mDiaryMain, position);
		} 
	}
	
	/**
	 * Returns a new Proximate with carbohydrates, proteins, fats and energy set to "0" when the
	 * model has none; a non-null argument comes back unchanged. Callers write the result back into
	 * the model so that later reads of energy and macros do not hit null.
	 */
	private Proximate getConsumedProximate(Proximate proximate) {
		if (proximate == null) {
			proximate = new Proximate();
			proximate.carbohydrates = "0";
			proximate.proteins = "0";
			proximate.fats = "0";
			proximate.energy = "0";
		}
		return proximate;
	}
	
	/**
	 * Applies the warning band by default.
	 */
	private int getColorGauge(float percent) {
		return getColorGauge(percent, true);
	}
	
	private int getColorGauge(float percent, boolean applyWarningColor) {
		return getColorGauge(percent, applyWarningColor, false);
	}
	
	/**
	 * In normal mode, a value above 115 gives the overflow colour, 105 to 115 gives the warning
	 * colour if applyWarningColor is set, and anything else gives normal. For example, 110 gives
	 * warning, or normal with warnings off, and 120 gives overflow. Inverted mode ignores
	 * applyWarningColor: above 100 gives normal and 100 or less gives overflow, so going past the
	 * goal is the good case.
	 */
	private int getColorGauge(float percent, boolean applyWarningColor, boolean invertWarningColor) {
		if (invertWarningColor)
			return percent > 100 ? mGaugeFillNormalColor : mGaugeFillOverflowColor;
		return percent > 115 ? mGaugeFillOverflowColor : 
			(percent >= 105 && applyWarningColor ? mGaugeFillWarningColor : mGaugeFillNormalColor);
	}
	
	/**
	 * Fills the title and subtitle, hides a null or empty subtitle, and makes the whole card ask
	 * the listener to build the list.
	 */
	private void refreshShoppingList(ShoppingListViewHolder holder, final DiaryShoppingList shoppingList) {
		holder.mTitleTextView.setText(shoppingList.title);
		holder.mSubTitleTextView.setText(shoppingList.subtitle);
		holder.mSubTitleTextView.setVisibility(TextUtils.isEmpty(shoppingList.subtitle) ? View.GONE : View.VISIBLE);
		// Click listeners are reassigned on every bind, so a recycled card always acts on the row
		// it currently shows.
		holder.mCardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getListener() != null)
					((ItemDiaryDieteticDayListener)getListener()).buildShoppingList(shoppingList);
			}
		});
		
	}

	/**
	 * Shows the plan name and its start and end dates under a fixed label; tapping the card opens
	 * the plan through the listener.
	 */
	private void refreshPlan(final NutritionPlanViewHolder holder, final NutritionPlanPreview plan) {
		holder.mCardView.setContent(getContext().getString(R.string.my_nutrition_plan), plan.getName(), 
				getContext().getString(R.string.from_date_to_date, 
						TimeUnits.dateToDDMMMM(plan.startedAt), 
						TimeUnits.dateToDDMMMM(plan.endedAt)), 
				plan, UIUtils.getMediumWideImageUrl(plan.getImages()));
		
		holder.mCardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getListener() != null) 
					((ItemDiaryDieteticDayListener)getListener()).showPlan(plan);
			}
		});
	}
	
	/**
	 * Copies the call-to-action items into a new list and hands it to the holder's horizontal
	 * adapter; ctas must be non-null for addAll.
	 */
	private void refreshCtaList(final CallToActionsViewHolder holder, final DiaryCallToActionsList  ctaList) {
		ArrayList<GenericItem> items = new ArrayList<>();
		items.addAll(ctaList.ctas);
		holder.mItemGenericAdapter.setData(items);
	}
	
	/**
	 * Shows the form name and its step count under the survey label; tapping the card opens the
	 * form through the listener.
	 */
	private void refreshForm(final FormViewHolder holder, final FormPreview form) {
		holder.mCardView.setContent(getContext().getString(R.string.survey), form.name, 
				getContext().getString(R.string.form_steps_count, form.stepsCount), 
				form, UIUtils.getMediumWideImageUrl(form.images));
		
		holder.mCardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getListener() != null) 
					((ItemDiaryDieteticDayListener)getListener()).showForm(form);
			}
		});
	}
	
	/**
	 * Binds the day summary: the energy wheel, consumed and burned energy, three macro gauges, and
	 * those of the four extra gauges that the holder made visible. diaryDay.nutrients and its goal
	 * must be non-null; a null consumed value is replaced with zeros before any read.
	 */
	private void refreshHeader(final HeaderViewHolder holder, final DiaryDieteticDay diaryDay) {
		// The zero Proximate is written back into the model, so later binds see it too.
		diaryDay.nutrients.consumed = getConsumedProximate(diaryDay.nutrients.consumed);
		
		
		holder.mDietInfoTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getListener() != null)
					((ItemDiaryDieteticDayListener)getListener()).showToDietInfo();
			}
		});
		
		// Tapping anywhere else on the header asks to add an entry without a meal chosen.
		holder.mRootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getListener() != null) 
					((ItemDiaryDieteticDayListener)getListener()).addEntry();
			}
		});
		
		// The sign of this difference picks the subtitle below, where a negative value takes the
		// overflow wording; the title shows its absolute value.
		float diffEnrGoalCons = EnergyUnits.computeDiff(diaryDay.nutrients.goal.energy, diaryDay.nutrients.consumed.energy);
		int diffEnrGoalConsPerc = EnergyUnits.computeDiffPercent(diaryDay.nutrients.goal.energy, diaryDay.nutrients.consumed.energy);
		
		// The wheel's items are cleared first so rebinding never stacks a second indicator; when
		// the percentage is 0 or less, the wheel is left with no indicator.
		holder.mWheelView.getWheelView().clearWheelIndicatorItems();
		if (diffEnrGoalConsPerc > 0) {
			holder.mWheelView.getWheelView().setFilledPercent(diffEnrGoalConsPerc);
			holder.mWheelView.getWheelView().addWheelIndicatorItem(holder.mTotalEnergyIndicatorItem);
		}
		// The colour comes from the same percentage with the warning band on; for example, 110
		// gives the warning colour and 120 gives overflow.
		holder.mTotalEnergyIndicatorItem.setColor(getColorGauge(EnergyUnits.computeDiffPercent(diaryDay.nutrients.goal.energy, diaryDay.nutrients.consumed.energy)));
		
		((WheelStdContentView)holder.mWheelViews[0]).setTitle(EnergyUnits.toString(Math.abs(diffEnrGoalCons), false));
		// The unit picks kcal or kJ wording. The plural quantity is the difference truncated to
		// int, so 250.8 selects by 250 and -250.8 by -250.
		boolean isKcal = EnergyUnits.getCurrentEnergyUnit() == EnergyUnits.KILOCALORIES;
		((WheelStdContentView)holder.mWheelViews[0]).setSubTitle(getContext().getResources().getQuantityString(
				diffEnrGoalCons < 0 ? R.plurals.total_energy_rest_overflow : (isKcal ? R.plurals.total_kcal_rest : R.plurals.total_kj_rest),
				(int)diffEnrGoalCons, EnergyUnits.getCurrentEnergyUnit().toAbbrString().toUpperCase()));
		
		// Consumed and burned energy are parsed from the model's strings with HelpUtils.toFloat
		// before formatting.
		float consumedEnergy = HelpUtils.toFloat(diaryDay.nutrients.consumed.energy);
		holder.mEnergyConsumedValue.setText(EnergyUnits.toString(consumedEnergy, false));
		holder.mEnergyConsumedScale.setText(getContext().getResources().getQuantityString(
				isKcal ? R.plurals.total_kcal_consumed : R.plurals.total_kj_consumed,
				(int)consumedEnergy, EnergyUnits.getCurrentEnergyUnit().toAbbrString().toUpperCase()));
		
		float burnedEnergy = HelpUtils.toFloat(diaryDay.energyBurned);
		holder.mEnergyBurnedValue.setText(EnergyUnits.toString(burnedEnergy, false));
		
		float energyBurned = HelpUtils.toFloat(diaryDay.energyBurned);
		holder.mEnergyBurnedScale.setText(getContext().getResources().getQuantityString(
				isKcal ? R.plurals.total_kcal_burned : R.plurals.total_kj_burned,
				(int)energyBurned, EnergyUnits.getCurrentEnergyUnit().toAbbrString().toUpperCase()));
		
		// Each macro gauge computes the same percentage for its bar and for the bar colour. The
		// left subtitle shows the consumed value, and it adds the goal when the goal parses above
		// zero.
		holder.mCarbohydratesGauge.setProgress(WeightUnits.computeDiffPercent(diaryDay.nutrients.goal.carbohydrates, diaryDay.nutrients.consumed.carbohydrates, true));
		holder.mCarbohydratesGauge.getGaugeBar().setProgressColor(getColorGauge(WeightUnits.computeDiffPercent(diaryDay.nutrients.goal.carbohydrates, diaryDay.nutrients.consumed.carbohydrates, true)));
		holder.mCarbohydratesGauge.setSubTitleLeft(formatGaugeSubtitle(diaryDay.nutrients.consumed.carbohydrates, diaryDay.nutrients.goal.carbohydrates, false));
		holder.mCarbohydratesGauge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getListener() != null)
					((ItemDiaryDieteticDayListener)getListener()).showCarbohydratesDefinition();
			}
		});

		holder.mProteinsGauge.setProgress(WeightUnits.computeDiffPercent(diaryDay.nutrients.goal.proteins, diaryDay.nutrients.consumed.proteins, true));
		holder.mProteinsGauge.getGaugeBar().setProgressColor(getColorGauge(WeightUnits.computeDiffPercent(diaryDay.nutrients.goal.proteins, diaryDay.nutrients.consumed.proteins, true)));
		holder.mProteinsGauge.setSubTitleLeft(formatGaugeSubtitle(diaryDay.nutrients.consumed.proteins, diaryDay.nutrients.goal.proteins, false));
		holder.mProteinsGauge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getListener() != null)
					((ItemDiaryDieteticDayListener)getListener()).showProteinsDefinition();
			}
		});
		
		holder.mFatsGauge.setProgress(WeightUnits.computeDiffPercent(diaryDay.nutrients.goal.fats, diaryDay.nutrients.consumed.fats, true));
		holder.mFatsGauge.getGaugeBar().setProgressColor(getColorGauge(WeightUnits.computeDiffPercent(diaryDay.nutrients.goal.fats, diaryDay.nutrients.consumed.fats, true)));
		holder.mFatsGauge.setSubTitleLeft(formatGaugeSubtitle(diaryDay.nutrients.consumed.fats, diaryDay.nutrients.goal.fats, false));
		holder.mFatsGauge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getListener() != null)
					((ItemDiaryDieteticDayListener)getListener()).showFatsDefinition();
			}
		});
		
		// Sodium, iron, sugar and fibre are bound only when visible, which HeaderViewHolder
		// decides once at creation; no listener is set on a hidden gauge.
		if (holder.mSodiumGauge.getVisibility() == View.VISIBLE) {
			holder.mSodiumGauge.setProgress(WeightUnits.computeDiffPercent(diaryDay.nutrients.goal.nacl, diaryDay.nutrients.consumed.nacl, true));
			holder.mSodiumGauge.getGaugeBar().setProgressColor(getColorGauge(WeightUnits.computeDiffPercent(diaryDay.nutrients.goal.nacl, diaryDay.nutrients.consumed.nacl, true)));
			holder.mSodiumGauge.setSubTitleLeft(formatGaugeSubtitle(diaryDay.nutrients.consumed.nacl, diaryDay.nutrients.goal.nacl, false));
			holder.mSodiumGauge.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getListener() != null)
						((ItemDiaryDieteticDayListener)getListener()).showSodiumDefinition();
				}
			});
		}
		if (holder.mIronGauge.getVisibility() == View.VISIBLE) {
			holder.mIronGauge.setProgress(WeightUnits.computeDiffPercent(diaryDay.nutrients.goal.tsat, diaryDay.nutrients.consumed.tsat, true));
			holder.mIronGauge.getGaugeBar().setProgressColor(getColorGauge(WeightUnits.computeDiffPercent(diaryDay.nutrients.goal.tsat, diaryDay.nutrients.consumed.tsat, true)));
			holder.mIronGauge.setSubTitleLeft(formatGaugeSubtitle(diaryDay.nutrients.consumed.tsat, diaryDay.nutrients.goal.tsat, false));
			holder.mIronGauge.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getListener() != null)
						((ItemDiaryDieteticDayListener)getListener()).showIronDefinition();
				}
			});
		}
		if (holder.mSugarGauge.getVisibility() == View.VISIBLE) {
			holder.mSugarGauge.setProgress(WeightUnits.computeDiffPercent(diaryDay.nutrients.goal.tsug, diaryDay.nutrients.consumed.tsug, true));
			holder.mSugarGauge.getGaugeBar().setProgressColor(getColorGauge(WeightUnits.computeDiffPercent(diaryDay.nutrients.goal.tsug, diaryDay.nutrients.consumed.tsug, true)));
			holder.mSugarGauge.setSubTitleLeft(formatGaugeSubtitle(diaryDay.nutrients.consumed.tsug, diaryDay.nutrients.goal.tsug, false));
			holder.mSugarGauge.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getListener() != null)
						((ItemDiaryDieteticDayListener)getListener()).showSugarDefinition();
				}
			});
		}
		if (holder.mFiberGauge.getVisibility() == View.VISIBLE) {
			holder.mFiberGauge.setVisibility(View.VISIBLE);
			holder.mFiberGauge.setProgress(WeightUnits.computeDiffPercent(diaryDay.nutrients.goal.tdf, diaryDay.nutrients.consumed.tdf, true));
			// Fibre alone passes the white-label check as invertWarningColor, so on that variant
			// going above its goal shows the normal colour.
			holder.mFiberGauge.getGaugeBar().setProgressColor(getColorGauge(WeightUnits.computeDiffPercent(diaryDay.nutrients.goal.tdf, diaryDay.nutrients.consumed.tdf, true), true, HelpUtils.isBrigadeVeroWhiteLabel()));
			holder.mFiberGauge.setSubTitleLeft(formatGaugeSubtitle(diaryDay.nutrients.consumed.tdf, diaryDay.nutrients.goal.tdf, false));
			holder.mFiberGauge.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getListener() != null)
						((ItemDiaryDieteticDayListener)getListener()).showFiberDefinition();
				}
			});
		}
			
		
		// Redraws the wheel after its indicator item and colour have changed.
		holder.mWheelView.getWheelView().notifyDataSetChanged();
	}
	
	/**
	 * The unit label defaults to grams.
	 */
	private String formatGaugeSubtitle(String value, String goal, boolean simple) {
		return formatGaugeSubtitle(value, goal, simple, "g");
	}
	
	/**
	 * When the goal parses above zero and simple is false, appends the localized of-word and the
	 * goal string as given. For example, value "12", goal "50" and desc "g" give "12 g", the
	 * of-word, then "50 g". A goal at 0 or below, or simple set to true, gives just "12 g".
	 */
	private String formatGaugeSubtitle(String value, String goal, boolean simple, String desc) {
		float goalValue = HelpUtils.toFloat(goal);
		if (goalValue > 0 && !simple) {
			return formatGaugeSubtitle(value, desc) + " " + getContext().getString(R.string.of) + " " + goal + " " + desc;
		}
		return formatGaugeSubtitle(value, desc);
	}
	
	/**
	 * A null or empty value shows as "0".
	 */
	private String formatGaugeSubtitle(String value, String desc) {
		if (TextUtils.isEmpty(value))
			value = "0";
		return value + " " + desc;
	}
	
	/**
	 * Binds one meal card. Gauges appear when the data holder's setting asks for meal proximates
	 * or the day has a plan. With a plan, the card shows text-only energy and macro lines without
	 * goals; without one, it shows an energy wheel and macro bars measured against the meal's
	 * goals. The overflow menu and the nested contents list are set last.
	 */
	private void refreshMeal(final MealViewHolder holder, final DiaryMeal diaryMeal, final DiaryDieteticDay diaryDay, final int position) {
		boolean planAvailable = (diaryDay.plan != null);
		boolean displayGauges = MyApplication.getInstance().getDataHolder().isDisplayDiaryDietMealProximates() ||
				planAvailable;
		
		// Both consumed and goal are replaced with zeros when null, so the goal reads below never
		// see null.
		diaryMeal.nutrients.consumed = getConsumedProximate(diaryMeal.nutrients.consumed);
		diaryMeal.nutrients.goal = getConsumedProximate(diaryMeal.nutrients.goal);
		
		EnergyUnits.computeDiff(diaryMeal.nutrients.goal.energy, diaryMeal.nutrients.consumed.energy);
		float mealTotalEnergy = HelpUtils.toFloat(diaryMeal.nutrients.goal.energy);
		
		// The extra 10 dp of bottom padding applies only when a plan exists and the meal reports
		// no data; otherwise the padding is set back to 0, which matters for recycled holders.
		holder.mProximatesLayout.setPadding(holder.mProximatesLayout.getPaddingLeft(), 
				holder.mProximatesLayout.getPaddingTop(), 
				holder.mProximatesLayout.getPaddingRight(), 
				(planAvailable && !diaryMeal.isDataAvailable() ? UIUtils.getDpAsPixels(10) : 0));
		
		holder.mHeaderSection.setTitle(diaryMeal.mealType.toString());
		
		// The subtitle gives the meal's energy goal and its share of the day's goal from
		// EnergyUnits.computeDiffPercent, with the day goal passed first; a goal at 0 or below
		// shows the unknown text instead.
		if (mealTotalEnergy > 0) {
			holder.mHeaderSection.setSubTitle(
					getContext().getString(R.string.meal_recommended_energy, 
						EnergyUnits.toString(diaryMeal.nutrients.goal.energy, true), 
						EnergyUnits.computeDiffPercent(diaryDay.nutrients.goal.energy, diaryMeal.nutrients.goal.energy) + "%"));
		} else {
			holder.mHeaderSection.setSubTitle(
					getContext().getString(R.string.meal_recommended_energy_unkown));
		}
		
		// With a plan, the subtitle is hidden whatever text was set above.
		holder.mHeaderSection.setSubTitleVisibility(diaryDay.plan != null ? View.GONE : View.VISIBLE);
		holder.mHeaderSection.setPaddingBottom(UIUtils.getDpAsPixels(displayGauges ? 8 : 10));
		holder.mProximatesLayout.setVisibility(displayGauges ? View.VISIBLE : View.GONE);
		holder.mCardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getListener() != null)
					((ItemDiaryDieteticDayListener)getListener()).addEntry(diaryMeal);
			}
		});
		
		// Plan mode swaps the wheel for the energy gauge and hides every progress bar, leaving
		// only text lines with a smaller left subtitle size switched off.
		if (displayGauges) {
			holder.mWheelView.setVisibility(planAvailable ? View.GONE : View.VISIBLE);
			holder.mEnergyGauge.setVisibility(planAvailable ? View.VISIBLE : View.GONE);
			holder.mEnergyGauge.setProgressVisibility(View.GONE);
			holder.mEnergyGauge.setSubTitleLeftSize(false);
			holder.mCarbohydratesGauge.setProgressVisibility(planAvailable ? View.GONE : View.VISIBLE);
			holder.mCarbohydratesGauge.setSubTitleLeftSize(!planAvailable);
			holder.mProteinsGauge.setProgressVisibility(planAvailable ? View.GONE : View.VISIBLE);
			holder.mProteinsGauge.setSubTitleLeftSize(!planAvailable);
			holder.mFatsGauge.setProgressVisibility(planAvailable ? View.GONE : View.VISIBLE);
			holder.mFatsGauge.setSubTitleLeftSize(!planAvailable);
			
			// Same indicator handling as the header: the item is cleared, then added only for a
			// percentage above 0.
			int diffEnrGoalConsPerc = EnergyUnits.computeDiffPercent(diaryMeal.nutrients.goal.energy, diaryMeal.nutrients.consumed.energy);
			
			holder.mWheelView.getWheelView().clearWheelIndicatorItems();
			if (diffEnrGoalConsPerc > 0) {
				holder.mWheelView.getWheelView().setFilledPercent(diffEnrGoalConsPerc);
				holder.mWheelView.getWheelView().addWheelIndicatorItem(holder.mTotalEnergyIndicatorItem);
			}
			holder.mTotalEnergyIndicatorItem.setColor(getColorGauge(diffEnrGoalConsPerc));
			
			// Without a plan, the wheel title shows consumed energy under the unit subtitle fixed
			// at holder creation. With a plan, the energy gauge text is built with simple set to
			// true, so it shows consumed energy and the unit only.
			if (!planAvailable) {
				((WheelStdContentView)holder.mWheelViews[0]).setTitle(EnergyUnits.toString(diaryMeal.nutrients.consumed.energy, false));
			} else {
				holder.mEnergyGauge.setSubTitleLeft(formatGaugeSubtitle(diaryMeal.nutrients.consumed.energy, diaryMeal.nutrients.goal.energy, planAvailable, EnergyUnits.getCurrentEnergyUnit().toAbbrString()));
			}

			
			// Bars are set only when there is no plan. They use applyWarningColor false, so a bar
			// jumps from the normal colour straight to overflow above 115 percent. A goal at 0 or
			// below sets progress 0 without computing a percentage.
			if (!planAvailable) {
				if (HelpUtils.toFloat(diaryMeal.nutrients.goal.carbohydrates) > 0) {
					holder.mCarbohydratesGauge.setProgress(WeightUnits.computeDiffPercent(diaryMeal.nutrients.goal.carbohydrates, diaryMeal.nutrients.consumed.carbohydrates, true));
					holder.mCarbohydratesGauge.getGaugeBar().setProgressColor(getColorGauge(WeightUnits.computeDiffPercent(diaryMeal.nutrients.goal.carbohydrates, diaryMeal.nutrients.consumed.carbohydrates, true), false));
				} else {
					holder.mCarbohydratesGauge.setProgress(0);
				}
			}
			// planAvailable is passed as simple, so with a plan the line leaves out the goal.
			holder.mCarbohydratesGauge.setSubTitleLeft(formatGaugeSubtitle(diaryMeal.nutrients.consumed.carbohydrates, diaryMeal.nutrients.goal.carbohydrates, planAvailable));
			
			if (!planAvailable) {
				if (HelpUtils.toFloat(diaryMeal.nutrients.goal.proteins) > 0) {
					holder.mProteinsGauge.setProgress(WeightUnits.computeDiffPercent(diaryMeal.nutrients.goal.proteins, diaryMeal.nutrients.consumed.proteins, true));
					holder.mProteinsGauge.getGaugeBar().setProgressColor(getColorGauge(WeightUnits.computeDiffPercent(diaryMeal.nutrients.goal.proteins, diaryMeal.nutrients.consumed.proteins, true), false));
				} else {
					holder.mProteinsGauge.setProgress(0);
				}
			}
			holder.mProteinsGauge.setSubTitleLeft(formatGaugeSubtitle(diaryMeal.nutrients.consumed.proteins, diaryMeal.nutrients.goal.proteins, planAvailable));
			
			if (!planAvailable) {
				if (HelpUtils.toFloat(diaryMeal.nutrients.goal.fats) > 0) {
					holder.mFatsGauge.setProgress(WeightUnits.computeDiffPercent(diaryMeal.nutrients.goal.fats, diaryMeal.nutrients.consumed.fats, true));
					holder.mFatsGauge.getGaugeBar().setProgressColor(getColorGauge(WeightUnits.computeDiffPercent(diaryMeal.nutrients.goal.fats, diaryMeal.nutrients.consumed.fats, true), false));
				} else {
					holder.mFatsGauge.setProgress(0);
				}
			}
			holder.mFatsGauge.setSubTitleLeft(formatGaugeSubtitle(diaryMeal.nutrients.consumed.fats, diaryMeal.nutrients.goal.fats, planAvailable));
			
			holder.mWheelView.getWheelView().notifyDataSetChanged();
		}
		
		// The overflow menu appears only when the meal has foods or recipes; notes alone do not
		// count.
		if ((diaryMeal.foods != null && diaryMeal.foods.size() > 0) || (diaryMeal.recipes != null && diaryMeal.recipes.size() > 0)) {
			holder.mHeaderSection.setOverflowButtonVisibility(View.VISIBLE);
			holder.mHeaderSection.setOverflowListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (getListener() != null)
						((ItemDiaryDieteticDayListener)getListener()).showOverflowMealMenu(view, diaryMeal);
				}
			});
		} else {
			holder.mHeaderSection.setOverflowButtonVisibility(View.GONE);
		}
		// Relies on DietListItem.builder having filled contentsList; the nested adapter shows the
		// notes, foods and recipes.
		holder.mItemDiaryContentDayAdapter.setData(diaryMeal.contentsList);
	}

	/**
	 * Ids equal positions, so a row's id changes whenever rows before it are added or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Looks up the header views once and sets the parts that do not change from day to day. These
	 * are the hidden overflow button, the one-page wheel, the background outside dark mode, the
	 * underlined diet-info link and, on the white-label variant, the extra gauges.
	 */
	public static class HeaderViewHolder extends BaseRecyclerViewHolder {
		public View mRootView;
		public View mOverflowButton;
		public GoogleWheelView mWheelView;
		public HorizontalGaugeView mCarbohydratesGauge;
		public HorizontalGaugeView mProteinsGauge;
		public HorizontalGaugeView mFatsGauge;
		public View mGaugesComplLayout;
		public HorizontalGaugeView mSodiumGauge;
		public HorizontalGaugeView mIronGauge;
		public HorizontalGaugeView mSugarGauge;
		public HorizontalGaugeView mFiberGauge;
		public AppCompatTextView mEnergyConsumedValue;
		public AppCompatTextView mEnergyConsumedScale;
		public AppCompatTextView mEnergyBurnedValue;
		public AppCompatTextView mEnergyBurnedScale;
		public AppCompatTextView mDietInfoTextView;
		/**
		 * One content page for the wheel; refreshHeader casts entry 0 to WheelStdContentView.
		 */
		final View[] mWheelViews;
		/**
		 * A single indicator item reused across binds; refreshHeader recolours it and re-adds it
		 * to the wheel.
		 */
		final WheelIndicatorItem mTotalEnergyIndicatorItem; 
		HeaderViewHolder(Context context, View root) {
			super(root);
			mRootView = root.findViewById(R.id.root);
			mOverflowButton = root.findViewById(R.id.overflow);
			mWheelView = (GoogleWheelView) root.findViewById(R.id.wheel);
			mCarbohydratesGauge = (HorizontalGaugeView) root.findViewById(R.id.carbohydrates_gauge);
			mProteinsGauge = (HorizontalGaugeView) root.findViewById(R.id.proteins_gauge);
			mFatsGauge = (HorizontalGaugeView) root.findViewById(R.id.fats_gauge);
			mGaugesComplLayout = (View) root.findViewById(R.id.gauges_compl);
			mSodiumGauge =(HorizontalGaugeView) root.findViewById(R.id.sodium_gauge);
			mIronGauge =(HorizontalGaugeView) root.findViewById(R.id.iron_gauge);
			mSugarGauge =(HorizontalGaugeView) root.findViewById(R.id.sugar_gauge);
			mFiberGauge =(HorizontalGaugeView) root.findViewById(R.id.fiber_gauge);
			mEnergyConsumedValue = (AppCompatTextView) root.findViewById(R.id.energy_consumed_title);
			mEnergyConsumedScale = (AppCompatTextView) root.findViewById(R.id.energy_consumed_subtitle);
			mEnergyBurnedValue = (AppCompatTextView) root.findViewById(R.id.energy_burned_title);
			mEnergyBurnedScale = (AppCompatTextView) root.findViewById(R.id.energy_burned_subtitle);
			mDietInfoTextView = (AppCompatTextView) root.findViewById(R.id.diet_info);
			mOverflowButton.setVisibility(View.GONE);
			
			mWheelViews = new View[1];
			mWheelViews[0] = new WheelStdContentView(context);
			
			// The diary_header background is applied only outside dark mode.
			if (!RemoteSetup.getSetup().isDarkMode())
				mRootView.setBackgroundResource(R.drawable.diary_header);
			
			mWheelView.setViewPagerAdapter(new GoogleWheelView.DefaultPagerAdapter(context, mWheelViews));
			ViewPager viewPager = mWheelView.getViewPager();
			mWheelView.getPageIndicator().setVisibility(View.GONE);
			viewPager.setClipToPadding(true);
			// Starts with the normal gauge colour, which refreshHeader replaces on each bind.
			mTotalEnergyIndicatorItem = new WheelIndicatorItem(0.1f, ContextCompat.getColor(context, R.color.gauge_fill_normal));
			
			// Underlines the whole label by spanning from 0 to its length.
			SpannableString text = new SpannableString(context.getString(R.string.setting_about_diet_info_title));
			text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
			mDietInfoTextView.setText(text);
			
			
			// The visibility set here is what refreshHeader checks before binding each extra
			// gauge.
			if (HelpUtils.isBrigadeVeroWhiteLabel()) {
				mGaugesComplLayout.setVisibility(View.VISIBLE);
				mSodiumGauge.setVisibility(View.VISIBLE);
				mIronGauge.setVisibility(View.VISIBLE);
				mSugarGauge.setVisibility(View.VISIBLE);
				mFiberGauge.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onClearHolder(Context context) {
		}
	}
	
	/**
	 * The plan card is made clickable and given the shared press animator; refreshPlan fills its
	 * content.
	 */
	protected static class NutritionPlanViewHolder extends BaseRecyclerViewHolder {
		public SliceBasedOnPlan mCardView;
		NutritionPlanViewHolder(Context context, View root) {
			super(root);
			mCardView = root.findViewById(R.id.plan);
			mCardView.setClickable(true);
            mCardView.setStateListAnimator(AnimatorInflater.loadStateListAnimator(context, R.animator.animator_abstract_item));
		}

		@Override
		public void onClearHolder(Context context) {
			
		}
	}
	

	/**
	 * The form card is made clickable and given the shared press animator; refreshForm fills its
	 * content.
	 */
	protected static class FormViewHolder extends BaseRecyclerViewHolder {
		public SliceForm mCardView;
		FormViewHolder(Context context, View root) {
			super(root);
			mCardView = root.findViewById(R.id.form);
			mCardView.setClickable(true);
            mCardView.setStateListAnimator(AnimatorInflater.loadStateListAnimator(context, R.animator.animator_abstract_item));
		}

		@Override
		public void onClearHolder(Context context) {
			
		}
	}
	
	/**
	 * A horizontal strip of call-to-action items, spaced by a dimension resource; its generic
	 * adapter receives the outer listener for item clicks.
	 */
	protected static class CallToActionsViewHolder extends BaseRecyclerViewHolder {
		public RecyclerView mListView;
		public ItemGenericSectionAdapter mItemGenericAdapter;
		CallToActionsViewHolder(Context context, View root, ItemGenericSectionAdapter.ItemGenericListener listener) {
			super(root);
			mListView = root.findViewById(R.id.data_list);
			mListView.setHasFixedSize(true);
			mListView.addItemDecoration(new HSpacesItemDecoration(Math.round(context.getResources().getDimension(R.dimen.abstract_items_horizontal_spacing))));
			mListView.setLayoutManager(new SmoothScrollLinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
			mItemGenericAdapter = new ItemGenericSectionAdapter(HelpUtils.generateUniqueInteger(), 34, listener, context);
			mListView.setAdapter(mItemGenericAdapter);
		}

		@Override
		public void onClearHolder(Context context) {
			
		}
	}
	
	/**
	 * The shopping list card is filled with the theme accent colour, and ColorUtils sets the
	 * title, subtitle and chevron colours for contrast against it.
	 */
	protected static class ShoppingListViewHolder extends BaseRecyclerViewHolder {
		MaterialCardView mCardView;
		AppCompatTextView mTitleTextView;
		AppCompatTextView mSubTitleTextView;
		IconView mChevronView;
		BaseLinearLayout mContainerView;
		ShoppingListViewHolder(Context context, View root) {
			super(root);
			mCardView = root.findViewById(R.id.root);
			mTitleTextView = root.findViewById(R.id.title);
			mSubTitleTextView = root.findViewById(R.id.subtitle);
			mChevronView = root.findViewById(R.id.chevron);
			mContainerView = root.findViewById(R.id.container);
			
			mContainerView.setBackgroundColor(ColorUtils.getThemeAccent1Color(context));
			
			ColorUtils.setColorContrast(mTitleTextView, context);
			ColorUtils.setColorContrast(mSubTitleTextView, context);
			ColorUtils.setColorContrast(mChevronView, context);
			
			mCardView.setClickable(true);
            mCardView.setStateListAnimator(AnimatorInflater.loadStateListAnimator(context, R.animator.animator_abstract_item));
		}

		@Override
		public void onClearHolder(Context context) {
			
		}
	}
	
	/**
	 * Each meal card owns its own nested vertical list and content adapter, created once and
	 * refilled by refreshMeal.
	 */
	protected static class MealViewHolder extends BaseRecyclerViewHolder {
		public MaterialCardView mCardView;
		public View mOverflowButton;
		public MealSectionView mHeaderSection;
		public View mProximatesLayout;
		public GoogleWheelView mWheelView;
		public HorizontalGaugeView mEnergyGauge;
		public HorizontalGaugeView mCarbohydratesGauge;
		public HorizontalGaugeView mProteinsGauge;
		public HorizontalGaugeView mFatsGauge;
		public RecyclerView mListView;
		private final View[] mWheelViews;
		private ItemDiaryDieteticContentDayAdapter mItemDiaryContentDayAdapter;
		private final WheelIndicatorItem mTotalEnergyIndicatorItem;
		MealViewHolder(long uniqueId, ItemDiaryDieteticDayListener listener, Context context, View root) {
			super(root);
			mCardView = root.findViewById(R.id.card);
			mOverflowButton = root.findViewById(R.id.overflow);
			mHeaderSection = root.findViewById(R.id.section);
			mProximatesLayout = root.findViewById(R.id.proximates_layout);
			mWheelView = root.findViewById(R.id.wheel);
			mEnergyGauge = root.findViewById(R.id.energy_gauge);
			mCarbohydratesGauge = root.findViewById(R.id.carbohydrates_gauge);
			mProteinsGauge = root.findViewById(R.id.proteins_gauge);
			mFatsGauge = root.findViewById(R.id.fats_gauge);
			mListView = root.findViewById(R.id.foods);
			mWheelViews = new View[1];
			mWheelViews[0] = new WheelStdContentView(context, 13, 11);
			
			mWheelView.setViewPagerAdapter(new GoogleWheelView.DefaultPagerAdapter(context, mWheelViews));
			ViewPager viewPager = mWheelView.getViewPager();
			mWheelView.getPageIndicator().setVisibility(View.GONE);
			viewPager.setClipToPadding(true);
			((WheelStdContentView)mWheelViews[0]).setSubTitle(EnergyUnits.getCurrentEnergyUnit().toAbbrString());
			mTotalEnergyIndicatorItem = new WheelIndicatorItem(0.1f, ContextCompat.getColor(context, R.color.gauge_fill_normal));

			mListView.addItemDecoration(new DividerItemDecoration(context));
			mListView.setHasFixedSize(true);
			mListView.setLayoutManager(new SmoothScrollLinearLayoutManager(context, RecyclerView.VERTICAL, false));
			// Nested scrolling is off so the inner list does not scroll on its own inside the
			// outer list.
			ViewCompat.setNestedScrollingEnabled(mListView, false);
			
			// Receives the outer adapter's id and listener, so food, recipe and note callbacks
			// reach the same listener as the rest of the card.
			mItemDiaryContentDayAdapter = new ItemDiaryDieteticContentDayAdapter(uniqueId, listener, context);
			mListView.setAdapter(mItemDiaryContentDayAdapter);
		}

		@Override
		public void onClearHolder(Context context) {
			
		}
	}
}
