/*
 * Gives workouts their own name for the training parts list type, adding nothing to it.
 */
package com.nornetia.model.workout;

import com.nornetia.model.training.TrainingPartsList;

public class WorkoutPartsList extends TrainingPartsList {

}
