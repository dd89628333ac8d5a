/*
 * Runs a multi-step wizard that plans a workout, program, training or nutrition plan, or builds a
 * shopping list, picked by an int plan type carried in the launch intent. The static newInstance
 * builders pack that type, a date or timestamp, and an optional marshalled Program or
 * NutritionPlan into the extras. onCreate reads them before super.onCreate. createAdapter and
 * setupAdapter then pair one pager adapter with one steps factory per type, and each wizard
 * callback forwards the step to that factory. save copies the factory's result onto the launch
 * intent and returns it as RESULT_OK, after a confirmation dialog when shopping-list dates change.
 */
package com.nornetia.ui.wizard.plan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.nutritionplan.NutritionPlan;
import com.nornetia.model.program.Program;
import com.nornetia.model.shoppinglist.BuildShoppingListRequestParams;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.wizard.WizardActivity;
import com.nornetia.ui.wizard.plan.factory.NutritionPlanWizardStepsFactory;
import com.nornetia.ui.wizard.plan.factory.ProgramWithVersionWizardStepsFactory;
import com.nornetia.ui.wizard.plan.factory.ProgramWithoutVersionAndDaysWeekWizardStepsFactory;
import com.nornetia.ui.wizard.plan.factory.ProgramWithoutVersionWizardStepsFactory;
import com.nornetia.ui.wizard.plan.factory.ProgramWizardStepsFactory;
import com.nornetia.ui.wizard.plan.factory.ShoppingListWizardStepsFactory;
import com.nornetia.ui.wizard.plan.factory.TrainingWithoutShiftWizardStepsFactory;
import com.nornetia.ui.wizard.plan.factory.TrainingWizardStepsFactory;
import com.nornetia.ui.wizard.plan.factory.WorkoutWizardStepsFactory;
import com.nornetia.util.CompatUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.StringUtils;

import java.lang.ref.WeakReference;

import org.joda.time.DateTime;

public class PlanWizardActivity extends WizardActivity {

    /**
     * Plan type codes 0 to 4, used as the keys of every switch below. Any other value makes
     * createAdapter return null and the callbacks return null or do nothing.
     */
    public static final int PLAN_WORKOUT = 0;
    public static final int PLAN_PROGRAM = 1;
    public static final int PLAN_TRAINING = 2;
    public static final int PLAN_NUTRITION_PLAN = 3;
    public static final int SHOPPING_LIST = 4;

    public static final int REQUEST_CODE_RESULT = 67037;

    /**
     * These keys are public so that callers reading the result and the steps factories, which get
     * the whole launch extras, can use the same names.
     */
    public static final String BUNDLE_KEY_PLAN_RESULT = "plan_result";
    public static final String BUNDLE_KEY_PLAN_UPDATE = "plan_update";
    public static final String BUNDLE_KEY_PLAN_DATE = "plan_date";
    public static final String BUNDLE_KEY_PLAN_DATETIME = "plan_datetime";
    public static final String BUNDLE_KEY_PLAN_WITH_TIME = "plan_with_time";
    public static final String BUNDLE_KEY_ACTIVITY_TYPE_ID = "activity_type_id";
    public static final String BUNDLE_KEY_SHOPPING_LIST_RESULT = "shopping_list_result";

    private static final String BUNDLE_KEY_PLAN_TYPE = "plan_type";

    /**
     * Read once in onCreate and never changed afterwards, so every switch in the activity takes
     * the same branch for its whole life.
     */
    private int mPlanType;
    /**
     * Only set when the extras hold a "program" byte array. setupAdapter dereferences it for
     * PLAN_PROGRAM, so that type has to be launched through the Program overload of newInstance.
     */
    private Program mProgram;
    private NutritionPlan mNutritionPlan;

    /**
     * The two String casts pick the (int, String, String) overload over the (int, NutritionPlan,
     * String) one, which would also accept null.
     */
    public static Intent newInstance(int planType) {
        return newInstance(planType, (String) null, (String) null);
    }

    /**
     * The arguments are reordered when forwarded: date goes second, exerciseTypeId becomes the
     * activity type id, update is false and there is no planned time.
     */
    public static Intent newInstance(int planType, String exerciseTypeId, String date) {
        return newInstance(planType, date, null, false, exerciseTypeId);
    }

    /**
     * A non-null plannedAt wins over date. Only its millis are stored and with_time becomes true,
     * so with plannedAt set and date "x", the extras hold plan_datetime but no plan_date. With no
     * plannedAt and an empty date, neither key is written and with_time is false.
     */
    public static Intent newInstance(int planType, String date, DateTime plannedAt, boolean update, String activityTypeId) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_KEY_PLAN_TYPE, planType);

        boolean withTime = false;
        if (plannedAt != null) {
            bundle.putLong(BUNDLE_KEY_PLAN_DATETIME, plannedAt.getMillis());
            withTime = true;
        } else if (!TextUtils.isEmpty(date)) {
            bundle.putString(BUNDLE_KEY_PLAN_DATE, date);
        }

        // Written even when null, unlike the date keys, which are skipped when empty.
        bundle.putString(BUNDLE_KEY_ACTIVITY_TYPE_ID, activityTypeId);
        bundle.putBoolean(BUNDLE_KEY_PLAN_WITH_TIME, withTime);
        bundle.putBoolean(BUNDLE_KEY_PLAN_UPDATE, update);

        Intent intent = new Intent(MyApplication.getInstance(), PlanWizardActivity.class);
        intent.putExtras(bundle);

        return intent;
    }

    /**
     * The Program is stored as a marshalled byte array, not as a Parcelable extra. onCreate
     * rebuilds it with Program.CREATOR.
     */
    public static Intent newInstance(int planType, Program program, int version, String date) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_KEY_PLAN_TYPE, planType);

        if (!TextUtils.isEmpty(date)) {
            bundle.putString(BUNDLE_KEY_PLAN_DATE, date);
        }
        // These literal keys must match the ones onCreate checks. The version is only passed
        // through to the factories inside the extras.
        bundle.putInt("program_version", version);
        bundle.putByteArray("program", ParcelableUtils.marshall(program));

        Intent intent = new Intent(MyApplication.getInstance(), PlanWizardActivity.class);
        intent.putExtras(bundle);

        return intent;
    }

    /**
     * Same pattern as the Program overload. onCreate unmarshalls "nutrition_plan" with
     * NutritionPlan.CREATOR.
     */
    public static Intent newInstance(int planType, NutritionPlan nutritionPlan, String date) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_KEY_PLAN_TYPE, planType);

        if (!TextUtils.isEmpty(date)) {
            bundle.putString(BUNDLE_KEY_PLAN_DATE, date);
        }
        bundle.putByteArray("nutrition_plan", ParcelableUtils.marshall(nutritionPlan));

        Intent intent = new Intent(MyApplication.getInstance(), PlanWizardActivity.class);
        intent.putExtras(bundle);

        return intent;
    }

    /**
     * Writes only the type and an optional date. The activity type id, update and with_time keys
     * are absent, so readers get Bundle defaults such as null or false.
     */
    public static Intent newInstance(int planType, String date) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_KEY_PLAN_TYPE, planType);

        if (!TextUtils.isEmpty(date)) {
            bundle.putString(BUNDLE_KEY_PLAN_DATE, date);
        }

        Intent intent = new Intent(MyApplication.getInstance(), PlanWizardActivity.class);
        intent.putExtras(bundle);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();

        // If the key is missing, Bundle.getInt returns 0, which is PLAN_WORKOUT.
        mPlanType = bundle.getInt(BUNDLE_KEY_PLAN_TYPE);
        if (bundle.containsKey("program")) {
            mProgram = ParcelableUtils.unmarshall(bundle.getByteArray("program"), Program.CREATOR);
        }
        if (bundle.containsKey("nutrition_plan")) {
            mNutritionPlan = ParcelableUtils.unmarshall(bundle.getByteArray("nutrition_plan"), NutritionPlan.CREATOR);
        }

        // The plan type and the unmarshalled models are set before this call, so any adapter hook
        // it triggers already sees them.
        super.onCreate(savedInstanceState);

        // Both are cleared here. The per-step text comes from getStepTitle and getStepSubTitle.
        setTitle("");
        setSubtitle("");

        // The bottom bar view is inherited from WizardActivity and is forced visible for every
        // plan type.
        mBottomBarButtonsView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setupStatusBarAppearance() {
        CompatUtils.setStatusBarTranslucent(this);
    }

    @Override
    protected boolean isStatusBarColorLight() {
        return false;
    }

    /**
     * Each plan type gets its own adapter subclass. The later switches cast mViewPagerAdapter back
     * to that same subclass, so the two mappings must stay in step or a ClassCastException
     * follows.
     */
    @Override
    protected WizardPagerAdapter createAdapter() {
        switch (mPlanType) {
            case PLAN_WORKOUT:
                return new PlanWorkoutPagerAdapter(this);
            case PLAN_PROGRAM:
                return new PlanProgramPagerAdapter(this);
            case PLAN_TRAINING:
                return new PlanTrainingPagerAdapter(this);
            case PLAN_NUTRITION_PLAN:
                return new PlanNutritionPlanPagerAdapter(this);
            case SHOPPING_LIST:
                return new ShoppingListPagerAdapter(this);
            default:
                return null;
        }
    }

    @Override
    protected void setupAdapter() {
        // Each factory receives the full launch extras, which is how dates, versions and
        // marshalled models reach the steps.
        switch (mPlanType) {
            case PLAN_WORKOUT:
                ((PlanWorkoutPagerAdapter) mViewPagerAdapter).setWizardStepsFactory(new WorkoutWizardStepsFactory(this, getIntent().getExtras()));
                break;
            case PLAN_PROGRAM:
                // Several calendars lead to the version-choosing steps. With one calendar, a
                // positive nbDaysByWeek selects the days-per-week flow, for example size 1 with 3
                // days. Otherwise, size 1 with 0 days, the plain flow is used. get(0) requires at
                // least one calendar.
                if (mProgram.calendar.calendars.size() > 1) {
                    ((PlanProgramPagerAdapter) mViewPagerAdapter).setWizardStepsFactory(new ProgramWithVersionWizardStepsFactory(this, getIntent().getExtras()));
                } else if (mProgram.calendar.calendars.get(0).nbDaysByWeek > 0) {
                    ((PlanProgramPagerAdapter) mViewPagerAdapter).setWizardStepsFactory(new ProgramWithoutVersionAndDaysWeekWizardStepsFactory(this, getIntent().getExtras()));
                } else {
                    ((PlanProgramPagerAdapter) mViewPagerAdapter).setWizardStepsFactory(new ProgramWithoutVersionWizardStepsFactory(this, getIntent().getExtras()));
                }
                break;
            // Training always uses the variant without a shift.
            case PLAN_TRAINING:
                ((PlanTrainingPagerAdapter) mViewPagerAdapter).setWizardStepsFactory(new TrainingWithoutShiftWizardStepsFactory(this, getIntent().getExtras()));
                break;
            case PLAN_NUTRITION_PLAN:
                ((PlanNutritionPlanPagerAdapter) mViewPagerAdapter).setWizardStepsFactory(new NutritionPlanWizardStepsFactory(this, getIntent().getExtras()));
                break;
            case SHOPPING_LIST:
                ((ShoppingListPagerAdapter) mViewPagerAdapter).setWizardStepsFactory(new ShoppingListWizardStepsFactory(this, getIntent().getExtras()));
                break;
        }
    }

    @Override
    protected void doUserAction(int step) {
        // The factory reacts to the finished step first, using the current step view. goNextStep
        // then always runs, even for an unknown plan type where no factory is called.
        switch (mPlanType) {
            case PLAN_WORKOUT:
                ((PlanWorkoutPagerAdapter) mViewPagerAdapter).getFactory().goNextStep(step, getCurrentStepView());
                break;
            case PLAN_PROGRAM:
                ((PlanProgramPagerAdapter) mViewPagerAdapter).getFactory().goNextStep(step, getCurrentStepView());
                break;
            case PLAN_TRAINING:
                ((PlanTrainingPagerAdapter) mViewPagerAdapter).getFactory().goNextStep(step, getCurrentStepView());
                break;
            case PLAN_NUTRITION_PLAN:
                ((PlanNutritionPlanPagerAdapter) mViewPagerAdapter).getFactory().goNextStep(step, getCurrentStepView());
                break;
            case SHOPPING_LIST:
                ((ShoppingListPagerAdapter) mViewPagerAdapter).getFactory().goNextStep(step, getCurrentStepView());
                break;
        }

        goNextStep();
    }

    @Override
    protected String getActionName(int step) {
        // Returns the factory's label for the current step. An unknown plan type falls through to
        // null.
        switch (mPlanType) {
            case PLAN_WORKOUT:
                return ((PlanWorkoutPagerAdapter) mViewPagerAdapter).getFactory().getActionName(step, getCurrentStepView());
            case PLAN_PROGRAM:
                return ((PlanProgramPagerAdapter) mViewPagerAdapter).getFactory().getActionName(step, getCurrentStepView());
            case PLAN_TRAINING:
                return ((PlanTrainingPagerAdapter) mViewPagerAdapter).getFactory().getActionName(step, getCurrentStepView());
            case PLAN_NUTRITION_PLAN:
                return ((PlanNutritionPlanPagerAdapter) mViewPagerAdapter).getFactory().getActionName(step, getCurrentStepView());
            case SHOPPING_LIST:
                return ((ShoppingListPagerAdapter) mViewPagerAdapter).getFactory().getActionName(step, getCurrentStepView());
        }

        return null;
    }

    @Override
    protected String getStepTitle(int step) {
        // Same delegation as getActionName, for the step title.
        switch (mPlanType) {
            case PLAN_WORKOUT:
                return ((PlanWorkoutPagerAdapter) mViewPagerAdapter).getFactory().getStepTitle(step, getCurrentStepView());
            case PLAN_PROGRAM:
                return ((PlanProgramPagerAdapter) mViewPagerAdapter).getFactory().getStepTitle(step, getCurrentStepView());
            case PLAN_TRAINING:
                return ((PlanTrainingPagerAdapter) mViewPagerAdapter).getFactory().getStepTitle(step, getCurrentStepView());
            case PLAN_NUTRITION_PLAN:
                return ((PlanNutritionPlanPagerAdapter) mViewPagerAdapter).getFactory().getStepTitle(step, getCurrentStepView());
            case SHOPPING_LIST:
                return ((ShoppingListPagerAdapter) mViewPagerAdapter).getFactory().getStepTitle(step, getCurrentStepView());
        }

        return null;
    }

    @Override
    protected String getStepSubTitle(int step) {
        // Same delegation, for the step subtitle.
        switch (mPlanType) {
            case PLAN_WORKOUT:
                return ((PlanWorkoutPagerAdapter) mViewPagerAdapter).getFactory().getStepSubTitle(step, getCurrentStepView());
            case PLAN_PROGRAM:
                return ((PlanProgramPagerAdapter) mViewPagerAdapter).getFactory().getStepSubTitle(step, getCurrentStepView());
            case PLAN_TRAINING:
                return ((PlanTrainingPagerAdapter) mViewPagerAdapter).getFactory().getStepSubTitle(step, getCurrentStepView());
            case PLAN_NUTRITION_PLAN:
                return ((PlanNutritionPlanPagerAdapter) mViewPagerAdapter).getFactory().getStepSubTitle(step, getCurrentStepView());
            case SHOPPING_LIST:
                return ((ShoppingListPagerAdapter) mViewPagerAdapter).getFactory().getStepSubTitle(step, getCurrentStepView());
        }

        return null;
    }

    @Override
    protected void save() {
        // Every adapter subclass extends FactoryWizardPagerAdapter, so a single cast reaches the
        // factory. The result goes onto the launch intent itself, which is then returned through
        // setResult.
        FactoryWizardPagerAdapter factoryWizardPagerAdapter = (FactoryWizardPagerAdapter) mViewPagerAdapter;
        Intent intent = getIntent();

        switch (mPlanType) {
            case PLAN_WORKOUT:
                intent.putExtra(BUNDLE_KEY_PLAN_RESULT, ((WorkoutWizardStepsFactory) factoryWizardPagerAdapter.getFactory()).getResult());
                break;
            case PLAN_PROGRAM:
                // The explicit Parcelable cast makes the call resolve to the putExtra(String,
                // Parcelable) overload.
                intent.putExtra(BUNDLE_KEY_PLAN_RESULT, (Parcelable) ((ProgramWizardStepsFactory) factoryWizardPagerAdapter.getFactory()).getResult());
                break;
            case PLAN_TRAINING:
                intent.putExtra(BUNDLE_KEY_PLAN_RESULT, ((TrainingWizardStepsFactory) factoryWizardPagerAdapter.getFactory()).getResult());
                break;
            case PLAN_NUTRITION_PLAN:
                intent.putExtra(BUNDLE_KEY_PLAN_RESULT, ((NutritionPlanWizardStepsFactory) factoryWizardPagerAdapter.getFactory()).getResult());
                break;
            case SHOPPING_LIST:
                // For shopping lists the result goes under its own key, not
                // BUNDLE_KEY_PLAN_RESULT, and the chosen range is compared with the range already
                // stored in the shared data holder.
                final BuildShoppingListRequestParams params = ((ShoppingListWizardStepsFactory) factoryWizardPagerAdapter.getFactory()).getResult();
                final String currentFromDate = MyApplication.getInstance().getDataHolder().getShoppingListFromDate();
                final String currentEndDate = MyApplication.getInstance().getDataHolder().getShoppingListEndDate();

                intent.putExtra(BUNDLE_KEY_SHOPPING_LIST_RESULT, params);

                // Confirmation is needed only when a stored date exists and differs. For example,
                // a stored from "a" against params.from "b" shows the dialog and returns without a
                // result. An empty stored range skips the check.
                if ((!TextUtils.isEmpty(currentFromDate) && !StringUtils.equals(params.from, currentFromDate)) ||
                        (!TextUtils.isEmpty(currentEndDate) && !StringUtils.equals(params.end, currentEndDate))) {
                    shoppingListNewDatesConfirmation(intent, params);
                    return;
                }

                // With no conflict, the new range is stored at once and becomes the reference for
                // the next comparison.
                MyApplication.getInstance().getDataHolder().setShoppingListFromDate(params.from);
                MyApplication.getInstance().getDataHolder().setShoppingListEndDate(params.end);
                break;
        }

        // The activity finishes through super.exit with RESULT_OK and the filled intent.
        setResult(RESULT_OK, intent);
        super.exit();
    }

    /**
     * Asks before the stored shopping-list range is replaced. The intent already carries the
     * result extra, so only the positive button has to store the dates and finish.
     */
    private void shoppingListNewDatesConfirmation(final Intent intent, final BuildShoppingListRequestParams params) {
        final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);

        // Only a weak reference to the dialog is kept, in the inherited mCurrentDialogFragment
        // field.
        mCurrentDialogFragment = new WeakReference<>(
                builder.setContent(getString(R.string.shopping_list_dates_updated_confirmation))
                        .setPositiveButtonText(getString(R.string.build))
                        .setPositiveButtonTextColor(ContextCompat.getColor(this, R.color.red))
                        .setNegativeButtonText(getString(R.string.no))
                        .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onPositiveClick() {
                                // Stores the new range, then finishes exactly as save does on its
                                // non-conflicting path.
                                MyApplication.getInstance().getDataHolder().setShoppingListFromDate(params.from);
                                MyApplication.getInstance().getDataHolder().setShoppingListEndDate(params.end);

                                setResult(RESULT_OK, intent);
                                // The qualified super call reaches the superclass exit from inside
                                // the anonymous listener.
                                PlanWizardActivity.super.exit();
                            }

                            // Declining or cancelling does nothing, so the wizard stays open on
                            // the current step and no result is set.
                            @Override
                            public void onNegativeClick() {
                            }

                            @Override
                            public void onCancelClick() {
                            }
                        })
                        .create()
        );
    }

    /**
     * The five adapter classes are identical. Each hands view creation to mFactory, the factory
     * supplied in setupAdapter, and only their distinct types matter for the casts in the
     * switches.
     */
    private class PlanWorkoutPagerAdapter extends FactoryWizardPagerAdapter {

        PlanWorkoutPagerAdapter(Context context) {
            super(context);
        }

        @Override
        protected View instantiateView(int position) {
            // Page position maps straight to the factory's step index.
            return mFactory.instantiateView(position);
        }
    }

    private class PlanProgramPagerAdapter extends FactoryWizardPagerAdapter {

        PlanProgramPagerAdapter(Context context) {
            super(context);
        }

        @Override
        protected View instantiateView(int position) {
            return mFactory.instantiateView(position);
        }
    }

    private class PlanTrainingPagerAdapter extends FactoryWizardPagerAdapter {

        PlanTrainingPagerAdapter(Context context) {
            super(context);
        }

        @Override
        protected View instantiateView(int position) {
            return mFactory.instantiateView(position);
        }
    }

    private class PlanNutritionPlanPagerAdapter extends FactoryWizardPagerAdapter {

        PlanNutritionPlanPagerAdapter(Context context) {
            super(context);
        }

        @Override
        protected View instantiateView(int position) {
            return mFactory.instantiateView(position);
        }
    }

    private class ShoppingListPagerAdapter extends FactoryWizardPagerAdapter {

        ShoppingListPagerAdapter(Context context) {
            super(context);
        }

        @Override
        protected View instantiateView(int position) {
            return mFactory.instantiateView(position);
        }
    }
}
