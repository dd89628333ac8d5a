/*
 * Inflates one vertical layout holding repetitions, weight, band and duration fields, together
 * with a weight note, a record marker and a delete button. It exposes setters so the owner can
 * fill each field's value, badge, scale and click listener. Each numeric field is a FakeValueView:
 * it keeps the last value it was given, colours it by whether it was suggested, and turns a float
 * gap into a signed badge. refreshSetup decides which fields appear. setEnabled reaches the three
 * value fields and the band, but not the weight note or the delete button. The record marker and
 * the delete button start hidden until a caller shows them.
 */
package com.nornetia.ui.training;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.nornetia.R;
import com.nornetia.ui.widget.FakeEditTextView;

/**
 * Row of a strength set: its repetitions, weight or elastic band, and duration, each shown as a
 * value the user taps to edit. Suggested values are shown lighter than entered ones, and the gap
 * with the previous session as a badge.
 */
public class FakeEditItemDurationRepWeightBand extends LinearLayoutCompat {

    /**
     * Fake input that remembers the value it shows.
     */
    public static class FakeValueView extends FakeEditTextView {

        /**
         * The last value given to setValue, null until the first call; getValue returns this field
         * instead of reading the displayed text.
         */
        private String mValue;

        public FakeValueView(Context context) {
            super(context);
        }

        public FakeValueView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * The override keeps mValue in step on every path, including the two-argument overload
         * below.
         */
        @Override
        public void setValue(String value) {
            mValue = value;
            super.setValue(value);
        }

        public String getValue() {
            return mValue;
        }

        /**
         * Suggested values are greyed, entered ones black.
         */
        void setValue(String value, boolean isSuggested) {
            // The colour comes from resources on each call, grey for suggested and black for
            // entered.
            setValue(value);
            setValueColor(ContextCompat.getColor(getContext(), isSuggested ? R.color.grey : R.color.black));
        }

        /**
         * A badge with the gap from the previous session, hidden without a gap.
         */
        void setDiff(float diff) {
            // Only an exact zero hides the badge; any other gap, however small, gets a text.
            if (diff == 0f) {
                setIndicationVisibility(GONE);
            } else {
                // Whole numbers lose their decimal part and positive gaps get a plus sign, while
                // negatives carry their own minus: 2.0 gives "+2", -1.5 gives "-1.5", 0.25 gives
                // "+0.25".
                String text = (diff > 0 ? "+" : "") + (diff == Math.round(diff) ? Integer.toString(Math.round(diff)) : Float.toString(diff));
                // A positive gap uses the up background, and a negative one the down background.
                setIndicationText(text, diff > 0 ? R.drawable.bg_fake_edit_indication_up : R.drawable.bg_fake_edit_indication_down);
            }
        }
    }

    FakeValueView mNbRepsEditView;
    FakeValueView mWeightEditView;
    FakeValueView mDurationEditView;
    View mBandLayout;
    View mBandColorView;
    AppCompatTextView mBandNameTextView;
    View mNewRecordView;
    View mRepsWeightBandDeleteDropButtonView;
    AppCompatTextView mWeightInfoTextView;

    public FakeEditItemDurationRepWeightBand(Context context) {
        super(context);
        init(context);
    }

    public FakeEditItemDurationRepWeightBand(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FakeEditItemDurationRepWeightBand(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // Attaching to this row makes the inflated fields its children, stacked vertically by the
        // orientation set just above.
        LayoutInflater.from(context).inflate(R.layout.fake_edit_item_duration_rep_weight_band_view, this, true);
        mNbRepsEditView = findViewById(R.id.fake_edit_nb_reps);
        mWeightEditView = findViewById(R.id.fake_edit_weight);
        mDurationEditView = findViewById(R.id.fake_edit_duration);
        mBandLayout = findViewById(R.id.fake_edit_band);
        mBandColorView = findViewById(R.id.fake_edit_band_color);
        mBandNameTextView = findViewById(R.id.fake_edit_band_name);
        mNewRecordView = findViewById(R.id.fake_edit_new_record);
        mRepsWeightBandDeleteDropButtonView = findViewById(R.id.fake_edit_delete);
        mWeightInfoTextView = findViewById(R.id.fake_edit_weight_info);
        // Both stay hidden until setNewRecordVisibility or setDeleteButtonVisibility shows them.
        mNewRecordView.setVisibility(GONE);
        mRepsWeightBandDeleteDropButtonView.setVisibility(GONE);
    }

    /**
     * Shows only the fields the exercise supports.
     */
    public void refreshSetup(boolean isRepsSupported, boolean isWeightSupported, boolean isBandSupported, boolean isDurationSupported) {
        mNbRepsEditView.setVisibility(isRepsSupported ? VISIBLE : GONE);
        mWeightEditView.setVisibility(isWeightSupported ? VISIBLE : GONE);
        // When weight is supported, the note is INVISIBLE, so it keeps its space and the row
        // height does not change when setWeightInfoVisibility later shows it; without weight it is
        // GONE.
        mWeightInfoTextView.setVisibility(isWeightSupported ? INVISIBLE : GONE);
        mBandLayout.setVisibility(isBandSupported ? VISIBLE : GONE);
        mDurationEditView.setVisibility(isDurationSupported ? VISIBLE : GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The band layout is enabled along with the value fields, but the weight note, record
        // marker and delete button keep their own state.
        super.setEnabled(enabled);
        mNbRepsEditView.setEnabled(enabled);
        mWeightEditView.setEnabled(enabled);
        mDurationEditView.setEnabled(enabled);
        mBandLayout.setEnabled(enabled);
    }

    public void setNbReps(String nbReps, boolean isSuggested) {
        mNbRepsEditView.setValue(nbReps, isSuggested);
    }

    /**
     * Passes the gap to setDiff: 0 hides the badge, and any other value sets a signed badge text.
     */
    public void setNbRepsIndicationVisibility(float diff) {
        mNbRepsEditView.setDiff(diff);
    }

    public void setNbRepsScale(String scale) {
        mNbRepsEditView.setScale(scale);
    }

    public void setWeight(String weight, boolean isSuggested) {
        mWeightEditView.setValue(weight, isSuggested);
    }

    /**
     * Same rule as the repetitions badge: a gap of 0 hides it, and any other value sets a signed
     * badge text.
     */
    public void setWeightIndicationVisibility(float diff) {
        mWeightEditView.setDiff(diff);
    }

    public void setWeightScale(String scale) {
        mWeightEditView.setScale(scale);
    }

    public void setWeightInfoVisibility(int visibility) {
        mWeightInfoTextView.setVisibility(visibility);
    }

    public void setWeightInfoText(String text) {
        mWeightInfoTextView.setText(text);
    }

    public void setWeightInfoTextColor(int color) {
        mWeightInfoTextView.setTextColor(color);
    }

    /**
     * A tap on the weight note of a bodyweight exercise; null makes the note inert.
     */
    public void setOnClickBodyWeightTypeListener(OnClickListener listener) {
        mWeightInfoTextView.setOnClickListener(listener);
        // setOnClickListener makes a view clickable even when given null, so clickable is reset
        // explicitly; otherwise a cleared note would still take taps and show press feedback.
        mWeightInfoTextView.setClickable(listener != null);
    }

    public void setBandColor(int color) {
        // A new oval drawable is made on each call, so the band colour shows as a filled dot and
        // no drawable is shared between rows.
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(color);
        mBandColorView.setBackground(dot);
    }

    public void setBandName(String name, boolean isSuggested) {
        mBandNameTextView.setText(name);
        // Follows the same rule as the value fields: grey for a suggested band, black for a chosen
        // one.
        mBandNameTextView.setTextColor(ContextCompat.getColor(getContext(), isSuggested ? R.color.grey : R.color.black));
    }

    public void setNewRecordVisibility(int visibility) {
        mNewRecordView.setVisibility(visibility);
    }

    public void setOnClickNbRepsListener(OnClickListener listener) {
        mNbRepsEditView.setOnClickListener(listener);
    }

    public void setOnClickWeightListener(OnClickListener listener) {
        mWeightEditView.setOnClickListener(listener);
    }

    public void setOnClickBandListener(OnClickListener listener) {
        mBandLayout.setOnClickListener(listener);
    }

    public void setOnClickDurationListener(OnClickListener listener) {
        mDurationEditView.setOnClickListener(listener);
    }

    public void setDeleteButtonVisibility(int visibility) {
        // The delete button is hidden in init, so a caller must make it visible before any
        // listener set below can be tapped.
        mRepsWeightBandDeleteDropButtonView.setVisibility(visibility);
    }

    public void setOnClickDeleteButtonListener(OnClickListener listener) {
        mRepsWeightBandDeleteDropButtonView.setOnClickListener(listener);
    }
}
