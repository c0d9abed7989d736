/*
 * Pages through book search results for a query and a list of selected facets, and shows them in a
 * recycler view whose paging and display come from SmartFragmentRecyclerView. onCreate fills query
 * and facets from the fragment arguments. Each later loadPage call builds a SearchRequest from
 * those two fields plus the current app language, runs it synchronously through the shared
 * Service, and hands back a filtered DataResult.
 */
package org.valrito.noorlib.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.marshalchen.ultimaterecyclerview.grid.GridSpacingItemDecoration;
import com.yariksoffice.lingver.Lingver;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorlib.app.net.DataResult;
import org.valrito.noorlib.app.net.Model;
import org.valrito.noorlib.app.net.model.LibraryBookResult;
import org.valrito.noorlib.app.net.model.request.SearchRequest;
import org.valrito.noorlib.app.widget.recyclerview.ItemViewFactory;
import org.valrito.noorlib.app.widget.recyclerview.SmartFragmentRecyclerView;
import org.valrito.noorlib.service.Service;

/**
 * Parcelable is implemented here without a CREATOR field, and this annotation keeps lint from
 * reporting that.
 */
@SuppressLint("ParcelCreator")
public class BookSearchTitleFragment extends SmartFragmentRecyclerView<LibraryBookResult.Book> implements Parcelable {

  public static final int ITEM_TYPE = 0;

  public String query = "";
  public List<Model.SelectedFacet> facets;

  /**
   * Returns success only when the call succeeded and the reply carries a non-null list. A
   * successful call with a null list falls through to the failure branch, and only that branch
   * copies errorCode.
   */
  @Override
  public final DataResult<List<LibraryBookResult.Book>> loadPage(int page) {
    DataResult<List<LibraryBookResult.Book>> result = new DataResult<>();
    SearchRequest requestParams = new SearchRequest(query, page, Lingver.getInstance().getLanguage());
    requestParams.facetKey = facets;
    Service service = Service.getInstance();
    DataResult<LibraryBookResult> results = service.execute(service.webApi.searchLibraryBooks(requestParams));
    if (results.success) {
      List<LibraryBookResult.Book> books = results.data.getResultList();
      if (books != null) {
        // skip empty entries and books without a valid id
        ArrayList<LibraryBookResult.Book> resultBooks = new ArrayList<>();
        // For example, a reply of [null, a book with id 0, a book with id 12] yields a one-item
        // list holding only id 12.
        for (LibraryBookResult.Book item : books) {
          if (item != null && item.getBookId() > 0)
            resultBooks.add(item);
        }
        result.success = true;
        result.data = resultBooks;
        result.statusCode = results.statusCode;
        result.message = results.message;
        return result;
      }
    }
    result.success = false;
    result.statusCode = results.statusCode;
    result.errorCode = results.errorCode;
    result.message = results.message;
    return result;
  }

  @Override
  public final DisplayingMod getDisplayingMode() {
    return DisplayingMod.LAZY;
  }

  @Override
  public final ItemViewFactory createItemViewFactory() {
    return new FragmentItemViewFactory(2, this);
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    if (bundle != null) {
      // If the argument is absent, getString returns null and replaces the empty default, so
      // loadPage then passes null to SearchRequest.
      query = bundle.getString("query");
      facets = (List<Model.SelectedFacet>) bundle.getSerializable("facet_list");
      int subjectId = bundle.getInt("subjectId", -1);
    }
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // recyclerView is used right after super.onCreateView, so it must already be ready when that
    // call returns.
    View view = super.onCreateView(inflater, container, savedInstanceState);
    GridSpacingItemDecoration controlItem = new GridSpacingItemDecoration(1,8);
    recyclerView.mRecyclerView.addItemDecoration(controlItem);
    return view;
  }

  @Override
  public final void initRecyclerView() {
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
  }
}
