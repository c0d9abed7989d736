/*
 * Single callback for a click on a text selection, returning a boolean result.
 */
package org.valrito.android.widget;

public interface OnSelectionClickListener {
  public boolean onSelectionClick();
}
