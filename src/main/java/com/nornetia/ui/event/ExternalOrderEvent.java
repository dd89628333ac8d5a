package com.nornetia.ui.event;

/**
 * An order was made outside of the app (web shop), so purchased contents must be reloaded.
 */
public class ExternalOrderEvent extends BaseEvent {
}
