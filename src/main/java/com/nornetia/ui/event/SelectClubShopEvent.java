package com.nornetia.ui.event;

/**
 * Selects the Club shop tab.
 */
public class SelectClubShopEvent extends BaseEvent {

    // Empty class

}
