package com.nornetia.ui.event;

/**
 * The user switched the diary view.
 */
public class ChangeDiaryViewEvent extends BaseEvent {
}
