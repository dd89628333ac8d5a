/*
 * Sends news feed actions to the server as persistent, network-requiring jobs and reports each
 * outcome on the default EventBus. The actions are clicking, deleting, posting, editing a post,
 * commenting and editing a comment. Static factories each pick a private constructor that fixes
 * mAction and fills the fields that action reads. onAdded posts an immediate success event for the
 * two edit actions. onRunTreatment switches on mAction to make one RestApiNewsFeed call, whose
 * listener posts the outcome event, and onCancel posts a failure event carrying the HTTP code for
 * every action except CLICK. POST jobs also register a post in progress on the application's data
 * holder when built, and remove it when a result arrives or the job is cancelled.
 */
package com.nornetia.jobs.newsfeed;

import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.jobs.BaseJob;
import com.nornetia.jobs.training.BaseTrainingJob;
import com.nornetia.model.PhotoEditor;
import com.nornetia.model.newsfeed.Emoji;
import com.nornetia.model.newsfeed.MessageByLanguage;
import com.nornetia.model.newsfeed.NewsFeed;
import com.nornetia.model.newsfeed.NewsFeedComment;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiNewsFeed;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.event.DeleteNewsFeedEvent;
import com.nornetia.ui.event.TrainingNotFoundEvent;
import com.nornetia.util.StringUtils;
import com.birbit.android.jobqueue.Params;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;
import static com.nornetia.util.LogUtils.makeLogTag;

/**
 * Every constructor is private, so instances come only from the static factory methods below.
 */
public class NewsFeedJob extends BaseJob {

    /**
     * Serves as the job group and tag for every non-training job and prefixes the cancel message.
     * The job queue runs jobs that share a group one at a time.
     */
    public static final String TAG = makeLogTag(NewsFeedJob.class);

    /**
     * Stored on each job and read by the switches in onAdded, onRunTreatment and onCancel to
     * choose the request and the events.
     */
    protected enum Action {
        POST, UPDATE_POST, COMMENT, UPDATE_COMMENT, DELETE, CLICK
    }

    /**
     * Assigned exactly once in every constructor, so each job performs one fixed action for its
     * whole life.
     */
    private final Action mAction;
    private String mMessage;
    private String mNewsFeedId;
    private String mNewsFeedCommentId;
    /**
     * Photos attached to a POST. Each one's context is cleared with clearContext(true) once the
     * post gets a result or is cancelled.
     */
    private ArrayList<PhotoEditor> mPicturesList;
    /**
     * Set to -1 by POST factories that are not club posts. For COMMENT it holds the caller's club
     * id, and both the POST and COMMENT requests send it.
     */
    private long mClubId;
    private long mMealId;
    private long mRecipeId;
    private Emoji mEmoji;
    private ArrayList<MessageByLanguage> mMessages;
    private String mLanguage;
    /**
     * Non-empty only for training posts. It selects the job group and makes a 404 cancel report
     * TrainingNotFoundEvent instead of a failed post.
     */
    private String mTrainingId;

    public static NewsFeedJob click(String newsFeedId) {
        return new NewsFeedJob(newsFeedId);
    }

    private NewsFeedJob(String newsFeedId) {
        // Priority 1000, waits for a network connection, is saved by the queue so it is not lost
        // if the app stops, and is grouped and tagged with TAG. Only the CLICK and DELETE
        // constructors pass the extra true argument.
        super(new Params(1000).requireNetwork().persist().groupBy(TAG).addTags(TAG), true);

        mAction = Action.CLICK;
        mNewsFeedId = newsFeedId;
    }


    /**
     * The list position is never sent to the server. It is only echoed back in DeleteNewsFeedEvent
     * on success or cancel, so the receiver knows which row the result belongs to.
     */
    public static NewsFeedJob delete(String newsFeedId, int newsFeedItemListPosition) {
        return new NewsFeedJob(newsFeedId, newsFeedItemListPosition);
    }

    private NewsFeedJob(String newsFeedId, int newsFeedItemListPosition) {
        super(new Params(1000).requireNetwork().persist().groupBy(TAG).addTags(TAG), true);

        mAction = Action.DELETE;
        mNewsFeedId = newsFeedId;
        mNewsFeedItemListPosition = newsFeedItemListPosition;
    }

    /**
     * Declared among the constructors. It stays 0 for every action other than DELETE and is read
     * only in the DELETE branches.
     */
    private int mNewsFeedItemListPosition;

    /**
     * Meal post: the meal id is kept, while club and recipe ids become -1 and training id stays
     * null.
     */
    public static NewsFeedJob publishMeal(String message, Emoji emoji, ArrayList<PhotoEditor> pictures, long mealId) {
        return new NewsFeedJob(message, emoji, pictures, mealId);
    }

    /**
     * Multilingual post: the per-language list is sent, and the single message is passed to the
     * main constructor as null.
     */
    public static NewsFeedJob publishPost(ArrayList<MessageByLanguage> messages, Emoji emoji, ArrayList<PhotoEditor> pictures) {
        return new NewsFeedJob(messages, emoji, pictures);
    }

    private NewsFeedJob(ArrayList<MessageByLanguage> messages, Emoji emoji, ArrayList<PhotoEditor> pictures) {
        // Fills -1 for the club, meal and recipe ids and null for the single message and the
        // training id before delegating.
        this(-1, -1, -1, messages, null, emoji, pictures, null);
    }

    public static NewsFeedJob publishPost(long clubId, String message, Emoji emoji, ArrayList<PhotoEditor> pictures) {
        return new NewsFeedJob(clubId, message, emoji, pictures);
    }

    private NewsFeedJob(long clubId, String message, Emoji emoji, ArrayList<PhotoEditor> pictures) {
        this(clubId, -1, -1, null, message, emoji, pictures, null);
    }

    private NewsFeedJob(String message, Emoji emoji, ArrayList<PhotoEditor> pictures, long mealId) {
        this(-1, mealId, -1, null, message, emoji, pictures, null);
    }

    /**
     * With trainingId "abc" the job joins the BaseTrainingJob.TAG group, so it runs in turn with
     * training jobs rather than with other news feed jobs.
     */
    public static NewsFeedJob publishTrainingPost(String message, Emoji emoji, ArrayList<PhotoEditor> pictures, String trainingId) {
        return new NewsFeedJob(-1, -1, -1, null, message, emoji, pictures, trainingId);
    }

    /**
     * For recipeId 42 the fields become club -1, meal -1, recipe 42, no language list and no
     * training id, so the group is TAG.
     */
    public static NewsFeedJob publishRecipePost(String message, Emoji emoji, ArrayList<PhotoEditor> pictures, long recipeId) {
        return new NewsFeedJob(-1, -1, recipeId, null, message, emoji, pictures, null);
    }

    /**
     * Shared constructor for every POST variant. Each factory fills the id it cares about and
     * passes -1 or null for the rest.
     */
    private NewsFeedJob(long clubId, long mealId, long recipeId, ArrayList<MessageByLanguage> messages, String message, Emoji emoji, ArrayList<PhotoEditor> pictures, String trainingId) {
        // An empty or null trainingId groups the job under TAG; otherwise it is grouped under
        // BaseTrainingJob.TAG.
        super(new Params(1000).requireNetwork().persist().groupBy(TextUtils.isEmpty(trainingId) ? TAG : BaseTrainingJob.TAG));

        mAction = Action.POST;
        this.mClubId = clubId;
        this.mMealId = mealId;
        this.mRecipeId = recipeId;
        mTrainingId = trainingId;
        mMessage = StringUtils.formatNewsFeedMessage(message);
        mMessages = messages;
        mPicturesList = pictures;
        mEmoji = emoji;

        // Reassigns each element's message field in place, so the caller's MessageByLanguage
        // objects also hold the formatted text afterwards.
        if (messages != null) {
            for (MessageByLanguage messageByLanguage : messages) {
                messageByLanguage.message = StringUtils.formatNewsFeedMessage(messageByLanguage.message);
            }
        }

        // Runs when the job object is constructed, not when it is queued, and is called even when
        // mTrainingId is null. Each removePostInProgress call in onResult or onCancel balances the
        // addPostInProgress made here.
        MyApplication.getInstance().getDataHolder().addTrainingPostInProgress(mTrainingId);
        MyApplication.getInstance().getDataHolder().addPostInProgress();
        // Lets listeners show the pending state immediately, before the queue runs the job.
        EventBus.getDefault().post(new PostNewsFeedInProgressEvent());
    }

    public static NewsFeedJob updatePost(String newsfeedId, String message, String language) {
        return new NewsFeedJob(newsfeedId, message, language);
    }

    /**
     * The language is stored so the edit targets one translation of the post.
     */
    private NewsFeedJob(String newsfeedId, String message, String language) {
        super(new Params(1000).requireNetwork().persist().groupBy(TAG));

        mAction = Action.UPDATE_POST;
        mNewsFeedId = newsfeedId;
        mMessage = StringUtils.formatNewsFeedMessage(message);
        mLanguage = language;
    }

    public static NewsFeedJob updateComment(String newsfeedId, String commentId, String message) {
        return new NewsFeedJob(newsfeedId, commentId, message, false);
    }

    // The boolean parameter only tells this constructor apart from the other overloads.
    private NewsFeedJob(String newsfeedId, String commentId, String message, boolean isComment) {
        super(new Params(1000).requireNetwork().persist().groupBy(TAG));

        mAction = Action.UPDATE_COMMENT;
        mNewsFeedId = newsfeedId;
        mNewsFeedCommentId = commentId;
        // Unlike updatePost, the comment text is stored without formatNewsFeedMessage.
        mMessage = message;
    }

    public static NewsFeedJob comment(String newsfeedId, String message, long clubId) {
        return new NewsFeedJob(newsfeedId, message, clubId);
    }

    /**
     * The comment text is likewise stored unformatted.
     */
    private NewsFeedJob(String newsfeedId, String message, long clubId) {
        super(new Params(1000).requireNetwork().persist().groupBy(TAG));

        mAction = Action.COMMENT;
        mNewsFeedId = newsfeedId;
        mClubId = clubId;
        mMessage = message;
    }

    /**
     * Event classes are non-static inner classes, so each instance holds a reference to the job
     * that created it and can only be built from inside it.
     */
    public class PostNewsFeedInProgressEvent extends EventJob {
        PostNewsFeedInProgressEvent() {
            super(true);
        }
    }
    /**
     * mHttpCodeStatus is -1 when no HTTP code exists. mShowMessage is false for the immediate
     * event from onAdded and true for events sent after the server replies or the job is
     * cancelled.
     */
    public class UpdateNewsFeedEvent extends EventJob {

        public final String mNewsFeedId;
        public final String mMessage;
        public final boolean mShowMessage;
        public final int mHttpCodeStatus;

        UpdateNewsFeedEvent(boolean succeed, int httpCodeStatus, String newsFeedId, String message, boolean showMessage) {
            super(succeed);

            mNewsFeedId = newsFeedId;
            mMessage = message;
            mShowMessage = showMessage;
            mHttpCodeStatus = httpCodeStatus;
        }
    }

    public class PostNewsFeedEvent extends EventJob {

        public final NewsFeed mNewsFeed;

        PostNewsFeedEvent(boolean succeed, NewsFeed newsFeed) {
            super(succeed);

            mNewsFeed = newsFeed;
        }
    }

    public class CommentNewsFeedEvent extends EventJob {

        final String mNewsFeedId;
        public final int mHttpCodeStatus;
        public final NewsFeedComment mComment;

        CommentNewsFeedEvent(boolean succeed, int httpCodeStatus, String newsFeedId, NewsFeedComment comment) {
            super(succeed);

            mNewsFeedId = newsFeedId;
            mComment = comment;
            mHttpCodeStatus = httpCodeStatus;
        }
    }

    public class UpdateNewsFeedCommentEvent extends EventJob {

        public final String mNewsFeedId;
        public final String mCommentId;
        public final String mMessage;
        final boolean mShowMessage;
        public final int mHttpCodeStatus;

        UpdateNewsFeedCommentEvent(boolean succeed, int httpCodeStatus, String newsFeedId, String commentId, String message, boolean showMessage) {
            super(succeed);

            mNewsFeedId = newsFeedId;
            mCommentId = commentId;
            mMessage = message;
            mShowMessage = showMessage;
            mHttpCodeStatus = httpCodeStatus;
        }
    }

    /**
     * Update actions publish their new text as soon as the job is queued, before any request. A
     * later failure event from onRunTreatment or onCancel reports the outcome when the edit does
     * not succeed.
     */
    @Override
    public void onAdded() {
        switch (mAction) {
            case UPDATE_POST:
                EventBus.getDefault().post(new UpdateNewsFeedEvent(true, -1, mNewsFeedId, mMessage, false));
                break;
            case UPDATE_COMMENT:
                EventBus.getDefault().post(new UpdateNewsFeedCommentEvent(true, -1, mNewsFeedId, mNewsFeedCommentId, mMessage, false));
                break;
        }
    }

    /**
     * A null list, as in jobs built without pictures, is skipped.
     */
    private void deletePicturesList() {
        if (mPicturesList != null) {
            for (PhotoEditor photo : mPicturesList) {
                photo.clearContext(true);
            }
        }
    }

    @Override
    protected void onRunTreatment() {
        switch (mAction) {
            case CLICK:
                // A CLICK success only logs and posts no event. onCancel has no CLICK case, so
                // clicks report nothing to listeners.
                getWebServicesModule().provideRestApiNewsFeed().clickBrand(new RestApiNewsFeed.OnClickBrandListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result) {

                        LOGD(TAG, "Successful to clickAds() #" + mNewsFeedId);

                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to clickAds() #" + mNewsFeedId + " " + exception.toString(), exception);

                        // Every branch sends request exceptions to the same treatFailedException
                        // handler.
                        treatFailedException(exception);
                    }

                }, mNewsFeedId, true);

                break;
            case DELETE:
                getWebServicesModule().provideRestApiNewsFeed().deleteNewsFeed(new RestApiNewsFeed.OnDeleteNewsFeedListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result) {
                        LOGD(TAG, "Successful to deleteNewsFeed() #" + mNewsFeedId);
                        // The success event carries httpCode -1 and a null message, plus the
                        // position and id given to delete.
                        EventBus.getDefault().post(new DeleteNewsFeedEvent(true, -1, null, mNewsFeedItemListPosition, mNewsFeedId));

                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to deleteNewsFeed() #" + mNewsFeedId + " " + exception.toString(), exception);

                        treatFailedException(exception);
                    }

                }, mNewsFeedId, true);

                break;
            case UPDATE_POST:
                getWebServicesModule().provideRestApiNewsFeed().updateNewsFeed(new RestApiNewsFeed.OnUpdateNewsFeedListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result, NewsFeed newsFeed) {
                        // Any result other than SUCCESS posts a failure event. Both events carry
                        // the locally stored text rather than the returned NewsFeed.
                        if (result == RestApiBase.ResultCode.SUCCESS) {
                            LOGD(TAG, "Successful to updateNewsFeed() #" + mNewsFeedId);
                            EventBus.getDefault().post(new UpdateNewsFeedEvent(true, -1, mNewsFeedId, mMessage, true));
                        } else {
                            LOGD(TAG, "Failed to updateNewsFeed() #" + mNewsFeedId);
                            EventBus.getDefault().post(new UpdateNewsFeedEvent(false, -1, mNewsFeedId, mMessage, true));

                        }
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to updateNewsFeed() #" + mNewsFeedId + " " + exception.toString(), exception);

                        treatFailedException(exception);
                    }

                }, mNewsFeedId, mMessage, mLanguage, true);

                break;
            case UPDATE_COMMENT:
                getWebServicesModule().provideRestApiNewsFeed().updateCommentNewsFeed(new RestApiNewsFeed.OnUpdateCommentNewsFeedListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result, NewsFeedComment comment) {
                        // Same pattern as post editing: the outcome is decided by the result code,
                        // and the event carries the local text and ids, not the returned comment.
                        if (result == RestApiBase.ResultCode.SUCCESS) {
                            LOGD(TAG, "Successful to updateCommentNewsFeed() #" + mNewsFeedCommentId);
                            EventBus.getDefault().post(new UpdateNewsFeedCommentEvent(true, -1, mNewsFeedId, mNewsFeedCommentId, mMessage, true));
                        } else {
                            LOGD(TAG, "Failed to updateCommentNewsFeed() #" + mNewsFeedCommentId);
                            EventBus.getDefault().post(new UpdateNewsFeedCommentEvent(false, -1, mNewsFeedId, mNewsFeedCommentId, mMessage, true));

                        }
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to updateCommentNewsFeed() #" + mNewsFeedCommentId + " " + exception.toString(), exception);

                        treatFailedException(exception);
                    }

                }, mNewsFeedId, mNewsFeedCommentId, mMessage, true);

                break;
            case POST:
                getWebServicesModule().provideRestApiNewsFeed().postNewsFeed(new RestApiNewsFeed.OnPostNewsFeedListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result, NewsFeed newsFeed) {
                        // Cleanup runs before the result is checked, so pictures and the training
                        // marker are released on both success and failure.
                        deletePicturesList();

                        MyApplication.getInstance().getDataHolder().removeTrainingPostInProgress(mTrainingId);

                        if (result == RestApiBase.ResultCode.SUCCESS) {
                            LOGD(TAG, "Successful to postNewsFeed()");
                            // The in-progress count is decremented in both branches, matching the
                            // single increment in the constructor.
                            MyApplication.getInstance().getDataHolder().removePostInProgress();
                            EventBus.getDefault().post(new PostNewsFeedEvent(true, newsFeed));
                        } else {
                            LOGE(TAG, "Failed to postNewsFeed()");
                            MyApplication.getInstance().getDataHolder().removePostInProgress();
                            EventBus.getDefault().post(new PostNewsFeedEvent(false, null));
                        }
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to postNewsFeed()", exception);

                        treatFailedException(exception);
                    }

                }, mMessage, mMessages, mEmoji, mPicturesList, mTrainingId, mClubId, mMealId, mRecipeId, true);

                break;
            case COMMENT:
                getWebServicesModule().provideRestApiNewsFeed().commentNewsFeed(new RestApiNewsFeed.OnCommentNewsFeedListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result, NewsFeedComment comment) {
                        if (result == RestApiBase.ResultCode.SUCCESS) {
                            LOGD(TAG, "Successful to commentNewsFeed() #" + mNewsFeedId);
                            // On success, listeners receive the comment returned by the server.
                            // The failure branch sends null in its place.
                            EventBus.getDefault().post(new CommentNewsFeedEvent(true, -1, mNewsFeedId, comment));
                        } else {
                            LOGD(TAG, "Failed to commentNewsFeed() #" + mNewsFeedId);
                            EventBus.getDefault().post(new CommentNewsFeedEvent(false, -1, mNewsFeedId, null));
                        }
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to commentNewsFeed() #" + mNewsFeedId + " " + exception.toString(), exception);

                        treatFailedException(exception);
                    }

                }, mNewsFeedId, mMessage, mClubId, true);

                break;
        }
    }

    @Override
    protected String getOnCancelMessage() {
        // For a posting job this yields TAG followed by " action=POST".
        return TAG + " action=" + mAction;
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable, int httpCode, String httpMessage) {
        // Every action except CLICK turns a cancel into a failure event that carries the HTTP
        // code. The DELETE event also carries the HTTP message.
        switch (mAction) {
            case UPDATE_POST:
                EventBus.getDefault().post(new UpdateNewsFeedEvent(false, httpCode, mNewsFeedId, mMessage, true));
                break;
            case UPDATE_COMMENT:
                EventBus.getDefault().post(new UpdateNewsFeedCommentEvent(false, httpCode, mNewsFeedId, mNewsFeedCommentId, mMessage, true));
                break;
            case POST:
                // Repeats the cleanup from the POST result handler, so the in-progress count and
                // the pictures are released whether the job ends with a result or is cancelled.
                MyApplication.getInstance().getDataHolder().removeTrainingPostInProgress(mTrainingId);

                deletePicturesList();
                MyApplication.getInstance().getDataHolder().removePostInProgress();

                // httpCode 404 with trainingId "abc" posts TrainingNotFoundEvent for that
                // training. A 404 without a training id, or a 500, posts a failed
                // PostNewsFeedEvent instead.
                if (httpCode == 404 && !TextUtils.isEmpty(mTrainingId)) {
                    EventBus.getDefault().post(new TrainingNotFoundEvent(-1, mTrainingId));
                } else {
                    EventBus.getDefault().post(new PostNewsFeedEvent(false, null));
                }
                break;
            case COMMENT:
                EventBus.getDefault().post(new CommentNewsFeedEvent(false, httpCode, mNewsFeedId, null));
                break;
            case DELETE:
                EventBus.getDefault().post(new DeleteNewsFeedEvent(false, httpCode, httpMessage, mNewsFeedItemListPosition, mNewsFeedId));
                break;
        }
    }
}
