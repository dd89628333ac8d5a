/*
 * Configures a one-page plan wizard. Page 0 is a date step with recurrence and past dates turned
 * off, preset from the original plan date and time flag kept by the superclass. Any other page
 * gets no view and null labels, and leaving page 0 sends one analytics event.
 */
package com.nornetia.ui.wizard.plan.factory;

import android.os.Bundle;
import android.view.View;

import com.nornetia.R;
import com.nornetia.ui.widget.wizard.step.WizardBaseStepView;
import com.nornetia.ui.wizard.plan.PlanWizardActivity;
import com.nornetia.ui.wizard.plan.step.DateStepView;
import com.nornetia.util.AnalyticsManager;

/**
 * One date step, with an optional time, to plan a workout; the result is the training to add,
 * built by {@link TrainingWizardStepsFactory#getResult()}.
 */
public class WorkoutWizardStepsFactory extends TrainingWizardStepsFactory {

    public WorkoutWizardStepsFactory(PlanWizardActivity activity, Bundle args) {
        super(activity, args);
        // One step only, so page 0 is the sole position the other methods answer for.
        mNbSteps = 1;
    }

    @Override
    public View instantiateView(int position) {
        switch (position) {
            case 0: {
                DateStepView dateStepView = new DateStepView(getContext());
                dateStepView.setId(R.id.plan_date_step);
                // Recurrence and past plans are switched off before the date is set, because
                // setDateTime reads the past-plan flag to move an earlier date to now.
                dateStepView.setRecurrenceAllowed(false);
                dateStepView.setPlanPastAllowed(false);
                dateStepView.setDateTime(getOriginalPlanDate(), mOriginalPlanDateTimeWithTime);
                return dateStepView;
            }
            default:
                return null;
        }
    }

    @Override
    public void goNextStep(int position, WizardBaseStepView stepView) {
        if (position == 0) {
            AnalyticsManager.sendEvent("wizard", "plan_workout", "plan_date");
        }
    }

    @Override
    public String getActionName(int position, WizardBaseStepView stepView) {
        return (position == 0) ? getContext().getString(R.string.validate) : null;
    }

    @Override
    public String getStepTitle(int position, WizardBaseStepView stepView) {
        return (position == 0) ? getContext().getString(R.string.planification) : null;
    }

    @Override
    public String getStepSubTitle(int position, WizardBaseStepView stepView) {
        return (position == 0) ? getContext().getString(R.string.select_workout_plan_subtitle) : null;
    }
}
