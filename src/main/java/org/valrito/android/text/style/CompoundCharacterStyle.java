/*
 * Groups several character styles, at most one per concrete class, for StyleManager to apply one
 * by one; drawing it directly throws, because it only serves as a container.
 */
package org.valrito.android.text.style;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

import java.util.HashMap;

public class CompoundCharacterStyle extends CharacterStyle {
    public HashMap<Class, CharacterStyle> styles = new HashMap<>();

    public CompoundCharacterStyle() {
    }

    public void addStyle(CharacterStyle characterStyle) {
        styles.put(characterStyle.getClass(), characterStyle);
    }

    @Override
    public final void updateDrawState(TextPaint tp) {
        throw new IllegalStateException("use this style only through StyleManager!");
    }
}
