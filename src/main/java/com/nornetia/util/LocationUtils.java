/*
 * Two independent helpers. One turns an ISO country code into a display name in the device's
 * default locale. The other asks every enabled location provider for its last fix and wraps the
 * newest one in the app's Location model. No new fix is requested, so the result is only as recent
 * as what the providers already hold.
 */
package com.nornetia.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.nornetia.MyApplication;
import com.nornetia.model.Location;

import java.util.Locale;

/**
 * Device location and country names.
 */
public class LocationUtils {

    private LocationUtils() {
    }

    /**
     * The country's name in the device language; the code itself when it is not a known country.
     */
    public static String convertCountryCodeToCountryName(String countryCode) {
        // A null or empty code is returned unchanged.
        if (TextUtils.isEmpty(countryCode)) {
            return countryCode;
        }
        // Locale upper-cases the country part, so "fr" and "FR" both give France on an English
        // device.
        String name = new Locale("", countryCode).getDisplayCountry();
        return TextUtils.isEmpty(name) ? countryCode : name;
    }

    /**
     * The most recent location any enabled provider knows, or null without permission or fix.
     */
    public static Location getLastKnownLocation() {
        Context context = MyApplication.getInstance();
        // Either permission is enough; providers the app cannot use are expected to surface as a
        // SecurityException below.
        boolean fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if ((!fine && !coarse) || locationManager == null) {
            return null;
        }
        android.location.Location best = null;
        try {
            // getProviders(true) lists only enabled providers. The fix with the latest timestamp
            // wins, whatever its accuracy. A provider with no cached fix returns null and is
            // skipped.
            for (String provider : locationManager.getProviders(true)) {
                android.location.Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        // The platform fix is converted to the app's model Location; no fix at all gives null.
        return best != null ? new Location(best) : null;
    }
}
