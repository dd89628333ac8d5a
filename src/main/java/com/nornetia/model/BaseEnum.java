/*
 * Contract for coded enums: integer value, all/default flags, gendered image resource.
 */
package com.nornetia.model;

import com.nornetia.model.user.Gender;

public interface BaseEnum {
    int getValue();

    boolean isAllValue();
    boolean isDefaultValue();
    int getImageResId(Gender gender);
}
