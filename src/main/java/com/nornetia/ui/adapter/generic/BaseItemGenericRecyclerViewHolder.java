package com.nornetia.ui.adapter.generic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.nornetia.model.generic.GenericItem;
import com.nornetia.ui.adapter.BaseRecyclerViewAdapter;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;
import com.nornetia.util.UIUtils;

/**
 * Holder of one generic item (a card of the generic lists, the diary or the news feed). Each kind
 * of generic item has its own holder, which binds the item itself.
 * <p>
 * The card takes the screen width divided by the columns count, reduced by the ratio (a ratio
 * above 1 leaves room for the next card of a horizontal list to show).
 */
public abstract class BaseItemGenericRecyclerViewHolder extends BaseRecyclerViewHolder {

    protected final int mColumnsCount;
    protected final float mRatio;

    public BaseItemGenericRecyclerViewHolder(@NonNull View itemView, int columnsCount, float ratio) {
        super(itemView);
        // A columns count below 1 counts as 1, so the width division never divides by zero.
        mColumnsCount = Math.max(1, columnsCount);
        // A ratio of zero or below counts as 1, meaning no room is left for the next card.
        mRatio = ratio > 0 ? ratio : 1F;
    }

    /**
     * Width of the card, from the screen width, the columns count and the ratio.
     */
    protected int getItemWidth() {
        // For example, 1080 pixels, 2 columns and a ratio of 1.2 give 1080 / 2 / 1.2 = 450.
        return Math.round(UIUtils.getScreenWidth() / (float) mColumnsCount / mRatio);
    }

    /**
     * Sizes a view (the card's picture) as wide as the card, with the given width to height ratio.
     */
    protected void setViewSize(View view, float widthToHeight) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view without layout params is left as it is.
        if (params != null) {
            // A card 450 wide with a ratio of 1.5 gets 300 high.
            params.height = Math.round(getItemWidth() / widthToHeight);
            view.setLayoutParams(params);
        }
    }

    /**
     * Binds the item to the holder.
     *
     * @param holder     the holder itself, as its subclass
     * @param item       the generic item shown
     * @param position   position of the item in its list, -1 when it is shown alone (news feed)
     * @param isEmbedded true when the card is part of another view that handles the clicks
     * @param listener   the ItemGenericListener told of the clicks, may be null
     */
    public abstract void onBindDataItemViewHolder(BaseItemGenericRecyclerViewHolder holder,
                                                  GenericItem item,
                                                  int position,
                                                  boolean isEmbedded,
                                                  BaseRecyclerViewAdapter.ItemBaseListener listener,
                                                  Context context);

    /**
     * Subclasses with other click listeners drop them here too.
     */
    @Override
    public void onClearHolder(Context context) {
        itemView.setOnClickListener(null);
    }
}
