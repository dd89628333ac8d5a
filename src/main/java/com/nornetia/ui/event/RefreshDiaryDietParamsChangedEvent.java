package com.nornetia.ui.event;

/**
 * The user's diet parameters have changed.
 */
public class RefreshDiaryDietParamsChangedEvent extends BaseEvent {
}
