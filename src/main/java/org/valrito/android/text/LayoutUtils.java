/*
 * Probes once how StaticLayout places a two-line right-to-left sample and caches the verdict as a
 * LayoutTest. A first probe records whether normal alignment puts the first line at the left edge.
 * A second layout, using the opposite alignment in that case, checks whether a hit test at the
 * line's left edge lands on the line's visible end. Both results stay in static fields and are not
 * recomputed.
 */
package org.valrito.android.text;

import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;

public class LayoutUtils {
    public static LayoutTest getLayoutTest() {
        if (cachedLayoutTest == null) {
            SpannableStringBuilder linkBuilder = new SpannableStringBuilder();
            linkBuilder.append("به نام\n")
                    .append("به نامبه نام");

            final TextPaint paint = new TextPaint();
            if (rtlAlignment == null) {
                // Detect whether normal alignment places right-to-left text at the left edge
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append("به نام\n")
                        .append("به نامبه نام");

                final TextPaint alignmentPaint = new TextPaint();
                StaticLayout layout = new StaticLayout(builder,
                        alignmentPaint, 500, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                // True when the first line starts at x 0 in a 500-pixel-wide layout, that is, when
                // normal alignment laid it flush left.
                rtlAlignment = layout.getLineLeft(0) == 0.0f;
            }

            // When the probe found lines flush left, ALIGN_OPPOSITE is used, so the test layout
            // sees the other placement.
            StaticLayout layout = new StaticLayout(linkBuilder,
                    paint, 500, rtlAlignment ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            // PASSED if a hit at the line's own left edge maps to its visible end,
            // LEFTINDENTNEEDED if only a hit at x 0 does, and FAIL otherwise.
            if(layout.getOffsetForHorizontal(0, layout.getLineLeft(0)) == layout.getLineVisibleEnd(0)){
                cachedLayoutTest = LayoutTest.PASSED;
            }else if(layout.getOffsetForHorizontal(0, 0.0f) == layout.getLineVisibleEnd(0)){
                cachedLayoutTest = LayoutTest.LEFTINDENTNEEDED;
            }else{
                cachedLayoutTest = LayoutTest.FAIL;
            }
        }
        return cachedLayoutTest;
    }

    public static enum LayoutTest{
        PASSED, LEFTINDENTNEEDED, FAIL
    }

    /**
     * Null until the first getLayoutTest call, then fixed for the life of the process.
     */
    public static LayoutTest cachedLayoutTest;

    /**
     * If this is set before the first call, the alignment probe is skipped and the given value is
     * used.
     */
    public static Boolean rtlAlignment = null;
}
