package com.nornetia.ui.event;

/**
 * The Health Connect permissions granted to the app have changed.
 */
public class ChangeHealthConnectPermissionsEvent extends BaseEvent {
}
