/*
 * Declares the connector calls: listing connectors, adding one with an access token, removing one
 * by id, pushing data from Google Fit or Health Connect, and reading an Accuniq report over a date
 * range. Every listener pairs onResult with onFailure(GenericException).
 */
package com.nornetia.network;

import com.nornetia.model.connector.ConnectorsList;
import com.nornetia.model.connector.RawDataParams;
import com.nornetia.model.connector.SetDataParams;
import com.nornetia.network.error.GenericException;

/**
 * Describes the API service endpoints of the connectors that bring outside data (devices, health services) to the user
 */
public interface RestApiConnector extends RestApiBase {

    Object getConnectors(OnGetConnectorsListener listener);

    interface OnGetConnectorsListener {
        void onResult(ConnectorsList object);

        void onFailure(GenericException exception);
    }

    /**
     * Adding needs the connector id and an access token, while removing needs only the id; both
     * answer with a ResultCode.
     */
    Object addConnector(OnAddConnectorListener listener, long id, String accessToken);

    interface OnAddConnectorListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    Object removeConnector(OnRemoveConnectorListener listener, long id);

    interface OnRemoveConnectorListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    /**
     * The Google Fit and Health Connect uploads take the same SetDataParams type but have separate
     * listeners.
     */
    Object setGoogleFitData(OnSetGoogleFitDataListener listener, SetDataParams params);

    interface OnSetGoogleFitDataListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    Object setHealthConnectData(OnSetHealthConnectDataListener listener, SetDataParams params);

    interface OnSetHealthConnectDataListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    /**
     * Takes the date range as two strings; the listener gets a ResultCode together with the raw
     * data parameters.
     */
    Object getAccuniqReport(OnGetAccuniqReportListener listener, String fromDate, String toDate);

    interface OnGetAccuniqReportListener {
        void onResult(ResultCode resultCode, RawDataParams dataParams);

        void onFailure(GenericException exception);
    }
}

