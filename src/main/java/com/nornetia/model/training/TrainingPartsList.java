/*
 * An ArrayList of TrainingPart with helpers. build() runs each part's build(). Two lookups return
 * the first part whose id matches, or null. Three checks report whether any element is an instance
 * of a given TrainingPart subclass.
 */
package com.nornetia.model.training;

import java.util.ArrayList;

public class TrainingPartsList extends ArrayList<TrainingPart> {

    public void build() {
        for (TrainingPart trainingPart : this) {
            trainingPart.build();
        }
    }

    /**
     * Linear scan in index order that returns the first match, or null when the list is empty or
     * nothing matches. getTrainingPart gives the same result through an iterator.
     */
    public TrainingPart retrieveTrainingPart(String itemId) {
        for (int i = 0, size = this.size(); i < size; i++) {
            TrainingPart part = this.get(i);
            if (part.getId().equals(itemId)) {
                return part;
            }
        }
        return null;
    }

    public TrainingPart getTrainingPart(String part) {
        for (TrainingPart trainingPart : this) {
            if (trainingPart.getId().equals(part)) {
                return trainingPart;
            }
        }
        return null;
    }

    /**
     * The instanceof check means that instances of classes extending TrainingPartBodybuilding also
     * return true.
     */
    public boolean containsBodybuildingPart() {
        for (TrainingPart trainingPart : this) {
            if (trainingPart instanceof TrainingPartBodybuilding) {
                return true;
            }
        }
        return false;
    }

    public boolean hasWarmupTrainingPart() {
        for (TrainingPart trainingPart : this) {
            if (trainingPart instanceof TrainingPartWarmup) {
                return true;
            }
        }
        return false;
    }

    public boolean hasCooldownTrainingPart() {
        for (TrainingPart trainingPart : this) {
            if (trainingPart instanceof TrainingPartCoolDown) {
                return true;
            }
        }
        return false;
    }
}
