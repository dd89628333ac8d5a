/*
 * Shows the fields of one training part inside a single inflated layout: name, level, score types,
 * timer, a description with exercise mentions, notes, equipment tiles and a movement list. Taps on
 * these fields are passed out to listeners set by the host. Each constructor runs init() once to
 * find and style every child and to build the movement adapter. setEditableFields then decides
 * which buttons forward clicks to the OnFieldsClickListener, and each setter fills one field and
 * hides it when there is nothing to show. setName reads the editable state left by
 * setEditableFields, so that call should come first. One click filter throttles mention taps,
 * description taps and video plays together.
 */
package com.nornetia.ui.training;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.R;
import com.nornetia.jobs.exercise.ExerciseJob;
import com.nornetia.model.exercise.Equipment;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.model.training.TrainingPartScoreType;
import com.nornetia.model.training.TrainingPartTimer;
import com.nornetia.model.training.WodTimerType;
import com.nornetia.model.user.User;
import com.nornetia.ui.adapter.ItemBrowseExerciseAdapter;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.BaseLinearLayout;
import com.nornetia.ui.widget.FilterButtonView;
import com.nornetia.ui.widget.FilterSectionView;
import com.nornetia.ui.widget.list.SmoothScrollLinearLayoutManager;
import com.nornetia.ui.widget.list.decoration.DividerItemDecoration;
import com.nornetia.ui.widget.mention.ExerciseMentionSpanFactory;
import com.nornetia.ui.widget.mention.ExtendMentionSpan;
import com.nornetia.ui.widget.mention.ExtendMentionsEditText;
import com.nornetia.ui.widget.youtube.PlayYoutubeVideoEvent;
import com.nornetia.util.ColorUtils;
import com.nornetia.util.CompatUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.UIUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings({"WeakerAccess", "unused"})
public class CrossTrainingFieldsView extends BaseLinearLayout {

  // Identifier handed to the movement adapter when it is built in init().
  private final long mUniqueId = HelpUtils.generateUniqueInteger();
  // Shared by the mention listener, the description click listener and video playback, so rapid
  // taps across any of them are throttled together.
  private final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter(600);
  View mRootView;
  View mDescriptionIconLayout;
  View mDescriptionButton;
  View mDescriptionDivider;
  public ExtendMentionsEditText mDescriptionTextView;
  TrainingPartButtonView mNameButton;
  TrainingPartButtonView mScoreTypesButton;
  TrainingPartButtonView mLevelButton;
  TrainingPartButtonView mTimerButton;
  TrainingPartButtonView mMovementsListButton;
  RecyclerView mMovementsListView;
  public TrainingPartButtonView mEquipmentsListButton;
  LinearLayoutCompat mEquipmentsListView;
  AppCompatTextView mTipsTextView;
  TrainingPartButtonView mTipsButton;
  // Pixel width of each equipment tile, computed once in init() from a 17 dp value and reused for
  // every tile built in setEditableFields' sibling setEquipmentsListData.
  private int mButtonWidthSize;
  private OnFieldsClickListener mOnFieldsClickListener;
  // Held here so the listener wired in init() can forward to whatever is set later; while it is
  // null, mention taps are dropped.
  private ExtendMentionSpan.OnSelectMentionListener mOnDescriptionSelectMentionListener;
  private ItemBrowseExerciseAdapter mItemMovementAdapter;
  // Read at call time by the adapter callbacks built in init(), so it can be set after
  // construction; while it is null, show, replace and add actions are dropped.
  private ItemBrowseExerciseAdapter.ItemBrowseExerciseListener mItemMovementBrowseExerciseListener;

  public CrossTrainingFieldsView(Context context) {
    super(context);
    init();
  }

  public CrossTrainingFieldsView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public CrossTrainingFieldsView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  // Called from every constructor, so all view fields are assigned before any setter can run.
  private void init() {
    View mRoot = inflate(getContext(), R.layout.crosstraining_fields_view, this);
    mRootView = mRoot.findViewById(R.id.root);
    mDescriptionButton = mRoot.findViewById(R.id.description_button);
    mDescriptionTextView = (ExtendMentionsEditText) mRoot.findViewById(R.id.description);
    mDescriptionDivider = mRoot.findViewById(R.id.description_divider);
    mDescriptionIconLayout = mRoot.findViewById(R.id.description_icon);
    mMovementsListButton =
        (TrainingPartButtonView) mRoot.findViewById(R.id.movements_list_button);
    mMovementsListView = (RecyclerView) mRoot.findViewById(R.id.movements_list);
    mTipsButton = (TrainingPartButtonView) mRoot.findViewById(R.id.tips_button);
    mTipsTextView = (AppCompatTextView) mRoot.findViewById(R.id.tips);
    mNameButton = (TrainingPartButtonView) mRoot.findViewById(R.id.name_button);
    mScoreTypesButton = (TrainingPartButtonView) mRoot.findViewById(R.id.score_types_button);
    mLevelButton = (TrainingPartButtonView) mRoot.findViewById(R.id.level_button);
    mTimerButton = (TrainingPartButtonView) mRoot.findViewById(R.id.timer_button);
    mEquipmentsListButton =
        (TrainingPartButtonView) mRoot.findViewById(R.id.equipments_button);
    mEquipmentsListView = (LinearLayoutCompat) mRoot.findViewById(R.id.equipments_list);
    // Tile width comes from the padding value given to FilterSectionView and is used later for the
    // equipment buttons.
    mButtonWidthSize = FilterSectionView.computeButtonWidthSize(UIUtils.getDpAsPixels(17));

    mRootView.setBackgroundColor(
        ContextCompat.getColor(getContext(), R.color.background_4));
    mNameButton.setHint(getContext().getString(R.string.add_name));
    mNameButton.setIcon(R.drawable.ic_wod_resume);
    mNameButton.setDividerVisibility(View.GONE);
    mScoreTypesButton.setHint(getContext().getString(R.string.add_score_type));
    mScoreTypesButton.setIcon(R.drawable.ic_score_type);
    mTimerButton.setHint(getContext().getString(R.string.add_timer));
    mLevelButton.setIcon(R.drawable.ic_filter_level);
    mTimerButton.setClickable(true);
    mTimerButton.setIcon(R.drawable.ic_timer);

    // With no movement method and no key listener, the mention text cannot be typed into or
    // navigated. Mention taps reach the code only through the listener set below.
    mDescriptionTextView.setMovementMethod(null);
    mDescriptionTextView.setKeyListener(null);
    mDescriptionTextView.setSpanFactory(new ExerciseMentionSpanFactory());
    // The outer listener runs only if one is set, the tapped mention is an ExercisePreview, and
    // the shared click filter allows the tap.
    mDescriptionTextView.setListener(object -> {
      if (mOnDescriptionSelectMentionListener != null
          && object instanceof ExercisePreview
          && mMultiClicksFilter.isClickEnable()) {
        mOnDescriptionSelectMentionListener.onSelect(object);
      }
    });

    // Tips
    mTipsButton.setClickable(true);
    mTipsButton.setText(getContext().getString(R.string.notes));
    mTipsTextView.setMovementMethod(LinkMovementMethod.getInstance());
    // The notes button expands and collapses the tips text view; setTips expands it whenever there
    // is text.
    mTipsButton.setExpandContainer(mTipsTextView, true);
    mTipsButton.setIcon(R.drawable.ic_notes);

    // Equipments
    mEquipmentsListButton.setIcon(R.drawable.ic_filter_type);
    mEquipmentsListButton.setText(getContext().getString(R.string.equipments));
    // The equipment and movement headers act only as labels: they have no listener and cannot be
    // clicked.
    mEquipmentsListButton.setOnClickListener(null);
    mEquipmentsListButton.setClickable(false);

    // Movements
    mMovementsListButton.setIcon(R.drawable.ic_filter_movement);
    mMovementsListButton.setText(getContext().getString(R.string.movements));
    mMovementsListButton.setOnClickListener(null);
    mMovementsListButton.setClickable(false);

    mScoreTypesButton.setBackground(null);

    // Show, replace and add are forwarded to the outer browse listener. Video plays instead post a
    // PlayYoutubeVideoEvent on the default EventBus, tagged with the hosting activity's id. This
    // cast requires the view's context to be a BaseActivity, or it throws ClassCastException.
    mItemMovementAdapter = new ItemBrowseExerciseAdapter(
        mUniqueId, getContext(), null, new ItemBrowseExerciseAdapter.ItemBrowseExerciseListener() {
      @Override
      public void showExercise(ExercisePreview exercise) {
        if (mItemMovementBrowseExerciseListener != null) {
          mItemMovementBrowseExerciseListener.showExercise(exercise);
        }
      }

      @Override
      public void replaceExercise(ExercisePreview exercise) {
        if (mItemMovementBrowseExerciseListener != null) {
          mItemMovementBrowseExerciseListener.replaceExercise(exercise);
        }
      }

      @Override
      public void addExercise(ExercisePreview exercise) {
        if (mItemMovementBrowseExerciseListener != null) {
          mItemMovementBrowseExerciseListener.addExercise(exercise);
        }
      }

      @Override
      public void playExerciseVideo(ExercisePreview object) {
        if (mMultiClicksFilter.isClickEnable()) {
          EventBus.getDefault().post(
              new PlayYoutubeVideoEvent(((BaseActivity) getContext()).getUniqueId(), object));
        }
      }
    }, ItemBrowseExerciseAdapter.Action.NONE, false);
    mMovementsListView.setHasFixedSize(true);
    mMovementsListView.setLayoutManager(
        new SmoothScrollLinearLayoutManager(getContext(), false));
    mMovementsListView.setAdapter(mItemMovementAdapter);
    // Keeps the list out of nested scrolling, so an enclosing scrolling parent is not driven by
    // it.
    ViewCompat.setNestedScrollingEnabled(mMovementsListView, false);
    mMovementsListView.addItemDecoration(new DividerItemDecoration(getContext()));
    mItemMovementAdapter.setPaddingLeft(UIUtils.getDpAsPixels(16));
  }

  // Each flag chooses between installing a forwarding click listener and clearing it with null.
  // The level button is always wired and editable, whatever the flags say, and the description
  // icon is always hidden.
  public void setEditableFields(boolean nameEditable,
      boolean descriptionEditable,
      boolean scoreTypesEditable,
      boolean timerEditable,
      boolean movementsEditable) {
    mDescriptionButton.setOnClickListener(
        descriptionEditable ? view -> {
          if (mOnFieldsClickListener != null
              && descriptionEditable
              && mMultiClicksFilter.isClickEnable()) {
            mOnFieldsClickListener.onClickDescription();
          }
        } : null);
    mDescriptionButton.setClickable(descriptionEditable);
    mDescriptionIconLayout.setVisibility(View.GONE);
    // A tap on the text runs the description button's listener through callOnClick. When
    // descriptionEditable is false that listener is null, so the tap does nothing.
    mDescriptionTextView.setOnClickListener(v -> mDescriptionButton.callOnClick());
    mNameButton.setOnClickListener(nameEditable ? view -> {
      if (mOnFieldsClickListener != null) {
        mOnFieldsClickListener.onClickName();
      }
    } : null);
    mNameButton.setEditable(nameEditable);
    mScoreTypesButton.setOnClickListener(scoreTypesEditable ? view -> {
      if (mOnFieldsClickListener != null) {
        mOnFieldsClickListener.onClickScoreType();
      }
    } : null);
    mScoreTypesButton.setClickable(scoreTypesEditable);
    mScoreTypesButton.setEditable(scoreTypesEditable, false);
    mLevelButton.setOnClickListener(view -> {
      if (mOnFieldsClickListener != null) {
        mOnFieldsClickListener.onClickLevel();
      }
    });
    // The level button always shows the drop-down arrow and accent colour, independent of the
    // flags.
    mLevelButton.setEditable(true, R.drawable.ic_arrow_drop_down);
    mLevelButton.setContentColor(ColorUtils.getThemeAccent1Color(getContext()));
    mTimerButton.setOnClickListener(
        timerEditable ? view -> {
          if (mOnFieldsClickListener != null) {
            mOnFieldsClickListener.onClickTimer();
          }
        } : null);
    mTimerButton.setEditable(timerEditable);
  }

  @SuppressWarnings("WeakerAccess")
  public void setOnItemBrowseExerciseListener(
      ItemBrowseExerciseAdapter.ItemBrowseExerciseListener listener) {
    mItemMovementBrowseExerciseListener = listener;
  }

  public void setOnFieldsClickListener(OnFieldsClickListener listener) {
    mOnFieldsClickListener = listener;
  }

  public void setOnDescriptionSelectMentionListener(
      ExtendMentionSpan.OnSelectMentionListener listener) {
    mOnDescriptionSelectMentionListener = listener;
  }

  // The name is shown when it is editable or non-empty. For example, a read-only part with an
  // empty name hides the name button and also hides the level button's divider, because the
  // divider tracks whether the name is shown.
  public void setName(String name) {
    mNameButton.setText(getContext().getString(R.string.name), name);
    boolean visible = mNameButton.isEditable() || !TextUtils.isEmpty(name);
    mNameButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    mLevelButton.setDividerVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public void setNameVisibility(int nameVisibility) {
    mNameButton.setVisibility(nameVisibility);
  }

  // A null or empty level hides the button; otherwise the level is shown in the theme accent
  // colour.
  public void setLevel(String level) {
    if (!TextUtils.isEmpty(level)) {
      setLevelVisibility(View.VISIBLE);
      mLevelButton.setText(getContext().getString(R.string.level), level,
          ColorUtils.getThemeAccent1Color(getContext()));
    } else {
      setLevelVisibility(View.GONE);
    }
  }

  public void setLevelVisibility(int levelVisibility) {
    mLevelButton.setVisibility(levelVisibility);
  }

  // The button is hidden only when the description is empty and not forced. Passing "" with force
  // true keeps it visible, so the hint is shown.
  public void setDescription(String description, boolean editable, String descriptionHint,
      boolean forceButtonDescriptionVisibility) {
    mDescriptionTextView.setTagsText(description, editable);
    setDescriptionHint(descriptionHint);
    mDescriptionButton.setVisibility(TextUtils.isEmpty(description)
        && !forceButtonDescriptionVisibility ? View.GONE : View.VISIBLE);
  }

  // Replaces only the text; the hint and the button visibility are left as they were.
  public void setDescription(String description, boolean editable) {
    mDescriptionTextView.setTagsText(description, editable);
  }

  public void setDescriptionHint(String descriptionHint) {
    mDescriptionTextView.setHint(descriptionHint);
  }

  // A null or empty list passes null as the content; this method never changes the button's
  // visibility.
  public void setScoreTypes(ArrayList<TrainingPartScoreType> scoreTypes) {
    boolean visible = scoreTypes != null && scoreTypes.size() > 0;
    mScoreTypesButton.setText(getContext().getString(R.string.score_type),
        visible ? getScoreType(scoreTypes) : null);
  }

  // Joins each type's toString with ", ", so [A, B] becomes "A, B". A separator is added only once
  // result is non-empty.
  private String getScoreType(ArrayList<TrainingPartScoreType> scoreTypes) {
    String result = "";
    for (TrainingPartScoreType scoreType : scoreTypes) {
      if (!TextUtils.isEmpty(result)) {
        result += ", ";
      }
      result += scoreType.toString();
    }
    return result;
  }

  public void setScoreTypesVisibility(int visibility) {
    mScoreTypesButton.setVisibility(visibility);
  }

  // Each Equipment is looked up by tagId in the model enum. When a match is found, the tile uses
  // its image for the logged-in user's gender and its name; otherwise it uses a default background
  // and the raw name. Tiles are disabled, so they only display. A null or empty list skips the
  // rebuild and just hides the header and the list.
  public void setEquipmentsListData(final ArrayList<Equipment> equipments) {
    boolean visible = equipments != null && equipments.size() > 0;
    if (visible) {
      mEquipmentsListView.removeAllViews();
      for (Equipment equipment : equipments) {
        com.nornetia.model.Equipment equipementModel =
            com.nornetia.model.Equipment.fromTagId(equipment.tagId);
        FilterButtonView filterButtonView =
            new FilterButtonView(getContext(), mButtonWidthSize, false);
        filterButtonView.setImageResource(
            equipementModel != null ? equipementModel.getImageResId(
                User.getLoggedUser().getGender()) : R.drawable.default_background_small);
        filterButtonView.setTitle(
            equipementModel != null ? equipementModel.toString() : equipment.name);
        filterButtonView.setDisable();
        // The helper chooses which row inside the equipment list receives the tile.
        FilterSectionView.getAvailableLinearLayoutCompat(mEquipmentsListView, getContext())
            .addView(filterButtonView);
      }
      // Visibility is recomputed from the tiles actually added, not from the input size.
      visible = mEquipmentsListView.getChildCount() > 0;
    }
    mEquipmentsListButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    mEquipmentsListView.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public void setEquipmentVisibility(int equipmentVisibility) {
    mEquipmentsListButton.setVisibility(equipmentVisibility);
    mEquipmentsListView.setVisibility(equipmentVisibility);
  }

  // With a null or empty list the adapter keeps its previous data; the header and list are only
  // hidden.
  public void setMovementsListData(final ArrayList<ExercisePreview> exercises) {
    boolean visible = exercises != null && exercises.size() > 0;
    if (visible) {
      mItemMovementAdapter.setData(exercises);
    }
    mMovementsListButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    mMovementsListView.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  // The tips are rendered as HTML with clickable links (see init). The notes button is shown and
  // expanded only for non-empty text.
  public void setTips(final String tips) {
    mTipsTextView.setText(CompatUtils.fromHtml(tips, true));
    mTipsButton.setVisibility(!TextUtils.isEmpty(tips) ? View.VISIBLE : View.GONE);
    if (!TextUtils.isEmpty(tips)) {
      mTipsButton.expand();
    }
  }

  // A null timer or type NOTHING clears the content. The button then stays visible only if it is
  // clickable, which init() sets.
  public void setTimer(final TrainingPartTimer timer) {
    if (timer != null && timer.type != WodTimerType.NOTHING) {
      mTimerButton.setVisibility(View.VISIBLE);
      mTimerButton.setText(getContext().getString(R.string.timer),
          timer.toCondensedString(getContext()));
    } else {
      mTimerButton.setText(getContext().getString(R.string.timer), null);
      mTimerButton.setVisibility(mTimerButton.isClickable() ? View.VISIBLE : View.GONE);
    }
  }

  public void setTimerVisibility(int timerVisibility) {
    mTimerButton.setVisibility(timerVisibility);
  }

  // Replaces every adapter item whose id matches the refreshed exercise, including duplicates, in
  // the adapter's own list, then notifies once. The description mention is replaced in every case,
  // so event.mExercise must not be null.
  public void refreshExerciseEvent(ExerciseJob.RefreshExerciseEvent event) {
    if (mItemMovementAdapter != null && mItemMovementAdapter.getData() != null) {
      int dataSize = mItemMovementAdapter.getData().size();
      boolean refresh = false;
      for (int i = 0; i < dataSize; ++i) {
        ExercisePreview exercise = mItemMovementAdapter.getData().get(i);
        if (exercise != null && exercise.id == event.mExercise.id) {
          mItemMovementAdapter.getData().set(i, event.mExercise);
          refresh = true;
        }
      }
      if (refresh) {
        mItemMovementAdapter.notifyDataSetChanged();
      }
    }
    mDescriptionTextView.replaceMention(event.mExercise);
  }

  public void clear() {
  }

  // Callbacks sent from the click listeners installed in setEditableFields; each is skipped while
  // no listener is set.
  public interface OnFieldsClickListener {

    void onClickEquipment(TrainingPartButtonView view, Equipment equipment);

    void onClickDescription();

    void onClickTimer();

    void onClickScoreType();

    void onClickLevel();

    void onClickName();
  }
}
