/*
 * Builds, in code, a frame with an image view stretched to fill it and an indeterminate progress
 * bar centred over it. setImageUrl shows the bar and starts a load through GlideUtils, whose
 * listener hides the bar whether the load succeeds or fails.
 */
package com.nornetia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;

import com.nornetia.ui.util.GlideUtils;

/**
 * One photo of a gallery, fitted in the frame, with a spinner until it is loaded.
 */
public class FramePhotoView extends FrameLayout {

    private AppCompatImageView mImageView;
    private ProgressBar mProgressBar;

    public FramePhotoView(Context context) {
        super(context);
        init(context);
    }

    public FramePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FramePhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mImageView = new AppCompatImageView(context);
        mImageView.setScaleType(AppCompatImageView.ScaleType.FIT_CENTER);
        // Added first so the progress bar, added next, is drawn on top of the image.
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mProgressBar = new ProgressBar(context);
        mProgressBar.setIndeterminate(true);
        addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setImageUrl(String url) {
        // The bar is shown again on each call, so loading a new URL into a reused frame shows the
        // spinner until that load ends.
        mProgressBar.setVisibility(VISIBLE);
        GlideUtils.loadImage(getContext(), url, -1, mImageView, 0, false, false, new GlideUtils.RequestListener() {
            @Override
            public boolean onLoadFailed() {
                mProgressBar.setVisibility(GONE);
                return false;
            }

            @Override
            public boolean onResourceReady() {
                mProgressBar.setVisibility(GONE);
                return false;
            }
        });
    }
}
