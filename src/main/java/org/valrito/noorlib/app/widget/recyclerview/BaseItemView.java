/*
 * Base for list row views that the adapter builds and reuses. The constructor inflates the layout
 * that getLayoutId names into this frame. For each row shown, the adapter sets searchPhrase, item
 * and position, then calls bind.
 */
package org.valrito.noorlib.app.widget.recyclerview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.io.Serializable;

import app.listeners.SerializableItemClickListener;

import org.valrito.noorlib.app.fragment.CreatorListFragment;
import org.valrito.noorlib.app.net.model.CreatorSearchResult;

/**
 * base view for all list item view
 */
public abstract class BaseItemView<T> extends FrameLayout implements View.OnClickListener, Serializable {

    public BaseItemView(Context context) {
        super(context);
        // getLayoutId runs here, inside the base constructor and before any subclass field
        // initializers, so it must return its value without reading subclass instance fields.
        inflate(getContext(), getLayoutId(), this);
    }


    public interface OnItemClickListener<T> extends Serializable {
        default void onItemClicked(BaseItemView<T> baseItemView, int position) {
        }
    }

    public T item;
    public int position;
    public OnItemClickListener<T> listener;

    /**
     * Starts empty rather than null; the adapter overwrites it on every bind.
     */
    public String searchPhrase = "";

    public T getItem() {
        return item;
    }

    public int getPosition() {
        return position;
    }

    public String getSearchPhrase() {
        return searchPhrase;
    }

    public abstract int getLayoutId();

    /**
     * The adapter calls this hook before each rebind and when the holder is recycled; the default
     * does nothing.
     */
    public void recycle() {

    }

    public abstract void bind(int position, T item);

    /**
     * A non-null listener must be a SerializableItemClickListener and item a
     * CreatorSearchResult.Creator, or the casts throw ClassCastException.
     */
    @Override
    public final void onClick(View v) {
        if (listener != null) {
            SerializableItemClickListener clickListener = (SerializableItemClickListener) listener;
            CreatorSearchResult.Creator creator = (CreatorSearchResult.Creator) this.item;
            int selectedPosition = CreatorListFragment.DEFAULT_VALUE;
        }
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.listener = listener;
    }

    public void setSearchPhrase(String phrase) {
        this.searchPhrase = phrase;
    }
}
