/*
 * Implements the news feed REST operations on top of Retrofit. Most operations store their
 * listener in a field for that operation and build a RestApiNewsFeedMapping proxy from the core
 * client. They then prepare path segments, query parameters, multipart parts or a request-body
 * object and obtain a Call. The Call goes to onAsyncResponse or onSyncResponse with an anonymous
 * ResponseInterface, which turns the HTTP status into a ResultCode or wraps a StatusError or
 * Throwable in a GenericException for the stored listener. Paged reads take an optional
 * nextPageUrl that replaces the URL they would otherwise build, and they drop callbacks once the
 * returned Call is cancelled.
 */
package com.nornetia.network.retrofit;

import android.text.TextUtils;

import com.nornetia.model.AuthorsList;
import com.nornetia.model.ContentReport;
import com.nornetia.model.ContentReportReason;
import com.nornetia.model.Location;
import com.nornetia.model.PhotoEditor;
import com.nornetia.model.StatusError;
import com.nornetia.model.newsfeed.AdsHiding;
import com.nornetia.model.newsfeed.AdsHidingReason;
import com.nornetia.model.newsfeed.BrandHidingReason;
import com.nornetia.model.newsfeed.Emoji;
import com.nornetia.model.newsfeed.HashTagsList;
import com.nornetia.model.newsfeed.MessageByLanguage;
import com.nornetia.model.newsfeed.NewsFeed;
import com.nornetia.model.newsfeed.NewsFeedComment;
import com.nornetia.model.newsfeed.NewsFeedCommentsList;
import com.nornetia.model.newsfeed.NewsFeedList;
import com.nornetia.model.newsfeed.SetNewsFeedCommentRequestParams;
import com.nornetia.model.newsfeed.SetNewsFeedContentPostRequestParams;
import com.nornetia.model.user.UsersList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiNewsFeed;
import com.nornetia.network.RestCore;
import com.nornetia.network.error.GenericException;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.StringUtils;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

public class RestApiNewsFeedRetrofit extends RestApiBaseRetrofit implements RestApiNewsFeed {
    /**
     * One listener slot per operation. The anonymous callbacks read these fields when they fire,
     * not the method parameter. A callback therefore reaches whichever listener was stored last
     * for that kind of request, even if a newer call of the same kind replaced it while the first
     * call was still running.
     */
    private OnPostNewsFeedListener mOnPostNewsFeedListener;
    private OnGetNewsFeedListListener mOnGetNewsFeedListListener;
    private OnGetNewsFeedListener mOnGetNewsFeedListener;
    private OnUpdateNewsFeedListener mOnUpdateNewsFeedListener;
    private OnDeleteNewsFeedListener mOnDeleteNewsFeedListener;
    private OnReportNewsFeedListener mOnReportNewsFeedListener;
    private OnGetNewsFeedLikersListListener mOnGetNewsFeedLikersListListener;
    private OnGetNewsFeedCommentLikersListListener mOnGetNewsFeedCommentLikersListListener;
    private OnLikeNewsFeedListener mOnLikeNewsFeedListener;
    private OnUnlikeNewsFeedListener mOnUnlikeNewsFeedListener;
    private OnLikeNewsFeedCommentListener mOnLikeNewsFeedCommentListener;
    private OnUnlikeNewsFeedCommentListener mOnUnlikeNewsFeedCommentListener;
    private OnGetNewsFeedCommentsListListener mOnGetNewsFeedCommentsListListener;
    private OnGetNewsFeedMentionsListListener mOnGetNewsFeedMentionsListListener;
    private OnCommentNewsFeedListener mOnCommentNewsFeedListener;
    private OnUpdateCommentNewsFeedListener mOnUpdateCommentNewsFeedListener;
    private OnDeleteCommentNewsFeedListener mOnDeleteCommentNewsFeedListener;
    private OnReportCommentNewsFeedListener mOnReportCommentNewsFeedListener;
    private OnHideAdsListener mOnHideAdsListener;
    private OnHideBrandListener mOnHideBrandListener;
    private OnGetHashTagsListListener mOnGetHashTagsListListener;
    private OnClickBrandListener mOnClickBrandListener;
    private OnGetUsersSuggestionListListener mOnGetUsersSuggestionListListener;

    /**
     * mRestCore is not declared here, so it comes from the base class set up by super; every
     * request method gets its Retrofit client from it.
     */
    public RestApiNewsFeedRetrofit(RestCore restCore) {
        super(restCore);
    }

    /**
     * Sends a new post as a multipart request. Text goes either as one plain message or as
     * separate French and English parts, followed by an optional emoji, up to ten photo parts,
     * location, friend and album ids. It returns null, without sending anything, as soon as a
     * photo cannot be turned into a part. Callers must check for null before using the Call.
     */
    @Override
    public Call postNewsFeed(final OnPostNewsFeedListener listener, String message, ArrayList<MessageByLanguage> messages, Emoji emoji, ArrayList<PhotoEditor> photos, String location,
                             long clubId, long friendId, final long albumId, boolean syncMode) {
        // Stored before any work, because addFile reports a missing picture through this field
        // while the parts are still being built.
        mOnPostNewsFeedListener = listener;

        RequestBody mMessage = null;
        RequestBody mMessageFr = null;
        RequestBody mMessageEn = null;
        RequestBody mEmoji = null;
        RequestBody mLocation = null;
        RequestBody mFriendId = null;
        RequestBody mAlbumId = null;
        MultipartBody.Part mFile0 = null;
        MultipartBody.Part mFile1 = null;
        MultipartBody.Part mFile2 = null;
        MultipartBody.Part mFile3 = null;
        MultipartBody.Part mFile4 = null;
        MultipartBody.Part mFile5 = null;
        MultipartBody.Part mFile6 = null;
        MultipartBody.Part mFile7 = null;
        MultipartBody.Part mFile8 = null;
        MultipartBody.Part mFile9 = null;

        // A fresh mapping proxy is created per request from the current client, so a client that
        // RestCore replaces is picked up on the next call.
        RestApiNewsFeedMapping mRestApiMapping = mRestCore.getClient().create(RestApiNewsFeedMapping.class);
        MediaType mediaType = MediaType.parse("text/plain");

        // When a translations list is given, the plain message argument is ignored and mMessage
        // stays null. A language that is missing, or whose text is empty, is simply left out of
        // the request.
        if (messages != null) {
            String message_fr = getMessageByLanguage(messages, "fr");
            if (!TextUtils.isEmpty(message_fr)) {
                mMessageFr = RequestBody.create(mediaType, message_fr);
            }
            String message_en = getMessageByLanguage(messages, "en");
            if (!TextUtils.isEmpty(message_en)) {
                mMessageEn = RequestBody.create(mediaType, message_en);
            }
        } else {
            // Only reached when messages is null, so the single message part and the language
            // parts are never sent together.
            mMessage = RequestBody.create(mediaType, message);
        }

        // The emoji is sent as its code string, as a text/plain part.
        if (emoji != null) {
            mEmoji = RequestBody.create(mediaType, emoji.code);
        }

        // Each index maps to its own part variable because the mapping method takes exactly ten
        // file parameters. Indexes above 9 match no case, so a list of twelve photos sends only
        // the first ten. An empty list sends no file parts.
        if (photos != null) {
            for (int i = 0, count = photos.size(); i < count; i++) {
                switch (i) {
                    // Any failed photo aborts the whole post. With three photos where the second
                    // is missing, index 0 is built, index 1 returns null, and the method returns
                    // null before a request exists.
                    case 0:
                        mFile0 = addFile(photos.get(i), i);
                        if (mFile0 == null) {
                            return null;
                        }
                        break;
                    case 1:
                        mFile1 = addFile(photos.get(i), i);
                        if (mFile1 == null) {
                            return null;
                        }
                        break;
                    case 2:
                        mFile2 = addFile(photos.get(i), i);
                        if (mFile2 == null) {
                            return null;
                        }
                        break;
                    case 3:
                        mFile3 = addFile(photos.get(i), i);
                        if (mFile3 == null) {
                            return null;
                        }
                        break;
                    case 4:
                        mFile4 = addFile(photos.get(i), i);
                        if (mFile4 == null) {
                            return null;
                        }
                        break;
                    case 5:
                        mFile5 = addFile(photos.get(i), i);
                        if (mFile5 == null) {
                            return null;
                        }
                        break;
                    case 6:
                        mFile6 = addFile(photos.get(i), i);
                        if (mFile6 == null) {
                            return null;
                        }
                        break;
                    case 7:
                        mFile7 = addFile(photos.get(i), i);
                        if (mFile7 == null) {
                            return null;
                        }
                        break;
                    case 8:
                        mFile8 = addFile(photos.get(i), i);
                        if (mFile8 == null) {
                            return null;
                        }
                        break;
                    case 9:
                        mFile9 = addFile(photos.get(i), i);
                        if (mFile9 == null) {
                            return null;
                        }
                        break;
                }
            }
        }

        // Location is optional; null or empty strings leave the part null.
        if (!TextUtils.isEmpty(location)) {
            mLocation = RequestBody.create(mediaType, location);
        }

        // -1 is the "not set" sentinel for friendId, albumId and clubId; any other value,
        // including 0, is sent as its decimal string.
        if (friendId != -1) {
            mFriendId = RequestBody.create(mediaType, Long.toString(friendId));
        }

        if (albumId != -1) {
            mAlbumId = RequestBody.create(mediaType, Long.toString(albumId));
        }

        Call<NewsFeed> call;
        // A club post uses a different mapping method that takes only the plain message, emoji and
        // files. In this branch the French and English parts, location, friend id and album id are
        // built but not sent.
        if (clubId != -1) {
            call = mRestApiMapping.postNewsFeed(clubId, mMessage,
                    mEmoji,
                    mFile0, mFile1, mFile2, mFile3, mFile4, mFile5, mFile6, mFile7, mFile8, mFile9);
        } else {
            call = mRestApiMapping.postNewsFeed(mMessage, mMessageFr, mMessageEn,
                    mEmoji,
                    mLocation,
                    mFriendId, mAlbumId,
                    mFile0, mFile1, mFile2, mFile3, mFile4, mFile5, mFile6, mFile7, mFile8, mFile9);
        }

        // syncMode only decides which helper receives the Call; the listener callbacks are the
        // same in both branches.
        if (syncMode) {
            onSyncResponse(call, new ResponseInterface<NewsFeed>() {
                @Override
                public void onSuccessful(int i, Pagination pagination, NewsFeed newsFeed) {
                    // Only HTTP 201 counts as success; any other status that reaches onSuccessful
                    // is reported as ERROR while still passing the parsed NewsFeed.
                    mOnPostNewsFeedListener.onResult((i == 201) ?
                            RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR, newsFeed);
                }

                @Override
                public void onFailure(int i, StatusError statusError) {
                    mOnPostNewsFeedListener.onFailure(new GenericException(i, statusError));
                }

                @Override
                public void onFailure(Throwable throwable) {
                    mOnPostNewsFeedListener.onFailure(new GenericException(throwable));
                }
            });
        } else {
            // The asynchronous helper also receives the client, unlike the synchronous one.
            onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<NewsFeed>() {
                @Override
                public void onSuccessful(int i, Pagination pagination, NewsFeed newsFeed) {
                    mOnPostNewsFeedListener.onResult((i == 201) ?
                            RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR, newsFeed);
                }

                @Override
                public void onFailure(int i, StatusError statusError) {
                    mOnPostNewsFeedListener.onFailure(new GenericException(i, statusError));
                }

                @Override
                public void onFailure(Throwable throwable) {
                    mOnPostNewsFeedListener.onFailure(new GenericException(throwable));
                }
            });
        }
        // Returned so the caller can cancel; unlike the list reads, this method's callbacks do not
        // check for cancellation.
        return call;
    }

    /**
     * Linear search that returns the text of the first entry whose locale equals the requested
     * code, for example "fr". It returns null for a null list or when no entry matches, and
     * callers treat that the same as an empty message.
     */
    private String getMessageByLanguage(ArrayList<MessageByLanguage> messages, String language) {
        if (messages != null) {
            for (MessageByLanguage message : messages) {
                if (StringUtils.equals(message.locale, language)) {
                    return message.message;
                }
            }
        }

        return null;
    }

    /**
     * Builds one image/jpeg multipart part from the editor's output file. It returns null in two
     * cases. If the path is null or empty, no listener is told. If the path points to a file that
     * does not exist, the post listener is sent a failure first.
     */
    private MultipartBody.Part addFile(PhotoEditor photoEditor, int position) {
        if (!TextUtils.isEmpty(photoEditor.outputFilePath)) {
            File file = new File(photoEditor.outputFilePath);
            if (file.exists()) {

                RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
                // Index 0 is named "file" and later ones get their index appended. Position 0
                // gives "file", position 3 gives "file3", and position 9 gives "file9". The
                // original file name goes in the part's filename.
                return MultipartBody.Part.createFormData("file" + ((position > 0) ? position : ""), file.getName(), fileBody);
            } else {
                // The failure is built from a fixed numeric code and a message holding the missing
                // path, because there is no HTTP status to report.
                mOnPostNewsFeedListener.onFailure(new GenericException(65535, new Exception("Picture not found: " + photoEditor.outputFilePath)));
            }
        }

        return null;
    }

    /**
     * Toggles comments only. It passes null message and locale, so the request carries a null
     * message, and 1 or 0 for the flag. This path always runs asynchronously.
     */
    @Override
    public Call updateNewsFeed(final OnUpdateNewsFeedListener listener, String feedId, boolean disableComments) {
        return updateNewsFeed(listener, feedId, null, null, (disableComments) ? 1 : 0, false);
    }

    /**
     * Edits text only: -1 leaves the comments flag null so it is not changed by this request.
     */
    @Override
    public Call updateNewsFeed(final OnUpdateNewsFeedListener listener, String feedId, String message, String locale, boolean syncMode) {
        return updateNewsFeed(listener, feedId, message, locale, -1, syncMode);
    }

    /**
     * disableComments is a tri-state int: -1 means untouched, 1 means "true", and any other value
     * means "false".
     */
    private Call updateNewsFeed(final OnUpdateNewsFeedListener listener, String feedId, String message, String locale, int disableComments, boolean syncMode) {
        mOnUpdateNewsFeedListener = listener;

        RestApiNewsFeedMapping mRestApiMapping = mRestCore.getClient().create(RestApiNewsFeedMapping.class);
        SetNewsFeedContentPostRequestParams params = new SetNewsFeedContentPostRequestParams();
        // A non-empty locale routes the text into the matching language field. A locale other than
        // "fr" or "en", for example "de", sets no message field at all. The text is then not sent,
        // while the flag still is.
        if (!TextUtils.isEmpty(locale)) {
            if (StringUtils.equals(locale, "fr")) {
                params.messageFr = message;
            } else if (StringUtils.equals(locale, "en")) {
                params.messageEn = message;
            }
        } else {
            params.message = message;
        }

        // The flag is sent as a string, not a boolean. For example, 1 gives "true", 0 gives
        // "false", and -1 gives null.
        params.disableComments = (disableComments == -1) ? null : ((disableComments == 1) ? "true" : "false");

        Call<NewsFeed> call = mRestApiMapping.updateNewsFeed(feedId, params);

        if (syncMode) {
            onSyncResponse(call, new ResponseInterface<NewsFeed>() {
                @Override
                public void onSuccessful(int i, Pagination pagination, NewsFeed newsFeed) {
                    // Updates treat HTTP 200 as success, unlike creation (201) and deletion (204).
                    mOnUpdateNewsFeedListener.onResult((i == 200) ?
                            RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR, newsFeed);
                }

                @Override
                public void onFailure(int i, StatusError statusError) {
                    mOnUpdateNewsFeedListener.onFailure(new GenericException(i, statusError));
                }

                @Override
                public void onFailure(Throwable throwable) {
                    mOnUpdateNewsFeedListener.onFailure(new GenericException(throwable));
                }
            });
        } else {
            onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<NewsFeed>() {
                @Override
                public void onSuccessful(int i, Pagination pagination, NewsFeed newsFeed) {
                    mOnUpdateNewsFeedListener.onResult((i == 200) ?
                            RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR, newsFeed);
                }

                @Override
                public void onFailure(int i, StatusError statusError) {
                    mOnUpdateNewsFeedListener.onFailure(new GenericException(i, statusError));
                }

                @Override
                public void onFailure(Throwable throwable) {
                    mOnUpdateNewsFeedListener.onFailure(new GenericException(throwable));
                }
            });
        }
        return call;
    }

    /**
     * Deletes a post and reports a ResultCode only, with no body. syncMode again just picks the
     * helper; the branches are ordered async-first here, the reverse of postNewsFeed.
     */
    @Override
    public Call deleteNewsFeed(final OnDeleteNewsFeedListener listener, String feedId, boolean syncMode) {
        mOnDeleteNewsFeedListener = listener;

        RestApiNewsFeedMapping mRestApiMapping = mRestCore.getClient().create(RestApiNewsFeedMapping.class);
        Call<Void> call = mRestApiMapping.deleteNewsFeed(feedId);

        if (!syncMode) {
            onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
                @Override
                public void onSuccessful(int i, Pagination pagination, Void aVoid) {
                    // A delete returns no content, so only 204 is success; a 200 that reaches here
                    // is reported as ERROR.
                    mOnDeleteNewsFeedListener.onResult((i == 204) ?
                            RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
                }

                @Override
                public void onFailure(int i, StatusError statusError) {
                    mOnDeleteNewsFeedListener.onFailure(new GenericException(i, statusError));
                }

                @Override
                public void onFailure(Throwable throwable) {
                    mOnDeleteNewsFeedListener.onFailure(new GenericException(throwable));
                }
            });
        } else {
            onSyncResponse(call, new ResponseInterface<Void>() {
                @Override
                public void onSuccessful(int i, Pagination pagination, Void aVoid) {
                    mOnDeleteNewsFeedListener.onResult((i == 204) ?
                            RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
                }

                @Override
                public void onFailure(int i, StatusError statusError) {
                    mOnDeleteNewsFeedListener.onFailure(new GenericException(i, statusError));
                }

                @Override
                public void onFailure(Throwable throwable) {
                    mOnDeleteNewsFeedListener.onFailure(new GenericException(throwable));
                }
            });
        }
        return call;
    }

    /**
     * First page of a user's or a club's feed. isUser picks the "users" or "clubs" root, followed
     * by the id and a "feeds" segment. A non-empty nextPageUrl is used unchanged and id and isUser
     * are ignored.
     */
    @Override
    public Call getNewsFeedList(final OnGetNewsFeedListListener listener, long id, boolean isUser, String nextPageUrl) {
        if (TextUtils.isEmpty(nextPageUrl)) {
            // Only the first page is built here; later pages reuse the URL the server returned, so
            // any filter must be encoded in it by the server.
            nextPageUrl = NetworkUtils.getBaseServerUrl((isUser ? "users" : "clubs"), id, new String[]{"feeds"});
        }

        return getNewsFeedList(listener, nextPageUrl);
    }

    /**
     * Feed filtered by a hashtag. clubId is not used when building the URL.
     */
    @Override
    public Call getNewsFeedList(final OnGetNewsFeedListListener listener, String hashTag, long clubId, String nextPageUrl) {
        if (TextUtils.isEmpty(nextPageUrl)) {
            // A single leading '#' is removed before it becomes a path segment. "#run" gives
            // "run", "run" stays "run", and "a#b" is kept as is because its '#' is not at index 0.
            nextPageUrl = NetworkUtils.getBaseServerUrl("feeds", new String[]{"hashtags",
                    (hashTag.indexOf("#") == 0) ? hashTag.substring(1) : hashTag});
        }

        return getNewsFeedList(listener, nextPageUrl);
    }

    /**
     * Global feed, optionally narrowed by position and by club. Both filters are added only when
     * building the first-page URL.
     */
    @Override
    public Call getNewsFeedList(final OnGetNewsFeedListListener listener, String nextPageUrl, Location location, String clubId) {
        if (TextUtils.isEmpty(nextPageUrl)) {
            nextPageUrl = NetworkUtils.getBaseServerUrl("feeds");
            if (location != null) {
                // Latitude and longitude go into one "location" parameter as a two-element array,
                // in that order.
                nextPageUrl = NetworkUtils.formatUrlParameters(nextPageUrl, "location", new double[]{location.lat, location.lng});
            }

            if (!TextUtils.isEmpty(clubId)) {
                // The club id is passed as a string under "filter_id"; an empty or null value adds
                // no parameter.
                nextPageUrl = NetworkUtils.formatUrlParameters(nextPageUrl, "filter_id", clubId);
            }
        }

        return getNewsFeedList(listener, nextPageUrl);
    }

    /**
     * Builds the same hashtags path as the hashtag overload but uses activityId as the segment,
     * with no '#' stripping.
     */
    @Override
    public Call getNewsFeedList(final OnGetNewsFeedListListener listener, String activityId, String nextPageUrl) {
        if (TextUtils.isEmpty(nextPageUrl)) {
            nextPageUrl = NetworkUtils.getBaseServerUrl("feeds", new String[]{"hashtags", activityId});
        }

        return getNewsFeedList(listener, nextPageUrl);
    }

    /**
     * Shared by every feed list overload: the URL is final here, so the mapping takes it as a full
     * URL rather than path parameters.
     */
    private Call getNewsFeedList(final OnGetNewsFeedListListener listener, String nextPageUrl) {
        mOnGetNewsFeedListListener = listener;

        RestApiNewsFeedMapping mRestApiMapping = mRestCore.getClient().create(RestApiNewsFeedMapping.class);
        Call<NewsFeedList> call = mRestApiMapping.getNewsFeedList(nextPageUrl);

        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<NewsFeedList>() {
            @Override
            public void onSuccessful(int i, Pagination pagination, NewsFeedList newsFeedList) {
                // Results for a Call the caller has cancelled are dropped silently. This keeps a
                // stale page from reaching a listener after, for example, a refresh has replaced
                // the request.
                if (call != null && !call.isCanceled()) {
                    mOnGetNewsFeedListListener.onResult(pagination, newsFeedList);
                }
            }

            @Override
            public void onFailure(int i, final StatusError statusError) {
                if (call != null && !call.isCanceled()) {
                    mOnGetNewsFeedListListener.onFailure(new GenericException(i, statusError));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (call != null && !call.isCanceled()) {
                    mOnGetNewsFeedListListener.onFailure(new GenericException(throwable));
                }
            }
        });
        return call;
    }

    /**
     * Fetches one post by id and passes only the parsed NewsFeed on success, without a status
     * check; cancelled calls are silenced.
     */
    @Override
    public Call getNewsFeed(final OnGetNewsFeedListener listener, String feedId) {
        mOnGetNewsFeedListener = listener;

        RestApiNewsFeedMapping mRestApiMapping = mRestCore.getClient().create(RestApiNewsFeedMapping.class);
        Call<NewsFeed> call = mRestApiMapping.getNewsFeed(feedId);

        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<NewsFeed>() {
            @Override
            public void onSuccessful(int i, Pagination pagination, NewsFeed newsFeed) {
                if (call != null && !call.isCanceled()) {
                    mOnGetNewsFeedListener.onResult(newsFeed);
                }
            }

            @Override
            public void onFailure(int i, final StatusError statusError) {
                if (call != null && !call.isCanceled()) {
                    mOnGetNewsFeedListener.onFailure(new GenericException(i, statusError));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (call != null && !call.isCanceled()) {
                    mOnGetNewsFeedListener.onFailure(new GenericException(throwable));
                }
            }
        });
        return call;
    }

    /**
     * Reports a post with a reason; success is judged by HTTP 204 only.
     */
    @Override
    public Call reportNewsFeed(final OnReportNewsFeedListener listener, String feedId, ContentReportReason reason) {
        mOnReportNewsFeedListener = listener;

        RestApiNewsFeedMapping mRestApiMapping = mRestCore.getClient().create(RestApiNewsFeedMapping.class);
        // The reason is wrapped in a ContentReport object that becomes the request body.
        Call<Void> call = mRestApiMapping.reportNewsFeed(feedId, new ContentReport(reason));

        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
            @Override
            public void onSuccessful(int i, Pagination pagination, Void result) {
                mOnReportNewsFeedListener.onResult((i == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR));
            }

            @Override
            public void onFailure(int i, StatusError statusError) {
                mOnReportNewsFeedListener.onFailure(new GenericException(i, statusError));
            }

            @Override
            public void onFailure(Throwable throwable) {
                mOnReportNewsFeedListener.onFailure(new GenericException(throwable));
            }
        });
        return call;
    }

    /**
     * Paged list of users who liked a post. The first page is the feed id followed by a "likes"
     * segment; later pages use nextPageUrl as given.
     */
    @Override
    public Call getNewsFeedLikersList(final OnGetNewsFeedLikersListListener listener, String feedId, String nextPageUrl) {
        mOnGetNewsFeedLikersListListener = listener;

        if (TextUtils.isEmpty(nextPageUrl)) {
            // feedId is only read here, so for later pages the URL alone decides which post is
            // queried.
            nextPageUrl = NetworkUtils.getBaseServerUrl("feeds", new String[]{feedId, "likes"});
        }

        RestApiNewsFeedMapping mRestApiMapping = mRestCore.getClient().create(RestApiNewsFeedMapping.class);
        // The mapping method shared with the comment likers list is used here; both return a
        // UsersList for a full URL.
        Call<UsersList> call = mRestApiMapping.getNewsFeedCommentLikers(nextPageUrl);

        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<UsersList>() {
            @Override
            public void onSuccessful(int i, Pagination pagination, UsersList usersList) {
                if (call != null && !call.isCanceled()) {
                    mOnGetNewsFeedLikersListListener.onResult(pagination, usersList);
                }
            }

            @Override
            public void onFailure(int i, StatusError statusError) {
                if (call != null && !call.isCanceled()) {
                    mOnGetNewsFeedLikersListListener.onFailure(new GenericException(i, statusError));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (call != null && !call.isCanceled()) {
                    mOnGetNewsFeedLikersListListener.onFailure(new GenericException(throwable));
                }
            }
        });
        return call;
    }

    /**
     * Paged list of users who liked one comment. The path segments are the feed id, "comments",
     * the comment id and "likes".
     */
    @Override
    public Call getNewsFeedCommentLikersList(final OnGetNewsFeedCommentLikersListListener listener, String feedId, String commentId, String nextPageUrl) {
        mOnGetNewsFeedCommentLikersListListener = listener;

        if (TextUtils.isEmpty(nextPageUrl)) {
            // Both ids are only used to build the first page; later pages depend on nextPageUrl
            // alone.
            nextPageUrl = NetworkUtils.getBaseServerUrl("feeds", new String[]{feedId, "comments", commentId, "likes"});
        }

        RestApiNewsFeedMapping mRestApiMapping = mRestCore.getClient().create(RestApiNewsFeedMapping.class);
        Call<UsersList> call = mRestApiMapping.getNewsFeedCommentLikers(nextPageUrl);

        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<UsersList>() {
            @Override
            public void onSuccessful(int i, Pagination pagination, UsersList usersList) {
                if (call != null && !call.isCanceled()) {
                    mOnGetNewsFeedCommentLikersListListener.onResult(pagination, usersList);
                }
            }

            @Override
            public void onFailure(int i, StatusError statusError) {
                if (call != null && !call.isCanceled()) {
                    mOnGetNewsFeedCommentLikersListListener.onFailure(new GenericException(statusError));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (call != null && !call.isCanceled()) {
                    mOnGetNewsFeedCommentLikersListListener.onFailure(new GenericException(throwable));
                }
            }
        });
        return call;
    }

    /**
     * Likes a post; the callback reports only a ResultCode, with 204 as success.
     */
    @Override
    public Call likeNewsFeed(final OnLikeNewsFeedListener listener, String feedId) {
        mOnLikeNewsFeedListener = listener;

        RestApiNewsFeedMapping mRestApiMapping = mRestCore.getClient().create(RestApiNewsFeedMapping.class);
        Call<Void> call = mRestApiMapping.likeNewsFeed(feedId);

        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
            @Override
            public void onSuccessful(int i, Pagination pagination, Void o) {
                mOnLikeNewsFeedListener.onResult((i == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR));
            }

            @Override
            public void onFailure(int i, StatusError statusError) {
                mOnLikeNewsFeedListener.onFailure(new GenericException(i, statusError));
            }

            @Override
            public void onFailure(Throwable throwable) {
                mOnLikeNewsFeedListener.onFailure(new GenericException(throwable));
            }
        });
        return call;
    }

    /**
     * Removes a like. It is a separate mapping method, so liking twice or unliking an unliked post
     * is left to the server to reject.
     */
    @Override
    public Call unlikeNewsFeed(final OnUnlikeNewsFeedListener listener, String feedId) {
        mOnUnlikeNewsFeedListener = listener;

        RestApiNewsFeedMapping mRestApiMapping = mRestCore.getClient().create(RestApiNewsFeedMapping.class);
        Call<Void> call = mRestApiMapping.unlikeNewsFeed(feedId);

        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
            @Override
            public void onSuccessful(int i, Pagination pagination, Void o) {
                mOnUnlikeNewsFeedListener.onResult((i == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR));
            }

            @Override
            public void onFailure(int i, StatusError statusError) {
                mOnUnlikeNewsFeedListener.onFailure(new GenericException(i, statusError));
            }

            @Override
            public void onFailure(Throwable throwable) {
                mOnUnlikeNewsFeedListener.onFailure(new GenericException(throwable));
            }
        });
        return call;
    }

    /**
     * Likes a comment, addressed by both the feed id and the comment id.
     */
    @Override
    public Call likeNewsFeedComment(final OnLikeNewsFeedCommentListener listener, String feedId, String commentId) {
        mOnLikeNewsFeedCommentListener = listener;

        RestApiNewsFeedMapping mRestApiMapping = mRestCore.getClient().create(RestApiNewsFeedMapping.class);
        Call<Void> call = mRestApiMapping.likeNewsFeedComment(feedId, commentId);

        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
            @Override
            public void onSuccessful(int i, Pagination pagination, Void aVoid) {
                mOnLikeNewsFeedCommentListener.onResult((i == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR));
            }

            @Override
            public void onFailure(int i, StatusError statusError) {
                mOnLikeNewsFeedCommentListener.onFailure(new GenericException(i, statusError));
            }

            @Override
            public void onFailure(Throwable throwable) {
                mOnLikeNewsFeedCommentListener.onFailure(new GenericException(throwable));
            }
        });
        return call;
    }

    /**
     * Removes a like from a comment; it mirrors likeNewsFeedComment, including the 204 success
     * rule.
     */
    @Override
    public Call unlikeNewsFeedComment(final OnUnlikeNewsFeedCommentListener listener, String feedId, String commentId) {
        mOnUnlikeNewsFeedCommentListener = listener;

        RestApiNewsFeedMapping mRestApiMapping = mRestCore.getClient().create(RestApiNewsFeedMapping.class);
        Call<Void> call = mRestApiMapping.unlikeNewsFeedComment(feedId, commentId);

        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
            @Override
            public void onSuccessful(int i, Pagination pagination, Void aVoid) {
                mOnUnlikeNewsFeedCommentListener.onResult((i == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR));
            }

            @Override
            public void onFailure(int i, StatusError statusError) {
                mOnUnlikeNewsFeedCommentListener.onFailure(new GenericException(i, statusError));
            }

            @Override
            public void onFailure(Throwable throwable) {
                mOnUnlikeNewsFeedCommentListener.onFailure(new GenericException(throwable));
            }
        });
        return call;
    }

    /**
     * Paged comments of a post. The first page is the feed id followed by a "comments" segment,
     * and later pages use nextPageUrl unchanged.
     */
    @Override
    public Call getNewsFeedCommentsList(final OnGetNewsFeedCommentsListListener listener, String feedId, String nextPageUrl) {
        mOnGetNewsFeedCommentsListListener = listener;

        if (TextUtils.isEmpty(nextPageUrl)) {
            nextPageUrl = NetworkUtils.getBaseServerUrl("feeds", new String[]{feedId, "comments"});
        }

        RestApiNewsFeedMapping mRestApiMapping = mRestCore.getClient().create(RestApiNewsFeedMapping.class);
        Call<NewsFeedCommentsList> call = mRestApiMapping.getNewsFeedCommentsList(nextPageUrl);

        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<NewsFeedCommentsList>() {
            @Override
            public void onSuccessful(int i, Pagination pagination, NewsFeedCommentsList newsFeedCommentsList) {
                if (call != null && !call.isCanceled()) {
                    mOnGetNewsFeedCommentsListListener.onResult(pagination, newsFeedCommentsList);
                }
            }

            @Override
            public void onFailure(int i, StatusError statusError) {
                if (call != null && !call.isCanceled()) {
                    mOnGetNewsFeedCommentsListListener.onFailure(new GenericException(i, statusError));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (call != null && !call.isCanceled()) {
                    mOnGetNewsFeedCommentsListListener.onFailure(new GenericException(throwable));
                }
            }
        });
        return call;
    }

    /**
     * Paged list of authors that can be mentioned, filtered by name. The scope depends on whether
     * a feed id is given and whether clubId is the -1 sentinel.
     */
    @Override
    public Call getNewsFeedMentionsList(final OnGetNewsFeedMentionsListListener listener, String feedId, String name, long clubId, String nextPageUrl) {
        mOnGetNewsFeedMentionsListListener = listener;

        // The four first-page shapes are: feeds/id/mentions, clubs/club/feeds/id/mentions,
        // feeds/mentions, and clubs/club/feeds/mentions. For example, feedId "42" with clubId 7
        // gives segments clubs, 7, feeds, 42, mentions.
        if (TextUtils.isEmpty(nextPageUrl)) {
            if (!TextUtils.isEmpty(feedId)) {
                if (clubId == -1) {
                    nextPageUrl = NetworkUtils.getBaseServerUrl("feeds", new String[]{feedId, "mentions"});
                } else {
                    nextPageUrl = NetworkUtils.getBaseServerUrl("clubs", clubId, new String[]{"feeds", feedId, "mentions"});
                }
            } else {
                if (clubId == -1) {
                    nextPageUrl = NetworkUtils.getBaseServerUrl("feeds", "mentions");
                } else {
                    nextPageUrl = NetworkUtils.getBaseServerUrl("clubs", clubId, new String[]{"feeds", "mentions"});
                }
            }

            // The name filter is added to every first-page shape. Later pages rely on the server's
            // URL to keep it.
            nextPageUrl = NetworkUtils.formatUrlParameters(nextPageUrl, "name", name);
        }

        RestApiNewsFeedMapping mRestApiMapping = mRestCore.getClient().create(RestApiNewsFeedMapping.class);
        Call<AuthorsList> call = mRestApiMapping.getNewsFeedMentionsList(nextPageUrl);

        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<AuthorsList>() {
            @Override
            public void onSuccessful(int i, Pagination pagination, AuthorsList authorsList) {
                if (call != null && !call.isCanceled()) {
                    mOnGetNewsFeedMentionsListListener.onResult(pagination, authorsList);
                }
            }

            @Override
            public void onFailure(int i, StatusError statusError) {
                if (call != null && !call.isCanceled()) {
                    mOnGetNewsFeedMentionsListListener.onFailure(new GenericException(i, statusError));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (call != null && !call.isCanceled()) {
                    mOnGetNewsFeedMentionsListListener.onFailure(new GenericException(throwable));
                }
            }
        });
        return call;
    }

    /**
     * Adds a comment. clubId -1 selects the plain feed route, and any other value selects the
     * club-scoped route with the same body.
     */
    @Override
    public Call commentNewsFeed(final OnCommentNewsFeedListener listener, String feedId, String message, long clubId, boolean syncMode) {
        mOnCommentNewsFeedListener = listener;

        RestApiNewsFeedMapping mRestApiMapping = mRestCore.getClient().create(RestApiNewsFeedMapping.class);
        SetNewsFeedCommentRequestParams params = new SetNewsFeedCommentRequestParams();
        params.message = message;

        // Both branches build a Call for the same params object; only the mapping method, and thus
        // the URL, differs.
        Call<NewsFeedComment> call = (clubId == -1 ? mRestApiMapping.commentNewsFeed(feedId, params) :
                mRestApiMapping.commentNewsFeed(clubId, feedId, params));
        if (syncMode) {
            onSyncResponse(call, new ResponseInterface<NewsFeedComment>() {
                @Override
                public void onSuccessful(int i, Pagination pagination, NewsFeedComment newsFeedComment) {
                    // Creation counts only HTTP 201 as success; the parsed comment is passed
                    // either way.
                    mOnCommentNewsFeedListener.onResult((i == 201 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR), newsFeedComment);
                }

                @Override
                public void onFailure(int i, StatusError statusError) {
                    mOnCommentNewsFeedListener.onFailure(new GenericException(i, statusError));
                }

                @Override
                public void onFailure(Throwable throwable) {
                    mOnCommentNewsFeedListener.onFailure(new GenericException(throwable));
                }
            });
        } else {
            onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<NewsFeedComment>() {
                @Override
                public void onSuccessful(int i, Pagination pagination, NewsFeedComment newsFeedComment) {
                    mOnCommentNewsFeedListener.onResult((i == 201 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR), newsFeedComment);
                }

                @Override
                public void onFailure(int i, StatusError statusError) {
                    mOnCommentNewsFeedListener.onFailure(new GenericException(i, statusError));
                }

                @Override
                public void onFailure(Throwable throwable) {
                    mOnCommentNewsFeedListener.onFailure(new GenericException(throwable));
                }
            });
        }
        return call;
    }

    /**
     * Edits a comment's text; feed and comment ids address it and the new text goes in the body
     * object.
     */
    @Override
    public Call updateCommentNewsFeed(final OnUpdateCommentNewsFeedListener listener, String feedId, String commentId, String message, boolean syncMode) {
        mOnUpdateCommentNewsFeedListener = listener;

        RestApiNewsFeedMapping mRestApiMapping = mRestCore.getClient().create(RestApiNewsFeedMapping.class);
        SetNewsFeedCommentRequestParams params = new SetNewsFeedCommentRequestParams();
        params.message = message;

        Call<NewsFeedComment> call = mRestApiMapping.updateNewsFeedComment(feedId, commentId, params);
        if (syncMode) {
            onSyncResponse(call, new ResponseInterface<NewsFeedComment>() {
                @Override
                public void onSuccessful(int i, Pagination pagination, NewsFeedComment newsFeedComment) {
                    // Comment edits treat HTTP 200 as success, matching post updates.
                    mOnUpdateCommentNewsFeedListener.onResult((i == 200 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR), newsFeedComment);
                }

                @Override
                public void onFailure(int i, StatusError statusError) {
                    mOnUpdateCommentNewsFeedListener.onFailure(new GenericException(i, statusError));
                }

                @Override
                public void onFailure(Throwable throwable) {
                    mOnUpdateCommentNewsFeedListener.onFailure(new GenericException(throwable));
                }
            });
        } else {
            onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<NewsFeedComment>() {
                @Override
                public void onSuccessful(int i, Pagination pagination, NewsFeedComment newsFeedComment) {
                    mOnUpdateCommentNewsFeedListener.onResult((i == 200 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR), newsFeedComment);
                }

                @Override
                public void onFailure(int i, StatusError statusError) {
                    mOnUpdateCommentNewsFeedListener.onFailure(new GenericException(i, statusError));
                }

                @Override
                public void onFailure(Throwable throwable) {
                    mOnUpdateCommentNewsFeedListener.onFailure(new GenericException(throwable));
                }
            });
        }
        return call;
    }

    /**
     * Deletes a comment, and only 204 is success. As in deleteNewsFeed, the asynchronous branch
     * comes first.
     */
    @Override
    public Call deleteCommentNewsFeed(final OnDeleteCommentNewsFeedListener listener, String feedId, String commentId, boolean syncMode) {
        mOnDeleteCommentNewsFeedListener = listener;

        RestApiNewsFeedMapping mRestApiMapping = mRestCore.getClient().create(RestApiNewsFeedMapping.class);
        Call<Void> call = mRestApiMapping.deleteNewsFeedComment(feedId, commentId);

        if (!syncMode) {
            onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
                @Override
                public void onSuccessful(int i, Pagination pagination, Void aVoid) {
                    mOnDeleteCommentNewsFeedListener.onResult((i == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR));
                }

                @Override
                public void onFailure(int i, StatusError statusError) {
                    mOnDeleteCommentNewsFeedListener.onFailure(new GenericException(i, statusError));
                }

                @Override
                public void onFailure(Throwable throwable) {
                    mOnDeleteCommentNewsFeedListener.onFailure(new GenericException(throwable));
                }
            });
        } else {
            onSyncResponse(call, new ResponseInterface<Void>() {
                @Override
                public void onSuccessful(int i, Pagination pagination, Void aVoid) {
                    mOnDeleteCommentNewsFeedListener.onResult((i == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR));
                }

                @Override
                public void onFailure(int i, StatusError statusError) {
                    mOnDeleteCommentNewsFeedListener.onFailure(new GenericException(i, statusError));
                }

                @Override
                public void onFailure(Throwable throwable) {
                    mOnDeleteCommentNewsFeedListener.onFailure(new GenericException(throwable));
                }
            });
        }
        return call;
    }

    /**
     * Reports a comment with a reason wrapped in ContentReport; success is 204.
     */
    @Override
    public Call reportCommentNewsFeed(final OnReportCommentNewsFeedListener listener, String feedId, String commentId, ContentReportReason reason) {
        mOnReportCommentNewsFeedListener = listener;

        RestApiNewsFeedMapping mRestApiMapping = mRestCore.getClient().create(RestApiNewsFeedMapping.class);
        Call<Void> call = mRestApiMapping.reportNewsFeedComment(feedId, commentId, new ContentReport(reason));

        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
            @Override
            public void onSuccessful(int i, Pagination pagination, Void result) {
                mOnReportCommentNewsFeedListener.onResult((i == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR));
            }

            @Override
            public void onFailure(int i, StatusError statusError) {
                mOnReportCommentNewsFeedListener.onFailure(new GenericException(i, statusError));
            }

            @Override
            public void onFailure(Throwable throwable) {
                mOnReportCommentNewsFeedListener.onFailure(new GenericException(throwable));
            }
        });
        return call;
    }

    /**
     * Hides an ad for the user. The reason is wrapped in an AdsHiding body, and only HTTP 204
     * counts as success.
     */
    @Override
    public Call hideAds(final OnHideAdsListener listener, String adsId, AdsHidingReason reason) {
        mOnHideAdsListener = listener;

        RestApiNewsFeedMapping mRestApiMapping = mRestCore.getClient().create(RestApiNewsFeedMapping.class);
        Call<Void> call = mRestApiMapping.hideAds(adsId, new AdsHiding(reason));

        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
            @Override
            public void onSuccessful(int i, Pagination pagination, Void result) {
                mOnHideAdsListener.onResult((i == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR));
            }

            @Override
            public void onFailure(int i, StatusError statusError) {
                mOnHideAdsListener.onFailure(new GenericException(i, statusError));
            }

            @Override
            public void onFailure(Throwable throwable) {
                mOnHideAdsListener.onFailure(new GenericException(throwable));
            }
        });
        return call;
    }

    @Override
    public Call hideBrand(final OnHideBrandListener listener, long clubId, String name, BrandHidingReason reason) {
        mOnHideBrandListener = listener;

        return null;
    }

    /**
     * Unfiltered hashtag list: passes all = true so no name parameter is added.
     */
    @Override
    public Call getHashTagsList(OnGetHashTagsListListener listener, String nextPageUrl) {
        return getHashTagsList(listener, nextPageUrl, null, true);
    }

    /**
     * Hashtags starting with a prefix: passes all = false so startWith becomes the "name"
     * parameter.
     */
    @Override
    public Call getHashTagsList(OnGetHashTagsListListener listener, String nextPageUrl, String startWith) {
        return getHashTagsList(listener, nextPageUrl, startWith, false);
    }

    /**
     * Shared builder for both hashtag lists. The first page is the "feeds" and "hashtags"
     * segments, and a nextPageUrl replaces it entirely, including any name filter.
     */
    private Call getHashTagsList(OnGetHashTagsListListener listener, String nextPageUrl, String startWith, boolean all) {
        mOnGetHashTagsListListener = listener;

        if (TextUtils.isEmpty(nextPageUrl)) {
            nextPageUrl = NetworkUtils.getBaseServerUrl("feeds", "hashtags");

            // startWith is ignored when all is true. A null or empty prefix is still passed on
            // when all is false.
            if (!all) {
                nextPageUrl = NetworkUtils.formatUrlParameters(nextPageUrl, "name", startWith);
            }
        }

        RestApiNewsFeedMapping mRestApiMapping = mRestCore.getClient().create(RestApiNewsFeedMapping.class);
        Call<HashTagsList> call = mRestApiMapping.getHashTagsList(nextPageUrl);

        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<HashTagsList>() {
            @Override
            public void onSuccessful(int i, Pagination pagination, HashTagsList hashTagsList) {
                if (call != null && !call.isCanceled()) {
                    mOnGetHashTagsListListener.onResult(pagination, hashTagsList);
                }
            }

            @Override
            public void onFailure(int i, final StatusError statusError) {
                if (call != null && !call.isCanceled()) {
                    mOnGetHashTagsListListener.onFailure(new GenericException(i, statusError));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (call != null && !call.isCanceled()) {
                    mOnGetHashTagsListListener.onFailure(new GenericException(throwable));
                }
            }
        });

        return call;
    }

    /**
     * Records a click on an ad through the clickAds mapping method.
     */
    @Override
    public Call clickBrand(final OnClickBrandListener listener, String adsId, boolean syncMode) {
        mOnClickBrandListener = listener;

        RestApiNewsFeedMapping mRestApiMapping = mRestCore.getClient().create(RestApiNewsFeedMapping.class);
        Call<Void> call = mRestApiMapping.clickAds(adsId);

        // The success rule differs by mode. The asynchronous branch accepts only 204, while the
        // synchronous one accepts 204 or 200, so a 200 reply is ERROR when asynchronous and
        // SUCCESS when synchronous.
        if (!syncMode) {
            onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
                @Override
                public void onSuccessful(int i, Pagination pagination, Void result) {
                    mOnClickBrandListener.onResult((i == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR));
                }

                @Override
                public void onFailure(int i, StatusError statusError) {
                    mOnClickBrandListener.onFailure(new GenericException(i, statusError));
                }

                @Override
                public void onFailure(Throwable throwable) {
                    mOnClickBrandListener.onFailure(new GenericException(throwable));
                }
            });
        } else {
            onSyncResponse(call, new ResponseInterface<Void>() {
                @Override
                public void onSuccessful(int i, Pagination pagination, Void result) {
                    // Here both 200 and 204 map to SUCCESS.
                    mOnClickBrandListener.onResult((i == 204 || i == 200 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR));
                }

                @Override
                public void onFailure(int i, StatusError statusError) {
                    mOnClickBrandListener.onFailure(new GenericException(i, statusError));
                }

                @Override
                public void onFailure(Throwable throwable) {
                    mOnClickBrandListener.onFailure(new GenericException(throwable));
                }
            });
        }
        return call;
    }

    /**
     * Paged user suggestions for a name, optionally near a position; built URL parameters only
     * apply to the first page.
     */
    @Override
    public Call getUsersSuggestionList(final OnGetUsersSuggestionListListener listener, String nextPageUrl, String name, Location location) {
        mOnGetUsersSuggestionListListener = listener;

        if (TextUtils.isEmpty(nextPageUrl)) {
            nextPageUrl = NetworkUtils.getBaseServerUrl("feeds", "users");
            // The name is added unconditionally on the first page.
            nextPageUrl = NetworkUtils.formatUrlParameters(nextPageUrl, "name", name);

            if (location != null) {
                // Unlike the feed list, latitude and longitude go as two separate parameters,
                // "lat" and "lng".
                nextPageUrl = NetworkUtils.formatUrlParameters(nextPageUrl, "lat", location.lat);
                nextPageUrl = NetworkUtils.formatUrlParameters(nextPageUrl, "lng", location.lng);
            }
        }

        RestApiNewsFeedMapping mRestApiMapping = mRestCore.getClient().create(RestApiNewsFeedMapping.class);
        Call<UsersList> call = mRestApiMapping.getUsersSuggestionList(nextPageUrl);

        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<UsersList>() {
            @Override
            public void onSuccessful(int i, Pagination pagination, UsersList usersList) {
                if (call != null && !call.isCanceled()) {
                    mOnGetUsersSuggestionListListener.onResult(pagination, usersList);
                }
            }

            @Override
            public void onFailure(int i, StatusError statusError) {
                if (call != null && !call.isCanceled()) {
                    mOnGetUsersSuggestionListListener.onFailure(new GenericException(statusError));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (call != null && !call.isCanceled()) {
                    mOnGetUsersSuggestionListListener.onFailure(new GenericException(throwable));
                }
            }
        });

        // Returned so a caller can cancel; a cancelled call then reaches neither onResult nor
        // onFailure.
        return call;
    }
}
