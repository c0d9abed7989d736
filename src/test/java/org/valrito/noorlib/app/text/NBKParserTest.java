/*
 * Parses small NBK markup strings and checks the spans on the result: a footnote of two paragraphs
 * carries one FootnoteSpan, and a note keeps its footnote link as a SimpleUrlSpan.
 */
package org.valrito.noorlib.app.text;

import static org.junit.Assert.assertEquals;

import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.valrito.android.text.style.SimpleUrlSpan;
import org.valrito.noorlib.AppTestCase;

public class NBKParserTest extends AppTestCase {

    /** The footnote dialog finds a note by its span, also when the note has several paragraphs. */
    @Test
    public void footnoteOfSeveralParagraphsIsOneFootnoteSpan() {
        SpannableStringBuilder text = NBKParser.parse("<footnote noteid=\"3\"><p>یک</p><p>دو</p></footnote>");

        NBKParser.FootnoteSpan[] spans = text.getSpans(0, text.length(), NBKParser.FootnoteSpan.class);

        assertEquals(1, spans.length);
        assertEquals("3", spans[0].noteId);
        assertEquals(0, text.getSpanStart(spans[0]));
        // The span covers the whole text, which shows both paragraphs lie under the one span
        // rather than each getting its own.
        assertEquals(text.length(), text.getSpanEnd(spans[0]));
    }

    /** A note ends in one space and keeps the footnote link inside it. */
    @Test
    public void noteKeepsTheLinkInsideIt() {
        SpannableStringBuilder text = NBKParser.parse("<p>متن <mnote>یادداشت<lfootnote noteid=\"4\">۴</lfootnote></mnote>ادامه</p>");

        SimpleUrlSpan[] links = text.getSpans(0, text.length(), SimpleUrlSpan.class);

        // Tags are dropped from the text, and the note is followed by a single space before the
        // next word.
        assertEquals("متن یادداشت۴ ادامه", text.toString());
        assertEquals(1, links.length);
        assertEquals("footnote://4", links[0].getURL());
        assertEquals("۴", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
    }
}
