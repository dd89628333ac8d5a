/*
 * Drives the two-page training wizard: page 0 is a yes/no page, and page 1 picks the training
 * date. The inherited getResult reads the page 0 answer as shiftDates. Both pages are found later
 * by their ids, R.id.training_shift_step and R.id.plan_date_step. goNextStep only logs one
 * analytics event per page.
 */
package com.nornetia.ui.wizard.plan.factory;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.nornetia.R;
import com.nornetia.ui.widget.wizard.step.WizardBaseStepView;
import com.nornetia.ui.widget.wizard.step.YesNoStepView;
import com.nornetia.ui.wizard.plan.step.DateStepView;
import com.nornetia.util.AnalyticsManager;

import org.joda.time.DateTime;

public class TrainingWithShiftWizardStepsFactory extends TrainingWizardStepsFactory {

    public TrainingWithShiftWizardStepsFactory(Context context, Bundle args) {
        super(context, args);
        mNbSteps = 2;
    }

    @Override
    public View instantiateView(int position) {
        switch (position) {
            case 0: {
                YesNoStepView loopStepView = new YesNoStepView(getContext());
                // getResult uses this id to find the page; without it, shiftDates would stay
                // unset.
                loopStepView.setId(R.id.training_shift_step);
                return loopStepView;
            }
            case 1: {
                WizardBaseStepView stepView = new DateStepView(getContext());
                stepView.setId(R.id.plan_date_step);
                DateStepView dateStepView = (DateStepView) stepView;
                // Uses mOriginalPlanDateTime directly instead of getOriginalPlanDate and falls
                // back to the current moment when it is null. The base class's with-time flag is
                // passed as the second argument.
                dateStepView.setDateTime((mOriginalPlanDateTime != null) ? mOriginalPlanDateTime : DateTime.now(), mOriginalPlanDateTimeWithTime);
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
                AnalyticsManager.sendEvent("wizard", "plan_training", "with_shift");
                break;
            case 1:
                AnalyticsManager.sendEvent("wizard", "plan_training", "plan_date");
                break;
            default:
        }
    }


    @Override
    public String getActionName(int position, WizardBaseStepView stepView) {
        switch (position) {
            case 0:
                return getContext().getString(R.string.next);
            case 1:
                return getContext().getString(R.string.validate);
            default:
                return null;
        }
    }

    @Override
    public String getStepTitle(int position, WizardBaseStepView stepView) {
        switch (position) {
            case 0:
                // Page 0 reuses the program version title and subtitle resources.
                return getContext().getString(R.string.select_program_version_step_title);
            case 1:
                return getContext().getString(R.string.planification);
            default:
                return null;
        }
    }

    @Override
    public String getStepSubTitle(int position, WizardBaseStepView stepView) {
        switch (position) {
            case 0:
                return getContext().getString(R.string.select_program_version_step_subtitle);
            case 1:
                return getContext().getString(R.string.select_workout_plan_subtitle);
            default:
                return null;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // The same fixed -1 that the base class returns.
        return -1;
    }

}
