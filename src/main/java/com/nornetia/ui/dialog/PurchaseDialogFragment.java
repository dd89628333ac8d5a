/*
 * Shows a dialog explaining that a content is locked, with a subscription button, a buy button and
 * a cancel button. The Builder writes the title, description, type, purchase, premium flag and
 * author into the fragment, and onCreateView reads them once to choose which buttons are visible.
 * The listener is held by BaseDialogFragment and read back here cast to this class's interface.
 * Each button calls its method when a listener is set and then dismisses the dialog.
 */
package com.nornetia.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import com.nornetia.R;
import com.nornetia.model.Author;
import com.nornetia.model.purchase.Purchase;

/**
 * Tells that a content (or a feature) is locked and how to unlock it: with a subscription when
 * the content is premium, and by buying it alone when it has a purchase.
 */
public class PurchaseDialogFragment extends BaseDialogFragment {

    /**
     * Kind of the locked content.
     */
    public enum Type {
        FEATURE,
        EXERCISE,
        RECIPE,
        PROGRAM,
        WORKOUT
    }

    public interface OnActionDialogSelectedListener extends BaseDialogFragment.OnBaseActionDialogSelectedListener {
        void onSubscriptionClick();

        void onInAppClick();
    }

    private String mTitleText;
    private String mDescriptionText;
    /**
     * Defaults to FEATURE, which always shows the subscription button, so a dialog built without
     * setType offers the subscription.
     */
    private Type mType = Type.FEATURE;
    private Purchase mPurchase;
    private boolean mIsPremium = false;
    private Author mAuthor;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_purchase, container);

        AppCompatTextView titleTextView = view.findViewById(R.id.title);
        AppCompatTextView descriptionTextView = view.findViewById(R.id.description);
        AppCompatTextView authorTextView = view.findViewById(R.id.subtitle);
        AppCompatTextView subscriptionButton = view.findViewById(R.id.positive_button);
        AppCompatTextView inAppButton = view.findViewById(R.id.in_app_button);
        AppCompatTextView negativeButton = view.findViewById(R.id.negative_button);

        titleTextView.setText(mTitleText);
        descriptionTextView.setText(mDescriptionText);
        // The description is hidden when null or empty, while the title is set as given.
        descriptionTextView.setVisibility(TextUtils.isEmpty(mDescriptionText) ? View.GONE : View.VISIBLE);

        String authorName = mAuthor != null ? mAuthor.getAuthorFullName() : null;
        authorTextView.setText(authorName);
        authorTextView.setVisibility(TextUtils.isEmpty(authorName) ? View.GONE : View.VISIBLE);

        // A feature is unlocked by the subscription only
        boolean withSubscription = mIsPremium || mType == Type.FEATURE;
        subscriptionButton.setText(getString(R.string.unlock_with_premium));
        subscriptionButton.setVisibility(withSubscription ? View.VISIBLE : View.GONE);
        subscriptionButton.setOnClickListener(v -> {
            if (getListener() != null) {
                getListener().onSubscriptionClick();
            }
            dismiss();
        });

        // The buy button needs a purchase that is not yet purchased and has a sku or a url. This
        // check is independent of the subscription button, so both, either or neither can show.
        boolean withInApp = mPurchase != null && !mPurchase.isPurchased && (!TextUtils.isEmpty(mPurchase.sku) || !TextUtils.isEmpty(mPurchase.url));
        // The text is set even when the button will be hidden, which is why both branches guard
        // against a null purchase.
        inAppButton.setText(mPurchase != null && !TextUtils.isEmpty(mPurchase.urlTitle) ? mPurchase.urlTitle
                : getString(R.string.buy_for_price, mPurchase != null && mPurchase.price != null ? mPurchase.price : ""));
        inAppButton.setVisibility(withInApp ? View.VISIBLE : View.GONE);
        inAppButton.setOnClickListener(v -> {
            if (getListener() != null) {
                getListener().onInAppClick();
            }
            dismiss();
        });

        // Cancel also reaches the listener, through onCancelClick from the base interface, before
        // dismissing.
        negativeButton.setText(getString(R.string.cancel));
        negativeButton.setOnClickListener(v -> {
            if (getListener() != null) {
                getListener().onCancelClick();
            }
            dismiss();
        });

        return view;
    }

    /**
     * Narrows the listener field of the base class to this class's interface for the button
     * callbacks. A listener of another type would throw ClassCastException here.
     */
    @Override
    protected OnActionDialogSelectedListener getListener() {
        return (OnActionDialogSelectedListener) mListener;
    }

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public static class Builder extends BaseDialogFragment.Builder {

        public Builder(FragmentActivity activity) {
            super(activity);

            // An activity that implements the interface becomes the default listener;
            // setOnActionDialogSelectedListener can replace it.
            if (activity instanceof OnActionDialogSelectedListener) {
                getDialog().setOnActionDialogSelectedListener((OnActionDialogSelectedListener) activity);
            }
        }

        @Override
        protected PurchaseDialogFragment getDialog() {
            return (PurchaseDialogFragment) mDialog;
        }

        @Override
        protected PurchaseDialogFragment createDialogInstance() {
            return new PurchaseDialogFragment();
        }

        /**
         * Only narrows the return type of the parent's create.
         */
        @Override
        public PurchaseDialogFragment create() {
            return (PurchaseDialogFragment) super.create();
        }

        public Builder setTitle(String title) {
            getDialog().mTitleText = title;
            return this;
        }

        public Builder setDescription(String description) {
            getDialog().mDescriptionText = description;
            return this;
        }

        /**
         * Variant without an author. It passes null, which hides the author line.
         */
        public Builder setType(Type type, Purchase purchase, boolean isPremium) {
            return setType(type, purchase, isPremium, null);
        }

        public Builder setType(Type type, Purchase purchase, boolean isPremium, Author author) {
            getDialog().mType = type;
            getDialog().mPurchase = purchase;
            getDialog().mIsPremium = isPremium;
            getDialog().mAuthor = author;
            return this;
        }

        public Builder setOnActionDialogSelectedListener(OnActionDialogSelectedListener listener) {
            getDialog().setOnActionDialogSelectedListener(listener);
            return this;
        }
    }
}
