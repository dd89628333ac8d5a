/*
 * Binds a mixed news feed into RecyclerView rows. Each NewsFeed item takes one of three paths: an
 * unknown type gets a fixed prompt that calls HelpUtils.openAppOnGooglePlay, an ad goes to
 * onBindAdsNewsFeed, and anything else goes to onBindStdNewsFeed. Standard and ad rows share one
 * NewsFeedViewHolder whose content container gains a sub-view for each content kind the first time
 * that kind is bound there; sub-views are kept, and setContentsVisibility shows only the current
 * one. Taps never navigate directly; they call an ItemNewsFeedListener after a null check. Like
 * toggles, expanded text and pager pages are written back into the NewsFeed model so a rebind
 * restores them.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.nornetia.R;
import com.nornetia.model.Author;
import com.nornetia.model.Badge;
import com.nornetia.model.Image;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.activity.ActivityType;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.newsfeed.Emoji;
import com.nornetia.model.newsfeed.NewsFeed;
import com.nornetia.model.newsfeed.NewsFeedComment;
import com.nornetia.model.newsfeed.NewsFeedContentAds;
import com.nornetia.model.newsfeed.NewsFeedContentAdsAthletes;
import com.nornetia.model.newsfeed.NewsFeedContentAdsBrand;
import com.nornetia.model.newsfeed.NewsFeedContentAdsClubSponsorship;
import com.nornetia.model.newsfeed.NewsFeedContentAdsClubs;
import com.nornetia.model.newsfeed.NewsFeedContentAdsProducts;
import com.nornetia.model.newsfeed.NewsFeedContentAdsProgram;
import com.nornetia.model.newsfeed.NewsFeedContentAdsRecipe;
import com.nornetia.model.newsfeed.NewsFeedContentAdsWorkout;
import com.nornetia.model.newsfeed.NewsFeedContentBadge;
import com.nornetia.model.newsfeed.NewsFeedContentBlog;
import com.nornetia.model.newsfeed.NewsFeedContentNewNutritionPlan;
import com.nornetia.model.newsfeed.NewsFeedContentNewProgram;
import com.nornetia.model.newsfeed.NewsFeedContentNewWorkout;
import com.nornetia.model.newsfeed.NewsFeedContentNoFriends;
import com.nornetia.model.newsfeed.NewsFeedContentPost;
import com.nornetia.model.newsfeed.NewsFeedContentPremium;
import com.nornetia.model.newsfeed.NewsFeedContentRanking;
import com.nornetia.model.newsfeed.NewsFeedContentRecipe;
import com.nornetia.model.newsfeed.NewsFeedContentReminderTraining;
import com.nornetia.model.newsfeed.NewsFeedContentStartOnApp;
import com.nornetia.model.newsfeed.NewsFeedContentTraining;
import com.nornetia.model.newsfeed.NewsFeedContentUnknown;
import com.nornetia.model.newsfeed.NewsFeedContentUserNutritionPlan;
import com.nornetia.model.newsfeed.NewsFeedContentUserProgram;
import com.nornetia.model.newsfeed.NewsFeedContentUserWorkout;
import com.nornetia.model.newsfeed.NewsFeedContentWod;
import com.nornetia.model.nutrition.ProductPreview;
import com.nornetia.model.nutritionplan.NutritionPlanPreview;
import com.nornetia.model.program.ProgramPreview;
import com.nornetia.model.recipe.RecipePreview;
import com.nornetia.model.training.TrainingPreview;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserPreview;
import com.nornetia.model.workout.WorkoutPreview;
import com.nornetia.ui.adapter.generic.ItemGenericAdapter;
import com.nornetia.ui.newsfeed.NewsFeedContentRankingUserItemView;
import com.nornetia.ui.training.TrainingCondensedResumeView;
import com.nornetia.ui.util.ClickableString;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.ui.util.LinkTouchMovementMethod;
import com.nornetia.ui.widget.IconView;
import com.nornetia.ui.widget.LikeButtonView;
import com.nornetia.ui.widget.PagerInstagramIndicator;
import com.nornetia.ui.widget.ToggleButtonView;
import com.nornetia.ui.widget.hashtaghelper.HashTagHelper;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;
import com.nornetia.ui.widget.list.SmoothScrollLinearLayoutManager;
import com.nornetia.ui.widget.list.decoration.HSpacesItemDecoration;
import com.nornetia.ui.widget.mention.AuthorMentionSpanFactory;
import com.nornetia.ui.widget.mention.MentionsEllipsizeTextView;
import com.nornetia.ui.widget.mention.NewsFeedCommentPreviewMentionSpanFactory;
import com.nornetia.util.ColorUtils;
import com.nornetia.util.CompatUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.StartOnAppUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.TimeUtils;
import com.nornetia.util.UIUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import org.joda.time.DateTime;

/**
 * The bind helpers are public static and take every input as a parameter. The instance methods
 * only pass them the adapter's data item, the listener cast to ItemNewsFeedListener, the padding,
 * the details flag and mViewGroup.
 */
public class ItemNewsFeedAdapter extends HFRecyclerViewAdapter<NewsFeed, BaseRecyclerViewHolder> {
    /**
     * True on the single-entry details screen. There, overflow menus stay hidden, the row root
     * gets no details click, messages are forced expanded, comment previews are hidden and picture
     * taps open the photo viewer instead of the details.
     */
    private final boolean mIsFromDetails;

    /**
     * Top padding in pixels (10dp) for the content container when a message is shown. The standard
     * binder falls back to the holder's keyline value only when this is 0 or less, and several ad
     * kinds replace it with 0.
     */
    private final int mContainerPaddingTop;

    /**
     * Parent of the last created holder, used as the inflation parent for content sub-views that
     * binders add lazily. It is null until the first holder is created.
     */
    private ViewGroup mViewGroup;

    /**
     * The listener is cast to ItemNewsFeedListener on every bind, so it must implement that
     * interface or be null.
     */
    public ItemNewsFeedAdapter(long uniqueId, Context context, ArrayList<NewsFeed> data, boolean isFromDetails, ItemNewsFeedListener listener) {
        super(uniqueId, context);
        setData(data);
        setListener(listener);
        mIsFromDetails = isFromDetails;
        mContainerPaddingTop = UIUtils.getDpAsPixels(10);
    }

    @Override
    protected boolean isUnknownType(int position) {
        // Routing depends only on the content class. A null content is not unknown: it goes to the
        // standard binder, which hides the content container.
        return getData().get(position).content instanceof NewsFeedContentUnknown;
    }

    @Override
    public void onBindUnknownDataItemViewHolder(BaseRecyclerViewHolder holder, int position) {
        // The cast requires that holders for unknown items come from onCreateUnknownViewHolder.
        // Title and body are fixed strings and don't depend on the item.
        UnknownNewsFeedViewHolder unknownHolder = (UnknownNewsFeedViewHolder) holder;

        unknownHolder.mTitleTextView.setText(getContext().getString(R.string.news_feed_item_unknown_title));

        unknownHolder.mBodyTextView.setText(getContext().getString(R.string.news_feed_item_unknown_body));

        // The tap calls HelpUtils.openAppOnGooglePlay(false) directly; the listener is not
        // involved.
        unknownHolder.mRootLayout.setOnClickListener(view -> HelpUtils.openAppOnGooglePlay(false));
    }

    @Override
    public void onBindDataItemViewHolder(BaseRecyclerViewHolder holder, int position) {
        NewsFeed item = getData().get(position);

        // Ads are checked first. Every NewsFeedContentAds instance goes to the ads binder, and
        // everything else, null content included, goes to the standard one.
        if (item.content instanceof NewsFeedContentAds) {
            // The NewsFeedViewHolder cast requires that every known row was created by
            // onCreateDataItemViewHolder.
            onBindAdsNewsFeed((NewsFeedViewHolder) holder, position, item, mContainerPaddingTop, mIsFromDetails, getContext(), mViewGroup, (ItemNewsFeedListener) getListener());
        } else {
            onBindStdNewsFeed((NewsFeedViewHolder) holder, position, item, mContainerPaddingTop, mIsFromDetails, getContext(), mViewGroup, (ItemNewsFeedListener) getListener());
        }
    }

    @Override
    protected void onClearAdapter(BaseRecyclerViewHolder holder, Context context) {
        // For a NewsFeedViewHolder this releases the hashtag helpers and pager listeners held by
        // its views; for an unknown holder it does nothing.
        holder.onClearHolder(context);
    }

    /**
     * True when the entry may offer its overflow menu. The first clause passes for any of:
     * isUserLoggedPost, isBrandPost, isNewsFeedClubPost, isUserLoggedClubMembership,
     * isUserLoggedClubManagerOrCoach, or a UserPreview author that is either on a user post or not
     * blocked. The second clause passes if the entry is not flagged isUserNornetiaPost; if it is,
     * the logged user must be isNornetia. Example: a blocked UserPreview author on a non-user post
     * with no other flag gives false. A null entry gives false.
     */
    public static boolean isOverflowMenuEnable(NewsFeed newsFeed) {
        return newsFeed != null &&
                (newsFeed.isUserLoggedPost() ||
                        newsFeed.isBrandPost() ||
                        (newsFeed.author instanceof UserPreview && (newsFeed.isNewsFeedUserPost() || !((UserPreview) newsFeed.author).blocked)) ||
                        newsFeed.isNewsFeedClubPost() ||
                        newsFeed.isUserLoggedClubMembership() ||
                        newsFeed.isUserLoggedClubManagerOrCoach()) &&
                (!newsFeed.isUserNornetiaPost() || User.getLoggedUser().isNornetia());
    }

    /**
     * Picks the moment shown in the date line. Bodybuilding, cross, video-class and live trainings
     * use startedAt plus the duration in seconds, or createdAt when startedAt is null; startedAt
     * 10:00 with duration 3600 gives 11:00. Other trainings use datetime plus duration when
     * datetime is set. Non-training content always uses createdAt.
     */
    private static DateTime getFinalDate(NewsFeed newsFeed) {
        if (newsFeed.content instanceof NewsFeedContentTraining) {
            if (((NewsFeedContentTraining) newsFeed.content).training.isBodyBuildingTraining() || ((NewsFeedContentTraining) newsFeed.content).training.isCrossTraining() || ((NewsFeedContentTraining) newsFeed.content).training.isVideoClass() || ((NewsFeedContentTraining) newsFeed.content).training.isLive()) {
                return ((NewsFeedContentTraining) newsFeed.content).training.startedAt != null ?
                        ((NewsFeedContentTraining) newsFeed.content).training.startedAt.plusSeconds(HelpUtils.toInt(((NewsFeedContentTraining) newsFeed.content).training.duration)) :
                        newsFeed.createdAt;
            } else {
                if (((NewsFeedContentTraining) newsFeed.content).training.datetime != null) {
                    return ((NewsFeedContentTraining) newsFeed.content).training.datetime.plusSeconds(HelpUtils.toInt(((NewsFeedContentTraining) newsFeed.content).training.duration));
                } else {
                    // Without datetime, getDateTime() plus the duration gives the end time; the
                    // duration is converted with HelpUtils.toInt.
                    DateTime cal = ((NewsFeedContentTraining) newsFeed.content).training.getDateTime().plusSeconds(HelpUtils.toInt(((NewsFeedContentTraining) newsFeed.content).training.duration));
                    // If that end falls on the same day as createdAt (per TimeUtils.isSameDay),
                    // the entry's own timestamp is shown instead; only an end on another day is
                    // shown as computed.
                    if (TimeUtils.isSameDay(cal, newsFeed.createdAt)) {
                        return newsFeed.createdAt;
                    } else {
                        return cal;
                    }
                }
            }
        } else {
            return newsFeed.createdAt;
        }
    }

    /**
     * Binds a non-ad entry. The header, overflow, share, like and comment parts are set first.
     * Then one branch per content class fills its content sub-view and sets the message, padding
     * and visibility flags. Finally the message view is shown or hidden from the collected
     * message. Each view state is set on every call because the holder may still carry state from
     * a different item.
     */
    public static void onBindStdNewsFeed(NewsFeedViewHolder holder, int adapterPosition, NewsFeed item, int containerPaddingTop, boolean isFromDetails, Context context, ViewGroup viewGroup, ItemNewsFeedListener listener) {
        // The ads binder switches the two headers the other way, so a recycled holder must be
        // reset here. The row indicator starts hidden, and the picture binders turn it back on for
        // multi-picture entries.
        holder.mCondensedHeaderView.setVisibility(View.GONE);

        holder.mStdHeaderView.setVisibility(View.VISIBLE);

        holder.mViewPagerIndicator.setVisibility(View.GONE);

        // Bottom padding is 8dp by default; card-style contents raise it to 12dp and promo cards
        // set it to 0.
        int contentPaddingBottom = UIUtils.getDpAsPixels(8);

        // Stays null for kinds with no message, such as blog, so the message view is hidden at the
        // end.
        String message = null;

        // For WOD and the three new-content kinds the date line shows the content's title. Other
        // kinds show getFinalDate formatted by TimeUnits.timeTagToString.
        String date = item.content instanceof NewsFeedContentWod ? ((NewsFeedContentWod) item.content).title :
                item.content instanceof NewsFeedContentNewProgram ? ((NewsFeedContentNewProgram) item.content).title :
                        item.content instanceof NewsFeedContentNewNutritionPlan ? ((NewsFeedContentNewNutritionPlan) item.content).title :
                                item.content instanceof NewsFeedContentNewWorkout ? ((NewsFeedContentNewWorkout) item.content).title :
                                        TimeUnits.timeTagToString(getFinalDate(item));

        holder.mDateTextView.setText(date);

        // WOD entries and entries without an author show the app name and the company drawable.
        // The promo kinds in the next branch hide their header further down, so no avatar is
        // loaded for them; a null content also skips the load.
        if (item.content instanceof NewsFeedContentWod || item.author == null) {
            formatNameWithEmoji(null, null, holder.mAuthorNameTextView, listener, context);
            GlideUtils.loadImage(context, R.drawable.ic_company, -1, holder.mImageView);
        } else if (item.content == null || item.content instanceof NewsFeedContentNoFriends || item.content instanceof NewsFeedContentPremium || item.content instanceof NewsFeedContentRanking || item.content instanceof NewsFeedContentStartOnApp || item.content instanceof NewsFeedContentReminderTraining) {
            // DO NOTHING
        } else {
            GlideUtils.loadImage(context, item.author.getThumbnailImageUrl(), item.author.getThumbnailPlaceHolderResId(), holder.mImageView);
        }

        // Avatar taps route by author class. Other Author types and a null author do nothing.
        holder.mImageLayout.setOnClickListener(view -> {
            if (listener != null && item.author != null) {
                if (item.author instanceof UserPreview) {
                    listener.showUserProfile((UserPreview) item.author);
                } else if (item.author instanceof ClubPreview) {
                    listener.showClubProfil((ClubPreview) item.author);
                }
            }
        });

        // The overflow button is shown and wired only outside details and when
        // isOverflowMenuEnable allows it. Passing null clears a listener left by a previous item.
        boolean isUserAllowed = !isFromDetails && isOverflowMenuEnable(item);

        holder.mOverflowButton.setVisibility(isUserAllowed ? View.VISIBLE : View.GONE);

        holder.mOverflowButton.setOnClickListener(isUserAllowed ? view -> {
            if (listener != null) {
                listener.showPopupMenu(item, adapterPosition);
            }
        } : null);

        // Only the listener is set here. The view's visibility is left unchanged, and the holder
        // constructor starts it hidden.
        holder.mSharingButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.shareNewsFeed(adapterPosition);
            }
        });

        // Likes and comments are bound for every standard entry, including kinds whose footer is
        // hidden further down.
        refreshLikeAndComment(holder, adapterPosition, item, isFromDetails, context, viewGroup, listener);

        // Outside details, tapping the row opens the details for this position. The picture
        // pager's tap handler relies on this listener through mRootLayout.callOnClick().
        if (!isFromDetails) {
            holder.mRootLayout.setOnClickListener(view -> {
                if (listener != null) {
                    listener.showNewsFeedDetails(adapterPosition, item, null, false, false);
                }
            });
        }

        // Defaults for most kinds: footer and header visible, message treated as HTML, no mention
        // listener. Each branch overrides what differs. Only training and post set
        // hasClickableMessage, which switches rendering to setTagsText with mention handling.
        boolean refreshFooterVisibility = true;
        boolean refreshHeaderVisibility = true;
        boolean isContentHtml = true;
        boolean hasClickableMessage = false;

        if (item.content != null) {
            // Training is tested before the post branch. Its message and emoji are read through a
            // NewsFeedContentPost cast, so training content must be a NewsFeedContentPost, and
            // moving the post branch first would catch trainings there.
            if (item.content instanceof NewsFeedContentTraining) {
                message = ((NewsFeedContentPost) item.content).message;

                // FORMAT AUTHOR NAME
                formatNameWithEmoji(item.author, ((NewsFeedContentPost) item.content).emoji, holder.mAuthorNameTextView, listener, context);

                // CONTENT
                refreshTrainingContent(viewGroup, holder, (NewsFeedContentTraining) item.content, TextUtils.isEmpty(message), isFromDetails, listener, context);

                // The whole training card and its details button both open the training. The
                // author is cast to UserPreview, so training entries need a user author.
                holder.mContentTrainingViewHolder.mRootView.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.showTraining((UserPreview) item.author, ((NewsFeedContentTraining) item.content).training);
                    }
                });

                holder.mContentTrainingViewHolder.mSeeDetailsButton.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.showTraining((UserPreview) item.author, ((NewsFeedContentTraining) item.content).training);
                    }
                });

                // Training messages are plain text with mentions and hashtags, not HTML.
                isContentHtml = false;

                hasClickableMessage = true;
            } else if (item.content instanceof NewsFeedContentRecipe) {
                // DIVIDER
                contentPaddingBottom = UIUtils.getDpAsPixels(12);
                // Card-style contents (recipe, WOD, nutrition plan, program, workout) use 12dp
                // bottom padding and 10dp top padding. The top padding applies only when a message
                // is shown.
                containerPaddingTop = UIUtils.getDpAsPixels(10);

                // MESSAGE
                message = ((NewsFeedContentRecipe) item.content).message;

                // FORMAT AUTHOR NAME
                formatNameWithEmoji(item.author, null, holder.mAuthorNameTextView, listener, context);

                // CONTENT
                refreshRecipeContent(viewGroup, holder, (NewsFeedContentRecipe) item.content, isFromDetails, listener, context);
            } else if (item.content instanceof NewsFeedContentWod) {
                // DIVIDER
                contentPaddingBottom = UIUtils.getDpAsPixels(12);
                containerPaddingTop = UIUtils.getDpAsPixels(10);

                // MESSAGE
                message = ((NewsFeedContentWod) item.content).message;

                // FORMAT AUTHOR NAME
                formatNameWithEmoji(item.author, null, holder.mAuthorNameTextView, listener, context);

                // CONTENT
                refreshWodContent(viewGroup, holder, (NewsFeedContentWod) item.content, isFromDetails, context);

                // The WOD card opens the workout itself.
                holder.mContentWodViewHolder.mCardView.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.showWod(((NewsFeedContentWod) item.content).workout);
                    }
                });

                // The footer button is made visible on each bind and opens the leaderboard for the
                // same workout.
                holder.mContentWodViewHolder.mFooterButtonView.setVisibility(View.VISIBLE);

                holder.mContentWodViewHolder.mFooterButtonView.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.showWodLeaderBoard(((NewsFeedContentWod) item.content).workout);
                    }
                });
            } else if (item.content instanceof NewsFeedContentUserNutritionPlan) {
                // DIVIDER
                contentPaddingBottom = UIUtils.getDpAsPixels(12);
                containerPaddingTop = UIUtils.getDpAsPixels(10);

                // MESSAGE
                message = ((NewsFeedContentUserNutritionPlan) item.content).message;

                // FORMAT AUTHOR NAME
                formatNameWithEmoji(item.author, null, holder.mAuthorNameTextView, listener, context);

                // CONTENT
                refreshNutritionPlanContent(viewGroup, holder, (NewsFeedContentUserNutritionPlan) item.content, isFromDetails, false, context);

                // The generic item binder received null as its listener argument, so the tap on
                // the plan card comes from this listener.
                holder.mContentNutritionPlanViewHolder.mCardView.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.showNutritionPlan(((NewsFeedContentUserNutritionPlan) item.content).plan);
                    }
                });
            } else if (item.content instanceof NewsFeedContentUserProgram) {
                // DIVIDER
                contentPaddingBottom = UIUtils.getDpAsPixels(12);
                containerPaddingTop = UIUtils.getDpAsPixels(10);

                // MESSAGE
                message = ((NewsFeedContentUserProgram) item.content).message;

                // FORMAT AUTHOR NAME
                formatNameWithEmoji(item.author, null, holder.mAuthorNameTextView, listener, context);

                // CONTENT
                refreshProgramContent(viewGroup, holder, (NewsFeedContentUserProgram) item.content, isFromDetails, false, context);

                holder.mContentProgramViewHolder.mCardView.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.showProgram(((NewsFeedContentUserProgram) item.content).program);
                    }
                });
            } else if (item.content instanceof NewsFeedContentUserWorkout) {
                // DIVIDER
                contentPaddingBottom = UIUtils.getDpAsPixels(12);
                containerPaddingTop = UIUtils.getDpAsPixels(10);

                // MESSAGE
                message = ((NewsFeedContentUserWorkout) item.content).message;

                // FORMAT AUTHOR NAME
                formatNameWithEmoji(item.author, null, holder.mAuthorNameTextView, listener, context);

                // CONTENT
                refreshWorkoutContent(viewGroup, holder, (NewsFeedContentUserWorkout) item.content, isFromDetails, false, context);

                holder.mContentWorkoutViewHolder.mCardView.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.showWorkout(((NewsFeedContentUserWorkout) item.content).workout);
                    }
                });
            } else if (item.content instanceof NewsFeedContentPost) {
                // MESSAGE
                message = ((NewsFeedContentPost) item.content).message;

                // FORMAT AUTHOR NAME
                formatNameWithEmoji(item.author, ((NewsFeedContentPost) item.content).emoji, holder.mAuthorNameTextView, listener, context);

                // CONTENT
                refreshPictureContent(viewGroup, holder, (NewsFeedContentPost) item.content, isFromDetails, listener, context);

                // Posts use the same text handling as trainings: plain text with clickable
                // mentions.
                isContentHtml = false;

                hasClickableMessage = true;
            } else if (item.content instanceof NewsFeedContentBadge) {
                // MESSAGE
                message = ((NewsFeedContentBadge) item.content).content;

                // FORMAT AUTHOR NAME
                formatNameWithEmoji(item.author, null, holder.mAuthorNameTextView, listener, context);

                // CONTENT
                refreshBadgeContent(viewGroup, holder, (NewsFeedContentBadge) item.content, true, isFromDetails, context);

                // The first argument is true when the author's id equals the logged user's id.
                // item.author must be non-null here.
                holder.mContentBadgeViewHolder.mRootView.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.showBadge(item.author.id == User.getLoggedUser().id, ((NewsFeedContentBadge) item.content).getBadge());
                    }
                });

                isContentHtml = true;
            } else if (item.content instanceof NewsFeedContentBlog) {
                // FORMAT AUTHOR NAME
                formatNameWithEmoji(item.author, null, holder.mAuthorNameTextView, listener, context);

                // CONTENT
                refreshBlogContent(viewGroup, holder, (NewsFeedContentBlog) item.content, true, isFromDetails, listener, context);

                // In details the whole blog card opens the URL; refreshBlogContent makes the root
                // clickable in that case. In the list only the action text opens it, and the row
                // tap opens details.
                if (isFromDetails) {
                    holder.mContentBlogViewHolder.mRootView.setClickable(true);
                    holder.mContentBlogViewHolder.mRootView.setOnClickListener(view -> {
                        if (listener != null) {
                            listener.openUrl(((NewsFeedContentBlog) item.content).url, item.author);
                        }
                    });
                } else {
                    holder.mContentBlogViewHolder.mActionTextView.setOnClickListener(view -> {
                        if (listener != null) {
                            listener.openUrl(((NewsFeedContentBlog) item.content).url, item.author);
                        }
                    });
                }
            } else if (item.content instanceof NewsFeedContentReminderTraining) {
                // Promo cards (reminder, start-on-app, no-friends, premium, ranking) hide the
                // header and footer and drop the bottom padding. Each sets the root click itself,
                // including in details.
                refreshFooterVisibility = false;
                refreshHeaderVisibility = false;
                contentPaddingBottom = 0;

                // CONTENT
                refreshReminderTrainingContent(viewGroup, holder, (NewsFeedContentReminderTraining) item.content, context);

                // With an id, the reminder starts that training. Without one it opens today's
                // training diary (date from TimeUnits.dateTimeToDateServer), passing true when
                // trainingsCount is 0.
                holder.mContentReminderTrainingViewHolder.mActionButton.setOnClickListener(view -> {
                    if (listener != null) {
                        if (!TextUtils.isEmpty(((NewsFeedContentReminderTraining) item.content).id)) {
                            listener.startTraining(((NewsFeedContentReminderTraining) item.content).id, ((NewsFeedContentReminderTraining) item.content).message, ((NewsFeedContentReminderTraining) item.content).type);
                        } else {
                            listener.showTrainingDiary(TimeUnits.dateTimeToDateServer(DateTime.now()), ((NewsFeedContentReminderTraining) item.content).trainingsCount == 0);
                        }
                    }
                });

                // Same action as the button, so a tap anywhere on the card behaves the same.
                holder.mRootLayout.setOnClickListener(view -> {
                    if (listener != null) {
                        if (!TextUtils.isEmpty(((NewsFeedContentReminderTraining) item.content).id)) {
                            listener.startTraining(((NewsFeedContentReminderTraining) item.content).id, ((NewsFeedContentReminderTraining) item.content).message, ((NewsFeedContentReminderTraining) item.content).type);
                        } else {
                            listener.showTrainingDiary(TimeUnits.dateTimeToDateServer(DateTime.now()), ((NewsFeedContentReminderTraining) item.content).trainingsCount == 0);
                        }
                    }
                });
            } else if (item.content instanceof NewsFeedContentStartOnApp) {
                refreshFooterVisibility = false;
                refreshHeaderVisibility = false;
                contentPaddingBottom = 0;

                // The step is read once at bind time. The card shows its ordinal plus one, so the
                // first step shows 1, and both click handlers pass this captured step.
                StartOnAppUtils.Step step = StartOnAppUtils.getCurrentStep();

                // CONTENT
                refreshStartOnAppContent(viewGroup, holder, (NewsFeedContentStartOnApp) item.content, step.ordinal() + 1, context);

                holder.mContentStartOnAppViewHolder.mActionButton.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.showStartOnApp(step, (NewsFeedContentStartOnApp) item.content);
                    }
                });

                holder.mRootLayout.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.showStartOnApp(step, (NewsFeedContentStartOnApp) item.content);
                    }
                });
            } else if (item.content instanceof NewsFeedContentNoFriends) {
                refreshFooterVisibility = false;
                refreshHeaderVisibility = false;
                contentPaddingBottom = 0;

                // CONTENT
                refreshNoFriendsContent(viewGroup, holder, (NewsFeedContentNoFriends) item.content, context);

                // The button and the whole card both open friend search.
                holder.mContentNoFriendsViewHolder.mActionButton.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.searchFriend();
                    }
                });

                holder.mRootLayout.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.searchFriend();
                    }
                });
            } else if (item.content instanceof NewsFeedContentPremium) {
                refreshFooterVisibility = false;
                refreshHeaderVisibility = false;
                contentPaddingBottom = 0;

                // CONTENT
                refreshPremiumContent(viewGroup, holder, (NewsFeedContentPremium) item.content, context);

                // The button and the card both open the premium screen.
                holder.mContentPremiumViewHolder.mActionButton.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.showPremium();
                    }
                });

                holder.mRootLayout.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.showPremium();
                    }
                });
            } else if (item.content instanceof NewsFeedContentRanking) {
                refreshFooterVisibility = false;
                refreshHeaderVisibility = false;
                contentPaddingBottom = 0;

                // CONTENT
                refreshRankingContent(viewGroup, holder, (NewsFeedContentRanking) item.content, context);

                // Ranking has no separate button; only the card root opens the ranking.
                holder.mRootLayout.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.showRanking();
                    }
                });
            }

            // Any non-null content shows the container. A null content hides it, leaving only the
            // header, footer and message.
            holder.mContentContainer.setVisibility(View.VISIBLE);
        } else {
            holder.mContentContainer.setVisibility(View.GONE);
        }

        // Header and footer follow the flags set by the branches; both stay visible for null
        // content.
        holder.mFooterView.setVisibility(refreshFooterVisibility ? View.VISIBLE : View.GONE);

        holder.mHeaderView.setVisibility(refreshHeaderVisibility ? View.VISIBLE : View.GONE);

        // With a message, the container's top padding is containerPaddingTop when positive,
        // otherwise the holder's keyline_7 value; the adapter's 10dp therefore wins. Without a
        // message the top padding is 0 and the content sits right under the header.
        if (!TextUtils.isEmpty(message)) {
            holder.mMessageTextView.setVisibility(View.VISIBLE);

            holder.mContentContainer.setPadding(holder.mContentContainer.getPaddingLeft(),
                    containerPaddingTop > 0 ? containerPaddingTop : holder.mContainerPaddingTop,
                    holder.mContentContainer.getPaddingRight(),
                    contentPaddingBottom
            );

            // Non-clickable kinds clear a mention listener left by a previous binding. In the
            // clickable case, any mention that is not a UserPreview is cast to ClubPreview.
            if (!hasClickableMessage) {
                holder.mMessageTextView.setListener(null);
            } else {
                holder.mMessageTextView.setListener(mentionable -> {
                    if (mentionable != null && listener != null) {
                        if (mentionable instanceof UserPreview) {
                            listener.showUserProfile((UserPreview) mentionable);
                        } else {
                            listener.showClubProfil((ClubPreview) mentionable);
                        }
                    }
                });
            }

            // Details force the model's isExpand flag to true before the text is set.
            if (isFromDetails) {
                item.isExpand = true;
            }

            // message and isContentHtml are reassigned above, and the lambda needs effectively
            // final copies.
            String finalMessage = message;
            boolean finalIsContentHtml = isContentHtml;

            // The more handler sets isExpand on the model and redraws through setTagsText, even
            // for kinds first drawn with setText. Because the flag lives on the item, a later
            // rebind keeps the text expanded.
            holder.mMessageTextView.setOnMoreListener(textView -> {
                item.isExpand = true;

                textView.setTagsText(finalMessage, item.isExpand, finalIsContentHtml);
            });

            // Clickable kinds go through mention parsing with the current expand state. Other
            // kinds get plain text, or HTML parsed by CompatUtils.fromHtml.
            if (hasClickableMessage) {
                holder.mMessageTextView.setTagsText(message, item.isExpand, isContentHtml);
            } else {
                holder.mMessageTextView.setText(isContentHtml ? CompatUtils.fromHtml(message) : message);
            }

            // A hashtag helper is attached to the message view only once; later binds find it in
            // the view's tag and reuse it.
            setHashTagHelper(true, holder.mMessageTextView, message, context, listener);
        } else {
            holder.mContentContainer.setPadding(holder.mContentContainer.getPaddingLeft(),
                    0,
                    holder.mContentContainer.getPaddingRight(),
                    contentPaddingBottom
            );

            holder.mMessageTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the like toggle, the counts and the comment controls. The toggle handler updates the
     * model first, then redraws the counter and the preview visibility, then tells the listener
     * the resulting like flag and count. The row therefore reflects the tap at once.
     */
    private static void refreshLikeAndComment(NewsFeedViewHolder holder, int adapterPosition, NewsFeed item, boolean isFromDetails, Context context, ViewGroup viewGroup, ItemNewsFeedListener listener) {
        // Example: with nbLikes 3, a toggle to true gives 4 and like true, and a toggle to false
        // gives 2. With nbLikes 0, a toggle to false changes nothing and like keeps its value, so
        // the count never goes below 0.
        holder.mNbLikesIconView.setOnClickToggleListener((iconView, state) -> {
            if (state) {
                item.nbLikes++;
                item.like = true;
            } else if (item.nbLikes > 0) {
                item.nbLikes--;
                item.like = false;
            }

            refreshNbLikes(holder, item.nbLikes, adapterPosition, item, context, listener);

            refreshFooterPreviewVisibilities(holder,
                    item.nbLikes,
                    item.nbComments,
                    item.commentPreview != null,
                    !item.disableComments,
                    isFromDetails);

            if (listener != null) {
                listener.setLikeNewsFeed(adapterPosition, item.id, item.like, item.nbLikes);
            }
        });

        holder.mNbLikesIconView.setState(item.like);

        refreshNbLikes(holder,
                item.nbLikes,
                adapterPosition,
                item,
                context,
                listener);

        refreshFooterPreviewVisibilities(holder,
                item.nbLikes,
                item.nbComments,
                item.commentPreview != null,
                !item.disableComments,
                isFromDetails);

        // With comments disabled the button becomes INVISIBLE, so it keeps its space, and the
        // comment texts, preview and their listeners are not set.
        if (!item.disableComments) {
            holder.mNbCommentsButton.setVisibility(View.VISIBLE);

            holder.mNbCommentsButton.setOnClickListener(view -> {
                if (listener != null) {
                    listener.commentNewsFeed(adapterPosition, item);
                }
            });

            // Counts above 1 use the plural string with the count formatted by
            // StringUtils.toStringQuantityIndex, so 5 gives the text built from 5. A count of 0 or
            // 1 uses the singular string.
            holder.mShowAllCommentsTextView.setText(item.nbComments > 1 ?
                    context.getString(R.string.news_feed_read_comments, StringUtils.toStringQuantityIndex(item.nbComments, true)) :
                    context.getString(R.string.news_feed_read_comment)
            );

            holder.mShowAllCommentsButton.setOnClickListener(view -> {
                if (listener != null) {
                    listener.showCommentsNewsFeed(adapterPosition, item, true);
                }
            });


            // The single comment preview appears only in the list, and only when a preview exists
            // and the count is positive.
            if (isFromDetails || item.commentPreview == null || item.nbComments <= 0) {
                holder.mCommentPreviewTextView.setVisibility(View.GONE);
            } else {
                holder.mCommentPreviewTextView.setVisibility(View.VISIBLE);

                holder.mCommentPreviewTextView.setListener(mentionable -> {
                    if (mentionable != null && listener != null) {
                        if (mentionable instanceof UserPreview) {
                            listener.showUserProfile((UserPreview) mentionable);
                        } else {
                            listener.showClubProfil((ClubPreview) mentionable);
                        }
                    }
                });

                // Tapping the preview opens details with this comment's id as commentToReadId.
                holder.mRootCommentPreviewLayout.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.showNewsFeedDetails(adapterPosition, item, item.commentPreview.id, false, false);
                    }
                });

                // The preview text is the author's mention, a space, then the message, so mention
                // parsing makes the author clickable. The expand state is kept on the comment
                // preview model.
                holder.mCommentPreviewTextView.setOnMoreListener(textView -> {
                    item.commentPreview.isExpand = true;

                    textView.setTagsText(item.commentPreview.author.mention + " " + item.commentPreview.message, item.commentPreview.isExpand, false);
                });

                holder.mCommentPreviewTextView.setTagsText(item.commentPreview.author.mention + " " + item.commentPreview.message, item.commentPreview.isExpand, false);

                setHashTagHelper(true, holder.mCommentPreviewTextView, item.commentPreview.message, context, listener);
            }
        } else {
            holder.mNbCommentsButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Binds sponsored entries. Program, workout, recipe and carousel ads use the condensed header
     * with a fixed title and no overflow. Brand ads, club sponsorships included, use the standard
     * author header with a sponsored date line. Ad messages are always treated as HTML, without
     * mention or expand handling.
     */
    public static void onBindAdsNewsFeed(NewsFeedViewHolder holder, int adapterPosition, NewsFeed item, int containerPaddingTop, boolean isFromDetails, Context context, ViewGroup viewGroup, ItemNewsFeedListener listener) {
        // Ads never show the share button. The row indicator starts hidden, and only a brand
        // picture pager with several pictures turns it on again.
        holder.mHeaderView.setVisibility(View.VISIBLE);

        holder.mSharingButton.setVisibility(View.GONE);

        holder.mViewPagerIndicator.setVisibility(View.GONE);

        // The footer is off unless a recipe or brand branch enables it from canLike or canComment.
        boolean refreshFooterVisibility = false;
        // true shows the condensed header, false the standard author header
        boolean refreshHeaderVisibility = true;

        String message = null;

        if (item.content != null) {
            // MESSAGE
            message = ((NewsFeedContentAds) item.content).message;

            // The condensed header's layout params are edited in place. The margin below it is
            // 12dp by default and 0 for carousel ads and for brand ads without a message.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.mCondensedHeaderView.getLayoutParams();
            params.bottomMargin = UIUtils.getDpAsPixels(12);

            if (item.content instanceof NewsFeedContentAdsRecipe) {
                // Recipe ads show their footer only when the item can be liked or commented.
                refreshFooterVisibility = item.canLike || item.canComment;
                refreshHeaderVisibility = true;

                holder.mCondensedTitleTextView.setText(context.getString(R.string.news_feed_ads_recipe));

                holder.mAdsSeeAllButton.setVisibility(View.GONE);

                // Recipe ads have no content sub-view here, so none from a previous item stays
                // visible and the row keeps no earlier root action.
                setContentsVisibility(holder, null);

                holder.mRootLayout.setOnClickListener(null);
            } else if (item.content instanceof NewsFeedContentAdsProgram) {
                refreshFooterVisibility = false;
                refreshHeaderVisibility = true;

                holder.mCondensedTitleTextView.setText(context.getString(R.string.news_feed_ads_program));

                holder.mAdsSeeAllButton.setVisibility(View.GONE);

                // The program and workout ad helpers replace the row's root click, so the whole
                // row opens the promoted program or workout.
                refreshAdsProgramContent(viewGroup, holder, (NewsFeedContentAdsProgram) item.content, listener, context);
            } else if (item.content instanceof NewsFeedContentAdsWorkout) {
                refreshFooterVisibility = false;
                refreshHeaderVisibility = true;

                holder.mCondensedTitleTextView.setText(context.getString(R.string.news_feed_ads_workout));

                holder.mAdsSeeAllButton.setVisibility(View.GONE);

                refreshAdsWorkoutContent(viewGroup, holder, (NewsFeedContentAdsWorkout) item.content, listener, context);
            } else if (item.content instanceof NewsFeedContentAdsAthletes) {
                // Carousel ads (athletes, clubs, products) drop the container top padding and the
                // header margin. They show the see-all button, and both that button and the row
                // tap open the matching suggestion screen.
                containerPaddingTop = 0;

                refreshFooterVisibility = false;
                refreshHeaderVisibility = true;

                holder.mCondensedTitleTextView.setText(context.getString(R.string.news_feed_ads_athletes));

                holder.mAdsSeeAllButton.setVisibility(View.VISIBLE);

                params.bottomMargin = 0;

                refreshAdsAthletesContent(viewGroup, holder, (NewsFeedContentAdsAthletes) item.content, listener, context);

                holder.mAdsSeeAllButton.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.showUsersSuggestion();
                    }
                });

                holder.mRootLayout.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.showUsersSuggestion();
                    }
                });

            } else if (item.content instanceof NewsFeedContentAdsClubs) {
                containerPaddingTop = 0;

                refreshFooterVisibility = false;
                refreshHeaderVisibility = true;

                holder.mCondensedTitleTextView.setText(context.getString(R.string.news_feed_ads_clubs));

                holder.mAdsSeeAllButton.setVisibility(View.VISIBLE);

                params.bottomMargin = 0;

                refreshAdsClubsContent(viewGroup, holder, (NewsFeedContentAdsClubs) item.content, listener, context);

                holder.mAdsSeeAllButton.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.showClubsSuggestion();
                    }
                });

                holder.mRootLayout.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.showClubsSuggestion();
                    }
                });
            } else if (item.content instanceof NewsFeedContentAdsProducts) {
                containerPaddingTop = 0;

                refreshFooterVisibility = false;
                refreshHeaderVisibility = true;

                holder.mCondensedTitleTextView.setText(context.getString(R.string.news_feed_ads_products));

                holder.mAdsSeeAllButton.setVisibility(View.VISIBLE);

                params.bottomMargin = 0;

                refreshAdsProductsContent(viewGroup, holder, (NewsFeedContentAdsProducts) item.content, listener, context);

                holder.mAdsSeeAllButton.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.showProductsSuggestion();
                    }
                });

                holder.mRootLayout.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.showProductsSuggestion();
                    }
                });
            } else if (item.content instanceof NewsFeedContentAdsBrand) {
                // Sponsorships never show a footer; other brands show it when likes or comments
                // are allowed. Brand ads switch to the standard header.
                refreshFooterVisibility = !(item.content instanceof NewsFeedContentAdsClubSponsorship) && (item.canLike || item.canComment);
                refreshHeaderVisibility = false;
                boolean isClub = item.author instanceof ClubPreview;

                // Without a message the pictures sit flush under the header, with no header margin
                // and no container top padding.
                if (TextUtils.isEmpty(message)) {
                    params.bottomMargin = 0;
                    containerPaddingTop = 0;
                }

                // For a sponsorship ad whose club has no sponsorship club, the content's ads are
                // appended to the club author's ads list, which is created when null. The author
                // must be a ClubPreview for sponsorship ads.
                if (item.content instanceof NewsFeedContentAdsClubSponsorship && ((ClubPreview) item.author).getSponsorshipClub() == null) {
                    if (((ClubPreview) item.author).ads == null) {
                        ((ClubPreview) item.author).ads = new ArrayList<>();
                    }

                    ((ClubPreview) item.author).ads.add(((NewsFeedContentAdsClubSponsorship) item.content).getAds());
                }

                // Sponsorships open the sponsorship screen once a sponsorship club exists, and the
                // club profile otherwise. Other brands open details from the list. In details they
                // record a brand click, then open the club profile when a club has no URL, and the
                // URL otherwise.
                holder.mRootLayout.setOnClickListener(view -> {
                    if (listener != null) {
                        if (item.content instanceof NewsFeedContentAdsClubSponsorship) {
                            if (((ClubPreview) item.author).getSponsorshipClub() != null) {
                                listener.showClubSponsorship((ClubPreview) item.author);
                            } else {
                                listener.showClubProfil((ClubPreview) item.author);
                            }
                        } else {
                            if (!isFromDetails) {
                                listener.showNewsFeedDetails(adapterPosition, item, null, false, false);
                            } else {
                                listener.clickBrand(item.id);

                                if (isClub && TextUtils.isEmpty(((NewsFeedContentAdsBrand) item.content).url)) {
                                    listener.showClubProfil((ClubPreview) item.author);
                                } else {
                                    listener.openUrl(((NewsFeedContentAdsBrand) item.content).url, item.author);
                                }
                            }
                        }
                    }
                });

                // The banner is always requested visible. The footer flag doubles as the flag for
                // an 8dp bottom padding under the pictures.
                refreshAdsBrandContent(viewGroup, holder, item.id, (NewsFeedContentAdsBrand) item.content, item.author, true, refreshFooterVisibility, listener, isFromDetails, context);
            }

            // Like and comment controls are bound only when the footer will be shown.
            if (refreshFooterVisibility) {
                refreshLikeAndComment(holder, adapterPosition, item, isFromDetails, context, viewGroup, listener);
            }

            // Ad content has no side or bottom padding. The top padding is the adapter's 10dp
            // unless a branch set it to 0.
            holder.mContentContainer.setPadding(0, containerPaddingTop, 0, 0);

            holder.mContentContainer.setVisibility(View.VISIBLE);

            holder.mFooterView.setVisibility(refreshFooterVisibility ? View.VISIBLE : View.GONE);
        } else {
            holder.mContentContainer.setVisibility(View.GONE);
        }

        // The condensed and standard headers are mutually exclusive. The overflow is hidden with
        // the condensed header and decided again below for the standard one.
        holder.mCondensedHeaderView.setVisibility(refreshHeaderVisibility ? View.VISIBLE : View.GONE);
        holder.mStdHeaderView.setVisibility(refreshHeaderVisibility ? View.GONE : View.VISIBLE);

        holder.mOverflowButton.setVisibility(refreshHeaderVisibility ? View.GONE : View.VISIBLE);

        // Standard-header ads need a non-null author, since its thumbnail and name are read
        // without a check. Avatar taps open the club profile and also record a brand click for
        // brand content; non-club authors get no avatar listener.
        if (!refreshHeaderVisibility) {
            holder.mImageLayout.setOnClickListener(item.author instanceof ClubPreview ? view -> {
                if (listener != null) {
                    listener.showClubProfil((ClubPreview) item.author);

                    if (item.content instanceof NewsFeedContentAdsBrand) {
                        listener.clickBrand(item.id);
                    }
                }
            } : null);

            GlideUtils.loadImage(context, item.author.getThumbnailImageUrl(), item.author.getThumbnailPlaceHolderResId(), holder.mImageView);

            formatNameWithEmoji(item.author, null, holder.mAuthorNameTextView, listener, context);

            // The date line shows the sponsored label instead of a time.
            holder.mDateTextView.setText(context.getString(R.string.sponsored));

            boolean finalIsUserAllowed = !isFromDetails && isOverflowMenuEnable(item);

            holder.mOverflowButton.setVisibility(finalIsUserAllowed ? View.VISIBLE : View.GONE);

            holder.mOverflowButton.setOnClickListener(finalIsUserAllowed ? view -> {
                if (listener != null) {
                    listener.showPopupMenu(item, adapterPosition);
                }
            } : null);
        }

        // The expand and mention listeners are cleared because the holder may come from a standard
        // entry that set them. The message is always parsed as HTML.
        if (!TextUtils.isEmpty(message)) {
            holder.mMessageTextView.setVisibility(View.VISIBLE);

            holder.mMessageTextView.setOnMoreListener(null);
            holder.mMessageTextView.setListener(null);
            holder.mMessageTextView.setText(CompatUtils.fromHtml(message));

            setHashTagHelper(true, holder.mMessageTextView, message, context, listener);
        } else {
            holder.mMessageTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps at most one HashTagHelper per TextView, stored in the view's tag. Enabling creates and
     * attaches one only when the tag is empty. Disabling detaches any existing helper and clears
     * the tag. NewsFeedViewHolder.onClearHolder reads the helper back from the same tag, so these
     * text views must not use their tag for anything else.
     */
    public static void setHashTagHelper(boolean enabled, TextView textView, String message, Context context, ItemCommonListener listener) {
        HashTagHelper hashTagHelper = (HashTagHelper) textView.getTag();

        if (hashTagHelper == null && enabled) {
            // A tapped hashtag goes to showHashTagFeed; the highlight color is R.color.hashtag.
            hashTagHelper = HashTagHelper.Creator.create(ContextCompat.getColor(context, R.color.hashtag), hashTag -> {
                if (listener != null) {
                    listener.showHashTagFeed(hashTag);
                }
            });

            textView.setTag(hashTagHelper);

            hashTagHelper.handle(textView);
        }

        if (!enabled) {
            if (hashTagHelper != null) {
                hashTagHelper.unhandle();
            }

            textView.setTag(null);
        }
    }

    private static void refreshNbLikes(NewsFeedViewHolder holder, int nbLikes, int adapterPosition, NewsFeed item, Context context, ItemNewsFeedListener listener) {
        // The text is the formatted count, a space, then the plural label chosen by the same
        // count; for example, 1 uses the singular quantity form.
        holder.mNbLikesTextView.setText(StringUtils.toStringQuantityIndex(nbLikes, true) + " " + context.getResources().getQuantityString(R.plurals.nb_likes, nbLikes));

        // The counter opens the like details only when the count is positive; otherwise its
        // listener is cleared.
        holder.mNbLikesTextView.setOnClickListener(nbLikes > 0 ? view -> {
            if (listener != null) {
                listener.showNewsFeedInteractionDetails(adapterPosition, item, true);
            }
        } : null);
    }

    /**
     * The preview area hides only when there are no likes and comments can't be shown (none,
     * disabled, or in details). Example: 0 likes and 3 enabled comments in the list give a visible
     * area, a hidden likes button, a visible all-comments button, and a preview text only if a
     * preview exists. The same entry in details hides the whole area.
     */
    private static void refreshFooterPreviewVisibilities(NewsFeedViewHolder holder, int nbLikes, int nbComments, boolean hasCommentPreview, boolean commentsEnabled, boolean isFromDetails) {
        holder.mFooterPreview.setVisibility((nbLikes <= 0 && (nbComments <= 0 || !commentsEnabled || isFromDetails)) ? View.GONE : View.VISIBLE);

        holder.mShowAllLikesButton.setVisibility(nbLikes > 0 ? View.VISIBLE : View.GONE);

        holder.mCommentPreviewTextView.setVisibility((nbComments > 0 && commentsEnabled && hasCommentPreview && !isFromDetails) ? View.VISIBLE : View.GONE);

        holder.mShowAllCommentsButton.setVisibility((nbComments > 0 && commentsEnabled && !isFromDetails) ? View.VISIBLE : View.GONE);
    }

    @Override
    public NewsFeedViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        // All known rows share one layout. Content kinds are added inside it during binding rather
        // than through view types, so viewType is not consulted.
        View adView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_newsfeed_view, parent, false);

        // Recorded so the binders can inflate content sub-views with the RecyclerView as layout
        // parent.
        mViewGroup = parent;

        return new NewsFeedViewHolder(getContext(), adView);
    }

    @Override
    public UnknownNewsFeedViewHolder onCreateUnknownViewHolder(ViewGroup parent, int viewType) {
        // Unknown rows have their own layout; the parent is recorded in the same way.
        View adView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_newsfeed_unknown_view, parent, false);

        mViewGroup = parent;

        return new UnknownNewsFeedViewHolder(getContext(), adView);
    }

    /**
     * Overload with no emoji click handler, used by the binders in this adapter.
     */
    private static void formatNameWithEmoji(Author author, Emoji emoji, AppCompatTextView textView, ItemNewsFeedListener listener, Context context) {
        formatNameWithEmoji(author, emoji, textView, listener, null, context);
    }

    /**
     * Builds either "name" or "name, emoji message-in-lower-case" and styles it with spans. A null
     * author shows the app name; that name gets the click span, but its handler does nothing
     * without an author.
     */
    public static void formatNameWithEmoji(Author author, Emoji emoji, AppCompatTextView textView, ItemNewsFeedListener listener, View.OnClickListener emojiClickListener, Context context) {
        int authorNameLength;

        String emojiString = "";

        StringBuilder text = new StringBuilder();

        String authorFullName = author != null ? author.getAuthorFullName() : context.getString(R.string.application_name);

        authorNameLength = authorFullName.length();

        text.append(authorFullName);

        if (emoji != null) {
            emojiString = StringUtils.getEmojiByUnicode(emoji.code);

            // Example: author Ana, an emoji string of length 2 and message Happy give 3 + 2 + 2 +
            // 1 + 5 = 13 characters.
            text.append(", " + emojiString + " " + emoji.message.toLowerCase());
        }

        SpannableString spannableString = new SpannableString(text);

        // With a name of length 3, the name style covers [0, 3).
        spannableString.setSpan(
                new TextAppearanceSpan(context, R.style.ItemNewsFeedName),
                0,
                authorNameLength,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // The name is also a ClickableString that opens the user or club profile. The author name
        // view gets a LinkTouchMovementMethod in NewsFeedViewHolder to handle touches on these
        // spans.
        spannableString.setSpan(
                new ClickableString(v -> {
                    if (listener != null && author != null) {
                        if (author instanceof UserPreview) {
                            listener.showUserProfile((UserPreview) author);
                        } else if (author instanceof ClubPreview) {
                            listener.showClubProfil((ClubPreview) author);
                        }
                    }
                }),
                0,
                authorNameLength,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        if (emoji != null) {
            // Continuing the example, the ", " separator gets ItemEmojiText on [3, 5), the emoji
            // gets ItemEmojiIcon on [5, 7), and the space plus message gets ItemEmojiText on [7,
            // 13). The +1 covers the space before the message.
            spannableString.setSpan(
                    new TextAppearanceSpan(context, R.style.ItemEmojiText),
                    authorNameLength,
                    authorNameLength + 2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            spannableString.setSpan(
                    new TextAppearanceSpan(context, R.style.ItemEmojiIcon),
                    authorNameLength + 2,
                    authorNameLength + 2 + emojiString.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            // SPAN_EXCLUSIVE_INCLUSIVE lets this last style extend over text inserted at its end.
            spannableString.setSpan(
                    new TextAppearanceSpan(context, R.style.ItemEmojiText),
                    authorNameLength + 2 + emojiString.length(),
                    authorNameLength + 2 + emojiString.length() + emoji.message.length() + 1,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            );

            if (emojiClickListener != null) {
                // The emoji click span starts at the emoji and spans the emoji length plus the
                // message length, which is [5, 12) in the example. The handler is called with a
                // null view.
                spannableString.setSpan(
                        new ClickableString(v -> emojiClickListener.onClick(null)),
                        authorNameLength + 2,
                        authorNameLength + 2 + emojiString.length() + emoji.message.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
        }

        // BufferType.SPANNABLE keeps the spans attached to the text.
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    /**
     * On the first use for this holder, creates the picture sub-view and its image pager adapter,
     * sized from the holder's screen width, screen height and mStdMultiplePicturesHeight. Then it
     * shows only this sub-view and binds the pictures.
     */
    private static NewsFeedContentPictureViewHolder refreshPictureContent(ViewGroup viewGroup, NewsFeedViewHolder holder, NewsFeedContentPost item, boolean isFromDetails, ItemNewsFeedListener listener, Context context) {
        NewsFeedContentPictureViewHolder contentHolder = holder.mContentPictureViewHolder;

        // The test reads the holder field; the local copy is refreshed after creation so both
        // point to the same sub-holder.
        if (holder.mContentPictureViewHolder == null) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.newsfeed_content_picture_view, viewGroup, false);

            holder.mContentPictureViewHolder = new NewsFeedContentPictureViewHolder(view);

            holder.mContentContainer.addView(view);

            contentHolder = holder.mContentPictureViewHolder;

            contentHolder.mItemNewsFeedImageViewPagerAdapter = new ItemNewsFeedImageViewPagerAdapter(context, contentHolder.mPagerLayout, holder.mScreenWidth, holder.mScreenHeight, holder.mStdMultiplePicturesHeight);

            contentHolder.mViewPager.setAdapter(contentHolder.mItemNewsFeedImageViewPagerAdapter);
        }

        setContentsVisibility(holder, holder.mContentPictureViewHolder);

        refreshViewPagerContent(holder, item, contentHolder, isFromDetails, false, listener, context);

        return holder.mContentPictureViewHolder;
    }

    /**
     * Creates the recipe sub-view on first use, then binds the recipe through the generic item
     * binder at position -1.
     */
    private static NewsFeedContentRecipeViewHolder refreshRecipeContent(ViewGroup viewGroup, NewsFeedViewHolder holder, NewsFeedContentRecipe item, boolean isFromDetails, ItemNewsFeedListener listener, Context context) {
        if (holder.mContentRecipeViewHolder == null) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.newsfeed_content_recipe_view, viewGroup, false);

            holder.mContentRecipeViewHolder = new NewsFeedContentRecipeViewHolder(view, context);

            holder.mContentContainer.addView(view);
        }

        setContentsVisibility(holder, holder.mContentRecipeViewHolder);

        holder.mContentRecipeViewHolder.onBindDataItemViewHolder(holder.mContentRecipeViewHolder, item.recipe, -1, true, null, context);

        return holder.mContentRecipeViewHolder;
    }

    /**
     * Binds a post's picture pager. The pager is hidden without pictures. With pictures, page taps
     * open the photo viewer in details and otherwise trigger the row's click. Old page listeners
     * are replaced, and the remembered page is restored.
     */
    private static void refreshViewPagerContent(NewsFeedViewHolder holder, NewsFeedContentPost item, NewsFeedContentViewPagerViewHolder contentHolder, boolean isFromDetails, boolean contentPaddingBottom, ItemNewsFeedListener listener, Context context) {
        contentHolder.mRootPagerView.setVisibility(item.picture != null && item.picture.size() > 0 ? View.VISIBLE : View.GONE);

        // A true contentPaddingBottom adds 8dp under the pager; false leaves none.
        contentHolder.mRootPagerView.setPadding(
                contentHolder.mRootPagerView.getPaddingLeft(),
                contentHolder.mRootPagerView.getPaddingTop(),
                contentHolder.mRootPagerView.getPaddingRight(),
                contentPaddingBottom ? UIUtils.getDpAsPixels(8) : 0);

        if (item.picture != null && item.picture.size() > 0) {
            contentHolder.mItemNewsFeedImageViewPagerAdapter.setListener(position -> {
                if (isFromDetails) {
                    if (listener != null) {
                        listener.showPhoto(item.picture, position);
                    }
                } else {
                    holder.mRootLayout.callOnClick();
                }
            });

            // Clearing keeps a recycled pager from writing page changes into an earlier item. It
            // also drops listeners the indicators may have attached, so both indicators are
            // attached again below, after the clear.
            contentHolder.mViewPager.clearOnPageChangeListeners();

            contentHolder.mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    if (!isFromDetails) {
                        // The page is remembered only in the list, so the details screen does not
                        // overwrite the list's index.
                        item.currentPictureIndex = position;
                    }
                }

                @Override
                public void onPageScrollStateChanged(final int state) {

                }
            });

            contentHolder.mItemNewsFeedImageViewPagerAdapter.setData(item, item.picture);

            // Restores the remembered page, clamped to the last one. Index 4 with 3 pictures gives
            // page 2, and a single picture always shows page 0.
            contentHolder.mViewPager.setCurrentItem(item.picture.size() > 1 ? Math.min(item.currentPictureIndex, item.picture.size() - 1) : 0);

            contentHolder.mViewPagerIndicator.setVisibility(item.picture.size() > 1 ? View.VISIBLE : View.GONE);
            contentHolder.mViewPagerIndicator.setViewPager(contentHolder.mViewPager);

            // The row-level CircleIndicator follows this pager as well.
            holder.mViewPagerIndicator.setViewPager(contentHolder.mViewPager);
        }

        // Runs even without pictures, so the row indicator is hidden then; it shows only for more
        // than one picture.
        holder.mViewPagerIndicator.setVisibility(item.picture != null && item.picture.size() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Creates the training sub-view on first use, with its own picture pager as in the post view.
     * Then it fills the name, subtitle, condensed summary, optional pictures and details button.
     */
    private static NewsFeedContentTrainingViewHolder refreshTrainingContent(ViewGroup viewGroup, NewsFeedViewHolder holder, NewsFeedContentTraining item, boolean isMessageEmpty, boolean isFromDetails, ItemNewsFeedListener listener, Context context) {
        NewsFeedContentTrainingViewHolder contentHolder = holder.mContentTrainingViewHolder;

        if (holder.mContentTrainingViewHolder == null) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.newsfeed_content_training_view, viewGroup, false);

            holder.mContentTrainingViewHolder = new NewsFeedContentTrainingViewHolder(view);

            holder.mContentContainer.addView(view);

            contentHolder = holder.mContentTrainingViewHolder;

            contentHolder.mItemNewsFeedImageViewPagerAdapter = new ItemNewsFeedImageViewPagerAdapter(context, contentHolder.mPagerLayout, holder.mScreenWidth, holder.mScreenHeight, holder.mStdMultiplePicturesHeight);

            contentHolder.mViewPager.setAdapter(contentHolder.mItemNewsFeedImageViewPagerAdapter);
        }

        setContentsVisibility(holder, holder.mContentTrainingViewHolder);

        // The header's top padding is keyline_7 when a message sits above it and 0 when the
        // message is empty.
        contentHolder.mHeaderView.setPadding(contentHolder.mHeaderView.getPaddingLeft(), isMessageEmpty ? 0 : (int) context.getResources().getDimension(R.dimen.keyline_7), contentHolder.mHeaderView.getPaddingRight(), contentHolder.mHeaderView.getPaddingBottom());

        StringBuilder subtitle = new StringBuilder();

        // Example: a Running training named Morning gives the subtitle Running, and a linked
        // program adds " | " plus the program_linked text. The activity name is skipped when it
        // equals the training name ignoring case, and always for bodybuilding, cross, video and
        // live trainings. Those four kinds, without a program, show the created_by text when an
        // author exists.
        if (!item.training.isBodyBuildingTraining() && !item.training.isCrossTraining() && !item.training.isVideoClass() && !item.training.isLive() && !item.training.getName().equalsIgnoreCase(item.training.activityType.name)) {
            subtitle.append(item.training.activityType.name);
        }

        if (item.training.program != null) {
            if (subtitle.length() > 0) {
                subtitle.append(" | ");
            }

            subtitle.append(context.getString(R.string.program_linked, item.training.program.getName()));
        } else {
            if (item.training.getAuthor() != null && (item.training.isBodyBuildingTraining() || item.training.isCrossTraining() || item.training.isVideoClass() || item.training.isLive())) {
                if (subtitle.length() > 0) {
                    subtitle.append(" | ");
                }

                subtitle.append(context.getString(R.string.created_by, item.training.getAuthor().getAuthorFullName()));
            }
        }

        contentHolder.mNameTextView.setText(item.training.getName());

        contentHolder.mSubtitleTextView.setVisibility(subtitle.length() > 0 ? View.VISIBLE : View.GONE);
        // The subtitle is parsed by CompatUtils.fromHtml, so markup in the strings is rendered.
        contentHolder.mSubtitleTextView.setText(CompatUtils.fromHtml(subtitle.toString()));

        contentHolder.mResumeView.setActivityType(item.training.activityType);

        // The summary view is told whether pictures are present.
        contentHolder.mResumeView.setWithBackgroundImage(item.picture != null && item.picture.size() > 0);

        contentHolder.mResumeView.setEnergy(item.training.activityType, item.training.energy);
        contentHolder.mResumeView.setNbRecords(item.training.activityType, item.training.nbRecords);
        contentHolder.mResumeView.setDuration(item.training.activityType, item.training.duration);
        contentHolder.mResumeView.setWeight(item.training.activityType, item.training.weight);
        contentHolder.mResumeView.setDistance(item.training.activityType, item.training.distance, item.training.isMeters);
        contentHolder.mResumeView.setSteps(item.training.activityType, item.training.nbSteps, item.training.distance);
        contentHolder.mResumeView.setScore(item.training.activityType, item.training.wodScore);

        int maxPoints = 999;

        int intPoints = HelpUtils.toInt(item.training.points);

        // Points above 999 show as 999, so "1250" becomes "999". Otherwise the original string is
        // kept; for a non-numeric value, HelpUtils.toInt decides the comparison.
        contentHolder.mResumeView.setPoints(item.training.activityType, intPoints > maxPoints ? Integer.toString(maxPoints) : item.training.points);

        contentHolder.mRootPagerView.setVisibility(item.picture != null && item.picture.size() > 0 ? View.VISIBLE : View.GONE);

        if (item.picture != null && item.picture.size() > 0) {
            contentHolder.mItemNewsFeedImageViewPagerAdapter.setListener(position -> {
                if (isFromDetails) {
                    if (listener != null) {
                        listener.showPhoto(item.picture, position);
                    }
                } else {
                    // Outside details, a page tap triggers the training card's click, which opens
                    // the training.
                    holder.mContentTrainingViewHolder.mRootView.callOnClick();
                }
            });

            contentHolder.mViewPager.clearOnPageChangeListeners();

            contentHolder.mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    if (!isFromDetails) {
                        item.currentPictureIndex = position;
                    }
                }

                @Override
                public void onPageScrollStateChanged(final int state) {

                }
            });

            contentHolder.mItemNewsFeedImageViewPagerAdapter.setData(item, item.picture);

            contentHolder.mViewPager.setCurrentItem(item.picture.size() > 1 ? Math.min(item.currentPictureIndex, item.picture.size() - 1) : 0);

            contentHolder.mViewPagerIndicator.setVisibility(item.picture.size() > 1 ? View.VISIBLE : View.GONE);
            contentHolder.mViewPagerIndicator.setViewPager(contentHolder.mViewPager);

            holder.mViewPagerIndicator.setViewPager(contentHolder.mViewPager);
        }

        holder.mViewPagerIndicator.setVisibility(item.picture != null && item.picture.size() > 1 ? View.VISIBLE : View.GONE);

        // The button appears for a cross training with a non-empty formatted WOD score, labelled
        // challenge_me. Other trainings show it only in details, labelled details.
        boolean hasDetails = (item.training.isCrossTraining() && item.training.wodScore != null && item.training.wodScore.score != null && !TextUtils.isEmpty(item.training.wodScore.score.formattedScore)) || (!item.training.isCrossTraining() && isFromDetails);

        if (hasDetails) {
            // Both toggle states get the same label, so the button reads the same either way.
            contentHolder.mSeeDetailsButton.setSelectedText(context.getString(item.training.isCrossTraining() ? R.string.challenge_me : R.string.details), true);
            contentHolder.mSeeDetailsButton.setUnselectedText(context.getString(item.training.isCrossTraining() ? R.string.challenge_me : R.string.details), true);
        }

        contentHolder.mSeeDetailsButton.setVisibility(hasDetails ? View.VISIBLE : View.GONE);

        return holder.mContentTrainingViewHolder;
    }

    /**
     * Binds a WOD sub-view that already exists; the overload below creates it first when it is
     * missing.
     */
    private static NewsFeedContentWodViewHolder refreshWodContent(NewsFeedViewHolder holder, NewsFeedContentWod item, boolean isFromDetails, Context context) {
        setContentsVisibility(holder, holder.mContentWodViewHolder);

        holder.mContentWodViewHolder.onBindDataItemViewHolder(holder.mContentWodViewHolder, item.workout, -1, true, null, context);

        return holder.mContentWodViewHolder;
    }

    /**
     * Creates the WOD sub-view from ItemGenericAdapter's layout on first use, adds it to the
     * container, then binds it.
     */
    private static NewsFeedContentWodViewHolder refreshWodContent(ViewGroup viewGroup, NewsFeedViewHolder holder, NewsFeedContentWod item, boolean isFromDetails, Context context) {
        if (holder.mContentWodViewHolder == null) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(ItemGenericAdapter.getLayoutResId(), viewGroup, false);

            holder.mContentWodViewHolder = new NewsFeedContentWodViewHolder(view, context);

            holder.mContentContainer.addView(view);
        }

        return refreshWodContent(holder, item, isFromDetails, context);
    }

    private static NewsFeedContentNutritionPlanViewHolder refreshNutritionPlanContent(NewsFeedViewHolder holder, NewsFeedContentUserNutritionPlan item, boolean isFromDetails, boolean withFiltersOnly, Context context) {
        setContentsVisibility(holder, holder.mContentNutritionPlanViewHolder);

        holder.mContentNutritionPlanViewHolder.onBindDataItemViewHolder(holder.mContentNutritionPlanViewHolder, item.plan, -1, true, null, context);

        return holder.mContentNutritionPlanViewHolder;
    }

    /**
     * Nutrition plans use the same create-then-bind pattern as WODs.
     */
    private static NewsFeedContentNutritionPlanViewHolder refreshNutritionPlanContent(ViewGroup viewGroup, NewsFeedViewHolder holder, NewsFeedContentUserNutritionPlan item, boolean isFromDetails, boolean withFiltersOnly, Context context) {
        if (holder.mContentNutritionPlanViewHolder == null) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(ItemGenericAdapter.getLayoutResId(), viewGroup, false);

            holder.mContentNutritionPlanViewHolder = new NewsFeedContentNutritionPlanViewHolder(view, context);

            holder.mContentContainer.addView(view);
        }

        return refreshNutritionPlanContent(holder, item, true, withFiltersOnly, context);
    }

    private static NewsFeedContentProgramViewHolder refreshProgramContent(NewsFeedViewHolder holder, NewsFeedContentUserProgram item, boolean isFromDetails, boolean isMainProgram, Context context) {
        setContentsVisibility(holder, holder.mContentProgramViewHolder);

        holder.mContentProgramViewHolder.onBindDataItemViewHolder(holder.mContentProgramViewHolder, item.program, -1, true, null, context);

        return holder.mContentProgramViewHolder;
    }

    /**
     * Programs use the same create-then-bind pattern.
     */
    private static NewsFeedContentProgramViewHolder refreshProgramContent(ViewGroup viewGroup, NewsFeedViewHolder holder, NewsFeedContentUserProgram item, boolean isFromDetails, boolean isMainProgram, Context context) {
        if (holder.mContentProgramViewHolder == null) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(ItemGenericAdapter.getLayoutResId(), viewGroup, false);

            holder.mContentProgramViewHolder = new NewsFeedContentProgramViewHolder(view, context);

            holder.mContentContainer.addView(view);
        }

        return refreshProgramContent(holder, item, true, isMainProgram, context);
    }

    private static NewsFeedContentWorkoutViewHolder refreshWorkoutContent(NewsFeedViewHolder holder, NewsFeedContentUserWorkout item, boolean isFromDetails, boolean isMainWorkout, Context context) {
        setContentsVisibility(holder, holder.mContentWorkoutViewHolder);

        holder.mContentWorkoutViewHolder.onBindDataItemViewHolder(holder.mContentWorkoutViewHolder, item.workout, -1, true, null, context);

        return holder.mContentWorkoutViewHolder;
    }

    /**
     * Workouts use the same create-then-bind pattern.
     */
    private static NewsFeedContentWorkoutViewHolder refreshWorkoutContent(ViewGroup viewGroup, NewsFeedViewHolder holder, NewsFeedContentUserWorkout item, boolean isFromDetails, boolean isMainWorkout, Context context) {
        if (holder.mContentWorkoutViewHolder == null) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(ItemGenericAdapter.getLayoutResId(), viewGroup, false);

            holder.mContentWorkoutViewHolder = new NewsFeedContentWorkoutViewHolder(view, context);

            holder.mContentContainer.addView(view);
        }

        return refreshWorkoutContent(holder, item, true, isMainWorkout, context);
    }

    /**
     * Creates the badge sub-view on first use. It fills the name, description and small image,
     * passing default_background_small as the placeholder.
     */
    private static NewsFeedContentBadgeViewHolder refreshBadgeContent(ViewGroup viewGroup, NewsFeedViewHolder holder, NewsFeedContentBadge item, boolean isOwnUser, boolean isFromDetails, Context context) {
        if (holder.mContentBadgeViewHolder == null) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.newsfeed_content_badge_view, viewGroup, false);

            holder.mContentBadgeViewHolder = new NewsFeedContentBadgeViewHolder(view);

            holder.mContentContainer.addView(view);
        }

        setContentsVisibility(holder, holder.mContentBadgeViewHolder);

        NewsFeedContentBadgeViewHolder contentHolder = holder.mContentBadgeViewHolder;

        contentHolder.mNameTextView.setText(item.name);

        contentHolder.mDescriptionTextView.setText(item.description);

        GlideUtils.loadImage(context, UIUtils.getSmallImageUrl(item.images), R.drawable.default_background_small, contentHolder.mImageView);

        return holder.mContentBadgeViewHolder;
    }

    private static NewsFeedContentBlogViewHolder refreshBlogContent(ViewGroup viewGroup, NewsFeedViewHolder holder, NewsFeedContentBlog item, boolean isActionVisible, boolean isFromDetails, ItemNewsFeedListener listener, Context context) {
        // In details, isActionVisible becomes false, which makes the whole card the click target.
        // In the list the root is not clickable and loses its foreground, leaving the action text
        // as the target.
        if (isFromDetails) {
            isActionVisible = false;
        }

        if (holder.mContentBlogViewHolder == null) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.newsfeed_content_blog_view, viewGroup, false);

            holder.mContentBlogViewHolder = new NewsFeedContentBlogViewHolder(view, context);

            holder.mContentContainer.addView(view);
        }

        // The image size is computed once from the screen width and the picture, then stored on
        // the content; later binds reuse it so the image keeps the same size. A stored size of 0
        // by 0 means not yet measured.
        if (item.height == 0 && item.width == 0) {
            UIUtils.setNewsFeedImageSizeByWidth(holder.mContentBlogViewHolder.mImageView, holder.mScreenWidth, item.picture);

            item.height = holder.mContentBlogViewHolder.mImageView.getLayoutParams().height;
            item.width = holder.mContentBlogViewHolder.mImageView.getLayoutParams().width;
        } else {
            holder.mContentBlogViewHolder.mImageView.getLayoutParams().height = item.height;
            holder.mContentBlogViewHolder.mImageView.getLayoutParams().width = item.width;
        }

        setContentsVisibility(holder, holder.mContentBlogViewHolder);

        NewsFeedContentBlogViewHolder contentHolder = holder.mContentBlogViewHolder;

        contentHolder.mRootView.setClickable(!isActionVisible);
        if (isActionVisible) {
            contentHolder.mRootView.setForeground(null);
        }

        contentHolder.mTitleTextView.setText(item.title);

        String message = item.message;
        contentHolder.mResumeTextView.setText(message);

        // The blog summary gets its own hashtag helper, stored in that text view's tag.
        setHashTagHelper(true, contentHolder.mResumeTextView, message, context, listener);

        // The action text is shown only with a non-empty urlTitle.
        if (!TextUtils.isEmpty(item.urlTitle)) {
            contentHolder.mActionTextView.setVisibility(View.VISIBLE);
            contentHolder.mActionTextView.setText(item.urlTitle);
        } else {
            contentHolder.mActionTextView.setVisibility(View.GONE);
        }

        String imageUrl = UIUtils.getNewsFeedPostImageUrl(item.picture);

        contentHolder.mImageView.setVisibility(!TextUtils.isEmpty(imageUrl) ? View.VISIBLE : View.GONE);

        // The title gets a 16dp top margin below a visible image and none when there is no image
        // URL.
        LinearLayoutCompat.LayoutParams params = (LinearLayoutCompat.LayoutParams) contentHolder.mTitleTextView.getLayoutParams();
        params.setMargins(
                params.leftMargin,
                UIUtils.getDpAsPixels(!TextUtils.isEmpty(imageUrl) ? 16 : 0),
                params.rightMargin,
                params.bottomMargin
        );

        GlideUtils.loadImage(context, imageUrl, contentHolder.mImageView);

        return holder.mContentBlogViewHolder;
    }

    /**
     * Creates the reminder sub-view on first use. The subtitle hides for an empty message, and the
     * image uses getMediumWideImageUrl with a wide placeholder.
     */
    private static NewsFeedContentReminderTrainingViewHolder refreshReminderTrainingContent(ViewGroup viewGroup, NewsFeedViewHolder holder, NewsFeedContentReminderTraining item, Context context) {
        if (holder.mContentReminderTrainingViewHolder == null) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.newsfeed_content_reminder_training_view, viewGroup, false);

            holder.mContentReminderTrainingViewHolder = new NewsFeedContentReminderTrainingViewHolder(view);

            holder.mContentContainer.addView(view);
        }

        setContentsVisibility(holder, holder.mContentReminderTrainingViewHolder);

        NewsFeedContentReminderTrainingViewHolder contentHolder = holder.mContentReminderTrainingViewHolder;

        contentHolder.mTitleTextView.setText(item.title);

        contentHolder.mSubTitleTextView.setVisibility(TextUtils.isEmpty(item.message) ? View.GONE : View.VISIBLE);
        contentHolder.mSubTitleTextView.setText(item.message);

        contentHolder.mActionButtonTextView.setText(item.button);

        GlideUtils.loadImage(context, UIUtils.getMediumWideImageUrl(item.getImages()), R.drawable.default_background_large_wide, contentHolder.mImageView);

        return holder.mContentReminderTrainingViewHolder;
    }

    private static NewsFeedContentNoFriendsViewHolder refreshNoFriendsContent(ViewGroup viewGroup, NewsFeedViewHolder holder, NewsFeedContentNoFriends item, Context context) {
        if (holder.mContentNoFriendsViewHolder == null) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.newsfeed_content_no_friends_view, viewGroup, false);

            holder.mContentNoFriendsViewHolder = new NewsFeedContentNoFriendsViewHolder(view);

            holder.mContentContainer.addView(view);
        }

        setContentsVisibility(holder, holder.mContentNoFriendsViewHolder);

        // Same one-time size measurement and caching as the blog image.
        if (item.height == 0 && item.width == 0) {
            UIUtils.setNewsFeedImageSizeByWidth(holder.mContentNoFriendsViewHolder.mImageView, holder.mScreenWidth, item.picture);

            item.height = holder.mContentNoFriendsViewHolder.mImageView.getLayoutParams().height;
            item.width = holder.mContentNoFriendsViewHolder.mImageView.getLayoutParams().width;
        } else {
            holder.mContentNoFriendsViewHolder.mImageView.getLayoutParams().height = item.height;
            holder.mContentNoFriendsViewHolder.mImageView.getLayoutParams().width = item.width;
        }

        NewsFeedContentNoFriendsViewHolder contentHolder = holder.mContentNoFriendsViewHolder;

        contentHolder.mTitleTextView.setText(item.title);

        contentHolder.mSubTitleTextView.setText(item.message);

        contentHolder.mActionButtonTextView.setText(item.button);

        GlideUtils.loadImage(context, UIUtils.getNewsFeedPostImageUrl(item.picture), contentHolder.mImageView);

        return holder.mContentNoFriendsViewHolder;
    }

    private static NewsFeedContentStartOnAppViewHolder refreshStartOnAppContent(ViewGroup viewGroup, NewsFeedViewHolder holder, NewsFeedContentStartOnApp item, int step, Context context) {
        if (holder.mContentStartOnAppViewHolder == null) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.newsfeed_content_start_on_app_view, viewGroup, false);

            holder.mContentStartOnAppViewHolder = new NewsFeedContentStartOnAppViewHolder(view);

            holder.mContentContainer.addView(view);
        }

        setContentsVisibility(holder, holder.mContentStartOnAppViewHolder);

        if (item.height == 0 && item.width == 0) {
            // On the first bind the image height is 0.9 times the screen width, so a 1080 px
            // screen gives 972. That height and the layout's current width are stored on the
            // content for reuse.
            holder.mContentStartOnAppViewHolder.mImageView.getLayoutParams().height = Math.round(holder.mScreenWidth * .9f);

            item.height = holder.mContentStartOnAppViewHolder.mImageView.getLayoutParams().height;
            item.width = holder.mContentStartOnAppViewHolder.mImageView.getLayoutParams().width;
        } else {
            holder.mContentStartOnAppViewHolder.mImageView.getLayoutParams().height = item.height;
            holder.mContentStartOnAppViewHolder.mImageView.getLayoutParams().width = item.width;
        }

        NewsFeedContentStartOnAppViewHolder contentHolder = holder.mContentStartOnAppViewHolder;

        contentHolder.mTitleTextView.setText(item.title);

        // The label combines the displayed step with StartOnAppUtils.getMaxSteps(), the same
        // maximum given to the progress bar.
        contentHolder.mStepTextView.setText(context.getString(R.string.step_number_on, step, StartOnAppUtils.getMaxSteps()));

        // The progress bar is set to the displayed step; its maximum was set in the holder
        // constructor.
        CompatUtils.setProgressBar(contentHolder.mProgressBar, step, false);

        contentHolder.mActionButtonTextView.setText(item.button);

        GlideUtils.loadImage(context, UIUtils.getNewsFeedPostImageUrl(item.picture), R.drawable.default_background_medium_wide, contentHolder.mImageView);

        return holder.mContentStartOnAppViewHolder;
    }

    /**
     * Creates the premium sub-view on first use, then sets the message, button text and image.
     */
    private static NewsFeedContentPremiumViewHolder refreshPremiumContent(ViewGroup viewGroup, NewsFeedViewHolder holder, NewsFeedContentPremium item, Context context) {
        if (holder.mContentPremiumViewHolder == null) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.newsfeed_content_premium_view, viewGroup, false);

            holder.mContentPremiumViewHolder = new NewsFeedContentPremiumViewHolder(view);

            holder.mContentContainer.addView(view);
        }

        setContentsVisibility(holder, holder.mContentPremiumViewHolder);

        NewsFeedContentPremiumViewHolder contentHolder = holder.mContentPremiumViewHolder;

        contentHolder.mMessageTextView.setText(item.message);

        contentHolder.mActionButtonTextView.setText(item.button);

        GlideUtils.loadImage(context, UIUtils.getNewsFeedPostImageUrl(item.picture), R.drawable.default_background_medium_wide, contentHolder.mImageView);

        return holder.mContentPremiumViewHolder;
    }

    /**
     * Creates the ranking sub-view on first use. All five user slots are hidden first, then filled
     * in list order for up to five users.
     */
    private static NewsFeedContentRankingViewHolder refreshRankingContent(ViewGroup viewGroup, NewsFeedViewHolder holder, NewsFeedContentRanking item, Context context) {
        if (holder.mContentRankingViewHolder == null) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.newsfeed_content_ranking_view, viewGroup, false);

            holder.mContentRankingViewHolder = new NewsFeedContentRankingViewHolder(view);

            holder.mContentContainer.addView(view);
        }

        setContentsVisibility(holder, holder.mContentRankingViewHolder);

        NewsFeedContentRankingViewHolder contentHolder = holder.mContentRankingViewHolder;

        contentHolder.mTitleTextView.setText(item.title);

        contentHolder.mSubtitleTextView.setText(item.message);

        GlideUtils.loadImage(context, UIUtils.getNewsFeedPostImageUrl(item.picture), R.drawable.default_background_medium_wide, contentHolder.mImageView);

        contentHolder.mRankingUser1ItemView.setVisibility(View.GONE);
        contentHolder.mRankingUser2ItemView.setVisibility(View.GONE);
        contentHolder.mRankingUser3ItemView.setVisibility(View.GONE);
        contentHolder.mRankingUser4ItemView.setVisibility(View.GONE);
        contentHolder.mRankingUser5ItemView.setVisibility(View.GONE);

        if (item.users != null && item.users.size() > 0) {
            int size;
            // The last user's rank decides the width unit: 10000 or more gives 11, 1000 or more
            // gives 9, 100 or more gives 7, 10 or more gives 5, and anything lower gives 3. A
            // maxRank of 250 gives 7.
            int maxRank = HelpUtils.toInt(item.users.get(item.users.size() - 1).rank);
            if (maxRank >= 10000) {
                size = 11;
            } else if (maxRank >= 1000) {
                size = 9;
            } else if (maxRank >= 100) {
                size = 7;
            } else {
                size = maxRank >= 10 ? 5 : 3;
            }

            // 4dp per unit, so 7 gives 28dp in pixels; every slot gets the same value.
            size = UIUtils.getDpAsPixels(4 * size);

            contentHolder.mRankingUser1ItemView.setUser(item.users.get(0), size);

            // position advances after each filled slot. The fifth slot uses it without
            // incrementing, since nothing follows.
            int position = 1;
            if (item.users.size() > 1) {
                contentHolder.mRankingUser2ItemView.setUser(item.users.get(position++), size);
            }

            if (item.users.size() > 2) {
                contentHolder.mRankingUser3ItemView.setUser(item.users.get(position++), size);
            }

            if (item.users.size() > 3) {
                contentHolder.mRankingUser4ItemView.setUser(item.users.get(position++), size);
            }

            if (item.users.size() > 4) {
                contentHolder.mRankingUser5ItemView.setUser(item.users.get(position), size);
            }
        }

        return holder.mContentRankingViewHolder;
    }

    private static NewsFeedContentAdsProgramViewHolder refreshAdsProgramContent(NewsFeedViewHolder holder, NewsFeedContentAdsProgram item, Context context) {
        setContentsVisibility(holder, holder.mContentAdsProgramViewHolder);

        return holder.mContentAdsProgramViewHolder;
    }

    /**
     * Creates the ad program sub-view on first use with its padding zeroed. Then it replaces the
     * row's root click with one that opens the promoted program.
     */
    private static NewsFeedContentAdsProgramViewHolder refreshAdsProgramContent(ViewGroup viewGroup, NewsFeedViewHolder holder, NewsFeedContentAdsProgram item, ItemNewsFeedListener listener, Context context) {
        if (holder.mContentAdsProgramViewHolder == null) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(ItemGenericAdapter.getLayoutResId(), viewGroup, false);

            holder.mContentAdsProgramViewHolder = new NewsFeedContentAdsProgramViewHolder(view, context);

            view.setPadding(0, 0, 0, 0);

            holder.mContentContainer.addView(view);
        }

        holder.mRootLayout.setOnClickListener(v -> {
            if (listener != null) {
                listener.showProgram(item.program);
            }
        });

        return refreshAdsProgramContent(holder, item, context);
    }

    private static NewsFeedContentAdsWorkoutViewHolder refreshAdsWorkoutContent(NewsFeedViewHolder holder, NewsFeedContentAdsWorkout item, Context context) {
        setContentsVisibility(holder, holder.mContentAdsWorkoutViewHolder);

        return holder.mContentAdsWorkoutViewHolder;
    }

    /**
     * Same as the ad program helper, but the root click opens the promoted workout.
     */
    private static NewsFeedContentAdsWorkoutViewHolder refreshAdsWorkoutContent(ViewGroup viewGroup, NewsFeedViewHolder holder, NewsFeedContentAdsWorkout item, ItemNewsFeedListener listener, Context context) {
        if (holder.mContentAdsWorkoutViewHolder == null) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(ItemGenericAdapter.getLayoutResId(), viewGroup, false);

            holder.mContentAdsWorkoutViewHolder = new NewsFeedContentAdsWorkoutViewHolder(view, context);

            view.setPadding(0, 0, 0, 0);

            holder.mContentContainer.addView(view);
        }

        holder.mRootLayout.setOnClickListener(v -> {
            if (listener != null) {
                listener.showWorkout(item.workout);
            }
        });

        return refreshAdsWorkoutContent(holder, item, context);
    }

    /**
     * Shared setup for the athlete and club carousels. isClubContent picks the subclass. The list
     * gets a fixed size, a horizontal SmoothScrollLinearLayoutManager, 4dp spacing and an adapter
     * keyed by the holder's own mUniqueId. An existing holder is only made visible and returned.
     */
    private static NewsFeedContentAdsAuthorsViewHolder refreshAdsAuthorsContent(ViewGroup viewGroup, NewsFeedViewHolder holder, NewsFeedContentAdsAuthorsViewHolder contentHolder, ItemNewsFeedListener listener, boolean isClubContent, Context context) {
        if (contentHolder == null) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.newsfeed_content_ads_authors_products_view, viewGroup, false);

            if (isClubContent) {
                contentHolder = new NewsFeedContentAdsClubsViewHolder(view);
            } else {
                contentHolder = new NewsFeedContentAdsAthletesViewHolder(view);
            }

            contentHolder.getList().setHasFixedSize(true);

            contentHolder.getList().setLayoutManager(new SmoothScrollLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

            contentHolder.getList().addItemDecoration(new HSpacesItemDecoration(UIUtils.getDpAsPixels(4)));

            contentHolder.createAdapter(contentHolder.mUniqueId, listener, context);

            contentHolder.getList().setAdapter(contentHolder.getAdapter());

            holder.mContentContainer.addView(view);
        }

        setContentsVisibility(holder, contentHolder);

        return contentHolder;
    }

    private static NewsFeedContentAdsAuthorsViewHolder refreshAdsAthletesContent(ViewGroup viewGroup, NewsFeedViewHolder holder, NewsFeedContentAdsAthletes item, ItemNewsFeedListener listener, Context context) {
        // The cast requires the holder passed in to be null or an athletes holder; with the false
        // flag, a new holder is an athletes holder.
        holder.mContentAdsAthletesViewHolder = (NewsFeedContentAdsAthletesViewHolder) refreshAdsAuthorsContent(viewGroup, holder, holder.mContentAdsAthletesViewHolder, listener, false, context);

        // The carousel's data is replaced with the content's users on every bind.
        holder.mContentAdsAthletesViewHolder.mItemNewsFeedAdsAthleteAdapter.setData(item.users);

        return holder.mContentAdsAthletesViewHolder;
    }

    private static NewsFeedContentAdsAuthorsViewHolder refreshAdsClubsContent(ViewGroup viewGroup, NewsFeedViewHolder holder, NewsFeedContentAdsClubs item, ItemNewsFeedListener listener, Context context) {
        // Same as athletes, with the club subclass and the content's clubs.
        holder.mContentAdsClubsViewHolder = (NewsFeedContentAdsClubsViewHolder) refreshAdsAuthorsContent(viewGroup, holder, holder.mContentAdsClubsViewHolder, listener, true, context);

        holder.mContentAdsClubsViewHolder.mItemNewsFeedAdsClubAdapter.setData(item.clubs);

        return holder.mContentAdsClubsViewHolder;
    }

    /**
     * Same carousel setup as the author helper, but with its own holder class, which is not an
     * author holder.
     */
    private static NewsFeedContentAdsProductsViewHolder refreshAdsProductsContent(ViewGroup viewGroup, NewsFeedViewHolder holder, NewsFeedContentAdsProducts item, ItemNewsFeedListener listener, Context context) {
        if (holder.mContentAdsProductsViewHolder == null) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.newsfeed_content_ads_authors_products_view, viewGroup, false);

            holder.mContentAdsProductsViewHolder = new NewsFeedContentAdsProductsViewHolder(view);

            holder.mContentAdsProductsViewHolder.getList().setHasFixedSize(true);

            holder.mContentAdsProductsViewHolder.getList().setLayoutManager(new SmoothScrollLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

            holder.mContentAdsProductsViewHolder.getList().addItemDecoration(new HSpacesItemDecoration(UIUtils.getDpAsPixels(4)));

            holder.mContentAdsProductsViewHolder.createAdapter(holder.mContentAdsProductsViewHolder.mUniqueId, listener, context);

            holder.mContentAdsProductsViewHolder.getList().setAdapter(holder.mContentAdsProductsViewHolder.getAdapter());

            holder.mContentContainer.addView(view);
        }

        setContentsVisibility(holder, holder.mContentAdsProductsViewHolder);

        holder.mContentAdsProductsViewHolder.mItemNewsFeedAdsProductAdapter.setData(item.products);

        return holder.mContentAdsProductsViewHolder;
    }

    /**
     * Creates the brand sub-view and its pager on first use, then binds the pictures and the
     * banner. Unlike the post pager, page changes are stored in details too. Page taps open the
     * photo viewer in details or for club sponsorships, and otherwise trigger the row's click.
     */
    private static NewsFeedContentAdsBrandViewHolder refreshAdsBrandContent(ViewGroup viewGroup, NewsFeedViewHolder holder, String newsFeedId, NewsFeedContentAdsBrand item, Author author, boolean isBannerVisible, boolean contentPaddingBottom, ItemNewsFeedListener listener, boolean isFromDetails, Context context) {
        NewsFeedContentAdsBrandViewHolder contentHolder = holder.mContentAdsBrandViewHolder;

        if (holder.mContentAdsBrandViewHolder == null) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.newsfeed_content_ads_brand_view, viewGroup, false);

            holder.mContentAdsBrandViewHolder = new NewsFeedContentAdsBrandViewHolder(view);

            holder.mContentContainer.addView(view);

            contentHolder = holder.mContentAdsBrandViewHolder;

            contentHolder.mItemNewsFeedImageViewPagerAdapter = new ItemNewsFeedImageViewPagerAdapter(context, contentHolder.mViewPagerLayout, holder.mScreenWidth, holder.mScreenHeight, holder.mStdMultiplePicturesHeight);

            contentHolder.mViewPager.setAdapter(contentHolder.mItemNewsFeedImageViewPagerAdapter);
        }

        setContentsVisibility(holder, holder.mContentAdsBrandViewHolder);

        // A true contentPaddingBottom adds 8dp under the pictures; the ads binder passes its
        // footer flag here.
        contentHolder.mRootLayout.setPadding(
                contentHolder.mRootLayout.getPaddingLeft(),
                contentHolder.mRootLayout.getPaddingTop(),
                contentHolder.mRootLayout.getPaddingRight(),
                contentPaddingBottom ? UIUtils.getDpAsPixels(8) : 0);

        // Without pictures the whole brand root view is hidden.
        contentHolder.mRootLayout.setVisibility(item.picture != null && item.picture.size() > 0 ? View.VISIBLE : View.GONE);

        if (item.picture != null && item.picture.size() > 0) {
            contentHolder.mItemNewsFeedImageViewPagerAdapter.setListener(position -> {
                if (isFromDetails || item instanceof NewsFeedContentAdsClubSponsorship) {
                    if (listener != null) {
                        listener.showPhoto(item.picture, position);
                    }
                } else {
                    holder.mRootLayout.callOnClick();
                }
            });

            contentHolder.mViewPager.clearOnPageChangeListeners();

            contentHolder.mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    item.currentPictureIndex = position;
                }

                @Override
                public void onPageScrollStateChanged(final int state) {

                }
            });

            contentHolder.mItemNewsFeedImageViewPagerAdapter.setData(item, item.picture);

            // Restores the remembered page, clamped as in the post pager: index 4 with 3 pictures
            // gives 2.
            contentHolder.mViewPager.setCurrentItem(item.picture.size() > 1 ? Math.min(item.currentPictureIndex, item.picture.size() - 1) : 0);

            contentHolder.mViewPagerIndicator.setVisibility(item.picture.size() > 1 ? View.VISIBLE : View.GONE);
            contentHolder.mViewPagerIndicator.setViewPager(contentHolder.mViewPager);

            holder.mViewPagerIndicator.setViewPager(contentHolder.mViewPager);
        }

        holder.mViewPagerIndicator.setVisibility(item.picture != null && item.picture.size() > 1 ? View.VISIBLE : View.GONE);

        contentHolder.mBannerRoot.setVisibility(isBannerVisible ? View.VISIBLE : View.GONE);

        // Sponsorships show the invite_friends title with no subtitle. Other brands show urlTitle,
        // plus a location subtitle when the author is a club.
        if (isBannerVisible) {
            if (item instanceof NewsFeedContentAdsClubSponsorship) {
                contentHolder.mBannerTitleTextView.setText(context.getString(R.string.invite_friends));

                contentHolder.mBannerSubTitleTextView.setVisibility(View.GONE);
            } else {
                contentHolder.mBannerTitleTextView.setText(item.urlTitle);

                if (author instanceof ClubPreview) {
                    ClubPreview club = (ClubPreview) author;

                    // The club subtitle is the formatted city and country, followed by a dash and
                    // the distance when a distance exists.
                    String locationSubtitle = StringUtils.formatClubLocation(club.city, club.countryCode);
                    if (!TextUtils.isEmpty(club.distance)) {
                        locationSubtitle += " \u2014 " + club.distance;
                    }

                    contentHolder.mBannerSubTitleTextView.setText(locationSubtitle);

                    contentHolder.mBannerSubTitleTextView.setVisibility(View.VISIBLE);
                } else {
                    contentHolder.mBannerSubTitleTextView.setVisibility(View.GONE);
                }
            }

            // Banner taps on a sponsorship open the sponsorship screen for a club author. Other
            // brands record a brand click, then open the club profile when a club has no URL, or
            // the URL otherwise.
            contentHolder.mBannerRoot.setOnClickListener(v -> {
                if (listener != null) {
                    if (item instanceof NewsFeedContentAdsClubSponsorship) {
                        if (author instanceof ClubPreview) {
                            listener.showClubSponsorship((ClubPreview) author);
                        }
                    } else {
                        listener.clickBrand(newsFeedId);

                        if (author instanceof ClubPreview && TextUtils.isEmpty(item.url)) {
                            listener.showClubProfil((ClubPreview) author);
                        } else {
                            listener.openUrl(item.url, author);
                        }
                    }
                }
            });
        }

        return holder.mContentAdsBrandViewHolder;
    }

    /**
     * Shows the given sub-holder and hides every other sub-holder that exists, compared by
     * reference; passing null hides them all. Content kinds pile up in the container of a recycled
     * row, and this call is what keeps only the current kind visible.
     */
    private static void setContentsVisibility(NewsFeedViewHolder holder, RecyclerView.ViewHolder visibleHolder) {
        if (holder.mContentPictureViewHolder != null) {
            holder.mContentPictureViewHolder.itemView.setVisibility(holder.mContentPictureViewHolder == visibleHolder ? View.VISIBLE : View.GONE);
        }

        if (holder.mContentTrainingViewHolder != null) {
            holder.mContentTrainingViewHolder.itemView.setVisibility(holder.mContentTrainingViewHolder == visibleHolder ? View.VISIBLE : View.GONE);
        }

        if (holder.mContentNutritionPlanViewHolder != null) {
            holder.mContentNutritionPlanViewHolder.itemView.setVisibility(holder.mContentNutritionPlanViewHolder == visibleHolder ? View.VISIBLE : View.GONE);
        }

        if (holder.mContentProgramViewHolder != null) {
            holder.mContentProgramViewHolder.itemView.setVisibility(holder.mContentProgramViewHolder == visibleHolder ? View.VISIBLE : View.GONE);
        }

        if (holder.mContentWorkoutViewHolder != null) {
            holder.mContentWorkoutViewHolder.itemView.setVisibility(holder.mContentWorkoutViewHolder == visibleHolder ? View.VISIBLE : View.GONE);
        }

        if (holder.mContentWodViewHolder != null) {
            holder.mContentWodViewHolder.itemView.setVisibility(holder.mContentWodViewHolder == visibleHolder ? View.VISIBLE : View.GONE);
        }

        if (holder.mContentRecipeViewHolder != null) {
            holder.mContentRecipeViewHolder.itemView.setVisibility(holder.mContentRecipeViewHolder == visibleHolder ? View.VISIBLE : View.GONE);
        }

        if (holder.mContentBadgeViewHolder != null) {
            holder.mContentBadgeViewHolder.itemView.setVisibility(holder.mContentBadgeViewHolder == visibleHolder ? View.VISIBLE : View.GONE);
        }

        if (holder.mContentBlogViewHolder != null) {
            holder.mContentBlogViewHolder.itemView.setVisibility(holder.mContentBlogViewHolder == visibleHolder ? View.VISIBLE : View.GONE);
        }

        if (holder.mContentNoFriendsViewHolder != null) {
            holder.mContentNoFriendsViewHolder.itemView.setVisibility(holder.mContentNoFriendsViewHolder == visibleHolder ? View.VISIBLE : View.GONE);
        }

        if (holder.mContentReminderTrainingViewHolder != null) {
            holder.mContentReminderTrainingViewHolder.itemView.setVisibility(holder.mContentReminderTrainingViewHolder == visibleHolder ? View.VISIBLE : View.GONE);
        }

        if (holder.mContentStartOnAppViewHolder != null) {
            holder.mContentStartOnAppViewHolder.itemView.setVisibility(holder.mContentStartOnAppViewHolder == visibleHolder ? View.VISIBLE : View.GONE);
        }

        if (holder.mContentPremiumViewHolder != null) {
            holder.mContentPremiumViewHolder.itemView.setVisibility(holder.mContentPremiumViewHolder == visibleHolder ? View.VISIBLE : View.GONE);
        }

        if (holder.mContentRankingViewHolder != null) {
            holder.mContentRankingViewHolder.itemView.setVisibility(holder.mContentRankingViewHolder == visibleHolder ? View.VISIBLE : View.GONE);
        }

        if (holder.mContentAdsProgramViewHolder != null) {
            holder.mContentAdsProgramViewHolder.itemView.setVisibility(holder.mContentAdsProgramViewHolder == visibleHolder ? View.VISIBLE : View.GONE);
        }

        if (holder.mContentAdsWorkoutViewHolder != null) {
            holder.mContentAdsWorkoutViewHolder.itemView.setVisibility(holder.mContentAdsWorkoutViewHolder == visibleHolder ? View.VISIBLE : View.GONE);
        }

        if (holder.mContentAdsAthletesViewHolder != null) {
            holder.mContentAdsAthletesViewHolder.itemView.setVisibility(holder.mContentAdsAthletesViewHolder == visibleHolder ? View.VISIBLE : View.GONE);
        }

        if (holder.mContentAdsClubsViewHolder != null) {
            holder.mContentAdsClubsViewHolder.itemView.setVisibility(holder.mContentAdsClubsViewHolder == visibleHolder ? View.VISIBLE : View.GONE);
        }


        if (holder.mContentAdsBrandViewHolder != null) {
            holder.mContentAdsBrandViewHolder.itemView.setVisibility(holder.mContentAdsBrandViewHolder == visibleHolder ? View.VISIBLE : View.GONE);
        }

        if (holder.mContentAdsProductsViewHolder != null) {
            holder.mContentAdsProductsViewHolder.itemView.setVisibility(holder.mContentAdsProductsViewHolder == visibleHolder ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * setHashTagHelper takes this narrower type, so a caller only needs to handle hashtag taps.
     */
    public interface ItemCommonListener extends BaseRecyclerViewAdapter.ItemBaseListener {
        void showHashTagFeed(String hashTag);
    }

    /**
     * Every tap handler in the rows calls one of these methods after checking the listener for
     * null; the rows never navigate themselves.
     */
    public interface ItemNewsFeedListener extends ItemCommonListener {
        void showPopupMenu(NewsFeed item, int position);

        void setFollowUser(UserPreview user, int adapterPosition, boolean isFollowed);

        void commentNewsFeed(int adapterPosition, NewsFeed item);

        void shareNewsFeed(int adapterPosition);

        /**
         * Called after the model was already changed, with the new like flag and count.
         */
        void setLikeNewsFeed(int adapterPosition, String id, boolean like, int nbLikes);

        /**
         * commentToReadId is null for a row tap and the preview comment's id for a preview tap.
         * Both flags are false in every call made by the binders.
         */
        void showNewsFeedDetails(int adapterPosition, NewsFeed item, String commentToReadId, boolean isFromLike, boolean isFromComment);

        void showNewsFeedInteractionDetails(int adapterPosition, NewsFeed item, boolean isLikeDetails);

        void showCommentsNewsFeed(int adapterPosition, NewsFeed item, boolean isFirstTime);

        void purchaseProduct(ProductPreview item);

        void showProductProfil(ProductPreview product);

        void showBadge(boolean isFromUserProfil, Badge badge);

        /**
         * Receives the reminder's id, message and type.
         */
        void startTraining(String programTrainingReminderId, String reminderIdTitle, ActivityType reminderIdType);

        /**
         * date is today in server date format; the flag is true when the reminder has no
         * trainings.
         */
        void showTrainingDiary(String date, boolean isFromReminderTraining);

        void showWorkout(WorkoutPreview item);

        void showRecipe(RecipePreview item);

        void showNutritionPlan(NutritionPlanPreview item);

        void showProgram(ProgramPreview item);

        void showWod(WorkoutPreview item);

        void showWodLeaderBoard(WorkoutPreview item);

        void showTraining(UserPreview user, TrainingPreview item);

        void showPhoto(ArrayList<Image> pictures, int adapterPosition);

        void showClubsSuggestion();

        void showUsersSuggestion();

        void showProductsSuggestion();

        void showUserProfile(UserPreview userPreview);

        void showClubProfil(ClubPreview clubPreview);

        void clickBrand(String id);

        void openUrl(String url, Author author);

        void showNewsFeedCommentInteractionDetails(int adapterPosition, String id, NewsFeedComment comment);

        void showCommentOverflowMenu(int adapterPosition, NewsFeedComment comment);

        void setLikeNewsFeedComment(int adapterPosition, String newsFeedId, NewsFeedComment comment, boolean isLiked, int nbLikes);

        void replyCommentNewsFeed(int adapterPosition, String newsFeedId, NewsFeedComment comment);

        void loadingPreviousNewsFeedComment(int adapterPosition, String newsFeedId);

        void searchFriend();

        void showStartOnApp(StartOnAppUtils.Step step, NewsFeedContentStartOnApp item);

        void showPremium();

        void showRanking();

        void showClubSponsorship(ClubPreview club);
    }

    /**
     * Holder for entries of unknown type; it only needs a root, a title and a body.
     */
    public static class UnknownNewsFeedViewHolder extends BaseRecyclerViewHolder {
        public View mRootLayout;
        public AppCompatTextView mTitleTextView;
        public AppCompatTextView mBodyTextView;

        UnknownNewsFeedViewHolder(Context context, View view) {
            super(view);

            mRootLayout = view.findViewById(R.id.root);
            mTitleTextView = view.findViewById(R.id.title);
            mBodyTextView = view.findViewById(R.id.body);
        }

        @Override
        public void onClearHolder(Context context) {

        }
    }

    /**
     * One row layout for both standard entries and ads. The shared views are looked up once.
     * Content sub-holders stay null until a binder creates them, then stay in mContentContainer
     * for the holder's lifetime.
     */
    public static class NewsFeedViewHolder extends BaseRecyclerViewHolder {
        /**
         * Screen size and the derived picture height are read once per holder and passed to every
         * pager adapter it creates.
         */
        final int mScreenWidth;
        final int mScreenHeight;
        final int mStdMultiplePicturesHeight;
        /**
         * keyline_7 in pixels, the standard binder's fallback top padding for the content
         * container.
         */
        final int mContainerPaddingTop;
        final int mSpanRestTextColor;

        public CircleImageView mImageView;
        public View mHeaderContentContainerView;
        public View mHeaderView;
        public View mCondensedHeaderView;
        public View mStdHeaderView;
        public View mFooterView;

        public AppCompatTextView mCondensedTitleTextView;
        public View mAdsSeeAllButton;

        public FrameLayout mRootLayout;
        public View mImageLayout;
        public AppCompatTextView mAuthorNameTextView;
        public AppCompatTextView mDateTextView;
        public MentionsEllipsizeTextView mMessageTextView;
        public RelativeLayout mContentContainer;
        public View mSharingButton;
        public View mNbLikesButton;
        public LikeButtonView mNbLikesIconView;
        public AppCompatTextView mNbLikesTextView;
        public CircleIndicator mViewPagerIndicator;
        public View mOverflowButton;
        public View mNbCommentsButton;
        public IconView mNbCommentsIconView;

        public View mFooterPreview;

        public View mRootCommentPreviewLayout;
        public MentionsEllipsizeTextView mCommentPreviewTextView;

        public View mShowAllLikesButton;
        public View mShowAllCommentsButton;

        public AppCompatTextView mShowAllCommentsTextView;

        /**
         * Content sub-holders created lazily by the refresh helpers; setContentsVisibility and
         * onClearHolder check each one for null.
         */
        NewsFeedContentPictureViewHolder mContentPictureViewHolder;
        NewsFeedContentTrainingViewHolder mContentTrainingViewHolder;
        NewsFeedContentNutritionPlanViewHolder mContentNutritionPlanViewHolder;
        NewsFeedContentWodViewHolder mContentWodViewHolder;
        NewsFeedContentWorkoutViewHolder mContentWorkoutViewHolder;
        NewsFeedContentProgramViewHolder mContentProgramViewHolder;
        NewsFeedContentRecipeViewHolder mContentRecipeViewHolder;
        NewsFeedContentBadgeViewHolder mContentBadgeViewHolder;
        NewsFeedContentBlogViewHolder mContentBlogViewHolder;
        NewsFeedContentNoFriendsViewHolder mContentNoFriendsViewHolder;
        NewsFeedContentReminderTrainingViewHolder mContentReminderTrainingViewHolder;
        NewsFeedContentStartOnAppViewHolder mContentStartOnAppViewHolder;
        NewsFeedContentPremiumViewHolder mContentPremiumViewHolder;
        NewsFeedContentRankingViewHolder mContentRankingViewHolder;

        NewsFeedContentAdsProgramViewHolder mContentAdsProgramViewHolder;
        NewsFeedContentAdsWorkoutViewHolder mContentAdsWorkoutViewHolder;
        NewsFeedContentAdsAthletesViewHolder mContentAdsAthletesViewHolder;
        NewsFeedContentAdsClubsViewHolder mContentAdsClubsViewHolder;
        NewsFeedContentAdsBrandViewHolder mContentAdsBrandViewHolder;
        NewsFeedContentAdsProductsViewHolder mContentAdsProductsViewHolder;

        public NewsFeedViewHolder(Context context, View adView) {
            super(adView);

            mHeaderContentContainerView = adView.findViewById(R.id.header_content_container);
            mHeaderView = adView.findViewById(R.id.header);
            mCondensedHeaderView = adView.findViewById(R.id.condensed_header);
            mStdHeaderView = adView.findViewById(R.id.std_header);
            mFooterView = adView.findViewById(R.id.footer);

            mCondensedTitleTextView = adView.findViewById(R.id.condensed_title);
            mAdsSeeAllButton = adView.findViewById(R.id.see_all_button);

            mRootLayout = adView.findViewById(R.id.root_layout);
            mImageLayout = adView.findViewById(R.id.image_layout);
            mImageView = adView.findViewById(R.id.image);
            mAuthorNameTextView = adView.findViewById(R.id.author_name);
            mDateTextView = adView.findViewById(R.id.date);
            mMessageTextView = adView.findViewById(R.id.message);
            mContentContainer = adView.findViewById(R.id.content_container);
            mSharingButton = adView.findViewById(R.id.sharing_button);
            mNbLikesButton = adView.findViewById(R.id.nb_likes_button);
            mNbLikesIconView = adView.findViewById(R.id.nb_likes_icon);
            mNbLikesTextView = adView.findViewById(R.id.nb_likes);
            mViewPagerIndicator = adView.findViewById(R.id.indicator);
            mOverflowButton = adView.findViewById(R.id.overflow_button);
            mNbCommentsButton = adView.findViewById(R.id.nb_comments_button);
            mNbCommentsIconView = adView.findViewById(R.id.nb_comments_icon);

            mFooterPreview = adView.findViewById(R.id.footer_preview);

            mRootCommentPreviewLayout = adView.findViewById(R.id.root_comment_preview);
            mCommentPreviewTextView = adView.findViewById(R.id.comment_preview);

            mShowAllLikesButton = adView.findViewById(R.id.show_all_likes_button);
            mShowAllCommentsButton = adView.findViewById(R.id.show_all_comments_button);

            mShowAllCommentsTextView = adView.findViewById(R.id.show_all_comments);

            // The sharing button starts hidden; the standard binder sets only its listener.
            mSharingButton.setVisibility(View.GONE);

            mScreenWidth = UIUtils.getScreenWidth();

            mScreenHeight = UIUtils.getScreenHeight();

            // For a width of 1080, 1080 / 1.1851214 is about 911.3, which rounds to 911.
            mStdMultiplePicturesHeight = Math.round(mScreenWidth / 1.1851214F);

            mContainerPaddingTop = (int) context.getResources().getDimension(R.dimen.keyline_7);

            // The author name is built from clickable spans, so the view needs this movement
            // method to handle touches on them.
            mAuthorNameTextView.setMovementMethod(new LinkTouchMovementMethod());

            mNbLikesIconView.setOnClickAnchor(mNbLikesButton);

            // The message view gets no movement method and no key input. Its text is clipped at
            // 200 characters, with setMaxCrDetection(4) and author mention spans. The comment
            // preview below is tighter: 120 characters and setMaxCrDetection(1).
            mMessageTextView.setMovementMethod(null);
            mMessageTextView.setKeyListener(null);
            mMessageTextView.setMaxCharacters(200);
            mMessageTextView.setMaxCrDetection(4);
            mMessageTextView.setSpanFactory(new AuthorMentionSpanFactory());

            mCommentPreviewTextView.setMovementMethod(null);
            mCommentPreviewTextView.setKeyListener(null);
            mCommentPreviewTextView.setMaxCharacters(120);
            mCommentPreviewTextView.setMaxCrDetection(1);
            mCommentPreviewTextView.setSpanFactory(new NewsFeedCommentPreviewMentionSpanFactory());

            mSpanRestTextColor = ContextCompat.getColor(context, R.color.theme_primary);

            // Both tint arguments use the theme's first accent color.
            mViewPagerIndicator.tintIndicator(ColorUtils.getThemeAccent1Color(context), ColorUtils.getThemeAccent1Color(context));
        }

        /**
         * Detaches the hashtag helpers stored in the two text views' tags and clears the tags, so
         * the next setHashTagHelper call creates new ones. Then it clears each content sub-holder
         * that exists.
         */
        @Override
        public void onClearHolder(Context context) {
            HashTagHelper mMessageHashtagHelper = (HashTagHelper) mMessageTextView.getTag();
            if (mMessageHashtagHelper != null) {
                mMessageHashtagHelper.unhandle();
                mMessageTextView.setTag(null);
            }

            HashTagHelper mCommentHashtagHelper = (HashTagHelper) mCommentPreviewTextView.getTag();
            if (mCommentHashtagHelper != null) {
                mCommentHashtagHelper.unhandle();
                mCommentPreviewTextView.setTag(null);
            }

            if (mContentPictureViewHolder != null) {
                mContentPictureViewHolder.onClearHolder(context);
            }
            if (mContentTrainingViewHolder != null) {
                mContentTrainingViewHolder.onClearHolder(context);
            }
            if (mContentRecipeViewHolder != null) {
                mContentRecipeViewHolder.onClearHolder(context);
            }
            if (mContentProgramViewHolder != null) {
                mContentProgramViewHolder.onClearHolder(context);
            }
            if (mContentWodViewHolder != null) {
                mContentWodViewHolder.onClearHolder(context);
            }
            if (mContentWorkoutViewHolder != null) {
                mContentWorkoutViewHolder.onClearHolder(context);
            }
            if (mContentBadgeViewHolder != null) {
                mContentBadgeViewHolder.onClearHolder(context);
            }
            if (mContentBlogViewHolder != null) {
                mContentBlogViewHolder.onClearHolder(context);
            }
            if (mContentNoFriendsViewHolder != null) {
                mContentNoFriendsViewHolder.onClearHolder(context);
            }
            if (mContentReminderTrainingViewHolder != null) {
                mContentReminderTrainingViewHolder.onClearHolder(context);
            }
            if (mContentStartOnAppViewHolder != null) {
                mContentStartOnAppViewHolder.onClearHolder(context);
            }
            if (mContentAdsProgramViewHolder != null) {
                mContentAdsProgramViewHolder.onClearHolder(context);
            }
            if (mContentAdsWorkoutViewHolder != null) {
                mContentAdsWorkoutViewHolder.onClearHolder(context);
            }
            if (mContentAdsAthletesViewHolder != null) {
                mContentAdsAthletesViewHolder.onClearHolder(context);
            }
            if (mContentAdsClubsViewHolder != null) {
                mContentAdsClubsViewHolder.onClearHolder(context);
            }
            if (mContentAdsProductsViewHolder != null) {
                mContentAdsProductsViewHolder.onClearHolder(context);
            }
            if (mContentAdsBrandViewHolder != null) {
                mContentAdsBrandViewHolder.onClearHolder(context);
            }
        }
    }

    /**
     * Base for content views that host an image ViewPager. The pager adapter is assigned by the
     * refresh helper that creates the holder, after construction.
     */
    public abstract static class NewsFeedContentViewPagerViewHolder extends BaseRecyclerViewHolder {
        public View mRootPagerView;
        public View mPagerLayout;
        public ViewPager mViewPager;
        public PagerInstagramIndicator mViewPagerIndicator;

        ItemNewsFeedImageViewPagerAdapter mItemNewsFeedImageViewPagerAdapter;

        NewsFeedContentViewPagerViewHolder(View viewPagerView) {
            super(viewPagerView);

            mRootPagerView = viewPagerView.findViewById(R.id.root_pager);
            mPagerLayout = viewPagerView.findViewById(R.id.pager_layout);
            mViewPager = viewPagerView.findViewById(R.id.viewpager);
            mViewPagerIndicator = viewPagerView.findViewById(R.id.indicator);

            // Up to 10 pages on each side of the current one are kept alive, so swiping through an
            // entry's pictures does not recreate them.
            mViewPager.setOffscreenPageLimit(10);

            // The pager does not take part in nested scrolling with the feed list.
            ViewCompat.setNestedScrollingEnabled(mViewPager, false);
        }

        @Override
        public void onClearHolder(Context context) {
            // The null check covers a holder whose pager adapter has not been assigned.
            if (mItemNewsFeedImageViewPagerAdapter != null) {
                mItemNewsFeedImageViewPagerAdapter.removeListeners();
            }
        }
    }

    public static class NewsFeedContentPictureViewHolder extends NewsFeedContentViewPagerViewHolder {
        NewsFeedContentPictureViewHolder(View viewPagerView) {
            super(viewPagerView);
        }

        @Override
        public void onClearHolder(Context context) {
            super.onClearHolder(context);
        }
    }

    /**
     * Extends the picture holder so the training view reuses the same pager fields (root_pager,
     * pager_layout, viewpager, indicator) from its own layout.
     */
    public static class NewsFeedContentTrainingViewHolder extends NewsFeedContentPictureViewHolder {
        public View mRootView;
        public View mHeaderView;
        public ToggleButtonView mSeeDetailsButton;
        public AppCompatTextView mNameTextView;
        public AppCompatTextView mSubtitleTextView;
        public TrainingCondensedResumeView mResumeView;

        NewsFeedContentTrainingViewHolder(View view) {
            super(view);

            mRootView = view.findViewById(R.id.root);
            mHeaderView = view.findViewById(R.id.header);
            mSeeDetailsButton = view.findViewById(R.id.see_details_button);
            mNameTextView = view.findViewById(R.id.name);
            mSubtitleTextView = view.findViewById(R.id.subtitle);
            mResumeView = view.findViewById(R.id.resume);
        }

        @Override
        public void onClearHolder(Context context) {
            super.onClearHolder(context);
        }
    }

    /**
     * The recipe, WOD, workout, program and nutrition plan sub-views all use
     * ItemGenericAdapter.ViewHolder with identical constructor arguments.
     */
    public static class NewsFeedContentRecipeViewHolder extends ItemGenericAdapter.ViewHolder {
        NewsFeedContentRecipeViewHolder(View view, Context context) {
            super(view, 1, false, 1.045F, false, true, context);
        }
    }

    public static class NewsFeedContentWodViewHolder extends ItemGenericAdapter.ViewHolder {
        NewsFeedContentWodViewHolder(View view, Context context) {
            super(view, 1, false, 1.045F, false, true, context);
        }


        @Override
        public void onClearHolder(Context context) {
            super.onClearHolder(context);
        }
    }

    static class NewsFeedContentWorkoutViewHolder extends ItemGenericAdapter.ViewHolder {
        NewsFeedContentWorkoutViewHolder(View view, Context context) {
            super(view, 1, false, 1.045F, false, true, context);
        }
    }

    static class NewsFeedContentProgramViewHolder extends ItemGenericAdapter.ViewHolder {
        NewsFeedContentProgramViewHolder(View view, Context context) {
            super(view, 1, false, 1.045F, false, true, context);
        }
    }

    static class NewsFeedContentNutritionPlanViewHolder extends ItemGenericAdapter.ViewHolder {
        NewsFeedContentNutritionPlanViewHolder(View view, Context context) {
            super(view, 1, false, 1.045F, false, true, context);
        }
    }

    public static class NewsFeedContentBadgeViewHolder extends BaseRecyclerViewHolder {
        FrameLayout mRootView;
        public AppCompatTextView mNameTextView;
        public AppCompatTextView mDescriptionTextView;
        public CircleImageView mImageView;

        NewsFeedContentBadgeViewHolder(View view) {
            super(view);

            mRootView = view.findViewById(R.id.root);
            mNameTextView = view.findViewById(R.id.name);
            mDescriptionTextView = view.findViewById(R.id.description);
            mImageView = view.findViewById(R.id.picture);
        }

        @Override
        public void onClearHolder(Context context) {

        }
    }

    public static class NewsFeedContentBlogViewHolder extends BaseRecyclerViewHolder {
        FrameLayout mRootView;
        public AppCompatTextView mTitleTextView;
        public AppCompatTextView mResumeTextView;
        public AppCompatTextView mActionTextView;
        public AppCompatImageView mImageView;

        NewsFeedContentBlogViewHolder(View view, Context context) {
            super(view);

            mRootView = view.findViewById(R.id.root);
            mTitleTextView = view.findViewById(R.id.title);
            mResumeTextView = view.findViewById(R.id.resume);
            mActionTextView = view.findViewById(R.id.action);
            mImageView = view.findViewById(R.id.picture);

            mActionTextView.setTextColor(ColorUtils.getThemeAccent1Color(context));
        }

        @Override
        public void onClearHolder(Context context) {

        }
    }

    /**
     * Reuses the no-friends field set, so the reminder layout must provide the same ids.
     */
    static class NewsFeedContentReminderTrainingViewHolder extends NewsFeedContentNoFriendsViewHolder {
        NewsFeedContentReminderTrainingViewHolder(View view) {
            super(view);
        }
    }

    public static class NewsFeedContentNoFriendsViewHolder extends BaseRecyclerViewHolder {
        public AppCompatImageView mImageView;
        public View mActionButton;
        public AppCompatTextView mActionButtonTextView;
        public AppCompatTextView mTitleTextView;
        public AppCompatTextView mSubTitleTextView;

        NewsFeedContentNoFriendsViewHolder(View view) {
            super(view);

            mImageView = view.findViewById(R.id.picture);
            mActionButton = view.findViewById(R.id.button);
            mActionButtonTextView = view.findViewById(R.id.buttonText);
            mTitleTextView = view.findViewById(R.id.title);
            mSubTitleTextView = view.findViewById(R.id.subtitle);
        }

        @Override
        public void onClearHolder(Context context) {

        }
    }

    public static class NewsFeedContentPremiumViewHolder extends BaseRecyclerViewHolder {
        public AppCompatImageView mImageView;
        public View mActionButton;
        public AppCompatTextView mActionButtonTextView;
        public AppCompatTextView mMessageTextView;

        NewsFeedContentPremiumViewHolder(View view) {
            super(view);

            mImageView = view.findViewById(R.id.picture);
            mActionButton = view.findViewById(R.id.button);
            mActionButtonTextView = view.findViewById(R.id.buttonText);
            mMessageTextView = view.findViewById(R.id.message);
        }

        @Override
        public void onClearHolder(Context context) {

        }
    }

    public static class NewsFeedContentStartOnAppViewHolder extends BaseRecyclerViewHolder {
        /**
         * The same 0.9 factor that refreshStartOnAppContent applies to the screen width for the
         * image height.
         */
        public static final float IMAGE_HEIGHT_RATIO = .9f;

        public AppCompatImageView mImageView;
        public View mActionButton;
        public AppCompatTextView mActionButtonTextView;
        public AppCompatTextView mTitleTextView;
        public AppCompatTextView mStepTextView;
        public ProgressBar mProgressBar;

        NewsFeedContentStartOnAppViewHolder(View view) {
            super(view);

            mImageView = view.findViewById(R.id.picture);
            mActionButton = view.findViewById(R.id.button);
            mActionButtonTextView = view.findViewById(R.id.buttonText);
            mTitleTextView = view.findViewById(R.id.title);
            mStepTextView = view.findViewById(R.id.step);
            mProgressBar = view.findViewById(R.id.progressBar);

            // Progress runs from 0 to the step count, and the secondary progress is filled to the
            // maximum.
            mProgressBar.setMax(StartOnAppUtils.getMaxSteps());
            mProgressBar.setSecondaryProgress(StartOnAppUtils.getMaxSteps());
        }

        @Override
        public void onClearHolder(Context context) {

        }
    }

    /**
     * Five fixed user slots; refreshRankingContent hides the unused ones.
     */
    public static class NewsFeedContentRankingViewHolder extends BaseRecyclerViewHolder {
        public AppCompatImageView mImageView;
        public AppCompatTextView mTitleTextView;
        public AppCompatTextView mSubtitleTextView;
        public NewsFeedContentRankingUserItemView mRankingUser1ItemView;
        public NewsFeedContentRankingUserItemView mRankingUser2ItemView;
        public NewsFeedContentRankingUserItemView mRankingUser3ItemView;
        public NewsFeedContentRankingUserItemView mRankingUser4ItemView;
        public NewsFeedContentRankingUserItemView mRankingUser5ItemView;

        NewsFeedContentRankingViewHolder(View view) {
            super(view);

            mImageView = view.findViewById(R.id.picture);
            mTitleTextView = view.findViewById(R.id.title);
            mSubtitleTextView = view.findViewById(R.id.subtitle);
            mRankingUser1ItemView = view.findViewById(R.id.user_1);
            mRankingUser2ItemView = view.findViewById(R.id.user_2);
            mRankingUser3ItemView = view.findViewById(R.id.user_3);
            mRankingUser4ItemView = view.findViewById(R.id.user_4);
            mRankingUser5ItemView = view.findViewById(R.id.user_5);
        }

        @Override
        public void onClearHolder(Context context) {

        }
    }

    /**
     * Ad programs reuse the program holder and its generic item setup.
     */
    public static class NewsFeedContentAdsProgramViewHolder extends NewsFeedContentProgramViewHolder {
        NewsFeedContentAdsProgramViewHolder(View view, Context context) {
            super(view, context);
        }

        @Override
        public void onClearHolder(Context context) {
            super.onClearHolder(context);
        }
    }

    public static class NewsFeedContentAdsWorkoutViewHolder extends NewsFeedContentWorkoutViewHolder {
        NewsFeedContentAdsWorkoutViewHolder(View view, Context context) {
            super(view, context);
        }

        @Override
        public void onClearHolder(Context context) {
            super.onClearHolder(context);
        }
    }

    /**
     * The defaults return null and create nothing. The athletes and clubs subclasses override all
     * three, and refreshAdsAuthorsContent calls them right after construction.
     */
    public abstract static class NewsFeedContentAdsAuthorsViewHolder extends BaseRecyclerViewHolder {
        // Id of the carousel adapter, one per holder
        final long mUniqueId = HelpUtils.generateUniqueInteger();

        NewsFeedContentAdsAuthorsViewHolder(View view) {
            super(view);
        }

        RecyclerView getList() {
            return null;
        }

        RecyclerView.Adapter getAdapter() {
            return null;
        }

        void createAdapter(long uniqueId, ItemNewsFeedListener listener, Context context) {

        }

        @Override
        public void onClearHolder(Context context) {

        }
    }

    public static class NewsFeedContentAdsAthletesViewHolder extends NewsFeedContentAdsAuthorsViewHolder {
        public RecyclerView mList;
        /**
         * Declared with the author adapter type; createAdapter fills it with an
         * ItemNewsFeedAdsUserAdapter.
         */
        private ItemNewsFeedAdsAuthorAdapter mItemNewsFeedAdsAthleteAdapter;

        @Override
        public RecyclerView getList() {
            return mList;
        }

        @Override
        public RecyclerView.Adapter getAdapter() {
            return mItemNewsFeedAdsAthleteAdapter;
        }

        @Override
        public void createAdapter(long uniqueId, ItemNewsFeedListener listener, Context context) {
            mItemNewsFeedAdsAthleteAdapter = new ItemNewsFeedAdsUserAdapter(uniqueId, context, listener);
        }

        NewsFeedContentAdsAthletesViewHolder(View view) {
            super(view);

            // The carousel list; nested scrolling is off so it does not take part in the feed's
            // nested scrolling.
            mList = view.findViewById(R.id.ads_list);
            ViewCompat.setNestedScrollingEnabled(mList, false);
        }

        @Override
        public void onClearHolder(Context context) {
            super.onClearHolder(context);
        }
    }

    public static class NewsFeedContentAdsClubsViewHolder extends NewsFeedContentAdsAuthorsViewHolder {
        public RecyclerView mList;
        private ItemNewsFeedAdsAuthorAdapter mItemNewsFeedAdsClubAdapter;

        @Override
        public RecyclerView getList() {
            return mList;
        }

        @Override
        public RecyclerView.Adapter getAdapter() {
            return mItemNewsFeedAdsClubAdapter;
        }

        @Override
        public void createAdapter(long uniqueId, ItemNewsFeedListener listener, Context context) {
            mItemNewsFeedAdsClubAdapter = new ItemNewsFeedAdsClubAdapter(uniqueId, context, listener);
        }

        NewsFeedContentAdsClubsViewHolder(View view) {
            super(view);

            mList = view.findViewById(R.id.ads_list);
            ViewCompat.setNestedScrollingEnabled(mList, false);
        }

        @Override
        public void onClearHolder(Context context) {
            super.onClearHolder(context);
        }
    }

    /**
     * Not an author holder, so it carries its own unique id and accessors. Its list id is
     * R.id.list.
     */
    public static class NewsFeedContentAdsProductsViewHolder extends BaseRecyclerViewHolder {
        // Id of the carousel adapter, one per holder
        final long mUniqueId = HelpUtils.generateUniqueInteger();
        public RecyclerView mList;
        private ItemNewsFeedAdsProductAdapter mItemNewsFeedAdsProductAdapter;

        RecyclerView getList() {
            return mList;
        }

        RecyclerView.Adapter getAdapter() {
            return mItemNewsFeedAdsProductAdapter;
        }

        void createAdapter(long uniqueId, ItemNewsFeedListener listener, Context context) {
            mItemNewsFeedAdsProductAdapter = new ItemNewsFeedAdsProductAdapter(uniqueId, context, listener);
        }

        NewsFeedContentAdsProductsViewHolder(View view) {
            super(view);

            mList = view.findViewById(R.id.list);
            ViewCompat.setNestedScrollingEnabled(mList, false);
        }

        @Override
        public void onClearHolder(Context context) {

        }
    }

    /**
     * Brand ad content: a picture pager with its own indicator, plus a banner with a title, an
     * optional subtitle and a click action.
     */
    public static class NewsFeedContentAdsBrandViewHolder extends BaseRecyclerViewHolder {
        public View mRootLayout;
        public View mViewPagerLayout;
        public View mBannerIconView;
        public ViewPager mViewPager;
        public PagerInstagramIndicator mViewPagerIndicator;
        public View mBannerRoot;
        public AppCompatTextView mBannerTitleTextView;
        public AppCompatTextView mBannerSubTitleTextView;

        ItemNewsFeedImageViewPagerAdapter mItemNewsFeedImageViewPagerAdapter;

        NewsFeedContentAdsBrandViewHolder(View view) {
            super(view);

            mRootLayout = view.findViewById(R.id.root);

            mBannerIconView = view.findViewById(R.id.banner_icon);

            mViewPagerLayout = view.findViewById(R.id.pager_layout);
            mViewPager = view.findViewById(R.id.viewpager);
            mViewPagerIndicator = view.findViewById(R.id.indicator);

            mBannerRoot = view.findViewById(R.id.banner_root);
            mBannerTitleTextView = view.findViewById(R.id.banner_title);
            mBannerSubTitleTextView = view.findViewById(R.id.banner_subtitle);

            // Same pager settings as the picture holder: 10 retained pages per side and no nested
            // scrolling.
            mViewPager.setOffscreenPageLimit(10);

            ViewCompat.setNestedScrollingEnabled(mViewPager, false);
        }

        @Override
        public void onClearHolder(Context context) {
            mItemNewsFeedImageViewPagerAdapter.removeListeners();
        }
    }
}
