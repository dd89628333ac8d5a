/*
 * Binds each ShoppingListItem and its FoodPreview into a row with a picture, a name struck through
 * when checked, a quantity and a check box. The check box writes the new state into the item
 * itself, then reports the item and its bind position. A row click opens the food when there is
 * one. Listeners are detached before the box is set on bind and again when the holder is cleared,
 * so a recycled box never reports for the wrong item.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.food.FoodPreview;
import com.nornetia.model.shoppinglist.ShoppingListItem;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;
import com.nornetia.util.UIUtils;

import java.util.ArrayList;

/**
 * Foods of a shopping list: picture, name, quantity, and the check box of the foods bought (their
 * name struck through). Checking a food toggles it before telling the listener; a click on the
 * row shows the food.
 */
public class ItemShoppingItemAdapter extends HFRecyclerViewAdapter<ShoppingListItem, ItemShoppingItemAdapter.ViewHolder> {

    public interface Listener extends BaseRecyclerViewAdapter.ItemBaseListener {

        void showFood(FoodPreview food);

        void selectItem(ShoppingListItem shoppingItem, int position);
    }

    public ItemShoppingItemAdapter(long uniqueId, Context context, ArrayList<ShoppingListItem> items, Listener listener) {
        super(uniqueId, context);
        setData(items);
        setListener(listener);
    }

    @Override
    protected ViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shopping_item_view, parent, false));
    }

    @Override
    protected void onBindDataItemViewHolder(ViewHolder holder, int position) {
        final ShoppingListItem item = getData().get(position);
        final FoodPreview food = item.food;
        // A missing food leaves the title empty and also makes the row click below do nothing.
        holder.mTitleTextView.setText(food != null ? food.name : null);
        // Only the strike-through bit is set or cleared, keeping the other paint flags. Clearing
        // it undoes the strike left on a recycled row.
        holder.mTitleTextView.setPaintFlags(item.checked ?
                holder.mTitleTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG :
                holder.mTitleTextView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        // Example: nbOfServings "2" and serving name "cups" give "2 cups"; an empty count gives
        // "cups"; no food, no serving or an empty serving name gives null, and the line is hidden.
        String quantity = food != null && food.serving != null && !TextUtils.isEmpty(food.serving.name) ?
                (!TextUtils.isEmpty(food.serving.nbOfServings) ? food.serving.nbOfServings + " " : "") + food.serving.name : null;
        holder.mSubTitleTextView.setText(quantity);
        holder.mSubTitleTextView.setVisibility(TextUtils.isEmpty(quantity) ? View.GONE : View.VISIBLE);
        // With no food the URL is null and the thumbnail placeholder is passed along.
        GlideUtils.loadImage(getContext(), food != null ? UIUtils.getThumbnailImageUrl(food.images) : null, R.drawable.default_background_thumbnail, holder.mImageView);

        // Without this step, setChecked would fire the handler left by the row's previous item and
        // flip that item.
        holder.mCheckBox.setOnCheckedChangeListener(null);
        holder.mCheckBox.setChecked(item.checked);
        holder.mCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The item changes before the listener runs, so the listener sees the new state, and a
            // later bind of this row shows it too.
            item.checked = isChecked;
            if (getListener() != null) {
                ((Listener) getListener()).selectItem(item, position);
            }
        });
        holder.itemView.setOnClickListener(v -> {
            if (getListener() != null && food != null) {
                ((Listener) getListener()).showFood(food);
            }
        });
    }

    public static class ViewHolder extends BaseRecyclerViewHolder {

        public AppCompatImageView mImageView;
        public AppCompatTextView mTitleTextView;
        public AppCompatTextView mSubTitleTextView;
        public AppCompatCheckBox mCheckBox;

        ViewHolder(@NonNull View v) {
            super(v);
            mImageView = v.findViewById(R.id.image);
            mTitleTextView = v.findViewById(R.id.title);
            mSubTitleTextView = v.findViewById(R.id.subtitle);
            mCheckBox = v.findViewById(R.id.checkbox);
        }

        @Override
        public void onClearHolder(Context context) {
            // Both handlers capture the bound item and listener; clearing them detaches a released
            // holder from that item.
            itemView.setOnClickListener(null);
            mCheckBox.setOnCheckedChangeListener(null);
        }
    }
}
