package com.nornetia.util;

import android.util.Log;

import com.nornetia.BuildConfig;

/**
 * Thin wrapper around {@link Log}: tags carry the build's logger prefix, and debug and info lines
 * are written only in debug builds or when the tag's level is enabled.
 */
public class LogUtils {

    private static final String LOG_PREFIX = BuildConfig.LOGGER_TAG_NAME;
    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
    /**
     * Log.isLoggable throws for tags longer than 23 characters on older Android releases, so every
     * tag is kept within that length.
     */
    private static final int MAX_LOG_TAG_LENGTH = 23;

    private LogUtils() {
    }

    public static String makeLogTag(String str) {
        if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
            // A name longer than the room left after the prefix is cut to one character less than
            // that room. With a 4-character prefix the room is 19, so a 25-character name keeps 18
            // characters and gives a 22-character tag.
            return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
        }
        return LOG_PREFIX + str;
    }

    /**
     * Don't use this when obfuscating class names!
     */
    public static String makeLogTag(Class<?> cls) {
        return makeLogTag(cls.getSimpleName());
    }

    private static boolean isLoggable(String tag, int level) {
        // Debug builds write every level; release builds write debug and info lines only for
        // levels enabled on the tag.
        return BuildConfig.DEBUG || Log.isLoggable(tag, level);
    }

    public static void LOGD(final String tag, String message) {
        if (isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, message);
        }
    }

    public static void LOGI(final String tag, String message) {
        if (isLoggable(tag, Log.INFO)) {
            Log.i(tag, message);
        }
    }

    public static void LOGW(final String tag, String message) {
        Log.w(tag, message);
    }

    public static void LOGW(final String tag, String message, Throwable cause) {
        Log.w(tag, message, cause);
    }

    public static void LOGE(final String tag, String message) {
        Log.e(tag, message);
    }

    public static void LOGE(final String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }
}
