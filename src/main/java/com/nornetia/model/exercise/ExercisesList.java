/*
 * A DataList whose items are ExercisePreview objects, with no members of its own.
 */
package com.nornetia.model.exercise;

import com.nornetia.model.DataList;

public class ExercisesList extends DataList<ExercisePreview>
{
}
