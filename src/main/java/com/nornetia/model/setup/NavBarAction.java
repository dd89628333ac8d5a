/*
 * Lists the action strings a navigation-bar item may carry, as interface constants.
 * NavBarItem.toResId maps most of them to view ids, but partners, subscriptions and tutorials have
 * no branch there and resolve to -1.
 */
package com.nornetia.model.setup;

public interface NavBarAction {

	String DASHBOARD = "dashboard";
	String ENTER = "enter";
	
	String TRAINING = "training";
	String NUTRITION = "nutrition";
	String DIARY = "diary";
	String BOOKING = "booking";
	
	String WORKOUTS = "workouts";
	String WOD = "wod";
	String VOD = "vod";
	String LIVES = "lives";
	String PROGRAMS = "programs";
	String PRODUCTS = "products";
	String PLANS = "plans";
	
	String CHAT = "chat";
	String NEWSFEED = "newsfeed";
	String EXCHANGE = "exchange";
	String PROFILE = "profile";
	
	String STATS = "stats";
	String MORE = "more";
	
	String NOTIFICATIONS = "notifications";
	
	String INTERNAL_LINK = "internal_link";
	String EXTERNAL_LINK = "external_link";
	String PARTNERS = "partners";
	String SUBSCRIPTIONS = "subscriptions";
	String TUTORIALS = "tutorials";
	
}
