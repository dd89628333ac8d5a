/*
 * Shows a step that only presents content. It has no input fields, never reports an error, always
 * lets the user continue and hides the skip control.
 */
package com.nornetia.ui.form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.nornetia.model.form.Form;

public class FormStatementView extends FormBaseTypeView {

  public FormStatementView(Context context) {
    super(context);
  }

  public FormStatementView(Context context, int position, int viewId, Form theme) {
    super(context, position, viewId, theme);
  }

  public FormStatementView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FormStatementView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void init() {
    super.init();
    // The skip control is hidden after the base setup; a skip option is not offered since
    // isResultEnabled always accepts this step.
    mSkipTextView.setVisibility(View.GONE);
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
    // Returns -1 instead of a layout resource because there are no fields, and bindFields
    // accordingly binds nothing.
    return -1;
  }

  @Override
  protected void bindFields(View view) {
  }
}
