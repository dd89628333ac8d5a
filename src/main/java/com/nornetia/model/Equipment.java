/*
 * Lists the equipment an exercise can need, each with a number, a server tag string, a label and
 * an icon. Both lookups walk values() in declaration order and return the first match or null, so
 * callers must handle null for unknown tags.
 */
package com.nornetia.model;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.user.Gender;
import com.nornetia.util.HelpUtils;

/**
 * Equipment an exercise needs. The string value is the server's tag id of the equipment; NONE
 * stands for "no equipment".
 */
public enum Equipment implements BaseEnum {

    /**
     * Numbers and tag strings run in step from 0 to 7; they must stay unique, because the lookups
     * stop at the first match.
     */
    NONE(0, "0", R.string.equipment_none, R.drawable.ic_equipment_none),
    BARBELL(1, "1", R.string.equipment_barbell, R.drawable.ic_equipment_barbell),
    DUMBBELLS(2, "2", R.string.equipment_dumbbells, R.drawable.ic_equipment_dumbbells),
    KETTLEBELL(3, "3", R.string.equipment_kettlebell, R.drawable.ic_equipment_kettlebell),
    MACHINE(4, "4", R.string.equipment_machine, R.drawable.ic_equipment_machine),
    BANDS(5, "5", R.string.equipment_bands, R.drawable.ic_equipment_bands),
    PULL_UP_BAR(6, "6", R.string.equipment_pull_up_bar, R.drawable.ic_equipment_pull_up_bar),
    BENCH(7, "7", R.string.equipment_bench, R.drawable.ic_equipment_bench);

    private final int mValue;
    private final String mDefaultStringValue;
    private final int mStringResId;
    private final int mImageResId;

    Equipment(int value, String defaultStringValue, int stringResId, int imageResId) {
        mValue = value;
        mDefaultStringValue = defaultStringValue;
        mStringResId = stringResId;
        mImageResId = imageResId;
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
        return false;
    }

    @Override
    public int getImageResId(Gender gender) {
        return mImageResId;
    }

    public String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    @Override
    public String toString() {
        // Reads the label from the app resources, so it follows the device language and needs
        // MyApplication.getInstance() to be set.
        return MyApplication.getInstance().getResources().getString(mStringResId);
    }

    /**
     * The equipment of a server tag id, or null when the tag is not known here.
     */
    public static Equipment fromTagId(int tagId) {
        for (Equipment item : values()) {
            // Each tag string is turned into an int with HelpUtils.toInt and compared with the tag
            // id.
            if (HelpUtils.toInt(item.getDefaultStringValue()) == tagId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns null when nothing matches.
     */
    public static Equipment fromString(String value) {
        for (Equipment item : values()) {
            // Exact string match: "3" gives KETTLEBELL, while "03" or null gives null.
            if (item.getDefaultStringValue().equals(value)) {
                return item;
            }
        }
        return null;
    }
}
