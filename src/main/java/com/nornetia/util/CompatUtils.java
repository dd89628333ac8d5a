/*
 * Wraps Android calls behind small helpers: bullet spans, HTML to Spanned conversion, default
 * locale, sound pool and vibration setup, status bar colours, progress, and the app-wide night
 * mode. Each method is stateless and passes its arguments straight to the platform or AndroidX API
 * it wraps.
 */
package com.nornetia.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import com.nornetia.ui.widget.span.BulletSpanCompat;

import java.util.Locale;

public class CompatUtils {

    private CompatUtils() {
    }

    public static LeadingMarginSpan BulletSpan(int gapWidth, int color, int bulletRadius) {
        // Below Android Q the app's own BulletSpanCompat is used with the same gap, colour and
        // radius.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return new BulletSpanCompat(gapWidth, color, bulletRadius);
        } else {
            return new BulletSpan(gapWidth, color, bulletRadius);
        }
    }

    public static Spanned fromHtml(String html) {
        return fromHtml(html, false);
    }

    public static Spanned fromHtml(final String html, final boolean isClickableHtml) {
        // Null or empty input becomes an empty string, so an empty Spanned is returned. Clickable
        // HTML uses compact mode and a tag handler that adds a newline after a closing ul. It also
        // adds a newline, tab and bullet before each opening li. Other HTML uses legacy mode and
        // no handler.
        return Html.fromHtml(TextUtils.isEmpty(html) ? "" : StringUtils.formatHtml(html),
                isClickableHtml ? Html.FROM_HTML_MODE_COMPACT : Html.FROM_HTML_MODE_LEGACY,
                null,
                isClickableHtml ? (opening, tag, output, xmlReader) -> {
                    if (isClickableHtml) {
                        if (tag.equals("ul") && !opening) {
                            output.append("\n");
                        }
                        if (tag.equals("li") && opening) {
                            output.append("\n\t").append("\u2022").append(" ");
                        }
                    }
                } : null);
    }

    public static Spanned fromHtml(@NonNull Spanned spanned) {
        // Round-trips styled text through HTML, so it goes through StringUtils.formatHtml and
        // legacy parsing like any HTML string.
        return fromHtml(Html.toHtml(spanned, 0));
    }

    public static String getLocaleToString() {
        return getLocale(true).toString();
    }

    public static String getLanguage() {
        return getLocale(true).getLanguage();
    }

    public static Locale getLocale(boolean isLocaleLowerCase) {
        // Returns the JVM default locale; the flag does not change the result.
        return Locale.getDefault();
    }

    public static void setForeground(View view, Drawable drawable) {
        view.setForeground(drawable);
    }

    public static SoundPool getSoundPool(int maxStreams) {
        // Media usage and music content type route playback like media audio; maxStreams limits
        // how many sounds the pool plays at once.
        AudioAttributes mAudioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        return new SoundPool.Builder()
                .setAudioAttributes(mAudioAttributes)
                .setMaxStreams(maxStreams)
                .build();
    }

    public static void setBackground(View view, BitmapDrawable bitmapDrawable) {
        view.setBackground(bitmapDrawable);
    }

    public static void vibrate(Vibrator vibrator, long milliseconds) {
        // Plays one pulse at the device's default strength; the platform rejects a duration of
        // zero or less.
        vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
    }

    public static void setStatusBarColor(Activity activity, int color, boolean isDark) {
        Window window = activity.getWindow();
        // isDark sets the light-status-bar flag, which makes the system draw dark icons. Passing
        // false writes 0, clearing every other visibility flag on the decor view too.
        window.getDecorView().setSystemUiVisibility(isDark ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
        // The status bar colour takes effect only without the translucent flag and with system bar
        // backgrounds drawn by the window, hence both flag changes first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public static void setStatusBarTranslucent(Activity activity) {
        // Both flags false, so callers of this overload always take the translucent-flag branch.
        setStatusBarTranslucent(activity, false, false);
    }

    private static void setStatusBarTranslucent(Activity activity, boolean isBackgroundTranslucent, boolean isDark) {
        Window window = activity.getWindow();
        if (isBackgroundTranslucent) {
            // Lays content out behind the status bar and makes the bar fully transparent instead
            // of using the translucent flag.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | (isDark ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0));
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void setProgressBar(ProgressBar progressBar, int progress, boolean animate) {
        // Passes the animate flag through, so the bar can animate to the new value instead of
        // jumping.
        progressBar.setProgress(progress, animate);
    }

    public static void setNightMode(boolean isNightMode) {
        // Sets the process-wide AppCompat mode, forced night or forced day, with no follow-system
        // option.
        AppCompatDelegate.setDefaultNightMode(isNightMode ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

}
