package com.nornetia.model.statistic;

import com.nornetia.model.DataList;

/**
 * view model of muscle stats list
 */
public class MusclesStatsList extends DataList<MuscleStats> {

}
