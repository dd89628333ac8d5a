package com.nornetia.ui.event;

/**
 * The list or the state of the connectors has changed.
 */
public class ConnectorsUpdatedEvent extends BaseEvent {
}
