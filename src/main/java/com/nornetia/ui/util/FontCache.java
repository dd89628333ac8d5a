/*
 * Loads typefaces from assets/fonts by file name and keeps them in a static map, so each name is
 * loaded only once. A failed load returns null and caches nothing, so a later call tries that name
 * again.
 */
package com.nornetia.ui.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontCache {

    private final static HashMap<String, Typeface> sFontCache = new HashMap<>();

    public static Typeface getTypeface(String fontName, Context context) {
        Typeface typeface = sFontCache.get(fontName);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
            } catch (Exception e) {
                return null;
            }
            sFontCache.put(fontName, typeface);
        }
        return typeface;
    }
}
