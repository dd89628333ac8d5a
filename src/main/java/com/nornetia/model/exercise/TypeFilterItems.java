/*
 * Builds the multi-select exercise type filter category and reports which types the filter admits.
 * Items sit in a static list that prepare fills once. Every instance therefore shares one set of
 * items and checked flags, including the new instances created just to query them.
 * setDefaultByActivityId presets one type from an activity id, and isTypeSelected treats an empty
 * selection as admitting every type.
 */
package com.nornetia.model.exercise;

import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.activity.ActivityType;
import com.nornetia.model.filter.FilterCategory;
import com.nornetia.model.filter.FilterItem;
import com.nornetia.model.filter.FilterItemsBuilder;
import com.nornetia.model.user.User;
import com.nornetia.ui.widget.CustomTagGroup;
import com.nornetia.ui.widget.TagGroup;

import java.util.ArrayList;

public class TypeFilterItems extends FilterItemsBuilder {
    /**
     * Item ids are ExerciseType default strings, and the labels are their localized texts.
     */
    private static ArrayList<FilterItem> sItems;

    @Override
    protected void instantiateCache(int size) {
        sItems = new ArrayList<>(size);
    }

    @Override
    protected ArrayList<FilterItem> getItems() {
        return sItems;
    }

    @Override
    protected String getCategoryId() {
        return "exercise_type";
    }

    @Override
    public FilterCategory build(Object param, CustomTagGroup.OnTagsSateChangedListener onTagsSateChangedListener) {
        prepare(param);
        return new FilterCategory(R.id.filter_category_by_type,
                null,
                TagGroup.Type.MULTI_SELECT,
                false,
                R.drawable.ic_filter_type,
                getString(R.string.type),
                sItems,
                onTagsSateChangedListener);
    }

    @Override
    public void prepare(Object param) {
        // Filled only when null or empty, so the club check and the labels are evaluated once and
        // reused until the list is emptied.
        if(sItems == null || sItems.size() == 0){
            // The capacity is only a starting size; with the club item the list holds eight
            // entries.
            instantiateCache(7);
            sItems.add(new FilterItem(ExerciseType.BODYBUILDING.getDefaultStringValue(), ExerciseType.BODYBUILDING.toString(), false));
            sItems.add(new FilterItem(ExerciseType.CROSSFIT.getDefaultStringValue(), ExerciseType.CROSSFIT.toString(), false));
            sItems.add(new FilterItem(ExerciseType.BODYWEIGHT.getDefaultStringValue(), ExerciseType.BODYWEIGHT.toString(), false));
            sItems.add(new FilterItem(ExerciseType.CARDIO.getDefaultStringValue(), ExerciseType.CARDIO.toString(), false));
            // The INFINYFIT type is only offered to users attached to that club
            if(User.getLoggedUser().isAttachedClub(40676L, true)) {
                sItems.add(new FilterItem(ExerciseType.INFINYFIT.getDefaultStringValue(), ExerciseType.INFINYFIT.toString(), false));
            }
            sItems.add(new FilterItem(ExerciseType.STRETCHING.getDefaultStringValue(), ExerciseType.STRETCHING.toString(), false));
            sItems.add(new FilterItem(ExerciseType.EMS.getDefaultStringValue(), ExerciseType.EMS.toString(), false));
            sItems.add(new FilterItem(ExerciseType.MENTAL_PREPARATION.getDefaultStringValue(), ExerciseType.MENTAL_PREPARATION.toString(), false));
        }
    }

    /**
     * Goes through isTypeSelected, so this is also true when no type is checked.
     */
    public boolean isMentalPreparationItemIsChecked() {
        TypeFilterItems typeFilterItems = new TypeFilterItems();
        return typeFilterItems.isTypeSelected(ExerciseType.MENTAL_PREPARATION.getDefaultStringValue());
    }

    public void setDefaultByActivityId(String activityId) {
        // Called before the loop, which reads sItems directly and would throw on a null list.
        build(null);
        // Activities that count as bodybuilding training default to bodybuilding; every other
        // activity defaults to crossfit.
        String defaultValue = (ActivityType.isBodyBuildingTraining(activityId) ? ExerciseType.BODYBUILDING.getDefaultStringValue() : ExerciseType.CROSSFIT.getDefaultStringValue());
        for(FilterItem item : sItems) {
            // Assigning the result of the comparison, rather than only setting matches to true,
            // clears any earlier selection.
            item.isChecked = item.id.equals(defaultValue);
        }
    }

    @Override
    public String toString() {
        // When the inherited text is empty, the exercise_type_all string is shown instead.
        String str = super.toString();
        return (TextUtils.isEmpty(str) ? MyApplication.getInstance().getString(R.string.exercise_type_all) : str);
    }

    /**
     * For example, with only crossfit checked, asking for bodybuilding returns false; with nothing
     * checked, any type returns true.
     */
    public boolean isTypeSelected(String typeStr) {
        ArrayList<String> checkedItems = getItemIdsChecked();
        for(String item : checkedItems) {
            if(item.equals(typeStr)) {
                return true;
            }
        }
        // Nothing checked means every type is selected
        return checkedItems.size()==0;
    }
}
