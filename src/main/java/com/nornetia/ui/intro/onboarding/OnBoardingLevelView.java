/*
 * Offers one radio button per PhysicalLevel value, in enum order, and keeps the checked level in a
 * static field read through getPhysicalLevel. The footer button stays off until a level exists and
 * the click moves on only then; the kept level re-checks its button when the page is bound again.
 */
package com.nornetia.ui.intro.onboarding;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nornetia.R;
import com.nornetia.model.PhysicalLevel;
import com.nornetia.model.setup.RemoteSetup;

import java.io.Serializable;

/**
 * Onboarding step where the user gives a physical level.
 */
public class OnBoardingLevelView extends BaseFormView {

    private static PhysicalLevel sPhysicalLevel;

    private RadioGroup mChoicesRadioGroup;

    public static PhysicalLevel getPhysicalLevel() {
        return sPhysicalLevel;
    }

    public OnBoardingLevelView(Context context) {
        super(context);
    }

    public OnBoardingLevelView(Context context, int position, int size) {
        super(context, position, size);
    }

    @Override
    protected void init() {
        super.init();
        mFooterButton.setText(getContext().getString(R.string.next));
        mFooterButton.setEnabled(sPhysicalLevel != null);
    }

    @Override
    protected int getFieldsLayout() {
        return R.layout.onboarding_choice_fields;
    }

    @Override
    protected void bindFields(View root) {
        mChoicesRadioGroup = root.findViewById(R.id.onboarding_choices);
        // The buttons are made in code, so their ids come from the level values rather than from
        // the layout.
        for (PhysicalLevel level : PhysicalLevel.values()) {
            RadioButton button = new RadioButton(getContext());
            // The enum value is the button id, so the checked id gives back the level.
            button.setId(level.getValue() + 1);
            button.setText(level.toString());
            mChoicesRadioGroup.addView(button);
            // This restore runs before the listener is set below, so it neither fires the listener
            // nor rewrites sPhysicalLevel.
            if (level == sPhysicalLevel) {
                button.setChecked(true);
            }
        }
        mChoicesRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Kept at once on each check, before the footer click confirms it.
            sPhysicalLevel = PhysicalLevel.fromInteger(checkedId - 1);
            if (mFooterButton != null) {
                mFooterButton.setEnabled(true);
            }
        });
    }

    @Override
    protected void onFooterButtonClick() {
        if (sPhysicalLevel != null) {
            nextPage(false, mPosition);
        }
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.onboarding_level_title);
    }

    @Override
    protected Serializable getMaleImage() {
        return RemoteSetup.getSetup().getImage("onboarding", getContext());
    }

    @Override
    protected Serializable getFemaleImage() {
        return RemoteSetup.getSetup().getImage("onboarding", getContext());
    }

    @Override
    public void clear() {
    }
}
