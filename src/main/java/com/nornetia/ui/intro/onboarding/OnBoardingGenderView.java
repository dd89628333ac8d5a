/*
 * Lets the user pick a gender on a radio group and keeps it in a static field that outlives the
 * page view and is read through getGender. Each change of choice enables the footer button and
 * posts a ChangeGenderImageEvent on the default EventBus, so subscribers can switch pictures at
 * once, before the step is confirmed. The button stays off until a male or female choice exists,
 * and the click moves on only in that case.
 */
package com.nornetia.ui.intro.onboarding;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;

import com.nornetia.R;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.model.user.Gender;
import com.nornetia.ui.event.ChangeGenderImageEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;

/**
 * Onboarding step where the user gives a gender; the other pages switch their picture to match.
 */
public class OnBoardingGenderView extends BaseFormView {

    /**
     * Gender chosen during the onboarding, UNKNOWN until one is chosen.
     */
    private static Gender sGender = Gender.UNKNOWN;

    private RadioGroup mGenderRadioGroup;

    public static Gender getGender() {
        return sGender;
    }

    public OnBoardingGenderView(Context context) {
        super(context);
    }

    public OnBoardingGenderView(Context context, int position, int size) {
        super(context, position, size);
    }

    @Override
    protected void init() {
        super.init();
        mFooterButton.setText(getContext().getString(R.string.next));
        // On a fresh flow sGender is UNKNOWN and the button starts off; coming back after a choice
        // it starts on.
        mFooterButton.setEnabled(sGender == Gender.MALE || sGender == Gender.FEMALE);
    }

    @Override
    protected int getFieldsLayout() {
        return R.layout.onboarding_gender_fields;
    }

    @Override
    protected void bindFields(View root) {
        mGenderRadioGroup = root.findViewById(R.id.onboarding_gender_group);
        // With UNKNOWN nothing is checked, leaving the group empty; the restore runs before the
        // listener is set, so it posts no event.
        if (sGender == Gender.FEMALE) {
            mGenderRadioGroup.check(R.id.onboarding_gender_female);
        } else if (sGender == Gender.MALE) {
            mGenderRadioGroup.check(R.id.onboarding_gender_male);
        }
        mGenderRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Any checked id other than the female button maps to MALE, and the gender is kept at
            // once, before the footer click.
            sGender = checkedId == R.id.onboarding_gender_female ? Gender.FEMALE : Gender.MALE;
            if (mFooterButton != null) {
                mFooterButton.setEnabled(true);
            }
            EventBus.getDefault().post(new ChangeGenderImageEvent(sGender));
        });
    }

    @Override
    protected void onFooterButtonClick() {
        // The click itself also requires a chosen gender, whatever the button's state.
        if (sGender == Gender.MALE || sGender == Gender.FEMALE) {
            nextPage(false, mPosition);
        }
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.onboarding_gender_title);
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
