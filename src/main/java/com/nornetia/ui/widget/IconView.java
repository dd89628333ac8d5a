package com.nornetia.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

/**
 * Image view for the app's icons, whose fill colour can be changed.
 */
public class IconView extends AppCompatImageView {

    public IconView(Context context) {
        super(context);
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Paints the icon in the given colour.
     */
    public void setFillColor(int color) {
        // The tint belongs to the view, so images set later are painted in it too until it
        // changes.
        ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(color));
    }

    /**
     * Shows the icon painted in the colour resource.
     */
    public void setImageResource(@DrawableRes int drawableResId, @ColorRes int colorResId) {
        setImageResource(drawableResId);
        // The colour resource is resolved against this view's context.
        setFillColor(ContextCompat.getColor(getContext(), colorResId));
    }
}
