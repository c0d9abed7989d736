/*
 * Text view that maps touch coordinates to character offsets, words and spans, and maps offsets
 * back to pixel points. Both directions apply the same shift for right-to-left paragraphs when
 * LayoutUtils reports LEFTINDENTNEEDED: subtracted when going from pixels to an offset, added when
 * going from an offset to pixels. The constructors that take attributes set a typeface named in
 * XML through FontManager. Coordinate methods remove the total padding before asking the Layout.
 * The span helpers require the current text to be Spannable.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.text.BreakIterator;

import org.apache.commons.lang3.StringUtils;
import org.valrito.android.text.FontManager;
import org.valrito.android.text.LayoutUtils;
import org.valrito.commons.R;
import org.valrito.noorlib.app.text.NBKParser;

public class TextViewEx extends AppCompatTextView {
    /**
     * Created lazily by getWordBreakIterator and reused; its text is reset on each getWordRangeAt
     * call.
     */
    public BreakIterator wordIterator;

    public TextViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        loadFontFromAttrs(context, attrs);
    }

    public TextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadFontFromAttrs(context, attrs);
    }

    /**
     * With no attribute set there is no font name to read, so loadFontFromAttrs is skipped.
     */
    public TextViewEx(Context context) {
        super(context, null);
    }

    public BreakIterator getWordBreakIterator() {
        if (wordIterator == null) {
            wordIterator = BreakIterator.getWordInstance();
        }

        return wordIterator;
    }

    /**
     * Expects x already relative to the layout, with padding removed, and needs a non-null layout.
     * Example: for a right-to-left line whose alignment matches the layout's, with line left 20, x
     * 100 is looked up as 80.
     */
    public final int offsetForHorizontal(int line, float x) {
        final Layout layout = getLayout();
        // right-to-left paragraphs need the line's indent taken into account on layouts that require it
        boolean isRtl = layout.getParagraphDirection(line) == Layout.DIR_RIGHT_TO_LEFT && LayoutUtils.getLayoutTest() == LayoutUtils.LayoutTest.LEFTINDENTNEEDED;
        if (isRtl)
            x -= layout.getAlignment() == layout.getParagraphAlignment(line) ? layout.getLineLeft(line) : layout.getLineRight(line) - getWidth();

        return layout.getOffsetForHorizontal(line, x);
    }

    /**
     * Ignores the span type a caller might want and always collects NBKParser.FootnoteSpan from
     * the start of the text up to o. Returns null when the text is not Spanned.
     */
    public final Object[] getSpansUntil(int o) {
        final CharSequence text = super.getText();
        if (text instanceof Spanned)
            return ((Spanned) text).getSpans(0, o, NBKParser.FootnoteSpan.class);

        return null;
    }

    /**
     * Returns null when there is no layout, the text is not Spanned, the point falls outside the
     * line band, or no span of the type lies within the search window.
     */
    public final <T> T[] getSpansAt(float x, float y, Class<T> type) {
        final Layout layout = getLayout();
        final CharSequence text = super.getText();

        if ((layout != null) && (text instanceof Spanned)) {
            x -= getTotalPaddingLeft();
            y -= getTotalPaddingTop();

            final int line = layout.getLineForVertical((int) y);

            float lineLeft = layout.getLineLeft(line);
            float lineRight = layout.getLineRight(line);

            final int o = offsetForHorizontal(line, x);

            // Rejects points whose offset belongs to another line, or that lie more than 15 px
            // beyond the line's edges. Example: with line right 300, x up to 315 is accepted.
            if ((line == layout.getLineForOffset(o)) && (x >= lineLeft - 15) && (x <= lineRight + 15)) {
                final Spanned spanned = (Spanned) text;

                // look for a span up to 15 pixels to either side of the point
                for (int i = 0; i < 15; i++) {
                    int offsetRight = offsetForHorizontal(line, x + i);
                    // An empty range at the offset returns the spans that touch that offset.
                    T[] foundSpans = spanned.getSpans(offsetRight, offsetRight, type);
                    if (foundSpans.length > 0)
                        return foundSpans;

                    int offsetLeft = offsetForHorizontal(line, x - i);
                    foundSpans = spanned.getSpans(offsetLeft, offsetLeft, type);
                    if (foundSpans.length > 0)
                        return foundSpans;
                }
            }
        }

        return null;
    }

    /**
     * Mutable start/end pair. clone builds a new instance instead of calling super.clone, so the
     * class needs no Cloneable.
     */
    public static class TextRange {
        public int start;
        public int end;

        public TextRange() {
        }

        public TextRange(int start, int end) {
            this.start = start;
            this.end = end;
        }

        @Override
        public final Object clone() {
            return new TextRange(start, end);
        }
    }

    /**
     * Returns (0, 0) when there is no layout (offset -1), the text is empty, or the boundaries
     * give no non-empty range.
     */
    public final TextRange getWordRangeAt(float x, float y) {

        final Integer offset = getOffsetAt(x, y);
        final CharSequence text = super.getText();
        if ((text.length() > 0) && (offset >= 0) && (offset < text.length())) {
            getWordBreakIterator().setText(text.toString());

            //getting surrounding indexes between which is the specified index
            final int start = Math.max(0, getWordBreakIterator().preceding(offset + 1));
            final int end = Math.min(text.length(), getWordBreakIterator().following(offset));

            if (end > start)
                return new TextRange(start, end);
        }

        return new TextRange(0, 0);
    }

    /**
     * Reads the first attribute of the attrsF styleable as a font name; an empty or missing name
     * leaves the default typeface. Font loading failures are printed and ignored. Because recycle
     * sits after the try, the array is released even when loading fails.
     */
    public final void loadFontFromAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.attrsF);

        String fontName = typedArray.getString(0);

        if (StringUtils.isNotEmpty(fontName)) {
            try {
                final Typeface typeface = FontManager.getInstance().getTypeface(context, fontName);
                setTypeface(typeface);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        typedArray.recycle();
    }

    public enum LineVerticalPos {
        TOP,
        BASE_LINE,
        BOTTOM
    }

    /**
     * Point in view coordinates: x is the left padding plus the offset's horizontal position, and
     * y is the top padding plus the chosen line edge. Without a layout the point stays (0, 0).
     */
    public final PointF getOffsetPoint(int offset, LineVerticalPos pos) {
        final PointF point = new PointF();

        final Layout layout = getLayout();

        if (layout != null) {
            int line = layout.getLineForOffset(offset);
            float x = getTotalPaddingLeft() + getOffsetForHorizontal(offset);
            float y = getTotalPaddingTop();

            switch (pos) {
                case TOP:
                    y += layout.getLineTop(line);
                    break;
                case BASE_LINE:
                    y += layout.getLineBaseline(line);
                    break;
                case BOTTOM:
                    y += layout.getLineBottom(line);
                    break;
            }

            point.set(x, y);
        }

        return point;
    }

    /**
     * Inverse of the shift in offsetForHorizontal: the same correction is added to the primary
     * horizontal instead of subtracted from x. Needs a non-null layout.
     */
    final float getOffsetForHorizontal(int offset) {
        Layout layout = getLayout();
        int line = layout.getLineForOffset(offset);

        float horizontal = layout.getPrimaryHorizontal(offset);
        boolean isRtl = layout.getParagraphDirection(line) == Layout.DIR_RIGHT_TO_LEFT && LayoutUtils.getLayoutTest() == LayoutUtils.LayoutTest.LEFTINDENTNEEDED;
        if (isRtl)
            horizontal += layout.getAlignment() == layout.getParagraphAlignment(line) ? layout.getLineLeft(line) : layout.getLineRight(line) - getWidth();

        return horizontal;
    }

    /*
     * returns offset nearest to the coordinates x and y
     * or a -1 if there is no layout
     */
    public final int getOffsetAt(float x, float y) {
        final Layout layout = getLayout();
        if (layout != null) {
            x -= getTotalPaddingLeft();
            y -= getTotalPaddingTop();
            // y is truncated to an int before the line lookup; x stays fractional.
            int line = layout.getLineForVertical((int) y);

            return offsetForHorizontal(line, x);
        } else {
            return -1;
        }
    }

    /**
     * Removes every span of the type across the whole text. Throws when the text was not set as
     * Spannable.
     */
    public final <T> void removeSpans(Class<T> type) {
        CharSequence text = super.getText();
        if (!(text instanceof Spannable))
            throw new IllegalStateException("Current text is not Spannable!");

        Spannable spannable = (Spannable) text;

        for (Object span : spannable.getSpans(0, spannable.length(), type)) {
            spannable.removeSpan(span);
        }
    }

    /**
     * Same Spannable precondition as removeSpans; the span is attached with the SPAN_INTERMEDIATE
     * flag.
     */
    public final void addSpan(Object what, int start, int end) {
        CharSequence text = super.getText();
        if (!(text instanceof Spannable))
            throw new IllegalStateException("Current text is not Spannable!");

        Spannable spannable = (Spannable) text;
        spannable.setSpan(what, start, end, Spannable.SPAN_INTERMEDIATE);
    }
}
