/*
 * The subscription travels in the arguments as a marshalled byte array and is unmarshalled in
 * onCreate; without one, the screen is emptied. The four information rows get their summaries.
 * Then the three action rows get click listeners that hand the subscription's id, name or sku to
 * the settings listener. Finally, the action rows that do not apply are removed, based on whether
 * the subscription is active, cancellable and paid through the store.
 */
package com.nornetia.ui.settings;

import android.os.Bundle;
import android.text.TextUtils;

import com.nornetia.R;
import com.nornetia.model.user.Subscription;
import com.nornetia.util.ParcelableUtils;

/**
 * One subscription of the user: its name, price, state and payment method, with the actions the
 * payment method allows (cancel, renew, or manage it in Google Play).
 */
public class SubscriptionPreferenceFragment extends BasePreferenceFragment {

    public static final String NAME = "SubscriptionPreferenceFragment";

    private static final String BUNDLE_KEY_SUBSCRIPTION = "subscription";

    private Subscription mSubscription;

    public static SubscriptionPreferenceFragment newInstance(Subscription subscription) {
        SubscriptionPreferenceFragment fragment = new SubscriptionPreferenceFragment();
        Bundle bundle = new Bundle();
        // A null subscription leaves the key out, and onCreate then shows no rows.
        if (subscription != null) {
            bundle.putByteArray(BUNDLE_KEY_SUBSCRIPTION, ParcelableUtils.marshall(subscription));
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getPreferenceLayout() {
        return R.xml.preferences_subscription;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.setting_subscription_title));

        if (getArguments() != null && getArguments().containsKey(BUNDLE_KEY_SUBSCRIPTION)) {
            mSubscription = ParcelableUtils.unmarshall(getArguments().getByteArray(BUNDLE_KEY_SUBSCRIPTION), Subscription.CREATOR);
        }
        if (mSubscription == null) {
            // Every row is removed, and the return skips the listeners, which would otherwise
            // dereference the null subscription.
            getPreferenceScreen().removeAll();
            return;
        }

        findPreference("pref_key_subscription_name").setSummary(mSubscription.name);
        findPreference("pref_key_subscription_amount").setSummary(mSubscription.amount);
        findPreference("pref_key_subscription_status").setSummary(getString(mSubscription.isActive()
                ? R.string.setting_subscription_active : R.string.setting_subscription_inactive));
        findPreference("pref_key_subscription_payment").setSummary(mSubscription.paymentMethodTypeToString());

        // True for a valid payment method that is not a web one. It decides the action rows below;
        // for example, an active, cancellable store subscription with a sku keeps only the manage
        // row.
        boolean googlePlay = mSubscription.isValidPaymentMethod() && !mSubscription.isWebPaymentMethod();

        findPreference("pref_key_subscription_cancel").setOnPreferenceClickListener(preference -> {
            if (getSettingsListener() != null) {
                getSettingsListener().cancelSubscription(mSubscription.id, mSubscription.name);
            }
            return false;
        });
        findPreference("pref_key_subscription_renew").setOnPreferenceClickListener(preference -> {
            if (getSettingsListener() != null) {
                getSettingsListener().renewSubscription(mSubscription.id, mSubscription.sku);
            }
            return false;
        });
        findPreference("pref_key_subscription_manage").setOnPreferenceClickListener(preference -> {
            if (getSettingsListener() != null) {
                getSettingsListener().openGooglePlaySubscriptions(mSubscription.sku);
            }
            return false;
        });

        // Only the actions the subscription allows are offered.
        if (!mSubscription.isActive() || !mSubscription.canCancel || googlePlay) {
            // Cancel stays only for an active, cancellable subscription that is not paid through
            // the store.
            getPreferenceScreen().removePreference(findPreference("pref_key_subscription_cancel"));
        }
        if (mSubscription.isActive() || googlePlay) {
            // Renew stays only for an inactive subscription that is not paid through the store;
            // for example, an expired web subscription shows renew but not cancel.
            getPreferenceScreen().removePreference(findPreference("pref_key_subscription_renew"));
        }
        if (!googlePlay || TextUtils.isEmpty(mSubscription.sku)) {
            // Manage needs both a store payment and a non-empty sku, because the sku is what its
            // listener hands on.
            getPreferenceScreen().removePreference(findPreference("pref_key_subscription_manage"));
        }
    }
}
