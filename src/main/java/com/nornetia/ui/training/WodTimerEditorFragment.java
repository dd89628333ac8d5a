/*
 * Edits the timer settings of one training part on a working copy, so the original can be compared
 * against it and the edit can be dropped or posted. The arguments built by createBundle carry the
 * part id and a marshalled timer, and onViewCreated turns these into an initial timer and a copy
 * of it. Each setting button opens a number or time picker whose positive callback writes into the
 * copy, then refreshes that button's subtitle and the footer. A timer-type change comes back as an
 * EditWodTimerTypeEvent on the EventBus, which is registered only between onAttach and onDetach.
 * save posts an EditWodTimerEvent with the part id and the copy, then exits.
 */
package com.nornetia.ui.training;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.training.TrainingPartTimer;
import com.nornetia.model.training.WodTimerType;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.ui.dialog.BaseNumberPickerDialogFragment;
import com.nornetia.ui.dialog.NumberPickerDialogFragment;
import com.nornetia.ui.dialog.TimeDialogFragment;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.ButtonSettingGoal;
import com.nornetia.ui.widget.button.BottomBarButtonsView;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.UIUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WodTimerEditorFragment extends BaseFragment {
    public static final String NAME = "WodTimerEditorFragment";
    public static final String TAG = LogUtils.makeLogTag(WodTimerEditorFragment.class);
    /**
     * Key for the marshalled TrainingPartTimer bytes; it may be absent, and onViewCreated then
     * starts from a new default timer.
     */
    public static final String BUNDLE_KEY_WOD_TIMER = "wod_timer";
    /**
     * Key for the training part id; save and the type editor launch both read it back from the
     * arguments.
     */
    public static final String BUNDLE_KEY_TRAINING_PART_ID = "training_part_id";
    public static final String BUNDLE_KEY_IS_EDIT_MODE = "is_edit_mode";

    /**
     * The timer goes in as a marshalled byte array, not as a Parcelable. A null timer leaves the
     * key out, and onViewCreated checks for that key with containsKey rather than null-checking
     * the bytes.
     */
    public static Bundle createBundle(@NonNull String idTrainingPart, TrainingPartTimer trainingPartTimer, boolean isEditMode) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_TRAINING_PART_ID, idTrainingPart);
        if (trainingPartTimer != null) {
            bundle.putByteArray(BUNDLE_KEY_WOD_TIMER, ParcelableUtils.marshall(trainingPartTimer));
        }
        bundle.putBoolean(BUNDLE_KEY_IS_EDIT_MODE, isEditMode);
        return bundle;
    }

    /**
     * The bundle should come from createBundle, because onViewCreated and save read its keys
     * without checking that the arguments exist.
     */
    public static WodTimerEditorFragment newInstance(Bundle bundle) {
        WodTimerEditorFragment fragment = new WodTimerEditorFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * View fields are bound in onCreateView, so they can only be used from onViewCreated on.
     */
    View mHeaderView;
    AppCompatTextView mTitleTextView;
    AppCompatTextView mSubTitleTextView;
    ButtonSettingGoal mRoundsButton;
    ButtonSettingGoal mWorkDurationButton;
    ButtonSettingGoal mRestDurationButton;
    ButtonSettingGoal mEveryDurationButton;
    ButtonSettingGoal mTimeCapDurationButton;
    BottomBarButtonsView mBottomBarButtonsView;

    /**
     * One filter is shared by the header and all five setting buttons, so each click goes through
     * the same isClickEnable gate before a dialog or activity opens.
     */
    private final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();

    /**
     * Working copy that every dialog callback and the type event change; save posts this object.
     */
    private TrainingPartTimer mTrainingPartTimer;
    /**
     * Timer as it arrived in the arguments. It is never changed, so isEquals can tell whether the
     * user has edited anything.
     */
    private TrainingPartTimer mInitialTrainingPartTimer;

    /**
     * Extra shortcut buttons for the pickers, one list per timer type. Each pairs a value in
     * seconds with a label built from the localized unit, for example 120 with "+2" plus the
     * minute abbreviation.
     */
    private final ArrayList<BaseNumberPickerDialogFragment.AdditionalButton> mAdditionalTabataWorkTimeDialogButtons = new ArrayList<>();
    private final ArrayList<BaseNumberPickerDialogFragment.AdditionalButton> mAdditionalEmomTimeDialogButtons = new ArrayList<>();
    private final ArrayList<BaseNumberPickerDialogFragment.AdditionalButton> mAdditionalForTimeTimeDialogButtons = new ArrayList<>();
    private final ArrayList<BaseNumberPickerDialogFragment.AdditionalButton> mAdditionalAmrapTimeDialogButtons = new ArrayList<>();

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_wod_timer_editor;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout comes from getLayoutResource via the base class, so the ids looked up below
        // must exist in fragment_wod_timer_editor.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mHeaderView = view.findViewById(R.id.header);
        mTitleTextView = (AppCompatTextView) view.findViewById(R.id.title);
        mSubTitleTextView = (AppCompatTextView) view.findViewById(R.id.subtitle);
        mTimeCapDurationButton = (ButtonSettingGoal) view.findViewById(R.id.timecap);
        mWorkDurationButton = (ButtonSettingGoal) view.findViewById(R.id.duration);
        mRestDurationButton = (ButtonSettingGoal) view.findViewById(R.id.rest_duration);
        mEveryDurationButton = (ButtonSettingGoal) view.findViewById(R.id.every_duration);
        mRoundsButton = (ButtonSettingGoal) view.findViewById(R.id.rounds);
        mBottomBarButtonsView = (BottomBarButtonsView) view.findViewById(R.id.bottom_bar_buttons);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Unit abbreviations are localized strings, so the button labels can only be built once
        // the fragment has a context.
        final String minuteUnit = getString(R.string.metrics_time_abbr_mn);
        final String secondUnit = getString(R.string.metrics_time_abbr_s);
        mAdditionalTabataWorkTimeDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(30, "+30" + secondUnit));
        mAdditionalTabataWorkTimeDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(45, "+45" + secondUnit));
        mAdditionalTabataWorkTimeDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(60, "+1" + minuteUnit));
        mAdditionalTabataWorkTimeDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(120, "+2" + minuteUnit));
        mAdditionalEmomTimeDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(60, "+1" + minuteUnit));
        mAdditionalEmomTimeDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(120, "+2" + minuteUnit));
        mAdditionalEmomTimeDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(180, "+3" + minuteUnit));
        mAdditionalEmomTimeDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(240, "+4" + minuteUnit));
        mAdditionalForTimeTimeDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(60, "+1" + minuteUnit));
        mAdditionalForTimeTimeDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(120, "+2" + minuteUnit));
        mAdditionalForTimeTimeDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(300, "+5" + minuteUnit));
        mAdditionalForTimeTimeDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(600, "+10" + minuteUnit));
        mAdditionalAmrapTimeDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(60, "+1" + minuteUnit));
        mAdditionalAmrapTimeDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(120, "+2" + minuteUnit));
        mAdditionalAmrapTimeDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(300, "+5" + minuteUnit));
        mAdditionalAmrapTimeDialogButtons.add(new BaseNumberPickerDialogFragment.AdditionalButton(600, "+10" + minuteUnit));

        // A missing timer key still produces a usable default timer, but a missing arguments
        // bundle is not handled here.
        final Bundle bundle = getArguments();

        if (bundle.containsKey(BUNDLE_KEY_WOD_TIMER)) {
            //noinspection ConstantConditions
            mInitialTrainingPartTimer = ParcelableUtils.unmarshall(bundle.getByteArray(BUNDLE_KEY_WOD_TIMER), TrainingPartTimer.CREATOR);
        } else {
            mInitialTrainingPartTimer = new TrainingPartTimer();
        }

        // The copy constructor keeps the initial timer apart from edits. Without it, both fields
        // would point to one object and isEquals would always return true.
        mTrainingPartTimer = new TrainingPartTimer(mInitialTrainingPartTimer);

        // A timer with no type can't show any settings, so the type editor opens at once. Its
        // answer arrives later through onEvent.
        if (mTrainingPartTimer.getType() == WodTimerType.NOTHING) {
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.WOD_TIMER_TYPE_EDITOR,
                    WodTimerTypeEditorFragment.createBundle(bundle.getString(BUNDLE_KEY_TRAINING_PART_ID), mTrainingPartTimer.getType().getValue()),
                    getString(R.string.training), getString(R.string.timer_type)));
        }

        // All five setting buttons get the same styling: a bold title and a 13-size subtitle.
        mTimeCapDurationButton.setSubTitleTextSize(13);
        mTimeCapDurationButton.setTitleTextBold();
        mWorkDurationButton.setSubTitleTextSize(13);
        mWorkDurationButton.setTitleTextBold();
        mRestDurationButton.setSubTitleTextSize(13);
        mRestDurationButton.setTitleTextBold();
        mEveryDurationButton.setSubTitleTextSize(13);
        mEveryDurationButton.setTitleTextBold();
        mRoundsButton.setSubTitleTextSize(13);
        mRoundsButton.setTitleTextBold();

        // Visibility runs first so that only the fields for the current type show.
        // refreshTimerType calls it again, but the subtitle refreshes below do not depend on it.
        refreshTimerParamsFieldsVisibility();
        refreshTimerType();
        refreshRounds();
        refreshEveryDuration();
        refreshRestDuration();
        refreshWorkDuration();
        refreshTimeCapDuration();

        // The header reopens the type editor with the current type value, so that editor can start
        // from what is selected now.
        mHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMultiClicksFilter.isClickEnable()) {
                    UIUtils.startActivityFade(WodTimerEditorFragment.this, GenericActivity.newInstance(GenericActivity.GenericType.WOD_TIMER_TYPE_EDITOR,
                            WodTimerTypeEditorFragment.createBundle(bundle.getString(BUNDLE_KEY_TRAINING_PART_ID), mTrainingPartTimer.getType().getValue()), getString(R.string.training), getString(R.string.timer_type)));
                }
            }
        });

        mRoundsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMultiClicksFilter.isClickEnable()) {
                    final NumberPickerDialogFragment.Builder builder = new NumberPickerDialogFragment.Builder(getActivity());
                    // The lower bound is 1 for EMOM and TABATA and 0 for every other type, so only
                    // those two can't go below one round. The upper bound is 99 for all types.
                    mCurrentDialogFragment = new WeakReference<>(builder
                            .setTitle(getString(R.string.rounds_count))
                            .setup(mTrainingPartTimer.rounds, Integer.toString((mTrainingPartTimer.getType() == WodTimerType.EMOM || mTrainingPartTimer.getType() == WodTimerType.TABATA ? 1 : 0)), Integer.toString(99),
                                    null, null, null, false, null)
                            .setOnActionDialogSelectedListener(new BaseNumberPickerDialogFragment.OnActionDialogSelectedListener() {
                                @Override
                                public void onPositiveClick(String value, boolean clearVisible) {
                                    // When clearVisible is set, the value is ignored and null is
                                    // parsed instead. The result is stored as Integer.toString, so
                                    // rounds always holds a plain number after a positive click.
                                    final int newInt = HelpUtils.toInt((clearVisible ? null : value));
                                    final int oldInt = HelpUtils.toInt(mTrainingPartTimer.rounds);
                                    // Comparing parsed numbers, not strings, skips the refresh
                                    // when only the formatting of the number changed.
                                    if (newInt != oldInt) {
                                        mTrainingPartTimer.rounds = Integer.toString(newInt);
                                        refreshRounds();
                                        refreshPersistentFooter();
                                    }
                                }

                                @Override
                                public void onNegativeClick() {

                                }

                                @Override
                                public void onCancelClick() {

                                }

                                // Clearing stores an empty string rather than a number.
                                // refreshRounds shows the no-rounds-limit text for any count that
                                // is not above zero.
                                @Override
                                public void onClearClick(boolean fromSwitch) {
                                    mTrainingPartTimer.rounds = "";
                                    refreshRounds();
                                    refreshPersistentFooter();
                                }
                            })
                            .create());
                }
            }
        });

        mWorkDurationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMultiClicksFilter.isClickEnable()) {
                    // One button serves two fields: TABATA edits work and uses the Tabata
                    // shortcuts, while any other type edits duration and uses the AMRAP shortcuts.
                    // Only TABATA and AMRAP make this button visible.
                    final AppCompatDialogFragment dialogFragment = new TimeDialogFragment.Builder(getActivity())
                            .setTitle(getString(R.string.work_timer))
                            .setup((mTrainingPartTimer.getType() == WodTimerType.TABATA ? mTrainingPartTimer.work : mTrainingPartTimer.duration), false, false, (mTrainingPartTimer.getType() == WodTimerType.TABATA ? mAdditionalTabataWorkTimeDialogButtons : mAdditionalAmrapTimeDialogButtons), null, false, null, false)
                            .setOnActionDialogSelectedListener(new BaseNumberPickerDialogFragment.OnActionDialogSelectedListener() {
                                @Override
                                public void onPositiveClick(String value, boolean clearVisible) {
                                    // The value is parsed only for the change check, and the raw
                                    // picker string is stored. This is unlike rounds and time cap,
                                    // which store the normalized integer.
                                    final int newInt = HelpUtils.toInt(value);
                                    final int oldInt = HelpUtils.toInt(mTrainingPartTimer.getType() == WodTimerType.TABATA ? mTrainingPartTimer.work : mTrainingPartTimer.duration);
                                    if (oldInt != newInt) {
                                        // The type is read again at click time, not taken from
                                        // when the dialog was built. A type change while the
                                        // dialog is open therefore sends the value to the field of
                                        // the new type.
                                        if (mTrainingPartTimer.getType() == WodTimerType.TABATA) {
                                            mTrainingPartTimer.work = value;
                                        } else {
                                            mTrainingPartTimer.duration = value;
                                        }
                                        refreshWorkDuration();
                                        refreshPersistentFooter();
                                    }
                                }

                                @Override
                                public void onNegativeClick() {

                                }

                                @Override
                                public void onCancelClick() {

                                }

                                @Override
                                public void onClearClick(boolean fromSwitch) {

                                }
                            })
                            .create();
                    mCurrentDialogFragment = new WeakReference<>(dialogFragment);
                }
            }
        });

        mRestDurationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMultiClicksFilter.isClickEnable()) {
                    final TimeDialogFragment.Builder builder = new TimeDialogFragment.Builder(getActivity());
                    // Rest uses no shortcut buttons and has no clear option. Its button is visible
                    // only for TABATA.
                    mCurrentDialogFragment = new WeakReference<>(builder
                            .setTitle(getString(R.string.rest_timer))
                            .setup(mTrainingPartTimer.rest, false, false, null, null, false, null, false)
                            .setOnActionDialogSelectedListener(new BaseNumberPickerDialogFragment.OnActionDialogSelectedListener() {
                                @Override
                                public void onPositiveClick(String value, boolean clearVisible) {
                                    final int newInt = HelpUtils.toInt(value);
                                    final int oldInt = HelpUtils.toInt(mTrainingPartTimer.rest);
                                    if (newInt != oldInt) {
                                        mTrainingPartTimer.rest = value;
                                        refreshRestDuration();
                                        refreshPersistentFooter();
                                    }
                                }

                                @Override
                                public void onNegativeClick() {

                                }

                                @Override
                                public void onCancelClick() {

                                }

                                @Override
                                public void onClearClick(boolean fromSwitch) {

                                }
                            })
                            .create());
                }
            }
        });

        mTimeCapDurationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMultiClicksFilter.isClickEnable()) {
                    final TimeDialogFragment.Builder builder = new TimeDialogFragment.Builder(getActivity());
                    // The current cap is passed as a long. The no-time-limit label and the final
                    // true enable a clear switch, and turning that switch on makes the positive
                    // callback treat the value as null.
                    mCurrentDialogFragment = new WeakReference<>(builder
                            .setTitle(getString(R.string.timecap_timer))
                            .setup(HelpUtils.toLong(mTrainingPartTimer.timeCap), false, false, mAdditionalForTimeTimeDialogButtons, null, false, getString(R.string.no_time_limit), true)
                            .setOnActionDialogSelectedListener(new BaseNumberPickerDialogFragment.OnActionDialogSelectedListener() {
                                @Override
                                public void onPositiveClick(String value, boolean clearVisible) {
                                    // Example: clearVisible set, with a stored cap of "600". The
                                    // null value parses to a different number than 600, so a new
                                    // number is stored, and refreshTimeCapDuration shows the
                                    // no-time-limit text when that number is not above zero.
                                    final int newInt = HelpUtils.toInt((clearVisible ? null : value));
                                    final int oldInt = HelpUtils.toInt(mTrainingPartTimer.timeCap);
                                    if (newInt != oldInt) {
                                        mTrainingPartTimer.timeCap = Integer.toString(newInt);
                                        refreshTimeCapDuration();
                                        refreshPersistentFooter();
                                    }
                                }

                                @Override
                                public void onNegativeClick() {

                                }

                                @Override
                                public void onCancelClick() {

                                }

                                @Override
                                public void onClearClick(boolean fromSwitch) {

                                }
                            })
                            .create());
                }
            }
        });

        mEveryDurationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMultiClicksFilter.isClickEnable()) {
                    final TimeDialogFragment.Builder builder = new TimeDialogFragment.Builder(getActivity());
                    // The every interval uses the EMOM shortcuts of 1 to 4 minutes. Its button is
                    // visible only for EMOM.
                    mCurrentDialogFragment = new WeakReference<>(builder
                            .setTitle(getString(R.string.every_time))
                            .setup(mTrainingPartTimer.every, false, false, mAdditionalEmomTimeDialogButtons, null, false, null, false)
                            .setOnActionDialogSelectedListener(new BaseNumberPickerDialogFragment.OnActionDialogSelectedListener() {
                                @Override
                                public void onPositiveClick(String value, boolean clearVisible) {
                                    final int newInt = HelpUtils.toInt(value);
                                    final int oldInt = HelpUtils.toInt(mTrainingPartTimer.every);
                                    if (newInt != oldInt) {
                                        mTrainingPartTimer.every = value;
                                        refreshEveryDuration();
                                        refreshPersistentFooter();
                                    }
                                }

                                @Override
                                public void onNegativeClick() {

                                }

                                @Override
                                public void onCancelClick() {

                                }

                                @Override
                                public void onClearClick(boolean fromSwitch) {

                                }
                            })
                            .create());
                }
            }
        });

        // The first footer refresh normally finds the copy equal to the original, so it shows
        // Cancel until an edit is made.
        refreshPersistentFooter();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration here and unregistration in onDetach bracket the whole attachment. This lets
        // onEvent receive a type chosen in the type editor even while this fragment's view is
        // behind that activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    private void refreshTimerType() {
        // Title and subtitle come from the type's toString and getDescription. The visibility
        // refresh is done here so that each type change also updates which fields appear.
        mTitleTextView.setText(mTrainingPartTimer.getType().toString());
        mSubTitleTextView.setText(mTrainingPartTimer.getType().getDescription());
        refreshTimerParamsFieldsVisibility();
        // FOR_TIME uses a different title on the rounds button; every other type keeps the
        // rounds-count title.
        mRoundsButton.setTitle(getString(mTrainingPartTimer.getType() == WodTimerType.FOR_TIME ? R.string.stop_automatically_timer_after : R.string.rounds_count));
    }

    private void refreshRounds() {
        // Example: rounds "3" gives the subtitle "3 " plus the lowercased plural for 3. Rounds "0"
        // gives the no-rounds-limit text.
        final int rounds = HelpUtils.toInt(mTrainingPartTimer.rounds);
        mRoundsButton.setSubTitle(rounds > 0 ? mTrainingPartTimer.rounds + " " + getResources().getQuantityString(R.plurals.nb_rounds, rounds).toLowerCase() : getString(R.string.no_rounds_limit));
    }

    /**
     * The same field is chosen here as in the work dialog, so the subtitle always shows the value
     * that dialog edits, formatted from seconds.
     */
    private void refreshWorkDuration() {
        mWorkDurationButton.setSubTitle(TimeUnits.secondsToHHMMSSWithFullUnits(HelpUtils.toInt(mTrainingPartTimer.getType() == WodTimerType.TABATA ? mTrainingPartTimer.work : mTrainingPartTimer.duration)));
    }

    private void refreshRestDuration() {
        mRestDurationButton.setSubTitle(TimeUnits.secondsToHHMMSSWithFullUnits(HelpUtils.toInt(mTrainingPartTimer.rest)));
    }

    private void refreshEveryDuration() {
        mEveryDurationButton.setSubTitle(TimeUnits.secondsToHHMMSSWithFullUnits(HelpUtils.toInt(mTrainingPartTimer.every)));
    }

    private void refreshTimeCapDuration() {
        // A cap above zero is shown as a duration. A cap of zero or below shows the same
        // no-time-limit text that the picker uses for its clear switch.
        final int time = HelpUtils.toInt(mTrainingPartTimer.timeCap);
        mTimeCapDurationButton.setSubTitle(time > 0 ? TimeUnits.secondsToHHMMSSWithFullUnits(time) : getString(R.string.no_time_limit));
    }

    private void refreshTimerParamsFieldsVisibility() {
        // Rounds shows for every type except AMRAP, FOR_TIME and NOTHING, which includes EMOM and
        // TABATA. Work shows for TABATA and AMRAP, rest only for TABATA, every only for EMOM, and
        // time cap only for FOR_TIME.
        mRoundsButton.setVisibility(mTrainingPartTimer.getType() != WodTimerType.AMRAP && mTrainingPartTimer.getType() != WodTimerType.FOR_TIME && mTrainingPartTimer.getType() != WodTimerType.NOTHING ? View.VISIBLE : View.GONE);
        mWorkDurationButton.setVisibility(mTrainingPartTimer.getType() == WodTimerType.TABATA || mTrainingPartTimer.getType() == WodTimerType.AMRAP ? View.VISIBLE : View.GONE);
        mRestDurationButton.setVisibility(mTrainingPartTimer.getType() == WodTimerType.TABATA ? View.VISIBLE : View.GONE);
        mEveryDurationButton.setVisibility(mTrainingPartTimer.getType() == WodTimerType.EMOM ? View.VISIBLE : View.GONE);
        mTimeCapDurationButton.setVisibility(mTrainingPartTimer.getType() == WodTimerType.FOR_TIME ? View.VISIBLE : View.GONE);
    }

    /**
     * The single footer button changes role with the edit state. With no changes it reads Cancel
     * and only exits; once the copy differs from the original it reads Validate and saves.
     */
    private void refreshPersistentFooter() {
        final boolean isEquals = isEquals();
        mBottomBarButtonsView.setButton(R.id.bottom_bar_generic_button, getString(isEquals ? R.string.cancel : R.string.validate), (isEquals ? mOnClickCancel : mOnClickValidate));
    }

    /**
     * These listeners are fields, so the footer can swap between two fixed instances and not
     * create a new listener on each refresh.
     */
    private final View.OnClickListener mOnClickCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            exit();
        }
    };

    private final View.OnClickListener mOnClickValidate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            save();
        }
    };

    /**
     * This runs on the main thread because it touches views. The new type is set on the working
     * copy only, so it becomes an unsaved change like any field edit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final EditWodTimerTypeEvent event) {
        mTrainingPartTimer.setType(event.mTimerType);
        // Choosing NOTHING saves and exits at once, posting the timer with that type and without
        // returning to the editor.
        if (event.mTimerType == WodTimerType.NOTHING) {
            save();
        } else {
            // The type refresh comes first because it also updates visibility. After that, each
            // subtitle is re-read, since a change between TABATA and AMRAP moves the work button
            // from work to duration.
            refreshTimerType();
            refreshRounds();
            refreshEveryDuration();
            refreshRestDuration();
            refreshWorkDuration();
            refreshTimeCapDuration();
            refreshPersistentFooter();
        }
    }

    private void save() {
        final Bundle bundle = getArguments();
        // The part id comes from the arguments, not from the timer, so listeners can tell which
        // training part the posted timer belongs to. exit is called only after the post.
        EventBus.getDefault().post(new EditWodTimerEvent(bundle.getString(BUNDLE_KEY_TRAINING_PART_ID), mTrainingPartTimer));
        exit();
    }

    private boolean isEquals() {
        // The footer state depends entirely on TrainingPartTimer.equals between the original and
        // the working copy.
        return mInitialTrainingPartTimer.equals(mTrainingPartTimer);
    }
}
