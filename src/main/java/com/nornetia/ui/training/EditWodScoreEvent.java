package com.nornetia.ui.training;

import com.nornetia.model.training.TrainingPart;
import com.nornetia.ui.event.BaseEvent;

/**
 * The score of a WOD part was edited on the score screen opened from the training resume; the
 * resume merges the edited part and sends it when validated.
 */
public class EditWodScoreEvent extends BaseEvent {

    public final String mTrainingId;
    public final TrainingPart mTrainingPart;

    /**
     * trainingId names the training whose part was edited; trainingPart carries the edited score.
     */
    public EditWodScoreEvent(String trainingId, TrainingPart trainingPart) {
        mTrainingId = trainingId;
        mTrainingPart = trainingPart;
    }
}
