/*
 * Forwards each call unchanged to TestApp, letting the shop test log in, wait for a condition,
 * with or without a root view, and find or click a view by its text.
 */
package com.nornetia.booking;

import android.view.View;
import android.widget.TextView;

import com.nornetia.testing.TestApp;

import java.util.function.BooleanSupplier;

/** The shop test's names for what com.nornetia.testing.TestApp does. */
public final class ClubTestSupport {

    private ClubTestSupport() {
    }

    public static void logIn() {
        TestApp.logIn();
    }

    public static void waitUntil(String what, BooleanSupplier condition) {
        TestApp.waitUntil(what, condition);
    }

    public static void waitUntil(String what, View root, BooleanSupplier condition) {
        TestApp.waitUntil(what, root, condition);
    }

    public static TextView findText(View root, String text) {
        return TestApp.findText(root, text);
    }

    public static void clickText(View root, String text) {
        TestApp.clickText(root, text);
    }
}
