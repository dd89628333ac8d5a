/*
 * Shows the equipments and the primary and secondary muscles of an exercise as readable,
 * comma-separated text, and hands taps on each field to the hosting activity. setExercise fills
 * all three fields, while the single setters let the activity refresh one field after a choice.
 * Tag ids and muscle strings that do not map to a known value are dropped before display.
 */
package com.nornetia.ui.exercise.wizard;

import android.content.Context;
import android.util.AttributeSet;

import com.nornetia.R;
import com.nornetia.model.Muscle;
import com.nornetia.model.exercise.Exercise;
import com.nornetia.model.Equipment;
import com.nornetia.ui.widget.wizard.item.ItemWizardTextView;
import com.nornetia.ui.widget.wizard.step.WizardBaseStepView;

import java.util.ArrayList;
import java.util.List;

/**
 * Last step of the exercise wizard: the equipments, the primary muscles and the secondary
 * muscles, each chosen in a filters sheet opened by the activity.
 */
public class ExerciseMusclesEquipmentsStepView extends WizardBaseStepView {

    public interface OnExerciseMusclesEquipmentsListener {
        void onShowEquipments();

        void onShowMuscles(boolean isPrimary);
    }

    private OnExerciseMusclesEquipmentsListener mListener;
    private ItemWizardTextView mEquipmentsTextView;
    private ItemWizardTextView mPrimaryMusclesTextView;
    private ItemWizardTextView mSecondaryMusclesTextView;

    public ExerciseMusclesEquipmentsStepView(Context context) {
        super(context);
    }

    public ExerciseMusclesEquipmentsStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExerciseMusclesEquipmentsStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();

        // The cast fails with a ClassCastException when the context does not implement the
        // listener interface.
        mListener = (OnExerciseMusclesEquipmentsListener) getContext();
        mEquipmentsTextView = findViewById(R.id.equipments);
        mPrimaryMusclesTextView = findViewById(R.id.primary_muscles);
        mSecondaryMusclesTextView = findViewById(R.id.secondary_muscles);

        mEquipmentsTextView.setOnClickListener(v -> {
            if (mMultiClicksFilter.isClickEnable()) {
                mListener.onShowEquipments();
            }
        });
        mPrimaryMusclesTextView.setOnClickListener(v -> {
            if (mMultiClicksFilter.isClickEnable()) {
                // The boolean tells the activity which muscle list to edit: true for primary,
                // false for secondary.
                mListener.onShowMuscles(true);
            }
        });
        mSecondaryMusclesTextView.setOnClickListener(v -> {
            if (mMultiClicksFilter.isClickEnable()) {
                mListener.onShowMuscles(false);
            }
        });
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.wizard_exercise_muscles_equipments_step_view;
    }

    public void setExercise(Exercise exercise, boolean isUpdating) {
        setEquipments(exercise);
        setPrimaryMuscles(exercise);
        setSecondaryMuscles(exercise);
    }

    /**
     * The names of the equipments, or "no equipment" when the exercise needs none.
     */
    public void setEquipments(Exercise exercise) {
        List<Equipment> equipments = new ArrayList<>();
        if (exercise.equipmentTags != null) {
            // Each tag id is mapped through Equipment.fromTagId; ids with no match give null and
            // are skipped.
            for (int tagId : exercise.equipmentTags) {
                Equipment equipment = Equipment.fromTagId(tagId);
                if (equipment != null) {
                    equipments.add(equipment);
                }
            }
        }
        // The no-equipment text wins when the flag is set even if tags exist, and also when no tag
        // maps to a known equipment; tags [known, unknown] with the flag off show only the known
        // name.
        mEquipmentsTextView.setValue(exercise.noEquipment || equipments.isEmpty() ?
                getContext().getString(R.string.no_equipment) : join(equipments));
    }

    public void setPrimaryMuscles(Exercise exercise) {
        mPrimaryMusclesTextView.setValue(join(toMuscles(exercise.primaryMuscles)));
    }

    public void setSecondaryMuscles(Exercise exercise) {
        mSecondaryMusclesTextView.setValue(join(toMuscles(exercise.secondaryMuscles)));
    }

    private static List<Muscle> toMuscles(List<String> values) {
        List<Muscle> muscles = new ArrayList<>();
        if (values != null) {
            for (String value : values) {
                // Unknown strings give null from fromString and are dropped, so a list of only
                // unknown values shows as empty text.
                Muscle muscle = Muscle.fromString(value);
                if (muscle != null) {
                    muscles.add(muscle);
                }
            }
        }
        return muscles;
    }

    private static String join(List<?> items) {
        StringBuilder builder = new StringBuilder();
        for (Object item : items) {
            // A separator goes before every item except the first: [A, B, C] gives "A, B, C", and
            // an empty list gives an empty string.
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(item.toString());
        }
        return builder.toString();
    }
}
