package com.nornetia.ui.adapter.generic;

import android.content.Context;
import android.view.View;

import com.nornetia.model.generic.GenericItem;
import com.nornetia.ui.adapter.BaseRecyclerViewAdapter;
import com.nornetia.util.UIUtils;

import java.util.ArrayList;

/**
 * Horizontal list of generic cards: each card is as wide as the screen less the given margin, so
 * the start of the next card shows and tells that the list scrolls.
 */
public class ItemGenericSectionAdapter extends ItemGenericAdapter {

    /**
     * Told of the clicks on the generic items.
     */
    public interface ItemGenericListener extends BaseRecyclerViewAdapter.ItemBaseListener {

        void onClickItem(GenericItem item);

        void onClickItem(GenericItem item, Object parameter, int position);

        void onClickItemButton(GenericItem item, int buttonId);

        void onClickFooterButton(GenericItem item);

        void onClickFavoriteItem(GenericItem item);
    }

    /**
     * Starts empty with one column; the items come later through setData.
     */
    public ItemGenericSectionAdapter(long uniqueId, int nextItemVisibleWidthDp, ItemGenericListener listener, Context context) {
        super(uniqueId, new ArrayList<>(), 1, computeRatio(nextItemVisibleWidthDp), listener, context);
    }

    /**
     * Ratio giving a card width of the screen width less the visible part of the next card.
     */
    private static float computeRatio(int nextItemVisibleWidthDp) {
        // Example: screen 1080 px and 34 dp giving 102 px, the card is 978 px wide and the ratio
        // 1080 / 978, about 1.104. When the margin is as wide as the screen or wider, the ratio
        // falls back to 1.
        int screenWidth = UIUtils.getScreenWidth();
        int cardWidth = screenWidth - UIUtils.getDpAsPixels(nextItemVisibleWidthDp);
        return cardWidth > 0 ? screenWidth / (float) cardWidth : 1F;
    }

    @Override
    protected BaseItemGenericRecyclerViewHolder createCardViewHolder(View view) {
        return new ViewHolder(view, mColumnsCount, false, mRatio, getContext());
    }
}
