/*
 * A BaseEnum whose entries can be switched on or off.
 */
package com.nornetia.model;

public interface BaseEnumFilter extends BaseEnum {
    boolean isEnable();
    void setEnable(boolean isEnable);
}
