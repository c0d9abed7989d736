/*
 * Container of paragraph styles keyed by class, which StyleManager unpacks and applies one by one
 * to a span range.
 */
package org.valrito.android.text.style;

import android.text.style.ParagraphStyle;

import java.util.HashMap;

public class CompoundParagStyle implements ParagraphStyle {
    public HashMap<Class, ParagraphStyle> styles = new HashMap<>();

    public CompoundParagStyle() {
    }
}
