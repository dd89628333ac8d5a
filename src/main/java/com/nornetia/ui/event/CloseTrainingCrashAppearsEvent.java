package com.nornetia.ui.event;

/**
 * Closes the training after a crash was detected in the runner.
 */
public class CloseTrainingCrashAppearsEvent extends BaseEvent {
}
