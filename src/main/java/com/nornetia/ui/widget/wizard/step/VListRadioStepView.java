package com.nornetia.ui.widget.wizard.step;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.LinearLayout;

import com.nornetia.R;
import com.nornetia.ui.widget.wizard.item.ItemWizardCompoundButtonView;

/**
 * Step offering a choice in a vertical list of radio items: the value of each item is its tag,
 * and the value of the step is the one of the checked item.
 */
public abstract class VListRadioStepView<T> extends WizardBaseStepView {

    protected T mCurrentValue;
    /**
     * The items are kept so a click can uncheck all the others.
     */
    private SparseArray<ItemWizardCompoundButtonView> mItems;

    public VListRadioStepView(Context context) {
        super(context);
    }

    public VListRadioStepView(Context context, Bundle args) {
        super(context, args);
    }

    public VListRadioStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VListRadioStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.wizard_vlist_radio_step_view;
    }

    @Override
    protected void init() {
        super.init();
        LinearLayout itemsLayout = findViewById(R.id.wizard_items);
        mItems = getItems();
        // A SparseArray iterates in ascending key order, so the keys set the order on screen.
        // Items must not already have a parent, or addView throws.
        for (int i = 0; i < mItems.size(); i++) {
            final ItemWizardCompoundButtonView item = mItems.valueAt(i);
            item.setOnClickListener(v -> select(item));
            itemsLayout.addView(item);
        }
    }

    /**
     * The items of the choice, in their order, the current value checked.
     */
    protected abstract SparseArray<ItemWizardCompoundButtonView> getItems();

    /**
     * A tag that is not a T is not caught here, only where the value is used as a T.
     */
    @SuppressWarnings("unchecked")
    private void select(ItemWizardCompoundButtonView selectedItem) {
        for (int i = 0; i < mItems.size(); i++) {
            ItemWizardCompoundButtonView item = mItems.valueAt(i);
            // Only the clicked item stays checked, so at most one value is chosen.
            item.setState(item == selectedItem);
        }
        // A null tag leaves the step invalid.
        mCurrentValue = (T) selectedItem.getTag();
    }

    public T getValue() {
        return mCurrentValue;
    }

    @Override
    public boolean isValidStep() {
        // mCurrentValue is set only by a click here or by the subclass. A checked item alone does
        // not make the step valid.
        return mCurrentValue != null;
    }
}
