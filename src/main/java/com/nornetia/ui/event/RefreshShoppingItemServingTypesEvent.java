package com.nornetia.ui.event;

/**
 * Refresh serving types.
 */
public class RefreshShoppingItemServingTypesEvent extends BaseEvent {}
