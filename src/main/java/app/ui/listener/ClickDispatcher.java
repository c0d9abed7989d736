/*
 * Routes a view click to one of several handlers chosen by kind, casting target and argument to
 * the types that handler expects. The handlers dismiss a Snackbar after running its action, open a
 * book page, report a recently visited page, toggle the keep-screen-on preference, or navigate
 * from the dashboard. Dashboard navigation goes to search, author, book-list or library screens
 * through the navigation controller of the host activity. Those screens are new fragments given
 * argument bundles, passed either inside a bundle or inside a generated direction. All fields are
 * final and set in the constructor; if target or argument has the wrong type for kind, a cast
 * throws ClassCastException.
 */
package app.ui.listener;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.material.snackbar.Snackbar;

import java.io.Serializable;
import java.util.List;

import app.listeners.DashboardFacetListener;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.ConfigKey;
import org.valrito.noorlib.app.Configuration;
import org.valrito.noorlib.app.activity.PageActivity;
import org.valrito.noorlib.app.components.BookListItemView;
import org.valrito.noorlib.app.components.RecentRecyclerAdapter;
import org.valrito.noorlib.app.components.dialog.BookSettingDialog;
import org.valrito.noorlib.app.fragment.BookSearchTitleFragment;
import org.valrito.noorlib.app.fragment.ContentSearchFragment;
import org.valrito.noorlib.app.fragment.CreatorBookListFragment;
import org.valrito.noorlib.app.fragment.DashboardFragment;
import org.valrito.noorlib.app.fragment.DashboardFragmentDirections;
import org.valrito.noorlib.app.fragment.LibraryBookListFragment;
import org.valrito.noorlib.app.fragment.RecentFragment;
import org.valrito.noorlib.app.fragment.search.HorizontalRecyclerViewAdapter;
import org.valrito.noorlib.app.fragment.search.VerticalItemView;
import org.valrito.noorlib.app.net.LocalLastVisitedPage;
import org.valrito.noorlib.app.net.Model;
import org.valrito.noorlib.app.net.Searcher;
import org.valrito.noorlib.app.net.inputmodel.SearchInputModel;
import org.valrito.noorlib.app.net.inputmodel.SearchItemListInputModel;
import org.valrito.noorlib.app.net.inputmodel.SnippetInputModel;
import org.valrito.noorlib.app.net.model.LibraryBookResult;
import org.valrito.noorlib.app.net.model.LibraryInfo;
import org.valrito.noorlib.app.widget.customview.LibraryListView;
import org.valrito.noorlib.util.FireBaseEventUtil;

/**
 * Click listener shared by several views; {@code kind} selects which handler runs
 * for the given target and argument.
 */
public final class ClickDispatcher implements View.OnClickListener {
    /**
     * The object the handler acts on, depending on kind: a Snackbar, an item view, an adapter, a
     * dialog or a library list listener.
     */
    public final Object target;
    /**
     * Extra data for the handler: the Snackbar's action listener, a book, a visited page, a
     * checked view, a search model or a library.
     */
    public final Object argument;
    /**
     * Selects the case in onClick; 0 to 5 have their own handlers, and any other value runs the
     * library-list default.
     */
    public final int kind;

    public ClickDispatcher(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // The wrapped action runs before dismiss, so the Snackbar is still showing while
                // the action executes.
                Snackbar snackbar = (Snackbar) this.target;
                ((View.OnClickListener) this.argument).onClick(view);
                snackbar.dismiss();
                return;
            case 1: {
                BookListItemView itemView = (BookListItemView) this.target;
                LibraryBookResult.Book book = (LibraryBookResult.Book) this.argument;
                Context context = itemView.getContext();
                // Opens the book with the arguments 1, 0, 0, the item view's context and a null,
                // passing true where the dashboard book path in case 4 passes false.
                PageActivity.openPageWithQuery(book.getBookId(), 1, 0, 0, context, null, true);
                return;
            }
            case 2: {
                RecentRecyclerAdapter adapter = (RecentRecyclerAdapter) this.target;
                LocalLastVisitedPage page = (LocalLastVisitedPage) this.argument;
                // Without a listener the click is ignored; the listener is cast to RecentFragment,
                // which is dismissed even when it has no interaction listener.
                RecentRecyclerAdapter.RecentItemSelectedListener listener = adapter.itemSelectedListener;
                if (listener != null) {
                    RecentFragment recentFragment = (RecentFragment) listener;
                    RecentFragment.OnFragmentInteractionListener interactionListener = recentFragment.listener;
                    if (interactionListener != null) {
                        interactionListener.onLastVisitedPageSelected(page);
                    }
                    recentFragment.dismiss();
                }
                return;
            }
            case 3: {
                BookSettingDialog dialog = (BookSettingDialog) this.target;
                CheckedTextView checkedView = (CheckedTextView) this.argument;
                // Toggling first means isChecked reads the new state, which is then stored as the
                // keep-screen-on preference, so each click flips the stored value.
                checkedView.toggle();
                Configuration configuration = dialog.configuration;
                boolean checked = checkedView.isChecked();
                configuration.putPreference(ConfigKey.KEEP_SCREEN_ON.getKey(), checked);
                return;
            }
            case 4: {
                HorizontalRecyclerViewAdapter adapter = (HorizontalRecyclerViewAdapter) this.target;
                SearchInputModel model = (SearchInputModel) this.argument;
                VerticalItemView.Callback callback = adapter.callback;
                // The callback is cast to DashboardFragment, and the progress bar is shown before
                // the type switch, so it appears even for types with no handler.
                if (callback != null) {
                    DashboardFragment dashboard = (DashboardFragment) callback;
                    dashboard.progressBar.setVisibility(View.VISIBLE);
                    String query = dashboard.searchView.getQuery().toString();
                    switch (model.getType()) {
                        // Here special-books opens one book page by the model's id, while case 5
                        // opens a list of book titles for the same type.
                        case "special-books": {
                            Context context = dashboard.getContext();
                            PageActivity.openPageWithQuery(model.getId(), 1, 0, 0, context, null, false);
                            break;
                        }
                        case "special-authors": {
                            // The outer bundle carries the configured CreatorBookListFragment
                            // itself as a Serializable under the key fragment; the fragment's own
                            // arguments hold an empty and value plus the creator id.
                            Bundle bundle = new Bundle();
                            int creatorId = model.getId();
                            CreatorBookListFragment creatorFragment = new CreatorBookListFragment();
                            Bundle arguments = new Bundle();
                            arguments.putString("and", "");
                            arguments.putInt("id", creatorId);
                            creatorFragment.setArguments(arguments);
                            bundle.putSerializable("fragment", creatorFragment);
                            Navigation.findNavController(dashboard.getActivity(), R.id.nav_host_fragment).navigate(R.id.bottom_nav_author, bundle, null);
                            break;
                        }
                        case "book":
                        case "book-page":
                            // Only the first snippet is opened; volume, section and page all
                            // come from it. Without snippets nothing is opened.
                            if (model.getSnippetList() != null && model.getSnippetList().size() > 0) {
                                Searcher searcher = Searcher.getInstance();
                                FragmentActivity activity = dashboard.getActivity();
                                SnippetInputModel snippet = (SnippetInputModel) model.getSnippetList().get(0);
                                // The book id is boxed through Integer.valueOf, and the current
                                // search text is passed along with the snippet's volume, section
                                // and page.
                                searcher.searchAndOpenPage(Integer.valueOf(model.getBookId()), snippet.getVolumeNumber(),
                                        ((SnippetInputModel) model.getSnippetList().get(0)).getSectionNumber(),
                                        ((SnippetInputModel) model.getSnippetList().get(0)).getPageNumber(), activity, query);
                            }
                            break;
                        // Any other type only leaves the progress bar visible.
                        default:
                            break;
                    }
                }
                return;
            }
            case 5: {
                VerticalItemView itemView = (VerticalItemView) this.target;
                SearchItemListInputModel model = (SearchItemListInputModel) this.argument;
                VerticalItemView.Callback callback = itemView.callback;
                // The callback gets the same DashboardFragment cast as in case 4; each handled
                // type navigates using the search text and the dashboard's selected facets.
                if (callback != null) {
                    DashboardFragment dashboard = (DashboardFragment) callback;
                    String query = dashboard.searchView.getQuery().toString();
                    dashboard.progressBar.setVisibility(View.VISIBLE);
                    switch (model.getType()) {
                        case "special-books": {
                            List<Model.SelectedFacet> facets = dashboard.selectedFacets;
                            BookSearchTitleFragment titleFragment = new BookSearchTitleFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("query", query);
                            // The facet list is cast to Serializable for the bundle, so its
                            // runtime list class must implement Serializable, or this line throws
                            // ClassCastException.
                            bundle.putSerializable("facet_list", (Serializable) facets);
                            titleFragment.setArguments(bundle);
                            NavController controller = Navigation.findNavController(dashboard.getActivity(), R.id.nav_host_fragment);
                            String title = dashboard.getActivity().getString(R.string.books);
                            // The title comes from the books string resource, and the fragment
                            // instance travels inside the generated direction, not in a bundle.
                            controller.navigate(new DashboardFragmentDirections.ArcFragmentDestination(title, titleFragment));
                            break;
                        }
                        case "special-authors": {
                            Bundle bundle = new Bundle();
                            bundle.putString("query", query);
                            // The author search stores the facets under the key facets, while the
                            // other two types use facet_list.
                            bundle.putSerializable("facets", (Serializable) dashboard.selectedFacets);
                            Navigation.findNavController(dashboard.getActivity(), R.id.nav_host_fragment).navigate(R.id.bottom_nav_author, bundle, null);
                            break;
                        }
                        case "book-page": {
                            List<Model.SelectedFacet> facets = dashboard.selectedFacets;
                            ContentSearchFragment contentFragment = new ContentSearchFragment();
                            Bundle bundle = new Bundle();
                            // The query goes under the key and, the same key that case 4 sets to
                            // an empty string for the creator list.
                            bundle.putString("and", query);
                            bundle.putSerializable("facet_list", (Serializable) facets);
                            contentFragment.setArguments(bundle);
                            // The dashboard is set as the content fragment's listener directly on
                            // the instance, not through the bundle.
                            contentFragment.listener = dashboard;
                            NavController controller = Navigation.findNavController(dashboard.getActivity(), R.id.nav_host_fragment);
                            // The content_search_ph string is used as a format pattern with the
                            // query as its one argument; for example, a pattern containing one %s
                            // with the query prayer produces that text with prayer in place of %s.
                            String title = String.format(dashboard.getActivity().getString(R.string.content_search_ph), query);
                            controller.navigate(new DashboardFragmentDirections.ArcFragmentDestination(title, contentFragment));
                            break;
                        }
                        default:
                            // Unhandled types leave the progress bar visible and navigate nowhere.
                            break;
                    }
                }
                return;
            }
            default: {
                // Any kind other than 0 to 5 lands here; the target is cast to
                // DashboardFacetListener, and that listener's fragment supplies the activity used
                // for navigation.
                LibraryInfo library = (LibraryInfo) this.argument;
                LibraryListView.LibListRecyclerAdapter.LibListListener listener = (LibraryListView.LibListRecyclerAdapter.LibListListener) this.target;
                // A null listener skips both the logging and the navigation.
                if (listener != null) {
                    Fragment hostFragment = ((DashboardFacetListener) listener).fragment;
                    String id = String.valueOf(library.getSpecialId());
                    String title = library.getSpecialTitle();
                    Bundle bundle = new Bundle();
                    bundle.putString("Id", id);
                    bundle.putString("Title", title);
                    // The click is logged as onLibraryClick with the id as a string and the title;
                    // for example, special id 12 logs Id "12".
                    FireBaseEventUtil.logEvent(bundle, "onLibraryClick");
                    NavController controller = Navigation.findNavController(hostFragment.getActivity(), R.id.nav_host_fragment);
                    String libraryTitle = library.getSpecialTitle();
                    int libraryId = library.getSpecialId();
                    Bundle arguments = new Bundle();
                    // The book list receives the same id as an int under libId, while the log
                    // received it as a string under Id.
                    arguments.putInt("libId", libraryId);
                    LibraryBookListFragment bookListFragment = new LibraryBookListFragment();
                    bookListFragment.setArguments(arguments);
                    // The library's special title becomes the destination title, and the list
                    // fragment travels inside the direction.
                    controller.navigate(new DashboardFragmentDirections.ArcFragmentDestination(libraryTitle, bookListFragment));
                }
                return;
            }
        }
    }
}
