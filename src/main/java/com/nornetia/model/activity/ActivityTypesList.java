/*
 * Named ArrayList of ActivityType that adds no behaviour of its own.
 */
package com.nornetia.model.activity;

import java.util.ArrayList;

public class ActivityTypesList extends ArrayList<ActivityType> {
}
