/*
 * Shows a dialog of number wheels whose settings are stored by the package setters and applied
 * only in onCreateView, so every setter must run before the dialog's view is created. Each wheel's
 * settings sit in a PickerSetup; calling a value, min or max setter is what makes that wheel
 * visible. The positive button's handler is chosen from whether the second panel is used: Next
 * swaps the panels and rewires the button to OK, and OK passes getResult() and the checkbox state
 * to the listener before dismissing. In the loading-error state the listener is dropped, so every
 * button only closes the dialog.
 */
package com.nornetia.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentActivity;

import com.nornetia.R;
import com.nornetia.util.CompatUtils;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.ArrayList;

/**
 * Base of the number wheel dialogs. A first panel holds up to three wheels (value, complement and
 * second complement) and an optional second panel holds two; with a second panel, the positive
 * button first leads to it ("next"), then returns the result. Subclasses build the result from
 * the wheels in {@link #getResult()}.
 */
public abstract class BaseNumberPickerDialogFragment extends BaseDialogFragment {

    /**
     * Quick-value button shown under a panel: it adds to, takes from (not below 0), multiplies or
     * replaces the wheel value.
     */
    public static class AdditionalButton {
        public enum Operation {
            ADD,
            SUBSTRACTION,
            MULTIPLY,
            REPLACE
        }

        /**
         * Operand of the operation: the amount added, taken away or multiplied by, or the value
         * that replaces the wheel value.
         */
        public final int mValue;
        public final String mText;
        public final Operation mOperation;
        // Row of the buttons bar the button is shown on, 0 for the first one
        public final int mLine;

        /**
         * Defaults to ADD on the first row.
         */
        public AdditionalButton(int value, String text) {
            this(value, text, Operation.ADD);
        }

        public AdditionalButton(int value, String text, Operation operation) {
            this(value, text, operation, 0);
        }

        public AdditionalButton(int value, String text, Operation operation, int line) {
            mValue = value;
            mText = text;
            mOperation = operation;
            mLine = line;
        }

        /**
         * Integer form used on a wheel value; for example, with value 3, SUBSTRACTION of 5 gives
         * max(0, -2) = 0, and REPLACE of 5 gives 5 whatever the input.
         */
        public int compute(int value) {
            switch (mOperation) {
                case SUBSTRACTION:
                    return Math.max(0, value - mValue);
                case MULTIPLY:
                    return value * mValue;
                case REPLACE:
                    return mValue;
                case ADD:
                default:
                    return value + mValue;
            }
        }

        /**
         * Text form of the same operations on a decimal value; for example, 2.5 with ADD 1 gives
         * "3.5", while REPLACE gives the integer text, such as "5" rather than "5.0".
         */
        public String compute(float value) {
            switch (mOperation) {
                case SUBSTRACTION:
                    return Float.toString(Math.max(0f, value - mValue));
                case MULTIPLY:
                    return Float.toString(value * mValue);
                case REPLACE:
                    return Integer.toString(mValue);
                case ADD:
                default:
                    return Float.toString(value + mValue);
            }
        }
    }

    /**
     * onPositiveClick receives the subclass's getResult() text, and both it and onClearClick
     * receive the checkbox state at the moment of the click; closing without a button still
     * reaches onCancelClick through the base class.
     */
    public interface OnActionDialogSelectedListener extends BaseDialogFragment.OnBaseActionDialogSelectedListener {
        void onPositiveClick(String value, boolean isChecked);

        void onNegativeClick();

        void onClearClick(boolean isChecked);
    }

    /**
     * Settings of one wheel, applied when the view is created.
     */
    private static class PickerSetup {
        /**
         * Any value, min or max setter sets this flag; the displayed-values setter alone does not,
         * so a wheel given only labels stays hidden.
         */
        boolean mUsed = false;
        int mValue = 0;
        int mMin = 0;
        int mMax = 0;
        String[] mDisplayedValues;

        void apply(NumberPicker picker) {
            picker.setVisibility(mUsed ? View.VISIBLE : View.GONE);
            if (!mUsed) {
                return;
            }

            // Cleared before the range changes, so an array sized for an earlier range is never
            // kept against the new one.
            picker.setDisplayedValues(null);
            picker.setMinValue(mMin);
            // A max below min collapses the wheel to a single value; for example, min 5 and max 3
            // give the range 5..5.
            picker.setMaxValue(Math.max(mMin, mMax));
            // Displayed values must match the range one to one, otherwise the numbers are shown
            if (mDisplayedValues != null && mDisplayedValues.length == Math.max(mMin, mMax) - mMin + 1) {
                picker.setDisplayedValues(mDisplayedValues);
            }
            // The start value is clamped into the range; with range 0..10, a value of 12 shows 10
            // and a value of -1 shows 0.
            picker.setValue(Math.min(Math.max(mValue, mMin), Math.max(mMin, mMax)));
            picker.setWrapSelectorWheel(false);
        }
    }

    // Options
    private String[] mTitles;
    /**
     * When true, onCreateView shows the error panel in place of the wheels and setupButtons leaves
     * a single closing button.
     */
    private boolean mIsLoadingError = false;
    /**
     * These three flags are only stored and read back through the accessors below; seconds default
     * to on.
     */
    private boolean mIsMillisec = false;
    private boolean mWithHours = false;
    private boolean mWithSeconds = true;
    /**
     * Stored for subclasses; nothing in this class reads it.
     */
    protected boolean mClearValueAfterCheckboxChecked = false;

    /**
     * One setup per wheel, matched to the picker views in onCreateView.
     */
    private final PickerSetup mPanelFirst = new PickerSetup();
    private final PickerSetup mPanelFirstCompl = new PickerSetup();
    private final PickerSetup mPanelFirstCompl2 = new PickerSetup();
    private final PickerSetup mPanelSecond = new PickerSetup();
    private final PickerSetup mPanelSecondCompl = new PickerSetup();
    private String mPanelFirstScale;
    private String mPanelFirstComplScale;
    private String mPanelSecondScale;
    private String mPanelFirstHeaderInfoMessage;
    private String mPanelFirstInfoMessage;
    private String mPanelSecondInfoMessage;
    /**
     * A null or empty list hides that panel's buttons bar.
     */
    private ArrayList<AdditionalButton> mPanelFirstAdditionalButtons;
    private ArrayList<AdditionalButton> mPanelSecondAdditionalButtons;

    // Views
    protected AppCompatTextView mTitleTextView;
    protected View mPanelFirstLayout;
    protected View mPanelSecondLayout;
    protected View mPanelErrorLayout;
    protected NumberPicker mPanelFirstNumberPicker;
    protected NumberPicker mPanelFirstNumberPickerCompl;
    protected NumberPicker mPanelFirstNumberPickerCompl2;
    protected NumberPicker mPanelSecondNumberPicker;
    protected NumberPicker mPanelSecondNumberPickerCompl;
    protected AppCompatCheckBox mCheckBoxButton;
    protected View mCheckBoxButtonLayout;
    protected AppCompatTextView mPositiveButton;
    protected AppCompatTextView mNegativeButton;
    protected AppCompatTextView mClearButton;

    /**
     * Result of the wheels, returned to the listener by the OK button.
     */
    protected abstract String getResult();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_number_picker, container);

        mTitleTextView = view.findViewById(R.id.title);
        mPanelFirstLayout = view.findViewById(R.id.panel_first_layout);
        mPanelSecondLayout = view.findViewById(R.id.panel_second_layout);
        mPanelErrorLayout = view.findViewById(R.id.panel_error_layout);
        mPanelFirstNumberPicker = view.findViewById(R.id.panel_first_picker);
        mPanelFirstNumberPickerCompl = view.findViewById(R.id.panel_first_picker_compl);
        mPanelFirstNumberPickerCompl2 = view.findViewById(R.id.panel_first_picker_compl2);
        mPanelSecondNumberPicker = view.findViewById(R.id.panel_second_picker);
        mPanelSecondNumberPickerCompl = view.findViewById(R.id.panel_second_picker_compl);
        mCheckBoxButtonLayout = view.findViewById(R.id.check_button_layout);
        mCheckBoxButton = view.findViewById(R.id.check_button);
        mPositiveButton = view.findViewById(R.id.positive_button);
        mNegativeButton = view.findViewById(R.id.negative_button);
        mClearButton = view.findViewById(R.id.clear_button);

        mTitleTextView.setText(getTitle(0));
        mTitleTextView.setVisibility(TextUtils.isEmpty(getTitle(0)) ? View.GONE : View.VISIBLE);

        // Order matters here: the wheels are configured before the quick-value buttons are bound
        // to them.
        if (!mIsLoadingError) {
            mPanelFirst.apply(mPanelFirstNumberPicker);
            mPanelFirstCompl.apply(mPanelFirstNumberPickerCompl);
            mPanelFirstCompl2.apply(mPanelFirstNumberPickerCompl2);
            mPanelSecond.apply(mPanelSecondNumberPicker);
            mPanelSecondCompl.apply(mPanelSecondNumberPickerCompl);

            // The last argument keeps an empty label INVISIBLE rather than GONE when the next
            // wheel of the row is shown; for example, with no first scale but a used complement
            // wheel, the label still holds its space.
            setText(view, R.id.panel_first_scale, mPanelFirstScale, mPanelFirstCompl.mUsed);
            setText(view, R.id.panel_first_compl_scale, mPanelFirstComplScale, mPanelFirstCompl2.mUsed);
            setText(view, R.id.panel_second_scale, mPanelSecondScale, mPanelSecondCompl.mUsed);
            setText(view, R.id.header_info_message, mPanelFirstHeaderInfoMessage, false);
            setText(view, R.id.panel_first_info_message, mPanelFirstInfoMessage, false);
            setText(view, R.id.panel_second_info_message, mPanelSecondInfoMessage, false);

            addAdditionalButtons(inflater, view.findViewById(R.id.panel_first_additional_buttons), mPanelFirstAdditionalButtons, mPanelFirstNumberPicker);
            addAdditionalButtons(inflater, view.findViewById(R.id.panel_second_additional_buttons), mPanelSecondAdditionalButtons, mPanelSecondNumberPicker);

            mPanelFirstLayout.setVisibility(View.VISIBLE);
            // The second panel always starts hidden; only mOnClickNextButton reveals it.
            mPanelSecondLayout.setVisibility(View.GONE);
            mPanelErrorLayout.setVisibility(View.GONE);

            mCheckBoxButton.setText(mCheckboxButtonText);
            // An empty or null checkbox text hides the whole checkbox row.
            mCheckBoxButtonLayout.setVisibility(TextUtils.isEmpty(mCheckboxButtonText) ? View.GONE : View.VISIBLE);
        } else {
            // Nothing can be picked: only the error and a button that closes the dialog are shown
            mListener = null;

            mPanelFirstLayout.setVisibility(View.GONE);
            mPanelSecondLayout.setVisibility(View.GONE);
            mPanelErrorLayout.setVisibility(View.VISIBLE);
            mCheckBoxButtonLayout.setVisibility(View.GONE);
        }

        // Buttons are wired in both branches, after the listener may have been cleared above.
        setupButtons(!mIsLoadingError);

        return view;
    }

    /**
     * Returns null for a missing index; for example, after setTitle("A"), getTitle(1) is null.
     */
    private String getTitle(int index) {
        return (mTitles != null && mTitles.length > index) ? mTitles[index] : null;
    }

    /**
     * The text is read as HTML through CompatUtils.fromHtml. A missing view is ignored; an empty
     * text hides the view, or leaves it INVISIBLE when visibleWhenEmpty is set.
     */
    private static void setText(View root, int id, String text, boolean visibleWhenEmpty) {
        AppCompatTextView textView = root.findViewById(id);
        if (textView != null) {
            textView.setText(text != null ? CompatUtils.fromHtml(text) : null);
            textView.setVisibility(!TextUtils.isEmpty(text) ? View.VISIBLE : (visibleWhenEmpty ? View.INVISIBLE : View.GONE));
        }
    }

    /**
     * One row per button line; the buttons of a row share its width.
     */
    private void addAdditionalButtons(LayoutInflater inflater, LinearLayoutCompat layout, ArrayList<AdditionalButton> buttons, final NumberPicker picker) {
        // Without a bar in the layout, the buttons are silently not shown.
        if (layout == null) {
            return;
        }

        // Drops any children the bar already holds, so only the rows built here remain.
        layout.removeAllViews();

        if (buttons == null || buttons.isEmpty()) {
            layout.setVisibility(View.GONE);
            return;
        }

        ArrayList<LinearLayoutCompat> rows = new ArrayList<>();
        for (final AdditionalButton button : buttons) {
            while (rows.size() <= button.mLine) {
                LinearLayoutCompat row = new LinearLayoutCompat(layout.getContext());
                row.setOrientation(LinearLayoutCompat.HORIZONTAL);
                layout.addView(row, new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                rows.add(row);
            }

            LinearLayoutCompat row = rows.get(button.mLine);
            View buttonView = inflater.inflate(R.layout.dialog_button_additional_view, row, false);
            ((AppCompatTextView) buttonView.findViewById(R.id.text)).setText(button.mText);
            buttonView.setOnClickListener(v -> setAdditionalButtonAction(picker, button));

            // Zero width with weight 1 gives each button of a row an equal share, whatever its
            // text length.
            LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            // The gap goes only before the second and later buttons, so the row's first button
            // stays flush with the left edge.
            if (row.getChildCount() > 0) {
                params.setMargins(getResources().getDimensionPixelSize(R.dimen.keyline_0), 0, 0, 0);
            }
            row.addView(buttonView, params);
        }

        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Applies a quick-value button to its panel's main wheel, kept within the wheel's range.
     */
    protected void setAdditionalButtonAction(NumberPicker picker, AdditionalButton button) {
        // The computed value is clamped back into the wheel's range; on a 0..10 wheel at 8, ADD 5
        // gives 13, which is set as 10.
        int value = button.compute(picker.getValue());
        picker.setValue(Math.min(Math.max(value, picker.getMinValue()), picker.getMaxValue()));
    }

    /**
     * With withButtons false, the negative button stays INVISIBLE so the layout keeps its place,
     * and the positive button, labelled OK, runs the cancel handler.
     */
    protected void setupButtons(boolean withButtons) {
        if (withButtons) {
            mNegativeButton.setVisibility(View.VISIBLE);
            mNegativeButton.setText(getString(R.string.cancel));
            mNegativeButton.setOnClickListener(mOnClickCancelButton);

            mClearButton.setText(getString(R.string.clear));
            // Visibility comes from the builder's withClearButton option; the handler is attached
            // either way.
            mClearButton.setVisibility(mWithClearButton ? View.VISIBLE : View.GONE);
            mClearButton.setOnClickListener(v -> {
                if (getListener() != null) {
                    getListener().onClearClick(mCheckBoxButton.isChecked());
                }
                dismiss();
            });

            // The button's first action depends only on whether any second-panel value, min or max
            // setter was called.
            if (mPanelSecond.mUsed) {
                mPositiveButton.setText(getString(R.string.next));
                mPositiveButton.setOnClickListener(mOnClickNextButton);
            } else {
                mPositiveButton.setText(getString(R.string.ok));
                mPositiveButton.setOnClickListener(mOnClickOkButton);
            }
        } else {
            mNegativeButton.setVisibility(View.INVISIBLE);
            mClearButton.setVisibility(View.GONE);
            mPositiveButton.setText(getString(R.string.ok));
            // In the error state mListener is null, so this handler only dismisses.
            mPositiveButton.setOnClickListener(mOnClickCancelButton);
        }
    }

    /**
     * Initialized with the instance, so setupButtons can attach it; the listener is called before
     * dismiss.
     */
    protected final View.OnClickListener mOnClickCancelButton = v -> {
        if (getListener() != null) {
            getListener().onNegativeClick();
        }
        dismiss();
    };

    /**
     * getResult() reads the wheels before dismiss tears the dialog down.
     */
    protected final View.OnClickListener mOnClickOkButton = v -> {
        if (getListener() != null) {
            getListener().onPositiveClick(getResult(), mCheckBoxButton.isChecked());
        }
        dismiss();
    };

    /**
     * Moves from the first panel to the second one, whose title replaces the first.
     */
    protected final View.OnClickListener mOnClickNextButton = v -> {
        mPanelFirstLayout.setVisibility(View.GONE);
        mPanelSecondLayout.setVisibility(View.VISIBLE);

        // Without a second title, the first panel's title stays on screen.
        String title = getTitle(1);
        if (!TextUtils.isEmpty(title)) {
            mTitleTextView.setText(title);
            mTitleTextView.setVisibility(View.VISIBLE);
        }

        // Rewired so the next press returns the result instead of moving again.
        mPositiveButton.setText(getString(R.string.ok));
        mPositiveButton.setOnClickListener(mOnClickOkButton);
    };

    /**
     * The stored listener must implement OnActionDialogSelectedListener, or this cast throws; the
     * builder only sets that type.
     */
    @Override
    protected OnActionDialogSelectedListener getListener() {
        return (OnActionDialogSelectedListener) mListener;
    }

    /*****************************
     * Setters / getters
     ****************************/
    void setTitle(String... titles) {
        // Index 0 titles the first panel and index 1 the second; extra entries are never shown.
        mTitles = titles;
    }

    /**
     * Read only in onCreateView, so it must be set before the dialog is shown.
     */
    void setLoadingError(boolean loadingError) {
        mIsLoadingError = loadingError;
    }

    boolean isMillisec() {
        return mIsMillisec;
    }

    void setIsMillisec(boolean isMillisec) {
        mIsMillisec = isMillisec;
    }

    boolean withHours() {
        return mWithHours;
    }

    void setWithHours(boolean withHours) {
        mWithHours = withHours;
    }

    boolean withSeconds() {
        return mWithSeconds;
    }

    void setWithSeconds(boolean withSeconds) {
        mWithSeconds = withSeconds;
    }

    void setClearValueAfterCheckboxChecked(boolean clear) {
        mClearValueAfterCheckboxChecked = clear;
    }

    /**
     * Each value, min or max setter also marks its wheel as used.
     */
    void setPanelFirstValue(int value) { mPanelFirst.mUsed = true; mPanelFirst.mValue = value; }
    void setPanelFirstMin(int min) { mPanelFirst.mUsed = true; mPanelFirst.mMin = min; }
    void setPanelFirstMax(int max) { mPanelFirst.mUsed = true; mPanelFirst.mMax = max; }
    /**
     * The array is shown only when its length equals max − min + 1; otherwise the wheel shows
     * plain numbers.
     */
    void setPanelFirstMinDisplayedValues(String[] values) { mPanelFirst.mDisplayedValues = values; }
    void setPanelFirstScale(String scale) { mPanelFirstScale = scale; }

    void setPanelFirstComplValue(int value) { mPanelFirstCompl.mUsed = true; mPanelFirstCompl.mValue = value; }
    void setPanelFirstComplMin(int min) { mPanelFirstCompl.mUsed = true; mPanelFirstCompl.mMin = min; }
    void setPanelFirstComplMax(int max) { mPanelFirstCompl.mUsed = true; mPanelFirstCompl.mMax = max; }
    void setPanelFirstComplMinDisplayedValues(String[] values) { mPanelFirstCompl.mDisplayedValues = values; }
    void setPanelFirstComplScale(String scale) { mPanelFirstComplScale = scale; }

    void setPanelFirstCompl2Value(int value) { mPanelFirstCompl2.mUsed = true; mPanelFirstCompl2.mValue = value; }
    void setPanelFirstCompl2Min(int min) { mPanelFirstCompl2.mUsed = true; mPanelFirstCompl2.mMin = min; }
    void setPanelFirstCompl2Max(int max) { mPanelFirstCompl2.mUsed = true; mPanelFirstCompl2.mMax = max; }
    void setPanelFirstCompl2MinDisplayedValues(String[] values) { mPanelFirstCompl2.mDisplayedValues = values; }

    void setPanelFirstHeaderInfoMessage(String message) { mPanelFirstHeaderInfoMessage = message; }
    void setPanelFirstInfoMessage(String message) { mPanelFirstInfoMessage = message; }
    void setPanelFirstAdditionalButtons(ArrayList<AdditionalButton> buttons) { mPanelFirstAdditionalButtons = buttons; }

    void setPanelSecondValue(int value) { mPanelSecond.mUsed = true; mPanelSecond.mValue = value; }
    void setPanelSecondMin(int min) { mPanelSecond.mUsed = true; mPanelSecond.mMin = min; }
    void setPanelSecondMax(int max) { mPanelSecond.mUsed = true; mPanelSecond.mMax = max; }
    void setPanelSecondMinDisplayedValues(String[] values) { mPanelSecond.mDisplayedValues = values; }
    void setPanelSecondScale(String scale) { mPanelSecondScale = scale; }

    void setPanelSecondComplValue(int value) { mPanelSecondCompl.mUsed = true; mPanelSecondCompl.mValue = value; }
    void setPanelSecondComplMin(int min) { mPanelSecondCompl.mUsed = true; mPanelSecondCompl.mMin = min; }
    void setPanelSecondComplMax(int max) { mPanelSecondCompl.mUsed = true; mPanelSecondCompl.mMax = max; }
    void setPanelSecondComplMinDisplayedValues(String[] values) { mPanelSecondCompl.mDisplayedValues = values; }

    void setPanelSecondInfoMessage(String message) { mPanelSecondInfoMessage = message; }
    void setPanelSecondAdditionalButtons(ArrayList<AdditionalButton> buttons) { mPanelSecondAdditionalButtons = buttons; }

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public abstract static class Builder extends BaseDialogFragment.Builder {

        /**
         * The activity becomes the listener when it implements the interface; a later
         * setOnActionDialogSelectedListener call replaces it.
         */
        public Builder(FragmentActivity activity) {
            super(activity);

            if (activity instanceof OnActionDialogSelectedListener) {
                getDialog().setOnActionDialogSelectedListener((OnActionDialogSelectedListener) activity);
            }
        }

        @Override
        protected BaseNumberPickerDialogFragment getDialog() {
            return (BaseNumberPickerDialogFragment) mDialog;
        }

        @Override
        protected abstract BaseNumberPickerDialogFragment createDialogInstance();

        @Override
        public BaseNumberPickerDialogFragment create() {
            // Safe cast, since createDialogInstance returns this type.
            return (BaseNumberPickerDialogFragment) super.create();
        }

        /**
         * One title per panel: the second one is shown with the second panel.
         */
        public Builder setTitle(String... titles) {
            // For example, setTitle("Distance", "Time") titles the first panel "Distance" and the
            // second one "Time" after Next.
            getDialog().setTitle(titles);
            return this;
        }

        public Builder setOnActionDialogSelectedListener(OnActionDialogSelectedListener listener) {
            getDialog().setOnActionDialogSelectedListener(listener);
            return this;
        }
    }
}
