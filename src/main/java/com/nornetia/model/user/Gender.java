/*
 * Lists the genders a user can have, each with the JSON name Gson maps it to, a string code and
 * three drawable ids. Integer codes come from ordinal(), so reordering the constants changes the
 * numbers that fromInteger and getValues deal in. Labels come from the application instance's
 * string resources, and both lookups return null when nothing matches. UNKNOWN, which has no JSON
 * name and an empty code, is left out of toStringArray and getValues, so those two lists line up
 * entry for entry.
 */
package com.nornetia.model.user;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public enum Gender {
	
    @SerializedName("female")
    FEMALE("female", R.drawable.default_background_thumbnail, R.drawable.default_background_small, R.drawable.ic_female),
	
    @SerializedName("male")
    MALE("male", R.drawable.default_background_thumbnail, R.drawable.default_background_small, R.drawable.ic_male),
	
    @SerializedName("unspecified")
    UNSPECIFIED("unspecified", R.drawable.default_background_thumbnail, R.drawable.default_background_small, R.drawable.ic_unspecified),
	
	UNKNOWN("", R.drawable.default_background_thumbnail, R.drawable.default_background_small, R.drawable.ic_unspecified);
	
	/**
	 * fromInteger(sDEFAULT) yields FEMALE, the constant at ordinal 0.
	 */
	public static final int sDEFAULT = 0;
	
	private final String mDefaultStringValue; 
	private final int mDefaultThumbnailAvatarResId;
	private final int mDefaultSmallAvatarResId;
	private final int mGenderResId;

	Gender(String defaultStringValue, int defaultThumbnailAvatarResId, int defaultDefaultSmallAvatarResId, int genderResId) {
		mDefaultStringValue = defaultStringValue;
		mDefaultThumbnailAvatarResId = defaultThumbnailAvatarResId;
		mDefaultSmallAvatarResId = defaultDefaultSmallAvatarResId;
		mGenderResId = genderResId;
	}
	
	/**
	 * FEMALE is 0, MALE 1, UNSPECIFIED 2, UNKNOWN 3.
	 */
	public int getValue() {
		return ordinal();
	}
	
	public String getDefaultStringValue() {
		return mDefaultStringValue;
	}
	
	public int getDefaultThumbnailAvatarResId() {
		return mDefaultThumbnailAvatarResId;
	}

    public int getDefaultSmallAvatarResId() {
        return mDefaultSmallAvatarResId;
    }

	public int getGenderResId() {
		return mGenderResId;
	}
	
	@Override
	public String toString() {
		// UNKNOWN and UNSPECIFIED share one label; the default branch only runs for a constant not
		// listed above.
		switch (this) {
			case FEMALE:
				return MyApplication.getInstance().getString(R.string.gender_female);
			case MALE:
				return MyApplication.getInstance().getString(R.string.gender_male);
			case UNKNOWN:
			case UNSPECIFIED:
				return MyApplication.getInstance().getString(R.string.gender_unknown);
			
			default:
				return MyApplication.getInstance().getString(R.string.error);
		}
	}
	
	public String toAbbrString() {
		switch (this) {
			case FEMALE:
				return MyApplication.getInstance().getString(R.string.user_profile_bio_gender_abbr_woman);
			case MALE:
				return MyApplication.getInstance().getString(R.string.user_profile_bio_gender_abbr_man);
			case UNKNOWN:
			case UNSPECIFIED:
                return MyApplication.getInstance().getString(R.string.gender_unknown);
						
			default:
				return MyApplication.getInstance().getString(R.string.error);
		}
	}
	
	public static Gender fromInteger(int value) {
		for (Gender entry : Gender.values()) {
			if (entry.getValue() == value) {
				return entry;
			}
		}
		return null;
	}

    /**
     * Exact, case-sensitive match on the string code; null input matches nothing and returns null,
     * while an empty string returns UNKNOWN.
     */
    public static Gender fromString(String value) {
		for (Gender entry : Gender.values()) {
			if (entry.getDefaultStringValue().equals(value)) {
				return entry;
			}
		}
		return null;
	}
    
    /**
     * Yields the labels of FEMALE, MALE and UNSPECIFIED in that order, matching getValues' 0, 1,
     * 2.
     */
    public static ArrayList<String> toStringArray() {
    	ArrayList<String> result = new ArrayList<String>();
    	for (Gender entry : Gender.values()) {
    		if (entry != UNKNOWN) {
    			result.add(entry.toString());
    		}
		}
    	return result;
    }
    
    public static ArrayList<Integer> getValues() {
    	ArrayList<Integer> result = new ArrayList<Integer>();
    	for (Gender entry : Gender.values()) {
    		if (entry != UNKNOWN) {
    			result.add(entry.getValue());
    		}
		}
    	return result;
    }
    
}
