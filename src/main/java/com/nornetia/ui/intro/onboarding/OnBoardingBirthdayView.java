/*
 * Collects a birth date on a DatePicker, checks it against the white label's minimum age and keeps
 * it in a static string, so the answer outlives the page view and is read back through
 * getBirthdayDate. The picker opens on the kept date, or on the day thirty years before today when
 * none is kept, and can't go past today. A date that passes moves the flow on through nextPage,
 * which on the last step of the flow saves the answers instead.
 */
package com.nornetia.ui.intro.onboarding;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.setup.RemoteSetup;

import org.joda.time.LocalDate;
import org.joda.time.Years;

import java.io.Serializable;

/**
 * Onboarding step where the user gives a birth date; users younger than the white label's
 * minimum age can't go on.
 */
public class OnBoardingBirthdayView extends BaseFormView {

    /**
     * Birth date as the server reads it, "yyyy-MM-dd".
     */
    private static String sBirthdayDate;

    private DatePicker mDatePicker;

    public static String getBirthdayDate() {
        return sBirthdayDate;
    }

    public OnBoardingBirthdayView(Context context) {
        super(context);
    }

    public OnBoardingBirthdayView(Context context, int position, int size) {
        super(context, position, size);
    }

    @Override
    protected void init() {
        super.init();
        mFooterButton.setText(getContext().getString(R.string.next));
    }

    @Override
    protected int getFieldsLayout() {
        return R.layout.onboarding_birthday_fields;
    }

    @Override
    protected void bindFields(View root) {
        mDatePicker = root.findViewById(R.id.onboarding_birthday);
        // LocalDate.parse reads back the "yyyy-MM-dd" form written on click, so a user returning
        // to the page sees the date accepted before.
        LocalDate date = sBirthdayDate != null ? LocalDate.parse(sBirthdayDate) : LocalDate.now().minusYears(30);
        // DatePicker months start at 0.
        mDatePicker.updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        // With no date after today, the age computed on click is never negative.
        mDatePicker.setMaxDate(System.currentTimeMillis());
    }

    @Override
    protected void onFooterButtonClick() {
        // Adds one back to the picker's zero-based month to build the Joda date.
        LocalDate date = new LocalDate(mDatePicker.getYear(), mDatePicker.getMonth() + 1, mDatePicker.getDayOfMonth());
        int minimumAge = MyApplication.getInstance().getWhiteLabelMainServices().getMinimumAgeToRegister();
        // yearsBetween counts whole years, so with a minimum of 16 a user one day short of the
        // sixteenth birthday counts 15 and is refused.
        if (Years.yearsBetween(date, LocalDate.now()).getYears() < minimumAge) {
            showErrorMessage(getContext().getString(R.string.onboarding_birthday_too_young, minimumAge));
            return;
        }
        // Stored only after the check passes, so a refused date never replaces one accepted
        // earlier.
        sBirthdayDate = date.toString("yyyy-MM-dd");
        nextPage(false, mPosition);
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.onboarding_birthday_title);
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
