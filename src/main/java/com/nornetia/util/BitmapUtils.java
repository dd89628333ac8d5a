/*
 * Decodes bitmap resources at a reduced sample size, so that the pixels held in memory are not
 * many times more than the target view needs. The resource is read twice: once for bounds only,
 * then for real with the computed sample size.
 */
package com.nornetia.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes bitmaps no larger than needed.
 */
public class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Decodes the resource at the largest power-of-two reduction that still covers the requested
     * size.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        // The first decode sets inJustDecodeBounds, so it allocates no pixels and returns null. It
        // only fills outWidth and outHeight, which calculateInSampleSize reads.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // The flag must be reset here, or the second decode would also return null instead of a
        // bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Example: a 2000x1000 image with a request of 500x250 has halves of 1000x500. The sample
     * doubles from 1 to 2 (500>=250, 1000>=500), then to 4 (250>=250, 500>=500), and stops at 8
     * (125<250). The decoded bitmap is 500x250, which is never smaller than the request.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // An image already within the requested size in both dimensions keeps a sample size of 1
        // and is decoded at full size.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
