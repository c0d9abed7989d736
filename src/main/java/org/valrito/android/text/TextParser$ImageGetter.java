package org.valrito.android.text;

import android.graphics.drawable.Drawable;

public interface TextParser$ImageGetter {
    public Drawable getDrawable();
}
