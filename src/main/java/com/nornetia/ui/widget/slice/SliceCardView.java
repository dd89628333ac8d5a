package com.nornetia.ui.widget.slice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.generic.GenericItem;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.UIUtils;

/**
 * Card of a content linked to the form or the day (a program, a nutrition plan, a survey): its
 * picture, a label of what it is, its title and subtitle, and its state or progress.
 */
public abstract class SliceCardView extends SliceView {

    protected final AppCompatImageView mImageView;
    protected final AppCompatTextView mLabelTextView;
    protected final AppCompatTextView mCardTitleTextView;
    protected final AppCompatTextView mCardSubTitleTextView;
    protected final AppCompatTextView mStateTextView;
    protected final View mProgressLayout;
    protected final ProgressBar mProgressBar;
    protected final AppCompatTextView mProgressTextView;

    public SliceCardView(Context context) {
        this(context, null);
    }

    public SliceCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = findViewById(R.id.slice_image);
        mLabelTextView = findViewById(R.id.slice_label);
        mCardTitleTextView = findViewById(R.id.slice_card_title);
        mCardSubTitleTextView = findViewById(R.id.slice_card_subtitle);
        mStateTextView = findViewById(R.id.slice_state);
        mProgressLayout = findViewById(R.id.slice_progress_layout);
        mProgressBar = findViewById(R.id.slice_progress);
        mProgressTextView = findViewById(R.id.slice_progress_text);
        // The state and progress stay hidden until a subclass calls setState or setProgress.
        mStateTextView.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.slice_card_view;
    }

    protected void setCard(String label, String title, String subTitle, String imageUrl) {
        setText(mLabelTextView, label);
        setText(mCardTitleTextView, title);
        setText(mCardSubTitleTextView, subTitle);
        // The default background is passed along with the URL and drawn into the same image view.
        GlideUtils.loadImage(getContext(), imageUrl, R.drawable.default_background_small, mImageView);
    }

    /**
     * Shows the state of the content (to do, in progress, done...).
     */
    protected void setState(GenericItem item) {
        // Once shown, the state is never hidden again by this class.
        mStateTextView.setVisibility(View.VISIBLE);
        UIUtils.setAbstractItemState(item, mStateTextView, getContext());
    }

    /**
     * Shows how far the user is: done out of count.
     */
    protected void setProgress(String done, String count) {
        int max = HelpUtils.toInt(count);
        // A count of zero or less hides the whole progress row.
        mProgressLayout.setVisibility(max > 0 ? View.VISIBLE : View.GONE);
        // The max is kept at least 1, so the bar never gets a zero max.
        mProgressBar.setMax(Math.max(max, 1));
        // Done is capped at count, so the bar stops at full. Example: done "7" of count "5" fills
        // the bar at 5, while the text still gets both raw strings.
        mProgressBar.setProgress(Math.min(HelpUtils.toInt(done), max));
        mProgressTextView.setText(getContext().getString(R.string.lists_progress, done, count));
    }
}
