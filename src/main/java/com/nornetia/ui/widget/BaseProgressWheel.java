/*
 * Draws a 270-degree arc inside the padding and turns it by moving its start angle 8 degrees on
 * each draw while the view is visible, then asks for the next frame, so the wheel animates without
 * a separate animator. The paint is set up once in init with a 3 dp stroke, round caps and the
 * embedded theme accent colour. setBarColor replaces only the colour and redraws.
 */
package com.nornetia.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.nornetia.util.ColorUtils;

/**
 * Endless progress wheel: an arc turning around the centre, in the bar colour (the theme accent
 * colour unless changed).
 */
public class BaseProgressWheel extends View {

    /**
     * Length of the drawn arc; the other 90 degrees are the gap that makes the turning visible.
     */
    private static final float ARC_SWEEP = 270f;
    /**
     * Turn per drawn frame, so the speed follows the frame rate: at 60 frames per second, 8 × 60 =
     * 480 degrees, about 1.3 turns a second.
     */
    private static final float DEGREES_PER_FRAME = 8f;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private float mAngle = 0f;

    public BaseProgressWheel(Context context) {
        super(context);
        init(context);
    }

    public BaseProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseProgressWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeCap(Paint.Cap.ROUND);
        // 3 dp in pixels: at a density of 2.0 the stroke is 6 px wide.
        mBarPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mBarPaint.setColor(ColorUtils.getEmbeddedThemeAccent1Color(context));
    }

    public int getBarColor() {
        return mBarPaint.getColor();
    }

    public void setBarColor(int color) {
        mBarPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Half the stroke falls outside the arc's path, so the bounds are pulled in by half its
        // width to keep the stroke inside the padding; a 6 px stroke moves each side in by 3 px.
        float inset = mBarPaint.getStrokeWidth() / 2;
        mBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(mBounds, mAngle, ARC_SWEEP, false, mBarPaint);

        // Only a visible wheel schedules another frame; once hidden, the loop stops after this
        // draw and goes on from the next draw made while visible.
        if (getVisibility() == VISIBLE) {
            // The modulo keeps the angle in [0, 360): 356 + 8 = 364 becomes 4.
            mAngle = (mAngle + DEGREES_PER_FRAME) % 360f;
            postInvalidateOnAnimation();
        }
    }
}
