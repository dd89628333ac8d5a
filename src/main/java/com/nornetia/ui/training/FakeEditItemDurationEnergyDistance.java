package com.nornetia.ui.training;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.nornetia.R;
import com.nornetia.util.UIUtils;

/**
 * Row of a cardio set: its duration, with the button starting its timer, and below it the energy
 * and the distance, each a value the user taps to edit. Energy comes first, or distance when it is
 * the only one shown.
 */
public class FakeEditItemDurationEnergyDistance extends LinearLayoutCompat {

    /**
     * The three value views are FakeValueView instances of FakeEditItemDurationRepWeightBand.
     */
    private FakeEditItemDurationRepWeightBand.FakeValueView mDurationEditView;
    private FakeEditItemDurationRepWeightBand.FakeValueView mEnergyEditView;
    private FakeEditItemDurationRepWeightBand.FakeValueView mDistanceEditView;
    private ViewGroup mBottomArea;
    private View mTimerButton;
    private View mNewRecordView;
    private boolean mIsDurationWithHours;

    public FakeEditItemDurationEnergyDistance(Context context) {
        super(context);
        init(context);
    }

    public FakeEditItemDurationEnergyDistance(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FakeEditItemDurationEnergyDistance(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.fake_edit_item_duration_energy_distance_view, this, true);
        mDurationEditView = findViewById(R.id.fake_edit_duration);
        mEnergyEditView = findViewById(R.id.fake_edit_energy);
        mDistanceEditView = findViewById(R.id.fake_edit_distance);
        mBottomArea = findViewById(R.id.fake_edit_bottom_area);
        mTimerButton = findViewById(R.id.fake_edit_timer_button);
        mNewRecordView = findViewById(R.id.fake_edit_new_record);
        // The timer button and the record badge start hidden; callers show them.
        mTimerButton.setVisibility(GONE);
        mNewRecordView.setVisibility(GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The three values follow the row; setTimerInProgress may later change the duration alone.
        mDurationEditView.setEnabled(enabled);
        mEnergyEditView.setEnabled(enabled);
        mDistanceEditView.setEnabled(enabled);
    }

    public void setEnergyVisibility(int visibility) {
        mEnergyEditView.setVisibility(visibility);
    }

    public void setDistanceVisibility(int visibility) {
        mDistanceEditView.setVisibility(visibility);
    }

    public void setBottomAreaVisibility(int visibility) {
        mBottomArea.setVisibility(visibility);
    }

    /**
     * Energy first, then distance.
     */
    public void restorePositions() {
        // Only the energy moves; distance ends second only if the bottom area holds just these
        // two.
        if (mBottomArea.indexOfChild(mEnergyEditView) != 0) {
            mBottomArea.removeView(mEnergyEditView);
            mBottomArea.addView(mEnergyEditView, 0);
        }
    }

    /**
     * Distance first, in the place of the energy.
     */
    public void swapPositionsOfEnergyDistance() {
        // Skipped when distance is already first, so the views are not removed and added again.
        if (mBottomArea.indexOfChild(mDistanceEditView) != 0) {
            mBottomArea.removeView(mDistanceEditView);
            mBottomArea.addView(mDistanceEditView, 0);
        }
    }

    public void setEnergy(String energy, boolean isSuggested, int diff) {
        mEnergyEditView.setValue(energy, isSuggested);
        mEnergyEditView.setDiff(diff);
    }

    public void setEnergyScale(String scale) {
        mEnergyEditView.setScale(scale);
    }

    public void setDistance(String distance, boolean isSuggested, int diff) {
        mDistanceEditView.setValue(distance, isSuggested);
        mDistanceEditView.setDiff(diff);
    }

    public void setDistanceScale(String scale) {
        mDistanceEditView.setScale(scale);
    }

    /**
     * Cardio durations may run over an hour, so their box is wider.
     */
    public void setDurationWithHours(boolean withHours) {
        mIsDurationWithHours = withHours;
        // 96 dp with hours, 64 dp without, turned into pixels.
        mDurationEditView.setMinWidth(UIUtils.getDpAsPixels(withHours ? 96 : 64));
    }

    /**
     * @param isTimerInProgress the duration counts down live: it shows in the record colour
     * @param diff              the gap from the previous session
     * @param weight            the share of the row's width the duration takes
     * @param isCardio          a cardio duration, which may count hours
     */
    public void setDuration(String duration, boolean isSuggested, boolean isTimerInProgress, int diff, int weight, boolean isCardio) {
        mDurationEditView.setValue(duration, isSuggested);
        if (isTimerInProgress) {
            // The record colour is only set here, never reset.
            mDurationEditView.setValueColor(ContextCompat.getColor(getContext(), R.color.record));
        }
        mDurationEditView.setDiff(diff);
        LayoutParams params = (LayoutParams) mDurationEditView.getLayoutParams();
        // The weight is applied on every call.
        params.weight = weight;
        mDurationEditView.setLayoutParams(params);
        // mIsDurationWithHours starts false, so a first non-cardio call leaves the minimum width
        // as the layout gave it; the width changes only when the cardio flag differs from the
        // current one.
        if (isCardio != mIsDurationWithHours) {
            setDurationWithHours(isCardio);
        }
    }

    public void setDurationScale(String scale) {
        mDurationEditView.setScale(scale);
    }

    public void setNewRecordVisibility(int visibility) {
        mNewRecordView.setVisibility(visibility);
    }

    public void setOnClickDurationListener(OnClickListener listener) {
        mDurationEditView.setOnClickListener(listener);
    }

    public void setOnClickEnergyListener(OnClickListener listener) {
        mEnergyEditView.setOnClickListener(listener);
    }

    public void setOnClickDistanceListener(OnClickListener listener) {
        mDistanceEditView.setOnClickListener(listener);
    }

    public void setOnClickTimerButtonListener(OnClickListener listener) {
        mTimerButton.setOnClickListener(listener);
    }

    public void setTimerButtonVisibility(int visibility) {
        mTimerButton.setVisibility(visibility);
    }

    /**
     * While the timer runs, a tap on the duration stops it (when editable); the start button hides.
     */
    public void setTimerInProgress(boolean isInProgress, boolean isEditable) {
        // Stopping the timer does not show the start button again; callers use
        // setTimerButtonVisibility.
        if (isInProgress) {
            mTimerButton.setVisibility(GONE);
        }
        // The duration follows isEditable whether or not the timer runs.
        mDurationEditView.setEnabled(isEditable);
    }
}
