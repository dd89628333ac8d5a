package com.nornetia.ui.event;

/**
 * The training was not found on domain service.
 */
public class TrainingNotFoundEvent extends NotFoundEvent {

    // Training id.
    public final String mTrainingId;

    // true if the training has to be cancelled.
    public final boolean mForcedCancelTraining;


    public TrainingNotFoundEvent(long uniqueId, String trainingId)
    {
        // Defaults to not forcing the training to be cancelled.
        this(uniqueId, trainingId, false);
    }


    public TrainingNotFoundEvent(long uniqueId, String trainingId, boolean forcedCancelTraining) {
        // Passes -1 as the numeric id because a training is identified by its string id instead.
        super(uniqueId, -1);
        mTrainingId = trainingId;
        mForcedCancelTraining = forcedCancelTraining;
    }
}
