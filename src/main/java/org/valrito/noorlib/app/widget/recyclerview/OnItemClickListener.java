package org.valrito.noorlib.app.widget.recyclerview;

import java.io.Serializable;

/**
 * Listens for clicks on a list item
 */
public interface OnItemClickListener<T> extends Serializable {
}
