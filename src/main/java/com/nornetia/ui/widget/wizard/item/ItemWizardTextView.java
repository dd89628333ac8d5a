package com.nornetia.ui.widget.wizard.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;

/**
 * Value of a wizard step chosen elsewhere (in a dialog, another screen): its title above the
 * value, or the hint while there is none. A mandatory value has its title marked. The step
 * decides what a click does. The layout gives the title with android:title and the hint with
 * android:hint.
 */
public class ItemWizardTextView extends LinearLayout {

    private static final int[] ATTRS = new int[]{android.R.attr.title, android.R.attr.hint};

    private final AppCompatTextView mTitleTextView;
    private final AppCompatTextView mValueTextView;
    /**
     * The plain title is kept so repeated refreshes never add the mark twice.
     */
    private CharSequence mTitle;
    private boolean mIsMandatory;

    public ItemWizardTextView(Context context) {
        this(context, null);
    }

    public ItemWizardTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // This layout is fixed and cannot be overridden, unlike in ItemWizardEditTextView.
        LayoutInflater.from(context).inflate(R.layout.item_wizard_text_view, this, true);
        mTitleTextView = findViewById(R.id.wizard_item_title);
        mValueTextView = findViewById(R.id.wizard_item_value);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        mTitle = a.getText(0);
        mValueTextView.setHint(a.getText(1));
        a.recycle();
        // The row itself takes the click, which the step handles.
        setClickable(true);
        refreshTitle();
    }

    public void setValue(String value) {
        mValueTextView.setText(value);
    }

    public void setHint(String hint) {
        mValueTextView.setHint(hint);
    }

    public void setMandatory(boolean mandatory) {
        mIsMandatory = mandatory;
        refreshTitle();
    }

    private void refreshTitle() {
        // A mandatory title "Name" shows as "Name *". An empty title gets no mark, and mandatory
        // does not change visibility.
        mTitleTextView.setText(mIsMandatory && !TextUtils.isEmpty(mTitle) ? mTitle + " *" : mTitle);
        mTitleTextView.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);
    }
}
