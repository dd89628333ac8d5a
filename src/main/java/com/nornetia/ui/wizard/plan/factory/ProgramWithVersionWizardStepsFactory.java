/*
 * Drives the three-page program wizard for programs that offer several versions: page 0 picks a
 * version, page 1 picks week days and page 2 picks the start date. The version choice is an index
 * into mProgram.calendar.calendars. The days page and the title and subtitle of page 1 all read
 * that same calendar entry, so page 0 has to be answered first. goNextStep pushes the chosen
 * calendar into the days page when page 0 is left, and the inherited getResult later collects all
 * three views by their ids.
 */
package com.nornetia.ui.wizard.plan.factory;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.nornetia.R;
import com.nornetia.ui.widget.wizard.step.WizardBaseStepView;
import com.nornetia.ui.wizard.plan.step.DateStepView;
import com.nornetia.ui.wizard.plan.step.DaysStepView;
import com.nornetia.ui.wizard.plan.step.ProgramVersionStepView;
import com.nornetia.util.AnalyticsManager;

public class ProgramWithVersionWizardStepsFactory extends ProgramWizardStepsFactory {

    public ProgramWithVersionWizardStepsFactory(Context context, Bundle args) {
        super(context, args);
        mNbSteps = 3;
    }

    @Override
    public View instantiateView(int position) {
        switch (position) {
            case 0: {
                ProgramVersionStepView programVersionStep = new ProgramVersionStepView(getContext(), mBundle);
                // goNextStep, the page 1 texts and getResult find these views again through
                // mAdapter by the ids set here.
                programVersionStep.setId(R.id.program_version_step);
                return programVersionStep;
            }
            case 1: {
                DaysStepView daysStepView = new DaysStepView(getContext(), mBundle);
                daysStepView.setId(R.id.program_days_week_step);
                return daysStepView;
            }
            case 2: {
                WizardBaseStepView stepView = new DateStepView(getContext());
                DateStepView dateStepView = (DateStepView) stepView;
                dateStepView.setTimeAllowed(false);
                // Recurrence and past dates are switched off on this date page, while the
                // nutrition factory leaves them at DateStepView's defaults.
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
                AnalyticsManager.sendEvent("wizard", "plan_program", "program_version");
                // The days page is configured only now because the calendar it gets depends on the
                // version index picked on page 0; choosing index 1, for example, passes
                // calendars.get(1). The lookup expects the days view to already exist in mAdapter,
                // and a null there would throw on setup.
                DaysStepView daysStep = (DaysStepView) mAdapter.findViewById(R.id.program_days_week_step);
                daysStep.setup(mProgram.calendar.calendars.get(((ProgramVersionStepView) stepView).getValue()));
                break;
            case 1:
                AnalyticsManager.sendEvent("wizard", "plan_program", "days_week");
                break;
            case 2:
                AnalyticsManager.sendEvent("wizard", "plan_program", "plan_date");
                break;
            default:
        }
    }

    @Override
    public String getActionName(int position, WizardBaseStepView stepView) {
        switch (position) {
            case 0:
            case 1:
                // Both earlier pages share the "next" label, and only the last page validates.
                return getContext().getString(R.string.next);
            case 2:
                return getContext().getString(R.string.validate);
            default:
                return null;
        }
    }

    @Override
    public String getStepTitle(int position, WizardBaseStepView stepView) {
        switch (position) {
            case 0:
                return getContext().getString(R.string.select_program_version_step_title);
            case 1:
                // The version index comes from the page 0 view rather than from stepView, so the
                // title follows whatever is selected there.
                ProgramVersionStepView programStep = (ProgramVersionStepView) mAdapter.findViewById(R.id.program_version_step);
                // More than one day per week gives the plural title; 1 or fewer gives the singular
                // one.
                return getContext().getString((mProgram.calendar.calendars.get(programStep.getValue()).nbDaysByWeek > 1)
                        ? R.string.select_days_week_step_title
                        : R.string.select_day_week_step_title);
            case 2:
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
                ProgramVersionStepView programStep = (ProgramVersionStepView) mAdapter.findViewById(R.id.program_version_step);
                // The plural subtitle receives nbDaysByWeek as its format argument, so a calendar
                // with 3 days a week fills 3 into the string. The singular subtitle takes no
                // argument.
                return ((mProgram.calendar.calendars.get(programStep.getValue()).nbDaysByWeek > 1)
                        ? getContext().getString(R.string.select_days_week_step_subtitle, mProgram.calendar.calendars.get(programStep.getValue()).nbDaysByWeek)
                        : getContext().getString(R.string.select_day_week_step_subtitle));
            case 2:
                return getContext().getString(R.string.select_program_plan_subtitle);
            default:
                return null;
        }
    }

}
