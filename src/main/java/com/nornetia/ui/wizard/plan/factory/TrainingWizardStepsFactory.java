/*
 * Shared base of the training wizards: the constructor reads the update flag and the activity type
 * from the arguments. getResult turns the shift and date pages a subclass built into
 * AddTrainingRequestParams.
 */
package com.nornetia.ui.wizard.plan.factory;

import android.content.Context;
import android.os.Bundle;

import com.nornetia.R;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.training.AddTrainingRequestParams;
import com.nornetia.ui.widget.wizard.WizardStepsFactory;
import com.nornetia.ui.widget.wizard.step.YesNoStepView;
import com.nornetia.ui.wizard.plan.step.DateStepView;

import org.joda.time.DateTime;

public abstract class TrainingWizardStepsFactory extends WizardStepsFactory {

    /**
     * Copied into isUpdate of every result; it stays false when args is null or lacks the key.
     */
    private boolean mIsUpdatePlanDateTime = false;

    /**
     * The shift factory reads this as its initial date. It is not assigned in this class.
     */
    DateTime mOriginalPlanDateTime;

    String mActivityTypeId = null;

    TrainingWizardStepsFactory(Context context, Bundle args) {
        super(context, args);
        if (args != null) {
            mIsUpdatePlanDateTime = args.getBoolean("plan_update", false);
            mActivityTypeId = args.getString("activity_type_id", null);
        }
    }

    @Override
    public int getCount() {
        return mNbSteps;
    }

    public AddTrainingRequestParams getResult() {

        AddTrainingRequestParams addPlanRequestParams = new AddTrainingRequestParams();

        addPlanRequestParams.activityTypeId = mActivityTypeId;

        YesNoStepView shiftStepView = (YesNoStepView) mAdapter.findViewById(R.id.training_shift_step);

        if (shiftStepView != null) {
            // Set only when a shift page exists; the yes/no answer is sent in its default string
            // form.
            addPlanRequestParams.shiftDates = shiftStepView.getValue().getDefaultStringValue();
        }

        DateStepView dateStepView = (DateStepView) mAdapter.findViewById(R.id.plan_date_step);

        addPlanRequestParams.withTime = dateStepView.withTime();
        // date and datetime are exclusive. With time, date is null and datetime holds the full
        // value; without time, only the server date string is sent.
        addPlanRequestParams.date = (addPlanRequestParams.withTime) ? null : TimeUnits.dateTimeToDateServer(dateStepView.getDateTime());
        addPlanRequestParams.datetime = (addPlanRequestParams.withTime) ? dateStepView.getDateTime() : null;
        addPlanRequestParams.isUpdate = mIsUpdatePlanDateTime;

        return addPlanRequestParams;

    }

    @Override
    public int getItemPosition(Object object) {
        return -1;
    }

}
