package com.nornetia.ui.event;

/**
 * Base of every message posted on the EventBus.
 */
public abstract class BaseEvent {
}
