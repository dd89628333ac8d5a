package com.nornetia.ui.event;

/**
 * Moves the exercises explorer back to its main page.
 */
public class GoMainExercisesExplorerPageEvent extends BaseEvent {
}
