/*
 * Sets up the shared BaseListView for subjects with one column, full view mode, complete display
 * mode and a white background. It adds no header and no item decoration. Rows come from a
 * ListItemViewFactory built with this view. The initViews and onDataReady hooks do nothing here.
 * The presenter is attached from outside through attachPresenter, and the click listener is
 * assigned by the fragment.
 */
package org.valrito.noorlib.app.fragment.subject;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.inputmethod.ListItemViewFactory;
import androidx.recyclerview.widget.RecyclerView;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.net.SubjectItem;
import org.valrito.noorlib.app.widget.recyclerview.BaseListView;
import org.valrito.noorlib.app.widget.recyclerview.SmartFragmentRecyclerView;

public class SubjectListView extends BaseListView<SubjectItem> {
    public static final int DEFAULT_POSITION=0;
    /**
     * Set by the fragment right after it attaches the presenter.
     */
    public SubjectItemView.OnSubjectClickListener clickListener;

    public SubjectListView(@NonNull Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        // Null: this list asks for no decoration between rows.
        return null;
    }

    @Override
    public BaseListView.Mod getDisplayMode() {
        return BaseListView.Mod.COMPLETE;
    }

    @Override
    public SmartFragmentRecyclerView.ViewMode getViewMode() {
        return SmartFragmentRecyclerView.ViewMode.FULL;
    }

    @Override
    public View getHeaderView() {
        return null;
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public ListItemViewFactory createItemFactory() {
        return new ListItemViewFactory(16, this);
    }

    @Override
    public int getBackgroundColor() {
        // Returns a color resource id, not a resolved color value.
        return R.color.white;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onDataReady() {

    }

}
