/*
 * Shows a free-text step in an EditText. Each edit is copied into the step's value, so validation
 * reads current text. The step's max caps the length and picks the typeface and size, and its min
 * is the shortest accepted length. Pressing Enter runs the footer button action. Subclasses can
 * change the line count through getMaxLines.
 */
package com.nornetia.ui.form;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.nornetia.R;
import com.nornetia.model.form.Form;
import com.nornetia.util.HelpUtils;

public class FormTextTypeView extends FormBaseTypeView  {

  protected EditText mEditText;

  public FormTextTypeView(Context context) {
    super(context);
  }

  public FormTextTypeView(Context context, int position, int viewId, Form theme) {
    super(context, position, viewId, theme);
  }

  public FormTextTypeView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FormTextTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected boolean isResultEnabled() {
    // An empty optional step passes and an empty required step fails. Otherwise the text must
    // reach min characters when min is set. With min "3", "ab" fails and "abc" passes. The
    // emptiness test reads the stored value while the length test reads the field, and the text
    // watcher keeps the two equal.
    if (TextUtils.isEmpty(getValue()) && !isRequiredStep()) {
      return true;
    } else if (TextUtils.isEmpty(getValue()) && isRequiredStep()) {
      return false;
    } else {
      return TextUtils.isEmpty(getFormStep().min) || mEditText.getText().length() >= HelpUtils.toInt(getFormStep().min);
    }
  }

  @Override
  protected int getFieldsLayout() {
    return R.layout.form_text;
  }

  private String getValue() {
    return getFormStep().value;
  }

  private void setValue(String value) {
    getFormStep().value = value;
  }

  @Override
  protected void bindFields(View view) {
    mEditText = findViewById(R.id.edittext);
  }

  @Override
  protected void init() {
    super.init();

    final int typeface;

    mEditText.setHint(getContext().getString(R.string.text));
    // The stored text is restored before the watcher is added, so restoring it does not trigger a
    // write back to the step.
    mEditText.setText(getValue());
    // Single-line mode is forced only for 1; other values keep the layout's own setting.
    if (getMaxLines() == 1) {
      mEditText.setSingleLine(true);
      mEditText.setMaxLines(1);
    }
    // A length filter stops typing past max characters.
    if (!TextUtils.isEmpty(getFormStep().max)) {
      mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(HelpUtils.toInt(getFormStep().max))});
    }
    // Short limits get a bolder, larger look. With max "10" the text is bold at the xxxlarge size;
    // with max "200" or no max it is normal at the large size.
    if (!TextUtils.isEmpty(getFormStep().max) && HelpUtils.toInt(getFormStep().max) < 15) {
      typeface = Typeface.BOLD;
    } else {
      typeface = Typeface.NORMAL;
    }
    mEditText.setTypeface(mEditText.getTypeface(), typeface);
    // Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches the pixel value returned by
    // getDimension.
    mEditText.setTextSize(0, getResources().getDimension(typeface == Typeface.NORMAL ? R.dimen.text_size_large : R.dimen.text_size_xxxlarge));
    mEditText.setEnabled(!isReadOnlyMode());
    mEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every change, including each keystroke, rewrites the step's value.
        setValue(s.toString());
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
    mEditText.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Enter is consumed and triggers the footer action; key-up events and
        // other keys pass through.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
          onFooterButtonClick();
          return true;
        }
        return false;
      }
    });
  }

  @Override
  protected View getEditTextView() {
    // In read-only mode no edit view is reported.
    return isReadOnlyMode() ? null : mEditText;
  }

  @Override
  protected String getResultError() {
    // Empty text with no min gives the generic prompt. Every other case gives the invalid-text
    // message filled with min, or "-" when min is unset. For example, with min "5" the message is
    // formatted with "5".
    return TextUtils.isEmpty(mEditText.getText()) && TextUtils.isEmpty(getFormStep().min) ?
        getContext().getString(R.string.error_please_set_data)
        : getContext().getString(R.string.error_text_invalid, !TextUtils.isEmpty(getFormStep().min) ? getFormStep().min : "-");
  }

  /**
   * Defaults to one line; a subclass returning another count keeps the layout's multi-line
   * setting.
   */
  protected int getMaxLines() {
    return 1;
  }
}
