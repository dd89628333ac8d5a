package com.nornetia.ui.partner;

import android.os.Bundle;
import android.text.TextUtils;

import com.nornetia.model.generic.GenericItem;
import com.nornetia.model.partner.PartnerOfferPreview;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.generic.GenericItemsListFragment;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.UIUtils;

/**
 * List of the partner offers available to the user (or of the offers behind a section's URL),
 * shown as generic items; an offer opens its details.
 */
public class PartnerOffersListFragment extends GenericItemsListFragment {

    public static final String NAME = "PartnerOffersListFragment";

    /**
     * All the partner offers of the user's clubs.
     */
    public static Bundle createBundle() {
        return createBundle(NetworkUtils.getBaseServerUrl("partners", "offers"));
    }

    /**
     * The offers behind the given URL; all offers when it is empty.
     */
    public static Bundle createBundle(String url) {
        return GenericItemsListFragment.createBundle(TextUtils.isEmpty(url) ? NetworkUtils.getBaseServerUrl("partners", "offers") : url);
    }

    public static PartnerOffersListFragment newInstance(Bundle bundle) {
        PartnerOffersListFragment fragment = new PartnerOffersListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected boolean extendClickItem(GenericItem item, Object parameter, int index) {
        if (item instanceof PartnerOfferPreview) {
            // onClickItem has already let this click through its filter.
            UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.PARTNER_OFFER,
                    PartnerForm.createBundle((PartnerOfferPreview) item)));
            return true;
        }
        return false;
    }
}
