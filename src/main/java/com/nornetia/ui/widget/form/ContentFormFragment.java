package com.nornetia.ui.widget.form;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.nornetia.R;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.ui.widget.DefaultShimmerPageView;
import com.nornetia.ui.widget.IconView;
import com.nornetia.ui.widget.button.BottomBarButtonsView;
import com.nornetia.ui.widget.chip.Tag;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Base of the content forms (exercise, food, training, program...): a header picture (with an
 * optional video button), a child form inflated from the subclass layout, an optional bottom part
 * of the child form, and a bottom bar of buttons. The toolbar menu offers favorite, share and
 * options items when the subclass enables them and the data is loaded.
 */
public abstract class ContentFormFragment extends BaseFragment {

    protected final static String TAG = LogUtils.makeLogTag(ContentFormFragment.class);

    // Width to height ratio of the header picture
    private static final float DEFAULT_APP_BAR_HEIGHT_FORMAT = 9f / 16f;

    NestedScrollView mScrollView;
    AppBarLayout mAppBarLayout;
    View mImagesLayout;
    IconView mImagesView;
    protected View mImagesOverlay;
    protected AppCompatTextView mImagesLabelTextView;
    protected View mBottomOverlayImages;
    protected VideoPlayButton mVideoPlayButton;
    FrameLayout mContentView;
    protected FrameLayout mChildFormBottom;
    protected DefaultShimmerPageView mDefaultView;
    BottomBarButtonsView mBottomBarButtonsView;

    protected String mToolbarTitleText;

    private MenuItem mItemMenuFavorite;
    private MenuItem mItemMenuShare;
    private MenuItem mItemMenuOptions;

    /**
     * The play button over the header picture: {@link #play()} makes a tap start the video,
     * {@link #show()} shows the button.
     */
    protected class VideoPlayButton {
        private final View mView;

        /**
         * Hidden until the subclass calls show(). play() only wires the tap.
         */
        VideoPlayButton(View view) {
            mView = view;
            mView.setVisibility(View.GONE);
        }

        public void play() {
            // The multi-click filter keeps a double tap from starting the video twice.
            mView.setOnClickListener(v -> {
                if (mMultiClicksFilter.isClickEnable()) {
                    playVideo();
                }
            });
        }

        public void show() {
            mView.setVisibility(View.VISIBLE);
        }

        public void hide() {
            mView.setVisibility(View.GONE);
        }
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        mScrollView = view.findViewById(R.id.scroll_view);
        mAppBarLayout = view.findViewById(R.id.appbar);
        mImagesLayout = view.findViewById(R.id.images_layout);
        mImagesView = view.findViewById(R.id.images);
        mImagesOverlay = view.findViewById(R.id.images_overlay);
        mImagesLabelTextView = view.findViewById(R.id.images_label);
        mBottomOverlayImages = view.findViewById(R.id.bottom_overlay_images);
        mVideoPlayButton = new VideoPlayButton(view.findViewById(R.id.video_play_button));
        mContentView = view.findViewById(R.id.content_view);
        mChildFormBottom = view.findViewById(R.id.child_form_bottom);
        mDefaultView = view.findViewById(R.id.default_view);
        mBottomBarButtonsView = view.findViewById(R.id.bottom_bar_buttons);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mDefaultView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background_4));
        mDefaultView.setOnClickRetryConnectionListener(getOnClickRetryConnectionListener());
        mDefaultView.setOnClickButtonListener(getOnClickButtonListener());

        mScrollView.setOnScrollChangeListener(mOnScrollChangeListener);

        setNavigationActionToolbar(mToolbar, isFromMainActivity() ? -1 : R.drawable.ic_close_24dp);

        // The header picture takes the whole width, its height follows the subclass format
        mImagesLayout.getLayoutParams().height = Math.round(UIUtils.getScreenWidth() * getAppBarHeightFormat());
        // Example: a 1080 px wide screen with the 9/16 default gives a 608 px header.
        // requestLayout applies the changed height.
        mImagesLayout.requestLayout();

        // Must run before refreshBottomBarVisibility, which pads the data page view registered
        // here.
        setChildFormLayout();
        setChildFormBottomLayout();

        // The forms build their bottom bar themselves once their content is there.
        refreshBottomBarVisibility();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // EventBus throws on register when a class has no @Subscribe method, so every subclass
        // needs at least one. Events arrive from attach to detach, even while the view is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_content_form;
    }

    /**
     * Height of the header picture as a part of its width.
     */
    protected float getAppBarHeightFormat() {
        return DEFAULT_APP_BAR_HEIGHT_FORMAT;
    }

    /**
     * The scroll shows the title in the toolbar once the header is scrolled under it.
     */
    private final View.OnScrollChangeListener mOnScrollChangeListener = (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
        // The title shows past half the header. With a 608 px header, that starts at scrollY 305.
        final boolean state = scrollY > mImagesLayout.getHeight() / 2;
        // Calls super because this class's setTitle only stores the text.
        ContentFormFragment.super.setTitle(state ? mToolbarTitleText : null);
        mAppBarLayout.setElevation(state ? getResources().getDimension(R.dimen.generic_section_padding_left_right) : 0);
    };

    // -------------------------------------------------
    // ------------------ CHILD FORM -------------------
    // -------------------------------------------------
    private void setChildFormLayout() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Not attached on inflate, so the root gets layout params from mContentView. It is added
        // as the first child, drawn under any sibling already there.
        final View view = inflater.inflate(getChildFormLayoutResource(), mContentView, false);
        mContentView.addView(view, 0);
        // refreshBottomBarVisibility later sets the bottom padding of the view registered here.
        mDefaultView.setDataPageView(view);
        bindChildForm(view);
    }

    private void setChildFormBottomLayout() {
        final int layoutResource = getChildFormBottomLayoutResource();
        // -1 means the subclass has no bottom part.
        if (layoutResource != -1) {
            final View view = LayoutInflater.from(getContext()).inflate(layoutResource, mChildFormBottom, false);
            mChildFormBottom.addView(view);
            // Inflated and bound even when disabled, only hidden.
            mChildFormBottom.setVisibility(isChildFormBottomContainerEnabled() ? View.VISIBLE : View.GONE);
            bindChildFormBottom(view);
        } else {
            mChildFormBottom.setVisibility(View.GONE);
        }
    }

    protected abstract int getChildFormLayoutResource();

    protected void bindChildForm(final View view) {
        // can be overriden
    }

    /**
     * Layout of the part shown under the child form, above the bottom bar; -1 for none.
     */
    protected int getChildFormBottomLayoutResource() {
        return -1;
    }

    /**
     * Whether the part under the child form is shown; it is inflated and bound either way.
     */
    protected boolean isChildFormBottomContainerEnabled() {
        return true;
    }

    protected void bindChildFormBottom(final View view) {
        // can be overriden
    }

    /**
     * Loads (or reloads) the content shown by the form.
     */
    protected abstract void startDataLoading();

    protected View.OnClickListener getOnClickRetryConnectionListener() {
        // By default a retry reloads the data.
        return v -> startDataLoading();
    }

    protected View.OnClickListener getOnClickButtonListener() {
        // The default view's button does the same as retry unless overridden.
        return getOnClickRetryConnectionListener();
    }

    // -------------------------------------------------
    // ------------------- CONTENT ---------------------
    // -------------------------------------------------
    protected boolean isConnectivityAvailable() {
        return mDefaultView.isConnectivityAvailable();
    }

    /**
     * To call when the data treatment is over, by a web service answer or by the screen.
     */
    protected void adviseDataTreatment(boolean dataTreatmentSuccessful) {
        // Updated first, because refreshStateMenuItems reads its success state.
        mDefaultView.adviseDataTreatment(dataTreatmentSuccessful);
        refreshStateMenuItems();
        refreshBottomBarVisibility();
    }

    /**
     * The header picture: an image url or an image model, as the image loader takes them.
     */
    protected void setImages(Serializable images) {
        GlideUtils.loadImage(getContext(), images, mImagesView);
    }

    /**
     * One chip per tag; the group is hidden when there is none.
     */
    protected void setTags(ArrayList<? extends Tag> tags, ChipGroup chipGroup, View.OnClickListener listener) {
        // Old chips are removed, so each call replaces the chips rather than adding to them.
        chipGroup.removeAllViews();

        if (tags != null) {
            for (Tag tag : tags) {
                Chip chip = new Chip(chipGroup.getContext());
                chip.setText(tag.getText());
                // The tag is kept on the chip so the listener can read it back with getTag.
                chip.setTag(tag);
                // Without a listener the chip is not clickable.
                chip.setClickable(listener != null);
                chip.setOnClickListener(listener);
                chipGroup.addView(chip);
            }
        }

        // A null or empty list hides the group.
        chipGroup.setVisibility(chipGroup.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    protected void playVideo() {
        // can be overriden
    }

    /**
     * Brings the form back to its top, header picture shown.
     */
    protected void scrollToTop() {
        mScrollView.smoothScrollTo(0, 0);
        // Both steps are needed: the scroll view and the collapsing app bar scroll separately.
        mAppBarLayout.setExpanded(true, true);
    }

    @Override
    public void setTitle(String title) {
        // Only stored. The scroll listener shows it once half the header is scrolled away.
        mToolbarTitleText = title;
    }

    // -------------------------------------------------
    // ------------------ BOTTOM BAR -------------------
    // -------------------------------------------------
    protected abstract void setBottomBarButtons();

    protected void clearBottomBarButtons() {
        mBottomBarButtonsView.clear();
    }

    protected void setBottomBarButtonsEnabled(boolean enabled) {
        mBottomBarButtonsView.setEnabled(enabled);
    }

    protected void setBottomBarRoundButtonVisibility(int visibility) {
        mBottomBarButtonsView.setRoundButtonVisibility(visibility);
    }

    protected void setBottomBarButton(int index, String textButton, View.OnClickListener listener) {
        mBottomBarButtonsView.setButton(index, textButton, listener);
    }

    protected void setBottomBarButton(int index, String textButton, String textSubtitle, View.OnClickListener listener) {
        mBottomBarButtonsView.setButton(index, textButton, textSubtitle, listener);
    }

    protected void setBottomBarButton(int index, String textButton, int drawableIcon, View.OnClickListener listener) {
        mBottomBarButtonsView.setButton(index, textButton, drawableIcon, listener);
    }

    protected void setBottomBarButton(int index, String textButton, String textSubtitle, int drawableIcon, View.OnClickListener listener) {
        mBottomBarButtonsView.setButton(index, textButton, textSubtitle, drawableIcon, listener);
    }

    protected void setBottomBarButton(int index, String textButton, int drawableIcon, String textSubtitle, View.OnClickListener listener) {
        mBottomBarButtonsView.setButton(index, textButton, drawableIcon, textSubtitle, listener);
    }

    /**
     * Hides the bar when it holds no button, and keeps the content clear of it.
     */
    protected void refreshBottomBarVisibility() {
        mBottomBarButtonsView.setVisibility(mBottomBarButtonsView.getButtonsCount() > 0 ? View.VISIBLE : View.GONE);

        // The delay gives the bar time to be laid out, so getHeight returns its real height.
        // isAdded skips this once the screen is gone.
        mBottomBarButtonsView.postDelayed(() -> {
            if (isAdded()) {
                final View childView = mDefaultView.getDataPageView();
                if (childView != null) {
                    // For example, a 96 px bar on a density 2 screen gives 96 + 32 = 128 px of
                    // padding. With no bar the padding is 24 dp.
                    final int bottomMargin = mBottomBarButtonsView.getVisibility() == View.VISIBLE ?
                            mBottomBarButtonsView.getHeight() + UIUtils.getDpAsPixels(16) : 0;
                    childView.setPadding(childView.getPaddingLeft(), childView.getPaddingTop(), childView.getPaddingRight(),
                            (bottomMargin <= 0) ? UIUtils.getDpAsPixels(24) : bottomMargin);
                }
            }
        }, 250);
    }

    // -------------------------------------------------
    // ------------------- MENU ------------------------
    // -------------------------------------------------
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Any of these may be absent from the inflated menu, so every use checks for null.
        mItemMenuFavorite = menu.findItem(R.id.menu_favorite);
        mItemMenuShare = menu.findItem(R.id.menu_share);
        mItemMenuOptions = menu.findItem(R.id.menu_options);
        refreshStateMenuItems();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A filtered click is consumed by returning true, so nothing else handles it.
        if (!mMultiClicksFilter.isClickEnable()) {
            return true;
        }

        if (item.getItemId() == R.id.menu_favorite) {
            setFavoriteItem();
            // Re-read after the subclass has toggled its favorite state.
            refreshStateFavoriteMenuItem();
            return true;
        } else if (item.getItemId() == R.id.menu_share) {
            shareItem();
            return true;
        } else if (item.getItemId() == R.id.menu_options) {
            openOptionsBottomSheet();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Subclasses may add the drawables of their own items so that they get the same tint.
     */
    protected void getMenuItemsDrawable(ArrayList<Drawable> drawables) {
        if (mItemMenuOptions != null && mItemMenuOptions.getIcon() != null) {
            drawables.add(mItemMenuOptions.getIcon());
        }

        if (mItemMenuShare != null && mItemMenuShare.getIcon() != null) {
            drawables.add(mItemMenuShare.getIcon());
        }
    }

    protected void refreshStateMenuItems() {
        // The items stay hidden until the data treatment has succeeded.
        final boolean isLoaded = mDefaultView != null && mDefaultView.isDataTreatmentSuccessful();

        if (mItemMenuShare != null) {
            mItemMenuShare.setVisible(isShareItemMenuEnable() && isLoaded);
        }

        if (mItemMenuOptions != null) {
            mItemMenuOptions.setVisible(isOptionsItemMenuEnable() && isLoaded);
        }

        final ArrayList<Drawable> drawables = new ArrayList<>();
        getMenuItemsDrawable(drawables);
        for (Drawable drawable : drawables) {
            drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.toolbar_icon), PorterDuff.Mode.SRC_ATOP);
        }

        refreshStateFavoriteMenuItem();
    }

    /**
     * The favorite item is checked and red for a favorite content.
     */
    protected void refreshStateFavoriteMenuItem() {
        // isAdded is required because the colours below need the context.
        if (mItemMenuFavorite != null && isAdded()) {
            final boolean isLoaded = mDefaultView != null && mDefaultView.isDataTreatmentSuccessful();
            mItemMenuFavorite.setVisible(isFavoriteItemMenuEnable() && isLoaded);
            mItemMenuFavorite.setChecked(isFavoriteItem());

            final Drawable icon = mItemMenuFavorite.getIcon();
            if (icon != null) {
                // mutate keeps the red tint from spreading to other users of the same drawable.
                icon.mutate().setColorFilter(ContextCompat.getColor(getContext(), isFavoriteItem() ? R.color.red : R.color.toolbar_icon), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    protected void setFavoriteItem() {
        // can be overriden
    }

    protected boolean isFavoriteItem() {
        return false;
    }

    protected boolean isFavoriteItemMenuEnable() {
        return false;
    }

    protected void openOptionsBottomSheet() {
        // can be overriden
    }

    protected void shareItem() {
        // can be overriden
    }

    protected boolean isShareItemMenuEnable() {
        return false;
    }

    protected boolean isOptionsItemMenuEnable() {
        return false;
    }
}
