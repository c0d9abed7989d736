/*
 * Package-private enum of five constants, with no fields or methods of its own.
 */
package org.valrito.android.widget;

enum State {
        NONE,
        DRAG,
        ZOOM,
        FLING,
        ANIMATE_ZOOM
    }
