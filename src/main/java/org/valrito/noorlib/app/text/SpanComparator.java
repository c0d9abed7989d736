/*
 * Orders span objects by their start offset in a given text, ascending. NBKParser uses it to find
 * the open tag that started last.
 */
package org.valrito.noorlib.app.text;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.Comparator;

public class SpanComparator<T> implements Comparator<T> {

    public Spanned spanned;

    public SpanComparator(SpannableStringBuilder spanned) {
        this.spanned = spanned;
    }

    @Override
    public final int compare(T a, T b) {
        // A span not attached to the text gets a start of -1 from getSpanStart, so it sorts first.
        return spanned.getSpanStart(a) - spanned.getSpanStart(b);
    }

}
