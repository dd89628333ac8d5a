/*
 * Enumerates the reasons a user can pick when reporting content. Each reason has a numeric code
 * and a lowercase wire name that Gson maps through @SerializedName. Display text comes from app
 * string resources through the MyApplication singleton, so toString() and toDescString() need the
 * application instance to exist. fromInteger() turns a code back into a constant. toArray() builds
 * the list of codes offered in the report dialog, and ILLEGAL is included only for video-class
 * reports.
 */
package com.nornetia.model;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.user.Gender;
import com.nornetia.ui.dialog.ContentReportDialogFragment;
import com.google.gson.annotations.SerializedName;

public enum ContentReportReason implements BaseEnum {
    @SerializedName(value = "offensive") OFFENSIVE(0, "offensive"),
    @SerializedName(value = "inappropriate") INAPPROPRIATE(1, "inappropriate"),
    @SerializedName(value = "suspicious") SUSPICIOUS(2, "suspicious"),
    @SerializedName(value = "spam") SPAM(3, "spam"),
    @SerializedName(value = "illegal") ILLEGAL(4, "illegal")
    ;

    /**
     * Code returned by getValue(); the five constants use 0 to 4 in declaration order.
     */
    private final int mValue;
    private final String mDefaultStringValue;

    ContentReportReason(int value, String defaultStringValue) {
        mValue = value;
        mDefaultStringValue = defaultStringValue;
    }

    @Override
    public int getImageResId(Gender gender) {
        // Reasons carry no image, so every constant answers -1.
        return -1;
    }

    @Override
    public int getValue() {
        return mValue;
    }

    @Override
    public boolean isAllValue() {
        return false;
    }

    @Override
    public boolean isDefaultValue() {
        // Tied to isAllValue(), so no reason is ever the default value.
        return isAllValue();
    }

    public String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    /**
     * @param position the value returned by getValue()
     * @return the ContentReportReason or {@code null} if not found
     */
    public static ContentReportReason fromInteger(int position) {
        // Linear scan by code; a code outside 0 to 4, such as 7, gives null.
        for (ContentReportReason reason : ContentReportReason.values()) {
            if (reason.getValue() == position) return reason;
        }
        return null;
    }

    /**
     * @return the title used to display to user
     */
    @Override
    public String toString() {
        // Each constant maps to its own title resource; the default branch returns the generic
        // error string.
        switch (this) {
            case OFFENSIVE: {
                return MyApplication.getInstance().getResources().getString(R.string.content_report_offensive);
            }
            case INAPPROPRIATE: {
                return MyApplication.getInstance().getResources().getString(R.string.content_report_inappropriate);
            }
            case SUSPICIOUS: {
                return MyApplication.getInstance().getResources().getString(R.string.content_report_suspicious);
            }
            case SPAM: {
                return MyApplication.getInstance().getResources().getString(R.string.content_report_spam);
            }
            case ILLEGAL: {
                return MyApplication.getInstance().getResources().getString(R.string.content_report_illegal);
            }
            default: {
                return MyApplication.getInstance().getResources().getString(R.string.error);
            }
        }
    }

    /**
     * @return the description of the reason
     */
    public String toDescString() {
        // Same mapping as toString(), but to the longer description resources.
        switch (this) {
            case OFFENSIVE: {
                return MyApplication.getInstance().getResources().getString(R.string.content_report_offensive_desc);
            }
            case INAPPROPRIATE: {
                return MyApplication.getInstance().getResources().getString(R.string.content_report_inappropriate_desc);
            }
            case SUSPICIOUS: {
                return MyApplication.getInstance().getResources().getString(R.string.content_report_suspicious_desc);
            }
            case SPAM: {
                return MyApplication.getInstance().getResources().getString(R.string.content_report_spam_desc);
            }
            case ILLEGAL: {
                return MyApplication.getInstance().getResources().getString(R.string.content_report_illegal_desc);
            }
            default: {
                return MyApplication.getInstance().getResources().getString(R.string.error);
            }
        }
    }

    /**
     * Get the array of the reasons
     *
     * @param reportType the type of the report
     * @return the array of the reasons
     */
    public static int[] toArray(ContentReportDialogFragment.ReportType reportType) {
        ContentReportReason[] values = ContentReportReason.values();
        // The array is sized for every constant, and cpt counts how many slots have been filled.
        int[] array = new int[values.length];
        int cpt = 0;
        for (int i = 0; i < values.length; i++) {
            // A code is copied unless it is ILLEGAL's 4 and the type is not VIDEO_CLASS. For
            // example, a non-video report fills the first four slots with 0, 1, 2 and 3, while
            // VIDEO_CLASS fills all five.
            if (values[i].getValue() != ContentReportReason.ILLEGAL.getValue() ||
                    ((reportType == ContentReportDialogFragment.ReportType.VIDEO_CLASS))) {
                array[cpt++] = values[i].getValue();
            }
        }
        return array;
    }

}
