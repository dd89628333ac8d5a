/*
 * Lists the two cache kinds, DISK and MEMORY, that callers can choose between.
 */
package com.nornetia.network.cache;

public enum BitmapCacheType {
    DISK, MEMORY
}
