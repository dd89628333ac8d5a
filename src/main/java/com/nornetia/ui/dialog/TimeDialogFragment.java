/*
 * Edits a duration in up to three number-picker columns built by the shared number-picker base:
 * hours, minutes and seconds when withHours is set, otherwise minutes and seconds, with seconds
 * optional. All Builder setup overloads end in one method that stores the flags, splits the
 * incoming time into column values, and sets ranges and labelled display values. onCreateView then
 * adds checkbox clearing and the no-zero rule on top of the base view. getResult joins the columns
 * back into a seconds or milliseconds count returned as a string.
 */
package com.nornetia.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.ArrayList;

public class TimeDialogFragment extends BaseNumberPickerDialogFragment {
    private static final String TAG = LogUtils.makeLogTag(TimeDialogFragment.class);

    /**
     * When false, a total of zero is rejected by keeping OK disabled until some column is
     * non-zero.
     */
    private boolean mIsTimeToZeroAllowed = true;

    private void setIsTimeToZeroAllowed(boolean isTimeToZeroAllowed)
    {
        mIsTimeToZeroAllowed = isTimeToZeroAllowed;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // With this option on, checking the checkbox resets all three pickers to zero; unchecking
        // leaves the values as they are.
        if (mClearValueAfterCheckboxChecked)
        {
            mCheckBoxButton.setOnCheckedChangeListener((buttonView, isChecked) ->
            {
                if (isChecked)
                {
                    mPanelFirstNumberPicker.setValue(0);
                    mPanelFirstNumberPickerCompl.setValue(0);
                    mPanelFirstNumberPickerCompl2.setValue(0);
                }
            });
        }

        if (!mIsTimeToZeroAllowed)
        {
            // Enable/Disable Positive button on value change
            mPanelFirstNumberPicker.setOnValueChangedListener((picker, oldVal, newVal) -> mPositiveButton.setEnabled(
                    isValidValue()));
            mPanelFirstNumberPickerCompl.setOnValueChangedListener((picker, oldVal, newVal) -> mPositiveButton.setEnabled(isValidValue()));

            if (withHours())
            {
                mPanelFirstNumberPickerCompl2.setOnValueChangedListener((picker, oldVal, newVal) -> mPositiveButton.setEnabled(
                        isValidValue()));
            }

            // Sets the initial enabled state, because the listeners above only react to later
            // changes.
            mPositiveButton.setEnabled(isValidValue());
        }

        return view;
    }

    /**
     * Without hours, only the first two columns are compared to zero; with hours, all three are.
     * For example, 0 h 0 min 30 s is valid, and all zeros is not.
     */
    private boolean isValidValue()
    {
        if (!mIsTimeToZeroAllowed && !withHours())
        {
            return (mPanelFirstNumberPicker.getValue() != 0) || (mPanelFirstNumberPickerCompl.getValue() != 0);
        }

        return (mPanelFirstNumberPicker.getValue() != 0)
                || (mPanelFirstNumberPickerCompl.getValue() != 0)
                || (mPanelFirstNumberPickerCompl2.getValue() != 0);
    }

    @Override
    protected String getResult() {
        // The total is computed in whole seconds and scaled afterwards. With hours and seconds, 1,
        // 30 and 15 give 3600 + 1800 + 15 = 5415, or 5415000 in millisecond mode. Without hours, 2
        // and 5 give 125. When withSeconds is false, the last column is left out of the sum.
        int multiply = isMillisec() ? 1000 : 1;

        return withHours()
                ? Long.toString((mPanelFirstNumberPicker.getValue() * 3600
                                    + mPanelFirstNumberPickerCompl.getValue() * 60
                                    + (withSeconds() ? mPanelFirstNumberPickerCompl2.getValue() : 0)) * multiply)
                : Long.toString((mPanelFirstNumberPicker.getValue() * 60
                                    + (withSeconds() ? mPanelFirstNumberPickerCompl.getValue() : 0)) * multiply);
    }

    @Override
    protected void setAdditionalButtonAction(NumberPicker picker, AdditionalButton button) {
        // Reads the first column as minutes and the second as seconds, whether or not withHours is
        // set. REPLACE starts from zero minutes; any other operation keeps the current minutes.
        // The seconds come from button.compute applied to the current seconds value.
        long minutes = (button.mOperation == AdditionalButton.Operation.REPLACE)
                ? 0
                : mPanelFirstNumberPicker.getValue();
        long seconds = (long) button.compute(mPanelFirstNumberPickerCompl.getValue());

        // Going through milliseconds carries overflowing seconds into minutes. For example, 4 min
        // with computed seconds of 75 gives 315000 ms, shown as 5 min 15 s. Minutes then wrap at
        // 60.
        long millis = (minutes * 60000) + (seconds * 1000);

        mPanelFirstNumberPickerCompl.setValue((int) ((millis / 1000) % 60));
        mPanelFirstNumberPicker.setValue((int) ((millis / 60000) % 60));
    }

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public static class Builder extends BaseNumberPickerDialogFragment.Builder {
        public Builder(FragmentActivity context) {
            super(context);
        }

        @Override
        protected TimeDialogFragment getDialog() {
            return (TimeDialogFragment) mDialog;
        }

        @Override
        protected TimeDialogFragment createDialogInstance() {
            return new TimeDialogFragment();
        }

        @Override
        public TimeDialogFragment create() {
            return (TimeDialogFragment) super.create();
        }

        @Override
        public TimeDialogFragment.Builder setOnActionDialogSelectedListener(OnActionDialogSelectedListener listener) {
            return (TimeDialogFragment.Builder) super.setOnActionDialogSelectedListener(listener);
        }

        @Override
        public TimeDialogFragment.Builder setTitle(String... texts) {
            return (TimeDialogFragment.Builder) super.setTitle(texts);
        }

        public TimeDialogFragment.Builder setup(String time, boolean isMillisec, boolean withHours, boolean withSeconds,
                                        String headerInfoMessage, boolean withClearButton) {
            // Parses the text with HelpUtils.toLong and calls the full setup with no additional
            // buttons, no checkbox text, no clearing on check, and zero allowed.
            return this.setup(HelpUtils.toLong(time), isMillisec, withHours, withSeconds, null,
                               headerInfoMessage, withClearButton, null, false, true);
        }

        public TimeDialogFragment.Builder setup(String time, boolean isMillisec, boolean withHours,
                                        ArrayList<AdditionalButton> additionalButtons, String headerInfoMessage,
                                        boolean withClearButton) {
            // Keeps the seconds column and allows zero, through the chain of long-valued overloads
            // below.
            return this.setup(HelpUtils.toLong(time), isMillisec, withHours, additionalButtons,
                               headerInfoMessage, withClearButton, null, false);
        }

        public TimeDialogFragment.Builder setup(String time, boolean isMillisec, boolean withHours,
                                        ArrayList<AdditionalButton> additionalButtons, String headerInfoMessage,
                                        boolean withClearButton, String checkboxButtonText) {
            return this.setup(HelpUtils.toLong(time), isMillisec, withHours, additionalButtons,
                               headerInfoMessage, withClearButton, checkboxButtonText, false);
        }

        /**
         * Forwards the caller's zero rule with clearing on check turned off.
         */
        public TimeDialogFragment.Builder setup(String time, boolean isMillisec, boolean withHours,
                ArrayList<AdditionalButton> additionalButtons, String headerInfoMessage,
                boolean withClearButton, String checkboxButtonText, boolean isTimeToZeroAllowed)
        {
            return this.setup(HelpUtils.toLong(time), isMillisec, withHours, additionalButtons,
                               headerInfoMessage, withClearButton, checkboxButtonText, false, isTimeToZeroAllowed);
        }

        public TimeDialogFragment.Builder setup(long time, boolean isMillisec, boolean withHours,
                                        ArrayList<AdditionalButton> additionalButtons, String headerInfoMessage,
                                        boolean withClearButton, String checkboxButtonText,
                                        boolean clearValueAfterCheckboxChecked) {
            // Zero time is allowed in this overload.
            return this.setup(time, isMillisec, withHours, additionalButtons,
                               headerInfoMessage, withClearButton, checkboxButtonText, clearValueAfterCheckboxChecked, true);
        }

        TimeDialogFragment.Builder setup(long time, boolean isMillisec, boolean withHours,
                ArrayList<AdditionalButton> additionalButtons, String headerInfoMessage,
                boolean withClearButton, String checkboxButtonText, boolean clearValueAfterCheckboxChecked,
                boolean isTimeToZeroAllowed)
        {
            // Always shows the seconds column.
            return this.setup(time, isMillisec, withHours, true, additionalButtons,
                               headerInfoMessage, withClearButton, checkboxButtonText, clearValueAfterCheckboxChecked,
                               isTimeToZeroAllowed);
        }

        /**
         * Every overload ends here. All work runs inside a try: any exception marks the dialog
         * with a loading error and logs the value instead of propagating, and the builder is still
         * returned.
         */
        TimeDialogFragment.Builder setup(long time, boolean isMillisec, boolean withHours, boolean withSeconds,
                ArrayList<AdditionalButton> additionalButtons, String headerInfoMessage,
                boolean withClearButton, String checkboxButtonText, boolean clearValueAfterCheckboxChecked,
                boolean isTimeToZeroAllowed)
        {
            try {
                getDialog().setIsTimeToZeroAllowed(isTimeToZeroAllowed);

                getDialog().setIsMillisec(isMillisec);

                getDialog().setWithHours(withHours);

                getDialog().setWithSeconds(withSeconds);

                getDialog().setWithClearButton(withClearButton);

                getDialog().setCheckboxButtonText(checkboxButtonText);

                getDialog().setClearValueAfterCheckboxChecked(clearValueAfterCheckboxChecked);

                // -1 is treated as no value and shown as zero.
                if (time == -1) {
                    time = 0;
                }

                // Seconds input is scaled to milliseconds, so one split below serves both units.
                if (!isMillisec) {
                    time *= 1000;
                }

                // Each part is reduced modulo its column range, so longer durations wrap. With
                // hours, 90061 s (25 h 1 min 1 s) shows as 1 h 1 min 1 s. Without hours, 3661 s
                // shows as 1 min 1 s.
                long seconds = (time / 1000) % 60;
                long minutes = (time / 60000) % 60;
                long hours = (time / 3600000) % 24;

                if (withHours) {
                    getDialog().setPanelFirstValue((int) hours);

                    getDialog().setPanelFirstComplValue((int) minutes);

                    if (withSeconds) {
                        getDialog().setPanelFirstCompl2Value((int) seconds);
                    }

                    getDialog().setPanelFirstMin(0);

                    getDialog().setPanelFirstComplMin(0);

                    if (withSeconds) {
                        getDialog().setPanelFirstCompl2Min(0);
                    }

                    getDialog().setPanelFirstMax(23);

                    getDialog().setPanelFirstComplMax(59);

                    if (withSeconds) {
                        getDialog().setPanelFirstCompl2Max(59);
                    }

                    getDialog().setPanelFirstScale(":");

                    getDialog().setPanelFirstComplScale(":");

                    // Label arrays start at 0 like the pickers' minimum, so array index and picker
                    // value line up.
                    getDialog().setPanelFirstMinDisplayedValues(getArrayDisplayValues(0, 23,
                            MyApplication.getInstance().getResources().getString(
                                    R.string.metrics_time_abbr_h)));

                    getDialog().setPanelFirstComplMinDisplayedValues(getArrayDisplayValues(0, 59,
                            MyApplication.getInstance().getResources().getString(
                                    R.string.metrics_time_abbr_mn)));

                    if (withSeconds) {
                        getDialog().setPanelFirstCompl2MinDisplayedValues(getArrayDisplayValues(0, 59,
                                MyApplication.getInstance().getResources().getString(
                                        R.string.metrics_time_abbr_s)));
                    }
                } else {
                    getDialog().setPanelFirstValue((int) minutes);

                    if (withSeconds) {
                        getDialog().setPanelFirstComplValue((int) seconds);
                    }

                    getDialog().setPanelFirstMin(0);

                    if (withSeconds) {
                        getDialog().setPanelFirstComplMin(0);
                    }

                    getDialog().setPanelFirstMax(59);

                    if (withSeconds) {
                        getDialog().setPanelFirstComplMax(59);
                    }

                    getDialog().setPanelFirstScale(":");

                    getDialog().setPanelFirstMinDisplayedValues(getArrayDisplayValues(0, 59,
                            MyApplication.getInstance().getResources().getString(
                                    R.string.metrics_time_abbr_mn)));

                    if (withSeconds) {
                        getDialog().setPanelFirstComplMinDisplayedValues(getArrayDisplayValues(0, 59,
                                MyApplication.getInstance().getResources().getString(
                                        R.string.metrics_time_abbr_s)));
                    }
                }

                getDialog().setPanelFirstHeaderInfoMessage(headerInfoMessage);

                getDialog().setPanelFirstAdditionalButtons(additionalButtons);
            } catch (Exception e) {
                getDialog().setLoadingError(true);

                LogUtils.LOGE(TAG, "Time dialog creation failed; [value=" + time + "]");
            }

            return this;
        }

        /**
         * Builds labels for 0 through max, each being the number followed by the scale text; max
         * 59 gives 60 entries.
         */
        private static String[] getArrayDisplayValues(int min, int max, String scale) {
            String[] values = new String[max + 1];

            for (int i = 0; i <= max; i++) {
                values[i] = i + scale;
            }

            return values;
        }
    }
}
