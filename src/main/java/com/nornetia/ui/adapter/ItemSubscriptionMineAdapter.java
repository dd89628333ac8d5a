/*
 * Lists the user's subscriptions under sticky section headers. The static builder orders them with
 * the active ones first and passes them to buildSections with a function that gives each its
 * section title. The result is the row list that the owner hands to the constructor. Each data
 * item is a SectionRow: the header id comes from getSectionRowHeaderId, the header title from the
 * row's section, and the bound Subscription from its item. Visibility checks go through the layout
 * manager given at construction.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.nornetia.R;
import com.nornetia.model.BaseModel;
import com.nornetia.model.user.Subscription;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's subscriptions, the active ones first, under the sticky header of their state. A
 * click shows the subscription.
 */
public class ItemSubscriptionMineAdapter extends StickyHeaderRecyclerViewAdapter<BaseModel, BaseRecyclerViewHolder> {

    /**
     * The only row callback: a tap on a subscription.
     */
    public interface ItemSubscriptionListener extends BaseRecyclerViewAdapter.ItemBaseListener {

        void showSubscription(Subscription subscription);
    }

    /**
     * Used only by isPositionVisible, which needs the manager of the RecyclerView that shows this
     * adapter.
     */
    private final LinearLayoutManager mLayoutManager;
    /**
     * Nothing in this class adds entries. The map is handed out by getMapSections, and builder
     * takes a map of the same type.
     */
    private final ArrayMap<String, HeaderSection> mMapSections = new ArrayMap<>();

    /**
     * The list is the one of the owner, filled with the rows of {@link #builder}.
     */
    @SuppressWarnings("unchecked")
    public ItemSubscriptionMineAdapter(long uniqueId, Context context, ArrayList items, LinearLayoutManager layoutManager,
                                       ItemSubscriptionListener listener) {
        // The unchecked cast does not check the elements. A list holding anything other than
        // SectionRow models fails only later, with a ClassCastException during binding.
        super(uniqueId, context);
        mLayoutManager = layoutManager;
        setData((ArrayList<BaseModel>) items);
        setListener(listener);
    }

    /**
     * Two passes over the input keep the original order within each group, e.g. [A inactive, B
     * active, C inactive, D active] becomes [B, D, A, C]. A null list gives an empty list, which
     * buildSections still receives. The title function gives every active subscription one string
     * and every inactive one another.
     */
    public static SectionRowsList builder(List<Subscription> subscriptions, ArrayMap<String, HeaderSection> map, Context context) {
        ArrayList<Subscription> sorted = new ArrayList<>();
        if (subscriptions != null) {
            for (Subscription subscription : subscriptions) {
                if (subscription.isActive()) {
                    sorted.add(subscription);
                }
            }
            for (Subscription subscription : subscriptions) {
                if (!subscription.isActive()) {
                    sorted.add(subscription);
                }
            }
        }
        return buildSections(sorted, map, subscription -> context.getString(subscription.isActive() ?
                R.string.lists_subscriptions_active : R.string.lists_subscriptions_inactive));
    }

    public ArrayMap<String, HeaderSection> getMapSections() {
        return mMapSections;
    }

    @Override
    public int getItemCount() {
        // A null data list counts as zero rows instead of throwing.
        return getData() != null ? getData().size() : 0;
    }

    @Override
    public boolean isPositionVisible(int position) {
        // Delegates to the base helper with this adapter's own layout manager.
        return isPositionVisible(mLayoutManager, position);
    }

    @Override
    public long getHeaderId(int position) {
        // Header ids come from the section of the row at this position.
        return getSectionRowHeaderId(position);
    }

    @Override
    public BaseRecyclerViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // Headers reuse ItemConnectorAdapter's section header holder, inflated with the sticky
        // section layout.
        return new ItemConnectorAdapter.SectionHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticky_section_view, parent, false));
    }

    @Override
    public void onBindStickyDataHeaderViewHolder(BaseRecyclerViewHolder holder, int position) {
        ((ItemConnectorAdapter.SectionHeaderViewHolder) holder).mTitleTextView.setText(((SectionRow<?>) getData().get(position)).mSection.mTitle);
    }

    @Override
    protected BaseRecyclerViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        return new SubscriptionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subscription_view, parent, false));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onBindDataItemViewHolder(BaseRecyclerViewHolder viewHolder, int position) {
        // The row wraps the subscription in mItem; the cast matches what builder puts into
        // sections.
        final Subscription subscription = ((SectionRow<Subscription>) getData().get(position)).mItem;
        SubscriptionViewHolder holder = (SubscriptionViewHolder) viewHolder;
        holder.mTitleTextView.setText(subscription.name);
        holder.mSubTitleTextView.setText(subscription.description);
        // Description and amount are hidden when empty, and set on every bind so that recycled
        // rows are reset.
        holder.mSubTitleTextView.setVisibility(TextUtils.isEmpty(subscription.description) ? View.GONE : View.VISIBLE);
        holder.mAmountTextView.setText(subscription.amount);
        holder.mAmountTextView.setVisibility(TextUtils.isEmpty(subscription.amount) ? View.GONE : View.VISIBLE);
        // The subscription is captured at bind time, and the listener is read and cast only when
        // the tap happens.
        holder.itemView.setOnClickListener(v -> {
            if (getListener() != null) {
                ((ItemSubscriptionListener) getListener()).showSubscription(subscription);
            }
        });
    }

    static class SubscriptionViewHolder extends BaseRecyclerViewHolder {

        AppCompatTextView mTitleTextView;
        AppCompatTextView mSubTitleTextView;
        AppCompatTextView mAmountTextView;

        SubscriptionViewHolder(@NonNull View v) {
            super(v);
            mTitleTextView = v.findViewById(R.id.title);
            mSubTitleTextView = v.findViewById(R.id.subtitle);
            mAmountTextView = v.findViewById(R.id.amount);
        }

        @Override
        public void onClearHolder(Context context) {
            // Only the row listener is set by binding, so it is the only one detached.
            itemView.setOnClickListener(null);
        }
    }
}
