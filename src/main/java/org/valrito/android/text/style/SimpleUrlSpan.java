/*
 * URL span drawn in the paint's link color without an underline; its click behavior stays that of
 * URLSpan.
 */
package org.valrito.android.text.style;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class SimpleUrlSpan extends URLSpan {
    public SimpleUrlSpan(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(final TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
