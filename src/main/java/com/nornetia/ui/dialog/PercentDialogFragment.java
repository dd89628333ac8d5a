/*
 * Single-picker dialog for a percentage, shown with a "%" scale. The Builder loads the starting
 * value and the integer bounds. getResult returns the picked integer as a plain string.
 */
package com.nornetia.ui.dialog;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;

/*******************************
 *       Number picker :       *
 *            0 - - +          *
 *******************************/
public class PercentDialogFragment extends BaseNumberPickerDialogFragment {

    /*****************************
     * Members
     ****************************/
    private static final String TAG = LogUtils.makeLogTag(PercentDialogFragment.class);

    /*****************************
     * Dialog elements creation
     ****************************/
    @Override
    protected String getResult() {
        // Returns just the digits. For example, 75 on the picker gives "75", without the percent
        // sign.
        return "" + mPanelFirstNumberPicker.getValue();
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
        protected PercentDialogFragment getDialog() {
            return (PercentDialogFragment) mDialog;
        }

        @Override
        protected PercentDialogFragment createDialogInstance() {
            return new PercentDialogFragment();
        }

        @Override
        public PercentDialogFragment.Builder setTitle(String ...title) {
            return (PercentDialogFragment.Builder) super.setTitle(title);
        }

        /***********************************************************************************************************************
         * Setup
         **********************************************************************************************************************/
        public PercentDialogFragment.Builder setup(String value, int min, int max) {
            // Same as the four-argument setup, with no header message.
            return setup(value, min, max, null);
        }

        public PercentDialogFragment.Builder setup(String value, int min, int max, String headerInfoMessage) {
            try {
                // An empty or null value starts the picker at min. For example, value "" with min
                // 0 starts at 0.
                getDialog().setPanelFirstValue(! TextUtils.isEmpty(value) ? HelpUtils.toInt(value) : min);
                getDialog().setPanelFirstMin(min);
                getDialog().setPanelFirstMax(max);
                getDialog().setPanelFirstScale("%");

                getDialog().setPanelFirstHeaderInfoMessage(headerInfoMessage);
            } catch (Exception e) {
                // A parsing or setup exception flags a loading error and logs the inputs instead
                // of throwing.
                getDialog().setLoadingError(true);
                LogUtils.LOGE(TAG, "Percent dialog creation failed; [value=" + value + "] [min=" + min + "] [max=" + max + "]");
            }

            return this;
        }
    }
}
