/*
 * A list of exercise log groups with a helper that pairs matching groups from two lists.
 */
package com.nornetia.model.statistic;

import java.util.ArrayList;

public class ExerciseLogsList extends ArrayList<ExerciseLogs> {

	/**
	 * For each group here, finds the first group in logsList with an equal id and appends both,
	 * this one first; a null logsList gives an empty result. Ids in this list must be non-null.
	 */
	public ExerciseLogsList getCommonElements(ExerciseLogsList logsList) {

		ExerciseLogsList commons = new ExerciseLogsList();

		if (logsList != null) {
			for (ExerciseLogs capLog : this) {
				for (ExerciseLogs capeLog : logsList) {
					if (capLog.id.equals(capeLog.id)) {
						commons.add(capLog);
						commons.add(capeLog);
						break;
					}
				}
			}
		}

		return commons;
	}
}
