/*
 * Dialog holding a framework DatePicker and TimePicker, set up from SublimeOptions read from the
 * arguments; with no options it shows only the date picker, at today. One picker is visible at a
 * time: showPicker switches between them and rewires the positive button, either to step from the
 * date to the time or to report the result. The listener gets the date and time on OK, and
 * onCancelled from the cancel button or when the dialog is cancelled.
 */
package com.nornetia.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatTextView;

import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.nornetia.R;

import org.joda.time.DateTime;

/**
 * Date and/or time picker configured by the {@link SublimeOptions} given in the "date_time_options"
 * argument. With both pickers, the date comes first and "next" leads to the time. The month given
 * to the listener runs from 1 to 12.
 */
public class DateTimePickerDialogFragment extends AppCompatDialogFragment {

    public static final String ARG_DATE_TIME_OPTIONS = "date_time_options";

    public interface OnDateTimeSelectedListener {
        void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute);

        void onCancelled();
    }

    /**
     * A plain field, so it must be set again whenever the fragment is created anew.
     */
    private OnDateTimeSelectedListener mListener;

    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    private AppCompatTextView mPositiveButton;

    public void setOnDateTimeSelectedListener(OnDateTimeSelectedListener listener) {
        mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_date_time_picker, container, false);

        mDatePicker = view.findViewById(R.id.date_picker);
        mTimePicker = view.findViewById(R.id.time_picker);
        mPositiveButton = view.findViewById(R.id.positive_button);
        AppCompatTextView negativeButton = view.findViewById(R.id.negative_button);

        SublimeOptions options = getArguments() != null ? getArguments().getParcelable(ARG_DATE_TIME_OPTIONS) : null;
        if (options == null) {
            DateTime now = DateTime.now();
            // The month in SublimeOptions is zero-based, hence the -1; the listener later receives
            // getMonth() + 1.
            options = new SublimeOptions()
                    .setDateParams(now.getYear(), now.getMonthOfYear() - 1, now.getDayOfMonth())
                    .setDisplayOptions(SublimeOptions.ACTIVATE_DATE_PICKER);
        }

        final boolean withDate = options.isDatePickerActive();
        final boolean withTime = options.isTimePickerActive();

        // updateDate takes a zero-based month, just like the options.
        mDatePicker.updateDate(options.getYear(), options.getMonth(), options.getDayOfMonth());
        // The max is set before the min, so that a min after the default max is accepted
        if (options.getMaxDate() != 0) {
            // A zero in the options means that bound is not set.
            mDatePicker.setMaxDate(options.getMaxDate());
        }
        if (options.getMinDate() != 0) {
            mDatePicker.setMinDate(options.getMinDate());
        }

        mTimePicker.setIs24HourView(options.is24HourView());
        // Without the time picker, the hour and minute stay at whatever the picker starts with,
        // and they are still passed to the listener.
        if (withTime) {
            mTimePicker.setHour(options.getHourOfDay());
            mTimePicker.setMinute(options.getMinute());
        }

        // The date comes first when it is the only picker, or when both are active and the options
        // ask for the date picker. With both active and the time picker requested, the time shows
        // first and there is no way back to the date.
        boolean showDateFirst = withDate && (!withTime || options.getPickerToShow() == SublimeOptions.Picker.DATE_PICKER);
        // "Next" appears only when both pickers are active and the date shows first.
        showPicker(showDateFirst, withDate && withTime && showDateFirst);

        negativeButton.setText(getString(R.string.cancel));
        negativeButton.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onCancelled();
            }
            dismiss();
        });

        return view;
    }

    private void showPicker(boolean date, boolean withNext) {
        mDatePicker.setVisibility(date ? View.VISIBLE : View.GONE);
        mTimePicker.setVisibility(date ? View.GONE : View.VISIBLE);

        if (withNext) {
            mPositiveButton.setText(getString(R.string.next));
            // Next switches to the time picker, and that call rewires this button to OK.
            mPositiveButton.setOnClickListener(v -> showPicker(false, false));
        } else {
            mPositiveButton.setText(getString(R.string.ok));
            mPositiveButton.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onDateTimeSet(mDatePicker.getYear(), mDatePicker.getMonth() + 1, mDatePicker.getDayOfMonth(),
                            mTimePicker.getHour(), mTimePicker.getMinute());
                }
                dismiss();
            });
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // A cancel by back press or outside tap also reports onCancelled; the cancel button
        // reports it itself before dismiss.
        super.onCancel(dialog);

        if (mListener != null) {
            mListener.onCancelled();
        }
    }
}
