/*
 * Runs one server call about an external data connector per queued job: adding or removing a
 * connector, pushing Google Fit or Health Connect data, or fetching an Accuniq report. Each static
 * factory picks one of three private constructors and fixes an Action, and that Action drives the
 * switch in both onRunTreatment and onCancel. Every outcome is published on the default EventBus
 * as one of the nested event classes, and each event carries the caller's uniqueId. A result code
 * returned by the API posts an event at once. A transport failure goes to treatFailedException,
 * and the event with a real error code and message is posted only from onCancel.
 */
package com.nornetia.jobs.util;

import com.nornetia.jobs.BaseJob;
import com.nornetia.model.connector.RawDataParams;
import com.nornetia.model.connector.SetDataParams;
import com.nornetia.model.generic.ConnectorType;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiConnector;
import com.nornetia.network.error.GenericException;
import com.birbit.android.jobqueue.Params;

import org.greenrobot.eventbus.EventBus;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;
import static com.nornetia.util.LogUtils.makeLogTag;

public class ConnectorJob extends BaseJob {
    private static final String TAG = makeLogTag(ConnectorJob.class);
    /**
     * Returned by getRealRetryLimit and shared by every action of this job.
     */
    private static final int DEFAULT_RETRY_LIMIT = 10;

    /**
     * Final and set by every constructor; both switches rely on it never being null.
     */
    private final Action mAction;
    /**
     * Copied into every event this job posts, so a subscriber can tell which request an event
     * answers.
     */
    private final long mUniqueId;
    /**
     * Only the CONNECT constructor sets this; it stays null for the three-argument connect and for
     * disconnect, and addConnector receives it as given.
     */
    private String mToken;
    /**
     * Set only through the connect/disconnect constructor; only DisconnectResultEvent reads it
     * back.
     */
    private ConnectorType mType;
    private long mId;
    /**
     * Holds the payload for both SET_GOOGLE_FIT_DATA and SET_HEALTH_CONNECT_DATA; it is null for
     * the other actions.
     */
    private SetDataParams mSetHealthDataParams;
    /**
     * mData and mConnectorId are set only by the Accuniq constructor and forwarded unchanged to
     * getAccuniqReport.
     */
    private String mData;
    private String mConnectorId;

    /**
     * Connect a external connector
     * @param id of connectable
     * @param type of connector
     */
    public static ConnectorJob connect(long uniqueId, long id, ConnectorType type) {
        // Token-less variant: a null token reaches addConnector.
        return new ConnectorJob(uniqueId, id, type, null, Action.CONNECT);
    }
    public static ConnectorJob connect(long uniqueId, long id, ConnectorType type, String token) {
        return new ConnectorJob(uniqueId, id, type, token, Action.CONNECT);
    }
    private ConnectorJob(long uniqueId, long id, ConnectorType type, String token, Action action) {
        // Priority 1000, run only with a network connection, persisted by the job queue, and
        // tagged with TAG; all three constructors use the same setup.
        super(new Params(1000).requireNetwork().persist().addTags(TAG));
        mUniqueId = uniqueId;
        mToken = token;
        mId = id;
        mType = type;
        mAction = action;
    }

    /**
     * get Accuniq report
     */
    public static ConnectorJob getAccuniqReport(long uniqueId, String data, String connectorId) {
        return new ConnectorJob(uniqueId, data, connectorId);
    }
    /**
     * Fills only the report fields; mId stays 0 and mType stays null for this action.
     */
    private ConnectorJob(long uniqueId, String data, String connectorId) {
        super(new Params(1000).requireNetwork().persist().addTags(TAG));
        mUniqueId = uniqueId;
        mAction = Action.GET_ACCUNIQ_REPORT;
        mData = data;
        mConnectorId = connectorId;
    }

    /**
     * Disconnect a external connector
     * @param id of connectable
     * @param type of connector
     */
    public static ConnectorJob disconnect(long uniqueId, long id, ConnectorType type) {
        return new ConnectorJob(uniqueId, id, type, null, Action.DISCONNECT);
    }

    /**
     * Set GoogleFit Data
     * @param uniqueId of job
     * @param setDataParams data
     */
    public static ConnectorJob setGoogleFitData(long uniqueId, SetDataParams setDataParams) {
        return new ConnectorJob(uniqueId, setDataParams, Action.SET_GOOGLE_FIT_DATA);
    }

    /**
     * Set HealthConnect Data
     * @param uniqueId of job
     * @param setDataParams data
     */
    public static ConnectorJob setHealthConnectData(long uniqueId, SetDataParams setDataParams) {
        return new ConnectorJob(uniqueId, setDataParams, Action.SET_HEALTH_CONNECT_DATA);
    }

    /**
     * Set data to connector
     * @param uniqueId of job
     */
    private ConnectorJob(long uniqueId, SetDataParams healthDataParams, Action action) {
        super(new Params(1000).requireNetwork().persist().addTags(TAG));
        mUniqueId = uniqueId;
        // The action passed in decides which of the two set-data endpoints receives
        // mSetHealthDataParams.
        mAction = action;
        mSetHealthDataParams = healthDataParams;
    }

    /**
     * Nothing happens on enqueue; all work is done in onRunTreatment.
     */
    @Override
    public void onAdded() {

    }

    @Override
    protected void onRunTreatment() {
        // There is no default branch, and all five Action values are handled; a new Action needs a
        // case here and in onCancel, or the job would run without calling the API or notifying
        // anyone.
        switch (mAction) {
            case CONNECT:
                getWebServicesModule().provideRestApiConnector().addConnector(new RestApiConnector.OnAddConnectorListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode resultCode) {
                        // Any result other than SUCCESS posts a failure event with code -1 and a
                        // null message and does not call treatFailedException.
                        if (resultCode == RestApiBase.ResultCode.SUCCESS) {
                            LOGD(TAG, "Successful to addConnector()");
                            // Notify the ui
                            EventBus.getDefault().post(new ConnectResultEvent(true,
                                mUniqueId, mId, -1, null));
                        } else {
                            LOGE(TAG, "Failed to addConnector()");
                            // Notify the ui
                            EventBus.getDefault().post(new ConnectResultEvent(false,
                                mUniqueId, mId, -1, null));
                        }
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        LOGE(TAG, "Failed to addConnector() " + e.toString(), e);
                        // Only onFailure goes through treatFailedException; the UI event for this
                        // path comes from onCancel.
                        treatFailedException(e);
                    }
                }, mId, mToken);
                break;
            case DISCONNECT:
                // Same pattern as CONNECT, except that the event also echoes mType so subscribers
                // know which connector was removed.
                getWebServicesModule().provideRestApiConnector().removeConnector(new RestApiConnector.OnRemoveConnectorListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode resultCode) {
                        if (resultCode == RestApiBase.ResultCode.SUCCESS) {
                            LOGD(TAG, "Successful to removeConnector()");
                            // Notify the ui
                            EventBus.getDefault().post(new DisconnectResultEvent(true,
                                mUniqueId, mId, mType,-1, null));
                        } else {
                            LOGE(TAG, "Failed to removeConnector()");
                            // Notify the ui
                            EventBus.getDefault().post(new DisconnectResultEvent(false,
                                mUniqueId, mId, mType, -1,null));
                        }
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        LOGE(TAG, "Failed to removeConnector() " + e.toString(), e);
                        treatFailedException(e);
                    }
                }, mId);
                break;
            case SET_GOOGLE_FIT_DATA:
                getWebServicesModule().provideRestApiConnector().setGoogleFitData(new RestApiConnector.OnSetGoogleFitDataListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode resultCode) {
                        if (resultCode == RestApiBase.ResultCode.SUCCESS) {
                            LOGD(TAG, "Successful to setGoogleFitData()");
                            EventBus.getDefault().post(new SetGoogleFitDataEvent(true, mUniqueId, -1, null));
                        } else {
                            LOGE(TAG, "Failed to setGoogleFitData()");
                            EventBus.getDefault().post(new SetGoogleFitDataEvent(false, mUniqueId, -1, null));
                        }
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        LOGE(TAG, "Failed to setGoogleFitData() " + e.toString(), e);
                        treatFailedException(e);
                    }
                }, mSetHealthDataParams);
                break;
            case SET_HEALTH_CONNECT_DATA:
                getWebServicesModule().provideRestApiConnector().setHealthConnectData(new RestApiConnector.OnSetHealthConnectDataListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode resultCode) {
                        if (resultCode == RestApiBase.ResultCode.SUCCESS) {
                            LOGD(TAG, "Successful to setHealthConnectData()");
                            EventBus.getDefault().post(new SetHealthConnectDataEvent(true, mUniqueId, -1, null));
                        } else {
                            LOGE(TAG, "Failed to setHealthConnectData()");
                            EventBus.getDefault().post(new SetHealthConnectDataEvent(false, mUniqueId, -1, null));
                        }
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        LOGE(TAG, "Failed to setHealthConnectData() " + e.toString(), e);
                        treatFailedException(e);
                    }
                }, mSetHealthDataParams);
                break;
            case GET_ACCUNIQ_REPORT:
                getWebServicesModule().provideRestApiConnector().getAccuniqReport(new RestApiConnector.OnGetAccuniqReportListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode resultCode, RawDataParams dataParams) {
                        if (resultCode == RestApiBase.ResultCode.SUCCESS) {
                            LOGD(TAG, "Successful to getAccuniqReport()");
                            // Notify the ui
                            EventBus.getDefault().post(new GetAccuniqReportEvent(true,
                                mUniqueId, dataParams, -1, null));
                        } else {
                            LOGE(TAG, "Failed to getAccuniqReport()");
                            // Notify the ui
                            EventBus.getDefault().post(new GetAccuniqReportEvent(false,
                                mUniqueId, null, -1, null));
                        }
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        LOGE(TAG, "Failed to getAccuniqReport() " + e.toString(), e);
                        treatFailedException(e);
                    }
                }, mData, mConnectorId);
                break;
        }
    }

    @Override
    protected int getRealRetryLimit() {
        // With DEFAULT_RETRY_LIMIT this is 10 for every action.
        return DEFAULT_RETRY_LIMIT;
    }

    @Override
    protected String getOnCancelMessage() {
        // Produces TAG followed by " action=" and the enum name, for example TAG + "
        // action=DISCONNECT".
        return TAG + " action=" + mAction;
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable, int code, String message) {
        // Mirrors onRunTreatment case by case, so every action still ends in exactly one failure
        // event; here code and message come from the cancellation rather than the -1/null used for
        // result-code failures.
        switch (mAction) {
            case CONNECT:
                // Notify the ui
                EventBus.getDefault().post(new ConnectResultEvent(false,
                    mUniqueId, mId, code, message));
                break;
            case DISCONNECT:
                EventBus.getDefault().post(new DisconnectResultEvent(false,
                    mUniqueId, mId, mType, code, message));
                break;
            case SET_GOOGLE_FIT_DATA:
                EventBus.getDefault().post(new SetGoogleFitDataEvent(false,
                    mUniqueId, code, message));
                break;
            case SET_HEALTH_CONNECT_DATA:
                EventBus.getDefault().post(new SetHealthConnectDataEvent(false,
                    mUniqueId, code, message));
                break;
            case GET_ACCUNIQ_REPORT:
                EventBus.getDefault().post(new GetAccuniqReportEvent(false,
                    mUniqueId, null, code, message));
                break;
        }
    }

    /**
     * Connect EventJob
     */
    public class ConnectResultEvent extends EventJob {
        /**
         * mId echoes the connectable id given to connect.
         */
        public long mUniqueId;
        public long mId;
        ConnectResultEvent(boolean success, long uniqueId, long id,
            int code, String message) {
            super(success, code, message);
            mUniqueId = uniqueId;
            mId = id;
        }
    }

    /**
     * Disconnect EventJob
     */
    public class DisconnectResultEvent extends EventJob {
        public long mUniqueId;
        public long mId;
        public ConnectorType mType;
        /**
         * Built with the same mId and mType in both the result path and the cancel path.
         */
        DisconnectResultEvent(boolean success, long uniqueId, long id,
            ConnectorType type, int code, String message) {
            super(success, code, message);
            mUniqueId = uniqueId;
            mId = id;
            mType = type;
        }
    }

    /**
     * SetGoogleFitDataEvent EventJob
     */
    public class SetGoogleFitDataEvent extends EventJob {
        public long mUniqueId;
        SetGoogleFitDataEvent(boolean success, long uniqueId,
            int code, String message) {
            super(success, code, message);
            mUniqueId = uniqueId;
        }
    }

    /**
     * SetHealthConnectDataEvent EventJob
     */
    public class SetHealthConnectDataEvent extends EventJob {
        public long mUniqueId;
        SetHealthConnectDataEvent(boolean success, long uniqueId,
                                  int code, String message) {
            super(success, code, message);
            mUniqueId = uniqueId;
        }
    }

    /**
     * GetAccuniqReportEvent EventJob
     */
    public class GetAccuniqReportEvent extends EventJob {
        public long mUniqueId;
        /**
         * Null whenever success is false.
         */
        public RawDataParams mResponse;

        GetAccuniqReportEvent(boolean success, long uniqueId, RawDataParams response,
            int code, String message) {
            super(success, code, message);
            mUniqueId = uniqueId;
            mResponse = response;
        }
    }

    /**
     * Chosen by the factories only; it selects the branch in both switch statements.
     */
    private enum Action {
        CONNECT,
        DISCONNECT,
        SET_GOOGLE_FIT_DATA,
        SET_HEALTH_CONNECT_DATA,
        GET_ACCUNIQ_REPORT
    }
}
