package com.nornetia.ui.event;

/**
 * Data synchronized from the connectors (devices, services) have changed.
 */
public class ConnectorsDataUpdatedEvent extends BaseEvent {
}
