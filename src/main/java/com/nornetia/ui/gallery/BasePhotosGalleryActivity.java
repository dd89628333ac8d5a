/*
 * Shows a swipeable full-screen gallery whose photos arrive in the launching intent, either as a
 * parcelable list of images or as a serializable photos list. onCreate reads the extras and asks
 * the subclass to build the ScreenSlidePagerAdapter for whichever form is present. It attaches
 * that adapter to the ViewPager and jumps to the requested start page. The adapter answers count,
 * URL and removal from whichever of its two sources is non-null, with the image list taking
 * priority. A text label shows "position / count" and is refreshed on every page change and after
 * each removal.
 */
package com.nornetia.ui.gallery;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nornetia.R;
import com.nornetia.model.Image;
import com.nornetia.model.Photo;
import com.nornetia.model.PhotosList;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.widget.FramePhotoView;
import com.nornetia.util.UIUtils;

import java.util.ArrayList;

/**
 * Full-screen gallery: one page per photo, swiped horizontally, starting on the photo at
 * "initial_index_position". The photos come either as a list of images or as a photos list.
 */
public abstract class BasePhotosGalleryActivity extends BaseActivity {

    private static final String BUNDLE_KEY_PHOTOS = "photos";
    private static final String BUNDLE_KEY_PHOTOS_LIST = "photos_list";
    private static final String BUNDLE_KEY_INITIAL_INDEX = "initial_index_position";

    protected ViewPager mViewPager;
    private AppCompatTextView mPositionTextView;
    private ScreenSlidePagerAdapter mPagerAdapter;

    /**
     * Puts the image list in the given bundle and returns that same bundle, so calls can be
     * chained; onCreate only reads this key when the photos list key is absent.
     */
    protected static Bundle createBundle(Bundle bundle, ArrayList<Image> photos) {
        bundle.putParcelableArrayList(BUNDLE_KEY_PHOTOS, photos);
        return bundle;
    }

    /**
     * Stored as Serializable; onCreate checks this key first, so if a bundle carries both forms
     * the photos list wins.
     */
    protected static Bundle createBundle(Bundle bundle, PhotosList photos) {
        bundle.putSerializable(BUNDLE_KEY_PHOTOS_LIST, photos);
        return bundle;
    }

    /**
     * Subclasses supply the adapter for each form of input; onCreate calls exactly one of the two
     * overloads.
     */
    protected abstract ScreenSlidePagerAdapter createSlidePagerAdapter(Context context, PhotosList photos);

    protected abstract ScreenSlidePagerAdapter createSlidePagerAdapter(Context context, ArrayList<Image> photos);

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_photos_gallery;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mViewPager = findViewById(R.id.pager);
        mPositionTextView = findViewById(R.id.gallery_position);
        addBackActionToolbar(v -> exit());
        setTitle("");

        Bundle extras = getIntent().getExtras();
        // The photos list is preferred; without it, an absent or null image list becomes an empty
        // one, so the adapter always gets a non-null list and the gallery opens with zero pages.
        if (extras != null && extras.containsKey(BUNDLE_KEY_PHOTOS_LIST)) {
            mPagerAdapter = createSlidePagerAdapter(this, (PhotosList) extras.getSerializable(BUNDLE_KEY_PHOTOS_LIST));
        } else {
            ArrayList<Image> photos = extras != null ? extras.getParcelableArrayList(BUNDLE_KEY_PHOTOS) : null;
            mPagerAdapter = createSlidePagerAdapter(this, photos != null ? photos : new ArrayList<>());
        }
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshPosition(position);
            }
        });

        int initialIndex = extras != null ? extras.getInt(BUNDLE_KEY_INITIAL_INDEX, 0) : 0;
        // Index 0 needs no move, and an index at or beyond the count is ignored: with 5 photos, 4
        // opens the last photo while 5 leaves the pager on the first. The jump is not animated.
        if (initialIndex > 0 && initialIndex < mPagerAdapter.getCount()) {
            mViewPager.setCurrentItem(initialIndex, false);
        }
        // Needed because no page change fires when the pager stays on its first page, including
        // when the initial index was rejected.
        refreshPosition(mViewPager.getCurrentItem());
    }

    /**
     * "2 / 5" on the second of five photos; nothing for a single photo.
     */
    private void refreshPosition(int position) {
        // position is 0-based, hence the +1 in the label; with a count of 0 or 1 the label is
        // hidden, though its text is still set.
        int count = mPagerAdapter.getCount();
        mPositionTextView.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        mPositionTextView.setText(getString(R.string.gallery_position, position + 1, count));
    }

    /**
     * One full-screen photo per page. By default the photos are the images or the photos list it
     * was built with.
     */
    protected class ScreenSlidePagerAdapter extends PagerAdapter {

        /**
         * The constructors set at most one of the two sources; the context-only constructor leaves
         * both null, so getCount returns 0 unless a subclass overrides it.
         */
        private final Context mContext;
        private final ArrayList<Image> mImages;
        private final PhotosList mPhotosList;

        public ScreenSlidePagerAdapter(Context context) {
            this(context, null, null);
        }

        public ScreenSlidePagerAdapter(Context context, PhotosList photos) {
            this(context, null, photos);
        }

        public ScreenSlidePagerAdapter(Context context, ArrayList<Image> photos) {
            this(context, photos, null);
        }

        private ScreenSlidePagerAdapter(Context context, ArrayList<Image> images, PhotosList photos) {
            mContext = context;
            mImages = images;
            mPhotosList = photos;
        }

        @Override
        public int getCount() {
            // The image list takes priority; a photos list whose items are null counts as empty.
            if (mImages != null) {
                return mImages.size();
            }
            return mPhotosList != null && mPhotosList.items != null ? mPhotosList.items.size() : 0;
        }

        /**
         * Returns null when the adapter was built from images, since only photos-list entries are
         * Photo objects.
         */
        public Photo getItem(int position) {
            return mPhotosList != null && mPhotosList.items != null ? mPhotosList.items.get(position) : null;
        }

        /**
         * Images give their url directly; photos-list entries go through UIUtils.getLargeImageUrl,
         * and a null photo passes null to the view.
         */
        protected void setImageUrl(FramePhotoView framePhotoView, int position) {
            if (mImages != null) {
                framePhotoView.setImageUrl(mImages.get(position).url);
            } else {
                Photo photo = getItem(position);
                framePhotoView.setImageUrl(photo != null ? UIUtils.getLargeImageUrl(photo.images) : null);
            }
        }

        /**
         * Removes the photo at position from the gallery.
         */
        public void destroyItem(int position) {
            // Removes from the same list the adapter reads, so getCount drops by one.
            if (mImages != null) {
                mImages.remove(position);
            } else if (mPhotosList != null && mPhotosList.items != null) {
                mPhotosList.items.remove(position);
            }
            // Detaching and reattaching the adapter makes the pager drop its pages and rebuild
            // them from the shortened list; the label is then recomputed, which hides it once a
            // single photo is left.
            mViewPager.setAdapter(null);
            mViewPager.setAdapter(this);
            refreshPosition(mViewPager.getCurrentItem());
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A new view is built for each page and never recycled; the container overload of
            // destroyItem below removes it again.
            FramePhotoView framePhotoView = new FramePhotoView(mContext);
            setImageUrl(framePhotoView, position);
            container.addView(framePhotoView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return framePhotoView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as the key object, so identity is the
            // test.
            return view == object;
        }
    }
}
