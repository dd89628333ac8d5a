package com.nornetia.ui.widget.wizard.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;

/**
 * Item of a wizard choice: a title and its check mark (radio button, check box). The row handles
 * the clicks, so the mark only shows the state.
 */
public abstract class ItemWizardCompoundButtonView extends LinearLayout {

    private final AppCompatTextView mTitleTextView;
    private final CompoundButton mCompoundButton;

    public ItemWizardCompoundButtonView(Context context) {
        this(context, null);
    }

    public ItemWizardCompoundButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getLayoutResId runs before the subclass's fields are set, so it must return a constant.
        // The layout must hold wizard_item_title and wizard_item_button.
        LayoutInflater.from(context).inflate(getLayoutResId(), this, true);
        mTitleTextView = findViewById(R.id.wizard_item_title);
        mCompoundButton = findViewById(R.id.wizard_item_button);
        // The mark takes neither clicks nor focus, so touches reach the row. The row's click
        // listener must call setState itself.
        mCompoundButton.setClickable(false);
        mCompoundButton.setFocusable(false);
        setClickable(true);
    }

    protected abstract int getLayoutResId();

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    public void setState(boolean checked) {
        // Sets the mark only, without calling any listener of the row.
        mCompoundButton.setChecked(checked);
    }

    public boolean getState() {
        return mCompoundButton.isChecked();
    }
}
