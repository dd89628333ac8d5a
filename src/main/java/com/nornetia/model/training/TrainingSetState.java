/*
 * Three progress states a training set can be in.
 */
package com.nornetia.model.training;

public enum TrainingSetState
{
	NONE,
	IN_PROGRESS,
    DONE
}
