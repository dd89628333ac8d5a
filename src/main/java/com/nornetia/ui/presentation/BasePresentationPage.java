/*
 * Holds the texts, the image set and an optional link for one presentation page, and writes them
 * into that page's inflated view. The public constructors fill in defaults (no info text, no link,
 * no tag, gravity 1) through a chain that ends in one full constructor. HPresentationPagesFactory
 * inflates getLayoutResId and then calls setupView, which fills the text views, the optional link
 * button, an image carousel with its dot indicator and the scroll view setting.
 */
package com.nornetia.ui.presentation;

import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import com.nornetia.R;
import com.nornetia.model.PresentationPageImages;
import com.nornetia.ui.widget.ToggleButtonView;

import me.relex.circleindicator.CircleIndicator;

/**
 * Base class for presentation page.<br>
 * As well all general class it need a simple layout to display on current instance. It need base
 * attributes such as image, title, text.
 */

@SuppressWarnings({"WeakerAccess", "unused"})
public class BasePresentationPage {
    // When true and the info text is non-empty, setupView shows the action button that opens the
    // info text as a URL.
    protected boolean mIsUrl;
    private String mInfoText;
    private String mIndicationText;
    private String mDescriptionText;
    // Fallback description, used by setupView only when the plain description string is empty.
    private Spanned mSpannedDescriptionText;
    private PresentationPageImages mPresentationPageImages;
    private String mTitleText;
    protected int mDescriptionTextGravity;
    // HorizontalPagerActivity looks pages up with findViewWithTag using
    // HPresentationPagesFactory.getPageTagName(position), such as presentation_page_tag_2, so it
    // finds only pages given a matching name.
    protected String mTagPageName;

    public BasePresentationPage(String indication, String title, String description,
                                PresentationPageImages images) {
        // Builds a page with no info text and no URL button, passing down the constructor chain.
        this(indication, title, description, null, false, images);
    }

    public BasePresentationPage(String indication, String title, String description, String infoText,
                                boolean isUrl,
                                PresentationPageImages images) {
        // Adds no tag name; the chain ends in the full constructor with description gravity 1.
        this(indication, title, description, infoText, isUrl, images, null);
    }

    protected BasePresentationPage(String indicationText, String titleText, String descriptionText,
                                   String infoText,
                                   boolean isUrl, PresentationPageImages images,
                                   String pageTagName) {
        this(indicationText, titleText, descriptionText, infoText, isUrl, images, pageTagName, 1);
    }

    // Every other constructor reaches this one, which stores all values as given except the
    // gravity.
    protected BasePresentationPage(String indicationText, String titleText, String descriptionText,
                                   String infoText,
                                   boolean isUrl, PresentationPageImages images,
                                   String pageTagName,
                                   int descriptionTextGravity) {
        mIndicationText = indicationText;
        mTitleText = titleText;
        mDescriptionText = descriptionText;
        mPresentationPageImages = images;
        mInfoText = infoText;
        mTagPageName = pageTagName;
        mIsUrl = isUrl;
        // -1 falls back to the default gravity
        mDescriptionTextGravity =
                descriptionTextGravity == -1 ? 1 : descriptionTextGravity;
    }

    private String getIndicationText() {
        return mIndicationText;
    }

    protected String getTitleText() {
        return mTitleText;
    }

    protected String getDescriptionText() {
        return mDescriptionText;
    }

    private Spanned getSpannedDescriptionText() {
        return mSpannedDescriptionText;
    }

    private String getInfoText() {
        return mInfoText;
    }

    protected PresentationPageImages getImages() {
        return mPresentationPageImages;
    }

    public int getLayoutResId() {
        return R.layout.base_presentation_view;
    }

    // Binds this page's data into a view inflated from getLayoutResId; the listener may be null,
    // and then a click on the action button does nothing.
    public void setupView(View view, final HPresentationPagerAdapter.HPresentationPagerListener listener) {
        if (!TextUtils.isEmpty(mTagPageName)) {
            view.setTag(mTagPageName);
        }
        TextView indicationTextView = (TextView) view.findViewById(R.id.indication);
        indicationTextView.setText(getIndicationText());
        // The indication view is hidden when its text is null or empty, so the layout collapses
        // its space.
        indicationTextView.setVisibility(TextUtils.isEmpty(getIndicationText()) ? View.GONE : View.VISIBLE);
        TextView titleTextView = (TextView) view.findViewById(R.id.title);
        titleTextView.setText(getTitleText());
        TextView descriptionTextView = (TextView) view.findViewById(R.id.description);
        // A non-empty plain description wins; otherwise the spanned description is shown.
        if (!TextUtils.isEmpty(getDescriptionText())) {
            descriptionTextView.setText(getDescriptionText());
        } else {
            descriptionTextView.setText(getSpannedDescriptionText());
        }
        // The action button is set up only for URL pages with info text; otherwise it keeps
        // whatever visibility the layout gives it.
        if (mIsUrl && !TextUtils.isEmpty(getInfoText())) {
            final ToggleButtonView actionButton = (ToggleButtonView) view.findViewById(R.id.action_button);
            // The label is the access_to string formatted with the info text itself.
            actionButton.setUnselectedText(view.getContext().getString(R.string.access_to, getInfoText()));
            actionButton.setOnCheckBeforeUnSelect(true);
            actionButton.setOnCheckBeforeSelect(true);
            actionButton.setSelected(false);
            actionButton.setOnClickToggleListener(new ToggleButtonView.OnClickToggleListener() {
                @Override
                public void onClick(View view, boolean toggled) {
                    if (listener != null) {
                        listener.openUrl(BasePresentationPage.this.getInfoText());
                    }
                }
            });
            actionButton.setVisibility(View.VISIBLE);
        }

        if (mPresentationPageImages != null) {
            // The image carousel gets a fresh adapter each time the view is set up, and the
            // adapter is attached before setData, so the data change notifies the pager directly.
            ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
            ImageViewPagerAdapter adapter = new ImageViewPagerAdapter(view.getContext());
            viewPager.setAdapter(adapter);
            adapter.setData(mPresentationPageImages);

            CircleIndicator mToggleButtonBarCircleIndicator = (CircleIndicator) view.findViewById(R.id.page_indicator);
            // The dots appear only with more than one image: a count of 1 hides them, and a count
            // of 3 shows them.
            mToggleButtonBarCircleIndicator.setVisibility(mPresentationPageImages.imagesCount() > 1 ? View.VISIBLE : View.GONE);
            mToggleButtonBarCircleIndicator.setViewPager(viewPager);
        }

        // The lookup is null-checked because a layout may have no scroll view; when one is
        // present, nested scrolling is turned off on it.
        final NestedScrollView scrollView = (NestedScrollView) view.findViewById(R.id.scroll_view);
        if (scrollView != null) {
            ViewCompat.setNestedScrollingEnabled(scrollView, false);
        }
    }
}
