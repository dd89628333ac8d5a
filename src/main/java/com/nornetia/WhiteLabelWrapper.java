/*
 * Installs this app's main and dashboard services; other areas fall back to defaults.
 */
package com.nornetia;

public class WhiteLabelWrapper {

    private WhiteLabelWrapper() {
    }

    public static void setup(MyApplication application) {
        application.setupWhiteLabelWrapper(new MainServices(), new DashboardServices(), null, null);
    }
}
