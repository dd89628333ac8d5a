/*
 * The caller builds the arguments with createBundle, and onViewCreated reads them back to fill a
 * set type label, a unilateral switch, a tempo field and an apply-to-following checkbox. When the
 * menu's validate item is tapped, validate turns the state of those widgets into an
 * EditExerciseEvent. The chosen set type is kept in mSetType and is the only value this class
 * writes to onSaveInstanceState. The switch and the tempo field are filled from the arguments only
 * on a first creation, so after recreation they keep the state the views restored themselves. A
 * set type of -1 means the set has none: mSetType stays null and the label is hidden.
 */
package com.nornetia.ui.training;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;

import com.nornetia.R;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.model.training.SetType;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.ui.dialog.ListDialogFragment;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

/**
 * Editor of the requirements of one set of an exercise: its set type, whether it is done one side
 * at a time, and its tempo, optionally for the following sets too. Validating posts an
 * EditExerciseEvent for the part and closes the screen.
 */
public class ExerciseRequirementsEditorFragment extends BaseFragment {

    private static final String TAG = LogUtils.makeLogTag(ExerciseRequirementsEditorFragment.class);
    public static final String NAME = "ExerciseRequirementsEditorFragment";

    /**
     * Argument keys; BUNDLE_KEY_SET_TYPE is also the saved-state key for the set type chosen in
     * the dialog.
     */
    private static final String BUNDLE_KEY_TRAINING_PART_ID = "training_part_id";
    private static final String BUNDLE_KEY_APPLY_ALL_ENABLED = "apply_all_enabled";
    private static final String BUNDLE_KEY_SET_TYPE = "set_type";
    private static final String BUNDLE_KEY_UNILATERAL = "unilateral";
    private static final String BUNDLE_KEY_TEMPO = "tempo";
    private static final String BUNDLE_KEY_FORMAT = "format";
    private static final String BUNDLE_KEY_EDIT_UNILATERAL = "edit_unilateral";
    private static final String BUNDLE_KEY_EDIT_TEMPO = "edit_tempo";
    private static final String BUNDLE_KEY_EXERCISE_ID = "exercise_id";
    private static final String BUNDLE_KEY_SET_POSITION = "set_position";
    private static final String BUNDLE_KEY_ITEM_LIST_POSITION = "item_list_position";
    private static final String BUNDLE_KEY_IS_LAST_SET = "is_last_set";
    private static final String BUNDLE_KEY_IS_EDIT_MODE = "is_edit_mode";

    private AppCompatTextView mSetTypeTextView;
    private SwitchCompat mUnilateralSwitch;
    private AppCompatEditText mTempoEditText;
    private AppCompatCheckBox mApplyAllCheckBox;

    /**
     * Null when the arguments held -1; the label is then hidden, so the choice dialog, which reads
     * this field's value, opens only while it is non-null.
     */
    private SetType mSetType;

    /**
     * @param setType    the current set type, -1 when the set has none
     * @param unilateral the shown unilateral value, editUnilateral the one edited (same for tempo)
     * @param format     the tempo format, shown as hint
     * @param isLastSet  no following set to apply the change to
     */
    public static Bundle createBundle(String trainingPartId, boolean isApplyAllEnabled, int setType, String unilateral,
                                      String tempo, String format, String editUnilateral, String editTempo,
                                      ExercisePreview exercise, int setPosition, int itemListPosition,
                                      boolean isLastSet, boolean isEditMode) {
        // Only the exercise's id is stored, so exercise must be non-null; the other values are put
        // as given, nulls included.
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_TRAINING_PART_ID, trainingPartId);
        bundle.putBoolean(BUNDLE_KEY_APPLY_ALL_ENABLED, isApplyAllEnabled);
        bundle.putInt(BUNDLE_KEY_SET_TYPE, setType);
        bundle.putString(BUNDLE_KEY_UNILATERAL, unilateral);
        bundle.putString(BUNDLE_KEY_TEMPO, tempo);
        bundle.putString(BUNDLE_KEY_FORMAT, format);
        bundle.putString(BUNDLE_KEY_EDIT_UNILATERAL, editUnilateral);
        bundle.putString(BUNDLE_KEY_EDIT_TEMPO, editTempo);
        bundle.putLong(BUNDLE_KEY_EXERCISE_ID, exercise.id);
        bundle.putInt(BUNDLE_KEY_SET_POSITION, setPosition);
        bundle.putInt(BUNDLE_KEY_ITEM_LIST_POSITION, itemListPosition);
        bundle.putBoolean(BUNDLE_KEY_IS_LAST_SET, isLastSet);
        bundle.putBoolean(BUNDLE_KEY_IS_EDIT_MODE, isEditMode);
        return bundle;
    }

    /**
     * The arguments must come from createBundle, because onViewCreated reads them without a null
     * check.
     */
    public static ExerciseRequirementsEditorFragment newInstance(Bundle bundle) {
        ExerciseRequirementsEditorFragment fragment = new ExerciseRequirementsEditorFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_exercise_requirements_editor;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needed so onCreateOptionsMenu runs and the validate item appears.
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        mSetTypeTextView = view.findViewById(R.id.requirements_set_type);
        mUnilateralSwitch = view.findViewById(R.id.requirements_unilateral);
        mTempoEditText = view.findViewById(R.id.requirements_tempo);
        mApplyAllCheckBox = view.findViewById(R.id.requirements_apply_all);

        // The -1 default matches createBundle's "no set type" value; a saved value overrides the
        // argument, so a type picked before a rotation survives it.
        int setType = args.getInt(BUNDLE_KEY_SET_TYPE, -1);
        if (savedInstanceState != null) {
            setType = savedInstanceState.getInt(BUNDLE_KEY_SET_TYPE, setType);
        }
        // For example, an argument of 2 gives SetType.fromInteger(2) and a visible label, while -1
        // gives null and a hidden label.
        mSetType = (setType != -1) ? SetType.fromInteger(setType) : null;
        mSetTypeTextView.setVisibility(mSetType != null ? View.VISIBLE : View.GONE);
        mSetTypeTextView.setOnClickListener(v -> {
            if (mMultiClicksFilter.isClickEnable()) {
                showSetTypeChoice();
            }
        });
        // Writes nothing when mSetType is null, leaving the hidden label as inflated.
        refreshSetType();

        // In edit mode the values being edited are shown; otherwise the ones of the set.
        boolean isEditMode = args.getBoolean(BUNDLE_KEY_IS_EDIT_MODE, false);
        String unilateral = args.getString(isEditMode ? BUNDLE_KEY_EDIT_UNILATERAL : BUNDLE_KEY_UNILATERAL);
        String tempo = args.getString(isEditMode ? BUNDLE_KEY_EDIT_TEMPO : BUNDLE_KEY_TEMPO);
        // Skipped on recreation so the user's toggles and typing are not overwritten by the
        // arguments.
        if (savedInstanceState == null) {
            mUnilateralSwitch.setChecked(HelpUtils.toBoolean(unilateral));
            mTempoEditText.setText(tempo);
        }
        // The format is always set as the hint, so it shows whenever the field is emptied.
        mTempoEditText.setHint(args.getString(BUNDLE_KEY_FORMAT));

        // The checkbox shows only when the caller allows apply-all and a following set exists;
        // apply-all enabled with isLastSet true hides it.
        mApplyAllCheckBox.setVisibility(args.getBoolean(BUNDLE_KEY_APPLY_ALL_ENABLED, false)
                && !args.getBoolean(BUNDLE_KEY_IS_LAST_SET, false) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // With no set type nothing is saved, so a restore falls back to the argument's -1.
        if (mSetType != null) {
            outState.putInt(BUNDLE_KEY_SET_TYPE, mSetType.getValue());
        }
    }

    /**
     * Builds the label as the set type title, " : " and the type's toString.
     */
    private void refreshSetType() {
        if (mSetType != null) {
            mSetTypeTextView.setText(getString(R.string.exercise_requirements_set_type) + " : " + mSetType.toString());
        }
    }

    private void showSetTypeChoice() {
        // The dialog is held weakly in mCurrentDialogFragment; it lists
        // SetType.toStringArray(false) paired with SetType.getValues(false) and preselects the
        // current type's value.
        mCurrentDialogFragment = new WeakReference<>(new ListDialogFragment.Builder(getActivity())
                .setTitle(getString(R.string.exercise_requirements_set_type))
                .setItems(SetType.toStringArray(false), SetType.getValues(false))
                .setCurrentSelection(mSetType.getValue())
                .setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onChoiceSelected(int value) {
                        // Only a choice changes the type; clear and cancel leave mSetType and the
                        // label untouched.
                        mSetType = SetType.fromInteger(value);
                        refreshSetType();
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

    private void validate() {
        Bundle args = getArguments();
        // Surrounding spaces are trimmed, and an empty or blank entry is sent as null rather than
        // "".
        String tempo = (mTempoEditText.getText() != null) ? mTempoEditText.getText().toString().trim() : "";
        // Apply-all counts only while the checkbox is visible, so a box that is checked but hidden
        // sends false; unilateral is sent as the text "true" or "false" from Boolean.toString.
        EventBus.getDefault().post(new EditExerciseEvent(
                args.getString(BUNDLE_KEY_TRAINING_PART_ID),
                args.getLong(BUNDLE_KEY_EXERCISE_ID),
                args.getInt(BUNDLE_KEY_SET_POSITION),
                args.getInt(BUNDLE_KEY_ITEM_LIST_POSITION),
                mApplyAllCheckBox.getVisibility() == View.VISIBLE && mApplyAllCheckBox.isChecked(),
                mSetType,
                Boolean.toString(mUnilateralSwitch.isChecked()),
                TextUtils.isEmpty(tempo) ? null : tempo));
        // The keyboard is hidden before leaving, because the tempo field may still have focus.
        UIUtils.hideKeyboard(getActivity());
        exit();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The inflated menu supplies the menu_validate item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_recurrence, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is consumed even when the multi-click filter drops the tap, so a quick second
        // tap neither validates twice nor reaches the superclass.
        if (item.getItemId() == R.id.menu_validate) {
            if (mMultiClicksFilter.isClickEnable()) {
                validate();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
