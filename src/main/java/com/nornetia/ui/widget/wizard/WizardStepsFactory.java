package com.nornetia.ui.widget.wizard;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nornetia.model.TimeUnits;
import com.nornetia.ui.widget.wizard.step.WizardBaseStepView;
import com.nornetia.ui.wizard.WizardActivity;

import org.joda.time.DateTime;

import java.lang.ref.WeakReference;

/**
 * Builds the steps of a wizard and names them: the pager adapter of the wizard asks it how many
 * steps there are and the view of each step; the wizard asks it the title, subtitle and action of
 * the current step, and tells it when the user goes to the next one.
 * <p>
 * The arguments may hold the date the content is planned at: "plan_datetime" (millis, with a time
 * of day) or "plan_date" (a server date), and "plan_with_time".
 */
public abstract class WizardStepsFactory {

    /**
     * Held weakly, so getContext() may return null once the context is gone.
     */
    private final WeakReference<Context> mContext;
    protected final Bundle mBundle;
    protected int mNbSteps;
    protected WizardActivity.FactoryWizardPagerAdapter mAdapter;
    private DateTime mOriginalPlanDate;
    protected boolean mOriginalPlanDateTimeWithTime;

    public WizardStepsFactory(Context context, Bundle args) {
        mContext = new WeakReference<>(context);
        mBundle = args;
        if (args != null) {
            // containsKey is needed because getLong returns 0 for a missing key. "plan_datetime"
            // wins when both keys are given.
            if (args.containsKey("plan_datetime")) {
                mOriginalPlanDate = new DateTime(args.getLong("plan_datetime"));
            } else if (!TextUtils.isEmpty(args.getString("plan_date"))) {
                mOriginalPlanDate = TimeUnits.dateServerToDateTime(args.getString("plan_date"));
            }
            // This is false when there are no arguments or the key is missing.
            mOriginalPlanDateTimeWithTime = args.getBoolean("plan_with_time", false);
        }
    }

    protected Context getContext() {
        return mContext.get();
    }

    public void setAdapter(WizardActivity.FactoryWizardPagerAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * The date the content is planned at, today when none was given.
     */
    protected DateTime getOriginalPlanDate() {
        // With no date given, each call returns the current time anew, so two calls may differ.
        return mOriginalPlanDate != null ? mOriginalPlanDate : DateTime.now();
    }

    /**
     * The view of the step at the given position, for the pager adapter.
     */
    public abstract View instantiateView(int position);

    public abstract int getCount();

    /**
     * Called when the user leaves the step at the given position for the next one.
     */
    public abstract void goNextStep(int position, WizardBaseStepView stepView);

    public abstract String getActionName(int position, WizardBaseStepView stepView);

    public abstract String getStepTitle(int position, WizardBaseStepView stepView);

    public abstract String getStepSubTitle(int position, WizardBaseStepView stepView);

    /**
     * See PagerAdapter.getItemPosition.
     */
    public abstract int getItemPosition(Object object);
}
