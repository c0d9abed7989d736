package org.valrito.noorlib.app.components;

/**
 * The three app bar states, with IDLE covering any partial offset.
 */
public enum AppBarState {
  /**
   * Expanded state
   */
  EXPANDED,

  /**
   * Collapsed state
   */
  COLLAPSED,

  /**
   * Idle, in between/transitional state
   */
  IDLE
}
