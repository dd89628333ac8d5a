/*
 * Declares an empty final class with no members and no behaviour.
 */
package com.nornetia.ui.base;

public final class BackportUtils {
}
