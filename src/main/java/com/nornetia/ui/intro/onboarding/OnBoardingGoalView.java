package com.nornetia.ui.intro.onboarding;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nornetia.R;
import com.nornetia.model.Goal;
import com.nornetia.model.setup.RemoteSetup;

import java.io.Serializable;
import java.util.List;

/**
 * Onboarding step where the user gives a goal, among the goals offered for the chosen gender.
 */
public class OnBoardingGoalView extends BaseFormView {

    private static Goal sGoal;

    private RadioGroup mChoicesRadioGroup;

    public static Goal getGoal() {
        return sGoal;
    }

    public OnBoardingGoalView(Context context) {
        super(context);
    }

    public OnBoardingGoalView(Context context, int position, int size) {
        super(context, position, size);
    }

    @Override
    protected void init() {
        super.init();
        mFooterButton.setText(getContext().getString(R.string.next));
        // Next works only once a goal is chosen.
        mFooterButton.setEnabled(sGoal != null);
    }

    @Override
    protected int getFieldsLayout() {
        return R.layout.onboarding_choice_fields;
    }

    @Override
    protected void bindFields(View root) {
        mChoicesRadioGroup = root.findViewById(R.id.onboarding_choices);
        refreshChoices();
        mChoicesRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // The id minus one gives the enum value back: id 1 is the goal of value 0.
            sGoal = Goal.fromInteger(checkedId - 1);
            if (mFooterButton != null) {
                mFooterButton.setEnabled(true);
            }
        });
    }

    /**
     * One button a goal, in the order offered for the chosen gender.
     */
    private void refreshChoices() {
        // Built from scratch each time, so the list follows the gender chosen since.
        mChoicesRadioGroup.removeAllViews();
        List<Goal> goals = Goal.getList(OnBoardingGenderView.getGender());
        for (Goal goal : goals) {
            RadioButton button = new RadioButton(getContext());
            // The enum value is the button id, so the checked id gives back the goal.
            button.setId(goal.getValue() + 1);
            button.setText(goal.toString());
            mChoicesRadioGroup.addView(button);
            // A saved goal not in the list for this gender stays in sGoal with no button checked.
            if (goal == sGoal) {
                button.setChecked(true);
            }
        }
    }

    @Override
    public void advisePageAfterGoToNextPage() {
        // The pages are all built when the flow opens, before the gender is chosen.
        refreshChoices();
    }

    @Override
    protected void onFooterButtonClick() {
        if (sGoal != null) {
            nextPage(false, mPosition);
        }
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.onboarding_goal_title);
    }

    @Override
    protected Serializable getMaleImage() {
        return RemoteSetup.getSetup().getImage("onboarding", getContext());
    }

    @Override
    protected Serializable getFemaleImage() {
        return RemoteSetup.getSetup().getImage("onboarding", getContext());
    }

    @Override
    public void clear() {
    }
}
