/*
 * Fetches partner offer lists, either for one club or across partners with an optional filter, and
 * reports each page to a listener. Both public overloads only decide the URL and then hand off to
 * a private overload. That overload stores the listener, builds the Call, passes it to
 * onAsyncResponse and returns it so the caller can cancel it.
 */
package com.nornetia.network.retrofit;

import android.text.TextUtils;

import com.nornetia.model.StatusError;
import com.nornetia.model.partner.PartnersOffersList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiPartner;
import com.nornetia.network.RestCore;
import com.nornetia.network.error.GenericException;
import com.nornetia.util.NetworkUtils;

import retrofit2.Call;

public class RestApiPartnerRetrofit extends RestApiBaseRetrofit implements RestApiPartner {

    /**
     * Constructor
     */

    public RestApiPartnerRetrofit(RestCore restCore) {
        super(restCore);
    }

    /**
     * RestApiPartner implementation
     */

    private OnGetPartnerOffersListener mOnGetPartnerOffersListener;

    @Override
    public Call getPartnerOffersList(OnGetPartnerOffersListener listener, String pageUrl, long clubId) {
        // The club overload builds clubs/{clubId}/partners/offers only when pageUrl is empty and
        // never applies a filter. A pageUrl that is given is used as is, and clubId is then
        // ignored.
        if (TextUtils.isEmpty(pageUrl)) {
            pageUrl = NetworkUtils.getBaseServerUrl("clubs", clubId, "partners", "offers");
        }
        return getPartnerOffersList(listener, pageUrl);
    }

    @Override
    public Call getPartnerOffersList(OnGetPartnerOffersListener listener, String pageUrl, String filterId) {
        mOnGetPartnerOffersListener = listener;
        if (TextUtils.isEmpty(pageUrl)) {
            pageUrl = NetworkUtils.getBaseServerUrl("partners", "offers");
        }

        // filter_id is appended to any URL here, including one passed in, before the shared
        // request step.
        if (!TextUtils.isEmpty(filterId)) {
            pageUrl = NetworkUtils.formatUrlParameters(pageUrl, "filter_id", filterId);
        }

        return getPartnerOffersList(listener, pageUrl);
    }

    private Call getPartnerOffersList(OnGetPartnerOffersListener listener, String pageUrl) {
        // The listener field is set here for both public overloads. Results are dropped once the
        // returned Call is canceled.
        mOnGetPartnerOffersListener = listener;

        final Call call = mRestCore.getClient().create(RestApiPartnerMapping.class).getPartnersOffersList(pageUrl);

        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<PartnersOffersList>() {
            @Override
            public void onSuccessful(int code, Pagination pagination, PartnersOffersList value) {
                if (call == null || call.isCanceled()) {
                    return;
                }
                mOnGetPartnerOffersListener.onResult(pagination, value);
            }

            @Override
            public void onFailure(int code, StatusError error) {
                if (call == null || call.isCanceled()) {
                    return;
                }
                mOnGetPartnerOffersListener.onFailure(new GenericException(code, error));
            }


            @Override
            public void onFailure(Throwable throwable) {
                if (call == null || call.isCanceled()) {
                    return;
                }
                mOnGetPartnerOffersListener.onFailure(new GenericException(throwable));
            }
        });

        return call;
    }

}
