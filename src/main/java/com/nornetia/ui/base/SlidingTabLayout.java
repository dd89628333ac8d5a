package com.nornetia.ui.base;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;

/**
 * Tab strip of the tabbed screens: each tab can use a custom layout whose text view shows the
 * page title, and the tabs either share the width evenly or scroll.
 */
public class SlidingTabLayout extends TabLayout {

    private int mTabViewLayoutId;

    public SlidingTabLayout(Context context) {
        super(context);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the layout of each tab. The title goes into the text view of id textViewId, which the
     * tab strip finds when it is android.R.id.text1. Applies to the tabs created afterwards.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        // Tabs created before this call keep the default look, which is why BaseTabFragment sets
        // it before setupWithViewPager.
        mTabViewLayoutId = layoutResId;
    }

    /**
     * True shares the width evenly between the tabs; false lets them scroll.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        if (distributeEvenly) {
            // Fixed mode with fill gravity gives every tab the same share of the width.
            setTabMode(MODE_FIXED);
            setTabGravity(GRAVITY_FILL);
        } else {
            // Scrollable mode lets each tab keep its own width.
            setTabMode(MODE_SCROLLABLE);
        }
    }

    @NonNull
    @Override
    public Tab newTab() {
        // Called by setupWithViewPager for each page title.
        Tab tab = super.newTab();
        // 0 means no custom layout was set, and the default tab view is used.
        if (mTabViewLayoutId != 0) {
            tab.setCustomView(mTabViewLayoutId);
        }
        return tab;
    }
}
