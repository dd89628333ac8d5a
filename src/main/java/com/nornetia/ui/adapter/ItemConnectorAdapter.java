/*
 * Connector list under sticky section headers. The static builder reorders the connectors,
 * connected ones first, and wraps them into section rows through buildSections, with a title
 * chosen from each connector's connected flag. The resulting rows become the adapter's data.
 * getHeaderId reads the row's section so the sticky header logic can group rows. The header bind
 * and the item bind both cast each element back to SectionRow, taking either the section title or
 * the connector. Row clicks pass the bound connector to openConnector.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.nornetia.R;
import com.nornetia.model.connector.ConnectorsList;
import com.nornetia.model.generic.ItemConnector;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;
import com.nornetia.util.UIUtils;

import java.util.ArrayList;

/**
 * The connectors (devices, health apps), under two sticky headers: the connected ones, then the
 * others. A click opens the connector.
 */
public class ItemConnectorAdapter<T extends Parcelable> extends StickyHeaderRecyclerViewAdapter<T, BaseRecyclerViewHolder> {

    public interface ItemConnectorListener extends BaseRecyclerViewAdapter.ItemBaseListener {

        void openConnector(ItemConnector connector);
    }

    /**
     * Used only to tell whether a position is on screen.
     */
    private final LinearLayoutManager mLayoutManager;
    /**
     * Returned by getMapSections; this class never fills it, since builder takes its map as an
     * argument.
     */
    private final ArrayMap<String, HeaderSection> mMapSections = new ArrayMap<>();

    public ItemConnectorAdapter(long uniqueId, Context context, ArrayList<T> items, LinearLayoutManager layoutManager,
                                ItemConnectorListener listener) {
        super(uniqueId, context);
        mLayoutManager = layoutManager;
        setData(items);
        setListener(listener);
    }

    /**
     * Connected connectors first, each under the header of its state.
     */
    public static SectionRowsList builder(ConnectorsList connectors, ArrayMap<String, HeaderSection> map, Context context) {
        // Two passes keep the input order within each group: [A off, B on, C off] becomes [B, A,
        // C].
        ArrayList<ItemConnector> sorted = new ArrayList<>();
        // A null list still yields an empty list, which goes to buildSections like any other.
        if (connectors != null) {
            for (ItemConnector connector : connectors) {
                if (connector.connected) {
                    sorted.add(connector);
                }
            }
            for (ItemConnector connector : connectors) {
                if (!connector.connected) {
                    sorted.add(connector);
                }
            }
        }
        // The title uses the same connected flag as the sort, so the two passes line up with the
        // two titles.
        return buildSections(sorted, map, connector -> context.getString(connector.connected ?
                R.string.lists_connectors_connected : R.string.lists_connectors_available));
    }

    public ArrayMap<String, HeaderSection> getMapSections() {
        return mMapSections;
    }

    @Override
    public int getItemCount() {
        // Counts the data list alone, 0 when no data is set.
        return getData() != null ? getData().size() : 0;
    }

    @Override
    public boolean isPositionVisible(int position) {
        return isPositionVisible(mLayoutManager, position);
    }

    @Override
    public long getHeaderId(int position) {
        // Rows that share a section get the same header id, which is how one sticky header covers
        // its run of rows.
        return getSectionRowHeaderId(position);
    }

    @Override
    public BaseRecyclerViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new SectionHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticky_section_view, parent, false));
    }

    /**
     * Each data element must be a SectionRow; the header shows the title of that row's section.
     * The cast goes through Object because T is not declared as SectionRow.
     */
    @Override
    public void onBindStickyDataHeaderViewHolder(BaseRecyclerViewHolder holder, int position) {
        ((SectionHeaderViewHolder) holder).mTitleTextView.setText(((SectionRow<?>) (Object) getData().get(position)).mSection.mTitle);
    }

    @Override
    protected BaseRecyclerViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        return new ConnectorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_connector_view, parent, false));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onBindDataItemViewHolder(BaseRecyclerViewHolder viewHolder, int position) {
        // Rows made by builder hold ItemConnector items; data of any other shape fails on this
        // cast.
        final ItemConnector connector = ((SectionRow<ItemConnector>) (Object) getData().get(position)).mItem;
        ConnectorViewHolder holder = (ConnectorViewHolder) viewHolder;
        holder.mTitleTextView.setText(connector.name);
        holder.mSubTitleTextView.setText(connector.description);
        // Hides the subtitle when there is no description, so the title is not followed by an
        // empty line.
        holder.mSubTitleTextView.setVisibility(TextUtils.isEmpty(connector.description) ? View.GONE : View.VISIBLE);
        // Falls back to the default thumbnail drawable while the logo loads or when it cannot be
        // loaded.
        GlideUtils.loadImage(getContext(), UIUtils.getThumbnailImageUrl(connector.logo), R.drawable.default_background_thumbnail, holder.mImageView);
        // The check view marks connected connectors only.
        holder.mStateView.setVisibility(connector.connected ? View.VISIBLE : View.GONE);
        // The lambda keeps the connector object rather than a position, so a click opens the
        // connector that was bound to this row.
        holder.itemView.setOnClickListener(v -> {
            if (getListener() != null) {
                ((ItemConnectorListener) getListener()).openConnector(connector);
            }
        });
    }

    static class ConnectorViewHolder extends BaseRecyclerViewHolder {

        AppCompatImageView mImageView;
        AppCompatTextView mTitleTextView;
        AppCompatTextView mSubTitleTextView;
        View mStateView;

        ConnectorViewHolder(@NonNull View v) {
            super(v);
            mImageView = v.findViewById(R.id.image);
            mTitleTextView = v.findViewById(R.id.title);
            mSubTitleTextView = v.findViewById(R.id.subtitle);
            // The state mark uses the layout's check view.
            mStateView = v.findViewById(R.id.check);
        }

        @Override
        public void onClearHolder(Context context) {
            // Removes the row click handler so a recycled holder does not keep the old connector.
            itemView.setOnClickListener(null);
        }
    }

    /**
     * Sticky header showing the title of its section.
     */
    static class SectionHeaderViewHolder extends BaseRecyclerViewHolder {

        /**
         * Also used for the headers of ItemCreditMineAdapter, which casts to this type.
         */
        AppCompatTextView mTitleTextView;

        SectionHeaderViewHolder(@NonNull View v) {
            super(v);
            mTitleTextView = v.findViewById(R.id.name);
        }

        @Override
        public void onClearHolder(Context context) {
        }
    }
}
