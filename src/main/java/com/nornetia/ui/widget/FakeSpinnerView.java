package com.nornetia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.nornetia.R;

/**
 * Looks like a spinner: the current value and a drop-down arrow. A tap is left to the host, which
 * opens its own choice dialog.
 */
public class FakeSpinnerView extends LinearLayoutCompat {

    private AppCompatTextView mValueTextView;

    public FakeSpinnerView(Context context) {
        super(context);
        init(context);
    }

    public FakeSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FakeSpinnerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Clickable from the start, so the whole row takes the tap even before the host sets a
        // listener.
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.view_fake_spinner, this, true);
        // Only the value text is kept; the arrow comes from the layout and is never changed here.
        mValueTextView = findViewById(R.id.value);
    }

    public void setValue(String value) {
        mValueTextView.setText(value);
    }
}
