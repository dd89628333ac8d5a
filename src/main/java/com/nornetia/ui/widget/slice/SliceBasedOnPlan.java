package com.nornetia.ui.widget.slice;

import android.content.Context;
import android.util.AttributeSet;

import com.nornetia.model.generic.GenericItem;

/**
 * Card of the nutrition plan a diary day follows, with the plan's dates and state.
 */
public class SliceBasedOnPlan extends SliceCardView {

    public SliceBasedOnPlan(Context context) {
        this(context, null);
    }

    public SliceBasedOnPlan(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(String label, String title, String subTitle, GenericItem plan, String imageUrl) {
        setCard(label, title, subTitle, imageUrl);
        // The state label is shown on every call, since setState makes it visible.
        setState(plan);
    }
}
