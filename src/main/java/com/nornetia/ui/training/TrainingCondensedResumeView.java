/*
 * A compound view that inflates a fixed layout and shows a short training summary, either as a
 * cross-training block (WOD name plus an optional score) or as a grid of six icon and text slots
 * in two rows. setActivityType picks the visible block and assigns slot icons. Each metric setter
 * takes the same ActivityType and writes its value into the slot chosen for that type, or "-" when
 * the value is empty. Call order matters: setSteps replaces the bottom-left icon, and setNbRecords
 * reads the flag stored by setWithBackgroundImage. setScore only acts for cross-training, and
 * every other value setter only acts for other types.
 */
package com.nornetia.ui.training;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.nornetia.R;
import com.nornetia.model.DistanceUnits;
import com.nornetia.model.EnergyUnits;
import com.nornetia.model.WeightUnits;
import com.nornetia.model.activity.ActivityType;
import com.nornetia.model.training.TrainingPartType;
import com.nornetia.model.training.TrainingPreview;
import com.nornetia.model.training.TrainingSimplifiedWod;
import com.nornetia.ui.widget.BaseLinearLayout;
import com.nornetia.ui.widget.IconView;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.StringUtils;

/**
 * The caller passes the activity type into every setter, so all setters for one training must
 * agree on it, or slots from different layouts get mixed.
 */
public class TrainingCondensedResumeView extends BaseLinearLayout {

  /**
   * GONE rather than INVISIBLE, so hidden slots give up their space in the row.
   */
  private static final int HIDDEN_STATE = View.GONE;

  /**
   * Bound once in init from the inflated layout and never reassigned, so they are non-null once
   * any constructor returns.
   */
  LinearLayoutCompat mRootLayout;
  View mCrossTrainingLayout;
  View mStandardTopLayout;
  View mStandardBottomLayout;

  AppCompatTextView mWodNameTextView;
  View mScoreLayout;
  AppCompatTextView mScoreTextView;
  IconView mScoreIconView;

  IconView mTopLeftIconView;
  AppCompatTextView mTopLeftTextView;
  IconView mBottomRightIconView;
  AppCompatTextView mBottomRightTextView;

  IconView mTopRightIconView;
  AppCompatTextView mTopRightTextView;
  IconView mTopMiddleIconView;
  AppCompatTextView mTopMiddleTextView;

  IconView mBottomMiddleIconView;
  AppCompatTextView mBottomMiddleTextView;
  IconView mBottomLeftIconView;
  AppCompatTextView mBottomLeftTextView;

  /**
   * Stored so setNbRecords can choose white or the theme colour for its "-" text after the
   * background was set.
   */
  private boolean mWithBackgroundImage;

  public TrainingCondensedResumeView(Context context) {
    super(context);
    init();
  }

  public TrainingCondensedResumeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public TrainingCondensedResumeView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  /**
   * Every constructor calls this, and inflate attaches the layout to this view, so findViewById
   * searches the new children.
   */
  private void init() {
    View view = inflate(getContext(), R.layout.training_condensed_resume_view, this);
    mRootLayout = view.findViewById(R.id.root);
    mCrossTrainingLayout = view.findViewById(R.id.crosstraining_layout);
    mStandardTopLayout = view.findViewById(R.id.standard_top_layout);
    mStandardBottomLayout = view.findViewById(R.id.standard_bottom_layout);

    mWodNameTextView = view.findViewById(R.id.wod_name);
    mScoreLayout = view.findViewById(R.id.score_layout);
    mScoreTextView = view.findViewById(R.id.score);
    mScoreIconView = view.findViewById(R.id.score_icon);

    mTopLeftIconView = view.findViewById(R.id.top_left_icon);
    mTopLeftTextView = view.findViewById(R.id.top_left);
    mBottomRightIconView = view.findViewById(R.id.bottom_right_icon);
    mBottomRightTextView = view.findViewById(R.id.bottom_right);

    mTopRightIconView = view.findViewById(R.id.top_right_icon);
    mTopRightTextView = view.findViewById(R.id.top_right);
    mTopMiddleIconView = view.findViewById(R.id.top_middle_icon);
    mTopMiddleTextView = view.findViewById(R.id.top_middle);

    mBottomMiddleIconView = view.findViewById(R.id.bottom_middle_icon);
    mBottomMiddleTextView = view.findViewById(R.id.bottom_middle);
    mBottomLeftIconView = view.findViewById(R.id.bottom_left_icon);
    mBottomLeftTextView = view.findViewById(R.id.bottom_left);
  }

  /**
   * Body building gets all six slot icons. Other non-cross types get five, and the bottom-right
   * icon keeps whatever the layout or an earlier call gave it. Cross-training only swaps block
   * visibility and leaves the slot icons untouched.
   */
  public void setActivityType(ActivityType activityType) {
    if (ActivityType.isBodyBuildingTraining(activityType)) {
      mCrossTrainingLayout.setVisibility(HIDDEN_STATE);
      mStandardBottomLayout.setVisibility(View.VISIBLE);
      mStandardTopLayout.setVisibility(View.VISIBLE);

      // Body building ---> energy/weight/duration/distance/points/records
      mTopLeftIconView.setImageResource(R.drawable.ic_energy);
      mTopMiddleIconView.setImageResource(R.drawable.ic_weight);
      mTopRightIconView.setImageResource(R.drawable.ic_timer);
      mBottomLeftIconView.setImageResource(R.drawable.ic_distance);
      mBottomMiddleIconView.setImageResource(R.drawable.ic_points);
      mBottomRightIconView.setImageResource(R.drawable.ic_trophy);
    } else if (ActivityType.isCrossTraining(activityType)) {
      mCrossTrainingLayout.setVisibility(View.VISIBLE);
      mStandardBottomLayout.setVisibility(HIDDEN_STATE);
      mStandardTopLayout.setVisibility(HIDDEN_STATE);
    } else {
      mCrossTrainingLayout.setVisibility(HIDDEN_STATE);
      mStandardBottomLayout.setVisibility(View.VISIBLE);
      mStandardTopLayout.setVisibility(View.VISIBLE);

      // Other activities ---> energy/points/duration/distance/steps
      mTopLeftIconView.setImageResource(R.drawable.ic_energy);
      mTopMiddleIconView.setImageResource(R.drawable.ic_points);
      mTopRightIconView.setImageResource(R.drawable.ic_timer);
      mBottomLeftIconView.setImageResource(R.drawable.ic_distance);
      mBottomMiddleIconView.setImageResource(R.drawable.ic_steps);
    }
  }

  /**
   * The flag is kept for later setters. The same colour is then pushed to every text and icon, so
   * any colour a setter applied earlier is overwritten.
   */
  public void setWithBackgroundImage(boolean withBackgroundImage) {
    mWithBackgroundImage = withBackgroundImage;

    @ColorInt int contentColor;
    if (withBackgroundImage) {
      contentColor = ContextCompat.getColor(getContext(), android.R.color.white);
      mRootLayout.setBackgroundResource(R.drawable.area_primary_banner);
    } else {
      contentColor = ContextCompat.getColor(getContext(), R.color.text_12_color);
      mRootLayout.setBackgroundColor(ContextCompat.getColor(getContext(),
          R.color.background_training_cell));
    }

    setElementsColor(contentColor);
  }

  /**
   * A single colour applies to all fifteen views. This includes the cross-training ones, so
   * switching type later needs no recolouring.
   */
  private void setElementsColor(@ColorInt int color) {
    mWodNameTextView.setTextColor(color);
    mScoreIconView.setFillColor(color);
    mScoreTextView.setTextColor(color);

    mTopLeftIconView.setFillColor(color);
    mTopLeftTextView.setTextColor(color);
    mBottomRightIconView.setFillColor(color);
    mBottomRightTextView.setTextColor(color);

    mTopRightIconView.setFillColor(color);
    mTopRightTextView.setTextColor(color);
    mTopMiddleIconView.setFillColor(color);
    mTopMiddleTextView.setTextColor(color);

    mBottomMiddleIconView.setFillColor(color);
    mBottomMiddleTextView.setTextColor(color);
    mBottomLeftIconView.setFillColor(color);
    mBottomLeftTextView.setTextColor(color);
  }

  /**
   * For body building an empty duration still shows "-". For the other types the slot is hidden
   * instead, because hideTraining is true there.
   */
  public void setDuration(ActivityType activityType, String duration) {
    if (!ActivityType.isCrossTraining(activityType)) {
      // Non cross-training ---> [top right]
      AppCompatTextView textView = mTopRightTextView;
      IconView iconView = mTopRightIconView;
      boolean hideTraining = !ActivityType.isBodyBuildingTraining(activityType);

      if (!TextUtils.isEmpty(duration)) {
        textView.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.VISIBLE);
        textView.setText(TrainingPreview.getDuration(duration));
      } else {
        textView.setVisibility(hideTraining ? HIDDEN_STATE : View.VISIBLE);
        iconView.setVisibility(hideTraining ? HIDDEN_STATE : View.VISIBLE);
        textView.setText("-");
      }
    }
  }

  /**
   * Body building always shows this slot, with "0" when the count is empty. Other types hide the
   * slot whatever nbRecords holds.
   */
  public void setNbRecords(ActivityType activityType, String nbRecords) {
    if (!ActivityType.isCrossTraining(activityType)) {
      // Non cross-training ---> [bottom right]
      AppCompatTextView textView = mBottomRightTextView;
      IconView iconView = mBottomRightIconView;
      boolean hideRunOrCycling = !ActivityType.isBodyBuildingTraining(activityType);
      boolean showTraining = ActivityType.isBodyBuildingTraining(activityType);

      if (showTraining) {
        textView.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.VISIBLE);
        textView.setText(TextUtils.isEmpty(nbRecords) ? "0" : nbRecords);
      } else {
        textView.setVisibility(hideRunOrCycling ? HIDDEN_STATE : View.VISIBLE);
        iconView.setVisibility(hideRunOrCycling ? HIDDEN_STATE : View.VISIBLE);
        // The colour is chosen from mWithBackgroundImage, so setWithBackgroundImage must run first
        // for the right shade. A later setWithBackgroundImage call replaces it.
        textView.setTextColor(ContextCompat.getColor(getContext(),
            (mWithBackgroundImage) ? android.R.color.white : R.color.theme_primary));
        textView.setText("-");
      }
    }
  }

  /**
   * Only body building maps to a slot. For other types both views are null, so the null checks
   * skip all work and the top-middle slot is left to setPoints.
   */
  public void setWeight(ActivityType activityType, String weight) {
    if (!ActivityType.isCrossTraining(activityType)) {
      // Body building only ---> [top middle]
      AppCompatTextView textView
          = (ActivityType.isBodyBuildingTraining(activityType)) ? mTopMiddleTextView : null;
      IconView iconView = (ActivityType.isBodyBuildingTraining(activityType)) ? mTopMiddleIconView : null;
      boolean hideRunOrCycling = !ActivityType.isBodyBuildingTraining(activityType);

      if (!TextUtils.isEmpty(weight)) {
        if (textView != null && iconView != null) {
          textView.setVisibility(View.VISIBLE);
          iconView.setVisibility(View.VISIBLE);
          textView.setText(WeightUnits.toString(weight, true, true));
        }
      } else {
        if (textView != null && iconView != null) {
          textView.setVisibility(hideRunOrCycling ? HIDDEN_STATE : View.VISIBLE);
          iconView.setVisibility(hideRunOrCycling ? HIDDEN_STATE : View.VISIBLE);
          textView.setText("-");
        }
      }
    }
  }

  /**
   * The value shows only when the distance is non-empty and the type is body building or has its
   * distance flag set. For example, a non-body-building type with the flag false and distance "5"
   * ends up hidden. setSteps may reuse this bottom-left slot, so calling setDistance after
   * setSteps would overwrite the steps.
   */
  public void setDistance(ActivityType activityType, String distance, String distanceUnit) {
    if (!ActivityType.isCrossTraining(activityType)) {
      // Non cross-training ---> [bottom left]
      AppCompatTextView textView = mBottomLeftTextView;
      IconView iconView = mBottomLeftIconView;
      boolean hideRunOrCycling = !ActivityType.isBodyBuildingTraining(activityType);
      boolean showTraining = ActivityType.isBodyBuildingTraining(activityType);
      boolean showRunOrCycling = (showTraining || (activityType.distance));

      if (!TextUtils.isEmpty(distance) && showRunOrCycling) {
        textView.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.VISIBLE);
        textView.setText(DistanceUnits.toString(distance, distanceUnit, true));
      } else {
        textView.setVisibility(hideRunOrCycling ? HIDDEN_STATE : View.VISIBLE);
        iconView.setVisibility(hideRunOrCycling ? HIDDEN_STATE : View.VISIBLE);
        textView.setText("-");
      }
    }
  }

  /**
   * The slot depends on whether a distance is shown. With the distance flag set and distance
   * "3.2", steps go to bottom middle. With the flag false or an empty distance, steps take bottom
   * left and the middle slot is hidden. Body building leaves both views null, so nothing is
   * written.
   */
  public void setSteps(ActivityType activityType, String nbSteps, String distance) {
    if (!ActivityType.isCrossTraining(activityType)) {
      // Non body building ---> [bottom middle], or [bottom left] when no distance is shown
      boolean distanceVisible = activityType.distance && !TextUtils.isEmpty(distance);
      AppCompatTextView textView = (ActivityType.isBodyBuildingTraining(activityType)) ? null
          : (distanceVisible) ? mBottomMiddleTextView : mBottomLeftTextView;
      IconView iconView = (ActivityType.isBodyBuildingTraining(activityType)) ? null
          : (distanceVisible) ? mBottomMiddleIconView : mBottomLeftIconView;
      boolean hideRunOrCycling = !ActivityType.isBodyBuildingTraining(activityType);
      boolean showTraining = ActivityType.isBodyBuildingTraining(activityType);
      boolean showRunOrCycling = (showTraining || (activityType.steps));

      if (!TextUtils.isEmpty(nbSteps) && showRunOrCycling) {
        if (textView != null && iconView != null) {
          textView.setVisibility(View.VISIBLE);
          iconView.setVisibility(View.VISIBLE);
          textView.setText(nbSteps);
        }
      } else {
        if (textView != null && iconView != null) {
          textView.setVisibility(hideRunOrCycling ? HIDDEN_STATE : View.VISIBLE);
          iconView.setVisibility(hideRunOrCycling ? HIDDEN_STATE : View.VISIBLE);
          textView.setText("-");
        }
      }

      // Runs after the write above. When steps moved into bottom left, the now-unused middle slot
      // is hidden and the left icon is swapped to steps. A later setActivityType resets it to
      // distance.
      if (!ActivityType.isBodyBuildingTraining(activityType)) {
        if (!activityType.distance || TextUtils.isEmpty(distance)) {
          mBottomMiddleIconView.setVisibility(HIDDEN_STATE);
          mBottomMiddleTextView.setVisibility(HIDDEN_STATE);
          mBottomLeftIconView.setImageResource(R.drawable.ic_steps);
        }
      }
    }
  }

  /**
   * Only cross-training writes here. The name falls back to the WOD part type's text when the wod
   * or its name is missing, and the score row is hidden unless a formatted score exists.
   */
  public void setScore(ActivityType activityType, TrainingSimplifiedWod trainingSimplifiedWod) {
    if (ActivityType.isCrossTraining(activityType)) {
      String scoreName = (trainingSimplifiedWod != null && !TextUtils.isEmpty(trainingSimplifiedWod.name))
          ? trainingSimplifiedWod.name : TrainingPartType.WOD.toString();
      mWodNameTextView.setText(scoreName);
      if (trainingSimplifiedWod != null
          && trainingSimplifiedWod.score != null
          && !TextUtils.isEmpty(trainingSimplifiedWod.score.formattedScore)) {
        mScoreLayout.setVisibility(View.VISIBLE);
        mScoreTextView.setText(trainingSimplifiedWod.score.formattedScore);
      } else {
        mScoreLayout.setVisibility(HIDDEN_STATE);
      }
    }
  }

  /**
   * An empty value hides the slot for non-body-building types and shows "-" for body building.
   */
  public void setEnergy(ActivityType activityType, String energy) {
    if (!ActivityType.isCrossTraining(activityType)) {
      // Non cross-training ---> [top left]
      AppCompatTextView textView = mTopLeftTextView;
      IconView iconView = mTopLeftIconView;
      boolean hideRunOrCycling = !ActivityType.isBodyBuildingTraining(activityType);

      if (!TextUtils.isEmpty(energy)) {
        textView.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.VISIBLE);
        textView.setText(EnergyUnits.toString(energy, true));
      } else {
        textView.setVisibility(hideRunOrCycling ? HIDDEN_STATE : View.VISIBLE);
        iconView.setVisibility(hideRunOrCycling ? HIDDEN_STATE : View.VISIBLE);
        textView.setText("-");
      }
    }
  }

  /**
   * Body building puts points in bottom middle, because top middle holds weight there. Other types
   * use top middle, matching the icons from setActivityType. The string goes through
   * HelpUtils.toInt before formatting.
   */
  public void setPoints(ActivityType activityType, String points) {
    if (!ActivityType.isCrossTraining(activityType)) {
      // Body building ---> [bottom middle], otherwise [top middle]
      AppCompatTextView textView
          = (ActivityType.isBodyBuildingTraining(activityType)) ? mBottomMiddleTextView : mTopMiddleTextView;
      IconView iconView
          = (ActivityType.isBodyBuildingTraining(activityType)) ? mBottomMiddleIconView : mTopMiddleIconView;
      boolean hideRunOrCycling = !ActivityType.isBodyBuildingTraining(activityType);

      if (!TextUtils.isEmpty(points)) {
        textView.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.VISIBLE);
        textView.setText(StringUtils.toStringQuantityIndex(HelpUtils.toInt(points)));
      } else {
        textView.setVisibility(hideRunOrCycling ? HIDDEN_STATE : View.VISIBLE);
        iconView.setVisibility(hideRunOrCycling ? HIDDEN_STATE : View.VISIBLE);
        textView.setText("-");
      }
    }
  }
}
