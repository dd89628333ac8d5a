/*
 * Exercise-specific equipment filter whose cached items live in a static list shared by every
 * instance and by the static helpers. Each helper first calls build(null) on a new instance, then
 * hands the shared list to the parent's static method of the same name. A static availability
 * switch overrides both the URL parameter and the label with the "none" equipment value.
 */
package com.nornetia.model.exercise;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.EquipmentFilterItems;
import com.nornetia.model.filter.FilterItem;

import java.util.ArrayList;

public class ExerciseEquipmentFilterItems extends EquipmentFilterItems {
	
	/**
	 * Replaced whenever any instance calls instantiateCache, so all instances and helpers read the
	 * latest list.
	 */
	private static ArrayList<FilterItem> sItems = null;
	
	private static boolean			sEquipmentAvailability = true;
	
	@Override
	protected void instantiateCache(int capacity) {
		sItems = new ArrayList<>(capacity);
	}

	@Override
	protected ArrayList<FilterItem> getItems() {
		return sItems;
	}

	public static boolean checked(com.nornetia.model.Equipment e, boolean value) {
		// force instantiation
		(new ExerciseEquipmentFilterItems()).build(null);

		return ExerciseEquipmentFilterItems.checked(e, value, sItems);
	}
	
	public static boolean isChecked(com.nornetia.model.Equipment e) {
		// force instantiation
		(new ExerciseEquipmentFilterItems()).build(null);
		
		return ExerciseEquipmentFilterItems.isChecked(e, sItems);
	}

	public static boolean hasChanged(com.nornetia.model.Equipment e, boolean isDefaultChecked) {
		// force instantiation
		(new ExerciseEquipmentFilterItems()).build(null);

		return ExerciseEquipmentFilterItems.hasChanged(e, isDefaultChecked, sItems);
	}
	
	public static void setEquipmentAvailability(boolean availability) {
		ExerciseEquipmentFilterItems.sEquipmentAvailability = availability;
	}
	
	public static boolean getEquipmentAvailability() {
		return ExerciseEquipmentFilterItems.sEquipmentAvailability;
	}
		
	@Override
	protected String getUrlParameterValue() {
		// With availability off, the parameter is always the NONE equipment value, whatever items
		// are checked.
		if (!sEquipmentAvailability) {
			return com.nornetia.model.Equipment.NONE.getDefaultStringValue();
		} else {
			return super.getUrlParameterValue();
		}
	}
	
	@Override
	public String toString() {
		if (!sEquipmentAvailability) {
			return MyApplication.getInstance().getString(R.string.equipment_none);
		} else {
			return super.toString();
		}
	}
}
