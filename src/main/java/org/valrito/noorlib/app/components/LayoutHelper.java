/*
 * Turns a dp size into a LayoutParams value. Any negative input is cast to int unchanged, so -1.5
 * becomes -1.
 */
package org.valrito.noorlib.app.components;

import org.valrito.noorlib.app.AndroidUtilities;

/**
 * Layout sizes given in dp: -1 and -2 stand for MATCH_PARENT and WRAP_CONTENT and pass through,
 * any other value is converted to pixels.
 */
public class LayoutHelper {

    public static int getSize(float size) {
        return size < 0 ? (int) size : AndroidUtilities.dpToPixels(size);
    }
}
