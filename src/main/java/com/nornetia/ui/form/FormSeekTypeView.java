/*
 * Shows a form step as a tick-marked seek bar whose range comes from the step's min and max
 * strings, and stores the chosen integer back into the step's value as a string. init first sets
 * the bar's range and ticks from the step. A task delayed by 50 ms then applies the stored value,
 * or a default, and writes the bar's progress back, so the step holds a value even if the user
 * never drags. Later changes are saved only when a drag ends.
 */
package com.nornetia.ui.form;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.nornetia.R;
import com.nornetia.model.form.Form;
import com.nornetia.util.HelpUtils;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

public class FormSeekTypeView extends FormBaseTypeView  {

  protected IndicatorSeekBar mSeekBar;

  public FormSeekTypeView(Context context) {
    super(context);
  }

  public FormSeekTypeView(Context context, int position, int viewId, Form theme) {
    super(context, position, viewId, theme);
  }

  public FormSeekTypeView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FormSeekTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected String getResultError() {
    return null;
  }

  @Override
  protected boolean isResultEnabled() {
    return true;
  }

  @Override
  protected int getFieldsLayout() {
    return R.layout.form_seek;
  }

  private Integer getValue() {
    return HelpUtils.toInt(getFormStep().value);
  }

  private void setValue(int value) {
    getFormStep().value = Integer.toString(value);
  }

  @Override
  protected void bindFields(View view) {
    mSeekBar = findViewById(R.id.step_seek);
  }

  @Override
  protected void init() {
    super.init();

    mSeekBar.setMin(HelpUtils.toInt(getFormStep().min));
    mSeekBar.setMax(HelpUtils.toInt(getFormStep().max));
    // There is one tick per integer in the range, so min "1" and max "10" give 10 - 1 + 1 = 10
    // ticks.
    mSeekBar.setTickCount(HelpUtils.toInt(getFormStep().max) - HelpUtils.toInt(getFormStep().min) + 1);
    mSeekBar.postDelayed(new Runnable() {
      @Override
      public void run() {
        // With no stored value the default is half the tick count, not the middle of min..max. For
        // min 1 and max 10 that is 10 / 2f = 5.0, cast to 5. For min 20 and max 30 it is 11 / 2f =
        // 5.5, cast to 5, which lies below the range.
        float val = !TextUtils.isEmpty(getFormStep().value) ? getValue() : mSeekBar.getTickCount() / 2f;
        mSeekBar.setProgress((int) val);

        // Saves what the bar reports rather than val, so the step matches whatever progress the
        // bar actually accepted.
        setValue(mSeekBar.getProgress());
      }
    }, 50);

    mSeekBar.setEnabled(!isReadOnlyMode());

    mSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
      @Override
      public void onSeeking(SeekParams seekParams) {
      }

      @Override
      public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        // Only releasing the thumb updates the step, because onSeeking is empty.
        setValue(seekBar.getProgress());
      }
    });
  }
}
