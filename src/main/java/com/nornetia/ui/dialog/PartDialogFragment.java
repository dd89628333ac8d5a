/*
 * Dialog for entering a number of sets on the first panel and a rest time, as minutes and seconds,
 * on the second panel. The set count drives the shared flag mWithRestTime and the positive button.
 * One set or fewer shows OK and leaves out the rest time; more than one set shows Next and
 * includes it. getResult returns "sets|restSeconds" or just "sets", depending on that flag.
 * Additional buttons preset the rest time from a value given in seconds.
 */
package com.nornetia.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.util.LogUtils;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.ArrayList;

/*******************************
 *       Part picker :           *
 *    - 0 - 0 - 0 - 0 - 0 +    *
 *    - 0:00 - 0:00 - 0:00 +    *
 *      - OK - Next +           *
 *******************************/
public class PartDialogFragment extends BaseNumberPickerDialogFragment {

    /*****************************
     * Members
     ****************************/
    @SuppressWarnings({"unused"})
    private static final String TAG = LogUtils.makeLogTag(PartDialogFragment.class);

    // Options
    private boolean mWithRestTime = true; // Set false if one set or less (and get OK button running)

    /*****************************
     * Special actions
     ****************************/
    // Refresh positive button action (next if more than one set, else ok)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The listener is attached once the base view exists, so each change of the set count
        // refreshes the positive button and the flag.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Onchange number of sets
        mPanelFirstNumberPicker.setOnValueChangedListener((picker, oldValue, newValue) -> refreshPositiveButton(newValue));

        return view;
    }

    // Refresh positive button action (next if more than one set, else ok)
    private void refreshPositiveButton(int value) {
        // The boundary is 1: a value of 0 or 1 switches to OK and drops the rest time. A value of
        // 3, for example, switches to Next and getResult then includes the rest.
        if (value <= 1) {
            mWithRestTime = false;

            mPositiveButton.setText(getString(R.string.ok));
            mPositiveButton.setOnClickListener(mOnClickOkButton);
        }
        else {
            mWithRestTime = true;

            mPositiveButton.setText(getString(R.string.next));
            mPositiveButton.setOnClickListener(mOnClickNextButton);
        }
    }

    /*****************************
     * Dialog elements creation
     ****************************/
    @Override
    protected void setupButtons(boolean withButtons) {
        super.setupButtons(withButtons);

        // Runs only when buttons are shown, since it sets text and listeners on mPositiveButton.
        // It aligns the button with the starting set count before any change happens.
        if (withButtons) {
            refreshPositiveButton(mPanelFirstNumberPicker.getValue());
        }
    }

    @Override
    protected String getResult() {
        // The rest time is sent as total seconds. For example, 4 sets with 1 mn and 30 s gives
        // "4|90", and 1 set gives "4"-style output without the bar, such as "1".
        StringBuilder result = new StringBuilder(Integer.toString(mPanelFirstNumberPicker.getValue()));

        if (mWithRestTime) {
            result.append("|")
                  .append( (mPanelSecondNumberPicker.getValue() * 60) + mPanelSecondNumberPickerCompl.getValue() );
        }

        return result.toString();
    }

    @Override
    protected void setAdditionalButtonAction(NumberPicker numberPicker, AdditionalButton button) {
        // The button value in seconds is converted to milliseconds and split back. For example, 95
        // gives 95000, then 35 seconds and 1 minute. Minutes wrap at 60, so 3600 shows as 0 and 0.
        long timestamp = button.mValue * 1000L;

        // Split the button value into minutes and seconds
        mPanelSecondNumberPickerCompl.setValue((int) (timestamp/1000L % 60L));
        mPanelSecondNumberPicker.setValue((int) ((timestamp/60000L) % 60L));
    }

    /************************************************************************************************************************************
     * Builder
     ***********************************************************************************************************************************/
    public static class Builder extends BaseNumberPickerDialogFragment.Builder {

        /*****************************
         * Constructors
         ****************************/
        public Builder(FragmentActivity context) {
            super(context);
        }

        /***********************************************************************************************************************
         * Accessors
         **********************************************************************************************************************/
        @Override
        protected PartDialogFragment getDialog() {
            return (PartDialogFragment) mDialog;
        }

        @Override
        protected PartDialogFragment createDialogInstance() {
            return new PartDialogFragment();
        }

        @Override
        public PartDialogFragment.Builder setTitle(String ...title) {
            return (PartDialogFragment.Builder) super.setTitle(title);
        }

        /***********************************************************************************************************************
         * Setup
         **********************************************************************************************************************/
        public PartDialogFragment.Builder setup(int nbSets, int min, int max, long restTime, ArrayList<AdditionalButton> additionalButtons, String infoMessage, String secondInfoMessage) {
            try {
                // Rest time
                getDialog().setIsMillisec(false);
                getDialog().setWithHours(true);

                // restTime is in seconds and is split into minutes and seconds that both wrap at
                // 60. For example, 150 gives 2 and 30, while 3700 gives 1 and 40, because the
                // whole hour is dropped.
                long seconds = restTime % 60;
                long minutes = ((restTime / 60) % 60);

                getDialog().setPanelSecondValue((int) minutes);
                getDialog().setPanelSecondComplValue((int) seconds);
                getDialog().setPanelSecondMin(0);
                getDialog().setPanelSecondComplMin(0);
                getDialog().setPanelSecondMax(59);
                getDialog().setPanelSecondComplMax(59);
                getDialog().setPanelSecondScale(":");
                // Each of the two pickers gets 60 labels, one for each value from 0 to 59,
                // suffixed with its unit abbreviation from resources.
                getDialog().setPanelSecondMinDisplayedValues(getArrayDisplayValues(0, 59, MyApplication.getInstance().getResources().getString(R.string.metrics_time_abbr_mn)));
                getDialog().setPanelSecondComplMinDisplayedValues(getArrayDisplayValues(0, 59, MyApplication.getInstance().getResources().getString(R.string.metrics_time_abbr_s)));

                // Number of sets
                getDialog().setPanelFirstValue(nbSets);
                getDialog().setPanelFirstMin(min);
                getDialog().setPanelFirstMax(max);

                // Additional buttons
                getDialog().setPanelSecondAdditionalButtons(additionalButtons);

                // Info messages
                getDialog().setPanelFirstInfoMessage(infoMessage);
                getDialog().setPanelSecondInfoMessage(secondInfoMessage);
            } catch (Exception e) {
                // Any exception marks the dialog with a loading error and logs the set count and
                // rest time. The builder is still returned.
                getDialog().setLoadingError(true);
                LogUtils.LOGE(TAG, "Part dialog creation failed; [nbSets=" + nbSets + " restTime=" + restTime + "]");
            }

            return this;
        }

        // For example if max == 59 we generate 0, 1 ... 59
        private static String [] getArrayDisplayValues(int min, int max, String abbr) {
            // Builds max+1 labels where index i holds i followed by abbr. For example, max 2 with
            // abbr "s" gives "0s", "1s" and "2s".
            String [] values = new String[max+1];
            for (int i=0; i<=max; i++) {
                values[i] = (i + abbr);
            }
            return values;
        }
    }
}
