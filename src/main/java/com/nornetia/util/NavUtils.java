package com.nornetia.util;

import android.app.ActivityManager;
import android.content.Context;

import com.nornetia.MyApplication;

/**
 * State of the app's own components.
 */
public class NavUtils {

    private NavUtils() {
    }

    /**
     * Whether a service of the class is running in this app.
     */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) MyApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // A missing activity manager is read as no service running.
        if (manager == null) {
            return false;
        }
        // On recent Android releases this list holds only the caller's own services, which is all
        // this check needs. Integer.MAX_VALUE sets no cap on the count.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
