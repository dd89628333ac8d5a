/*
 * Connects the app to Facebook through the Facebook SDK for signup, login, profile and friend
 * lookups, and posting a photo or a link. One shared instance owns a single CallbackManager, so
 * host screens must forward their activity results to onActivityResult for the SDK to deliver
 * login outcomes to the callbacks registered here. Signup and login wire a button to a login flow
 * and record whether the session is a signup, which later decides how getUserProfile builds its
 * result. Friend lookups and posts use the current access token when one exists and otherwise
 * start a login first, resuming from its success callback. Results reach callers through listeners
 * stored in fields, so each new request replaces the previous request's listener.
 */
package com.nornetia.util.connector.signup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.nornetia.MyApplication;
import com.nornetia.model.Provider;
import com.nornetia.model.user.Friend;
import com.nornetia.model.user.FriendsList;
import com.nornetia.model.user.UserLogin;
import com.nornetia.model.user.UserSignup;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.JSONUtils;
import com.nornetia.util.LogUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the app's provider-neutral helper for Facebook; a successful login stores this
 * instance and Provider.FACEBOOK in the app's data holder before the caller is notified.
 */
public class FacebookConnect implements ProviderHelper {

    private static final String TAG = LogUtils.makeLogTag(FacebookConnect.class);

    /**
     * Permission requested when a post needs a fresh login, and the one hasPublishPermission looks
     * for among the current token's grants.
     */
    private static final String PUBLISH_PERMISSION = "publish_actions";
    /**
     * Signup asks for the profile and email; getUserProfile requests the email field, which this
     * permission covers.
     */
    private static final String[] READ_PERMISSION_SIGNIN = {"public_profile", "email"};
    private static final String[] READ_PERMISSION_LOGIN = {"public_profile", "email"};
    /**
     * Asked for only when getFriendsList finds no usable token and must log in first.
     */
    private static final String[] READ_PERMISSION_GET_FRIENDS = {"user_friends"};

    // the instance
    private static FacebookConnect sIntance = null;

    /**
     * Kind of share waiting to be published; NONE means nothing is queued.
     */
    private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_URL
    }

    /**
     * Set by performPublish and reset to NONE by handlePendingAction before it publishes, and by
     * postData(PendingAction) when there is nothing valid to share.
     */
    private PendingAction mPendingAction = PendingAction.NONE;

    /**
     * Created once with the singleton, so every login callback registered by this class goes
     * through it and onActivityResult must be fed by whichever screen started the login.
     */
    private final CallbackManager mCallbackManager;
    /**
     * Weak references keep this long-lived singleton from holding on to a finished activity or
     * fragment; every callback therefore checks get() for null before using it. The one exception
     * is the login that postData and getFriendsList start: its callback holds their wrapper
     * listener, which holds no screen, and calls it directly.
     */
    private WeakReference<OnConnectionListener> mCallbackOnConnectionListener;
    /**
     * Target of friend-list results, replaced on each getFriendsList call; the login wrapper there
     * reads it too, so a screen that is gone when login finishes simply receives nothing.
     */
    private WeakReference<OnGetFriendsListListener> mCallbackOnGetFriendsListListener;

    /**
     * True after a signup call and false after a login call; getUserProfile reads it to choose
     * between a Graph profile request and a result built from the token alone.
     */
    private boolean mIsSignupProcess;
    /**
     * Share inputs stored by the four-argument postData and read later, possibly after a login
     * round trip, by postData() and postData(PendingAction).
     */
    private Bitmap mBitmapImageToSend;
    private String mMessageToSend;
    private String mUrlToSend;

    /**
     * Private so callers go through getInstance and share one callback manager.
     */
    private FacebookConnect() {
        super();

        mCallbackManager = CallbackManager.Factory.create();
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call,
     * typed as the provider-neutral interface.
     */
    public static ProviderHelper getInstance() {
        if (sIntance == null) {
            sIntance = new FacebookConnect();
        }

        return sIntance;
    }

    /**
     * A token object whose token string is empty counts as unavailable, the same as having no
     * token at all.
     */
    private boolean isTokenAvailable() {
        return AccessToken.getCurrentAccessToken() != null && !TextUtils.isEmpty(AccessToken.getCurrentAccessToken().getToken());
    }

    @Override
    public Provider getProvider() {
        return Provider.FACEBOOK;
    }

    /**
     * Nothing to set up: the callback manager is made in the constructor.
     */
    @Override
    public void create() {

    }

    @Override
    public void destroy() {
        // Clears only when the reference still points at a live listener; a reference whose
        // listener was already collected stays set, which every callback treats the same as having
        // no listener.
        if (mCallbackOnConnectionListener != null && mCallbackOnConnectionListener.get() != null) {
            mCallbackOnConnectionListener.clear();
            mCallbackOnConnectionListener = null;
        }
    }

    @Override
    public String getId() {
        // Reads the profile the SDK caches after login; null when none is loaded.
        Profile profile = Profile.getCurrentProfile();

        if (profile != null) {
            return profile.getId();
        } else {
            return null;
        }
    }

    public static void logRegistrationEvent(final Context _context) {
    }

    public static void logActivatedAppEvent(final Context _context) {
    }

    /**
     * Decides from the provider saved in the app's data holder, not from the SDK token; on a match
     * it also registers this helper as the active platform connection as a side effect.
     */
    public static boolean isLogged() {
        if (MyApplication.getInstance().getDataHolder().getUserProvider() == Provider.FACEBOOK) {
            MyApplication.getInstance().getDataHolder().setPlatformConnect(getInstance());

            return true;
        } else {
            return false;
        }
    }

    /**
     * The Button must be an SDK LoginButton, since it is cast here; that button starts the login
     * itself with the given permissions, and the result comes back through the shared callback
     * manager to the callback registered below.
     */
    private void initWithExplicitLoginProcessOld(Button _loginButton, OnConnectionListener
            _onConnectionListenerWeakRef, List<String> _readPermission) {
        // Replaces any listener left by an earlier signup, login or post.
        mCallbackOnConnectionListener = new WeakReference<>(_onConnectionListenerWeakRef);

        // Prepare the facebook login button
        LoginButton facebookButton = (LoginButton) _loginButton;

        // Set permissions
        facebookButton.setPermissions(_readPermission);

        // Set the caller fragment
        if (_onConnectionListenerWeakRef instanceof Fragment) {
            facebookButton.setFragment((Fragment) _onConnectionListenerWeakRef);
        }

        // Tells the listener which provider was tapped; the boolean it returns is ignored here.
        _loginButton.setOnClickListener(v -> {
            if (mCallbackOnConnectionListener != null && mCallbackOnConnectionListener.get() !=
                    null) {
                mCallbackOnConnectionListener.get().onClick(Provider.FACEBOOK);
            }
        });

        facebookButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult _loginResult) {
                // Records this helper and the provider before notifying, so code run from the
                // listener's onSuccess, such as isLogged, already sees Facebook as the active
                // provider.
                MyApplication.getInstance().getDataHolder().setPlatformConnect
                        (FacebookConnect.this);
                MyApplication.getInstance().getDataHolder().setUserProvider(Provider.FACEBOOK);

                if (mCallbackOnConnectionListener != null && mCallbackOnConnectionListener.get()
                        != null) {
                    mCallbackOnConnectionListener.get().onSuccess();
                }
            }

            @Override
            public void onCancel() {
                if (mCallbackOnConnectionListener != null && mCallbackOnConnectionListener.get()
                        != null) {
                    mCallbackOnConnectionListener.get().onCancel();
                }
            }

            @Override
            public void onError(FacebookException e) {
                if (mCallbackOnConnectionListener != null && mCallbackOnConnectionListener.get()
                        != null) {
                    mCallbackOnConnectionListener.get().onError(e);
                }
            }
        });
    }

    /**
     * Variant for a plain button: a tap asks LoginManager for a read-permission login from the
     * given activity. The callback is registered once at set-up rather than per tap, and each
     * tap's result reaches it through onActivityResult.
     */
    private void initWithImplicitLoginProcess(final FragmentActivity _activity, Button
            _loginButton, OnConnectionListener _onConnectionListenerWeakRef, final List<String>
                                                      _readPermission) {
        mCallbackOnConnectionListener = new WeakReference<>(_onConnectionListenerWeakRef);

        _loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                LoginManager.getInstance().logInWithReadPermissions(_activity, _readPermission);
            }
        });

        LoginManager.getInstance().registerCallback(mCallbackManager, new
                FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult _loginResult) {
                        MyApplication.getInstance().getDataHolder().setPlatformConnect
                                (FacebookConnect.this);
                        MyApplication.getInstance().getDataHolder().setUserProvider
                                (Provider.FACEBOOK);

                        if (mCallbackOnConnectionListener != null && mCallbackOnConnectionListener.get() != null) {
                            mCallbackOnConnectionListener.get().onSuccess();
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (mCallbackOnConnectionListener != null && mCallbackOnConnectionListener.get() != null) {
                            mCallbackOnConnectionListener.get().onCancel();
                        }
                    }

                    @Override
                    public void onError(FacebookException e) {
                        if (mCallbackOnConnectionListener != null && mCallbackOnConnectionListener.get() != null) {
                            mCallbackOnConnectionListener.get().onError(e);
                        }
                    }
                });
    }

    /**
     * Starts a login at once instead of waiting for a tap. The list holds read permissions when
     * isReadPermission is true and publish permissions otherwise, as postData passes them. The
     * listener is held directly, not weakly, because both callers pass an anonymous wrapper that
     * forwards to a weakly held screen listener.
     */
    private void initWithImplicitLoginProcess(final FragmentActivity _activity,
                                              final OnConnectionListener _onConnectionListener,
                                              final List<String> _readPermission,
                                              boolean isReadPermission) {
        if (isReadPermission) {
            LoginManager.getInstance().logInWithReadPermissions(_activity, _readPermission);
        } else {
            LoginManager.getInstance().logInWithPublishPermissions(_activity, _readPermission);
        }

        // Registering after the launch still works, because the outcome only arrives later through
        // onActivityResult.
        LoginManager.getInstance().registerCallback(mCallbackManager, new
                FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult _loginResult) {
                        MyApplication.getInstance().getDataHolder().setPlatformConnect
                                (FacebookConnect.this);
                        MyApplication.getInstance().getDataHolder().setUserProvider
                                (Provider.FACEBOOK);

                        // No null check is needed: both callers supply a newly created wrapper.
                        _onConnectionListener.onSuccess();
                    }

                    @Override
                    public void onCancel() {
                        _onConnectionListener.onCancel();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        _onConnectionListener.onError(e);
                    }
                });
    }

    @Override
    public void signup(Button _signupButton, OnConnectionListener _onConnectionListener) {
        // Marks the session as a signup, which makes a later getUserProfile call fetch id, names
        // and email from the Graph API.
        mIsSignupProcess = true;

        initWithExplicitLoginProcessOld(_signupButton, _onConnectionListener, Arrays.asList
                (READ_PERMISSION_SIGNIN));
    }

    @Override
    public void signup(Button _signupButton, OnConnectionListener _onConnectionListener,
                       FragmentActivity _activity) {
        mIsSignupProcess = true;

        initWithImplicitLoginProcess(_activity, _signupButton, _onConnectionListener, Arrays
                .asList(READ_PERMISSION_SIGNIN));
    }

    @Override
    public void login(Button _signinButton, OnConnectionListener _onConnectionListener) {
        // Marks a plain login, so getUserProfile returns only the user id and token data.
        mIsSignupProcess = false;

        initWithExplicitLoginProcessOld(_signinButton, _onConnectionListener, Arrays.asList
                (READ_PERMISSION_LOGIN));
    }

    @Override
    public void login(Button _loginButton, OnConnectionListener _onConnectionListener,
                      FragmentActivity _activity) {
        mIsSignupProcess = false;

        initWithImplicitLoginProcess(_activity, _loginButton, _onConnectionListener, Arrays
                .asList(READ_PERMISSION_LOGIN));
    }

    /**
     * Posting is offered for this provider without checks; postData handles a missing token by
     * logging in first.
     */
    @Override
    public boolean isPostDataAvailable() {
        return true;
    }

    @Override
    public void logout() {
        // Failures are logged and reported to Crashlytics rather than thrown, so callers can log
        // out without handling errors.
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Logout Facebook failed", e);

            CrashlyticsUtils.log(TAG, e);
        }
    }

    /**
     * @see Activity#onActivityResult(int, int, Intent)
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the result to the SDK's callback manager, which routes it to the registered login
        // callback; without this forwarding none of the login callbacks in this class run.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void getUserProfile(OnUserProfileListener _onUserProfileListener) {
        // Signup path: an asynchronous Graph request for the current user, so the listener hears
        // back from the request's callback after this method has returned.
        if (mIsSignupProcess) {
            GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), (object, response) -> {
                try {
                    // Only HTTP 200 counts as success; any other code becomes a ResponseException
                    // naming the code and the request, and any exception thrown while reading the
                    // response goes to onError.
                    if (response.getConnection().getResponseCode() == 200) {
                        UserSignup userSignup;

                        userSignup = convertJSONToUserProfil(object);
                        // Token and expiry are read from the current token at callback time; the
                        // expiry is milliseconds since the epoch as decimal text, so an expiry
                        // 5000 ms after the epoch becomes "5000".
                        userSignup.accessToken = AccessToken.getCurrentAccessToken().getToken();
                        userSignup.expiresAt = Long.toString(AccessToken.getCurrentAccessToken
                                ().getExpires().getTime());

                        if (_onUserProfileListener != null) {
                            _onUserProfileListener.onSuccess(userSignup);
                        }
                    } else {
                        if (_onUserProfileListener != null) {
                            _onUserProfileListener.onError(new ResponseException
                                    ("CallbackExt code failed: " + response.getConnection()
                                            .getResponseCode() + " on request " + response
                                            .getRequest().toString()));
                        }
                    }
                } catch (Exception e) {
                    if (_onUserProfileListener != null) {
                        _onUserProfileListener.onError(e);
                    }
                }
            });

            Bundle parameters = new Bundle();
            // These field names must match the keys convertJSONToUserProfil reads.
            parameters.putString("fields", "id, email, first_name, last_name");
            request.setParameters(parameters);
            request.executeAsync();
        } else {
            // Login path: no network call; the result is built straight from the current token and
            // delivered before this method returns, so a current token must exist here.
            UserLogin userLogin;

            userLogin = new UserLogin();
            userLogin.uid = AccessToken.getCurrentAccessToken().getUserId();
            userLogin.accessToken = AccessToken.getCurrentAccessToken().getToken();
            userLogin.expiresAt = Long.toString(AccessToken.getCurrentAccessToken().getExpires()
                    .getTime());

            if (_onUserProfileListener != null) {
                _onUserProfileListener.onSuccess(userLogin);
            }
        }
    }

    @Override
    public void getFriendsList(OnGetFriendsListListener _onGetFriendsListListener) {
        // Stored before the branch so both the direct fetch and the login wrapper report to the
        // same listener.
        mCallbackOnGetFriendsListListener = new WeakReference<>(_onGetFriendsListListener);

        if (isTokenAvailable()) {
            getFriends();
        } else {
            // Login must be started from an activity: the listener is either that activity itself
            // or a Fragment whose host activity is used.
            FragmentActivity fragmentActivity;

            if (_onGetFriendsListListener instanceof FragmentActivity) {
                fragmentActivity = (FragmentActivity) _onGetFriendsListListener;
            } else {
                fragmentActivity = ((Fragment) _onGetFriendsListListener).getActivity();
            }

            // The wrapper resumes with getFriends on login success and passes every other outcome
            // to the stored friends listener.
            initWithImplicitLoginProcess(fragmentActivity, new OnConnectionListener() {
                @Override
                public boolean isClickEnable() {
                    return true;
                }

                @Override
                public boolean onClick(Provider _provider) {
                    return true;
                }

                @Override
                public boolean onValidateUserFields() {
                    return false;
                }

                @Override
                public void onConnectivityError() {
                    if (mCallbackOnGetFriendsListListener != null
                            && mCallbackOnGetFriendsListListener.get() != null) {
                        mCallbackOnGetFriendsListListener.get().onConnectivityError();
                    }
                }

                @Override
                public void onSuccess() {
                    getFriends();
                }

                @Override
                public void onError(Exception _e) {
                    if (mCallbackOnGetFriendsListListener != null
                            && mCallbackOnGetFriendsListListener.get() != null) {
                        mCallbackOnGetFriendsListListener.get().onError(_e);
                    }
                }

                @Override
                public void onCancel() {
                    if (mCallbackOnGetFriendsListListener != null &&
                            mCallbackOnGetFriendsListListener.get() != null) {
                        mCallbackOnGetFriendsListListener.get().onCancel();
                    }
                }
            }, Arrays.asList(READ_PERMISSION_GET_FRIENDS), true);
        }
    }

    /**
     * Graph friends request with the current token; each entry of the response's data array
     * becomes a Friend, in response order, and the whole list goes to the stored listener.
     */
    private void getFriends() {
        GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), (graphObject, response) -> {
            try {
                if (response.getConnection().getResponseCode() == 200) {
                    FriendsList friendsList;
                    JSONObject object;

                    object = response.getJSONObject();
                    friendsList = new FriendsList();

                    // The inner try turns malformed JSON, such as a missing data array, into
                    // onError; the outer handler catches anything thrown while checking the
                    // response code.
                    try {
                        JSONArray array = object.getJSONArray("data");

                        int count = array.length();

                        // Example: a data array of three objects yields a FriendsList of three
                        // friends; an empty array yields an empty list, still reported as success.
                        for (int i = 0; i < count; i++) {
                            friendsList.add(convertJSONToFriend(array.getJSONObject(i)));
                        }

                        if (mCallbackOnGetFriendsListListener != null && mCallbackOnGetFriendsListListener.get() != null) {
                            mCallbackOnGetFriendsListListener.get().onSuccess(friendsList);
                        }
                    } catch (Exception e) {
                        if (mCallbackOnGetFriendsListListener != null && mCallbackOnGetFriendsListListener.get() != null) {
                            mCallbackOnGetFriendsListListener.get().onError(e);
                        }
                    }
                } else {
                    if (mCallbackOnGetFriendsListListener != null &&
                            mCallbackOnGetFriendsListListener.get() != null) {
                        mCallbackOnGetFriendsListListener.get().onError(new ResponseException
                                ("CallbackExt code failed: " + response.getConnection()
                                        .getResponseCode() + " on request " + response
                                        .getRequest().toString()));
                    }
                }
            } catch (Exception e) {
                if (mCallbackOnGetFriendsListListener != null && mCallbackOnGetFriendsListListener
                        .get() != null) {
                    mCallbackOnGetFriendsListListener.get().onError(e);
                }
            }
        });

        Bundle parameters = new Bundle();
        // These field names must match the keys convertJSONToFriend reads.
        parameters.putString("fields", "id, first_name, last_name, name, picture, email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void postData(OnConnectionListener _onConnectionListener, String _message, Bitmap _bitmap) {
        // Photo share: the URL is passed as null, so postData() chooses POST_PHOTO whenever the
        // bitmap is non-null.
        postData(_onConnectionListener, _message, _bitmap, null);
    }

    @Override
    public void postData(OnConnectionListener _onConnectionListener, String _message, String _urlToPost) {
        // Link share: no bitmap, so postData() chooses POST_URL.
        postData(_onConnectionListener, _message, null, _urlToPost);
    }

    /**
     * Keeps the listener and inputs in fields because publishing may resume only after a login
     * callback. Example: a bitmap gives a photo post with the message as caption; a null bitmap
     * with a URL gives a link post; a null bitmap with an empty URL gives a link post to the fixed
     * default link.
     */
    private void postData(OnConnectionListener _onConnectionListener, String _message, Bitmap _bitmap, String _url) {
        mCallbackOnConnectionListener = new WeakReference<>(_onConnectionListener);

        mMessageToSend = _message;
        mBitmapImageToSend = _bitmap;
        mUrlToSend = _url;

        // With neither a bitmap nor a URL, a fixed default link is substituted, so every call has
        // either a bitmap or a URL to publish.
        if (_bitmap == null && TextUtils.isEmpty(_url)) {
            // Default URL when there is nothing else to share
            mUrlToSend = "https://shareapp.example";
        }

        // Start the posting process
        if (isTokenAvailable()) {
            // A token is present, so publishing starts at once.
            postData();
        } else {
            // Reconnect to the platform with the proper permissions
            initWithImplicitLoginProcess((FragmentActivity) _onConnectionListener, new OnConnectionListener() {
                @Override
                public boolean isClickEnable() {
                    return true;
                }

                @Override
                public boolean onClick(Provider _provider) {
                    return true;
                }

                @Override
                public boolean onValidateUserFields() {
                    return false;
                }

                @Override
                public void onConnectivityError() {
                    if (mCallbackOnConnectionListener != null && mCallbackOnConnectionListener.get() != null) {
                        mCallbackOnConnectionListener.get().onConnectivityError();
                    }
                }

                @Override
                public void onSuccess() {
                    postData();
                }

                @Override
                public void onError(Exception _e) {
                    if (mCallbackOnConnectionListener != null && mCallbackOnConnectionListener.get() != null) {
                        mCallbackOnConnectionListener.get().onError(_e);
                    }
                }

                @Override
                public void onCancel() {
                    if (mCallbackOnConnectionListener != null && mCallbackOnConnectionListener.get() != null) {
                        mCallbackOnConnectionListener.get().onCancel();
                    }
                }
            }, Collections.singletonList(PUBLISH_PERMISSION), false);
        }
    }

    /**
     * Registers a login callback that handles whatever is pending when a later login succeeds,
     * then picks the share kind from the stored bitmap and tries to publish with the current
     * token.
     */
    private void postData() {
        // The SDK keeps one login callback per callback manager, so this registration takes over
        // later login results from any callback registered by the login methods above.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult _loginResult) {
                handlePendingAction();
            }

            @Override
            public void onCancel() {
                if (mCallbackOnConnectionListener != null && mCallbackOnConnectionListener.get() != null) {
                    mCallbackOnConnectionListener.get().onCancel();
                }
            }

            @Override
            public void onError(FacebookException e) {
                if (mCallbackOnConnectionListener != null && mCallbackOnConnectionListener.get() != null) {
                    mCallbackOnConnectionListener.get().onError(e);
                }
            }
        });

        PendingAction pendingAction;

        // The bitmap alone decides the kind; the URL is checked later in postData(PendingAction).
        if (mBitmapImageToSend == null) {
            pendingAction = PendingAction.POST_URL;
        } else {
            pendingAction = PendingAction.POST_PHOTO;
        }

        // With allowNoToken false, nothing is published when no current token exists.
        performPublish(pendingAction, false);
    }

    /**
     * Clearing first means a nested return here, for instance from the login callback registered
     * in postData(), finds NONE and does not publish twice. Example: POST_URL is copied, the field
     * is reset to NONE, then postData(POST_URL) runs once.
     */
    private void handlePendingAction() {
        PendingAction previousPendingAction = mPendingAction;
        // Clear the pending action before handling it
        mPendingAction = PendingAction.NONE;

        switch (previousPendingAction) {
            case POST_URL:
            case POST_PHOTO:
                postData(previousPendingAction);
                break;
            case NONE:
                break;
        }
    }

    /**
     * Looks for the publish permission among those granted to the current token; false when there
     * is no token.
     */
    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        return accessToken != null && accessToken.getPermissions().contains(PUBLISH_PERMISSION);
    }

    /**
     * Queues the action and handles it at once; allowNoToken lets it run without a token, and the
     * only caller here passes false.
     */
    private void performPublish(PendingAction action, boolean allowNoToken) {
        if (AccessToken.getCurrentAccessToken() != null || allowNoToken) {
            mPendingAction = action;
            handlePendingAction();
        }
    }

    /**
     * Builds photo or link content from the stored fields and publishes it through ShareApi, which
     * posts via the Graph API without showing a dialog. When there is nothing valid to share, such
     * as POST_URL with an empty URL or POST_PHOTO with no bitmap, the listener gets onCancel and
     * the pending action is reset.
     */
    private void postData(PendingAction _pendingAction) {
        boolean canPresentShareDialog;
        ShareContent<?, ?> shareContent = null;

        if (_pendingAction == PendingAction.POST_PHOTO) {
            boolean validImage;
            SharePhoto.Builder photoBuilder = new SharePhoto.Builder();

            if (mBitmapImageToSend != null) {
                validImage = true;
                photoBuilder.setBitmap(mBitmapImageToSend);
            } else {
                validImage = false;
            }

            // The message is used only as a photo caption; a link post carries the URL alone.
            if (!TextUtils.isEmpty(mMessageToSend)) {
                photoBuilder.setCaption(mMessageToSend);
            }

            if (validImage) {
                shareContent = new SharePhotoContent.Builder().addPhoto(photoBuilder.build()).build();
            }

            canPresentShareDialog = validImage;
        } else if (_pendingAction == PendingAction.POST_URL && !TextUtils.isEmpty(mUrlToSend)) {
            shareContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(mUrlToSend)).build();
            canPresentShareDialog = true;
        } else {
            canPresentShareDialog = false;
        }

        if (canPresentShareDialog) {
            // For posts, the listener's onSuccess comes from this share result, not from the
            // earlier login.
            ShareApi.share(shareContent, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result _result) {
                    if (mCallbackOnConnectionListener != null &&
                            mCallbackOnConnectionListener.get() != null) {
                        mCallbackOnConnectionListener.get().onSuccess();
                    }
                }

                @Override
                public void onCancel() {
                    if (mCallbackOnConnectionListener != null && mCallbackOnConnectionListener.get() != null) {
                        mCallbackOnConnectionListener.get().onCancel();
                    }
                }

                @Override
                public void onError(FacebookException e) {
                    if (mCallbackOnConnectionListener != null && mCallbackOnConnectionListener.get() != null) {
                        mCallbackOnConnectionListener.get().onError(e);
                    }
                }
            });
        } else {
            if (mCallbackOnConnectionListener != null && mCallbackOnConnectionListener.get() != null) {
                mCallbackOnConnectionListener.get().onCancel();
            }

            mPendingAction = PendingAction.NONE;
        }
    }

    /**
     * Maps the fields requested in getUserProfile onto a UserSignup; the caller fills in token and
     * expiry afterwards.
     */
    private UserSignup convertJSONToUserProfil(JSONObject _facebookUserProfil) {
        UserSignup userSignup;

        userSignup = new UserSignup();
        userSignup.uid = JSONUtils.getJSONObjectValue(_facebookUserProfil, "id", String.class);
        userSignup.firstname = JSONUtils.getJSONObjectValue(_facebookUserProfil, "first_name",
                String.class);
        userSignup.lastname = JSONUtils.getJSONObjectValue(_facebookUserProfil, "last_name",
                String.class);
        userSignup.email = JSONUtils.getJSONObjectValue(_facebookUserProfil, "email", String.class);

        return userSignup;
    }

    /**
     * The email list always gets exactly one entry, whatever getJSONObjectValue returns for the
     * email key, and the image is a Graph picture address built from the friend id asking for the
     * large size.
     */
    private Friend convertJSONToFriend(JSONObject _facebookFriend) {
        Friend friend;
        String id;
        String email;

        friend = new Friend();
        id = JSONUtils.getJSONObjectValue(_facebookFriend, "id", String.class);
        friend.firstname = JSONUtils.getJSONObjectValue(_facebookFriend, "first_name", String
                .class);
        friend.lastname = JSONUtils.getJSONObjectValue(_facebookFriend, "last_name", String.class);
        friend.emails = new ArrayList<>();

        email = JSONUtils.getJSONObjectValue(_facebookFriend, "email", String.class);

        friend.emails.add(email);
        friend.image = "http://graph.facebook.com/" + id + "/picture?type=large";

        return friend;
    }

    /**
     * Computes a SHA-1 digest of each signing certificate of the installed app, Base64-encodes it
     * and shows it in a long toast, one toast per signature; failures are only logged.
     */
    public static void generateAppHashKey() {
        try {
            Context context;
            PackageInfo info;
            String packageName;

            context = MyApplication.getInstance().getApplicationContext();
            packageName = context.getPackageName();

            // GET_SIGNATURES fills info.signatures with the certificates the package was signed
            // with, looked up under the app's own package name.
            info = MyApplication.getInstance().getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");

                md.update(signature.toByteArray());

                // Base64.DEFAULT wraps long output and ends with a newline, which shows as a
                // trailing line break in the toast.
                String hashKey = Base64.encodeToString(md.digest(), Base64.DEFAULT);

                Toast.makeText(context, hashKey, Toast.LENGTH_LONG).show();
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {

            LogUtils.LOGE(TAG, e.getMessage(), e);
        }
    }
}
