/*
 * Binds one day of a training calendar, showing each entry's title and training state and deciding
 * whether its change-date button appears. The base adapter binds first, then this method
 * specializes by the entry's runtime type: workouts, forms and anything else.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.view.View;

import com.nornetia.model.ContentState;
import com.nornetia.model.diary.DiaryDayContent;
import com.nornetia.model.diary.DiaryTrainingContentForm;
import com.nornetia.model.diary.DiaryTrainingContentWorkout;
import com.nornetia.util.UIUtils;

public class ItemDiaryTrainingCalendarDayAdapter extends ItemCalendarDayAdapter<DiaryDayContent> {

    public ItemDiaryTrainingCalendarDayAdapter(long id, ItemCalendarDayListener listener,
                                               boolean isUserLogged, long userTargetId, Context context) {
        super(id, listener, isUserLogged, userTargetId, context);
    }

    @Override
    public void onBindDataItemViewHolder(ViewHolder holder, int position) {
        super.onBindDataItemViewHolder(holder, position);
        DiaryDayContent data = getData().get(position);

        holder.mTitleTextView.setText(data.getTitle());

        int updateButtonV;

        if (data instanceof DiaryTrainingContentWorkout) {
            UIUtils.setTrainingState(getContext(), ((DiaryTrainingContentWorkout) data).state,
                    ((DiaryTrainingContentWorkout) data).datetime, holder.mStateTextView, false);

            boolean isTraining = mIsUserLogged || mUserTargetId > 0;
            updateButtonV = isTraining
                    && ((DiaryTrainingContentWorkout) data).state != null
                    && ((DiaryTrainingContentWorkout) data).state == ContentState.TODO
                    && !((DiaryTrainingContentWorkout) data).isLive()
                    && !((DiaryTrainingContentWorkout) data).isBooking()
                    ? View.VISIBLE : View.GONE;
        } else if (data instanceof DiaryTrainingContentForm) {
            // Forms show their state without a date and never offer the button.
            UIUtils.setTrainingState(getContext(), ((DiaryTrainingContentForm) data).state,
                    null, holder.mStateTextView, false);

            updateButtonV = View.GONE;
        } else {
            // Other entries hide the state text, because a recycled row may still be showing it.
            holder.mStateTextView.setVisibility(View.GONE);
            updateButtonV = View.GONE;
        }

        // Visibility is set on every path, so a recycled row never keeps the previous entry's
        // value.
        holder.mUpdateDateButton.setVisibility(updateButtonV);
    }
}
