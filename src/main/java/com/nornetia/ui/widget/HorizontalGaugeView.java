/*
 * Inflates a title and a subtitle, then appends a GaugeBar drawn in code below them at a height of
 * 6 dp. The title comes from the nwTitle styled attribute when the view is declared in a layout;
 * views built in code get none. setProgress clamps to 0 to 100, and the bar draws a full-width
 * rounded track and, over it, a rounded fill whose width is that share of the bar's width.
 */
package com.nornetia.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.nornetia.R;

/**
 * Labelled horizontal gauge: a title (from the layout, nwTitle) and a subtitle above a bar filled
 * to a percentage.
 */
public class HorizontalGaugeView extends LinearLayoutCompat {

    /**
     * The bar of the gauge.
     */
    public static class GaugeBar extends View {
        private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF mRect = new RectF();
        private int mProgress = 0;

        public GaugeBar(Context context) {
            super(context);
            mTrackPaint.setColor(ContextCompat.getColor(context, R.color.wheel_track));
            mProgressPaint.setColor(ContextCompat.getColor(context, R.color.tag_checked_background));
        }

        public void setProgressColor(int color) {
            mProgressPaint.setColor(color);
            invalidate();
        }

        void setProgress(int progress) {
            // Out-of-range values are clamped: -5 becomes 0 and 130 becomes 100.
            mProgress = Math.max(0, Math.min(100, progress));
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Half the height as the corner radius gives fully rounded ends.
            float radius = getHeight() / 2f;
            mRect.set(0, 0, getWidth(), getHeight());
            canvas.drawRoundRect(mRect, radius, radius, mTrackPaint);
            // On a 300 px wide bar at 40, the fill ends at 300 * 40 / 100 = 120 px; at 0 the
            // rectangle has no width, so only the track shows.
            mRect.set(0, 0, getWidth() * mProgress / 100f, getHeight());
            canvas.drawRoundRect(mRect, radius, radius, mProgressPaint);
        }
    }

    private AppCompatTextView mTitleTextView;
    private AppCompatTextView mSubTitleLeftTextView;
    private GaugeBar mGaugeBar;

    public HorizontalGaugeView(Context context) {
        super(context);
        init(context, null);
    }

    public HorizontalGaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HorizontalGaugeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_horizontal_gauge, this, true);

        mTitleTextView = findViewById(R.id.title);
        mSubTitleLeftTextView = findViewById(R.id.subtitle);

        mGaugeBar = new GaugeBar(context);
        // Added after inflation, so the bar comes last in the vertical order; 6 dp becomes 18 px
        // at density 3.
        addView(mGaugeBar, new LayoutParams(LayoutParams.MATCH_PARENT, Math.round(6 * getResources().getDisplayMetrics().density)));

        if (attrs != null) {
            // Read only when attributes exist, that is when the view is inflated from XML; the
            // typed array is recycled once the title is read.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalGaugeView);
            mTitleTextView.setText(a.getString(R.styleable.HorizontalGaugeView_nwTitle));
            a.recycle();
        }
    }

    public GaugeBar getGaugeBar() {
        return mGaugeBar;
    }

    /**
     * @param progress from 0 to 100
     */
    public void setProgress(int progress) {
        mGaugeBar.setProgress(progress);
    }

    public void setProgressVisibility(int visibility) {
        mGaugeBar.setVisibility(visibility);
    }

    public void setSubTitleLeft(String subTitle) {
        mSubTitleLeftTextView.setText(subTitle);
    }

    /**
     * @param large whether the subtitle is shown in the large size
     */
    public void setSubTitleLeftSize(boolean large) {
        // The size is given in sp, so it follows the user's font scale.
        mSubTitleLeftTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, large ? 14 : 12);
    }
}
