/*
 * onCreate builds a DietMainStepView in code, adds it to the generic layout's container and calls
 * loadParams. loadParams fires two independent server calls: getParams fills mParams, and
 * getDieteticDay sets mIsCurrentNutritionPlan. Either may answer first; refresh shows the view
 * only once mParams is present, so the plan flag reaches the view whichever order they arrive in.
 * The view reports taps through the OnMainGoalsListener callbacks. Weight, height, proximates
 * display and meal display change mParams in place and go through send; the other callbacks only
 * open an info dialog.
 */
package com.nornetia.ui.nutrition.param;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.nutrition.NutritionJob;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.nutrition.DiaryDieteticDay;
import com.nornetia.model.nutrition.DietDiary;
import com.nornetia.model.nutrition.DietDiaryType;
import com.nornetia.model.nutrition.DietGoal;
import com.nornetia.model.nutrition.DietGoalType;
import com.nornetia.model.nutrition.DietParams;
import com.nornetia.model.nutrition.SetDietParamsRequest;
import com.nornetia.network.RestApiNutrition;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.dialog.ListDialogFragment;
import com.nornetia.ui.dialog.TextDialogFragment;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;

import org.joda.time.DateTime;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The user's diet settings: body measures, goals and how the diary shows the meals. The settings
 * are loaded from the server, with today's diary to know whether a nutrition plan sets the goals;
 * each change is sent at once and shown.
 */
public class DietParamsActivity extends BaseActivity implements DietMainStepView.OnMainGoalsListener {

    private static final String TAG = LogUtils.makeLogTag(DietParamsActivity.class);

    private static final String BUNDLE_KEY_FROM_SETTINGS = "from_settings";

    /**
     * The order matters: onShowDisplayByMealView uses each index as a dialog value, and the choice
     * is mapped back to a type by that same index.
     */
    private static final DietDiaryType[] DISPLAYED_MEALS = {
            DietDiaryType.DISPLAY_BREAKFAST, DietDiaryType.DISPLAY_MORNING_SNACKS, DietDiaryType.DISPLAY_LUNCH,
            DietDiaryType.DISPLAY_AFTERNOON_SNACKS, DietDiaryType.DISPLAY_DINNER, DietDiaryType.DISPLAY_TRAINING,
            DietDiaryType.DISPLAY_PRE_TRAINING, DietDiaryType.DISPLAY_POST_TRAINING};

    private final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();

    private DietMainStepView mMainStepView;
    /**
     * Null until getParams succeeds. The handlers check it before use, except toggleMealDisplay,
     * which is reached only from a dialog built after that check.
     */
    private DietParams mParams;
    /**
     * Stays false until today's diary reports a plan, and also stays false if the diary call
     * fails.
     */
    private boolean mIsCurrentNutritionPlan;

    /**
     * @param isFromSettings true when opened from the settings (back arrow), false from the diary
     *                       (close icon)
     */
    public static Bundle createBundle(boolean isFromSettings) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_KEY_FROM_SETTINGS, isFromSettings);
        return bundle;
    }

    public static Intent newInstance(Bundle args) {
        Intent intent = new Intent(MyApplication.getInstance(), DietParamsActivity.class);
        intent.putExtras(args);
        return intent;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_generic;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to false, which gives the close icon.
        boolean isFromSettings = getIntent().getBooleanExtra(BUNDLE_KEY_FROM_SETTINGS, false);
        if (isFromSettings) {
            addBackActionToolbar(v -> exit());
        } else {
            addBackActionToolbar(R.drawable.ic_close_tb, v -> exit());
        }
        setTitle(getString(R.string.diet_settings_title));

        // Created in code and placed in the generic layout's container, full width and as tall as
        // its content.
        mMainStepView = new DietMainStepView(this);
        mMainStepView.setId(R.id.diet_main_step);
        ((ViewGroup) findViewById(R.id.fragment_container)).addView(mMainStepView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Runs on every creation, recreation included, so the settings are reloaded from the
        // server each time.
        loadParams();
    }

    private void loadParams() {
        getWebServicesModule().provideRestApiNutrition().getParams(new RestApiNutrition.OnGetParamsListener() {
            @Override
            public void onResult(DietParams dietParams) {
                LOGD(TAG, "Successful to getParams()");
                // A null result, or an answer arriving while the screen is finishing, is ignored
                // and the view keeps its current content.
                if (dietParams != null && !isFinishing()) {
                    mParams = dietParams;
                    refresh();
                }
            }

            @Override
            public void onFailure(GenericException exception) {
                LOGE(TAG, "Failed to getParams() " + exception.toString(), exception);
                if (!isFinishing()) {
                    showTipMessage(exception, getString(R.string.generic_error));
                }
            }
        }, false);

        getWebServicesModule().provideRestApiNutrition().getDieteticDay(new RestApiNutrition.OnGetDieteticDayListener() {
            @Override
            public void onResult(DiaryDieteticDay dieteticDay) {
                // A day with a plan makes the goal info dialogs show the plan notice instead of
                // each goal's description.
                mIsCurrentNutritionPlan = dieteticDay != null && dieteticDay.plan != null;
                // refresh does nothing until mParams arrives, so this answer is free to come
                // first.
                refresh();
            }

            @Override
            public void onFailure(GenericException exception) {
                // On failure the flag keeps its value and nothing is shown to the user.
                LOGE(TAG, "Failed to getDieteticDay() " + exception.toString(), exception);
            }
        }, TimeUnits.dateTimeToDateServer(DateTime.now()), false);
    }

    private void refresh() {
        // Covers both orders of the two loads, as well as answers arriving after the screen
        // started closing.
        if (mParams != null && !isFinishing()) {
            mMainStepView.setParams(mParams, mIsCurrentNutritionPlan);
        }
    }

    /**
     * Sends the changed settings; the shown ones change at once.
     */
    private void send(SetDietParamsRequest request) {
        // The job runs in the background. The view is refreshed from mParams, which callers have
        // already changed, without waiting for the server.
        MyApplication.getInstance().getJobManager().addJobInBackground(NutritionJob.setDietParams(request));
        refresh();
    }

    // Body measures

    @Override
    public void onEditCurrentWeight() {
        editGoal(DietGoalType.WEIGHT);
    }

    @Override
    public void onEditCurrentHeight() {
        editGoal(DietGoalType.HEIGHT);
    }

    private void editGoal(final DietGoalType type) {
        // Nothing opens without loaded settings, without that goal, or when the click is filtered
        // out.
        final DietGoal goal = (mParams != null) ? mParams.getGoal(type) : null;
        if (goal == null || !mMultiClicksFilter.isClickEnable()) {
            return;
        }
        // The dialog is prefilled with the current value and needs at least one character.
        mCurrentDialogFragment = new WeakReference<>(new TextDialogFragment.Builder(this)
                .setTitle(goal.name)
                .setSubtitle(goal.description)
                .setText(goal.value)
                .setMinChars(1)
                .setOnActionDialogSelectedListener(new TextDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onPositiveClick(String input) {
                        // Input whose HelpUtils.toFloat value is 0 or less, such as "0" or "-5",
                        // is dropped without any change.
                        if (TextUtils.isEmpty(input) || HelpUtils.toFloat(input) <= 0) {
                            return;
                        }
                        // The goal is changed in place before sending, so the refresh in send
                        // shows the new value at once.
                        goal.value = input;
                        // Only the one edited field is set in this request.
                        SetDietParamsRequest request = new SetDietParamsRequest();
                        // Any type other than WEIGHT is treated as height; editGoal is only called
                        // with these two.
                        if (type == DietGoalType.WEIGHT) {
                            request.goals.weight = input;
                        } else {
                            request.goals.height = input;
                        }
                        send(request);
                    }

                    @Override
                    public void onNegativeClick() {
                    }

                    @Override
                    public void onCancelClick() {
                    }
                })
                .create());
    }

    // Diary display

    @Override
    public void onSetDisplayProximatesByMeal(boolean proximatesByMeal) {
        // The local entry is updated only if it is loaded, but the request is sent in every case.
        DietDiary diary = (mParams != null) ? mParams.getDiary(DietDiaryType.DISPLAY_PCF) : null;
        if (diary != null) {
            diary.value = Boolean.toString(proximatesByMeal);
        }
        SetDietParamsRequest request = new SetDietParamsRequest();
        // The flag travels as the string "true" or "false".
        request.diary.displayPcf = Boolean.toString(proximatesByMeal);
        send(request);
    }

    /**
     * Lists the meals of the diary with whether each is shown; choosing one shows or hides it.
     */
    @Override
    public void onShowDisplayByMealView() {
        // Without loaded settings, or when the click is filtered out, no list opens.
        if (mParams == null || !mMultiClicksFilter.isClickEnable()) {
            return;
        }
        final ArrayList<String> names = new ArrayList<>();
        final ArrayList<Integer> values = new ArrayList<>();
        // Meals missing from the settings are skipped, so dialog rows need not match
        // DISPLAYED_MEALS one to one; each value keeps its array index.
        for (int i = 0; i < DISPLAYED_MEALS.length; i++) {
            DietDiary diary = mParams.getDiary(DISPLAYED_MEALS[i]);
            if (diary != null) {
                // Shown meals get a check mark and a space before their name; hidden ones show the
                // bare name.
                names.add((HelpUtils.toBoolean(diary.value) ? "\u2713 " : "") + diary.name);
                values.add(i);
            }
        }
        mCurrentDialogFragment = new WeakReference<>(new ListDialogFragment.Builder(this)
                .setTitle(getString(R.string.dietetic_goal_header_display_by_meal))
                .setItems(names, values)
                .setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onChoiceSelected(int value) {
                        // value is the DISPLAYED_MEALS index stored in values, mapped back to its
                        // type.
                        toggleMealDisplay(DISPLAYED_MEALS[value]);
                    }

                    @Override
                    public void onClearClick() {
                    }

                    @Override
                    public void onCancelClick() {
                    }
                })
                .create());
    }

    private void toggleMealDisplay(DietDiaryType type) {
        // The dialog listed only types whose diary entry was found when it opened.
        DietDiary diary = mParams.getDiary(type);
        // Flips the stored flag; for example, "true" becomes "false".
        String value = Boolean.toString(!HelpUtils.toBoolean(diary.value));
        diary.value = value;
        SetDietParamsRequest request = new SetDietParamsRequest();
        // Each meal type fills its own request field. Any other type returns before send, so
        // nothing is sent for it.
        switch (type) {
            case DISPLAY_BREAKFAST:
                request.diary.displayBreakfast = value;
                break;
            case DISPLAY_MORNING_SNACKS:
                request.diary.displayMorningSnacks = value;
                break;
            case DISPLAY_LUNCH:
                request.diary.displayLunch = value;
                break;
            case DISPLAY_AFTERNOON_SNACKS:
                request.diary.displayAfternoonSnacks = value;
                break;
            case DISPLAY_DINNER:
                request.diary.displayDinner = value;
                break;
            case DISPLAY_TRAINING:
                request.diary.displayTraining = value;
                break;
            case DISPLAY_PRE_TRAINING:
                request.diary.displayPreTraining = value;
                break;
            case DISPLAY_POST_TRAINING:
                request.diary.displayPostTraining = value;
                break;
            default:
                return;
        }
        send(request);
    }

    // Goals computed by the server, or set by a nutrition plan: they are explained, not edited here.

    @Override
    public void onEditTargetWeight() {
        // The target weight is only explained here, never edited.
        showGoalInfo(DietGoalType.WEIGHT_GOAL);
    }

    @Override
    public void onShowTargetEnergyView() {
        showGoalInfo(DietGoalType.ENERGY_GOAL);
    }

    @Override
    public void onShowTargetEnergyByMealView() {
        // The energy-by-meal view shows the breakfast energy goal's text.
        showGoalInfo(DietGoalType.MEAL_BREAKFAST_ENERGY);
    }

    @Override
    public void onShowTargetNutrientsView() {
        // The nutrients view shows the protein percentage goal's text.
        showGoalInfo(DietGoalType.PERCENT_PROT);
    }

    @Override
    public void onEditPhysicalActivityLevel() {
        showGoalInfo(DietGoalType.PHYSICAL_ACTIVITY);
    }

    @Override
    public void onShowSuggestionByMealView() {
        showDiaryInfo(DietDiaryType.SUGGEST_FOOD);
    }

    @Override
    public void onShowDefaultMealView() {
        // The default meal view shows the breakfast default entry.
        showDiaryInfo(DietDiaryType.DEFAULT_MEAL_BREAKFAST);
    }

    @Override
    public void onEditBurnedEnergy() {
        showDiaryInfo(DietDiaryType.ADD_BURNED_ENERGY);
    }

    /**
     * While a plan is active, every goal shows the same plan notice instead of its description;
     * the title stays the goal's name.
     */
    private void showGoalInfo(DietGoalType type) {
        DietGoal goal = (mParams != null) ? mParams.getGoal(type) : null;
        if (goal != null) {
            showInfo(goal.name, mIsCurrentNutritionPlan ? getString(R.string.nutrition_plan_active) : goal.description);
        }
    }

    /**
     * Diary info ignores the plan flag and always shows the entry's own description.
     */
    private void showDiaryInfo(DietDiaryType type) {
        DietDiary diary = (mParams != null) ? mParams.getDiary(type) : null;
        if (diary != null) {
            showInfo(diary.name, diary.description);
        }
    }

    private void showInfo(String title, String content) {
        // The info dialogs share the click filter with the edit dialogs.
        if (!mMultiClicksFilter.isClickEnable()) {
            return;
        }
        // Informational only: every button does nothing, so no setting changes.
        mCurrentDialogFragment = new WeakReference<>(new AlertDialogFragment.Builder(this)
                .setTitle(title)
                .setContent(content)
                .setPositiveButtonText(getString(R.string.i_understood))
                .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onPositiveClick() {
                    }

                    @Override
                    public void onNegativeClick() {
                    }

                    @Override
                    public void onCancelClick() {
                    }
                })
                .create());
    }
}
