/*
 * Pages through full-text search hits for a query and selected facets, grouped by book. onCreate
 * fills query and facets from the arguments. loadPage builds a SearchRequest with the app
 * language, runs it synchronously through the shared Service, and drops null books and books with
 * a non-positive id. ContentItemView then shows each book with up to two snippets and a count of
 * further matches.
 */
package org.valrito.noorlib.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.yariksoffice.lingver.Lingver;

import java.util.ArrayList;
import java.util.List;

import org.valrito.android.widget.TextViewEx;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.net.DataResult;
import org.valrito.noorlib.app.net.Model;
import org.valrito.noorlib.app.net.model.ContentSearchResult;
import org.valrito.noorlib.app.net.model.request.SearchRequest;
import org.valrito.noorlib.app.text.NBKParser;
import org.valrito.noorlib.app.widget.recyclerview.BaseItemView;
import org.valrito.noorlib.app.widget.recyclerview.ItemViewFactory;
import org.valrito.noorlib.app.widget.recyclerview.SmartFragmentRecyclerView;
import org.valrito.noorlib.service.Service;

public class ContentSearchFragment extends SmartFragmentRecyclerView<ContentSearchResult.Book> {

  public static final int ITEM_TYPE = 0;

  public ContentSearchFragmentListener listener;
  public String query = "";
  public List<Model.SelectedFacet> facets;

  /**
   * Android recreates fragments through a public no-argument constructor, so this one must stay.
   */
  public ContentSearchFragment() {
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

  }

  @Override
  public final DataResult<List<ContentSearchResult.Book>> loadPage(int page) {
    DataResult<List<ContentSearchResult.Book>> result = new DataResult<>();
    SearchRequest requestParams = new SearchRequest(query, page, Lingver.getInstance().getLanguage());
    requestParams.facetKey = facets;
    Service service = Service.getInstance();
    DataResult<ContentSearchResult> response = service.execute(service.webApi.searchContent(requestParams));
    if (response.success) {
      List<ContentSearchResult.Book> books = response.data.getResultList();
      ArrayList<ContentSearchResult.Book> resultBooks = new ArrayList<>();
      // a missing result list is reported as a failure
      if (books != null) {
        for (ContentSearchResult.Book item : books) {
          // For example, books with ids 5, 0 and -1 give a list holding only id 5.
          if (item != null && item.getBookId() > 0)
            resultBooks.add(item);
        }
        result.success = true;
        result.data = resultBooks;
        result.statusCode = response.statusCode;
        result.message = response.message;
        return result;
      }
    }
    result.success = false;
    result.statusCode = response.statusCode;
    result.errorCode = response.errorCode;
    result.message = response.message;
    return result;
  }

  @Override
  public final DisplayingMod getDisplayingMode() {
    return DisplayingMod.LAZY;
  }

  @Override
  public final ItemViewFactory createItemViewFactory() {
    return new FragmentItemViewFactory(5, this);
  }

  /**
   * Converts raw text with NBKParser before display; bind uses it for the title as well as for
   * both snippets.
   */
  public final void setSnippetText(String text, TextViewEx textView) {
    textView.setText(NBKParser.parse(text));
  }

  public class ContentItemView extends BaseItemView<ContentSearchResult.Book>{

    public static final int ITEM_TYPE = 0;
    public TextViewEx bookTitleView;
    public TextViewEx creatorView;
    public TextViewEx snippet1PathView;
    public TextViewEx snippet1TextView;
    public TextViewEx snippet2PathView;
    public TextViewEx snippet2TextView;
    public RoundedImageView coverImage;
    public TextViewEx moreView;
    public LinearLayout snippet1Layout;
    public LinearLayout snippet2Layout;
    public View headerLayout;
    public View detailLayout;
    public View divider;

    public ContentItemView(Context context) {
      super(context);
      headerLayout = findViewById(R.id.header_layout);
      detailLayout = findViewById(R.id.detail_layout);
      bookTitleView = findViewById(R.id.book_title);
      creatorView = findViewById(R.id.book_creator);
      snippet1PathView = findViewById(R.id.item_1_path);
      snippet1TextView = findViewById(R.id.item_1_text);
      snippet2PathView = findViewById(R.id.item_2_path);
      snippet2TextView = findViewById(R.id.item_2_text);
      coverImage = findViewById(R.id.cover_image);
      moreView = findViewById(R.id.item_more);
      snippet1Layout = findViewById(R.id.item_1_layout);
      snippet2Layout = findViewById(R.id.item_2_layout);
      divider = findViewById(R.id.divider);
    }

    @Override
    public final void bind(int position, ContentSearchResult.Book obj) {

      ContentSearchResult.Book book = (ContentSearchResult.Book) obj;

      setSnippetText(book.getTitle(), bookTitleView);
      List<ContentSearchResult.Book.Creator> creators = book.getCreatorList();
      // Only the first creator is shown, and an empty or missing list clears the text with null.
      if (creators != null && !creators.isEmpty())
        creatorView.setText(creators.get(0).getName());
      else
        creatorView.setText(null);
      // no_cover serves both as the placeholder while loading and as the image on load failure.
      Glide.with(this)
              .load(book.getThumbnailUrl())
              .placeholder(R.drawable.no_cover)
              .error(R.drawable.no_cover).into(coverImage);

      // One listener is shared by the header, both snippet rows and the more label, and it is
      // built from the item position. The header listener used when there are no snippets carries
      // the book itself instead.
      app.listeners.ItemClickListener snippetClickListener = new app.listeners.ItemClickListener(this, position, 2);
      List<ContentSearchResult.Book.Snippet> snippets = book.getSnippetList();
      // With one snippet, the header and the first snippet show while the second snippet, the
      // divider and the more label hide. With three or more snippets, both snippets and the more
      // label show.
      if (snippets.size() > 0) {
        headerLayout.setOnClickListener(snippetClickListener);
        snippet1PathView.setText(snippets.get(0).getHierarchyToc());
        setSnippetText(snippets.get(0).getText(), snippet1TextView);
        detailLayout.setVisibility(View.VISIBLE);
      } else {
        // With no snippets, the header gets a listener with code 4 and the book, and the whole
        // detail area is hidden.
        headerLayout.setOnClickListener(new ItemClickListener(this, 4, book));
        detailLayout.setVisibility(View.GONE);
      }
      if (snippets.size() > 1) {
        snippet2Layout.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        snippet2PathView.setText(snippets.get(1).getHierarchyToc());
        setSnippetText(snippets.get(1).getText(), snippet2TextView);
      } else {
        snippet2Layout.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
      }
      if (snippets.size() > 2) {
        // The label shows the book's total match count, not the number of snippets, so three
        // snippets with a total of 40 show 40.
        moreView.setText(ContentSearchFragment.this.getString(R.string.more_items2, MainActivity.toPersianDigits(String.valueOf(book.getMatchListTotalCount()))));
        moreView.setVisibility(View.VISIBLE);
      } else
        moreView.setVisibility(View.GONE);

      // These listeners are set on every bind, even when the rows are hidden.
      snippet1Layout.setOnClickListener(snippetClickListener);
      snippet2Layout.setOnClickListener(snippetClickListener);
      moreView.setOnClickListener(snippetClickListener);
    }

    @Override
    public int getLayoutId() {
      return R.layout.content_search_item;
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    if (bundle != null) {
      // The query comes from the "and" argument key; if that key is absent, getString returns null
      // and replaces the empty default.
      query = bundle.getString("and");
      facets = (List<Model.SelectedFacet>) bundle.getSerializable("facet_list");
    }
  }

  @Override
  public final void initRecyclerView() {
  }

  /**
   * Describes a callback that carries a query, a selected index, the found books and the selected
   * facets; the listener field holds one.
   */
  public interface ContentSearchFragmentListener {
    void onSearchRequested(String query, int selectedIndex, ArrayList foundBooks, List selectedFacets);
  }

}
