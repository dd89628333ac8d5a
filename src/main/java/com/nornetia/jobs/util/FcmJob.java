/*
 * Keeps the device's Firebase Cloud Messaging token registered on the backend and with the chat
 * layer. SETUP asks Firebase for the current token and hands it to sendFcmToken, which enqueues a
 * separate SEND_TOKEN job only when a user is logged in and the token is non-empty; an empty token
 * deletes the Firebase token instead. RESET does its deletion in onAdded, at enqueue time. If a
 * SEND_TOKEN job is finally cancelled with a token present, the user is logged out by queuing a
 * ConnectionJob.
 */
package com.nornetia.jobs.util;

import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.jobs.BaseJob;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiMiscellaneous;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.chat.Chat;
import com.nornetia.util.CrashlyticsUtils;
import com.birbit.android.jobqueue.Params;
import com.google.firebase.messaging.FirebaseMessaging;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;
import static com.nornetia.util.LogUtils.LOGW;
import static com.nornetia.util.LogUtils.makeLogTag;

/**
 * FCM job
 */
public class FcmJob extends BaseJob {
    private static final String TAG = makeLogTag(FcmJob.class);
    /**
     * Returned by getRealRetryLimit for every action.
     */
    private static final int DEFAULT_RETRY_LIMIT = 10;

    private final Action mAction;
    /**
     * Set only by the SEND_TOKEN constructor; it stays null for RESET and SETUP.
     */
    private String mToken;

    /**
     * Register FCM token on server
     *
     * @param token to register
     */
    public static FcmJob send(String token) {
        return new FcmJob(token);
    }
    private FcmJob(String token) {
        super(new Params(1000).requireNetwork().persist());
        mToken = token;
        mAction = Action.SEND_TOKEN;
    }

    /**
     * Reset FCM
     */
    public static FcmJob reset() {
        return new FcmJob(Action.RESET);
    }

    public static FcmJob setup() {
        return new FcmJob(Action.SETUP);
    }
    /**
     * Shared by RESET and SETUP; mToken is left null.
     */
    private FcmJob(Action action) {
        super(new Params(1000).requireNetwork().persist());
        mAction = action;
    }

    @Override
    public void onAdded() {
        // Only RESET acts here, so the token is deleted as soon as the job is added; RESET has no
        // case in onRunTreatment and does nothing more when it runs.
        switch (mAction) {
            case RESET: {
                // Delete Firebase InstanceId
                deleteInstanceId();
                LOGD(TAG, "FCM: delete Firebase Instance Id");
                break;
            }
        }
    }

    @Override
    protected void onRunTreatment() {
        switch (mAction) {
            case SEND_TOKEN:
                // Make sure to have a token
                if (!TextUtils.isEmpty(mToken)) {
                    // Register the token for chat push notifications
                    Chat.registerTokenForPushNotification(mToken, new Chat.CallbackListener() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });

                    // Register the token on the server
                    getWebServicesModule().provideRestApiMiscellaneous().registerFcm(new RestApiMiscellaneous.OnRegisterFcmListener() {
                        @Override
                        public void onResult(RestApiBase.ResultCode resultCode) {
                            if (resultCode == RestApiBase.ResultCode.SUCCESS) {
                                LOGD(TAG, "Successful to registerFcm() " + mToken);
                            } else {
                                LOGE(TAG, "Failed to registerFcm() " + mToken);
                                // A non-SUCCESS result is turned into an exception so that it
                                // takes the same failure path as onFailure.
                                treatFailedException(new Exception());
                            }
                        }

                        @Override
                        public void onFailure(GenericException e) {
                            LOGE(TAG, "Failed to registerFcm() " + mToken + " " + e.toString(), e);
                            treatFailedException(e);
                        }
                    }, mToken);
                }
                break;
            case SETUP:
                // Ask for the current token, then register it
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        sendFcmToken(task.getResult());
                    } else {
                        LOGW(TAG, "FCM: failed to get the token", task.getException());
                    }
                });
                break;
        }
    }

    @Override
    protected int getRealRetryLimit() {
        return DEFAULT_RETRY_LIMIT;
    }

    @Override
    protected String getOnCancelMessage() {
        return TAG + " action=" + mAction;
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable, int errorCode, String errorMessage) {
        // Only SEND_TOKEN reacts to cancellation; RESET and SETUP end silently.
        switch (mAction) {
            case SEND_TOKEN:
                // Only applied on SENT TOKEN
                if (!TextUtils.isEmpty(mToken) &&
                        ConnectionJob.isLogoutTreatmentEnable()) {
                    CrashlyticsUtils.log(TAG, new Exception("FCMJob: failed to register FCM, so logout automatically the user logged"));
                    // So logout the user
                    MyApplication.getInstance().getJobManager().addJobInBackground(
                            ConnectionJob.logout(true, false, true, true));
                }
                break;
        }
    }

    /**
     * Check FCM token and send it
     */
    public static void sendFcmToken(String token) {
        // Without a user access token the token is dropped: nothing is enqueued and nothing is
        // deleted.
        if (TextUtils.isEmpty(MyApplication.getInstance().getDataHolder().getUserAccessToken())) {
            LOGW(TAG, "FCM (onNewToken): no user logged!");
            return;
        }

        LOGD(TAG, "Refreshed FCM token: " + token);

        // An empty token deletes the Firebase token rather than registering anything.
        if (!TextUtils.isEmpty(token)) {
            MyApplication.getInstance().getJobManager().addJobInBackground(send(token));
        } else {
            LOGW(TAG, "FCM (onNewToken): new token is empty!");

            // Delete Firebase InstanceId
            deleteInstanceId();
        }
    }

    public static void deleteInstanceId() {
        // Any exception from the deletion is caught and logged as a warning, so callers never see
        // it.
        try {
            FirebaseMessaging.getInstance().deleteToken();
        } catch (Exception e) {
            LOGW(TAG, "Impossible to delete FCM instance id", e);
        }
    }

    private enum Action {
        SEND_TOKEN,
        RESET,
        SETUP
    }
}
