/*
 * Keeps an expanded flag for one container and turns it into the container's visibility and
 * height, the visibility of two icons and the activated state of an action button. setup must be
 * called first, because until then mContainer is null and expand and collapse return at once.
 * Animated changes run a ValueAnimator over the layout height, and each new change cancels the
 * running animation before it starts.
 */
package com.nornetia.ui.widget.animation;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.nornetia.ui.widget.IconView;

/**
 * Expands and collapses a container, animating its height, and swaps the "less" and "more" icons
 * to match. A tap on the click target toggles it.
 */
public class CollapseExpandAnimationWrapper {

    private static final long DURATION = 200;

    private IconView mExpandLessIcon;
    private IconView mExpandMoreIcon;
    private View mContainer;
    private View mActionButton;
    private boolean mIsExpanded;
    private ValueAnimator mAnimator;

    /**
     * @param clickTarget the view whose taps toggle the container
     * @param expanded    whether the container starts expanded
     */
    public void setup(IconView expandLessIcon, IconView expandMoreIcon, View container, View actionButton,
                      View clickTarget, boolean expanded, Context context) {
        mExpandLessIcon = expandLessIcon;
        mExpandMoreIcon = expandMoreIcon;
        mContainer = container;
        mActionButton = actionButton;

        // The tap reads the current flag, so it does the opposite of the last expand or collapse,
        // whoever called it.
        clickTarget.setOnClickListener(v -> {
            if (mIsExpanded) {
                collapse(true);
            } else {
                expand(true);
            }
        });

        // The starting state is applied without animation.
        if (expanded) {
            expand(false);
        } else {
            collapse(false);
        }
    }

    public void expand(boolean animate) {
        if (mContainer == null) {
            return;
        }
        mIsExpanded = true;
        refreshIcons();

        // Cancelling first stops a running collapse from hiding the container when it ends.
        cancelAnimation();
        mContainer.setVisibility(View.VISIBLE);

        if (animate) {
            // The container is measured at the parent's current width with unbounded height to get
            // its full content height, so the parent must already be laid out. The animation
            // starts from 0 even when a collapse was only half done.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(((View) mContainer.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
            mContainer.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            animateHeight(0, mContainer.getMeasuredHeight(), true);
        } else {
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void collapse(boolean animate) {
        if (mContainer == null) {
            return;
        }
        mIsExpanded = false;
        refreshIcons();

        cancelAnimation();
        // A container that is already hidden is simply set GONE, since there is no height to
        // shrink.
        if (animate && mContainer.getVisibility() == View.VISIBLE) {
            animateHeight(mContainer.getHeight(), 0, false);
        } else {
            mContainer.setVisibility(View.GONE);
        }
    }

    private void animateHeight(int from, int to, boolean expanding) {
        mAnimator = ValueAnimator.ofInt(from, to);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(animation -> setHeight((int) animation.getAnimatedValue()));
        mAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (expanding) {
                    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    // After hiding, the height goes back to WRAP_CONTENT so that the next
                    // non-animated expand shows the full content.
                    mContainer.setVisibility(View.GONE);
                    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        });
        mAnimator.start();
    }

    /**
     * Does nothing while the container has no layout params, for example before it is added to a
     * parent.
     */
    private void setHeight(int height) {
        ViewGroup.LayoutParams params = mContainer.getLayoutParams();
        if (params != null) {
            params.height = height;
            mContainer.setLayoutParams(params);
        }
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            // Listeners are removed before cancel because cancel also calls onAnimationEnd, which
            // would otherwise hide or resize the container.
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void refreshIcons() {
        if (mExpandLessIcon != null) {
            mExpandLessIcon.setVisibility(mIsExpanded ? View.VISIBLE : View.GONE);
        }
        if (mExpandMoreIcon != null) {
            mExpandMoreIcon.setVisibility(mIsExpanded ? View.GONE : View.VISIBLE);
        }
        if (mActionButton != null) {
            mActionButton.setActivated(mIsExpanded);
        }
    }
}
