/*
 * Lists shop items in a grid of columnsCount columns. A ShopItemPreview gets its own view type and
 * holder showing its picture, name, caption and price. Other items keep the view types and holders
 * of ItemAbstractAdapter. When the adapter is built with ShopItemType.CART, each shop holder also
 * shows quantity buttons, a delete button and a monthly payment switch. Each of these reports the
 * item and its position to the ItemListener, and onClearHolder removes their listeners.
 */
package com.nornetia.ui.adapter.generic;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;

import com.nornetia.R;
import com.nornetia.model.generic.GenericItem;
import com.nornetia.model.shop.ShopItem;
import com.nornetia.model.shop.ShopItemPaymentOptions;
import com.nornetia.model.shop.ShopItemPreview;
import com.nornetia.model.shop.ShopItemType;
import com.nornetia.ui.adapter.BaseRecyclerViewAdapter;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.util.UIUtils;

import java.util.ArrayList;

/**
 * Grid of the shop items. In the cart, each item also shows its quantity with the buttons to
 * change it, a delete button and, when the item can be paid monthly, the monthly payment switch.
 */
public class ItemShopItemAdapter extends ItemAbstractAdapter {

    /**
     * Extends the section listener, so one object can handle shop actions as well as card and
     * section taps.
     */
    public interface ItemListener extends ItemSectionAdapter.ItemSectionListener {

        void onClickPaymentType(boolean isMonthly, GenericItem item, int position);

        void onAddQuantity(GenericItem item, int position);

        void onRemoveQuantity(GenericItem item, int position);

        void onDeleteItem(GenericItem item, int position);
    }

    /**
     * View type given to a ShopItemPreview in place of the base type 0.
     */
    private static final int TYPE_SHOP_ITEM = 10;

    /**
     * Set once at construction; holders show the cart controls only when it is CART.
     */
    private final ShopItemType mShopItemType;

    @SuppressWarnings("unchecked")
    public ItemShopItemAdapter(long uniqueId, ArrayList items, int columnsCount, ShopItemType shopItemType,
                               ItemListener listener, Context context) {
        // The raw ArrayList is passed on unchecked, hence the warning suppression.
        super(uniqueId, items, columnsCount, false, listener, context);
        mShopItemType = shopItemType;
    }

    @Override
    public int getItemViewType(int position) {
        int type = super.getItemViewType(position);
        // Only the base type 0 is overridden. The data index is the adapter position less one when
        // a header view is present; for example, position 3 with a header reads data item 2.
        if (type == 0 && getData().get(position - (hasHeaderView() ? 1 : 0)) instanceof ShopItemPreview) {
            return TYPE_SHOP_ITEM;
        }
        return type;
    }

    @Override
    protected BaseItemGenericRecyclerViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SHOP_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_item_view, parent, false);
            // Each holder learns at creation whether it is in a cart. Since mShopItemType is
            // final, every holder of one adapter gets the same answer.
            return new ShopItemViewHolder(v, mColumnsCount, mShopItemType == ShopItemType.CART);
        }
        return super.onCreateDataItemViewHolder(parent, viewType);
    }

    static class ShopItemViewHolder extends BaseItemGenericRecyclerViewHolder {

        private final boolean mIsCart;
        AppCompatImageView mImageView;
        AppCompatTextView mTitleTextView;
        AppCompatTextView mCaptionTextView;
        AppCompatTextView mPricingTextView;
        AppCompatTextView mInitialPricingTextView;
        View mCartLayout;
        AppCompatTextView mQuantityTextView;
        View mAddButton;
        View mRemoveButton;
        View mDeleteButton;
        SwitchCompat mMonthlySwitch;

        ShopItemViewHolder(@NonNull View v, int columnsCount, boolean isCart) {
            // Shop cards use a ratio of 1.
            super(v, columnsCount, 1F);
            mIsCart = isCart;
            mImageView = v.findViewById(R.id.image);
            mTitleTextView = v.findViewById(R.id.title);
            mCaptionTextView = v.findViewById(R.id.subtitle);
            mPricingTextView = v.findViewById(R.id.pricing);
            mInitialPricingTextView = v.findViewById(R.id.initial_pricing);
            mCartLayout = v.findViewById(R.id.cart_layout);
            mQuantityTextView = v.findViewById(R.id.quantity);
            mAddButton = v.findViewById(R.id.add_button);
            mRemoveButton = v.findViewById(R.id.remove_button);
            mDeleteButton = v.findViewById(R.id.delete_button);
            mMonthlySwitch = v.findViewById(R.id.monthly_switch);
        }

        @Override
        public void onBindDataItemViewHolder(BaseItemGenericRecyclerViewHolder holder, GenericItem item, int position,
                                             boolean isEmbedded, BaseRecyclerViewAdapter.ItemBaseListener listener,
                                             Context context) {
            final ShopItemPreview shopItem = (ShopItemPreview) item;
            // Null when the listener is not an ItemListener; every tap and switch handler below
            // then does nothing or is set to null.
            final ItemListener shopListener = listener instanceof ItemListener ? (ItemListener) listener : null;

            mTitleTextView.setText(shopItem.name);
            mCaptionTextView.setText(shopItem.caption);
            mCaptionTextView.setVisibility(TextUtils.isEmpty(shopItem.caption) ? View.GONE : View.VISIBLE);
            mPricingTextView.setText(shopItem.pricing);
            // The price before discount shows only when it differs
            boolean withInitialPricing = !TextUtils.isEmpty(shopItem.initialPricing) && !shopItem.initialPricing.equals(shopItem.pricing);
            mInitialPricingTextView.setText(shopItem.initialPricing);
            // For example, a pricing equal to the initial pricing hides the initial one, so no
            // price is shown twice.
            mInitialPricingTextView.setVisibility(withInitialPricing ? View.VISIBLE : View.GONE);
            GlideUtils.loadImage(context, UIUtils.getMediumWideImageUrl(shopItem.images), R.drawable.default_background_small, mImageView);

            itemView.setOnClickListener(shopListener != null ? v -> shopListener.onClickItem(item, null, position) : null);

            // The cart row shows only in cart mode and only when the item carries a quantity.
            mCartLayout.setVisibility(mIsCart && shopItem.quantity != null ? View.VISIBLE : View.GONE);
            if (mIsCart && shopItem.quantity != null) {
                mQuantityTextView.setText(String.valueOf(shopItem.getQuantity()));
                // Add stays enabled while one more unit fits under max: with max 5, a value of 4
                // enables it and 5 disables it. Remove checks min the same way: with min 1, a
                // value of 1 disables it.
                mAddButton.setEnabled(shopItem.quantity.max >= shopItem.quantity.value + 1);
                mRemoveButton.setEnabled(shopItem.quantity.min <= shopItem.quantity.value - 1);
                // Each lambda captures the item and position of this binding.
                mAddButton.setOnClickListener(shopListener != null ? v -> shopListener.onAddQuantity(item, position) : null);
                mRemoveButton.setOnClickListener(shopListener != null ? v -> shopListener.onRemoveQuantity(item, position) : null);
                mDeleteButton.setOnClickListener(shopListener != null ? v -> shopListener.onDeleteItem(item, position) : null);

                // Monthly payment is offered for the items paid by recurring payments
                boolean withMonthly = item instanceof ShopItem && shopItem.recurringPayments != null && shopItem.recurringPayments.size() > 0;
                // The switch shows only for a ShopItem, not a bare preview, with a non-empty
                // recurringPayments list.
                mMonthlySwitch.setVisibility(withMonthly ? View.VISIBLE : View.GONE);
                // The old listener is removed before setChecked, so restoring the state of a
                // recycled holder does not report a payment change for this item or the previous
                // one.
                mMonthlySwitch.setOnCheckedChangeListener(null);
                mMonthlySwitch.setChecked(shopItem.paymentOption == ShopItemPaymentOptions.MONTHLY);
                // Only changes made after binding reach onClickPaymentType, with the new checked
                // state.
                mMonthlySwitch.setOnCheckedChangeListener((button, isChecked) -> {
                    if (shopListener != null) {
                        shopListener.onClickPaymentType(isChecked, item, position);
                    }
                });
            }
        }

        @Override
        public void onClearHolder(Context context) {
            // Removes the cart lambdas, which hold the item, position and listener of the last
            // binding.
            super.onClearHolder(context);
            mAddButton.setOnClickListener(null);
            mRemoveButton.setOnClickListener(null);
            mDeleteButton.setOnClickListener(null);
            mMonthlySwitch.setOnCheckedChangeListener(null);
        }
    }
}
