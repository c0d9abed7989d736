/*
 * Callback that receives the list of Model.Facet values once they have loaded.
 */
package org.valrito.noorlib.app.fragment;

import java.util.List;

import org.valrito.noorlib.app.net.Model;

public interface OnFacetLoadedListener {
    void onFacetLoaded(List<Model.Facet> facet);
}
