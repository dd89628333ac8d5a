/*
 * Hosts a vertically paging ViewPager2 whose pages come from a subclass adapter, and drives the
 * controls around it: a page-dot indicator, a bouncing swipe hint, a skip button and a persistent
 * bottom bar. onViewCreated binds the adapter, sets visibility from the with* hooks, registers the
 * page callback and calls startDataLoading, which jumps to the initial page and schedules the
 * first hint bounce. Dragging shows the indicator and going idle schedules its fade-out, while
 * page selection toggles the hint and skip button around the last page. Both delayed runnables are
 * posted on mPageIndicatorLayout, so each reschedule removes the pending copy first.
 */
package com.nornetia.ui.presentation;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.nornetia.R;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.ui.widget.CirclePageIndicator;
import com.nornetia.ui.widget.button.BottomBarButtonsView;
import com.nornetia.util.StoppableRunnable;
import com.nornetia.util.UIUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses supply the adapter and the analytics hook, and may override the protected with* and
 * get* hooks to turn parts of the surrounding controls off.
 */
public abstract class VerticalPagerFragment extends BaseFragment implements VerticalPagerListener {

    private final static int FADE_SWIPE_DURATION = 200;

    private final static int TRANSLATE_UP_DURATION = 150;

    private final static int TRANSLATE_DOWN_DURATION = 300;

    private final static int FADE_BUTTON_DURATION = 200;

    private final static int FADE_IN_PAGE_INDICATOR_DURATION = 150;

    /**
     * Fade-out of the page indicator, in milliseconds.
     */
    private final static int FADE_OUT_PAGE_INDICATOR_DURATION = 25;

    /**
     * Pause between the end of one hint bounce and the start of the next, in milliseconds.
     */
    private final static int ANIMATION_SWIPE_STANDARD_DELAY = 3000;

    /**
     * Delay before the first bounce after loading, or after returning from the last page to an
     * earlier one.
     */
    private final static int ANIMATION_SWIPE_INIT_DELAY = 1000;

    /**
     * How long the indicator stays visible after scrolling goes idle before it fades out.
     */
    private final static int ANIMATION_PAGE_INDICATOR_DELAY = 1000;

    CirclePageIndicator mPageCircleIndicator;

    protected View mSwipeLayout;

    protected ViewPager2 mViewPager;

    protected ImageView mBackgroundImageView;

    View mSwipeBottom;

    View mSwipeTop;

    protected BottomBarButtonsView mBottomBarButtonsView;

    FrameLayout mFooterContainer;

    AppCompatTextView mSwipeTextView;

    View mPageIndicatorLayout;

    View mSkipButton;

    private boolean mWasLastPage = false;

    /**
     * True while the swipe hint is meant to be shown; onPageSelected only animates when this flag
     * flips, so repeated selections on the same side do not restart the fades.
     */
    private boolean mWasFirstPage = true;

    protected abstract RecyclerView.Adapter createPagerAdapter();

    protected abstract void sendAnalyticsEvent(int position);


    // Listener
    private final ViewPager2.OnPageChangeCallback mOnPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // Page callbacks can arrive after the fragment is detached or before onCreateView has
            // bound the views.
            if (!isAdded() || mPageIndicatorLayout == null) {
                return;
            }

            sendAnalyticsEvent(position);
            refreshBackActionToolbarIcon(position);

            // Hide keyboard
            UIUtils.hideKeyboard(getActivity());

            // Animate Layout when first page is hidden/shown
            boolean showIndicator = showIndicatorSwipingText(position);
            // With 4 pages the default hook shows the hint on positions 0 to 2 and hides it on
            // position 3.
            if (showIndicator) {
                if (!mWasFirstPage) {
                    mWasFirstPage = true;
                    mSwipeLayout.clearAnimation();
                    // Stopping the runnable and removing it before posting leaves exactly one
                    // pending bounce.
                    mRunnableSwipeAnimation.stop();
                    mPageIndicatorLayout.removeCallbacks(mRunnableSwipeAnimation);
                    mPageIndicatorLayout.postDelayed(mRunnableSwipeAnimation, ANIMATION_SWIPE_INIT_DELAY);
                    UIUtils.fadeInAndShowView(mSwipeLayout, FADE_SWIPE_DURATION);
                    if (withSkipButton()) {
                        UIUtils.fadeInAndShowView(mSkipButton, FADE_SWIPE_DURATION);
                    }
                }
            } else {
                if (mWasFirstPage) {
                    mWasFirstPage = false;
                    // Clearing the animation and dropping the pending runnable ends the bounce
                    // loop, because the down leg's listener would otherwise post the next bounce.
                    mSwipeLayout.clearAnimation();
                    mRunnableSwipeAnimation.stop();
                    mPageIndicatorLayout.removeCallbacks(mRunnableSwipeAnimation);
                    UIUtils.fadeOutAndHideView(mSwipeLayout, FADE_SWIPE_DURATION);
                    if (withSkipButton()) {
                        UIUtils.fadeOutAndHideView(mSkipButton, FADE_SWIPE_DURATION);
                    }
                }
            }

            if (withPersistentBar()) {
                // The continue button is shown only on the last position; this assumes the adapter
                // is set.
                boolean showContinue = position == mViewPager.getAdapter().getItemCount() - 1;
                UIUtils.animatePersistentFooter(getActivity(), mBottomBarButtonsView, showContinue);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);

            if (!isAdded() || mPageIndicatorLayout == null) {
                return;
            }

            // Any non-idle state, dragging or settling, counts as touch down, so the indicator
            // stays visible until the pager comes to rest.
            if (state != ViewPager2.SCROLL_STATE_IDLE) {
                // The user is dragging the ViewPager
                onViewPagerTouchDown();
            } else {
                // The user released the ViewPager
                onViewPagerTouchUp();
            }
        }
    };


    // Animation fade-out
    private final StoppableRunnable mRunnableViewPagerIndicatorFadeOut = new StoppableRunnable() {

        @Override
        public void stoppableRun() {
            // withPageIndicator re-checks the item count, so a pager with one page never runs the
            // fade.
            if (isAdded() && withPageIndicator()) {
                UIUtils.fadeOutAndHideView(mPageIndicatorLayout, FADE_OUT_PAGE_INDICATOR_DURATION);
            }
        }
    };


    // Swipe hint animation
    private final StoppableRunnable mRunnableSwipeAnimation = new StoppableRunnable() {

        @Override
        public void stoppableRun() {
            // Each run plays one up-and-down bounce, and the down leg's end posts this runnable
            // again, forming a loop until it is removed.
            startSwipeAnimation();
        }

    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds every view this class uses; the fields stay null until this runs, which the null
        // check in the page callbacks relies on.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mPageCircleIndicator = (CirclePageIndicator) view.findViewById(R.id.page_indicator);
        mPageIndicatorLayout = view.findViewById(R.id.page_indicator_layout);
        mViewPager = (ViewPager2) view.findViewById(R.id.viewpager);
        mSwipeLayout = view.findViewById(R.id.swipe_layout);
        mBackgroundImageView = (ImageView) view.findViewById(R.id.background_image);
        mSwipeTop = view.findViewById(R.id.swipe_top);
        mSwipeBottom = view.findViewById(R.id.swipe_bottom);
        mSwipeTextView = view.findViewById(R.id.swipe_text);
        mSkipButton = view.findViewById(R.id.skip_button);
        mBottomBarButtonsView = (BottomBarButtonsView) view.findViewById(R.id.bottom_bar_buttons);
        mFooterContainer = (FrameLayout) view.findViewById(R.id.footer);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Below API level 35 the toolbar is pushed down by the status bar height; the cast needs
        // the toolbar's parent to be a RelativeLayout.
        if (Build.VERSION.SDK_INT < 35) {
            // Compensate for action bar overlay
            RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) getActionBarToolbar().getLayoutParams();
            relativeLayoutParams.setMargins(0, UIUtils.getStatusBarHeight(), 0, 0);
            getActionBarToolbar().setLayoutParams(relativeLayoutParams);
        }

        setTitle("");
        // A resource id of -1 means no navigation icon and no exit action.
        if (getBackActionResId() != -1) {
            getBaseActivity().addBackActionToolbar(getActionBarToolbar(), getBackActionResId(), v -> exit());
        }

        mPageCircleIndicator.setOrientation(androidx.recyclerview.widget.LinearLayoutManager.VERTICAL);

        // Vertical paging
        mViewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        // The adapter must be set before the indicator binds, before getOffScreenPageLimit reads
        // its count and before startDataLoading moves to the initial page.
        mViewPager.setAdapter(createPagerAdapter());
        mPageCircleIndicator.setViewPager(mViewPager);

        // Set up view
        mPageIndicatorLayout.setVisibility(withPageIndicator() ? View.VISIBLE : View.GONE);
        mPageCircleIndicator.setVisibility(withPageIndicator() ? View.VISIBLE : View.GONE);
        mSwipeLayout.setVisibility(withSwipeIndicator() ? View.VISIBLE : View.GONE);
        mSwipeTextView.setVisibility(withSwipeIndicator() && withSwipeIndicatorText() ? View.VISIBLE : View.GONE);
        mSkipButton.setVisibility(withSwipeIndicator() && withSkipButton() ? View.VISIBLE : View.GONE);
        mBackgroundImageView.setVisibility(withBackgroundImage() ? View.VISIBLE : View.GONE);
        mViewPager.setOffscreenPageLimit(getOffScreenPageLimit());
        // Skip jumps to the last page, which goes through onPageSelected and so hides the hint and
        // skip button.
        mSkipButton.setOnClickListener(v -> mViewPager.setCurrentItem(mViewPager.getAdapter().getItemCount() - 1));

        // Registered before startDataLoading, so a jump to a nonzero initial page is seen by
        // onPageSelected.
        mViewPager.registerOnPageChangeCallback(mOnPageChangeCallback);

        startDataLoading();
    }

    protected int getBackActionResId() {
        return R.drawable.ic_close_white_tb;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_vertical_presentation;
    }

    @Override
    protected int getToolbarIconColor() {
        return R.color.toolbar_icon_white;
    }

    @Override
    protected void startDataLoading() {
        mViewPager.setCurrentItem(getInitialViewPagerPosition(), false);
        // Starting on the last page hides the hint and skip button directly, as nothing else
        // would.
        if (getInitialViewPagerPosition() == mViewPager.getAdapter().getItemCount() - 1) {
            mSwipeLayout.setVisibility(View.GONE);
            if (withSkipButton()) {
                mSkipButton.setVisibility(View.GONE);
            }
        }
        // Schedules the indicator fade-out as if the user had just released the pager.
        onViewPagerTouchUp();
        int delay = ANIMATION_SWIPE_INIT_DELAY;
        mPageIndicatorLayout.postDelayed(mRunnableSwipeAnimation, delay);
    }


    /**
     * Cancels any pending fade-out and posts a new one, so the indicator fades a set delay after
     * the last idle state, 1000 ms by default.
     */
    private void onViewPagerTouchUp() {
        if (!isAdded()) {
            return;
        }
        mPageIndicatorLayout.clearAnimation();
        mRunnableViewPagerIndicatorFadeOut.stop();
        mPageIndicatorLayout.removeCallbacks(mRunnableViewPagerIndicatorFadeOut);
        mPageIndicatorLayout.postDelayed(mRunnableViewPagerIndicatorFadeOut, getAnimationPageIndicatorDelay());
    }

    /**
     * Cancels the pending fade-out and fades the indicator in, but only when there is more than
     * one page.
     */
    private void onViewPagerTouchDown() {
        if (!isAdded()) {
            return;
        }
        mPageIndicatorLayout.clearAnimation();
        mRunnableViewPagerIndicatorFadeOut.stop();
        mPageIndicatorLayout.removeCallbacks(mRunnableViewPagerIndicatorFadeOut);
        if (withPageIndicator()) {
            UIUtils.fadeInAndShowView(mPageIndicatorLayout, FADE_IN_PAGE_INDICATOR_DURATION);
        }
    }


    // **********************************************************************************
    //
    // Methods
    //
    // **********************************************************************************

    protected int getAnimationPageIndicatorDelay() {
        return ANIMATION_PAGE_INDICATOR_DELAY;
    }

    protected int getInitialViewPagerPosition() {
        return 0;
    }

    protected boolean withSwipeIndicator() {
        return true;
    }

    protected boolean withSwipeIndicatorText() {
        return true;
    }

    protected boolean withSkipButton() {
        return true;
    }

    protected boolean withBackgroundImage() {
        return false;
    }

    protected boolean withPersistentBar() {
        return true;
    }

    protected int getOffScreenPageLimit() {
        // ViewPager2 rejects a limit of 0, so an empty adapter gives 1; with 5 pages the limit is
        // 5, keeping every page alive.
        return (mViewPager.getAdapter().getItemCount() > 0) ? mViewPager.getAdapter().getItemCount() : 1;
    }

    protected boolean showIndicatorSwipingText(int position) {
        // With a count of 1, position 0 gives false, so a single page never shows the hint.
        return position < mViewPager.getAdapter().getItemCount() - 1;
    }

    protected void refreshBackActionToolbarIcon(int position) {
        // The default ignores the position; subclasses can pick an icon per page.
        setNavigationActionToolbar(getBackActionResId());
    }

    protected void setNavigationActionToolbar(int navigationResId) {
        // -1 falls back to the default icon, and if that is also -1 no icon is set.
        if (navigationResId == -1) {
            navigationResId = getBackActionResId();
        }
        if (navigationResId != -1) {
            setNavigationActionToolbar(getActionBarToolbar(), navigationResId);
        }
    }

    private boolean withPageIndicator() {
        // Requires the adapter to be set; false once the fragment is detached.
        return isAdded() && mViewPager.getAdapter().getItemCount() > 1;
    }


    // **********************************************************************************
    //
    // Interface Method
    //
    // **********************************************************************************

    @Override
    public void close() {
        exit();
    }

    @Override
    public void onDestroy() {
        // The view pager is null if the view was never created.
        if (mViewPager != null) {
            mViewPager.unregisterOnPageChangeCallback(mOnPageChangeCallback);
        }
        super.onDestroy();
    }

    // **********************************************************************************
    //
    // UI Methods
    //
    // **********************************************************************************

    protected void addFooter(View view) {
        mFooterContainer.addView(view);
    }

    protected void setButtonText(String text) {
        mBottomBarButtonsView.setButton(R.id.bottom_bar_generic_button, text);
    }

    /**
     * Moves the bottom arrow up by keyline_0 over 150 ms, then hides it and moves the top arrow
     * down over 300 ms, then swaps them back and schedules the next bounce 3000 ms later.
     */
    private void startSwipeAnimation() {
        if (!isAdded()) {
            return;
        }
        TranslateAnimation translateAnimationUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, -getResources().getDimensionPixelSize(R.dimen.keyline_0));
        translateAnimationUp.setDuration(TRANSLATE_UP_DURATION);
        translateAnimationUp.setInterpolator(new AccelerateDecelerateInterpolator());

        TranslateAnimation translateAnimationDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, getResources().getDimensionPixelSize(R.dimen.keyline_0));
        translateAnimationDown.setDuration(TRANSLATE_DOWN_DURATION);
        translateAnimationDown.setInterpolator(new AccelerateDecelerateInterpolator());

        final AnimationSet animationSetToUp = new AnimationSet(false);
        animationSetToUp.addAnimation(translateAnimationUp);
        // Without fill-after each arrow snaps back to its layout position when its leg ends.
        animationSetToUp.setFillAfter(false);

        final AnimationSet animationSetToDown = new AnimationSet(false);
        animationSetToDown.addAnimation(translateAnimationDown);
        animationSetToDown.setFillAfter(false);

        animationSetToUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isAdded()) {
                    return;
                }
                mSwipeBottom.setVisibility(View.INVISIBLE);
                mSwipeTop.setVisibility(View.VISIBLE);
                mSwipeTop.startAnimation(animationSetToDown);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        animationSetToDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isAdded()) {
                    return;
                }
                mSwipeBottom.setVisibility(View.VISIBLE);
                mSwipeTop.setVisibility(View.INVISIBLE);
                // Reposted without removal; the loop ends only when onPageSelected removes the
                // runnable or the fragment is detached.
                mPageIndicatorLayout.postDelayed(mRunnableSwipeAnimation, ANIMATION_SWIPE_STANDARD_DELAY);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mSwipeBottom.startAnimation(animationSetToUp);
    }

    /**
     * Delivered on the main thread; a touch inside a page's nested scroll view also shows the
     * indicator.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VerticalNestedScrollview.VerticalPagerTouchDownEvent event) {
        onViewPagerTouchDown();
    }

}
