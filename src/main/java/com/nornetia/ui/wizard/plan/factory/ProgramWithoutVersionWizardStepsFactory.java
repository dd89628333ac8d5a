/*
 * Drives a one-page program wizard that only asks for the start date. Neither a version page nor a
 * days page is built. The inherited getResult therefore takes the version id from calendar entry 0
 * and leaves the days field unset. goNextStep only logs an analytics event.
 */
package com.nornetia.ui.wizard.plan.factory;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.nornetia.R;
import com.nornetia.ui.widget.wizard.step.WizardBaseStepView;
import com.nornetia.ui.wizard.plan.step.DateStepView;
import com.nornetia.util.AnalyticsManager;

public class ProgramWithoutVersionWizardStepsFactory extends ProgramWizardStepsFactory {

    public ProgramWithoutVersionWizardStepsFactory(Context context, Bundle args) {
        super(context, args);
        // Positions other than 0 fall to the default branches, which return null or do nothing.
        mNbSteps = 1;
    }

    @Override
    public View instantiateView(int position) {
        switch (position) {
            case 0: {
                WizardBaseStepView stepView = new DateStepView(getContext());
                DateStepView dateStepView = (DateStepView) stepView;
                dateStepView.setTimeAllowed(false);
                dateStepView.setRecurrenceAllowed(false);
                dateStepView.setPlanPastAllowed(false);
                // The false second argument sits where the training factories pass their with-time
                // flag, in line with the time entry switched off above.
                dateStepView.setDateTime(getOriginalPlanDate(), false);
                stepView.setId(R.id.plan_date_step);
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
                AnalyticsManager.sendEvent("wizard", "plan_program", "plan_date");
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
                return getContext().getString(R.string.select_program_plan_subtitle);
            default:
                return null;
        }
    }

}
