package com.nornetia.ui.event;

/**
 * The food types stored locally have changed.
 */
public class RefreshFoodTypesEvent extends BaseEvent {
}
