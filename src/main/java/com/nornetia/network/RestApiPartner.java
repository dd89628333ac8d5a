/*
 * Declares the partner-offer endpoints: two overloads fetch a page of offers from a page URL, one
 * by a long club id and one by a string filter id, and both report through the same listener with
 * a Pagination.
 */
package com.nornetia.network;

import com.nornetia.model.partner.PartnersOffersList;
import com.nornetia.network.error.GenericException;

/**
 * Describes the API service endpoints of partner offers
 */
public interface RestApiPartner extends RestApiBase {

    Object getPartnerOffersList(OnGetPartnerOffersListener listener, String pageUrl, long clubId);

    interface OnGetPartnerOffersListener {
        void onResult(Pagination pagination, PartnersOffersList partnersOffersList);

        void onFailure(GenericException exception);
    }

    Object getPartnerOffersList(OnGetPartnerOffersListener listener, String pageUrl, String filterId);
}

