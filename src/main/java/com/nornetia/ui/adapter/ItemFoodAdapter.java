/*
 * Mixed list of FoodPreview and FoodCategory items, held as BaseModel. getItemViewType turns a
 * data row holding a category into TYPE_CATEGORY. onCreateDataItemViewHolder inflates the matching
 * layout. The bind then branches on the holder class and casts the item to match. The
 * constructor's flags decide whether food rows show a serving and the overflow button. Click
 * handlers keep the bound item and route it to the listener.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.BaseModel;
import com.nornetia.model.food.FoodCategory;
import com.nornetia.model.food.FoodPreview;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;
import com.nornetia.util.UIUtils;

import java.util.ArrayList;

/**
 * List of foods and food categories. A food shows its picture, name and brand (and its serving
 * when asked); a category shows its name, checked when it is the selected one.
 */
public class ItemFoodAdapter extends HFRecyclerViewAdapter<BaseModel, BaseRecyclerViewHolder> {

    /**
     * getItemViewType treats a base type of 0 as a data row, and food rows keep that value.
     */
    private static final int TYPE_FOOD = 0;
    private static final int TYPE_CATEGORY = 1;

    public interface ItemFoodListener extends BaseRecyclerViewAdapter.ItemBaseListener {

        void showFood(FoodPreview foodPreview);

        void showOverflowMenu(View v, int rowPosition, FoodPreview item);

        void selectCategory(FoodCategory foodCategory);
    }

    /**
     * Compared with each category's id to place the check mark.
     */
    private final long mCategorySelectedId;
    private final boolean mWithServing;
    private final boolean mWithOverflowMenu;

    /**
     * @param categorySelectedId id of the selected category, -1 for none
     * @param withServing        food rows show the chosen serving
     * @param withOverflowMenu   food rows have the overflow menu
     */
    public ItemFoodAdapter(long uniqueId, Context context, ArrayList<BaseModel> items, long categorySelectedId,
                           boolean withServing, boolean withOverflowMenu, ItemFoodListener listener) {
        super(uniqueId, context);
        mCategorySelectedId = categorySelectedId;
        mWithServing = withServing;
        mWithOverflowMenu = withOverflowMenu;
        setData(items);
        setListener(listener);
    }

    @Override
    public int getItemViewType(int position) {
        // Other base types pass through unchanged, so only a base type of 0 leads to a data
        // lookup.
        int type = super.getItemViewType(position);
        // Subtracts one when there is a header view: with a header, adapter position 1 reads data
        // item 0.
        if (type == 0 && getData().get(position - (hasHeaderView() ? 1 : 0)) instanceof FoodCategory) {
            return TYPE_CATEGORY;
        }
        return type;
    }

    @Override
    protected BaseRecyclerViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any view type other than TYPE_CATEGORY gets the food layout.
        if (viewType == TYPE_CATEGORY) {
            return new CategoryViewHolder(inflater.inflate(R.layout.item_food_category_view, parent, false));
        }
        return new FoodViewHolder(inflater.inflate(R.layout.item_food_view, parent, false));
    }

    @Override
    protected void onBindDataItemViewHolder(BaseRecyclerViewHolder viewHolder, int position) {
        // Read once per bind; each handler checks it for null when clicked.
        final ItemFoodListener listener = (ItemFoodListener) getListener();
        BaseModel item = getData().get(position);
        // The holder class follows the view type chosen from the same item, so each cast below
        // matches its branch.
        if (viewHolder instanceof CategoryViewHolder) {
            final FoodCategory category = (FoodCategory) item;
            CategoryViewHolder holder = (CategoryViewHolder) viewHolder;
            holder.mTitleTextView.setText(category.name);
            holder.mSubTitleTextView.setText(category.description);
            holder.mSubTitleTextView.setVisibility(TextUtils.isEmpty(category.description) ? View.GONE : View.VISIBLE);
            // GONE here, so unchecked category rows leave no space for the mark.
            holder.mCheckView.setVisibility(category.id == mCategorySelectedId ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.selectCategory(category);
                }
            });
        } else {
            final FoodPreview food = (FoodPreview) item;
            FoodViewHolder holder = (FoodViewHolder) viewHolder;
            holder.mTitleTextView.setText(food.name);
            // The subtitle starts as the brand and may have the serving added after it.
            String subTitle = food.brand;
            // The serving is added only when enabled and when it has a non-empty name.
            if (mWithServing && food.serving != null && !TextUtils.isEmpty(food.serving.name)) {
                // An example: nbOfServings "2" and name "slices" give "2 slices"; with no count
                // the result is just "slices".
                String serving = (!TextUtils.isEmpty(food.serving.nbOfServings) ? food.serving.nbOfServings + " " : "") + food.serving.name;
                // With brand "Acme" the subtitle reads "Acme — 2 slices"; with no brand it is the
                // serving alone.
                subTitle = TextUtils.isEmpty(subTitle) ? serving : subTitle + " \u2014 " + serving;
            }
            holder.mSubTitleTextView.setText(subTitle);
            // Hidden when both brand and serving are empty.
            holder.mSubTitleTextView.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
            holder.mEnergyTextView.setText(food.energy);
            holder.mEnergyTextView.setVisibility(TextUtils.isEmpty(food.energy) ? View.GONE : View.VISIBLE);
            GlideUtils.loadImage(getContext(), UIUtils.getThumbnailImageUrl(food.images), R.drawable.default_background_thumbnail, holder.mImageView);
            // The handler below is set even when the button is GONE; a GONE view receives no
            // clicks.
            holder.mOverflowView.setVisibility(mWithOverflowMenu ? View.VISIBLE : View.GONE);
            // The handler passes the clicked view, the position from this bind and the food to the
            // listener.
            holder.mOverflowView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.showOverflowMenu(v, position, food);
                }
            });
            // The lambda keeps the food object, so a click shows the food bound to this row.
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.showFood(food);
                }
            });
        }
    }

    static class FoodViewHolder extends BaseRecyclerViewHolder {

        AppCompatImageView mImageView;
        AppCompatTextView mTitleTextView;
        AppCompatTextView mSubTitleTextView;
        AppCompatTextView mEnergyTextView;
        View mOverflowView;

        FoodViewHolder(@NonNull View v) {
            super(v);
            mImageView = v.findViewById(R.id.image);
            mTitleTextView = v.findViewById(R.id.title);
            mSubTitleTextView = v.findViewById(R.id.subtitle);
            mEnergyTextView = v.findViewById(R.id.energy);
            mOverflowView = v.findViewById(R.id.overflow);
        }

        @Override
        public void onClearHolder(Context context) {
            // Removes both handlers so a recycled holder does not keep the old food or listener.
            itemView.setOnClickListener(null);
            mOverflowView.setOnClickListener(null);
        }
    }

    static class CategoryViewHolder extends BaseRecyclerViewHolder {

        AppCompatTextView mTitleTextView;
        AppCompatTextView mSubTitleTextView;
        View mCheckView;

        CategoryViewHolder(@NonNull View v) {
            super(v);
            mTitleTextView = v.findViewById(R.id.title);
            mSubTitleTextView = v.findViewById(R.id.subtitle);
            mCheckView = v.findViewById(R.id.check);
        }

        @Override
        public void onClearHolder(Context context) {
            itemView.setOnClickListener(null);
        }
    }
}
