/*
 * Draws a filled round bullet in the leading margin of the paragraph it spans, and reserves room
 * for the bullet's diameter plus a gap. getLeadingMargin fixes the indent for every line.
 * drawLeadingMargin paints only on the line where the span starts: it switches the shared Paint to
 * fill style, and to the chosen color if one was given, then restores both. On
 * hardware-accelerated canvases one static Path, shared by all instances, is moved to the bullet
 * centre; otherwise a circle is drawn directly.
 */
package com.nornetia.ui.widget.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Parcel;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import com.nornetia.util.UIUtils;

/**
 * A span which implements a bullet-point style leading margin that can be applied to a single
 * paragraph of text. On hardware accelerated canvases the bullet is drawn as a cached path.
 */
public class BulletSpanCompat implements LeadingMarginSpan {

    private static Path sBulletPath = null;
    private static final int BULLET_RADIUS = 10;

    private final int mGapWidth;
    private final boolean mWantColor;
    private final int mColor;
    private final int mBulletRadius;

    public static final int STANDARD_GAP_WIDTH = UIUtils.getDpAsPixels(8);

    public BulletSpanCompat() {
        mGapWidth = STANDARD_GAP_WIDTH;
        mWantColor = false;
        mColor = 0;
        mBulletRadius = BULLET_RADIUS;
    }

    public BulletSpanCompat(int gapWidth) {
        mGapWidth = gapWidth;
        mWantColor = false;
        mColor = 0;
        mBulletRadius = BULLET_RADIUS;
    }

    public BulletSpanCompat(int gapWidth, int color, int bulletRadius) {
        mGapWidth = gapWidth;
        mWantColor = true;
        mColor = color;
        mBulletRadius = bulletRadius;
    }

    /**
     * Reads four ints in this fixed order: gap width, color flag (nonzero means true), color,
     * radius. Whatever wrote the Parcel must use the same order.
     */
    public BulletSpanCompat(Parcel src) {
        mGapWidth = src.readInt();
        mWantColor = src.readInt() != 0;
        mColor = src.readInt();
        mBulletRadius = src.readInt();
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // The margin is the bullet diameter plus the gap; for example, radius 10 with a 12 px gap
        // gives 32 px. The value is the same for first and later lines.
        return 2 * mBulletRadius + mGapWidth;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
                                  int top, int baseline, int bottom, CharSequence text,
                                  int start, int end, boolean first, Layout l) {

        // Only the line where the span begins gets a bullet, so wrapped continuation lines keep
        // the indent but stay blank.
        if (((Spanned)text).getSpanStart(this) == start) {
            Paint.Style style = p.getStyle();
            int oldcolor = 0;

            if (mWantColor) {
                oldcolor = p.getColor();
                p.setColor(mColor);
            }

            p.setStyle(Paint.Style.FILL);

            if (c.isHardwareAccelerated()) {
                if (sBulletPath == null) {
                    sBulletPath = new Path();
                    // The path-based bullet uses a slightly enlarged radius.
                    sBulletPath.addCircle(0.0f, 0.0f, mBulletRadius + 1.2f, Path.Direction.CW);
                }

                c.save();
                // The bullet centre is x plus dir plus the radius horizontally, and the middle of
                // the line vertically; for example, top 0 and bottom 30 put it at 15.
                c.translate(x + dir + mBulletRadius, (top + bottom) / 2.0f);
                c.drawPath(sBulletPath, p);
                c.restore();
            } else {
                c.drawCircle(x + dir + mBulletRadius, (top + bottom) / 2.0f, mBulletRadius, p);
            }

            if (mWantColor) {
                p.setColor(oldcolor);
            }

            // Restores the caller's style so text drawn later with the same Paint is not filled
            // differently.
            p.setStyle(style);
        }
    }

}
