/*
 * Shows a team ranking as a sticky-header list, grouped by the author of each team, which is
 * either a club or a user. The static builder turns a page of TeamPreview entries into RankingItem
 * rows. It creates or reuses one Section per author in a map the caller supplies, so sections
 * carry over from page to page. Each row's header id is its section's index, and the header is
 * bound from that section's author: avatar, name and, for clubs, the address. Team rows reuse the
 * user ranking layout, holder and static styling helpers from ItemRankingUserAdapter.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.nornetia.R;
import com.nornetia.model.Author;
import com.nornetia.model.DataList;
import com.nornetia.model.DataRanking;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.team.TeamPreview;
import com.nornetia.model.team.TeamsRankingList;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;

import java.util.ArrayList;

public class ItemRankingTeamAdapter
        extends StickyHeaderRecyclerViewAdapter< DataRanking , BaseRecyclerViewHolder > {

    private static final String TAG = LogUtils.makeLogTag( ItemRankingTeamAdapter.class );
    /**
     * Sections are keyed by author kind plus id and exposed through getMapSections, so the same
     * map can be handed to builder for each page and earlier section indexes stay unchanged.
     */
    private final ArrayMap< String , Section >  mMapSections = new ArrayMap<>();
    /**
     * Only used to answer isPositionVisible.
     */
    private final LinearLayoutManager           mLayoutManager;
    public ArrayMap< String , Section > getMapSections() {
        return mMapSections;
    }

    public static class RankingItemsList extends DataList< DataRanking > {}

    /**
     * Only new authors add sections, and a new section's index is the map size at that moment, so
     * a map already holding 2 sections gives the next new author index 2. Teams with a null author
     * are logged and skipped, but total is copied unchanged from dataList, so it can exceed the
     * number of rows produced.
     */
    public static RankingItemsList builder( TeamsRankingList dataList , ArrayMap< String , Section > sections ) {
        RankingItemsList items = new RankingItemsList( );

        items.items = new ArrayList<>( );
        Section section;
        Author  author;
        for(final TeamPreview teamPreview : dataList.items) {
            author = teamPreview.author;
            if( author == null ) {
                LogUtils.LOGE(TAG, "Impossible to parse author !");
                continue;
            }
            // The C/U prefix keeps a club and a user with the same id apart. For example, club 7,
            // user 7, club 7 on an empty map yields keys C7, U7, C7 and section indexes 0, 1, 0.
            String sectionId = author instanceof ClubPreview ? "C" : "U";
            sectionId += author.id;
            section = sections.get(sectionId);
            if( section == null ) {
                section = new Section(author , sections.size( ));
                sections.put(sectionId , section);
            }
            items.items.add(new RankingItem( teamPreview , section ));
        }
        items.total = dataList.total;
        return items;
    }

    /**
     * The passed list is cleared before setData, so the adapter starts with no rows whatever the
     * caller's list held.
     */
    public ItemRankingTeamAdapter(final long timestamp , final Context context , final ArrayList< DataRanking > dataList , LinearLayoutManager layoutManager ) {
        super( timestamp , context );
        mLayoutManager = layoutManager;
        dataList.clear( );
        setData(dataList);
    }

    @Override
    public int getItemCount() {
        return getData() != null ? getData().size() : 0;
    }

    @Override
    public boolean isPositionVisible(final int adapterPosition) {
        // The check is inclusive at both ends of the first and last visible positions reported by
        // the layout manager.
        return mLayoutManager.findFirstVisibleItemPosition() <= adapterPosition && mLayoutManager.findLastVisibleItemPosition() >= adapterPosition;
    }

    @Override
    public long getHeaderId(int position) {
        // Out-of-range positions return -1 without touching the list.
        if (position >= getData().size() || position < 0) {
            return -1;
        }
        // Every data entry must be a RankingItem, which is the only type builder produces; any
        // other entry makes this cast fail.
        final RankingItem rankingItem = (RankingItem) getData().get(position);
        // Rows by the same author share an id even when they are not adjacent, because the id is
        // the author's section index, not a count of consecutive runs.
        return rankingItem.getHeaderId();
    }

    @Override
    public BaseRecyclerViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_ranking_teams_list_view, parent, false);
        return new RankingHeaderViewHolder(view);
    }

    @Override
    public RankingItemViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_ranking_view, parent, false);
        return new RankingItemViewHolder(view , getContext());
    }

    @Override
    public void onBindStickyDataHeaderViewHolder(BaseRecyclerViewHolder viewHolder, int position) {
        // The header is bound from the row at this position, through that row's section.
        final RankingItem rankingItem = (RankingItem) getData().get(position);
        final Section section = rankingItem.mSection;
        final RankingHeaderViewHolder holder = (RankingHeaderViewHolder) viewHolder;
        GlideUtils.loadImage(getContext(), section.mAuthor.getThumbnailImageUrl(), section.mAuthor.getThumbnailPlaceHolderResId(), holder.mAvatar);
        holder.mTitleTextView.setText(section.mAuthor.getAuthorFullName());
        // The subtitle is set in both branches because header holders are reused. Only a club with
        // a non-empty formatted address shows it; user authors and clubs without an address hide
        // it.
        if (section.mAuthor instanceof ClubPreview && !TextUtils.isEmpty(((ClubPreview) section.mAuthor).formattedAddress)) {
            holder.mSubTitleTextView.setText(((ClubPreview) section.mAuthor).formattedAddress);
            holder.mSubTitleTextView.setVisibility(View.VISIBLE);
        } else {
            holder.mSubTitleTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindDataItemViewHolder(BaseRecyclerViewHolder viewHolder, int position) {
        final RankingItem rankingItem = (RankingItem) getData().get(position);
        RankingItemViewHolder holder = (RankingItemViewHolder) viewHolder;
        // The shared user ranking layout has gender and flag icons that team rows never use, so
        // both are hidden on every bind.
        holder.mGenderIcon.setVisibility(View.GONE);
        holder.mFlagIcon.setVisibility(View.GONE);
        // avatar
        GlideUtils.loadImage(getContext(), UIUtils.getThumbnailImageUrl(rankingItem.mTeamPreview.images), R.drawable.default_background_thumbnail, holder.mAvatar);
        // A non-null joinedAt switches both the avatar border and the rank text below to the
        // highlighted style: a red, 3dp border and red rank text.
        ItemRankingUserAdapter.setAvatarCircleBorder(holder.mAvatar, rankingItem.mTeamPreview.joinedAt != null, getContext());
        // title
        holder.mTitleTextView.setText( rankingItem.mTeamPreview.name );
        // ranking
        ItemRankingUserAdapter.setRankingTextValue(holder.mRankingTextView, HelpUtils.toInt(rankingItem.mTeamPreview.rank), getContext());
        ItemRankingUserAdapter.setRankingTextColor(holder.mRankingTextView, rankingItem.mTeamPreview.joinedAt != null, getContext());
        // points
        holder.mScoreTextView.setText(StringUtils.toStringQuantityIndex(rankingItem.mTeamPreview.nbPoints));
        // For example, nbMembers 4 gives "4 " followed by the lower-cased quantity string chosen
        // for 4.
        holder.mSubTitleTextView.setText(rankingItem.mTeamPreview.nbMembers + " " + getContext().getResources().getQuantityString(R.plurals.nb_members, rankingItem.mTeamPreview.nbMembers).toLowerCase());
        // The listener is read at click time, so one set after binding is still used. It must be
        // an ItemTeamAdapter.ItemTeamListener or the cast fails.
        holder.itemView.setOnClickListener(v -> {
            if( getListener() != null ) {
                ((ItemTeamAdapter.ItemTeamListener)getListener( )).showTeam(rankingItem.mTeamPreview);
            }
        });
    }

    /**
     * Groups rows by author; mSectionIndex is the header id that all of that author's rows share.
     * Builder never puts a Section itself into the row list.
     */
    public static class Section implements DataRanking {
        final int                   mSectionIndex;
        final Author mAuthor;

        Section(Author user , int index) {
            mSectionIndex = index;
            mAuthor = user;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public DataRanking getData() {
            return null;
        }
    }

    /**
     * One team row, holding the section of its author so header binding can reach the author from
     * any row position.
     */
    public static class RankingItem implements DataRanking {
        final Section               mSection;
        public final TeamPreview   mTeamPreview;

        RankingItem(TeamPreview teamPreview , Section section) {
            mSection        = section;
            mTeamPreview   = teamPreview;
        }

        int getHeaderId() {
            return mSection.mSectionIndex;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public DataRanking getData() {
            return null;
        }
    }


    public static class RankingItemViewHolder extends ItemRankingUserAdapter.ItemViewHolder {
        RankingItemViewHolder(View itemView , Context context ) {
            super(itemView , context);
        }
    }

    /**
     * Holds the avatar, title and subtitle views of the section header layout; the subtitle's
     * visibility is reset on every bind.
     */
    public static class RankingHeaderViewHolder extends BaseRecyclerViewHolder {
        public ImageView            mAvatar;
        public AppCompatTextView    mTitleTextView;
        public AppCompatTextView    mSubTitleTextView;

        RankingHeaderViewHolder(View itemView) {
            super(itemView);
            mAvatar            = itemView.findViewById(R.id.avatar);
            mTitleTextView     = itemView.findViewById(R.id.title);
            mSubTitleTextView  = itemView.findViewById(R.id.subtitle);
        }

        @Override
        public void onClearHolder(Context context) {

        }
    }
}
