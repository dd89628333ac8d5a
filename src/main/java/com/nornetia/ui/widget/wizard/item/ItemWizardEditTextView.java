/*
 * Inflates a title-over-field layout chosen by getLayoutResId, so a subclass can supply another
 * layout with the same view ids. It then fills the title and hint from the android:title and
 * android:hint attributes of the XML tag. The title is hidden whenever it is empty, both here and
 * in setTitle. The keyboard helpers act only when the context is an Activity.
 */
package com.nornetia.ui.widget.wizard.item;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.util.UIUtils;

/**
 * Input of a wizard step: its title above a text field. The layout gives the title with
 * android:title and the hint of the field with android:hint.
 */
public class ItemWizardEditTextView extends LinearLayout {

    /**
     * Indexes 0 and 1 used when reading the styled attributes follow this order.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.title, android.R.attr.hint};

    protected final AppCompatTextView mTitleTextView;
    protected final AppCompatEditText mEditText;

    public ItemWizardEditTextView(Context context) {
        this(context, null);
    }

    public ItemWizardEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // This is called from the constructor, so an override runs before subclass field
        // initializers and should only return a constant.
        LayoutInflater.from(context).inflate(getLayoutResId(), this, true);
        mTitleTextView = findViewById(R.id.wizard_item_title);
        mEditText = findViewById(R.id.wizard_item_value);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        CharSequence title = a.getText(0);
        CharSequence hint = a.getText(1);
        a.recycle();
        mTitleTextView.setText(title);
        mTitleTextView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        mEditText.setHint(hint);
    }

    protected int getLayoutResId() {
        return R.layout.item_wizard_edit_text_view;
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
        mTitleTextView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public AppCompatEditText getEditTextView() {
        return mEditText;
    }

    public String getValue() {
        // Returns null only when the editable is null; an empty field gives an empty string.
        return mEditText.getText() != null ? mEditText.getText().toString() : null;
    }

    public void setValue(String value) {
        mEditText.setText(value);
    }

    /**
     * Gives the focus to the field, the cursor at the end of its text.
     */
    public void setFocus() {
        mEditText.requestFocus();
        // Putting the selection at the text length places the cursor after the last character, for
        // example at 5 for "hello".
        mEditText.setSelection(mEditText.getText() != null ? mEditText.getText().length() : 0);
    }

    public void showKeyboard(boolean show) {
        // The keyboard helpers need an Activity; in any other kind of context nothing happens.
        if (!(getContext() instanceof Activity)) {
            return;
        }
        if (show) {
            UIUtils.showKeyboard(mEditText, (Activity) getContext());
        } else {
            UIUtils.hideKeyboard(mEditText, (Activity) getContext());
        }
    }
}
