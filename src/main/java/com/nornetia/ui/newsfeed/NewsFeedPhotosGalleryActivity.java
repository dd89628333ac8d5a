/*
 * Gallery of news feed images, backed by a pager adapter that keeps its own ArrayList of Image.
 * createBundle puts the starting index into a bundle that the base class's createBundle then fills
 * with the photos. newInstance wraps that bundle in an Intent for this activity, built on the
 * application instance. Both createSlidePagerAdapter overrides return
 * NewsFeedScreenSlidePagerAdapter, whose count, image urls and removal all work through mPhotos.
 */
package com.nornetia.ui.newsfeed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nornetia.MyApplication;
import com.nornetia.model.Image;
import com.nornetia.model.Photo;
import com.nornetia.model.PhotosList;
import com.nornetia.ui.gallery.BasePhotosGalleryActivity;
import com.nornetia.ui.widget.FramePhotoView;

import java.util.ArrayList;

public class NewsFeedPhotosGalleryActivity extends BasePhotosGalleryActivity {

    /**
     * Create arguments for news feed photos gallery activity
     */
    public static Bundle createBundle(ArrayList<Image> photos, int position) {
        Bundle bundle = new Bundle();
        // The starting index goes in first, then the base createBundle adds the photos to the same
        // bundle and returns it.
        bundle.putInt("initial_index_position", position);
        bundle = createBundle(bundle, photos);
        return bundle;
    }

    public static Intent newInstance(Bundle args) {
        // The Intent is built from the application instance, so no activity is needed to create
        // it. The caller still has to start it.
        Intent intent = new Intent(MyApplication.getInstance(), NewsFeedPhotosGalleryActivity.class);
        intent.putExtras(args);
        return intent;
    }

    @Override
    protected ScreenSlidePagerAdapter createSlidePagerAdapter(Context context, PhotosList photos) {
        return new NewsFeedScreenSlidePagerAdapter(this, photos);
    }

    @Override
    protected ScreenSlidePagerAdapter createSlidePagerAdapter(Context context, ArrayList<Image> photos) {
        return new NewsFeedScreenSlidePagerAdapter(this, photos);
    }

    protected class NewsFeedScreenSlidePagerAdapter extends ScreenSlidePagerAdapter {

        private final ArrayList<Image> mPhotos;

        public NewsFeedScreenSlidePagerAdapter(Context context) {
            super(context);
            mPhotos = null;
        }

        NewsFeedScreenSlidePagerAdapter(Context context, PhotosList photos) {
            super(context, photos);
            mPhotos = null;
        }

        NewsFeedScreenSlidePagerAdapter(Context context, ArrayList<Image> photos) {
            super(context, photos);
            // Only this constructor keeps the list. It holds the caller's own ArrayList, so the
            // removals in destroyItem also shrink that list.
            mPhotos = photos;
        }

        @Override
        public int getCount() {
            return mPhotos.size();
        }

        @Override
        protected void setImageUrl(FramePhotoView frameCarPhotoView, int position) {
            frameCarPhotoView.setImageUrl(mPhotos.get(position).url);
        }

        @Override
        public void destroyItem(int position) {
            // The adapter is detached before the removal and attached again after it, so the pager
            // rebuilds its pages from the shortened list.
            mViewPager.setAdapter(null);
            mPhotos.remove(position);
            mViewPager.setAdapter(this);
        }

        @Override
        public Photo getItem(int position) {
            return null;
        }
    }

}
