/*
 * Feeds presentation pages to a ViewPager by handing the creation of each page to an
 * HPresentationPagesFactory, which also supplies the page count. The context and the optional URL
 * listener are held through weak references and passed to each page as it is created.
 */
package com.nornetia.ui.presentation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.lang.ref.WeakReference;

public class HPresentationPagerAdapter extends PagerAdapter {

    private final HPresentationPagesFactory mPagesFactory;
    private final WeakReference<Context> mContext;
    /**
     * Stays null when no listener is given, and instantiateItem then passes null on.
     */
    private WeakReference<HPresentationPagerListener> mListener;

    public interface HPresentationPagerListener {
        void openUrl(String url);
    }

    public HPresentationPagerAdapter(HPresentationPagesFactory pagesFactory, Context context) {
        this(pagesFactory, null, context);
    }

    public HPresentationPagerAdapter(HPresentationPagesFactory pagesFactory, HPresentationPagerListener listener, Context context) {
        mContext = new WeakReference<>(context);
        mPagesFactory = pagesFactory;
        if (listener != null) {
            mListener = new WeakReference<>(listener);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        final LayoutInflater inflater = LayoutInflater.from(mContext.get());
        // The listener is read at creation time, so a page created after the listener was
        // collected gets null.
        View layout = mPagesFactory.instantiatePage(inflater, collection, position, mListener != null ? mListener.get() : null, mContext.get());
        collection.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return mPagesFactory.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself, so an identity check is the match.
        return view == o;
    }
}
