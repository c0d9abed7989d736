/*
 * Searches authors by a query and optional facets and shows them in a lazily paged list.
 * newInstance packs the query and facets into arguments and onCreate unpacks them. loadPage builds
 * a search request, joins the facet keys into one comma-separated value and drops entries without
 * a positive id. When a listener is set, loadPage also posts a CreatorListUpdater to the UI
 * thread. CreatorItemView binds each author row: plain-text name, localized book count, an avatar
 * fetched by zero-padded id, and a click handler.
 */
package org.valrito.noorlib.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yariksoffice.lingver.Lingver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.listeners.CreatorListUpdater;
import org.valrito.android.net.Origins;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.net.DataResult;
import org.valrito.noorlib.app.net.Model;
import org.valrito.noorlib.app.net.model.CreatorSearchResult;
import org.valrito.noorlib.app.net.model.request.SearchRequest;
import org.valrito.noorlib.app.widget.recyclerview.BaseItemView;
import org.valrito.noorlib.app.widget.recyclerview.ItemViewFactory;
import org.valrito.noorlib.app.widget.recyclerview.SmartFragmentRecyclerView;
import org.valrito.noorlib.service.Service;

public class CreatorListFragment extends
		SmartFragmentRecyclerView<CreatorSearchResult.Creator> {

	public static final int DEFAULT_VALUE = 0;
	public String query;
	/**
	 * Null unless onCreate finds a "facet_list" argument. The list object itself is also set on
	 * each request as facetKey.
	 */
	public List<Model.SelectedFacet> facets;
	/**
	 * Set by the caller after newInstance, because arguments cannot carry it. While it is null,
	 * loadPage posts no CreatorListUpdater.
	 */
	public CreatorListListener listener;

	/**
	 * Stores the query under "and" and the facets under "facet_list". onCreate reads these same keys, so
	 * they must change together. The facets must be a Serializable list or null, or the cast
	 * throws.
	 */
	public static CreatorListFragment newInstance(
			String query,
			List<Model.SelectedFacet> facets) {
		CreatorListFragment fragment = new CreatorListFragment();

		Bundle args = new Bundle();

		args.putString("and", query);
		args.putSerializable("facet_list", (Serializable) facets);
		fragment.setArguments(args);

		return fragment;

	}

	/**
	 * Adds a way to open an author's book list to the facet callback. DashboardFragment implements
	 * it and places the given fragment into its search container.
	 */
	public interface CreatorListListener extends OnFacetLoadedListener {
		void showAuthorBooks(CreatorBookListFragment fragment);
	}

	/**
	 * Only the query gets a default here. The facets stay null until onCreate reads them from the
	 * arguments.
	 */
	public CreatorListFragment() {
		super();
		query = "";
	}

	@Override
	public final SmartFragmentRecyclerView.DisplayingMod getDisplayingMode() {
		return SmartFragmentRecyclerView.DisplayingMod.LAZY;
	}

	@Override
	public final void initRecyclerView() {
	}

	@Override
	public final ItemViewFactory createItemViewFactory() {
		return new FragmentItemViewFactory(7, this);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			query = getArguments().getString("and");
			// Unchecked cast: a non-List value under "facet_list" would throw ClassCastException
			// here.
			facets = (List<Model.SelectedFacet>) getArguments().getSerializable("facet_list");
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);

		return view;
	}

	@Override
	public final DataResult<List<CreatorSearchResult.Creator>> loadPage(int pageNumber) {

		// Each page call builds a new request, so query, facets and language are read fresh for
		// every page.
		SearchRequest request = new SearchRequest(query, pageNumber, Lingver.getInstance().getLanguage());

		request.facetKey = facets;

		// The guard checks only the first facet for a non-empty itemList, but then joins the keys
		// of every facet. For keys "a", "b" and "c" the result is "a,b,c". If the guard fails,
		// null goes to setCreatorCentury.
		String facetKey = null;
		if (facets != null && facets.size() > 0 && facets.get(0) != null && facets.get(0).itemList != null && facets.get(0).itemList.size() > 0) {
			for (Model.SelectedFacet facetItem : facets) {
				if (facetKey != null) {
					facetKey += (","+facetItem.key);
				} else {
					facetKey = facetItem.key;
				}
			}
		}

		request.setCreatorCentury(facetKey);

		DataResult<CreatorSearchResult> webResult =
				Service.getInstance().execute(
						Service.getInstance().webApi.searchAuthors(request));

		DataResult<List<CreatorSearchResult.Creator>> result = new DataResult<>();

		// A null result list counts as a failure even if the call succeeded. The failure branch
		// then copies the error code as well.
		if (webResult.success && webResult.data.getResultList() != null) {
			List<CreatorSearchResult.Creator> list = new ArrayList<>();

			for (CreatorSearchResult.Creator creator : webResult.data.getResultList()) {
				// Drops null entries and ids of 0 or less. A page can therefore come back shorter
				// than the server's page, or empty.
				if (creator != null && creator.getCreatorId() > 0) {
					list.add(creator);
				}
			}

			result.success = true;
			result.data = list;
			result.statusCode = webResult.statusCode;
			result.message = webResult.message;

			// runOnUiThread moves the listener update onto the main thread. requireActivity throws
			// IllegalStateException if the fragment is no longer attached to an activity.
			if (webResult.data != null && listener != null) {
				requireActivity().runOnUiThread(new CreatorListUpdater(this, webResult));
			}
		} else {
			result.success = false;
			result.statusCode = webResult.statusCode;
			result.errorCode = webResult.errorCode;
			result.message = webResult.message;
		}

		return result;
	}

	/**
	 * Row view for one author. It is an inner class, so owner and the click listener can reach the
	 * enclosing fragment.
	 */
	public class CreatorItemView extends BaseItemView<CreatorSearchResult.Creator> {

		public final ImageView avatarView;
		public final TextView nameView;
		public final TextView authorBookView;
		public final RelativeLayout rootView;
		public final CreatorListFragment owner = CreatorListFragment.this;

		public CreatorItemView(Context context) {
			super(context);
			ImageView checkImageBook = (ImageView) findViewById(R.id.wiki_noor);
			avatarView = (ImageView) findViewById(R.id.avatar);
			nameView = (TextView) findViewById(R.id.full_name);
			authorBookView = (TextView) findViewById(R.id.author_book);
			rootView = (RelativeLayout) findViewById(R.id.creator_item_root);
		}

		@Override
		public int getLayoutId() {
			return R.layout.creator_search_item;
		}

		@Override
		public final void bind(int position, CreatorSearchResult.Creator creator) {

			// fromHtml turns the title's markup and entities into plain text before it is shown.
			String name = Html.fromHtml(creator.getTitle()).toString();
			nameView.setText(name);

			// Any language other than "en" gets the count converted by toPersianDigits with a
			// fixed suffix. "en" formats the count into the title_x string resource. A count of 12
			// fills in as the text "12" in either case.
			if (!Lingver.getInstance().getLanguage().equals("en"))
				authorBookView.setText(MainActivity.toPersianDigits(String.format("%s \u0639\u0646\u0648\u0627\u0646", String.valueOf(creator.getBooksCount()))));
			else
				authorBookView.setText(String.format(CreatorListFragment.this.requireActivity().getString(R.string.title_x), String.valueOf(creator.getBooksCount())));

			// image file names use the creator id left-padded with zeros to five digits
			StringBuilder imageId = new StringBuilder(String.valueOf(creator.getCreatorId()));

			// For id 42 the length is 2, so dif is 3 and three zeros are prepended, giving
			// "00042". For id 123456, dif is negative and the id is used as is.
			int dif = 5 - imageId.length();

			if (dif > 0) {
				for (int i = 0; i < dif; i++) {
					imageId.insert(0, "0");
				}
			}

			// Glide shows the same placeholder drawable while loading and when the load fails.
			Glide.with(this)
					.load(Origins.of("https://media.example/w/images/NUR" + imageId + ".jpg"))
					.placeholder(R.drawable.author_placeholder)
					.error(R.drawable.author_placeholder)
					.into(avatarView);

			// A new listener is set on every bind, so a recycled row always carries its current
			// creator.
			rootView.setOnClickListener(new ItemClickListener(this, 5, creator));
		}
	}

}
