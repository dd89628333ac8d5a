package com.nornetia.ui.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new message replaces the one still shown.
 */
public class ToastWrapper {

    private static Toast sCurrentToast;

    private ToastWrapper() {
    }

    public static void showToast(Activity activity, String message) {
        showToast(activity, message, Toast.LENGTH_LONG);
    }

    /**
     * @param duration {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}
     */
    public static void showToast(Activity activity, String message, int duration) {
        // Nothing is shown for a finishing activity or a null or empty message.
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(message)) {
            return;
        }

        // The toast is cancelled, made and shown on the main thread, whichever thread calls this.
        activity.runOnUiThread(() -> {
            if (sCurrentToast != null) {
                sCurrentToast.cancel();
            }
            // The application context stops the static toast from holding on to the activity.
            sCurrentToast = Toast.makeText(activity.getApplicationContext(), message, duration);
            sCurrentToast.show();
        });
    }
}
