/*
 * Tooltip for a highlighted chart point that shows the date and value carried in the entry's
 * EntryData and places itself around the touched point. setSizes must supply the screen width
 * before drawing, because horizontal clamping compares against it, and it is 0 until then.
 */
package com.nornetia.ui.chart;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.util.UIUtils;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Custom implementation of the MarkerView.
 *
 */
public class ChartMarkerView extends MarkerView {
    private final AppCompatTextView mValue;
    private final AppCompatTextView mDate;
    private int mScreenWidthPixels;
    private final float mPaddingRight;
    private final float mPaddingLeft;

    public ChartMarkerView(final Context context, final int layoutResId) {
        super(context, layoutResId);
        mValue = findViewById(R.id.value);
        mDate = findViewById(R.id.date);
        mPaddingRight = getResources().getDimension(R.dimen.marker_padding_right);
        mPaddingLeft = getResources().getDimension(R.dimen.marker_padding_left);
    }

    public void setSizes(final int screenWidthPixels) {
        mScreenWidthPixels = screenWidthPixels;
    }

    @Override
    public void refreshContent(final Entry e, final Highlight highlight) {
        // Entries whose data isn't an EntryData keep the previous texts.
        if (e.getData() instanceof EntryData) {
            mValue.setText(((EntryData) e.getData()).getValue());
            mDate.setText(((EntryData) e.getData()).getDate());
        }
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, final float posY) {
        int offsetX;
        final float rightPosX = posX + getWidth();
        final float maxRightPosX = mScreenWidthPixels + mPaddingRight;
        if (rightPosX < maxRightPosX) {
            // Too far left: the centered offset is shifted right by the shortfall, e.g. width 200,
            // left padding 16, posX 6 gives -(100 - 10) = -90.
            if (posX < mPaddingLeft) {
                offsetX = -(getWidth() / 2 - (int) (mPaddingLeft - posX));
            } else {
                offsetX = -(getWidth() / 2);
            }
        } else {
            // Too far right: the overflow is added to the shift, e.g. screen 1080, right padding
            // 0, width 200, posX 1000 gives rightPosX 1200 and -(100 + 120) = -220.
            offsetX = -(getWidth() / 2 + (int) (rightPosX - maxRightPosX));
        }

        // If the marker height plus an 8dp gap fits above posY, it is drawn above the point;
        // otherwise it sits 8dp below.
        int offsetY = getHeight() + UIUtils.getDpAsPixels(8) < posY ? -getHeight() - UIUtils.getDpAsPixels(8) : UIUtils.getDpAsPixels(8);

        return new MPPointF(offsetX, offsetY);
    }
}
