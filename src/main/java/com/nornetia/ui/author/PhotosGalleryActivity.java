/*
 * Opens the shared photo gallery for an author's pictures. It adds the author's id and a flag
 * telling a user from a club to the bundle, which the base class's createBundle completes with the
 * pictures. The flag picks the screen title at creation. Both adapter factories return a plain
 * ScreenSlidePagerAdapter, one for a PhotosList and one for a list of images.
 */
package com.nornetia.ui.author;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.Image;
import com.nornetia.model.PhotosList;
import com.nornetia.ui.gallery.BasePhotosGalleryActivity;

import java.util.ArrayList;

/**
 * Full-screen gallery of the pictures of an author: a user (his profile pictures or the images of
 * a gallery set) or a club.
 */
public class PhotosGalleryActivity extends BasePhotosGalleryActivity {

    private static final String BUNDLE_KEY_AUTHOR_ID = "author_id";
    private static final String BUNDLE_KEY_IS_USER = "is_user";

    public static Bundle createBundle(long authorId, ArrayList<Image> pictures, boolean isUser) {
        Bundle bundle = new Bundle();
        bundle.putLong(BUNDLE_KEY_AUTHOR_ID, authorId);
        bundle.putBoolean(BUNDLE_KEY_IS_USER, isUser);
        // The author extras are put first, then the bundle goes with the pictures to the base
        // class's createBundle.
        return createBundle(bundle, pictures);
    }

    public static Intent newInstance(Bundle args) {
        // The intent is built on the application context, so callers need no Context of their own.
        Intent intent = new Intent(MyApplication.getInstance(), PhotosGalleryActivity.class);
        intent.putExtras(args);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag defaults to true, so an intent without it shows the user pictures title.
        setTitle(getString(getIntent().getBooleanExtra(BUNDLE_KEY_IS_USER, true) ?
                R.string.gallery_user_pictures : R.string.gallery_club_pictures));
    }

    @Override
    protected ScreenSlidePagerAdapter createSlidePagerAdapter(Context context, PhotosList photos) {
        return new ScreenSlidePagerAdapter(context, photos);
    }

    @Override
    protected ScreenSlidePagerAdapter createSlidePagerAdapter(Context context, ArrayList<Image> photos) {
        return new ScreenSlidePagerAdapter(context, photos);
    }
}
