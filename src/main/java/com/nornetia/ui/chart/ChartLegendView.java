/*
 * Shows one chart legend entry, a colored marker next to a text label, inflated into this linear
 * layout. Each constructor runs the superclass constructor and then init, so both child views
 * exist before setLegend is called; setLegend then sets the text, a left margin and the marker
 * color in one call.
 */
package com.nornetia.ui.chart;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.nornetia.R;
import com.nornetia.ui.widget.BaseLinearLayout;
import com.nornetia.util.UIUtils;

public class ChartLegendView extends BaseLinearLayout {
    View mCircleColor;
    AppCompatTextView mTextView;

    public ChartLegendView(Context context) {
        super(context);
        init();
    }

    public ChartLegendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        treatAttributes(context, attrs);
        init();
    }

    public ChartLegendView(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        treatAttributes(context, attrs);
        init();
    }

    private void init() {
        // inflate attaches the layout to this view, so the ids are looked up inside the inflated
        // children.
        final View view = inflate(getContext(), R.layout.chart_legend_view, this);
        mCircleColor = view.findViewById(R.id.color);
        mTextView = view.findViewById(R.id.text);
    }

    private void treatAttributes(Context context, AttributeSet attrs) {

    }

    public void setLegend(String value, @ColorInt int color, @IntRange(from = 0, to = 255) int alpha, int position) {
        mTextView.setText(value);
        final LinearLayoutCompat.LayoutParams lp = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The entry at position 0 gets no left margin, and every later entry is spaced by the
        // keyline dimension.
        lp.setMargins(position == 0 ? 0 : (int) getResources().getDimension(R.dimen.keyline_0), 0, 0, 0);
        // Layout params go on this view itself.
        setLayoutParams(lp);
        // mutate keeps the recolor from spreading to other views that share the background; the
        // cast fails unless that background is a GradientDrawable.
        GradientDrawable bgShape = (GradientDrawable) mCircleColor.getBackground().mutate();
        bgShape.setColor(UIUtils.adjustAlpha(color, alpha));
    }
}
