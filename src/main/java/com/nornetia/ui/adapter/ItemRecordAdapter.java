/*
 * Shows a list of record performances, each row giving a date and a pair of values on the left and
 * right. onBindDataItemViewHolder picks the pair from whichever fields the performance has:
 * distance with time, else repetitions with weight, else dashes. The fromExerciseForm flag chosen
 * at construction goes through createAdapter to every holder, where it selects the unselected
 * background colour. Subclasses can override getLayout and createAdapter to change the row layout
 * or the holder.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.nornetia.R;
import com.nornetia.model.DistanceUnits;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.WeightUnits;
import com.nornetia.model.training.RecordLatestPerfValue;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.UIUtils;

import java.util.ArrayList;

public class ItemRecordAdapter< T extends RecordLatestPerfValue > extends HFRecyclerViewAdapter< T , ItemRecordAdapter.ViewHolder > {

    /**
     * Only read in createAdapter; the public constructor sets it, and it is false otherwise.
     */
    private boolean mFromExerciseForm = false;

    /**
     * This package-level constructor starts with the given data. The public one starts without
     * data and sets the form flag instead.
     */
    ItemRecordAdapter(final long timestamp , final Context context , final ArrayList< T > dataList ) {
        super( timestamp , context );
        setData( dataList );
    }

    public ItemRecordAdapter(final long timestamp , final boolean fromExerciseForm , final Context context ) {
        super( timestamp , context);

        mFromExerciseForm = fromExerciseForm;
    }

    @Override
    public ViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        return createAdapter(LayoutInflater.from(parent.getContext()).inflate(getLayout(), parent, false));
    }

    @LayoutRes
    protected int getLayout() {
        return R.layout.item_record_view;
    }

    ViewHolder createAdapter(final View itemView) {
        return new ViewHolder( itemView , mFromExerciseForm , getContext() );
    }

    @Override
    public void onBindDataItemViewHolder(final ViewHolder holder, final int position) {
        final RecordLatestPerfValue perf = getData().get( position );
        // date
        holder.mDateTextView.setText(TimeUnits.dateToLocalDate(perf.date));

        // left
        // right
        final String left , right;

        // Distance and time take priority when all four fields are filled. Both must be non-empty,
        // so a distance without a time falls through to the repetitions case.
        if( !TextUtils.isEmpty( perf.distance ) && !TextUtils.isEmpty( perf.time ) ) {
            // distance
            left = DistanceUnits.toString( perf.distance , perf.isMeters , true );
            // time
            right = TimeUnits.secondsToHHMMSS( HelpUtils.toLong( perf.time ) );
        } else if( !TextUtils.isEmpty( perf.nbReps ) && !TextUtils.isEmpty( perf.weight ) ) {
            //  left
            left = perf.nbReps + " " + getContext().getResources().getQuantityString( R.plurals.nb_reps , HelpUtils.toInt( perf.nbReps ));
            //  right
            if (HelpUtils.toFloat( perf.weight ) > 0) {
                // Any weight that toFloat reads as positive is formatted.
                right = WeightUnits.toString( perf.weight , true , true);
            } else if( !perf.isBodyWeight ) {
                // Reached when toFloat does not give a positive weight; the weight is still
                // formatted unless the performance is body weight.
                right = WeightUnits.toString( perf.weight , true , true );
            } else {
                // For example, weight "0" with isBodyWeight true shows the body-weight
                // abbreviation instead of a weight.
                right = getContext().getString( R.string.bodyweight_without_weight_abbr );
            }
        } else {
            //  left
            left = "-";
            //  right
            right = "-";
        }

        // Both values are written on every bind, so a recycled row never keeps the previous
        // performance's text; when neither pair is complete, both sides are "-".
        holder.mLeftValueTextView.setText( left );
        holder.mRightValueTextView.setText( right );
    }

    public static class ViewHolder extends BaseRecyclerViewHolder {
        public View                 mRootView;
        public AppCompatTextView    mDateTextView;
        public AppCompatTextView    mLeftValueTextView;
        public AppCompatTextView    mRightValueTextView;
        public View                 mContainerValuesView;
        public View                 mDivider1View;
        public View                 mRecordStickerView;

        final int                   mSelectedBackgroundColor;
        int                         mUnselectedBackgroundColor;

        public ViewHolder(View itemView , boolean fromExerciseForm , Context context) {
            super(itemView);

            mRootView = itemView.findViewById(R.id.root);
            mDateTextView = itemView.findViewById(R.id.date);
            mLeftValueTextView = itemView.findViewById(R.id.left_value);
            mRightValueTextView = itemView.findViewById(R.id.right_value);
            mContainerValuesView = itemView.findViewById(R.id.container_values);
            mDivider1View = itemView.findViewById(R.id.divider_1);
            mRecordStickerView = itemView.findViewById(R.id.record);

            mSelectedBackgroundColor = ContextCompat.getColor(context, R.color.text_5_color);

            // The unselected colour depends on fromExerciseForm and is applied to the root when
            // the holder is created; the selected colour is only stored.
            mUnselectedBackgroundColor = ContextCompat.getColor(context, fromExerciseForm ? R.color.background_4 : android.R.color.white);
            mRootView.setBackgroundColor(mUnselectedBackgroundColor);

            // The top padding is always keyline_7; the right padding is 0 when
            // UIUtils.getScreenHeight() is 900 or less, otherwise keyline_1.
            mContainerValuesView.setPadding(0, (int) context.getResources().getDimension(R.dimen.keyline_7), (int) (UIUtils.getScreenHeight() <= 900 ? 0 : context.getResources().getDimension(R.dimen.keyline_1)), 0);

            // These new params replace the divider's params from the layout file. Height wraps
            // content, and the full-width request is overwritten with keyline_4 when the screen
            // height is 900 or less, otherwise with keyline_2.
            LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
            layoutParams.width = (int) (UIUtils.getScreenHeight() <= 900 ? context.getResources().getDimension(R.dimen.keyline_4) : context.getResources().getDimension(R.dimen.keyline_2));
            mDivider1View.setLayoutParams(layoutParams);
        }

        @Override
        public void onClearHolder(Context context) {

        }
    }
}
