package com.nornetia.model.statistic;

import com.nornetia.model.DataList;

/**
 * view model of exercise stats list
 */
public class ExercisesStatsList extends DataList<ExerciseStats> {

}
