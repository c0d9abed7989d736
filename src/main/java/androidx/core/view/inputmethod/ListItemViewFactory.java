/*
 * Builds one row view per call for a recycler list. The row class, and the context and callback it
 * gets, come from the owner fixed at construction.
 */
package androidx.core.view.inputmethod;

import org.valrito.noorlib.app.fragment.search.NewSearchFragment;
import org.valrito.noorlib.app.fragment.search.VerticalItemView;
import org.valrito.noorlib.app.fragment.subject.SubjectItemView;
import org.valrito.noorlib.app.fragment.subject.SubjectListView;
import org.valrito.noorlib.app.widget.recyclerview.BaseItemView;
import org.valrito.noorlib.app.widget.recyclerview.ItemViewFactory;

/**
 * Item-view factory of two lists, told apart by kind: 15 makes the content-search rows of a
 * NewSearchFragment, 16 the rows of a SubjectListView. owner is the one it makes rows for.
 */
public class ListItemViewFactory implements ItemViewFactory {

    /**
     * Must match the owner's real type, or the cast in createItemView throws ClassCastException on
     * the first row.
     */
    public final int kind;
    public final Object owner;

    public ListItemViewFactory(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public BaseItemView createItemView() {
        // Every call returns a new view, and a kind other than 15 or 16 returns null to the
        // caller.
        switch (kind) {
            case 15:
                NewSearchFragment fragment = (NewSearchFragment) owner;
                return new VerticalItemView(fragment.getContext(), fragment.callback);
            case 16:
                SubjectListView listView = (SubjectListView) owner;
                SubjectItemView itemView = new SubjectItemView(listView.getContext());
                // The callback is set after construction, so every row shares the list's single
                // clickListener instance.
                itemView.setCallback(listView.clickListener);
                return itemView;
            default:
                return null;
        }
    }
}
