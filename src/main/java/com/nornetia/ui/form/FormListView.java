/*
 * Question page whose answer is a set of check boxes, one per choice of the step. init, called
 * from the super constructor, inflates a row per choice. Each row writes its checked state
 * straight into its Choice, and on a SINGLE step checking one row unchecks the others. Validation
 * counts the selected choices in the model rather than the rows, and an optional step passes with
 * none selected.
 */
package com.nornetia.ui.form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.nornetia.R;
import com.nornetia.model.form.Choice;
import com.nornetia.model.form.Form;
import com.nornetia.model.form.FormStepType;

import java.util.ArrayList;

/**
 * Question answered by checking choices of the step. On a single-choice step, checking a choice
 * unchecks the others.
 */
public class FormListView extends FormBaseTypeView {

    /**
     * Container the rows are added to, bound by bindFields.
     */
    protected LinearLayout mChoicesLayout;

    // No initializer: the rows are added while the super constructor runs init().
    private ArrayList<AppCompatCheckBox> mChoiceViews;

    public FormListView(Context context) {
        super(context);
    }

    public FormListView(Context context, int position, int viewId, Form form) {
        super(context, position, viewId, form);
    }

    public FormListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getFieldsLayout() {
        return R.layout.form_list;
    }

    @Override
    protected void bindFields(View view) {
        mChoicesLayout = view.findViewById(R.id.step_choices);
    }

    @Override
    protected void init() {
        super.init();
        createList();
    }

    /**
     * Adds a row per choice of the step.
     */
    protected void createList() {
        if (getFormStep().choices != null) {
            for (Choice choice : getFormStep().choices) {
                addChoice(choice);
            }
        }
    }

    protected void addChoice(final Choice choice) {
        // Inflated against mChoicesLayout for its layout params but not attached; it is added at
        // the end of addChoice, after it is recorded in mChoiceViews.
        final AppCompatCheckBox checkBox = (AppCompatCheckBox) LayoutInflater.from(getContext())
                .inflate(R.layout.form_choice_item, mChoicesLayout, false);
        checkBox.setText(choice.name);
        // The checked state is set before the listener is attached, so restoring a saved answer
        // fires nothing.
        checkBox.setChecked(choice.selected);
        // A read-only form keeps its answers visible but not editable.
        checkBox.setEnabled(!isReadOnlyMode());
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            choice.selected = isChecked;
            if (isChecked && getFormStep().type == FormStepType.SINGLE) {
                for (int i = 0; mChoiceViews != null && i < mChoiceViews.size(); i++) {
                    AppCompatCheckBox other = mChoiceViews.get(i);
                    if (other != buttonView && other.isChecked()) {
                        // Unchecking fires that box's own listener, which clears its Choice; with
                        // isChecked false, it does not loop back here.
                        other.setChecked(false);
                    }
                }
            }
        });
        if (mChoiceViews == null) {
            mChoiceViews = new ArrayList<>();
        }
        mChoiceViews.add(checkBox);
        mChoicesLayout.addView(checkBox);
    }

    protected int getSelectionCount() {
        int count = 0;
        if (getFormStep().choices != null) {
            for (Choice choice : getFormStep().choices) {
                if (choice.selected) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    protected boolean isResultEnabled() {
        // Example: a required step with no choice selected fails, while an optional one passes
        // with zero.
        return getSelectionCount() > 0 || !isRequiredStep();
    }

    @Override
    protected String getResultError() {
        return getContext().getString(R.string.error_please_set_data);
    }
}
