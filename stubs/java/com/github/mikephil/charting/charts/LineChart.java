// Stand-in for MPAndroidChart's LineChart, written for this project: a plain view that keeps the
// LineData it is given and draws it with Canvas (axes, grid, limit lines, lines, points, values,
// legend, and the marker of a tapped point).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Line chart. The x range shown is the whole data range, or a window of at most
 * {@link #setVisibleXRangeMaximum(float)} that the user drags sideways and that
 * {@link #moveViewToX(float)} moves; {@link #fitScreen()} goes back to the start of the data. The
 * y range covers the data and the left axis's limit lines, unless the axis fixes it, with 5%
 * margins. A tap highlights the nearest point: the marker shows it and the listener is told.
 */
public class LineChart extends View {
    private static final ValueFormatter DEFAULT_FORMATTER = new ValueFormatter() {
    };

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint();
    private final RectF mContent = new RectF();

    private LineData mData;
    private MarkerView mMarker;
    private OnChartValueSelectedListener mSelectionListener;
    private Highlight mHighlight;
    private String mNoDataText = "No chart data available.";
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private float mVisibleXRangeMaximum = Float.MAX_VALUE;
    private float mViewXStart;

    private float mXMin;
    private float mXMax;
    private float mYMin;
    private float mYMax;

    private float mDownX;
    private float mDownViewXStart;
    private boolean mDragging;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * A plain View, where the library's LineChart is a ViewGroup through its Chart base class.
     */
    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mFillPaint.setStyle(Paint.Style.FILL);
    }

    public void setData(LineData data) {
        mData = data;
        mHighlight = null;
        notifyDataSetChanged();
    }

    public LineData getData() {
        return mData;
    }

    /** Takes changes to the data (entries, series) into account and redraws. */
    public void notifyDataSetChanged() {
        computeRanges();
        mViewXStart = clampViewStart(mViewXStart);
        invalidate();
    }

    /** Removes the data; the chart shows its no-data text. */
    public void clear() {
        mData = null;
        mHighlight = null;
        invalidate();
    }

    public boolean isEmpty() {
        return mData == null || mData.getEntryCount() == 0;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    public MarkerView getMarker() {
        return mMarker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    /** Widest x range shown at once; a wider data range is scrolled. */
    public void setVisibleXRangeMaximum(float range) {
        mVisibleXRangeMaximum = range > 0 ? range : Float.MAX_VALUE;
        mViewXStart = clampViewStart(mViewXStart);
        invalidate();
    }

    /** Scrolls so that the window starts at x, or ends at the data's end when x is past it. */
    public void moveViewToX(float x) {
        mViewXStart = clampViewStart(x);
        invalidate();
    }

    /** Scrolls back to the start of the data. */
    public void fitScreen() {
        // Only scrolls back; there is no zoom to reset here, unlike the library, where fitScreen
        // also undoes any pinch or double-tap zoom.
        mViewXStart = mXMin;
        invalidate();
    }

    /** Highlights the entry at the highlight's x in its data set, or clears with null. */
    public void highlightValue(Highlight highlight) {
        mHighlight = highlight;
        if (highlight != null && mMarker != null) {
            final Entry e = entryFor(highlight);
            if (e != null) mMarker.refreshContent(e, highlight);
        }
        invalidate();
    }

    public Highlight getHighlighted() {
        return mHighlight;
    }

    private void computeRanges() {
        if (isEmpty()) {
            mXMin = mXMax = mYMin = mYMax = 0;
            return;
        }
        mXMin = mData.getXMin();
        mXMax = mData.getXMax();
        float yMin = mData.getYMin();
        float yMax = mData.getYMax();
        for (LimitLine limit : mAxisLeft.getLimitLines()) {
            yMin = Math.min(yMin, limit.getLimit());
            yMax = Math.max(yMax, limit.getLimit());
        }
        if (yMax == yMin) {
            yMin -= 1;
            yMax += 1;
        }
        // Pads the y range by 5% at each end and reads no space setting, where the library's YAxis
        // defaults to 10% space at the top and at the bottom and lets setSpaceTop and
        // setSpaceBottom change it.
        final float margin = (yMax - yMin) * 0.05f;
        mYMin = mAxisLeft.getAxisMinimum() != null ? mAxisLeft.getAxisMinimum() : yMin - margin;
        mYMax = mAxisLeft.getAxisMaximum() != null ? mAxisLeft.getAxisMaximum() : yMax + margin;
        if (mYMax <= mYMin) mYMax = mYMin + 1;
    }

    private float visibleXRange() {
        final float dataRange = Math.max(mXMax - mXMin, 0f);
        return Math.min(dataRange, mVisibleXRangeMaximum);
    }

    private float clampViewStart(float start) {
        final float maxStart = mXMax - visibleXRange();
        return Math.max(mXMin, Math.min(start, maxStart));
    }

    private float xToPixel(float x) {
        final float range = visibleXRange();
        if (range <= 0) return mContent.centerX();
        return mContent.left + (x - mViewXStart) / range * mContent.width();
    }

    private float yToPixel(float y) {
        return mContent.bottom - (y - mYMin) / (mYMax - mYMin) * mContent.height();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    private static String format(AxisBase axis, float value) {
        final ValueFormatter formatter = axis.getValueFormatter() != null ? axis.getValueFormatter() : DEFAULT_FORMATTER;
        final String text = formatter.getFormattedValue(value);
        return text != null ? text : "";
    }

    /** Label values from min to max: at most labelCount of them, at a step of at least the granularity. */
    private static float[] labelValues(AxisBase axis, float min, float max) {
        final int count = axis.getLabelCount();
        float step = (max - min) / (count - 1);
        if (axis.getGranularity() > 0) {
            step = Math.max(axis.getGranularity(), (float) Math.ceil(step / axis.getGranularity()) * axis.getGranularity());
        }
        if (step <= 0) return new float[]{min};
        final float first = axis.getGranularity() > 0 ? (float) Math.ceil(min / step) * step : min;
        final int n = Math.max(1, (int) Math.floor((max - first) / step + 1e-4) + 1);
        final float[] values = new float[Math.min(n, 50)];
        for (int i = 0; i < values.length; i++) values[i] = first + i * step;
        return values;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        if (isEmpty()) {
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextSize(sp(12));
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        computeContentRect();
        drawGridAndAxes(canvas);
        drawLimitLines(canvas);

        final int saveId = canvas.save();
        canvas.clipRect(mContent.left - dp(6), 0, mContent.right + dp(6), getHeight());
        for (ILineDataSet set : mData.getDataSets()) {
            drawDataSet(canvas, set);
        }
        canvas.restoreToCount(saveId);

        drawLegendAndDescription(canvas);
        drawHighlight(canvas);
    }

    private void computeContentRect() {
        final float textHeight = sp(Math.max(mXAxis.getTextSize(), mAxisLeft.getTextSize())) + dp(4);
        float left = getPaddingLeft() + dp(8);
        float right = getWidth() - getPaddingRight() - dp(8);
        float top = getPaddingTop() + dp(8);
        float bottom = getHeight() - getPaddingBottom() - dp(8);
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled()) {
            left += maxLabelWidth(mAxisLeft) + dp(4);
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawLabelsEnabled()) {
            right -= maxLabelWidth(mAxisRight) + dp(4);
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP) top += textHeight;
            else bottom -= textHeight;
        }
        if (mLegend.isEnabled() && mData.getDataSetCount() > 0) {
            bottom -= sp(mLegend.getTextSize()) + dp(8);
        }
        mContent.set(left, top, Math.max(left + 1, right), Math.max(top + 1, bottom));
    }

    private float maxLabelWidth(YAxis axis) {
        mTextPaint.setTextSize(sp(axis.getTextSize()));
        float width = 0;
        for (float value : labelValues(axis, mYMin, mYMax)) {
            width = Math.max(width, mTextPaint.measureText(format(axis, value)));
        }
        return width;
    }

    private void drawGridAndAxes(Canvas canvas) {
        mGridPaint.setPathEffect(null);
        mGridPaint.setStrokeWidth(dp(0.5f));
        // Horizontal grid and y labels.
        final float[] yValues = labelValues(mAxisLeft, mYMin, mYMax);
        for (float value : yValues) {
            final float y = yToPixel(value);
            if (mAxisLeft.isEnabled() && mAxisLeft.isDrawGridLinesEnabled()) {
                mGridPaint.setColor(mAxisLeft.getGridColor());
                canvas.drawLine(mContent.left, y, mContent.right, y, mGridPaint);
            }
            drawYLabel(canvas, mAxisLeft, value, y);
            // The right axis is labelled with the left axis's values and range, whereas in the
            // library the right axis computes its own range from the data sets that depend on it.
            drawYLabel(canvas, mAxisRight, value, y);
        }
        // Vertical grid and x labels, over the visible window.
        final float xStart = mViewXStart;
        final float xEnd = mViewXStart + visibleXRange();
        mTextPaint.setTextSize(sp(mXAxis.getTextSize()));
        mTextPaint.setColor(mXAxis.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        final float labelY = mXAxis.getPosition() == XAxis.XAxisPosition.TOP
                ? mContent.top - dp(4)
                : mContent.bottom + sp(mXAxis.getTextSize()) + dp(2);
        for (float value : labelValues(mXAxis, xStart, xEnd)) {
            final float x = xToPixel(value);
            if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
                mGridPaint.setColor(mXAxis.getGridColor());
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mGridPaint);
            }
            if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
                canvas.drawText(format(mXAxis, value), x, labelY, mTextPaint);
            }
        }
        mGridPaint.setStrokeWidth(dp(1));
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            mGridPaint.setColor(mXAxis.getAxisLineColor());
            final float y = mXAxis.getPosition() == XAxis.XAxisPosition.TOP ? mContent.top : mContent.bottom;
            canvas.drawLine(mContent.left, y, mContent.right, y, mGridPaint);
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
            mGridPaint.setColor(mAxisLeft.getAxisLineColor());
            canvas.drawLine(mContent.left, mContent.top, mContent.left, mContent.bottom, mGridPaint);
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawAxisLineEnabled()) {
            mGridPaint.setColor(mAxisRight.getAxisLineColor());
            canvas.drawLine(mContent.right, mContent.top, mContent.right, mContent.bottom, mGridPaint);
        }
    }

    private void drawYLabel(Canvas canvas, YAxis axis, float value, float y) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) return;
        mTextPaint.setTextSize(sp(axis.getTextSize()));
        mTextPaint.setColor(axis.getTextColor());
        final boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        final float x = left ? mContent.left - dp(4) : mContent.right + dp(4);
        canvas.drawText(format(axis, value), x, y + mTextPaint.getTextSize() / 3, mTextPaint);
    }

    private void drawLimitLines(Canvas canvas) {
        // Only the left axis's limit lines are drawn; the library also draws limit lines added to
        // the right axis and to the x axis.
        for (LimitLine limit : mAxisLeft.getLimitLines()) {
            if (!limit.isEnabled()) continue;
            final float y = yToPixel(limit.getLimit());
            mGridPaint.setColor(limit.getLineColor());
            mGridPaint.setStrokeWidth(dp(limit.getLineWidth()));
            final float[] dash = limit.getDashIntervals();
            mGridPaint.setPathEffect(dash != null
                    ? new DashPathEffect(new float[]{dp(dash[0]), dp(dash[1])}, dp(dash[2])) : null);
            final Path path = new Path();
            path.moveTo(mContent.left, y);
            path.lineTo(mContent.right, y);
            canvas.drawPath(path, mGridPaint);
            if (limit.getLabel() != null && !limit.getLabel().isEmpty()) {
                mTextPaint.setTextSize(sp(limit.getTextSize()));
                mTextPaint.setColor(limit.getTextColor());
                final LimitLine.LimitLabelPosition position = limit.getLabelPosition();
                final boolean right = position == LimitLine.LimitLabelPosition.RIGHT_TOP
                        || position == LimitLine.LimitLabelPosition.RIGHT_BOTTOM;
                final boolean top = position == LimitLine.LimitLabelPosition.LEFT_TOP
                        || position == LimitLine.LimitLabelPosition.RIGHT_TOP;
                mTextPaint.setTextAlign(right ? Paint.Align.RIGHT : Paint.Align.LEFT);
                canvas.drawText(limit.getLabel(), right ? mContent.right - dp(4) : mContent.left + dp(4),
                        top ? y - dp(4) : y + mTextPaint.getTextSize() + dp(2), mTextPaint);
            }
        }
        mGridPaint.setPathEffect(null);
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        final int count = set.getEntryCount();
        if (count == 0) return;
        final Path line = new Path();
        float prevX = 0;
        float prevY = 0;
        for (int i = 0; i < count; i++) {
            final Entry e = set.getEntryForIndex(i);
            final float x = xToPixel(e.getX());
            final float y = yToPixel(e.getY());
            if (i == 0) {
                line.moveTo(x, y);
            } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                // Both control points sit at the horizontal midpoint and no cubic intensity is
                // applied, unlike the library, where the data set's cubic intensity shapes the
                // curve.
                final float midX = (prevX + x) / 2;
                line.cubicTo(midX, prevY, midX, y, x, y);
            } else {
                line.lineTo(x, y);
            }
            prevX = x;
            prevY = y;
        }
        if (set.isDrawFilledEnabled() && count > 1) {
            final Path fill = new Path(line);
            // The fill always reaches down to the bottom of the content area, whereas the
            // library's default fill formatter fills to zero when the data set has values on both
            // sides of zero.
            fill.lineTo(xToPixel(set.getEntryForIndex(count - 1).getX()), mContent.bottom);
            fill.lineTo(xToPixel(set.getEntryForIndex(0).getX()), mContent.bottom);
            fill.close();
            final Drawable fillDrawable = set.getFillDrawable();
            if (fillDrawable != null) {
                canvas.save();
                canvas.clipPath(fill);
                fillDrawable.setBounds((int) mContent.left, (int) mContent.top, (int) mContent.right, (int) mContent.bottom);
                fillDrawable.draw(canvas);
                canvas.restore();
            } else {
                mFillPaint.setColor(set.getFillColor());
                mFillPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, mFillPaint);
            }
        }
        mLinePaint.setColor(set.getColor());
        mLinePaint.setStrokeWidth(dp(set.getLineWidth()));
        canvas.drawPath(line, mLinePaint);

        final ValueFormatter formatter = set.getValueFormatter() != null ? set.getValueFormatter() : DEFAULT_FORMATTER;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(sp(set.getValueTextSize()));
        mTextPaint.setColor(set.getValueTextColor());
        mFillPaint.setAlpha(255);
        for (int i = 0; i < count; i++) {
            final Entry e = set.getEntryForIndex(i);
            final float x = xToPixel(e.getX());
            final float y = yToPixel(e.getY());
            if (set.isDrawCirclesEnabled()) {
                mFillPaint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, dp(set.getCircleRadius()), mFillPaint);
            }
            if (set.isDrawValuesEnabled()) {
                final String text = formatter.getFormattedValue(e.getY());
                if (text != null) canvas.drawText(text, x, y - dp(set.getCircleRadius()) - dp(3), mTextPaint);
            }
        }
    }

    private void drawLegendAndDescription(Canvas canvas) {
        final float baseline = getHeight() - getPaddingBottom() - dp(4);
        if (mLegend.isEnabled()) {
            mTextPaint.setTextSize(sp(mLegend.getTextSize()));
            mTextPaint.setColor(mLegend.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            final float square = sp(mLegend.getTextSize()) * 0.8f;
            float x = mContent.left;
            for (ILineDataSet set : mData.getDataSets()) {
                mFillPaint.setColor(set.getColor());
                canvas.drawRect(x, baseline - square, x + square, baseline, mFillPaint);
                x += square + dp(4);
                final String label = set.getLabel() != null ? set.getLabel() : "";
                canvas.drawText(label, x, baseline, mTextPaint);
                x += mTextPaint.measureText(label) + dp(12);
            }
        }
        if (mDescription.isEnabled() && !mDescription.getText().isEmpty()) {
            mTextPaint.setTextSize(sp(mDescription.getTextSize()));
            mTextPaint.setColor(mDescription.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), getWidth() - getPaddingRight() - dp(4), baseline, mTextPaint);
        }
    }

    private void drawHighlight(Canvas canvas) {
        if (mHighlight == null) return;
        final Entry e = entryFor(mHighlight);
        if (e == null) return;
        final float x = xToPixel(e.getX());
        final float y = yToPixel(e.getY());
        if (x < mContent.left - 1 || x > mContent.right + 1) return;
        // Only a vertical line is drawn, in a fixed colour; the library uses the data set's
        // highlight colour and by default also draws a horizontal line through the point.
        mGridPaint.setColor(Color.rgb(255, 187, 115));
        mGridPaint.setStrokeWidth(dp(1));
        canvas.drawLine(x, mContent.top, x, mContent.bottom, mGridPaint);
        if (mMarker != null) {
            mMarker.draw(canvas, x, y);
        }
    }

    private Entry entryFor(Highlight highlight) {
        if (mData == null || highlight.getDataSetIndex() < 0 || highlight.getDataSetIndex() >= mData.getDataSetCount()) {
            return null;
        }
        final ILineDataSet set = mData.getDataSetByIndex(highlight.getDataSetIndex());
        for (int i = 0; i < set.getEntryCount(); i++) {
            final Entry e = set.getEntryForIndex(i);
            if (e.getX() == highlight.getX() && e.getY() == highlight.getY()) return e;
        }
        return null;
    }

    /** The highlight of the point nearest to the pixel, within 40 dp, or null. */
    private Highlight highlightAt(float px, float py) {
        Highlight best = null;
        // Only points within 40 dp can be picked, whereas the library's default maximum highlight
        // distance is 500 dp.
        float bestDistance = dp(40);
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            final ILineDataSet set = mData.getDataSetByIndex(s);
            if (!set.isHighlightEnabled()) continue;
            for (int i = 0; i < set.getEntryCount(); i++) {
                final Entry e = set.getEntryForIndex(i);
                final float distance = (float) Math.hypot(xToPixel(e.getX()) - px, yToPixel(e.getY()) - py);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = new Highlight(e.getX(), e.getY(), s);
                }
            }
        }
        return best;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || isEmpty()) return super.onTouchEvent(event);
        // Only drag and tap are handled here; there is no pinch or double-tap zoom, which the
        // library's LineChart offers by default.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownViewXStart = mViewXStart;
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragEnabled && (mDragging || Math.abs(event.getX() - mDownX) > dp(8))) {
                    mDragging = true;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                    final float range = visibleXRange();
                    final float dx = (event.getX() - mDownX) / Math.max(1f, mContent.width()) * range;
                    mViewXStart = clampViewStart(mDownViewXStart - dx);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    final Highlight highlight = highlightAt(event.getX(), event.getY());
                    // Tapping an already highlighted point highlights it again, whereas the
                    // library's touch listener clears the highlight in that case and reports that
                    // nothing is selected.
                    highlightValue(highlight);
                    if (mSelectionListener != null) {
                        if (highlight != null) mSelectionListener.onValueSelected(entryFor(highlight), highlight);
                        else mSelectionListener.onNothingSelected();
                    }
                    performClick();
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
