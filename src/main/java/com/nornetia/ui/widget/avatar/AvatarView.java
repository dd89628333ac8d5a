package com.nornetia.ui.widget.avatar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.nornetia.ui.util.GlideUtils;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Round picture of a user in a coloured ring; the default picture is shown while there is no
 * picture url.
 */
public class AvatarView extends FrameLayout {

    private CircleImageView mImageView;

    public AvatarView(Context context) {
        super(context);
        init(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mImageView = new CircleImageView(context);
        // The ring is 2 dp rounded to pixels, for example 4 px at density 2.
        mImageView.setBorderWidth(Math.round(2 * getResources().getDisplayMetrics().density));
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Width and height of the avatar, in pixels.
     */
    public void setSize(int size) {
        // The parent's params type is kept when present. Plain params are made only when the view
        // has none.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = size;
            params.height = size;
            setLayoutParams(params);
        } else {
            setLayoutParams(new ViewGroup.LayoutParams(size, size));
        }
    }

    /**
     * @param url              the picture; the default picture is shown when empty
     * @param defaultResId     the default picture
     */
    public void setAvatar(String url, int defaultResId) {
        // A null or empty url shows the default picture without loading anything.
        if (TextUtils.isEmpty(url)) {
            mImageView.setImageResource(defaultResId);
        } else {
            GlideUtils.loadImage(getContext(), url, defaultResId, mImageView);
        }
    }

    /**
     * Colour of the ring around the picture.
     */
    @Override
    public void setBackgroundColor(@ColorRes int colorResId) {
        // -1 is the authors' "no avatar colour": no ring then.
        mImageView.setBorderColor(colorResId == -1 ? Color.TRANSPARENT : ContextCompat.getColor(getContext(), colorResId));
    }

    /**
     * This takes a colour value, unlike setBackgroundColor, which takes a resource id.
     */
    public void setBorderColor(int color) {
        mImageView.setBorderColor(color);
    }
}
