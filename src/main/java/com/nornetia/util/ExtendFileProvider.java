/*
 * Declares an empty subclass of the AndroidX FileProvider, inheriting all of its behaviour
 * unchanged.
 */
package com.nornetia.util;

import androidx.core.content.FileProvider;

public class ExtendFileProvider extends FileProvider {
}
