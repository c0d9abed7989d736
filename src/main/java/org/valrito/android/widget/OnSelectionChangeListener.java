/*
 * Callbacks for the phases of a text selection: start, end, change, clearing.
 */
package org.valrito.android.widget;

public interface OnSelectionChangeListener {
  public void onSelectionStart();

  public void onSelectionEnd();

  public void onSelectionChanged();

  public void onSelectionCleared();
}
