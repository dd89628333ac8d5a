package com.nornetia.ui.training;

import com.nornetia.ui.event.BaseEvent;

/**
 * Reorder the parts of the workout
 */
class ReorderPartsEvent extends BaseEvent {}
