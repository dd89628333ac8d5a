/*
 * Shows a single-choice step as a list with one row added for each of the step's choices. The step
 * is accepted when exactly one row is selected, or at any count when the step is optional.
 */
package com.nornetia.ui.form;

import android.content.Context;
import android.util.AttributeSet;

import com.nornetia.R;
import com.nornetia.model.form.Choice;
import com.nornetia.model.form.Form;

public class FormSingleTypeView extends FormListView {

  public FormSingleTypeView(Context context) {
    super(context);
  }

  public FormSingleTypeView(Context context, int position, int viewId, Form form) {
    super(context, position, viewId, form);
  }

  public FormSingleTypeView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FormSingleTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void createList() {
    for (Choice choice : getFormStep().choices) {
      addChoice(choice);
    }
  }

  @Override
  protected boolean isResultEnabled() {
    // For a required step, 0 or 2 selections give false and 1 gives true. An optional step returns
    // true at any count.
    return getSelectionCount() == 1 || !isRequiredStep();
  }

  @Override
  protected String getResultError() {
    // The message is fixed because the only rejected case is a required step without exactly one
    // selection.
    return getContext().getString(R.string.error_singlechoice_invalid);
  }
}
