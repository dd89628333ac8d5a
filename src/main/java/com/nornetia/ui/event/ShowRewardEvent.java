package com.nornetia.ui.event;

import com.nornetia.model.Reward;

/**
 * Display the collected reward pop.
 */
public class ShowRewardEvent extends BaseEvent {
    // Reward data
    public final Reward mReward;

    public ShowRewardEvent(Reward reward) {
        // The reward is stored as given, with no checks.
        mReward = reward;
    }
}
