/*
 * Lets the user pick the date a content is planned at, plus an optional time of day and
 * recurrence, each shown in its own text field. Tapping the date or time field opens a date-time
 * picker whose callback edits mCurrentDateTime. The recurrence field opens a separate screen whose
 * result is received as a RecurrenceDoneEventJob on the event bus, which this view joins while
 * attached. Every change ends in refreshDateTime, which redraws the fields. The allowed flags must
 * be set before setDateTime, and a date must exist before the pickers or state saving run.
 */
package com.nornetia.ui.wizard.plan.step;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.nornetia.R;
import com.nornetia.model.Recurrence;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.activity.ActivityType;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.dialog.DateTimePickerDialogFragment;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.widget.TextInputTextViewWithActionButton;
import com.nornetia.ui.widget.wizard.step.WizardBaseStepView;
import com.nornetia.ui.wizard.plan.RecurrenceFragment;
import com.nornetia.util.TimeUtils;
import com.nornetia.util.UIUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

import java.lang.ref.WeakReference;

/**
 * Step choosing the date a content is planned at, with an optional time of day and an optional
 * recurrence. Time, recurrence and past dates can each be turned off by the factory.
 */
public class DateStepView extends WizardBaseStepView {

    private TextInputTextViewWithActionButton mDateEditText;
    private TextInputTextViewWithActionButton mTimeEditText;
    private TextInputTextViewWithActionButton mRecurrenceEditText;

    /**
     * Planned date and time; null until setDateTime or onRestoreState, and read without null
     * checks by the picker callback and onSaveState.
     */
    private DateTime mCurrentDateTime;
    /**
     * True when the time of day is part of the plan; when false only the date counts and the time
     * field is blank.
     */
    private boolean mWithTime;
    private boolean mTimeAllowed = true;
    private boolean mRecurrenceAllowed = true;
    private boolean mPlanPastAllowed = true;
    private String mActivityTypeId;
    private Recurrence mRecurrence;

    /**
     * Weak reference to the open picker, so detaching can dismiss it without this view keeping the
     * fragment alive.
     */
    private WeakReference<DateTimePickerDialogFragment> mDateTimeDialogFragment;

    public DateStepView(Context context) {
        super(context);
    }

    public DateStepView(Context context, Bundle args) {
        super(context, args);
    }

    public DateStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getBackgroundColor() {
        return ContextCompat.getColor(getContext(), R.color.background_5);
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.wizard_plan_date_step_view;
    }

    @Override
    protected void init() {
        super.init();

        mDateEditText = findViewById(R.id.plan_date);
        mTimeEditText = findViewById(R.id.plan_time);
        mRecurrenceEditText = findViewById(R.id.plan_recurrence);

        mDateEditText.setOnTextInputListener(new TextInputTextViewWithActionButton.OnTextInputListener() {
            @Override
            public void onClickListener() {
                // Taps are ignored while the shared click filter reports clicks as disabled.
                if (mMultiClicksFilter.isClickEnable()) {
                    showDateTimePickerDialog(SublimeOptions.ACTIVATE_DATE_PICKER);
                }
            }

            @Override
            public void onActionButtonClickListener() {
            }
        });

        mTimeEditText.setOnTextInputListener(new TextInputTextViewWithActionButton.OnTextInputListener() {
            @Override
            public void onClickListener() {
                if (mMultiClicksFilter.isClickEnable()) {
                    showDateTimePickerDialog(SublimeOptions.ACTIVATE_TIME_PICKER);
                }
            }

            @Override
            public void onActionButtonClickListener() {
                // The clear button drops the time of day: the plan becomes a date only.
                mWithTime = false;
                refreshDateTime();
            }
        });

        mRecurrenceEditText.setOnTextInputListener(new TextInputTextViewWithActionButton.OnTextInputListener() {
            @Override
            public void onClickListener() {
                if (mMultiClicksFilter.isClickEnable()) {
                    // The recurrence screen gets a new Recurrence built from the current one, or
                    // an empty one, dated at the current plan date; mRecurrence itself changes
                    // only when onEvent receives the result.
                    Recurrence recurrence = (mRecurrence != null) ? new Recurrence(mRecurrence) : new Recurrence();
                    recurrence.setDateTime(mCurrentDateTime);
                    // The context must be a BaseActivity, or this cast throws.
                    UIUtils.startActivityFade((BaseActivity) getContext(),
                            GenericActivity.newInstance(GenericActivity.GenericType.DATE_RECURRENCE,
                                    RecurrenceFragment.createBundle(recurrence)));
                }
            }

            @Override
            public void onActionButtonClickListener() {
                // Clearing removes the recurrence; the date and time stay.
                mRecurrence = null;
                refreshDateTime();
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check avoids registering twice when the view is attached again while still
        // registered, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters first so no recurrence event reaches a detached view, then dismisses an open
        // picker; dismissAllowingStateLoss also works after the activity saved its state.
        EventBus.getDefault().unregister(this);
        if (mDateTimeDialogFragment != null && mDateTimeDialogFragment.get() != null) {
            mDateTimeDialogFragment.get().dismissAllowingStateLoss();
            mDateTimeDialogFragment.clear();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Delivered on the main thread because it updates the text fields.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecurrenceFragment.RecurrenceDoneEventJob event) {
        mRecurrence = event.mRecurrence;
        refreshDateTime();
    }

    @Override
    protected void initAfterRestoreState() {
    }

    /**
     * Compares start-of-day instants, so any time today counts as not past: at 15:00, a plan for
     * today at 09:00 is still valid, while yesterday at 23:00 is not.
     */
    @Override
    public boolean isValidStep() {
        // A plan in the past is refused when the factory does not allow it.
        return mCurrentDateTime != null && (mPlanPastAllowed
                || mCurrentDateTime.withTimeAtStartOfDay().getMillis() >= DateTime.now().withTimeAtStartOfDay().getMillis());
    }

    @Override
    public String getValidationErrorMessage() {
        return getContext().getString(R.string.plan_date_in_past_error);
    }

    public void setActivityTypeId(String activityTypeId) {
        mActivityTypeId = activityTypeId;
    }

    /**
     * Turning time off also clears mWithTime; refreshVisibility touches the fields, so init must
     * have run.
     */
    public void setTimeAllowed(boolean timeAllowed) {
        mTimeAllowed = timeAllowed;
        if (!timeAllowed) {
            mWithTime = false;
        }
        refreshVisibility();
    }

    /**
     * Turning recurrence off also drops any chosen recurrence.
     */
    public void setRecurrenceAllowed(boolean recurrenceAllowed) {
        mRecurrenceAllowed = recurrenceAllowed;
        if (!recurrenceAllowed) {
            mRecurrence = null;
        }
        refreshVisibility();
    }

    public void setPlanPastAllowed(boolean planPastAllowed) {
        mPlanPastAllowed = planPastAllowed;
    }

    /**
     * Expects a non-null dateTime. Seconds and milliseconds are zeroed, so 10:42:37.512 becomes
     * 10:42:00.000, and the time flag holds only if time is allowed; set the allowed flags first,
     * since both are read here.
     */
    public void setDateTime(DateTime dateTime, boolean withTime) {
        // Without past plans, a date before today moves to now.
        if (!mPlanPastAllowed && dateTime.withTimeAtStartOfDay().getMillis() < DateTime.now().withTimeAtStartOfDay().getMillis()) {
            dateTime = DateTime.now();
        }
        mCurrentDateTime = dateTime.secondOfMinute().setCopy(0).millisOfSecond().setCopy(0);
        mWithTime = withTime && mTimeAllowed;
        refreshDateTime();
    }

    public DateTime getDateTime() {
        return mCurrentDateTime;
    }

    public boolean withTime() {
        return mWithTime;
    }

    private void refreshVisibility() {
        mTimeEditText.setVisibility(mTimeAllowed ? View.VISIBLE : View.GONE);
        mRecurrenceEditText.setVisibility(mRecurrenceAllowed ? View.VISIBLE : View.GONE);
    }

    /**
     * Also re-applies visibility; with no date yet the texts are left as they are.
     */
    private void refreshDateTime() {
        refreshVisibility();
        if (mCurrentDateTime == null) {
            return;
        }
        mDateEditText.setText(TimeUnits.dateTimeToString(mCurrentDateTime,
                true, true, true, false, false, true, false, true));
        // A null text empties the time or recurrence field.
        mTimeEditText.setText(mWithTime ? TimeUnits.dateTimeToHHMM(mCurrentDateTime) : null);
        mRecurrenceEditText.setText((mRecurrence != null) ? mRecurrence.getCustomRecurrenceString() : null);
    }

    /**
     * Builds a new picker on each call; displayOptions selects date or time mode and is captured
     * by the callback to decide which fields of mCurrentDateTime change.
     */
    private void showDateTimePickerDialog(int displayOptions) {
        mDateTimeDialogFragment = new WeakReference<>(new DateTimePickerDialogFragment());
        mDateTimeDialogFragment.get().setOnDateTimeSelectedListener(new DateTimePickerDialogFragment.OnDateTimeSelectedListener() {
            @Override
            public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minuteOfHour) {
                // Time mode sets hour and minute, keeps the date and marks the time as chosen;
                // date mode keeps the time of day and leaves mWithTime unchanged.
                if (displayOptions == SublimeOptions.ACTIVATE_TIME_PICKER) {
                    mCurrentDateTime = mCurrentDateTime.hourOfDay().setCopy(hourOfDay);
                    mCurrentDateTime = mCurrentDateTime.minuteOfHour().setCopy(minuteOfHour);
                    mWithTime = true;
                } else {
                    // Year and month first, so the day is checked against the new month.
                    mCurrentDateTime = mCurrentDateTime.year().setCopy(year);
                    mCurrentDateTime = mCurrentDateTime.monthOfYear().setCopy(monthOfYear);
                    mCurrentDateTime = mCurrentDateTime.dayOfMonth().setCopy(dayOfMonth);
                }
                refreshDateTime();
            }

            @Override
            public void onCancelled() {
            }
        });

        // Plans of bodybuilding content, or without past plans, are limited to the days ahead;
        // other activities may also be logged over the last days.
        Pair options = (!mPlanPastAllowed || ActivityType.isBodyBuildingTraining(mActivityTypeId))
                ? TimeUtils.getDateTimePickerOptionsForTrainingPlan(displayOptions, mCurrentDateTime)
                : TimeUtils.getDateTimePickerOptionsForActivity(displayOptions, mCurrentDateTime);

        Bundle bundle = new Bundle();
        // Only the second element of the pair is passed, as the picker's options.
        bundle.putParcelable(DateTimePickerDialogFragment.ARG_DATE_TIME_OPTIONS, (Parcelable) options.second);
        mDateTimeDialogFragment.get().setArguments(bundle);
        mDateTimeDialogFragment.get().setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        // The dialog is added by a transaction on the host activity; commitAllowingStateLoss lets
        // this run even after the activity saved its state.
        FragmentTransaction ft = ((BaseActivity) getContext()).getSupportFragmentManager().beginTransaction();
        ft.add(mDateTimeDialogFragment.get(), null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Saves the date as epoch milliseconds, plus the time flag and recurrence; the allowed flags
     * and activity type are not saved. mCurrentDateTime must be non-null here.
     */
    @Override
    protected Parcelable onSaveState(Parcelable superState) {
        SavedState ss = new SavedState(superState);
        ss.mCurrentDateTime = mCurrentDateTime.getMillis();
        ss.mWithTime = mWithTime;
        ss.mRecurrence = mRecurrence;
        return ss;
    }

    @Override
    protected void onRestoreState(CustomSavedState ss) {
        SavedState savedState = (SavedState) ss;
        // Rebuilt from milliseconds, the date takes the default time zone.
        mCurrentDateTime = new DateTime(savedState.mCurrentDateTime);
        mWithTime = savedState.mWithTime;
        mRecurrence = savedState.mRecurrence;
        refreshDateTime();
    }

    /**
     * Parcel form of the step state; the Parcel constructor reads a long, an int and a parcelable
     * in the order writeToParcel writes them, and the two must stay in step.
     */
    private static class SavedState extends CustomSavedState {

        long mCurrentDateTime;
        boolean mWithTime;
        Recurrence mRecurrence;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            mCurrentDateTime = in.readLong();
            mWithTime = in.readInt() == 1;
            mRecurrence = in.readParcelable(Recurrence.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeLong(mCurrentDateTime);
            // The boolean is stored as 1 or 0 and read back as true only for 1.
            out.writeInt(mWithTime ? 1 : 0);
            out.writeParcelable(mRecurrence, flags);
        }

        /**
         * Parcelable requires this static CREATOR to rebuild the state from a parcel.
         */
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
