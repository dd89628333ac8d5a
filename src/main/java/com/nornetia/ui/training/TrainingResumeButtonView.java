package com.nornetia.ui.training;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.nornetia.R;
import com.nornetia.ui.widget.IconView;

/**
 * Row of a training resume: an icon, a value with its unit (or a hint when there is no value)
 * and, when the row is editable, an action arrow; a click on an editable row runs its action.
 */
public class TrainingResumeButtonView extends LinearLayoutCompat {

    private IconView mIconView;
    private AppCompatTextView mTitleTextView;
    private AppCompatTextView mUnitTextView;
    private IconView mActionView;
    /**
     * Kept so setTitle can reapply it after the title changes.
     */
    private String mHint;

    public TrainingResumeButtonView(Context context) {
        super(context);
        init(context);
    }

    public TrainingResumeButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TrainingResumeButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.training_resume_button_view, this, true);
        mIconView = findViewById(R.id.resume_button_icon);
        mTitleTextView = findViewById(R.id.resume_button_title);
        mUnitTextView = findViewById(R.id.resume_button_unit);
        mActionView = findViewById(R.id.resume_button_action);
    }

    public void setIcon(int resId) {
        mIconView.setImageResource(resId);
    }

    public void setIconColor(int color) {
        mIconView.setFillColor(color);
    }

    public void setHint(String hint) {
        mHint = hint;
        // Stored in every case; with a title present, it shows once setTitle clears the title.
        if (TextUtils.isEmpty(mTitleTextView.getText())) {
            mTitleTextView.setHint(hint);
        }
    }

    /**
     * An editable row shows its arrow and runs the listener on click; a read-only one does neither.
     */
    public void setAction(boolean isEditable, View.OnClickListener listener) {
        mActionView.setVisibility(isEditable ? VISIBLE : GONE);
        // A read-only row drops any previous listener.
        setOnClickListener(isEditable ? listener : null);
        // Must come after setOnClickListener, which makes the view clickable. This resets
        // clickability for read-only rows and null listeners.
        setClickable(isEditable && listener != null);
    }

    public void setTitle(String title) {
        setTitle(title, null);
    }

    /**
     * The unit shows only with a value; without a value the hint shows.
     */
    public void setTitle(String title, String unit) {
        mTitleTextView.setText(title);
        // Reapplied so that a title cleared to empty falls back to the hint.
        mTitleTextView.setHint(mHint);
        boolean hasTitle = !TextUtils.isEmpty(title);
        mUnitTextView.setText(unit);
        // Unit only beside a value: an empty title with unit "kg" shows just the hint.
        mUnitTextView.setVisibility(hasTitle && !TextUtils.isEmpty(unit) ? VISIBLE : GONE);
    }

    public void setTitleTextSize(int sizeInPixels, boolean isBold) {
        // Pixels, not sp, so the caller's size is not scaled again by the font scale.
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeInPixels);
        mTitleTextView.setTypeface(mTitleTextView.getTypeface(), isBold ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
    }
}
