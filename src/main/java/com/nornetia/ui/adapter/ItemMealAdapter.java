/*
 * Lists meal previews with their name and thumbnail; a click on the row opens the meal through
 * showMeal. When built with selection, each row also shows an add button that calls selectMeal
 * with addMeal true. The meal whose id equals the one given at construction gets a check mark. The
 * short constructor passes -1, so no meal is marked.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.meal.MealPreview;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;
import com.nornetia.util.UIUtils;

import java.util.ArrayList;

/**
 * List of meals: picture and name. With selection, each row has an add button choosing the meal;
 * the current meal (mMealId) is marked.
 */
public class ItemMealAdapter extends HFRecyclerViewAdapter<MealPreview, ItemMealAdapter.ViewHolder> {

    public interface ItemMealListener extends BaseRecyclerViewAdapter.ItemBaseListener {

        void showMeal(MealPreview meal);

        void selectMeal(MealPreview meal, boolean addMeal);
    }

    private final boolean mWithMealSelection;
    /**
     * -1 stands for no current meal; otherwise only the meal with exactly this id is marked.
     */
    private final long mMealId;

    public ItemMealAdapter(long uniqueId, Context context, boolean withMealSelection, ArrayList<MealPreview> meals,
                           ItemMealListener listener) {
        // Delegates with -1 as the meal id, so no row is marked current.
        this(uniqueId, context, withMealSelection, -1L, meals, listener);
    }

    public ItemMealAdapter(long uniqueId, Context context, boolean withMealSelection, long mealId,
                           ArrayList<MealPreview> meals, ItemMealListener listener) {
        super(uniqueId, context);
        mWithMealSelection = withMealSelection;
        mMealId = mealId;
        setData(meals);
        setListener(listener);
    }

    @Override
    protected ViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_meal_view, parent, false);
        return new ViewHolder(v);
    }

    @Override
    protected void onBindDataItemViewHolder(ViewHolder holder, int position) {
        final MealPreview meal = getData().get(position);
        // Read once per bind; the lambdas below keep this listener until the row is bound again.
        final ItemMealListener listener = (ItemMealListener) getListener();
        holder.mTitleTextView.setText(meal.name);
        GlideUtils.loadImage(getContext(), UIUtils.getThumbnailImageUrl(meal.images), R.drawable.default_background_thumbnail, holder.mImageView);
        // The -1 guard keeps a meal whose id is -1 from being marked when no current meal was
        // given. With mMealId 42, only the meal with id 42 shows the check.
        holder.mCurrentView.setVisibility(mMealId != -1L && meal.id == mMealId ? View.VISIBLE : View.GONE);
        // Without selection the add button is hidden, though its click listener is still set
        // below.
        holder.mAddButton.setVisibility(mWithMealSelection ? View.VISIBLE : View.GONE);
        holder.mAddButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.selectMeal(meal, true);
            }
        });
        // The whole row opens the meal, while the add button inside it handles its own clicks.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.showMeal(meal);
            }
        });
    }

    public static class ViewHolder extends BaseRecyclerViewHolder {

        AppCompatImageView mImageView;
        AppCompatTextView mTitleTextView;
        View mCurrentView;
        View mAddButton;

        ViewHolder(@NonNull View v) {
            super(v);
            mImageView = v.findViewById(R.id.image);
            mTitleTextView = v.findViewById(R.id.title);
            mCurrentView = v.findViewById(R.id.check);
            mAddButton = v.findViewById(R.id.add_button);
        }

        /**
         * Releases both click listeners so the recycled holder no longer refers to the old meal or
         * listener.
         */
        @Override
        public void onClearHolder(Context context) {
            itemView.setOnClickListener(null);
            mAddButton.setOnClickListener(null);
        }
    }
}
