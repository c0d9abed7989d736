/*
 * A source of one Drawable, taking no argument to say which.
 */
package org.valrito.android.text;

import android.graphics.drawable.Drawable;

public interface ImageGetter {
    public Drawable getDrawable();
}
