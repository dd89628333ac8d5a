package com.nornetia.ui.event;

/**
 * Remove coach presentation view.
 */
public class RemoveCoachPresentationEvent extends BaseEvent {}
