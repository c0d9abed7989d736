/*
 * Builds two lookup tables once: for each letter, its isolated presentation code point and how
 * many forms follow it. reshape then walks the text, checks the nearest non-mark neighbour on each
 * side, and adds an offset of 0 to 3 to the isolated code point. A lam before an alef is replaced
 * by a single ligature.
 */
package org.valrito.text;

import java.util.HashMap;
import java.util.Map;

/**
 * Replaces Arabic and Persian letters by their contextual presentation forms (isolated, final,
 * initial, medial, and the lam-alef ligatures), for renderers that do not join letters
 * themselves. Text stays in logical order; other characters, markup included, pass unchanged.
 */
public final class PersianReshape {

    private static final char LAM = '\u0644';
    private static final char TATWEEL = '\u0640';
    private static final char ZWJ = '\u200D';

    /** Per letter: its isolated form, then 1 (not joining), 2 (joins before only) or 4 forms. */
    private static final Map<Character, Integer> ISOLATED = new HashMap<>();
    private static final Map<Character, Integer> FORMS = new HashMap<>();

    static {
        // U+0621..U+063A and U+0641..U+064A take consecutive forms from U+FE80 on.
        String counts = "12222424244444222244444444" + "4444444224";
        // This is a running counter: each letter's block starts right after the previous letter's
        // forms, so the counts must stay in exactly this order.
        int form = 0xFE80;
        for (int i = 0; i < counts.length(); i++) {
            char letter = (char) (i < 26 ? 0x0621 + i : 0x0641 + i - 26);
            int count = counts.charAt(i) - '0';
            ISOLATED.put(letter, form);
            FORMS.put(letter, count);
            form += count;
        }
        // Persian letters that lie outside those two ranges get their own starting points and
        // counts.
        int[][] persian = {
                {0x067E, 0xFB56, 4}, {0x0686, 0xFB7A, 4}, {0x0698, 0xFB8A, 2},
                {0x06A9, 0xFB8E, 4}, {0x06AF, 0xFB92, 4}, {0x06CC, 0xFBFC, 4}};
        for (int[] letter : persian) {
            ISOLATED.put((char) letter[0], letter[1]);
            FORMS.put((char) letter[0], letter[2]);
        }
    }

    private PersianReshape() {
    }

    public static String reshape(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder shaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int forms = forms(c);
            if (forms == 0) {
                shaped.append(c);
                continue;
            }
            int prev = neighbour(text, i, -1);
            int next = neighbour(text, i, 1);
            // Single-form letters never join, and the previous letter must itself be able to join
            // forward.
            boolean joinsPrev = forms > 1 && prev >= 0 && joinsForward(text.charAt(prev));
            int ligature = c == LAM && next >= 0 ? lamAlef(text.charAt(next)) : 0;
            if (ligature != 0) {
                // The final lam-alef form is the isolated one plus 1. Any marks between the lam
                // and the alef are copied after the ligature, and i jumps to the alef so it is not
                // output a second time.
                shaped.append((char) (ligature + (joinsPrev ? 1 : 0))).append(text, i + 1, next);
                i = next;
                continue;
            }
            boolean joinsNext = forms == 4 && next >= 0 && joinsBackward(text.charAt(next));
            // The offsets are 0 isolated, 1 final, 2 initial and 3 medial. In "کی", ک has no
            // previous letter and ی joins back, so ک becomes 0xFB8E + 2; ی follows a four-form
            // letter and has nothing after it, so it becomes 0xFBFC + 1.
            int form = joinsPrev ? (joinsNext ? 3 : 1) : (joinsNext ? 2 : 0);
            shaped.append((char) (ISOLATED.get(c) + form));
        }
        return shaped.toString();
    }

    /** The index of the nearest character in the direction that is not a combining mark, or -1. */
    private static int neighbour(String text, int index, int step) {
        for (int i = index + step; i >= 0 && i < text.length(); i += step) {
            if (Character.getType(text.charAt(i)) != Character.NON_SPACING_MARK) {
                return i;
            }
        }
        return -1;
    }

    private static int forms(char c) {
        Integer forms = FORMS.get(c);
        return forms != null ? forms : 0;
    }

    private static boolean joinsForward(char c) {
        // Only four-form letters, tatweel and ZWJ connect to what follows, so a letter after ژ
        // (which has two forms) stays unjoined on that side.
        return forms(c) == 4 || c == TATWEEL || c == ZWJ;
    }

    private static boolean joinsBackward(char c) {
        return forms(c) > 1 || c == TATWEEL || c == ZWJ;
    }

    /** The isolated lam-alef ligature for the alef, or 0. */
    private static int lamAlef(char alef) {
        switch (alef) {
            case '\u0622':
                return 0xFEF5;
            case '\u0623':
                return 0xFEF7;
            case '\u0625':
                return 0xFEF9;
            case '\u0627':
                return 0xFEFB;
            default:
                return 0;
        }
    }
}
