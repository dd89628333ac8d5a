package com.nornetia.ui.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.model.BaseModel;
import com.nornetia.model.DataList;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter whose rows are grouped under sticky headers (timehop StickyRecyclerHeadersDecoration):
 * rows of the same header id share one header, which the subclass creates and binds.
 * <p>
 * For lists grouped by a text (a status, a club), {@link #buildSections} wraps each item in a
 * {@link SectionRow} pointing at its {@link HeaderSection}.
 */
public abstract class StickyHeaderRecyclerViewAdapter<T extends Parcelable, VH extends RecyclerView.ViewHolder>
        extends HFRecyclerViewAdapter<T, VH> implements StickyRecyclerHeadersAdapter<BaseRecyclerViewHolder> {

    protected StickyHeaderRecyclerViewAdapter(long uniqueId, Context context) {
        super(uniqueId, context);
    }

    /**
     * Lets callers ask whether a row is on screen before updating it.
     */
    public abstract boolean isPositionVisible(int position);

    @Override
    public abstract BaseRecyclerViewHolder onCreateHeaderViewHolder(ViewGroup parent);

    @Override
    public void onBindHeaderViewHolder(BaseRecyclerViewHolder holder, int position) {
        onBindStickyDataHeaderViewHolder(holder, position);
    }

    public abstract void onBindStickyDataHeaderViewHolder(BaseRecyclerViewHolder holder, int position);

    /**
     * True when the row at this position is on screen.
     */
    protected static boolean isPositionVisible(LinearLayoutManager layoutManager, int position) {
        // Both ends are inclusive: with rows 3 to 7 visible, 3 and 7 are true and 8 is false. A
        // null manager gives false.
        return layoutManager != null && layoutManager.findFirstVisibleItemPosition() <= position
                && layoutManager.findLastVisibleItemPosition() >= position;
    }

    /**
     * A header: its index is its header id, in the order the map first saw it.
     */
    public static class HeaderSection extends BaseModel {
        /**
         * Used as the header id, so every row with the same index shares one header.
         */
        public final int mSectionIndex;
        public final String mTitle;

        public HeaderSection(String title, int sectionIndex) {
            mTitle = title;
            mSectionIndex = sectionIndex;
        }
    }

    /**
     * A row: the item and the header it is listed under.
     */
    public static class SectionRow<I> extends BaseModel {
        public final HeaderSection mSection;
        public final I mItem;

        public SectionRow(I item, HeaderSection section) {
            mItem = item;
            mSection = section;
        }
    }

    public static class SectionRowsList extends DataList<BaseModel> {
    }

    public interface SectionTitleProvider<I> {
        String getSectionTitle(I item);
    }

    /**
     * Wraps each item under the header of its title, reusing the headers already in the map, so
     * that the pages of a list share their headers.
     */
    public static <I> SectionRowsList buildSections(List<I> items, ArrayMap<String, HeaderSection> map,
                                                    SectionTitleProvider<I> titleProvider) {
        SectionRowsList list = new SectionRowsList();
        list.items = new ArrayList<>();
        if (items != null) {
            for (I item : items) {
                String title = titleProvider.getSectionTitle(item);
                HeaderSection section = map.get(title);
                if (section == null) {
                    section = new HeaderSection(title, map.size());
                    map.put(title, section);
                }
                list.items.add(new SectionRow<>(item, section));
            }
        }
        // The total counts only the rows built here, not the rows of earlier pages.
        list.total = list.items.size();
        return list;
    }

    /**
     * Header id of a SectionRow, -1 for any other position.
     */
    protected long getSectionRowHeaderId(int position) {
        // A null list or a position out of range gives -1.
        if (getData() == null || position < 0 || position >= getData().size()) {
            return -1L;
        }
        Object row = getData().get(position);
        // Rows that are not a SectionRow get -1.
        return row instanceof SectionRow ? ((SectionRow<?>) row).mSection.mSectionIndex : -1L;
    }
}
