/*
 * Shows a form's welcome or ending page: the step's title, an HTML description with clickable
 * links, an image and a footer button. init reads mForm and mPosition, which only the position
 * constructor sets before calling it. A button click reports to the hosting activity through
 * OnPageSelectedListener. After layout, a one-time listener pads the bottom of the scroll view so
 * the description can scroll clear of the button. The page-lifecycle methods do nothing, and
 * isPageSelected always returns true.
 */
package com.nornetia.ui.form;

import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.nornetia.R;
import com.nornetia.model.ContentState;
import com.nornetia.model.form.Form;
import com.nornetia.model.form.FormStep;
import com.nornetia.model.form.FormStepType;
import com.nornetia.ui.intro.BaseGlobalFormView;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.util.CompatUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;
import com.google.android.material.button.MaterialButton;

public class FormWelcomeEndingView extends ConstraintLayout implements FormAbstractView {

  private static final String TAG = LogUtils.makeLogTag(FormWelcomeEndingView.class);
  AppCompatImageView mImageView;
  AppCompatTextView mTitleTextView;
  ScrollView mScrollView;
  AppCompatTextView mDescriptionTextView;
  MaterialButton mFooterButton;
  /**
   * Holds the hosting activity, cast to the listener in init.
   */
  BaseGlobalFormView.OnPageSelectedListener mListener;
  private Form mForm;
  private int mPosition;
  private int mViewId;

  public FormWelcomeEndingView(Context context) {
    super(context);
    init();
  }

  /**
   * The only constructor that supplies the form and the step position that init reads.
   */
  public FormWelcomeEndingView(Context context, int position, Form theme) {
    super(context);
    mForm = theme;
    mPosition = position;
    init();
  }

  public FormWelcomeEndingView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public FormWelcomeEndingView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  protected void init() {
    View v = inflate(getContext(), R.layout.form_welcome_ending, this);

    mImageView = v.findViewById(R.id.image);
    mTitleTextView = v.findViewById(R.id.title);
    mDescriptionTextView = v.findViewById(R.id.description);
    mScrollView = v.findViewById(R.id.scroll_view);
    mFooterButton = v.findViewById(R.id.button);

    // The activity holding this view must implement OnPageSelectedListener; any other activity
    // type makes this cast throw ClassCastException.
    mListener = (BaseGlobalFormView.OnPageSelectedListener) UIUtils.getActivityFrom(v);

    mTitleTextView.setText(mForm.steps.get(mPosition).title);
    // LinkMovementMethod makes the links in the HTML description clickable.
    mDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
    mDescriptionTextView.setText(CompatUtils.fromHtml(mForm.steps.get(mPosition).description));
    mDescriptionTextView.setTextColor(Color.WHITE);

    // The image comes from the form's welcome step, even on the ending page; the default
    // background is used as placeholder, or alone when the form has no welcome step.
    FormStep welcomeStep = getWelcomeStep();
    if (welcomeStep != null) {
      GlideUtils.loadImage(getContext(), UIUtils.getLargeImageUrl(welcomeStep.images),
          R.drawable.default_background_large, mImageView);
    } else {
      mImageView.setImageResource(R.drawable.default_background_large);
    }

    mFooterButton.setText(
        mForm.state == ContentState.TODO ? mForm.steps.get(mPosition).btn :
            getContext().getString(mForm.steps.get(mPosition).type == FormStepType.WELCOME ? R.string.see_my_answers : R.string.quit));
    mFooterButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mListener != null) {
          // The first argument tells the listener whether this is the ending page, and the
          // position identifies the page.
          mListener.onNextPage(mForm.steps.get(mPosition).type == FormStepType.ENDING, mPosition);
        }
      }
    });

    // Padding is computed after layout, because the button's on-screen position is not known
    // before then.
    getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        ViewTreeObserver obs = FormWelcomeEndingView.this.getViewTreeObserver();
        // A hidden button returns before the listener is removed, so the check runs again on later
        // layouts.
        if (obs == null || mFooterButton.getVisibility() != View.VISIBLE) {
          return;
        }

        if (obs.isAlive()) {
          int[] location = new int[2];
          mFooterButton.getLocationOnScreen(location);

          int scrollViewPadding = UIUtils.getDpAsPixels(48);

          int buttonTop = location[1];
          int screenHeight = UIUtils.getScreenHeight();

          // Example: with a screen height of 1920 px and a button top of 1700, bottomHeight is
          // 220. Adding 48 dp, which is 144 px at density 3, gives 364 px of padding.
          int bottomHeight = screenHeight - buttonTop;

          int paddingBottom = bottomHeight + scrollViewPadding;
          mScrollView.setPadding(
              mScrollView.getPaddingLeft(),
              mScrollView.getPaddingTop(),
              mScrollView.getPaddingRight(),
              paddingBottom
          );
        }

        // Removed after the first pass with a visible button, so the padding is set only once.
        obs.removeOnGlobalLayoutListener(this);
      }
    });
  }

  /**
   * Returns the first WELCOME step in the list, or null when the form has none.
   */
  private FormStep getWelcomeStep() {
    for (FormStep step : mForm.steps) {
      if (step.type == FormStepType.WELCOME) {
        return step;
      }
    }

    return null;
  }

  public void setViewId(int viewId) {
    mViewId = viewId;
  }

  @Override
  public void clear() {

  }

  @Override
  public boolean isPageSelected() {
    return true;
  }

  @Override
  public void pageSelected(boolean forward) {

  }


  @Override
  public void advisePageAfterGoToNextPage() {

  }

  @Override
  public void advisePageBeforeGoToPrevPage() {

  }
}
