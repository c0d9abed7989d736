/*
 * Classifies characters with Character.getDirectionality into the three-valued direction, finds a
 * text's direction from its first strong character, and builds a case-insensitive highlight over a
 * spannable copy of the text.
 */
package org.valrito.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

/**
 * Text direction and highlighting. A direction is -1 for right-to-left, 1 for left-to-right and
 * 0 for a neutral character or text with no strong character.
 */
public final class TextUtils {

    private TextUtils() {
    }

    public static int getCharDirection(char c) {
        switch (Character.getDirectionality(c)) {
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                return -1;
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                return 1;
            // Digits, spaces and punctuation fall here, so they never decide a text's direction.
            default:
                return 0;
        }
    }

    public static int getDirection(char c) {
        return getCharDirection(c);
    }

    /**
     * The direction of the first strong character, or 0 when there is none.
     */
    public static int getDirection(CharSequence text) {
        // For "123 سلام", the digits and the space give 0, and the first Arabic letter gives -1.
        for (int i = 0; i < text.length(); i++) {
            int direction = getCharDirection(text.charAt(i));
            if (direction != 0) {
                return direction;
            }
        }
        return 0;
    }

    /**
     * A copy of the text, spans kept, with every occurrence of query (ignoring case) in the
     * given colour.
     */
    public static Spannable highlight(CharSequence text, String query, int color) {
        SpannableStringBuilder result = new SpannableStringBuilder(text);
        // Without this guard an empty needle would match at every index, and the loop below would
        // never advance.
        if (query == null || query.isEmpty()) {
            return result;
        }
        String haystack = text.toString().toLowerCase(Locale.ROOT);
        String needle = query.toLowerCase(Locale.ROOT);
        // Each search resumes after the previous match, so matches never overlap: "aaa" with query
        // "aa" gets one span, from 0 to 2.
        for (int start = haystack.indexOf(needle); start >= 0; start = haystack.indexOf(needle, start + needle.length())) {
            // Each match gets a new span object, because setting the same span object again would
            // only move it.
            result.setSpan(new ForegroundColorSpan(color), start, start + needle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }
}
