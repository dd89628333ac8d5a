/*
 * Shared base of the program wizards: it decodes the program from the arguments and turns
 * whichever step views a subclass built into AddProgramRequestParams. Subclasses only set mNbSteps
 * and build their pages. getResult finds those pages by id and treats the version and days pages
 * as optional.
 */
package com.nornetia.ui.wizard.plan.factory;

import android.content.Context;
import android.os.Bundle;

import com.nornetia.R;
import com.nornetia.model.DaysWeek;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.program.AddProgramRequestParams;
import com.nornetia.model.program.Program;
import com.nornetia.ui.widget.wizard.WizardStepsFactory;
import com.nornetia.ui.wizard.plan.step.DateStepView;
import com.nornetia.ui.wizard.plan.step.DaysStepView;
import com.nornetia.ui.wizard.plan.step.ProgramVersionStepView;
import com.nornetia.util.ParcelableUtils;

public abstract class ProgramWizardStepsFactory extends WizardStepsFactory {

    /**
     * Decoded once in the constructor; subclasses read it for calendar lookups.
     */
    final Program mProgram;

    ProgramWizardStepsFactory(Context context, Bundle args) {
        super(context, args);
        // Expects a marshalled Program under the "program" key of mBundle. Subclasses read
        // mProgram while building pages and texts, so it must be filled here first.
        mProgram = ParcelableUtils.unmarshall(mBundle.getByteArray("program"), Program.CREATOR);
    }

    @Override
    public int getCount() {
        return mNbSteps;
    }

    public AddProgramRequestParams getResult() {

        AddProgramRequestParams addPlanRequestParams = new AddProgramRequestParams();

        ProgramVersionStepView programVersionStepView = (ProgramVersionStepView) mAdapter.findViewById(R.id.program_version_step);

        // Without a version page the first calendar is used. For example, versionId 12 of
        // calendars.get(0) is sent as "12".
        if (programVersionStepView != null) {
            addPlanRequestParams.programVersionId = Integer.toString(mProgram.calendar.calendars.get(programVersionStepView.getValue()).versionId);
        } else {
            addPlanRequestParams.programVersionId = Integer.toString(mProgram.calendar.calendars.get(0).versionId);
        }

        DaysStepView daysStepView = (DaysStepView) mAdapter.findViewById(R.id.program_days_week_step);

        if (daysStepView != null) {

            addPlanRequestParams.days = DaysWeek.toIndicationsArray(daysStepView.getValues());

        }

        // The date page is read without a null check, so every subclass must build a view with
        // R.id.plan_date_step.
        addPlanRequestParams.date = TimeUnits.dateTimeToDateServer(((DateStepView) mAdapter.findViewById(R.id.plan_date_step)).getDateTime());

        return addPlanRequestParams;

    }

    @Override
    public int getItemPosition(Object object) {
        return -1;
    }

}
