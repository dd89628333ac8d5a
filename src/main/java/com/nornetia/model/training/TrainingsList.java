/*
 * A DataList of TrainingPreview items, with no members of its own.
 */
package com.nornetia.model.training;

import com.nornetia.model.DataList;

public class TrainingsList extends DataList<TrainingPreview>
{}
