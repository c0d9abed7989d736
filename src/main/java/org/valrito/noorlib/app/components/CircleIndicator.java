/*
 * Empty View subclass that adds no drawing, measuring or state of its own.
 */
package org.valrito.noorlib.app.components;

import android.content.Context;
import android.view.View;

public class CircleIndicator extends View {

    public CircleIndicator(Context context) {
        super(context, null, 0);
    }
}
