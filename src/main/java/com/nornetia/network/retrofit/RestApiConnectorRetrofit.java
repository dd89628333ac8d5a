/*
 * Implements the connector calls on top of RestApiConnectorMapping. Each method stores its
 * listener in a field, builds a Call, hands it to a base-class response helper with an anonymous
 * ResponseInterface, and returns the Call so the caller can cancel it. Only getConnectors goes
 * through onAsyncResponse with the client; the other methods use onSyncResponse. The callbacks
 * turn HTTP codes into a ResultCode or wrap failures in GenericException. Because the callbacks
 * read the listener field, a second call to the same method sends the results of an earlier
 * pending call to the newer listener.
 */
package com.nornetia.network.retrofit;

import com.nornetia.model.StatusError;
import com.nornetia.model.connector.ConnectorContext;
import com.nornetia.model.connector.ConnectorsList;
import com.nornetia.model.connector.RawDataParams;
import com.nornetia.model.connector.SetDataParams;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiConnector;
import com.nornetia.network.RestCore;
import com.nornetia.network.error.GenericException;

import retrofit2.Call;

public class RestApiConnectorRetrofit extends RestApiBaseRetrofit implements RestApiConnector {
    /**
     * There is one listener field per operation. Each call of its method overwrites the field, and
     * that call's callbacks read it later.
     */
    private OnGetConnectorsListener mOnGetConnectorsListener;
    private OnAddConnectorListener mOnAddConnectorListener;
    private OnRemoveConnectorListener mOnRemoveConnectorListener;
    private OnSetGoogleFitDataListener mOnSetGoogleFitDataListener;
    private OnSetHealthConnectDataListener mOnSetHealthConnectDataListener;
    private OnGetAccuniqReportListener mOnGetAccuniqReportListener;

    public RestApiConnectorRetrofit(RestCore restCore) {
        super(restCore);
    }

    @Override
    public Call getConnectors(OnGetConnectorsListener listener) {
        mOnGetConnectorsListener = listener;
        // Retrofit's create() builds the interface proxy from the current client each time, and
        // the Call it returns does nothing until it is executed or enqueued.
        final Call<ConnectorsList> call = mRestCore.getClient().create(RestApiConnectorMapping.class).getConnectors();
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<ConnectorsList>() {
            @Override
            public void onSuccessful(int code, Pagination pagination, ConnectorsList connectorList) {
                // The isCanceled test drops any result once the caller has cancelled the returned
                // Call, so the listener is not invoked for abandoned requests.
                if (call != null && !call.isCanceled()) {
                    mOnGetConnectorsListener.onResult(connectorList);
                }
            }

            @Override
            public void onFailure(int code, StatusError error) {
                if (call != null && !call.isCanceled()) {
                    // A server error that came with a StatusError is wrapped together with its
                    // HTTP code, while the Throwable overload below wraps an exception without a
                    // code.
                    mOnGetConnectorsListener.onFailure(new GenericException(code, error));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (call != null && !call.isCanceled()) {
                    mOnGetConnectorsListener.onFailure(new GenericException(throwable));
                }
            }
        });
        return call;
    }

    @Override
    public Call addConnector(OnAddConnectorListener listener, long id, String accessToken) {
        mOnAddConnectorListener = listener;
        // The access token is wrapped in a ConnectorContext body, and the id goes into the path.
        Call<Void> call = mRestCore.getClient().create(RestApiConnectorMapping.class).addConnector(id, new ConnectorContext(accessToken));
        onSyncResponse(call, new ResponseInterface<Void>() {
            @Override
            public void onSuccessful(int code, Pagination pagination, Void mPayload) {
                // Only 200 counts as SUCCESS; any other code that still reaches onSuccessful, such
                // as 201 or 204, is reported as ERROR. These callbacks, like those in
                // removeConnector, do not check isCanceled, so the listener is called even after
                // cancellation.
                mOnAddConnectorListener.onResult(code == 200 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
            }

            @Override
            public void onFailure(int code, StatusError error) {
                mOnAddConnectorListener.onFailure(new GenericException(code, error));
            }

            @Override
            public void onFailure(Throwable throwable) {
                mOnAddConnectorListener.onFailure(new GenericException(throwable));
            }
        });
        return call;
    }

    @Override
    public Call removeConnector(OnRemoveConnectorListener listener, long id) {
        mOnRemoveConnectorListener = listener;
        Call<Void> call = mRestCore.getClient().create(RestApiConnectorMapping.class).removeConnector(id);
        onSyncResponse(call, new ResponseInterface<Void>() {
            @Override
            public void onSuccessful(int code, Pagination pagination, Void mPayload) {
                // Removal expects 204. A 200 reply, for example, reaches onSuccessful but maps to
                // ERROR.
                mOnRemoveConnectorListener.onResult(code == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
            }

            @Override
            public void onFailure(int code, StatusError error) {
                mOnRemoveConnectorListener.onFailure(new GenericException(code, error));
            }

            @Override
            public void onFailure(Throwable throwable) {
                mOnRemoveConnectorListener.onFailure(new GenericException(throwable));
            }
        });
        return call;
    }

    @Override
    public Call setGoogleFitData(OnSetGoogleFitDataListener listener, SetDataParams params) {
        mOnSetGoogleFitDataListener = listener;
        // The caller's SetDataParams are posted unchanged as the body.
        final Call<Void> call = mRestCore.getClient().create(RestApiConnectorMapping.class).setGoogleFitData(params);
        onSyncResponse(call, new ResponseInterface<Void>() {
            @Override
            public void onSuccessful(int code, Pagination pagination, Void mPayload) {
                if (call != null && !call.isCanceled()) {
                    // A 204 reply means SUCCESS, and any other code arriving here gives ERROR.
                    mOnSetGoogleFitDataListener.onResult(code == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
                }
            }

            @Override
            public void onFailure(int code, StatusError error) {
                if (call != null && !call.isCanceled()) {
                    mOnSetGoogleFitDataListener.onFailure(new GenericException(code, error));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (call != null && !call.isCanceled()) {
                    mOnSetGoogleFitDataListener.onFailure(new GenericException(throwable));
                }
            }
        });
        return call;
    }

    @Override
    public Call setHealthConnectData(OnSetHealthConnectDataListener listener, SetDataParams params) {
        mOnSetHealthConnectDataListener = listener;
        // Same flow as setGoogleFitData, but the request is posted to the healthconnect path and
        // reported to its own listener field.
        final Call<Void> call = mRestCore.getClient().create(RestApiConnectorMapping.class).setHealthConnectData(params);
        onSyncResponse(call, new ResponseInterface<Void>() {
            @Override
            public void onSuccessful(int code, Pagination pagination, Void mPayload) {
                if (call != null && !call.isCanceled()) {
                    mOnSetHealthConnectDataListener.onResult(code == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
                }
            }

            @Override
            public void onFailure(int code, StatusError error) {
                if (call != null && !call.isCanceled()) {
                    mOnSetHealthConnectDataListener.onFailure(new GenericException(code, error));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (call != null && !call.isCanceled()) {
                    mOnSetHealthConnectDataListener.onFailure(new GenericException(throwable));
                }
            }
        });
        return call;
    }

    @Override
    public Call getAccuniqReport(OnGetAccuniqReportListener listener, String fromDate, String toDate) {
        mOnGetAccuniqReportListener = listener;
        // fromDate and toDate are sent in a RawDataParams body, and the reply is decoded into the
        // same type.
        final Call<RawDataParams> call = mRestCore.getClient().create(RestApiConnectorMapping.class).getAccuniqReport(new RawDataParams(fromDate, toDate));
        onSyncResponse(call, new ResponseInterface<RawDataParams>() {
            @Override
            public void onSuccessful(int code, Pagination pagination, RawDataParams request) {
                if (call != null && !call.isCanceled()) {
                    // Here the decoded reply is passed along with the code result: with 200 the
                    // listener gets SUCCESS plus the report, and with any other success code it
                    // gets ERROR plus whatever body was decoded.
                    mOnGetAccuniqReportListener.onResult(code == 200 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR, request);
                }
            }

            @Override
            public void onFailure(int code, StatusError error) {
                if (call != null && !call.isCanceled()) {
                    mOnGetAccuniqReportListener.onFailure(new GenericException(code, error));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (call != null && !call.isCanceled()) {
                    mOnGetAccuniqReportListener.onFailure(new GenericException(throwable));
                }
            }
        });
        // The returned Call is the caller's only handle for cancelling. Cancelling it makes the
        // callbacks above skip the listener.
        return call;
    }
}
