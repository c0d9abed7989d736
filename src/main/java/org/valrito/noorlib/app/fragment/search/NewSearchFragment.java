/*
 * Lazily loads pages of search result sections for a list. For each page, loadPage turns
 * selectedFacets into comma-joined id strings per facet kind and builds a SearchRequest from the
 * query, page, those ids, the current app language and sortBy. It runs the request through Service
 * and posts the raw response to the UI thread through a DispatchRunnable. It then returns the
 * result list wrapped in a DataResult. query, sortBy and selectedFacets are read on every load, so
 * they must be set before the list pages in.
 */
package org.valrito.noorlib.app.fragment.search;

import android.os.Bundle;
import android.view.View;

import com.yariksoffice.lingver.Lingver;

import java.util.ArrayList;
import java.util.List;

import app.runnables.DispatchRunnable;

import org.valrito.noorlib.app.fragment.OnFacetLoadedListener;
import org.valrito.noorlib.app.net.DataResult;
import org.valrito.noorlib.app.net.Model;
import org.valrito.noorlib.app.net.inputmodel.DynamicSearchResult;
import org.valrito.noorlib.app.net.inputmodel.SearchItemListInputModel;
import org.valrito.noorlib.app.net.model.request.SearchRequest;
import org.valrito.noorlib.app.widget.recyclerview.ItemViewFactory;
import org.valrito.noorlib.app.widget.recyclerview.SmartFragmentRecyclerView;
import org.valrito.noorlib.service.Service;

public class NewSearchFragment extends SmartFragmentRecyclerView<SearchItemListInputModel> {
    public static final int ZERO_VALUE = 0;

    public String query;
    public String sortBy;
    public List<Model.SelectedFacet> selectedFacets;
    /**
     * These four are rebuilt on every loadPage; null means no facet of that kind is selected.
     */
    public String congressIds = null;
    public String publisherIds = null;
    public String languageIds = null;
    public String contentIds = null;
    public OnFacetLoadedListener facetListener;

    public VerticalItemView.Callback callback;

    @Override
    public final void initRecyclerView() {
    }

    @Override
    public final DisplayingMod getDisplayingMode() {
        return DisplayingMod.LAZY;
    }

    @Override
    public final ItemViewFactory createItemViewFactory() {
        return new androidx.core.view.inputmethod.ListItemViewFactory(15, this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Discards any item views left in the list's recycled pool, so rows are built afresh for
        // this view.
        recyclerView.mRecyclerView.getRecycledViewPool().clear();
    }

    @Override
    public final DataResult<List<SearchItemListInputModel>> loadPage(int page) {
        DataResult<List<SearchItemListInputModel>> dataResult = new DataResult<>();
        // Cleared first so that ids from an earlier page load do not pile up.
        congressIds = publisherIds = languageIds = contentIds = null;
        for (Model.SelectedFacet facet : selectedFacets) {
            // Each facet label feeds one request parameter, and keys with the same label are
            // joined by commas; two "book_language" facets with keys 5 and 7 give "5,7". Facets
            // with other labels only reach the server through facetKey below.
            switch (facet.label) {
                case "sp.congress_ids":
                    congressIds = congressIds == null ? facet.key : congressIds.concat("," + facet.key);
                    break;
                case "book_publisher":
                    publisherIds = publisherIds == null ? facet.key : publisherIds.concat("," + facet.key);
                    break;
                case "book_language":
                    languageIds = languageIds == null ? facet.key : languageIds.concat("," + facet.key);
                    break;
                case "book_content":
                    contentIds = contentIds == null ? facet.key : contentIds.concat("," + facet.key);
                    break;
            }
        }
        String language = Lingver.getInstance().getLanguage();
        SearchRequest request = new SearchRequest(query, page, congressIds, publisherIds, languageIds, contentIds, language);
        request.setSortBy(sortBy);
        request.facetKey = selectedFacets;
        Service service = Service.getInstance();
        // execute returns the call's result wrapped in a DataResult, and its data is checked
        // below.
        DataResult<DynamicSearchResult> dataResult2 = service.execute(service.webApi.searchDynamic(request));
        // With no data, the returned result keeps data null but is still marked successful,
        // carrying the status code and message of the response.
        if (dataResult2.data != null) {
            getActivity().runOnUiThread(new DispatchRunnable(this, 9, dataResult2));

            ArrayList<SearchItemListInputModel> dataResultList = new ArrayList<>();
            dataResultList.addAll(dataResult2.data.getResultList());
            dataResult.data = dataResultList;
        }
        dataResult.success = true;
        dataResult.statusCode = dataResult2.statusCode;
        dataResult.message = dataResult2.message;
        return dataResult;
    }
}
