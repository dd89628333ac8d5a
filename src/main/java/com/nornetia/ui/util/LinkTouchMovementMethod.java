/*
 * Tracks one pressed ClickableString across a touch gesture in mPressedSpan. Down finds the span
 * under the finger, marks it pressed and selects its text; a move off that span cancels the press;
 * up releases it and lets LinkMovementMethod perform the click; any other action just releases.
 * The text view is redrawn after each event so the pressed state shows.
 */
package com.nornetia.ui.util;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link movement method that shows the pressed state of a {@link ClickableString} while the finger
 * is on it, and clicks it when the finger is lifted over the same span.
 */
public class LinkTouchMovementMethod extends LinkMovementMethod {

    private ClickableString mPressedSpan;

    @Override
    public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPressedSpan = getPressedSpan(textView, spannable, event);
                if (mPressedSpan != null) {
                    mPressedSpan.setPressed(true);
                    Selection.setSelection(spannable, spannable.getSpanStart(mPressedSpan), spannable.getSpanEnd(mPressedSpan));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                ClickableString touchedSpan = getPressedSpan(textView, spannable, event);
                // Moving onto another span or onto plain text cancels without picking up the new
                // span, so a drag never starts a press.
                if (mPressedSpan != null && touchedSpan != mPressedSpan) {
                    mPressedSpan.setPressed(false);
                    mPressedSpan = null;
                    Selection.removeSelection(spannable);
                }
                break;
            default:
                // Covers up, cancel and every other action; only an up with a press still held
                // reaches super, so a cancel clicks nothing.
                if (mPressedSpan != null) {
                    mPressedSpan.setPressed(false);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // The span's own click runs through the super call below.
                        super.onTouchEvent(textView, spannable, event);
                    }
                }
                mPressedSpan = null;
                Selection.removeSelection(spannable);
                break;
        }
        textView.invalidate();
        // Every event is consumed, including touches that hit no span.
        return true;
    }

    private ClickableString getPressedSpan(TextView textView, Spannable spannable, MotionEvent event) {
        // Turns view coordinates into layout coordinates: a touch at x 120 with 16 of left padding
        // and no scroll maps to 104.
        int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
        int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();

        Layout layout = textView.getLayout();
        // The layout is null before the first layout pass, and then no span can be found.
        if (layout == null) {
            return null;
        }
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);

        // getOffsetForHorizontal returns the nearest character, so a touch past the end of a line
        // can still hit a span ending there; the first span wins when several cover the offset.
        ClickableString[] spans = spannable.getSpans(offset, offset, ClickableString.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
