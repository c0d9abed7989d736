/*
 * Converts tagged book HTML into a styled SpannableStringBuilder by running it through a TagSoup
 * SAX parser whose callbacks are the nested converter. startElement records each open element as a
 * zero-length XMLTag marker span at the current end of the text, and may first insert line breaks
 * or a divider. characters appends whitespace-collapsed, direction-adjusted text. endElement takes
 * the marker that started last, removes it, and applies styles, links, footnote, heading and
 * alignment spans over the range it covered. Shared state (text, footnoteDepth, digitState and
 * spanFlagCounter) lives on the converter and is reset at the start of convert; PageMark and
 * FootnoteSpan objects stay in the returned text.
 */
package org.valrito.noorlib.app.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LineBackgroundSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ReplacementSpan;
import android.text.style.SuperscriptSpan;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;

import org.apache.commons.lang3.mutable.MutableInt;
import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.valrito.android.net.Origins;
import org.valrito.android.text.TextParserSetting;
import org.valrito.android.text.style.SimpleUrlSpan;
import org.valrito.android.text.style.StyleManager;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.Configuration;
import org.valrito.util.TextUtils;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class NBKParser {
    /**
     * @param string The HTML to parse
     */
    public static SpannableStringBuilder parse(String string) {
        // Each call builds a fresh converter and parser, so no state carries over between
        // documents.
        XmlToSpannedConverter converter = new XmlToSpannedConverter(string);
        return converter.convert();
    }

    /**
     * Works with one convert call per instance, because the first parse consumes the StringReader
     * and a second call would read no input.
     */
    public static class XmlToSpannedConverter implements ContentHandler {

        /**
         * Relative sizes indexed directly by the heading level attribute: level 0 gets 1.2, level
         * 1 gets 1.15, levels 2 and 3 get 1.1, and levels 4 to 10 keep normal size. Any other
         * level falls outside the array, and that heading gets no size span.
         */
        public final float[] headingScales = {
            1.2f,
            1.15f,
            1.1f,
            1.1f,
            1.f,
            1.f,
            1.f,
            1.f,
            1.f,
            1.f,
            1.f
        };

        public StringReader input;
        public TextParserSetting settings;
        public Parser parser;

        /**
         * Counts open p and footnote elements. At zero, a new p starts a block; every closing p
         * decrements it, but a closing footnote decrements it only when the count is exactly 1.
         */
        public int footnoteDepth;
        public SpannableStringBuilder text;
        /**
         * Current text direction, carried from one characters call to the next. A value of 0 makes
         * characters detect the direction from its own text, and -1 turns Latin digits into
         * Arabic-Indic ones. startBlock resets it to Character.DIRECTIONALITY_UNDEFINED, which is
         * -1, so digits at the start of a block are converted until a character with a nonzero
         * direction changes it.
         */
        public MutableInt digitState;
        /**
         * Grows by 1 << SPAN_PRIORITY_SHIFT for each prioritized span in endElement and is OR-ed
         * into that span's flags, so spans set later get larger priority values.
         */
        public int spanFlagCounter;

        /**
         * Zero-length marker span for an open element. Its start offset records where the
         * element's content begins, and endElement removes it when the element closes.
         */
        public class XMLTag {
            public final String name;
            public final Attributes attributes;

            public XMLTag(String name, Attributes attributes) {
                this.name = name;
                this.attributes = attributes;
            }
        }

        /**
         * Only prepares the parser, buffers and TagSoup's HTML schema; the content handler is
         * attached later in convert.
         */
        public XmlToSpannedConverter(String input) {
            HTMLSchema schema = new HTMLSchema();
            this.input = new StringReader(input);
            this.settings = TextParserSetting.DEFAULT;

            parser = new Parser();
            text = new SpannableStringBuilder();
            digitState = new MutableInt();
            try {
                parser.setProperty(Parser.schemaProperty, schema);
            } catch (SAXNotRecognizedException e) {
                // Should not happen.
                throw new RuntimeException(e);
            } catch (SAXNotSupportedException e) {
                // Should not happen.
                throw new RuntimeException(e);
            }
        }

        /**
         * Resets all per-run state before parsing: text, footnote depth, digit direction and
         * priority counter. The builder returned is the same object held in text.
         */
        public SpannableStringBuilder convert() {
            parser.setContentHandler(this);
            try {
                text.clear();
                footnoteDepth = 0;
                spanFlagCounter = 0;
                digitState.setValue(Character.DIRECTIONALITY_UNDEFINED);
                parser.parse(new InputSource(input));
                int len = text.length();
                // Removes one trailing newline left by a final block start or poem end; for
                // example "abc\n" becomes "abc", and only a single newline is removed.
                if (len >= 1 && text.charAt(len - 1) == '\n') {
                    text.delete(len - 1, len);
                }
                return text;

            } catch (IOException e) {
                // We are reading from a string. There should not be IO problems.
                throw new RuntimeException(e);
            } catch (SAXException e) {
                // TagSoup doesn't throw parse exceptions.
                throw new RuntimeException(e);
            }
        }

        /**
         * Appends one text run in two passes: whitespace collapsing, then character mapping with
         * direction tracking. The direction reached at the end is stored in digitState for the
         * next run.
         */
        @Override
        public final void characters(char ch[], int start, int length) {
            StringBuilder sb = new StringBuilder(length);

            /*
             * Ignore whitespace that immediately follows other whitespace;
             * newlines count as spaces.
             */

            for (int i = 0; i < length; i++) {
                char c = ch[i + start];

                // Only spaces and newlines are collapsed; tabs and carriage returns fail this test
                // and are copied as they are.
                if (c == ' ' || c == '\n') {
                    char pred;
                    int len = sb.length();

                    // At the start of a run, the preceding character comes from the text already
                    // built, and an empty text counts as a preceding newline. For example, "a  \n
                    // b" becomes "a b", and leading whitespace at the very start of the document
                    // is dropped.
                    if (len == 0) {
                        len = text.length();
                        if (len == 0) {
                            pred = '\n';
                        } else {
                            pred = text.charAt(len - 1);
                        }
                    } else {
                        pred = sb.charAt(len - 1);
                    }

                    if (pred != ' ' && pred != '\n') {
                        sb.append(' ');
                    }
                } else {
                    sb.append(c);
                }
            }

            String s = sb.toString();
            // A direction of 0 means it has to be detected from this text
            int direction = digitState.intValue() != 0 ? digitState.intValue() : TextUtils.getDirection(s);
            StringBuilder converted = new StringBuilder(s.length());
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                // These two characters are removed outright and never change the tracked
                // direction.
                if (c == '\u0656' || c == '\u0670') {
                    continue;
                }
                if (c == '\u200F') {
                    // Right-to-left mark becomes a zero-width non-joiner
                    c = '\u200C';
                } else if (direction == -1 && c >= '0' && c <= '9') {
                    // Latin digits become Arabic-Indic digits
                    c = (char) (c + 1584);
                }
                converted.append(c);
                // Each character whose getCharDirection is nonzero becomes the current direction,
                // so digit conversion can switch on or off in the middle of a run. For example,
                // with -1 current, a later character of direction 1 stops the conversion of digits
                // after it.
                int charDirection = TextUtils.getCharDirection(c);
                if (charDirection != 0) {
                    direction = charDirection;
                }
            }
            digitState.setValue(direction);
            text.append(converted.toString());
        }

        @Override
        public final void endDocument() {
        }

        /**
         * Pops the open tag that started last, whatever name is closing, then applies effects
         * keyed on the closing name. A marker at a given start offset stays in place while text is
         * appended, so its range runs from that offset to the current end.
         */
        @Override
        public final void endElement(String uri, String localName, String qName) {
            localName = localName.toLowerCase();
            // Closed elements have already had their markers removed, so this finds only the
            // elements still open.
            XMLTag[] tags = text.getSpans(0, text.length(), XMLTag.class);
            XMLTag tag;
            if (tags.length == 0) {
                tag = null;
            } else {
                // The innermost open tag is the one that starts last
                Arrays.sort(tags, new SpanComparator<XMLTag>(text));
                tag = tags[tags.length - 1];
            }
            int where = text.getSpanStart(tag);
            text.removeSpan(tag);
            int tagEnd = text.length();

            // Styling is skipped when the element has no content, or when the closing name differs
            // from the popped tag's name.
            if (where != tagEnd
                    & tag.name.equalsIgnoreCase(localName)) {
                int flags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE | (spanFlagCounter += 1 << Spanned.SPAN_PRIORITY_SHIFT);

                // A format element is styled by its class attribute first. If the class is null or
                // StyleManager reports that no style was applied, the element name itself is
                // tried.
                String cls = localName.equalsIgnoreCase("format") ? tag.attributes.getValue("class") : null;

                if (cls == null || !StyleManager.getInstance().applyStyle(text, cls, where, text.length(), flags)) {
                    StyleManager.getInstance().applyStyle(text, localName, where, text.length(), flags);
                }
            }

            // Block end for a paragraph, or for a footnote while the depth is 1; footnotes at
            // other depths skip this branch and leave the counter unchanged.
            if (localName.equals("p")
                    || (localName.equals("footnote") && footnoteDepth == 1)) {
                footnoteDepth--;

                // A block whose content gets direction 0 from getDirection is aligned to the side
                // opposite the layout's normal one.
                if (TextUtils.getDirection(text.subSequence(where, text.length())) == 0) {
                    text.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), where, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (localName.equals("footnote")) {
                    String noteId = tag.attributes.getValue("noteid");
                    text.setSpan(new FootnoteSpan(noteId), where, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if (localName.equals("heading")) {
                try {
                    // A missing or non-numeric level, or one outside 0 to 10, throws an exception
                    // that is swallowed, so the heading gets no size span.
                    int headingNumber = Integer.parseInt(tag.attributes.getValue("level"));
                    text.setSpan(new RelativeSizeSpan(headingScales[headingNumber]), where, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE | (spanFlagCounter += 1 << Spanned.SPAN_PRIORITY_SHIFT));
                } catch (Exception ignored) {

                }
            } else if (localName.equals("lfootnote")) {
                text.subSequence(where, text.length());

                int end = text.length();
                text.setSpan(new SimpleUrlSpan("footnote://" + tag.attributes.getValue("noteid")), where, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE | (spanFlagCounter += 1 << Spanned.SPAN_PRIORITY_SHIFT));
            } else if (localName.equals("ayah")) {
                int end = text.length();
                // Builds the link from the soorehId and ayehId attributes and passes the result
                // through Origins.of.
                text.setSpan(new SimpleUrlSpan(Origins.of("https://quran.example/fa/ayah/" + tag.attributes.getValue("soorehId") + "/" + tag.attributes.getValue("ayehId"))), where, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE | (spanFlagCounter += 1 << Spanned.SPAN_PRIORITY_SHIFT));
            } else if (localName.equals("mnote")) {
                // Adds one trailing space after the note text, keeping the spans inside the note.
                text.append(" ");
            } else if (localName.equals("poem")) {
                // Every poem ends with a newline, so consecutive poems land on separate lines.
                text.append("\n");
            } else if (localName.equals("gap")) {
                // The appended space is drawn as the PoemGapSeparator's text instead of a blank.
                text.append(" ");
                Object span = new PoemGapSeparator();
                text.setSpan(span, tagEnd, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (localName.equals("format") && "Link".equalsIgnoreCase(tag.attributes.getValue("class"))) {
                // A format element whose class is Link (case-insensitive) gets an arrow and a
                // space appended after its content. The link, superscript and colour spans start
                // at tagEnd, so they cover only that arrow and space.
                String jeld = tag.attributes.getValue("jeld");
                String section = tag.attributes.getValue("section");
                String page = tag.attributes.getValue("page");
                String id = tag.attributes.getValue("id");
                text.append("↗ ");
                // A missing attribute appears as the word null in the URL, because string
                // concatenation converts null that way.
                text.setSpan(new SimpleUrlSpan("link://?jeld=" + jeld + "&section=" + section + "&page=" + page + "&id=" + id), tagEnd, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new SuperscriptSpan(), tagEnd, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                Configuration configuration = Configuration.getInstance();
                // The colour is picked once at parse time from the current view mode, so switching
                // modes later does not recolour text that is already parsed.
                text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(configuration.context, configuration.getViewMode() == Configuration.ViewMode.NIGHT ? R.color.lfootnote_text_color_dark : R.color.lfootnote_text_color_light)), tagEnd, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        @Override
        public final void endPrefixMapping(String prefix) {
        }

        @Override
        public final void ignorableWhitespace(char ch[], int start, int length) {
        }

        @Override
        public final void processingInstruction(String target, String data) {
        }

        @Override
        public final void setDocumentLocator(Locator locator) {
        }

        @Override
        public final void skippedEntity(String name) {
        }

        @Override
        public final void startDocument() {
        }

        /**
         * Block-level effects are applied before the tag is recorded, so the XMLTag marker starts
         * after any newline or divider inserted here.
         */
        @Override
        public final void startElement(String uri, String localName,
                String qName, Attributes attributes) {
            localName = localName.toLowerCase();
            int len = text.length();

            if (localName.equals("page")) {
                String number = attributes.getValue("number");
                // Zero-length marker that records where a page begins, carrying the page element's
                // number attribute.
                text.setSpan(new PageMark(number), text.length(), text.length(), Spannable.SPAN_MARK_MARK);
            } else if (localName.equals("footnotes") || localName.equals("taliqe")) {
                // A footnotes or taliqe section begins with a zero-width space on its own line.
                // That space carries the StoryDivider, which draws the separator.
                startBlock();
                text.append("\u200B");
                text.setSpan(new StoryDivider(), len, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                startBlock();
            } else if (localName.equals("footnote")) {
                startBlock();
                footnoteDepth++;
            } else if (localName.equals("p") && footnoteDepth == 0) {
                startBlock();
                footnoteDepth++;
            } else if (localName.equals("p")) {
                footnoteDepth++;
            } else if (localName.equals("br")) {
                // A br becomes a newline unless the text is empty or already ends with one.
                startBlock();
            }

            len = text.length();
            // With SPAN_MARK_MARK, a zero-length span stays before text inserted at its point, so
            // the marker keeps the element's start offset while content is appended.
            text.setSpan(new XMLTag(localName, attributes), len, len, Spannable.SPAN_MARK_MARK);

            // An img element adds a single space to the text.
            if (localName.equals("img")) {
                String source = attributes.getValue("", "src");
                source = source + ".jpg";

                len = text.length();
                text.append(" ");
            }
        }

        @Override
        public final void startPrefixMapping(String prefix, String uri) {
        }

        /**
         * Resets digitState on every call, even when nothing is appended. It then adds a newline
         * unless the text is empty or already ends with one, so repeated calls never create blank
         * lines.
         */
        public final void startBlock() {
            digitState.setValue(Character.DIRECTIONALITY_UNDEFINED);

            int len = text.length();
            if (len >= 1 && text.charAt(len - 1) == '\n') {
                return;
            }
            if (len != 0) {
                text.append("\n");
            }

        }

        /**
         * Draws the fixed string in place of the covered text and measures its width with the same
         * paint, so the space layout reserves matches what is drawn.
         */
        public class PoemGapSeparator extends ReplacementSpan {
            /**
             * The methods write this.text because their text parameter shadows this field.
             */
            public String text = " *** ";

            @Override
            public final int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
                return (int) paint.measureText(this.text, 0, this.text.length());
            }

            @Override
            public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                canvas.drawText(this.text, 0, this.text.length(), x, y, paint);
            }
        }

        /**
         * Draws a thin line across the right half of each line it covers, at the baseline. The
         * colour is looked up from the current view mode on every draw.
         */
        public class StoryDivider implements LineBackgroundSpan {
            @Override
            public final void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline, int bottom, CharSequence text, int start, int end, int lnum) {
                Paint paint = new Paint();
                paint.setColor(ContextCompat.getColor(Configuration.getInstance().context, Configuration.getInstance().getViewMode() == Configuration.ViewMode.NIGHT ? R.color.divider_line_color_dark : R.color.secondary_text_color_light));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(0.5f);
                float y = baseline;
                // right / 2 is integer division; for example, right 1080 starts the line at x 540.
                // The end point sits 0.5 below the start.
                c.drawLine(right / 2, y, right, y + 0.5f, paint);
            }
        }
    }

    /**
     * Marks a footnote's text range in the parsed result with its noteid attribute, which is null
     * if the attribute is absent.
     */
    public static class FootnoteSpan {
        public String noteId;

        public FootnoteSpan(String id) {
            noteId = id;
        }
    }

    /**
     * Zero-length marker that holds a page element's number attribute at the offset where that
     * page's text starts.
     */
    public static class PageMark {
        public String number;

        public PageMark(String number) {
            this.number = number;
        }
    }
}
