/*
 * Holds one shared UIKitSettings instance: init replaces it, and getUIKitSettings returns null
 * until init has been called.
 */
package com.appeaser.sublimepickerlibrary.utilities;

public class SublimePickerUIKit
{
    private static UIKitSettings sUiKitSettings;

    public static UIKitSettings getUIKitSettings() {
        return sUiKitSettings;
    }

    private SublimePickerUIKit() {
    }

    public static void init(UIKitSettings kitSettings) {
        sUiKitSettings = kitSettings;
    }
}
