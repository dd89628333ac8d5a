/*
 * Shows one news feed item and its comments in a single list. Once the item is known it becomes
 * the header at adapter position 0, bound by the static helpers of ItemNewsFeedAdapter, and each
 * comment follows at its data index plus one. Comment rows use two view types, chosen by whether
 * the comment carries a previousCommentsUrl: a load-more row or a full comment row. Every click
 * goes to the shared ItemNewsFeedListener with the adapter position and the item id.
 * updateHeaderViewItem is called again when the item is loaded or edited.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.R;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.newsfeed.NewsFeed;
import com.nornetia.model.newsfeed.NewsFeedComment;
import com.nornetia.model.newsfeed.NewsFeedContentAds;
import com.nornetia.model.newsfeed.NewsFeedContentPost;
import com.nornetia.model.user.UserPreview;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;
import com.nornetia.ui.widget.mention.AuthorMentionSpanFactory;
import com.nornetia.ui.widget.mention.MentionsEllipsizeTextView;
import com.nornetia.util.UIUtils;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Details of a news feed item: the item itself as the header of the list (position 0), then its
 * comments. A comment shows its author, message with mentions, date, likes, and the reply and
 * overflow actions; a "previous comments" row loads the older ones.
 */
public class ItemNewsFeedCommentAdapter extends HFRecyclerViewAdapter<NewsFeedComment, BaseRecyclerViewHolder> {

    /**
     * Comment view types; the load-more row is told apart only by a non-empty previousCommentsUrl.
     */
    private static final int TYPE_COMMENT = 0;
    private static final int TYPE_PREVIOUS_COMMENTS = 1;

    /**
     * Position of the item in the list it was opened from, passed to the header binding helpers
     * instead of its position here.
     */
    private final int mItemPosition;
    /**
     * The comment with this id is drawn selected; null highlights none.
     */
    private final String mCommentIdToRead;
    /**
     * 10 dp converted to pixels once and handed to the header binding.
     */
    private final int mContainerPaddingTop;
    private NewsFeed mNewsFeed;
    /**
     * Parent of the header, saved when its holder is created and passed to the binding helpers; it
     * stays null until then.
     */
    private ViewGroup mViewGroup;

    /**
     * @param itemPosition    position of the news feed item in the list it was opened from
     * @param newsFeed        the news feed item, null until it is loaded
     * @param commentIdToRead id of the comment to highlight, may be null
     */
    public ItemNewsFeedCommentAdapter(long uniqueId, Context context, ArrayList<NewsFeedComment> comments,
                                      ItemNewsFeedAdapter.ItemNewsFeedListener listener, int itemPosition,
                                      NewsFeed newsFeed, String commentIdToRead) {
        super(uniqueId, context);
        mItemPosition = itemPosition;
        mCommentIdToRead = commentIdToRead;
        mContainerPaddingTop = UIUtils.getDpAsPixels(10);
        setData(comments);
        setListener(listener);
        // With a null item no header is added yet; a later call with the loaded item adds it.
        updateHeaderViewItem(newsFeed);
    }

    private ItemNewsFeedAdapter.ItemNewsFeedListener getNewsFeedListener() {
        return (ItemNewsFeedAdapter.ItemNewsFeedListener) getListener();
    }

    /**
     * Shows the news feed item as the header, once it is known.
     */
    public void updateHeaderViewItem(NewsFeed newsFeed) {
        // The first non-null item adds the header, and later ones only rebind position 0. A null
        // item adds nothing, and an existing header stays as it was drawn because the header bind
        // skips a null item.
        mNewsFeed = newsFeed;
        if (mNewsFeed != null) {
            if (!hasHeaderView()) {
                setHeaderView(R.layout.item_newsfeed_view, null, null, true);
            } else {
                notifyItemChanged(0);
            }
        }
    }

    /**
     * The message of the news feed item was edited.
     */
    public void updateHeaderViewItem(String newsFeedId, String message) {
        // Only the item with the same id is changed. For a post or an ads item the message is
        // replaced in place; any other content is left as it is. The header is rebound in every
        // matching case.
        if (mNewsFeed != null && mNewsFeed.id != null && mNewsFeed.id.equals(newsFeedId)) {
            if (mNewsFeed.content instanceof NewsFeedContentPost) {
                ((NewsFeedContentPost) mNewsFeed.content).message = message;
            } else if (mNewsFeed.content instanceof NewsFeedContentAds) {
                ((NewsFeedContentAds) mNewsFeed.content).message = message;
            }
            notifyItemChanged(0);
        }
    }

    @Override
    BaseRecyclerViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        // Kept for onBindViewHolder, which runs after this creation, so the header binding has its
        // parent.
        mViewGroup = parent;
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_newsfeed_view, parent, false);
        return new ItemNewsFeedAdapter.NewsFeedViewHolder(getContext(), view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 0 is the header only when one was added; otherwise it is the first comment and
        // goes to the base class.
        if (position == 0 && hasHeaderView()) {
            if (mNewsFeed != null && holder instanceof ItemNewsFeedAdapter.NewsFeedViewHolder) {
                ItemNewsFeedAdapter.NewsFeedViewHolder newsFeedHolder = (ItemNewsFeedAdapter.NewsFeedViewHolder) holder;
                // Ads items use their own binding helper; every other content uses the standard
                // one.
                if (mNewsFeed.content instanceof NewsFeedContentAds) {
                    ItemNewsFeedAdapter.onBindAdsNewsFeed(newsFeedHolder, mItemPosition, mNewsFeed, mContainerPaddingTop, true, getContext(), mViewGroup, getNewsFeedListener());
                } else {
                    ItemNewsFeedAdapter.onBindStdNewsFeed(newsFeedHolder, mItemPosition, mNewsFeed, mContainerPaddingTop, true, getContext(), mViewGroup, getNewsFeedListener());
                }
            }
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = super.getItemViewType(position);
        // A base type of 0 is treated as a data row and refined into a comment or load-more type.
        // The adapter position is mapped back to the data index: with a header, adapter position 3
        // is comment 2.
        if (type == 0) {
            NewsFeedComment comment = getData().get(position - (hasHeaderView() ? 1 : 0));
            return !TextUtils.isEmpty(comment.previousCommentsUrl) ? TYPE_PREVIOUS_COMMENTS : TYPE_COMMENT;
        }
        return type;
    }

    @Override
    protected BaseRecyclerViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_PREVIOUS_COMMENTS) {
            return new PreviousCommentsViewHolder(inflater.inflate(R.layout.item_newsfeed_previous_comments_view, parent, false));
        }
        return new CommentViewHolder(inflater.inflate(R.layout.item_newsfeed_comment_view, parent, false));
    }

    @Override
    protected void onBindDataItemViewHolder(BaseRecyclerViewHolder viewHolder, int position) {
        final NewsFeedComment comment = getData().get(position);
        // The data index is shifted back to the adapter position for the listener: with a header,
        // comment 2 is reported as position 3.
        final int adapterPosition = position + (hasHeaderView() ? 1 : 0);
        final ItemNewsFeedAdapter.ItemNewsFeedListener listener = getNewsFeedListener();
        // Null while the item is unknown; clicks then pass a null id.
        final String newsFeedId = mNewsFeed != null ? mNewsFeed.id : null;

        if (viewHolder instanceof PreviousCommentsViewHolder) {
            PreviousCommentsViewHolder holder = (PreviousCommentsViewHolder) viewHolder;
            // While older comments load, the progress replaces the title; INVISIBLE keeps the row
            // height.
            holder.mProgressView.setVisibility(comment.isLoadingStateInProgress ? View.VISIBLE : View.GONE);
            holder.mTitleTextView.setVisibility(comment.isLoadingStateInProgress ? View.INVISIBLE : View.VISIBLE);
            holder.itemView.setOnClickListener(v -> {
                // Clicks during loading are ignored, so a second load is not started while one
                // runs.
                if (listener != null && !comment.isLoadingStateInProgress) {
                    listener.loadingPreviousNewsFeedComment(adapterPosition, newsFeedId);
                }
            });
            // A load-more row has no comment content to bind.
            return;
        }

        CommentViewHolder holder = (CommentViewHolder) viewHolder;
        // Without an author, the avatar gets the default thumbnail and the name is cleared, so a
        // recycled row shows nothing of the previous comment.
        if (comment.author != null) {
            GlideUtils.loadImage(getContext(), comment.author.getThumbnailImageUrl(), comment.author.getThumbnailPlaceHolderResId(), holder.mAvatar);
            holder.mNameTextView.setText(comment.author.getAuthorFullName());
        } else {
            holder.mAvatar.setImageResource(R.drawable.default_background_thumbnail);
            holder.mNameTextView.setText(null);
        }
        // Avatar and name share this listener; an author that is neither a user nor a club opens
        // nothing.
        View.OnClickListener showAuthor = v -> {
            if (listener != null) {
                if (comment.author instanceof UserPreview) {
                    listener.showUserProfile((UserPreview) comment.author);
                } else if (comment.author instanceof ClubPreview) {
                    listener.showClubProfil((ClubPreview) comment.author);
                }
            }
        };
        holder.mAvatar.setOnClickListener(showAuthor);
        holder.mNameTextView.setOnClickListener(showAuthor);

        // Tapping a mention opens the mentioned user or club; other mention types and null are
        // ignored.
        holder.mMessageTextView.setListener(mentionable -> {
            if (mentionable != null && listener != null) {
                if (mentionable instanceof UserPreview) {
                    listener.showUserProfile((UserPreview) mentionable);
                } else if (mentionable instanceof ClubPreview) {
                    listener.showClubProfil((ClubPreview) mentionable);
                }
            }
        });
        // Expanding records isExpand on the comment, so the message stays expanded when the row is
        // bound again.
        holder.mMessageTextView.setOnMoreListener(textView -> {
            comment.isExpand = true;
            textView.setTagsText(comment.message, true, false);
        });
        holder.mMessageTextView.setTagsText(comment.message, comment.isExpand, false);

        holder.mDateTextView.setText(comment.timetag != null ? TimeUnits.dateToDDMMMM(comment.timetag) : null);
        // The highlight uses the row's selected state; only the comment whose id equals
        // mCommentIdToRead is selected.
        holder.itemView.setSelected(mCommentIdToRead != null && mCommentIdToRead.equals(comment.id));
        // A comment being sent has no id on the server yet: no action on it
        boolean isSent = !comment.isFakeItem && !NewsFeedComment.TEMP_COMMENT_ID.equals(comment.id);
        // INVISIBLE rather than GONE keeps the actions' space, so the row height does not change
        // when they appear.
        holder.mActionsLayout.setVisibility(isSent ? View.VISIBLE : View.INVISIBLE);

        holder.mLikeButton.setSelected(comment.like);
        // The listener gets the new like state and the count after the toggle, never below zero.
        // Liked with 5 likes sends false and 4; not liked with 0 sends true and 1; liked with 0
        // sends false and 0. The row itself is not changed here.
        holder.mLikeButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.setLikeNewsFeedComment(adapterPosition, newsFeedId, comment, !comment.like,
                        Math.max(0, comment.nbLikes + (comment.like ? -1 : 1)));
            }
        });
        // Zero likes shows no number, and a tap on the count then does nothing.
        holder.mNbLikesTextView.setText(comment.nbLikes > 0 ? String.valueOf(comment.nbLikes) : null);
        holder.mNbLikesTextView.setOnClickListener(v -> {
            if (listener != null && comment.nbLikes > 0) {
                listener.showNewsFeedCommentInteractionDetails(adapterPosition, newsFeedId, comment);
            }
        });
        // Reply is offered while the item is unknown; once the item is known, only when it allows
        // comments.
        holder.mReplyButton.setVisibility(mNewsFeed == null || mNewsFeed.canComment ? View.VISIBLE : View.GONE);
        holder.mReplyButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.replyCommentNewsFeed(adapterPosition, newsFeedId, comment);
            }
        });
        holder.mOverflowButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.showCommentOverflowMenu(adapterPosition, comment);
            }
        });
    }

    /**
     * Holds the views of one full comment row; the mention span factory is set once, when the
     * holder is made.
     */
    static class CommentViewHolder extends BaseRecyclerViewHolder {

        CircleImageView mAvatar;
        AppCompatTextView mNameTextView;
        MentionsEllipsizeTextView mMessageTextView;
        AppCompatTextView mDateTextView;
        View mActionsLayout;
        View mLikeButton;
        AppCompatTextView mNbLikesTextView;
        View mReplyButton;
        View mOverflowButton;

        CommentViewHolder(@NonNull View v) {
            super(v);
            mAvatar = v.findViewById(R.id.avatar);
            mNameTextView = v.findViewById(R.id.name);
            mMessageTextView = v.findViewById(R.id.message);
            mDateTextView = v.findViewById(R.id.date);
            mActionsLayout = v.findViewById(R.id.actions_layout);
            mLikeButton = v.findViewById(R.id.like_button);
            mNbLikesTextView = v.findViewById(R.id.nb_likes);
            mReplyButton = v.findViewById(R.id.reply_button);
            mOverflowButton = v.findViewById(R.id.overflow);
            mMessageTextView.setSpanFactory(new AuthorMentionSpanFactory());
        }

        /**
         * Detaches the click and mention listeners set on bind, so the holder keeps no link to the
         * old comment or listener.
         */
        @Override
        public void onClearHolder(Context context) {
            mAvatar.setOnClickListener(null);
            mNameTextView.setOnClickListener(null);
            mLikeButton.setOnClickListener(null);
            mNbLikesTextView.setOnClickListener(null);
            mReplyButton.setOnClickListener(null);
            mOverflowButton.setOnClickListener(null);
            mMessageTextView.setListener(null);
        }
    }

    /**
     * Holds the load-more row: a title and a progress view that are swapped while loading.
     */
    static class PreviousCommentsViewHolder extends BaseRecyclerViewHolder {

        AppCompatTextView mTitleTextView;
        View mProgressView;

        PreviousCommentsViewHolder(@NonNull View v) {
            super(v);
            mTitleTextView = v.findViewById(R.id.title);
            mProgressView = v.findViewById(R.id.progress);
        }

        @Override
        public void onClearHolder(Context context) {
            itemView.setOnClickListener(null);
        }
    }
}
