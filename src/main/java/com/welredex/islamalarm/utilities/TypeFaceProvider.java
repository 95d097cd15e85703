/*
 * Caches typefaces by name in a static map, so each font asset is read at most once per process.
 * getTypeFace is synchronized, so concurrent callers share the one map safely.
 */
package com.welredex.islamalarm.utilities;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads each font from assets/fonts/<name>.ttf once and keeps it.
 */
public class TypeFaceProvider {

    private static HashMap<String, Typeface> typeFaces = new HashMap<>();

    private TypeFaceProvider() {
    }

    public static synchronized Typeface getTypeFace(Context context, String name) {
        Typeface tf = typeFaces.get(name);
        if (tf == null) {
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
            typeFaces.put(name, tf);
        }
        return tf;
    }
}
