package com.nornetia.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the analytics events the app reports. Analytics is an outside service that this build does
 * not reach: the events are kept in memory and sent nowhere.
 */
public class AnalyticsManager {

    private static final String TAG = LogUtils.makeLogTag(AnalyticsManager.class);

    /**
     * Synchronized since events may be sent from any thread. Entries are added here and never
     * removed, so the list grows for the life of the process.
     */
    private static final List<String[]> sEvents = Collections.synchronizedList(new ArrayList<>());

    private AnalyticsManager() {
    }

    public static void sendEvent(String category, String action, String label) {
        sEvents.add(new String[]{category, action, label});
        LogUtils.LOGD(TAG, "sendEvent() " + category + " / " + action + " / " + label);
    }
}
