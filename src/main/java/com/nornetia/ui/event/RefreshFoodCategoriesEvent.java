package com.nornetia.ui.event;

/**
 * The food categories stored locally have changed.
 */
public class RefreshFoodCategoriesEvent extends BaseEvent {
}
