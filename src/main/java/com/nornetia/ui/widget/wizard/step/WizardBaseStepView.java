package com.nornetia.ui.widget.wizard.step;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.nornetia.R;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.wizard.WizardActivity;
import com.nornetia.util.UIUtils;

/**
 * A step of a wizard: a scrolling page holding the content layout of the step. The wizard asks
 * the step whether it is valid before going on, and gives it the focus when it shows.
 * <p>
 * The step saves and restores its state with the pager: subclasses add their values to a
 * {@link CustomSavedState} in onSaveState and read them back in onRestoreState.
 */
public abstract class WizardBaseStepView extends NestedScrollView {

    protected final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();
    protected Bundle mBundle;

    public WizardBaseStepView(Context context) {
        super(context);
        init();
    }

    public WizardBaseStepView(Context context, Bundle args) {
        super(context);
        mBundle = args;
        init();
    }

    public WizardBaseStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WizardBaseStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Builds the step: inflates its content. Subclasses look up their views after calling it.
     */
    protected void init() {
        // The content fills the page height even when it is shorter than the page, so layouts can
        // push items to the bottom.
        setFillViewport(true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(getBackgroundColor());
        // init runs inside the superclass constructor, before subclass field initializers, so a
        // field that an override of init sets must have no initializer, or the initializer
        // overwrites it afterwards.
        LayoutInflater.from(getContext()).inflate(getContentLayoutResource(), this, true);
        if (scrollToTopDuringInit()) {
            // Posted so the scroll runs after construction and the content inflated above, not
            // while the step is still being built.
            post(() -> scrollTo(0, 0));
        }
    }

    protected abstract int getContentLayoutResource();

    protected int getBackgroundColor() {
        return ContextCompat.getColor(getContext(), R.color.lists_wizard_step_background);
    }

    protected boolean scrollToTopDuringInit() {
        return false;
    }

    /**
     * The wizards of version 2 open with the keyboard on the first input of the step.
     */
    protected WizardActivity.WizardAppearanceType getWizardType() {
        return WizardActivity.WizardAppearanceType.VERSION_1;
    }

    public boolean isValidStep() {
        return true;
    }

    /**
     * Message shown when the step is not valid; null for the generic one.
     */
    public String getValidationErrorMessage() {
        return null;
    }

    /**
     * The step shows: its first input gets the focus, with the keyboard in the wizards of version
     * 2; without input, the keyboard is hidden.
     */
    public void setFocus(WizardActivity activity) {
        EditText input = findFirstInput(this);
        if (input != null) {
            input.requestFocus();
            if (getWizardType() == WizardActivity.WizardAppearanceType.VERSION_2) {
                UIUtils.showKeyboard(input, activity);
            }
        } else {
            UIUtils.hideKeyboard(this, activity);
        }
    }

    private static EditText findFirstInput(View view) {
        // Hidden or disabled inputs are skipped; the search is depth first, in layout order.
        if (view instanceof EditText && view.isShown() && view.isEnabled()) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText input = findFirstInput(group.getChildAt(i));
                if (input != null) {
                    return input;
                }
            }
        }
        return null;
    }

    // ---- State

    @Override
    protected Parcelable onSaveInstanceState() {
        // Subclasses wrap the view state through onSaveState; onRestoreInstanceState unwraps it
        // again.
        return onSaveState(super.onSaveInstanceState());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A state of another type goes to the superclass whole, and onRestoreState is not called.
        if (state instanceof CustomSavedState) {
            super.onRestoreInstanceState(((CustomSavedState) state).getSuperState());
            onRestoreState((CustomSavedState) state);
        } else {
            super.onRestoreInstanceState(state);
        }
        // Runs whether or not a state of this step was found.
        initAfterRestoreState();
    }

    /**
     * The state of the step, wrapping the state of the view.
     */
    protected Parcelable onSaveState(Parcelable superState) {
        return new CustomSavedState(superState);
    }

    /**
     * Reads back the state saved by onSaveState.
     */
    protected void onRestoreState(CustomSavedState state) {
        // The base step saves nothing of its own
    }

    /**
     * Called once the state is restored, to refresh what depends on it.
     */
    protected void initAfterRestoreState() {
        // The base step has nothing to refresh
    }

    /**
     * Saved state of a step; subclasses extend it with their values.
     */
    public static class CustomSavedState extends View.BaseSavedState {

        public CustomSavedState(Parcelable superState) {
            super(superState);
        }

        public CustomSavedState(Parcel source) {
            super(source);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Subclasses write their own fields after this call and read them back in the same
            // order.
            super.writeToParcel(out, flags);
        }

        public static final Parcelable.Creator<CustomSavedState> CREATOR = new Parcelable.Creator<CustomSavedState>() {
            public CustomSavedState createFromParcel(Parcel in) {
                return new CustomSavedState(in);
            }

            public CustomSavedState[] newArray(int size) {
                return new CustomSavedState[size];
            }
        };
    }
}
