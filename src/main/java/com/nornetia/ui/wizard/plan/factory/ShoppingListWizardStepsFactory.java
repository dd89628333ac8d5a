/*
 * Drives a one-page wizard that picks the date range for building a shopping list. instantiateView
 * builds a ShoppingListDateStepView, seeds it with the base factory's original plan date and tags
 * it R.id.plan_date_step. The text getters describe that page, and goNextStep logs an analytics
 * event when it is left. getResult finds the view again by that id and reads both ends of the
 * chosen range into the request.
 */
package com.nornetia.ui.wizard.plan.factory;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.nornetia.R;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.shoppinglist.BuildShoppingListRequestParams;
import com.nornetia.ui.widget.wizard.WizardStepsFactory;
import com.nornetia.ui.widget.wizard.step.WizardBaseStepView;
import com.nornetia.ui.wizard.plan.step.ShoppingListDateStepView;
import com.nornetia.util.AnalyticsManager;

public class ShoppingListWizardStepsFactory extends WizardStepsFactory {

    public ShoppingListWizardStepsFactory(Context context, Bundle args) {
        super(context, args);
        // There is one page; other positions return null from every switch.
        mNbSteps = 1;
    }

    @Override
    public View instantiateView(int position) {
        switch (position) {
            case 0: {
                ShoppingListDateStepView stepView = new ShoppingListDateStepView(getContext());
                stepView.setId(R.id.plan_date_step);
                ShoppingListDateStepView dateStepView = (ShoppingListDateStepView) stepView;
                // This view's setDateTime takes only the date, with no time flag beside it.
                dateStepView.setDateTime(getOriginalPlanDate());
                return stepView;
            }
            default:
                return null;
        }
    }

    @Override
    public void goNextStep(int position, WizardBaseStepView stepView) {
        switch (position) {
            case 0:
                AnalyticsManager.sendEvent("wizard", "shopping_list", "plan_date");
                break;
            default:
        }
    }

    @Override
    public String getActionName(int position, WizardBaseStepView stepView) {
        switch (position) {
            case 0:
                return getContext().getString(R.string.validate);
            default:
                return null;
        }
    }

    @Override
    public String getStepTitle(int position, WizardBaseStepView stepView) {
        switch (position) {
            case 0:
                return getContext().getString(R.string.shopping_list);
            default:
                return null;
        }
    }

    @Override
    public String getStepSubTitle(int position, WizardBaseStepView stepView) {
        switch (position) {
            case 0:
                return getContext().getString(R.string.select_shopping_list_plan_subtitle);
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNbSteps;
    }

    public BuildShoppingListRequestParams getResult() {

        BuildShoppingListRequestParams buildShoppingListRequestParams = new BuildShoppingListRequestParams();

        // Found through mAdapter by the id set in instantiateView; a null result would make the
        // next line throw.
        ShoppingListDateStepView dateStepView = (ShoppingListDateStepView) mAdapter.findViewById(R.id.plan_date_step);

        // Both bounds go through the same TimeUnits server-date conversion, so from and end share
        // one format.
        buildShoppingListRequestParams.from = TimeUnits.dateTimeToDateServer(dateStepView.getFromDateTime());

        buildShoppingListRequestParams.end = TimeUnits.dateTimeToDateServer(dateStepView.getEndDateTime());

        return buildShoppingListRequestParams;

    }

    @Override
    public int getItemPosition(Object object) {
        // Returns -1 for any object without inspecting it, as the other factories do.
        return -1;
    }
}
