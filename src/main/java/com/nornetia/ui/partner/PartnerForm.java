package com.nornetia.ui.partner;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.partner.PartnerOfferPreview;
import com.nornetia.ui.widget.form.ContentFormFragment;
import com.nornetia.ui.widget.slice.SliceText;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.UIUtils;

/**
 * Details of a partner offer: its pictures, name, discount, description and partner, with a
 * button opening the offer's page when it has one.
 */
public class PartnerForm extends ContentFormFragment {

    private static final String TAG = LogUtils.makeLogTag(PartnerForm.class);
    public static final String NAME = "PartnerForm";

    private static final String BUNDLE_KEY_PARTNER_OFFER = "partner_offer";

    private AppCompatTextView mTitleTextView;
    private SliceText mDiscountView;
    private SliceText mDescriptionView;
    private SliceText mPartnerView;

    private PartnerOfferPreview mPartnerOffer;

    public static Bundle createBundle(PartnerOfferPreview partnerOffer) {
        Bundle bundle = new Bundle();
        bundle.putByteArray(BUNDLE_KEY_PARTNER_OFFER, ParcelableUtils.marshall(partnerOffer));
        return bundle;
    }

    public static PartnerForm newInstance(Bundle bundle) {
        PartnerForm fragment = new PartnerForm();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getChildFormLayoutResource() {
        return R.layout.partner_form;
    }

    @Override
    protected void bindChildForm(View view) {
        super.bindChildForm(view);
        mTitleTextView = view.findViewById(R.id.title);
        mDiscountView = view.findViewById(R.id.discount);
        mDescriptionView = view.findViewById(R.id.description);
        mPartnerView = view.findViewById(R.id.partner);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mPartnerOffer = ParcelableUtils.unmarshall(getArguments().getByteArray(BUNDLE_KEY_PARTNER_OFFER), PartnerOfferPreview.CREATOR);
        super.onViewCreated(view, savedInstanceState);

        mDiscountView.setTitle(getString(R.string.partner_offer_discount));
        mDescriptionView.setTitle(getString(R.string.description));
        mPartnerView.setTitle(getString(R.string.partner_offer_partner));
        startDataLoading();
    }

    @Override
    protected void startDataLoading() {
        setTitle(mPartnerOffer.name);
        mTitleTextView.setText(mPartnerOffer.name);
        setSlice(mDiscountView, mPartnerOffer.discount);
        setSlice(mDescriptionView, mPartnerOffer.description);
        setSlice(mPartnerView, (mPartnerOffer.partner != null) ? mPartnerOffer.partner.getAuthorFullName() : null);
        setImages(UIUtils.getLargeWideImageUrl(mPartnerOffer.images));
        setBottomBarButtons();
        adviseDataTreatment(true);
    }

    private void setSlice(SliceText slice, String info) {
        slice.setInfo(info);
        slice.setVisibility(TextUtils.isEmpty(info) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void setBottomBarButtons() {
        clearBottomBarButtons();
        if (!TextUtils.isEmpty(mPartnerOffer.url)) {
            setBottomBarButton(R.id.bottom_bar_generic_button, getString(R.string.partner_offer_open), v -> {
                if (mMultiClicksFilter.isClickEnable()) {
                    HelpUtils.openUrl(this, mPartnerOffer.url);
                }
            });
        }
        refreshBottomBarVisibility();
    }
}
