package com.nornetia.ui.widget.slice;

import android.content.Context;
import android.util.AttributeSet;

import com.nornetia.model.generic.GenericItem;

/**
 * Card of a survey to fill in, with its number of steps and state.
 */
public class SliceForm extends SliceCardView {

    public SliceForm(Context context) {
        this(context, null);
    }

    public SliceForm(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The label, titles and image fill the card. The form only drives the state shown on it.
     */
    public void setContent(String label, String title, String subTitle, GenericItem form, String imageUrl) {
        setCard(label, title, subTitle, imageUrl);
        setState(form);
    }
}
