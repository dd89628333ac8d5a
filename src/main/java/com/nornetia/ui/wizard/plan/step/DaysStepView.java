/*
 * Lets the user check the days a program is trained on, with one check item per day built by setup
 * from a calendar. Taps go through toggle, which keeps the number of checked days at or below the
 * calendar's days per week, and the step is valid only at exactly that number. The selection is a
 * list of days, saved and restored by their enum names.
 */
package com.nornetia.ui.wizard.plan.step;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.nornetia.R;
import com.nornetia.model.DaysWeek;
import com.nornetia.model.program.ProgramCalendar;
import com.nornetia.ui.widget.wizard.item.ItemWizardCompoundButtonView;
import com.nornetia.ui.widget.wizard.step.WizardBaseStepView;

import java.util.ArrayList;
import java.util.List;

/**
 * Step choosing the days of the week a program is trained on: one check item per day, and exactly
 * as many days as the calendar's days per week must be checked.
 */
public class DaysStepView extends WizardBaseStepView {

    private LinearLayout mItemsLayout;
    /**
     * Checked days in click order; getValues gives them back in DaysWeek.getList() order.
     */
    private final ArrayList<DaysWeek> mSelectedDays = new ArrayList<>();
    private final List<ItemWizardCompoundButtonView> mItems = new ArrayList<>();
    /**
     * Zero until setup runs, so no day can be checked before then.
     */
    private int mNbDaysByWeek;

    public DaysStepView(Context context, Bundle args) {
        super(context, args);
    }

    public DaysStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DaysStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.wizard_vlist_radio_step_view;
    }

    @Override
    protected void init() {
        super.init();
        mItemsLayout = findViewById(R.id.wizard_items);
    }

    /**
     * Builds one item per day, Monday first, for the given calendar.
     */
    public void setup(ProgramCalendar calendar) {
        mNbDaysByWeek = calendar.nbDaysByWeek;
        // Old items are removed so setup can run again; the checked days are kept and shown on the
        // new items, even if they now exceed the new count.
        mItemsLayout.removeAllViews();
        mItems.clear();

        for (final DaysWeek day : DaysWeek.getList()) {
            final ItemWizardCompoundButtonView item = new ItemWizardCheckBoxView(getContext());
            item.setTitle(day.toString());
            item.setTag(day);
            item.setState(mSelectedDays.contains(day));
            item.setOnClickListener(v -> toggle(item, day));
            mItems.add(item);
            mItemsLayout.addView(item);
        }
    }

    /**
     * Unchecking always works; checking works only below the limit. With 3 days per week and
     * Monday, Wednesday and Friday checked, tapping Sunday does nothing.
     */
    private void toggle(ItemWizardCompoundButtonView item, DaysWeek day) {
        if (mSelectedDays.contains(day)) {
            mSelectedDays.remove(day);
            item.setState(false);
        } else if (mSelectedDays.size() < mNbDaysByWeek) {
            // No more days than the calendar has sessions a week can be checked.
            mSelectedDays.add(day);
            item.setState(true);
        }
    }

    /**
     * The checked days, Monday first.
     */
    public ArrayList<DaysWeek> getValues() {
        // Walks the fixed day order, so checking Friday then Monday returns Monday, Friday.
        ArrayList<DaysWeek> values = new ArrayList<>();
        for (DaysWeek day : DaysWeek.getList()) {
            if (mSelectedDays.contains(day)) {
                values.add(day);
            }
        }
        return values;
    }

    /**
     * Needs the exact count: with 3 days per week, 2 checked days fail.
     */
    @Override
    public boolean isValidStep() {
        return mSelectedDays.size() == mNbDaysByWeek;
    }

    @Override
    public String getValidationErrorMessage() {
        return getContext().getString(R.string.select_days_count_error, mNbDaysByWeek);
    }

    @Override
    protected Parcelable onSaveState(Parcelable superState) {
        SavedState ss = new SavedState(superState);
        for (DaysWeek day : mSelectedDays) {
            // Days are saved by enum name and read back with valueOf, so a saved name with no
            // matching constant makes restore throw.
            ss.mSelectedDays.add(day.name());
        }
        return ss;
    }

    @Override
    protected void onRestoreState(CustomSavedState ss) {
        mSelectedDays.clear();
        for (String day : ((SavedState) ss).mSelectedDays) {
            mSelectedDays.add(DaysWeek.valueOf(day));
        }
        // Items built before the restore are updated to the restored selection; items built later
        // read it in setup.
        for (ItemWizardCompoundButtonView item : mItems) {
            item.setState(mSelectedDays.contains((DaysWeek) item.getTag()));
        }
    }

    @Override
    protected void initAfterRestoreState() {
    }

    /**
     * Check-box item; it differs from the base item only by its layout.
     */
    private static class ItemWizardCheckBoxView extends ItemWizardCompoundButtonView {

        ItemWizardCheckBoxView(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.item_wizard_check_box_view;
        }
    }

    private static class SavedState extends CustomSavedState {

        final ArrayList<String> mSelectedDays = new ArrayList<>();

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Fills the final list in place from the parcel.
            in.readStringList(mSelectedDays);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeStringList(mSelectedDays);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
