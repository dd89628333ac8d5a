/*
 * Immutable event pairing a training part's id with its edited timer; both fields are final and
 * set once by the constructor for subscribers to read.
 */
package com.nornetia.ui.training;

import com.nornetia.model.training.TrainingPartTimer;
import com.nornetia.ui.event.BaseEvent;

/**
 * The timer of a training part was edited.
 */
public class EditWodTimerEvent extends BaseEvent {

    public final String mTrainingPartId;
    public final TrainingPartTimer mTrainingPartTimer;


    public EditWodTimerEvent(String trainingPartId, TrainingPartTimer trainingPartTimer) {
        mTrainingPartId = trainingPartId;
        mTrainingPartTimer = trainingPartTimer;
    }
}
