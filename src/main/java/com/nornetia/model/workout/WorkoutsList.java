/*
 * A DataList of WorkoutPreview items with no members of its own.
 */
package com.nornetia.model.workout;

import com.nornetia.model.DataList;

public class WorkoutsList extends DataList<WorkoutPreview> {

}
