package com.nornetia.ui.widget.slice;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.util.CompatUtils;

/**
 * Slice telling that a content needs a subscription, with the subscriptions giving access to it.
 * It shows only for the contents that need one.
 */
public class SlicePremium extends SliceView {

    private final AppCompatTextView mInfoTextView;

    public SlicePremium(Context context) {
        this(context, null);
    }

    public SlicePremium(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInfoTextView = findViewById(R.id.slice_info);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.slice_premium_view;
    }

    public void setContent(boolean needSubscription, String title, String subscriptionsInfo) {
        setTitle(title);
        // The info is read as HTML. Empty info clears the text and hides its view.
        mInfoTextView.setText(!TextUtils.isEmpty(subscriptionsInfo) ? CompatUtils.fromHtml(subscriptionsInfo) : null);
        mInfoTextView.setVisibility(TextUtils.isEmpty(subscriptionsInfo) ? View.GONE : View.VISIBLE);
        // Only needSubscription decides whether the slice shows. The title and info are set either
        // way.
        setVisibility(needSubscription ? View.VISIBLE : View.GONE);
    }
}
