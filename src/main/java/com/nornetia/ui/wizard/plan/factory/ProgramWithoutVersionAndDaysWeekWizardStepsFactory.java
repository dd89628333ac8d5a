/*
 * Drives a two-page program wizard for programs without a version choice: page 0 picks week days
 * and page 1 picks the start date. Because there is no version page, every read of the program's
 * calendar here uses entry 0. The inherited getResult does the same, because it falls back to
 * index 0 when it finds no version view. The days page is set up as soon as it is built, and
 * goNextStep only logs analytics events.
 */
package com.nornetia.ui.wizard.plan.factory;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.nornetia.R;
import com.nornetia.ui.widget.wizard.step.WizardBaseStepView;
import com.nornetia.ui.wizard.plan.step.DateStepView;
import com.nornetia.ui.wizard.plan.step.DaysStepView;
import com.nornetia.util.AnalyticsManager;

public class ProgramWithoutVersionAndDaysWeekWizardStepsFactory extends ProgramWizardStepsFactory {

    public ProgramWithoutVersionAndDaysWeekWizardStepsFactory(Context context, Bundle args) {
        super(context, args);
        mNbSteps = 2;
    }

    @Override
    public View instantiateView(int position) {
        switch (position) {
            case 0: {
                DaysStepView daysStepView = new DaysStepView(getContext(), mBundle);
                daysStepView.setId(R.id.program_days_week_step);
                // Setup happens at creation instead of in goNextStep, because calendar 0 is fixed
                // and no earlier page has to be answered first. An empty calendars list would make
                // get(0) throw.
                daysStepView.setup(mProgram.calendar.calendars.get(0));
                return daysStepView;
            }
            case 1: {
                WizardBaseStepView stepView = new DateStepView(getContext());
                DateStepView dateStepView = (DateStepView) stepView;
                dateStepView.setTimeAllowed(false);
                // Recurrence and past dates are switched off, as in the other program factories.
                dateStepView.setRecurrenceAllowed(false);
                dateStepView.setPlanPastAllowed(false);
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
                AnalyticsManager.sendEvent("wizard", "plan_program", "days_week");
                break;
            case 1:
                AnalyticsManager.sendEvent("wizard", "plan_program", "plan_date");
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
                // The title follows calendar 0: more than one day per week picks the plural text,
                // otherwise the singular one.
                return getContext().getString((mProgram.calendar.calendars.get(0).nbDaysByWeek > 1)
                        ? R.string.select_days_week_step_title
                        : R.string.select_day_week_step_title);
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
                // With 4 days a week, the plural subtitle is formatted with 4; with 1, the
                // singular subtitle is used and takes no argument.
                return ((mProgram.calendar.calendars.get(0).nbDaysByWeek > 1)
                        ? getContext().getString(R.string.select_days_week_step_subtitle, mProgram.calendar.calendars.get(0).nbDaysByWeek)
                        : getContext().getString(R.string.select_day_week_step_subtitle));
            case 1:
                return getContext().getString(R.string.select_program_plan_subtitle);
            default:
                return null;
        }
    }

}
