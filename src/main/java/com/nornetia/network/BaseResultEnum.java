/*
 * Declares no members, so it serves only as a common type.
 */
package com.nornetia.network;

public interface BaseResultEnum {

}
