package com.nornetia.ui.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;

/**
 * Horizontal list of the alternatives of a content (similar exercises, foods, workouts, program
 * phases): a small card with a picture, a title and a lock when the alternative is premium.
 */
public abstract class ItemAlternativeItemBaseAdapter<T extends Parcelable> extends HFRecyclerViewAdapter<T, ItemAlternativeItemBaseAdapter.AlternativeViewHolder> {

    /**
     * showItem comes from a card click. playItemVideo is only called by subclasses that wire the
     * picture to it.
     */
    public interface ItemAlternativeListener<T> extends BaseRecyclerViewAdapter.ItemBaseListener {

        void showItem(T item);

        void playItemVideo(T item);
    }

    private final boolean mWithImage;
    private final boolean mWithVideo;
    private final int mImageWidth;

    /**
     * @param withImage  cards with a picture
     * @param withVideo  the picture plays the video of the alternatives that have one
     * @param imageWidth width of the picture in pixels, the default one when -1
     */
    protected ItemAlternativeItemBaseAdapter(long uniqueId, boolean withImage, boolean withVideo, int imageWidth,
                                             ItemAlternativeListener<T> listener, Context context) {
        super(uniqueId, context);
        mWithImage = withImage;
        mWithVideo = withVideo;
        mImageWidth = imageWidth;
        setListener(listener);
    }

    /**
     * The cast holds because the constructor only ever passes an ItemAlternativeListener to
     * setListener.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected ItemAlternativeListener<T> getListener() {
        return (ItemAlternativeListener<T>) super.getListener();
    }

    @Override
    protected AlternativeViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alternative_view, parent, false);
        AlternativeViewHolder holder = new AlternativeViewHolder(v);
        // Without a picture the whole image area is gone, not just the image.
        holder.mImageLayout.setVisibility(mWithImage ? View.VISIBLE : View.GONE);
        // Only a positive width overrides the layout. -1, or any value up to 0, keeps the width of
        // the layout.
        if (mImageWidth > 0) {
            ViewGroup.LayoutParams params = holder.mImageLayout.getLayoutParams();
            params.width = mImageWidth;
            holder.mImageLayout.setLayoutParams(params);
        }
        // Hidden once per holder. When withVideo is true, the base leaves the icon alone and the
        // subclass bind decides.
        if (!mWithVideo) {
            holder.mImageView.enableYoutubeIcon(false);
        }
        return holder;
    }

    /**
     * Shows the lock of a premium alternative, which the user has to unlock.
     */
    protected void setLockInfo(AlternativeViewHolder holder, boolean isPremiumItem) {
        // Lock and alpha are both set every time, so a recycled holder never keeps the premium
        // look. A locked card is drawn at 60% opacity.
        holder.mLockView.setVisibility(isPremiumItem ? View.VISIBLE : View.GONE);
        holder.mCardView.setAlpha(isPremiumItem ? 0.6F : 1F);
    }

    public static class AlternativeViewHolder extends BaseRecyclerViewHolder {

        public View mCardView;
        public View mImageLayout;
        public ThumbnailView mImageView;
        public AppCompatTextView mTitleTextView;
        public AppCompatTextView mSubTitleTextView;
        public View mIconLayout;
        public AppCompatImageView mIconView;
        public View mLockView;

        /**
         * ThumbnailView pairs the image with its video icon, so subclasses reach both through one
         * field.
         */
        AlternativeViewHolder(@NonNull View v) {
            super(v);
            mCardView = v.findViewById(R.id.card);
            mImageLayout = v.findViewById(R.id.image_layout);
            mImageView = new ThumbnailView(v.findViewById(R.id.image), v.findViewById(R.id.youtube_icon));
            mTitleTextView = v.findViewById(R.id.title);
            mSubTitleTextView = v.findViewById(R.id.subtitle);
            mIconLayout = v.findViewById(R.id.icon_layout);
            mIconView = v.findViewById(R.id.icon);
            mLockView = v.findViewById(R.id.lock);
        }

        @Override
        public void onClearHolder(Context context) {
            // The click lambdas capture the bound item; clearing them stops a cleared holder from
            // acting on it.
            mCardView.setOnClickListener(null);
            mImageLayout.setOnClickListener(null);
        }
    }

    /**
     * Picture of an alternative with the video icon drawn over it.
     */
    public static class ThumbnailView {

        private final AppCompatImageView mImageView;
        private final View mYoutubeIconView;

        ThumbnailView(AppCompatImageView imageView, View youtubeIconView) {
            mImageView = imageView;
            mYoutubeIconView = youtubeIconView;
        }

        public void enableYoutubeIcon(boolean enable) {
            mYoutubeIconView.setVisibility(enable ? View.VISIBLE : View.GONE);
        }

        /**
         * Loads the picture at url, the placeholder when url is null.
         */
        public void setImageSrc(String url, int placeHolderResId, boolean addAnimation) {
            // Placeholder and animation are passed through as given; the subclasses here always
            // ask for no animation.
            GlideUtils.loadImage(mImageView.getContext(), url, placeHolderResId, mImageView, addAnimation);
        }
    }
}
