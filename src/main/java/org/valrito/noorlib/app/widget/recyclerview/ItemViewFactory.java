/*
 * Supplies a new row view each time the adapter creates an item holder.
 */
package org.valrito.noorlib.app.widget.recyclerview;

public interface ItemViewFactory {
    BaseItemView createItemView();
}
