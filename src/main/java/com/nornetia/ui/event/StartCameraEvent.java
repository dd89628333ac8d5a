package com.nornetia.ui.event;

/**
 * Start Camera application for a result.
 */
public class StartCameraEvent extends BaseEvent {
    // Empty class
}
