/*
 * Builds one full-size, center-cropped image view per picture for a ViewPager and loads each
 * picture's URL into it with a placeholder. setData replaces the list, resizes the pager's layout
 * from the new pictures, then notifies the pager. Because getItemPosition returns POSITION_NONE,
 * every page is rebuilt on that notify. Page clicks go to the listener field as it is when the
 * click happens, so setListener and removeListeners also affect pages already shown.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;

import com.nornetia.R;
import com.nornetia.model.Image;
import com.nornetia.model.newsfeed.NewsFeedContent;
import com.nornetia.ui.util.GlideUtils;

import java.util.ArrayList;

/**
 * Pages of the pictures of a news feed post. One picture keeps its proportions (within the screen
 * height); several pictures share the standard height. A click on a page tells the listener.
 */
public class ItemNewsFeedImageViewPagerAdapter extends PagerAdapter {

    public interface OnPictureClickListener {
        void onClick(int position);
    }

    private final Context mContext;
    /**
     * The view whose layout height setData sets; when it is null, or has no layout params yet, no
     * resizing happens.
     */
    private final View mPagerLayout;
    private final int mScreenWidth;
    private final int mScreenHeight;
    /**
     * The height used whenever the one-picture rule can't apply: several pictures, none, or a
     * single picture whose width or height is not positive.
     */
    private final int mStdMultiplePicturesHeight;
    private ArrayList<Image> mPictures = new ArrayList<>();
    private OnPictureClickListener mListener;

    public ItemNewsFeedImageViewPagerAdapter(Context context, View pagerLayout, int screenWidth, int screenHeight,
                                             int stdMultiplePicturesHeight) {
        mContext = context;
        mPagerLayout = pagerLayout;
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mStdMultiplePicturesHeight = stdMultiplePicturesHeight;
    }

    public void setListener(OnPictureClickListener listener) {
        mListener = listener;
    }

    public void removeListeners() {
        mListener = null;
    }

    /**
     * Shows the pictures of the content and sizes the pager for them.
     */
    public void setData(NewsFeedContent content, ArrayList<Image> pictures) {
        // A null list becomes empty, so getCount returns 0 and the pager gets the standard height.
        mPictures = pictures != null ? pictures : new ArrayList<>();
        // The height is read from mPictures, so it has to be computed after the assignment above.
        if (mPagerLayout != null) {
            ViewGroup.LayoutParams params = mPagerLayout.getLayoutParams();
            if (params != null) {
                params.height = getPagerHeight();
                mPagerLayout.setLayoutParams(params);
            }
        }
        notifyDataSetChanged();
    }

    private int getPagerHeight() {
        // Example: screen width 1080 and a 1200x1600 picture give round(1080 * 1600 / 1200) =
        // 1440, which is kept if the screen is taller. A zero width or height skips this branch,
        // which also avoids dividing by zero.
        if (mPictures.size() == 1 && mPictures.get(0).width > 0 && mPictures.get(0).height > 0) {
            Image picture = mPictures.get(0);
            // Dividing by a float keeps the fraction until rounding; integer division would
            // truncate it.
            int height = Math.round(mScreenWidth * picture.height / (float) picture.width);
            // A tall picture never takes more than the screen height
            return Math.min(height, mScreenHeight);
        }
        return mStdMultiplePicturesHeight;
    }

    @Override
    public int getCount() {
        return mPictures.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page's key object is the image view itself, as returned by instantiateItem.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        AppCompatImageView imageView = new AppCompatImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        GlideUtils.loadImage(mContext, mPictures.get(position).url, R.drawable.default_background_small, imageView);
        // The position is captured when the page is built, but the listener field is read anew on
        // each click.
        imageView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClick(position);
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the view that instantiateItem added and returned.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // The pictures change when the pager is bound to another post
        return POSITION_NONE;
    }
}
