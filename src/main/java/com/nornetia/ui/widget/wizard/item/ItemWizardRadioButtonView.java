package com.nornetia.ui.widget.wizard.item;

import android.content.Context;
import android.util.AttributeSet;

import com.nornetia.R;

/**
 * Item of a wizard choice of one value: a title and its radio button.
 */
public class ItemWizardRadioButtonView extends ItemWizardCompoundButtonView {

    public ItemWizardRadioButtonView(Context context) {
        super(context);
    }

    public ItemWizardRadioButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.item_wizard_radio_button_view;
    }
}
