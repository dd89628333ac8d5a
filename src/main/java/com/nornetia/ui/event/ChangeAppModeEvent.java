package com.nornetia.ui.event;

/**
 * The application mode (nominal or a connected mode) has changed.
 */
public class ChangeAppModeEvent extends BaseEvent {
}
