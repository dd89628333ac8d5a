/*
 * Event carrying an exercise edit within a training part: the part, exercise, set and list
 * position, the set type, the unilateral and delay values as strings, and whether the change
 * applies to all.
 */
package com.nornetia.ui.training;

import com.nornetia.model.training.SetType;
import com.nornetia.ui.event.BaseEvent;

class EditExerciseEvent extends BaseEvent {

  public final String mTrainingPartId;
  public final boolean mIsApplyAll;
  public final SetType mSetType;
  /**
   * Unilateral and delay values are passed through as strings, with no parsing here.
   */
  public final String mIsUnilateral;
  public final String mDelay;
  public final long mExerciseId;
  public final int mSetPosition;
  public final int mItemListPosition;

  public EditExerciseEvent(String trainingPartId, long exerciseId, int setPosition,
      int itemListPosition,
      boolean isApplyAll, SetType setType, String isUnilateral, String delay) {
    super();
    mTrainingPartId = trainingPartId;
    mIsApplyAll = isApplyAll;
    mSetType = setType;
    mIsUnilateral = isUnilateral;
    mDelay = delay;
    mExerciseId = exerciseId;
    mSetPosition = setPosition;
    mItemListPosition = itemListPosition;
  }
}
