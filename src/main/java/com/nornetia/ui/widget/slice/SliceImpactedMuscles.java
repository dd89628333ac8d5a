/*
 * Fills two containers from the lists passed to setMuscles, a row of images and a group of chips,
 * after clearing both. Images are loaded through Glide bound to the given fragment, and only while
 * that fragment is added. Each container is hidden when empty, and the slice as a whole is hidden
 * only when both are empty.
 */
package com.nornetia.ui.widget.slice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.nornetia.R;
import com.nornetia.model.Image;
import com.nornetia.model.Tag;
import com.nornetia.util.UIUtils;

import java.util.ArrayList;

/**
 * Slice of the muscles a content works: their pictures side by side and their names. Without
 * muscle the slice hides itself.
 */
public class SliceImpactedMuscles extends SliceView {

    private final LinearLayout mImagesLayout;
    private final ChipGroup mMusclesView;

    public SliceImpactedMuscles(Context context) {
        this(context, null);
    }

    public SliceImpactedMuscles(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImagesLayout = findViewById(R.id.slice_images);
        mMusclesView = findViewById(R.id.slice_chips);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.slice_impacted_muscles_view;
    }

    /**
     * @param fragment the form, whose life the picture loads follow
     */
    public void setMuscles(ArrayList<Image> images, ArrayList<Tag> muscles, Fragment fragment) {
        mImagesLayout.removeAllViews();
        mMusclesView.removeAllViews();
        // Without an added fragment no image is loaded, so the image row ends up empty and hidden
        // even when images are given. The chips are still built.
        if (images != null && fragment != null && fragment.isAdded()) {
            for (Image image : images) {
                AppCompatImageView imageView = new AppCompatImageView(getContext());
                // Width 0 with weight 1 splits the row equally, so three images each get a third.
                // The height is a fixed 160dp converted to pixels.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, UIUtils.getDpAsPixels(160), 1F);
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Glide.with(fragment) ties the request to the fragment's lifecycle, so the load
                // stops when the fragment is destroyed.
                Glide.with(fragment).load(image.url).into(imageView);
                mImagesLayout.addView(imageView);
            }
        }
        if (muscles != null) {
            for (Tag muscle : muscles) {
                Chip chip = new Chip(getContext());
                chip.setText(muscle.getText());
                mMusclesView.addView(chip);
            }
        }
        mImagesLayout.setVisibility(mImagesLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        mMusclesView.setVisibility(mMusclesView.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        // Example: no image but two muscles keeps the slice visible, showing only the chips.
        setVisibility(mImagesLayout.getChildCount() > 0 || mMusclesView.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }
}
