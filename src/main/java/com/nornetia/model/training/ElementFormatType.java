/*
 * Lists the two ways a set element can be measured, repetitions or time, each with the string used
 * on the wire. Helpers convert between those strings, the constants' ordinals and localized
 * labels. They also parse and print the pipe-separated form of a format list.
 */
package com.nornetia.model.training;

import android.content.Context;
import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

public enum ElementFormatType {
	REPS("reps"),
	TIME("time"),
	;
	
	private final String mValue;

    public String getValue() {
        return mValue;
    }

	private ElementFormatType(String value) {
		mValue = value;
	}
	
	/**
	 * Returns the localized label from the application resources, not the wire value; getValue
	 * gives the wire value.
	 */
	@Override
	public String toString()
	{
		switch(this)
		{
			case REPS: return MyApplication.getInstance().getResources().getString(R.string.repetitions);
			case TIME: return MyApplication.getInstance().getResources().getString(R.string.duration);
			default: return MyApplication.getInstance().getResources().getString(R.string.error);
		}
	}

	/**
	 * Labels come in declaration order, so index i matches ordinal i from getValues.
	 */
	public static ArrayList<String> toStringArray() {
		ArrayList<String> stringArray = new ArrayList<String>();
		for (ElementFormatType element : ElementFormatType.values())
			stringArray.add(element.toString());
		return stringArray;
	}

	public static ArrayList<Integer> getValues() {
		ArrayList<Integer> array = new ArrayList<Integer>();
		for (ElementFormatType element : ElementFormatType.values())
			array.add(element.ordinal());
		return array;
	}
	
	/**
	 * Maps wire strings to ordinals, e.g. ["time","reps"] gives [1, 0]; the first matching
	 * constant wins.
	 */
	public static int[] stringToArray(ArrayList<String> stringArray) {
		int[] array = new int[stringArray.size()];
		int i = 0; 
		for (String value : stringArray)
			for (ElementFormatType element : ElementFormatType.values())
				if (value.equals(element.getValue())) {
					array[i++] = element.ordinal();
					break;
				}
		return array;
	}

	/**
	 * Reverse of the list form above: [1, 0] gives ["time","reps"]; ordinals with no constant are
	 * skipped.
	 */
	public static ArrayList<String> intToArray(int[] array) {
		ArrayList<String> stringArray = new ArrayList<String>();
		for (int value : array)
			for (ElementFormatType element : ElementFormatType.values())
				if (element.ordinal() == value) {
					stringArray.add(element.getValue());
					break;
				}
		return stringArray;
	}

	/**
	 * Splits on the pipe character, e.g. "reps|time" gives ["reps","time"]; null or empty input
	 * gives an empty list.
	 */
	public static ArrayList<String> stringToArray(String value) {
		ArrayList<String> stringArray = new ArrayList<String>();
		if (!TextUtils.isEmpty(value))
			stringArray.addAll(Arrays.asList(value.split("\\|")));
		return stringArray;
	}

	/**
	 * Joins labels with " + ", lowercasing every label after the first one. Returns "-" when
	 * nothing was appended, including for a null list.
	 */
	public static String toPrint(ArrayList<String> stringArray, Context context) {
		StringBuilder sb = new StringBuilder();
		if (stringArray != null) {
			boolean bFound = false;
			for (String val : stringArray) {
				String append = null;
				if (sb.length() > 0) {
					sb.append(" + ");
					bFound = true;
				}
				if (StringUtils.equals(val, REPS.getValue()))
					append = context.getString(R.string.repetitions);
				else if (StringUtils.equals(val, TIME.getValue()))
					append = context.getString(R.string.duration);
				if (!TextUtils.isEmpty(append)) {
					sb.append(bFound ? append.toLowerCase() : append);
				}
			}
		}
		return sb.length() > 0 ? sb.toString() : "-";
	}

}
