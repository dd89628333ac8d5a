/*
 * Lists ranked users, with optional separator entries, in a header/footer recycler adapter. Each
 * data entry is a DataRanking whose getData() yields the UserPreview to show. RankingSeparator
 * entries get their own view type and a row with no click action. Binding is split between
 * onBindItem, which fills the shared user fields, and the overridable bindSpecificData, which sets
 * rank, score, subtitle and the click action. The logged-in user is highlighted by comparing ids,
 * and the static border, rank-size and rank-colour helpers are also called by the team ranking
 * adapter.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.nornetia.R;
import com.nornetia.model.DataRanking;
import com.nornetia.model.RankingSeparator;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserPreview;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ItemRankingUserAdapter< T extends DataRanking > extends HFRecyclerViewAdapter< T , BaseRecyclerViewHolder > {

    /**
     * These view type ids are returned by getItemViewType and matched in
     * onCreateDataItemViewHolder.
     */
    private static final int USER       = 0;
    private static final int SEPARATOR  = 1;

    public ItemRankingUserAdapter(final long timestamp , final Context context , final ArrayList< T > dataList , final ItemUserAdapter.ItemUserListener listener ) {
        super( timestamp , context );
        setListener( listener );
        setData( dataList );
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the data list are left to the base class, which supplies their view type.
        if( position >= getData().size() ) {
            return super.getItemViewType(position);
        }
        return getData().get( position ) instanceof RankingSeparator ? SEPARATOR : USER;
    }

    @Override
    public BaseRecyclerViewHolder onCreateDataItemViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        final View itemView;
        switch( viewType ) {
            case USER :
            {
                itemView = layoutInflater.inflate(R.layout.item_user_ranking_view, parent, false);
                return new ItemViewHolder(itemView , getContext());
            }
            case SEPARATOR : {
                itemView = layoutInflater.inflate(R.layout.item_user_ranking_separator_view , parent , false );
                return new SeparatorViewHolder( itemView );
            }
        }
        return null;
    }

    @Override
    public void onBindDataItemViewHolder(final BaseRecyclerViewHolder fwdHolder, final int position) {
        // This uses the same instanceof test as getItemViewType, so each holder cast matches the
        // holder created for that position's type.
        if( getData().get( position ) instanceof RankingSeparator ) {
            onBindSeparator((SeparatorViewHolder) fwdHolder, position);
        } else {
            onBindItem((ItemViewHolder) fwdHolder, position);
        }
    }

    private void onBindSeparator(SeparatorViewHolder holder, int position) {
        // Clears any listener so tapping a separator does nothing.
        holder.itemView.setOnClickListener( null );
    }

    protected void onBindItem( final ItemViewHolder holder , final int position ) {
        // The entry's getData() must be a UserPreview, or this cast fails.
        final UserPreview user = (UserPreview) getData().get(position).getData();
        GlideUtils.loadImage(getContext(), UIUtils.getThumbnailImageUrl(user.picture), user.getThumbnailPlaceHolderResId(), holder.mAvatar);
        // Only the entry whose id equals the logged-in user's id gets the red 3dp border;
        // User.getLoggedUser() must return a user here, or reading its id throws.
        setAvatarCircleBorder(holder.mAvatar , user.id == User.getLoggedUser().id, getContext());

        holder.mTitleTextView.setText( user.getAuthorFullName() );
        // Each visibility is set in both branches because holders are recycled and would otherwise
        // keep the previous row's state.
        if (!TextUtils.isEmpty(user.countryFlag)) {
            holder.mFlagIcon.setVisibility( View.VISIBLE );
            GlideUtils.loadImage(getContext(), user.countryFlag, holder.mFlagIcon);
        } else {
            holder.mFlagIcon.setVisibility( View.GONE );
        }
        if (!user.isUnknown()) {
            holder.mGenderIcon.setImageResource(user.getData().getGender().getGenderResId());
            holder.mGenderIcon.setVisibility(View.VISIBLE);
            holder.mSubTitleTextView.setVisibility(View.VISIBLE);
        } else {
            holder.mGenderIcon.setVisibility(View.GONE);
            holder.mSubTitleTextView.setVisibility(View.GONE);
        }
        // Runs last, after the common fields, so an override can replace anything set above.
        bindSpecificData( holder , position );
    }

    /**
     * This is the overridable part of the row. The subtitle is the age followed by an em dash when
     * age is non-empty, then the badge count and its lower-cased plural label; with no age and 3
     * badges it starts with "3 ".
     */
    protected void bindSpecificData(final ItemViewHolder holder , final int position ) {
        final UserPreview user = (UserPreview) getData().get(position).getData();
        // ranking
        setRankingTextValue(holder.mRankingTextView, HelpUtils.toInt(user.rank) , getContext() );
        setRankingTextColor( holder.mRankingTextView , user.id == User.getLoggedUser().id , getContext( ) );
        // score
        holder.mScoreTextView.setText(StringUtils.toStringQuantityIndex(user.nbPoints));
        // sub title
        holder.mSubTitleTextView.setText(((!TextUtils.isEmpty(user.age) ? user.age + " \u2014 ": "") + user.nbBadges + " " + getContext().getResources().getQuantityString(R.plurals.nb_badges, user.nbBadges).toLowerCase()));
        // The listener is read at click time and must be an ItemUserAdapter.ItemUserListener, or
        // the cast fails.
        holder.itemView.setOnClickListener(view -> {
            if( getListener() != null ) {
                ((ItemUserAdapter.ItemUserListener)getListener( )).showUser(user);
            }
        });
    }

    public static class SeparatorViewHolder extends BaseRecyclerViewHolder {
        SeparatorViewHolder( View rootView ) {
            super( rootView );
        }

        @Override
        public void onClearHolder(Context context) {

        }
    }

    /**
     * Adds the ranking and score views to the base user holder. The subtitle starts visible and
     * onBindItem may hide it.
     */
    public static class ItemViewHolder extends ItemUserAdapter.ViewHolder {
        public FrameLayout          mRootLayout;
        public View                 mVideoInfo;

        public AppCompatTextView    mRankingTextView;
        public AppCompatTextView    mScoreTextView;

        ItemViewHolder( View rootView  , Context context) {
            super( rootView );
            mRootLayout          = rootView.findViewById(R.id.root);
            mVideoInfo           = rootView.findViewById(R.id.video);

            mRankingTextView     = rootView.findViewById(R.id.ranking);
            mScoreTextView       = rootView.findViewById(R.id.score);

            mSubTitleTextView.setVisibility( View.VISIBLE );
        }

        @Override
        public void onClearHolder(Context context) {
        }
    }

    /**
     * Highlighted avatars get a red 3dp border; the others get the default border colour at 1dp.
     */
    public static void setAvatarCircleBorder( CircleImageView avatar , boolean userLoggedIn , Context context) {
        avatar.setBorderColor( ContextCompat.getColor( context , userLoggedIn ? R.color.red : R.color.circle_image_border ) );
        avatar.setBorderWidth(UIUtils.getDpAsPixels( userLoggedIn ? 3 : 1 ) );
    }

    public static void setRankingTextValue(TextView ranking, int value , Context context) {
        // Values above 99999 use the small text size, so 100000 is small and 99999 is medium. Zero
        // or negative ranks are shown as "-".
        ranking.setTextSize(TypedValue.COMPLEX_UNIT_PX , context.getResources().getDimension( value > 99999 ? R.dimen.text_size_small : R.dimen.text_size_medium ));
        ranking.setText(value <= 0 ? "-" : String.valueOf(value));
    }

    public static void setRankingTextColor( TextView ranking, boolean userLoggedIn , Context context ) {
        ranking.setTextColor(ContextCompat.getColor( context , userLoggedIn ? R.color.red : R.color.text_3_color));
    }
}
