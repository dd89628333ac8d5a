package com.nornetia.ui.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import androidx.appcompat.widget.AppCompatImageView;

import com.nornetia.MyApplication;
import com.nornetia.util.BitmapUtils;

import java.lang.ref.WeakReference;

/**
 * Decodes a scaled resource bitmap off the main thread and sets it on the view if the view still
 * exists.
 */
class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
    private final WeakReference<AppCompatImageView> mImageViewReference;

    public BitmapWorkerTask(AppCompatImageView imageView) {
        // Use a WeakReference to ensure the ImageView can be garbage collected
        mImageViewReference = new WeakReference<>(imageView);
    }

    // Decode image in background.
    @Override
    protected Bitmap doInBackground(Integer... params) {
        // Expects exactly three params in order: resource id, required width, required height.
        int resourceId = params[0];
        int reqWidth = params[1];
        int reqHeight = params[2];

        final Resources resources = MyApplication.getInstance().getResources();

        return BitmapUtils.decodeSampledBitmapFromResource(resources, resourceId, reqWidth, reqHeight);
    }

    // Once complete, see if ImageView is still around and set bitmap.
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null bitmap leaves the current image unchanged.
        if (mImageViewReference != null && bitmap != null) {
            final AppCompatImageView imageView = mImageViewReference.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
