package com.nornetia.ui.event;

/**
 * An elastic band was added to the user's list.
 */
public class AddElasticBandEvent extends BaseEvent {
}
