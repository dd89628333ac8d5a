/*
 * Declares the news-feed requests: reading feeds, single posts, likers, comments, mentions and
 * hashtags, and posting, editing, liking, reporting and hiding content. Each request method takes
 * its listener first and returns a plain Object, which gives callers nothing to use without a
 * cast. Each listener declares an onResult that takes the outcome and an onFailure that takes a
 * GenericException. Overloads of one call share one listener type, so all four getNewsFeedList
 * forms report through OnGetNewsFeedListListener. The string constants are implicitly public,
 * static and final, so any implementing class or caller can read them without an instance.
 */
package com.nornetia.network;

import com.nornetia.model.AuthorsList;
import com.nornetia.model.ContentReportReason;
import com.nornetia.model.Location;
import com.nornetia.model.PhotoEditor;
import com.nornetia.model.newsfeed.AdsHidingReason;
import com.nornetia.model.newsfeed.BrandHidingReason;
import com.nornetia.model.newsfeed.Emoji;
import com.nornetia.model.newsfeed.HashTagsList;
import com.nornetia.model.newsfeed.MessageByLanguage;
import com.nornetia.model.newsfeed.NewsFeed;
import com.nornetia.model.newsfeed.NewsFeedComment;
import com.nornetia.model.newsfeed.NewsFeedCommentsList;
import com.nornetia.model.newsfeed.NewsFeedList;
import com.nornetia.model.user.UsersList;
import com.nornetia.network.error.GenericException;

import java.util.ArrayList;

/**
 * Describes the API service endpoints of Nornetia NewsFeed section
 */
public interface RestApiNewsFeed extends RestApiBase {

    /**
     * Compile-time constant: javac copies its text into every class that reads it, so a change
     * here takes effect in those classes only after they are rebuilt too.
     */
    String SERVICE_NEWSFEED = "feeds";
    String SERVICE_CLUB = "clubs";
    String SERVICE_USER = "users";
    String SERVICE_COMMENT = "comments";
    String SERVICE_HASHTAG = "hashtags";
    /**
     * Holds the same text as the nutrition interface's SERVICE_LIKES, but the two are separate
     * constants, so editing one leaves the other unchanged.
     */
    String SERVICE_LIKE = "likes";
    String SERVICE_REPORT = "report";
    String SERVICE_MENTIONS = "mentions";
    /**
     * SERVICE_ME is also declared by the notification and nutrition interfaces; in a class
     * implementing two of them the simple name is a compile error as ambiguous and must be
     * qualified, as in RestApiNewsFeed.SERVICE_ME.
     */
    String SERVICE_ME = "me";

    String FILTER_BY_HASHTAG = "hashtag";
    String FILTER_BY_LOCATION = "location";
    /**
     * Shares name and value with the nutrition interface's FILTER_BY_LIST_TYPE and has the same
     * text as the note interface's FILTER_BY_TYPE, so the same qualification rule applies when
     * both are inherited.
     */
    String FILTER_BY_LIST_TYPE = "type";
    /**
     * Also declared in the note and notification interfaces.
     */
    String FILTER_BY_FILTER_ID = "filter_id";
    String FILTER_BY_NAME = "name";

    // Feeds list
    Object getNewsFeedList(OnGetNewsFeedListListener listener, long id, boolean isUser, String nextPageUrl);

    /**
     * Hashtag feed: the posts tagged hashTag; clubId is not used to build the URL.
     */
    Object getNewsFeedList(OnGetNewsFeedListListener listener, String hashTag,
                           long clubId, String nextPageUrl);

    /**
     * Feed list of the hashtag given as filter, used as is (no leading "#" stripped).
     */
    Object getNewsFeedList(OnGetNewsFeedListListener listener, String filter, String nextPageUrl);

    /**
     * Unlike the other feed-list forms, nextPageUrl comes second and type last; both are Strings,
     * so a swapped pair still compiles. A null Location still selects this overload, since the
     * other four-argument forms take a boolean or a long in that slot.
     */
    Object getNewsFeedList(OnGetNewsFeedListListener listener, String nextPageUrl, Location location, String type);

    /**
     * Every list callback gets the Pagination with the page, so a caller can ask for the next page
     * by passing its next-page URL back as nextPageUrl.
     */
    interface OnGetNewsFeedListListener {
        /**
         * Pagination comes first and the list second, the order every paged callback in this
         * interface uses.
         */
        void onResult(Pagination pagination, NewsFeedList newsFeedList);

        /**
         * With two abstract methods no listener here is a functional interface: a lambda or method
         * reference cannot implement it, so callers need a class or anonymous class overriding
         * both.
         */
        void onFailure(GenericException exception);
    }

    // Get one newsfeed
    Object getNewsFeed(OnGetNewsFeedListener listener, String newsFeedId);

    /**
     * A single post arrives alone, with neither a Pagination nor a ResultCode.
     */
    interface OnGetNewsFeedListener {
        void onResult(NewsFeed newsFeed);

        void onFailure(GenericException exception);
    }

    // Post newsfeed
    Object postNewsFeed(OnPostNewsFeedListener listener, String message, ArrayList<MessageByLanguage> messages,
                        Emoji emoji, ArrayList<PhotoEditor> medias, String tags,
                        long clubId, long groupId, long brandId, boolean isSync);

    /**
     * postNewsFeed declares ArrayList rather than List for messages and medias, so a caller
     * holding another List type has to copy it into an ArrayList; clubId, groupId and brandId are
     * primitives and cannot be null.
     */
    interface OnPostNewsFeedListener {
        /**
         * Both a ResultCode and the created NewsFeed are delivered, unlike the delete and like
         * callbacks, which get only a ResultCode.
         */
        void onResult(ResultCode result, NewsFeed newsFeed);

        void onFailure(GenericException exception);
    }

    // Update NewsFeed
    Object updateNewsFeed(OnUpdateNewsFeedListener listener, String newsFeedId,
                          String message, String locale, boolean isSync);

    /**
     * Overload that changes only the comments flag, not the message.
     */
    Object updateNewsFeed(OnUpdateNewsFeedListener listener, String newsFeedId, boolean disableComments);

    /**
     * Shared by both updateNewsFeed overloads, so the callback alone does not tell the handler
     * which of them was called. In the longer form newsFeedId, message and locale are three
     * Strings in a row, so their order is not checked by the compiler.
     */
    interface OnUpdateNewsFeedListener {
        void onResult(ResultCode result, NewsFeed newsFeed);

        void onFailure(GenericException exception);
    }

    // Delete NewsFeed
    Object deleteNewsFeed(OnDeleteNewsFeedListener listener, String newsFeedId, boolean isSync);

    interface OnDeleteNewsFeedListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    // Get the users who liked a newsfeed
    Object getNewsFeedLikersList(OnGetNewsFeedLikersListListener listener,
                                 String newsFeedId, String nextPageUrl);

    /**
     * Likers of a post and likers of a comment use separate listener types with the same methods;
     * one class may implement both, because the matching signatures merge into one method each.
     */
    interface OnGetNewsFeedLikersListListener {
        void onResult(Pagination pagination, UsersList list);

        void onFailure(GenericException exception);
    }

    // Get the comment's like list
    Object getNewsFeedCommentLikersList(OnGetNewsFeedCommentLikersListListener listener,
                                        String newsfeedId, String commentId, String nextPageUrl);

    /**
     * Every comment-scoped request here takes the post id before the comment id (likers, like,
     * unlike, update, delete, report); both are Strings, so a swapped pair compiles.
     */
    interface OnGetNewsFeedCommentLikersListListener {
        void onResult(Pagination pagination, UsersList list);

        void onFailure(GenericException exception);
    }

    // Get the comment list of article
    Object getNewsFeedCommentsList(OnGetNewsFeedCommentsListListener listener, String newsFeedId, String nextPageUrl);

    interface OnGetNewsFeedCommentsListListener {
        void onResult(Pagination pagination, NewsFeedCommentsList newsFeedCommentsList);

        void onFailure(GenericException exception);
    }

    // Get newsfeed mentions list
    Object getNewsFeedMentionsList(OnGetNewsFeedMentionsListListener listener,
                                   String newsfeedId, String name, long clubId, String nextPageUrl);

    // Get suggestion user's mention list of article
    Object getUsersSuggestionList(OnGetUsersSuggestionListListener listener, String nextPageUrl,
                                  String name, Location location);

    /**
     * Suggestions take nextPageUrl second and return a UsersList, while the mention list takes
     * nextPageUrl last and returns an AuthorsList, so the two listeners are not interchangeable.
     */
    interface OnGetUsersSuggestionListListener {
        void onResult(Pagination pagination, UsersList userList);

        void onFailure(GenericException exception);
    }

    /**
     * In getNewsFeedMentionsList the Strings newsfeedId and name sit before the long clubId and
     * nextPageUrl after it, so newsfeedId and name can be swapped without a compile error.
     */
    interface OnGetNewsFeedMentionsListListener {
        void onResult(Pagination pagination, AuthorsList list);

        void onFailure(GenericException exception);
    }

    // Like newsfeed
    Object likeNewsFeed(OnLikeNewsFeedListener listener, String newsFeedId);

    /**
     * Like and unlike of a post and of a comment each have their own listener type even though all
     * four carry only a ResultCode; an instance of one cannot be passed where another is declared.
     */
    interface OnLikeNewsFeedListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    // Unlike newsfeed
    Object unlikeNewsFeed(OnUnlikeNewsFeedListener listener, String newsFeedId);

    interface OnUnlikeNewsFeedListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    // Like a comment
    Object likeNewsFeedComment(OnLikeNewsFeedCommentListener listener, String newsFeedId, String commentId);

    interface OnLikeNewsFeedCommentListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    // Unlike a comment
    Object unlikeNewsFeedComment(OnUnlikeNewsFeedCommentListener listener, String newsFeedId, String commentId);

    interface OnUnlikeNewsFeedCommentListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    // Comment newsfeed
    Object commentNewsFeed(OnCommentNewsFeedListener listener,
                           String newsFeedId, String content, long clubId, boolean isSync);

    interface OnCommentNewsFeedListener {
        /**
         * Posting a comment delivers the new NewsFeedComment together with the ResultCode.
         */
        void onResult(ResultCode result, NewsFeedComment newsFeedComment);

        void onFailure(GenericException exception);
    }

    // Update a comment of article
    Object updateCommentNewsFeed(OnUpdateCommentNewsFeedListener listener,
                                 String newsFeedId, String commentId,
                                 String content, boolean isSync);

    /**
     * updateCommentNewsFeed takes the post id, comment id and content as three Strings in a row.
     */
    interface OnUpdateCommentNewsFeedListener {
        void onResult(ResultCode result, NewsFeedComment comment);

        void onFailure(GenericException exception);
    }

    // Delete a comment
    Object deleteCommentNewsFeed(OnDeleteCommentNewsFeedListener listener, String newsFeedId, String commentId, boolean isSync);

    interface OnDeleteCommentNewsFeedListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    // Report a newsfeed
    Object reportNewsFeed(OnReportNewsFeedListener listener, String newsFeedId, ContentReportReason report);

    /**
     * Posts and comments are both reported with a ContentReportReason; only the comment form adds
     * the comment id.
     */
    interface OnReportNewsFeedListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    // Report a comment of newsfeed
    Object reportCommentNewsFeed(OnReportCommentNewsFeedListener listener, String newsFeedId,
                                 String commentId, ContentReportReason report);

    interface OnReportCommentNewsFeedListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    // Hide a Brand
    Object hideBrand(OnHideBrandListener listener, long clubId, String brandId, BrandHidingReason reason);

    /**
     * hideBrand mixes a long clubId with a String brandId, while hideAds takes only a String adsId
     * and its own reason type, AdsHidingReason.
     */
    interface OnHideBrandListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    // Hide an Ads
    Object hideAds(OnHideAdsListener listener, String adsId, AdsHidingReason reason);

    interface OnHideAdsListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    // Click conversion for brand
    Object clickBrand(OnClickBrandListener listener, String adsId, boolean isSync);

    /**
     * Records a click on a brand ad; the ad's feed id is sent, not a link.
     */
    interface OnClickBrandListener {
        /**
         * clickBrand takes an adsId and an isSync flag but, unlike hideAds, no reason.
         */
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    // Get hashtags list
    Object getHashTagsList(OnGetHashTagsListListener listener, String nextPageUrl);

    /**
     * Adds a name argument to the two-argument form; both report through the same listener, and a
     * call without name selects the other overload.
     */
    Object getHashTagsList(OnGetHashTagsListListener listener, String nextPageUrl, String name);

    interface OnGetHashTagsListListener {
        void onResult(Pagination pagination, HashTagsList hashTagsList);

        void onFailure(GenericException exception);
    }

}
