package com.nornetia.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a share chooser limited to an allow-list of packages, with entries sorted by their
 * visible label.
 */
class CustomChooserIntent {
    /**
     * Create the default chooser intent
     * @param packageManager <p>
     *                       Package manager used to find the matching activities
     * @param intent         <p>
     *                       Source intent, it's type should already been set
     * @param title          <p>
     *                       Title of the chooser dialog
     * @return Custom chooser intent
     */
    public static Intent create(PackageManager packageManager, Intent intent, String title) {
        // The list order does not set the display order; entries are sorted by label afterwards.
        return create(packageManager, intent, title, Arrays.asList(
                "com.google.android.gm",           // Gmail
                "com.android.mms",                 // Messaging
                "com.facebook.katana",             // Facebook
                "com.instagram.android",           // Instagram
                "com.snapchat.android",            // Snapchat
                "com.pinterest",                   // Pinterest
                "com.facebook.orca",               // Facebook messenger
                "com.twitter.android",             // Twitter
                "com.google.android.apps.plus"     // Google+
        ));
    }

    /**
     * Create chooser intent without Android Messaging & Facebook Messenger
     * @param packageManager Package manager
     * @param intent         <p>
     *                       Source intent, it's type should already been set
     * @param title          <p>
     *                       Title of the chooser dialog
     * @return Custom chooser intent
     */
    public static Intent createForNewsFeed(PackageManager packageManager, Intent intent, String title) {
        return create(packageManager, intent, title, Arrays.asList(
                "com.google.android.gm",           // Gmail
                "com.facebook.katana",             // Facebook
                "com.instagram.android",           // Instagram
                "com.pinterest",                   // Pinterest
                "com.twitter.android",             // Twitter
                "com.snapchat.android",            // Snapchat
                "com.google.android.apps.plus"     // Google+
        ));
    }

    /**
     * Returns a chooser even when no allowed app is installed, so callers always get a non-null
     * intent to start.
     */
    private static Intent create(PackageManager packageManager, Intent intent, String title, List<String> packageNames) {
        // Only action and type are copied into the query, so extras and data of the source intent
        // do not narrow the match.
        List<ResolveInfo> activitiesList = packageManager.queryIntentActivities(new Intent(intent.getAction()).setType(intent.getType()), 0);
        List<Map<String, String>> labels = new ArrayList<>();
        for (ResolveInfo info : activitiesList) {
            // Entries without activityInfo cannot be targeted by class name and are skipped.
            if (info.activityInfo == null) continue;
            if (packageNames.contains(info.activityInfo.packageName)) {
                Map<String, String> item = new HashMap<>();
                item.put("packageName", info.activityInfo.packageName);
                item.put("className", info.activityInfo.name);
                // String.valueOf turns a null label into "null", so the sort comparator below
                // never sees a null.
                item.put("simpleName", String.valueOf(info.activityInfo.loadLabel(packageManager)));
                labels.add(item);
            }
        }

        // When nothing matched, the chooser gets a single intent aimed at a class that does not
        // exist, so it has no entry to list.
        if (labels.isEmpty()) {
            Intent emptyIntent = (Intent)intent.clone();
            // No allowed app found: target a non-existing activity so the chooser lists nothing
            emptyIntent.setPackage("your.package.name");
            emptyIntent.setClassName("your.package.name", "NonExistingActivity");
            return Intent.createChooser(emptyIntent, title);
        }

        // sort the items based on the label name
        Collections.sort(labels, (lhs, rhs) -> lhs.get("simpleName").compareTo(rhs.get("simpleName")));

        List<Intent> chooserIntentList = new ArrayList<>();
        for (Map<String, String> item : labels) {
            // Each target gets its own clone, so setting package and class never changes the
            // caller's intent or another entry.
            Intent clonedIntent = (Intent)intent.clone();
            clonedIntent.setPackage(item.get("packageName"));
            clonedIntent.setClassName(item.get("packageName"), item.get("className"));
            chooserIntentList.add(clonedIntent);
        }

        // The first sorted entry becomes the chooser's main intent; list.get(0) is safe because
        // the empty case returned above.
        Intent chooserIntent = Intent.createChooser(chooserIntentList.get(0), title);
        // remove the first intent since it's already included in chooser intent
        chooserIntentList.remove(0);
        // The rest go in as extra initial intents. With three matches, one is the main intent and
        // two are extras.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, chooserIntentList.toArray(new Parcelable[chooserIntentList.size()]));
        return chooserIntent;
    }
}
