package com.nornetia.jobs.util;

import android.os.RemoteException;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.nornetia.MyApplication;
import com.nornetia.jobs.BaseJob;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.LogUtils;
import com.birbit.android.jobqueue.Params;

/**
 * Job that fetches the Play Store install referrer once, on the first app launch, and hands a
 * non-empty referrer to LinkJob as a deep link.
 */
public class ReferrerJob extends BaseJob {
    public static final  String TAG                = LogUtils.makeLogTag(ReferrerJob.class);
    private static final int    DEFAULT_RETRY_LIMIT = 3;

    // Client used to query the Play Store install referrer
    private InstallReferrerClient mReferrerClient;

    /**
     * Creates a new referrer job
     */
    public static ReferrerJob get() {
        return new ReferrerJob();
    }

    private ReferrerJob() {
        // Requires network, so the job waits in the queue until connectivity is available.
        super(new Params(1000).requireNetwork());
    }

    /**
     * On the first app launch, retrieves the install referrer from the Play Store,
     * stores it and treats it as a deep link when not empty.
     */
    @Override
    protected void onRunTreatment() {
        // Retrieve the referrer app (if it has been launched through the referrer app)
        if (MyApplication.getInstance().getDataHolder().isFirstLaunchApp()) {
            mReferrerClient = InstallReferrerClient.newBuilder(MyApplication.getInstance()).build();
            // The connection is asynchronous: onRunTreatment returns before the callback runs, so
            // the job does not wait for the referrer result.
            mReferrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    switch (responseCode) {
                        case InstallReferrerResponse.OK:
                            try {
                                ReferrerDetails response      = mReferrerClient.getInstallReferrer();
                                String          referrerData  = null;
                                if (response != null) {
                                    referrerData = response.getInstallReferrer();
                                    LogUtils.LOGD(TAG, "Retrieve referrer data successful: " + referrerData);
                                    // Update SharedPreferences that first application launch has been treated
                                    MyApplication.getInstance().getDataHolder().setFirstLaunchApp(false);
                                    // The referrer is stored even when it is empty or null; only
                                    // non-empty values start a LinkJob.
                                    MyApplication.getInstance().getDataHolder().setReferrer(referrerData);
                                    // Treat link that is potentially linked to referrer data
                                    if (!TextUtils.isEmpty(referrerData))
                                        MyApplication.getInstance().getJobManager().addJobInBackground(LinkJob.decryptContentFromDeepLink(referrerData));
                                }
                            }
                            catch (RemoteException e) {
                                LogUtils.LOGE(TAG, "Impossible to retrieve referrer data.", e);
                                CrashlyticsUtils.log(TAG, e);
                            }
                            break;
                        case InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            // API not available on the current Play Store app.
                            LogUtils.LOGW(TAG, "API not available on the current Play Store app.");
                            break;
                        case InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            // Connection could not be established.
                            LogUtils.LOGW(TAG, "Connection could not be established (service unavailable).");
                            break;
                    }

                    // Close all communication channel to the InstallReferrerClient
                    closeClientConnexion();
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    LogUtils.LOGE(TAG, "Impossible to retrieve referrer data. onInstallReferrerServiceDisconnected() called.");
                    // A null exception is passed to the base failure handling; retries are capped
                    // at three by getRealRetryLimit.
                    treatFailedException(null);
                    // Close all communication channel to the InstallReferrerClient
                    closeClientConnexion();
                }
            });
        }
    }

    /**
     * Safe to call when the client was never built, such as when this is not the first launch.
     */
    private void closeClientConnexion() {
        if (mReferrerClient != null)
            mReferrerClient.endConnection();
    }

    @Override
    protected int getRealRetryLimit() {
        return DEFAULT_RETRY_LIMIT;
    }

    @Override
    public void onAdded() {
        // Do nothing
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable,
                            int statusCode, String errMsg) {
        // Do nothing
    }

}
