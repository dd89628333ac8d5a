package com.nornetia.ui.event;

/**
 * Training is not accessible to current user who try to play it.
 */
public class TrainingNotAccessibleEvent extends BaseEvent {

    public final String mMessage;

    public final String mTrainingId;

    public TrainingNotAccessibleEvent(String trainingId,String message) {

        mMessage = message;
        // The constructor takes the training id first, but assigns it after the message.
        mTrainingId = trainingId;
    }
}
