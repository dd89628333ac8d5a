/*
 * Loads images into ImageViews through Glide. The shorter loadImage overloads fill in defaults (no
 * placeholder as -1, radius 0, animation on, cache used, no listener) and end in the full
 * overload. That overload picks an SVG or a general request, then adds rounding, cross-fade and a
 * placeholder before starting the load. Outcomes reach callers only through the optional
 * RequestListener, and any exception thrown while building or starting the request is caught and
 * ignored.
 */
package com.nornetia.ui.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.nornetia.util.GlideApp;
import com.nornetia.util.GlideRequest;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;

public class GlideUtils {

    private GlideUtils() {
    }

    /**
     * Reports whether a load succeeded or failed. The boolean each method returns is not used by
     * the code here.
     */
    public interface RequestListener {
        boolean onLoadFailed();

        boolean onResourceReady();
    }

    public static void loadImage(Context context, Serializable model, ImageView itemView) {
        loadImage(context, model, -1, itemView, 0, true, false);
    }

    public static void loadImage(Context context, Serializable model, int placeHolderDrawableId, ImageView itemView) {
        loadImage(context, model, placeHolderDrawableId, itemView, 0, true, false);
    }

    public static void loadImage(Context context, Serializable model, int placeHolderDrawableId, ImageView itemView, boolean addAnimation) {
        loadImage(context, model, placeHolderDrawableId, itemView, 0, addAnimation, false);
    }

    public static void loadImage(Context context, Serializable model, int placeHolderDrawableId, ImageView itemView, int radius, boolean addAnimation, boolean skipCache) {
        loadImage(context, model, placeHolderDrawableId, itemView, radius, addAnimation, skipCache, null);
    }

    public static void loadImage(Context context, Serializable model, int placeHolderDrawableId, ImageView itemView, int radius, boolean addAnimation, boolean skipCache, RequestListener listener) {
        try {
            boolean isToAddAnimation = addAnimation;

            // Cross-fade is always turned off for a CircleImageView, whatever addAnimation says.
            if (itemView instanceof CircleImageView) {
                isToAddAnimation = false;
            }

            RequestOptions options = new RequestOptions();

            // A positive radius adds a center crop followed by rounded corners. A radius of zero
            // or less leaves the options empty.
            if (radius > 0) {
                options = options.transform(new CenterCrop(), new RoundedCorners(radius));
            }

            GlideRequest requestBuilder;

            // A String model containing ".svg" anywhere, such as "a.svg?v=1", is decoded as a
            // PictureDrawable. Every other model, including non-String ones, takes the general
            // Drawable path. In Glide, listener() replaces any earlier listeners while addListener
            // appends, which is why SvgSoftwareLayerSetter and the callback bridge both run here.
            // skipMemoryCache(true) bypasses only the memory cache.
            if (model instanceof String && ((String) model).contains(".svg")) {
                requestBuilder = GlideApp.with(context)
                        .as(PictureDrawable.class)
                        .skipMemoryCache(skipCache)
                        .apply(options)
                        .load(model)
                        .listener(new SvgSoftwareLayerSetter())
                        .addListener(new com.bumptech.glide.request.RequestListener<PictureDrawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<PictureDrawable> target, boolean isFirstResource) {
                                if (listener != null) {
                                    listener.onLoadFailed();
                                }

                                // Returning false lets Glide continue with its default handling of
                                // the target, in both the failure and the success case.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(PictureDrawable resource, Object model, Target<PictureDrawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (listener != null) {
                                    listener.onResourceReady();
                                }

                                return false;
                            }
                        });
            } else {
                // In this path the bridge is the only listener, so using listener() replaces
                // nothing.
                requestBuilder = GlideApp.with(context)
                        .load(model)
                        .skipMemoryCache(skipCache)
                        .apply(options)
                        .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                if (listener != null) {
                                    listener.onLoadFailed();
                                }

                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (listener != null) {
                                    listener.onResourceReady();
                                }

                                return false;
                            }
                        });
            }

            if (isToAddAnimation) {
                requestBuilder = requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
            }

            // With a positive radius, the placeholder is loaded as a thumbnail request so that it
            // gets the same crop and rounding as the image. Without a radius it is a plain
            // placeholder. -1 skips both.
            if (placeHolderDrawableId != -1) {
                if (radius > 0) {
                    requestBuilder = requestBuilder.thumbnail(
                            GlideApp.with(context)
                                    .load(ContextCompat.getDrawable(context, placeHolderDrawableId))
                                    .transform(new CenterCrop(), new RoundedCorners(radius))
                    );
                } else {
                    requestBuilder = requestBuilder.placeholder(ContextCompat.getDrawable(context, placeHolderDrawableId));
                }
            }

            // into starts the load on itemView, and Glide cancels any earlier request made on the
            // same view.
            requestBuilder.into(itemView);
        } catch (Exception e) {
            // Image loading is best effort; failures are ignored.
        }
    }

}
