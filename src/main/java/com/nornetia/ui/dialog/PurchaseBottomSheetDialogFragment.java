/*
 * Shows a bottom sheet offering the ways to pay for a locked content. The Builder stores its
 * settings on the fragment before display, and onCreateView reads them once to decide which
 * buttons are visible and what they say. The credits option and the one-shot purchase exclude each
 * other, with credits winning when enabled. The subscription button depends only on the premium
 * and need-subscription flags. Each button calls its listener method when a listener is set and
 * then dismisses the sheet, and the Builder's create shows the sheet through
 * BaseDialogFragment.show under this class's log tag.
 */
package com.nornetia.ui.dialog;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.nornetia.R;
import com.nornetia.model.Author;
import com.nornetia.model.purchase.Purchase;
import com.nornetia.model.user.User;
import com.nornetia.util.LogUtils;

/**
 * Bottom sheet of the ways to get a paying content: buy it alone, pay it with club credits (and
 * reload them), or take the subscription that includes it. Only the ways the content offers are
 * shown.
 */
public class PurchaseBottomSheetDialogFragment extends BottomSheetDialogFragment {

    /**
     * Also serves as the fragment tag passed to BaseDialogFragment.show in create.
     */
    private static final String TAG = LogUtils.makeLogTag(PurchaseBottomSheetDialogFragment.class);

    public interface OnActionDialogSelectedListener {
        void onBuyOnOneShot();

        void onBuyWithCredits();

        void onReloadCredits(String url);

        void onBuyWithPremium();
    }

    /**
     * Source of the price texts and of which purchase option appears. When it is null, both the
     * one-shot and the credits buttons stay hidden.
     */
    private Purchase mPurchase;
    private boolean mIsPremium;
    private Author mAuthor;
    private boolean mNeedSubscription;
    private String mSubscriptionsCaption;
    private String mSubscriptionsInfo;
    private String mSubscriptionsTitle;
    private OnActionDialogSelectedListener mListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_purchase_bottom_sheet, container, false);

        AppCompatTextView titleTextView = view.findViewById(R.id.title);
        AppCompatTextView indicationTextView = view.findViewById(R.id.description);
        AppCompatTextView oneShotButton = view.findViewById(R.id.one_shot_button);
        AppCompatTextView originalPriceTextView = view.findViewById(R.id.original_price);
        AppCompatTextView creditsButton = view.findViewById(R.id.credits_button);
        AppCompatTextView reloadCreditsButton = view.findViewById(R.id.reload_credits_button);
        AppCompatTextView premiumButton = view.findViewById(R.id.premium_button);
        AppCompatTextView premiumInfoTextView = view.findViewById(R.id.info_message);

        // The title shows the author's full name and is hidden when that name is null or empty.
        String authorName = mAuthor != null ? mAuthor.getAuthorFullName() : null;
        titleTextView.setText(authorName);
        titleTextView.setVisibility(TextUtils.isEmpty(authorName) ? View.GONE : View.VISIBLE);

        String indication = mPurchase != null ? mPurchase.indication : null;
        indicationTextView.setText(indication);
        indicationTextView.setVisibility(TextUtils.isEmpty(indication) ? View.GONE : View.VISIBLE);

        // Credits take precedence: when credits are enabled, the one-shot button is hidden even if
        // a sku or a url exists.
        boolean withCredits = mPurchase != null && mPurchase.isCreditsEnabled();
        // A one-shot offer needs a store sku or a url, and either one is enough. Example: credits
        // disabled, sku empty and url set give withOneShot true.
        boolean withOneShot = mPurchase != null && !withCredits && (!TextUtils.isEmpty(mPurchase.sku) || !TextUtils.isEmpty(mPurchase.url));

        // Buy alone
        oneShotButton.setVisibility(withOneShot ? View.VISIBLE : View.GONE);
        // Hidden by default. It is shown below only for a one-shot offer that has an original
        // price, so it never appears beside the credits option or when there is no offer.
        originalPriceTextView.setVisibility(View.GONE);
        if (withOneShot) {
            // A url title, when set, replaces the price text. A null price is formatted as an
            // empty string rather than "null".
            oneShotButton.setText(!TextUtils.isEmpty(mPurchase.urlTitle) ? mPurchase.urlTitle
                    : getString(R.string.buy_for_price, mPurchase.price != null ? mPurchase.price : ""));
            oneShotButton.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onBuyOnOneShot();
                }
                dismiss();
            });

            if (!TextUtils.isEmpty(mPurchase.originalPrice)) {
                originalPriceTextView.setText(mPurchase.originalPrice);
                // Adds the strike-through flag to the existing paint flags, so the original price
                // reads as crossed out next to the current one.
                originalPriceTextView.setPaintFlags(originalPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                originalPriceTextView.setVisibility(View.VISIBLE);
            }
        }

        // Pay with credits; they are reloaded in the user's shop
        creditsButton.setVisibility(withCredits ? View.VISIBLE : View.GONE);
        // The reload url comes from the logged-in user's shop link, and only when isValidEShopLink
        // accepts it. With no logged-in user the url is null and the reload button stays hidden.
        final String reloadUrl = User.getLoggedUser() != null && User.getLoggedUser().isValidEShopLink() ? User.getLoggedUser().eshopLink : null;
        reloadCreditsButton.setVisibility(withCredits && !TextUtils.isEmpty(reloadUrl) ? View.VISIBLE : View.GONE);
        if (withCredits) {
            // This branch dereferences mPurchase.credits, so it expects credits to be non-null
            // whenever credits are enabled.
            creditsButton.setText(getString(R.string.buy_with_credits, mPurchase.credits.price != null ? mPurchase.credits.price : ""));
            creditsButton.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onBuyWithCredits();
                }
                dismiss();
            });

            reloadCreditsButton.setText(getString(R.string.buy_credits));
            reloadCreditsButton.setOnClickListener(v -> {
                if (mListener != null) {
                    // Passes the url captured when the view was built, not one read at click time.
                    mListener.onReloadCredits(reloadUrl);
                }
                dismiss();
            });
        }

        // Subscription
        boolean withPremium = mIsPremium || mNeedSubscription;
        premiumButton.setVisibility(withPremium ? View.VISIBLE : View.GONE);
        premiumInfoTextView.setVisibility(withPremium && !TextUtils.isEmpty(mSubscriptionsInfo) ? View.VISIBLE : View.GONE);
        if (withPremium) {
            // The caption falls back from the caption to the title and then to the default unlock
            // text, skipping each one that is null or empty.
            String caption = !TextUtils.isEmpty(mSubscriptionsCaption) ? mSubscriptionsCaption
                    : (!TextUtils.isEmpty(mSubscriptionsTitle) ? mSubscriptionsTitle : getString(R.string.unlock_with_premium));
            premiumButton.setText(caption);
            premiumInfoTextView.setText(mSubscriptionsInfo);
            premiumButton.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onBuyWithPremium();
                }
                dismiss();
            });
        }

        return view;
    }

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public static class Builder {
        private final FragmentActivity mActivity;
        /**
         * Created once per builder. Every setter writes into this instance, and create shows this
         * same instance.
         */
        private final PurchaseBottomSheetDialogFragment mDialog;

        public Builder(FragmentActivity activity) {
            mActivity = activity;
            mDialog = new PurchaseBottomSheetDialogFragment();

            // An activity that implements the listener becomes the default listener.
            // setOnActionDialogSelectedListener replaces it, even with null.
            if (activity instanceof OnActionDialogSelectedListener) {
                mDialog.mListener = (OnActionDialogSelectedListener) activity;
            }
        }

        public Builder setPurchase(Purchase purchase, boolean isPremium, Author author, boolean needSubscription,
                                   String subscriptionsCaption, String subscriptionsInfo, String subscriptionsTitle) {
            mDialog.mPurchase = purchase;
            mDialog.mIsPremium = isPremium;
            mDialog.mAuthor = author;
            mDialog.mNeedSubscription = needSubscription;
            mDialog.mSubscriptionsCaption = subscriptionsCaption;
            mDialog.mSubscriptionsInfo = subscriptionsInfo;
            mDialog.mSubscriptionsTitle = subscriptionsTitle;
            return this;
        }

        public Builder setOnActionDialogSelectedListener(OnActionDialogSelectedListener listener) {
            mDialog.mListener = listener;
            return this;
        }

        /**
         * Shows the sheet and returns it.
         */
        public PurchaseBottomSheetDialogFragment create() {
            BaseDialogFragment.show(mActivity, mDialog, TAG);
            return mDialog;
        }
    }
}
