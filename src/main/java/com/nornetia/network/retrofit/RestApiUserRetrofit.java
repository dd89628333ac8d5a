/*
 * Implements the user-account, profile, social, settings, ranking, badge, skill, coaching and
 * progress-gallery requests against the REST server, on top of the client held by the shared
 * RestCore. Each public method first stores its listener in a per-operation field, then builds a
 * request body or URL and gets the RestApiUserMapping service from mRestCore. It then hands the
 * Retrofit Call to the inherited onSyncResponse or onAsyncResponse together with an anonymous
 * ResponseInterface. Those callbacks turn the HTTP status into a result code or forward the parsed
 * body, and wrap server errors and thrown exceptions in GenericException or in a login, signup or
 * reset-password exception. The Call is returned to the caller, and the fetch-style callbacks stay
 * silent once it has been canceled.
 */
package com.nornetia.network.retrofit;

import android.text.TextUtils;

import com.nornetia.model.BadgesList;
import com.nornetia.model.ContentReport;
import com.nornetia.model.ContentReportReason;
import com.nornetia.model.Location;
import com.nornetia.model.Photo;
import com.nornetia.model.PhotoEditor;
import com.nornetia.model.PhotosList;
import com.nornetia.model.Picture;
import com.nornetia.model.Settings;
import com.nornetia.model.StatusError;
import com.nornetia.model.body.BodyDataElement;
import com.nornetia.model.body.BodyDataElementsList;
import com.nornetia.model.body.UserBodyElementsToSetList;
import com.nornetia.model.user.CustomersList;
import com.nornetia.model.user.DeleteAccountReasons;
import com.nornetia.model.user.GallerySet;
import com.nornetia.model.user.GallerySetsList;
import com.nornetia.model.user.ResponseStringMessage;
import com.nornetia.model.user.SetEmailPasswordRequestParams;
import com.nornetia.model.user.SetEmailRequestParams;
import com.nornetia.model.user.SetSettingsRequestParams;
import com.nornetia.model.user.SetUserForgotPasswordParams;
import com.nornetia.model.user.SetUserRequestParams;
import com.nornetia.model.user.SkillsList;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserConnectionResult;
import com.nornetia.model.user.UserContentReport;
import com.nornetia.model.user.UserContentReportReason;
import com.nornetia.model.user.UserLogin;
import com.nornetia.model.user.UserSignup;
import com.nornetia.model.user.UsersList;
import com.nornetia.model.user.UsersRankingList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.RestCore;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.network.error.LoginException;
import com.nornetia.network.error.ResetPasswordException;
import com.nornetia.network.error.SignupException;
import com.nornetia.ui.ranking.PointUsersRankingListFragment;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * Apart from TAG, the instance state is the listener fields and the mGallerySetUpdate flag. Every
 * callback reads its listener field at the moment it fires, not the listener argument. So a
 * response still in flight is delivered to whichever listener the most recent call wrote into that
 * field. Some fields are written by more than one method, as noted where they are declared or
 * used.
 */
public class RestApiUserRetrofit extends RestApiBaseRetrofit implements RestApiUser {

    private static final String TAG = LogUtils.makeLogTag(RestApiUserRetrofit.class);

    /**
     * Only passes restCore to the base class. Every method below asks mRestCore for its client
     * again, so each request uses the client that RestCore holds at the time the method is called.
     */
    public RestApiUserRetrofit(RestCore restCore) {
        super(restCore);
    }

    /*================================================================================
    *   Account
    * ================================================================================*/
    private OnDeleteUserListener mOnDeleteUserListener;

    /**
     * Sends the free-text reason inside a DeleteAccountReasons body and maps only a 204 response
     * to ResultCode.SUCCESS. For example, a 200 reaching onSuccessful becomes ResultCode.ERROR.
     * Unlike the other account calls in this section it goes through onAsyncResponse, and its
     * callbacks do not look at isCanceled.
     */
    @Override
    public Call deleteUser(final OnDeleteUserListener listener, String reason) {
        // The callbacks read this field rather than the listener parameter. If deleteUser is
        // called again before the first response arrives, both outcomes reach the second listener.
        mOnDeleteUserListener = listener;

        // A new service object is created from the current client on every request, and nothing is
        // cached between calls. Each method in this class follows the same pattern.
        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        DeleteAccountReasons deleteAccountReasons = new DeleteAccountReasons();
        deleteAccountReasons.reasons = reason;

        // Retrofit calls are lazy, so creating this Call sends nothing by itself. It is handed,
        // with the client, to onAsyncResponse together with the callbacks below.
        final Call<Void> call = restApi.deleteUser(deleteAccountReasons);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, Void response) {
                ResultCode resultCode = httpStatus == 204 ? ResultCode.SUCCESS : ResultCode.ERROR;
                mOnDeleteUserListener.onResult(resultCode);
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                // A server error keeps both the HTTP status and the parsed StatusError inside the
                // GenericException. The Throwable overload below covers failures that produced no
                // usable response.
                mOnDeleteUserListener.onFailure(new GenericException(httpStatus, error));
            }

            @Override
            public void onFailure(Throwable exception) {
                mOnDeleteUserListener.onFailure(new GenericException(exception));
            }
        });
        // The same Call is returned so that the caller keeps a handle on the request. The
        // callbacks of this method deliver regardless of its canceled state.
        return call;
    }

    /**
     * Written only by signupUser. loginUser and confirmToken keep their listeners in separate
     * fields, so a signup and a login in flight at the same time do not overwrite each other's
     * listener.
     */
    private OnSignupUserListener mOnSigninUserListener;

    /**
     * Posts the UserSignup object unchanged through onSyncResponse. The trailing null argument is
     * passed in the same way by loginUser, confirmToken, logoutUser and forgotUserPassword.
     */
    @Override
    public Call signupUser(OnSignupUserListener listener, UserSignup userSignup) {
        mOnSigninUserListener = listener;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        Call<UserConnectionResult> call = restApi.signupUser(userSignup);
        onSyncResponse(call, new ResponseInterface<UserConnectionResult>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, UserConnectionResult response) {
                SignupResultCode resultCode;
                // Two success statuses are told apart. 201 means the account was created (SUCCESS)
                // and 200 means ALREADY_REGISTER. Any other status reaching onSuccessful, 202 for
                // example, yields FAILED_UNKNOWN. The parsed UserConnectionResult is forwarded
                // with every one of the three codes.
                switch (httpStatus) {
                    case 201:
                        resultCode = SignupResultCode.SUCCESS;
                        break;

                    case 200:
                        resultCode = SignupResultCode.ALREADY_REGISTER;
                        break;

                    default:
                        resultCode = SignupResultCode.FAILED_UNKNOWN;
                        break;
                }

                mOnSigninUserListener.onResult(resultCode, response);
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                // Signup failures are wrapped in SignupException instead of GenericException. This
                // lets the listener tell signup errors apart while still getting the HTTP status
                // and StatusError, or the original Throwable.
                mOnSigninUserListener.onFailure(new SignupException(httpStatus, error));
            }

            @Override
            public void onFailure(Throwable exception) {
                mOnSigninUserListener.onFailure(new SignupException(exception));
            }
        }, null);
        return call;
    }

    private OnLoginUserListener mOnLoginUserListener;

    /**
     * Posts the UserLogin as given. Only 200 is SUCCESS, and every other status seen by
     * onSuccessful is FAILED_UNKNOWN. The UserConnectionResult is forwarded in both cases, so the
     * listener receives the body even when the code is not SUCCESS.
     */
    @Override
    public Call loginUser(OnLoginUserListener listener, UserLogin userLogin) {
        mOnLoginUserListener = listener;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        Call<UserConnectionResult> call = restApi.loginUser(userLogin);
        onSyncResponse(call, new ResponseInterface<UserConnectionResult>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, UserConnectionResult response) {
                LoginResultCode resultCode;
                switch (httpStatus) {
                    case 200:

                        resultCode = LoginResultCode.SUCCESS;
                        break;

                    default:
                        resultCode = LoginResultCode.FAILED_UNKNOWN;
                        break;
                }

                mOnLoginUserListener.onResult(resultCode, response);
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                // Login failures use LoginException, the same wrapper confirmToken uses, so both
                // flows can share error handling on the listener side.
                mOnLoginUserListener.onFailure(new LoginException(httpStatus, error));
            }

            @Override
            public void onFailure(Throwable exception) {
                mOnLoginUserListener.onFailure(new LoginException(exception));
            }
        }, null);
        return call;
    }

    private OnConfirmTokenListener mOnConfirmTokenListener;

    /**
     * Reuses the login types. A new UserLogin with only confirmToken set is posted, and the
     * response is mapped exactly like loginUser: 200 gives SUCCESS, anything else gives
     * FAILED_UNKNOWN. Failures become LoginException, and the listener is kept in its own field.
     */
    @Override
    public Call confirmToken(final OnConfirmTokenListener listener,
                             String confirmToken) {
        mOnConfirmTokenListener = listener;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        UserLogin userLogin = new UserLogin();
        userLogin.confirmToken = confirmToken;

        final Call<UserConnectionResult> call = restApi.confirmToken(userLogin);
        onSyncResponse(call, new ResponseInterface<UserConnectionResult>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, UserConnectionResult response) {
                LoginResultCode resultCode;
                switch (httpStatus) {
                    case 200:
                        resultCode = LoginResultCode.SUCCESS;
                        break;

                    default:
                        resultCode = LoginResultCode.FAILED_UNKNOWN;
                        break;
                }
                mOnConfirmTokenListener.onResult(resultCode, response);
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                mOnConfirmTokenListener.onFailure(new LoginException(httpStatus, error));
            }

            @Override
            public void onFailure(Throwable exception) {
                mOnConfirmTokenListener.onFailure(new LoginException(exception));
            }
        }, null);
        return call;
    }

    private OnLogoutUserListener mOnLogoutUserListener;

    @Override
    public Call logoutUser(OnLogoutUserListener listener) {
        // Sends no request body. Only 204 counts as SUCCESS, so a 200 from the server would be
        // reported as ERROR. Errors are wrapped in GenericException rather than LoginException,
        // unlike the login and token calls above.
        mOnLogoutUserListener = listener;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        Call<Void> call = restApi.logoutUser();
        onSyncResponse(call, new ResponseInterface<Void>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, Void response) {
                ResultCode resultCode = httpStatus == 204 ? ResultCode.SUCCESS : ResultCode.ERROR;
                mOnLogoutUserListener.onResult(resultCode);
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                mOnLogoutUserListener.onFailure(new GenericException(httpStatus, error));
            }

            @Override
            public void onFailure(Throwable exception) {
                mOnLogoutUserListener.onFailure(new GenericException(exception));
            }
        }, null);
        return call;
    }

    private OnForgotUserPasswordListener mOnForgotUserPasswordListener;

    /**
     * The email travels in SetUserForgotPasswordParams, and 200 is the only SUCCESS status. The
     * listener gets the server's ResponseStringMessage first and the result code second, which is
     * the reverse of the argument order used by most other onResult calls in this class.
     */
    @Override
    public Call forgotUserPassword(OnForgotUserPasswordListener listener, String email) {
        mOnForgotUserPasswordListener = listener;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        SetUserForgotPasswordParams setUserForgotPasswordParams = new SetUserForgotPasswordParams();
        setUserForgotPasswordParams.email = email;

        Call<ResponseStringMessage> call = restApi.forgotUserPassword(setUserForgotPasswordParams);
        onSyncResponse(call, new ResponseInterface<ResponseStringMessage>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, ResponseStringMessage response) {
                ResultCode resultCode = httpStatus == 200 ? ResultCode.SUCCESS : ResultCode.ERROR;
                mOnForgotUserPasswordListener.onResult(response, resultCode);
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                // Reset failures are reported as ResetPasswordException, built from either the
                // status and StatusError or the thrown exception.
                mOnForgotUserPasswordListener.onFailure(new ResetPasswordException(httpStatus, error));
            }

            @Override
            public void onFailure(Throwable exception) {
                mOnForgotUserPasswordListener.onFailure(new ResetPasswordException(exception));
            }
        }, null);
        return call;
    }

    private OnSetEmailListener mOnSetEmailListener;

    /**
     * Uses the same 200 rule and the same message-then-code argument order as forgotUserPassword,
     * but wraps failures in GenericException. It calls onSyncResponse with only the call and the
     * callbacks, without the trailing null the other account calls pass.
     */
    @Override
    public Call setEmail(final OnSetEmailListener listener, String email) {
        mOnSetEmailListener = listener;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        SetEmailRequestParams params = new SetEmailRequestParams();
        params.email = email;

        final Call<ResponseStringMessage> call = restApi.setUserEmail(params);
        onSyncResponse(call, new ResponseInterface<ResponseStringMessage>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, ResponseStringMessage response) {
                ResultCode resultCode = httpStatus == 200 ? ResultCode.SUCCESS : ResultCode.ERROR;
                mOnSetEmailListener.onResult(response, resultCode);
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                mOnSetEmailListener.onFailure(new GenericException(httpStatus, error));
            }

            @Override
            public void onFailure(Throwable exception) {
                mOnSetEmailListener.onFailure(new GenericException(exception));
            }
        });
        return call;
    }

    /*================================================================================
     *   Retrofit Call
     * ================================================================================*/
    private OnGetCoachsListListener mOnGetCoachsListListener;

    /**
     * The URL comes from nextpageUrl when it is non-empty, otherwise from the coachs base URL.
     * Query parameters are appended only when isFirstPage(url) is true, in this order: the params
     * list, then lat and lng when location is non-null, then name when filter is non-empty. With
     * no next page, a location and the filter "ann", all four groups are added in that sequence.
     */
    @Override
    public Call getCoachsList(OnGetCoachsListListener listener, String nextpageUrl, List<UrlParameter> params, String filter, Location location) {
        mOnGetCoachsListListener = listener;

        String url;
        if (!TextUtils.isEmpty(nextpageUrl)) {
            url = nextpageUrl;
        } else {
            url = NetworkUtils.getBaseServerUrl("coachs");
        }

        if (isFirstPage(url)) {
            url = NetworkUtils.formatUrlParameters(url, params);

            if (location != null) {
                url = NetworkUtils.formatUrlParameters(url, "lat", location.lat);
                url = NetworkUtils.formatUrlParameters(url, "lng", location.lng);
            }
            if (!TextUtils.isEmpty(filter)) {
                url = NetworkUtils.formatUrlParameters(url, "name", filter);
            }
        }

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        final Call<UsersList> call = restApi.getCoachsList(url);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<UsersList>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, UsersList coachesList) {
                // Each callback checks isCanceled first. After the caller cancels the returned
                // Call, for example when a newer search replaces this page, neither the result nor
                // a failure reaches the listener.
                if (call != null && !call.isCanceled()) {
                    mOnGetCoachsListListener.onResult(pagination, coachesList);
                }
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                if (call != null && !call.isCanceled()) {
                    mOnGetCoachsListListener.onFailure(new GenericException(httpStatus, error));
                }
            }

            @Override
            public void onFailure(Throwable exception) {
                if (call != null && !call.isCanceled()) {
                    mOnGetCoachsListListener.onFailure(new GenericException(exception));
                }
            }
        });
        return call;
    }

    /**
     * Builds the users URL with the same first-page rules as getCoachsList: the params list, then
     * lat and lng when a location is given, then name for a non-empty filter. The request itself
     * and the listener field are left to the private getUsersList(listener, url).
     */
    @Override
    public Call getUsersList(OnGetUsersListListener listener, String nextpageUrl, List<UrlParameter> params, String filter, Location location) {
        String url;
        if (!TextUtils.isEmpty(nextpageUrl)) {
            url = nextpageUrl;
        } else {
            url = NetworkUtils.getBaseServerUrl("users");
        }

        if (isFirstPage(url)) {
            url = NetworkUtils.formatUrlParameters(url, params);

            if (location != null) {
                url = NetworkUtils.formatUrlParameters(url, "lat", location.lat);
                url = NetworkUtils.formatUrlParameters(url, "lng", location.lng);
            }

            if (!TextUtils.isEmpty(filter)) {
                url = NetworkUtils.formatUrlParameters(url, "name", filter);
            }
        }
        return getUsersList(listener, url);
    }

    /**
     * The skill parameter is added only while building the base users URL. A non-empty nextpageUrl
     * is used untouched, with no isFirstPage check, so skillId has no effect whenever a next-page
     * URL is given.
     */
    @Override
    public Call getUsersList(OnGetUsersListListener listener, String nextpageUrl, long skillId) {
        String url;
        if (!TextUtils.isEmpty(nextpageUrl)) {
            url = nextpageUrl;
        } else {
            url = NetworkUtils.getBaseServerUrl("users");
            url = NetworkUtils.formatUrlParameters(url, "skill", skillId);
        }
        return getUsersList(listener, url);
    }

    private OnGetUsersListListener mOnGetUsersListListener;

    /**
     * Common tail of both public getUsersList overloads; it takes a finished URL and adds nothing
     * to it. It writes mOnGetUsersListListener, which getUsersToBlockList also writes. A response
     * to either request therefore goes to whichever listener of the two was stored last.
     */
    private Call getUsersList(OnGetUsersListListener listener, String url) {
        mOnGetUsersListListener = listener;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        final Call<UsersList> call = restApi.getUsersList(url);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<UsersList>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, UsersList usersList) {
                if (call != null && !call.isCanceled()) {
                    mOnGetUsersListListener.onResult(pagination, usersList);
                }
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                if (call != null && !call.isCanceled()) {
                    mOnGetUsersListListener.onFailure(new GenericException(httpStatus, error));
                }
            }

            @Override
            public void onFailure(Throwable exception) {
                if (call != null && !call.isCanceled()) {
                    mOnGetUsersListListener.onFailure(new GenericException(exception));
                }
            }
        });
        return call;
    }

    /**
     * Lists users from users/me/blocks/users, with the listener type and listener field shared
     * with getUsersList. The name parameter is added only when isFirstPage(url) is true and filter
     * is non-empty. A next-page URL is otherwise sent as received.
     */
    @Override
    public Call getUsersToBlockList(OnGetUsersListListener listener, String nextpageUrl, String filter) {
        mOnGetUsersListListener = listener;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        String url;
        if (TextUtils.isEmpty(nextpageUrl)) {
            url = NetworkUtils.getBaseServerUrl("users", new String[]{"me", "blocks", "users"});
        } else {
            url = nextpageUrl;
        }

        if (isFirstPage(url) && !TextUtils.isEmpty(filter)) {
            url = NetworkUtils.formatUrlParameters(url, "name", filter);
        }

        final Call<UsersList> call = restApi.getUsersToBlockList(url);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<UsersList>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, UsersList suggestionsUsersList) {
                if (call != null && !call.isCanceled()) {
                    mOnGetUsersListListener.onResult(pagination, suggestionsUsersList);
                }
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                if (call != null && !call.isCanceled()) {
                    mOnGetUsersListListener.onFailure(new GenericException(httpStatus, error));
                }
            }

            @Override
            public void onFailure(Throwable exception) {
                if (call != null && !call.isCanceled()) {
                    mOnGetUsersListListener.onFailure(new GenericException(exception));
                }
            }
        });
        return call;
    }

    /**
     * Shared by both getUser overloads, so a profile fetch by id that starts while the
     * current-user fetch is pending takes over delivery of both responses.
     */
    private OnGetUserListener mOnGetUserListener;

    /**
     * Fetches the current user, with no id in the request. synccall only decides whether the Call
     * goes to onSyncResponse or onAsyncResponse. The two callback sets are identical, including
     * the isCanceled guard, so the listener sees the same results either way.
     */
    @Override
    public Call getUser(OnGetUserListener listener, boolean synccall) {
        mOnGetUserListener = listener;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        final Call<User> call = restApi.getUser();
        if (synccall) {
            onSyncResponse(call, new ResponseInterface<User>() {

                @Override
                public void onSuccessful(int httpStatus, Pagination pagination, User user) {
                    if (call != null && !call.isCanceled()) {
                        mOnGetUserListener.onResult(user);
                    }
                }

                @Override
                public void onFailure(int httpStatus, StatusError error) {
                    if (call != null && !call.isCanceled()) {
                        mOnGetUserListener.onFailure(new GenericException(httpStatus, error));
                    }
                }

                @Override
                public void onFailure(Throwable exception) {
                    if (call != null && !call.isCanceled()) {
                        mOnGetUserListener.onFailure(new GenericException(exception));
                    }
                }
            });
        } else {
            onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<User>() {

                @Override
                public void onSuccessful(int httpStatus, Pagination pagination, User user) {
                    if (call != null && !call.isCanceled()) {
                        mOnGetUserListener.onResult(user);
                    }
                }

                @Override
                public void onFailure(int httpStatus, StatusError error) {
                    if (call != null && !call.isCanceled()) {
                        mOnGetUserListener.onFailure(new GenericException(httpStatus, error));
                    }
                }

                @Override
                public void onFailure(Throwable exception) {
                    if (call != null && !call.isCanceled()) {
                        mOnGetUserListener.onFailure(new GenericException(exception));
                    }
                }
            });
        }
        return call;
    }

    /**
     * Fetches a user by userId, always through onAsyncResponse. The pagination argument is
     * ignored, and only the User reaches the listener, provided the Call has not been canceled.
     */
    @Override
    public Call getUser(OnGetUserListener listener, long userId) {
        mOnGetUserListener = listener;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        final Call<User> call = restApi.getUser(userId);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<User>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, User user) {
                if (call != null && !call.isCanceled()) {
                    mOnGetUserListener.onResult(user);
                }
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                if (call != null && !call.isCanceled()) {
                    mOnGetUserListener.onFailure(new GenericException(httpStatus, error));
                }
            }

            @Override
            public void onFailure(Throwable exception) {
                if (call != null && !call.isCanceled()) {
                    mOnGetUserListener.onFailure(new GenericException(exception));
                }
            }
        });
        return call;
    }

    private OnSetUserListener mOnSetUserListener;

    /**
     * Sends SetUserRequestParams and maps only 200 to SUCCESS. The returned User is forwarded even
     * when the code is ERROR. These callbacks have no isCanceled guard, so outcomes reach the
     * listener whichever path synccall selects.
     */
    @Override
    public Call setUser(OnSetUserListener listener, SetUserRequestParams params, boolean synccall) {
        mOnSetUserListener = listener;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        final Call<User> call = restApi.setUser(params);
        if (synccall) {
            onSyncResponse(call, new ResponseInterface<User>() {

                @Override
                public void onSuccessful(int httpStatus, Pagination pagination, User user) {
                    ResultCode resultCode = httpStatus == 200 ? ResultCode.SUCCESS : ResultCode.ERROR;
                    mOnSetUserListener.onResult(resultCode, user);
                }

                @Override
                public void onFailure(int httpStatus, StatusError error) {
                    mOnSetUserListener.onFailure(new GenericException(httpStatus, error));
                }

                @Override
                public void onFailure(Throwable exception) {
                    mOnSetUserListener.onFailure(new GenericException(exception));
                }
            });
        } else {
            onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<User>() {

                @Override
                public void onSuccessful(int httpStatus, Pagination pagination, User user) {
                    ResultCode resultCode = httpStatus == 200 ? ResultCode.SUCCESS : ResultCode.ERROR;
                    mOnSetUserListener.onResult(resultCode, user);
                }

                @Override
                public void onFailure(int httpStatus, StatusError error) {
                    mOnSetUserListener.onFailure(new GenericException(httpStatus, error));
                }

                @Override
                public void onFailure(Throwable exception) {
                    mOnSetUserListener.onFailure(new GenericException(exception));
                }
            });
        }
        return call;
    }

    private OnGetUserBodyListener mOnGetUserBodyListener;

    /**
     * Builds no URL itself: userId and nextpageUrl go straight to restApi.getUserBody. The
     * Pagination passed to onSuccessful is dropped, so the listener receives only the
     * BodyDataElementsList, and nothing is delivered once the Call is canceled.
     */
    @Override
    public Call getUserBody(OnGetUserBodyListener listener, long userId, String nextpageUrl, boolean synccall) {
        mOnGetUserBodyListener = listener;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        final Call<BodyDataElementsList> call = restApi.getUserBody(userId, nextpageUrl);
        if (synccall) {
            onSyncResponse(call, new ResponseInterface<BodyDataElementsList>() {

                @Override
                public void onSuccessful(int httpStatus, Pagination pagination, BodyDataElementsList userBodyList) {
                    if (call != null && !call.isCanceled()) {
                        mOnGetUserBodyListener.onResult(userBodyList);
                    }
                }

                @Override
                public void onFailure(int httpStatus, StatusError error) {
                    if (call != null && !call.isCanceled()) {
                        mOnGetUserBodyListener.onFailure(new GenericException(httpStatus, error));
                    }
                }

                @Override
                public void onFailure(Throwable exception) {
                    if (call != null && !call.isCanceled()) {
                        mOnGetUserBodyListener.onFailure(new GenericException(exception));
                    }
                }
            });
        } else {
            onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<BodyDataElementsList>() {

                @Override
                public void onSuccessful(int httpStatus, Pagination pagination, BodyDataElementsList userBodyList) {
                    if (call != null && !call.isCanceled()) {
                        mOnGetUserBodyListener.onResult(userBodyList);
                    }
                }

                @Override
                public void onFailure(int httpStatus, StatusError error) {
                    if (call != null && !call.isCanceled()) {
                        mOnGetUserBodyListener.onFailure(new GenericException(httpStatus, error));
                    }
                }

                @Override
                public void onFailure(Throwable exception) {
                    if (call != null && !call.isCanceled()) {
                        mOnGetUserBodyListener.onFailure(new GenericException(exception));
                    }
                }
            });
        }
        return call;
    }

    private OnSetUserBodyListener mOnSetUserBodyListener;

    /**
     * Wraps the caller's list in UserBodyElementsToSetList before sending, and always uses
     * onSyncResponse. A 200 gives SUCCESS, and the server's list is forwarded with the code.
     */
    @Override
    public Call setUserBody(OnSetUserBodyListener listener, ArrayList<BodyDataElement> setUserBodyElementList) {
        mOnSetUserBodyListener = listener;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        UserBodyElementsToSetList setBodyElementsList = new UserBodyElementsToSetList(setUserBodyElementList);

        Call<BodyDataElementsList> call = restApi.setUserBody(setBodyElementsList);
        onSyncResponse(call, new ResponseInterface<BodyDataElementsList>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, BodyDataElementsList bodyDataElementList) {
                ResultCode resultCode = httpStatus == 200 ? ResultCode.SUCCESS : ResultCode.ERROR;
                mOnSetUserBodyListener.onResult(resultCode, bodyDataElementList);
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                mOnSetUserBodyListener.onFailure(new GenericException(httpStatus, error));
            }

            @Override
            public void onFailure(Throwable exception) {
                mOnSetUserBodyListener.onFailure(new GenericException(exception));
            }
        });
        return call;
    }

    private OnAddUserPictureListener mOnAddUserPictureListener;

    /**
     * Checks the local file before any network work. When pictureFullPath does not exist,
     * onFailure is called at once with a GenericException holding 65535 and a message naming the
     * path, and null is returned instead of a Call. Callers therefore have to accept a null
     * return.
     */
    @Override
    public Call addUserPicture(final OnAddUserPictureListener listener, String pictureFullPath, boolean synccall) {
        mOnAddUserPictureListener = listener;

        File file = new File(pictureFullPath);
        if (!file.exists()) {
            mOnAddUserPictureListener.onFailure(new GenericException(
                    65535,
                    new Exception("Photo not found: " + pictureFullPath)));
            return null;
        }

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        // The file is labelled image/jpeg whatever its real format. It is sent as a multipart part
        // named file, carrying the file's own name as the file name.
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

        final Call<Picture> call = restApi.addUserPicture(body);
        if (synccall) {
            onSyncResponse(call, new ResponseInterface<Picture>() {

                @Override
                public void onSuccessful(int httpStatus, Pagination pagination, Picture picture) {
                    // Upload success is 201. A 200, for example, would report ERROR while still
                    // forwarding the Picture. The synchronous and asynchronous branches use the
                    // same mapping.
                    ResultCode resultCode = httpStatus == 201 ? ResultCode.SUCCESS : ResultCode.ERROR;
                    mOnAddUserPictureListener.onResult(resultCode, picture);
                }

                @Override
                public void onFailure(int httpStatus, StatusError error) {
                    mOnAddUserPictureListener.onFailure(new GenericException(httpStatus, error));
                }

                @Override
                public void onFailure(Throwable exception) {
                    mOnAddUserPictureListener.onFailure(new GenericException(exception));
                }
            });
        } else {
            onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Picture>() {

                @Override
                public void onSuccessful(int httpStatus, Pagination pagination, Picture picture) {
                    ResultCode resultCode = httpStatus == 201 ? ResultCode.SUCCESS : ResultCode.ERROR;
                    mOnAddUserPictureListener.onResult(resultCode, picture);
                }

                @Override
                public void onFailure(int httpStatus, StatusError error) {
                    mOnAddUserPictureListener.onFailure(new GenericException(httpStatus, error));
                }

                @Override
                public void onFailure(Throwable exception) {
                    mOnAddUserPictureListener.onFailure(new GenericException(exception));
                }
            });
        }
        return call;
    }

    private OnDeleteUserPictureListener mOnDeleteUserPictureListener;

    /**
     * Sends no id, so the request concerns the picture the server associates with the current
     * session. Only 204 is SUCCESS, and the result is delivered without an isCanceled check.
     */
    @Override
    public Call deleteUserPicture(OnDeleteUserPictureListener listener) {
        mOnDeleteUserPictureListener = listener;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);
        final Call<Void> call = restApi.deleteUserPicture();
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, Void response) {
                ResultCode resultCode = httpStatus == 204 ? ResultCode.SUCCESS : ResultCode.ERROR;
                mOnDeleteUserPictureListener.onResult(resultCode);
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                mOnDeleteUserPictureListener.onFailure(new GenericException(httpStatus, error));
            }

            @Override
            public void onFailure(Throwable exception) {
                mOnDeleteUserPictureListener.onFailure(new GenericException(exception));
            }
        });
        return call;
    }

    private OnReportUserPictureListener mOnReportUserPictureListener;

    /**
     * Wraps the reason in ContentReport and posts it for pictureId. 204 is the only SUCCESS
     * status, and there is no response body to forward.
     */
    @Override
    public Call reportUserPicture(OnReportUserPictureListener listener, long pictureId, ContentReportReason reason) {
        mOnReportUserPictureListener = listener;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        ContentReport contentReport = new ContentReport(reason);

        Call<Void> call = restApi.reportUserPicture(pictureId, contentReport);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, Void response) {
                ResultCode resultCode = httpStatus == 204 ? ResultCode.SUCCESS : ResultCode.ERROR;
                mOnReportUserPictureListener.onResult(resultCode);
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                mOnReportUserPictureListener.onFailure(new GenericException(httpStatus, error));
            }

            @Override
            public void onFailure(Throwable exception) {
                mOnReportUserPictureListener.onFailure(new GenericException(exception));
            }
        });
        return call;
    }

    private OnGetUserPhotosListener mOnGetUserPhotosListener;

    /**
     * Pages through the photos of userId. A non-empty nextpageUrl is used as is, otherwise
     * users/{userId}/photos is built. No query parameters are ever added, and pagination is
     * forwarded so the caller can request the next page.
     */
    @Override
    public Call getUserPhotos(OnGetUserPhotosListener listener, long userId, String nextpageUrl) {
        mOnGetUserPhotosListener = listener;

        String url;
        if (!TextUtils.isEmpty(nextpageUrl)) {
            url = nextpageUrl;
        } else {
            url = NetworkUtils.getBaseServerUrl("users", userId, new String[]{"photos"});
        }

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        final Call<PhotosList> call = restApi.getUserPhotos(url);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<PhotosList>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, PhotosList photosList) {
                if (call != null && !call.isCanceled()) {
                    mOnGetUserPhotosListener.onResult(pagination, photosList);
                }
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                if (call != null && !call.isCanceled()) {
                    mOnGetUserPhotosListener.onFailure(new GenericException(httpStatus, error));
                }
            }

            @Override
            public void onFailure(Throwable exception) {
                if (call != null && !call.isCanceled()) {
                    mOnGetUserPhotosListener.onFailure(new GenericException(exception));
                }
            }
        });
        return call;
    }

    private OnAddUserPhotoListener mOnAddUserPhotoListener;

    /**
     * Follows the same flow as addUserPicture: the missing-file check reports 65535 with the path
     * and returns null, the part is named file and labelled image/jpeg, and 201 is SUCCESS. The
     * differences are that the service is created before the file check and that a Photo is
     * returned instead of a Picture.
     */
    @Override
    public Call addUserPhoto(OnAddUserPhotoListener listener, String pictureFullPath, boolean synccall) {
        mOnAddUserPhotoListener = listener;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        MediaType mediaType = MediaType.parse("image/jpeg");

        File file = new File(pictureFullPath);
        if (!file.exists()) {
            mOnAddUserPhotoListener.onFailure(new GenericException(
                    65535,
                    new Exception("Photo not found: " + pictureFullPath)));
            return null;
        }
        RequestBody requestFile = RequestBody.create(mediaType, file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

        final Call<Photo> call = restApi.addUserPhoto(body);
        if (synccall) {
            onSyncResponse(call, new ResponseInterface<Photo>() {

                @Override
                public void onSuccessful(int httpStatus, Pagination pagination, Photo photo) {
                    ResultCode resultCode = httpStatus == 201 ? ResultCode.SUCCESS : ResultCode.ERROR;
                    mOnAddUserPhotoListener.onResult(resultCode, photo);
                }

                @Override
                public void onFailure(int httpStatus, StatusError error) {
                    mOnAddUserPhotoListener.onFailure(new GenericException(httpStatus, error));
                }

                @Override
                public void onFailure(Throwable exception) {
                    mOnAddUserPhotoListener.onFailure(new GenericException(exception));
                }
            });
        } else {
            onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Photo>() {

                @Override
                public void onSuccessful(int httpStatus, Pagination pagination, Photo photo) {
                    ResultCode resultCode = httpStatus == 201 ? ResultCode.SUCCESS : ResultCode.ERROR;
                    mOnAddUserPhotoListener.onResult(resultCode, photo);
                }

                @Override
                public void onFailure(int httpStatus, StatusError error) {
                    mOnAddUserPhotoListener.onFailure(new GenericException(httpStatus, error));
                }

                @Override
                public void onFailure(Throwable exception) {
                    mOnAddUserPhotoListener.onFailure(new GenericException(exception));
                }
            });
        }
        return call;
    }

    private OnDeleteUserPhotoListener mOnDeleteUserPhotoListener;

    /**
     * Deletes photoId; 204 gives SUCCESS. No cancellation guard is applied, so the listener hears
     * about the outcome even if the caller has dropped the Call.
     */
    @Override
    public Call deleteUserPhoto(OnDeleteUserPhotoListener listener, long photoId) {
        mOnDeleteUserPhotoListener = listener;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        final Call<Void> call = restApi.deleteUserPhoto(photoId);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, Void response) {
                ResultCode resultCode = httpStatus == 204 ? ResultCode.SUCCESS : ResultCode.ERROR;
                mOnDeleteUserPhotoListener.onResult(resultCode);
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                mOnDeleteUserPhotoListener.onFailure(new GenericException(httpStatus, error));
            }

            @Override
            public void onFailure(Throwable exception) {
                mOnDeleteUserPhotoListener.onFailure(new GenericException(exception));
            }
        });
        return call;
    }

    private OnReportUserPhotoListener mOnReportUserPhotoListener;

    /**
     * Same shape as reportUserPicture, but aimed at photoId through restApi.reportUserPhoto. The
     * reason is wrapped in ContentReport and 204 means SUCCESS.
     */
    @Override
    public Call reportUserPhoto(OnReportUserPhotoListener listener, long photoId, ContentReportReason reason) {
        mOnReportUserPhotoListener = listener;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        ContentReport contentReport = new ContentReport(reason);

        final Call<Void> call = restApi.reportUserPhoto(photoId, contentReport);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, Void response) {
                ResultCode resultCode = httpStatus == 204 ? ResultCode.SUCCESS : ResultCode.ERROR;
                mOnReportUserPhotoListener.onResult(resultCode);
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                mOnReportUserPhotoListener.onFailure(new GenericException(httpStatus, error));
            }

            @Override
            public void onFailure(Throwable exception) {
                mOnReportUserPhotoListener.onFailure(new GenericException(exception));
            }
        });
        return call;
    }

    private OnFollowUserListener mOnFollowUserListener;

    /**
     * Follows userId and reports 204 as SUCCESS. unfollowUser below mirrors it with its own
     * listener field, so a follow and an unfollow in flight together keep separate listeners.
     */
    @Override
    public Call followUser(OnFollowUserListener listener, long userId) {
        mOnFollowUserListener = listener;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        final Call<Void> call = restApi.followUser(userId);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, Void response) {
                ResultCode resultCode = httpStatus == 204 ? ResultCode.SUCCESS : ResultCode.ERROR;
                mOnFollowUserListener.onResult(resultCode);
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                mOnFollowUserListener.onFailure(new GenericException(httpStatus, error));
            }

            @Override
            public void onFailure(Throwable exception) {
                mOnFollowUserListener.onFailure(new GenericException(exception));
            }
        });
        return call;
    }

    private OnUnfollowUserListener mOnUnfollowUserListener;

    /**
     * Reverses followUser for userId with the same 204 rule, using restApi.unfollowUser and a
     * separate listener field.
     */
    @Override
    public Call unfollowUser(OnUnfollowUserListener listener, long userId) {
        mOnUnfollowUserListener = listener;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        final Call<Void> call = restApi.unfollowUser(userId);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, Void response) {
                ResultCode resultCode = httpStatus == 204 ? ResultCode.SUCCESS : ResultCode.ERROR;
                mOnUnfollowUserListener.onResult(resultCode);
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                mOnUnfollowUserListener.onFailure(new GenericException(httpStatus, error));
            }

            @Override
            public void onFailure(Throwable exception) {
                mOnUnfollowUserListener.onFailure(new GenericException(exception));
            }
        });
        return call;
    }

    /**
     * The filter is added as a name parameter on the first page when it is not empty.
     */
    @Override
    public Call getUserFollowers(OnGetUserFollowersListener listener,
                                 long userId, String nextpageUrl, String filter) {
        String url;
        if (!TextUtils.isEmpty(nextpageUrl)) {
            url = nextpageUrl;
        } else {
            url = NetworkUtils.getBaseServerUrl("users", userId, new String[]{"followers"});
        }
        if (isFirstPage(url) && !TextUtils.isEmpty(filter)) {
            url = NetworkUtils.formatUrlParameters(url, "name", filter);
        }
        return getUserFollowers(listener, url);
    }

    /**
     * Variant without a filter: it only picks between nextpageUrl and the users/{userId}/followers
     * base. Both overloads finish in the private getUserFollowers(listener, url), which writes the
     * shared follower listener field.
     */
    @Override
    public Call getUserFollowers(OnGetUserFollowersListener listener,
                                 long userId, String nextpageUrl) {
        String url;
        if (!TextUtils.isEmpty(nextpageUrl)) {
            url = nextpageUrl;
        } else {
            url = NetworkUtils.getBaseServerUrl("users", userId, new String[]{"followers"});
        }
        return getUserFollowers(listener, url);
    }

    private OnGetUserFollowersListener mOnGetUserFollowersListener;

    /**
     * Takes a complete URL and runs it through restApi.getUserFollowers. Results and failures are
     * delivered only while the Call is not canceled, and pagination is passed on for the next
     * page.
     */
    private Call getUserFollowers(OnGetUserFollowersListener listener, String url) {
        mOnGetUserFollowersListener = listener;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        final Call<UsersList> call = restApi.getUserFollowers(url);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<UsersList>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, UsersList usersList) {
                if (call != null && !call.isCanceled()) {
                    mOnGetUserFollowersListener.onResult(pagination, usersList);
                }
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                if (call != null && !call.isCanceled()) {
                    mOnGetUserFollowersListener.onFailure(new GenericException(httpStatus, error));
                }
            }

            @Override
            public void onFailure(Throwable exception) {
                if (call != null && !call.isCanceled()) {
                    mOnGetUserFollowersListener.onFailure(new GenericException(exception));
                }
            }
        });
        return call;
    }

    private OnGetUserFollowingListener mOnGetUserFollowingListener;

    /**
     * When nextpageUrl is non-empty it is sent unchanged and userId is not used. Otherwise the
     * users/{userId}/following base is built. The overload with skillId below relies on this by
     * passing its ready-made URL in as nextpageUrl.
     */
    @Override
    public Call getUserFollowing(OnGetUserFollowingListener listener, long userId, String nextpageUrl) {
        mOnGetUserFollowingListener = listener;

        String url;
        if (!TextUtils.isEmpty(nextpageUrl)) {
            url = nextpageUrl;
        } else {
            url = NetworkUtils.getBaseServerUrl("users", userId, new String[]{"following"});
        }

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        final Call<UsersList> call = restApi.getUserFollowing(url);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<UsersList>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, UsersList usersList) {
                if (call != null && !call.isCanceled()) {
                    mOnGetUserFollowingListener.onResult(pagination, usersList);
                }
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                if (call != null && !call.isCanceled()) {
                    mOnGetUserFollowingListener.onFailure(new GenericException(httpStatus, error));
                }
            }

            @Override
            public void onFailure(Throwable exception) {
                if (call != null && !call.isCanceled()) {
                    mOnGetUserFollowingListener.onFailure(new GenericException(exception));
                }
            }
        });
        return call;
    }

    @Override
    public Call getUserFollowing(OnGetUserFollowingListener listener,
                                 long userId, String nextpageUrl, long skillId) {
        String url;
        if (!TextUtils.isEmpty(nextpageUrl)) {
            url = nextpageUrl;
        } else {
            url = NetworkUtils.getBaseServerUrl("users", userId, new String[]{"following"});
            url = NetworkUtils.formatUrlParameters(url, "skill", skillId);
        }
        // The built URL is passed as nextpageUrl, so the other overload uses it unchanged. userId
        // is then used only for the base URL here.
        return getUserFollowing(listener, userId, url);
    }

    private OnBlockUserListener mOnBlockUserListener;

    /**
     * Blocks userId, and synccall selects onSyncResponse or onAsyncResponse. Both branches treat
     * only 204 as SUCCESS and wrap failures in GenericException, with no isCanceled guard.
     */
    @Override
    public Call blockUser(OnBlockUserListener listener, long userId, boolean synccall) {
        mOnBlockUserListener = listener;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        Call<Void> call = restApi.blockUser(userId);
        if (synccall) {
            onSyncResponse(call, new ResponseInterface<Void>() {

                @Override
                public void onSuccessful(int httpStatus, Pagination pagination, Void response) {
                    ResultCode resultCode = httpStatus == 204 ? ResultCode.SUCCESS : ResultCode.ERROR;
                    mOnBlockUserListener.onResult(resultCode);
                }

                @Override
                public void onFailure(int httpStatus, StatusError error) {
                    mOnBlockUserListener.onFailure(new GenericException(httpStatus, error));

                }

                @Override
                public void onFailure(Throwable exception) {
                    mOnBlockUserListener.onFailure(new GenericException(exception));

                }
            });
        } else {
            onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {

                @Override
                public void onSuccessful(int httpStatus, Pagination pagination, Void response) {
                    ResultCode resultCode = httpStatus == 204 ? ResultCode.SUCCESS : ResultCode.ERROR;
                    mOnBlockUserListener.onResult(resultCode);
                }

                @Override
                public void onFailure(int httpStatus, StatusError error) {
                    mOnBlockUserListener.onFailure(new GenericException(httpStatus, error));

                }

                @Override
                public void onFailure(Throwable exception) {
                    mOnBlockUserListener.onFailure(new GenericException(exception));

                }
            });
        }
        return call;
    }

    private OnUnblockUserListener mOnUnblockUserListener;

    /**
     * Mirror of blockUser through restApi.unblockUser, with the same 204 rule, the same synccall
     * switch and its own listener field.
     */
    @Override
    public Call unblockUser(OnUnblockUserListener listener, long userId, boolean synccall) {
        mOnUnblockUserListener = listener;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        Call<Void> call = restApi.unblockUser(userId);
        if (synccall) {
            onSyncResponse(call, new ResponseInterface<Void>() {

                @Override
                public void onSuccessful(int httpStatus, Pagination pagination, Void response) {
                    ResultCode resultCode = httpStatus == 204 ? ResultCode.SUCCESS : ResultCode.ERROR;
                    mOnUnblockUserListener.onResult(resultCode);
                }

                @Override
                public void onFailure(int httpStatus, StatusError error) {
                    mOnUnblockUserListener.onFailure(new GenericException(httpStatus, error));
                }

                @Override
                public void onFailure(Throwable exception) {
                    mOnUnblockUserListener.onFailure(new GenericException(exception));
                }
            });
        } else {
            onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {

                @Override
                public void onSuccessful(int httpStatus, Pagination pagination, Void response) {
                    ResultCode resultCode = httpStatus == 204 ? ResultCode.SUCCESS : ResultCode.ERROR;
                    mOnUnblockUserListener.onResult(resultCode);
                }

                @Override
                public void onFailure(int httpStatus, StatusError error) {
                    mOnUnblockUserListener.onFailure(new GenericException(httpStatus, error));
                }

                @Override
                public void onFailure(Throwable exception) {
                    mOnUnblockUserListener.onFailure(new GenericException(exception));
                }
            });
        }
        return call;
    }

    private OnGetBlockedUsersListListener mOnGetBlockedUsersListListener;

    @Override
    public Call getBlockedUsersList(OnGetBlockedUsersListListener listener, long userId, String nextpageUrl) {
        mOnGetBlockedUsersListListener = listener;

        String url;
        if (!TextUtils.isEmpty(nextpageUrl)) {
            url = nextpageUrl;
        } else {
            // The list is always taken from the "me" path, and userId plays no part in the URL.
            url = NetworkUtils.getBaseServerUrl("users", new String[]{"me", "blocks"});
        }

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        Call<UsersList> call = restApi.getBlockedUsersList(url);

        // The callbacks need a final reference, and call itself is not declared final, so a final
        // copy is taken. It is the same object as the Call returned at the end.
        final Call<UsersList> finalCall = call;
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<UsersList>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, UsersList blockedUsersList) {
                if (finalCall != null && !finalCall.isCanceled()) {
                    mOnGetBlockedUsersListListener.onResult(pagination, blockedUsersList);
                }
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                if (finalCall != null && !finalCall.isCanceled()) {
                    mOnGetBlockedUsersListListener.onFailure(new GenericException(httpStatus, error));
                }
            }

            @Override
            public void onFailure(Throwable exception) {
                if (finalCall != null && !finalCall.isCanceled()) {
                    mOnGetBlockedUsersListListener.onFailure(new GenericException(exception));
                }
            }
        });
        return call;
    }

    private OnGetSuggestionUsersListener mOnGetSuggestionUsersListener;

    /**
     * Unlike the methods that use isFirstPage, this one adds name only while building the
     * feeds/users base URL, and only for a non-empty filter. A non-empty nextpageUrl is sent
     * exactly as received.
     */
    @Override
    public Call getUsersSuggestion(OnGetSuggestionUsersListener listener, String filter, String nextpageUrl) {
        mOnGetSuggestionUsersListener = listener;

        String url;
        if (!TextUtils.isEmpty(nextpageUrl)) {
            url = nextpageUrl;
        } else {
            url = NetworkUtils.getBaseServerUrl("feeds", "users");

            if (!TextUtils.isEmpty(filter)) {
                url = NetworkUtils.formatUrlParameters(url, "name", filter);
            }
        }

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        final Call<UsersList> call = restApi.getUsersSuggestion(url);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<UsersList>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, UsersList suggestionsUsersList) {
                if (call != null && !call.isCanceled()) {
                    mOnGetSuggestionUsersListener.onResult(pagination, suggestionsUsersList);
                }
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                if (call != null && !call.isCanceled()) {
                    mOnGetSuggestionUsersListener.onFailure(new GenericException(httpStatus, error));
                }
            }

            @Override
            public void onFailure(Throwable exception) {
                if (call != null && !call.isCanceled()) {
                    mOnGetSuggestionUsersListener.onFailure(new GenericException(exception));
                }
            }
        });
        return call;
    }

    //-----------------------------------------------------------------------
    // Contact Coach
    //-----------------------------------------------------------------------
    private OnContactCoachListener mOnContactCoachListener;

    @Override
    public Call contactCoach(OnContactCoachListener listener, long coachId) {
        mOnContactCoachListener = listener;
        //TODO: implement contactCoach()
        return null;
    }

    /*================================================================================
    *   Settings
    * ================================================================================*/
    private OnGetSettingsListener mOnGetSettingsListener;

    /**
     * Reads the current settings. The synccall switch and the isCanceled guard work as in
     * getUser(listener, synccall), and only the Settings object is forwarded.
     */
    @Override
    public Call getSettings(OnGetSettingsListener listener, boolean synccall) {
        mOnGetSettingsListener = listener;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        final Call<Settings> call = restApi.getSettings();
        if (synccall) {
            onSyncResponse(call, new ResponseInterface<Settings>() {

                @Override
                public void onSuccessful(int httpStatus, Pagination pagination, Settings settings) {
                    if (call != null && !call.isCanceled()) {
                        mOnGetSettingsListener.onResult(settings);
                    }
                }

                @Override
                public void onFailure(int httpStatus, StatusError error) {
                    if (call != null && !call.isCanceled()) {
                        mOnGetSettingsListener.onFailure(new GenericException(httpStatus, error));
                    }
                }

                @Override
                public void onFailure(Throwable exception) {
                    if (call != null && !call.isCanceled()) {
                        mOnGetSettingsListener.onFailure(new GenericException(exception));
                    }
                }
            });
        } else {
            onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Settings>() {

                @Override
                public void onSuccessful(int httpStatus, Pagination pagination, Settings settings) {
                    if (call != null && !call.isCanceled()) {
                        mOnGetSettingsListener.onResult(settings);
                    }
                }

                @Override
                public void onFailure(int httpStatus, StatusError error) {
                    if (call != null && !call.isCanceled()) {
                        mOnGetSettingsListener.onFailure(new GenericException(httpStatus, error));
                    }
                }

                @Override
                public void onFailure(Throwable exception) {
                    if (call != null && !call.isCanceled()) {
                        mOnGetSettingsListener.onFailure(new GenericException(exception));
                    }
                }
            });
        }
        return call;
    }

    private OnSetSettingsListener mOnSetSettingsListener;

    /**
     * Sends SetSettingsRequestParams and checks no status: whatever reaches onSuccessful forwards
     * the returned Settings. It shares mOnSetSettingsListener with the overload that takes a
     * Settings object.
     */
    @Override
    public Call setSettings(OnSetSettingsListener listener, SetSettingsRequestParams params, boolean synccall) {
        mOnSetSettingsListener = listener;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        final Call<Settings> call = restApi.setSettings(params);
        if (synccall) {
            onSyncResponse(call, new ResponseInterface<Settings>() {

                @Override
                public void onSuccessful(int httpStatus, Pagination pagination, Settings settings) {
                    mOnSetSettingsListener.onResult(settings);
                }

                @Override
                public void onFailure(int httpStatus, StatusError error) {
                    mOnSetSettingsListener.onFailure(new GenericException(httpStatus, error));
                }

                @Override
                public void onFailure(Throwable exception) {
                    mOnSetSettingsListener.onFailure(new GenericException(exception));
                }
            });
        } else {
            onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Settings>() {

                @Override
                public void onSuccessful(int httpStatus, Pagination pagination, Settings settings) {
                    mOnSetSettingsListener.onResult(settings);
                }

                @Override
                public void onFailure(int httpStatus, StatusError error) {
                    mOnSetSettingsListener.onFailure(new GenericException(httpStatus, error));
                }

                @Override
                public void onFailure(Throwable exception) {
                    mOnSetSettingsListener.onFailure(new GenericException(exception));
                }
            });
        }
        return call;
    }

    /**
     * Same flow as the params overload, but the whole Settings object is sent as the body. Because
     * both overloads write one field, the last one called receives any pending responses from
     * both.
     */
    @Override
    public Call setSettings(OnSetSettingsListener listener, Settings newSettings, boolean synccall) {
        mOnSetSettingsListener = listener;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        final Call<Settings> call = restApi.setSettings(newSettings);
        if (synccall) {
            onSyncResponse(call, new ResponseInterface<Settings>() {

                @Override
                public void onSuccessful(int httpStatus, Pagination pagination, Settings settings) {
                    mOnSetSettingsListener.onResult(settings);
                }

                @Override
                public void onFailure(int httpStatus, StatusError error) {
                    mOnSetSettingsListener.onFailure(new GenericException(httpStatus, error));

                }

                @Override
                public void onFailure(Throwable exception) {
                    mOnSetSettingsListener.onFailure(new GenericException(exception));
                }
            });
        } else {
            onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Settings>() {

                @Override
                public void onSuccessful(int httpStatus, Pagination pagination, Settings settings) {
                    mOnSetSettingsListener.onResult(settings);
                }

                @Override
                public void onFailure(int httpStatus, StatusError error) {
                    mOnSetSettingsListener.onFailure(new GenericException(httpStatus, error));

                }

                @Override
                public void onFailure(Throwable exception) {
                    mOnSetSettingsListener.onFailure(new GenericException(exception));
                }
            });
        }
        return call;
    }

    private OnSetPasswordListener mOnSetPasswordListener;

    /**
     * Puts both passwords into SetEmailPasswordRequestParams and always uses onSyncResponse. 200
     * is SUCCESS and no response body is read.
     */
    @Override
    public Call setPassword(OnSetPasswordListener listener, String oldPassword, String newPassword) {
        mOnSetPasswordListener = listener;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        SetEmailPasswordRequestParams params = new SetEmailPasswordRequestParams();
        params.oldPassword = oldPassword;
        params.newPassword = newPassword;

        final Call<Void> call = restApi.setPassword(params);
        onSyncResponse(call, new ResponseInterface<Void>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, Void voids) {
                ResultCode resultCode = httpStatus == 200 ? ResultCode.SUCCESS : ResultCode.ERROR;
                mOnSetPasswordListener.onResult(resultCode);
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                mOnSetPasswordListener.onFailure(new GenericException(httpStatus, error));
            }

            @Override
            public void onFailure(Throwable exception) {
                mOnSetPasswordListener.onFailure(new GenericException(exception));
            }
        });
        return call;
    }

    /*================================================================================
    *   Users ranking
    * ================================================================================*/
    private OnGetUsersRankingListListener mOnGetUsersRankingListListener;

    /**
     * Starts from users/me/points unless a next page is given. On a first page, type=following is
     * added only for Type.FOLLOWING, and it is added before the params list. Any other ranking
     * type sends no type parameter at all. A FOLLOWING request with two params therefore gets
     * type, then both params in list order.
     */
    @Override
    public Call getUsersRankingList(OnGetUsersRankingListListener listener, String nextpageUrl, PointUsersRankingListFragment.Type rankingType, List<UrlParameter> params) {
        mOnGetUsersRankingListListener = listener;

        String url;
        if (!TextUtils.isEmpty(nextpageUrl)) {
            url = nextpageUrl;
        } else {
            url = NetworkUtils.getBaseServerUrl("users", new String[]{"me", "points"});
        }

        if (isFirstPage(url)) {
            if (rankingType == PointUsersRankingListFragment.Type.FOLLOWING) {
                url = NetworkUtils.formatUrlParameters(url, "type", "following");
            }

            url = NetworkUtils.formatUrlParameters(url, params);
        }

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        final Call<UsersRankingList> call = restApi.getUsersPointRankingList(url);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<UsersRankingList>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, UsersRankingList rankingList) {
                if (call != null && !call.isCanceled()) {
                    mOnGetUsersRankingListListener.onResult(pagination, rankingList);
                }
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                if (call != null && !call.isCanceled()) {
                    mOnGetUsersRankingListListener.onFailure(new GenericException(httpStatus, error));
                }
            }

            @Override
            public void onFailure(Throwable exception) {
                if (call != null && !call.isCanceled()) {
                    mOnGetUsersRankingListListener.onFailure(new GenericException(exception));
                }
            }
        });
        return call;
    }

    /*================================================================================
    *   User Badges
    * ================================================================================*/
    private OnGetUserBadgesListener mOnGetUserBadgesListener;

    /**
     * Pages the badges of userId from users/{userId}/badges, or from nextpageUrl when it is
     * non-empty. The list is forwarded only while the Call is not canceled.
     */
    @Override
    public Call getUserBadges(OnGetUserBadgesListener listener, long userId, String nextpageUrl) {
        mOnGetUserBadgesListener = listener;

        String url;
        if (!TextUtils.isEmpty(nextpageUrl)) {
            url = nextpageUrl;
        } else {
            url = NetworkUtils.getBaseServerUrl("users", userId, new String[]{"badges"});
        }

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        final Call<BadgesList> call = restApi.getUserBadges(url);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<BadgesList>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, BadgesList BadgesList) {
                if (call != null && !call.isCanceled()) {
                    mOnGetUserBadgesListener.onResult(pagination, BadgesList);
                }
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                if (call != null && !call.isCanceled()) {
                    mOnGetUserBadgesListener.onFailure(new GenericException(httpStatus, error));
                }
            }

            @Override
            public void onFailure(Throwable exception) {
                if (call != null && !call.isCanceled()) {
                    mOnGetUserBadgesListener.onFailure(new GenericException(exception));
                }
            }
        });
        return call;
    }

    /*================================================================================
    *   User Following Badge
    * ================================================================================*/
    private OnGetUserFollowingBadgeListener mOnGetUserFollowingBadgeListener;

    /**
     * Queries users/me/followers filtered by the badge parameter through restApi.getUserFollowers.
     * It keeps its own listener field, so it does not disturb getUserFollowers. badgeId is applied
     * only when the base URL is built, never to a next-page URL.
     */
    @Override
    public Call getUserFollowingBadge(OnGetUserFollowingBadgeListener listener, long badgeId, String nextpageUrl) {
        mOnGetUserFollowingBadgeListener = listener;

        String url;
        if (!TextUtils.isEmpty(nextpageUrl)) {
            url = nextpageUrl;
        } else {
            url = NetworkUtils.getBaseServerUrl("users", new String[]{"me", "followers"});
            url = NetworkUtils.formatUrlParameters(url, "badge", badgeId);
        }

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        final Call<UsersList> call = restApi.getUserFollowers(url);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<UsersList>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, UsersList usersList) {
                if (call != null && !call.isCanceled()) {
                    mOnGetUserFollowingBadgeListener.onResult(pagination, usersList);
                }
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                if (call != null && !call.isCanceled()) {
                    mOnGetUserFollowingBadgeListener.onFailure(new GenericException(httpStatus, error));
                }
            }

            @Override
            public void onFailure(Throwable exception) {
                if (call != null && !call.isCanceled()) {
                    mOnGetUserFollowingBadgeListener.onFailure(new GenericException(exception));
                }
            }
        });
        return call;
    }

    /*================================================================================
    *   User Badge
    * ================================================================================*/
    private OnGetUsersBadgeListener mOnGetUsersBadgeListener;

    /**
     * Lists users holding badgeId through restApi.getUsersList. It stores its listener in its own
     * field, not in mOnGetUsersListListener, so it cannot redirect getUsersList results.
     */
    @Override
    public Call getUsersBadge(OnGetUsersBadgeListener listener, long badgeId, String nextpageUrl) {
        mOnGetUsersBadgeListener = listener;

        String url;
        if (!TextUtils.isEmpty(nextpageUrl)) {
            url = nextpageUrl;
        } else {
            url = NetworkUtils.getBaseServerUrl("users");
            url = NetworkUtils.formatUrlParameters(url, "badge", badgeId);
        }

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        final Call<UsersList> call = restApi.getUsersList(url);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<UsersList>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, UsersList usersList) {
                if (call != null && !call.isCanceled()) {
                    mOnGetUsersBadgeListener.onResult(pagination, usersList);
                }
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                if (call != null && !call.isCanceled()) {
                    mOnGetUsersBadgeListener.onFailure(new GenericException(httpStatus, error));
                }
            }

            @Override
            public void onFailure(Throwable exception) {
                if (call != null && !call.isCanceled()) {
                    mOnGetUsersBadgeListener.onFailure(new GenericException(exception));
                }
            }
        });
        return call;
    }

    /*================================================================================
    *   Profile Skills
    * ================================================================================*/
    private OnGetSkillsListListener mOnGetSkillsListListener;
    private OnAddUserSkillListener mOnAddUserSkillListener;
    private OnDeleteSkillListener mOnDeleteSkillListener;

    /**
     * Pages the current user's skills from users/me/skills, with the usual next-page override and
     * cancellation guard.
     */
    @Override
    public Call getSkillsList(OnGetSkillsListListener listener, String nextpageUrl) {
        mOnGetSkillsListListener = listener;

        String url;
        if (!TextUtils.isEmpty(nextpageUrl)) {
            url = nextpageUrl;
        } else {
            url = NetworkUtils.getBaseServerUrl("users", new String[]{"me", "skills"});
        }

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        final Call<SkillsList> call = restApi.getSkillsList(url);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<SkillsList>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, SkillsList skillsList) {
                if (call != null && !call.isCanceled()) {
                    mOnGetSkillsListListener.onResult(pagination, skillsList);
                }
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                if (call != null && !call.isCanceled()) {
                    mOnGetSkillsListListener.onFailure(new GenericException(httpStatus, error));
                }
            }

            @Override
            public void onFailure(Throwable exception) {
                if (call != null && !call.isCanceled()) {
                    mOnGetSkillsListListener.onFailure(new GenericException(exception));
                }
            }
        });
        return call;
    }

    /**
     * Adds skillId to the current user; 204 is SUCCESS. This method and deleteUserSkill each have
     * their own listener field.
     */
    @Override
    public Call addUserSkill(OnAddUserSkillListener listener, long skillId) {
        mOnAddUserSkillListener = listener;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        Call<Void> call = restApi.addUserSkill(skillId);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, Void response) {
                ResultCode resultCode = httpStatus == 204 ? ResultCode.SUCCESS : ResultCode.ERROR;
                mOnAddUserSkillListener.onResult(resultCode);
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                mOnAddUserSkillListener.onFailure(new GenericException(httpStatus, error));
            }

            @Override
            public void onFailure(Throwable exception) {
                mOnAddUserSkillListener.onFailure(new GenericException(exception));
            }
        });
        return call;
    }

    /**
     * Removes skillId, with the same 204 rule as addUserSkill and a separate listener field.
     */
    @Override
    public Call deleteUserSkill(OnDeleteSkillListener listener, long skillId) {
        mOnDeleteSkillListener = listener;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        Call<Void> call = restApi.deleteUserSkill(skillId);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, Void response) {
                ResultCode resultCode = httpStatus == 204 ? ResultCode.SUCCESS : ResultCode.ERROR;
                mOnDeleteSkillListener.onResult(resultCode);
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                mOnDeleteSkillListener.onFailure(new GenericException(httpStatus, error));
            }

            @Override
            public void onFailure(Throwable exception) {
                mOnDeleteSkillListener.onFailure(new GenericException(exception));
            }
        });
        return call;
    }

    /*================================================================================
    *   Coach
    * ================================================================================*/
    private OnLeaveCoachListener mOnLeaveCoachListener;
    private OnJoinCoachListener mOnJoinCoachListener;
    private OnGetCoachCustomersListListener mOnGetCoachCustomersListListener;
    private OnInvitCustomerListener mOnInvitCustomerListener;

    /**
     * Leaves coachId through either response path, chosen by synccall. Only 204 counts as SUCCESS
     * here.
     */
    @Override
    public Call leaveCoach(OnLeaveCoachListener listener, long coachId, boolean synccall) {
        mOnLeaveCoachListener = listener;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        Call<Void> call = restApi.leaveCoach(coachId);
        if (synccall) {
            onSyncResponse(call, new ResponseInterface<Void>() {

                @Override
                public void onSuccessful(int httpStatus, Pagination pagination, Void response) {
                    ResultCode resultCode = httpStatus == 204 ? ResultCode.SUCCESS : ResultCode.ERROR;
                    mOnLeaveCoachListener.onResult(resultCode);
                }

                @Override
                public void onFailure(int httpStatus, StatusError error) {
                    mOnLeaveCoachListener.onFailure(new GenericException(httpStatus, error));
                }

                @Override
                public void onFailure(Throwable exception) {
                    mOnLeaveCoachListener.onFailure(new GenericException(exception));
                }
            });
        } else {
            onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {

                @Override
                public void onSuccessful(int httpStatus, Pagination pagination, Void response) {
                    ResultCode resultCode = httpStatus == 204 ? ResultCode.SUCCESS : ResultCode.ERROR;
                    mOnLeaveCoachListener.onResult(resultCode);
                }

                @Override
                public void onFailure(int httpStatus, StatusError error) {
                    mOnLeaveCoachListener.onFailure(new GenericException(httpStatus, error));
                }

                @Override
                public void onFailure(Throwable exception) {
                    mOnLeaveCoachListener.onFailure(new GenericException(exception));
                }
            });
        }
        return call;
    }

    /**
     * Joins coachId, but unlike leaveCoach it counts 200 as SUCCESS. A 204 answer here would
     * therefore be reported as ERROR.
     */
    @Override
    public Call joinCoach(OnJoinCoachListener listener, long coachId, boolean synccall) {
        mOnJoinCoachListener = listener;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        Call<Void> call = restApi.joinCoach(coachId);
        if (synccall) {
            onSyncResponse(call, new ResponseInterface<Void>() {

                @Override
                public void onSuccessful(int httpStatus, Pagination pagination, Void response) {
                    ResultCode resultCode = httpStatus == 200 ? ResultCode.SUCCESS : ResultCode.ERROR;
                    mOnJoinCoachListener.onResult(resultCode);
                }

                @Override
                public void onFailure(int httpStatus, StatusError error) {
                    mOnJoinCoachListener.onFailure(new GenericException(httpStatus, error));
                }

                @Override
                public void onFailure(Throwable exception) {
                    mOnJoinCoachListener.onFailure(new GenericException(exception));
                }
            });
        } else {
            onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {

                @Override
                public void onSuccessful(int httpStatus, Pagination pagination, Void response) {
                    ResultCode resultCode = httpStatus == 200 ? ResultCode.SUCCESS : ResultCode.ERROR;
                    mOnJoinCoachListener.onResult(resultCode);
                }

                @Override
                public void onFailure(int httpStatus, StatusError error) {
                    mOnJoinCoachListener.onFailure(new GenericException(httpStatus, error));
                }

                @Override
                public void onFailure(Throwable exception) {
                    mOnJoinCoachListener.onFailure(new GenericException(exception));
                }
            });
        }
        return call;
    }

    /**
     * Builds the clubs/customers URL unless nextpageUrl is given. keyword is appended only on a
     * first page and only when it is non-empty. The listener field is written after the URL is
     * ready, which changes nothing because nothing in between can call it.
     */
    @Override
    public Call getCoachCustomersList(OnGetCoachCustomersListListener listener, String nextpageUrl, String keyword) {
        String url;
        if (!TextUtils.isEmpty(nextpageUrl)) {
            url = nextpageUrl;
        } else {
            url = NetworkUtils.getBaseServerUrl("clubs", "customers");
        }

        if (isFirstPage(url) && !TextUtils.isEmpty(keyword)) {
            url = NetworkUtils.formatUrlParameters(url, "keyword", keyword);
        }

        mOnGetCoachCustomersListListener = listener;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        final Call<CustomersList> call = restApi.getCoachCustomersList(url);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<CustomersList>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, CustomersList customersList) {
                if (call != null && !call.isCanceled()) {
                    mOnGetCoachCustomersListListener.onResult(pagination, customersList);
                }
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                if (call != null && !call.isCanceled()) {
                    mOnGetCoachCustomersListListener.onFailure(new GenericException(httpStatus, error));
                }
            }

            @Override
            public void onFailure(Throwable exception) {
                if (call != null && !call.isCanceled()) {
                    mOnGetCoachCustomersListListener.onFailure(new GenericException(exception));
                }
            }
        });
        return call;
    }

    /**
     * Sends the invitation for userId through restApi.invitUser; 200 is SUCCESS and no body is
     * read.
     */
    @Override
    public Call invitCustomer(OnInvitCustomerListener listener, long userId) {
        mOnInvitCustomerListener = listener;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        Call<Void> call = restApi.invitUser(userId);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, Void response) {
                ResultCode resultCode = httpStatus == 200 ? ResultCode.SUCCESS : ResultCode.ERROR;
                mOnInvitCustomerListener.onResult(resultCode);
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                mOnInvitCustomerListener.onFailure(new GenericException(httpStatus, error));
            }

            @Override
            public void onFailure(Throwable exception) {
                mOnInvitCustomerListener.onFailure(new GenericException(exception));
            }
        });
        return call;
    }

    /*================================================================================
    *   Report user
    * ================================================================================*/
    private OnReportUserListener mOnReportUserListener;

    /**
     * Uses UserContentReport and restApi.report instead of the ContentReport type used for
     * pictures and photos. 204 is SUCCESS.
     */
    @Override
    public Call reportUser(OnReportUserListener listener, long userId, UserContentReportReason reason) {
        mOnReportUserListener = listener;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        UserContentReport contentReport = new UserContentReport(reason);

        Call<Void> call = restApi.report(userId, contentReport);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, Void response) {
                ResultCode resultCode = httpStatus == 204 ? ResultCode.SUCCESS : ResultCode.ERROR;
                mOnReportUserListener.onResult(resultCode);
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                mOnReportUserListener.onFailure(new GenericException(httpStatus, error));
            }

            @Override
            public void onFailure(Throwable exception) {
                mOnReportUserListener.onFailure(new GenericException(exception));
            }
        });
        return call;
    }

    /*================================================================================
    *   Gallery Set of photos for the progress gallery
    * ================================================================================*/
    private OnAddGallerySetListener mOnAddGallerySetListener;
    private OnUpdateGallerySetListener mOnUpdateGallerySetListener;
    private OnDeleteGallerySetListener mOnDeleteGallerySetListener;
    private OnGetGallerySetsListener mOnGetGallerySetsListener;
    /**
     * Tells addFile which listener should receive a missing-file failure: true for
     * updateGallerySet, false for addGallerySet. Both methods set it before building any part, so
     * the flag matches the method whose parts are being built.
     */
    private boolean mGallerySetUpdate;

    /**
     * Creates a gallery for userId from a name, a description and up to three edited photos. It
     * always uses onSyncResponse, and 201 is SUCCESS. It returns null without sending anything
     * when an image part cannot be built.
     */
    @Override
    public Call addGallerySet(OnAddGallerySetListener listener, String name, String description, ArrayList<PhotoEditor> editedPhotoList, long userId) {
        mOnAddGallerySetListener = listener;
        mGallerySetUpdate = false;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        MediaType stringMediaType = MediaType.parse("text/plain");
        // Name and description become text/plain multipart parts. Photo parts are optional and
        // stay null when no usable photos are supplied.
        RequestBody requestName = RequestBody.create(stringMediaType, name);
        RequestBody requestDescription = RequestBody.create(stringMediaType, description);

        MultipartBody.Part body1 = null;
        MultipartBody.Part body2 = null;
        MultipartBody.Part body3 = null;
        // A null list sends only the two text parts, because body1 to body3 remain null.
        if (editedPhotoList != null) {
            int pictureNumber = editedPhotoList.size();
            for (int i = 0; i < pictureNumber; i++) {
                PhotoEditor editedPhoto = editedPhotoList.get(i);

                int position = editedPhoto.index;
                // Only loop indexes 0, 1 and 2 have a case, so a fourth or later entry matches no
                // case and is not sent. The part name suffix comes from editedPhoto.index, not
                // from i. For example, the first entry with index 2 is sent as image2.
                switch (i) {
                    case 0:
                        body1 = addFile(editedPhoto, position, "image");
                        // A null part stops the whole request. If addFile found no file, it has
                        // already reported to the add listener. If outputFilePath was empty,
                        // addFile returned null without calling any listener, so the null return
                        // is the only signal the caller gets.
                        if (body1 == null) {
                            return null;
                        }
                        break;
                    case 1:
                        body2 = addFile(editedPhoto, position, "image");
                        if (body2 == null) {
                            return null;
                        }
                        break;
                    case 2:
                        body3 = addFile(editedPhoto, position, "image");
                        if (body3 == null) {
                            return null;
                        }
                        break;
                }
            }
        }

        final Call<GallerySet> call = restApi.addGallerySet(userId, requestName, requestDescription, body1, body2, body3);
        onSyncResponse(call, new ResponseInterface<GallerySet>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, GallerySet response) {
                // Creation is confirmed by 201. Any other status reaching onSuccessful is ERROR,
                // but the returned GallerySet is still forwarded.
                ResultCode resultCode = httpStatus == 201 ? ResultCode.SUCCESS : ResultCode.ERROR;
                mOnAddGallerySetListener.onResult(resultCode, response);
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                mOnAddGallerySetListener.onFailure(new GenericException(httpStatus, error));
            }

            @Override
            public void onFailure(Throwable exception) {
                mOnAddGallerySetListener.onFailure(new GenericException(exception));
            }
        });
        return call;
    }

    /**
     * Shorthand for the three-argument addFile with the part name file. For example, position 3
     * yields a part named file3.
     */
    private MultipartBody.Part addFile(PhotoEditor editedPhoto, int position) {
        return addFile(editedPhoto, position, "file");
    }

    /**
     * Builds the image part named after partName, suffixed by the position when it is above 0.
     */
    private MultipartBody.Part addFile(PhotoEditor editedPhoto, int position, String partName) {
        // A null or empty output path returns null before the file system is touched, and no
        // listener is notified in that case.
        if (TextUtils.isEmpty(editedPhoto.outputFilePath)) {
            return null;
        }

        File file = new File(editedPhoto.outputFilePath);
        if (!file.exists()) {
            // The error goes to the listener of the public method that built the part.
            GenericException exception = new GenericException(
                    65535,
                    new Exception("Picture not found: " + editedPhoto.outputFilePath));
            // Failures here go to whichever gallery listener matches mGallerySetUpdate, because
            // addFile itself has no listener parameter.
            if (mGallerySetUpdate) {
                mOnUpdateGallerySetListener.onFailure(exception);
            } else {
                mOnAddGallerySetListener.onFailure(exception);
            }
            return null;
        }

        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file);
        // The part name is partName followed by position when position is above 0. image with 2
        // gives image2, while 0 or a negative value gives plain image. Two photos whose index is 0
        // would therefore be sent under the same part name.
        return MultipartBody.Part.createFormData(partName + (position > 0 ? position : ""), file.getName(), requestFile);
    }

    /**
     * Same image handling as addGallerySet, with the first three list entries, a null return on a
     * bad part and image parts, but it sets mGallerySetUpdate first so missing files reach the
     * update listener. section is sent only when non-empty, otherwise its part is null. galleryId
     * and nextpageUrl go to the service unchanged.
     */
    @Override
    public Call updateGallerySet(OnUpdateGallerySetListener listener, String nextpageUrl, String name, String description, String section, ArrayList<PhotoEditor> editedPhotoList, long galleryId) {
        mOnUpdateGallerySetListener = listener;
        mGallerySetUpdate = true;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        MediaType stringMediaType = MediaType.parse("text/plain");
        RequestBody requestName = RequestBody.create(stringMediaType, name);
        RequestBody requestDescription = RequestBody.create(stringMediaType, description);
        RequestBody requestSection = null;
        if (!TextUtils.isEmpty(section)) {
            requestSection = RequestBody.create(stringMediaType, section);
        }

        MultipartBody.Part body1 = null;
        MultipartBody.Part body2 = null;
        MultipartBody.Part body3 = null;
        if (editedPhotoList != null) {
            int pictureNumber = editedPhotoList.size();
            for (int i = 0; i < pictureNumber; i++) {
                PhotoEditor editedPhoto = editedPhotoList.get(i);

                int position = editedPhoto.index;
                switch (i) {
                    case 0:
                        body1 = addFile(editedPhoto, position, "image");
                        if (body1 == null) {
                            return null;
                        }
                        break;
                    case 1:
                        body2 = addFile(editedPhoto, position, "image");
                        if (body2 == null) {
                            return null;
                        }
                        break;
                    case 2:
                        body3 = addFile(editedPhoto, position, "image");
                        if (body3 == null) {
                            return null;
                        }
                        break;
                }
            }
        }

        final Call<GallerySet> call = restApi.updateGallerySet(galleryId, nextpageUrl, requestName, requestDescription, requestSection, body1, body2, body3);
        onSyncResponse(call, new ResponseInterface<GallerySet>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, GallerySet response) {
                // An update is confirmed by 200, not by the 201 used for creation. A 201 here
                // would be reported as ERROR.
                ResultCode resultCode = httpStatus == 200 ? ResultCode.SUCCESS : ResultCode.ERROR;
                mOnUpdateGallerySetListener.onResult(resultCode, response);
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                mOnUpdateGallerySetListener.onFailure(new GenericException(httpStatus, error));
            }

            @Override
            public void onFailure(Throwable exception) {
                mOnUpdateGallerySetListener.onFailure(new GenericException(exception));
            }
        });
        return call;
    }

    /**
     * Deletes galleryId, passing nextpageUrl through to the service unchanged. It always uses
     * onSyncResponse, and 204 is SUCCESS.
     */
    @Override
    public Call deleteGallerySet(OnDeleteGallerySetListener listener, String nextpageUrl, long galleryId) {
        mOnDeleteGallerySetListener = listener;

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        Call<Void> call = restApi.deleteGallerySet(galleryId, nextpageUrl);
        onSyncResponse(call, new ResponseInterface<Void>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, Void response) {
                ResultCode resultCode = httpStatus == 204 ? ResultCode.SUCCESS : ResultCode.ERROR;
                mOnDeleteGallerySetListener.onResult(resultCode);
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                mOnDeleteGallerySetListener.onFailure(new GenericException(httpStatus, error));
            }

            @Override
            public void onFailure(Throwable exception) {
                mOnDeleteGallerySetListener.onFailure(new GenericException(exception));
            }
        });
        return call;
    }

    /**
     * Builds users/{userId}/progress-galleries from path segments, with userId converted by
     * Long.toString, unless a next page is given. No query parameters are added, and pagination is
     * forwarded while the Call is not canceled.
     */
    @Override
    public Call getGallerySets(OnGetGallerySetsListener listener, long userId, String nextpageUrl) {
        mOnGetGallerySetsListener = listener;

        String url;
        if (!TextUtils.isEmpty(nextpageUrl)) {
            url = nextpageUrl;
        } else {
            url = NetworkUtils.getBaseServerUrl("users", new String[]{Long.toString(userId), "progress-galleries"});
        }

        RestApiUserMapping restApi = mRestCore.getClient().create(RestApiUserMapping.class);

        final Call<GallerySetsList> call = restApi.getGallerySets(url);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<GallerySetsList>() {

            @Override
            public void onSuccessful(int httpStatus, Pagination pagination, GallerySetsList gallerySetList) {
                if (call != null && !call.isCanceled()) {
                    mOnGetGallerySetsListener.onResult(pagination, gallerySetList);
                }
            }

            @Override
            public void onFailure(int httpStatus, StatusError error) {
                if (call != null && !call.isCanceled()) {
                    mOnGetGallerySetsListener.onFailure(new GenericException(httpStatus, error));
                }
            }

            @Override
            public void onFailure(Throwable exception) {
                if (call != null && !call.isCanceled()) {
                    mOnGetGallerySetsListener.onFailure(new GenericException(exception));
                }
            }
        });
        return call;
    }
}
