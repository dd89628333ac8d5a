/*
 * Inflates a label, a value and a clear button into a horizontal row and forwards taps to one
 * listener: a tap on the row calls onClickListener, a tap on the button calls
 * onActionButtonClickListener. The label comes from the nwTitle attribute when built from XML,
 * while the value is set from code through setText, which also decides whether the button shows.
 * Neither tap changes the value itself; the host does that through setText.
 */
package com.nornetia.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.nornetia.R;

/**
 * Field showing a value that is chosen elsewhere (a date, a time...): its label (nwTitle in the
 * layout) above the value, and an action button (to clear it) shown while there is a value.
 */
public class TextInputTextViewWithActionButton extends LinearLayoutCompat {

    public interface OnTextInputListener {
        void onClickListener();

        void onActionButtonClickListener();
    }

    private AppCompatTextView mLabelTextView;
    private AppCompatTextView mValueTextView;
    private IconView mActionButton;
    private OnTextInputListener mListener;

    public TextInputTextViewWithActionButton(Context context) {
        super(context);
        init(context, null);
    }

    public TextInputTextViewWithActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TextInputTextViewWithActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_text_input_action, this, true);

        mLabelTextView = findViewById(R.id.title);
        mValueTextView = findViewById(R.id.value);
        mActionButton = findViewById(R.id.clear_button);

        // Only the XML constructors pass attrs, so a view built in code keeps the layout's own
        // label text. The typed array is recycled right after reading, as the framework requires.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextInputTextViewWithActionButton);
            mLabelTextView.setText(a.getString(R.styleable.TextInputTextViewWithActionButton_nwTitle));
            a.recycle();
        }

        // The listener is checked at tap time, so it can be set or replaced after construction.
        setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClickListener();
            }
        });
        mActionButton.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onActionButtonClickListener();
            }
        });

        // Starts with an empty value and the button hidden.
        setText(null);
    }

    public void setOnTextInputListener(OnTextInputListener listener) {
        mListener = listener;
    }

    public void setText(String text) {
        mValueTextView.setText(text);
        // Null or empty text hides the button since there is nothing to clear; any other text
        // shows it.
        mActionButton.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
}
