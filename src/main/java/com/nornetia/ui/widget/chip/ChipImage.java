/*
 * Extends a Material chip with setImage, which either removes the chip icon or starts a Glide load
 * whose target sets the loaded drawable as the icon.
 */
package com.nornetia.ui.widget.chip;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.chip.Chip;

/**
 * Chip that can show a remote image as its icon.
 */
public class ChipImage extends Chip {

    public ChipImage(Context context) {
        super(context);
    }

    public ChipImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChipImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loads the image at url as the chip icon; an empty url removes the icon.
     */
    public void setImage(String url) {
        if (TextUtils.isEmpty(url)) {
            setChipIcon(null);
            setChipIconVisible(false);
            return;
        }
        Glide.with(getContext()).load(url).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // The icon is shown only once the image has arrived; until then the chip keeps
                // whatever icon it had.
                setChipIcon(resource);
                setChipIconVisible(true);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                // Runs when Glide clears the load. The chip then shows the placeholder, which may
                // be null, in place of the loaded image.
                setChipIcon(placeholder);
            }
        });
    }
}
