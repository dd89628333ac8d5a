package com.nornetia.model;

/**
 * Sign-in providers with a numeric code, a wire value and a display name; NORNETIA has no wire value
 * and NONE uses 255 as a sentinel.
 */
public enum Provider {
    NORNETIA(0, null, "Nornetia"),
    FACEBOOK(1, "facebook", "Facebook"),
    GOOGLE(2, "google", "Google"),
    SAMSUNG(3, "samsung", "Samsung"),
    ONECONCIERGERIE(4, "oneconciergerie", "One Conciergerie"),
    GENERIC_SSO(5, "genericsso", "Generic SSO"),

    NONE(255, "-", "-");

    public static final int sDEFAULT = 1;

    private final int mValue;
    private final String mProviderValue;
    private final String mProviderName;

    Provider(int pValue, String pProviderValue, String pProviderName){
        mValue = pValue;
        mProviderValue = pProviderValue;
        mProviderName = pProviderName;
    }

    public int getValue() {
        return mValue;
    }

    public String getProviderValue() {
        return mProviderValue;
    }

    public String getProviderName(){
        return mProviderName;
    }

    /**
     * Linear lookup by numeric code; returns null for any unknown code, so callers must handle
     * null.
     */
    public static Provider fromInteger(int gender){
        for (Provider val: values()) {
            if (val.getValue() == gender){
                return val;
            }
        }
        return null;
    }

}
