package com.nornetia.model.partner;

import com.nornetia.model.DataList;

/**
 * PartnerOfferPreview implementation of {@code DataList}.
 */
public class PartnersOffersList extends DataList<PartnerOfferPreview> {
}
