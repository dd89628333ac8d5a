/*
 * Drives a one-page training wizard that has only a date page. The page receives mActivityTypeId,
 * and the subtitle chooses workout or activity wording from that same id through
 * ActivityType.isBodyBuildingTraining. Because there is no shift page, the inherited getResult
 * leaves shiftDates unset.
 */
package com.nornetia.ui.wizard.plan.factory;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.nornetia.R;
import com.nornetia.model.activity.ActivityType;
import com.nornetia.ui.widget.wizard.step.WizardBaseStepView;
import com.nornetia.ui.wizard.plan.step.DateStepView;
import com.nornetia.util.AnalyticsManager;

public class TrainingWithoutShiftWizardStepsFactory extends TrainingWizardStepsFactory {

    public TrainingWithoutShiftWizardStepsFactory(Context context, Bundle args) {
        super(context, args);
        mNbSteps = 1;
    }

    @Override
    public View instantiateView(int position) {
        switch (position) {
            case 0: {
                WizardBaseStepView stepView = new DateStepView(getContext());
                stepView.setId(R.id.plan_date_step);
                DateStepView dateStepView = (DateStepView) stepView;
                // The activity type is the one read from the arguments in the base constructor; it
                // is null when the arguments lacked it.
                dateStepView.setActivityTypeId(mActivityTypeId);
                // The base class's with-time flag is forwarded. The inherited getResult then sends
                // either a date or a datetime, depending on what the view's withTime() reports.
                dateStepView.setDateTime(getOriginalPlanDate(), mOriginalPlanDateTimeWithTime);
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
                AnalyticsManager.sendEvent("wizard", "plan_training", "plan_date");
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
                // Body-building activity types get the workout subtitle, and every other id gets
                // the activity subtitle.
                return getContext().getString((ActivityType.isBodyBuildingTraining(mActivityTypeId))
                        ? R.string.select_workout_plan_subtitle
                        : R.string.select_activity_plan_subtitle);
            default:
                return null;
        }
    }

}
