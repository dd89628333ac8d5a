package com.nornetia.provider;

import com.nornetia.model.ContentState;
import com.nornetia.model.training.Training;
import com.nornetia.model.training.TrainingPart;
import com.nornetia.model.training.TrainingPartBodybuilding;
import com.nornetia.model.training.TrainingPartsList;
import com.nornetia.ui.training.TrainingPartFragment;

/**
 * Keeps in memory the training opened in the runner and its parts.
 */
public class TrainingHolder {

    /**
     * Both fields may be replaced from other threads, so every access holds this lock. The list is
     * handed out as it is, not copied.
     */
    private Training mTraining;
    private TrainingPartsList mTrainingParts;

    public synchronized Training getTraining() {
        return mTraining;
    }

    public synchronized void setTraining(Training training) {
        mTraining = training;
    }

    public synchronized TrainingPartsList getTrainingParts() {
        return mTrainingParts;
    }

    public synchronized void setTrainingParts(TrainingPartsList trainingParts) {
        mTrainingParts = trainingParts;
    }

    /**
     * @return the position of the first part in progress, or -1 if none is
     */
    public synchronized int getCurrentPartPositionInProgress() {
        if (mTrainingParts != null) {
            for (int i = 0, size = mTrainingParts.size(); i < size; i++) {
                TrainingPart part = mTrainingParts.get(i);
                // Null parts are skipped; parts after the first one in progress are not looked at.
                if (part != null && part.getState() == ContentState.IN_PROGRESS) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * @return the set in progress of the part in progress, as "position / number of sets" (for
     * example "2 / 4"), or null when the part in progress has no sets
     */
    public synchronized String getCurrentSetPositionInProgress() {
        int partPosition = getCurrentPartPositionInProgress();
        // mTrainingParts cannot be null here: a position other than -1 was found in it under the
        // same lock.
        if (partPosition == -1 || !(mTrainingParts.get(partPosition) instanceof TrainingPartBodybuilding)) {
            return null;
        }
        TrainingPartBodybuilding part = (TrainingPartBodybuilding) mTrainingParts.get(partPosition);
        int setPosition = TrainingPartFragment.getCurrentSetPositionInProgress(part);
        if (setPosition == -1 || part.sets == null) {
            return null;
        }
        // setPosition is zero-based. For example, the second of four sets gives "2 / 4".
        return (setPosition + 1) + " / " + part.sets.size();
    }
}
