package com.nornetia.ui.util;

import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

/**
 * SVG pictures can't be drawn on a hardware layer: the image view switches to a software layer
 * while it shows one, and back when the load fails.
 */
public class SvgSoftwareLayerSetter implements RequestListener<PictureDrawable> {

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<PictureDrawable> target, boolean isFirstResource) {
        // The switch needs a view; other targets are left untouched.
        ImageView view = getView(target);
        if (view != null) {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        // Returning false lets Glide go on with its default handling: the error drawable on
        // failure, or setting the picture on success.
        return false;
    }

    @Override
    public boolean onResourceReady(PictureDrawable resource, Object model, Target<PictureDrawable> target, DataSource dataSource, boolean isFirstResource) {
        ImageView view = getView(target);
        if (view != null) {
            // The listener runs before the target gets the picture, so the picture is drawn in
            // software from the first frame.
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        return false;
    }

    private static ImageView getView(Target<PictureDrawable> target) {
        return target instanceof ImageViewTarget ? ((ImageViewTarget<?>) target).getView() : null;
    }
}
