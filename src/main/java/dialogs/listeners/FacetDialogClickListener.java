/*
 * Handles the facet dialog's buttons. The selected facets reach the dialog's listener only when a
 * listener is set and the adapter reports an active filter. Otherwise, confirming just closes the
 * dialog.
 */
package dialogs.listeners;

import android.view.View;

import org.valrito.noorlib.app.components.FacetListAdapter;
import org.valrito.noorlib.app.components.dialog.FacetDialog;

/**
 * Action 0 reports the selected facets and then dismisses. Any other action only dismisses.
 */
public final class FacetDialogClickListener implements View.OnClickListener {

    public final int action;
    public final FacetDialog dialog;

    public FacetDialogClickListener(FacetDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                FacetDialog.FacetSelectedListener listener = dialog.listener;
                if (listener != null) {
                    FacetListAdapter adapter = dialog.adapter;
                    // When filterActive is false, the listener is not called, so confirming passes
                    // on no selection.
                    if (adapter.filterActive) {
                        listener.onFacetsSelected(adapter.selectedFacets);
                    }
                }
                // The dialog is dismissed whether or not the listener was notified.
                dialog.dismiss();
                break;
            default:
                dialog.dismiss();
                break;
        }
    }
}
