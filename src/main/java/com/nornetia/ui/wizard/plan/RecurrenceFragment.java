/*
 * Edits one Recurrence held in mRecurrence: it is read from the fragment arguments or the saved
 * state as a marshalled byte array, then shown as an interval field, a frequency picker, an end
 * choice (never or after N occurrences) and one chip per week day. Every listener writes the
 * user's edits straight back into mRecurrence, but only once mIsSetupDone is true, so filling the
 * views during setup does not feed back into the model. The current mRecurrence is saved on state
 * changes. The validate menu item posts it through EventBus as a RecurrenceDoneEventJob and then
 * exits.
 */
package com.nornetia.ui.wizard.plan;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.nornetia.R;
import com.nornetia.model.DaysWeek;
import com.nornetia.model.Recurrence;
import com.nornetia.model.RecurrenceFrequency;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.ui.dialog.ExtendListDialogFragment;
import com.nornetia.ui.dialog.ListDialogFragment;
import com.nornetia.ui.event.BaseEvent;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.DayRecurrenceView;
import com.nornetia.ui.widget.FakeSpinnerView;
import com.nornetia.ui.widget.FloatEditText;
import com.nornetia.util.ColorUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.UIUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class RecurrenceFragment extends BaseFragment {

	public static final String TAG = LogUtils.makeLogTag(RecurrenceFragment.class);
	public static final String NAME = "RecurrenceFragment";

	/**
	 * The same key is used by createBundle for the arguments and by onSaveInstanceState for saved
	 * state, so onViewCreated can read either source with one lookup.
	 */
	private static final String BUNDLE_KEY_DATE_RECURREMCE = "date_recurrence";

	/*
	 Views
	 */

	FloatEditText mRecurrenceIntervalValue;
	FakeSpinnerView mRecurrenceIntervalType;

	View mRecurrenceNeverButton;
	AppCompatRadioButton mRecurrenceNeverRadioButton;

	View mRecurrenceOccurrenceButton;
	AppCompatRadioButton mRecurrenceOccurrenceRadioButton;
	FloatEditText mRecurrenceOccurrenceValue;
	AppCompatTextView mRecurrenceOccurrenceScale;

	View mWeekDaysLayout;
	LinearLayoutCompat mWeekDays;

	/*
	 Members
	 */

	private Recurrence mRecurrence;
	/**
	 * Stays false until the end of onViewCreated; text watchers, radio and chip listeners ignore
	 * events while it is false, so the initial setText and setChecked calls do not write into
	 * mRecurrence or re-run the select methods.
	 */
	private boolean mIsSetupDone;

	/*
	 Prevent multiple open dialog if user clicks multiple time.
	 */

	private final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();

	/**
	 * Event fired when recurrence is validated
	 */

	public class RecurrenceDoneEventJob extends BaseEvent {

		/**
		 * Holds whatever toServerFormat returned when the validate item was pressed.
		 */
		public final Recurrence mRecurrence;

		RecurrenceDoneEventJob(Recurrence recurrence) {
			mRecurrence = recurrence;
		}
	}

	/**
	 * Marshals the recurrence to bytes under the shared key; pass the result to newInstance.
	 */
	public static Bundle createBundle(Recurrence recurrence) {

		Bundle args = new Bundle();
		args.putByteArray(BUNDLE_KEY_DATE_RECURREMCE, ParcelableUtils.marshall(recurrence));
		return args;

	}

	public static RecurrenceFragment newInstance(Bundle args) {

		RecurrenceFragment recurrenceFragment = new RecurrenceFragment();
		recurrenceFragment.setArguments(args);
		return recurrenceFragment;

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the edited mRecurrence rather than the arguments, so after recreation
		// onViewCreated restores the user's changes and not the starting value.
		outState.putByteArray(BUNDLE_KEY_DATE_RECURREMCE, ParcelableUtils.marshall(mRecurrence));
		super.onSaveInstanceState(outState);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.fragment_recurrence;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The base class inflates the layout given by getLayoutResource, and the views are looked
		// up in it here.
		View v = super.onCreateView(inflater, container, savedInstanceState);

		mRecurrenceIntervalValue = (FloatEditText) v.findViewById(R.id.recurrence_interval_value);
		mRecurrenceIntervalType = (FakeSpinnerView) v.findViewById(R.id.recurrence_interval_type);

		mRecurrenceNeverButton = v.findViewById(R.id.recurrence_never_button);
		mRecurrenceNeverRadioButton = (AppCompatRadioButton) v.findViewById(R.id.recurrence_never_radio_button);

		mRecurrenceOccurrenceButton = v.findViewById(R.id.recurrence_occurrence_button);
		mRecurrenceOccurrenceRadioButton = (AppCompatRadioButton) v.findViewById(R.id.recurrence_occurrence_radio_button);
		mRecurrenceOccurrenceValue = (FloatEditText) v.findViewById(R.id.recurrence_occurrence_value);
		mRecurrenceOccurrenceScale = (AppCompatTextView) v.findViewById(R.id.recurrence_occurrence_scale);

		mWeekDaysLayout = v.findViewById(R.id.week_days_layout);
		mWeekDays = (LinearLayoutCompat) v.findViewById(R.id.week_days);

		return v;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setHasOptionsMenu(true);

		// Saved state wins over the arguments whenever it exists, because it holds the edited
		// copy.
		mRecurrence = ParcelableUtils.unmarshall((savedInstanceState == null ? getArguments() : savedInstanceState).getByteArray(BUNDLE_KEY_DATE_RECURREMCE), Recurrence.CREATOR);

		ColorUtils.setRadioButtonColor(mRecurrenceNeverRadioButton, getContext());
		ColorUtils.setRadioButtonColor(mRecurrenceOccurrenceRadioButton, getContext());

		// Populate WeakDay chips
		mWeekDays.removeAllViews();
		// Each chip is tagged with its DaysWeek, and its selection flag lives on that object;
		// every flag is reset to false below, and refreshWeekDays then marks the days found in
		// recurrenceDay.
		for (DaysWeek dayWeek : DaysWeek.getList()) {

			DayRecurrenceView weekDayView = new DayRecurrenceView(getContext());
			weekDayView.setTag(dayWeek);
			weekDayView.setText(dayWeek.toFirstLetterString().toUpperCase());
			weekDayView.setOnClickListener(v -> {

						if (mIsSetupDone) {

							DaysWeek day = (DaysWeek) v.getTag();

							// Deselecting a day first counts the selected chips; if this is the
							// only one (checkedDays is 1), the click is ignored, so a weekly
							// recurrence always keeps at least one day.
							if (day.mIsSelected) {
								int checkedDays = 0;
								for (int i = 0; i < mWeekDays.getChildCount(); i++) {
									DayRecurrenceView dayRecurrenceView = (DayRecurrenceView) mWeekDays.getChildAt(i);
									DaysWeek dayWeek1 = (DaysWeek) dayRecurrenceView.getTag();
									if (dayWeek1.mIsSelected) {
										checkedDays++;
									}
								}
								// Prevent at least one day is selected
								if (checkedDays <= 1) {
									return;
								}
							}

							day.mIsSelected = !day.mIsSelected;
							v.setSelected(day.mIsSelected);
							if (!day.mIsSelected) {
								// recurrenceDay is kept in step with the chips by each day's
								// indication string.
								mRecurrence.recurrenceDay.remove(day.getIndication());
							} else {
								mRecurrence.recurrenceDay.add(day.getIndication());
							}
						}

					}
			);
			weekDayView.setSelected(false);
			dayWeek.mIsSelected = false;
			mWeekDays.addView(weekDayView);

		}

		// The text is set before the watchers are attached and while mIsSetupDone is false, so
		// this does not count as a user edit.
		mRecurrenceIntervalValue.setText(mRecurrence.recurrenceInterval + "");
		mRecurrenceOccurrenceValue.setText(mRecurrence.recurrenceOccurrence + "");

		refreshRecurrenceFrequenceType();
		refreshRecurrenceEndOccurenceScale();

		// The select methods set withOccurrence, check the matching radio button and show or hide
		// the keyboard, so the starting state goes through the same path as a user choice.
		if (mRecurrence.withOccurrence) {
			selectRecurrenceOccurrenceButton();
		} else {
			selectRecurrenceNeverButton();
		}

		// This must run after the chips are built, because it finds them by iterating mWeekDays.
		refreshWeekDays();

		UIUtils.showKeyboard(mRecurrenceIntervalValue, getActivity());

		mRecurrenceIntervalValue.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (mIsSetupDone) {
					// The interval is parsed from the text, and the frequency label is refreshed
					// because its wording depends on the count.
					mRecurrence.recurrenceInterval = HelpUtils.toInt(mRecurrenceIntervalValue.getText().toString());
					refreshRecurrenceFrequenceType();
				}

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mRecurrenceIntervalType.setOnClickListener(v -> {

			// The filter drops repeated rapid clicks, so only one picker dialog opens.
			if (mMultiClicksFilter.isClickEnable()) {

				ExtendListDialogFragment.Builder builder = new ExtendListDialogFragment.Builder(getActivity());
				// The dialog is kept through the base class's weak reference field; the items pair
				// each frequency label, worded for the current interval, with its value.
				mCurrentDialogFragment = new WeakReference<>(
						builder
								.setItems(
										RecurrenceFrequency.toStringArray(getRecurrenceFrequenceRepeatValue())
										, RecurrenceFrequency.getValues()
								)
								.setCurrentSelection(mRecurrence.recurrenceFrequency.getValue())
								.setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener() {
									@Override
									public void onChoiceSelected(int position) {
										// The selected position is mapped back to a frequency with
										// fromInteger, and the label and week-day visibility are
										// then updated.
										mRecurrence.recurrenceFrequency = RecurrenceFrequency.fromInteger(position);
										refreshRecurrenceFrequenceType();
									}

									@Override
									public void onClearClick() {

									}

									@Override
									public void onCancelClick() {

									}
								})
								.create());

			}

		});

		mRecurrenceNeverButton.setOnClickListener(v -> {
			if (mIsSetupDone) {
				selectRecurrenceNeverButton();
			}
		});

		// Only a change to checked is acted on; the select method unchecks the other button, and
		// that event arrives with isChecked false, which is ignored, so the two listeners do not
		// loop.
		mRecurrenceNeverRadioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (mIsSetupDone && isChecked) {
				selectRecurrenceNeverButton();
			}
		});

		mRecurrenceOccurrenceButton.setOnClickListener(v -> {
			if (mIsSetupDone) {
				selectRecurrenceOccurrenceButton();
			}
		});

		mRecurrenceOccurrenceRadioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (mIsSetupDone && isChecked) {
				selectRecurrenceOccurrenceButton();
			}
		});

		mRecurrenceOccurrenceValue.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (mIsSetupDone) {
					mRecurrence.recurrenceOccurrence = HelpUtils.toInt(mRecurrenceOccurrenceValue.getText().toString());
					// Typing a count also switches the end mode to occurrences, then the unit
					// label is refreshed.
					selectRecurrenceOccurrenceButton();
					refreshRecurrenceEndOccurenceScale();
				}

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mIsSetupDone = true;

	}

	/**
	 * Turns off the occurrence limit and hides the keyboard, since the count field is no longer
	 * used.
	 */
	private void selectRecurrenceNeverButton() {
		mRecurrence.withOccurrence = false;
		mRecurrenceNeverRadioButton.setChecked(true);
		mRecurrenceOccurrenceRadioButton.setChecked(false);
		UIUtils.hideKeyboard(getActivity());
	}

	/**
	 * Turns on the occurrence limit and focuses the count field with the keyboard shown.
	 */
	private void selectRecurrenceOccurrenceButton() {
		mRecurrence.withOccurrence = true;
		mRecurrenceNeverRadioButton.setChecked(false);
		mRecurrenceOccurrenceRadioButton.setChecked(true);
		UIUtils.showKeyboard(mRecurrenceOccurrenceValue, getActivity());
	}

	/**
	 * Reads the field text rather than mRecurrence, so the label follows what is typed.
	 */
	private int getRecurrenceFrequenceRepeatValue() {
		return HelpUtils.toInt(mRecurrenceIntervalValue.getText().toString());
	}

	private void refreshRecurrenceFrequenceType() {
		// The week-day row is shown only for WEEKLY and is GONE for every other frequency.
		mRecurrenceIntervalType.setValue(mRecurrence.recurrenceFrequency.toString(getRecurrenceFrequenceRepeatValue()).toLowerCase());
		mWeekDaysLayout.setVisibility(mRecurrence.recurrenceFrequency == RecurrenceFrequency.WEEKLY ? View.VISIBLE : View.GONE);
	}

	private int getRecurrenceEndOccurrenceValue() {
		return HelpUtils.toInt(mRecurrenceOccurrenceValue.getText().toString());
	}

	private void refreshRecurrenceEndOccurenceScale() {
		// The plural form follows the typed count, for example 1 picks the singular quantity
		// string and 3 the plural, and the result is lowercased.
		mRecurrenceOccurrenceScale.setText(getResources().getQuantityText(R.plurals.nb_occurrences, getRecurrenceEndOccurrenceValue()).toString().toLowerCase());
	}

	/**
	 * For each stored day string, this scans every chip and marks the one whose indication
	 * matches; it only sets selections and never clears them, so it relies on the reset done when
	 * the chips are built.
	 */
	private void refreshWeekDays() {
		for (String day : mRecurrence.recurrenceDay) {
			int childCount = mWeekDays.getChildCount();
			for (int i = 0; i < childCount; i++) {
				DayRecurrenceView itemView = (DayRecurrenceView) mWeekDays.getChildAt(i);
				DaysWeek dayWeek = (DaysWeek) itemView.getTag();
				if (dayWeek.getIndication().equals(day)) {
					dayWeek.mIsSelected = true;
					itemView.setSelected(true);
				}
			}
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.menu_recurrence, menu);
		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;
		int itemId = item.getItemId();

		switch (itemId) {

			case R.id.menu_validate:

				// Posts the server-format recurrence and closes the screen; any other menu item is
				// left unhandled and returns false.
				EventBus.getDefault().post(new RecurrenceDoneEventJob(mRecurrence.toServerFormat()));
				exit();
				handled = true;

				break;

		}

		return handled;

	}

}
