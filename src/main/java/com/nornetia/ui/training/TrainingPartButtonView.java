/*
 * A clickable row showing an icon and a bold label with a lighter hint. It can also have an action
 * button that either toggles an expandable container through CollapseExpandAnimationWrapper or
 * shows an edit icon. The isChild XML attribute is read before init, so init can apply indented
 * padding and the child text style, and setText adds a bullet prefix. Click, clickable and
 * background calls are forwarded to the inner root view. setEditable, setExpandContainer and
 * setExpandEnable all drive the same action button views, so later calls override earlier
 * visibility.
 */
package com.nornetia.ui.training;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.nornetia.R;
import com.nornetia.ui.widget.IconView;
import com.nornetia.ui.widget.animation.CollapseExpandAnimationWrapper;
import com.nornetia.util.UIUtils;

public class TrainingPartButtonView extends RelativeLayout {

  View mRootView;
  View mContentCell;
  View mDividerView;
  IconView mIconView;
  AppCompatTextView mTextView;

  View mRootAction;
  View mExpandActionButton;
  AppCompatTextView mActionTextViewButton;
  IconView mIconExpandLessButton;
  IconView mIconExpandMoreButton;

  /**
   * Set only from XML attributes, so the one-argument constructor always builds a non-child row.
   */
  private boolean mIsChildButton = false;

  /**
   * Fallback hint used whenever setText receives an empty hint.
   */
  private String mHintText = "";
  private boolean mIsEditable = true;

  /**
   * Stays null until setExpandContainer is called. setVisibility forwards hidden states to it.
   */
  private View mExpandContainer;
  private final CollapseExpandAnimationWrapper mCollapseExpandAnimationWrapper
      = new CollapseExpandAnimationWrapper();

  public TrainingPartButtonView(Context context) {
    super(context);
    init();
  }

  public TrainingPartButtonView(Context context, AttributeSet attrs) {
    super(context, attrs);
    treatAttributes(context, attrs);
    init();
  }

  public TrainingPartButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    treatAttributes(context, attrs);
    init();
  }

  /**
   * Runs after treatAttributes in the attribute constructors, so mIsChildButton is already known
   * when the child padding and style are applied.
   */
  void init() {
    View view = inflate(getContext(), R.layout.training_part_button_view, this);
    mRootView = view.findViewById(R.id.root);
    mContentCell = view.findViewById(R.id.content_cell);
    mDividerView = view.findViewById(R.id.divider);
    mIconView = view.findViewById(R.id.icon);
    mTextView = view.findViewById(R.id.text);

    mRootAction = view.findViewById(R.id.action_root);
    mActionTextViewButton = view.findViewById(R.id.action_text_button);
    mExpandActionButton = view.findViewById(R.id.expand_action_button);
    mIconExpandLessButton = view.findViewById(R.id.icon_expand_less);
    mIconExpandMoreButton = view.findViewById(R.id.icon_expand_more);

    if (mIsChildButton) {
      mRootView.setPadding(UIUtils.getDpAsPixels(24),
          mRootView.getPaddingTop(),
          mRootView.getPaddingRight(),
          UIUtils.getDpAsPixels(8));
      mContentCell.setPadding(mContentCell.getPaddingLeft(),
          UIUtils.getDpAsPixels(8),
          mContentCell.getPaddingRight(),
          mContentCell.getPaddingBottom());

      TextViewCompat.setTextAppearance(mTextView, R.style.TrainingPartChildButton);
    }
  }

  /**
   * Loops only over the attributes actually set, so isChild defaults to false when it is absent.
   * recycle releases the TypedArray.
   */
  private void treatAttributes(Context context, AttributeSet attrs) {
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TrainingPartButtonView);

    final int count = a.getIndexCount();
    for (int i = 0; i < count; ++i) {
      int attr = a.getIndex(i);
      if (attr == R.styleable.TrainingPartButtonView_isChild) {
        mIsChildButton = a.getBoolean(attr, false);
      }
    }

    a.recycle();
  }

  /**
   * The listener is attached to the inner root, which is also what setClickable and setEditable
   * toggle.
   */
  @Override
  public void setOnClickListener(final OnClickListener listener) {
    mRootView.setOnClickListener(listener);
  }

  @Override
  public void setClickable(final boolean clickable) {
    super.setClickable(clickable);

    mRootView.setClickable(clickable);
  }

  @Override
  public Drawable getBackground() {
    return mRootView.getBackground();
  }

  /**
   * mRootView is still null while the superclass constructor runs, for example when it applies a
   * background attribute, so the drawable goes to this view then.
   */
  @Override
  public void setBackground(final Drawable background) {
    if (mRootView == null) {
      super.setBackground(background);
      return;
    }
    mRootView.setBackground(background);
  }

  public void setContentColor(@ColorInt int color) {
    mIconView.setFillColor(color);
    mIconExpandLessButton.setFillColor(color);
    mIconExpandMoreButton.setFillColor(color);
    mTextView.setTextColor(color);
  }

  public void setIcon(@DrawableRes int icon) {
    mIconView.setImageResource(icon);
  }

  public void setDividerVisibility(int visibility) {
    mDividerView.setVisibility(visibility);
  }

  public void setHint(final String hintText) {
    mHintText = hintText;
  }

  public void setText(final String text) {
    setText(text, null);
  }

  public void setText(final String text, final String hintText) {
    setText(text, hintText,
        ContextCompat.getColor(getContext(), R.color.text_1_color));
  }

  /**
   * Example: as a child row, with text "Warm up" and hint "3 parts", the string is "• Warm up  3
   * parts" (18 chars). Bold covers 0 to 9, and start is 7 + 2 + 1 = 10, so the normal-style and
   * colour spans cover the second space and the hint up to 18. Without text, the whole string is
   * the hint and start is 0. The hint uses the hint colour when hintText is empty, even if
   * mHintText is shown; otherwise it uses textColor.
   */
  public void setText(
      final String text,
      final String hintText,
      @ColorInt int textColor) {
    final boolean hasText = !TextUtils.isEmpty(text);
    final boolean hintColorIsDefault = TextUtils.isEmpty(hintText);
    final String showedHintText = (TextUtils.isEmpty(hintText)) ? mHintText : hintText;
    String childPrefix = "";
    if (mIsChildButton) {
      childPrefix = "\u2022 ";
    }
    final int start = (hasText) ? (text.length() + childPrefix.length() + 1) : 0;
    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(
        (hasText) ? (childPrefix + text + "  " + showedHintText) : showedHintText);
    // The hint part runs to the end of the built text
    final int end = stringBuilder.length();
    if (hasText) {
      stringBuilder.setSpan(new StyleSpan(Typeface.BOLD),
          0,
          text.length() + childPrefix.length(),
          Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }
    stringBuilder.setSpan(new StyleSpan(Typeface.NORMAL),
        start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    stringBuilder.setSpan(new ForegroundColorSpan(
            (hintColorIsDefault) ? ContextCompat.getColor(getContext(), R.color.hint) : textColor),
        start,
        end,
        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    mTextView.setText(stringBuilder);
  }

  public void setExpandContainer(final View expandContainer,
      final boolean expanded) {
    setExpandContainer(expandContainer, expanded, false);
  }

  /**
   * The public overload always passes expandEnable false, so the wrapper receives this whole view
   * in place of the action button for that argument. The root background is cleared whenever a
   * container is attached.
   */
  private void setExpandContainer(final View expandContainer,
      final boolean expanded, final boolean expandEnable) {
    mRootAction.setVisibility(View.VISIBLE);
    mExpandActionButton.setVisibility(View.VISIBLE);
    mExpandContainer = expandContainer;

    mRootView.setBackground(null);

    mCollapseExpandAnimationWrapper.setup(mIconExpandLessButton, mIconExpandMoreButton,
        mExpandContainer, mExpandActionButton,
        (expandEnable) ? mExpandActionButton : this,
        expanded, getContext());
  }

  /**
   * Calls super.setVisibility to bypass the override, which would otherwise touch the container.
   */
  public void expand() {
    super.setVisibility(View.VISIBLE);

    if (mCollapseExpandAnimationWrapper != null) {
      mCollapseExpandAnimationWrapper.expand(false);
    }
  }

  /**
   * Disabling also collapses the container through the wrapper, so it does not stay open with no
   * visible button.
   */
  public void setExpandEnable(boolean enable) {
    mExpandActionButton.setVisibility((enable) ? View.VISIBLE : View.GONE);

    if (!enable && mCollapseExpandAnimationWrapper != null) {
      mCollapseExpandAnimationWrapper.collapse(false);
    }
  }

  /**
   * Only non-visible states are forwarded to the container. Showing the row again leaves the
   * container as the wrapper last set it.
   */
  @Override
  public void setVisibility(final int visibility) {
    super.setVisibility(visibility);

    if (mExpandContainer != null && visibility != View.VISIBLE) {
      mExpandContainer.setVisibility(visibility);
    }
  }

  public boolean isEditable() {
    return mIsEditable;
  }

  public void setEditable(boolean editable) {
    setEditable(editable, true);
  }

  public void setEditable(boolean editable, boolean setClickable) {
    setEditable(editable, R.drawable.ic_modify, setClickable);
  }

  public void setEditable(boolean editable, @DrawableRes int iconResId) {
    setEditable(editable, iconResId, true);
  }

  /**
   * The action button is resized to a square of 20dp for the modify icon and 24dp for any other
   * icon. Hiding mRootAction when not editable also hides the expand controls. setClickable goes
   * through the override, so the inner root follows.
   */
  private void setEditable(boolean editable, @DrawableRes final int iconResId, boolean setClickable) {
    mIconExpandMoreButton.setImageResource(iconResId,
        R.color.training_part_modify_icon);
    mExpandActionButton.getLayoutParams().height = UIUtils.getDpAsPixels(
        (iconResId == R.drawable.ic_modify) ? 20 : 24);
    mExpandActionButton.getLayoutParams().width = mExpandActionButton.getLayoutParams().height;

    // The more icon is visible only when editable.
    mIconExpandMoreButton.setVisibility(
        (editable) ? View.VISIBLE : View.GONE);
    mExpandActionButton.setVisibility((editable) ? View.VISIBLE : View.GONE);
    mRootAction.setVisibility((editable) ? View.VISIBLE : View.GONE);

    if (setClickable) {
      setClickable(editable);
    }
    mIsEditable = editable;
  }
}
