// Stand-in for MPAndroidChart's MarkerView, written for this project (see charts.LineChart).
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * A view drawn by a chart next to the highlighted entry, inflated from a layout. Subclasses fill
 * its content in {@link #refreshContent(Entry, Highlight)} (calling super, which sizes the view)
 * and may place it with {@link #getOffsetForDrawingAtPoint(float, float)}.
 */
public class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** Called with the newly highlighted entry; measures and lays the view out at its size. */
    public void refreshContent(Entry e, Highlight highlight) {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /** Offset of the view's top left corner from the entry's point: centered, above the point. */
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        // Always centered above the point in this stub; MPAndroidChart uses a settable offset,
        // zero by default, and keeps the marker inside the chart.
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }

    /** Draws the view at the entry's point (in the chart's pixels), moved by its offset. */
    public void draw(Canvas canvas, float posX, float posY) {
        final MPPointF offset = getOffsetForDrawingAtPoint(posX, posY);
        final int saveId = canvas.save();
        canvas.translate(posX + offset.x, posY + offset.y);
        draw(canvas);
        canvas.restoreToCount(saveId);
    }
}
