/*
 * Image span that centres its drawable on the vertical middle of the font rather than sitting it
 * on the baseline. getSize grows the line metrics to the drawable's height around that middle and
 * returns the drawable's right bound as its width. draw moves the canvas by the same centring
 * offset before drawing.
 */
package com.nornetia.ui.widget.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class VerticalImageSpan extends ImageSpan {

    public VerticalImageSpan(Drawable d) {
        super(d);
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();

            int fontHeight = pfm.descent - pfm.ascent;
            int drHeight = rect.bottom - rect.top;
            // Here top is the font's vertical midpoint relative to the baseline. For example,
            // ascent -20 and descent 6 give a height of 26 and a midpoint of -7, so a 30 px
            // drawable spans -22 to 8.
            int top = pfm.ascent + fontHeight / 2;

            fm.ascent = -drHeight / 2 + top;
            fm.descent = drHeight / 2 + top;

            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }

        return rect.right;
    }

    @Override
    public void draw(Canvas canvas,
                     CharSequence text,
                     int start,
                     int end,
                     float x,
                     int top,
                     int y,
                     int bottom,
                     Paint paint) {
        Drawable b = getDrawable();
        canvas.save();

        Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
        int fontHeight = pfm.descent - pfm.ascent;

        // center the drawable vertically
        int transY = (pfm.descent) - (fontHeight / 2)
                - (b.getBounds().bottom - b.getBounds().top) / 2;

        // With the same example metrics, transY is 6 - 13 - 15 = -22, which matches the ascent
        // that getSize reported.
        canvas.translate(x, y + transY);
        b.draw(canvas);
        canvas.restore();
    }
}
