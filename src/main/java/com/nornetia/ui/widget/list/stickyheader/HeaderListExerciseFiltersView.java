/*
 * Shows three filter rows (muscles, equipments and exercise type), each a clickable layout with a
 * subtitle and a count badge. The constructor inflates the layout and caches all nine views. The
 * owner sets a click listener per row and pushes the subtitle and count whenever the checked
 * values change. Two static helpers apply the same hide-when-empty rule to all three rows.
 */
package com.nornetia.ui.widget.list.stickyheader;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;

/**
 * Sticky header of the exercises lists with three filters (muscles, equipments, exercise type):
 * each shows the checked values as subtitle and their count as a badge.
 */
public class HeaderListExerciseFiltersView extends LinearLayout {

    /**
     * These are whole rows, so the listener set on one fires for a tap anywhere in that row.
     */
    private final View mMusclesLayout;
    private final View mEquipmentsLayout;
    private final View mExerciseTypeLayout;
    private final AppCompatTextView mMusclesSubTitle;
    private final AppCompatTextView mEquipmentsSubTitle;
    private final AppCompatTextView mExerciseTypeSubTitle;
    private final AppCompatTextView mMusclesCount;
    private final AppCompatTextView mEquipmentsCount;
    private final AppCompatTextView mExerciseTypeCount;

    public HeaderListExerciseFiltersView(Context context) {
        super(context);
        setId(R.id.sticky_header_exercise_filters);
        LayoutInflater.from(context).inflate(R.layout.sticky_header_exercise_filters_view, this, true);
        mMusclesLayout = findViewById(R.id.filter_muscles);
        mEquipmentsLayout = findViewById(R.id.filter_equipments);
        mExerciseTypeLayout = findViewById(R.id.filter_exercise_type);
        mMusclesSubTitle = findViewById(R.id.filter_muscles_subtitle);
        mEquipmentsSubTitle = findViewById(R.id.filter_equipments_subtitle);
        mExerciseTypeSubTitle = findViewById(R.id.filter_exercise_type_subtitle);
        mMusclesCount = findViewById(R.id.filter_muscles_count);
        mEquipmentsCount = findViewById(R.id.filter_equipments_count);
        mExerciseTypeCount = findViewById(R.id.filter_exercise_type_count);
    }

    public void setOnMusclesClickListener(View.OnClickListener listener) {
        mMusclesLayout.setOnClickListener(listener);
    }

    public void setOnEquipmentsClickListener(View.OnClickListener listener) {
        mEquipmentsLayout.setOnClickListener(listener);
    }

    public void setOnExerciseTypeClickListener(View.OnClickListener listener) {
        mExerciseTypeLayout.setOnClickListener(listener);
    }

    /**
     * Each row uses the same badge rule through setCount; for example, 3 shows a visible "3"
     * badge.
     */
    public void setMusclesCount(int count) {
        setCount(mMusclesCount, count);
    }

    public void setEquipmentsCount(int count) {
        setCount(mEquipmentsCount, count);
    }

    public void setExerciseTypeCount(int count) {
        setCount(mExerciseTypeCount, count);
    }

    public void setMusclesSubTitle(String subTitle) {
        setSubTitle(mMusclesSubTitle, subTitle);
    }

    public void setEquipmentsSubTitle(String subTitle) {
        setSubTitle(mEquipmentsSubTitle, subTitle);
    }

    public void setExerciseTypeSubTitle(String subTitle) {
        setSubTitle(mExerciseTypeSubTitle, subTitle);
    }

    /**
     * Static because it only acts on the view it is given. The text is set even for zero, and zero
     * or a negative count hides the badge; for example, 0 gives GONE.
     */
    private static void setCount(AppCompatTextView countView, int count) {
        // No badge when nothing is checked
        countView.setText(String.valueOf(count));
        countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * A null or empty subtitle hides the line, so the row shows only its title. Any other text is
     * shown as given.
     */
    private static void setSubTitle(AppCompatTextView subTitleView, String subTitle) {
        subTitleView.setText(subTitle);
        subTitleView.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
    }
}
