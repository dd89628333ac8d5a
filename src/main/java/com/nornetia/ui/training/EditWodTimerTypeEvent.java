package com.nornetia.ui.training;

import com.nornetia.model.training.WodTimerType;
import com.nornetia.ui.event.BaseEvent;

/**
 * The timer type of a training part was chosen.
 */
public class EditWodTimerTypeEvent extends BaseEvent {

    public final String mTrainingPartId;
    public final WodTimerType mTimerType;


    /**
     * trainingPartId names the part; timerType is the type chosen.
     */
    public EditWodTimerTypeEvent(String trainingPartId, WodTimerType timerType) {
        mTrainingPartId = trainingPartId;
        mTimerType = timerType;
    }
}
