package com.nornetia.model.statistic;

import com.nornetia.model.DataList;

/**
 * view model of stats resume list
 */
public class StatsResumeList extends DataList<StatsResume> {

}
