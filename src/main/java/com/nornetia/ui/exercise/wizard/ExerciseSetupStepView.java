/*
 * Shows the setup choices of an exercise as text fields and two switches, and forwards taps on the
 * text fields to the hosting activity, which opens the matching dialog. setExercise fills every
 * field, and the single setters refresh one field after a dialog choice. Only setType records the
 * chosen type in mType, which alone decides whether the step is valid, while the switch states are
 * read back straight from their views.
 */
package com.nornetia.ui.exercise.wizard;

import android.content.Context;
import android.util.AttributeSet;

import com.nornetia.R;
import com.nornetia.model.exercise.Exercise;
import com.nornetia.model.exercise.ExerciseFieldType;
import com.nornetia.model.exercise.ExerciseType;
import com.nornetia.ui.widget.wizard.item.ItemWizardCompoundButtonView;
import com.nornetia.ui.widget.wizard.item.ItemWizardTextView;
import com.nornetia.ui.widget.wizard.step.WizardBaseStepView;

/**
 * Second step of the exercise wizard: categories, type of values, tension type, level, movement
 * type, and the double weight and unilateral switches. Each choice opens a dialog of the activity.
 */
public class ExerciseSetupStepView extends WizardBaseStepView {

    public interface OnExerciseSetupListener {
        void onShowCategory();

        void onShowType();

        void onShowTensionType();

        void onShowLevel();

        void onShowMovementType();
    }

    private OnExerciseSetupListener mListener;
    private ItemWizardTextView mCategoriesTextView;
    private ItemWizardTextView mTypeTextView;
    private ItemWizardTextView mTensionTypeTextView;
    private ItemWizardTextView mLevelTextView;
    private ItemWizardTextView mMovementTypeTextView;
    private ItemWizardCompoundButtonView mDoubleWeightButton;
    private ItemWizardCompoundButtonView mUnilateralButton;
    /**
     * Type last shown by setType; -1 means none, which makes the step invalid.
     */
    private int mType = -1;

    public ExerciseSetupStepView(Context context) {
        super(context);
    }

    public ExerciseSetupStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExerciseSetupStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();

        // The hosting context must implement OnExerciseSetupListener, or this cast throws
        // ClassCastException.
        mListener = (OnExerciseSetupListener) getContext();
        mCategoriesTextView = findViewById(R.id.categories);
        mTypeTextView = findViewById(R.id.type);
        mTensionTypeTextView = findViewById(R.id.tension_type);
        mLevelTextView = findViewById(R.id.level);
        mMovementTypeTextView = findViewById(R.id.movement_type);
        mDoubleWeightButton = findViewById(R.id.double_weight);
        mUnilateralButton = findViewById(R.id.unilateral);

        mDoubleWeightButton.setTitle(getContext().getString(R.string.exercise_double_weight));
        mUnilateralButton.setTitle(getContext().getString(R.string.unilateral));

        // These taps go straight to the listener, without the multi-click filter that the other
        // wizard steps in this package apply.
        mCategoriesTextView.setOnClickListener(v -> mListener.onShowCategory());
        mTypeTextView.setOnClickListener(v -> mListener.onShowType());
        mTensionTypeTextView.setOnClickListener(v -> mListener.onShowTensionType());
        mLevelTextView.setOnClickListener(v -> mListener.onShowLevel());
        mMovementTypeTextView.setOnClickListener(v -> mListener.onShowMovementType());
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.wizard_exercise_setup_step_view;
    }

    public void setExercise(Exercise exercise, boolean isUpdating) {
        setCategories(exercise);
        setType(exercise);
        setTensionType(exercise);
        setLevel(exercise);
        setMovementType(exercise);
        mDoubleWeightButton.setState(exercise.isDoubleWeight);
        mUnilateralButton.setState(exercise.isUnilateral);
        // The kind of values of an existing exercise cannot change any more.
        mTypeTextView.setEnabled(!isUpdating);
    }

    /**
     * The names of the categories of the exercise, separated by commas.
     */
    public void setCategories(Exercise exercise) {
        StringBuilder builder = new StringBuilder();
        // Values of -1 and categories with no ExerciseType are skipped; categories giving types A
        // and B show as "A, B".
        for (int category : exercise.getCategories()) {
            if (category != -1) {
                ExerciseType type = ExerciseType.fromInteger(category);
                if (type != null) {
                    if (builder.length() > 0) {
                        builder.append(", ");
                    }
                    builder.append(type.toString());
                }
            }
        }
        mCategoriesTextView.setValue(builder.toString());
    }

    public void setType(Exercise exercise) {
        int type = exercise.getType();
        // mType is set before the lookup, so a type that maps to nothing still counts as chosen
        // for validation while its text stays empty.
        mType = type;
        // The type is a value, not an index: its position in ExerciseFieldType.getValues() is
        // looked up and that position is passed to fromInteger, so if getValues() held [x, y, z]
        // and the type were z, fromInteger would get 2.
        ExerciseFieldType fieldType = type != -1 ? ExerciseFieldType.fromInteger(ExerciseFieldType.getValues().indexOf(type)) : null;
        // No type, or one that maps to nothing, shows empty text.
        mTypeTextView.setValue(fieldType != null ? fieldType.toString() : "");
    }

    public void setTensionType(Exercise exercise) {
        mTensionTypeTextView.setValue(exercise.getTensionTypeString());
    }

    public void setLevel(Exercise exercise) {
        mLevelTextView.setValue(exercise.getLevelString());
    }

    public void setMovementType(Exercise exercise) {
        mMovementTypeTextView.setValue(exercise.getMovementTypeString());
    }

    public boolean isDoubleWeight() {
        // Read from the switch at call time, so they reflect the user's toggles rather than the
        // exercise passed to setExercise.
        return mDoubleWeightButton.getState();
    }

    public boolean isUnilateral() {
        return mUnilateralButton.getState();
    }

    /**
     * An exercise needs the kind of values it records.
     */
    @Override
    public boolean isValidStep() {
        // Depends only on mType, so setType has to run again after the user picks a type, or the
        // step keeps its earlier validity.
        return mType != -1;
    }

    @Override
    public String getValidationErrorMessage() {
        return isValidStep() ? null : getContext().getString(R.string.exercise_type_required);
    }
}
