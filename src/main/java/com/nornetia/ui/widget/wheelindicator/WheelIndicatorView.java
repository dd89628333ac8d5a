/*
 * Draws a circular ring centred in the padded area: first a full track, then the items' arcs laid
 * end to end clockwise from the top. Together the arcs cover the filled percentage, each in
 * proportion to its weight. Every setter calls invalidate, so onDraw recomputes the geometry and
 * the shares. Items edited in place need notifyDataSetChanged.
 */
package com.nornetia.ui.widget.wheelindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.nornetia.R;

import java.util.ArrayList;

/**
 * Ring filled clockwise from the top to a percentage; the filled arc is shared between the items
 * by their weights, each in its colour, over a track of the empty ring.
 */
public class WheelIndicatorView extends View {

    private final ArrayList<WheelIndicatorItem> mItems = new ArrayList<>();
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mItemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private int mFilledPercent = 0;

    public WheelIndicatorView(Context context) {
        super(context);
        init(context);
    }

    public WheelIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The stroke is 8 dp converted to pixels, for example 16 px at density 2. Both paints
        // share it so the item arcs cover the track exactly.
        float strokeWidth = 8 * getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(strokeWidth);
        mTrackPaint.setColor(ContextCompat.getColor(context, R.color.wheel_track));
        mItemPaint.setStyle(Paint.Style.STROKE);
        mItemPaint.setStrokeWidth(strokeWidth);
        mItemPaint.setStrokeCap(Paint.Cap.BUTT);
    }

    /**
     * @param filledPercent from 0 to 100; more is shown as a full ring
     */
    public void setFilledPercent(int filledPercent) {
        mFilledPercent = Math.max(0, Math.min(100, filledPercent));
        invalidate();
    }

    public void addWheelIndicatorItem(WheelIndicatorItem item) {
        mItems.add(item);
        invalidate();
    }

    public void clearWheelIndicatorItems() {
        mItems.clear();
        invalidate();
    }

    /**
     * Draws again after the items changed.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The stroke is centred on the arc path, so the oval is inset by half the stroke to keep
        // the ring inside the square. With a 16 px stroke, a 200 px square gives an oval from 8 to
        // 192.
        float inset = mTrackPaint.getStrokeWidth() / 2;
        // The smaller padded dimension keeps the ring circular, and the leftover space in the
        // other direction is split evenly on both sides.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        mBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);

        canvas.drawArc(mBounds, 0, 360, false, mTrackPaint);

        float totalWeight = 0;
        for (WheelIndicatorItem item : mItems) {
            totalWeight += item.getWeight();
        }
        // No items, or weights summing to zero or less, leave only the track drawn and also avoid
        // dividing by zero below.
        if (totalWeight <= 0) {
            return;
        }

        // For example, 75% gives a 270 degree sweep, and with weights 1 and 2 the two items get 90
        // and 180 degrees.
        float filledSweep = 360f * mFilledPercent / 100f;
        // Canvas angles start at three o'clock and grow clockwise, so -90 is the top of the ring.
        float startAngle = -90f;
        for (WheelIndicatorItem item : mItems) {
            float sweep = filledSweep * item.getWeight() / totalWeight;
            mItemPaint.setColor(item.getColor());
            canvas.drawArc(mBounds, startAngle, sweep, false, mItemPaint);
            startAngle += sweep;
        }
    }
}
