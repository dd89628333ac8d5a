package com.nornetia.ui.nutrition.param;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.nornetia.model.nutrition.DietParams;

/**
 * Base of the views of the diet settings: they show the user's diet parameters, and know whether a
 * nutrition plan currently sets the energy and nutrient goals. Subclasses inflate their rows in
 * init, which their constructors call, and fill them in refresh.
 */
public abstract class BaseWizardDietView extends LinearLayout {

    protected DietParams mParams;
    private boolean mIsCurrentNutritionPlan;

    public BaseWizardDietView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public BaseWizardDietView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public BaseWizardDietView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    abstract void init();

    protected abstract void refresh();

    /**
     * Shows the given parameters.
     *
     * @param isCurrentNutritionPlan true when a nutrition plan in progress sets the goals
     */
    public void setParams(DietParams params, boolean isCurrentNutritionPlan) {
        mParams = params;
        mIsCurrentNutritionPlan = isCurrentNutritionPlan;
        refresh();
    }

    public boolean isCurrentNutritionPlan() {
        return mIsCurrentNutritionPlan;
    }
}
