/*
 * A DataList of workout templates, typed by template subclass.
 */
package com.nornetia.model.workout;

import com.nornetia.model.DataList;

public class WorkoutTemplatesList<T extends WorkoutTemplate> extends DataList<T> {

}
