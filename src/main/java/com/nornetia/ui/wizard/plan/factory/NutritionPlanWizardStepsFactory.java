/*
 * Drives a one-page wizard that picks the date of a nutrition plan. instantiateView builds the
 * only page, a DateStepView with time entry switched off, and tags it with R.id.plan_date_step.
 * The title, subtitle and action getters describe that page, and goNextStep logs an analytics
 * event when the page is left. getResult later finds the same view again through mAdapter by that
 * id and turns its date into the request parameters.
 */
package com.nornetia.ui.wizard.plan.factory;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.nornetia.R;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.nutritionplan.AddNutritionPlanRequestParams;
import com.nornetia.ui.widget.wizard.WizardStepsFactory;
import com.nornetia.ui.widget.wizard.step.WizardBaseStepView;
import com.nornetia.ui.wizard.plan.step.DateStepView;
import com.nornetia.util.AnalyticsManager;

public class NutritionPlanWizardStepsFactory extends WizardStepsFactory {

    public NutritionPlanWizardStepsFactory(Context context, Bundle args) {
        super(context, args);
        // There is one page, and getCount reports this value; every position other than 0 falls to
        // the default branches, which return null.
        mNbSteps = 1;
    }

    @Override
    public View instantiateView(int position) {
        switch (position) {
            case 0: {
                WizardBaseStepView stepView = new DateStepView(getContext());
                // getResult looks the view up by this id, so the two must stay the same.
                stepView.setId(R.id.plan_date_step);
                DateStepView dateStepView = (DateStepView) stepView;
                dateStepView.setTimeAllowed(false);
                // Starts from the base factory's original plan date. The second argument is false
                // here, where the training factories pass their with-time flag.
                dateStepView.setDateTime(getOriginalPlanDate(), false);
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
                AnalyticsManager.sendEvent("wizard", "plan_nutrition_plan", "plan_date");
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
                return getContext().getString(R.string.planification);
            default:
                return null;
        }
    }

    @Override
    public String getStepSubTitle(int position, WizardBaseStepView stepView) {
        switch (position) {
            case 0:
                return getContext().getString(R.string.select_nutrition_plan_subtitle);
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNbSteps;
    }

    public AddNutritionPlanRequestParams getResult() {

        AddNutritionPlanRequestParams addPlanRequestParams = new AddNutritionPlanRequestParams();

        // Reads the chosen DateTime back from the date page and keeps only its server date form.
        // The cast and call expect mAdapter to still find the view; a null lookup would throw
        // here.
        addPlanRequestParams.date = TimeUnits.dateTimeToDateServer(((DateStepView) mAdapter.findViewById(R.id.plan_date_step)).getDateTime());

        return addPlanRequestParams;

    }

    @Override
    public int getItemPosition(Object object) {
        return -1;
    }
}
