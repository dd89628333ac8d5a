/*
 * Builds the two radio items of a yes-or-no wizard step, YES first and NO second, and checks the
 * one that matches the current value held by the base step view.
 */
package com.nornetia.ui.widget.wizard.step;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.nornetia.model.YesNo;
import com.nornetia.ui.widget.wizard.item.ItemWizardCompoundButtonView;
import com.nornetia.ui.widget.wizard.item.ItemWizardRadioButtonView;

/**
 * Step asking yes or no; yes is checked at first.
 */
public class YesNoStepView extends VListRadioStepView<YesNo> {

    public YesNoStepView(Context context) {
        super(context);
    }

    public YesNoStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YesNoStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected SparseArray<ItemWizardCompoundButtonView> getItems() {
        // With no value yet, the constant flagged as default is taken; if several were flagged,
        // the last one in declaration order would win.
        if (mCurrentValue == null) {
            for (YesNo value : YesNo.values()) {
                if (value.isDefaultValue()) {
                    mCurrentValue = value;
                }
            }
        }
        SparseArray<ItemWizardCompoundButtonView> items = new SparseArray<>();
        for (YesNo value : new YesNo[]{YesNo.YES, YesNo.NO}) {
            ItemWizardCompoundButtonView item = new ItemWizardRadioButtonView(getContext());
            item.setTitle(value.toString());
            item.setTag(value);
            item.setState(value == mCurrentValue);
            // Keys are the running size, so the items get keys 0 and 1 in display order.
            items.put(items.size(), item);
        }
        return items;
    }
}
