/*
 * Fetches the remote setup, either the general one or a club's, and reports it to a listener. One
 * callback, with a cancellation check in each branch, serves both the blocking and the
 * asynchronous path. The sync flag picks which runner gets the call, and the call is returned for
 * cancelling.
 */
package com.nornetia.network.retrofit;

import com.nornetia.model.StatusError;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiRemoteSetup;
import com.nornetia.network.RestCore;
import com.nornetia.network.error.GenericException;

import retrofit2.Call;

/**
 * Retrofit-backed remote setup endpoint. The listener is stored in a field, so only the most
 * recent caller receives results.
 */
public class RestApiRemoteSetupRetrofit extends RestApiBaseRetrofit implements RestApiRemoteSetup {

    private OnGetRemoteSetupListener mOnGetRemoteSetupListener;

    public RestApiRemoteSetupRetrofit(RestCore restCore) {
        super(restCore);
    }

    @Override
    public Call getRemoteSetup(OnGetRemoteSetupListener listener, long clubId, boolean sync) {
        mOnGetRemoteSetupListener = listener;

        RestApiRemoteSetupMapping restApi = mRestCore.getClient().create(RestApiRemoteSetupMapping.class);
        // Any clubId above zero selects the club endpoint, for example 12 gives clubs/12/setup; 0
        // or a negative id falls back to the general setup.
        final Call<RemoteSetup> call = clubId > 0 ? restApi.getClubRemoteSetup(clubId) : restApi.getRemoteSetup();

        ResponseInterface<RemoteSetup> response = new ResponseInterface<RemoteSetup>() {
            @Override
            public void onSuccessful(int code, Pagination pagination, RemoteSetup value) {
                // Cancellation silences every branch, so a cancelled request never reaches the
                // listener, whichever path ran it.
                if (call.isCanceled()) {
                    return;
                }
                mOnGetRemoteSetupListener.onResult(value);
            }

            @Override
            public void onFailure(int code, StatusError error) {
                if (call.isCanceled()) {
                    return;
                }
                mOnGetRemoteSetupListener.onFailure(new GenericException(code, error));
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (call.isCanceled()) {
                    return;
                }
                mOnGetRemoteSetupListener.onFailure(new GenericException(throwable));
            }
        };

        if (sync) {
            // Only the blocking path registers the call with saveNetworkGetRequest, and it does so
            // before onSyncResponse receives it.
            saveNetworkGetRequest(call);
            onSyncResponse(call, response);
        } else {
            onAsyncResponse(call, mRestCore.getClient(), response);
        }
        return call;
    }
}
