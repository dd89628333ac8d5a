// Stand-in for the IndicatorSeekBar library's IndicatorSeekBar view, written for this project: a
// plain seek bar with tick marks and the current value shown above the thumb.
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal seek bar over [min, max] (0 to 100 until set). With a tick count of two or more, the
 * range is divided into tickCount - 1 equal steps and the progress always lands on a tick, so
 * min 1, max 5 and 5 ticks give the values 1, 2, 3, 4 and 5. The user drags the thumb when the
 * view is enabled; the listener hears each change and the start and end of each drag.
 */
public class IndicatorSeekBar extends View {
    private static final int TRACK_COLOR = Color.LTGRAY;
    private static final int ACTIVE_COLOR = 0xFF2196F3;
    private static final int DISABLED_COLOR = Color.GRAY;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTrackHeight;
    private final float mThumbRadius;
    private final float mTickRadius;

    private float mMin = 0;
    private float mMax = 100;
    private int mTickCount = 0;
    private float mProgress = 0;
    private OnSeekChangeListener mListener;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        // Ignores attrs, unlike the library, which reads its isb_ attributes from the layout; min,
        // max and ticks come only from the setters here.
        super(context, attrs, defStyleAttr);
        mTrackHeight = dp(2);
        mThumbRadius = dp(8);
        mTickRadius = dp(3);
        mTrackPaint.setColor(TRACK_COLOR);
        mTrackPaint.setStrokeWidth(mTrackHeight);
        mActivePaint.setStrokeWidth(mTrackHeight);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        setFocusable(true);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        mListener = listener;
    }

    /** Sets the lowest value; a max below it is raised to it, and the progress is kept in range. */
    public void setMin(float min) {
        mMin = min;
        if (mMax < mMin) mMax = mMin;
        applyProgress(mProgress, false);
    }

    /** Sets the highest value; a min above it is lowered to it, and the progress is kept in range. */
    public void setMax(float max) {
        mMax = max;
        if (mMin > mMax) mMin = mMax;
        applyProgress(mProgress, false);
    }

    public float getMin() {
        return mMin;
    }

    public float getMax() {
        return mMax;
    }

    /** Sets the number of ticks (0 or 1 for none: the progress then moves freely). */
    public void setTickCount(int tickCount) {
        // A negative count becomes 0 here, where the library throws for a count outside 0 to 50.
        mTickCount = Math.max(0, tickCount);
        applyProgress(mProgress, false);
    }

    public int getTickCount() {
        return mTickCount;
    }

    /** Sets the progress, kept within [min, max] and moved to the nearest tick. */
    public void setProgress(float progress) {
        applyProgress(progress, false);
    }

    /** The progress rounded to an int. */
    public int getProgress() {
        return Math.round(mProgress);
    }

    public float getProgressFloat() {
        return mProgress;
    }

    private void applyProgress(float progress, boolean fromUser) {
        float value = Math.max(mMin, Math.min(mMax, progress));
        if (hasTicks() && mMax > mMin) {
            final float step = (mMax - mMin) / (mTickCount - 1);
            value = mMin + Math.round((value - mMin) / step) * step;
        }
        final boolean changed = value != mProgress;
        mProgress = value;
        invalidate();
        if (changed && mListener != null) {
            final SeekParams params = new SeekParams(this);
            params.progress = getProgress();
            params.progressFloat = mProgress;
            params.fromUser = fromUser;
            params.thumbPosition = thumbPosition();
            mListener.onSeeking(params);
        }
    }

    private boolean hasTicks() {
        return mTickCount >= 2;
    }

    private int thumbPosition() {
        if (!hasTicks()) return -1;
        if (mMax <= mMin) return 0;
        return Math.round((mProgress - mMin) / (mMax - mMin) * (mTickCount - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        final int desiredHeight = (int) Math.ceil(getPaddingTop() + getPaddingBottom()
                + (metrics.descent - metrics.ascent) + dp(4) + mThumbRadius * 2);
        final int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(desiredHeight, heightMeasureSpec));
    }

    private float trackStart() {
        return getPaddingLeft() + mThumbRadius;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - mThumbRadius;
    }

    private float trackY() {
        return getHeight() - getPaddingBottom() - mThumbRadius;
    }

    private float xForValue(float value) {
        final float ratio = mMax > mMin ? (value - mMin) / (mMax - mMin) : 0f;
        return trackStart() + ratio * (trackEnd() - trackStart());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float y = trackY();
        final float thumbX = xForValue(mProgress);
        mActivePaint.setColor(isEnabled() ? ACTIVE_COLOR : DISABLED_COLOR);
        mTextPaint.setColor(mActivePaint.getColor());

        canvas.drawLine(trackStart(), y, trackEnd(), y, mTrackPaint);
        canvas.drawLine(trackStart(), y, thumbX, y, mActivePaint);
        if (hasTicks()) {
            for (int i = 0; i < mTickCount; i++) {
                final float x = trackStart() + i * (trackEnd() - trackStart()) / (mTickCount - 1);
                canvas.drawCircle(x, y, mTickRadius, x <= thumbX ? mActivePaint : mTrackPaint);
            }
        }
        canvas.drawCircle(thumbX, y, mThumbRadius, mActivePaint);
        canvas.drawText(formatValue(), thumbX, y - mThumbRadius - dp(4), mTextPaint);
    }

    private String formatValue() {
        return mProgress == Math.round(mProgress) ? Integer.toString(Math.round(mProgress))
                : String.format(java.util.Locale.getDefault(), "%.1f", mProgress);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) mListener.onStartTrackingTouch(this);
                applyProgress(valueForX(event.getX()), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                applyProgress(valueForX(event.getX()), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                applyProgress(valueForX(event.getX()), true);
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                if (mListener != null) mListener.onStopTrackingTouch(this);
                if (event.getActionMasked() == MotionEvent.ACTION_UP) performClick();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private float valueForX(float x) {
        final float width = trackEnd() - trackStart();
        if (width <= 0) return mProgress;
        final float ratio = Math.max(0f, Math.min(1f, (x - trackStart()) / width));
        return mMin + ratio * (mMax - mMin);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
