/*
 * A BaseEnum that also exposes a list of member entries.
 */
package com.nornetia.model;

import java.util.ArrayList;

public interface BaseEnumGroup<T extends BaseEnum> extends BaseEnum {
    ArrayList<T> getList();
}
