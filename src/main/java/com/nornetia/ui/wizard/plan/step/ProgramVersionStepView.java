/*
 * Shows a radio-button list step for picking one of a program's calendars by its position in the
 * list. getItems unpacks the program from the step's argument bundle and reads the previously
 * chosen index. It then builds one radio item per calendar, tags each item with its index and
 * checks the item whose index matches the saved one.
 */
package com.nornetia.ui.wizard.plan.step;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.nornetia.model.program.Program;
import com.nornetia.model.program.ProgramCalendar;
import com.nornetia.ui.widget.wizard.item.ItemWizardCompoundButtonView;
import com.nornetia.ui.widget.wizard.item.ItemWizardRadioButtonView;
import com.nornetia.ui.widget.wizard.step.VListRadioStepView;
import com.nornetia.util.ParcelableUtils;

import java.util.ArrayList;

public class ProgramVersionStepView extends VListRadioStepView<Integer> {

    public ProgramVersionStepView(Context context, Bundle args) {
        super(context, args);
    }

    public ProgramVersionStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramVersionStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    protected SparseArray<ItemWizardCompoundButtonView> getItems() {
        // The program arrives as a marshalled parcel byte array under "program"; only its list of
        // calendars is used here.
        ArrayList<ProgramCalendar> calendars = ParcelableUtils.unmarshall(mBundle.getByteArray("program"), Program.CREATOR).calendar.calendars;
        // Bundle.getInt returns 0 when the key is absent, so without a saved choice the first
        // calendar is checked.
        mCurrentValue = mBundle.getInt("program_version");

        SparseArray<ItemWizardCompoundButtonView> list = new SparseArray<>();

        int len = calendars.size();
        for(int i=0; i<len; i++) {
            ProgramCalendar calendar = calendars.get(i);
            ItemWizardCompoundButtonView item = new ItemWizardRadioButtonView(getContext());
            item.setTitle(calendar.name);
            // The tag holds the calendar's position in the list.
            item.setTag(i);
            // Keys run 0, 1, 2 in insertion order, so each key equals i.
            list.put(list.size(), item);
            item.setState(i == mCurrentValue);
        }

        return list;
    }
}
