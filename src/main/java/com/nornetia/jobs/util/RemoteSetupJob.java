package com.nornetia.jobs.util;

import com.nornetia.MyApplication;
import com.nornetia.jobs.BaseJob;
import com.nornetia.model.setup.RemoteImpact;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.network.RestApiRemoteSetup;
import com.nornetia.network.error.GenericException;
import com.nornetia.provider.dao.DaoRemoteSetup;
import com.nornetia.util.LogUtils;
import com.birbit.android.jobqueue.Params;

import org.greenrobot.eventbus.EventBus;

/**
 * Job that either fetches the remote setup from the web services or saves a given setup to file.
 */
public class RemoteSetupJob extends BaseJob {
    public static final String TAG = LogUtils.makeLogTag(RemoteSetupJob.class);

    private enum Action {
        GET_SETUP, SET_SETUP_TO_DB
    }

    // Unique id to send back with the event
    private final long         mUniqueId;
    private final Action       mAction;
    private       RemoteSetup  mRemoteSetup;
    private       boolean      mFromAppInit;

    /**
     * Creates a job fetching the remote setup
     *
     * @return a new instance of RemoteSetupJob
     */
    public static RemoteSetupJob getSetup(long uniqueId, boolean fromAppInit) {
        return new RemoteSetupJob(uniqueId, fromAppInit);
    }

    private RemoteSetupJob(long uniqueId, boolean fromAppInit) {
        // Even SET_SETUP_TO_DB requires network, so a save that is purely local still waits for
        // connectivity.
        super(new Params(1000).requireNetwork());
        mUniqueId = uniqueId;
        mAction = Action.GET_SETUP;
        mFromAppInit = fromAppInit;
    }

    /**
     * Creates a job saving the given remote setup
     *
     * @param uniqueId Unique id to send back with the event
     * @param model The remote setup to save
     * @return a new instance of RemoteSetupJob
     */
    public static RemoteSetupJob setSetupToDb(long uniqueId, RemoteSetup model) {
        return new RemoteSetupJob(uniqueId, model);
    }

    private RemoteSetupJob(long uniqueId, RemoteSetup model) {
        super(new Params(1000).requireNetwork());
        mUniqueId = uniqueId;
        mRemoteSetup = model;
        mAction = Action.SET_SETUP_TO_DB;
    }

    /**
     * Fetches the remote setup from the web services, or saves the given one to file
     */
    @Override
    protected void onRunTreatment() {
        switch (mAction) {
            case GET_SETUP:
                // The listener runs asynchronously after onRunTreatment returns; failures reach
                // treatFailedException from the callback.
                getWebServicesModule().provideRestApiRemoteSetup().getRemoteSetup(new RestApiRemoteSetup.OnGetRemoteSetupListener() {
                    @Override
                    public void onResult(RemoteSetup model) {
                        LogUtils.LOGD(TAG, "Successful to getRemoteSetup()");

                        // During app init the setup is always refreshed and the event posted;
                        // otherwise nothing is posted when the received setup equals the current
                        // one.
                        if (mFromAppInit || !RemoteSetup.getSetup().equals(model)) {
                            // Refresh the current setup with the received one
                            RemoteSetup.refreshRemoteSetup(model);
                            // Save the received remote setup to file
                            ReadWriteFileJob.writeFile(new DaoRemoteSetup(), model);
                            // Flag the nav bar as updated when the setup has been reset
                            if (model == null && !mFromAppInit)
                                RemoteSetup.getSetup().navBarUpdated = true;
                            // Preload model
                            RemoteSetup.preload();
                            // Post event to the UI
                            EventBus.getDefault().post(new RefreshRemoteSetupEvent(mUniqueId, true, null, RemoteSetup.getSetup().getImpact(mFromAppInit), mFromAppInit));
                        }
                    }

                    @Override
                    public void onFailure(GenericException error) {
                        LogUtils.LOGE(TAG, "Failed to getRemoteSetup() " + error.toString(), error);

                        treatFailedException(error);
                    }
                }, MyApplication.getInstance().getDataHolder().getCurrentClubIdLinked(), true);
                break;
            case SET_SETUP_TO_DB:
                ReadWriteFileJob.writeFile(new DaoRemoteSetup(), mRemoteSetup);
                break;
        }

    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable,
                            int statusCode, String errMsg) {
        // Only a failed fetch posts an event; a failed save is silent.
        switch (mAction) {
            case GET_SETUP:
                EventBus.getDefault().post(new RefreshRemoteSetupEvent(mUniqueId, false, errMsg, null, mFromAppInit));
                break;
            // Do nothing for all other actions
        }
    }

    @Override
    public void onAdded() {
        // Do nothing
    }

    // -----------------------------------------------------------------------------------
    // EVENTS
    // -----------------------------------------------------------------------------------

    public class RefreshRemoteSetupEvent extends EventJob {
        public final long         mUniqueId;
        public final boolean      mFromAppInit;
        public final RemoteImpact mImpact;

        RefreshRemoteSetupEvent(long uniqueId, final boolean success, final String failedMessage, RemoteImpact impact, boolean fromAppInit) {
            // -1 is passed as the second argument for every event; the failure message is kept
            // only when success is false.
            super(success, -1, success? null : failedMessage);
            mUniqueId = uniqueId;
            mFromAppInit = fromAppInit;
            mImpact = impact;
        }
    }

}
