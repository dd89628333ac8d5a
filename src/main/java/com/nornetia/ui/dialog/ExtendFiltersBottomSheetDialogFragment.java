/*
 * Shows a bottom sheet of picture tiles for equipments or muscles, chosen by FilterType. For the
 * two exercise-list types the tiles start from the shared filter items and are written back to
 * them. For the three profile types they start from the given value list and are only reported.
 * onCreateView builds one FilterButtonView per value and stores it under consecutive keys in
 * mFiltersView. Validate runs applyFilters, posts an OnFilterItemsChangedEvent carrying the type
 * and that array, and dismisses. The Builder fills the fields and shows the sheet, and the fields,
 * but not the tile states, are kept across recreation.
 */
package com.nornetia.ui.dialog;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.nornetia.R;
import com.nornetia.model.Equipment;
import com.nornetia.model.Muscle;
import com.nornetia.model.exercise.ExerciseEquipmentFilterItems;
import com.nornetia.model.exercise.ExerciseMuscleFilterItems;
import com.nornetia.model.user.User;
import com.nornetia.ui.event.OnFilterItemsChangedEvent;
import com.nornetia.ui.widget.FilterButtonView;
import com.nornetia.ui.widget.FilterSectionView;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Bottom sheet of picture tiles to choose equipments or muscles. For the exercise lists the
 * choice goes to the exercise filters; for the exercise being edited (profile types) the tiles
 * start from the given data. Either way, validating posts an {@link OnFilterItemsChangedEvent}
 * with the tiles, each tagged with its equipment or muscle.
 */
public class ExtendFiltersBottomSheetDialogFragment extends BottomSheetDialogFragment {

    /**
     * Used as the fragment tag when the Builder shows the sheet.
     */
    private static final String TAG = LogUtils.makeLogTag(ExtendFiltersBottomSheetDialogFragment.class);

    /**
     * Bundle keys for the configuration fields; the tiles themselves are not saved and are rebuilt
     * from these fields.
     */
    private static final String STATE_TYPE = "state_type";
    private static final String STATE_DATA = "state_data";
    private static final String STATE_DISABLE_DATA = "state_disable_data";
    private static final String STATE_NO_EQUIPMENT_ENABLE = "state_no_equipment_enable";
    private static final String STATE_NO_EQUIPMENT = "state_no_equipment";

    public enum FilterType {
        EXERCISE_BY_EQUIPMENTS,
        EXERCISE_BY_MUSCLES,
        EXERCISE_PROFILE_EQUIPMENTS,
        EXERCISE_PROFILE_PRIMARY_MUSCLES,
        EXERCISE_PROFILE_SECONDARY_MUSCLES;

        /**
         * Equipment types list equipments and may show the no-equipment box; all other types list
         * muscles.
         */
        boolean isEquipments() {
            return this == EXERCISE_BY_EQUIPMENTS || this == EXERCISE_PROFILE_EQUIPMENTS;
        }

        /**
         * Profile types take their starting checks from mData and leave the shared filter items
         * alone.
         */
        boolean isProfile() {
            return this == EXERCISE_PROFILE_EQUIPMENTS || this == EXERCISE_PROFILE_PRIMARY_MUSCLES || this == EXERCISE_PROFILE_SECONDARY_MUSCLES;
        }
    }

    /**
     * The type used when the Builder sets none.
     */
    private FilterType mType = FilterType.EXERCISE_BY_MUSCLES;
    /**
     * Values are compared with each item's getDefaultStringValue(); when the list is null, no tile
     * starts checked.
     */
    private ArrayList<String> mData;
    /**
     * Read only for equipments; a matching tile is shown disabled.
     */
    private ArrayList<String> mDisableData;
    /**
     * Shows or hides the no-equipment box; mNoEquipment gives its starting state, but only for
     * profile types.
     */
    private boolean mNoEquipmentEnable = true;
    private boolean mNoEquipment = false;

    /**
     * Keys run 0, 1, 2 and so on in the order the tiles were added. The posted event receives this
     * array itself.
     */
    private final SparseArray<View> mFiltersView = new SparseArray<>();
    private AppCompatCheckBox mNoEquipmentCheckBox;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mType = (FilterType) savedInstanceState.getSerializable(STATE_TYPE);
            mData = savedInstanceState.getStringArrayList(STATE_DATA);
            mDisableData = savedInstanceState.getStringArrayList(STATE_DISABLE_DATA);
            // The defaults match the field initializers, so a bundle missing a key gives the same
            // state as a new fragment.
            mNoEquipmentEnable = savedInstanceState.getBoolean(STATE_NO_EQUIPMENT_ENABLE, true);
            mNoEquipment = savedInstanceState.getBoolean(STATE_NO_EQUIPMENT, false);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_TYPE, mType);
        outState.putStringArrayList(STATE_DATA, mData);
        outState.putStringArrayList(STATE_DISABLE_DATA, mDisableData);
        outState.putBoolean(STATE_NO_EQUIPMENT_ENABLE, mNoEquipmentEnable);
        outState.putBoolean(STATE_NO_EQUIPMENT, mNoEquipment);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_extend_filters, container, false);

        AppCompatTextView titleTextView = view.findViewById(R.id.title);
        LinearLayoutCompat sectionView = view.findViewById(R.id.list);
        mNoEquipmentCheckBox = view.findViewById(R.id.check_button);
        AppCompatTextView positiveButton = view.findViewById(R.id.positive_button);

        titleTextView.setText(getString(mType.isEquipments() ? R.string.equipments : R.string.muscles));

        // Computed once and shared by every tile, so all tiles have the same width.
        int buttonWidth = FilterSectionView.computeButtonWidthSize(UIUtils.getDpAsPixels(16));
        // Emptied before the views are rebuilt, so a recreated view does not keep the previous
        // view's tiles.
        mFiltersView.clear();

        if (mType.isEquipments()) {
            for (Equipment equipment : Equipment.values()) {
                // NONE gets no tile; the no-equipment box stands in for it.
                if (equipment == Equipment.NONE) {
                    continue;
                }
                String value = equipment.getDefaultStringValue();
                // Profile types check a tile when its value is in mData; list types use the shared
                // equipment filter state.
                boolean checked = mType.isProfile() ? contains(mData, value) : ExerciseEquipmentFilterItems.isChecked(equipment);
                addFilter(sectionView, buttonWidth, equipment, equipment.getImageResId(User.getLoggedUserGender()), equipment.toString(), checked, contains(mDisableData, value));
            }

            // For list types the box is checked when equipment availability is false, and
            // applyFilters stores the inverse of the box back.
            boolean noEquipment = mType.isProfile() ? mNoEquipment : !ExerciseEquipmentFilterItems.getEquipmentAvailability();
            mNoEquipmentCheckBox.setText(getString(R.string.equipment_none));
            mNoEquipmentCheckBox.setChecked(noEquipment);
            // A hidden box keeps its state, and for EXERCISE_BY_EQUIPMENTS that state is still
            // written back.
            mNoEquipmentCheckBox.setVisibility(mNoEquipmentEnable ? View.VISIBLE : View.GONE);
            mNoEquipmentCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Without equipment, no equipment stays chosen
                if (isChecked) {
                    // Checking the box clears every tile, while unchecking it leaves the tiles as
                    // they are; nothing in this class unchecks the box when a tile is checked
                    // later.
                    for (int i = 0; i < mFiltersView.size(); i++) {
                        ((FilterButtonView) mFiltersView.valueAt(i)).setChecked(false);
                    }
                }
            });
        } else {
            for (Muscle muscle : Muscle.values()) {
                // ALL and UNKNOWN are not real choices and get no tile.
                if (muscle == Muscle.ALL || muscle == Muscle.UNKNOWN) {
                    continue;
                }
                boolean checked = mType.isProfile() ? contains(mData, muscle.getDefaultStringValue()) : ExerciseMuscleFilterItems.isChecked(muscle);
                // Muscle tiles are never disabled, because mDisableData is only consulted for
                // equipments.
                addFilter(sectionView, buttonWidth, muscle, muscle.getImageResId(User.getLoggedUserGender()), muscle.toString(), checked, false);
            }
            // Muscle types never show the no-equipment box.
            mNoEquipmentCheckBox.setVisibility(View.GONE);
        }

        positiveButton.setText(getString(R.string.validate));
        positiveButton.setOnClickListener(v -> {
            // The shared filter items are updated before the event is posted.
            applyFilters();
            EventBus.getDefault().post(new OnFilterItemsChangedEvent(mType, mFiltersView));
            dismiss();
        });

        return view;
    }

    private void addFilter(LinearLayoutCompat sectionView, int buttonWidth, Object tag, int imageResId, String title, boolean checked, boolean disabled) {
        final FilterButtonView filterButtonView = new FilterButtonView(getContext(), buttonWidth, true);
        // The image is set only for a positive resource id; other values leave the tile without a
        // picture.
        if (imageResId > 0) {
            filterButtonView.setImageResource(imageResId);
        }
        filterButtonView.setTitle(title);
        filterButtonView.setTag(tag);
        filterButtonView.setChecked(checked);
        if (disabled) {
            filterButtonView.setDisable();
        }

        FilterSectionView.getAvailableLinearLayoutCompat(sectionView, getContext()).addView(filterButtonView);
        // Using the current size as the key keeps the keys consecutive, so valueAt(i) walks the
        // tiles in the order they were added.
        mFiltersView.put(mFiltersView.size(), filterButtonView);
    }

    /**
     * The exercise lists read their filters from the shared filter items; the profile types only
     * report the tiles.
     */
    private void applyFilters() {
        // Profile types fall through both branches and change nothing here; their result travels
        // only in the event.
        if (mType == FilterType.EXERCISE_BY_EQUIPMENTS) {
            for (int i = 0; i < mFiltersView.size(); i++) {
                FilterButtonView filter = (FilterButtonView) mFiltersView.valueAt(i);
                ExerciseEquipmentFilterItems.checked((Equipment) filter.getTag(), filter.isChecked());
            }
            // Availability is stored as the inverse of the box, which mirrors how onCreateView
            // read it.
            ExerciseEquipmentFilterItems.setEquipmentAvailability(!mNoEquipmentCheckBox.isChecked());
        } else if (mType == FilterType.EXERCISE_BY_MUSCLES) {
            for (int i = 0; i < mFiltersView.size(); i++) {
                FilterButtonView filter = (FilterButtonView) mFiltersView.valueAt(i);
                ExerciseMuscleFilterItems.checked((Muscle) filter.getTag(), filter.isChecked());
            }
        }
    }

    private static boolean contains(ArrayList<String> list, String value) {
        // A null list or a null value counts as not contained, so null data checks no tile.
        return list != null && value != null && list.contains(value);
    }

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public static class Builder {
        /**
         * The fragment is created together with the Builder, and each setter writes straight into
         * its fields.
         */
        private final FragmentActivity mActivity;
        private final ExtendFiltersBottomSheetDialogFragment mDialog;

        public Builder(FragmentActivity activity) {
            mActivity = activity;
            mDialog = new ExtendFiltersBottomSheetDialogFragment();
        }

        public Builder setType(FilterType type) {
            mDialog.mType = type;
            return this;
        }

        /**
         * The values (as sent to the server) of the equipments or muscles chosen so far.
         */
        public Builder setData(ArrayList<String> data) {
            mDialog.mData = data;
            return this;
        }

        /**
         * The values of the equipments that cannot be changed.
         */
        public Builder setDisableData(ArrayList<String> disableData) {
            mDialog.mDisableData = disableData;
            return this;
        }

        public Builder setNoEquipmentEnable(boolean enable) {
            mDialog.mNoEquipmentEnable = enable;
            return this;
        }

        public Builder setNoEquipment(boolean noEquipment) {
            mDialog.mNoEquipment = noEquipment;
            return this;
        }

        /**
         * Shows the sheet and returns it.
         */
        public ExtendFiltersBottomSheetDialogFragment create() {
            // Unlike a plain factory, this shows the sheet right away under TAG and then returns
            // it.
            BaseDialogFragment.show(mActivity, mDialog, TAG);
            return mDialog;
        }
    }
}
