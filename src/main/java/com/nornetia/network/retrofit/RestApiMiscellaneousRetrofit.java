/*
 * Sends miscellaneous requests (image upload, policies, emoji list, push token registration, link
 * content lookup, link decryption and content sharing) through a Retrofit proxy, and turns each
 * outcome into a call on the listener passed in. Each network method stores its listener in a
 * field and builds a Call from RestApiMiscellaneousMapping. It then hands that Call to
 * onSyncResponse or onAsyncResponse from the base class, with a ResponseInterface that wraps
 * errors in GenericException: a server error carries its code and StatusError, and a thrown
 * failure carries the Throwable. The callbacks read the listener field when they fire, so calling
 * the same method again replaces the listener that still-pending results reach. The sponsorship
 * list is not fetched; the caller's own list is handed back on the main thread.
 */
package com.nornetia.network.retrofit;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nornetia.model.DecryptResult;
import com.nornetia.model.FcmToken;
import com.nornetia.model.Image;
import com.nornetia.model.LinkData;
import com.nornetia.model.LinkResult;
import com.nornetia.model.PhotoEditor;
import com.nornetia.model.Policies;
import com.nornetia.model.ShareContentRequestParams;
import com.nornetia.model.StatusError;
import com.nornetia.model.newsfeed.EmojisList;
import com.nornetia.model.user.FriendsList;
import com.nornetia.model.user.FriendsListResult;
import com.nornetia.model.user.UserPreview;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiMiscellaneous;
import com.nornetia.network.RestCore;
import com.nornetia.network.error.GenericException;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * Holds one listener field per operation; mRestCore, inherited from the base class, supplies the
 * Retrofit client that every request here is built on.
 */
public class RestApiMiscellaneousRetrofit extends RestApiBaseRetrofit implements RestApiMiscellaneous {

    /**
     * Written at the start of addImage and read by its callbacks, including the early failure
     * reported when the picture file is missing.
     */
    private OnAddImageListener mOnAddImageListener;
    private OnGetPoliciesListener mOnGetPoliciesListener;
    private OnGetEmojisListListener mOnGetEmojisListListener;
    private OnRegisterFcmListener mOnRegisterFcmListener;
    private OnGetSponsorshipUsersListListener mOnGetSponsorshipUsersListListener;
    private OnGetContentFromInputListener mOnGetContentFromInputListener;
    private OnDecryptDataFromLinkListener mOnDecryptDataFromLinkListener;
    private OnShareContentListener mOnShareContentListener;

    public RestApiMiscellaneousRetrofit(RestCore restCore) {
        super(restCore);
    }

    @Override
    public Call addImage(OnAddImageListener listener, PhotoEditor photoEditor, boolean synchronize) {
        // Stored before anything else, so the missing-file branch below can already report through
        // it.
        mOnAddImageListener = listener;

        // Create a connector proxy between (Retrofit-Interface) and (Rest Api)
        RestApiMiscellaneousMapping restApiMiscellaneousMapping = mRestCore.getClient().create(RestApiMiscellaneousMapping.class);

        // Stays null when there is no photoEditor, no output path, or no file at that path; that
        // null is what gets passed to the mapping's addImage.
        MultipartBody.Part part = null;
        if (photoEditor != null && !TextUtils.isEmpty(photoEditor.outputFilePath)) {
            File file = new File(photoEditor.outputFilePath);
            if (file.exists()) {
                // The file is sent as image/jpeg whatever its extension, under the form field
                // "files" with its own file name.
                RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
                part = MultipartBody.Part.createFormData("files", file.getName(), requestBody);
            } else {
                // Execution does not return here, so the Call below is still created, with part
                // left null.
                mOnAddImageListener.onFailure(new GenericException(65535, new Exception("Picture not found: " + photoEditor.outputFilePath)));
            }
        }

        // Prepare a response (Retrofit-Call) and prepare a listener out of REST call
        final Call<Image> call = restApiMiscellaneousMapping.addImage(part);

        // The synchronize flag only picks the delivery path; both branches install identical
        // callbacks.
        if (synchronize) {

            onSyncResponse(call, new ResponseInterface<Image>() {

                @Override
                public void onSuccessful(int responseCode, Pagination pagination, Image body) {
                    // Only HTTP 201 counts as SUCCESS; any other successful code, for example 200,
                    // yields ERROR while still passing the body along.
                    mOnAddImageListener.onResult((responseCode == 201) ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR, body);
                }

                @Override
                public void onFailure(int responseCode, StatusError statusError) {
                    mOnAddImageListener.onFailure(new GenericException(responseCode, statusError));
                }

                @Override
                public void onFailure(Throwable throwable) {
                    mOnAddImageListener.onFailure(new GenericException(throwable));
                }
            });

        } else {

            // Add a listener to the response
            onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Image>() {

                @Override
                public void onSuccessful(int responseCode, Pagination pagination, Image body) {
                    mOnAddImageListener.onResult((responseCode == 201) ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR, body);
                }

                @Override
                public void onFailure(int responseCode, StatusError statusError) {
                    mOnAddImageListener.onFailure(new GenericException(responseCode, statusError));
                }

                @Override
                public void onFailure(Throwable throwable) {
                    mOnAddImageListener.onFailure(new GenericException(throwable));
                }
            });
        }

        // Returned so the caller can cancel the request; unlike getPolicies, these callbacks do
        // not check isCanceled before notifying.
        return call;
    }

    @Override
    public Call getPolicies(OnGetPoliciesListener listener) {
        mOnGetPoliciesListener = listener;

        // Create a connector proxy between (Retrofit-Interface) and (Rest Api)
        RestApiMiscellaneousMapping restApiMiscellaneousMapping = mRestCore.getClient().create(RestApiMiscellaneousMapping.class);

        // Prepare a response (Retrofit-Call) and prepare a listener out of REST call
        Call<Policies> call = restApiMiscellaneousMapping.getPolicies();

        // Add a listener to the response
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Policies>() {

            @Override
            public void onSuccessful(int responseCode, Pagination pagination, Policies body) {
                // Drops the result once the caller has cancelled the returned Call, so a cancelled
                // request never reaches the listener; the same guard covers both failure paths.
                if (call != null && !call.isCanceled()) {
                    mOnGetPoliciesListener.onResult(body);
                }
            }

            @Override
            public void onFailure(int responseCode, StatusError statusError) {
                if (call != null && !call.isCanceled()) {
                    mOnGetPoliciesListener.onFailure(new GenericException(responseCode, statusError));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (call != null && !call.isCanceled()) {
                    mOnGetPoliciesListener.onFailure(new GenericException(throwable));
                }
            }
        });

        // The caller cancels through this Call, which is what the isCanceled guards above observe.
        return call;
    }

    @Override
    public Call getEmojisList(OnGetEmojisListListener listener) {
        mOnGetEmojisListListener = listener;

        // Create a connector proxy between (Retrofit-Interface) and (Rest Api)
        RestApiMiscellaneousMapping restApiMiscellaneousMapping = mRestCore.getClient().create(RestApiMiscellaneousMapping.class);

        // Prepare a response (Retrofit-Call) and prepare a listener out of REST call
        Call<EmojisList> call = restApiMiscellaneousMapping.getEmojisList();

        // Add a listener to the response
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<EmojisList>() {

            @Override
            public void onSuccessful(int responseCode, Pagination pagination, EmojisList emojisList) {
                // Same cancellation guard as in getPolicies: outcomes of a cancelled Call are
                // discarded without notifying the listener.
                if (call != null && !call.isCanceled()) {
                    mOnGetEmojisListListener.onResult(emojisList);
                }
            }

            @Override
            public void onFailure(int responseCode, StatusError statusError) {
                if (call != null && !call.isCanceled()) {
                    mOnGetEmojisListListener.onFailure(new GenericException(responseCode, statusError));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (call != null && !call.isCanceled()) {
                    mOnGetEmojisListListener.onFailure(new GenericException(throwable));
                }
            }
        });

        return call;
    }

    @Override
    public Call registerFcm(OnRegisterFcmListener listener, String fcmToken) {
        mOnRegisterFcmListener = listener;

        // Create a connector proxy between (Retrofit-Interface) and (Rest Api)
        RestApiMiscellaneousMapping restApiMiscellaneousMapping = mRestCore.getClient().create(RestApiMiscellaneousMapping.class);

        // Prepare a response (Retrofit-Call) and prepare a listener out of REST call
        Call<Void> call = restApiMiscellaneousMapping.registerFcm(new FcmToken(fcmToken));

        // Goes through onSyncResponse without the client argument that the policy and emoji
        // requests pass to onAsyncResponse.
        onSyncResponse(call, new ResponseInterface<Void>() {

            @Override
            public void onSuccessful(int responseCode, Pagination pagination, Void body) {
                // Only 204 means the token was accepted; a 200 reply would still be reported as
                // ERROR.
                mOnRegisterFcmListener.onResult((responseCode == 204) ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
            }

            @Override
            public void onFailure(int responseCode, StatusError statusError) {
                mOnRegisterFcmListener.onFailure(new GenericException(responseCode, statusError));
            }

            @Override
            public void onFailure(Throwable throwable) {
                mOnRegisterFcmListener.onFailure(new GenericException(throwable));
            }
        });

        return call;
    }

    @Override
    public Call getSponsorshipUsersList(OnGetSponsorshipUsersListListener listener, FriendsList followedUsersList) {
        mOnGetSponsorshipUsersListListener = listener;

        // Deliver the given list on the main thread after a short delay
        final Handler handler = new Handler(Looper.getMainLooper());
        // Nothing is sent over the network: the given list is wrapped and delivered on the main
        // looper 500 ms later, and null is returned because there is no Call to cancel.
        handler.postDelayed(() -> {

            FriendsListResult friendsListResult = new FriendsListResult();
            friendsListResult.items = followedUsersList;
            // total is taken from the list size, so followedUsersList must not be null; a null
            // list would throw inside the posted task, on the main thread.
            friendsListResult.total = followedUsersList.size();
            mOnGetSponsorshipUsersListListener.onResult(friendsListResult);

        }, 500);

        return null;
    }

    @Override
    public Call getContentFromLink(OnGetContentFromInputListener listener, String url, String data) {
        mOnGetContentFromInputListener = listener;

        // Create a connector proxy between (Retrofit-Interface) and (Rest Api)
        RestApiMiscellaneousMapping restApiMiscellaneousMapping = mRestCore.getClient().create(RestApiMiscellaneousMapping.class);

        // TextUtils.isEmpty treats null and "" alike, so either one makes the request carry only
        // the url.
        LinkData linkData = !TextUtils.isEmpty(data) ? new LinkData(url, data) : new LinkData(url);

        Call<LinkResult> call = restApiMiscellaneousMapping.getContentFromLink(linkData);

        onSyncResponse(call, new ResponseInterface<LinkResult>() {

            @Override
            public void onSuccessful(int responseCode, Pagination pagination, LinkResult inputContentResult) {
                mOnGetContentFromInputListener.onResult(inputContentResult);
            }

            @Override
            public void onFailure(int responseCode, StatusError statusError) {
                mOnGetContentFromInputListener.onFailure(new GenericException(responseCode, statusError));
            }

            @Override
            public void onFailure(Throwable throwable) {
                mOnGetContentFromInputListener.onFailure(new GenericException(throwable));
            }
        });

        return call;
    }

    @Override
    public Call decryptDataFromLink(OnDecryptDataFromLinkListener listener, String encryptData) {
        mOnDecryptDataFromLinkListener = listener;

        // Create a connector proxy between (Retrofit-Interface) and (Rest Api)
        RestApiMiscellaneousMapping restApiMiscellaneousMapping = mRestCore.getClient().create(RestApiMiscellaneousMapping.class);

        // The encrypted string goes into LinkData through the one-argument constructor, the same
        // one getContentFromLink uses for a bare url.
        Call<DecryptResult> call = restApiMiscellaneousMapping.decryptDataFromLink(new LinkData(encryptData));

        onSyncResponse(call, new ResponseInterface<DecryptResult>() {

            @Override
            public void onSuccessful(int responseCode, Pagination pagination, DecryptResult decryptResult) {
                mOnDecryptDataFromLinkListener.onResult(decryptResult);
            }

            @Override
            public void onFailure(int responseCode, StatusError statusError) {
                mOnDecryptDataFromLinkListener.onFailure(new GenericException(responseCode, statusError));
            }

            @Override
            public void onFailure(Throwable throwable) {
                mOnDecryptDataFromLinkListener.onFailure(new GenericException(throwable));
            }
        });

        return call;
    }

    @Override
    public Call shareContent(OnShareContentListener listener, String encryptData, ArrayList<UserPreview> users) {
        mOnShareContentListener = listener;

        // Create a connector proxy between (Retrofit-Interface) and (Rest Api)
        RestApiMiscellaneousMapping restApiMiscellaneousMapping = mRestCore.getClient().create(RestApiMiscellaneousMapping.class);

        ShareContentRequestParams shareContentRequestParams = new ShareContentRequestParams();
        // The encrypted data travels in the url field of the request, alongside the users the
        // content is shared with.
        shareContentRequestParams.url = encryptData;
        shareContentRequestParams.users = users;

        Call<Void> call = restApiMiscellaneousMapping.shareContent(shareContentRequestParams);

        onSyncResponse(call, new ResponseInterface<Void>() {

            @Override
            public void onSuccessful(int responseCode, Pagination pagination, Void body) {
                // As with registerFcm, only 204 maps to SUCCESS.
                mOnShareContentListener.onResult((responseCode == 204) ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
            }

            @Override
            public void onFailure(int responseCode, StatusError statusError) {
                mOnShareContentListener.onFailure(new GenericException(responseCode, statusError));
            }

            @Override
            public void onFailure(Throwable throwable) {
                mOnShareContentListener.onFailure(new GenericException(throwable));
            }
        });

        return call;
    }
}
