/*
 * Logs the user out by wiping local session state the moment the job is added to the queue, then
 * optionally telling the server. onAdded tears down the connected provider, caches, database rows,
 * notifications, settings, device id, data holder and files in a fixed order. Most steps are
 * wrapped so one failure does not stop the rest, and the step ends by posting LogoutEvent.
 * onRunTreatment sends the logout request only when asked. Its result callback and onCancel both
 * clear the access token. A static timestamp set at construction lets callers use
 * isLogoutTreatmentEnable to skip a second logout started within four seconds.
 */
package com.nornetia.jobs.util;

import com.nornetia.MyApplication;
import com.nornetia.jobs.BaseJob;
import com.nornetia.jobs.training.TrainingJob;
import com.nornetia.model.Settings;
import com.nornetia.model.exercise.ElasticBandsList;
import com.nornetia.model.food.FoodTypesList;
import com.nornetia.model.generic.TipsPersistentIds;
import com.nornetia.model.training.SetTypesDefList;
import com.nornetia.model.training.WodTimerTypesDefList;
import com.nornetia.model.user.User;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.error.GenericException;
import com.nornetia.provider.dao.DaoFoodCategory;
import com.nornetia.util.FileUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.connector.signup.ProviderHelper;
import com.birbit.android.jobqueue.Params;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public class LogoutJob extends BaseJob {

    private static final String TAG = LogUtils.makeLogTag(LogoutJob.class);

    private static final long DELAY_BETWEEN_TWO_LOGOUT_PROCESS = 4 * 1000;  // 4 seconds.
    /**
     * Shared by all instances; 0 at startup, so the first check always passes.
     */
    private static long sLastLogoutDone = 0;

    private final boolean mSendLogoutRequest;
    private final boolean mFromAutomaticLogout;
    private final boolean mShowLogin;

    private static void refreshLastLogoutDone() {
        sLastLogoutDone = DateTime.now().getMillis();
    }

    /**
     * Strictly greater: a job built at 10000 ms blocks checks at 13000 and 14000, and allows one
     * at 14001.
     */
    public static boolean isLogoutTreatmentEnable() {
        return (DateTime.now().getMillis() - sLastLogoutDone) > DELAY_BETWEEN_TWO_LOGOUT_PROCESS;
    }

    /**
     * Argument order matches the constructor exactly; swapping the booleans silently changes
     * behavior.
     */
    public static LogoutJob logout(boolean isFromAutomaticLogout, boolean immediate, boolean showLogin, boolean sendLogoutRequest) {
        return new LogoutJob(isFromAutomaticLogout, immediate, showLogin, sendLogoutRequest);
    }

    private LogoutJob(boolean isFromAutomaticLogout, boolean immediate, boolean showLogin, boolean sendLogoutRequest) {
        // Runs after 1500 ms unless immediate. The tag lets the queue find or cancel logout jobs.
        super(new Params(1000).requireNetwork().delayInMs(immediate ? 0l : 1500l).addTags(TAG), true);
        mFromAutomaticLogout = isFromAutomaticLogout;
        mShowLogin = showLogin;
        mSendLogoutRequest = sendLogoutRequest;
        // Stamped when the job is built, not when it finishes, so the four-second window starts
        // even if the job never runs.
        refreshLastLogoutDone();
    }

    @Override
    public void onAdded() {
        //Log out and destroy the connected provider
        ProviderHelper providerHelper = MyApplication.getInstance().getDataHolder().getPlateformConnect(true);
        if (providerHelper != null) {
            try {
                providerHelper.logout();
                providerHelper.destroy();
            } catch (Exception e) {
                LogUtils.LOGE(TAG, "Exception to reset and destroy provider.");
            }
        }

        try {
            //Clear current active training reference
            TrainingJob.clearCurrentTraining();
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Exception to clear current training.");
        }

        //Clear all static object
        FoodTypesList.clearCache();
        // Unlike the wrapped steps, these cache calls, resetDeviceId and clearUserLogged have no
        // try/catch. An exception from any of them leaves onAdded before the later steps and
        // before LogoutEvent.
        SetTypesDefList.clearCache();
        ElasticBandsList.clearCache();
        WodTimerTypesDefList.clearCache();
        TipsPersistentIds.clear();

        try {
            //Clear all food category into db
            DaoFoodCategory.clearAll();
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Exception to clear food categories into database.");
        }

        try {
            //Clear suggestion history
            HelpUtils.clearSuggestionHistory();
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Exception to clear suggestion history.");
        }

        try {
            //Clear all system notifications
            HelpUtils.clearAllNotifications(false);
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Exception to remove all system notifications.");
        }

        try {
            //Clear settings
            Settings.clearSettings();
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Exception to clear settings into cache.");
        }

        //Reset device id
        HelpUtils.resetDeviceId();

        //Clean dataholder
        try {
            // Runs after every step that reads the data holder.
            MyApplication.getInstance().clearDataHolder();
        } catch (Exception e) {
            LogUtils.LOGD(TAG, "Exception to clear complete dataholder.");
        }

        //Delete created images
        try {
            FileUtils.deleteAllImagesCreated();
        } catch (Exception e) {
            LogUtils.LOGD(TAG, "Exception to delete all images created.");
        }

        //Clear all cache into disk
        try {
            FileUtils.deleteCacheDisk();
        } catch (Exception e) {
            LogUtils.LOGD(TAG, "Exception to delete all cache into disk.");
        }

        //Clear the logged user last
        User.clearUserLogged();

        // Posted from onAdded, so listeners react before any server request is made; success is
        // always true.
        EventBus.getDefault().post(new LogoutEvent(true, mFromAutomaticLogout, mShowLogin));
    }

    @Override
    protected void onRunTreatment() {
        // When false, the job does nothing at run time, and the local cleanup in onAdded is the
        // whole logout.
        if (mSendLogoutRequest) {
            getWebServicesModule().provideRestApiUser().logoutUser(new RestApiUser.OnLogoutUserListener() {
                @Override
                public void onResult(final RestApiBase.ResultCode resultCode) {
                    // The token is cleared for any result code, not just SUCCESS.
                    if (resultCode == RestApiBase.ResultCode.SUCCESS) {
                        LogUtils.LOGD(TAG, "Successful to logoutUser()");
                    } else {
                        LogUtils.LOGE(TAG, "Failed to logoutUser()");
                    }

                    //Clearing access token
                    MyApplication.getInstance().getDataHolder().setUserAccessToken(null);
                }

                @Override
                public void onFailure(final GenericException exception) {
                    LogUtils.LOGE(TAG, "Failed to logoutUser() " + exception.toString(), exception);
                    // This path does not clear the token itself.
                    treatFailedException(exception);
                }
            });
        }
    }

    @Override
    protected String getOnCancelMessage() {
        // Unlike PurchaseJob, no action detail is added.
        return TAG;
    }

    /**
     * A cancelled logout still drops the access token, matching a completed request.
     */
    @Override
    protected void onCancel(final int cancelReason, final Throwable throwable, int statusCode, final String eventMessage) {
        //Clearing access token
        MyApplication.getInstance().getDataHolder().setUserAccessToken(null);
    }

    /**
     * Lets the UI tell a user-initiated logout from an automatic one, and decide whether to show
     * the login screen.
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
}
