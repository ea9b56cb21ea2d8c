/*
 * Loads one of two bundled font files from the app's assets; every call creates a new Typeface, so
 * callers that reuse a font should keep the result.
 */
package com.fendetec.app.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public class TypefaceUtil {
    public static Typeface getForTranscription(AssetManager mgr) {
        String path = "fonts/deja_vu_sans.ttf";
        return Typeface.createFromAsset(mgr, path);
    }

    public static Typeface getArial(AssetManager mgr) {
        String path = "fonts/arial.ttf";
        return Typeface.createFromAsset(mgr, path);
    }
}
