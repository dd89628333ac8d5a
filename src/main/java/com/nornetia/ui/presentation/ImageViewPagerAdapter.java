/*
 * Shows each image of a PresentationPageImages set as its own full-size, center-cropped page
 * inside a ViewPager. Images load through GlideUtils when a page is created. destroyItem clears
 * the Glide request for the view kept at that position before removing it.
 */
package com.nornetia.ui.presentation;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nornetia.model.PresentationPageImages;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.util.GlideApp;

import java.lang.ref.WeakReference;
import java.security.AccessController;

class ImageViewPagerAdapter extends PagerAdapter {

    private final WeakReference<Context> mContext;
    /**
     * Live image views keyed by position, so destroyItem can clear the request of the view it
     * removes.
     */
    private final SparseArray<AppCompatImageView> mImageViewArray = new SparseArray<>();
    private PresentationPageImages mImages;

    public ImageViewPagerAdapter(Context context) {
        mContext = new WeakReference<>(context);
    }

    /**
     * A null image set clears the pages: the count becomes 0.
     */
    public void setData(final PresentationPageImages images) {
        mImages = images;
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // A new view is built for every position; nothing is recycled between pages.
        AppCompatImageView currentImageView = new AppCompatImageView(mContext.get());
        mImageViewArray.put(position, currentImageView);

        ViewGroup.LayoutParams layoutParams = new ViewPager.LayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        currentImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        currentImageView.setLayoutParams(layoutParams);
        collection.addView(currentImageView);

        if(AccessController.getContext() != null) {
            GlideUtils.loadImage(mContext.get(), mImages.getImage(position), currentImageView);
        }
        return currentImageView;
    }


    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        final AppCompatImageView imageView = mImageViewArray.get(position);
        if (null != imageView) {
            GlideApp.with(mContext.get()).clear(imageView);
        }
        mImageViewArray.remove(position);
        view.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Zero without an image set, so the pager shows no pages until setData supplies one.
        return mImages != null ? mImages.imagesCount() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as changed, so each setData call makes the pager destroy
        // and rebuild all current views with the new images.
        return POSITION_NONE;
    }
}
