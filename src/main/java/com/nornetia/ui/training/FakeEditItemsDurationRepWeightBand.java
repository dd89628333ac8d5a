/*
 * Compound view that shows a stack of set rows (reps and weight per row), an add button and a
 * new-record marker, all driven by its owner through position-indexed setters. init inflates the
 * layout into this view and caches the container and the shared widgets. Every per-row method goes
 * through getInput, which casts the child at that index of mInputsLayout, so the rows must already
 * be children there and the position must be in range. Changing the whole band's visibility first
 * collapses every row, so the owner re-shows rows one by one with setItemVisibility.
 */
package com.nornetia.ui.training;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.nornetia.R;

public class FakeEditItemsDurationRepWeightBand extends RelativeLayout {

    /**
     * Container whose children are the rows; a child's index is the position argument taken by the
     * per-row setters and getters below.
     */
    LinearLayoutCompat mInputsLayout;
    View mAddButton;
    AppCompatTextView mAddButtonTextView;
    View mNewRecordView;

    public FakeEditItemsDurationRepWeightBand(Context context) {
        super(context);
        init();
    }

    public FakeEditItemsDurationRepWeightBand(Context context, AttributeSet attrs) {
        super(context, attrs);
        treatAttributes(context, attrs);
        init();
    }

    public FakeEditItemsDurationRepWeightBand(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        treatAttributes(context, attrs);
        init();
    }

    private void init() {
        // Passing this as the root attaches the inflated layout to this view, so the findViewById
        // lookups below search inside it.
        View rootView = inflate(getContext(), R.layout.item_fake_list_rep_weight_band_view, this);
        mInputsLayout = rootView.findViewById(R.id.inputs_layout);
        mAddButton = rootView.findViewById(R.id.add_button);
        mAddButtonTextView = rootView.findViewById(R.id.add_button_text);
        mNewRecordView = rootView.findViewById(R.id.new_record);
    }

    @Override
    public void setVisibility(int visibility) {
        // Collapses every row to GONE before changing the band's own visibility, even when the new
        // value is VISIBLE. Rows stay hidden until setItemVisibility is called for each one, so an
        // owner that shows the band again must also re-show its rows.
        int count = mInputsLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            mInputsLayout.getChildAt(i).setVisibility(GONE);
        }
        super.setVisibility(visibility);
    }

    /**
     * For an index outside 0..childCount-1, getChildAt returns null and the callers throw
     * NullPointerException. A child of another type throws ClassCastException at this cast.
     */
    private FakeEditItemDurationRepWeightBand getInput(int position) {
        return (FakeEditItemDurationRepWeightBand) mInputsLayout.getChildAt(position);
    }

    public void setOnClickNbRepListener(int position, OnClickListener listener) {
        getInput(position).mNbRepsEditView.setOnClickListener(listener);
    }

    public void setItemVisibility(int position, int visibility) {
        getInput(position).setVisibility(visibility);
    }

    public void setNbRepVisibility(int position, int visibility) {
        getInput(position).mNbRepsEditView.setVisibility(visibility);
    }

    public void setNbRep(int position, String nbRepsStr, boolean isInt, float indicationPrevValue) {
        FakeEditItemDurationRepWeightBand input = getInput(position);
        // A null or empty string is turned into "" before it reaches the row, so the row never
        // receives null for the rep count.
        input.setNbReps(TextUtils.isEmpty(nbRepsStr) ? "" : nbRepsStr, isInt);
        input.setNbRepsIndicationVisibility(indicationPrevValue);
    }

    public String getNbRep(int position) {
        return getInput(position).mNbRepsEditView.getValue();
    }

    public void setNbRepScale(int position, String scale) {
        getInput(position).mNbRepsEditView.setScale(scale);
    }

    public void setWeightVisibility(int position, int visibility) {
        getInput(position).mWeightEditView.setVisibility(visibility);
    }

    public void setWeight(int position, String weightStr, boolean isInt, float indicationPrevValue) {
        FakeEditItemDurationRepWeightBand input = getInput(position);
        // Unlike setNbRep, weightStr is passed unchanged, null included.
        input.setWeight(weightStr, isInt);
        input.setWeightIndicationVisibility(indicationPrevValue);
    }

    public String getWeight(int position) {
        return getInput(position).mWeightEditView.getValue();
    }

    public void setWeightScale(int position, String scale) {
        getInput(position).mWeightEditView.setScale(scale);
    }

    public void setOnClickWeightListener(int position, OnClickListener listener) {
        getInput(position).mWeightEditView.setOnClickListener(listener);
    }

    public void setOnClickDeleteButtonListener(int position, OnClickListener listener) {
        getInput(position).mRepsWeightBandDeleteDropButtonView.setOnClickListener(listener);
    }

    public void setDeleteButtonVisibility(int position, int visibility) {
        getInput(position).mRepsWeightBandDeleteDropButtonView.setVisibility(visibility);
    }

    public void setOnClickAddButtonListener(OnClickListener listener) {
        mAddButton.setOnClickListener(listener);
    }

    public void setAddButtonVisibility(int visibility) {
        mAddButton.setVisibility(visibility);
    }

    public void setAddButtonTitle(String title) {
        mAddButtonTextView.setText(title);
    }

    public void setNewRecordVisibility(int visibility) {
        mNewRecordView.setVisibility(visibility);
    }

    public void setOnClickBodyWeightTypeListener(int position, OnClickListener listener) {
        getInput(position).setOnClickBodyWeightTypeListener(listener);
    }

    public void setWeightInfoVisibility(int position, int visibility) {
        getInput(position).mWeightInfoTextView.setVisibility(visibility);
    }

    public void setWeightInfoText(int position, String text, boolean isWghtOrSessionBest) {
        // Text and colour are set together, so a row that goes from a best value back to a normal
        // one also returns to black.
        getInput(position).mWeightInfoTextView.setText(text);
        getInput(position).mWeightInfoTextView.setTextColor(getWeightInfoColorValue(isWghtOrSessionBest));
    }

    private int getWeightInfoColorValue(boolean isWghtOrSessionBest) {
        // Uses the resource colour when the value is a weight or session best, and plain black
        // otherwise; ContextCompat resolves the resource against this view's context.
        return isWghtOrSessionBest ?
                ContextCompat.getColor(getContext(), R.color.item_exercise_requirements) : Color.BLACK;
    }

    private void treatAttributes(Context context, AttributeSet attrs) {
    }
}
