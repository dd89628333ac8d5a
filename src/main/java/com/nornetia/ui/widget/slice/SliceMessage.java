package com.nornetia.ui.widget.slice;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;

/**
 * Slice of a message in a card: its title and text (notes of a training or a program, an
 * information). The form decides what a click does.
 */
public class SliceMessage extends SliceView {

    private final AppCompatTextView mMessageTextView;

    public SliceMessage(Context context) {
        this(context, null);
    }

    public SliceMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMessageTextView = findViewById(R.id.slice_info);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.slice_message_view;
    }

    /**
     * The title goes to the slice header and the message to its own text view. Clicks are set by
     * the form.
     */
    public void setMessage(String title, String message) {
        setTitle(title);
        setText(mMessageTextView, message);
    }
}
