/*
 * Shows a wizard step where the user sets a shopping list's start and end dates through two
 * tappable fields, each of which opens a date-time picker dialog. setDateTime seeds both dates,
 * either from the stored current shopping list or from a given date plus seven days. A picker
 * callback then replaces the date part of the chosen value, and refreshDateTime keeps the end no
 * earlier than the start and redraws both fields. The picker callback derives new values from the
 * current dates, so setDateTime or a state restore must set them before a field is tapped. Both
 * dates are saved as epoch millis and rebuilt on restore.
 */
package com.nornetia.ui.wizard.plan.step;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.TimeUnits;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.dialog.DateTimePickerDialogFragment;
import com.nornetia.ui.widget.TextInputTextViewWithActionButton;
import com.nornetia.ui.widget.slice.SliceMessage;
import com.nornetia.ui.widget.wizard.step.WizardBaseStepView;
import com.nornetia.util.TimeUtils;

import java.lang.ref.WeakReference;

import org.joda.time.DateTime;

public class ShoppingListDateStepView extends WizardBaseStepView {

    private TextInputTextViewWithActionButton mFromDateEditText;
    private TextInputTextViewWithActionButton mEndDateEditText;
    private SliceMessage mSliceMessage;

    /**
     * Both values are set by setDateTime or onRestoreState and read by the picker callback,
     * refreshDateTime and the getters.
     */
    private DateTime mCurrentFromDateTime;
    private DateTime mCurrentEndDateTime;

    /**
     * The picker is held weakly so that detaching the view can dismiss it if it still exists,
     * without this view keeping the fragment alive.
     */
    private WeakReference<DateTimePickerDialogFragment> mDateTimeDialogFragment;

    public ShoppingListDateStepView(Context context) {
        super(context);
    }

    public ShoppingListDateStepView(Context context, Bundle args) {
        super(context, args);
    }

    public ShoppingListDateStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShoppingListDateStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getBackgroundColor() {
        return ContextCompat.getColor(getContext(), R.color.background_5);
    }

    @Override
    protected void init() {
        super.init();

        mFromDateEditText = (TextInputTextViewWithActionButton) findViewById(R.id.from_date);
        mEndDateEditText = (TextInputTextViewWithActionButton) findViewById(R.id.end_date);
        mSliceMessage = (SliceMessage) findViewById(R.id.message);

        // Tapping the field opens the start-date picker; tapping the end field below opens the
        // end-date picker.
        mFromDateEditText.setOnTextInputListener(new TextInputTextViewWithActionButton.OnTextInputListener() {
            @Override
            public void onClickListener() {
                if(mMultiClicksFilter.isClickEnable()) {
                    showDatePickerDialog(true);
                }
            }

            // The action button does nothing; only a tap on the field itself opens a picker.
            @Override
            public void onActionButtonClickListener() {
            }
        });

        mEndDateEditText.setOnTextInputListener(new TextInputTextViewWithActionButton.OnTextInputListener() {
            @Override
            public void onClickListener() {
                if(mMultiClicksFilter.isClickEnable()) {
                    showDatePickerDialog(false);
                }
            }

            @Override
            public void onActionButtonClickListener() {
            }
        });
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.wizard_shopping_list_date_step_view;
    }

    @Override
    protected void initAfterRestoreState() {
    }

    @Override
    protected void onDetachedFromWindow() {
        // dismissAllowingStateLoss lets the dialog close even after the activity has saved its
        // state, where a plain dismiss would throw.
        if(mDateTimeDialogFragment != null && mDateTimeDialogFragment.get() != null) {
            mDateTimeDialogFragment.get().dismissAllowingStateLoss();
            mDateTimeDialogFragment.clear();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean isValidStep() {
        // There is nothing to reject, because refreshDateTime already forces the end onto or after
        // the start day.
        return true;
    }

    private void showDatePickerDialog(final boolean isFromDate) {
        // Each tap creates a new picker and replaces the previous reference.
        mDateTimeDialogFragment = new WeakReference<>(new DateTimePickerDialogFragment());
        mDateTimeDialogFragment.get().setOnDateTimeSelectedListener(new DateTimePickerDialogFragment.OnDateTimeSelectedListener() {
            @Override
            public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minuteOfHour) {
                if(isFromDate) {
                    // Seconds and millis are zeroed and year, month and day are replaced; the hour
                    // and minute passed in are ignored, so the time of day already held is kept.
                    // Joda clamps the day when the month changes. For example, Jan 31 changed to
                    // Feb 15 passes through Feb 28 and then becomes Feb 15.
                    mCurrentFromDateTime = mCurrentFromDateTime.secondOfMinute().setCopy(0);
                    mCurrentFromDateTime = mCurrentFromDateTime.millisOfSecond().setCopy(0);
                    mCurrentFromDateTime = mCurrentFromDateTime.year().setCopy(year);
                    mCurrentFromDateTime = mCurrentFromDateTime.monthOfYear().setCopy(monthOfYear);
                    mCurrentFromDateTime = mCurrentFromDateTime.dayOfMonth().setCopy(dayOfMonth);
                } else {
                    mCurrentEndDateTime = mCurrentEndDateTime.secondOfMinute().setCopy(0);
                    mCurrentEndDateTime = mCurrentEndDateTime.millisOfSecond().setCopy(0);
                    mCurrentEndDateTime = mCurrentEndDateTime.year().setCopy(year);
                    mCurrentEndDateTime = mCurrentEndDateTime.monthOfYear().setCopy(monthOfYear);
                    mCurrentEndDateTime = mCurrentEndDateTime.dayOfMonth().setCopy(dayOfMonth);
                }

                refreshDateTime();
            }

            @Override
            public void onCancelled() {
            }
        });

        setupDateTimePicker(1, isFromDate);
    }

    private void setupDateTimePicker(int dateTimePickerType, boolean isFromDate) {
        // If the weak reference has already been cleared, no picker is shown.
        if(mDateTimeDialogFragment != null && mDateTimeDialogFragment.get() != null) {
            // The end picker's options are built from both the end and the start date, the start
            // picker's from the start date alone; only the pair's second element is passed to the
            // dialog.
            Pair options = isFromDate ?
                    TimeUtils.getDateTimePickerOptionsForShoppingListFrom(dateTimePickerType, mCurrentFromDateTime) :
                    TimeUtils.getDateTimePickerOptionsForShoppingListEnd(dateTimePickerType, mCurrentEndDateTime, mCurrentFromDateTime);

            Bundle bundle = new Bundle();
            bundle.putParcelable("date_time_options", (Parcelable) options.second);
            mDateTimeDialogFragment.get().setArguments(bundle);
            mDateTimeDialogFragment.get().setStyle(DialogFragment.STYLE_NO_TITLE, 0);

            // This requires the view's context to be a BaseActivity; any other context makes the
            // cast throw ClassCastException.
            FragmentTransaction ft = ((BaseActivity) getContext()).getSupportFragmentManager().beginTransaction();
            ft.add(mDateTimeDialogFragment.get(), null);
            // commitAllowingStateLoss keeps the add from throwing when it runs after the activity
            // has saved its state.
            ft.commitAllowingStateLoss();
        }
    }

    public DateTime getFromDateTime() {
        return mCurrentFromDateTime;
    }

    public DateTime getEndDateTime() {
        return mCurrentEndDateTime;
    }

    public void setDateTime(DateTime dateTime) {

        String shoppingListFromDate = MyApplication.getInstance().getDataHolder().getShoppingListFromDate();
        String shoppingListEndDate = MyApplication.getInstance().getDataHolder().getShoppingListEndDate();

        // When the data holder has both dates of a current shopping list, those dates win, the
        // dateTime argument is ignored, and the message names that list's range.
        if(!TextUtils.isEmpty(shoppingListFromDate) && !TextUtils.isEmpty(shoppingListEndDate)) {
            mCurrentFromDateTime = TimeUnits.dateServerToDateTime(shoppingListFromDate);
            mCurrentEndDateTime = TimeUnits.dateServerToDateTime(shoppingListEndDate);

            mSliceMessage.setMessage(getContext().getString(R.string.current_shopping_list),
                    getContext().getString(R.string.current_shopping_list_details, TimeUnits.dateToEEEEDMMMM(mCurrentFromDateTime), TimeUnits.dateToEEEEDMMMM(mCurrentEndDateTime)));
        } else {
            // A start before today is moved to now only when no stored start exists. For example,
            // yesterday becomes the current moment, while an earlier hour today or a future date
            // is kept. If a stored start exists but no stored end, a past date is kept.
            if (TextUtils.isEmpty(shoppingListFromDate) && dateTime.withTimeAtStartOfDay().getMillis() < DateTime.now().withTimeAtStartOfDay().getMillis()) {
                dateTime = DateTime.now();
            }
            mCurrentFromDateTime = dateTime;
            // The end defaults to one week after the start; for example, a start on the 10th gives
            // an end on the 17th at the same time.
            mCurrentEndDateTime = mCurrentFromDateTime.plusDays(7);
        }

        refreshDateTime();
    }

    private void refreshDateTime() {
        // The comparison is by start of day, so an end on the same day as the start is kept. An
        // end on an earlier day becomes a copy of the start, time included; for example, a start
        // on the 12th with an end on the 10th gives an end on the 12th.
        if(mCurrentFromDateTime.withTimeAtStartOfDay().getMillis() > mCurrentEndDateTime.withTimeAtStartOfDay().getMillis()) {
            mCurrentEndDateTime = new DateTime(mCurrentFromDateTime);
        }

        // Both fields use the same set of formatting flags.
        mFromDateEditText.setText(TimeUnits.dateTimeToString(mCurrentFromDateTime,
                true, true, true, false, false, true, false, true));
        mEndDateEditText.setText(TimeUnits.dateTimeToString(mCurrentEndDateTime ,
                true, true, true, false, false, true, false, true));
    }

    @Override
    protected Parcelable onSaveState(Parcelable superState) {
        SavedState ss = new SavedState(superState);

        // Only the instants are stored; on restore, new DateTime(long) places them in the default
        // time zone.
        ss.mCurrentFromDateTime = mCurrentFromDateTime.getMillis();
        ss.mCurrentEndDateTime = mCurrentEndDateTime.getMillis();

        return ss;
    }

    @Override
    protected void onRestoreState(CustomSavedState ss) {
        // The cast relies on onSaveState having produced this SavedState.
        SavedState savedState = (SavedState) ss;

        // Rebuilding both dates and calling refreshDateTime restores the fields without calling
        // setDateTime again.
        mCurrentFromDateTime = new DateTime(savedState.mCurrentFromDateTime);
        mCurrentEndDateTime = new DateTime(savedState.mCurrentEndDateTime);

        refreshDateTime();
    }

    /**
     * Carries the two dates as epoch millis after the superclass's parcel data.
     */
    private static class SavedState extends CustomSavedState {

        long mCurrentFromDateTime;
        long mCurrentEndDateTime;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // The fields are read in the same order writeToParcel writes them, start first and end
            // second, after the superclass data.
            mCurrentFromDateTime = in.readLong();
            mCurrentEndDateTime = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeLong(mCurrentFromDateTime);
            out.writeLong(mCurrentEndDateTime);
        }

        /**
         * The Parcelable contract requires this static CREATOR so the system can rebuild the saved
         * state from a Parcel.
         */
        public static final Creator<SavedState> CREATOR
                = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
