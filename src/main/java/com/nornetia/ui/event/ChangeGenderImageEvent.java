package com.nornetia.ui.event;

import com.nornetia.model.user.Gender;

/**
 * The gender chosen during onboarding changed, so the illustration follows it.
 */
public class ChangeGenderImageEvent extends BaseEvent {

    public final Gender mGender;


    /**
     * The chosen gender, which the illustration is switched to match.
     */
    public ChangeGenderImageEvent(Gender gender) {
        mGender = gender;
    }
}
