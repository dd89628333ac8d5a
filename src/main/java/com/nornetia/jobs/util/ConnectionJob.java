/*
 * Runs the account operations logout, login, token confirmation, signup and lost password as one
 * queued network job, with the action chosen by which static factory built it. Each factory calls
 * a private constructor that sets mAction and only the fields that action reads, and the three
 * queue callbacks switch on mAction. Logout does its local cleanup in onAdded, when the queue
 * accepts the job, and only contacts the server later in onRunTreatment if asked to; every other
 * action does its work in onRunTreatment. Results reach callers only as EventBus events, and
 * onCancel posts failure events carrying the cancel error code and message. A static timestamp
 * shared by all instances throttles repeated logouts.
 */
package com.nornetia.jobs.util;

import com.nornetia.MyApplication;
import com.nornetia.jobs.BaseJob;
import com.nornetia.jobs.training.TrainingJob;
import com.nornetia.model.Settings;
import com.nornetia.model.exercise.ElasticBandsList;
import com.nornetia.model.food.FoodTypesList;
import com.nornetia.model.generic.TipsPersistentIds;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.model.training.SetTypesDefList;
import com.nornetia.model.training.WodTimerTypesDefList;
import com.nornetia.model.user.ResponseStringMessage;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserConnectionResult;
import com.nornetia.model.user.UserLogin;
import com.nornetia.model.user.UserSignup;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.error.GenericException;
import com.nornetia.network.error.LoginException;
import com.nornetia.network.error.ResetPasswordException;
import com.nornetia.network.error.SignupException;
import com.nornetia.provider.dao.DaoFoodCategory;
import com.nornetia.util.FileUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.connector.signup.ProviderHelper;
import com.birbit.android.jobqueue.Params;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

public class ConnectionJob extends BaseJob {

    private static final String       TAG                               = LogUtils.makeLogTag(ConnectionJob.class);
    /**
     * Minimum gap between two logout jobs: 4 * 1000 = 4000 ms.
     */
    private static final long         DELAY_BETWEEN_TWO_LOGOUT_PROCESS  = 4 * DateTimeConstants.MILLIS_PER_SECOND;
    /**
     * Shared by every instance and starts at 0, so the first throttle check after the process
     * starts always passes.
     */
    private static long               sLastLogoutDone;
    
    /**
     * Forwarded untouched into the LogoutEvent so listeners can tell an automatic logout from a
     * user-requested one.
     */
    private boolean                   mFromAutomaticLogout;

    private boolean                   mShowLogin;

    /**
     * When false, a logout is purely local and onRunTreatment sends nothing to the server.
     */
    private boolean                   mSendLogoutRequest;
    private String                    mToken;
    private UserLogin                 mUserLogin;
    private String                    mEmail;

    private UserSignup                mUserSignup;
    /**
     * Caller-supplied id copied into every LoginEvent, so a listener can match a login or token
     * result to its own request; signup and lost-password events do not carry it.
     */
    private long                      mUniqueId;
    private ConnectionJob.Action      mAction;

    private static void refreshLastLogoutDone() {
        sLastLogoutDone = DateTime.now().getMillis();
    }

    /**
     * True only when strictly more than 4000 ms have passed since a logout job was constructed.
     * Example: built at t=10000, a check at t=14000 gives 4000 and returns false, while one at
     * t=14001 returns true.
     */
    public static boolean isLogoutTreatmentEnable() {
        return (DateTime.now().getMillis() - sLastLogoutDone) > DELAY_BETWEEN_TWO_LOGOUT_PROCESS;
    }

    public static ConnectionJob logout(boolean fromAutomaticLogout, boolean hasNetwork, boolean showLogin, boolean sendLogoutRequest) {
        return new ConnectionJob(fromAutomaticLogout, hasNetwork, showLogin, sendLogoutRequest);
    }

    private ConnectionJob(boolean fromAutomaticLogout, boolean hasNetwork, boolean showLogin, boolean sendLogoutRequest) {
        // Priority 1000 as for the other actions, but delayed 1500 ms when the caller reports no
        // network; requireNetwork still holds the job until a connection exists.
        super(new Params(1000).requireNetwork().delayInMs(hasNetwork ? 0 : 1500).addTags(ConnectionJob.TAG), true);
        mAction = Action.LOGOUT;
        mFromAutomaticLogout = fromAutomaticLogout;
        mShowLogin = showLogin;
        mSendLogoutRequest = sendLogoutRequest;
        // The throttle clock restarts when the job is built, not when cleanup finishes, so even a
        // job that is never added counts as a logout.
        refreshLastLogoutDone();
    }


    public static ConnectionJob confirmToken(long uniqueId, String token) {
        return new ConnectionJob(uniqueId, token);
    }

    /**
     * This constructor and the lost-password one both take a long and a String; Java tells them
     * apart only by parameter order.
     */
    private ConnectionJob(long uniqueId, String token) {
        super(new Params(1000).requireNetwork().addTags(ConnectionJob.TAG), true);
        mAction = Action.CONFIRM_TOKEN;
        mToken = token;
        mUniqueId = uniqueId;
    }

    public static ConnectionJob login(UserLogin userLogin, long uniqueId) {
        return new ConnectionJob(userLogin, uniqueId);
    }

    private ConnectionJob(UserLogin userLogin, long uniqueId) {
        super(new Params(1000).requireNetwork().addTags(ConnectionJob.TAG), true);
        mAction = Action.LOGIN;
        mUserLogin = userLogin;
        mUniqueId = uniqueId;
    }

    public static ConnectionJob signup(UserSignup userSignup, long uniqueId) {
        return new ConnectionJob(userSignup, uniqueId);
    }

    private ConnectionJob(UserSignup userSignup, long uniqueId) {
        super(new Params(1000).requireNetwork().addTags(ConnectionJob.TAG), true);
        mAction = Action.SIGNUP;
        mUserSignup = userSignup;
        mUniqueId = uniqueId;
    }

    public static ConnectionJob lostPassword(String email, long uniqueId) {
        return new ConnectionJob(email, uniqueId);
    }

    private ConnectionJob(String email, long uniqueId) {
        super(new Params(1000).requireNetwork().addTags(ConnectionJob.TAG), true);
        mAction = Action.LOST_PASSWORD;
        mEmail = email;
        mUniqueId = uniqueId;
    }
    

    @Override
    public void onAdded() {
        // Only LOGOUT has work at add time; the other actions skip this switch and do everything
        // in onRunTreatment.
        switch(mAction) {
            case LOGOUT:
                // The provider is fetched from the data holder here, before clearDataHolder runs
                // further down, and a null result simply skips the provider logout.
                ProviderHelper providerHelper = MyApplication.getInstance().getDataHolder().getPlateformConnect(true);
                if (providerHelper != null) {
                    // Each cleanup step that can throw gets its own try block, so one failure is
                    // logged and the remaining steps still run.
                    try {
                        providerHelper.logout();
                        providerHelper.destroy();
                    }
                    catch (Exception e) {
                        LogUtils.LOGE(TAG, "Exception to reset and destroy provider.");
                    }
                }

                try {
                    TrainingJob.clearCurrentTraining();
                }
                catch (Exception e) {
                    LogUtils.LOGE(TAG, "Exception to clear current training.");
                }

                // These cache clears, resetDeviceId, clearUserLogged and clearRemoteSetup sit
                // outside any try block, so an exception from them ends onAdded before the later
                // steps and before the LogoutEvent is posted.
                FoodTypesList.clearCache();
                SetTypesDefList.clearCache();
                ElasticBandsList.clearCache();
                WodTimerTypesDefList.clearCache();
                TipsPersistentIds.clear();

                try {
                    DaoFoodCategory.clearAll();
                }
                catch (Exception e) {
                    LogUtils.LOGE(TAG, "Exception to clear food categories into database.");
                }

                try {
                    HelpUtils.clearSuggestionHistory();
                }
                catch (Exception e) {
                    LogUtils.LOGE(TAG, "Exception to clear suggestion history.");
                }

                try {
                    HelpUtils.clearAllNotifications(false);
                }
                catch (Exception e) {
                    LogUtils.LOGE(TAG, "Exception to remove all system notifications.");
                }

                try {
                    Settings.clearSettings();
                }
                catch (Exception e) {
                    LogUtils.LOGE(TAG, "Exception to clear settings into cache.");
                }

                HelpUtils.resetDeviceId();

                try {
                    MyApplication.getInstance().clearDataHolder();
                }
                catch (Exception e) {
                    LogUtils.LOGD(TAG, "Exception to clear complete dataholder.");
                }

                try {
                    FileUtils.deleteAllImagesCreated();
                }
                catch (Exception e) {
                    LogUtils.LOGD(TAG, "Exception to delete all images created.");
                }

                try {
                    FileUtils.deleteCacheDisk();
                }
                catch (Exception e) {
                    LogUtils.LOGD(TAG, "Exception to delete all cache into disk.");
                }

                User.clearUserLogged();
                RemoteSetup.clearRemoteSetup();

                // Posted with success true even when some steps above failed, and before any
                // server logout request has run, so listeners react to the local logout at once.
                EventBus.getDefault().post(new LogoutEvent(true, mFromAutomaticLogout, mShowLogin));
            break;
        }
    }

    @Override
    protected void onRunTreatment() {

        switch(mAction) {
            case LOGOUT:
                // Only the server call is conditional; the access token is cleared only in this
                // callback's onResult or in onCancel, never when no request is sent.
                if (mSendLogoutRequest) {
                    RestApiUser apiUser = getWebServicesModule().provideRestApiUser();
                    apiUser.logoutUser(new RestApiUser.OnLogoutUserListener() {
                        @Override
                        public void onResult(RestApiBase.ResultCode resultCode) {
                            if (resultCode == RestApiBase.ResultCode.SUCCESS) {
                                LogUtils.LOGD(TAG, "Successful to logoutUser()");
                            }
                            else {
                                LogUtils.LOGE(TAG, "Failed to logoutUser()");
                            }

                            // Runs whatever the result code is, so a rejected logout still drops
                            // the local access token.
                            MyApplication.getInstance().getDataHolder().setUserAccessToken(null);
                        }

                        @Override
                        public void onFailure(GenericException genericException) {
                            LogUtils.LOGE(TAG, "Failed to logoutUser() " + genericException.toString(), genericException);
                            // On a transport failure the token is not cleared here; handling goes
                            // to the BaseJob helper instead.
                            treatFailedException(genericException);
                        }
                    });
                }
            break;

            case LOGIN:
                RestApiUser apiUser = getWebServicesModule().provideRestApiUser();
                apiUser.loginUser(new RestApiUser.OnLoginUserListener() {
                    @Override
                    public void onResult(RestApiUser.LoginResultCode resultCode, UserConnectionResult response) {
                        LogUtils.LOGD(TAG, "Successful to loginUser() result=" + resultCode);
                        // success true only means the server answered; a refused login still
                        // arrives here with its reason in resultCode, so listeners must read
                        // mCode. The -1 error code and null message mark that this is not the
                        // cancel path.
                        EventBus.getDefault().post(new LoginEvent(true, resultCode, response, -1, null, null, mUniqueId));
                    }

                    @Override
                    public void onFailure(LoginException exception) {
                        LogUtils.LOGE(TAG, "Failed to loginUser() " + exception.toString(), exception);
                        EventBus.getDefault().post(new LoginEvent(false, null, null, -1, null, exception, mUniqueId));
                    }
                }, mUserLogin);
                break;

            // Token confirmation reuses the login callback shape and posts the same LoginEvent, so
            // one listener handles both; its log text still names loginUser().
            case CONFIRM_TOKEN:
                RestApiUser restApiUser = getWebServicesModule().provideRestApiUser();
                restApiUser.confirmToken(new RestApiUser.OnConfirmTokenListener() {
                    @Override
                    public void onResult(RestApiUser.LoginResultCode resultCode, UserConnectionResult response) {
                        LogUtils.LOGD(TAG, "Successful to loginUser() result=" + resultCode);
                        EventBus.getDefault().post(new LoginEvent(true, resultCode, response, -1, null, null, mUniqueId));
                    }

                    @Override
                    public void onFailure(LoginException exception) {
                        LogUtils.LOGE(TAG, "Failed to loginUser() " + exception.toString(), exception);
                        EventBus.getDefault().post(new LoginEvent(false, null, null, -1, null, exception, mUniqueId));
                    }
                }, mToken);
                break;

            case SIGNUP:
                RestApiUser apiUserSignup = getWebServicesModule().provideRestApiUser();
                apiUserSignup.signupUser(new RestApiUser.OnSignupUserListener() {
                    @Override
                    public void onResult(RestApiUser.SignupResultCode resultCode, UserConnectionResult response) {
                        // Unlike login, the signup event carries no unique id, so listeners cannot
                        // tell two concurrent signups apart.
                        EventBus.getDefault().post(new SignupEvent(true, resultCode, response, -1, null, null));
                    }

                    @Override
                    public void onFailure(SignupException exception) {
                        LogUtils.LOGE(TAG, "Failed to signupUser() " + exception.toString(), exception);
                        EventBus.getDefault().post(new SignupEvent(false, null, null, -1, null, exception));
                    }
                }, mUserSignup);
                break;

            case LOST_PASSWORD:
                RestApiUser apiUserLostPassword = getWebServicesModule().provideRestApiUser();
                apiUserLostPassword.forgotUserPassword(new RestApiUser.OnForgotUserPasswordListener() {
                    @Override
                    public void onResult(ResponseStringMessage message, RestApiBase.ResultCode result) {
                        // Here success is derived from the result code being SUCCESS, unlike login
                        // and signup, where any answer counts as success.
                        EventBus.getDefault().post(new LostPasswordEvent(result == RestApiBase.ResultCode.SUCCESS, message, -1, null, null));
                    }

                    @Override
                    public void onFailure(ResetPasswordException exception) {
                        LogUtils.LOGE(TAG, "Failed to forgotUserPassword() " + exception.toString(), exception);
                        EventBus.getDefault().post(new LostPasswordEvent(false, null, -1, null, exception));
                    }
                }, mEmail);
                break;
        }
    }

    @Override
    protected String getOnCancelMessage() {
        // The job's log tag doubles as its cancel message.
        return TAG;
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable, int errorCode, String detailsMessage) {
        // Gives each action a terminal outcome when the queue cancels the job: the three request
        // actions post a failed event carrying the queue's error code and details message and no
        // exception. Logout posts nothing, because its LogoutEvent was already sent in onAdded.
        switch(mAction) {
            case LOGIN:
            case CONFIRM_TOKEN:
                EventBus.getDefault().post(new LoginEvent(false, null, null, errorCode, detailsMessage, null, mUniqueId));
            break;
            case LOGOUT:
                // The server logout may never have run, so the token is dropped here to keep the
                // local session ended.
                MyApplication.getInstance().getDataHolder().setUserAccessToken(null);
            break;
            case SIGNUP:
                EventBus.getDefault().post(new SignupEvent(false, null, null, errorCode, detailsMessage, null));
                break;
            case LOST_PASSWORD:
                EventBus.getDefault().post(new LostPasswordEvent(false, null, errorCode, detailsMessage, null));
                break;
        }
    }

    /**
     * Chosen once by the constructor; each switch above handles every value or, in onAdded,
     * deliberately ignores all but LOGOUT.
     */
    private enum Action {
        LOGOUT, LOGIN, CONFIRM_TOKEN, SIGNUP, LOST_PASSWORD
    }

    /**
     * The event classes are inner, not static, so each instance keeps a reference to the
     * ConnectionJob that posted it; their constructors have package access.
     */
    public class LogoutEvent extends EventJob {
        public final boolean mFromAutomaticLogout;
        public final boolean mShowLogin;

        LogoutEvent(boolean success, boolean fromAutomaticLogout, boolean showLogin) {
            super(success);
            mFromAutomaticLogout = fromAutomaticLogout;
            mShowLogin = showLogin;
        }
    }

    public class LoginEvent extends EventJob {

        /**
         * Set only on the onFailure path; on the onResult and onCancel paths it is null.
         */
        public final LoginException mLoginException;
        /**
         * Null whenever success is false.
         */
        public final RestApiUser.LoginResultCode mCode;
        public final UserConnectionResult mResponse;
        public final long mUniqueId;


        LoginEvent(boolean success, RestApiUser.LoginResultCode resultCode, UserConnectionResult response, int errorCode, String detailsMessage, LoginException exception, long uniqueId) {
            super(success, errorCode, detailsMessage);
            mResponse = response;
            mCode = resultCode;
            mLoginException = exception;
            mUniqueId = uniqueId;
        }
    }

    public class LostPasswordEvent extends EventJob {

        /**
         * Non-null only when forgotUserPassword reported a failure; a cancel leaves it null and
         * fills the error code instead.
         */
        public final ResetPasswordException mResetPasswordException;
        /**
         * May be present even when success is false, because onResult passes the server message
         * whatever its result code.
         */
        public final ResponseStringMessage mResponse;

        LostPasswordEvent(boolean success, ResponseStringMessage response, int errorCode, String detailsMessage, ResetPasswordException resetPasswordException) {
            super(success, errorCode, detailsMessage);
            mResponse = response;
            mResetPasswordException = resetPasswordException;
        }
    }

    public class SignupEvent extends EventJob {

        /**
         * Null both on success and on cancel; on cancel the inherited error code and details
         * message describe the failure.
         */
        public final SignupException mSignupException;
        /**
         * Holds the server's signup verdict whenever the call returned, so success true does not
         * mean the account was created.
         */
        public final RestApiUser.SignupResultCode mCode;
        public final UserConnectionResult mResponse;


        SignupEvent(boolean success, RestApiUser.SignupResultCode resultCode, UserConnectionResult response, int errorCode, String detailsMessage, SignupException signupException) {
            super(success, errorCode, detailsMessage);
            mResponse = response;
            mCode = resultCode;
            mSignupException = signupException;
        }
    }

}
