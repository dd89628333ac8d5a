package com.nornetia.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.util.NetworkUtils;

/**
 * Stands in front of a screen's data page while its data is not shown: a loading placeholder
 * (shimmer) while it loads, a retry view without connection, or an information view (title,
 * message and an optional button) when there is nothing to show. Once the data is treated
 * successfully, the data page is shown and this view hides.
 */
public class DefaultShimmerPageView extends FrameLayout {

    private View mDataPageView;
    private View mLoadingView;
    private FrameLayout mShimmerLayout;
    private View mInfosView;
    private AppCompatTextView mInfosTitleTextView;
    private AppCompatTextView mInfosSubtitleTextView;
    private AppCompatTextView mInfosButton;
    private View mNoConnectionView;
    private AppCompatTextView mRetryButton;

    private OnClickListener mOnClickButtonListener;
    private OnClickListener mOnClickRetryConnectionListener;
    /**
     * False until adviseDataTreatment(true); the retry view, the information views and a loading
     * started by isConnectivityAvailable all set it back to false.
     */
    private boolean mIsDataTreatmentSuccessful = false;

    public DefaultShimmerPageView(Context context) {
        super(context);
        init(context);
    }

    public DefaultShimmerPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DefaultShimmerPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_default_shimmer_page, this, true);

        mLoadingView = findViewById(R.id.loading_view);
        mShimmerLayout = findViewById(R.id.shimmer_layout);
        mInfosView = findViewById(R.id.infos_view);
        mInfosTitleTextView = findViewById(R.id.title);
        mInfosSubtitleTextView = findViewById(R.id.subtitle);
        mInfosButton = findViewById(R.id.button);
        mNoConnectionView = findViewById(R.id.no_connection_view);
        mRetryButton = findViewById(R.id.retry_button);

        mRetryButton.setText(context.getString(R.string.retry));
        // The listener is read at click time, so it can be set after the view is built.
        mRetryButton.setOnClickListener(v -> {
            if (mOnClickRetryConnectionListener != null) {
                mOnClickRetryConnectionListener.onClick(v);
            }
        });

        // A new view starts on the loading view.
        showLoading();
    }

    /**
     * The view of the data: hidden while this view stands in front of it.
     */
    public void setDataPageView(View dataPageView) {
        // A data page replaced by another (a form's content by its child form) no longer stands behind this view.
        if (mDataPageView != null) {
            mDataPageView.setVisibility(VISIBLE);
        }
        mDataPageView = dataPageView;
        if (mDataPageView != null) {
            // The new page takes the current state: it stays INVISIBLE, keeping its size, until
            // the data was treated successfully.
            mDataPageView.setVisibility(mIsDataTreatmentSuccessful ? VISIBLE : INVISIBLE);
        }
    }

    public View getDataPageView() {
        return mDataPageView;
    }

    /**
     * A placeholder of the page's shape shown while loading, instead of the plain spinner.
     */
    public void addShimmerLayout(int layoutResource) {
        mShimmerLayout.removeAllViews();
        // -1 means no placeholder: the shimmer layout stays empty. The old placeholder is removed
        // first so that two never stack.
        if (layoutResource != -1) {
            LayoutInflater.from(getContext()).inflate(layoutResource, mShimmerLayout, true);
        }
        // Shows the loading view but leaves the success flag as it is.
        showLoading();
    }

    public void setOnClickButtonListener(OnClickListener listener) {
        mOnClickButtonListener = listener;
    }

    public void setOnClickRetryConnectionListener(OnClickListener listener) {
        mOnClickRetryConnectionListener = listener;
    }

    public boolean isConnectivityAvailable() {
        return isConnectivityAvailable(true);
    }

    /**
     * Without connection the retry view is shown; with it, the loading view when asked.
     */
    public boolean isConnectivityAvailable(boolean withLoading) {
        // Without connection the success flag is reset and the caller gets false, whatever
        // withLoading is.
        if (!NetworkUtils.isConnectivityAvailable()) {
            mIsDataTreatmentSuccessful = false;
            showOnly(mNoConnectionView);
            return false;
        }

        // With withLoading false, the current view and the success flag stay as they are.
        if (withLoading) {
            mIsDataTreatmentSuccessful = false;
            showLoading();
        }
        return true;
    }

    public boolean isDataTreatmentSuccessful() {
        return mIsDataTreatmentSuccessful;
    }

    /**
     * To call when the data treatment is over: on success the data page is shown, otherwise the
     * failure is told with the screen's button.
     */
    public void adviseDataTreatment(boolean dataTreatmentSuccessful) {
        if (dataTreatmentSuccessful) {
            adviseDataTreatment(true, null, null, null, null);
        } else {
            // The failure button reuses the listener given to setOnClickButtonListener; with none
            // set, showInfos hides the button.
            adviseDataTreatment(false, getContext().getString(R.string.loading_data_failed_title),
                    getContext().getString(R.string.loading_data_failed_subtitle), getContext().getString(R.string.retry), mOnClickButtonListener);
        }
    }

    public void adviseDataTreatment(boolean dataTreatmentSuccessful, String title, String subtitle, String buttonText, OnClickListener buttonListener) {
        mIsDataTreatmentSuccessful = dataTreatmentSuccessful;

        if (dataTreatmentSuccessful) {
            // This whole view goes GONE; any later showOnly makes it visible again.
            setVisibility(GONE);
            if (mDataPageView != null) {
                mDataPageView.setVisibility(VISIBLE);
            }
        } else {
            showInfos(title, subtitle, buttonText, buttonListener);
        }
    }

    /**
     * Shows a title and a message in front of the data page, without button.
     */
    public void showInfosView(String title, String subtitle) {
        showInfosView(title, subtitle, null, null);
    }

    /**
     * Shows a title and a message in front of the data page, with a button when a listener is
     * given.
     */
    public void showInfosView(String title, String subtitle, String buttonText, OnClickListener buttonListener) {
        mIsDataTreatmentSuccessful = false;
        showInfos(title, subtitle, buttonText, buttonListener);
    }

    private void showInfos(String title, String subtitle, String buttonText, OnClickListener buttonListener) {
        mInfosTitleTextView.setText(title);
        mInfosTitleTextView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        mInfosSubtitleTextView.setText(subtitle);
        mInfosSubtitleTextView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);

        // The button shows only with a listener; an empty text falls back to the retry label.
        boolean withButton = buttonListener != null;
        mInfosButton.setText(!TextUtils.isEmpty(buttonText) ? buttonText : getContext().getString(R.string.retry));
        mInfosButton.setVisibility(withButton ? VISIBLE : GONE);
        // A null listener replaces any earlier one.
        mInfosButton.setOnClickListener(buttonListener);

        showOnly(mInfosView);
    }

    private void showLoading() {
        showOnly(mLoadingView);
    }

    /**
     * Only one of the loading, information and retry views is visible at a time. The data page is
     * made INVISIBLE, not GONE, so it keeps its size behind this view.
     */
    private void showOnly(View view) {
        setVisibility(VISIBLE);
        if (mDataPageView != null) {
            mDataPageView.setVisibility(INVISIBLE);
        }
        mLoadingView.setVisibility(view == mLoadingView ? VISIBLE : GONE);
        mInfosView.setVisibility(view == mInfosView ? VISIBLE : GONE);
        mNoConnectionView.setVisibility(view == mNoConnectionView ? VISIBLE : GONE);
    }
}
