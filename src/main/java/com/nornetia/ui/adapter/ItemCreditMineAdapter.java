/*
 * The user's credits, grouped under sticky headers per club. builder hands the club credit list
 * from UserCredits to buildSections and titles each row with its club's full name. The adapter
 * takes the resulting section rows as data and casts each row back to SectionRow, using the
 * section title for headers and the ClubCredits item for rows. Header views reuse the connector
 * adapter's holder. Rows have no click handling.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.nornetia.R;
import com.nornetia.model.purchase.ClubCredits;
import com.nornetia.model.purchase.UserCredits;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;

import java.util.ArrayList;

/**
 * The user's credits, under the sticky header of their club: the number of credits and when they
 * expire.
 */
public class ItemCreditMineAdapter<T extends Parcelable> extends StickyHeaderRecyclerViewAdapter<T, BaseRecyclerViewHolder> {

    private final LinearLayoutManager mLayoutManager;
    /**
     * Returned by getMapSections; this class never fills it itself.
     */
    private final ArrayMap<String, HeaderSection> mMapSections = new ArrayMap<>();

    public ItemCreditMineAdapter(long uniqueId, Context context, ArrayList<T> items, LinearLayoutManager layoutManager) {
        super(uniqueId, context);
        mLayoutManager = layoutManager;
        setData(items);
    }

    /**
     * Null credits pass a null list on to buildSections.
     */
    public static SectionRowsList builder(UserCredits credits, ArrayMap<String, HeaderSection> map, Context context) {
        // The title falls back to the generic credits string when the row has no club or the
        // club's name is empty.
        return buildSections(credits != null ? credits.clubs : null, map, clubCredits ->
                clubCredits.club != null && !TextUtils.isEmpty(clubCredits.club.getAuthorFullName()) ?
                        clubCredits.club.getAuthorFullName() : context.getString(R.string.lists_credits));
    }

    public ArrayMap<String, HeaderSection> getMapSections() {
        return mMapSections;
    }

    @Override
    public int getItemCount() {
        return getData() != null ? getData().size() : 0;
    }

    @Override
    public boolean isPositionVisible(int position) {
        return isPositionVisible(mLayoutManager, position);
    }

    @Override
    public long getHeaderId(int position) {
        // Rows of the same section share a header id, so the sticky header spans them.
        return getSectionRowHeaderId(position);
    }

    @Override
    public BaseRecyclerViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // Reuses the connector adapter's header holder; the header bind below casts to that same
        // class.
        return new ItemConnectorAdapter.SectionHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticky_section_view, parent, false));
    }

    /**
     * The element at this position must be a SectionRow; its section title fills the header.
     */
    @Override
    public void onBindStickyDataHeaderViewHolder(BaseRecyclerViewHolder holder, int position) {
        ((ItemConnectorAdapter.SectionHeaderViewHolder) holder).mTitleTextView.setText(((SectionRow<?>) (Object) getData().get(position)).mSection.mTitle);
    }

    @Override
    protected BaseRecyclerViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        return new CreditViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_credit_view, parent, false));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onBindDataItemViewHolder(BaseRecyclerViewHolder viewHolder, int position) {
        ClubCredits credits = ((SectionRow<ClubCredits>) (Object) getData().get(position)).mItem;
        CreditViewHolder holder = (CreditViewHolder) viewHolder;
        // The count picks the plural form and also fills the format: 1 uses the singular form, 5
        // the plural form, for example "5 credits".
        holder.mTitleTextView.setText(getContext().getResources().getQuantityString(R.plurals.lists_nb_credits, credits.credits, credits.credits));
        // With no expiry date the text is set to null, and the line below hides the view.
        holder.mSubTitleTextView.setText(!TextUtils.isEmpty(credits.expiresAt) ? getContext().getString(R.string.lists_credits_expire, credits.expiresAt) : null);
        holder.mSubTitleTextView.setVisibility(TextUtils.isEmpty(credits.expiresAt) ? View.GONE : View.VISIBLE);
    }

    static class CreditViewHolder extends BaseRecyclerViewHolder {

        AppCompatTextView mTitleTextView;
        AppCompatTextView mSubTitleTextView;

        CreditViewHolder(@NonNull View v) {
            super(v);
            mTitleTextView = v.findViewById(R.id.title);
            mSubTitleTextView = v.findViewById(R.id.subtitle);
        }

        /**
         * Nothing to clear: these rows set no click handlers.
         */
        @Override
        public void onClearHolder(Context context) {
        }
    }
}
