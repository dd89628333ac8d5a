package com.nornetia.model.user;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.google.gson.annotations.SerializedName;

/**
 * Reasons a user can pick when reporting another user, in the order of the report list; Gson
 * sends them by the serialized name.
 */
public enum UserContentReportReason {
    @SerializedName(value = "offensive") OFFENSIVE(0),
    @SerializedName(value = "inappropriate") INAPPROPRIATE(1),
    @SerializedName(value = "suspicious") SUSPICIOUS(2),
    @SerializedName(value = "spam") SPAM(3),
    @SerializedName(value = "illegal") ILLEGAL(4);

    /**
     * The values equal the ordinals and the report list positions. Keep all three in step when
     * adding a reason.
     */
    private final int mValue;

    UserContentReportReason(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * The values of all reasons, in the order of the report list.
     */
    public static int[] toArray() {
        // With the five reasons this gives {0, 1, 2, 3, 4}.
        UserContentReportReason[] values = values();
        int[] result = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i].getValue();
        }
        return result;
    }

    /**
     * @param position the index chosen in the report list
     * @return the reason or {@code null} if not found
     */
    public static UserContentReportReason fromInteger(int position) {
        // A position past the last reason, or a negative one, gives null.
        for (UserContentReportReason reason : UserContentReportReason.values()) {
            if (reason.getValue() == position) return reason;
        }
        return null;
    }

    @Override
    public String toString() {
        // Labels come from app resources, so they follow the device language. Gson still sends the
        // serialized name, not this text.
        switch (this) {
            case OFFENSIVE:
                return MyApplication.getInstance().getResources().getString(R.string.content_report_offensive);
            case INAPPROPRIATE:
                return MyApplication.getInstance().getResources().getString(R.string.content_report_inappropriate);
            case SUSPICIOUS:
                return MyApplication.getInstance().getResources().getString(R.string.content_report_suspicious);
            case SPAM:
                return MyApplication.getInstance().getResources().getString(R.string.content_report_spam);
            // ILLEGAL, and any reason without its own case, gets the illegal label.
            default:
                return MyApplication.getInstance().getResources().getString(R.string.content_report_illegal);
        }
    }
}
