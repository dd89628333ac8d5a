/*
 * Turns taps coming from ItemNewsFeedAdapter rows into navigation, confirmation dialogs and REST
 * calls, and keeps lists and other screens in step by posting EventBus events. Follow, like and
 * comment toggles are applied optimistically: the model is changed or a refresh event is posted
 * before the request, and the failure paths replay the opposite state. Every REST callback first
 * returns if the fragment is no longer added, because the message and getString calls after it
 * need an attached fragment. Dialogs are held only through a WeakReference in
 * mCurrentDialogFragment. Block, delete and brand-click work is queued on the application job
 * manager rather than awaited here. mItemAdapter must be assigned before any of the notify hooks
 * or row-toggle methods run.
 */
package com.nornetia.ui.newsfeed;

import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.newsfeed.NewsFeedJob;
import com.nornetia.jobs.user.UserJob;
import com.nornetia.model.Author;
import com.nornetia.model.Badge;
import com.nornetia.model.ContentReportReason;
import com.nornetia.model.Image;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.activity.ActivityType;
import com.nornetia.model.brand.BrandPreview;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.newsfeed.AdsHidingReason;
import com.nornetia.model.newsfeed.BrandHidingReason;
import com.nornetia.model.newsfeed.NewsFeed;
import com.nornetia.model.newsfeed.NewsFeedComment;
import com.nornetia.model.newsfeed.NewsFeedContentAdsBrand;
import com.nornetia.model.newsfeed.NewsFeedContentAdsClubSponsorship;
import com.nornetia.model.newsfeed.NewsFeedContentStartOnApp;
import com.nornetia.model.nutrition.ProductPreview;
import com.nornetia.model.nutritionplan.NutritionPlanPreview;
import com.nornetia.model.program.ProgramPreview;
import com.nornetia.model.recipe.RecipePreview;
import com.nornetia.model.training.TrainingLeaderBoardResume;
import com.nornetia.model.training.TrainingPartType;
import com.nornetia.model.training.TrainingPreview;
import com.nornetia.model.user.CoachMembership;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserAccountTypeClub;
import com.nornetia.model.user.UserContentReportReason;
import com.nornetia.model.user.UserPreview;
import com.nornetia.model.workout.WorkoutPreview;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiNewsFeed;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.HFRecyclerViewAdapter;
import com.nornetia.ui.adapter.ItemNewsFeedAdapter;
import com.nornetia.ui.author.club.ClubForm;
import com.nornetia.ui.author.user.UserForm;
import com.nornetia.ui.author.user.badge.BadgeFragment;
import com.nornetia.ui.author.user.network.UserNetworkActivity;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.dialog.ContentReportDialogFragment;
import com.nornetia.ui.dialog.ListDialogFragment;
import com.nornetia.ui.dialog.NewsFeedDialogFragment;
import com.nornetia.ui.dialog.UserReportDialogFragment;
import com.nornetia.ui.event.ChangeAppModeEvent;
import com.nornetia.ui.event.DeleteNewsFeedEvent;
import com.nornetia.ui.event.NewsFeedNotFoundEvent;
import com.nornetia.ui.event.RefreshNewsFeedCommentEvent;
import com.nornetia.ui.event.RefreshNewsFeedLikeEvent;
import com.nornetia.ui.event.RefreshUserEvent;
import com.nornetia.ui.event.SelectMainNavItemEvent;
import com.nornetia.ui.event.UserNotFoundEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.main.MainActivity;
import com.nornetia.ui.nutritionplan.NutritionPlanForm;
import com.nornetia.ui.premium.PremiumFragment;
import com.nornetia.ui.program.ProgramForm;
import com.nornetia.ui.ranking.RankingActivity;
import com.nornetia.ui.sponsorship.SponsorshipFragment;
import com.nornetia.ui.training.TrainingForm;
import com.nornetia.ui.training.TrainingRunnerActivity;
import com.nornetia.ui.training.WodLeaderBoardFragment;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.list.BaseListFragment;
import com.nornetia.ui.workout.WorkoutForm;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.StartOnAppUtils;
import com.nornetia.util.UIUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

/**
 * Generic over the list item type T of BaseListFragment. It implements every
 * ItemNewsFeedAdapter.ItemNewsFeedListener callback, several of them with empty bodies, and a
 * subclass may override any of them.
 */
public abstract class BaseNewsFeedListFragment<T> extends BaseListFragment<T> implements ItemNewsFeedAdapter.ItemNewsFeedListener {

// ------------------------------>> Constants <<----------------------------------

    private static final String TAG = LogUtils.makeLogTag(BaseNewsFeedListFragment.class);


// ------------------------------>> Members <<----------------------------------

    HFRecyclerViewAdapter mItemAdapter;

    /**
     * Shared by the tap handlers below. A handler whose isClickEnable() call returns false does
     * nothing, so a tap the filter rejects opens no screen or dialog.
     */
    final MultiClicksFilter mMultiClickFilter = new MultiClicksFilter();


// ------------------------------>> BaseFragment Methods <<----------------------------------

    @Override
    protected void notifyAdapter() {
        // Full refresh hook for BaseListFragment. mItemAdapter has to be assigned before the base
        // class triggers any of these three notify hooks, otherwise they throw
        // NullPointerException.
        mItemAdapter.notifyDataSetChanged();
    }

    @Override
    protected void notifyItemRangeInserted(int startIndex, int itemCount) {
        // Passes startIndex and itemCount unchanged to the adapter for an animated batch insert
        // instead of a full redraw.
        mItemAdapter.notifyItemRangeInserted(startIndex, itemCount);
    }

    @Override
    protected void notifyAdapter(int positionStart) {
        // This overload signals a single insertion at positionStart, not a full refresh as the
        // other notifyAdapter does.
        mItemAdapter.notifyItemInserted(positionStart);
    }


// ------------------------------>> ItemNewsFeedListener Methods <<----------------------------------

    @Override
    public void showPopupMenu(NewsFeed item, int position) {
        // The whole menu is skipped when the multi-click filter rejects the tap, so one accepted
        // tap builds at most one dialog.
        if (mMultiClickFilter.isClickEnable()) {
            // A coach membership is passed only for a UserPreview author whose accountTypeClub is
            // PERSONAL_TRAINER. For a non-user author, or any other account type, the builder
            // receives null.
            CoachMembership coachMembership = item.author instanceof UserPreview && ((UserPreview)item.author).accountTypeClub == UserAccountTypeClub.PERSONAL_TRAINER ?
                    ((UserPreview)item.author).coachAttachmentState : null;
            // following and blocked default to false for any author that is not a UserPreview,
            // such as a BrandPreview, so the dialog sees such an author as neither followed nor
            // blocked.
            boolean following = item.author instanceof UserPreview && ((UserPreview)item.author).following;
            boolean blocked =  item.author instanceof UserPreview && ((UserPreview)item.author).blocked;

            boolean isAdsBrand = item.content instanceof NewsFeedContentAdsBrand;
            // brandName is filled only when the author is a BrandPreview. The two ad flags come
            // from the content type instead, so a brand author on non-ad content still yields
            // isAdsBrand false.
            String brandName = item.author instanceof BrandPreview ? ((BrandPreview)item.author).name : null;
            boolean isAdsClubSponsorship = item.content instanceof NewsFeedContentAdsClubSponsorship;
            // The builder gets the author and every permission flag. item.disableComments is
            // inverted, so the dialog receives whether comments are currently enabled.
            NewsFeedDialogFragment.Builder builder = new NewsFeedDialogFragment.Builder(getActivity(),
                    item.author, item.isUserLoggedPost(), item.isNewsFeedUserPost(), item.isNewsFeedClubPost(),
                    item.isUserLoggedClubManagerOrCoach(), !item.disableComments, item.canComment, item.canUpdate(), item.canDelete(),
                    coachMembership, following, blocked, isAdsBrand, brandName, isAdsClubSponsorship);
            // The chosen index is mapped back to an action by NewsFeedDialogFragment.getAction. An
            // action with no case here falls through the switch without effect.
            builder.setOnActionDialogSelectedListener(choice -> {
                switch (NewsFeedDialogFragment.getAction(choice)) {
                    case CONTENT_REPORT:
                        reportNewsFeed(item);
                        break;
                    case USER_REPORT:
                        reportUser(item);
                        break;
                    case BLOCK:
                        // BLOCK, FOLLOW and UNFOLLOW cast item.author to UserPreview, so they must
                        // only be chosen for user authors; any other author type throws
                        // ClassCastException here.
                        blockUser((UserPreview) item.author);
                        break;
                    case FOLLOW:
                        setFollowUser((UserPreview) item.author, position, true);
                        break;
                    case UNFOLLOW:
                        setFollowUser((UserPreview) item.author, position, false);
                        break;
                    case MODIFY:
                        updateNewsFeed(item, position);
                        break;
                    case DELETE:
                        deleteNewsFeed(item, position);
                        break;
                    case COMMENT_ACTIVATION:
                        // The row is updated first and the request is sent second.
                        // setCommentNewsFeedEnable undoes the local change if the server answers
                        // with a non-success code or the call fails.
                        activateComment(item, position, true);
                        setCommentNewsFeedEnable(item, position, true);
                        break;
                    case COMMENT_DEACTIVATION:
                        activateComment(item, position, false);
                        setCommentNewsFeedEnable(item, position, false);
                        break;
                    case HIDE_ADS:
                        hideAds(item);
                        break;
                    case HIDE_BRAND:
                        hideBrand(item);
                        break;
                    case ADS_ABOUT:
                        showAdsAbout();
                        break;
                }
            }).create();
        }
    }

    private void showAdsAbout() {
        showTipMessage("SHOW ADS ABOUT");
    }

    private void hideAds(final NewsFeed item) {
        // Opens a list dialog of ad-hiding reasons. The chosen index becomes an AdsHidingReason
        // through fromInteger.
        ContentReportDialogFragment.Builder builder = new ContentReportDialogFragment.Builder(getActivity(), getString(R.string.ads_hiding), ContentReportDialogFragment.ReportType.ADS_HIDING);
        builder.setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener() {
            @Override
            public void onChoiceSelected(int choice) {
                final AdsHidingReason report = AdsHidingReason.fromInteger(choice);
                if (NetworkUtils.isConnectivityAvailable()) {
                    // NEWSFEED: Hide Ads from user
                    DeleteNewsFeedEvent fakeEvent = new DeleteNewsFeedEvent(true, item.id);
                    // The item is removed from this list by calling the DeleteNewsFeedEvent
                    // handler directly, before the request, so it disappears at once. No later
                    // branch restores it; failures only show a tip.
                    onEvent(fakeEvent);

                    // Sends the item id with the chosen reason. The anonymous listener may fire
                    // after the user has already left the screen, hence the isAdded checks inside.
                    getWebServicesModule().provideRestApiNewsFeed().hideAds(new RestApiNewsFeed.OnHideAdsListener() {
                        @Override
                        public void onResult(RestApiBase.ResultCode code) {
                            // Validate fragment
                            if (!isAdded()) {
                                // When the fragment is detached nothing is logged or shown,
                                // because getString and the message helpers need an attached
                                // fragment.
                                return;
                            }

                            if (code == RestApiBase.ResultCode.SUCCESS) {
                                // Success is only logged, because the item was already removed
                                // from the list before the request.
                                LogUtils.LOGD(TAG, "Successful to hideAds() #" + item.id + " report#" + report.toString());

                            } else {
                                LogUtils.LOGE(TAG, "Failed to hideAds() #" + item.id + " report#" + report.toString());
                                showTipMessage(getString(R.string.hide_ads_sent_failed));
                            }
                        }

                        @Override
                        public void onFailure(GenericException e) {
                            // Validate fragment
                            if (!isAdded()) {
                                return;
                            }

                            LogUtils.LOGE(TAG, "Failed to hideAds() #" + item.id + " report#" + report.toString() + " " + e.toString(), e);
                            // A 404 status means the post is unknown to the server, so the
                            // not-found path runs and tells other listeners, instead of showing
                            // the hiding failure tip.
                            if (e.getStatusCode() == 404) {
                                dispatchNewsFeedNotFound(item.id);
                            } else {
                                showTipMessage(getString(R.string.hide_ads_sent_failed));
                            }
                        }
                    }, item.id, report);

                } else {
                    // When offline, nothing is hidden and no request is sent; only the connection
                    // error is shown.
                    showErrorMessage(getString(R.string.no_internet_connection_subtitle));
                }
            }

            @Override
            public void onCancelClick() {
            }

            @Override
            public void onClearClick() {

            }
        });
        // Only a weak reference to the created dialog is kept in mCurrentDialogFragment, so this
        // field alone does not keep the dialog object alive.
        mCurrentDialogFragment = new WeakReference<>(builder.create());
    }

    private void hideBrand(final NewsFeed item) {
        // The dialog title names the author through getAuthorFullName. Unlike hideAds, the item
        // stays in the list, and the user gets a tip on both success and failure.
        ContentReportDialogFragment.Builder builder = new ContentReportDialogFragment.Builder(getActivity(), getString(R.string.brand_hiding, item.author.getAuthorFullName()), ContentReportDialogFragment.ReportType.BRAND_HIDING);
        builder.setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener() {
            @Override
            public void onChoiceSelected(int choice) {
                final BrandHidingReason report = BrandHidingReason.fromInteger(choice);
                if (NetworkUtils.isConnectivityAvailable()) {
                    // Both the author id and the item id are sent along with the chosen
                    // BrandHidingReason.
                    getWebServicesModule().provideRestApiNewsFeed().hideBrand(new RestApiNewsFeed.OnHideBrandListener() {
                        @Override
                        public void onResult(RestApiBase.ResultCode code) {
                            // Validate fragment
                            if (!isAdded()) {
                                return;
                            }

                            if (code == RestApiBase.ResultCode.SUCCESS) {
                                LogUtils.LOGD(TAG, "Successful to hideAds() #" + item.id + " report#" + report.toString());
                                showTipMessage(getString(R.string.content_report_sent_successful));

                            } else {
                                LogUtils.LOGE(TAG, "Failed to hideAds() #" + item.id + " report#" + report.toString());
                                showTipMessage(getString(R.string.content_report_sent_failed));
                            }
                        }

                        @Override
                        public void onFailure(GenericException e) {
                            // Validate fragment
                            if (!isAdded()) {
                                return;
                            }

                            LogUtils.LOGE(TAG, "Failed to hideAds() #" + item.id + " report#" + report.toString() + " " + e.toString(), e);
                            if (e.getStatusCode() == 404) {
                                dispatchNewsFeedNotFound(item.id);
                            } else {
                                showTipMessage(getString(R.string.content_report_sent_failed));
                            }
                        }
                    }, item.author.id, item.id, report);

                } else {
                    showErrorMessage(getString(R.string.no_internet_connection_subtitle));
                }
            }

            @Override
            public void onCancelClick() {
            }

            @Override
            public void onClearClick() {

            }
        });
        mCurrentDialogFragment = new WeakReference<>(builder.create());
    }

    /**
     * A confirmation dialog titled with the user's full name comes first. The block itself runs as
     * a background UserJob, and its outcome is not handled in this method.
     */
    private void blockUser(final UserPreview user) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        AlertDialogFragment alert = builder
                .setTitle(getString(R.string.block_user_confirmation_title,
                                user.getAuthorFullName()), true)
                .setContent(getString(R.string.block_user_confirmation_content))
                .setPositiveButtonText(getString(R.string.block))
                .setNegativeButtonText(getString(R.string.cancel))
                .setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
                .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onPositiveClick() {
                        if (NetworkUtils.isConnectivityAvailable()) {
                            showWaitingPopup();

                            // The job is queued with the whole UserPreview, after the waiting
                            // popup is shown. The post stays in the list as far as this method is
                            // concerned.
                            MyApplication.getInstance().getJobManager().addJobInBackground(
                                    UserJob.blockUser(user));

                        } else {
                            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
                        }
                    }

                    @Override
                    public void onCancelClick() {
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                })
                .create();
        mCurrentDialogFragment = new WeakReference<>(alert);
    }

    private void reportNewsFeed(final NewsFeed item) {
        // Posts whose content is a NewsFeedContentAdsBrand get the ADS reason list, and everything
        // else gets the CONTENT list. In both cases the chosen index is decoded as a
        // ContentReportReason.
        final ContentReportDialogFragment.ReportType reportType =
                (item.content instanceof NewsFeedContentAdsBrand) ?
                    ContentReportDialogFragment.ReportType.ADS : ContentReportDialogFragment.ReportType.CONTENT;
        ContentReportDialogFragment.Builder builder = new ContentReportDialogFragment.Builder(getActivity(), getString(R.string.content_report), reportType);
        builder.setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener() {
            @Override
            public void onChoiceSelected(int choice) {
                // The same decoding applies whichever reportType was shown, so both reason lists
                // must share the ContentReportReason numbering.
                final ContentReportReason report = ContentReportReason.fromInteger(choice);
                if (NetworkUtils.isConnectivityAvailable()) {
                    getWebServicesModule().provideRestApiNewsFeed().reportNewsFeed(new RestApiNewsFeed.OnReportNewsFeedListener() {
                        @Override
                        public void onResult(RestApiBase.ResultCode code) {
                            // Validate fragment
                            if (!isAdded()) {
                                return;
                            }

                            if (code == RestApiBase.ResultCode.SUCCESS) {
                                LogUtils.LOGD(TAG, "Successful to reportNewsFeed() #" +item.id + " report#" + report.toString());
                                showTipMessage(getString(R.string.content_report_sent_successful));

                            } else {
                                LogUtils.LOGE(TAG, "Failed to reportUserPhoto() #" + item.id + " report#" + report.toString());
                                showTipMessage(getString(R.string.content_report_sent_failed));
                            }
                        }

                        @Override
                        public void onFailure(GenericException e) {
                            // Validate fragment
                            if (!isAdded()) {
                                return;
                            }

                            LogUtils.LOGE(TAG, "Failed to reportUserPhoto() #" + item.id + " report#" + report.toString() + " " + e.toString(), e);
                            if (e.getStatusCode() == 404) {
                                dispatchNewsFeedNotFound(item.id);
                            } else {
                                showTipMessage(getString(R.string.content_report_sent_failed));
                            }
                        }
                    }, item.id, report);

                } else {
                    showErrorMessage(getString(R.string.no_internet_connection_subtitle));
                }
            }

            @Override
            public void onCancelClick() {
            }

            @Override
            public void onClearClick() {

            }
        });
        mCurrentDialogFragment = new WeakReference<>(builder.create());
    }

    private void reportUser(final NewsFeed item) {
        // The dialog is titled with the author's first name, which casts item.author to
        // UserPreview. The same cast is repeated in every callback below for the id.
        UserReportDialogFragment.Builder builder = new UserReportDialogFragment.Builder(getActivity(), ((UserPreview)item.author).firstname);
        builder.setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener() {
            @Override
            public void onChoiceSelected(int choice) {
                final UserContentReportReason report = UserContentReportReason.fromInteger(choice);
                if (NetworkUtils.isConnectivityAvailable()) {
                    getWebServicesModule().provideRestApiUser().reportUser(new RestApiUser.OnReportUserListener() {
                        @Override
                        public void onResult(RestApiBase.ResultCode code) {
                            // Validate fragment
                            if (!isAdded()) {
                                return;
                            }

                            if (code == RestApiBase.ResultCode.SUCCESS) {
                                LogUtils.LOGD(TAG, "Successful to reportUser() #" + ((UserPreview)item.author).id + " report#" + report.toString());
                                showTipMessage(getString(R.string.user_report_sent_successful));

                            } else {
                                LogUtils.LOGE(TAG, "Failed to reportUser() #" + ((UserPreview)item.author).id + " report#" + report.toString());
                                showTipMessage(getString(R.string.user_report_sent_failed));
                            }
                        }

                        @Override
                        public void onFailure(GenericException e) {
                            // Validate fragment
                            if (!isAdded()) {
                                return;
                            }

                            LogUtils.LOGE(TAG, "Failed to reportUser() #" + ((UserPreview)item.author).id + " report#" + report.toString() + " " + e.toString(), e);
                            // 403 and 404 are both treated as the user being unavailable. The 403
                            // case shows the server's message and the 404 case a generic
                            // unknown-user text; then UserNotFoundEvent is posted with this
                            // fragment's mUniqueId and the screen exits.
                            if (e.getStatusCode() == 404 || e.getStatusCode() == 403) {
                                showTipMessage(e.getStatusCode() == 403 ? e.getMessage() : getString(R.string.unknown_user));
                                EventBus.getDefault().post(new UserNotFoundEvent(mUniqueId, ((UserPreview)item.author).id));
                                exit();
                            } else {
                                showTipMessage(getString(R.string.user_report_sent_failed));
                            }
                        }
                    }, ((UserPreview)item.author).id, report);

                } else {
                    showErrorMessage(getString(R.string.no_internet_connection_subtitle));
                }
            }

            @Override
            public void onCancelClick() {
            }

            @Override
            public void onClearClick() {

            }
        });
        mCurrentDialogFragment = new WeakReference<>(builder.create());
    }

    void dispatchNewsFeedNotFound(String newsFeedId) {
        showTipMessage(getString(R.string.news_feed_not_found));
        // Shared by the post-level 404 branches. The event carries -1l as its unique id rather
        // than mUniqueId.
        EventBus.getDefault().post(new NewsFeedNotFoundEvent(-1l, newsFeedId));
    }

    @Override
    public void setFollowUser(final UserPreview userPreview, final int position, boolean follow) {
        // A null userPreview is ignored without any message. Connectivity is checked here and
        // again inside followUser and in the unfollow confirmation.
        if (userPreview != null) {
            if (NetworkUtils.isConnectivityAvailable()) {
                if (follow) {
                    followUser(userPreview, position);
                } else {
                    unfollowUser(userPreview, position);
                }
            } else {
                showErrorMessage(getString(R.string.no_internet_connection_subtitle));
            }
        }
    }

    /**
     * Optimistic follow: the local flag and a RefreshUserEvent go out before the request, and only
     * ResultCode.ERROR or an exception reverts them.
     */
    private void followUser(final UserPreview userPreview, final int position) {
        if (NetworkUtils.isConnectivityAvailable()) {
            fireFollowUser(userPreview, true, position);

            getWebServicesModule().provideRestApiUser().followUser(new RestApiUser.OnFollowUserListener() {
                @Override
                public void onResult(RestApiBase.ResultCode code) {
                    // Validate fragment
                    if (!isAdded()) {
                        return;
                    }

                    // Any code other than ERROR counts as success, so no rollback happens for it.
                    if (code == RestApiBase.ResultCode.ERROR) {
                        LogUtils.LOGE(TAG, "Failed to followUser() #" + userPreview.id);
                        failedToChangeFollowUser(userPreview, false, position, getString(R.string.follow_user_failed));
                    } else {
                        LogUtils.LOGD(TAG, "Successful to followUser() #" + userPreview.id);
                    }
                }

                @Override
                public void onFailure(GenericException e) {
                    // Validate fragment
                    if (!isAdded()) {
                        return;
                    }

                    LogUtils.LOGE(TAG, "Failed to followUser() #" + userPreview.id + " " + e.toString(), e);
                    // A 409 status shows the server's own message, and any other status shows the
                    // generic follow failure. In either case following is set back to false.
                    failedToChangeFollowUser(userPreview, false, position, e.getStatusCode() == 409 ? e.getMessage() : getString(R.string.follow_user_failed));
                }
            }, userPreview.id);

        } else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }

    /**
     * Unfollow asks for confirmation first, unlike follow. Only after the positive click is the
     * flag set to false and the API called.
     */
    private void unfollowUser(final UserPreview userPreview, final int position) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        AlertDialogFragment alert = builder
                .setContent(getString(R.string.unfollow_user_confirmation, userPreview.firstname))
                .setPositiveButtonText(getString(R.string.unfollow))
                .setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
                .setNegativeButtonText(getString(R.string.cancel))
                .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onPositiveClick() {
                        if (NetworkUtils.isConnectivityAvailable()) {
                            // The flag changes only after the user confirms, so cancelling the
                            // dialog leaves following untouched.
                            fireFollowUser(userPreview, false, position);

                            getWebServicesModule().provideRestApiUser().unfollowUser(new RestApiUser.OnUnfollowUserListener() {
                                @Override
                                public void onResult(RestApiBase.ResultCode code) {
                                    // Validate fragment
                                    if (!isAdded()) {
                                        return;
                                    }

                                    if (code == RestApiBase.ResultCode.ERROR) {
                                        LogUtils.LOGE(TAG, "Failed to unfollowUser() #" + userPreview.id);
                                        failedToChangeFollowUser(userPreview, true, position, getString(R.string.unfollow_user_failed));
                                    } else {
                                        LogUtils.LOGD(TAG, "Successful to unfollowUser() #" + userPreview.id);
                                    }
                                }

                                @Override
                                public void onFailure(GenericException e) {
                                    // Validate fragment
                                    if (!isAdded()) {
                                        return;
                                    }

                                    LogUtils.LOGE(TAG, "Failed to unfollowUser() #" + userPreview.id);
                                    // Every unfollow exception restores following to true with the
                                    // generic text, whatever the status code, unlike the 409
                                    // handling on the follow side.
                                    failedToChangeFollowUser(userPreview, true, position, getString(R.string.unfollow_user_failed));
                                }
                            }, userPreview.id);

                        } else {
                            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
                        }
                    }

                    @Override
                    public void onCancelClick() {
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                })
                .create();
        mCurrentDialogFragment = new WeakReference<>(alert);
    }

    /**
     * Rollback helper. currentFollow is the state to restore, the opposite of what was attempted:
     * followUser passes false and the unfollow path passes true.
     */
    private void failedToChangeFollowUser(UserPreview userPreview, boolean currentFollow, int position, String msg) {
        fireFollowUser(userPreview, currentFollow, position);
        showTipMessage(msg);
    }

    private void fireFollowUser(UserPreview userPreview, boolean isFollow, int position) {
        // Mutates the shared UserPreview in place, so the NewsFeed item that holds it sees the
        // change as well. The updated object is then broadcast on EventBus with unique id -1l.
        userPreview.following = isFollow;

        EventBus.getDefault().post(new RefreshUserEvent(-1l, userPreview));
    }

    private void updateNewsFeed(NewsFeed item, int position) {
        // Editing happens in NewsFeedUpdateActivity, with the item packed into its bundle. The
        // list itself is not changed here.
        Intent intent = NewsFeedUpdateActivity.newInstance(NewsFeedUpdateActivity.createBundle(item));
        UIUtils.startActivityFade(this, intent);
    }

    /**
     * Deletion is confirmed first and then queued as a NewsFeedJob. The list is not changed by
     * this method.
     */
    private void deleteNewsFeed(final NewsFeed item, final int position) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        AlertDialogFragment alert = builder
                .setContent(getString(R.string.delete_news_feed_confirmation))
                .setPositiveButtonText(getString(R.string.delete))
                .setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
                .setNegativeButtonText(getString(R.string.no))
                .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onPositiveClick() {
                        if (NetworkUtils.isConnectivityAvailable()) {
                            showWaitingPopup();

                            // The job receives both the post id and its list position at the
                            // moment of the tap.
                            MyApplication.getInstance().getJobManager().addJobInBackground(NewsFeedJob.delete(item.id, position));

                        } else {
                            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
                        }
                    }

                    @Override
                    public void onCancelClick() {
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                })
                .create();
        mCurrentDialogFragment = new WeakReference<>(alert);
    }

    void activateComment(NewsFeed item,  int position, boolean activate) {
        // Sets the model flag and redraws only the row at position. position must still point at
        // this item, otherwise a different row is refreshed.
        item.disableComments = !activate;
        mItemAdapter.notifyItemChanged(position);
    }

    private void setCommentNewsFeedEnable(NewsFeed item,  final int position, boolean commentEnable) {
        if (NetworkUtils.isConnectivityAvailable()) {
            // Sends !commentEnable as the new disabled state. For example, turning comments off
            // sends true, and on success RefreshNewsFeedCommentEvent posts true for this id and
            // position.
            getWebServicesModule().provideRestApiNewsFeed().updateNewsFeed(new RestApiNewsFeed.OnUpdateNewsFeedListener() {
                        @Override
                        public void onResult(RestApiBase.ResultCode code, NewsFeed newsFeed) {
                            // Validate fragment
                            if (!isAdded()) {
                                return;
                            }

                            // On success the returned newsFeed is not read, because the local row
                            // already shows the new state.
                            if (code == RestApiBase.ResultCode.SUCCESS) {
                                LogUtils.LOGD(TAG, "Successful to updateNewsFeed() #" + item.id);
                                EventBus.getDefault().post(new RefreshNewsFeedCommentEvent(position, item.id, !commentEnable));

                            } else {
                                LogUtils.LOGD(TAG, "Failed to updateNewsFeed() #" + item.id);
                                // Any non-success code shows a tip and calls activateComment with
                                // !commentEnable, which puts the row back to its state before the
                                // toggle.
                                showTipMessage(getString(R.string.news_feed_update_post_failed));

                                // Rollback
                                activateComment(item, position, !commentEnable);
                            }
                        }

                        @Override
                        public void onFailure(GenericException e) {
                            // Validate fragment
                            if (!isAdded()) {
                                return;
                            }

                            LogUtils.LOGE(TAG, "Failed to updateNewsFeed() #" + item.id + " " + e.toString(), e);

                            showTipMessage(getString(R.string.news_feed_update_post_failed));

                            // Rollback
                            activateComment(item, position, !commentEnable);
                        }
                    }, item.id, !commentEnable);

        } else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }

    @Override
    public void loadingPreviousNewsFeedComment(int position, String newsFeedId) {

    }

    /**
     * Rollback for likes: the restored state is broadcast with unique id -1l, whereas the
     * optimistic update uses mUniqueId, and then msg is shown.
     */
    void failedToChangeLike(int position, String newsFeedId, boolean liked, int nbLikes, String msg) {
        fireLike(-1l, position, newsFeedId, liked, nbLikes);
        showTipMessage(msg);
    }

    private void fireLike(long uniqueId, int position, String newsFeedId, boolean liked, int nbLikes) {
        // Counts below zero are clamped to 0. For example, a failed like whose caller passed
        // nbLikes 0 reverts with 0 - 1 = -1, which is posted as 0.
        nbLikes = nbLikes < 0 ? 0 : nbLikes;

        EventBus.getDefault().post(new RefreshNewsFeedLikeEvent(uniqueId, position, newsFeedId, liked, nbLikes));
    }

    @Override
    public void setLikeNewsFeed(final int position, final String newsFeedId, final boolean liked, final int nbLikes) {
        if (NetworkUtils.isConnectivityAvailable()) {
            // Optimistic update: the liked state and nbLikes given by the caller are broadcast
            // before the request, so nbLikes is expected to be the count after the change.
            fireLike(mUniqueId, position, newsFeedId, liked, nbLikes);

            // Add or remove like
            if (liked) {
                // Like
                getWebServicesModule().provideRestApiNewsFeed().likeNewsFeed(new RestApiNewsFeed.OnLikeNewsFeedListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode code) {
                        // Validate fragment
                        if (!isAdded()) {
                            return;
                        }

                        if (code == RestApiBase.ResultCode.ERROR) {
                            LogUtils.LOGE(TAG, "Failed to likeNewsFeed() #" + newsFeedId);
                            // Reverts one like. If the caller passed liked=true with nbLikes 5,
                            // the rollback posts liked=false with 4.
                            failedToChangeLike(position, newsFeedId, false, nbLikes - 1, getString(R.string.like_newsfeed_failed));
                        } else {
                            LogUtils.LOGD(TAG, "Successful to likeNewsFeed() #" + newsFeedId);
                        }
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        // Validate fragment
                        if (!isAdded()) {
                            return;
                        }

                        LogUtils.LOGE(TAG, "Failed to likeNewsFeed() #" + newsFeedId + " " + e.toString(), e);
                        //if delete action already executed for NewsFeed
                        if (e.getStatusCode() == 404) {
                            // For a 404 no like rollback is posted; the not-found path runs
                            // instead.
                            dispatchNewsFeedNotFound(newsFeedId);

                        } else {
                            //otherwise remove a like from the same NewsFeed in all concerned screen
                            failedToChangeLike(position, newsFeedId, false, nbLikes - 1, getString(R.string.like_newsfeed_failed));
                        }
                    }
                }, newsFeedId);

            } else {
                // Unlike
                getWebServicesModule().provideRestApiNewsFeed().unlikeNewsFeed(new RestApiNewsFeed.OnUnlikeNewsFeedListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode code) {
                        // Validate fragment
                        if (!isAdded()) {
                            return;
                        }

                        if (code == RestApiBase.ResultCode.ERROR) {
                            LogUtils.LOGE(TAG, "Failed to unlikeNewsFeed() #" + newsFeedId);
                            // Reverts an unlike. liked=false with nbLikes 3 from the caller comes
                            // back as liked=true with 4.
                            failedToChangeLike(position, newsFeedId, true, nbLikes + 1, getString(R.string.unlike_newsfeed_failed));

                        } else {
                            LogUtils.LOGD(TAG, "Successful to unlikeNewsFeed() #" + newsFeedId);
                        }
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        // Validate fragment
                        if (!isAdded()) {
                            return;
                        }

                        LogUtils.LOGE(TAG, "Failed to unlikeNewsFeed() #" + newsFeedId + " " + e.toString(), e);
                        //if delete action already executed for NewsFeed
                        if (e.getStatusCode() == 404) {
                            dispatchNewsFeedNotFound(newsFeedId);

                        } else {
                            //otherwise put back a like from the same NewsFeed in all concerned screen
                            failedToChangeLike(position, newsFeedId, true, nbLikes + 1, getString(R.string.unlike_newsfeed_failed));
                        }
                    }
                }, newsFeedId);
            }

        } else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }

    @Override
    public void shareNewsFeed(int position) {
        mMultiClickFilter.isClickEnable();
    }

    @Override
    public void showNewsFeedCommentInteractionDetails(int position, String newsFeedCommentId, NewsFeedComment lastLike) {

    }

    @Override
    public void showNewsFeedInteractionDetails(int position, NewsFeed item, boolean showSplitScreenEffect) {
        if (mMultiClickFilter.isClickEnable()) {
            // Opens the likers list for item.id in a GenericActivity, with the news feed menu
            // title and the details subtitle.
            Intent intent = GenericActivity.newInstance(
                    GenericActivity.GenericType.NEWSFEED_LIKES,
                    NewsFeedLikersListFragment.createBundle(item.id),
                    getString(R.string.main_menu_item_news_feed),
                    getString(R.string.news_feed_more_details_title));
            UIUtils.startActivityFade(this, intent);
        }
    }

    @Override
    public void searchFriend() {
        if (mMultiClickFilter.isClickEnable()) {
            // Opens the logged-in user's network screen. User.getLoggedUser() is called twice and
            // must return a user, otherwise this throws.
            Intent intent = UserNetworkActivity.newInstance(UserNetworkActivity.createBundle(
                    User.getLoggedUser().getAuthorFullName(), User.getLoggedUser().id, true));
            UIUtils.startActivityFade(this, intent);
        }
    }

    @Override
    public void showClubProfil(ClubPreview club) {
        if (mMultiClickFilter.isClickEnable()) {
            Intent intent = GenericActivity.newInstance(GenericActivity.GenericType.CLUB, ClubForm.createBundle(club));
            UIUtils.startActivityFade(this, intent);
        }
    }

    @Override
    public void showProductProfil(ProductPreview product) {

    }

    @Override
    public void showClubSponsorship(ClubPreview club) {
        if (mMultiClickFilter.isClickEnable()) {
            Intent intent = GenericActivity.newInstance(GenericActivity.GenericType.SPONSORSHIP_PRESENTATION, SponsorshipFragment.createBundle(SponsorshipFragment.Type.CLUB_SPONSORSHIP, club));
            // Sponsorship and premium screens slide in bottom-to-top instead of the fade used
            // elsewhere. showPremium starts from the activity rather than the fragment.
            UIUtils.startActivityBottomToTop(this, intent);
        }
    }

    @Override
    public void showPremium() {
        if (mMultiClickFilter.isClickEnable()) {
            Intent intent = GenericActivity.newInstance(GenericActivity.GenericType.PREMIUM, PremiumFragment.createBundle(-1l));
            UIUtils.startActivityBottomToTop(getActivity(), intent);
        }
    }

    @Override
    public void showProductsSuggestion() {

    }

    @Override
    public void showUsersSuggestion() {

    }

    @Override
    public void showClubsSuggestion() {

    }

    @Override
    public void showRanking() {
        if (mMultiClickFilter.isClickEnable()) {
            // Opens the point ranking with the ranking title and the points subtitle; -1l fills
            // the last bundle argument.
            Intent intent = RankingActivity.newInstance(RankingActivity.createBundle(RankingActivity.Type.POINT, getString(R.string.ranking), getString(R.string.stats_points_title), -1l));
            UIUtils.startActivityFade(this, intent);
        }
    }

    @Override
    public void showUserProfile(UserPreview user) {
        if (mMultiClickFilter.isClickEnable()) {
            // A user for which isNornetia(true) holds opens a news-feed list screen rather than
            // the user profile form.
            if (user.isNornetia(true)) {
                Intent intent = GenericActivity.newInstance(GenericActivity.GenericType.NEWSFEED_LIST, NewsFeedFragment.createBundle(user));
                UIUtils.startActivityFade(this, intent);
            } else {
                Intent intent = GenericActivity.newInstance(GenericActivity.GenericType.USER, UserForm.createBundle(user));
                UIUtils.startActivityFade(this, intent);
            }
        }
    }

    @Override
    public void showHashTagFeed(String hashTag) {
        if (mMultiClickFilter.isClickEnable()) {
            // Hashtag feeds reuse the same NEWSFEED_LIST screen as the user feed above, bundled
            // with the tag instead of a user.
            Intent intent = GenericActivity.newInstance(GenericActivity.GenericType.NEWSFEED_LIST, NewsFeedFragment.createBundle(hashTag));
            UIUtils.startActivityFade(this, intent);
        }
    }

    @Override
    public void showBadge(boolean previewMode, Badge badge) {
        if (mMultiClickFilter.isClickEnable()) {
            Intent intent = GenericActivity.newInstance(GenericActivity.GenericType.BADGE_DETAILS, BadgeFragment.createBundle(previewMode, badge));
            UIUtils.startActivityFade(this, intent);
        }
    }

    @Override
    public void openUrl(String url, Author author) {
        if (mMultiClickFilter.isClickEnable()) {
            // The URL is opened through HelpUtils with the base activity and the post author; the
            // third argument is passed as null.
            HelpUtils.openUrl(getBaseActivity(), url, null, author);
        }
    }

    @Override
    public void showWorkout(WorkoutPreview workout) {
        if (mMultiClickFilter.isClickEnable()) {
            Intent intent = GenericActivity.newInstance(GenericActivity.GenericType.WORKOUT, WorkoutForm.createBundle(workout, -1l));
            UIUtils.startActivityFade(this, intent);
        }
    }

    @Override
    public void showWod(WorkoutPreview workout) {
        // A WOD opens the same workout screen as any workout, including the multi-click check done
        // there.
        showWorkout(workout);
    }

    @Override
    public void showWodLeaderBoard(WorkoutPreview workout) {
        if (mMultiClickFilter.isClickEnable()) {
            // Nothing opens when the workout has no leaderboard. Otherwise the workout id is
            // passed as a string, together with the leaderboard's part id, board and level.
            TrainingLeaderBoardResume leaderBoard = workout.getLeaderboard();
            if (leaderBoard != null) {
                Intent intent = GenericActivity.newInstance(
                        GenericActivity.GenericType.WOD_LEADERBOARD_RANKING,
                        WodLeaderBoardFragment.createBundle(Long.toString(workout.id), false,
                                leaderBoard.partId, leaderBoard.board, leaderBoard.level), workout.getName(),
                        TrainingPartType.WOD.toString());
                UIUtils.startActivityFade(this, intent);
            }
        }
    }

    @Override
    public void showProgram(ProgramPreview program) {
        if (mMultiClickFilter.isClickEnable()) {
            Intent intent = GenericActivity.newInstance(GenericActivity.GenericType.PROGRAM, ProgramForm.createBundle(program, -1l));
            UIUtils.startActivityFade(this, intent);
        }
    }

    @Override
    public void showNutritionPlan(NutritionPlanPreview nutritionPlan) {
        if (mMultiClickFilter.isClickEnable()) {
            Intent intent = GenericActivity.newInstance(GenericActivity.GenericType.NUTRITION_PLAN, NutritionPlanForm.createBundle(nutritionPlan));
            UIUtils.startActivityFade(this, intent);
        }
    }

    @Override
    public void showRecipe(RecipePreview recipe) {
        mMultiClickFilter.isClickEnable();
    }

    @Override
    public void showTraining(UserPreview userPreview, TrainingPreview trainingPreview) {
        if (mMultiClickFilter.isClickEnable()) {
            Intent intent = GenericActivity.newInstance(GenericActivity.GenericType.TRAINING, TrainingForm.createBundle(userPreview, trainingPreview));
            UIUtils.startActivityFade(this, intent);
        }
    }

    @Override
    public void startTraining(String trainingId, String preferredLevel, ActivityType activityType) {
        if (mMultiClickFilter.isClickEnable()) {
            // Bodybuilding and cross-training sessions start in TrainingRunnerActivity, and any
            // other activity type goes through TrainingForm.startTraining. Both receive the
            // current time in millis and -1L.
            if (ActivityType.isBodyBuildingTraining(activityType) || ActivityType.isCrossTraining(activityType)) {
                TrainingRunnerActivity.startTrainingRunner(getActivity(), trainingId, preferredLevel, DateTime.now().getMillis(), true, -1L);
            } else {
                TrainingForm.startTraining(getActivity(), trainingId, preferredLevel, DateTime.now().getMillis(), -1L);
            }

            // Outside the main activity this screen closes after the launch; inside it, the screen
            // stays.
            if (!isFromMainActivity()) {
                exit();
            }
        }
    }

    @Override
    public void showTrainingDiary(String activityId, boolean showSplitScreenEffect) {
        if (mMultiClickFilter.isClickEnable()) {
            // Switches the main navigation to the diary at the activity's date, which
            // TimeUnits.dateServerToDateTime parses from activityId and turns into millis.
            EventBus.getDefault().post(new SelectMainNavItemEvent(MainActivity.NAV_ITEM_DIARY,
                    TimeUnits.dateServerToDateTime(activityId).getMillis(),
                    1,
                    2));

            if (!isFromMainActivity()) {
                exit();
            }
        }
    }

    @Override
    public void showPhoto(ArrayList<Image> images, int atIndex) {
        if (mMultiClickFilter.isClickEnable()) {
            // The gallery opens at atIndex within images, using a zoom-in transition.
            Intent intent = NewsFeedPhotosGalleryActivity.newInstance(
                    NewsFeedPhotosGalleryActivity.createBundle(images, atIndex));
            UIUtils.startActivityZoomEnter(this, intent);
        }
    }

    @Override
    public void showStartOnApp(StartOnAppUtils.Step step, NewsFeedContentStartOnApp startOnApp) {

    }

    @Override
    public void purchaseProduct(ProductPreview productPreview) {

    }

    @Override
    public void clickBrand(String newsFeedId) {
        // Records a brand click as a background NewsFeedJob. No multi-click filter and no
        // connectivity check are applied on this path.
        MyApplication.getInstance().getJobManager().addJobInBackground(NewsFeedJob.click(newsFeedId));
    }


// ------------------------------>> ListItem Events <<----------------------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteNewsFeedEvent event) {

    }

    /**
     * Reloads the list only when the settings job succeeded and changed at least one scale, so
     * displayed values pick up the new units. Other settings results leave the list as is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserJob.SetSettingEvent event) {
        LogUtils.LOGD(TAG, "Successful to SetSettingEventJob()");

        if (event.mIsSuccessful && event.mIsAtLeastOneScaleChanged) {
            // Reload list with new unit system
            loadDataBySwipe();
        }
    }

    /**
     * No threadMode is given, so EventBus delivers this on the posting thread. Any app-mode change
     * reloads the list through loadDataBySwipe.
     */
    @Subscribe
    public void onEvent(ChangeAppModeEvent event) {
        LogUtils.LOGD(TAG, "Successful to ChangeAppModeEvent()");

        loadDataBySwipe();
    }


}
