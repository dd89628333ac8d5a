package com.nornetia.ui.premium;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.billingclient.api.SkuDetails;
import com.nornetia.R;
import com.nornetia.model.user.Subscription;
import com.nornetia.model.user.User;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.util.AnalyticsManager;
import com.nornetia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen selling the premium subscriptions offered to the user: each offer with its description
 * and its store price, bought through the store's billing. The screen closes once a purchase is
 * confirmed by the server.
 */
public class PremiumFragment extends BaseFragment {

    private static final String TAG = LogUtils.makeLogTag(PremiumFragment.class);
    public static final String NAME = "PremiumFragment";

    private static final String BUNDLE_KEY_SOURCE_ID = "source_id";

    private ViewGroup mOffersLayout;
    private AppCompatTextView mNoOfferTextView;
    private final List<Subscription> mOffers = new ArrayList<>();

    /**
     * @param sourceId the content whose access led here, -1 for none
     */
    public static Bundle createBundle(long sourceId) {
        Bundle bundle = new Bundle();
        bundle.putLong(BUNDLE_KEY_SOURCE_ID, sourceId);
        return bundle;
    }

    public static PremiumFragment newInstance(Bundle bundle) {
        PremiumFragment fragment = new PremiumFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_premium;
    }

    @Override
    protected boolean isBillingEnable() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mOffersLayout = view.findViewById(R.id.premium_offers);
        mNoOfferTextView = view.findViewById(R.id.premium_no_offer);

        AnalyticsManager.sendEvent("premium", "show", Long.toString(getArguments().getLong(BUNDLE_KEY_SOURCE_ID, -1L)));

        User user = User.getLoggedUser();
        if (user != null && user.getSubscriptions() != null) {
            for (Subscription subscription : user.getSubscriptions()) {
                if (!TextUtils.isEmpty(subscription.sku)) {
                    mOffers.add(subscription);
                }
            }
        }
        refreshOffers(null);
    }

    /**
     * Once the store is reachable, the prices of the offers are asked for.
     */
    @Override
    protected void onBillingClientSetupFinished(boolean isSuccessful, int resultCode) {
        if (isSuccessful && mBillingManager != null && !mOffers.isEmpty()) {
            ArrayList<String> skus = new ArrayList<>();
            for (Subscription offer : mOffers) {
                skus.add(offer.sku);
            }
            mBillingManager.getSkuDetails(skus);
        }
    }

    @Override
    protected void onGetSkuDetails(List<SkuDetails> skuDetailsList) {
        refreshOffers(skuDetailsList);
    }

    @Override
    protected void onPurchaseSuccessful(String skuId) {
        exit();
    }

    @Override
    protected void showBillingUserCanceledMessage() {
        showTipMessage(getString(R.string.premium_purchase_canceled));
    }

    private void refreshOffers(List<SkuDetails> skuDetailsList) {
        mOffersLayout.removeAllViews();
        mNoOfferTextView.setVisibility(mOffers.isEmpty() ? View.VISIBLE : View.GONE);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final Subscription offer : mOffers) {
            View row = inflater.inflate(R.layout.item_premium_offer_view, mOffersLayout, false);
            ((AppCompatTextView) row.findViewById(R.id.premium_offer_name)).setText(offer.name);
            ((AppCompatTextView) row.findViewById(R.id.premium_offer_description)).setText(offer.description);
            String price = offer.amount;
            if (skuDetailsList != null) {
                for (SkuDetails details : skuDetailsList) {
                    if (TextUtils.equals(details.getSku(), offer.sku)) {
                        price = details.getPrice();
                        break;
                    }
                }
            }
            ((AppCompatTextView) row.findViewById(R.id.premium_offer_price)).setText(price);
            AppCompatTextView buyButton = row.findViewById(R.id.premium_offer_button);
            buyButton.setText(!TextUtils.isEmpty(offer.button) ? offer.button : getString(R.string.premium_subscribe));
            buyButton.setOnClickListener(v -> {
                if (mMultiClicksFilter.isClickEnable() && mBillingManager != null) {
                    mBillingManager.purchaseSubscription(offer.sku, null);
                }
            });
            mOffersLayout.addView(row);
        }
    }
}
