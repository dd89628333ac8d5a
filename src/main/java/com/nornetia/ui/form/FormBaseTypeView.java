package com.nornetia.ui.form;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.ContentState;
import com.nornetia.model.form.Form;
import com.nornetia.model.form.FormStep;
import com.nornetia.ui.intro.BaseGlobalFormView;
import com.nornetia.util.UIUtils;

import java.io.Serializable;

/**
 * Page of one question of a form (the step at mPosition of mForm). The footer button checks the
 * answer and goes to the next page; an optional question can be skipped. A form already answered
 * is shown read-only.
 */
public abstract class FormBaseTypeView extends BaseGlobalFormView implements FormAbstractView {

    protected AppCompatTextView mSkipTextView;

    public FormBaseTypeView(Context context) {
        super(context);
    }

    public FormBaseTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormBaseTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FormBaseTypeView(Context context, int position, int viewId, Form form) {
        // A null form, or one without steps, gives a page count of zero, and a null form gives no
        // welcome step.
        super(context, position, form != null && form.steps != null ? form.steps.size() : 0, form,
                form != null && form.withWelcomeStep());
        // The view id is given to the base class and also used as the Android view id.
        setViewId(viewId);
        setId(viewId);
    }

    /**
     * The message shown when the answer is not valid.
     */
    protected abstract String getResultError();

    /**
     * True when the answer allows to go on.
     */
    protected abstract boolean isResultEnabled();

    /**
     * Precondition: mForm and its steps are set, and mPosition is a valid index into the steps, or
     * get() throws.
     */
    protected FormStep getFormStep() {
        return mForm.steps.get(mPosition);
    }

    protected boolean isRequiredStep() {
        return getFormStep().required;
    }

    /**
     * A form that is not to do any more shows its answers without letting them change.
     */
    protected boolean isReadOnlyMode() {
        return mForm.state != ContentState.TODO;
    }

    /**
     * The field that takes the keyboard when the page is selected, or null.
     */
    protected View getEditTextView() {
        return null;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.base_form_view;
    }

    @Override
    protected int getFooterLayout() {
        return R.layout.form_type_footer;
    }

    @Override
    protected void bindFooter(View root) {
        super.bindFooter(root);
        mSkipTextView = root.findViewById(R.id.step_skip);
    }

    @Override
    protected String getTitle() {
        return getFormStep().title;
    }

    @Override
    protected String getDescription() {
        return getFormStep().description;
    }

    @Override
    protected Serializable getMaleImage() {
        return null;
    }

    @Override
    protected Serializable getFemaleImage() {
        return null;
    }

    @Override
    protected void init() {
        super.init();
        // A null or empty button label on the step falls back to the "next" string.
        mFooterButton.setText(!TextUtils.isEmpty(getFormStep().btn) ? getFormStep().btn : getContext().getString(R.string.next));
        // Only an optional question of a form to do can be skipped.
        mSkipTextView.setVisibility(!isRequiredStep() && !isReadOnlyMode() ? View.VISIBLE : View.GONE);
        mSkipTextView.setOnClickListener(v -> {
            // The skip is recorded on the step before leaving the page.
            getFormStep().skipped = true;
            UIUtils.hideKeyboard(getActivity());
            nextPage(false, mPosition + 1);
        });
    }

    /**
     * Goes to the next page when the answer is valid (always in read-only mode), else shows why
     * it is not.
     */
    @Override
    protected void onFooterButtonClick() {
        // In read-only mode the answer is not checked, so the user can always page through.
        if (isReadOnlyMode() || isResultEnabled()) {
            // This clears a skip recorded earlier, so a step answered after being skipped is not
            // left marked as skipped.
            getFormStep().skipped = false;
            UIUtils.hideKeyboard(getActivity());
            nextPage(false, mPosition + 1);
        } else {
            String error = getResultError();
            // With an empty message the click does nothing visible and the page stays.
            if (!TextUtils.isEmpty(error)) {
                showSnackBarMessage(error);
            }
        }
    }

    @Override
    public void pageSelected(boolean selected) {
        View editText = getEditTextView();
        // Only selection gives focus; deselecting leaves focus where it is.
        if (selected && editText != null) {
            editText.requestFocus();
        }
    }

    @Override
    public void clear() {
        // Closes any dialog this page still shows.
        destroyCurrentDialog();
    }
}
