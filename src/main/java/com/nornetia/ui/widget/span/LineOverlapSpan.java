/*
 * Changes line font metrics so neighbouring lines overlap: the left variant raises bottom and
 * descent by adding the negative top plus 12, and the right variant lowers top and ascent by
 * adding bottom plus 1.
 */
package com.nornetia.ui.widget.span;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

public class LineOverlapSpan implements LineHeightSpan {
    private boolean mRight;

    public LineOverlapSpan(boolean right) {
        mRight = right;
    }

    public void chooseHeight(CharSequence text, int start, int end,
                             int spanstartv, int v, Paint.FontMetricsInt fm) {
        if (!mRight) {
            fm.bottom += fm.top + 12;
            fm.descent += fm.top + 12;
        } else {
            fm.top += fm.bottom + 1;
            fm.ascent += fm.bottom + 1;
        }
    }
}
