/*
 * Item click listener that does nothing on any click and implements Serializable, so it can be
 * placed where a serializable listener is required.
 */
package app.listeners;

import java.io.Serializable;

import org.valrito.noorlib.app.widget.recyclerview.BaseItemView;

public final class SerializableItemClickListener implements BaseItemView.OnItemClickListener, Serializable {

    @Override
    public void onItemClicked(BaseItemView baseItemView, int position) {
        /* nothing */
    }
}
