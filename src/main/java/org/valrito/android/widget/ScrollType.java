/*
 * Names eight scroll moves: by arrow, by page and to either end.
 */
package org.valrito.android.widget;

/**
 * Kinds of scroll movement; no behaviour is attached to them here.
 */
public enum ScrollType {
  ARROW_UP,
  ARROW_DOWN,
  PAGE_UP,
  PAGE_DOWN,
  HOME,
  END,
  NEXT_PAGE,
  PREV_PAGE;
}
