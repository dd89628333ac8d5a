/*
 * Runs a full-screen paged flow: onCreate finds the pager, the dot indicator, the page counter and
 * the bottom bar, then lets subclasses supply the adapter, the page transformer and many on/off
 * hooks. Page changes flow through one listener, which calls the onPageSelected hook, sends
 * analytics, refreshes the back icon and may hide the keyboard. goToNextPage and goToPrevPage move
 * the pager in code, update the counter and pass the page view, found by its position tag, to
 * subclass hooks. With automatic scrolling, the pager's scroller is replaced by reflection to set
 * its duration.
 */
package com.nornetia.ui.presentation;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nornetia.R;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.widget.DefaultShimmerPageView;
import com.nornetia.ui.widget.NoSwipePager;
import com.nornetia.ui.widget.ViewPagerScroller;
import com.nornetia.ui.widget.button.BottomBarButtonsView;
import com.nornetia.util.CompatUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;

import java.lang.reflect.Field;

import me.relex.circleindicator.CircleIndicator;

@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class HorizontalPagerActivity extends BaseActivity {

    // Public; onPageSelected animates it only when the layout has one and withPersistentBar is
    // true.
    public BottomBarButtonsView mBottomBarButtonsView;

    // Duration passed to the replacement scroller when isAutomaticScroller is true.
    private static final int DEFAULT_DURATION_TIME_AUTOMATIC_SCROLL = 1000;

    protected NoSwipePager mViewPager;
    protected DefaultShimmerPageView mDefaultView;
    protected CircleIndicator mPageCircleIndicator;
    TextView mPageNumberTextView;
    View mPageInfoLayout;
    View mContentView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContentView = findViewById(R.id.content_view);

        mPageInfoLayout = findViewById(R.id.page_info_layout);
        mPageCircleIndicator = (CircleIndicator) findViewById(R.id.page_indicator);
        mPageNumberTextView = (TextView) findViewById(R.id.page_number);
        mViewPager = (NoSwipePager) findViewById(R.id.viewpager);
        mBottomBarButtonsView = (BottomBarButtonsView) findViewById(R.id.bottom_bar_buttons);
        mDefaultView = (DefaultShimmerPageView) findViewById(R.id.default_view);

        if (mDefaultView != null) {
            mDefaultView.setVisibility(withDefaultView() ? View.VISIBLE : View.GONE);
            mDefaultView.setDataPageView(mContentView);
        }

        // Before Vanilla Ice Cream, the toolbar's top margin is set to the status bar height,
        // which pushes the toolbar below the status bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) this.getActionBarToolbar().getLayoutParams();
            params.topMargin = UIUtils.getStatusBarHeight();
            getActionBarToolbar().setLayoutParams(params);
        }

        setTitle("");
        // The back action and the system back button both call exit.
        addBackActionToolbar(getBackActionResId(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });

        // The transformer is set before the adapter, and setViewPager must come before
        // refreshPageNumber, which reads the adapter's count.
        mViewPager.setPageTransformer(false, createPagerTransformer());
        setViewPager();

        mPageCircleIndicator.setVisibility(withPageIndicator() ? View.VISIBLE : View.GONE);
        mPageNumberTextView.setVisibility(withPageNumber() ? View.VISIBLE : View.GONE);

        // Automatic mode turns paging off on the pager and swaps its scroller.
        if (isAutomaticScroller()) {
            mViewPager.setIsPagingEnabled(false);
            changePagerScroller();
        }
        mViewPager.addOnPageChangeListener(mViewPagerOnPageChangeListener);

        refreshPageNumber();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_horizontal_pager;
    }

    protected void setViewPager() {
        setViewPager(createPagerAdapter());
    }

    // Subclasses can pass their own adapter here to replace the current pages; the dot indicator
    // is bound to the pager again each time.
    protected void setViewPager(PagerAdapter pagerAdapter) {
        mViewPager.setAdapter(pagerAdapter);
        mPageCircleIndicator.setViewPager(mViewPager);
        mViewPager.setOffscreenPageLimit(getOffScreenPageLimit());
    }

    protected abstract PagerAdapter createPagerAdapter();

    protected abstract ViewPager.PageTransformer createPagerTransformer();

    @Override
    protected void setupStatusBarAppearance() {
        CompatUtils.setStatusBarTranslucent(this);
    }

    protected int getBackActionResId() {
        return R.drawable.ic_close_white_tb;
    }

    protected void refreshBackActionToolbarIcon(int position) {
        setNavigationActionToolbar(getBackActionResId());
    }

    @Override
    public void setNavigationActionToolbar(int resId) {
        // -1 means no specific icon and maps to getBackActionResId.
        super.setNavigationActionToolbar(resId == -1 ? getBackActionResId() : resId);
    }

    protected boolean withPageIndicator() {
        return true;
    }

    protected boolean withPageNumber() {
        // By default the numeric counter replaces the dots, so exactly one of the two shows unless
        // a subclass overrides both.
        return !withPageIndicator();
    }

    protected boolean withDefaultView() {
        return false;
    }

    protected boolean withPersistentBar() {
        return true;
    }

    protected void setPageInfoMarginBottom(int bottomSpace) {

    }

    protected int getOffScreenPageLimit() {
        return 2;
    }

    // Registered in onCreate and removed in onDestroy.
    private final ViewPager.OnPageChangeListener mViewPagerOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // The subclass hook runs first; its return value decides whether the keyboard is
            // hidden after analytics and the back icon refresh.
            boolean hideKeyboard = HorizontalPagerActivity.this.onPageSelected(position);
            sendAnalyticsEvent(position);
            refreshBackActionToolbarIcon(position);
            if (hideKeyboard) {
                UIUtils.hideKeyboard(HorizontalPagerActivity.this);
            }
        }
    };

    protected abstract void sendAnalyticsEvent(int position);

    // Animates the persistent footer with true only on the last page: with 4 pages, position 3
    // passes true and positions 0 to 2 pass false. Returns true so the keyboard is hidden.
    protected boolean onPageSelected(int position) {
        if (withPersistentBar() && mBottomBarButtonsView != null) {
            UIUtils.animatePersistentFooter(this, mBottomBarButtonsView,
                    position == mViewPager.getAdapter().getCount() - 1);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    protected boolean isAutomaticScroller() {
        return false;
    }

    @Override
    protected void onDestroy() {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mViewPagerOnPageChangeListener);
        }
        super.onDestroy();
    }

    protected boolean withProgressBar() {
        return false;
    }

    protected void goToNextPage() {
        NoSwipePager pager = mViewPager;
        // Does nothing on the last page.
        if (pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            refreshPageNumber();
            // The lookup uses the new current item, so the hooks receive the page being entered.
            // It is null when that page has no tag or is not found, and pageSelected still
            // receives that null.
            View page = pager.findViewWithTag(HPresentationPagesFactory.getPageTagName(pager.getCurrentItem()));
            if (page != null) {
                adviseCurrentPageAfterGoToNextPage(page);
            }
            pageSelected(page, true);
        }
    }

    protected void goToPrevPage() {
        NoSwipePager pager = mViewPager;
        if (pager.getCurrentItem() > 0) {
            // Here the page is looked up before moving, so both hooks receive the page being left.
            View page = pager.findViewWithTag(HPresentationPagesFactory.getPageTagName(pager.getCurrentItem()));
            if (page != null) {
                adviseCurrentPageBeforeGoToPrevPage(page);
            }
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
            refreshPageNumber();
            pageSelected(page, false);
        }
    }

    private void refreshPageNumber() {
        // With the default hooks this runs only when the dots are hidden; on index 2 of 5 pages,
        // the step_number string gets 3 and 5.
        if (!withPageIndicator() && withPageNumber()) {
            mPageNumberTextView.setText(getString(R.string.step_number, mViewPager.getCurrentItem() + 1, mViewPager.getAdapter().getCount()));
        }
    }

    protected void pageSelected(View view, boolean next) {
    }

    // Replaces the ViewPager's private scroller to control the automatic scroll duration
    private void changePagerScroller() {
        try {
            // Both fields are private to ViewPager. The existing interpolator is read from the
            // static field and reused, so only the duration changes. Any failure is logged, and
            // the pager keeps its own scroller.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);

            ViewPagerScroller scroller = new ViewPagerScroller(this, (Interpolator) interpolatorField.get(null));
            scroller.setDuration(getScrollerDuration());
            scrollerField.set(mViewPager, scroller);
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "error of change scroller ", e);
        }
    }

    private int getScrollerDuration() {
        return DEFAULT_DURATION_TIME_AUTOMATIC_SCROLL;
    }

    protected void adviseCurrentPageAfterGoToNextPage(View view) {

    }

    protected void adviseCurrentPageBeforeGoToPrevPage(View view) {

    }
}
