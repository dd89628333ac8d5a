/*
 * Keeps a header row and an optional container in step through one flag, mIsExpanded. expand and
 * collapse set the flag, then refresh applies it to the container's visibility and the arrow's
 * rotation. Clicks toggle nothing until setExpandContainer gives a container, and the arrow stays
 * hidden until then.
 */
package com.nornetia.ui.training;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.nornetia.R;
import com.nornetia.ui.widget.IconView;

/**
 * Section header of the part runner (description, notes, movements). Given a container, a click
 * on the header shows or hides it, the arrow telling which.
 */
public class TrainingPartRunnerButtonView extends LinearLayoutCompat {

    private AppCompatTextView mTitleTextView;
    private IconView mArrowView;
    private View mExpandContainer;
    private boolean mIsExpanded;

    public TrainingPartRunnerButtonView(Context context) {
        super(context);
        init(context);
    }

    public TrainingPartRunnerButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TrainingPartRunnerButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.training_part_runner_button_view, this, true);
        mTitleTextView = findViewById(R.id.runner_button_title);
        mArrowView = findViewById(R.id.runner_button_arrow);
        // Hidden until setExpandContainer gives a container.
        mArrowView.setVisibility(GONE);
        setOnClickListener(v -> {
            // Without a container a click is ignored, so the flag does not change.
            if (mExpandContainer != null) {
                if (mIsExpanded) {
                    collapse();
                } else {
                    expand();
                }
            }
        });
    }

    public void setText(String text) {
        mTitleTextView.setText(text);
    }

    /**
     * The view this header shows and hides, shown at once when isExpanded.
     */
    public void setExpandContainer(View container, boolean isExpanded) {
        mExpandContainer = container;
        // A null container hides the arrow and makes clicks inert, but expand or collapse still
        // runs below and sets the flag.
        mArrowView.setVisibility(container != null ? VISIBLE : GONE);
        if (isExpanded) {
            expand();
        } else {
            collapse();
        }
    }

    /**
     * Public so a caller can open the section itself; collapse runs only from a click or
     * setExpandContainer.
     */
    public void expand() {
        mIsExpanded = true;
        refresh();
    }

    private void collapse() {
        mIsExpanded = false;
        refresh();
    }

    private void refresh() {
        if (mExpandContainer != null) {
            mExpandContainer.setVisibility(mIsExpanded ? VISIBLE : GONE);
        }
        // Rotation is applied even without a container: 180 degrees when expanded, 0 when
        // collapsed.
        mArrowView.setRotation(mIsExpanded ? 180f : 0f);
    }
}
