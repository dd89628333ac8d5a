/*
 * Drives the first step of an activity wizard, where the user picks an activity type, names the
 * activity, sets its date and optional time, duration, distance, energy and steps. Click handlers
 * open dialogs whose callbacks write into the view's fields, and each write is followed by a
 * matching refresh method that updates the shown item. Date, time and the force-to-finish flag
 * together decide whether duration is mandatory, and duration and activity type together drive an
 * energy estimate shown in the energy title. The host activity calls setTraining, setDate and
 * setActivityType, and reads the result back through the getters. Field values survive recreation
 * through SavedState.
 */
package com.nornetia.ui.activity.wizard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.DistanceUnits;
import com.nornetia.model.EnergyUnits;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.WeightUnits;
import com.nornetia.model.activity.ActivityType;
import com.nornetia.model.nutrition.NutrientType;
import com.nornetia.model.training.TrainingPreview;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.dialog.BaseNumberPickerDialogFragment;
import com.nornetia.ui.dialog.DateTimePickerDialogFragment;
import com.nornetia.ui.dialog.DistanceEditTextDialogFragment;
import com.nornetia.ui.dialog.TimeDialogFragment;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.TextInputTextViewWithActionButton;
import com.nornetia.ui.widget.wizard.item.ItemWizardEditTextView;
import com.nornetia.ui.widget.wizard.item.ItemWizardFloatEditTextView;
import com.nornetia.ui.widget.wizard.item.ItemWizardTextView;
import com.nornetia.ui.widget.wizard.step.WizardBaseStepView;
import com.nornetia.ui.wizard.WizardActivity;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.TimeUtils;
import com.nornetia.util.UIUtils;

import java.lang.ref.WeakReference;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class ActivityMainStepView extends WizardBaseStepView {

    /**
     * Callback to the hosting context, which init obtains by casting getContext(), so the activity
     * that inflates this view must implement it.
     */
    public interface OnActivityListener {

        void editActivityTypes();
    }

    /**
     * Parcels the step's values; the Parcel constructor reads fields in exactly the order
     * writeToParcel writes them, so any added field must go at the same position in both.
     */
    private static class SavedState extends CustomSavedState {

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(final Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };
        String mName;
        /**
         * Epoch millis of the chosen date, or -1 when none was chosen.
         */
        long mDateTime;
        boolean mWithTime;
        String mDistance;
        boolean mIsMeters;
        String mDuration;
        String mEnergy;
        String mSteps;
        ActivityType mActivityType;

        SavedState(final Parcelable parcel) {
            super(parcel);
        }

        private SavedState(final Parcel source) {
            super(source);
            mName = source.readString();
            mDateTime = source.readLong();
            // Booleans are written as a single byte, 1 for true and 0 for false.
            mWithTime = source.readByte() == 1;
            mDistance = source.readString();
            mIsMeters = source.readByte() == 1;
            mDuration = source.readString();
            mEnergy = source.readString();
            mSteps = source.readString();
            mActivityType = source.readParcelable(ActivityType.class.getClassLoader());
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(mName);
            dest.writeLong(mDateTime);
            dest.writeByte((byte) (mWithTime ? 1 : 0));
            dest.writeString(mDistance);
            dest.writeByte((byte) (mIsMeters ? 1 : 0));
            dest.writeString(mDuration);
            dest.writeString(mEnergy);
            dest.writeString(mSteps);
            dest.writeParcelable(mActivityType, flags);
        }
    }

    /**
     * Shared by the date, time, distance and duration handlers so that rapid repeated taps do not
     * open several dialogs.
     */
    private final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();

    private OnActivityListener mListener;
    private View mDateTimeLayout;
    private ItemWizardTextView mActivityTextView;
    private ItemWizardEditTextView mNameEditText;
    private TextInputTextViewWithActionButton mDateEditText;
    private TextInputTextViewWithActionButton mTimeEditText;
    private ItemWizardTextView mDurationTextView;
    private ItemWizardTextView mDistanceTextView;
    private ItemWizardFloatEditTextView mEnergyEditText;
    private ItemWizardFloatEditTextView mStepsEditText;

    /**
     * Chosen date; its time-of-day part only counts when mWithTime is true.
     */
    private DateTime mDateTime;
    private ActivityType mActivityType;
    private boolean mWithTime;
    /**
     * Distance as a server-formatted number string; empty or null means no distance, and mIsMeters
     * tells whether it is in meters or in the current distance unit.
     */
    private String mDistance;
    private boolean mIsMeters;
    /**
     * Duration as a string of whole seconds, or null or empty when not set.
     */
    private String mDuration;

    /**
     * Weak references to the open dialogs, kept only so onDetachedFromWindow can dismiss them.
     */
    private WeakReference<AppCompatDialogFragment> mCurrentDialogFragment;
    private WeakReference<DateTimePickerDialogFragment> mCurrentDateTimeDialogFragment;
    /**
     * Recomputed by refreshItemDurationAppearance; read by the validation methods.
     */
    private boolean mIsDurationMandatory;
    private boolean mForceToFinish;

    public ActivityMainStepView(final Context context) {
        super(context);
    }

    public ActivityMainStepView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityMainStepView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.wizard_activity_main_step_view;
    }

    @Override
    protected WizardActivity.WizardAppearanceType getWizardType() {
        return WizardActivity.WizardAppearanceType.VERSION_2;
    }

    /**
     * Binds child views and wires their click handlers, then sets the initial mandatory state of
     * duration; the host context must implement OnActivityListener or the cast throws
     * ClassCastException.
     */
    @Override
    protected void init() {
        super.init();

        mListener = (OnActivityListener) getContext();

        mDateTimeLayout = findViewById(R.id.date_time_layout);
        mActivityTextView = (ItemWizardTextView) findViewById(R.id.activity);
        mNameEditText = (ItemWizardEditTextView) findViewById(R.id.name);
        mDurationTextView = (ItemWizardTextView) findViewById(R.id.duration);
        mDistanceTextView = (ItemWizardTextView) findViewById(R.id.distance);
        mStepsEditText = findViewById(R.id.steps);
        mEnergyEditText = findViewById(R.id.energy);
        mDateEditText = (TextInputTextViewWithActionButton) findViewById(R.id.date);
        mTimeEditText = (TextInputTextViewWithActionButton) findViewById(R.id.time);

        mActivityTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                mListener.editActivityTypes();
            }
        });
        // Limits the typed name to 60 characters.
        mNameEditText.getEditTextView().setFilters(
                new InputFilter[]{new InputFilter.LengthFilter(60)});
        mDurationTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                editDuration();
            }
        });
        mDistanceTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                editDistance();
            }
        });

        // Steps are whole numbers with up to 5 digits, labelled with the current distance unit's
        // steps word.
        mStepsEditText.setScaleValue(DistanceUnits.getCurrentDistanceUnit().getStepsStringValue()
                                             .toLowerCase());
        mStepsEditText.setNbDecimals(0);
        mStepsEditText.setNbDigitsBeforeZero(5);
        mStepsEditText.setNbDigitsAfterZero(mStepsEditText.getNbDecimals());
        mEnergyEditText.setScaleValue(EnergyUnits.getCurrentEnergyUnit().toAbbrString());
        // The energy field takes its number of decimals from the nutrient type matching the
        // current energy unit, with up to 4 digits before the point.
        mEnergyEditText.setNbDecimals((EnergyUnits.getCurrentEnergyUnit() == EnergyUnits.KILOCALORIES ?
                                               NutrientType.KCAL :
                                               NutrientType.KJ).getNbDecimals());
        mEnergyEditText.getEditTextView().setImeOptions(EditorInfo.IME_ACTION_DONE);
        mEnergyEditText.setNbDigitsBeforeZero(4);
        mEnergyEditText.setNbDigitsAfterZero(mEnergyEditText.getNbDecimals());
        mDateEditText.setOnTextInputListener(new TextInputTextViewWithActionButton.OnTextInputListener() {
            @Override
            public void onClickListener() {
                if (mMultiClicksFilter.isClickEnable()) {
                    showDatePickerDialog();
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
                    showTimePickerDialog();
                }
            }

            // The action button clears the time, so the activity keeps only its date; duration's
            // mandatory state is recomputed because a date-only value is checked with a different
            // past test.
            @Override
            public void onActionButtonClickListener() {
                mTimeEditText.setText("");
                mWithTime = false;
                refreshItemDurationAppearance();
            }
        });

        refreshItemDurationAppearance();
    }

    /**
     * Dismisses any open dialog before detaching, so their listeners, which write into this view's
     * fields, do not fire after the view is gone.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (mCurrentDialogFragment != null && mCurrentDialogFragment.get() != null) {
            mCurrentDialogFragment.get().dismissAllowingStateLoss();
            mCurrentDialogFragment.clear();
        }
        if (mCurrentDateTimeDialogFragment != null &&
                    mCurrentDateTimeDialogFragment.get() != null) {
            mCurrentDateTimeDialogFragment.get().dismissAllowingStateLoss();
            mCurrentDateTimeDialogFragment.clear();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void initAfterRestoreState() {

    }

    /**
     * Duration is required when forced to finish or when the date is in the past; otherwise it may
     * be empty. A date and an activity type are always required.
     */
    @Override
    public boolean isValidStep() {
        // A filled-in duration must last at least five minutes (300 seconds)
        return (!mForceToFinish && !mIsDurationMandatory || !TextUtils.isEmpty(mDuration))
                       && mDateTime != null
                       && mActivityType != null
                       && (TextUtils.isEmpty(mDuration) ||
                                   durationToSecs(mDuration) >= 300);
    }

    /**
     * Returns a message only for the too-short duration case, and only when the other conditions
     * of isValidStep hold; every other failure yields null.
     */
    @Override
    public String getValidationErrorMessage() {
        if (mDateTime != null && mActivityType != null && (!mForceToFinish && !mIsDurationMandatory || !TextUtils.isEmpty(mDuration))) {
            if (!TextUtils.isEmpty(mDuration) && durationToSecs(mDuration) < 300) {
                return getContext().getString(R.string.activity_duration_error,
                        "5" + getContext().getString(R.string.metrics_time_abbr_mn));
            }
        }
        return null;
    }

    /**
     * Duration strings hold seconds, so an empty or null duration counts as 0 seconds.
     */
    private int durationToSecs(final String duration) {
        return TextUtils.isEmpty(duration) ? 0 : HelpUtils.toInt(duration);
    }

    /**
     * Returns null when only a date was chosen, so callers send a full date-time only when the
     * user set a time.
     */
    public DateTime getDateTime() {
        return mWithTime ? mDateTime : null;
    }

    public String getDate() {
        return mDateTime != null ? TimeUnits.dateTimeToDateServer(mDateTime) : null;
    }

    public String getDistance() {
        return mDistance;
    }

    /**
     * Returns the unit flag as the string "true" or "false".
     */
    public String isMeters() {
        return Boolean.toString(mIsMeters);
    }

    public String getDuration() {
        return mDuration;
    }

    public String getActivityTypeId() {
        return mActivityType != null ? mActivityType.id : null;
    }

    public String getName() {
        return StringUtils.formatTrainingName(mNameEditText.getValue());
    }

    public String getEnergy() {
        return mEnergyEditText.getValue();
    }

    public String getSteps() {
        return mStepsEditText.getValue();
    }

    /**
     * Opens the distance dialog seeded with the current value and unit; clearing sets mDistance to
     * empty, confirming stores the value formatted for the server.
     */
    private void editDistance() {
        if (mMultiClicksFilter.isClickEnable()) {
            DistanceEditTextDialogFragment.Builder builder = new DistanceEditTextDialogFragment.Builder(
                    (FragmentActivity) getContext());

            mCurrentDialogFragment = new WeakReference<>(builder.setTitle(getContext().getString(R.string.distance))
                                                                 .setup(mDistance, mIsMeters, true)
                                                                 .setOnActionDialogSelectedListener(new DistanceEditTextDialogFragment.OnActionDialogSelectedListener() {
                                                                     @Override
                                                                     public void onClearClick() {
                                                                         mDistance = "";
                                                                         refreshItemDistanceValue();
                                                                     }

                                                                     @Override
                                                                     public void onNegativeClick() {
                                                                     }

                                                                     @Override
                                                                     public void onPositiveClick(final String value, final boolean isMeters) {
                                                                         // A value equal to the current one is ignored to
                                                                         // avoid a needless refresh. A changed unit also
                                                                         // counts as a change.
                                                                         if (TextUtils.isEmpty(mDistance) || !mDistance.equals(value) || mIsMeters != isMeters) {
                                                                             mIsMeters = isMeters;
                                                                             mDistance = StringUtils.formatStringFloatToServer(value);
                                                                             refreshItemDistanceValue();
                                                                         }
                                                                     }

                                                                     @Override
                                                                     public void onCancelClick() {

                                                                     }
                                                                 })
                                                                 .create());
        }
    }

    /**
     * Shows the distance followed by "m" when entered in meters, or by the current distance unit's
     * abbreviation otherwise; a null value clears the item.
     */
    private void refreshItemDistanceValue() {
        mDistanceTextView.setValue(!TextUtils.isEmpty(mDistance) ?
                                           DistanceUnits.toString(mDistance, false) + " " +
                                                   (mIsMeters ?
                                                            getContext().getString(R.string.metrics_distance_abbr_m) :
                                                            DistanceUnits.getCurrentDistanceUnit()
                                                                         .toAbbrString()) :
                                           null);
    }

    /**
     * Estimates calories as MET × 3.5 × body weight in kg / 200 per minute, times the duration
     * rounded to whole minutes. With no weight on record 70 kg is used, and with no activity type
     * or a zero MET a MET of 5 is used. Example: MET 5, 70 kg, 1800 s gives 5 × 3.5 × 70 / 200 =
     * 6.125 per minute × 30 = 183.75 kcal. Durations under 30 s round to 0 minutes.
     */
    private void refreshEnergyValue() {
        float kg = WeightUnits.toKg(MyApplication.getInstance().getDataHolder().getUserBodyWeight(), false);
        if (kg == 0f) {
            kg = 70f;
        }
        float kcal = ((mActivityType != null && mActivityType.met != 0f ?
                               mActivityType.met :
                               5) * 3.5f
                              * kg / 200) * Math.round(durationToSecs(mDuration)
                                                               / 60f);
        // The estimate is converted to kilojoules when that is the current energy unit.
        if (EnergyUnits.getCurrentEnergyUnit() == EnergyUnits.KILOJOULES) {
            kcal = EnergyUnits.kcalToKj(kcal);
        }
        // A zero estimate leaves the title as the bare label, so no "(0)" is shown.
        mEnergyEditText.setTitle(getContext().getString(R.string.energy)
                                         + (kcal == 0 ?
                                                    "" :
                                                    " (" + EnergyUnits.toString(kcal, true) + ")"));
    }

    /**
     * Opens the duration dialog seeded with the current seconds; clearing sets mDuration to null,
     * and confirming stores a value only when it differs from the current one.
     */
    private void editDuration() {
        if (mMultiClicksFilter.isClickEnable()) {
            TimeDialogFragment.Builder builder = new TimeDialogFragment.Builder((FragmentActivity) getContext());

            mCurrentDialogFragment = new WeakReference<>(builder.setTitle(getContext().getString(R.string.duration))
                                                                 .setup(mDuration, false, true, null, null, false)
                                                                 .setOnActionDialogSelectedListener(new BaseNumberPickerDialogFragment.OnActionDialogSelectedListener() {
                                                                     @Override
                                                                     public void onClearClick(final boolean confirmed) {
                                                                         mDuration = null;
                                                                         refreshItemDurationValue();
                                                                     }

                                                                     @Override
                                                                     public void onNegativeClick() {
                                                                     }

                                                                     @Override
                                                                     public void onPositiveClick(final String value, final boolean confirmed) {
                                                                         if (TextUtils.isEmpty(mDuration) || !mDuration.equals(value)) {
                                                                             mDuration = value;
                                                                             refreshItemDurationValue();
                                                                         }
                                                                     }

                                                                     @Override
                                                                     public void onCancelClick() {

                                                                     }
                                                                 })
                                                                 .create());
        }
    }

    /**
     * After showing the duration as HH:MM:SS, the mandatory state and the energy estimate are
     * recomputed, since both depend on the duration.
     */
    private void refreshItemDurationValue() {
        mDurationTextView.setValue(
                !TextUtils.isEmpty(mDuration) ? TimeUnits.secondsToHHMMSS(HelpUtils.toLong(mDuration)) : null);
        refreshItemDurationAppearance();
        refreshEnergyValue();
    }

    /**
     * Duration is mandatory only when a date is set and either the step is forced to finish or
     * that date is in the past. With a time the full date-time is checked against now through
     * isPastFromNow, and without one only the date through isPast.
     */
    private void refreshItemDurationAppearance() {
        mIsDurationMandatory = mDateTime != null
                && (mForceToFinish || (mWithTime ? TimeUnits.isPastFromNow(mDateTime) : TimeUnits.isPast(mDateTime)));

        mDurationTextView.setHint(getContext().getString(!mIsDurationMandatory ? R.string.optional : R.string.field_to_fill));
        mDurationTextView.setMandatory(mIsDurationMandatory);
    }

    /**
     * A new type clears distance, unit and steps, because the new type may not track them;
     * activityType must be non-null, since refreshItemActivityTypeValue reads its fields.
     */
    public void setActivityType(final ActivityType activityType) {
        mActivityType = activityType;
        mDistance = "";
        mIsMeters = false;
        mStepsEditText.setValue("");
        refreshItemDistanceValue();
        refreshItemActivityTypeValue();
    }

    /**
     * Shows the type name, shows the distance and steps items only when the type tracks them, then
     * recomputes energy with the type's MET.
     */
    private void refreshItemActivityTypeValue() {
        mActivityTextView.setValue(mActivityType.name);
        mDistanceTextView.setVisibility(mActivityType.distance ? View.VISIBLE : View.GONE);
        mStepsEditText.setVisibility(mActivityType.steps ? View.VISIBLE : View.GONE);

        refreshEnergyValue();
    }

    /**
     * With a training, the step edits that training: the date/time block is hidden and every field
     * is filled from it. Without one, only the mandatory state is refreshed, so that forceToFinish
     * takes effect.
     */
    public void setTraining(final TrainingPreview trainingPreview, boolean forceToFinish) {
        mForceToFinish = forceToFinish;
        if (trainingPreview != null) {
            mDateTimeLayout.setVisibility(View.GONE);
            mDateTime = trainingPreview.getDateTime();
            // The type is set before refreshItemDurationValue so that its energy estimate uses
            // this type's MET.
            mActivityType = trainingPreview.activityType;
            // A name equal to the activity type's name is shown as empty, so that only a custom
            // name appears in the field.
            mNameEditText.setValue(trainingPreview.activityType.name.equals(trainingPreview.name) ?
                                           "" :
                                           trainingPreview.name);
            mDuration = trainingPreview.duration;
            refreshItemDurationValue();
            mEnergyEditText.setValue(trainingPreview.energy);
            mDistance = trainingPreview.distance;
            mIsMeters = HelpUtils.toBoolean(trainingPreview.isMeters);
            refreshItemDistanceValue();
            mStepsEditText.setValue(trainingPreview.nbSteps);
            refreshItemActivityTypeValue();
            mNameEditText.setFocus();
            UIUtils.hideKeyboard(mEnergyEditText, (Activity) getContext());
        } else {
            refreshItemDurationAppearance();
        }
    }

    /**
     * Sets a date-only value and clamps it to the range from 15 days before today to 180 days
     * after. Example: a date 20 days ago gives nbDays = -20 and is moved forward 5 days to 15 days
     * ago; one 200 days ahead is moved back 20 days to 180 days ahead. Empty input leaves the date
     * unchanged.
     */
    public void setDate(final String date) {
        if (!TextUtils.isEmpty(date)) {
            mDateTime = new DateTime(
                    TimeUnits.dateServerToDateTime(date, true));
            mWithTime = false;
            int nbDays = Days.daysBetween(new DateTime().withTimeAtStartOfDay(),
                                          mDateTime.withTimeAtStartOfDay()).getDays();
            if (nbDays < 0 && Math.abs(nbDays) > 15) {
                mDateTime = mDateTime.plusDays(Math.abs(nbDays) - 15);
            } else if (nbDays > 180) {
                mDateTime = mDateTime.minusDays(nbDays - 180);
            }
            refreshItemDateValue();
        }
    }

    private void setDateTime(final DateTime dateTime, final boolean withTime) {
        mDateTime = dateTime;
        mWithTime = withTime;
        refreshItemDateValue();
    }

    /**
     * Writes the date text, the time text only when a time was set, then recomputes the mandatory
     * state, which depends on both.
     */
    private void refreshItemDateValue() {
        mDateEditText.setText(TimeUnits.dateTimeToString(mDateTime, true, true, true, false, false, true, false, true));
        mTimeEditText.setText(mWithTime ? TimeUnits.dateTimeToHHMM(mDateTime, true) : "");
        refreshItemDurationAppearance();
    }

    /**
     * The picked date replaces year, month and day while keeping the previous time-of-day with
     * seconds and millis zeroed; withTime becomes false, so any previously chosen time is dropped
     * from the result.
     */
    private void showDatePickerDialog() {
        mCurrentDateTimeDialogFragment = new WeakReference<>(new DateTimePickerDialogFragment());
        mCurrentDateTimeDialogFragment.get()
                .setOnDateTimeSelectedListener(new DateTimePickerDialogFragment.OnDateTimeSelectedListener() {

                    @Override
                    public void onDateTimeSet(final int year,
                            final int month,
                            final int dayOfMonth,
                            final int hourOfDay,
                            final int minute) {
                        DateTime dateTime = mDateTime != null ?
                                (DateTime) mDateTime :
                                DateTime.now();
                        dateTime = dateTime.secondOfMinute().setCopy(0).millisOfSecond().setCopy(0)
                                           .year().setCopy(year)
                                           .monthOfYear().setCopy(month)
                                           .dayOfMonth().setCopy(dayOfMonth);
                        setDateTime(dateTime, false);
                        refreshItemDurationAppearance();
                    }

                    @Override
                    public void onCancelled() {
                    }
                });

        // 1: date picker
        setupDateTimePicker(1, mDateTime != null ? mDateTime : DateTime.now());
    }

    /**
     * The picked hour and minute are applied to the current date, or to now when no date is set,
     * and withTime becomes true.
     */
    private void showTimePickerDialog() {
        mCurrentDateTimeDialogFragment = new WeakReference<>(new DateTimePickerDialogFragment());
        mCurrentDateTimeDialogFragment.get()
                .setOnDateTimeSelectedListener(new DateTimePickerDialogFragment.OnDateTimeSelectedListener() {

                    @Override
                    public void onDateTimeSet(final int year,
                            final int month,
                            final int dayOfMonth,
                            final int hourOfDay,
                            final int minute) {
                        DateTime dateTime = mDateTime != null ?
                                (DateTime) mDateTime :
                                DateTime.now();
                        dateTime = TimeUtils.applyPatchToSetHourOfDay(dateTime.secondOfMinute().setCopy(0)
                                                                              .millisOfSecond().setCopy(0),
                                hourOfDay);
                        dateTime = dateTime.minuteOfHour().setCopy(minute);
                        setDateTime(dateTime, true);
                    }

                    @Override
                    public void onCancelled() {
                    }
                });

        // 2: time picker
        setupDateTimePicker(2, mDateTime != null ? mDateTime : DateTime.now());
    }

    /**
     * Passes the options built by TimeUtils for the given picker type and starting date to the
     * dialog under the "date_time_options" key, then shows it untitled; commitAllowingStateLoss
     * avoids an exception if the activity state was already saved.
     */
    private void setupDateTimePicker(final int typePicker, final DateTime dateTime) {
        if (mCurrentDateTimeDialogFragment != null && mCurrentDateTimeDialogFragment.get() != null) {
            Pair dateTimeAndOptions = TimeUtils.getDateTimePickerOptionsForActivity(
                    typePicker, dateTime);
            Bundle bundle = new Bundle();
            bundle.putParcelable("date_time_options",
                    (Parcelable) dateTimeAndOptions.second);
            mCurrentDateTimeDialogFragment.get().setArguments(bundle);
            mCurrentDateTimeDialogFragment.get().setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            FragmentManager fm = ((BaseActivity) getContext()).getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(mCurrentDateTimeDialogFragment.get(), null);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected Parcelable onSaveState(final Parcelable parcelable) {
        final SavedState state = new SavedState(parcelable);

        state.mName = mNameEditText.getValue();
        state.mDateTime = mDateTime != null ?
                mDateTime.getMillis() :
                -1;
        state.mWithTime = mWithTime;
        state.mDistance = mDistance;
        state.mIsMeters = mIsMeters;
        state.mDuration = mDuration;
        state.mEnergy = mEnergyEditText.getValue();
        state.mSteps = mStepsEditText.getValue();
        state.mActivityType = mActivityType;

        return state;
    }

    @Override
    protected void onRestoreState(final CustomSavedState savedState) {
        final SavedState state = (SavedState) savedState;

        mNameEditText.setValue(state.mName);
        mDateTime = state.mDateTime != -1 ?
                new DateTime(state.mDateTime) :
                null;
        mWithTime = state.mWithTime;
        refreshItemDateValue();
        mDistance = state.mDistance;
        mIsMeters = state.mIsMeters;
        refreshItemDistanceValue();
        mDuration = state.mDuration;
        refreshItemDurationValue();
        mEnergyEditText.setValue(state.mEnergy);
        mStepsEditText.setValue(state.mSteps);
        mActivityType = state.mActivityType;
        if (mActivityType != null) {
            refreshItemActivityTypeValue();
        }
    }
}
