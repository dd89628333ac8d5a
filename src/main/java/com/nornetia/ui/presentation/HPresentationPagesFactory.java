/*
 * Holds the list of presentation pages that subclasses fill, and turns a pager position into an
 * inflated, bound page view. It also defines how pages are tagged by position, and leaves
 * analytics for each position to subclasses.
 */
package com.nornetia.ui.presentation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornetia.MyApplication;

import java.util.ArrayList;

public abstract class HPresentationPagesFactory {
    protected final ArrayList<BasePresentationPage> mPages = new ArrayList<>();
    private final static String PREFIX_TAG_PAGE_NAME = "presentation_page_tag_";

    /**
     * Inflates without attaching to the parent, which leaves the adapter to add the view; position
     * must lie within mPages.
     */
    public View instantiatePage(LayoutInflater inflater, ViewGroup collection,
                                int position, HPresentationPagerAdapter.HPresentationPagerListener listener, Context context) {
        int layoutResourceId = mPages.get(position).getLayoutResId();
        View view = inflater.inflate(layoutResourceId, collection, false);
        mPages.get(position).setupView(view, listener);
        return view;
    }

    public int size() {
        return mPages.size();
    }

    public static String getPageTagName(int position) {
        // For position 2 this gives presentation_page_tag_2.
        return PREFIX_TAG_PAGE_NAME + position;
    }

    protected Context getContext(){
        return MyApplication.getInstance().getApplicationContext();
    }

    public abstract void sendAnalyticsEvent(int position);

    /**
     * Returns -1 whatever defaultIcon is.
     */
    public int getBackBackActionToolbarIcon(int defaultIcon) {
        return -1;
    }

    protected int getDrawable(int resid){
        return resid;
    }

}
