/*
 * Process-wide cache that turns a scheme-prefixed path into a Typeface, loading each path once and
 * reusing it afterwards. Scheme decides whether the path names an app asset or a file on disk,
 * Scheme.cropScheme strips the prefix before loading, and any other scheme throws
 * UnsupportedOperationException.
 */
package org.valrito.android.text;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

import org.valrito.util.Scheme;

public class FontManager {
    /**
     * Keyed by the full path including its scheme, so the same font reached through two schemes is
     * loaded twice.
     */
    public final HashMap<String, Typeface> typefaceCache = new HashMap<>();
    public static FontManager instance;

    /**
     * Created lazily on the first call; the method is synchronized on the class, so concurrent
     * first calls get one instance.
     */
    public static synchronized FontManager getInstance() {
        if (instance == null) instance = new FontManager();
        return instance;
    }

    public Typeface getTypeface(Context context, String path) {
        Typeface typeface = typefaceCache.get(path);
        if (typeface == null) {
            switch (Scheme.fromUri(path)) {
                case ASSETS: {
                    typeface = Typeface.createFromAsset(context.getAssets(),
                            Scheme.cropScheme(path));
                    typefaceCache.put(path, typeface);
                    break;
                }
                case FILE: {
                    typeface = Typeface.createFromFile(Scheme.cropScheme(path));
                    typefaceCache.put(path, typeface);
                    break;
                }
                default:
                    throw new UnsupportedOperationException("can not create font from path: " + path);
            }
        }
        return typeface;
    }
}
