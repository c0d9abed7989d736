/*
 * Registry of named character and paragraph styles that applyStyle lays onto a range of a
 * SpannableStringBuilder. One id can map to both a character style and a paragraph style, and then
 * both are applied. Compound styles are expanded, so each member becomes its own span over the
 * same range with the same flags.
 */
package org.valrito.android.text.style;

import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ParagraphStyle;

import java.util.HashMap;

public class StyleManager {
    public static StyleManager instance;

    public static synchronized StyleManager getInstance() {
        if (instance == null) instance = new StyleManager();
        return instance;
    }

    public HashMap<String, CharacterStyle> characterStyles = new HashMap<>();
    /**
     * Filled by writing to the map directly, since only character styles have a put method here.
     */
    public HashMap<String, ParagraphStyle> paragraphStyles = new HashMap<>();


    public void putCharacterStyle(String id, CharacterStyle characterStyle) {
        characterStyles.put(id, characterStyle);
    }

    /**
     * Apply style formatting to the spannable that is returning by spannableStringBuilder
     *
     * @param spannable           The object containing the text that we want to apply the style to.
     * @param modelStyleReference The key of the style to apply.
     * @return True if the style with modelStyleReference found otherwise false.
     */
    public boolean applyStyle(SpannableStringBuilder spannable, String modelStyleReference, int start, int end, int flags) {
        boolean applied = false;
        CharacterStyle characterStyle = characterStyles.get(modelStyleReference);
        if (characterStyle != null) {
            applied = true;
            if (characterStyle instanceof CompoundCharacterStyle) {
                // CharacterStyle.wrap gives every span a fresh wrapper, so one registered style
                // object can cover many ranges; a compound style's members are added in HashMap
                // iteration order, which is unspecified.
                for (CharacterStyle sp : ((CompoundCharacterStyle) characterStyle).styles.values())
                    spannable.setSpan(CharacterStyle.wrap(sp), start, end, flags);
            } else spannable.setSpan(CharacterStyle.wrap(characterStyle), start, end, flags);
        }
        ParagraphStyle paragraphStyle = paragraphStyles.get(modelStyleReference);
        if (paragraphStyle != null) {
            applied = true;
            if (paragraphStyle instanceof CompoundParagStyle) {
                // Paragraph styles are attached as the registered object itself, so setting the
                // same object again on this builder moves it to the new range instead of adding a
                // second span.
                for (ParagraphStyle sp : ((CompoundParagStyle) paragraphStyle).styles.values())
                    spannable.setSpan(sp, start, end, flags);
            } else spannable.setSpan(paragraphStyle, start, end, flags);
        }

        // Example: an id found only in paragraphStyles still returns true, while an id found in
        // neither map returns false and leaves the spannable untouched.
        return applied;
    }
}
