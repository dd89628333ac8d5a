/*
 * Kinds of contact entry, each pairing a lowercase key with a drawable resource for its icon.
 */
package com.nornetia.model;

import com.nornetia.R;

public enum ContactType {

    ADDRESS("address", R.drawable.ic_location),

    FACEBOOK("facebook", R.drawable.ic_social_facebook),

    /**
     * The key for GOOGLEPLUS is "google_plus", not the constant name.
     */
    GOOGLEPLUS("google_plus", R.drawable.ic_social_google),

    TWITTER("twitter", R.drawable.ic_social_twitter),

    INSTAGRAM("instagram", R.drawable.ic_social_instagram),

    SNAPCHAT("snapchat", R.drawable.ic_social_snapchat),

    YOUTUBE("youtube", R.drawable.ic_social_youtube),

    TIKTOK("tiktok", R.drawable.ic_social_tiktok),

    PINTEREST("pinterest", R.drawable.ic_social_pinterest),

    EMAIL("email", R.drawable.ic_email),

    PHONE("phone", R.drawable.ic_phone),

    WEB("web", R.drawable.ic_world);

    private final int mIconResId;
    private final String mValue;

    /**
     * Maps an ordinal back to a constant, for example 0 gives ADDRESS. Unlike Color and
     * ActionType, an out-of-range value falls back to WEB instead of null.
     */
    public static ContactType fromInteger(final int value) {
        for (final ContactType type : values()) {
            if (type.ordinal() == value) {
                return type;
            }
        }

        return WEB;
    }

    ContactType(String value, int iconResId) {
        mValue = value;
        mIconResId = iconResId;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public String getValue() {
        return mValue;
    }
}
