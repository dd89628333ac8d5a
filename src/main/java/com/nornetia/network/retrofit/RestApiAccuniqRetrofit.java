/*
 * Runs the QR-code GET asynchronously through the shared Retrofit client and forwards the outcome
 * to a listener. HTTP and transport failures are wrapped in GenericException. The returned Call
 * lets the caller cancel, and a cancelled call delivers nothing.
 */
package com.nornetia.network.retrofit;

import com.nornetia.model.StatusError;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiAccuniq;
import com.nornetia.network.RestCore;
import com.nornetia.network.error.GenericException;

import retrofit2.Call;

public class RestApiAccuniqRetrofit extends RestApiBaseRetrofit implements RestApiAccuniq {

    private OnGetDataFromQRCodeListener mOnGetDataFromQRCodeListener;

    public RestApiAccuniqRetrofit(RestCore pRestCore) {
        super(pRestCore);
    }

    @Override
    public Call getDataFromQRCode(OnGetDataFromQRCodeListener l, String url) {
        // Kept in a field rather than captured, so a newer request replaces it; callbacks from an
        // older call still in flight then reach the newer listener.
        mOnGetDataFromQRCodeListener = l;

        final Call<String> call = mRestCore.getClient().create(RestApiAccuniqMapping.class).getDataFromQRCode(url);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<String>() {
            @Override
            public void onSuccessful(int statusCode, Pagination pagination, String data) {
                // The isCanceled() check drops results that arrive after the caller cancelled the
                // returned Call.
                if (call != null && !call.isCanceled()) mOnGetDataFromQRCodeListener.onResult(data);
            }

            @Override
            public void onFailure(int pStatusCode, StatusError statusError) {
                if (call != null && !call.isCanceled()) mOnGetDataFromQRCodeListener.onFailure(new GenericException(pStatusCode, statusError));
            }

            @Override
            public void onFailure(Throwable pThrowable) {
                if (call != null && !call.isCanceled()) mOnGetDataFromQRCodeListener.onFailure(new GenericException(pThrowable));
            }

        });
        return call;
    }

}
