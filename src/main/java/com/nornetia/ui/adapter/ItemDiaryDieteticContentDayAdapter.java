/*
 * Shows one day's diet entries in a recycler list, where each DietListItem is a food, a recipe or
 * a note. The item's mType picks the view type, and the view type picks one of three holders built
 * on the same row layout. The recipe and note holders extend the food holder and hide or recolor
 * parts of the row once, in their constructors. Each bind fills text, visibility and the consume
 * toggle from the item. It then installs click handlers that forward the item's meal, entry,
 * position and meal position to the day listener held by the base adapter.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.nornetia.R;
import com.nornetia.model.EnergyUnits;
import com.nornetia.model.meal.MealLinked;
import com.nornetia.model.nutritionplan.NutritionPlanLinked;
import com.nornetia.ui.widget.IconView;
import com.nornetia.ui.widget.ToggleIconView;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;
import com.nornetia.util.ColorUtils;
import com.nornetia.util.CompatUtils;
import com.nornetia.util.StringUtils;

public class ItemDiaryDieteticContentDayAdapter extends HFRecyclerViewAdapter<ItemDiaryDieteticDayAdapter.DietListItem,
        BaseRecyclerViewHolder> {

    /**
     * Certification tint colors are resolved once from resources in the constructor, so each food
     * bind only has to pick one of the two.
     */
    private final int mCertifiedColor;
    private final int mUncertifiedColor;

    /**
     * The listener is stored through the base adapter and read back with getListener() in every
     * click handler; the colors use getContext(), which is available once super has received the
     * context.
     */
    public ItemDiaryDieteticContentDayAdapter(long id,
                                              ItemDiaryDieteticDayAdapter.ItemDiaryDieteticDayListener listener,
                                              Context context) {
        super(id, context);
        setListener(listener);
        mCertifiedColor = ContextCompat.getColor(getContext(), R.color.certified);
        mUncertifiedColor = ContextCompat.getColor(getContext(), R.color.uncertified);
    }

    @Override
    public int getItemViewType(int position) {
        // The item's mType is returned unchanged, so it must be one of the values handled when
        // holders are created.
        return getData().get(position).mType;
    }

    @Override
    public BaseRecyclerViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;

        // 1 = food, 2 = note, 3 = recipe
        switch (viewType) {
            // All three types inflate the same row layout; only the holder class differs, and it
            // adjusts the row once at creation.
            case 1:
                v = inflater.inflate(R.layout.item_diary_food_recipe_note_item_view, parent, false);
                return new FoodViewHolder(v, getContext());

            case 3:
                v = inflater.inflate(R.layout.item_diary_food_recipe_note_item_view, parent, false);
                return new RecipeViewHolder(v, getContext());

            case 2:
                v = inflater.inflate(R.layout.item_diary_food_recipe_note_item_view, parent, false);
                return new NoteViewHolder(v, getContext());

            default:
                return null;
        }
    }

    @Override
    public void onBindDataItemViewHolder(BaseRecyclerViewHolder holder, int position) {
        // RecipeViewHolder and NoteViewHolder extend FoodViewHolder, so they must be tested first;
        // testing FoodViewHolder first would send recipe and note rows to refreshFood.
        if (holder instanceof RecipeViewHolder)
            refreshRecipe((RecipeViewHolder) holder, getData().get(position), position);
        else if (holder instanceof NoteViewHolder)
            refreshNote((NoteViewHolder) holder, getData().get(position), position);
        else if (holder instanceof FoodViewHolder)
            refreshFood((FoodViewHolder) holder, getData().get(position), position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so a position keeps its id even when a different item moves
        // into it.
        return position;
    }

    private void refreshFood(FoodViewHolder holder, ItemDiaryDieteticDayAdapter.DietListItem item, int position) {
        holder.mTitleTextView.setText(item.mDiaryFood.food.name);

        // The indication line appears when the food has a meal, a plan or a non-empty brand; the
        // GONE branch is needed because a recycled row may still show the previous item's line.
        if (item.mDiaryFood.food.meal != null
                || item.mDiaryFood.food.plan != null
                || !TextUtils.isEmpty(item.mDiaryFood.food.brand)) {
            // The formatted brand, meal and plan text is passed through fromHtml, so any tags it
            // holds become styling.
            holder.mIndicationTextView.setText(CompatUtils.fromHtml(StringUtils.formatBrandFoodDiary(
                    item.mDiaryFood.food.brand, item.mDiaryFood.food.meal, item.mDiaryFood.food.plan)));
            holder.mIndicationTextView.setVisibility(View.VISIBLE);
        } else
            holder.mIndicationTextView.setVisibility(View.GONE);

        holder.mSubtitleTextView.setText(
                CompatUtils.fromHtml(StringUtils.formatServingFoodDiary(item.mDiaryFood.food.serving,
                        item.mDiaryFood.food.energy)));

        // The certified icon is tinted rather than hidden, so uncertified foods still show it, in
        // the other color.
        holder.mCertifiedIconView.setColorFilter(item.mDiaryFood.food.isCertified() ? mCertifiedColor : mUncertifiedColor);

        holder.mConsumeButton.setState(item.mDiaryFood.isConsumed);
        // Entries already added become INVISIBLE rather than GONE, so the toggle keeps its space
        // and the rows stay aligned.
        holder.mConsumeButton.setVisibility(item.mDiaryFood.isAdded ?
                View.INVISIBLE : View.VISIBLE);

        // Handlers are set anew on each bind, replacing those of the item this row showed before;
        // each lambda keeps this bind's item and position and does nothing while no listener is
        // set.
        holder.itemView.setOnClickListener(v -> {
            if (getListener() != null) {
                ((ItemDiaryDieteticDayAdapter.ItemDiaryDieteticDayListener) getListener()).showFood(
                        item.mDiaryMeal,
                        item.mDiaryFood,
                        position);
            }
        });

        holder.mOverflowButton.setOnClickListener(v -> {
            if (getListener() != null) {
                ((ItemDiaryDieteticDayAdapter.ItemDiaryDieteticDayListener) getListener()).showOverflowFoodMenu(
                        v,
                        item.mDiaryMeal,
                        item.mDiaryFood,
                        position,
                        item.mMealPosition);
            }
        });

        // The toggle reports its new state, which is passed on with the meal position rather than
        // the row position.
        holder.mConsumeButton.setOnClickToggleListener((v, state) -> {
            if (getListener() != null) {
                ((ItemDiaryDieteticDayAdapter.ItemDiaryDieteticDayListener) getListener()).consumeFood(
                        item.mDiaryMeal,
                        item.mDiaryFood,
                        item.mMealPosition,
                        state);
            }
        });
    }

    private void refreshRecipe(RecipeViewHolder holder, ItemDiaryDieteticDayAdapter.DietListItem item, int position) {
        holder.mTitleTextView.setText(item.mDiaryRecipe.recipe.name);

        // Only a plan shows the indication here; the RecipeViewHolder constructor starts it
        // hidden, and this bind turns it on or off again for every recipe.
        if (item.mDiaryRecipe.recipe.plan != null) {
            // The plan line is the localized prefix plus the plan name in lower case and bold, so
            // a plan named "Keto" ends in " <b>keto</b>" before fromHtml styles it.
            String planDiet = getContext().getString(R.string.diary_from_plan_type) + " <b>"
                    + item.mDiaryRecipe.recipe.plan.name.toLowerCase() + "</b>";

            holder.mIndicationTextView.setText(CompatUtils.fromHtml(planDiet));
            holder.mIndicationTextView.setVisibility(View.VISIBLE);
        } else
            holder.mIndicationTextView.setVisibility(View.GONE);

        // The recipe subtitle comes from the number of servings and the energy; the context is
        // passed so the formatter can read resources.
        holder.mSubtitleTextView.setText(CompatUtils.fromHtml(
                StringUtils.formatServingRecipeDiary(item.mDiaryRecipe.recipe.nbOfServings,
                        item.mDiaryRecipe.recipe.energy, getContext())));

        holder.mConsumeButton.setState(item.mDiaryRecipe.isConsumed);
        holder.mConsumeButton.setVisibility(item.mDiaryRecipe.isAdded ?
                View.INVISIBLE : View.VISIBLE);

        holder.itemView.setOnClickListener(v -> {
            if (getListener() != null) {
                ((ItemDiaryDieteticDayAdapter.ItemDiaryDieteticDayListener) getListener()).showRecipe(
                        item.mDiaryMeal,
                        item.mDiaryRecipe,
                        position);
            }
        });

        holder.mOverflowButton.setOnClickListener(v -> {
            if (getListener() != null) {
                ((ItemDiaryDieteticDayAdapter.ItemDiaryDieteticDayListener) getListener()).showOverflowRecipeMenu(
                        v,
                        item.mDiaryMeal,
                        item.mDiaryRecipe,
                        position,
                        item.mMealPosition);
            }
        });

        holder.mConsumeButton.setOnClickToggleListener((v, state) -> {
            if (getListener() != null) {
                ((ItemDiaryDieteticDayAdapter.ItemDiaryDieteticDayListener) getListener()).consumeRecipe(
                        item.mDiaryMeal,
                        item.mDiaryRecipe,
                        item.mMealPosition,
                        state);
            }
        });
    }

    private void refreshNote(NoteViewHolder holder, ItemDiaryDieteticDayAdapter.DietListItem item, int position) {
        // The note text is itself parsed as HTML, so any tags in it render as styling.
        holder.mTitleTextView.setText(CompatUtils.fromHtml(item.mDiaryNote.note.note));

        if (item.mDiaryNote.plan != null) {
            String planDiet = getContext().getString(R.string.diary_from_plan_type) + " <b>"
                    + item.mDiaryNote.plan.name.toLowerCase() + "</b>";
            holder.mIndicationTextView.setText(CompatUtils.fromHtml(planDiet));
            holder.mIndicationTextView.setVisibility(View.VISIBLE);
        } else
            holder.mIndicationTextView.setVisibility(View.GONE);


        // Energy is optional for notes: a null or empty value hides the subtitle, otherwise
        // EnergyUnits formats it and the INVISIBLE state set by NoteViewHolder is replaced with
        // VISIBLE.
        if (!TextUtils.isEmpty(item.mDiaryNote.energy)) {
            holder.mSubtitleTextView.setVisibility(View.VISIBLE);
            holder.mSubtitleTextView.setText(EnergyUnits.toString(item.mDiaryNote.energy, true));
        } else
            holder.mSubtitleTextView.setVisibility(View.GONE);

        holder.mConsumeButton.setState(item.mDiaryNote.isConsumed);
        holder.mConsumeButton.setVisibility(item.mDiaryNote.isAdded ?
                View.INVISIBLE : View.VISIBLE);

        holder.itemView.setOnClickListener(v -> {
            if (getListener() != null) {
                ((ItemDiaryDieteticDayAdapter.ItemDiaryDieteticDayListener) getListener()).showNote(
                        item.mDiaryMeal,
                        item.mDiaryNote,
                        position);
            }
        });

        // Unlike the food and recipe menus, the note overflow menu receives no meal position.
        holder.mOverflowButton.setOnClickListener(v -> {
            if (getListener() != null) {
                ((ItemDiaryDieteticDayAdapter.ItemDiaryDieteticDayListener) getListener()).showOverflowNoteMenu(
                        v,
                        item.mDiaryMeal,
                        item.mDiaryNote,
                        position);
            }
        });

        holder.mConsumeButton.setOnClickToggleListener((v, state) -> {
            if (getListener() != null) {
                ((ItemDiaryDieteticDayAdapter.ItemDiaryDieteticDayListener) getListener()).consumeNote(
                        item.mDiaryMeal,
                        item.mDiaryNote,
                        item.mMealPosition,
                        state);
            }
        });
    }

    /**
     * The recipe row is the food row with the adding-info view and the certified icon hidden and
     * the indication hidden at first; its recipe sticker color replaces the food color set by the
     * super constructor.
     */
    public static class RecipeViewHolder extends FoodViewHolder {

        RecipeViewHolder(View itemView, Context context) {
            super(itemView, context);
            mAddingInfoView.setVisibility(View.GONE);
            mIndicationTextView.setVisibility(View.GONE);
            mCertifiedIconView.setVisibility(View.GONE);

            mStickerView.setBackgroundColor(ContextCompat.getColor(
                    context, R.color.recipe_label));
        }
    }

    /**
     * The note row starts with the subtitle INVISIBLE and the action layout GONE, and uses a note
     * sticker color that replaces the food color; refreshNote shows the subtitle only when the
     * note has energy.
     */
    public static class NoteViewHolder extends FoodViewHolder {

        NoteViewHolder(View itemView, Context context) {
            super(itemView, context);
            mAddingInfoView.setVisibility(View.GONE);
            mCertifiedIconView.setVisibility(View.GONE);

            mSubtitleTextView.setVisibility(View.INVISIBLE);
            mActionLayout.setVisibility(View.GONE);

            mStickerView.setBackgroundColor(ContextCompat.getColor(
                    context, R.color.note_label));
        }
    }

    /**
     * The base row holder looks up every child view once; the subclasses need these fields set in
     * the super constructor before they change visibility or color.
     */
    public static class FoodViewHolder extends BaseRecyclerViewHolder {

        public AppCompatTextView mTitleTextView;
        public View mAddingInfoView;
        public AppCompatTextView mSubtitleTextView;
        public AppCompatTextView mIndicationTextView;
        public IconView mCertifiedIconView;
        public View mActionLayout;
        public ToggleIconView mConsumeButton;
        public View mOverflowButton;
        public View mStickerView;

        FoodViewHolder(View itemView, Context context) {
            super(itemView);

            mTitleTextView = itemView.findViewById(R.id.title);
            mAddingInfoView = itemView.findViewById(R.id.adding_info);
            mSubtitleTextView = itemView.findViewById(R.id.subtitle);
            mIndicationTextView = itemView.findViewById(R.id.indication);
            mCertifiedIconView = itemView.findViewById(R.id.certified);
            mActionLayout = itemView.findViewById(R.id.action_layout);
            mConsumeButton = itemView.findViewById(R.id.consume);
            mOverflowButton = itemView.findViewById(R.id.overflow);

            mStickerView = itemView.findViewById(R.id.sticker);
            // The consume toggle's threshold delay and its fill color, taken from the theme's
            // accent, are set once per holder rather than on each bind.
            mConsumeButton.setThresholdDelay(500);
            // Food's sticker color is the default; subclass constructors run after this and
            // overwrite it.
            mStickerView.setBackgroundColor(ContextCompat.getColor(
                    context, R.color.food_label));

            mConsumeButton.setOnFillColor(ColorUtils.getThemeAccent1Color(context));
        }

        @Override
        public void onClearHolder(Context context) {

        }
    }
}
